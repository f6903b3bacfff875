/*
 * Shows the agency's contact details from a local SQLite database and lets the logged-in user look
 * up and apply for a recharge through the remote API. onCreate opens dbUserInfo and fills the
 * agency views via getDetails, with the recharge panel hidden. fetchBlance sends a SELECT with the
 * login code and, from the JSON reply, stores the start date, end date and id of the last row in
 * fields, then reveals the panel. applyNow sends an UPDATE carrying that stored RechargeId; on
 * success, once the user confirms, it marks the local login status LOGOUT and returns to
 * LoginActivity.
 */
package com.gs.rrassociates;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity {

    /**
     * Opened by getDetails and reopened by getPhoneCare and getLoginCode, which close it first;
     * applyNow's success dialog writes through whichever handle is current.
     */
    SQLiteDatabase dbUserInfo;
    ProgressDialog progressDialog;
    TextView tv;
    TextView tvName;
    TextView tvAddress;
    LinearLayout layout;
    Button btnFetch;
    TextView nextRecharge;

    /**
     * Filled by fetchBlance from the reply; RechargeId stays -1 until a row arrives, and applyNow
     * sends it as arg1 whatever its value.
     */
    String RechargStartDate = "";
    String RechargeEndDate = "";
    String RechargeId = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        layout = (LinearLayout) findViewById(R.id.layoutRecharge);
        // Hidden until fetchBlance finds a non-empty end date.
        layout.setVisibility(View.INVISIBLE);

        tv = (TextView) findViewById(R.id.txtViewContactNumbers);
        tvName = (TextView) findViewById(R.id.agencyName);
        tvAddress = (TextView) findViewById(R.id.txtagencyAddress);
        btnFetch = (Button) findViewById(R.id.btnFetchRecharge);
        // Opens dbUserInfo, which getLoginCode and getPhoneCare later need, since both call close
        // on it before reopening.
        getDetails();

        nextRecharge = (TextView) findViewById(R.id.txtViewNextRecharge);

    }


    /**
     * Shows a blocking progress dialog, then issues one UPDATE request with RechargeId and the
     * login code; the first line of the reply decides the outcome.
     */
    public void applyNow(View view) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Easy Recovery");
        progressDialog.setMessage("Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();

        class dbclass extends AsyncTask<String, Void, String> {
            @Override
            protected void onPostExecute(String id) {
                try {
                    // Null means doInBackground caught a URL or I/O error, or the body was empty.
                    if (id == null) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        Toast.makeText(RechargeActivity.this, "Failed. Please retry after some time", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Any reply containing successfully counts as success.
                    if (id.contains("successfully")) {

                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
                        builder.setTitle("Easy Recovery");
                        builder.setMessage("Successful! Please Relogin");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Marks every tblLocalInfo row as logged out before opening
                                // LoginActivity; FLAG_ACTIVITY_CLEAR_TOP closes activities above
                                // an existing LoginActivity instance in the task.
                                dbUserInfo.execSQL("update tblLocalInfo set todayLoginStatus='LOGOUT'");

                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        });
                        builder.create().show();
                    } else {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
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
                    Toast.makeText(RechargeActivity.this, ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection httpURLConnection = null;
                try {
                    URL url = new URL(params[0]);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String msg = bufferedReader.readLine();
                    bufferedReader.close();
                    return msg;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                return null;
            }
        }

        dbclass dbc = new dbclass();
        // getLoginCode runs here on the UI thread and closes and reopens dbUserInfo before the
        // request is sent.
        String qry = "operation=UPDATE&queryCode=APPLYUSERRECHARGE&arg1=" + RechargeId + "&arg2=" + getLoginCode();

        dbc.execute(new _genFun().getApiUrlForApp() + qry);

    }

    /**
     * Checks connectivity first, then requests the user's recharge details. doInBackground returns
     * the whole body with a newline after every line, so onPostExecute receives JSON or a marker
     * text.
     */
    public void fetchBlance(View view) {
        Newtwork newtwork = new Newtwork();

        if (!newtwork.isNewworkAvailable(this)) {
            Toast.makeText(this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
            return;
        }

        class dbManager extends AsyncTask<String, Void, String> {

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    Toast.makeText(RechargeActivity.this, "Failed. Please retry after some time", Toast.LENGTH_LONG).show();
                    return;
                }
                // A body starting with the text null is treated as having no recharge.
                if (result.startsWith("null")) {
                    Toast.makeText(RechargeActivity.this, "No Recharge found", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    try {
                        JSONObject jObject = new JSONObject(result);
                        JSONArray jArray = jObject.getJSONArray("Table");
                        // When several rows come back, each overwrites the three fields, so the
                        // last row wins.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject oneObject = jArray.getJSONObject(i);
                            RechargStartDate = oneObject.getString("rechargeStartDate").toString();
                            RechargeEndDate = oneObject.getString("rechargeEndDate").toString();
                            RechargeId = oneObject.getString("id").toString();
                        }
                        // An empty Table array shows Recharge Not Available, and pressing Ok
                        // disables the fetch button.
                        if(jArray.length()>0) {

                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
                            builder.setTitle("Easy Recovery");
                            builder.setMessage("Recharge Not Available");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    btnFetch.setEnabled(false);
                                }
                            });
                            builder.create().show();
                        }
                    } catch (Exception ex) {
                        // Parse failures show the raw reply body as a toast.
                        Toast.makeText(RechargeActivity.this.getApplicationContext(), result, Toast.LENGTH_LONG).show();
                    }

                    // Runs even after a parse failure or an empty array, so values kept from an
                    // earlier successful fetch still reveal the panel.
                    if (RechargeEndDate.length() > 0) {
                        layout.setVisibility(View.VISIBLE);
                        nextRecharge.setText("Recharge available from \n" + RechargStartDate + " to " + RechargeEndDate);
                    }


                }
            }

            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection httpURLConnection = null;
                try {
                    URL url = new URL(params[0]);
                    httpURLConnection = (HttpURLConnection) url.openConnection();
                    InputStream inputStream = httpURLConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    // Reads every line, unlike applyNow's task, which keeps only the first.
                    StringBuffer buffer = new StringBuffer();
                    String msg = "";
                    while ((msg = bufferedReader.readLine()) != null) {
                        buffer.append(msg + "\n");
                    }

                    bufferedReader.close();
                    return buffer.toString();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                return null;
            }

        }

        dbManager dbm = new dbManager();
        String qry = "operation=SELECT&queryCode=USERRECHARGEDETAILS&arg1=" + getLoginCode();

        dbm.execute(new _genFun().getApiUrlForApp() + qry);


    }


    /**
     * Returns phoneCare from the first row of tblAgencyInfo, or - when the table is empty. It
     * closes dbUserInfo before reopening, so getDetails must have opened it first.
     */
    public String getPhoneCare() {
        String phone = "-";
        dbUserInfo.close();
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        Cursor c = dbUserInfo.rawQuery("Select * from  tblAgencyInfo", null);
        // Calling moveToLast before getCount does not change the count; moveToFirst positions the
        // cursor on the row read below.
        c.moveToLast();
        int records = c.getCount();
        c.moveToFirst();
        if (records > 0) {
            phone = c.getString(c.getColumnIndex("phoneCare")).toString().trim();
        }
        c.close();
        return phone;
    }

    /**
     * Opens dbUserInfo and fills the phone, name and address views from the first tblAgencyInfo
     * row; an empty table leaves the views unchanged.
     */
    public void getDetails() {
        String phone = "-";
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        Cursor c = dbUserInfo.rawQuery("Select * from  tblAgencyInfo", null);
        c.moveToLast();
        int records = c.getCount();
        c.moveToFirst();
        if (records > 0) {
            phone = c.getString(c.getColumnIndex("phoneCare")).toString().trim();
            tv.setText(phone);
            tvName.setText(c.getString(c.getColumnIndex("agencyName")).toString().trim());
            tvAddress.setText(c.getString(c.getColumnIndex("address")).toString().trim());
        }
        c.close();
    }


    /**
     * Returns loginCode from the first tblUserInfo row, or - if there is none, in which case - is
     * what gets sent to the API.
     */
    public String getLoginCode() {
        String value = "-";
        dbUserInfo.close();
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        Cursor c = dbUserInfo.rawQuery("Select * from  tblUserInfo", null);
        c.moveToLast();
        int records = c.getCount();
        c.moveToFirst();
        if (records > 0) {
            value = c.getString(c.getColumnIndex("loginCode")).toString().trim();
        }
        c.close();
        return value;
    }

}
