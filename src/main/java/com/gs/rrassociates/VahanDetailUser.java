/*
 * Shows one vehicle record looked up in a local table, records the search in a per-day log, and
 * lets the user share the record, call an agency number or send an inventory request. onCreate
 * fills the screen from the intent's search value and then logs the displayed registration value,
 * so the display must come first. The shared dbUserInfo handle is opened and closed inside each
 * helper that reads user, agency or search data. SendInventory checks the network and location,
 * shows a progress dialog and runs a background GET whose reply closes that dialog. The two
 * phone-list dialogs read numbers from the agency table and either dial one or build a message for
 * it.
 */
package com.gs.rrassociates;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

public class VahanDetailUser extends AppCompatActivity {

    /**
     * Heading labels (h) pair with value labels (v) by number; v1 is sent as the registration
     * number and v3 as the chassis number.
     */
    TextView txtH1, txtH2, txtH3, txtH4, txtH5, txtH6, txtH7, txtH8;
    TextView txtV1, txtV2, txtV3, txtV4, txtV5, txtV6, txtV7, txtV8;

    String[] arPhone = {"-", "-"};

    /**
     * Reassigned by each helper that opens the database, and closed again before that helper
     * returns.
     */
    SQLiteDatabase dbUserInfo;
    /**
     * Rebuilt from scratch by both message builders before it is shared.
     */
    String msg = "";
    /**
     * Set by the number picked in the message dialog; a length of exactly 10 selects the
     * direct-link path when sending.
     */
    String phoneNo = "";

