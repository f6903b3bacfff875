// A stand-in for Firebase Storage (com.google.firebase.storage), not the real library: only the
// members this app calls. Stored files lie under the folder named by the system property
// rrassociates.storage.dir (default: <java.io.tmpdir>/firebase-storage), at their storage path.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /** The root of the storage folder. */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** The storage folder, read from the setting at each call. */
    static File folder() {
        return new File(System.getProperty("rrassociates.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));
    }
}
