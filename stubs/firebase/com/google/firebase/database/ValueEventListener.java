// A stand-in for Firebase Realtime Database's ValueEventListener, not the real library.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    /** Never called by this stand-in: nothing here denies or cancels a read. */
    void onCancelled(DatabaseError error);
}
