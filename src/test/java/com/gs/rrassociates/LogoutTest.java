/*
 * Tests the forced-logout list the admin writes on the notification screen, and how open
 * MainActivity screens respond. The list may hold LOGOUTALLUSER, LOGOUTAGENCY or user codes, and
 * the tests expect LOGOUTALLUSER or a user's code to spare an admin while LOGOUTAGENCY logs out
 * everyone. logoutList clears the screen's started intents before each update, so started and
 * assertLoggedOut see only what that update caused.
 */
package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LogoutTest extends AppTest {
    @Test
    public void logoutListLogsOutUsersAndSparesAdminsUnlessTheWholeAgency() {
        MainActivity user = rechargedUser(R.id.addNewUser_radioBtn_UserType_User);
        String code = text(open(UserProfileActivity.class), R.id.txtLoginCode);
        AdminNotificationActivity form = open(AdminNotificationActivity.class);

        // The form and the user's screen are open together; the update reaches the screen without
        // reopening it.
        logoutList(form, user, "LOGOUTALLUSER");
        assertLoggedOut(user);

        MainActivity admin = next(login(ADMIN_CODE, ADMIN_PASSWORD), MainActivity.class);
        assertNull("admin logged out by LOGOUTALLUSER", started(admin));
        logoutList(form, admin, code);
        assertNull("admin logged out by a user's code", started(admin));
        logoutList(form, admin, "LOGOUTAGENCY");
        assertLoggedOut(admin);

        logoutList(form, admin, code);
        // The code is still listed, so the user is logged out again right after the next login.
        assertLoggedOut(next(login(code, "secret1"), MainActivity.class));
    }

    @Test
    public void aRebuiltMenuLogsOutOnceAndAClosedScreenNoMore() {
        Intent intent = shadowOf(login(ADMIN_CODE, ADMIN_PASSWORD)).getNextStartedActivity();
        // Built through a controller so the test can destroy this screen later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = screen.get();
        // Rebuilding the menu must not add a second logout: the check after the update expects
        // exactly one started intent.
        main.invalidateOptionsMenu();
        AdminNotificationActivity form = open(AdminNotificationActivity.class);

        logoutList(form, main, "LOGOUTAGENCY");
        assertEquals(LoginActivity.class.getName(), started(main).getClassName());
        assertNull("logged out twice", started(main));

        screen.destroy();
        // The code follows the token here; a destroyed screen must start nothing.
        logoutList(form, main, "LOGOUTAGENCY " + ADMIN_CODE);
        assertNull("a closed screen logged out", started(main));
    }

    /** The admin writes the logout list on the notification screen. */
    private static void logoutList(AdminNotificationActivity form, MainActivity main, String users) {
        shadowOf(main).clearNextStartedActivities();
        type(form, R.id.txtImmediatelyLogoutUsers, users);
        tap(form, "Update");
    }

    /** The screen went back to login, which now waits for the id and password. */
    private static void assertLoggedOut(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("not logged out", intent);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP removes the screens above the login screen from the back stack.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        shadowOf(main).clearNextStartedActivities();
        // Opening login with this intent must not go straight on to search, so logout ended the
        // day's remembered login.
        assertNull("logged in again", started(open(LoginActivity.class, intent)));
    }

    /** The screen started last, if any (a permission request names none). */
    private static ComponentName started(Activity a) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        return intent == null ? null : intent.getComponent();
    }
}
