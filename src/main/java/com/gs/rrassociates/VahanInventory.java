/*
 * Android screen that records a repossessed vehicle and sends it to a server as one GET request.
 * On creation it fills the form fields, pre-fills the registration and chassis numbers from the
 * launching intent, limits the repo date picker to the last 30 days, and calls loadData to fetch
 * parking yard and financer choices into two spinners. Submit checks every field and then calls
 * SendInventory. SendInventory reads the device location and the stored user, builds a query
 * string, and sends it on a background task. The two lookup tables and one shared progress dialog
 * link the load and submit paths.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity keeps view references, the lookup tables read at submit time, and the last location
 * it read.
 */
public class VahanInventory extends AppCompatActivity {
    /**
     * Opened and closed again inside getUserDetails, so it stays open only for that one query.
     */
    SQLiteDatabase dbUserInfo;
    /**
     * Set by getUserDetails just before the request URL is built; both are "NONE" when no user row
     * is stored.
     */
    String userName,loginCode;
    private EditText txtRegNo, txtChassisNo,txtEngineNo,txtModel,txtAgreementNo;
    private EditText txtOwnerName,txtOwnerAddress,txtRepoDate, txtRepoLocation,txtRemark;
    private Spinner spinnerParkingYard, spinnerFinancers;
    /**
     * Row 0 holds server ids and row 1 holds display labels. Column 0 is the "-1"/"--Select--"
     * placeholder, so a spinner position is the column index into both rows.
     */
    private String[][] parkingYardList;
    private String[][] financerList;

