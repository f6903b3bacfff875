/*
 * Admin screen for the agency's five notification texts, its list of users to log out, and two
 * flags about list uploads. Most of this is stored under AjencyNotification/<agencylogincode> in
 * Firebase Realtime Database, with two upload timestamps under Ajency/<agencylogincode>.
 * loadNotifications runs when the menu is created and on refresh, and attaches a listener that
 * fills the fields. updateNotifications writes every field back, stamped with the login code that
 * getLoginCode reads from the local SQLite user table. notificationsRef and notificationsListener
 * track the live listener so it is swapped on reload and removed in onDestroy.
 */
package com.gs.rrassociates;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;

public class AdminNotificationActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    /**
     * Read only in updateNotifications to decide which timestamps to write; nothing here sets them
     * from the database.
     */
    CheckBox chkImmediatelyDisplayNotifications,chkNewListUploadNotivication;
    TextView txtViewUpdatedByUserId;
    EditText txtNotification1, txtNotification2, txtNotification3, txtNotification4, txtNotification5,txtLogoutUsers;
    Button btnUpdateNotification;
    DatabaseReference notificationsRef;
    ValueEventListener notificationsListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_notification);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressDialog=new ProgressDialog(this);
        chkImmediatelyDisplayNotifications = (CheckBox)findViewById(R.id.chkImmediatelyDisplayNotifications);
        chkNewListUploadNotivication = (CheckBox)findViewById(R.id.chkNewListUploadNotivication);

        txtViewUpdatedByUserId = (TextView)findViewById(R.id.txtViewNotificationLastUpdatedBy);

        txtNotification1 = (EditText)findViewById(R.id.txtNotification1);
        txtNotification2 = (EditText)findViewById(R.id.txtNotification2);
        txtNotification3 = (EditText)findViewById(R.id.txtNotification3);
        txtNotification4 = (EditText)findViewById(R.id.txtNotification4);
        txtNotification5 = (EditText)findViewById(R.id.txtNotification5);

        txtLogoutUsers = (EditText)findViewById(R.id.txtImmediatelyLogoutUsers);
        btnUpdateNotification = (Button)findViewById(R.id.btnUpdateNotifications);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // notificationsRef is assigned with notificationsListener in loadNotifications, so a
        // non-null listener implies a set reference.
        if (notificationsListener != null) {
            notificationsRef.removeEventListener(notificationsListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_notification, menu);
        // Runs whenever the menu is created and again on refresh; each call replaces the
        // persistent listener.
        loadNotifications();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_admin_notification_homeActivityAdminMain:
            {
                finish();
                return true;
            }
            case R.id.menu_admin_notification_refresh:
            {
                loadNotifications();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateNotifications(View view)
    {
        boolean _status=new Newtwork().isNewworkAvailable(AdminNotificationActivity.this);
        if(_status==false)
        {
            Toast.makeText(AdminNotificationActivity.this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
        }
        else {
            // Dismiss-then-show lets the one shared dialog be retitled whatever its current state.
            progressDialog.dismiss();
            progressDialog.setTitle("Updating...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Calendar.MONTH is zero-based, hence the +1. Month and day are unpadded while hour
            // and minute get two digits, so month index 2 prints as 3 and 9:07 prints as 09:07.
            // Both strings come from the same instant; the second drops the "Date-" and "Time-"
            // labels.
            Calendar c = Calendar.getInstance();
            int _year = c.get(Calendar.YEAR);
            int _month = c.get(Calendar.MONTH);
            int _day = c.get(Calendar.DAY_OF_MONTH);
            int _hour = c.get(Calendar.HOUR_OF_DAY);
            int _minute = c.get(Calendar.MINUTE);
            String _dateTime = "Date-" + _year + ":" + (_month + 1) + ":" + _day + " :: " + "Time-" + String.format("%02d:%02d", _hour, _minute);
            String _intimationDateTime = _year + ":" + (_month + 1) + ":" + _day + " :: " + String.format("%02d:%02d", _hour, _minute);

            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            DatabaseReference databaseReference = firebaseDatabase.getReference();
            String _result = "";
            try {
                // When checked, the same labelled timestamp goes to four nodes: ListDate_User and
                // ListDate_Admin under AjencyNotification, and Admin_ListUploadDateTime and
                // ListUploadDateTime under Ajency.
                if(chkNewListUploadNotivication.isChecked()==true) {
                    databaseReference.child("AjencyNotification").child(new _genFun().agencylogincode).child("ListDate_User").setValue(_dateTime.toString());
                    databaseReference.child("AjencyNotification").child(new _genFun().agencylogincode).child("ListDate_Admin").setValue(_dateTime.toString());

                    databaseReference.child("Ajency").child(new _genFun().agencylogincode).child("Admin_ListUploadDateTime").setValue(_dateTime.toString());
                    databaseReference.child("Ajency").child(new _genFun().agencylogincode).child("ListUploadDateTime").setValue(_dateTime.toString());
                }
                if(chkImmediatelyDisplayNotifications.isChecked()==true)
                {
                    // When unchecked, _intimation is not written and keeps its previous value.
                    databaseReference.child("AjencyNotification").child(new _genFun().agencylogincode).child("_intimation").setValue(_intimationDateTime.toString());
                }

                // These seven writes run on every update whatever the checkboxes say; an empty box
                // stores an empty string over the old text. setValue queues each write, so the
                // catch sees only exceptions thrown while queuing, not failures on the server.
                databaseReference.child("AjencyNotification").child(new _genFun().agencylogincode).child("Notification1").setValue(txtNotification1.getText().toString());
                databaseReference.child("AjencyNotification").child(new _genFun().agencylogincode).child("Notification2").setValue(txtNotification2.getText().toString());
                databaseReference.child("AjencyNotification").child(new _genFun().agencylogincode).child("Notification3").setValue(txtNotification3.getText().toString());
                databaseReference.child("AjencyNotification").child(new _genFun().agencylogincode).child("Notification4").setValue(txtNotification4.getText().toString());
                databaseReference.child("AjencyNotification").child(new _genFun().agencylogincode).child("Notification5").setValue(txtNotification5.getText().toString());
                // Records who saved last; getLoginCode returns an empty string when the local
                // table has no rows.
                databaseReference.child("AjencyNotification").child(new _genFun().agencylogincode).child("UpdatedBy").setValue(getLoginCode().toString());
                databaseReference.child("AjencyNotification").child(new _genFun().agencylogincode).child("LogoutUsers").setValue(txtLogoutUsers.getText().toString());
                _result = "Notification Successfully Updated.";

            } catch (Exception ex) {
                _result = "Failed." + ex.getMessage().toString();
            }

            progressDialog.dismiss();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Easy Recovery");
            alert.setMessage(_result);
            alert.setCancelable(false);
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog locationdilog = alert.create();
            locationdilog.show();
        }
    }

    /**
     * Opens the user-information database, queries loginCode from tblUserInfo and returns the
     * first row's trimmed value, or "" when the query returns no rows. The cursor and database are
     * closed on both paths before returning.
     */
    public  String getLoginCode()
    {
        String loginCode="";
        Cursor crs;
        SQLiteDatabase sq = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        crs = sq.rawQuery("Select loginCode from  tblUserInfo", null);
        // The count is taken from the cursor and then it is moved back to the first row; with
        // several rows, only the first one the query returns is used.
        crs.moveToLast();
        int count= crs.getCount();
        crs.moveToFirst();
        if(count>0) {
            loginCode = crs.getString(crs.getColumnIndex("loginCode")).toString().trim();
            crs.close();
            sq.close();
            return loginCode;
        }
        else
        {
            crs.close();
            sq.close();
            return loginCode;
        }
    }


    public void loadNotifications()
    {
        progressDialog.dismiss();
        progressDialog.setTitle("Uploading");
        progressDialog.setCancelable(false);
        progressDialog.show();

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference("AjencyNotification");

        // Persistent listener: every later change to this agency node refills the fields, even
        // while they are being edited. The one attached before is removed first, and the last one
        // when the screen is destroyed.
        if (notificationsListener != null) {
            notificationsRef.removeEventListener(notificationsListener);
        }
        // The listener fires once now and again on every later change to this node, overwriting
        // whatever the admin is typing.
        notificationsRef = databaseReference.child(new _genFun().agencylogincode);
        notificationsListener = notificationsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Children are matched by key. Any other key, such as ListDate_User or
                // _intimation, is ignored, and a missing key leaves its field unchanged.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                    if (ds.getKey().toString().equals("Notification1")) {
                        txtNotification1.setText(ds.getValue(String.class));
                    } else if (ds.getKey().toString().equals("Notification2")) {
                        txtNotification2.setText(ds.getValue(String.class));
                    } else if (ds.getKey().toString().equals("Notification3")) {
                        txtNotification3.setText(ds.getValue(String.class));
                    } else if (ds.getKey().toString().equals("Notification4")) {
                        txtNotification4.setText(ds.getValue(String.class));
                    } else if (ds.getKey().toString().equals("Notification5")) {
                        txtNotification5.setText(ds.getValue(String.class));
                    }
                    else if (ds.getKey().toString().equals("UpdatedBy")) {
                        // Fills a read-only TextView, so the UpdatedBy value is shown but cannot
                        // be edited.
                        txtViewUpdatedByUserId.setText(ds.getValue(String.class));
                    }
                    else if (ds.getKey().toString().equals("LogoutUsers")) {
                        txtLogoutUsers.setText(ds.getValue(String.class));
                    }
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
            }

        });



        // Runs before the first data arrives, so the dialog closes at once; onDataChange never
        // dismisses it.
        progressDialog.dismiss();
    }
}
