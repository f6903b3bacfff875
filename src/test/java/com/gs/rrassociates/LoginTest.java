/*
 * Tests the login screen: the refusals and their messages, a password with quoting characters,
 * keeping unsent searches while the server is unreachable, and the remembered login. Refusals go
 * through assertRefused, which types an id and password, reads the toast and checks that no
 * started intent leads to MainActivity. startsSearch takes every queued started intent, so each
 * check begins from an empty queue. Device identity is set through Robolectric's secure settings
 * and telephony shadow.
 */
package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {
    @Test
    public void rechargedUserLogsInAndReachesSearch() {
        MainActivity main = rechargedUser(R.id.addNewUser_radioBtn_UserType_User);
        assertEquals("", text(main, R.id.txtsearch_partI));
    }

    @Test
    public void loginIsRefusedForABadIdAWrongPasswordAnotherDeviceAndAnInactiveUser() {
        String code = newUser(R.id.addNewUser_radioBtn_UserType_User, "secret1");
        // The malformed id gets a different message from the wrong password below, so the two
        // checks can be told apart.
        assertRefused("123", "secret1", "Please enter a valid id and password");
        assertRefused(code, "secret2", "Invalid User Id or Password. No record found.");

        // Changing both the Android id and the IMEI makes this phone differ from the one the user
        // was registered on; the next line restores AppTest's values so later logins pass.
        deviceIds("rrdevice0002", "356938035643817");
        assertRefused(code, "secret1", "Unregistered Machine. Please contact agency administrator.");
        deviceIds(ANDROID_ID, IMEI);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminAppUsersEdit.class).putExtra("UserCode", code);
        AdminAppUsersEdit edit = open(AdminAppUsersEdit.class, intent);
        click(edit, R.id.editUser_radioBtn_UserStatus_In_Active);
        tap(edit, "Update");
        assertEquals("Successfully Updated.", dialogMessage());
        assertRefused(code, "secret1", "User De-Active. Please contact agency administrator.");
    }

    @Test
    public void aPasswordWithAnApostropheAmpersandAndHashLogsInAndAnUnreachableServerKeepsTheSearches() {
        // The password mixes an apostrophe, an ampersand and a hash, characters with special
        // meaning in SQL text and in URL query strings.
        String code = newUser(R.id.addNewUser_radioBtn_UserType_User, "it's&#12");
        login(code, "it's&#12");
        assertEquals(code, text(open(UserProfileActivity.class), R.id.txtLoginCode));

        LoginActivity login = open(LoginActivity.class);
        SQLiteDatabase db = login.openOrCreateDatabase(new _genFun().getDbNameUserInformation(), 0, null);
        // A row still waiting to be sent: its flag is 0, and the insert gives a value for each of
        // the table's three columns.
        db.execSQL("insert into tblSearchInfo values('2024-5-6','MH12AB1234:10:15,',0)");
        String server = System.getProperty("rrassociates.server");
        // Nothing listens on loopback port 1, so each request in the try block fails to connect.
        System.setProperty("rrassociates.server", "http://127.0.0.1:1");
        try {
            assertRefused(code, "it's&#12", "Server error ##01");
            login.fetchAgency();
            type(login, R.id.txtloginId, code);
            // The id is typed before the upload, and the upload runs against the unreachable
            // address; the count below shows that a failed upload deleted nothing.
            login.uploadSearchReport();
            idle();
        } finally {
            System.setProperty("rrassociates.server", server);
        }
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "tblSearchInfo"));
        login.uploadSearchReport();
        idle();
        // With the server restored, the same call sends the row and the table empties.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "tblSearchInfo"));
    }

    @Test
    public void todaysLoginOpensSearchAtOnceUntilLogoutAndTheSavedIdFillsTheLoginForm() {
        String code = newUser(R.id.addNewUser_radioBtn_UserType_User, "secret1");
        MainActivity main = next(login(code, "secret1"), MainActivity.class);
        // Right after a login, opening the login screen again goes straight on to search.
        assertTrue(loginScreenOpensSearch());

        UserProfileActivity profile = open(UserProfileActivity.class);
        assertEquals(code, text(profile, R.id.txtLoginCode));
        // The first click ticks auto-fill so logout leaves the id and password on the form; the
        // second click further down unticks it and the id field comes up empty.
        click(profile, R.id.chkAutoFillLoginId);
        menu(main, R.id.menu_main_logout);
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals(code, text(login, R.id.txtloginId));
        assertEquals("secret1", text(login, R.id.txtloginPassword));
        assertFalse(loginScreenOpensSearch());

        click(profile, R.id.chkAutoFillLoginId);
        assertEquals("", text(open(LoginActivity.class), R.id.txtloginId));
    }

    /** The login screen shows the message and opens no other screen. */
    private static void assertRefused(String loginCode, String password, String message) {
        LoginActivity login = open(LoginActivity.class);
        // Drains intents left by earlier steps, so the final check sees only what this tap
        // started.
        startsSearch(login);
        type(login, R.id.txtloginId, loginCode);
        type(login, R.id.txtloginPassword, password);
        tap(login, "Login");
        assertEquals(message, toast());
        assertFalse(startsSearch(login));
    }

    private static void deviceIds(String androidId, String imei) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // Sets the IMEI of slot 0 on the telephony shadow.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setImei(0, imei);
    }

    private static boolean loginScreenOpensSearch() {
        // Clears intents queued on the application so only those started by the new login screen
        // are counted.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return startsSearch(open(LoginActivity.class));
    }

    /** Whether a screen was started that opens MainActivity (each started screen is taken). */
    private static boolean startsSearch(Activity from) {
        boolean found = false;
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            // |= keeps found true once any intent matches, while the loop keeps taking intents so
            // none are left for a later check; intents with no component are ignored.
            found |= i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName());
        }
        return found;
    }
}
