/*
 * Admin dashboard that fetches one JSON document from the app's API on a background AsyncTask and
 * fills three pie charts from its "Table1", "Table" and "Table2" arrays. loadData checks the
 * network, creates the progressDialog field and starts the task. The task's onPostExecute builds
 * the charts on the UI thread and then dismisses that same dialog. The options menu opens the
 * other admin screens, reruns loadData, or closes this screen with finish().
 */
package com.gs.rrassociates;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminMainActivity extends AppCompatActivity {

    /**
     * Holds a new dialog on each loadData call that passes the network check; onPostExecute
     * dismisses whichever dialog the field holds when the response arrives.
     */
    ProgressDialog progressDialog;
    PieChartView pieChartViewActiveUsers ,pieChartViewAppUserRequests,pieChartViewWorkingTeam;
    /**
     * Slice colours, picked by row index modulo the array length; with seven colours the eighth
     * row (index 7) wraps back to blue.
     */
    int[] colors ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

         colors = new int[]{Color.BLUE, Color.LTGRAY, Color.GREEN, Color.GRAY,Color.CYAN,Color.DKGRAY, Color.MAGENTA};

        pieChartViewActiveUsers = (PieChartView)findViewById(R.id.piechartActiveUsers);
        pieChartViewAppUserRequests = (PieChartView)findViewById(R.id.piechartUserRequests);
        pieChartViewWorkingTeam = (PieChartView)findViewById(R.id.piechartWorkingTeam);
        // Only exceptions raised while starting the request reach this catch; failures inside the
        // background thread come back as a null result and are handled in onPostExecute.
        try
        {
            loadData();
        }
        catch (Exception ex)
        {
            if(progressDialog.isShowing()){progressDialog.dismiss();}
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_admin_main_marqueeTextMessage:
            {
                Intent intent=new Intent(this,AdminMarqueeActivity.class);
                startActivity(intent);
                return true;
            }

            case R.id.menu_admin_main_upload:
            {
                Intent intent=new Intent(this,AdminUploadActivity.class);
                startActivity(intent);
                return true;
            }
            case R.id.menu_admin_main_users:
            {
                Intent intent =new Intent(this,AdminAppUsers.class);
                startActivity(intent);
                return true;
            }
            case R.id.menu_admin_main_newUserRequests:
            {
                Intent intent =new Intent(this,AdminAppUserRequests.class);
                startActivity(intent);
                return true;
            }
            // Only closes this activity, so the user lands on whatever screen launched it; no new
            // activity is started.
            case R.id.menu_admin_main_hometosearch:{
                finish();
                return true;
            }
            case R.id.menu_admin_main_refresh:
            {
                // Refresh reruns the whole fetch with a new dialog and a new task; each chart is
                // replaced only if its part of the new response parses.
                loadData();
                return true;
            }
            case R.id.menu_admin_main_sendNotification:
            {
                Intent intent =new Intent(this,AdminNotificationActivity.class);
                startActivity(intent);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Empty body, so the back button does nothing on this screen; the menu item that calls
     * finish() is the way out.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Runs on the UI thread: it either shows an offline toast and stops, or shows a blocking
     * dialog and starts one dbManager task with the dashboard URL.
     */
    public  void loadData()
    {
        // When offline, no dialog is created and no request is sent, so the charts keep whatever
        // they showed before.
        boolean _status=new Newtwork().isNewworkAvailable(AdminMainActivity.this);
        if(_status==false)
        {
            Toast.makeText(AdminMainActivity.this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();

        }
        else {

            // Local AsyncTask: doInBackground returns the raw response body or null, and
            // onPostExecute parses it on the UI thread.
            class dbManager extends AsyncTask<String, Void, String> {
                @Override
                protected void onPostExecute(String s) {

                    // null means doInBackground hit an exception; "null\n" is a body that was the
                    // bare text null, because every line read gets a trailing newline.
                    if (s == null || s.equals("null\n")) {

                        Toast.makeText(getApplicationContext(), "Process Failed. Please Try Again.", Toast.LENGTH_LONG).show();
                        if(progressDialog.isShowing()){progressDialog.dismiss();}

                    } else {
                        try {

                            JSONObject json = new JSONObject(s);
                            // "Table1" rows need "text" and "value" keys; a value that is not an
                            // integer throws into the catch below, so this chart and the ones
                            // after it are not updated and the failure is reported.
                            JSONArray jsonArrayActiveUsers = json.getJSONArray("Table1");
                            List<SliceValue> pieDatacollection = new ArrayList<>();

                            for(int index=0;index<jsonArrayActiveUsers.length();index++)
                            {
                                JSONObject jsonObject2 = jsonArrayActiveUsers.getJSONObject(index);
                                String dispalyText = jsonObject2.getString("text").toString();
                                String _Value=jsonObject2.getString("value").toString();
                                // For a row with text "Active" and value "12", this adds a slice
                                // of size 12 labelled "Active\n (12)".
                                pieDatacollection.add( new SliceValue(Integer.parseInt(_Value), colors[index%colors.length]).setLabel(dispalyText+"\n ("+_Value+")"));

                            }

                            PieChartData pieChartData = new PieChartData(pieDatacollection);
                            pieChartData.setHasLabels(true);
                            pieChartData.setValueLabelBackgroundEnabled(false);
                            pieChartViewActiveUsers.setPieChartData(pieChartData);


                            //region Working Team
                            List<SliceValue> pieData1Collection = new ArrayList<>();
                            // "Table" rows use the keys "Date" and "count" instead of "text" and
                            // "value", and their label has no space before the parenthesis.
                            JSONArray jsonArrayWorkingTeam = json.getJSONArray("Table");
                            for(int index=0;index<jsonArrayWorkingTeam.length();index++)
                            {
                                JSONObject jsonObject2 = jsonArrayWorkingTeam.getJSONObject(index);
                                String dispalyText = jsonObject2.getString("Date").toString();
                                String _Value=jsonObject2.getString("count").toString();

                                pieData1Collection.add( new SliceValue(Integer.parseInt(_Value), colors[index%colors.length]).setLabel(dispalyText+"\n("+_Value+")"));

                            }
                            PieChartData workingTeamData = new PieChartData(pieData1Collection);
                            workingTeamData.setHasLabels(true);
                            workingTeamData.setValueLabelBackgroundEnabled(false);
                            pieChartViewWorkingTeam.setPieChartData(workingTeamData);

                            //endregion

                            //region UserRequests
                            List<SliceValue> pieData2Collection = new ArrayList<>();
                            // Filled last, so a parse failure in either earlier array leaves this
                            // chart as it was.
                            JSONArray jsonArrayUserRequests = json.getJSONArray("Table2");
                            for(int index=0;index<jsonArrayUserRequests.length();index++)
                            {
                                JSONObject jsonObject2 = jsonArrayUserRequests.getJSONObject(index);
                                String dispalyText = jsonObject2.getString("text").toString();
                                String _Value=jsonObject2.getString("value").toString();
                                pieData2Collection.add( new SliceValue(Integer.parseInt(_Value), colors[index%colors.length]).setLabel(dispalyText+"\n ("+_Value+")"));
                            }
                            PieChartData userRequestsData = new PieChartData(pieData2Collection);
                            userRequestsData.setHasLabels(true);
                            userRequestsData.setValueLabelBackgroundEnabled(false);
                            pieChartViewAppUserRequests.setPieChartData(userRequestsData);

                            //endregion
                        } catch (Exception ex) {
                            Toast.makeText(getApplicationContext(), "Process Failed. Please Try Again.", Toast.LENGTH_LONG).show();
                        }
                        // Runs whether parsing succeeded or not; a parse error leaves any chart
                        // already set in place.
                        if(progressDialog.isShowing()){progressDialog.dismiss();}
                    }
                }

                @Override
                protected String doInBackground(String... params) {
                    // Reads the whole body line by line and adds "\n" after each line, so a
                    // non-empty result always ends in a newline. Any exception is printed and null
                    // is returned, and the finally block disconnects on every path.
                    URL url = null;
                    String line = "";
                    HttpURLConnection httpURLConnection = null;
                    try {
                        // params[0] is the single URL passed to execute below.
                        url = new URL(params[0]);
                        httpURLConnection = (HttpURLConnection) url.openConnection();
                        InputStream inputStream = httpURLConnection.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuffer stringBuffer = new StringBuffer();

                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuffer.append(line + "\n");
                        }
                        bufferedReader.close();
                        return stringBuffer.toString();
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

            dbManager dbManager = new dbManager();
            // Shown before execute and not cancelable, so the screen stays blocked until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Easy Recovery");
            progressDialog.setMessage("Loading....");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The query string is appended directly to getApiUrlForApp(), so that base must
            // already end where parameters can follow.
            dbManager.execute(new _genFun().getApiUrlForApp() + "operation=SELECT&queryCode=APP_DASHBOARD&arg1=1");
        }
    }

}
