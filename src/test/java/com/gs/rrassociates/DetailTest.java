package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;

public class DetailTest extends AppTest {
    /** A recharged USER with a downloaded list opens the detail of a number from the search. */
    private static VahanDetailUser detailOf(String number) {
        upload(admin(), "User", listFile("MH12AB1234:MA1TA2BC3D4E56789", "MH14CD5678:MA1TA2BC3D4E00001"));
        MainActivity main = rechargedUser(R.id.addNewUser_radioBtn_UserType_User);
        download(main);
        type(main, R.id.txtsearch_partI, number);
        row(main.findViewById(R.id.mainActivity_searchList), 0).findViewById(R.id.main_searchList_col1).performClick();
        return next(main, VahanDetailUser.class);
    }

    @Test
    public void userSeesAllEightColumnsAndTheSearchIsLogged() {
        VahanDetailUser detail = detailOf("MH12AB1234");
        assertEquals("Reg No", text(detail, R.id.h1));
        assertEquals("MH12AB1234", text(detail, R.id.v1));
        assertEquals("MA1TA2BC3D4E56789", text(detail, R.id.v3));
        assertEquals("EMI", text(detail, R.id.h8));
        assertEquals("12500", text(detail, R.id.v8));

        // the day's row of searches, sent to the server (tblTeamWork, shown on no screen) at the next login
        Cursor log = detail.openOrCreateDatabase(new _genFun().getDbNameUserInformation(), 0, null)
                .rawQuery("select searchinfo, uploadFlag from tblSearchInfo", null);
        assertEquals(1, log.getCount());
        log.moveToFirst();
        assertTrue(log.getString(0), log.getString(0).matches("MH12AB1234:\\d\\d:\\d\\d, "));
        assertEquals(0, log.getInt(1));
    }

    @Test
    public void userCallsOrSharesWithTheAgencyNumbers() {
        VahanDetailUser detail = detailOf("MH14CD5678");
        tap(detail, "Phone list");
        ListView phones = (ListView) shadowOf(dialog()).getView();
        assertEquals(2, phones.getCount());
        phones.performItemClick(row(phones, 0), 0, 0);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9822000002", call.getDataString());

        tap(detail, "WhatsApp");
        phones = (ListView) shadowOf(dialog()).getView();
        phones.performItemClick(row(phones, 1), 1, 1);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        String url = share.getDataString();
        assertTrue(url, url.startsWith("http://api.whatsapp.com/send?phone=919822000003&text=Dear Sir,"));
        assertTrue(url, url.contains("Reg No:*MH14CD5678*") && url.contains("Chassis No:*MA1TA2BC3D4E00001*"));
    }
}
