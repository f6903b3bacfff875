package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class AdminTest extends AppTest {
    @Test
    public void adminPanelOpensOnlyForAnAdminWithTheAgencyPassword() {
        MainActivity userMain = next(login(newUser(R.id.addNewUser_radioBtn_UserType_User, "secret1"), "secret1"), MainActivity.class);
        Intent started = shadowOf(userMain).peekNextStartedActivity();
        menu(userMain, R.id.menu_main_admin);
        assertEquals("Oops! This option disabled for you.", toast());
        assertSame(started, shadowOf(userMain).peekNextStartedActivity());

        MainActivity main = next(login(ADMIN_CODE, ADMIN_PASSWORD), MainActivity.class);
        menu(main, R.id.menu_main_admin);
        AdminLoginActivity panel = next(main, AdminLoginActivity.class);
        started = shadowOf(panel).peekNextStartedActivity();
        assertEquals("RRASSOCIATES", text(panel, R.id.txtloginId_AdminPanel));
        tap(panel, "Login");
        assertEquals("Enter Profiel Password", toast());
        type(panel, R.id.txtloginPassword_AdminPanel, "rrpanel554");
        tap(panel, "Login");
        assertEquals("Oops! This option disabled for you.", toast());
        assertSame(started, shadowOf(panel).peekNextStartedActivity());
        type(panel, R.id.txtloginPassword_AdminPanel, PANEL_PASSWORD);
        tap(panel, "Login");
        next(panel, AdminMainActivity.class);
    }

    @Test
    public void serverChecksTheAgencyPasswordWhichIsSavedWithTheId() {
        MainActivity main = next(login(ADMIN_CODE, ADMIN_PASSWORD), MainActivity.class);
        click(open(UserProfileActivity.class), R.id.chkAutoFillLoginId);
        menu(main, R.id.menu_main_admin);
        AdminLoginActivity panel = next(main, AdminLoginActivity.class);
        type(panel, R.id.txtloginPassword_AdminPanel, "rrpanel554");
        tap(panel, "Login");
        assertEquals("Oops! This option disabled for you.", toast());
        assertEquals("", panel.passwordProfie);

        String server = System.getProperty("rrassociates.server");
        System.setProperty("rrassociates.server", "http://127.0.0.1:1");
        try {
            tap(panel, "Login");
        } finally {
            System.setProperty("rrassociates.server", server);
        }
        assertFalse(dialog().isShowing());
        assertEquals("Failed. Please retry after some time", toast());

        type(panel, R.id.txtloginPassword_AdminPanel, PANEL_PASSWORD);
        tap(panel, "Login");
        next(panel, AdminMainActivity.class);
        assertEquals(PANEL_PASSWORD, text(open(AdminLoginActivity.class), R.id.txtloginPassword_AdminPanel));
    }

    @Test
    public void dashboardChartsCountUsersRequestsAndTodaysLogins() {
        AdminMainActivity panel = admin();
        newUser(R.id.addNewUser_radioBtn_UserType_User, "secret1");
        menu(panel, R.id.menu_admin_main_refresh);
        // the new user and its request are counted as the admin's lists show them
        assertEquals(count(open(AdminAppUsers.class), R.id.admin_app_users_list, R.id.admin_app_users_row_Status, "Active"),
                slice(panel, R.id.piechartActiveUsers, "Active", " ("));
        assertEquals(count(open(AdminAppUserRequests.class), R.id.admin_app_users_userRequestList, R.id.admin_app_users_request_remark, "-"),
                slice(panel, R.id.piechartUserRequests, "Pending", " ("));
        // the latest day comes first: today, when the admin logged in
        Calendar cal = Calendar.getInstance();
        String day = String.format("%02d-%02d-%d", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        List<SliceValue> logins = ((PieChartView) panel.findViewById(R.id.piechartWorkingTeam)).getPieChartData().getValues();
        assertTrue(new String(logins.get(0).getLabelAsChars()).startsWith(day + "\n"));
        assertTrue(slice(panel, R.id.piechartWorkingTeam, day, "(") >= 1);
    }

    @Test
    public void adminEditsAUserAndRechargesItFromTheUsersList() {
        String code = newUser(R.id.addNewUser_radioBtn_UserType_User, "secret1");
        AdminMainActivity panel = admin();
        menu(panel, R.id.menu_admin_main_users);
        AdminAppUsers users = next(panel, AdminAppUsers.class);
        View row = userRow(users, code);
        assertEquals("User", text(row, R.id.admin_app_users_row_Type));
        assertEquals("Active", text(row, R.id.admin_app_users_row_Status));
        row.findViewById(R.id.btnEditUser).performClick();
        AdminAppUsersEdit edit = next(users, AdminAppUsersEdit.class);
        assertEquals(code, text(edit, R.id.editUser_LoginId));
        assertEquals("secret1", text(edit, R.id.editUser_password));
        assertEquals("Pune, Maharashtra", text(edit, R.id.editUser_UserAddress));
        type(edit, R.id.editUser_UserName, "Edited User " + code);
        type(edit, R.id.editUser_UserAddress, "22 Mill Road, Pune");
        edit.findViewById(R.id.editUser_radioBtn_UserType_User_L2).performClick();
        tap(edit, "Update");
        assertEquals("Successfully Updated.", dialogMessage());

        menu(users, R.id.menu_admin_appusers_refresh);
        row = userRow(users, code);
        assertEquals("Edited User " + code, text(row, R.id.admin_app_users_row_Name));
        assertEquals("22 Mill Road, Pune", text(row, R.id.admin_app_users_row_Address));
        assertEquals("UserL2", text(row, R.id.admin_app_users_row_Type));

        row.findViewById(R.id.btnRechargeUser).performClick();
        AdminAppUserRecharge recharge = next(users, AdminAppUserRecharge.class);
        assertEquals("Edited User " + code, text(recharge, R.id.rechargeUser_UserName));
        click(recharge, R.id.rechargeUser_btnRechargeNow);
        assertEquals("Please select recharge start date.", toast());
        type(recharge, R.id.rechargeUser_RechargeStartDate, today());
        click(recharge, R.id.rechargeUser_btnRechargeNow);
        assertEquals("Recharge successful.", dialogMessage());

        MainActivity main = next(login(code, "secret1"), MainActivity.class);
        menu(main, R.id.menu_main_RechargeStatus);
        RechargeActivity screen = next(main, RechargeActivity.class);
        click(screen, R.id.btnFetchRecharge);
        Calendar cal = Calendar.getInstance();
        String start = String.format("%d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        assertTrue(text(screen, R.id.txtViewNextRecharge), text(screen, R.id.txtViewNextRecharge).startsWith("Recharge available from \n" + start + " to "));
    }

    @Test
    public void editSavesTextAsTypedAndLetsGoOfTheScreenWhenTheUserIsMissing() {
        String code = newUser(R.id.addNewUser_radioBtn_UserType_User, "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminAppUsersEdit.class).putExtra("UserCode", code);
        AdminAppUsersEdit edit = open(AdminAppUsersEdit.class, intent);
        type(edit, R.id.editUser_UserName, "D'Souza & Sons");
        type(edit, R.id.editUser_UserAddress, "4 O'Neil Road, Flat #2");
        type(edit, R.id.editUser_password, "pass&#1");
        tap(edit, "Update");
        assertEquals("Successfully Updated.", dialogMessage());
        edit = open(AdminAppUsersEdit.class, intent);
        assertEquals("D'Souza & Sons", text(edit, R.id.editUser_UserName));
        assertEquals("4 O'Neil Road, Flat #2", text(edit, R.id.editUser_UserAddress));
        assertEquals("pass&#1", text(edit, R.id.editUser_password));

        // a user the server does not have: the loading dialog goes
        open(AdminAppUsersEdit.class, new Intent(RuntimeEnvironment.getApplication(), AdminAppUsersEdit.class).putExtra("UserCode", "999"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The value of the chart's slice showing this text (0 when there is none), checking its label shows that value. */
    private static int slice(Activity screen, int chart, String text, String open) {
        for (SliceValue value : ((PieChartView) screen.findViewById(chart)).getPieChartData().getValues()) {
            String label = new String(value.getLabelAsChars());
            if (!label.startsWith(text + "\n")) continue;
            assertEquals(text + "\n" + open + (int) value.getValue() + ")", label);
            return (int) value.getValue();
        }
        return 0;
    }

    private static int count(Activity screen, int listId, int field, String value) {
        ListView list = screen.findViewById(listId);
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (text(row(list, i), field).equals(value)) n++;
        return n;
    }

    private static View userRow(AdminAppUsers users, String code) {
        ListView list = users.findViewById(R.id.admin_app_users_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i), R.id.admin_app_users_row_LoginId).equals(code)) return row(list, i);
        }
        throw new AssertionError("no user " + code);
    }
}