    /**
     * Built again on every tap of the repo date field.
     */
    DatePickerDialog picker;
    // GPSTracker class
    private GpsTracker gpsTracker;
    /**
     * Kept as strings because they are concatenated straight into the request URL. They are
     * overwritten only when a location can be read.
     */
    String latitude = "0";
    String longitude = "0";
    /**
     * Shared by the load and submit tasks. Each onPostExecute dismisses whichever dialog was
     * created last.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vahan_inventory);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        txtRegNo = findViewById(R.id.txtVahanInventoryRegNo);
        txtChassisNo = findViewById(R.id.txtVahanInventoryChassisNo);
        txtEngineNo = findViewById(R.id.txtVahanInventoryEngineNo);
        txtModel = findViewById(R.id.txtVahanInventoryModle);
        txtAgreementNo = findViewById(R.id.txtVahanInventoryAgreementNo);
        txtOwnerName = findViewById(R.id.txtVahanInventoryOwnerName);
        txtOwnerAddress = findViewById(R.id.txtVahanInventoryOwnerAddress);
        txtRepoDate = findViewById(R.id.txtVahanInventoryRepoDate);
        txtRepoLocation = findViewById(R.id.txtVahanInventoryRepoLocation);
        txtRemark =  findViewById(R.id.txtVahanInventoryRemark);
        spinnerParkingYard = findViewById(R.id.txtSpinnerVahanInventoryParkingYard);
        spinnerFinancers = findViewById(R.id.txtSpinnerVahanInventoryFinancerName);
        // getCharSequenceExtra returns null for a missing extra, and setText(null) leaves the
        // field empty.
        txtRegNo.setText(getIntent().getCharSequenceExtra("RegNo"));
        txtChassisNo.setText(getIntent().getCharSequenceExtra("ChassisNo"));

        // TYPE_NULL stops the soft keyboard from opening, so the date can only be entered through
        // the picker.
        txtRepoDate.setInputType(InputType.TYPE_NULL);
        txtRepoDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date.
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                picker = new DatePickerDialog(VahanInventory.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so 1 is added. Day 5 of month index 2
                                // becomes "5/3/…", which the dd/MM/yyyy parser in SendInventory
                                // accepts.
                                txtRepoDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, year, month, day);
                // disable future date datepicker and enable past date(previous 30days) datpicker
                Calendar cm = Calendar.getInstance();
                Calendar cm2 = Calendar.getInstance();
                // Moving a second calendar back 30 days gives the earliest date the picker allows.
                cm2.add(Calendar.DATE,-30);
                // The maximum is now, so future dates cannot be picked.
                picker.getDatePicker().setMaxDate(cm.getTimeInMillis());
                picker.getDatePicker().setMinDate(cm2.getTimeInMillis());
                // end logic disable future date and enable past date
                picker.show();
            }
        });
        //---default placeholder entries until server data is loaded
        parkingYardList  = new String[2][1];
        // These placeholders are not attached to the spinners. Until loadData succeeds, the
        // spinners have no adapter, and Submit's position check blocks sending.
        parkingYardList[0][0] = "-1";
        parkingYardList[1][0] = "--Select--";

        financerList  = new String[2][1];
        financerList[0][0] = "-1";
        financerList[1][0] = "--Select--";
        //-------
        // load spinner data from server
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vahan_inventory, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_vahanInventory_back) {
            // The back item reports RESULT_CANCELED with an empty intent before closing, so the
            // caller sees a cancellation.
            Intent intent1=new Intent();
            setResult(RESULT_CANCELED, intent1);
            finish();
            return true;
        }
        // Any other item, including Home/Up, falls through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // URL-encodes a value for use as a query parameter
    private static String enc(String value) {
        try {
            // Uses form encoding, so spaces become '+'; for example "MH 12" becomes "MH+12".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback returns the raw value only in theory.
            return value;
        }
    }

    /*------------------------------------------------------------------------------------
    SendInventory
    sends the entered vahan inventory details together with the
    current location to the server.
    ----------------------------------------------------------------------------------  */
    public void SendInventory() {
        // The request runs in doInBackground off the UI thread. The reply is handled in
        // onPostExecute on the UI thread.
        class dbManager extends AsyncTask<String,Void,String> {
            @Override
            protected void onPostExecute(String res) {
                // Null means the request threw. Because each line gets "\n" appended, a body of
                // just "null" arrives as "null\n".
                if(res == null || res.equals("null\n")) {
                    Toast.makeText(getApplicationContext(), "Process Failed. Please Try Again.", Toast.LENGTH_LONG).show();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                else {
                        // Success is any reply containing "SUCCESS" in any letter case, anywhere
                        // in the text.
                        if(res.toUpperCase().contains("SUCCESS")) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(VahanInventory.this);
                            builder.setTitle("Easy Recovery");
                            builder.setMessage("Inventory Request Completed Successfully");
                            // The dialog cannot be dismissed, so the user must press Ok, which
                            // closes this screen.
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    VahanInventory.this.finish();
                                }
                            });
                            AlertDialog alert11 = builder.create();
                            alert11.show();
                        }
                         else {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Any other non-null reply counts as a failure and leaves the form
                            // filled so it can be sent again.
                            Toast.makeText(VahanInventory.this, "Failed. Error Inventory 0555", Toast.LENGTH_SHORT).show();
                        }
                }
            }
            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection conn = null;
                try {
                    // params[0] is the full URL with its query string. HttpURLConnection uses GET
                    // by default.
                    URL url = new URL(params[0]);
                    conn = (HttpURLConnection) url.openConnection();
                    // getInputStream throws an IOException for HTTP error statuses, so those also
                    // end in a null result.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Every line, including the last, ends with "\n", which is why the null
                        // check compares with "null\n".
                        sb.append(line + "\n");
                    }
                    reader.close();
                    return sb.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block disconnects on both the success path and the exception
                    // paths.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                // Reached only after an exception; onPostExecute shows this as "Process Failed".
                return null;
            }
        }
        dbManager o = new dbManager();

        // A fresh tracker is created on each send, so the location is read at submit time.
        gpsTracker = new GpsTracker(VahanInventory.this);
        if (gpsTracker.canGetLocation()) {
            latitude = Double.toString(gpsTracker.getLatitude());
            longitude = Double.toString(gpsTracker.getLongitude());
            // A longitude of exactly 0.0 is taken as no fix yet and gets one retry with a new
            // tracker. If the retry also reads 0.0, that value is sent.
            if(longitude.equals("0.0"))
            {
                gpsTracker = new GpsTracker(VahanInventory.this);
                if (gpsTracker.canGetLocation()) {
                    latitude = Double.toString(gpsTracker.getLatitude());
                    longitude = Double.toString(gpsTracker.getLongitude());
                }

            }

            // The dialog appears before the user lookup and the request, and onPostExecute
            // dismisses it.
            progressDialog = new ProgressDialog(VahanInventory.this);
            progressDialog.setTitle("Easy Recovery");
            progressDialog.setMessage("Please Wait....");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // This must run before the query string is built, since it fills userName and
            // loginCode.
            getUserDetails();
            //--------------------------------------------------------------------------------------------------------------------
            Date date = new Date();
            SimpleDateFormat formatter;
            // d1 defaults to now. If the field text does not parse, the exception is swallowed and
            // today's date is sent.
            Date d1 = new Date();
            try {
                formatter = new SimpleDateFormat("dd/MM/yyyy");
                d1 = formatter.parse(txtRepoDate.getText().toString());
            } catch (ParseException e) {
            }
            //------------------------------------------------------
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd");
            // Reformats the picked date to yyyy-MM-dd, so "5/3/…" becomes "…-03-05".
            date = new Date(d1.getTime());
            String strRepoDate = simpleDateFormat.format(date.getTime()).toString();

            //-------------------------------------------------------------------------------------------------------------------

            String regNo=enc(txtRegNo.getText().toString());
            String chassisNo=enc(txtChassisNo.getText().toString());
            String engineNo=enc(txtEngineNo.getText().toString());
            String model=enc(txtModel.getText().toString());
            String agreementNo=enc(txtAgreementNo.getText().toString());
            String ownerName=enc(txtOwnerName.getText().toString());
            String ownerAddress=enc(txtOwnerAddress.getText().toString());
            String repoloation=enc(txtRepoLocation.getText().toString());
            // The position selects a column, and row 0 supplies the server id, not the label.
            // Position 2 gives the Id of the second "Table2" element.
            String financername=financerList[0][spinnerFinancers.getSelectedItemPosition()];
            String parkingyard=parkingYardList[0][spinnerParkingYard.getSelectedItemPosition()];
            String remark=enc(txtRemark.getText().toString());
            // The arguments are positional. arg1 and arg2 identify the user, arg3 and arg4 are the
            // coordinates, and arg5 to arg13 are the form fields with arg12 holding the
            // reformatted date. arg14 and arg15 are the selected ids, and arg16 is the remark.
            String action="operation=INSERT&queryCode=INSERT09&arg1="+loginCode+"&arg2="+enc(userName)+"&arg3="+latitude+"&arg4="+longitude+"&arg5="+regNo+
                    "&arg6="+chassisNo+"&arg7="+engineNo+"&arg8="+model+"&arg9="+agreementNo+"&arg10="+ownerName+"&arg11="+ownerAddress+
                    "&arg12="+strRepoDate+"&arg13="+repoloation+"&arg14="+financername+"&arg15="+parkingyard+"&arg16="+remark;
            // The query string is appended directly to the base URL from _genFun.
            String wUrl =new _genFun().getApiUrlForApp();
            o.execute(wUrl + action);
        } else {
            // Can't get location.
            // GPS or network is not enabled.
            // Ask user to enable GPS/network in settings.
            gpsTracker.showSettingsAlert();
        }
    }
    /*
    --------------------------------------------------------------------------------------------------------------
   * Customized method to fetch user name and loginCode
    * sets both to "NONE" if no user detail is stored in the user information db.
    ----------------------------------------------------------------------------------------------------------------*/
    public void getUserDetails(){
        // Opens the local user database, creating it if it is missing, under the name _genFun
        // supplies.
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);
        Cursor cTblUserInfo = dbUserInfo.rawQuery("Select Name,loginCode from  tblUserInfo", null);
        // getCount does not depend on cursor position. moveToFirst then means the first row is
        // used when several are stored.
        cTblUserInfo.moveToLast();
        int checkRowCount = cTblUserInfo.getCount();
        cTblUserInfo.moveToFirst();
        if (checkRowCount>0) { // check if user already logged in
           // Columns are looked up by name, and the values are trimmed before going into the URL.
           userName = cTblUserInfo.getString(cTblUserInfo.getColumnIndex("Name")).toString().trim();
           loginCode = cTblUserInfo.getString(cTblUserInfo.getColumnIndex("loginCode")).toString().trim();
        }else{
            userName = "NONE";
            loginCode= "NONE";
        }
        // Both the cursor and the database are closed on each call, so none stay open between
        // submits.
        cTblUserInfo.close();
        dbUserInfo.close();
    }

    public void Submit(View view) {
        // The network check comes first, so no field messages appear while offline.
        if(new Newtwork().isNewworkAvailable(VahanInventory.this)) {

            // The registration number must have at least 8 characters after trimming. The other
            // text fields only need to be non-empty, and the first failed check's message is the
            // one shown.
            if(txtRegNo.getText().toString().trim().length()<8)
            {
                Toast.makeText(this, "Please provide valid vahan registration number.", Toast.LENGTH_LONG).show();
                return;
            }
            if(txtChassisNo.getText().toString().trim().length()<=0)
            {
                Toast.makeText(this, "Please provide vahan chassis number.", Toast.LENGTH_LONG).show();
                return;
            }
            if(txtEngineNo.getText().toString().trim().length()<=0)
            {
                Toast.makeText(this, "Please provide vahan engine number.", Toast.LENGTH_LONG).show();
                return;
            }
            if(txtModel.getText().toString().trim().length()<=0)
            {
                Toast.makeText(this, "Please provide vahan model.", Toast.LENGTH_LONG).show();
                return;
            }
            if(txtAgreementNo.getText().toString().trim().length()<=0)
            {
                Toast.makeText(this, "Please provide vahan agreement number.", Toast.LENGTH_LONG).show();
                return;
            }
            if(txtOwnerName.getText().toString().trim().length()<=0)
            {
                Toast.makeText(this, "Please provide vahan owner name.", Toast.LENGTH_LONG).show();
                return;
            }
            if(txtOwnerAddress.getText().toString().trim().length()<=0)
            {
                Toast.makeText(this, "Please provide vahan owner address.", Toast.LENGTH_LONG).show();
                return;
            }
            if(txtRepoDate.getText().toString().trim().length()<=0)
            {
                Toast.makeText(this, "Please provide vahan repo date.", Toast.LENGTH_LONG).show();
                return;
            }
            if(txtRepoLocation.getText().toString().trim().length()<=0)
            {
                Toast.makeText(this, "Please provide vahan repo location address.", Toast.LENGTH_LONG).show();
                return;
            }
            // Position 0 is the "--Select--" placeholder. With no adapter the position is -1,
            // which this check also rejects.
            if (spinnerFinancers.getSelectedItemPosition()<=0) {
                Toast.makeText(this, "Please provide financer name.", Toast.LENGTH_LONG).show();
                return;
            }
            if (spinnerParkingYard.getSelectedItemPosition()<=0) {
                Toast.makeText(this, "Please provide parking yard name.", Toast.LENGTH_LONG).show();
                return;
            }
            if(txtRemark.getText().toString().trim().length()<=0)
            {
                Toast.makeText(this, "Please provide remark.", Toast.LENGTH_LONG).show();
                return;
            }
            // Reached only when every check passes.
            SendInventory();
        }
        else
        {
            Toast.makeText(VahanInventory.this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
        }
    }
  //----------------------------------------------------------------------------------------------------------------------------------
public void loadData()
{
    // Called from onCreate. When offline it shows a toast and leaves the spinners without
    // adapters.
    if(new Newtwork().isNewworkAvailable(VahanInventory.this)) {
        class dbManager extends AsyncTask< String, Void, String > {
            @Override
            protected void onPostExecute(String res) {
                // Uses the same null and "null\n" meaning as the submit task, and dismisses the
                // loading dialog.
                if (res == null || res.equals("null\n")) {
                    Toast.makeText(getApplicationContext(), "Process Failed. Some Issue found."
                            + " Please Try Again.", Toast.LENGTH_LONG).show();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {

                    try {
                        // Expects an object with array "Table1" (Id, YardName) for parking yards
                        // and array "Table2" (Id, Financers) for financers.
                        JSONObject obj = new JSONObject(res);
                        //--get parking yards
                        JSONArray m_jArry = obj.getJSONArray("Table1");
                        // One extra column is reserved for the placeholder. For 3 yards the array
                        // has 4 columns, and i from 1 to 3 reads element i-1.
                        parkingYardList= new String[2][m_jArry.length()+1];
                        parkingYardList[0][0] = "-1";
                        parkingYardList[1][0] = "--Select--";
                        for (int i = 1; i <= m_jArry.length(); i++) {
                            JSONObject jo_inside = m_jArry.getJSONObject(i - 1);
                            // getString also returns numeric Id values as text, ready for the URL.
                            parkingYardList[0][i] = jo_inside.getString("Id").toString();
                            parkingYardList[1][i] = jo_inside.getString("YardName").toString();
                        }
                        //--get parking yards End
                        //--get financers
                        JSONArray m_jArry2 = obj.getJSONArray("Table2");
                        financerList= new String[2][m_jArry2.length()+1];
                        financerList[0][0] = "-1";
                        financerList[1][0] = "--Select--";
                        for (int i = 1; i <= m_jArry2.length(); i++) {
                            JSONObject jo_inside = m_jArry2.getJSONObject(i - 1);
                            financerList[0][i] = jo_inside.getString("Id").toString();
                            financerList[1][i] = jo_inside.getString("Financers").toString();
                        }
                        //--get financers End
                        //----
                        //--Load parking yard data
                        spinnerParkingYard=(Spinner)findViewById(R.id.txtSpinnerVahanInventoryParkingYard);
                        // The adapter shows only row 1, the labels, so spinner positions match the
                        // columns of row 0 used at submit.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(VahanInventory.this,android.R.layout.simple_spinner_item,parkingYardList[1]);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerParkingYard.setAdapter(adapter);
                        // Starting on the placeholder forces the user to choose a yard.
                        spinnerParkingYard.setSelection(0);
                        // Both handlers do nothing; the selection is read only when the form is
                        // sent.
                        spinnerParkingYard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                return;
                            }
                        });
                        //--Load parking yard data  End

                        //--Load Financer data
                        spinnerFinancers=(Spinner)findViewById(R.id.txtSpinnerVahanInventoryFinancerName);
                        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(VahanInventory.this,android.R.layout.simple_spinner_item,financerList[1]);
                        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerFinancers.setAdapter(adapter2);
                        spinnerFinancers.setSelection(0);
                        // As with the yard spinner, the handlers are empty and the financer choice
                        // is read from the position at submit.
                        spinnerFinancers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                return;
                            }
                        });
                        //--Load Financer data Data   End

                    }
                    catch(Exception e)
                    {
                        // A missing key or malformed JSON lands here before any adapter is set, so
                        // on first load both spinners stay empty and Submit stays blocked.
                        Toast.makeText(getApplicationContext(), "Process Failed. Some Issue found."
                                + " Please Try Again.", Toast.LENGTH_LONG).show();
                    }
                    // The dialog is dismissed after both a successful parse and a failed one.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            @Override
            protected String doInBackground(String...params ) {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(params[0]);
                    conn = (HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer sb = new StringBuffer();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append( line + "\n");
                    }
                    reader.close();
                    return sb.toString();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return null;
            }
        }
        dbManager o = new dbManager();
        // The dialog is shown before the task starts, so it covers the whole fetch.
        progressDialog=new ProgressDialog(VahanInventory.this);
        progressDialog.setTitle("Easy Recovery");
        progressDialog.setMessage("Loading....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        _genFun objGen=new _genFun();
        String apiUrl = objGen.getApiUrlForApp();
        // A fixed query code with arg1=1 requests both lookup tables in one reply.
        String urlParameters = "operation=SELECT&" +
                "queryCode=VAHANINVENTORY_DATA&" +
                "arg1=1" ;
        String wUrl = apiUrl+urlParameters;
        o.execute(wUrl);
    }
    else
    {
        // Without a network, no request is made and the spinners stay empty.
        Toast.makeText(VahanInventory.this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
    }
}
}
