package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoginTest extends AppTest {
    @Test
    public void rechargedUserLogsInAndReachesSearch() {
        MainActivity main = rechargedUser(R.id.addNewUser_radioBtn_UserType_User);
        assertEquals("", text(main, R.id.txtsearch_partI));
    }
}
