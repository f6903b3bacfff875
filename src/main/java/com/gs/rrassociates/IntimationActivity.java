/*
 * Shows up to five agency notices read from the realtime database node
 * AjencyNotification/<agencylogincode>. The children Notification1 to Notification5 each fill
 * their own label. The read starts when the options menu is built, through a listener that stays
 * attached, so the labels follow later changes to the node. The listener is removed when a new one
 * replaces it or when the screen is destroyed. If the read is cancelled, the screen closes.
 */
package com.gs.rrassociates;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class IntimationActivity extends AppCompatActivity {
    TextView textViewNotification1, textViewNotification2, textViewNotification3, textViewNotification4, textViewNotification5;
    /**
     * The reference and the listener are stored together, so the listener can be removed from the
     * same node it was added to.
     */
    DatabaseReference intimationsRef;
    ValueEventListener intimationsListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intimation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        textViewNotification1 = (TextView) findViewById(R.id.txtViewNotification1);
        textViewNotification2 = (TextView) findViewById(R.id.txtViewNotification2);
        textViewNotification3 = (TextView) findViewById(R.id.txtViewNotification3);
        textViewNotification4 = (TextView) findViewById(R.id.txtViewNotification4);
        textViewNotification5 = (TextView) findViewById(R.id.txtViewNotification5);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the menu was never built, in which case there is nothing to remove.
        if (intimationsListener != null) {
            intimationsRef.removeEventListener(intimationsListener);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it only closes the screen.
     */
    public void backToHome(View v){
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_intimation, menu);
        // Loading starts when the options menu is created, not in onCreate. Each time the menu is
        // built, the listener is attached afresh.
        loadIntimations();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_intimation_back) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void loadIntimations(){
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference myRef = database.getReference("AjencyNotification").child(new _genFun().agencylogincode);
        // This listener stays attached, so the labels update whenever the agency node changes
        // while the screen exists. The one attached before is removed first, and the last one
        // when the screen is destroyed.
        if (intimationsListener != null) {
            intimationsRef.removeEventListener(intimationsListener);
        }
        intimationsRef = myRef;
        intimationsListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Children with other keys are ignored. A notice missing from the snapshot leaves
                // its label with whatever text it showed before.
                for (DataSnapshot messageid : dataSnapshot.getChildren()) {
                    if(messageid.getKey().toString().equals("Notification1")){
                        textViewNotification1.setText(messageid.getValue(String.class));
                    }else  if(messageid.getKey().toString().equals("Notification2")){
                        textViewNotification2.setText(messageid.getValue(String.class));
                    }else  if(messageid.getKey().toString().equals("Notification3")){
                        textViewNotification3.setText(messageid.getValue(String.class));
                    }else  if(messageid.getKey().toString().equals("Notification4")){
                        textViewNotification4.setText(messageid.getValue(String.class));
                    }else  if(messageid.getKey().toString().equals("Notification5")){
                        textViewNotification5.setText(messageid.getValue(String.class));
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read, such as one refused by the database rules, closes the screen
                // rather than showing stale or empty notices.
                finish();
            }
        });
    }
}