    ListView lstPhone;
    /**
     * Filled by getUserDetails, which SendInventory calls before building the request, so the
     * request never sees stale nulls.
     */
    String userName, loginCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vahan_detail_user);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtH1 = (TextView) findViewById(R.id.h1);
        txtH2 = (TextView) findViewById(R.id.h2);
        txtH3 = (TextView) findViewById(R.id.h3);
        txtH4 = (TextView) findViewById(R.id.h4);
        txtH5 = (TextView) findViewById(R.id.h5);
        txtH6 = (TextView) findViewById(R.id.h6);
        txtH7 = (TextView) findViewById(R.id.h7);
        txtH8 = (TextView) findViewById(R.id.h8);


        txtV1 = (TextView) findViewById(R.id.v1);
        txtV2 = (TextView) findViewById(R.id.v2);
        txtV3 = (TextView) findViewById(R.id.v3);
        txtV4 = (TextView) findViewById(R.id.v4);
        txtV5 = (TextView) findViewById(R.id.v5);
        txtV6 = (TextView) findViewById(R.id.v6);
        txtV7 = (TextView) findViewById(R.id.v7);
        txtV8 = (TextView) findViewById(R.id.v8);

        // getVahanDetail must run before saveSearchReport, because the log entry reads the
        // registration value from txtV1.
        Intent i = getIntent();
        getVahanDetail(i.getStringExtra("searchValue"), i.getStringExtra("searchby"));
        saveSearchReport();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vahandetail_user, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_VahanDetailUser_Home:

                i = new Intent();
                // RESULT_CANCELED with an empty intent tells the caller the user chose Home.
                setResult(RESULT_CANCELED, i);
                finish();
                return true;
            case R.id.menu_VahanDetailUser_VahanInventory:

                i = new Intent(this, VahanInventory.class);
                // getText returns a CharSequence, so these extras are stored as CharSequence
                // values, not Strings.
                i.putExtra("RegNo", txtV1.getText());
                i.putExtra("ChassisNo", txtV3.getText());
                startActivityForResult(i, 1);

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Appends "value:HH:MM, " for the shown registration to today's row in tblSearchInfo, creating
     * the row on the first search of the day and marking it for upload again.
     */
    protected void saveSearchReport() {

        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        // Date.toString puts the time as HH:mm:ss; taking two characters before the first colon
        // through two after it turns "14:07:33" into "14:07".
        String strTime = date.toString().substring(date.toString().indexOf(':') - 2, date.toString().indexOf(':') + 3);

        c = Calendar.getInstance();
        // Parts are not zero-padded, so month 3 day 5 gives "-3-5"; lookups only match rows
        // written in this same unpadded form.
        String strDate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        String qry = "Select date from  tblSearchInfo where date='" + strDate + "'";
        Cursor cur = dbUserInfo.rawQuery(qry, null);
        cur.moveToLast();
        int ctr = cur.getCount();
        cur.close();

        try {

            String searchInfo = txtV1.getText() + ":" + strTime + ", ";
            // An existing row grows by SQL string concatenation and gets uploadFlag reset to 0;
            // the insert relies on the table's column order being date, search info, flag.
            if (ctr > 0) {
                dbUserInfo.execSQL("UPDATE  tblSearchInfo set searchinfo=searchinfo || ?, uploadFlag=0 where date=?",
                        new Object[]{searchInfo, strDate});
            } else {
                dbUserInfo.execSQL("insert into tblSearchInfo values(?,?,0)", new Object[]{strDate, searchInfo});
            }


        } catch (Exception ex) {

        }
        dbUserInfo.close();
    }

    public void SendInventory() {

        if (!new Newtwork().isNewworkAvailable(this)) {
            Toast.makeText(this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
            return;
        }

        // Runs the GET off the main thread; the result reaches onPostExecute on the main thread,
        // where progressDialog is closed on every branch.
        class dbManager extends AsyncTask<String, Void, String> {
            @Override
            protected void onPostExecute(String s) {

                // doInBackground returns null on any exception, and a body consisting only of the
                // word null arrives as "null\n" because each line gets a newline appended.
                if (s == null || s.equals("null\n")) {
                    Toast.makeText(getApplicationContext(), "Process Failed. Please Try Again.", Toast.LENGTH_LONG).show();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                } else {

                    // The match ignores case and looks anywhere in the body, so "Success" or
                    // "INSERT SUCCESS" both count.
                    if (s.toUpperCase().contains("SUCCESS")) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }


                        AlertDialog.Builder builder = new AlertDialog.Builder(VahanDetailUser.this);
                        builder.setTitle("Easy Recovery");
                        builder.setMessage("Inventory Request Completed Successfully");
                        builder.setCancelable(false);
                        builder.setPositiveButton(
                                "Ok",
                                new DialogInterface.OnClickListener() {
                                    // The Ok button has no action of its own; the dialog closes on
                                    // click and is not cancelable otherwise.
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    } else {

                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        Toast.makeText(VahanDetailUser.this, "Failed. Error Inventory 0555", Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            protected String doInBackground(String... strings) {
                HttpURLConnection conn = null;
                try {
                    // No method is set, so this is a plain GET with every parameter in the query
                    // string.
                    URL url = new URL(strings[0]);
                    conn = (HttpURLConnection) url.openConnection();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer stringBuffer = new StringBuffer();
                    String s;
                    while ((s = bufferedReader.readLine()) != null) {
                        stringBuffer.append(s + "\n");
                    }

                    bufferedReader.close();
                    return stringBuffer.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block disconnects after the successful return as well as after
                    // an error.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                return null;


            }

        }

        final dbManager db = new dbManager();
        gpsTracker = new GpsTracker(VahanDetailUser.this);
        // Without a location nothing is sent and no progress dialog appears; only the settings
        // alert is shown.
        if (gpsTracker.canGetLocation()) {
            latitude = Double.toString(gpsTracker.getLatitude());
            longitude = Double.toString(gpsTracker.getLongitude());

            // Retry once with a fresh tracker when no fix was obtained
            if (longitude.equals("0.0")) {
                gpsTracker = new GpsTracker(VahanDetailUser.this);
                if (gpsTracker.canGetLocation()) {
                    latitude = Double.toString(gpsTracker.getLatitude());
                    longitude = Double.toString(gpsTracker.getLongitude());
                }
            }

            // Non-cancelable so the user waits for onPostExecute, which dismisses it.
            progressDialog = new ProgressDialog(VahanDetailUser.this);
            progressDialog.setTitle("Easy Recovery");
            progressDialog.setMessage("Please Wait....");
            progressDialog.setCancelable(false);
            progressDialog.show();

            getUserDetails();
            Calendar c = Calendar.getInstance();
            int month = c.get(Calendar.MONTH);
            // Calendar.MONTH counts from 0, so January becomes 1.
            month += 1;

            String RegNo = txtV1.getText() + "";
            String ChassisNo = txtV3.getText() + "";
            // Unpadded, with two spaces between date and time, e.g. 9:05:07 in the morning becomes
            // "9:5:7".
            String dateTime = c.get(Calendar.YEAR) + "-" + month + "-" + c.get(Calendar.DAY_OF_MONTH) + "  " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);

            // loginCode, latitude and longitude go in unchanged while the other text values pass
            // through enc; arg8 is always "Submit".
            String params = "operation=INSERT&" +
                    "queryCode=INSERT09&" +
                    "arg1=" + loginCode + "&" +
                    "arg2=" + _genFun.enc(userName) + "&" +
                    "arg3=" + _genFun.enc(RegNo) + "&" +
                    "arg4=" + _genFun.enc(ChassisNo) + "&" +
                    "arg5=" + latitude + "&" +
                    "arg6=" + longitude + "&" +
                    "arg7=" + _genFun.enc(dateTime) + "&" +
                    "arg8=" + "Submit";

            // The parameter string is appended as-is to the base URL, so the base must already end
            // where the query string begins.
            String url = new _genFun().getApiUrlForApp() + params;
            db.execute(url);

        } else {
            gpsTracker.showSettingsAlert();
        }
    }


    /**
     * Returns the phoneCare column of the first row of tblAgencyInfo, trimmed, or "-" when the
     * table is empty; the count is read first only to test for emptiness.
     */
    public String getPhoneCare() {
        String phoneCare = "-";
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        String qry = "Select * from  tblAgencyInfo";
        Cursor cur = dbUserInfo.rawQuery(qry, null);
        cur.moveToLast();
        int ctr = cur.getCount();
        cur.moveToFirst();
        if (ctr > 0) {
            phoneCare = cur.getString(cur.getColumnIndex("phoneCare")).toString().trim();
        }
        cur.close();
        dbUserInfo.close();
        return phoneCare;
    }

    /**
     * Maps the stored user type, compared without regard to case, to ADMIN, USERL1 or USERL2, and
     * anything else or an empty table to USER; e.g. " userl1 " becomes "USERL1".
     */
    public String getUserType() {
        String uType = "USER";
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        String qry = "Select userType from  tblUserInfo";
        Cursor cur = dbUserInfo.rawQuery(qry, null);
        cur.moveToLast();
        int ctr = cur.getCount();
        cur.moveToFirst();
        if (ctr > 0) {
            uType = cur.getString(cur.getColumnIndex("userType")).toString().trim();
        }
        cur.close();
        dbUserInfo.close();
        if (ctr > 0) {
            if (uType.toUpperCase().equals("ADMIN")) {
                return "ADMIN";
            } else if (uType.toUpperCase().equals("USERL1")) {
                return "USERL1";
            } else if (uType.toUpperCase().equals("USERL2")) {
                return "USERL2";
            }
        }
        return "USER";
    }


    /**
     * Takes a View so it can serve as a click handler; each tap on a list entry tries to dial that
     * entry directly.
     */
    public void GeneratePhoneNoList(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VahanDetailUser.this);

        lstPhone = new ListView(VahanDetailUser.this);
        String st = getPhoneCare();

        // Numbers are separated by single spaces, e.g. "A B" gives two entries; two spaces in a
        // row give an empty entry in the list.
        final String[] arrList = st.split(" ");
        ArrayAdapter<String> adp = new ArrayAdapter<String>(VahanDetailUser.this, R.layout.support_simple_spinner_dropdown_item, arrList);
        lstPhone.setAdapter(adp);

        builder.setView(lstPhone);

        lstPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

                try {

                    // When the permission is missing this tap only requests it and places no call;
                    // a later tap after the grant dials.
                    if (ContextCompat.checkSelfPermission(VahanDetailUser.this, Manifest.permission.CALL_PHONE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(VahanDetailUser.this, new String[]{Manifest.permission.CALL_PHONE}, 1);

                    } else {

                        // ACTION_CALL dials at once, without showing the dialer first, which is
                        // why CALL_PHONE is needed.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + arrList[index].toString().trim()));
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    Toast.makeText(VahanDetailUser.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        builder.create().show();
    }

    /**
     * Reads the heading row and the matching vehicle row, then shows eight fields for plain USER
     * and five for the other types; any failure, including no match, blanks every field to "-".
     */
    public void getVahanDetail(String searchValue, String searchby) {
        try {

            db_Helper_List db = new db_Helper_List(this);
            db_Helper_List db1 = new db_Helper_List(this);
            // Only the first tblHeading row is used; its columns give the labels in the same order
            // as the vehicle columns.
            db1.searchNumber("select * from tblHeading");
            // Escape quotes so the value stays inside the SQL string literal
            String value = searchValue == null ? null : searchValue.replace("'", "''");
            // searchby "number" matches the number column, any other value matches col_05; a null
            // searchby throws and lands in the catch.
            if (searchby.equals("number")) {
                db.searchNumber("select * from tblNumber where number='" + value + "'");
            } else {
                db.searchNumber("select * from tblNumber where col_05='" + value + "'");
            }
            // With no matching row the cursor has no first row, so the getString calls below throw
            // and the catch fills dashes.
            db.res.moveToFirst();
            db1.res.moveToFirst();

            // Only the plain USER type sees columns 6 to 8; ADMIN, USERL1 and USERL2 get those
            // labels cleared.
            if (getUserType().equals("USER")) {
                txtH1.setText(db1.res.getString(0));
                txtH2.setText(db1.res.getString(1));
                txtH3.setText(db1.res.getString(2));
                txtH4.setText(db1.res.getString(3));
                txtH5.setText(db1.res.getString(4));
                txtH6.setText(db1.res.getString(5));
                txtH7.setText(db1.res.getString(6));
                txtH8.setText(db1.res.getString(7));

                txtV1.setText(db.res.getString(0));
                txtV2.setText(db.res.getString(1));
                txtV3.setText(db.res.getString(2));
                txtV4.setText(db.res.getString(3));
                txtV5.setText(db.res.getString(4));
                txtV6.setText(db.res.getString(5));
                txtV7.setText(db.res.getString(6));
                txtV8.setText(db.res.getString(7));

            } else {
                txtH1.setText(db1.res.getString(0));
                txtH2.setText(db1.res.getString(1));
                txtH3.setText(db1.res.getString(2));
                txtH4.setText(db1.res.getString(3));
                txtH5.setText(db1.res.getString(4));
                txtH6.setText("");
                txtH7.setText("");
                txtH8.setText("");

                txtV1.setText(db.res.getString(0));
                txtV2.setText(db.res.getString(1));
                txtV3.setText(db.res.getString(2));
                txtV4.setText(db.res.getString(3));
                txtV5.setText(db.res.getString(4));
                txtV6.setText("");
                txtV7.setText("");
                txtV8.setText("");
            }


        } catch (Exception e) {
            // Both labels and values are reset so no partial record from an earlier lookup stays
            // visible.
            Toast.makeText(this, "Error ##05", Toast.LENGTH_LONG).show();
            txtH1.setText("-");
            txtH2.setText("-");
            txtH3.setText("-");
            txtH4.setText("-");
            txtH5.setText("-");
            txtH6.setText("-");
            txtH7.setText("-");
            txtH8.setText("-");

            txtV1.setText("-");
            txtV2.setText("-");
            txtV3.setText("-");
            txtV4.setText("-");
            txtV5.setText("-");
            txtV6.setText("-");
            txtV7.setText("-");
            txtV8.setText("-");
        }
    }

    /**
     * Shared with the local task in SendInventory, which dismisses it when the reply arrives.
     */
    ProgressDialog progressDialog;
    private GpsTracker gpsTracker;
    /**
     * Strings because they are inserted straight into the request URL; replaced by GPS readings
     * before each request.
     */
    String latitude = "0";
    String longitude = "0";

    /**
     * Loads name and login code from the first tblUserInfo row into the fields, using "NONE" for
     * both when the table is empty.
     */
    public void getUserDetails() {

        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        Cursor cur = dbUserInfo.rawQuery("Select Name,loginCode from  tblUserInfo", null);
        cur.moveToLast();
        int ctr = cur.getCount();

        cur.moveToFirst();
        if (ctr > 0) {
            userName = cur.getString(cur.getColumnIndex("Name")).toString().trim();
            loginCode = cur.getString(cur.getColumnIndex("loginCode")).toString().trim();
        } else {
            userName = "NONE";
            loginCode = "NONE";
        }
        cur.close();
        dbUserInfo.close();
    }

    /**
     * Same list as GeneratePhoneNoList, but a tap stores the trimmed number in phoneNo and builds
     * a message for it instead of calling.
     */
    public void GeneratePhoneNoListForWhatsApp(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(VahanDetailUser.this);
        lstPhone = new ListView(VahanDetailUser.this);

        final String[] arrList = getPhoneCare().split(" ");
        ArrayAdapter<String> adp = new ArrayAdapter<String>(VahanDetailUser.this, R.layout.support_simple_spinner_dropdown_item, arrList);
        lstPhone.setAdapter(adp);

        builder.setView(lstPhone);

        lstPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                phoneNo = arrList[index].toString().trim();

                generateWhatsAppMessage();
            }
        });

        builder.create().show();
    }

    /**
     * Builds a plain "label:value" message from the first five fields plus the sender's name,
     * login code and address, then sends it the same way as generateWhatsAppMessage.
     */
    public void generateMessage() {
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        String qry = "Select Name,address,loginCode,phoneNo from  tblUserInfo";
        Cursor cur = dbUserInfo.rawQuery(qry, null);
        cur.moveToLast();
        int ctr = cur.getCount();
        cur.moveToFirst();
        // These locals shadow the userName and loginCode fields, so the fields are left unchanged
        // here.
        String loginCode = "";
        String userName = "";
        String address = "";
        if (ctr > 0) {
            userName = cur.getString(cur.getColumnIndex("Name")).toString().trim();
            address = cur.getString(cur.getColumnIndex("address")).toString().trim();
            loginCode = cur.getString(cur.getColumnIndex("loginCode")).toString().trim();
        }
        cur.close();
        dbUserInfo.close();

        msg = "";
        msg = msg + txtH1.getText() + ":" + txtV1.getText() + "\n";
        msg = msg + txtH2.getText() + ":" + txtV2.getText() + "\n";
        msg = msg + txtH3.getText() + ":" + txtV3.getText() + "\n";
        msg = msg + txtH4.getText() + ":" + txtV4.getText() + "\n";
        msg = msg + txtH5.getText() + ":" + txtV5.getText() + "\n";

        msg = msg + "\nFrom :\n" + userName + "\n" + loginCode + "\n" + address;

        // A 10-character number gets the 91 prefix and opens a send link; any other length falls
        // back to a share chooser limited to that one app.
        if (phoneNo.length() == 10) {
            try {
                String url = "http://api.whatsapp.com/send?phone=91" + phoneNo + "&text=" + msg;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Sorry. Failed to send message.", Toast.LENGTH_LONG).show();
            }
        } else {
            Intent i = new Intent(Intent.ACTION_SEND);
            try {
                i.setType("text/plain");
                // setPackage limits the share to one app; any exception on start is reported as
                // the app not being installed.
                i.setPackage("com.whatsapp");
                i.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(i, "Share with"));
            } catch (Exception e) {

                Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Like generateMessage, but opens with a request to confirm the vehicle and wraps each value
     * in asterisks, which the messaging app shows as bold.
     */
    public void generateWhatsAppMessage() {
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        String qry = "Select Name,address,loginCode,phoneNo from  tblUserInfo";
        Cursor cur = dbUserInfo.rawQuery(qry, null);
        cur.moveToLast();
        int ctr = cur.getCount();
        cur.moveToFirst();
        String loginCode = "";
        String userName = "";
        String address = "";
        if (ctr > 0) {
            userName = cur.getString(cur.getColumnIndex("Name")).toString().trim();
            address = cur.getString(cur.getColumnIndex("address")).toString().trim();
            loginCode = cur.getString(cur.getColumnIndex("loginCode")).toString().trim();
        }
        cur.close();
        dbUserInfo.close();

        msg = "Dear Sir,\nPlease confirm below vehicle\n";
        // Only fields 1 to 5 are sent, so the extra fields shown to plain USER are never shared.
        msg = msg + txtH1.getText() + ":*" + txtV1.getText() + "*\n";
        msg = msg + txtH2.getText() + ":*" + txtV2.getText() + "*\n";
        msg = msg + txtH3.getText() + ":*" + txtV3.getText() + "*\n";
        msg = msg + txtH4.getText() + ":*" + txtV4.getText() + "*\n";
        msg = msg + txtH5.getText() + ":*" + txtV5.getText() + "*\n";

        msg = msg + "\nFrom :\n" + userName + "\n" + loginCode + "\n" + address;
        // The message is joined into the link's text parameter as built, newlines included, and
        // parsed by Uri.parse.
        if (phoneNo.length() == 10) {
            try {
                String url = "http://api.whatsapp.com/send?phone=91" + phoneNo + "&text=" + msg;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Sorry. Failed to send message.", Toast.LENGTH_LONG).show();
            }
        } else {
            Intent i = new Intent(Intent.ACTION_SEND);
            try {
                i.setType("text/plain");
                i.setPackage("com.whatsapp");
                i.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(i, "Share with"));
            } catch (Exception e) {

                Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
