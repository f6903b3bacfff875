// A stand-in for Firebase Realtime Database's DatabaseError, not the real library: the app only
// names the type (in ValueEventListener.onCancelled), which this stand-in never calls.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
