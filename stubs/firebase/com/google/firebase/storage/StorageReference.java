// A stand-in for Firebase Storage's StorageReference, not the real library: only the members
// this app calls.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

/** A path ("a/b.db") under the storage folder (see FirebaseStorage). */
public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Copies the stored file at this path into destinationFile. */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(path, new File(FirebaseStorage.folder(), path), destinationFile);
    }

    /** Stores the content of uri (file: or content:) as the file at this path. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(uri, new File(FirebaseStorage.folder(), path));
    }
}
