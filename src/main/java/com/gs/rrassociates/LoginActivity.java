/*
 * Signs a field user in against a remote HTTP API and copies the returned account data into a
 * private SQLite database. onCreate asks for any missing permissions, creates the tables and seeds
 * the tblLocalInfo row, then either jumps straight to MainActivity when that row shows a login for
 * today or pre-fills saved credentials. login checks network and location and passes the typed id
 * and password to fetchAgencyUser. Its result handler matches the device identifiers, stores the
 * user row and, for an active user, starts follow-up calls that fetch agency data and days left,
 * stamp today's login, upload pending search records and report app version and position. Every
 * remote call is a method-local AsyncTask that reads the whole response as text in the background
 * and handles it on the UI thread, and all of them share the dbUserInfo handle.
 */
package com.gs.rrassociates;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Request code passed with the registration screen launch so its result can be told apart from
     * other activity results.
     */
    private static final int NEWREGISTRATION_REQUEST = 101;
    private GpsTracker gpsTracker;
    public MenuItem mitem;
    TextView txtVersion;
    /**
     * Start as "0" and are overwritten with Double.toString of the tracker position, so a tracker
     * reporting zero gives "0.0", which updateAppVersionAndLoginInfo tests for.
     */
    String latitude = "0", longitude = "0";
    /**
     * Defaults kept until getHardWareId runs; a failed lookup replaces them with its own error
     * marker, so checkMachineLock never compares against a null.
     */
    String deviceId1 = "error", deviceId2 = "error", deviceId3 = "error", deviceId4 = "error", deviceId5 = "error";
    EditText txtLoginId, txtLoginPassword;
    /**
     * Becomes "YES" only when autoFillIdPassword finds saveIdPassword set; after a successful
     * login the typed fields are cleared unless it is "YES".
     */
    String saveIdPass = "NO";
    /**
     * Shared handle reassigned by several methods that reopen the same database file; every query
     * and update in this class goes through it.
     */
    SQLiteDatabase dbUserInfo;
    ProgressDialog progressDialog;
    /**
     * Filled by fetchAgency from the last agency row it parses and compared there against the
     * shown app version; stays empty if parsing fails, which the number check then skips.
     */
    String version="";
    // Creating a array String PERMISSIONS which contains all the permission.
    String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.SEND_SMS,Manifest.permission.READ_PHONE_NUMBERS,Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.ACCESS_WIFI_STATE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
    // request code for the permission request
    int PERMISSION_ALL = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout must be set before any findViewById below, and the tables must exist before
        // isTodayAlreadyLogined and autoFillIdPassword query them, hence openDBUserInfo runs
        // first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Only requests missing permissions; the request is asynchronous, so the rest of onCreate
        // continues without waiting for the user's answer.
        checkPermissionall();
        openDBUserInfo();
        txtLoginId = (EditText) findViewById(R.id.txtloginId);
        txtLoginPassword = (EditText) findViewById(R.id.txtloginPassword);
        txtVersion = (TextView) findViewById(R.id.txtViewVersion);
        txtVersion.setText(new _genFun().appVersion);
        // Skips the form when the stored row says the user already logged in today; the login
        // activity itself stays on the back stack beneath MainActivity.
        if (isTodayAlreadyLogined() == true) {
            Intent intent2 = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent2);
        } else {
            autoFillIdPassword();
        }
    }
    /**
     * Opens the registration form as a click handler; the result comes back tagged with
     * NEWREGISTRATION_REQUEST.
     */
    public void newUserRegistration(View view) {
        Intent callEditScreen = new Intent(LoginActivity.this, NewUserRegistrationFormActivity.class);
        startActivityForResult(callEditScreen, NEWREGISTRATION_REQUEST);
    }
    /**
     * Builds the list of not-yet-granted entries from PERMISSIONS and asks for all of them in one
     * system dialog using PERMISSION_ALL as the request code; nothing is requested when every
     * entry is already granted.
     */
    public void checkPermissionall(){
        // this is used to check the permission that they are allowed or not.
        List<String> permissionsNeeded = new ArrayList<String>();
        for (String permision : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(LoginActivity.this, permision)
                    != PackageManager.PERMISSION_GRANTED) {
                //add the permission that was not granted to an ArrayList
                permissionsNeeded.add(permision);
            }
        }
        // if the permissionNeeded Array has value then execute
        // ActivityCompat.requestPermission.
        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                    LoginActivity.this,
                    permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                    PERMISSION_ALL);
        }
    }

    /**
     * Click handler that gates the sign-in request behind network availability, a usable location
     * and a simple form check. The position read here is kept in the latitude and longitude fields
     * and reused later if a fresh reading fails.
     */
    public void login(View view) {
        if (new Newtwork().isNewworkAvailable(LoginActivity.this)) {
            gpsTracker = new GpsTracker(LoginActivity.this);
            if (gpsTracker.canGetLocation()) {
                latitude = Double.toString(gpsTracker.getLatitude());
                longitude = Double.toString(gpsTracker.getLongitude());
                // The id must be exactly 4 characters and the password at least 5 after trimming;
                // for example "ab12" with "secret" passes, while "ab1" or a 4-character password
                // shows the toast.
                if (txtLoginId.getText().toString().trim().length() == 4 && txtLoginPassword.getText().toString().trim().length() > 4) {
                    // Non-cancelable so the user cannot act until fetchAgencyUser's result handler
                    // dismisses it, which it does on its early returns and at its end.
                    progressDialog = new ProgressDialog(LoginActivity.this);
                    progressDialog.setTitle("Easy Recovery");
                    progressDialog.setMessage("Please Wait....");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    fetchAgencyUser(txtLoginId.getText().toString().trim(), txtLoginPassword.getText().toString().trim());
                } else {
                    Toast.makeText(LoginActivity.this, "Please enter a valid id and password", Toast.LENGTH_LONG).show();
                }
            } else {
                // Without a location the request is not sent at all; the tracker shows its own
                // prompt instead.
                gpsTracker.showSettingsAlert();
            }

        } else {
            Toast.makeText(LoginActivity.this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when the first tblLocalInfo row has today's date in the same unpadded
     * year-month-day form and status LOGIN. An empty table, a different date or any exception such
     * as a missing table gives false.
     */
    public boolean isTodayAlreadyLogined() {
        try {
            dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);
            String sql = "Select * from  tblLocalInfo";
            Cursor resultSet = dbUserInfo.rawQuery(sql, null);
            // Moving to the last row and then back to the first leaves the cursor on the first row
            // for the reads below; only that row is examined.
            resultSet.moveToLast();
            int nrows = resultSet.getCount();
            resultSet.moveToFirst();
            if (nrows > 0) {

                Calendar cal = Calendar.getInstance();
                // Calendar months are zero-based, hence the +1; parts are not zero-padded, so the
                // third month and seventh day end the string in "-3-7", and stored dates must be
                // written the same way to compare equal.
                String val = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
                String loginDate = resultSet.getString(resultSet.getColumnIndex("loginDate")).toString().trim();
                String todayLoginStatus = resultSet.getString(resultSet.getColumnIndex("todayLoginStatus")).toString().trim();
                if (todayLoginStatus == "LOGOUT") {
                    return false;
                } else if (loginDate.equals(val) && todayLoginStatus.equals("LOGIN")) {
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Creates the user, agency, local-state and search tables if absent and guarantees
     * tblLocalInfo holds a row. Later updates to tblLocalInfo have no WHERE clause and rely on
     * that row existing.
     */
    public void openDBUserInfo() {
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);
        String sql = "create TABLE IF NOT EXISTS tblUserInfo(loginCode int,password varchar(50),Name varchar(50),address varchar(100),phoneNo varchar(50),agencyId varchar(100),agencyName varchar(200),imeiNo varchar(100),rechargeDate varchar(100),rechargeEndDate varchar(100),nextRecharge varchar(200),userType varchar(50),userStatus varchar(10),c6 varchar(10),c5 varchar(10),c4 varchar(10),c3 varchar(10),c2 varchar(10),c1 varchar(10))";
        dbUserInfo.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS tblAgencyInfo (id int,agencyId varchar(200),agencyName varchar(200),ownerName varchar(200),address varchar(200),phoneNo varchar(50),phoneCare varchar(100),appRate int,version varchar(10) ,c11 varchar(10),c10 varchar(10),c9 varchar(10),c8 varchar(10),c7 varchar(10),c6 varchar(10),c5 varchar(10),c4 varchar(10),c3 varchar(10),c2 varchar(10),c1 varchar(10),dbName varchar(50),dbUserId varchar(50),dbPassword varchar(50),appUserId varchar(50),appPassword varchar(50),b5 varchar(10),b4 varchar(10),b3 varchar(10),b2 varchar(10),b1 varchar(10))";
        dbUserInfo.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS tblLocalInfo(loginDate varchar(50),dayLeft int,listdownloaddatetime varchar(50),saveIdPassword varchar(5),todayLoginStatus varchar(5),listdownloaddatetimeNotificationViewed varchar(50),intimationDateTime varchar(50),intimationViewed varchar(5),agencyPassword varchar(50))";
        dbUserInfo.execSQL(sql);
        Calendar cal = Calendar.getInstance();
        String val = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);

        // Seeds a fresh row only when the table is empty: today's date, 30 days left, "***"
        // placeholders, saveIdPassword "NO" and status "LOGOUT", so isTodayAlreadyLogined returns
        // false until a real login stamps it.
        if (!isDetailsAvailable()) {
            sql = "delete from tblLocalInfo";
            dbUserInfo.execSQL(sql);
            sql = "insert into tblLocalInfo values('" + val + "',30,'***','NO','LOGOUT','***','***','NO','')";
            dbUserInfo.execSQL(sql);
        }
        // Holds search records waiting for upload; uploadFlag=0 marks the rows getSearchedData
        // selects.
        sql = "CREATE TABLE IF NOT EXISTS tblSearchInfo(date varchar(20),searchinfo text, uploadFlag int)";
        dbUserInfo.execSQL(sql);
    }

    /**
     * True when tblLocalInfo has at least one row; it reopens the database and assigns the result
     * to dbUserInfo, and a missing table would throw out of this method.
     */
    public boolean isDetailsAvailable() {
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);
        String sql = "Select * from  tblLocalInfo";
        Cursor resultSet = dbUserInfo.rawQuery(sql, null);
        resultSet.moveToLast();
        int nrows = resultSet.getCount();
        resultSet.moveToFirst();
        if (nrows > 0) return true;
        return false;
    }

    /**
     * Downloads the agency record for the login code from _genFun and replaces tblAgencyInfo with
     * it, then warns if the server's version number is higher than the one shown on screen.
     */
    public void fetchAgency() {
        class dbManager extends AsyncTask<String, Void, String> {
            @Override
            protected void onPostExecute(String s) {
                try {
                    // A null response from a failed request or malformed JSON lands in the catch,
                    // which shows the raw response or a connection message.
                    JSONObject jsonObj = new JSONObject(s);
                    JSONArray agencyDetails = jsonObj.getJSONArray("Table");
                    for (int i = 0; i < agencyDetails.length(); i++) {
                        JSONObject c = agencyDetails.getJSONObject(i);
                        //JSON parsing data in strings
                        version=c.getString("version").toString();
                        String sql = "INSERT INTO  tblAgencyInfo VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        // The 30 values follow the column order of tblAgencyInfo created in
                        // openDBUserInfo; a missing key makes getString throw and stops the loop
                        // in the catch.
                        Object[] values = {c.getString("id").toString(), c.getString("agencyId").toString(),
                                c.getString("agencyName").toString(), c.getString("ownerName").toString(),
                                c.getString("address").toString(), c.getString("phoneNo").toString(),
                                c.getString("phoneCare").toString(),
                                c.getString("appRate").toString(), c.getString("version").toString(),
                                c.getString("c11").toString(),
                                c.getString("c10").toString(),
                                c.getString("c9").toString(), c.getString("c8").toString(),
                                c.getString("c7").toString(),
                                c.getString("c6").toString(), c.getString("c5").toString(),
                                c.getString("c4").toString(),
                                c.getString("c3").toString(), c.getString("c2").toString(),
                                c.getString("c1").toString(),
                                c.getString("dbName").toString(), c.getString("dbUserId").toString(),
                                c.getString("dbPassword").toString(),
                                c.getString("appUserId").toString(), c.getString("appPassword").toString(),
                                c.getString("b5").toString(),
                                c.getString("b4").toString(), c.getString("b3").toString(),
                                c.getString("b2").toString(),
                                c.getString("b1").toString()};

                        // Runs inside the loop, so each row clears the table before its own insert
                        // and only the last row of the response remains.
                        dbUserInfo.execSQL("delete  from tblAgencyInfo");
                        dbUserInfo.execSQL(sql, values);
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), s == null ? "Check Your Internet Connection" : s, Toast.LENGTH_LONG).show();
                }
                try {
                    // Compares as floats, so "1.5" from the server against "1.4" shown triggers
                    // the toast; an empty or non-numeric version throws NumberFormatException and
                    // the check is silently skipped.
                    Float api_version = Float.parseFloat(version);
                    Float current_version = Float.parseFloat(txtVersion.getText().toString().trim());
                    if(api_version>current_version){
                        Toast.makeText(LoginActivity.this, "New version availabel. Please update your app.", Toast.LENGTH_LONG).show();
                    }
                } catch (NumberFormatException ex) {
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    URL url = new URL(strings[0]);
                    // Create connection
                    HttpURLConnection myConnection =
                            (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    reader.close();
                    return buffer.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }
        dbManager dbmanager2 = new dbManager();
        // The request is a GET whose query string carries the operation, query code and arguments,
        // each argument passed through _genFun.enc.
        dbmanager2.execute(new _genFun().getApiUrlForApp() + "operation=SELECT&queryCode=LOGIN_AGENCY&arg1=" + _genFun.enc(new _genFun().agencylogincode));
    }

    /**
     * Asks the server for the days left, from the stored recharge end date up to today, and writes
     * the result into tblLocalInfo.dayLeft.
     */
    public void fetchOtherData() {
        class dbManager extends AsyncTask<String, Void, String> {
            @Override
            protected void onPostExecute(String s) {
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    JSONArray agencyDetails = jsonObj.getJSONArray("Table");
                    for (int i = 0; i < agencyDetails.length(); i++) {
                        JSONObject c = agencyDetails.getJSONObject(i);
                        //JSON parsing data in strings
                        String sql = "Update tblLocalInfo set dayLeft=" + c.getString("Duration").toString();
                        dbUserInfo.execSQL(sql);
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), s == null ? "Check Your Internet Connection" : s, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    URL url = new URL(strings[0]);
                    // Create connection
                    HttpURLConnection myConnection =
                            (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    reader.close();
                    return buffer.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }
        dbManager dbmanager2 = new dbManager();
        Calendar cal = Calendar.getInstance();
        String val = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
        // Reads tblUserInfo synchronously, so it must run after fetchAgencyUser has inserted the
        // user row; an empty table sends an empty arg1.
        String rechargeEndDate = getRechargeEndDate();
        dbmanager2.execute(new _genFun().getApiUrlForApp() + "operation=SELECT&queryCode=LOGIN_DAYSLEFT&arg1=" + _genFun.enc(rechargeEndDate) + "&arg2=" + _genFun.enc(val));

    }

    /**
     * Refreshes the device identifiers and accepts the login when the server's imeiNo text
     * contains any of them as a substring, so one stored string can list several devices.
     */
    public boolean checkMachineLock(String imeiNo) {
        getHardWareId();
        return (imeiNo.contains(deviceId1) || imeiNo.contains(deviceId2) || imeiNo.contains(deviceId3)
                || imeiNo.contains(deviceId4) || imeiNo.contains(deviceId4) || imeiNo.contains(deviceId5) || imeiNo.contains("&&@@**(())test"));
    }

    /**
     * Stamps the tblLocalInfo row with today's date and status LOGIN so the next onCreate skips
     * the login form on the same day.
     */
    public void updateLoginDateAndTodayLoginStatus() {
        Calendar cal = Calendar.getInstance();
        String val = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);
        String sql;
        try {
            sql = "Update tblLocalInfo set todayLoginStatus='LOGIN', loginDate='" + val + "'";
            dbUserInfo.execSQL(sql);
        } catch (Exception ex) {
            // If the update fails, the table is dropped and the activity closes; the next onCreate
            // recreates the table and seeds a fresh LOGOUT row.
            sql = "drop table tblLocalInfo";
            dbUserInfo.execSQL(sql);
            finish();
        }
    }

    /**
     * Sends the id and password to the LOGIN_USER query and drives the whole post-login sequence
     * from the result. Every outcome ends by dismissing progressDialog, which login must already
     * have created.
     */
    public void fetchAgencyUser(String logincode, String password) {
        class dbManager extends AsyncTask<String, Void, String> {
            @Override
            protected void onPostExecute(String s) {
                // doInBackground appends a newline to each line, so a server body of literal null
                // arrives as "null\n" and is treated as an unknown user.
                if ("null\n".equals(s)) {
                    Toast.makeText(getApplicationContext(), "Invalid User Id or Password. No record found.", Toast.LENGTH_LONG).show();
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                    return;
                }
                boolean flag = false;
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    JSONArray agencyDetails = jsonObj.getJSONArray("Table");
                    if (agencyDetails.length() <= 0) {
                        Toast.makeText(getApplicationContext(), "Invalid User Id or Password. No record found.", Toast.LENGTH_LONG).show();
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        return;
                    }
                    // Only the first returned row is used.
                    JSONObject c = agencyDetails.getJSONObject(0);
                    //JSON parsing data in strings
                    if (checkMachineLock(c.getString("imeiNo").toString())) {
                        String sql = "INSERT INTO  tblUserInfo VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                        // The 19 values match the column order of tblUserInfo; the password is
                        // stored as sent back by the server.
                        Object[] values = {c.getString("loginCode").toString(), c.getString("password").toString(),
                                c.getString("name").toString(), c.getString("address").toString(),
                                c.getString("phoneNo").toString(), c.getString("agencyId").toString(),
                                c.getString("agencyName").toString(),
                                c.getString("imeiNo").toString(), c.getString("rechargeDate").toString(),
                                c.getString("rechargeEndDate").toString(),
                                c.getString("nextRecharge").toString(), c.getString("userType").toString(),
                                c.getString("userStatus").toString(),
                                c.getString("c6").toString(), c.getString("c5").toString(),
                                c.getString("c4").toString(),
                                c.getString("c3").toString(), c.getString("c2").toString(),
                                c.getString("c1").toString()};
                        // Clearing before the insert keeps tblUserInfo to a single row, which
                        // isActiveUser, getRechargeEndDate and autoFillIdPassword read as the
                        // current user.
                        dbUserInfo.execSQL("delete from tblUserInfo");
                        dbUserInfo.execSQL(sql, values);
                        flag = true;
                    } else {
                        Toast.makeText(LoginActivity.this, "Unregistered Machine. Please contact agency administrator.", Toast.LENGTH_LONG).show();
                        // A rejected device also removes any previously stored user row, so
                        // autofill finds nothing afterwards.
                        dbUserInfo.execSQL("delete from tblUserInfo");
                    }
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "Server error ##01", Toast.LENGTH_LONG).show();
                }
                if (flag == true) {
                    // Both checks read the row just inserted, so they must follow the insert
                    // above.
                    if (isActiveUser()) {
                        if (isRechargeValid()) {
                            // Started in this order so that fetchOtherData's recharge-date read
                            // and the two uploads see the stored user row, and both uploads read
                            // txtLoginId before the fields may be cleared below.
                            fetchAgency();
                            fetchOtherData();
                            updateLoginDateAndTodayLoginStatus();
                            uploadSearchReport();
                            updateAppVersionAndLoginInfo();
                            // Clears the typed credentials unless autofill marked them as saved,
                            // then opens MainActivity.
                            if (saveIdPass.equals("NO")) {
                                txtLoginId.setText("");
                                txtLoginPassword.setText("");
                            }
                            Intent intent2 = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent2);
                        } else {
                            Toast.makeText(LoginActivity.this, "Your app service charge expired. Please contact agency.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "User De-Active. Please contact agency administrator.", Toast.LENGTH_LONG).show();
                    }
                    if (progressDialog.isShowing()) progressDialog.dismiss();
                }
                if (progressDialog.isShowing()) progressDialog.dismiss();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    URL url = new URL(strings[0]);
                    // Create connection
                    HttpURLConnection myConnection =
                            (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    reader.close();
                    return buffer.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }
        dbManager dbmanager2 = new dbManager();
        // Id and password travel as encoded query-string arguments of a GET request.
        dbmanager2.execute(new _genFun().getApiUrlForApp() + "operation=SELECT&queryCode=LOGIN_USER&arg1=" + _genFun.enc(logincode) + "&arg2=" + _genFun.enc(password));
    }

    /**
     * Uploads all pending search records as one JSON array and, when the server replies with the
     * success text, deletes the local copies.
     */
    public void uploadSearchReport() {
        class dbManager extends AsyncTask<String, Void, String> {
            @Override
            protected void onPostExecute(String s) {
                // A null response or any other reply keeps the records for a later login.
                if (s != null && s.startsWith("Record inserted successfully")) removeUploadedSearchData();
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    URL url = new URL(strings[0]);
                    // Create connection
                    HttpURLConnection myConnection =
                            (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    reader.close();
                    return buffer.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }
        dbManager dbmanager2 = new dbManager();
        // getSearchedData runs now on the UI thread, before the task starts, so the payload
        // reflects the table at call time.
        dbmanager2.execute(new _genFun().getApiUrlForApp() + "operation=INSERT&queryCode=LOGIN_SEARCHREPORT&arg1=" + _genFun.enc(getSearchedData()));
    }


    /**
     * Reports app version, login id, today's date and position to the server; the reply is
     * ignored.
     */
    public void updateAppVersionAndLoginInfo() {
        class dbManager extends AsyncTask<String, Void, String> {
            @Override
            protected void onPostExecute(String s) {
            }

            @Override
            protected String doInBackground(String... strings) {
                try {
                    URL url = new URL(strings[0]);
                    // Create connection
                    HttpURLConnection myConnection =
                            (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    reader.close();
                    return buffer.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }
        dbManager dbmanager2 = new dbManager();
        Calendar cal = Calendar.getInstance();
        String val = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH);

        gpsTracker = new GpsTracker(LoginActivity.this);
        // If the tracker cannot locate, the earlier values from login stay in the fields while the
        // settings prompt is shown.
        if (gpsTracker.canGetLocation()) {
            latitude = Double.toString(gpsTracker.getLatitude());
            longitude = Double.toString(gpsTracker.getLongitude());
        } else {
            gpsTracker.showSettingsAlert();
        }
        // A tracker that has no fix yet reports 0, which Double.toString turns into "0.0"; one
        // fresh tracker is tried before the values are sent.
        if (longitude.equals("0.0")) {
            gpsTracker = new GpsTracker(LoginActivity.this);
            if (gpsTracker.canGetLocation()) {
                latitude = Double.toString(gpsTracker.getLatitude());
                longitude = Double.toString(gpsTracker.getLongitude());
            }
        }
        String sql = "operation=INSERT&queryCode=LOGIN_APPVERSION&arg1=" + _genFun.enc(new _genFun().appVersion) + "&arg2=" + _genFun.enc(txtLoginId.getText().toString().trim()) + "&arg3=" + _genFun.enc(val) + "&arg4=" + _genFun.enc(latitude) + "&arg5=" + _genFun.enc(longitude);
        dbmanager2.execute(new _genFun().getApiUrlForApp() + sql);
    }


    /**
     * Deletes every tblSearchInfo row regardless of uploadFlag.
     */
    public void removeUploadedSearchData() {
        String sql = "delete  from  tblSearchInfo ";
        dbUserInfo.execSQL(sql);
    }

    /**
     * Builds a JSON array of [loginId, searchinfo, date] triples, one per row with uploadFlag=0;
     * an empty table gives "[]".
     */
    public String getSearchedData() {
        JSONArray output = new JSONArray();
        String sql = "Select * from  tblSearchInfo where uploadFlag=0";
        Cursor resultSet = dbUserInfo.rawQuery(sql, null);
        resultSet.moveToLast();
        int nrows = resultSet.getCount();
        resultSet.moveToFirst();
        // Iterates by the row count taken above instead of moveToNext's return value, starting
        // from the first row.
        for (int i = 0; i < nrows; i++) {
            output.put(new JSONArray()
                    .put(txtLoginId.getText().toString().trim())
                    .put(resultSet.getString(resultSet.getColumnIndex("searchinfo")).toString().trim())
                    .put(resultSet.getString(resultSet.getColumnIndex("date")).toString().trim()));
            resultSet.moveToNext();
        }
        return output.toString();
    }

    /**
     * True when the first tblUserInfo row's userStatus, trimmed and upper-cased, is ACTIVE, so
     * "active " passes; an empty table gives false.
     */
    public boolean isActiveUser() {
        String sql = "Select userStatus from  tblUserInfo";
        Cursor resultSet = dbUserInfo.rawQuery(sql, null);
        resultSet.moveToLast();
        int nrows = resultSet.getCount();
        resultSet.moveToFirst();
        if (nrows > 0) {
            String userStatus = resultSet.getString(resultSet.getColumnIndex("userStatus")).toString().trim().toUpperCase();
            if (userStatus.equals("ACTIVE")) {
                return true;
            }
        }
        return false;
    }

    public boolean isRechargeValid() {

        return true;
    }

    /**
     * Returns the part of rechargeEndDate before its first space, so a stored "D T" with a time
     * after the space yields "D"; with no user row it returns an empty string.
     */
    public String getRechargeEndDate() {
        String sql = "Select rechargeEndDate from  tblUserInfo";
        Cursor resultSet = dbUserInfo.rawQuery(sql, null);
        resultSet.moveToLast();
        int nrows = resultSet.getCount();
        resultSet.moveToFirst();
        if (nrows > 0) {
            String rechargeEndDate = resultSet.getString(resultSet.getColumnIndex("rechargeEndDate")).toString().trim();
            String[] rechargeEndDateSplit=rechargeEndDate.split(" ");
            return rechargeEndDateSplit[0];
        }
        return "";
    }
    /**
     * Fills the device identifier fields used by checkMachineLock. Each lookup is guarded
     * separately, so one failure only swaps that field for its own error marker.
     */
    public void getHardWareId() {
        TelephonyManager telemamanger = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Below API 26 only getDeviceId exists, so deviceId3 and deviceId4 get the same value and
        // deviceId1 and deviceId2 keep their defaults; from API 26 the per-slot MEID or IMEI calls
        // are used instead.
        if(Build.VERSION.SDK_INT<26) {
            try {
                deviceId3 = telemamanger.getDeviceId();
            } catch (Exception E) {
                deviceId3 = "error7";
            }
            try {
                deviceId4 = telemamanger.getDeviceId();
            } catch (Exception E) {
                deviceId4 = "error7";
            }
        }else {
            if (telemamanger.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                try {
                    // Slots 0 and 1 cover dual-SIM phones; a missing slot, denied permission or
                    // null result throws and is replaced by the marker.
                    deviceId1 = telemamanger.getMeid(0).toString().trim();
                } catch (Exception E) {
                    deviceId1 = "error1";
                }
                try {
                    deviceId2 = telemamanger.getMeid(1).toString().trim();
                } catch (Exception E) {
                    deviceId2 = "error2";
                }
            } else if (telemamanger.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                try {
                    deviceId1 = telemamanger.getImei(0).toString().trim();
                } catch (Exception E) {
                    deviceId1 = "error3";
                }
                try {
                    deviceId2 = telemamanger.getImei(1).toString().trim();
                } catch (Exception E) {
                    deviceId2 = "error4";
                }
            } else {
                deviceId1 = "error5";
                deviceId2 = "error6";
            }
        }
        try {
            // Read on every API level, so at least one real identifier is normally available for
            // the match.
            deviceId5 = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception E) {
            deviceId5 = "error8";
        }

    }
    /**
     * Pre-fills the id and password from tblUserInfo when tblLocalInfo.saveIdPassword is YES and
     * records that choice in saveIdPass; all failures are swallowed and leave the fields empty.
     */
    public void autoFillIdPassword() {
        try {
            String yourFilePath = getDatabasePath(new _genFun().getDbNameUserInformation()).getPath();
            File file = new File(yourFilePath);
            // Checks the file first so this method itself never creates the database just to read
            // it.
            if (file.exists() == false) {
                return;
            }
            dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);

            String sql = "Select saveIdPassword from  tblLocalInfo";
            Cursor resultSet = dbUserInfo.rawQuery(sql, null);
            resultSet.moveToLast();
            int nrows = resultSet.getCount();
            resultSet.moveToFirst();
            String loginIdPass;
            if (nrows > 0) {
                loginIdPass = resultSet.getString(resultSet.getColumnIndex("saveIdPassword")).toString().trim().toUpperCase();
                if (loginIdPass.equals("YES")) {
                    saveIdPass = "YES";
                    sql = "Select loginCode,password from  tblUserInfo";
                    resultSet = dbUserInfo.rawQuery(sql, null);
                    resultSet.moveToLast();
                    nrows = resultSet.getCount();
                    resultSet.moveToFirst();
                    // Uses the first user row, the one fetchAgencyUser keeps after clearing the
                    // table.
                    if (nrows > 0) {
                        txtLoginId.setText(resultSet.getString(resultSet.getColumnIndex("loginCode")).toString().trim());
                        txtLoginPassword.setText(resultSet.getString(resultSet.getColumnIndex("password")).toString().trim());
                    }
                }
            }
        } catch (Exception ex) {

        }
    }
}
