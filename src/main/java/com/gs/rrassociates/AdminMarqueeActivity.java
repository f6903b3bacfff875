/*
 * Admin screen that edits the scrolling marquee message of the current agency in Firebase Realtime
 * Database, at AjencyNotification/<agencylogincode>/MarqueeMessage. Creating the options menu
 * calls loadNotifications, which attaches a value listener that copies that child into the text
 * box. updateMarqueeText takes a View, the signature of a layout click handler, and writes the
 * box's text back to the same child. marqueeRef and marqueeListener keep the live listener so it
 * can be removed before a new one is attached and in onDestroy.
 */
package com.gs.rrassociates;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AdminMarqueeActivity extends AppCompatActivity {

    /**
     * One dialog is reused for loading and updating; each use dismisses it, sets a new title and
     * shows it again.
     */
    ProgressDialog progressDialog;
    EditText txtMarqueeMessage;
    DatabaseReference marqueeRef;
    ValueEventListener marqueeListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_marquee);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressDialog=new ProgressDialog(this);
        txtMarqueeMessage = (EditText)findViewById(R.id.txtMarqueeMessage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // marqueeRef is assigned together with marqueeListener in loadNotifications, so a non-null
        // listener always has its reference set.
        if (marqueeListener != null) {
            marqueeRef.removeEventListener(marqueeListener);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_marqueetext_message, menu);
        // Runs whenever the options menu is created, not only once in onCreate, and each call
        // replaces the listener.
        loadNotifications();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.menu_admin_marqueetextmessage_homeActivityAdminMain:
            {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void updateMarqueeText(View view)
    {
        boolean _status=new Newtwork().isNewworkAvailable(AdminMarqueeActivity.this);
        if(_status==false)
        {
            Toast.makeText(AdminMarqueeActivity.this, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
        }
        else {
            // Dismissing first lets the shared dialog be retitled and shown again whether or not
            // it was already showing.
            progressDialog.dismiss();
            progressDialog.setTitle("Updating...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
            DatabaseReference databaseReference = firebaseDatabase.getReference();

            // setValue only queues the write, so the success alert below appears at once without
            // waiting for the server to confirm it.
            databaseReference.child("AjencyNotification").child(new _genFun().agencylogincode).child("MarqueeMessage").setValue(txtMarqueeMessage.getText().toString());
            progressDialog.dismiss();
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("Easy Recovery");
            alert.setMessage("Notification Successfully Updated.");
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

    public void loadNotifications()
    {
        progressDialog.dismiss();
        progressDialog.setTitle("EasyRecovery");
        progressDialog.setCancelable(false);
        progressDialog.show();

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference("AjencyNotification");

        // addValueEventListener fires now and again on every later change to this node, so remote
        // changes overwrite the text box even while it is being edited. The listener attached
        // before is removed first, and the last one when the screen is destroyed.
        if (marqueeListener != null) {
            marqueeRef.removeEventListener(marqueeListener);
        }
        marqueeRef = databaseReference.child(new _genFun().agencylogincode);
        marqueeListener = marqueeRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only the MarqueeMessage child is used and the agency's other children are
                // skipped; if that child is absent, the text box keeps its current text.
                for (DataSnapshot ds : dataSnapshot.getChildren()) {

                     if (ds.getKey().toString().equals("MarqueeMessage")) {
                        txtMarqueeMessage.setText(ds.getValue(String.class));
                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressDialog.dismiss();
            }

        });



        // Runs right after the listener is attached and before any data arrives, so the dialog
        // closes at once; onDataChange never dismisses it.
        progressDialog.dismiss();
    }

}
