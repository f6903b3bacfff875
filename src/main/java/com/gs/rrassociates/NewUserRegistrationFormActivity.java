/*
 * Collects a new user's registration details, checks device location and network, and sends one
 * INSERT request to a remote API whose single-line reply decides which dialog is shown. onCreate
 * asks for fine location permission, fills the machine id field from device identifiers via
 * getHardWareId, and takes a first GPS reading into the latitude and longitude fields. Submit,
 * wired as a click handler, refreshes that reading through getLocation, validates each text field
 * in turn, builds a query string and hands it to a local AsyncTask that fetches the URL off the
 * main thread. The shared progressDialog is shown before the task starts and dismissed in its
 * onPostExecute.
 */
package com.gs.rrassociates;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NewUserRegistrationFormActivity extends AppCompatActivity {

    EditText txtNewUserName;
    EditText txtMobileNo;
    EditText txtMobileNoAlternet;
    EditText txtEMail;
    EditText txtState;
    EditText txtCity;

    /**
     * Filled by getHardWareId rather than typed by the user; its text is sent as arg4.
     */
    EditText txtMachineId;

    /**
     * Created anew each time Submit reaches the network step, and dismissed by the task's
     * onPostExecute.
     */
    ProgressDialog progressDialog;

    private GpsTracker gpsTracker;
    /**
     * Decimal strings from Double.toString, set in onCreate and refreshed by getLocation; they go
     * into the query as arg9 and arg10 as they stand, without _genFun.enc.
     */
    String latitude;
    String longitude;
    /**
     * Request code passed along with the fine-location permission request.
     */
    private static final int REQUEST_LOCATION = 1;
    /**
     * Assigned in Submit just before the first GPS provider check.
     */
    LocationManager locationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_user_registration_form);
        // The permission request is asynchronous, so the GpsTracker reading below can run before
        // the user has answered it.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);

        txtNewUserName = (EditText) findViewById(R.id.newUserName);
        txtMobileNo = (EditText) findViewById(R.id.newUserMobileNo1);
        txtMobileNoAlternet = (EditText) findViewById(R.id.newUserMobileNo2);
        txtEMail = (EditText) findViewById(R.id.newUserEmail);
        txtState = (EditText) findViewById(R.id.newUserState);
        txtCity = (EditText) findViewById(R.id.newUserCity);
        txtMachineId = (EditText) findViewById(R.id.txtMachineIdI);

        // Must run after txtMachineId is bound above, because it writes its result into that
        // field.
        getHardWareId();


        gpsTracker = new GpsTracker(NewUserRegistrationFormActivity.this);
        // If a fix is possible the coordinates are stored now; otherwise the tracker's settings
        // alert is shown and latitude and longitude stay null until getLocation succeeds in
        // Submit.
        if (gpsTracker.canGetLocation()) {
            latitude = Double.toString(gpsTracker.getLatitude());
            longitude = Double.toString(gpsTracker.getLongitude());
        } else {
            gpsTracker.showSettingsAlert();
            new GpsTracker(NewUserRegistrationFormActivity.this);
        }
    }

    /**
     * Click handler for the submit button. It sends nothing unless three gates pass in order: the
     * GPS provider is on (otherwise OnGPS offers the location settings), getLocation returns a
     * non-zero latitude (otherwise an error toast), and every field check below passes, each
     * returning early with a toast on the first failure.
     */
    public void Submit(View view) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            OnGPS();
        }
        else if(!getLocation()) {
            Toast.makeText(NewUserRegistrationFormActivity.this, "Error #13Loc. Please retry.", Toast.LENGTH_SHORT).show();
        } else {
            // Length checks run on trimmed text in a fixed order, so only the first failing field
            // is reported. A name needs at least two characters; a 10-digit mobile number passes
            // because 10 > 9, while 9 digits fails.
            if (txtNewUserName.getText().toString().trim().length() <= 1) {
                Toast.makeText(this, "Enter your full name", Toast.LENGTH_LONG).show();
                return;
            }
            if (txtMobileNo.getText().toString().trim().length() <= 9) {
                Toast.makeText(this, "Enter your Mobile No", Toast.LENGTH_LONG).show();
                return;
            }
            if (txtMobileNoAlternet.getText().toString().trim().length() <= 9) {
                Toast.makeText(this, "Enter your II Mobile No", Toast.LENGTH_LONG).show();
                return;
            }
            // An e-mail needs at least six characters; its format is not checked.
            if (txtEMail.getText().toString().trim().length() <= 5) {
                Toast.makeText(this, "Enter your e mail id", Toast.LENGTH_LONG).show();
                return;
            }

            if (txtCity.getText().toString().trim().length() <= 2) {
                Toast.makeText(this, "Enter City Name", Toast.LENGTH_LONG).show();
                return;
            }

            if (txtState.getText().toString().trim().length() <= 2) {
                Toast.makeText(this, "Enter State Name", Toast.LENGTH_LONG).show();
                return;
            }


            // Connectivity is checked only after every field is valid, so validation toasts appear
            // even when offline.
            Newtwork newtwork = new Newtwork();

            if (!newtwork.isNewworkAvailable(this)) {
                Toast.makeText(this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
                return;
            }

            // A second GPS provider check using a local variable that shadows the field; the
            // provider may have been switched off since the first check.
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Toast.makeText(this, "Please Check Your GPS for better experience.", Toast.LENGTH_LONG).show();
                return;
            }

            // The date part is built from Calendar fields without zero padding, so the third month
            // and fifth day give -3-5 rather than -03-05. The time part from SimpleDateFormat
            // always has two digits per field, e.g. 09:07:03.
            Calendar calendar = Calendar.getInstance();
            String DateToStr = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH) + " " +
                    new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

            // Each argN carries one value in this order: arg1 name, arg2 and arg3 the two mobile
            // numbers, arg4 machine id, arg5 e-mail, arg6 state, arg7 city and arg8 timestamp,
            // each passed through _genFun.enc, then arg9 and arg10 the coordinate strings.
            String query = "operation=INSERT&queryCode=NEWUSER_REGISTRATION&arg1=" + _genFun.enc(txtNewUserName.getText().toString().trim()) +
                    "&arg2=" + _genFun.enc(txtMobileNo.getText().toString().trim()) + "&arg3=" + _genFun.enc(txtMobileNoAlternet.getText().toString().trim()) + "&arg4=" + _genFun.enc(txtMachineId.getText().toString().trim()) +
                    "&arg5=" + _genFun.enc(txtEMail.getText().toString().trim()) + "&arg6=" + _genFun.enc(txtState.getText().toString().trim()) + "&arg7=" + _genFun.enc(txtCity.getText().toString().trim()) +
                    "&arg8=" + _genFun.enc(DateToStr) + "&arg9=" + latitude + "&arg10=" + longitude;

            // Not cancelable, so the user cannot close it; it stays until onPostExecute dismisses
            // it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Easy Recovery");
            progressDialog.setMessage("Please Wait....");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // doInBackground performs the request on a worker thread; onPostExecute runs on the UI
            // thread and interprets the single line it returns.
            class dbclass extends AsyncTask<String, Void, String> {
                @Override
                protected void onPostExecute(String id) {
                    try {
                        // Null means doInBackground caught a URL or I/O error, or the body was
                        // empty.
                        if (id == null) {
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            Toast.makeText(NewUserRegistrationFormActivity.this, "Failed. Please retry after some time", Toast.LENGTH_LONG).show();
                            return;
                        }


                        // Success is detected by this substring anywhere in the reply. On success
                        // every input is cleared, including the machine id, which only
                        // getHardWareId fills, so it stays empty for the rest of this activity
                        // instance.
                        if (id.contains("inserted successfully")) {
                            txtNewUserName.setText("");
                            txtMobileNo.setText("");
                            txtMobileNoAlternet.setText("");
                            txtEMail.setText("");
                            txtCity.setText("");
                            txtState.setText("");
                            txtMachineId.setText("");

                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(NewUserRegistrationFormActivity.this);
                            builder.setTitle("Easy Recovery");
                            builder.setMessage("Thank You! We will contact you shortly.");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create().show();

                        } else {
                            // Any other non-null reply, including error text from the server,
                            // produces the same generic failure dialog.
                            if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(NewUserRegistrationFormActivity.this);
                            builder.setTitle("Easy Recovery");
                            builder.setMessage("Failed. Please retry after some time");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.create().show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(NewUserRegistrationFormActivity.this, ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                protected String doInBackground(String... params) {
                    HttpURLConnection httpURLConnection = null;
                    try {
                        // params[0] is the full URL, the API base from _genFun followed directly
                        // by the query; getInputStream issues the default GET.
                        URL url = new URL(params[0]);
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                        InputStream inputStream = httpURLConnection.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        // Only the first line of the body is read; anything after it is ignored.
                        String msg = bufferedReader.readLine();
                        bufferedReader.close();
                        return msg;
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Disconnect runs on every path, including after the return of a
                        // successful read.
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                    return null;
                }
            }

            dbclass db = new dbclass();


            // The query is appended directly to the base URL; no separator is added here.
            db.execute(new _genFun().getApiUrlForApp() + query);
        }


    }

    /**
     * Offers the system location settings. Yes leaves this screen for the settings page, after
     * which Submit must be tapped again; No only closes the dialog.
     */
    private void OnGPS() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("For a better experience, turn on device location.").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a fresh GpsTracker on each call and returns true only when a fix is available and the
     * latitude string is not exactly 0.0, which is treated as having no fix. Longitude is not
     * checked, and on a false return the fields may already hold the rejected values.
     */
    private boolean getLocation() {

        gpsTracker = new GpsTracker(NewUserRegistrationFormActivity.this);
        if (gpsTracker.canGetLocation()) {
            latitude = Double.toString(gpsTracker.getLatitude());
            longitude = Double.toString(gpsTracker.getLongitude());
            if(latitude.equals("0.0")) return false;
            else return true;
        } else {
            gpsTracker.showSettingsAlert();
            return false;
        }
    }


    /**
     * Joins whatever device identifiers can be read into one string for txtMachineId. Each holder
     * starts with a value beginning with error and keeps it if its read throws, including on a
     * null result, so the startsWith("error") checks below drop failed or skipped reads. On API 26
     * and above it reads IMEI for GSM or MEID for CDMA from slots 0 and 1; below that it reads
     * getDeviceId; the Android ID is read on every version.
     */
    public void getHardWareId(){

        String hardwareId1="error";
        String hardwareId2="error";
        String deviceId1="error";
        String deviceId2="error";
        String androidId="error";
        String finalId="";

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Slot-indexed getImei and getMeid exist only from API 26, hence the version gate.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {

            if(tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
            {
                hardwareId1="error1";
                try
                {
                    hardwareId1=tm.getMeid(0).toString().trim();
                }catch(Exception ex) {}

                hardwareId2="error2";
                try
                {
                    hardwareId2=tm.getMeid(1).toString().trim();
                }catch(Exception ex) {}
            }

            else if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
            {

                hardwareId1="error3";
                try
                {
                    hardwareId1=tm.getImei(0).toString().trim();
                }catch(Exception ex) {}

                hardwareId2="error4";
                try
                {
                    hardwareId2=tm.getImei(1).toString().trim();
                }catch(Exception ex) {}

            }
            else
            {
                // Phone types other than CDMA and GSM leave both hardware ids as error markers.
                hardwareId1="error5";
                hardwareId2="error6";
            }

            // On this path the device ids remain markers and are filtered out below.
            deviceId1="error";
            deviceId2="error";

        }
        else
        {
            // Before API 26 both device id holders are filled by the same getDeviceId call, and
            // the hardware ids are left as markers.
            deviceId1="error7";
            try
            {
                deviceId1=tm.getDeviceId().toString().trim();
            }catch(Exception ex) { }

            deviceId2="error7";
            try
            {
                deviceId2=tm.getDeviceId().toString().trim();
            }catch(Exception ex) {}

            hardwareId2="error";
            hardwareId1="error";

        }

        androidId="error8";

        // If the read throws, androidId keeps its error8 marker and is skipped.
        try {
            androidId = Settings.Secure
                    .getString(getContentResolver(), Settings.Secure.ANDROID_ID).toString();
        } catch (Exception ex)
        {

        }

        // Order is fixed, hardware ids then device ids then Android ID, with no separator: two
        // readable IMEIs A and B plus an Android ID C give ABC, and if every read fails the field
        // is set to an empty string.
        finalId="";
        if(!hardwareId1 .startsWith("error") )
            finalId=finalId+ hardwareId1;

        if(!hardwareId2 .startsWith("error") )
            finalId=finalId+hardwareId2;

        if(!deviceId1 .startsWith("error") )
            finalId=finalId+deviceId1;

        if(!deviceId2 .startsWith("error") )
            finalId=finalId+deviceId2;

        if(!androidId.startsWith("error") )
            finalId=finalId+androidId;

        txtMachineId.setText(finalId);
    }
}
