/*
 * Shows the date of the number list on the phone next to the date published on the server for the
 * user's role, and replaces the local list file with the role's file from cloud storage when they
 * differ. onCreate fills the phone date and record count from local tables, then reads the server
 * date once from the realtime database. The download menu item fetches the role's file into a temp
 * file and copies it over EasyRecovery.db. Only then does it read the server date again, store it
 * locally, and refresh the labels. Each query helper closes and reopens the shared dbUserInfo
 * handle, so that handle must already be open when any of them runs.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class DownloadActivity extends AppCompatActivity {
    /**
     * Handle to the user information database; the query helpers swap it for a new one, so no
     * other code should keep its own reference to it.
     */
    SQLiteDatabase dbUserInfo;
    /**
     * The phone and server labels are compared as text by the download menu item, so their
     * contents decide whether a download happens.
     */
    TextView txtListInYourPhone, txtListOnServer, txtTotalNumbersInList;
    /**
     * Created on first use in getCount and reused on later counts.
     */
    db_Helper_List db_helper_list;
    /**
     * Replaced by each download; the success, copy-failure and failure paths dismiss whichever
     * dialog is current at that moment.
     */
    ProgressDialog progressDialog;
    StorageReference mStorageRef;
    /**
     * Base name of the storage file picked by downloadList for the user's role.
     */
    String dbName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        txtTotalNumbersInList = (TextView) findViewById(R.id.txtviewTotalNumbersInList);
        txtListInYourPhone = (TextView) findViewById(R.id.txtviewListInYourPhone);
        txtListOnServer = (TextView) findViewById(R.id.txtviewListOnServer);
        // finish() only asks for the screen to close, so the rest of onCreate still runs after the
        // toast.
        if (!new Newtwork().isNewworkAvailable(DownloadActivity.this)) {
            Toast.makeText(DownloadActivity.this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
            finish();
        }
        // The user information database is opened here and again by several helpers below; each
        // one closes the handle it replaces.
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        // Local values are shown first; the server date arrives later in a callback.
        getOfflineDetails();
        if (isUserType_Admin()) {
            getListStatusOnServer("ADMIN");
        } else {
            getListStatusOnServer(GetUserType());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_download, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_download_back:
                finish();
                return true;
            case R.id.menu_download_listdownload:
                // Equal labels mean the phone already holds the list carrying the server's date,
                // so only a notice is shown and nothing is fetched.
                if (txtListInYourPhone.getText().equals(txtListOnServer.getText())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
                    builder.setTitle("Easy Recovery");
                    builder.setMessage("Your phone list updated");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
                    builder.create().show();
                    return true;
                } else {
                    if (isUserType_Admin()) {
                        downloadListAdmin();
                    } else {
                        downloadList(GetUserType());
                    }
                }

                return true;
            case R.id.menu_dwonload_refresh:
                // Writes the same marker into both date columns and the phone label, so the labels
                // no longer match and the next download press fetches the list again.
                String RefreshList1 = "Update tblLocalInfo set listdownloaddatetime='***',listdownloaddatetimeNotificationViewed='***'";
                dbUserInfo.execSQL(RefreshList1);
                txtListInYourPhone.setText("***");
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads userType from the first row of tblUserInfo and returns true only when, trimmed and
     * upper-cased, it equals ADMIN. For example, " admin " matches. An empty table gives false.
     */
    public boolean isUserType_Admin() {

        dbUserInfo.close();
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        Cursor cursor1 = dbUserInfo.rawQuery("Select userType from  tblUserInfo", null);
        cursor1.moveToLast();
        int count = cursor1.getCount();
        cursor1.moveToFirst();

        if (count > 0) {
            if (cursor1.getString(cursor1.getColumnIndex("userType")).toString().trim().toUpperCase().equals("ADMIN")) {
                cursor1.close();
                return true;
            }
        }
        cursor1.close();
        return false;
    }

    /**
     * Maps the first row's userType, trimmed and upper-cased, to ADMIN, USER, USERL1 or USERL2.
     * Any other value, or an empty table, falls back to USERL1. For example, "userl2 " gives
     * USERL2, and "manager" gives USERL1.
     */
    public String GetUserType() {

        dbUserInfo.close();
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        Cursor cursor1 = dbUserInfo.rawQuery("Select userType from  tblUserInfo", null);
        cursor1.moveToLast();
        int count = cursor1.getCount();
        cursor1.moveToFirst();

        if (count > 0) {
            if (cursor1.getString(cursor1.getColumnIndex("userType")).toString().trim().toUpperCase().equals("ADMIN")) {
                cursor1.close();
                return "ADMIN";
            } else if (cursor1.getString(cursor1.getColumnIndex("userType")).toString().trim().toUpperCase().equals("USER")) {
                cursor1.close();
                return "USER";
            } else if (cursor1.getString(cursor1.getColumnIndex("userType")).toString().trim().toUpperCase().equals("USERL1")) {
                cursor1.close();
                return "USERL1";
            } else if (cursor1.getString(cursor1.getColumnIndex("userType")).toString().trim().toUpperCase().equals("USERL2")) {
                cursor1.close();
                return "USERL2";
            }
        }
        cursor1.close();
        return "USERL1";
    }

    /**
     * Downloads the admin list file for the agency and puts it in place of the local list,
     * reporting progress, success or failure in dialogs.
     */
    public void downloadListAdmin() {
        if (!new Newtwork().isNewworkAvailable(DownloadActivity.this)) {
            Toast.makeText(DownloadActivity.this, "Please check your internet", Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog = new ProgressDialog(DownloadActivity.this);
        progressDialog.setTitle("Easy Recovery");
        progressDialog.setMessage("Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            // The download goes to a temp file first, so the local list is overwritten only after
            // the whole file has arrived.
            final File localFile = File.createTempFile("tempEasyRecovery", "db");
            mStorageRef = FirebaseStorage.getInstance().getReference();
            // The storage path is the agency id read from tblAgencyInfo, then a slash, then the
            // admin file name.
            mStorageRef.child(getAgencyName() + "/" + "EasyRecovery_Admin.db")
                    .getFile(localFile)
                    .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            // Percentage of bytes received. For example, 512 of 2048 bytes gives
                            // 25.0, shown as "25%".
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                                    .getTotalByteCount();
                            progressDialog
                                    .setMessage(" Downloaded... " + (int) progress + "%...");
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            try {
                                // The admin file is written to the same local name that user
                                // downloads use and that getCount reads.
                                String dbPath = getDatabasePath("EasyRecovery.db").getPath();

                                File from = new File(dbPath);
                                FileChannel src = new FileInputStream(localFile).getChannel();
                                // Opening a FileOutputStream without append truncates the old
                                // list, so no bytes from a longer previous file remain after the
                                // copy.
                                FileChannel dst = new FileOutputStream(from).getChannel();
                                // Copies src.size() bytes from position 0 of the temp file into
                                // the local database file.
                                dst.transferFrom(src, 0, src.size());
                                src.close();
                                dst.close();
                                // The temp file is removed only once the copy has finished.
                                localFile.delete();
                            } catch (Exception e) {
                                // The list was not replaced: no download date is recorded.
                                showCopyFailed(e);
                                return;
                            }
                            // The server date is written locally only after a successful copy.
                            // That callback then refreshes both the count and the phone label.
                            updateListDownloadDateTime("ADMIN");
                            // The dialog may have been replaced or dismissed since the download
                            // began, so it is checked before dismissing.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
                            builder.setTitle("Easy Recovery");
                            builder.setMessage("List Downloaded Successfully");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    });
                            builder.create().show();

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Handle failed download
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
                            builder.setTitle("Easy Recovery");
                            builder.setMessage("Sorry! List Downloads Failed due to " + e.getMessage().toString());
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    });
                            builder.create().show();
                        }
                    });
        } catch (Exception e) {
            // Catches exceptions thrown while setting up the download, for example when the temp
            // file cannot be created. Later errors arrive through the listeners.
            Toast.makeText(DownloadActivity.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /** A downloaded list that could not be copied over the local one: the failure is shown. */
    private void showCopyFailed(Exception e) {
        // Shared by both download paths for errors raised while copying the temp file over the
        // local list.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
        builder.setTitle("Easy Recovery");
        builder.setMessage("Sorry! List Downloads Failed due to " + e.getMessage());
        builder.setCancelable(false);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        builder.create().show();
    }

    /**
     * Returns the agencyId of the first row of tblAgencyInfo, trimmed and upper-cased, or null
     * when the table is empty. The download methods use it as the storage folder.
     */
    public String getAgencyName() {

        dbUserInfo.close();
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        Cursor cursor1 = dbUserInfo.rawQuery("Select agencyId from  tblAgencyInfo", null);
        cursor1.moveToLast();
        int count = cursor1.getCount();
        cursor1.moveToFirst();

        if (count > 0) {
            String agencyId = cursor1.getString(cursor1.getColumnIndex("agencyId")).toString().trim().toUpperCase();
            cursor1.close();
            return agencyId;
        } else {
            cursor1.close();
            return null;
        }
    }

    /**
     * Downloads the list file for a non-admin role and puts it in place of the local list,
     * following the same steps as downloadListAdmin.
     */
    public void downloadList(String UserType) {
        if (!new Newtwork().isNewworkAvailable(DownloadActivity.this)) {
            Toast.makeText(DownloadActivity.this, "Please check your internet", Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog = new ProgressDialog(DownloadActivity.this);
        progressDialog.setTitle("Easy Recovery");
        progressDialog.setMessage("Please Wait....");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // USER maps to EasyRecovery, USERL1 to EasyRecoveryL1 and USERL2 to EasyRecoveryL2. Any
        // other value keeps EasyRecovery. For example, USERL1 fetches
        // "<agency>/EasyRecoveryL1.db".
        dbName = "EasyRecovery";

        if (UserType.equals("USER")) {
            dbName = "EasyRecovery";
        } else if (UserType.equals("USERL1")) {
            dbName = "EasyRecoveryL1";
        } else if (UserType.equals("USERL2")) {
            dbName = "EasyRecoveryL2";
        }
        try {
            final File localFile = File.createTempFile("temp" + dbName, "db");
            mStorageRef = FirebaseStorage.getInstance().getReference();
            mStorageRef.child(getAgencyName() + "/" + dbName + ".db")
                    .getFile(localFile)
                    .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                                    .getTotalByteCount();
                            progressDialog
                                    .setMessage(" Downloaded... " + (int) progress + "%...");
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            try {
                                // Whichever role file was fetched, it is stored as
                                // EasyRecovery.db, so the rest of the screen reads a single local
                                // name.
                                String dbPath = getDatabasePath("EasyRecovery.db").getPath();
                                File from = new File(dbPath);
                                FileChannel src = new FileInputStream(localFile).getChannel();
                                FileChannel dst = new FileOutputStream(from).getChannel();
                                dst.transferFrom(src, 0, src.size());
                                src.close();
                                dst.close();
                                localFile.delete();
                            } catch (Exception e) {
                                // The list was not replaced: no download date is recorded.
                                showCopyFailed(e);
                                return;
                            }
                            // The role is read again from tblUserInfo here instead of reusing the
                            // UserType argument.
                            updateListDownloadDateTime(GetUserType());
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
                            builder.setTitle("Easy Recovery");
                            builder.setMessage("List Downloaded Successfully");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    });
                            builder.create().show();

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Handle failed download
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
                            builder.setTitle("Easy Recovery");
                            builder.setMessage("Sorry! List Downloads Failed due to " + e.getMessage().toString());
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                        }
                                    });
                            builder.create().show();
                        }
                    });
        } catch (Exception e) {
            Toast.makeText(DownloadActivity.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the server's list date for the role once and stores it in both date columns of
     * tblLocalInfo. The node is Ajency/<agencylogincode>/ followed by a role field, and any role
     * other than ADMIN, USER or USERL1 reads the L2 field.
     */
    public void updateListDownloadDateTime(String Usertype) {
        DatabaseReference myFBRef = FirebaseDatabase.getInstance().getReference();
        DatabaseReference myRef;
        if (Usertype.toUpperCase().equals("ADMIN")) {
            myRef = myFBRef.child("Ajency").child(new _genFun().agencylogincode).child("Admin_ListUploadDateTime");
        } else if (Usertype.toUpperCase().equals("USER")) {
            myRef = myFBRef.child("Ajency").child(new _genFun().agencylogincode).child("ListUploadDateTime");
        } else if (Usertype.toUpperCase().equals("USERL1")) {
            myRef = myFBRef.child("Ajency").child(new _genFun().agencylogincode).child("ListUploadDateTimeL1");
        } else {
            myRef = myFBRef.child("Ajency").child(new _genFun().agencylogincode).child("ListUploadDateTimeL2");
        }
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // If the node has no value, getValue returns null and String.valueOf turns it into
                // the text "null", which is then stored.
                String strListDownloaDateTime = String.valueOf(dataSnapshot.getValue(String.class));
                String a = "Update tblLocalInfo set listdownloaddatetime=?,listdownloaddatetimeNotificationViewed=?";
                // Both columns get the same value. The callback uses whichever dbUserInfo handle
                // is current when it runs.
                dbUserInfo.execSQL(a, new Object[]{strListDownloaDateTime, strListDownloaDateTime});
                // Reloads the count and the phone label, so after a download they show the new
                // list and its date.
                getOfflineDetails();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads the server's list date for the role once, from the same node that
     * updateListDownloadDateTime reads, and shows it in the server label.
     */
    public void getListStatusOnServer(String UserType) {
        DatabaseReference myFBRef = FirebaseDatabase.getInstance().getReference();
        DatabaseReference myRef;
        if (UserType.toUpperCase().equals("ADMIN")) {
            myRef = myFBRef.child("Ajency").child(new _genFun().agencylogincode).child("Admin_ListUploadDateTime");
        } else if (UserType.toUpperCase().equals("USER")) {
            myRef = myFBRef.child("Ajency").child(new _genFun().agencylogincode).child("ListUploadDateTime");
        } else if (UserType.toUpperCase().equals("USERL1")) {
            myRef = myFBRef.child("Ajency").child(new _genFun().agencylogincode).child("ListUploadDateTimeL1");
        } else {
            myRef = myFBRef.child("Ajency").child(new _genFun().agencylogincode).child("ListUploadDateTimeL2");
        }
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String strListDownloaDateTime = dataSnapshot.getValue(String.class);
                txtListOnServer.setText(strListDownloaDateTime);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Refreshes the record count, then shows listdownloaddatetime from the first row of
     * tblLocalInfo in the phone label. When the table is empty, the label is left unchanged.
     */
    public void getOfflineDetails() {
        //Set total number of list....
        getCount();

        //Set my list date time on screen ...
        dbUserInfo.close();
        dbUserInfo = openOrCreateDatabase(new _genFun().getDbNameUserInformation(), MODE_PRIVATE, null);
        Cursor cursor = dbUserInfo.rawQuery("Select * from  tblLocalInfo", null);
        cursor.moveToLast();
        int count = cursor.getCount();
        cursor.moveToFirst();
        if (count > 0) {
            // After a refresh this is the marker string, and after a download it is the server
            // date.
            String mylistdate = cursor.getString(cursor.getColumnIndex("listdownloaddatetime")).toString().trim();
            txtListInYourPhone.setText(mylistdate);
        }
        cursor.close();
    }

    /**
     * Shows the number of rows in tblNumber of the local list, or asks for a download when
     * EasyRecovery.db does not exist yet.
     */
    public void getCount() {
        String dbPath = getDatabasePath("EasyRecovery.db").getPath();
        File f = new File(dbPath);
        if (!f.exists()) {
            txtTotalNumbersInList.setText("Please Download List.");
            return;
        }
        if (db_helper_list == null) {
            db_helper_list = new db_Helper_List(DownloadActivity.this);
        }
        try {
            // After this call, the helper's totalRecord and res fields are read below. If the
            // query throws, the label keeps its previous text.
            db_helper_list.searchNumber("select count(number) from tblNumber");
        } catch (Exception e) {
            return;
        }
        if (db_helper_list.totalRecord <= 0) {
            Toast.makeText(DownloadActivity.this, "No data found.", Toast.LENGTH_LONG).show();
        } else {
            // The first column of the current row of res is the count produced by the query.
            txtTotalNumbersInList.setText(db_helper_list.res.getString(0));
        }
    }
}
