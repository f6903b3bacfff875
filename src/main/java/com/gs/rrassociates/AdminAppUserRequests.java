/*
 * Shows an admin list of app-user requests filtered by status, lets the admin open the add-user
 * screen for a request, and lets them change a request's status. A spinner selection or the
 * Refresh menu item calls readAppRequests, which sends an HTTP GET on a background AsyncTask and
 * parses the JSON reply into two parallel arrays, appUserList and arCol1. CustAdpt then binds
 * those arrays to rows. Each row's status button opens GenerateRequestStatusList, whose choice
 * goes to UpdateAppRequest, which sends a second GET and reports the reply in an alert. The
 * spinner's current item decides which status every load asks for.
 */
package com.gs.rrassociates;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminAppUserRequests extends AppCompatActivity {

    ListView myListView;
    /**
     * Replaced on every successful load; entry i describes the same request whose ID is arCol1[i].
     */
    public clsAppUserRequest[] appUserList;
    /**
     * Request IDs in the same order as appUserList; the adapter uses this array for its row count
     * and for the tags on each row's buttons.
     */
    String[] arCol1;
    /**
     * Value last sent as arg1 of the list query, where "-" stands for the Pending choice.
     */
    private String userStatus = "-";
    private Spinner spinner;
    //status choices shown in the spinner
    private String[] userStatusList;
    /**
     * Replaced by a new ListView each time the status dialog opens, so it only refers to the most
     * recent dialog.
     */
    ListView lstViewUpdateStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_app_user_requests);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        myListView = (ListView) findViewById(R.id.admin_app_users_userRequestList);

        spinner = (Spinner) findViewById(R.id.newuserRequestType);
        // The spinner labels use the same order and spelling as the array in
        // GenerateRequestStatusList, so both screens offer the same four statuses.
        userStatusList = new String[4];
        userStatusList[0] = "Pending";
        userStatusList[1] = "Viewed";
        userStatusList[2] = "OnHold";
        userStatusList[3] = "Rejected";
        ArrayAdapter<String> userStatusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, userStatusList);
        userStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(userStatusAdapter);
        spinner.setSelection(0);
        // Android normally reports the initial selection once the spinner is laid out, so this
        // listener also performs the first load after onCreate.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                readAppRequests();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_appuser_request, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_admin_appuserRequest_back:
                finish();
                return true;
            // Reloads using whatever status the spinner currently shows.
            case R.id.menu_admin_appuserRequest_Refresh:
                readAppRequests();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void readAppRequests() {
        // The label is upper-cased and Pending is mapped to "-", so "Viewed" becomes "VIEWED" and
        // "Pending" becomes "-".
        userStatus = spinner.getSelectedItem().toString().toUpperCase();
        if (userStatus.equals("PENDING")) {
            userStatus = "-";
        }


        // The check runs before the progress dialog is created, so returning here leaves no dialog
        // on screen.
        if (!new Newtwork().isNewworkAvailable(AdminAppUserRequests.this)) {
            Toast.makeText(AdminAppUserRequests.this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog cannot be cancelled, so each branch of onPostExecute below dismisses it: the
        // null branch, the parse success path and the catch block.
        final ProgressDialog dialog = new ProgressDialog(AdminAppUserRequests.this);
        dialog.setCancelable(false);
        dialog.setTitle("Loading...");
        dialog.show();
        // doInBackground runs on a worker thread and onPostExecute runs on the UI thread, so only
        // onPostExecute touches views and the activity's arrays.
        class dbManager extends AsyncTask<String, Void, String> {
            @Override
            protected void onPostExecute(String returnString) //returnString is the response read in doInBackground
            {
                // A null result means doInBackground caught an exception, for example a bad URL or
                // a failed connection.
                if (returnString == null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(AdminAppUserRequests.this, "Failed. Please retry after some time", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // The reply must be an object whose "Table" array holds one object per
                    // request. A reply like {"Table":[]} gives zero rows and empties the list.
                    JSONObject jsonObject = new JSONObject(returnString);
                    JSONArray jArray = jsonObject.getJSONArray("Table");
                    appUserList = new clsAppUserRequest[jArray.length()];
                    arCol1 = new String[jArray.length()];
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj = jArray.getJSONObject(i);
                        // getString throws if any of the eight keys is missing, which jumps to the
                        // catch below with the partly filled arrays discarded.
                        appUserList[i] = new clsAppUserRequest(obj.getString("ID").toString(), obj.getString("NAME").toString(), obj.getString("MOB1").toString(), obj.getString("MOB2").toString(),
                                obj.getString("EMAIL").toString(), obj.getString("ADDRESS").toString(), obj.getString("REMARK").toString(), obj.getString("DATE").toString());
                        arCol1[i] = obj.getString("ID").toString();
                    }

                    // A new adapter is set on each load, so the rows always match the arrays just
                    // built.
                    CustAdpt adt = new CustAdpt(AdminAppUserRequests.this, arCol1, appUserList);
                    myListView.setAdapter(adt);
                    dialog.dismiss();

                } catch (Exception e) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The exception message, for example from malformed JSON, is shown to the user
                    // as it stands.
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected String doInBackground(String... v) //v[0] is the request url
            {

                HttpURLConnection con = null;
                try {
                    URL url = new URL(v[0]);
                    con = (HttpURLConnection) url.openConnection();
                    // HttpURLConnection raises an HTTP error status as an IOException from
                    // getInputStream, so error replies end up returning null.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuffer stringBuffer = new StringBuffer();
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        // Every line gets a trailing newline, which the JSON parser treats as
                        // whitespace.
                        stringBuffer.append(line + "\n");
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
                    // The finally block runs after the return value is computed, so the connection
                    // is closed on both the success and the failure path.
                    if (con != null) {
                        con.disconnect();
                    }
                }
                return null;
            }
        }

        // With the spinner on Viewed, the URL ends in
        // "operation=SELECT&queryCode=ADMIN_REQUESTSLIST&arg1=VIEWED", appended to the prefix from
        // getApiUrlForApp.
        String[] sql = {new  _genFun().getApiUrlForApp() +
                "operation=SELECT&queryCode=ADMIN_REQUESTSLIST&arg1=" + userStatus};
        dbManager obj = new dbManager();
        // execute returns at once; the list and the dialog are updated later in onPostExecute.
        obj.execute(sql);
    }

    /**
     * Binds one request per row, taking the ID from mCol1 and the other fields from mUserList at
     * the same position.
     */
    public class CustAdpt extends ArrayAdapter<String> {

        Context mContext;
        String[] mCol1;
        clsAppUserRequest[] mUserList;

        public CustAdpt(Context context, String[] col1, clsAppUserRequest[] userList) {
            // The base ArrayAdapter receives col1, so the row count is col1's length, and
            // mUserList must be at least that long for getView's indexing to work.
            super(context, R.layout.activity_admin_app_user_requests_row, R.id.admin_app_users_request_reqId, col1);
            this.mCol1 = col1;
            this.mUserList = userList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so the layout is inflated and
            // the view lookups run only for new rows.
            if (convertView == null) {

                //inflate the row layout
                LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.activity_admin_app_user_requests_row, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txtId.setText(mCol1[position]);
            holder.txtName.setText(mUserList[position].getName().toString());
            holder.txtMobileNo1.setText(mUserList[position].getMobileNo1().toString());
            holder.txtMobileNo2.setText(mUserList[position].getMobileNo2().toString());
            holder.txtEmail.setText(mUserList[position].getEmail().toString());
            holder.txtAddress.setText(mUserList[position].getAddress().toString());
            holder.txtComment.setText(mUserList[position].getComment().toString());
            holder.txtReqDate.setText(mUserList[position].getRequestDate().toString());
            // Both buttons carry the request ID as their tag, so the click handlers read the ID
            // from the clicked view rather than from the recycled position.
            holder.btnAddNewUser.setTag(mCol1[position]);
            holder.btnUpdateStatus.setTag(mCol1[position]);
            // Listeners are set again on every bind because a recycled row may have shown a
            // different request before.
            holder.btnAddNewUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String reqId = ((ImageButton) v).getTag().toString();


                    final Intent intn = new Intent(AdminAppUserRequests.this, AdminAppUsersAddNew.class);
                    // The request ID is passed under the "RequestId" extra to the add-user screen.
                    intn.putExtra("RequestId", reqId);
                    startActivity(intn);

                }
            });
            holder.btnUpdateStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String reqId = ((ImageButton) v).getTag().toString();
                    GenerateRequestStatusList(reqId);
                }
            });
            return convertView;
        }


        /**
         * Builds a dialog listing the four statuses; choosing one closes the dialog and sends that
         * status for reqId.
         */
        public void GenerateRequestStatusList(final String reqId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AdminAppUserRequests.this);
            lstViewUpdateStatus = new ListView(AdminAppUserRequests.this);
            final String[] arr = "Pending Viewed OnHold Rejected".split(" ");
            ArrayAdapter<String> userStatusList = new ArrayAdapter<String>(AdminAppUserRequests.this, R.layout.support_simple_spinner_dropdown_item, arr);
            lstViewUpdateStatus.setAdapter(userStatusList);

            builder.setView(lstViewUpdateStatus);
            // The dialog is created before the item listener so the listener can close it.
            final AlertDialog dialog = builder.create();
            lstViewUpdateStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dialog.cancel();
                    // The chosen label is passed as shown, for example "OnHold", and
                    // UpdateAppRequest maps it.
                    UpdateAppRequest(reqId, arr[position].toString().trim());
                }
            });
            dialog.show();
            return;
        }

        /**
         * Only Pending is mapped, to "-". Other labels keep their mixed case, so "OnHold" is sent
         * as "OnHold", unlike the upper-cased value in readAppRequests.
         */
        public void UpdateAppRequest(final String reqId, String status) {

            if (status.toUpperCase().equals("PENDING")) {
                status = "-";

            }


            if (!new Newtwork().isNewworkAvailable(AdminAppUserRequests.this)) {
                Toast.makeText(AdminAppUserRequests.this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
                return;
            }
            final ProgressDialog dialog = new ProgressDialog(AdminAppUserRequests.this);
            dialog.setCancelable(false);
            dialog.setTitle("Updating...");
            dialog.show();
            class dbManager extends AsyncTask<String, Void, String> {
                @Override
                protected void onPostExecute(String returnString) //returnString is the first response line read in doInBackground
                {
                    try {

                        // Null means the request threw, and doInBackground returned null instead
                        // of a line.
                        if (returnString == null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(AdminAppUserRequests.this, "Failed. Please retry after some time", Toast.LENGTH_LONG).show();
                        } else {
                            // Any first line containing "successfully" counts as success. Any
                            // other text, including an empty line, shows the failure alert.
                            if (returnString.contains("successfully")) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(AdminAppUserRequests.this);
                                builder.setTitle("Easy Recovery");
                                builder.setMessage("Successfully Updated.");
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                AlertDialog alert11 = builder.create();
                                alert11.show();
                            } else {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(AdminAppUserRequests.this);
                                builder.setTitle("Easy Recovery");
                                builder.setMessage("Failed. Please retry after some time");
                                builder.setCancelable(false);
                                builder.setPositiveButton(
                                        "Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        });
                                AlertDialog alert11 = builder.create();
                                alert11.show();
                            }
                        }
                    } catch (Exception e) {
                        // A problem while building the alerts is shown as a toast with the
                        // exception message.
                        Toast.makeText(AdminAppUserRequests.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                protected String doInBackground(String... v) //v[0] is the request url
                {

                    HttpURLConnection con = null;
                    try {
                        URL url = new URL(v[0]);
                        con = (HttpURLConnection) url.openConnection();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        // Only the first line of the reply is read, and onPostExecute inspects
                        // only that line.
                        return bufferedReader.readLine();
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
            // Setting request 17 to OnHold gives
            // "operation=UPDATE&queryCode=ADMIN_REQUESTSTATUS&arg1=OnHold&arg2=17"; Pending gives
            // "arg1=-".
            String[] sql = {new _genFun().getApiUrlForApp() +
                    "operation=UPDATE&queryCode=ADMIN_REQUESTSTATUS&arg1=" + status + "&arg2=" + reqId};
            dbManager obj = new dbManager();
            // Nothing here reloads the list, so the shown rows change only on the next
            // readAppRequests call, from Refresh or from the spinner.
            obj.execute(sql);
        }
    }

    /**
     * Holds a row's views so that getView can bind data without repeating findViewById on recycled
     * rows.
     */
    public class ViewHolder {
        TextView txtId;
        TextView txtName;
        TextView txtMobileNo1;
        TextView txtMobileNo2;
        TextView txtEmail;
        TextView txtAddress;
        TextView txtComment;
        TextView txtReqDate;
        ImageButton btnAddNewUser;
        ImageButton btnUpdateStatus;
        LinearLayout ll;

        /**
         * Looks up every child view once from the inflated row layout.
         */
        public ViewHolder(View v) {
            txtId = (TextView) v.findViewById(R.id.admin_app_users_request_reqId);
            txtName = (TextView) v.findViewById(R.id.admin_app_users_request_Name);
            txtMobileNo1 = (TextView) v.findViewById(R.id.admin_app_users_request_PhoneNo1);
            txtMobileNo2 = (TextView) v.findViewById(R.id.admin_app_users_request_phoneNo2);
            txtEmail = (TextView) v.findViewById(R.id.admin_app_users_request_email);
            txtAddress = (TextView) v.findViewById(R.id.admin_app_users_request_address);
            txtComment = (TextView) v.findViewById(R.id.admin_app_users_request_remark);
            txtReqDate = (TextView) v.findViewById(R.id.admin_app_users_request_date);
            btnAddNewUser = (ImageButton) v.findViewById(R.id.btnUserAddUser);
            btnUpdateStatus = (ImageButton) v.findViewById(R.id.btnUpdateStatus);
            ll = (LinearLayout) v.findViewById(R.id.activity_admin_app_user_requests_row_linearLayout);
        }

    }
}
