// A stand-in for Firebase Realtime Database's DatabaseReference, not the real library:
// only the members this app calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A path in the process's one tree (see FirebaseDatabase). */
public class DatabaseReference {

    private final String[] path;

    DatabaseReference(String[] path) {
        this.path = path;
    }

    /** The reference at this path plus pathString, split on "/". */
    public DatabaseReference child(String pathString) {
        List<String> keys = new ArrayList<>(Arrays.asList(path));
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return new DatabaseReference(keys.toArray(new String[0]));
    }

    /** Stores value here (a Map stores a subtree, null removes the node). */
    public void setValue(Object value) {
        FirebaseDatabase.getInstance().write(path, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(path, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(path, listener, false);
    }

    /** Stops telling listener (added at this path) of later changes. */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(path, listener);
    }
}
