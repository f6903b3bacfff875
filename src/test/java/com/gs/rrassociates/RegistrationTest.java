/*
 * Exercises the registration form and the admin screens that handle its requests: a submitted form
 * shows in the pending list with the typed data, short fields are reported one at a time, requests
 * move between statuses, and an admin turns a request into a user who can log in. register()
 * submits one fixed set of values under a caller's name, requestRow() finds that name in the
 * request list as it shows now, and setStatus() changes a row's status through the dialog its
 * button opens. Names carry a nanoTime suffix so rows from earlier runs are not matched.
 */
package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

public class RegistrationTest extends AppTest {
    /**
     * The order matters: the short-field test pairs FIELDS[i] with messages[i], relying on the
     * form checking fields in this order.
     */
    static final int[] FIELDS = {R.id.newUserName, R.id.newUserMobileNo1, R.id.newUserMobileNo2, R.id.newUserEmail, R.id.newUserCity, R.id.newUserState};

    @Test
    public void submittedRequestShowsInTheAdminsPendingRequestsWithTheDataTyped() {
        // nanoTime modulo 1000000 adds up to six digits, e.g. a remainder of 123456 gives "Reg
        // User 123456".
        String name = "Reg User " + System.nanoTime() % 1000000;
        NewUserRegistrationFormActivity form = register(name);
        assertEquals("Thank You! We will contact you shortly.", dialogMessage());
        // An empty name after the thank-you dialog shows the form was cleared on success.
        assertEquals("", text(form, R.id.newUserName));

        AdminMainActivity panel = admin();
        menu(panel, R.id.menu_admin_main_newUserRequests);
        View row = requestRow(next(panel, AdminAppUserRequests.class), name);
        assertEquals("9876501111", text(row, R.id.admin_app_users_request_PhoneNo1));
        assertEquals("9876502222", text(row, R.id.admin_app_users_request_phoneNo2));
        assertEquals("reg@example.com", text(row, R.id.admin_app_users_request_email));
        // The address is city then state joined by ", "; a remark of "-" marks a pending request.
        assertEquals("Pune, Maharashtra", text(row, R.id.admin_app_users_request_address));
        assertEquals("-", text(row, R.id.admin_app_users_request_remark));
        Calendar cal = Calendar.getInstance();
        // Day and month are zero-padded and followed by a space; only this prefix is compared
        // because the time of day follows.
        String day = String.format("%02d-%02d-%d ", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        assertTrue(text(row, R.id.admin_app_users_request_date).startsWith(day));
    }

    @Test
    public void formReportsEachShortFieldInTurnAndAsksForLocationWhenGpsIsOff() {
        NewUserRegistrationFormActivity form = open(NewUserRegistrationFormActivity.class);
        // Each too-short value is shorter than the valid one at the same index, e.g. nine digits
        // where the mobile number has ten.
        String[] tooShort = {"R", "987650111", "987650222", "a@b.c", "Pu", "Ma"};
        String[] messages = {"Enter your full name", "Enter your Mobile No", "Enter your II Mobile No", "Enter your e mail id", "Enter City Name", "Enter State Name"};
        String[] valid = {"Reg User", "9876501111", "9876502222", "reg@example.com", "Pune", "Maharashtra"};
        // On pass i the earlier fields are valid and field i is short, so the toast names field i;
        // it is then corrected before the next pass.
        for (int i = 0; i < FIELDS.length; i++) {
            type(form, FIELDS[i], tooShort[i]);
            tap(form, "Submit");
            assertEquals(messages[i], toast());
            type(form, FIELDS[i], valid[i]);
        }
        // None of the refused submits opened a dialog; the final corrected field has not been
        // submitted yet.
        assertNull(dialog());

        // With GPS off, the next submit of a fully valid form stops at the location prompt instead
        // of sending the request.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tap(form, "Submit");
        assertEquals("For a better experience, turn on device location.", dialogMessage());
        ok();
        // OK on the prompt starts the system location settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(form).getNextStartedActivity().getAction());
    }

    @Test
    public void tabletWithoutIdsSendsARequestThatShowsItsApostropheAndAmpersandsAsTyped() {
        // A null Android ID and no phone radio stand for a tablet; the machine id field then stays
        // empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, null);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        NewUserRegistrationFormActivity form = open(NewUserRegistrationFormActivity.class);
        assertEquals("", text(form, R.id.txtMachineIdI));

        String name = "Reg D'Souza " + System.nanoTime() % 1000000;
        // The apostrophe and ampersands must come back unchanged in the admin's row for the test
        // to pass.
        String[] values = {name, "9876501111", "9876502222", "d&s@example.com", "Pimpri & Chinchwad", "Maharashtra"};
        for (int i = 0; i < FIELDS.length; i++) type(form, FIELDS[i], values[i]);
        tap(form, "Submit");
        assertEquals("Thank You! We will contact you shortly.", dialogMessage());
        // Opened directly, the request list shows pending requests, where the new one appears.
        View row = requestRow(open(AdminAppUserRequests.class), name);
        assertEquals("d&s@example.com", text(row, R.id.admin_app_users_request_email));
        assertEquals("Pimpri & Chinchwad, Maharashtra", text(row, R.id.admin_app_users_request_address));
    }

    @Test
    public void adminMovesARequestToAnotherStatusAndBackToPending() {
        String name = "Reg User " + System.nanoTime() % 1000000;
        register(name);
        AdminAppUserRequests requests = open(AdminAppUserRequests.class);
        Spinner status = requests.findViewById(R.id.newuserRequestType);
        // Position 2 is OnHold, so after a refresh the pending list no longer holds the request
        // until the status spinner is also set to its third entry.
        setStatus(requestRow(requests, name), 2);
        menu(requests, R.id.menu_admin_appuserRequest_Refresh);
        assertNull(requestRow(requests, name));
        status.setSelection(2);
        idle();
        assertEquals("OnHold", text(requestRow(requests, name), R.id.admin_app_users_request_remark));

        // Setting it back to Pending brings the request under the spinner's first entry again with
        // remark "-".
        setStatus(requestRow(requests, name), 0);
        status.setSelection(0);
        idle();
        assertEquals("-", text(requestRow(requests, name), R.id.admin_app_users_request_remark));
    }

    @Test
    public void addUserFormIsFilledFromTheRequestAndWantsAFiveCharacterPassword() {
        String name = "Reg User " + System.nanoTime() % 1000000;
        register(name);
        AdminAppUserRequests requests = open(AdminAppUserRequests.class);
        // The row's add-user button opens the add form prefilled from the request.
        requestRow(requests, name).findViewById(R.id.btnUserAddUser).performClick();
        AdminAppUsersAddNew add = next(requests, AdminAppUsersAddNew.class);
        assertEquals(name, text(add, R.id.addNewUser_UserName));
        assertEquals("Pune, Maharashtra", text(add, R.id.addNewUser_UserAddress));
        assertEquals("9876501111, 9876502222", text(add, R.id.addNewUser_UserPhoneNo));
        // The request's app code is IMEI followed by ANDROID_ID, joined with no separator.
        assertEquals(IMEI + ANDROID_ID, text(add, R.id.addNewUser_UserMobileAppCode));
        assertTrue(((RadioButton) add.findViewById(R.id.addNewUser_radioBtn_UserStatus_Active)).isChecked());
        assertTrue(((RadioButton) add.findViewById(R.id.addNewUser_radioBtn_UserType_User)).isChecked());
        assertEquals("Pune Team", ((Spinner) add.findViewById(R.id.addNewUser_GroupName)).getSelectedItem());

        // Four characters are refused; the password needs at least five.
        type(add, R.id.addNewUser_password, "abcd");
        tap(add, "Add");
        assertEquals("Please fill password in 5 characters.", toast());
        type(add, R.id.addNewUser_password, "secret1");
        // Choosing the L1 user type is why the users list shows "UserL1".
        add.findViewById(R.id.addNewUser_radioBtn_UserType_User_L1).performClick();
        tap(add, "Add");
        assertEquals("Successfully Updated.", dialogMessage());

        // the user is listed as typed and logs in on the device the request came from
        AdminAppUsers users = open(AdminAppUsers.class);
        ListView list = users.findViewById(R.id.admin_app_users_list);
        int i = 0;
        while (!text(row(list, i), R.id.admin_app_users_row_Name).equals(name)) i++;
        assertEquals("UserL1", text(row(list, i), R.id.admin_app_users_row_Type));
        assertEquals("Pune Team", text(row(list, i), R.id.admin_app_users_row_GroupName));
        // Logging in with the listed login id and the chosen password reaches MainActivity.
        next(login(text(row(list, i), R.id.admin_app_users_row_LoginId), "secret1"), MainActivity.class);
    }

    @Test
    public void addUserFormWithoutARequestIsFreeToFillAndSavesTextAsTyped() {
        AdminAppUsersAddNew add = open(AdminAppUsersAddNew.class);
        // Without a RequestId extra no loading dialog opens.
        assertNull(ShadowDialog.getLatestDialog());
        // Here the suffix is modulo 100000, up to five digits.
        String name = "D'Souza & Sons " + System.nanoTime() % 100000;
        type(add, R.id.addNewUser_UserName, name);
        type(add, R.id.addNewUser_UserAddress, "4 O'Neil Road, Flat #2");
        type(add, R.id.addNewUser_UserPhoneNo, "9876500003");
        type(add, R.id.addNewUser_password, "secret1");
        add.findViewById(R.id.addNewUser_radioBtn_UserStatus_Active).performClick();
        add.findViewById(R.id.addNewUser_radioBtn_UserType_User).performClick();
        tap(add, "Add");
        assertEquals("Successfully Updated.", dialogMessage());
        ListView list = open(AdminAppUsers.class).findViewById(R.id.admin_app_users_list);
        int i = 0;
        while (!text(row(list, i), R.id.admin_app_users_row_Name).equals(name)) i++;
        assertEquals("4 O'Neil Road, Flat #2", text(row(list, i), R.id.admin_app_users_row_Address));

        // a request the server does not have: the loading dialog goes
        open(AdminAppUsersAddNew.class, new Intent(RuntimeEnvironment.getApplication(), AdminAppUsersAddNew.class).putExtra("RequestId", "0"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Types the fixed values with the given name and taps Submit; the form is returned so a caller
     * can check it was cleared.
     */
    private static NewUserRegistrationFormActivity register(String name) {
        NewUserRegistrationFormActivity form = open(NewUserRegistrationFormActivity.class);
        String[] values = {name, "9876501111", "9876502222", "reg@example.com", "Pune", "Maharashtra"};
        for (int i = 0; i < FIELDS.length; i++) type(form, FIELDS[i], values[i]);
        tap(form, "Submit");
        return form;
    }

    /** The row of a request in the list as it shows now, or null. */
    private static View requestRow(AdminAppUserRequests requests, String name) {
        // Walks every adapter position and returns the first row whose name matches; null lets
        // callers assert a request is gone from the shown list.
        ListView list = requests.findViewById(R.id.admin_app_users_userRequestList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i), R.id.admin_app_users_request_Name).equals(name)) return row(list, i);
        }
        return null;
    }

    /** Taps the row's status button and picks a status from the list it shows (0 Pending, 1 Viewed, 2 OnHold, 3 Rejected). */
    private static void setStatus(View row, int position) {
        // The button opens the status chooser; idle() lets it show, an item click at position
        // picks the status, and a second idle() lets the update finish before its success dialog
        // is checked.
        row.findViewById(R.id.btnUpdateStatus).performClick();
        idle();
        ((ListView) shadowOf(dialog()).getView()).performItemClick(null, position, position);
        idle();
        assertEquals("Successfully Updated.", dialogMessage());
    }
}
