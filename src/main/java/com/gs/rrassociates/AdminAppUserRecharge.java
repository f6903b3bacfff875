/*
 * Shows one app user's recharge details fetched from a remote API and lets an admin submit a new
 * recharge for that user. onCreate reads the "UserCode" extra into loginCode and, when it is
 * non-empty, readAppLoginUser fetches the user row on a background task and fills the text views,
 * hiding the recharge button if a recharge is already pending. RechargeNow checks those views and
 * the chosen start date, builds an INSERT query with today's date, the start date and a rate that
 * getAppRate reads from a local SQLite table, then sends it and reports the outcome in a dialog.
 * RechargeNow parses the pending-count view, so it expects readAppLoginUser to have filled that
 * view with a number first.
 */
package com.gs.rrassociates;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen with two network steps, a load and an insert, each run on its own local AsyncTask
 * subclass whose onPostExecute updates the views on the UI thread.
 */
public class AdminAppUserRecharge extends AppCompatActivity  {


    /**
     * Filled from the server response in readAppLoginUser and read back by RechargeNow for
     * validation and query values.
     */
    TextView txtLoginCode, txtUserName, txtAddress, txtPhoneNo, txtRechargeEndDate, txtPendingAvailableRechargeCount;
    Button btnRechargeNow;
    EditText txtRechargeDate;
    /**
     * Used only by RechargeNow and its task; readAppLoginUser shows its own local dialog of the
     * same name instead.
     */
    ProgressDialog progressDialog;
    /**
     * Rebuilt on every tap of the start-date field, so its range is recomputed from the current
     * time each time.
     */
    DatePickerDialog picker;
    /**
     * Stays null when the intent carries no "UserCode" extra, in which case no user is loaded.
     */
    private String loginCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_app_user_recharge);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtLoginCode = (TextView) findViewById(R.id.rechargeUser_LoginId);
        txtUserName = (TextView) findViewById(R.id.rechargeUser_UserName);
        txtAddress = (TextView) findViewById(R.id.rechargeUser_UserAddress);
        txtPhoneNo = (TextView) findViewById(R.id.rechargeUser_UserPhoneNo);
        txtRechargeEndDate = (TextView) findViewById(R.id.rechargeUser_RechargeEndDate);
        txtPendingAvailableRechargeCount = (TextView) findViewById(R.id.rechargeUser_AvailabeNextRecharge);
        btnRechargeNow=(Button)findViewById(R.id.rechargeUser_btnRechargeNow);
        txtRechargeDate=(EditText) findViewById(R.id.rechargeUser_RechargeStartDate);
        // TYPE_NULL keeps the soft keyboard from opening, so the date can only be set through the
        // picker below.
        txtRechargeDate.setInputType(InputType.TYPE_NULL);
        txtRechargeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Current Date
                final Calendar cldrMin = Calendar.getInstance();
                // Today's day, month and year make the picker open on the current date.
                int day = cldrMin.get(Calendar.DAY_OF_MONTH);
                int month = cldrMin.get(Calendar.MONTH);
                int year = cldrMin.get(Calendar.YEAR);
                // date picker dialog
                picker = new DatePickerDialog(AdminAppUserRecharge.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so March arrives as 2 and is written
                                // as 3; day and month are not zero-padded, giving text such as 5/3
                                // followed by the year.
                                txtRechargeDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                            }
                        }, year, month, day);
                // The allowed range runs from now up to ten days ahead; a date outside it cannot
                // be picked.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 10);
                Calendar cldrMx = Calendar.getInstance();
                picker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
                picker.getDatePicker().setMinDate(cldrMx.getTimeInMillis());
                picker.show();


            }
        });
        Intent intent = getIntent();
        loginCode = intent.getStringExtra("UserCode");

        // Without a code there is nothing to query, so the views keep their layout defaults.
        if (loginCode != null && !loginCode.isEmpty()) {
            readAppLoginUser(loginCode);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admin_app_users_recharge, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The back item just closes this activity, returning to whatever started it.
        if (id == R.id.menu_admin_appusers_recharge_back) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the recharge record for userCode on a background thread; the UI is filled in
     * onPostExecute once the response text arrives.
     */
    public void readAppLoginUser(final String userCode) {
        Newtwork objNewtwork = new Newtwork();
        if (objNewtwork.isNewworkAvailable(this)) {
            final ProgressDialog progressDialog = new ProgressDialog(AdminAppUserRecharge.this);
            // Not cancelable, so the user cannot act on the empty screen until the load ends.
            progressDialog.setCancelable(false); // set cancelable to false
            progressDialog.setTitle("Loading...");
            progressDialog.show();
            class dbManager extends AsyncTask<String, Void, String> {
                protected void onPostExecute(String s) {
                    try {
                        // Expects a JSON object whose "Table" array holds at least one row; only
                        // the first row is used, and any missing key or parse error falls to the
                        // catch below.
                        JSONObject obj = new JSONObject(s);
                        JSONArray jsonArray = obj.getJSONArray("Table");
                        JSONObject json = jsonArray.getJSONObject(0);


                        // Shows the code this screen was opened with rather than a value from the
                        // response.
                        txtLoginCode.setText(loginCode);
                        txtUserName.setText(json.getString("name").toString());
                        txtAddress.setText(json.getString("address").toString());
                        txtPhoneNo.setText(json.getString("phoneNo").toString());
                        txtRechargeEndDate.setText( json.getString("rechargeEndDate").toString());
                        txtPendingAvailableRechargeCount.setText(json.getString("avlPendingRechargeCount").toString());

                        // The count is parsed back from the view; a value above zero, such as 1,
                        // means a recharge is already queued, so the button is disabled and
                        // hidden, while 0 leaves it usable.
                        int avlPendingRechargeCount = Integer.parseInt(txtPendingAvailableRechargeCount.getText().toString());
                        if(avlPendingRechargeCount>0){
                            btnRechargeNow.setEnabled(false);
                            btnRechargeNow.setVisibility(View.INVISIBLE);
                        }


                        // Dismissed here on success; the catch dismisses it on failure so the
                        // dialog never stays stuck on screen.
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();

                    }

                }

                @Override
                protected String doInBackground(String... voids) {
                    HttpURLConnection con = null;
                    try {

                        // voids[0] is the full request URL passed to execute below.
                        URL url = new URL(voids[0]);
                        con = (HttpURLConnection) url.openConnection();      //Connect to the server using HTTP
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(con.getInputStream())
                        ); // read the response
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            // readLine strips line breaks, so each is re-added to keep the body
                            // intact for JSON parsing.
                            stringBuilder.append(line + "\n");
                        }
                        bufferedReader.close();
                        return stringBuilder.toString();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (con != null) {
                            con.disconnect();
                        }
                    }
                    // Reached after any caught exception, handing null to onPostExecute.
                    return null;
                }
            }
            dbManager obj = new dbManager();
            // The request is the app API base plus a SELECT with the ADMIN_USERRECHARGEINFO query
            // code and the encoded user code as arg1.
            obj.execute(
                    new _genFun().getApiUrlForApp()+"operation=SELECT&queryCode=ADMIN_USERRECHARGEINFO&arg1="+_genFun.enc(userCode));

        } else {
            Toast.makeText(this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Validates the form, then sends the recharge insert; each failed check shows a short toast
     * and returns before any network call.
     */
    public  void RechargeNow(View v){
        if (txtLoginCode.getText().length() < 1) {
            Toast.makeText(this, "Please fill app code.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (txtUserName.getText().length() < 1) {
            Toast.makeText(this, "Please fill User Name.", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty field fails this check; any date set by the picker is always at least this
        // long.
        if (txtRechargeDate.getText().length() < 3) {
            Toast.makeText(this, "Please select recharge start date.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Repeats the load-time rule so a user with a pending recharge cannot get a second one
        // even if the button is reached.
        int avlPendingRechargeCount = Integer.parseInt(txtPendingAvailableRechargeCount.getText().toString());
        if(avlPendingRechargeCount>0){
            Toast.makeText(this,"Recharge already available in advance",Toast.LENGTH_SHORT).show();
            return;
        }


        SimpleDateFormat formatter;
        // Defaults to now; if parsing fails the empty catch leaves this value, so the start date
        // sent becomes the current date.
        Date startDate = new Date();
        // Current time, sent as arg3, the date the recharge was made.
        Calendar calendar = Calendar.getInstance();
         try{
             // Numeric fields in SimpleDateFormat parse any digit count, so unpadded text such as
             // 5/3 plus the year still matches dd/MM/yyyy.
             startDate = new SimpleDateFormat("dd/MM/yyyy").parse(txtRechargeDate.getText().toString());
         }
         catch (ParseException e){

         }
        // Both dates are sent to the server in year-month-day form.
        formatter = new SimpleDateFormat("yyyy-MM-dd");
        // arg1 and arg2 are encoded as they are free text; the two dates and the integer rate
        // contain only digits and dashes and go in as they are.
        String query = "operation=INSERT&queryCode=ADMIN_USERRECHARGEINSERT" +
                "&arg1=" + _genFun.enc(loginCode) +
                "&arg2=" + _genFun.enc(txtUserName.getText().toString()) +
                "&arg3=" + formatter.format(calendar.getTime()).toString() +
                "&arg4=" + formatter.format(startDate.getTime()).toString() +
                "&arg5=" + this.getAppRate();
        // Kept in the field so the local task class below can dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Easy Recovery");
        progressDialog.setMessage("Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
         class dbclass extends AsyncTask<String,Void,String>{

            protected void onPostExecute(String result){
                try{
                    // Null means the request itself failed in doInBackground.
                    if(result== null){
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Toast.makeText(AdminAppUserRecharge.this,"Failed. Please retry after some time",Toast.LENGTH_LONG).show();
                    }
                    else{
                        // Success is decided only by whether the first response line contains the
                        // word "successfully".
                        if(result.contains("successfully")){
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            AlertDialog.Builder builder=new AlertDialog.Builder(AdminAppUserRecharge.this);
                            builder.setTitle("Easy Recovery");
                            builder.setMessage("Recharge successful.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Confirming closes this screen, since the recharge is done.
                                    finish();
                                }
                            });
                            AlertDialog alertDialog=builder.create();
                            alertDialog.show();
                        }
                        else{
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            AlertDialog.Builder builder=new AlertDialog.Builder(AdminAppUserRecharge.this);
                            builder.setTitle("Easy Recovery");
                            builder.setMessage("Failed. Please retry after some time");
                            builder.setCancelable(false);
                            // The listener does nothing, so the dialog only closes and the form
                            // stays open for another try.
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            AlertDialog alertDialog=builder.create();
                            alertDialog.show();
                        }
                    }
                }
                catch(Exception ex){
                    // Errors while showing the result are reported as a toast with the exception
                    // message.
                    Toast.makeText(AdminAppUserRecharge.this,ex.getMessage().toString(),Toast.LENGTH_LONG).show();
                }
            }
            @Override
             protected String doInBackground(String... voids){
                HttpURLConnection con = null;
                try{
                    URL url = new URL(voids[0]);
                    con = (HttpURLConnection) url.openConnection();      //Connect to the server using HTTP
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream())); // read the response
                    // Only the first line of the response is read; that line alone is checked for
                    // the success word.
                    String result = bufferedReader.readLine();
                    return result;
                }catch (MalformedURLException e) {
                    e.printStackTrace();
                }catch (IOException e){
                    e.printStackTrace();
                }finally {
                    if(con != null){
                        con.disconnect();
                    }
                }
                return null;
            }
        }
         dbclass dbclassObj=new dbclass() ;
         dbclassObj.execute(
               new _genFun().getApiUrlForApp() + query);
    }

    /**
     * Reads appRate from the first row of tblAgencyInfo in the local user database, returning 0
     * when the table has no rows.
     */
    public int getAppRate() {
        int appRate = 0;
        SQLiteDatabase objDb = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);
        Cursor objCursor = objDb.rawQuery("Select appRate from  tblAgencyInfo", null);
        // getCount does not depend on the cursor position; the moveToFirst below puts the cursor
        // on the row that is read.
        objCursor.moveToLast();
        int number_of_entries = objCursor.getCount();

        objCursor.moveToFirst();
        if (number_of_entries > 0)
            appRate = Integer.parseInt(objCursor.getString(objCursor.getColumnIndex("appRate")).toString().trim());
        objCursor.close();
        // Cursor and database are both closed before returning, so each call opens and closes its
        // own connection.
        objDb.close();

        return appRate;
    }

}
