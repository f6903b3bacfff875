/*
 * Lets an administrator create an app user account. When the activity is started with a non-empty
 * RequestId extra, it first calls the app API with an ADMIN_REQUESTDETAILS select, fills the form
 * from the returned request row, and loads the group names into the spinner. AddNewUser, which
 * takes the clicked View, checks the text fields, reads the radio buttons and the spinner, and
 * sends either an ADMIN_USERINSERT or an ADMIN_USERINSERT_GROUP insert, depending on whether a
 * group is selected. Both calls run in local AsyncTask classes that fetch a URL on a background
 * thread and handle the reply on the UI thread, with a non-cancelable progress dialog shown
 * meanwhile.
 */
package com.gs.rrassociates;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminAppUsersAddNew extends AppCompatActivity {

    /**
     * Only readAppReqId gives this spinner an adapter, so on a blank form it has no items and
     * AddNewUser falls back to the insert without a group.
     */
    private Spinner spinner;

    private EditText txtUserName;
    private EditText txtPassword;
    private EditText txtAddress;
    private EditText txtPhoneNo;
    private EditText txtAppCode;

    private RadioButton btnRadioActive;
    private RadioButton btnRadioInActive;
    private RadioButton btnRadioAdmin;
    private RadioButton btnRadioUser;
    private RadioButton btnRadioUserL1;
    private RadioButton btnRadioUserL2;

    /**
     * Rebuilt from the Table1 rows each time a request is loaded, in server order, and index 0 is
     * selected by default.
     */
    private String[] groupList;
    /**
     * A null or empty value means the form opens blank and nothing is loaded.
     */
    private  String RequestId="";
    private  String groupName="";

    /**
     * Used by AddNewUser and its task, while readAppReqId shows a separate local dialog.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_app_users_add_new);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        spinner= (Spinner) findViewById(R.id.addNewUser_GroupName);

        txtPassword = (EditText) findViewById(R.id.addNewUser_password);
        txtUserName = (EditText) findViewById(R.id.addNewUser_UserName);
        txtAddress = (EditText) findViewById(R.id.addNewUser_UserAddress);
        txtPhoneNo = (EditText) findViewById(R.id.addNewUser_UserPhoneNo);
        txtAppCode = (EditText) findViewById(R.id.addNewUser_UserMobileAppCode);

        btnRadioActive = (RadioButton) findViewById(R.id.addNewUser_radioBtn_UserStatus_Active);
        btnRadioInActive = (RadioButton) findViewById(R.id.addNewUser_radioBtn_UserStatus_In_Active);
        btnRadioAdmin = (RadioButton) findViewById(R.id.addNewUser_radioBtn_UserType_Admin);
        btnRadioUser = (RadioButton) findViewById(R.id.addNewUser_radioBtn_UserType_User);
        btnRadioUserL1 = (RadioButton) findViewById(R.id.addNewUser_radioBtn_UserType_User_L1);
        btnRadioUserL2 = (RadioButton) findViewById(R.id.addNewUser_radioBtn_UserType_User_L2);

        // getStringExtra returns null when the extra is absent, which is why the null check comes
        // before equals.
        RequestId=getIntent().getStringExtra("RequestId");
        if(RequestId!=null && !RequestId.equals(""))
        {
            readAppReqId(RequestId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admin_app_users_addnew, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The back item finishes the activity without saving anything entered.
        if (id == R.id.menu_admin_appusers_addnew_back) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void readAppReqId(String id)
    {

        // Without a network only a toast is shown, so the fields stay empty and the spinner stays
        // without an adapter.
        if (!new Newtwork().isNewworkAvailable(this)) {
            Toast.makeText(this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
        } else {
            ProgressDialog progressDialog = new ProgressDialog(AdminAppUsersAddNew.this);
            // Not cancelable, so the user waits for onPostExecute, which dismisses it on both the
            // success and the exception path.
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Loading...");
            progressDialog.show();

            // Declared inside the method so that it can reach the local progressDialog above.
            class dbManager extends AsyncTask<String, Void, String> {
                @Override
                protected void onPostExecute(String s) {
                    // "Table" holds the registration request, "Table1" the active user groups
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // getJSONArray throws JSONException when either key is missing, which
                        // lands in the catch below.
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        JSONArray jsonArray1 = jsonObject.getJSONArray("Table1");

                        // Only the first request row is used, and an empty Table array throws
                        // here.
                        JSONObject jsonRow = jsonArray.getJSONObject(0);
                        txtUserName.setText(jsonRow.getString("Name").toString());
                        txtPassword.setText(jsonRow.getString("PASSWORD").toString());
                        txtAddress.setText(jsonRow.getString("Address").toString());
                        txtPhoneNo.setText(jsonRow.getString("ContactNo").toString());
                        txtAppCode.setText(jsonRow.getString("AppCode").toString());
                        // A loaded request starts as an Active plain User, and the admin can
                        // change both before saving.
                        btnRadioActive.setChecked(true);
                        btnRadioUser.setChecked(true);

                        // The array is sized to the row count; with zero rows the adapter is
                        // empty, getSelectedItem later yields null, and AddNewUser sends no group.
                        groupList= new String[jsonArray1.length()];
                        for (int i=0;i<jsonArray1.length(); i++) {
                            JSONObject groupRow = jsonArray1.getJSONObject(i);
                            groupList[i]=groupRow.getString("GroupName").toString();
                        }

                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AdminAppUsersAddNew.this, android.R.layout.simple_spinner_item,groupList);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                        spinner.setSelection(0);

                        // Reached only when every step above succeeded, so the catch block does
                        // its own dismiss for the failure path.
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                protected String doInBackground(String... strings) {
                    HttpURLConnection con = null;
                    try {
                        // strings[0] is the full URL that the caller built, base address plus
                        // query parameters.
                        URL url = new URL(strings[0]);
                        con = (HttpURLConnection) url.openConnection();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        // Each line is appended again with a newline, so a multi-line JSON body
                        // stays intact for the parser.
                        StringBuffer stringBuffer = new StringBuffer("");
                        String line = "";

                        while ((line = reader.readLine()) != null) {
                            stringBuffer.append(line + "\n");
                        }
                        reader.close();
                        return stringBuffer.toString();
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
                    // Any failure returns null, and building the JSONObject from it in
                    // onPostExecute then throws into the catch block.
                    return null;
                }
            }

            dbManager obj = new dbManager();
            // The id goes through _genFun.enc as arg1, and the parameters are appended directly to
            // the base URL from getApiUrlForApp.
            obj.execute(new _genFun().getApiUrlForApp() + "operation=SELECT&queryCode=ADMIN_REQUESTDETAILS&arg1=" + _genFun.enc(id));
        }
    }

    public void AddNewUser(View view) {
        // Each check needs at least 5 characters, and the first failing check shows a toast and
        // returns before any request is made; for example, phone "1234" stops at the third check.
        // The app code is not checked.
        if (txtPassword.getText().length() < 5) {
            Toast.makeText(this, "Please fill password in 5 characters.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (txtUserName.getText().length() < 5) {
            Toast.makeText(this, "Please fill user name.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (txtPhoneNo.getText().length() < 5) {
            Toast.makeText(this, "Please fill phone no.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (txtAddress.getText().length() < 5) {
            Toast.makeText(this, "Please fill user address.", Toast.LENGTH_SHORT).show();
            return;
        }


        // Defaults, which are overwritten by the radio checks below.
        String userStatus = "Active";
        String userType = "User";

        // Any state other than Active being checked, including neither button checked, becomes
        // InActive.
        if (btnRadioActive.isChecked()) {
            userStatus = "Active";
        } else {
            userStatus = "InActive";
        }

        // The first checked button wins, in the order Admin, User, UserL1, UserL2, and with none
        // checked the type stays "User".
        if (btnRadioAdmin.isChecked()) {
            userType = "Admin";
        } else if (btnRadioUser.isChecked()) {
            userType = "User";
        } else if (btnRadioUserL1.isChecked()) {
           userType = "UserL1";
        } else if (btnRadioUserL2.isChecked()) {
            userType = "UserL2";
        }

        String query="";
        String dropdownGroupNames="";
        try {
            // getSelectedItem returns null when the spinner has no adapter or no items, so
            // toString throws and the empty catch leaves the group as "".
            dropdownGroupNames=spinner.getSelectedItem().toString();
        }
        catch (Exception e) {
        }

        // With no group, seven args are sent under ADMIN_USERINSERT; otherwise the group is
        // appended as arg8 under ADMIN_USERINSERT_GROUP. arg6 and arg7 are fixed words and are
        // sent without enc.
        if(dropdownGroupNames.equals(""))
        {
            query = "operation=INSERT&queryCode=ADMIN_USERINSERT" +
                    "&arg1=" + _genFun.enc(txtPassword.getText().toString()) + "&arg2=" + _genFun.enc(txtUserName.getText().toString()) +
                    "&arg3=" + _genFun.enc(txtAddress.getText().toString()) + "&arg4=" + _genFun.enc(txtPhoneNo.getText().toString()) +
                    "&arg5=" + _genFun.enc(txtAppCode.getText().toString()) +
                    "&arg6=" + userStatus + "&arg7=" + userType;
        }
        else
        {
            query = "operation=INSERT&queryCode=ADMIN_USERINSERT_GROUP" +
                    "&arg1=" + _genFun.enc(txtPassword.getText().toString()) + "&arg2=" + _genFun.enc(txtUserName.getText().toString()) +
                    "&arg3=" + _genFun.enc(txtAddress.getText().toString()) + "&arg4=" + _genFun.enc(txtPhoneNo.getText().toString()) +
                    "&arg5=" + _genFun.enc(txtAppCode.getText().toString()) +
                    "&arg6=" + userStatus + "&arg7=" + userType + "&arg8=" + _genFun.enc(dropdownGroupNames);
        }


        // A new dialog is stored in the field on each call so that dbclass.onPostExecute can
        // dismiss it.
        progressDialog = new ProgressDialog(AdminAppUsersAddNew.this);
        progressDialog.setTitle("Easy Recovery");
        progressDialog.setMessage("Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();

        class dbclass extends AsyncTask<String, Void, String> {
            @Override
            protected void onPostExecute(String s) {
                String msg = "";
                try {
                    // null means the request threw, or the response had no lines at all.
                    if (s == null) {
                        msg = "Failed. Please retry after some time";
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(AdminAppUsersAddNew.this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        // Success is judged only by the case-sensitive substring "successfully" in
                        // the first response line, so "Inserted successfully" counts and
                        // "Successfully" alone does not.
                        if (s.contains("successfully")) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            AlertDialog.Builder alert = new AlertDialog.Builder(AdminAppUsersAddNew.this);
                            alert.setTitle("Easy Recovery");
                            alert.setMessage("Successfully Updated.");
                            alert.setCancelable(false);
                            // The Ok button only closes the alert, and the activity stays open
                            // with the entered values.
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }

                            });
                            AlertDialog alert11 = alert.create();
                            alert11.show();

                        } else
                        {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            // Any non-null reply without the success word, including a server
                            // error text, gets the same failure alert.
                            AlertDialog.Builder alert = new AlertDialog.Builder(AdminAppUsersAddNew.this);
                            alert.setTitle("Easy Recovery");
                            alert.setMessage("Failed. Please retry after some time");
                            alert.setCancelable(false);
                            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            AlertDialog alert11 = alert.create();
                            alert11.show();
                        }

                    }
                } catch (Exception e) {
                    Toast.makeText(AdminAppUsersAddNew.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                HttpURLConnection con = null;
                try {
                    URL url = new URL(strings[0]);
                    con = (HttpURLConnection) url.openConnection();
                    // The loop returns on its first pass, so only the first response line reaches
                    // onPostExecute, and an empty body falls through to null.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line = "";
                    while ((line = reader.readLine()) != null)
                        return line;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
                return null;
            }
        }
        dbclass obj = new dbclass();
        // The same base URL is used as in readAppReqId, with the insert parameters appended after
        // it.
        obj.execute(new _genFun().getApiUrlForApp() + query);
    }
}
