/*
 * Gates the admin panel behind a profile password checked against the remote service. The login id
 * shown and sent is the fixed agency code from _genFun; the service returns that code's password,
 * and AdminMainActivity opens only if the trimmed input equals it. A local SQLite table,
 * tblLocalInfo, holds a save flag and a stored password: autoFillPassword reads them at start-up
 * and sets savePassword. After a successful match, SaveUpdatePassword writes the verified password
 * back only when that flag is YES.
 */
package com.gs.rrassociates;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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

public class AdminLoginActivity extends AppCompatActivity {
    EditText txtAgencyLoginId,txtPasswordProfile;
    /**
     * Holds the password from the latest server response; set in onPostExecute and then written
     * locally by SaveUpdatePassword.
     */
    String passwordProfie="";
    /**
     * Becomes YES only when autoFillPassword finds saveIdPassword equal to YES in the local table.
     */
    String savePassword="NO";
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtPasswordProfile=(EditText)findViewById(R.id.txtloginPassword_AdminPanel);
        txtAgencyLoginId=(EditText)findViewById(R.id.txtloginId_AdminPanel);
        // Prefilled from agencylogincode; the login request also uses agencylogincode directly,
        // not this field's text.
        txtAgencyLoginId.setText(new _genFun().agencylogincode);
        progressDialog = new ProgressDialog(this);
        autoFillPassword();
    }

    public void backtoMain(View view){
        finish();
    }

    public void SaveUpdatePassword(){
        if(savePassword.equals("YES")) {
            // No WHERE clause, so every row of tblLocalInfo gets the new password; the value is
            // bound through the ? placeholder.
            String queryInsert = "Update tblLocalInfo set agencyPassword=?";
            SQLiteDatabase dblocal = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);
            dblocal.execSQL(queryInsert, new Object[]{passwordProfie});
            dblocal.close();
        }
    }
    public void autoFillPassword(){

        SQLiteDatabase dblocal = this.openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);
        Cursor crs = dblocal.rawQuery("Select saveIdPassword,agencyPassword from  tblLocalInfo", null);

        // getCount does not depend on cursor position; moving to the first row is what makes the
        // reads below use the first row. With an empty table nothing is filled and savePassword
        // stays NO.
        crs.moveToLast();
        int CurrentCount = crs.getCount();
        crs.moveToFirst();

        if (CurrentCount > 0) {
            String saveId = crs.getString(crs.getColumnIndex("saveIdPassword")).toString();
            // Trimmed and upper-cased, so "yes " also counts as YES.
            if (saveId.trim().toUpperCase().equals("YES")) {

                String passwd = crs.getString(crs.getColumnIndex("agencyPassword")).toString();
                txtPasswordProfile.setText(passwd.trim());
                savePassword="YES";
            }
            else {
                txtPasswordProfile.setText("");                             // NO
            }
        }
        crs.close();
        dblocal.close();

    }

    public void loginAdminPanel(View view){
        if (!new Newtwork().isNewworkAvailable(this)) {
            Toast.makeText(this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
            return;
        }

        // Blank or all-space input gets a toast and sends no request.
        if (!txtPasswordProfile.getText().toString().trim().equals("")) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Easy Recovery");
            progressDialog.setMessage("Please Wait....");
            progressDialog.setCancelable(false);
            progressDialog.show();

            fetchLoginIdAdminPanel();
        }
        else{
            Toast.makeText(this,"Enter Profiel Password",Toast.LENGTH_SHORT).show();
        }
    }

    public void fetchLoginIdAdminPanel(){

        class dbManager extends AsyncTask<String, Void, String>
        {
            @Override
            protected void onPostExecute(String s) {
                try{


                    JSONObject jsonobj = new JSONObject(s);
                    JSONArray jrArray = jsonobj.getJSONArray("Table");
                    passwordProfie = "";
                    // With several rows the last row's password wins; with none, passwordProfie
                    // stays empty, which the check below rejects.
                    for (int i = 0; i < jrArray.length(); i++) {
                        JSONObject jsonobjCount = jrArray.getJSONObject(i);
                        passwordProfie = jsonobjCount.getString("password").toString();
                    }


                    progressDialog.dismiss();

                    // Exact, case-sensitive match of the trimmed input; an empty server password
                    // never passes because of the second condition.
                    if(txtPasswordProfile.getText().toString().trim().equals(passwordProfie)
                            && !txtPasswordProfile.getText().toString().trim().equals("")){
                        SaveUpdatePassword();
                        startActivity(new Intent(AdminLoginActivity.this,AdminMainActivity.class));
                    }
                    else{
                        Toast.makeText(AdminLoginActivity.this,"Oops! This option disabled for you.",Toast.LENGTH_LONG).show();
                    }

                }catch(Exception er){
                    progressDialog.dismiss();
                    // On a parse failure the raw response is shown, or the retry message when the
                    // request returned null.
                    Toast.makeText(getApplicationContext(),s == null ? "Failed. Please retry after some time" : s,Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                URL url = null;
                try {
                    url = new URL(strings[0]);
                    HttpURLConnection con =(HttpURLConnection) url.openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String Line="";
                    while((Line=reader.readLine())!=null)
                    {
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
                }
                return null;
            }
        }
        dbManager Classobj = new dbManager();
        // The password is trimmed before sending, matching the trimmed comparison in
        // onPostExecute.
        String Query = "operation=SELECT&queryCode=ADMIN_PANEL_LOGIN&arg1=" + _genFun.enc(new _genFun().agencylogincode)
                + "&arg2=" + _genFun.enc(txtPasswordProfile.getText().toString().trim());
        Classobj.execute(new _genFun().getApiUrlForApp()+Query);
    }

}
