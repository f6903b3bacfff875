package com.gs.rrassociates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's own screens as a user does, on a device with ids, network and location, against
 * the stand-ins that the README starts. Users come from the registration form and the admin's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String IMEI = "356938035643809";
    static final String ANDROID_ID = "rrdevice0001";
    static final String ADMIN_CODE = "1001", ADMIN_PASSWORD = "rradmin1", PANEL_PASSWORD = "rrpanel553";
    static int users = 0;

    @Before
    public void device() {
        // background work runs where it is started; its results reach the screens when the looper runs
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FirebaseDatabase.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setImei(0, IMEI);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.5204);
        here.setLongitude(73.8567);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    // ---- driving screens

    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the screen that {@code from} started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads, such as storage). */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Taps the button that shows this word. */
    static void tap(Activity a, String word) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        assertEquals("buttons showing " + word, 1, found.size());
        found.get(0).performClick();
        idle();
    }

    static void menu(Activity a, int itemId) {
        shadowOf(a).clickMenuItem(itemId);
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The row views of a list, laid out as the screen shows them. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String today() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.YEAR);
    }

    // ---- the jobs that other jobs stand behind

    /** The seeded admin logs in on this device and opens the admin panel with the agency password. */
    static AdminMainActivity admin() {
        MainActivity main = next(login(ADMIN_CODE, ADMIN_PASSWORD), MainActivity.class);
        menu(main, R.id.menu_main_admin);
        AdminLoginActivity panel = next(main, AdminLoginActivity.class);
        type(panel, R.id.txtloginPassword_AdminPanel, PANEL_PASSWORD);
        tap(panel, "Login");
        return next(panel, AdminMainActivity.class);
    }

    /** A new user: the registration form on this device, then the admin adds the request. Returns the login code. */
    static String newUser(int type, String password) {
        String name = "Field User " + System.nanoTime() % 100000 + (users++);
        NewUserRegistrationFormActivity form = open(NewUserRegistrationFormActivity.class);
        type(form, R.id.newUserName, name);
        type(form, R.id.newUserMobileNo1, "9876500001");
        type(form, R.id.newUserMobileNo2, "9876500002");
        type(form, R.id.newUserEmail, "field@example.com");
        type(form, R.id.newUserState, "Maharashtra");
        type(form, R.id.newUserCity, "Pune");
        tap(form, "Submit");
        assertEquals("Thank You! We will contact you shortly.", dialogMessage());

        AdminMainActivity panel = admin();
        menu(panel, R.id.menu_admin_main_newUserRequests);
        AdminAppUserRequests requests = next(panel, AdminAppUserRequests.class);
        ListView list = requests.findViewById(R.id.admin_app_users_userRequestList);
        int position = 0;
        while (!text(row(list, position), R.id.admin_app_users_request_Name).equals(name)) position++;
        row(list, position).findViewById(R.id.btnUserAddUser).performClick();
        AdminAppUsersAddNew add = next(requests, AdminAppUsersAddNew.class);
        type(add, R.id.addNewUser_password, password);
        add.findViewById(type).performClick();
        tap(add, "Add");
        assertEquals("Successfully Updated.", dialogMessage());
        return loginCodeOf(name);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The admin's list of users gives the login code of a user by name. */
    static String loginCodeOf(String name) {
        AdminAppUsers users = open(AdminAppUsers.class);
        ListView list = users.findViewById(R.id.admin_app_users_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i), R.id.admin_app_users_row_Name).equals(name)) return text(row(list, i), R.id.admin_app_users_row_LoginId);
        }
        throw new AssertionError("no user " + name);
    }

    /** The admin grants a recharge starting today. */
    static void recharge(String loginCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminAppUserRecharge.class).putExtra("UserCode", loginCode);
        AdminAppUserRecharge screen = open(AdminAppUserRecharge.class, intent);
        type(screen, R.id.rechargeUser_RechargeStartDate, today());
        click(screen, R.id.rechargeUser_btnRechargeNow);
    }

    /** Types the id and password on the login screen and taps login. */
    static LoginActivity login(String loginCode, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.txtloginId, loginCode);
        type(login, R.id.txtloginPassword, password);
        tap(login, "Login");
        return login;
    }

    /** A user of the given type, recharged by the admin, who applied the recharge and logged in again. */
    static MainActivity rechargedUser(int type) {
        String code = newUser(type, "secret1");
        recharge(code);
        next(login(code, "secret1"), MainActivity.class);
        RechargeActivity recharge = open(RechargeActivity.class);
        click(recharge, R.id.btnFetchRecharge);
        tap(recharge, "Apply");
        assertEquals("Successful! Please Relogin", dialogMessage());
        ok();
        return next(login(code, "secret1"), MainActivity.class);
    }

    /** A list file as the agency makes it: its headings, and vehicles given as "number:chassis". */
    static File listFile(String... vehicles) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "list" + System.nanoTime() + ".db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table tblHeading(h1,h2,h3,h4,h5,h6,h7,h8)");
        db.execSQL("insert into tblHeading values('Reg No','Model','Chassis No','Engine No','Financer','Branch','Bucket','EMI')");
        db.execSQL("create table tblNumber(number,model,col_05,engine,financer,branch,bucket,emi)");
        for (String vehicle : vehicles) {
            String[] v = vehicle.split(":");
            db.execSQL("insert into tblNumber values(?,'Bolero',?,'EN'||?,'Deccan Motor Finance','Pune','B2','12500')", new Object[]{v[0], v[1], v[0]});
        }
        db.close();
        return file;
    }

    /** The admin uploads a list file for one type of user: "Admin", "User", "User L1" or "User L2". */
    static void upload(AdminMainActivity panel, String listType, File file) {
        menu(panel, R.id.menu_admin_main_upload);
        AdminUploadActivity upload = next(panel, AdminUploadActivity.class);
        Spinner spinner = upload.findViewById(R.id.spinner_uploadListType);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(listType));
        tap(upload, "Select List File");
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        await(() -> "List Uploaded Successfully".equals(dialogMessage()));
    }

    /** The user downloads the list of their type from the menu. */
    static DownloadActivity download(MainActivity main) {
        menu(main, R.id.menu_main_downloadlist);
        DownloadActivity download = next(main, DownloadActivity.class);
        menu(download, R.id.menu_download_listdownload);
        await(() -> "List Downloaded Successfully".equals(dialogMessage()));
        return download;
    }
}
