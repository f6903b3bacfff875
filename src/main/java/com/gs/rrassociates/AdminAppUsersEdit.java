/*
 * Lets an admin view and change one app user's record on a remote service, using HTTP GET requests
 * whose query strings name an operation, a query code and numbered arguments. onCreate binds the
 * form and, when the launching intent carries a non-empty "UserCode" extra, keeps it in loginCode
 * and calls readAppLoginUser. That call's background task fetches the user's details and the list
 * of groups, then fills the fields, radio buttons and group spinner. updateUser checks the fields
 * and builds one of two UPDATE queries, depending on whether the spinner has a selection. It sends
 * the query on another background task and shows the result in a dialog; both requests use
 * loginCode, sent unencoded, as the key.
 */
package com.gs.rrassociates;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class AdminAppUsersEdit extends AppCompatActivity {
    /**
     * loginCode is the key of the user being edited, taken from the intent in onCreate and
     * appended as the last argument of both the read and the update query.
     */
    private String loginCode="",groupName="";
    private Spinner spinner;
    private EditText txtLoginCode,txtPassword,txtUserName,txtAddress, txtPhoneNo, txtAppCode;
    private RadioButton btnRadioActive,btnRadioInActive,btnRadioAdmin,btnRadioUser,btnRadioUserL1, btnRadioUserL2;
    /**
     * Bound to the same view id as spinner in onCreate; the methods here fill and read the group
     * list only through spinner.
     */
    private Spinner spinnerAppUserGroup;
    /**
     * Rebuilt on each successful read from the Table1 array and used as the spinner adapter's
     * backing array.
     */
    private String[] groupList;
    /**
     * Created anew on each updateUser call and dismissed by that call's onPostExecute.
     */
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_app_users_edit);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        spinner = (Spinner) findViewById(R.id.editUser_GroupName);
        txtLoginCode = (EditText) findViewById(R.id.editUser_LoginId);
        txtPassword = (EditText) findViewById(R.id.editUser_password);
        txtUserName = (EditText) findViewById(R.id.editUser_UserName);
        txtAddress = (EditText) findViewById(R.id.editUser_UserAddress);
        txtPhoneNo = (EditText) findViewById(R.id.editUser_UserPhoneNo);
        txtAppCode = (EditText) findViewById(R.id.editUser_UserMobileAppCode);
        spinnerAppUserGroup = (Spinner) findViewById(R.id.editUser_GroupName);
        btnRadioActive = (RadioButton)findViewById(R.id.editUser_radioBtn_UserStatus_Active);
        btnRadioInActive = (RadioButton)findViewById(R.id.editUser_radioBtn_UserStatus_In_Active);
        btnRadioAdmin = (RadioButton)findViewById(R.id.editUser_radioBtn_UserType_Admin);
        btnRadioUser = (RadioButton)findViewById(R.id.editUser_radioBtn_UserType_User);
        btnRadioUserL1 = (RadioButton)findViewById(R.id.editUser_radioBtn_UserType_User_L1);
        btnRadioUserL2 = (RadioButton)findViewById(R.id.editUser_radioBtn_UserType_User_L2);

        Intent intent = getIntent();
        loginCode = intent.getStringExtra("UserCode");
        // getStringExtra gives null when the extra is absent; with no key the form is left empty
        // and no request is made.
        if (loginCode != null && !loginCode.equals("")) {
            readAppLoginUser();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_admin_app_users_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_admin_appusers_edit_back) {
            // Closes the screen without sending anything, so unsaved edits are dropped.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void updateUser(View view){
        // Each field needs at least 5 characters, and the first short field stops the method
        // before any request. For example, with phone "1234" (length 4) the toast asks for the
        // phone number and nothing is sent.
        if(txtAppCode.getText().length()<5) {Toast.makeText(this, "Please fill app code.", Toast.LENGTH_SHORT).show(); return;}
        if(txtPassword.getText().length()<5) {Toast.makeText(this, "Please fill password in 5 characters.", Toast.LENGTH_SHORT).show(); return;}
        if(txtUserName.getText().length()<5) {Toast.makeText(this, "Please fill user name.", Toast.LENGTH_SHORT).show(); return;}
        if(txtPhoneNo.getText().length()<5) {Toast.makeText(this, "Please fill phone no.", Toast.LENGTH_SHORT).show(); return;}
        if(txtAddress.getText().length()<5) {Toast.makeText(this, "Please fill user address.", Toast.LENGTH_SHORT).show(); return;}

        String userStatus="Active";
        // Status is two-valued: unless Active is checked, the update sends InActive.
        if(btnRadioActive.isChecked()) userStatus="Active";
        else   userStatus="InActive";

        // If no type button is checked, for example after a read whose Type matched none of them,
        // the update still sends User.
        String userType="User";
        if(btnRadioAdmin.isChecked()) userType="Admin";
        else if(btnRadioUser.isChecked())    userType="User";
        else if(btnRadioUserL1.isChecked())    userType="UserL1";
        else if(btnRadioUserL2.isChecked())    userType="UserL2";

        String groupName="";
        // With no adapter or an empty list, getSelectedItem returns null and toString throws. The
        // catch leaves groupName empty, which selects the group-less query below.
        try{
            groupName=spinner.getSelectedItem().toString();
        }catch(Exception er){}

        String sql="";
        // The two query codes differ in argument layout: with a group, the encoded group name is
        // arg8 and loginCode moves to arg9. Status and type are fixed words sent without
        // _genFun.enc; the free-text fields pass through it.
        if(groupName.equals("")){
             sql = "operation=UPDATE&queryCode=ADMIN_USERUPDATE" +
                    "&arg1=" + _genFun.enc(txtPassword.getText().toString()) +
                    "&arg2=" + _genFun.enc(txtUserName.getText().toString()) +
                    "&arg3=" + _genFun.enc(txtAddress.getText().toString()) +
                    "&arg4=" + _genFun.enc(txtAppCode.getText().toString()) +
                    "&arg5=" + _genFun.enc(txtPhoneNo.getText().toString()) +
                    "&arg6=" + userStatus +
                    "&arg7=" + userType +
                    "&arg8=" + loginCode;
        }else{
             sql = "operation=UPDATE&queryCode=ADMIN_USERUPDATE_GROUP" +
                    "&arg1=" + _genFun.enc(txtPassword.getText().toString()) +
                    "&arg2=" + _genFun.enc(txtUserName.getText().toString()) +
                    "&arg3=" + _genFun.enc(txtAddress.getText().toString()) +
                    "&arg4=" + _genFun.enc(txtAppCode.getText().toString()) +
                    "&arg5=" + _genFun.enc(txtPhoneNo.getText().toString()) +
                    "&arg6=" + userStatus +
                    "&arg7=" + userType +
                    "&arg8=" + _genFun.enc(groupName) +
                    "&arg9=" + loginCode;
        }

        // The non-cancelable dialog blocks the form until onPostExecute dismisses it, so a second
        // update cannot be started meanwhile.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Easy Recovery");
        progressDialog.setMessage("Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Local AsyncTask: doInBackground does the network call off the UI thread, and
        // onPostExecute runs back on the UI thread to touch dialogs and toasts.
        class  dbclass extends AsyncTask<String, Void, String>
        {
            @Override
            protected void onPostExecute(String s) {
                try {
                    // A null result means doInBackground caught a URL or I/O failure.
                    if (s == null) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        Toast.makeText(AdminAppUsersEdit.this, "Failed. Please retry after some time", Toast.LENGTH_LONG).show();
                        return;
                    } else if (s.contains("successfully")) {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        AlertDialog.Builder bs = new AlertDialog.Builder(AdminAppUsersEdit.this);
                        bs.setTitle("Easy Recovery");
                        bs.setMessage("Successfully Updated.");
                        bs.setCancelable(false);
                        bs.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ok only closes the dialog; the screen stays open with the edited
                                // values.
                                return;
                            }
                        });
                        bs.create().show();
                    } else {
                        if (progressDialog.isShowing()) progressDialog.dismiss();
                        AlertDialog.Builder bs = new AlertDialog.Builder(AdminAppUsersEdit.this);
                        bs.setTitle("Easy Recovery");
                        bs.setMessage("Failed. Please retry after some time");
                        bs.setCancelable(false);
                        bs.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                return;
                            }
                        });
                        bs.create().show();
                    }
                }catch(Exception er){
                    // Any failure while building or showing the dialogs is reported as a toast
                    // with the exception message.
                    Toast.makeText(AdminAppUsersEdit.this,er.getMessage().toString(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                URL url = null;
                HttpURLConnection con = null;
                try {
                    url = new URL(strings[0]);
                    con = (HttpURLConnection) url.openConnection();
                    BufferedReader r = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    // Only the first response line is read, which is all the substring check above
                    // needs.
                    return r.readLine();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both the success and the failure path, so the connection is released
                    // either way.
                    if (con != null) con.disconnect();
                }
                return null;
            }
        }

        dbclass Classobj = new dbclass();
        // The request URL is the base from getApiUrlForApp with the query string appended
        // directly.
        Classobj.execute(new _genFun().getApiUrlForApp()+sql);


    }

    public void readAppLoginUser(){
        // Without a network the fields stay as laid out and no request is sent.
        if(!new Newtwork().isNewworkAvailable(this)) {
            Toast.makeText(this,"Check Your Internet Connection",Toast.LENGTH_LONG).show();
            return;
        }
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setTitle("Loading...");
        pd.show();

        // Same pattern as the update task, but the whole response body is read because it must be
        // parsed as JSON.
        class dbManager extends AsyncTask<String,Void,String>
        {
            @Override
            protected void onPostExecute(String s) {
                try{
                    // Expects an object holding a Table array whose first element is the user row
                    // and a Table1 array of groups. A null body, a missing key, an empty Table or
                    // a missing column throws, and the catch below dismisses the loader and toasts
                    // the message.
                    JSONObject jsonobj = new JSONObject(s);
                    JSONArray jrArray = jsonobj.getJSONArray("Table");
                    JSONArray jrArrayGroups = jsonobj.getJSONArray("Table1");
                    JSONObject jsonobjCount = jrArray.getJSONObject(0);

                    txtLoginCode.setText(loginCode);
                    txtUserName.setText(jsonobjCount.getString("Name").toString());
                    txtPassword.setText(jsonobjCount.getString("PASSWORD").toString());
                    txtAddress.setText(jsonobjCount.getString("Address").toString());
                    txtPhoneNo.setText(jsonobjCount.getString("ContactNo").toString());
                    txtAppCode.setText(jsonobjCount.getString("AppCode").toString());
                    String DbgroupName=jsonobjCount.getString("GroupName").toString();
                    // Compared after upper-casing, so "active" or "Active" both check Active; any
                    // other value checks InActive.
                    if(jsonobjCount.getString("Status").toString().toUpperCase().equals("ACTIVE")){
                            btnRadioActive.setChecked(true);
                    }else{
                        btnRadioInActive.setChecked(true);
                    }

                    // Type is matched case-insensitively against the four buttons; an unknown type
                    // checks none of them here.
                    if(jsonobjCount.getString("Type").toString().toUpperCase().equals("ADMIN")){
                            btnRadioAdmin.setChecked(true);
                    }
                    else if(jsonobjCount.getString("Type").toString().toUpperCase().equals("USER")){
                        btnRadioUser.setChecked(true);
                    }
                    else if(jsonobjCount.getString("Type").toString().toUpperCase().equals("USERL1")){
                        btnRadioUserL1.setChecked(true);
                    }
                    else if(jsonobjCount.getString("Type").toString().toUpperCase().equals("USERL2")){
                        btnRadioUserL2.setChecked(true);
                    }

                    // groupIndex ends as the index of the last group whose name exactly equals the
                    // user's GroupName, or 0 if none matches. For example, groups [A, B, C] with
                    // user group "B" give index 1; user group "b" gives 0, preselecting A.
                    groupList = new String[jrArrayGroups.length()];
                    int groupIndex=0;
                    for (int i = 0; i < jrArrayGroups.length(); i++) {
                        JSONObject jsonobjGroup = jrArrayGroups.getJSONObject(i);
                        groupList[i]=jsonobjGroup.getString("GroupName").toString();

                        if(DbgroupName.equals(groupList[i].toString()) ){
                            groupIndex=i;
                        }
                    }

                    ArrayAdapter<String> adapter =new ArrayAdapter<String>(AdminAppUsersEdit.this,
                                                                            android.R.layout.simple_spinner_item, groupList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    // Selection is set after the adapter so that the index refers to the new list.
                    spinner.setSelection(groupIndex);

                    // Dismissed only after every field is filled, so the user cannot edit a partly
                    // loaded form.
                    pd.dismiss();
                }catch(Exception er){
                    if (pd.isShowing()) pd.dismiss();
                    Toast.makeText(getApplicationContext(),er.getMessage(),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                URL url = null;
                HttpURLConnection con = null;
                try {
                    url = new URL(strings[0]);
                    con =(HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String Line="";
                    while((Line=reader.readLine())!=null)
                    {
                        // Lines are joined with newlines so the parser receives the whole body.
                        buffer.append(Line + "\n");
                    }
                    reader.close();
                    return buffer.toString();

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }catch(Exception er){
                    er.printStackTrace();
                } finally {
                    if (con != null) con.disconnect();
                }
                return null;
            }
        }
        dbManager Classobj = new dbManager();
        // loginCode is appended as received, without _genFun.enc.
        String query = "operation=SELECT&queryCode=ADMIN_USERDETAILS&arg1=" + loginCode;
        Classobj.execute(new _genFun().getApiUrlForApp()+query);



    }


}
