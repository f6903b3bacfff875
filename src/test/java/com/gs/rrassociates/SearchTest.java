package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;

public class SearchTest extends AppTest {
    @Test
    public void userFindsANumberOfTheListTheAdminUploaded() {
        upload(admin(), "User", listFile("MH12AB1234:MA1TA2BC3D4E56789", "MH14CD5678:MA1TA2BC3D4E00001"));
        MainActivity main = rechargedUser(R.id.addNewUser_radioBtn_UserType_User);
        assertEquals("2", text(download(main), R.id.txtviewTotalNumbersInList));
        type(main, R.id.txtsearch_partII, "1234");
        ListView results = main.findViewById(R.id.mainActivity_searchList);
        assertEquals("MH12AB1234", text(row(results, 0), R.id.main_searchList_col1));
    }
}
