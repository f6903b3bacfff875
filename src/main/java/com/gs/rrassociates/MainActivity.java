/*
 * Runs the main search screen: the user types a registration number in two parts, or a chassis
 * number, and the matches from the downloaded list database appear in a two-column list whose
 * cells open a detail screen. Each keystroke goes through checkSearchConditions, which checks the
 * recharge days, today's login and the input length, and then searchNumber, which queries
 * db_Helper_List and fills the adapter. Realtime Database listeners, attached when the options
 * menu is built, show or hide the new-list and notification menu items by comparing remote values
 * with the first row of tblLocalInfo. The same listeners update the marquee text and send users
 * back to LoginActivity.
 */
package com.gs.rrassociates;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.Calendar;

/**
 * Activity that owns the search fields, the result list and the two Firebase listeners; the
 * listeners are removed in onDestroy.
 */
public class MainActivity extends AppCompatActivity {

    EditText txtsearch_partI, txtsearch_partII;

    TextView txtMessage, txtMarquee;
    ListView searchList;
    /**
     * Left and right column values handed to CustAdpt; they are rebuilt as new arrays on each
     * search, and both have the same length.
     */
    String[] arCol1, arCol2;

    /**
     * Created lazily for chassis searches but replaced with a new instance on each number search;
     * its res cursor and totalRecord hold the last query's rows.
     */
    db_Helper_List db_helper_list;
    SQLiteDatabase dbUserInfo;
    /**
     * Set by getDayLeft from tblLocalInfo and compared with today's date by isTodayLogedIn, so
     * getDayLeft must run before that check.
     */
    String loginDate="";
    CheckBox chkbyChasisnumber;
    MenuItem listDownLoadNotification,menuItemintimation;
    ImageView btnSearch;
    /**
     * Latest _intimation value from Firebase, saved as intimationDateTime when the user confirms
     * the notification dialog.
     */
    String intimationNewValue="";
    /**
     * Latest list-upload value from Firebase, saved as the viewed marker when the user confirms
     * the new-list dialog.
     */
    String listdownloaddatetimeNotificationViewed_Value = "";
    /**
     * Stays 0 until getDayLeft parses tblLocalInfo; -1 means the value could not be read and sends
     * searches and list downloads to RechargeActivity.
     */
    int countdayLeft=0;
    /**
     * Request code for the detail screen; onActivityResult shows the keyboard again only for this
     * code.
     */
    int LAUNCH_SECOND_ACTIVITY=1;
    /**
     * Set while searchNumber empties both fields, so the text watchers it triggers do not start a
     * second search.
     */
    boolean clearingSearchText=false;
    /**
     * References and listeners are kept together so that each can be detached again from the same
     * node it was attached to.
     */
    DatabaseReference notificationRef, notificationActivitiesRef;
    ValueEventListener notificationListener, notificationActivitiesListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Opened once here and also reopened by isUserType_Admin and GetUserType, which assign the
        // new handle to this field.
        dbUserInfo=openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);
        txtMessage = findViewById(R.id.lblBlance_message);
        txtMessage.setText("");
        searchList = findViewById(R.id.mainActivity_searchList);
        chkbyChasisnumber = findViewById(R.id.checkbox_searchbychasisno);
        txtsearch_partI = findViewById(R.id.txtsearch_partI);
        txtsearch_partII = findViewById(R.id.txtsearch_partII);
        btnSearch = findViewById(R.id.btnSearch);
        txtMarquee = findViewById(R.id.marqueeText);
        txtMarquee.setText("");

        // The menu does not exist yet at this point; onCreateOptionsMenu later assigns both items
        // from the inflated menu.
        listDownLoadNotification= findViewById(R.id.menu_Main_listdownloadNotification);
        menuItemintimation= findViewById(R.id.menu_Main_intimation);


        // Both fields share the same path: any change runs the checks, and only input that passes
        // them reaches a query.
        txtsearch_partI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (checkSearchConditions()) {
                    searchNumber();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        txtsearch_partII.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (checkSearchConditions()) {
                    searchNumber();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // The index is built only when the downloaded list database already exists; any failure
        // here is ignored and the screen opens without it.
        try {
            String db_path = getDatabasePath("EasyRecovery.db").getPath();
            File dbFile = new File(db_path);

            if (dbFile.exists()) {
                new db_Helper_List(this).createIndex();
            }

        } catch (Exception e) {
        }




    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the detail screen brings the keyboard back so the next number can be
        // typed at once.
        super.onActivityResult(requestCode, resultCode, data);if(requestCode==LAUNCH_SECOND_ACTIVITY){
            showKeyboard();
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each listener is detached from the reference it was added to, so no callbacks reach this
        // screen after it is destroyed.
        if (notificationListener != null) {
            notificationRef.removeEventListener(notificationListener);
        }
        if (notificationActivitiesListener != null) {
            notificationActivitiesRef.removeEventListener(notificationActivitiesListener);
        }
    }

    /**
     * Watches the list-upload marker for this agency and user type and shows the new-list menu
     * item only while that marker differs from both stored local values.
     */
    public void notification() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef;

        // ADMIN, USER and USERL1 each read their own child, and anything else reads
        // ListUploadDateTimeL2; GetUserType returns USER when no user row exists.
        String UserType = GetUserType();
        if(UserType.equals("ADMIN")){
            myRef=database.getReference().child("Ajency").child(new _genFun().agencylogincode).child("Admin_ListUploadDateTime");
        }else if(UserType.equals("USER")){
            myRef=database.getReference().child("Ajency").child(new _genFun().agencylogincode).child("ListUploadDateTime");
        }else if(UserType.equals("USERL1")){
            myRef=database.getReference().child("Ajency").child(new _genFun().agencylogincode).child("ListUploadDateTimeL1");
        }else{
            myRef=database.getReference().child("Ajency").child(new _genFun().agencylogincode).child("ListUploadDateTimeL2");
        }


        // Read from the database. The listener attached before (the menu was built again) is
        // removed first, and the last one when the screen is destroyed.
        if (notificationListener != null) {
            notificationRef.removeEventListener(notificationListener);
        }
        notificationRef = myRef;
        notificationListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                String value = dataSnapshot.getValue(String.class);
                listdownloaddatetimeNotificationViewed_Value=value;

                // Only the first row of tblLocalInfo is read; getCount decides whether it exists,
                // and the two moves leave the cursor on that row.
                Cursor csrTemp1 = dbUserInfo.rawQuery("Select * from  tblLocalInfo", null);
                csrTemp1.moveToLast();
                int totalNumberOfRecord1 = csrTemp1.getCount();
                csrTemp1.moveToFirst();

                // With an empty table these markers keep their defaults, so a remote value that is
                // not one of them leaves the menu item visible.
                String listdownloaddatetime = "***";
                String listdownloaddatetimeNotificationViewed="***";


                if (totalNumberOfRecord1 > 0) {
                    listdownloaddatetime = csrTemp1.getString(csrTemp1.getColumnIndex("listdownloaddatetime")).toString().trim();
                    listdownloaddatetimeNotificationViewed=csrTemp1.getString(csrTemp1.getColumnIndex("listdownloaddatetimeNotificationViewed")).toString().trim();
                }
                csrTemp1.close();

                try {
                    // The item hides when the remote value matches either the last downloaded list
                    // or the value already viewed. For example, after the user confirms the dialog
                    // the viewed marker equals the remote value, and the item stays hidden until
                    // Firebase holds a new one.
                    if (listdownloaddatetime.equals(value)||listdownloaddatetimeNotificationViewed.equals(value)) {
                        listDownLoadNotification.setEnabled(false);
                        listDownLoadNotification.setVisible(false);
                    } else {
                        listDownLoadNotification.setEnabled(true);
                        listDownLoadNotification.setVisible(true);
                    }
                } catch (Exception e) {
                    // Reached when the menu item is not available, for example before the menu has
                    // been assigned.
                    Toast.makeText(MainActivity.this, "##055", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
            }
        });
    }

    /**
     * Watches this agency's node under AjencyNotification and acts on three of its children: the
     * marquee text, forced logout and the _intimation marker.
     */
    public void notificationActivities() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("AjencyNotification");
        // As in notification(): one listener at a time, removed when the screen is destroyed.
        if (notificationActivitiesListener != null) {
            notificationActivitiesRef.removeEventListener(notificationActivitiesListener);
        }
        notificationActivitiesRef = myRef.child( new _genFun().agencylogincode  );
        notificationActivitiesListener = notificationActivitiesRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Reads the first tblLocalInfo row for the stored intimation marker, defaulting to
                // placeholder values when the table is empty.
                Cursor csrTemp1 = dbUserInfo.rawQuery("Select * from  tblLocalInfo", null);
                csrTemp1.moveToLast();
                int totalNumberOfRecord1 = csrTemp1.getCount();
                csrTemp1.moveToFirst();

                String intimationDateTime = "***";
                String intimationViewed = "*";

                if (totalNumberOfRecord1 > 0) {
                    intimationDateTime = csrTemp1.getString(csrTemp1.getColumnIndex("intimationDateTime")).toString().trim();
                    intimationViewed = csrTemp1.getString(csrTemp1.getColumnIndex("intimationViewed")).toString().trim().toUpperCase();
                }
                csrTemp1.close();
                for ( DataSnapshot npsnapshot : dataSnapshot.getChildren() ) {
                    // These children are skipped here; every other key is checked against the
                    // three names below, and any key that matches none of them is ignored.
                    if (npsnapshot.getKey().toString().equals("Notification1") || npsnapshot.getKey().toString().equals("Notification2") || npsnapshot.getKey().toString().equals("Notification3") || npsnapshot.getKey().toString().equals("Notification4") || npsnapshot.getKey().toString().equals("Notification5") || npsnapshot.getKey().toString().equals("UpdatedBy")) {
                    } else {

                        if(npsnapshot.getKey().toString().equals("MarqueeMessage")){
                            try {
                                txtMarquee.setText(npsnapshot.getValue().toString());
                                // A marquee TextView scrolls only while it is selected, so
                                // selecting it starts the scrolling.
                                txtMarquee.setSelected(true);

                            } catch (Exception e) {

                            }

                        }else if(npsnapshot.getKey().toString().equals("LogoutUsers")){
                            // The checks run in order: LOGOUTALLUSER logs out everyone except
                            // admins, LOGOUTAGENCY logs out every user including admins, and a
                            // value containing this user's login code logs out only that user.
                            // Each marks the local status LOGOUT before opening LoginActivity.
                            if (npsnapshot.getValue().toString().contains("LOGOUTALLUSER")) {
                                if (!isUserType_Admin()) {
                                    updateTodayLoginStatus();
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }

                            } else if (npsnapshot.getValue().toString().contains("LOGOUTAGENCY")) {
                                updateTodayLoginStatus();
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (npsnapshot.getValue().toString().contains(getLoginCode())) {
                                updateTodayLoginStatus();
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }


                        }else if (npsnapshot.getKey().toString().equals("_intimation")) {
                            String value = npsnapshot.getValue(String.class).toString();
                            intimationNewValue=value;
                            // Same rule as the list marker: the notification item is shown only
                            // while the remote value differs from the stored intimationDateTime.
                            if (intimationDateTime.equals(npsnapshot.getValue(String.class))) {
                                menuItemintimation.setEnabled(false);
                                menuItemintimation.setVisible(false);
                            } else {
                                menuItemintimation.setEnabled(true);
                                menuItemintimation.setVisible(true);
                            }


                        }

                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Only hides the keyboard when some view holds focus, since the window token comes from that
     * view.
     */
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with a forced show, so it opens even if no field has just
        // gained focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The items are taken by position, so the first two entries of menu_main must stay the
        // new-list and notification items; both listeners are attached only after the items are
        // assigned, because the callbacks change them.
        listDownLoadNotification = menu.getItem(0);
        menuItemintimation= menu.getItem(1);
        notification();
        notificationActivities();
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_Main_listdownloadNotification) {
            // Confirming hides the item, stores the latest remote value as viewed so
            // notification() keeps it hidden, and opens the download screen; the dialog cannot be
            // dismissed without pressing Ok.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Easy Recovery");
            builder.setMessage( "New List Available.");
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            listDownLoadNotification.setEnabled(false);
                            listDownLoadNotification.setVisible(false);


                            SQLiteDatabase myindb;
                            // A separate handle opened and closed just for this update; the update
                            // touches every row of tblLocalInfo.
                            myindb = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);

                            myindb.execSQL("Update tblLocalInfo set listdownloaddatetimeNotificationViewed=?", new Object[]{String.valueOf(listdownloaddatetimeNotificationViewed_Value)});
                            myindb.close();
                            startActivity(new Intent(MainActivity.this, DownloadActivity.class));
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();

            return true;
        }

        if (id == R.id.menu_Main_intimation) {
            // Same sequence as the new-list dialog, but the stored value is intimationDateTime and
            // the target is IntimationActivity.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Easy Recovery");
            builder.setMessage( "Notification for you.");
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            menuItemintimation.setEnabled(false);
                            menuItemintimation.setVisible(false);


                            SQLiteDatabase myindb;
                            myindb = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);

                            myindb.execSQL("Update tblLocalInfo set intimationDateTime=?", new Object[]{intimationNewValue});
                            myindb.close();
                            startActivity(new Intent(MainActivity.this, IntimationActivity.class));
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();

            return true;
        }




        switch (item.getItemId()) {
            case R.id.menu_main_downloadlist:
                // Downloading is allowed while the days left are zero or more; a negative count,
                // which also covers unreadable data, goes to recharge. Before getDayLeft has run,
                // the count is still 0 and passes.
                if(countdayLeft>=0) {
                    startActivity(new Intent(MainActivity.this, DownloadActivity.class));

                }else{
                    startActivity(new Intent(MainActivity.this, RechargeActivity.class));
                }
                return true;
            case R.id.menu_main_RechargeStatus:
                startActivity(new Intent(MainActivity.this, RechargeActivity.class));
                return true;
            case R.id.menu_main_notifications:
                startActivity(new Intent(MainActivity.this, IntimationActivity.class));

                return true;
            case R.id.menu_main_userRepoList:
                startActivity(new Intent(MainActivity.this, VahanInventoryListActivity.class));
                return true;

            case R.id.menu_main_logout:
                // Marks the local status LOGOUT before returning to the login screen, matching the
                // remote logout paths.
                updateTodayLoginStatus();
                Intent login = new Intent(getApplicationContext(), LoginActivity.class);
                login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(login);
                return true;

            case R.id.menu_main_userprofile:
                startActivity(new Intent(MainActivity.this, UserProfileActivity.class));
                return true;
            case R.id.menu_main_admin:
                // Only users whose stored type is ADMIN reach the admin login; others see a toast.
                if (isUserType_Admin()) {
                    startActivity(new Intent(MainActivity.this, AdminLoginActivity.class));
                } else {
                    Toast.makeText(this, "Oops! This option disabled for you.", Toast.LENGTH_LONG).show();
                }

                return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the trimmed loginCode from the first tblUserInfo row, or an empty string when the
     * table has no rows, using its own database handle that it closes before returning.
     */
    public String getLoginCode() {

        SQLiteDatabase myindb;
        myindb = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);
        Cursor curs = myindb.rawQuery("Select loginCode from  tblUserInfo", null);
        curs.moveToLast();
        int x = curs.getCount();
        curs.moveToFirst();

        String userId = "";

        if (x > 0) {
            userId = curs.getString(curs.getColumnIndex("loginCode")).toString().trim();

        }
        curs.close();
        myindb.close();
        return userId;
    }

    public void updateTodayLoginStatus() {
        // Applies to every row of tblLocalInfo.
        dbUserInfo.execSQL("update tblLocalInfo set todayLoginStatus='LOGOUT'");
    }

    /**
     * Reads the first tblLocalInfo row, returns the label shown above the list and, as a side
     * effect, sets countdayLeft and loginDate for the later checks.
     */
    public String getDayLeft() {
        Cursor curs = dbUserInfo.rawQuery("Select * from  tblLocalInfo", null);
        curs.moveToLast();
        int x = curs.getCount();
        curs.moveToFirst();

        String dayLeft = "#";

        if (x > 0) {
            try {
                // A missing or non-numeric dayLeft throws here, and the catch sets the count to -1
                // so that the next search check redirects to recharge.
                countdayLeft = Integer.parseInt(curs.getString(curs.getColumnIndex("dayLeft")).toString().trim());
                dayLeft = curs.getString(curs.getColumnIndex("dayLeft")).toString().trim() + "\nDay Left";
                loginDate = curs.getString(curs.getColumnIndex("loginDate")).toString().trim();
            } catch (Exception e) {
                countdayLeft = -1;
                dayLeft = "error";
                loginDate = "2020-10-09";
            }

        }

        // Five days or fewer, including the -1 error value, turns the message red.
        if (countdayLeft <= 5) {
            txtMessage.setTextColor(Color.RED);
        }
        // A count of 33 or more is treated as a wrong recharge start: an alert is shown and the
        // activity is finished.
        if (countdayLeft >= 33) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Easy Recovery");
            builder.setMessage( "Something wrong with recharge pack. Please check your recharge starting date");
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
            finish();
        }
        return dayLeft;
    }

    /**
     * True only when the first tblUserInfo row exists and its userType, trimmed and upper-cased,
     * is ADMIN; an empty table gives false.
     */
    public boolean isUserType_Admin() {
        String UserType = "";

        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);
        Cursor curs = dbUserInfo.rawQuery("Select userType from  tblUserInfo", null);
        curs.moveToLast();
        int x = curs.getCount();
        curs.moveToFirst();


        if (x > 0) {


            UserType = curs.getString(curs.getColumnIndex("userType")).toString().trim().toUpperCase();
            if (UserType.equals("ADMIN")) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Maps the stored type to one of four names: ADMIN, USER and USERL1 as stored, any other
     * non-empty value to USERL2, and an empty table to USER.
     */
    public String GetUserType() {
        String UserType = "";

        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), Context.MODE_PRIVATE, null);
        Cursor curs = dbUserInfo.rawQuery("Select userType from  tblUserInfo", null);
        curs.moveToLast();
        int x = curs.getCount();
        curs.moveToFirst();


        if (x > 0) {


            UserType = curs.getString(curs.getColumnIndex("userType")).toString().trim().toUpperCase();
            if (UserType.equals("ADMIN")) {
                return "ADMIN";
            } else if (UserType.equals("USER")) {
                return "USER";
            }else if (UserType.equals("USERL1")) {
                return "USERL1";
            } else {
                return "USERL2";
            }
        }
        return "USER";
    }

    /**
     * Clearing both fields fires the text watchers, whose checks fail on empty input and reset the
     * list. In chassis mode only the second field is used, so the first is disabled and its hint
     * removed.
     */
    public void checkboxclicked(View view) {
        if (chkbyChasisnumber.isChecked()) {
            txtsearch_partII.setText("");
            txtsearch_partI.setText("");
            txtsearch_partI.setEnabled(false);
            txtsearch_partI.setHint("");
            txtsearch_partII.requestFocus();


        } else {
            txtsearch_partII.setText("");
            txtsearch_partI.setText("");
            txtsearch_partI.setEnabled(true);
            txtsearch_partI.setHint("XXXX");
            txtsearch_partII.requestFocus();
        }
    }

    public boolean isTodayLogedIn() {
        Calendar calendar = Calendar.getInstance();
        // Month and day are not zero-padded, so loginDate matches only if it was stored in the
        // same unpadded year-month-day form.
        String today = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);

        if (loginDate.equals(today)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decides whether the current input may be searched; every failed check also clears the result
     * list, while the redirects return before doing so.
     */
    public boolean checkSearchConditions() {
        // Uses the count from the previous getDayLeft call, so an unreadable value is caught on
        // the next keystroke.
        if (countdayLeft < 0) {
            startActivity(new Intent(MainActivity.this, RechargeActivity.class));
            return false;
        }

        // The test holds for any text, so getDayLeft runs on every check and refreshes the label,
        // countdayLeft and loginDate before the login-date check below.
        if (txtMessage.getText().toString().endsWith("")) {
            txtMessage.setText(getDayLeft());
        }

        // A login date other than today sends the user back to LoginActivity instead of searching.
        if (!isTodayLogedIn()) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return false;
        }


        // Chassis mode needs at least 4 characters in the second field. Number mode needs 4 in
        // either field or at least 2 in both, so for example 2 and 3 characters pass, while 3 and
        // 1 do not.
        if (chkbyChasisnumber.isChecked()) {
            if (txtsearch_partII.getText().toString().length() >= 4) {
                return true;
            }
        } else {
            if (txtsearch_partI.getText().toString().length() >= 4) {
                return true;
            } else if (txtsearch_partII.getText().toString().length() >= 4) {
                return true;
            } else if (txtsearch_partI.getText().toString().length() >= 2 && txtsearch_partII.getText().toString().length() >= 2) {
                return true;
            }

        }


        arCol1 = new String[0];
        arCol2 = new String[0];

        CustAdpt adpt = new CustAdpt(MainActivity.this, arCol1, arCol2);
        searchList.setAdapter(adpt);

        return false;
    }

    /**
     * Runs the query that matches the active mode and fields, fills arCol1 and arCol2 from
     * db_helper_list.res, and installs a new adapter.
     */
    public void searchNumber() {
        // Clearing both fields after a two-part search must not start another search.
        if (clearingSearchText) {
            return;
        }
        String currentDBPath = getDatabasePath("EasyRecovery.db").getPath();
        File dbFile = new File(currentDBPath);
        // Without the downloaded list file there is nothing to query, so the user is asked to
        // download it.
        if (!dbFile.exists()) {
            Toast.makeText(this, "Please download list.", Toast.LENGTH_SHORT).show();
            return;
        }

        arCol1 = new String[0];
        arCol2 = new String[0];

        if (chkbyChasisnumber.isChecked()) {
            int n = 0;

            if (db_helper_list == null) {
                db_helper_list = new db_Helper_List(this);
            }
            try {
                // Chassis search matches the text anywhere in col_05 and puts the chassis number
                // on the left and its registration number on the right, one row per match. Single
                // quotes are doubled so that a typed apostrophe stays inside the SQL string
                // literal.
                db_helper_list.searchNumber("select col_05, number from tblNumber where col_05  like'%" + txtsearch_partII.getText().toString().trim().replace("'", "''") + "%' order by col_05");
            } catch (Exception e) {
                Toast.makeText(this, "Something wrong. Please re-download list", Toast.LENGTH_LONG).show();
                return;
            }
            n = db_helper_list.totalRecord;
            arCol1 = new String[n];
            arCol2 = new String[n];

            if (n <= 0) {
                Toast.makeText(MainActivity.this, "No data found.", Toast.LENGTH_LONG).show();
            }
            for (int i = 0; i < n; i++) {
                arCol1[i] = db_helper_list.res.getString(0);
                arCol2[i] = db_helper_list.res.getString(1);
                db_helper_list.res.moveToNext();
            }

        } else {

            // Reached when both fields are empty in number mode: shows an empty list and asks for
            // input.
            if (txtsearch_partI.getText().toString().equals("") && txtsearch_partII.getText().toString().equals("")) {
                CustAdpt adpt = new CustAdpt(MainActivity.this, arCol1, arCol2);
                searchList.setAdapter(adpt);
                Toast.makeText(MainActivity.this, "Enter number to search.", Toast.LENGTH_LONG).show();
                return;
            }
            int i, j, n;
            db_helper_list = new db_Helper_List(MainActivity.this);

            if (txtsearch_partI.getText().toString().equals("")) {
                try {
                    // A second part alone matches number endings, a first part alone matches
                    // beginnings, and both together match a first-part prefix followed by anything
                    // and ending in the second part.
                    db_helper_list.searchNumber("select DISTINCT number from tblNumber where number like'%" + txtsearch_partII.getText().toString().trim().replace("'", "''") + "' order by number ");
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Something wrong. Please re-download list", Toast.LENGTH_LONG).show();
                    return;
                }

                // Clearing the field fires its watcher; with both fields now empty the checks
                // fail, so no second search starts.
                txtsearch_partII.setText("");
                txtsearch_partII.requestFocus();
            } else if (txtsearch_partII.getText().toString().equals("")) {
                try {
                    db_helper_list.searchNumber("select DISTINCT number from tblNumber where number like'" + txtsearch_partI.getText().toString().trim().replace("'", "''") + "%' order by number ");
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Something wrong. Please re-download list", Toast.LENGTH_LONG).show();
                    return;
                }

                txtsearch_partI.setText("");
                txtsearch_partI.requestFocus();
            } else {
                try {
                    db_helper_list.searchNumber("select DISTINCT number from tblNumber where number like'" + txtsearch_partI.getText().toString().trim().replace("'", "''") + "%" + txtsearch_partII.getText().toString().trim().replace("'", "''") + "' order by number ");
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Something wrong. Please re-download list", Toast.LENGTH_LONG).show();
                    return;
                }

                // Here one field still holds text while the other is cleared, so the watcher's
                // checks could pass; the flag makes the resulting searchNumber call return at
                // once.
                clearingSearchText = true;
                txtsearch_partII.setText("");
                txtsearch_partI.setText("");
                clearingSearchText = false;
                txtsearch_partII.requestFocus();

            }

            // Split the results into two columns: first half left, second half right
            n = (db_helper_list.totalRecord + (db_helper_list.totalRecord % 2)) / 2;
            arCol1 = new String[n];
            arCol2 = new String[n];

            if (n <= 0) {
                Toast.makeText(MainActivity.this, "No data found.", Toast.LENGTH_LONG).show();
            }
            j = 0;
            int k = 0;

            for (i = 0; i < db_helper_list.totalRecord; i++) {

                // The first n records fill the left column in order and the rest fill the right,
                // so the list reads top to bottom down the left column and then down the right.
                if (i < n) {
                    arCol1[j] = db_helper_list.res.getString(0);
                    j++;
                } else {
                    arCol2[k] = db_helper_list.res.getString(0);
                    k++;
                }
                db_helper_list.res.moveToNext();
            }
            if (db_helper_list.totalRecord % 2 == 1) {
                // With an odd count, the right column has one slot left over, which gets this
                // filler; the click handler ignores it.
                arCol2[k] = "****";
            }

        }
        CustAdpt adpt = new CustAdpt(MainActivity.this, arCol1, arCol2);
        searchList.setAdapter(adpt);

    }

    /**
     * Holds the row's two cells and layout, stored as the row view's tag so recycled rows skip the
     * lookups.
     */
    public class ViewHolder {
        TextView txtcol1, txtCol2;
        LinearLayout ll;

        public ViewHolder(View view) {
            txtcol1 = (TextView) view.findViewById(R.id.main_searchList_col1);
            txtCol2 = (TextView) view.findViewById(R.id.main_searchList_col2);
            ll = (LinearLayout) view.findViewById(R.id.activity_main_row_linearLayout);
        }
    }

    /**
     * Two-column adapter whose row count comes from col1, so col2 must be at least as long; both
     * arrays are built with the same length in each search path.
     */
    public class CustAdpt extends ArrayAdapter<String> {
        Context mContext;
        String[] mCol1;
        String[] mCOl2;

        public CustAdpt(Context context, String[] col1, String[] col2) {
            super(context, R.layout.activity_main_row, R.id.main_searchList_col1, col1);
            this.mCol1 = col1;
            this.mCOl2 = col2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated only when there is no recycled view to reuse; the holder rides
            // along in the tag.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) MainActivity.this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.activity_main_row, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtcol1.setText(mCol1[position]);
            // The cell's value is also kept as its tag, and the click handlers read the search
            // value from there.
            holder.txtcol1.setTag(mCol1[position]);

            holder.txtCol2.setText(mCOl2[position]);
            holder.txtCol2.setTag(mCOl2[position]);


            holder.txtcol1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView txt = (TextView) view;
                    String searchValue = txt.getTag().toString();
                    // A left cell holds a chassis number in chassis mode and a registration number
                    // otherwise, so the search key sent to the detail screen follows the checkbox.
                    if(chkbyChasisnumber.isChecked()){
                        startViewDetailActivity(searchValue, "chasisno");
                    }else{
                        startViewDetailActivity(searchValue, "number");
                    }
                }
            });

            holder.txtCol2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TextView txt = (TextView) view;
                    String searchValue = txt.getTag().toString();

                    // In chassis mode the right cell shows the registration number, but only the
                    // chassis cell opens details; in number mode the filler cell does nothing.
                    if(chkbyChasisnumber.isChecked()){
                         Toast.makeText(MainActivity.this,"Touch the chassis no to search",Toast.LENGTH_SHORT).show();
                    }else{
                        if (!searchValue.equals("****")) {
                            startViewDetailActivity(searchValue, "number");
                        }

                    }
                }
            });

            return convertView;
        }

        /**
         * Hides the keyboard and opens VahanDetailUser with the value and its search key for every
         * user type; the request code brings control back to onActivityResult, which shows the
         * keyboard again.
         */
        public void startViewDetailActivity(String search, String searchBy) {
            hideKeyboard();
            if (isUserType_Admin()) {
                Intent intent = new Intent(MainActivity.this, VahanDetailUser.class);
                intent.putExtra("searchValue", search);
                intent.putExtra("searchby", searchBy);
                startActivityForResult(intent, LAUNCH_SECOND_ACTIVITY);
            } else {
                Intent intent = new Intent(MainActivity.this, VahanDetailUser.class);
                intent.putExtra("searchValue", search);
                intent.putExtra("searchby", searchBy);
                startActivityForResult(intent, LAUNCH_SECOND_ACTIVITY);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
