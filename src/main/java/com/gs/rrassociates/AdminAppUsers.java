package com.gs.rrassociates;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class AdminAppUsers extends AppCompatActivity {

    ListView myListView;
    public clsAppUser[] appUserList;
    String[] arCol1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_app_users);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        myListView = (ListView) findViewById(R.id.admin_app_users_list);
        readAppUsers();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_app_users, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_admin_appusers_back:
                finish();
                return true;
            case R.id.menu_admin_appusers_refresh:
                readAppUsers();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void readAppUsers() {
        if (!new Newtwork().isNewworkAvailable(AdminAppUsers.this)) {
            Toast.makeText(AdminAppUsers.this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
            return;
        }
        final ProgressDialog dialog = new ProgressDialog(AdminAppUsers.this);
        dialog.setCancelable(false);
        dialog.setTitle("Loading...");
        dialog.show();
        class dbManager extends AsyncTask<String, Void, String> {
            @Override
            protected void onPostExecute(String returnString) //returnString is the response read in doInBackground
            {
                try {
                    JSONObject jsonObject = new JSONObject(returnString);
                    JSONArray jArray = jsonObject.getJSONArray("Table");
                    appUserList = new clsAppUser[jArray.length()];
                    arCol1 = new String[jArray.length()];
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj = jArray.getJSONObject(i);
                        appUserList[i] = new clsAppUser(obj.getString("LoginId").toString(), obj.getString("Name").toString(), obj.getString("Address").toString(), obj.getString("ContactNo").toString(),
                                obj.getString("Status").toString(), obj.getString("Type").toString(), obj.getString("RechargeExpDate").toString(), obj.getString("GroupName").toString(), obj.getString("AppVersion").toString());
                        arCol1[i] = obj.getString("LoginId").toString();
                    }

                    CustAdpt adt = new CustAdpt(AdminAppUsers.this, arCol1, appUserList);
                    myListView.setAdapter(adt);
                    dialog.dismiss();

                } catch (Exception e) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            protected String doInBackground(String... v) //v[0] is the request url
            {

                try {
                    URL url = new URL(v[0]);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuffer stringBuffer = new StringBuffer();
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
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
                }
                return null;
            }
        }

        String[] sql = {new _genFun().getApiUrlForApp() +
                "operation=SELECT&queryCode=ADMIN_USERSLIST"};
        dbManager obj = new dbManager();
        obj.execute(sql);
    }

    public class CustAdpt extends ArrayAdapter<String> {

        Context mContext;
        String[] mCol1;
        clsAppUser[] mUserList;

        public CustAdpt(Context context, String[] col1, clsAppUser[] userList) {
            super(context, R.layout.activity_admin_app_users_row, R.id.admin_app_users_row_LoginId, col1);
            this.mCol1 = col1;
            this.mUserList = userList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {

                //inflate the row layout
                LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.activity_admin_app_users_row, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txtLoginId.setText(mCol1[position]);
            holder.txtName.setText(mUserList[position].getName().toString());
            holder.txtAddress.setText(mUserList[position].getAddress().toString());
            holder.txtContactNo.setText(mUserList[position].getContactNo().toString());
            holder.txtStatus.setText(mUserList[position].getStatus().toString());
            holder.txtType.setText(mUserList[position].getType().toString());
            holder.txtRechargeExpDate.setText(mUserList[position].getRechargeExpDate().toString());
            holder.txtGroupName.setText(mUserList[position].getGroupName().toString());
            holder.txtAppVersion.setText(mUserList[position].getAppVersion().toString());
            holder.btnEditUser.setTag(mCol1[position]);
            holder.btnRechargeUser.setTag(mCol1[position]);
            holder.btnEditUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userCode = ((Button) v).getTag().toString();

                    final Intent intn = new Intent(AdminAppUsers.this, AdminAppUsersEdit.class);
                    intn.putExtra("UserCode", userCode);
                    startActivity(intn);
                }
            });
            holder.btnRechargeUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userCode = ((Button) v).getTag().toString();

                    final Intent intn = new Intent(AdminAppUsers.this, AdminAppUserRecharge.class);
                    intn.putExtra("UserCode", userCode);
                    startActivity(intn);
                }
            });
            return convertView;
        }
    }

    public class ViewHolder {
        TextView txtLoginId;
        TextView txtName;
        TextView txtAddress;
        TextView txtContactNo;
        TextView txtStatus;
        TextView txtType;
        TextView txtRechargeExpDate;
        TextView txtGroupName;
        TextView txtAppVersion;
        Button btnEditUser;
        Button btnRechargeUser;
        LinearLayout ll;

        public ViewHolder(View v) {
            txtLoginId = (TextView) v.findViewById(R.id.admin_app_users_row_LoginId);
            txtName = (TextView) v.findViewById(R.id.admin_app_users_row_Name);
            txtAddress = (TextView) v.findViewById(R.id.admin_app_users_row_Address);
            txtContactNo = (TextView) v.findViewById(R.id.admin_app_users_row_ContactNo);
            txtStatus = (TextView) v.findViewById(R.id.admin_app_users_row_Status);
            txtType = (TextView) v.findViewById(R.id.admin_app_users_row_Type);
            txtRechargeExpDate = (TextView) v.findViewById(R.id.admin_app_users_row_RechargeExpDate);
            txtGroupName = (TextView) v.findViewById(R.id.admin_app_users_row_GroupName);
            txtAppVersion = (TextView) v.findViewById(R.id.admin_app_users_row_AppVersion);
            btnEditUser = (Button) v.findViewById(R.id.btnEditUser);
            btnRechargeUser = (Button) v.findViewById(R.id.btnRechargeUser);
            ll = (LinearLayout) v.findViewById(R.id.activity_admin_app_users_row_linearLayout);
        }

    }
}
