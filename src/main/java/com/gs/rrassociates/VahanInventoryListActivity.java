/*
 * Lists inventory records fetched from the app API, filtered by the status chosen in a spinner.
 * Each spinner selection calls readRepoInventoryList, which reads the stored login code from the
 * local user database, builds a query URL and starts an AsyncTask that downloads the response text
 * off the UI thread. Back on the UI thread, the JSON "Table" array becomes parallel arrays of IDs
 * and clsVahanInventory objects, which CustAdpt binds to the ListView through ViewHolder rows. A
 * non-cancelable progress dialog covers the request and is dismissed on each result path.
 */
package com.gs.rrassociates;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class VahanInventoryListActivity extends AppCompatActivity {
    ListView myListView;
    private Spinner spinner;
    private String[] repoStatusList;
    /**
     * Rebuilt on each successful response; entry i matches arCol1[i] and list position i.
     */
    public clsVahanInventory[] vahanRepoList;
    /**
     * Row IDs kept parallel to vahanRepoList; the adapter is built over this array, so its length
     * sets how many rows the list shows.
     */
    String[] arCol1;
    private String userStatus="-";

    SQLiteDatabase dbUserInfo;
    String loginCode;

    ListView lstViewUpdateStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vahan_inventory_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        myListView = (ListView) findViewById(R.id.main_vahanInventoryListView);
        this.spinner = (Spinner) findViewById(R.id.spinner_vahanInventoryListType);


        // The selected label, upper-cased, is sent as arg2: for example "Accepted" becomes
        // ACCEPTED and "All" becomes ALL.
        repoStatusList = new String[4];
        repoStatusList[0] = "All";
        repoStatusList[1] = "Submited";
        repoStatusList[2] = "Accepted";
        repoStatusList[3] = "Rejected";


        ArrayAdapter aAdpt = new ArrayAdapter(this, android.R.layout.simple_spinner_item, repoStatusList);
        aAdpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner.setAdapter(aAdpt);
        this.spinner.setSelection(0);

        // onCreate never calls readRepoInventoryList itself, so loading happens only through this
        // listener and each change of filter starts a fresh request.
        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                readRepoInventoryList();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });



    }

    /**
     * Returns at once with a toast when no network is found, before any dialog is shown; otherwise
     * it starts the request and returns before any data arrives.
     */
    public void readRepoInventoryList(){
        if (new Newtwork().isNewworkAvailable(this) == false) {
            Toast.makeText(this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
            return;
        }

        //Dialog For Progress
        final ProgressDialog pd = new ProgressDialog(this);
        // The user cannot dismiss the dialog, so it stays up until onPostExecute closes it.
        pd.setCancelable(false);// set cancelable to false
        pd.setTitle("Loading...");// set title
        pd.show();// show progress dialog

        // doInBackground runs off the UI thread and yields the whole body text or null;
        // onPostExecute then receives that value on the UI thread.
        class dbManager extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                HttpURLConnection conn = null;
                try {
                    String apiurl = params[0];
                    URL url = new URL(apiurl);
                    conn = (HttpURLConnection) url.openConnection();
                    // The body is read line by line with a newline re-added after each line; JSON
                    // parsing ignores this whitespace.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuffer buffer = new StringBuffer();
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line + "\n");
                    }
                    reader.close();
                    return buffer.toString();
                } catch (final MalformedURLException e) {
                    e.printStackTrace();
                } catch (final IOException e) {
                    e.printStackTrace();
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both success and failure paths, after the return value has been
                    // computed.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    Toast.makeText(getApplicationContext(), "Process Failed. Please Try Again.", Toast.LENGTH_LONG).show();
                    pd.dismiss();// dismiss progress dialog
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    // Expects an object whose "Table" key holds an array of rows. A missing key,
                    // or a row lacking ID, REGNO, OWNER, DATE or STATUS, throws, and the catch
                    // below shows the message as a toast. An empty array gives zero rows and an
                    // empty list.
                    JSONArray myRes = obj.getJSONArray("Table");
                    int rows = myRes.length();
                    // Both arrays are replaced rather than appended to, so rows from the previous
                    // filter are dropped.
                    vahanRepoList = new clsVahanInventory[rows];
                    arCol1 = new String[rows];
                    for (int i = 0; i < rows; i++) {
                        JSONObject c = myRes.getJSONObject(i);
                        vahanRepoList[i] = new clsVahanInventory(c.getString("ID").toString(), c.getString("REGNO").toString(), c.getString("OWNER").toString(), c.getString("DATE").toString(),
                                c.getString("STATUS").toString());
                        arCol1[i] = c.getString("ID").toString();
                    }

                    // A new adapter is set on each response and replaces the previous one.
                    CustAdpt custAdpt = new CustAdpt(VahanInventoryListActivity.this, arCol1, vahanRepoList);
                    myListView.setAdapter(custAdpt);
                    pd.dismiss();// dismiss progress dialog
                } catch (final Exception e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    pd.dismiss();// dismiss progress dialog
                    return;
                }
            }
        }

        dbManager dbMgr = new dbManager();
        // Example for login code AB12 with filter Rejected:
        // operation=SELECT&queryCode=USER_VAHANINVENTORYLIST&arg1=AB12&arg2=REJECTED, appended to
        // a base URL that already ends in '&'.
        String subParamList="operation=SELECT&queryCode=USER_VAHANINVENTORYLIST&arg1="+ getUserLoginCode() + "&arg2=" + this.spinner.getSelectedItem().toString().toUpperCase();
        dbMgr.execute(new _genFun().getApiUrlForApp()+subParamList);
    }

    /**
     * Reads the loginCode of the first row of tblUserInfo and closes both the cursor and the
     * database before returning. With no rows it returns NONE. The result is also kept in the
     * loginCode field.
     */
    public String getUserLoginCode(){
        dbUserInfo=this.openOrCreateDatabase(new _genFun().getDbNameUserInformation() , MODE_PRIVATE,null);

        Cursor c=dbUserInfo.rawQuery("Select Name,loginCode from  tblUserInfo",null);
        c.moveToLast();
        int rw=c.getCount();
        // getCount gives the row total whatever the position; moveToFirst places the cursor on the
        // row that is read below.
        c.moveToFirst();
        if (rw > 0) {
            loginCode = c.getString(c.getColumnIndex("loginCode")).toString().trim();
        }else{
            loginCode = "NONE";
        }
        c.close();
        dbUserInfo.close();
        return loginCode;
    }

    /**
     * Position p shows mCol1[p] as the ID and the remaining fields from mVahanInventoryList[p], so
     * both arrays must have the same length.
     */
    public class CustAdpt extends ArrayAdapter<String> {
        Context mContext;
        clsVahanInventory[] mVahanInventoryList;
        String[] mCol1;
        public CustAdpt(Context context,String[] col1, clsVahanInventory[] myVahanInventoryList) {

            super(context, R.layout.activity_admin_app_user_requests_row, R.id.main_vahanInventory_reqId, col1);
            this.mCol1 = col1;
            this.mVahanInventoryList = myVahanInventoryList;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A row is inflated only when no recycled view is supplied; its ViewHolder is stored
            // in the tag so later calls reuse the TextViews it found.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) VahanInventoryListActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_vahan_inventory_list_row, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtId.setText(this.mCol1[position]);
            // These values come from JSONObject.getString in onPostExecute, which returns non-null
            // strings.
            holder.txtRegNo.setText(this.mVahanInventoryList[position].getRegNo().toString());
            holder.txtOwner.setText(this.mVahanInventoryList[position].getOwner().toString());
            holder.txtDate.setText(this.mVahanInventoryList[position].getDate().toString());
            holder.txtStatus.setText(this.mVahanInventoryList[position].getStatus().toString());

            return convertView;
        }
    }



    /**
     * Finds the row's views once at inflation, so getView only has to set their text.
     */
    public class ViewHolder {
        TextView txtId, txtRegNo, txtOwner, txtDate, txtStatus;
        LinearLayout ll;

        public ViewHolder(View v) {
            txtId = (TextView) v.findViewById(R.id.main_vahanInventory_reqId);
            txtRegNo = (TextView) v.findViewById(R.id.main_vahanInventory_RegNo);
            txtOwner = (TextView) v.findViewById(R.id.main_vahanInventory_owner);
            txtDate = (TextView) v.findViewById(R.id.main_vahanInventory_reqDate);
            txtStatus = (TextView) v.findViewById(R.id.main_vahanInventory_reqStatus);
            ll = (LinearLayout) v.findViewById(R.id.activity_main_vahan_inventory_list_row_Layout);

        }
    }
}
