// A stand-in for Firebase Storage's UploadTask, not the real library: only the members this app
// calls.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stores the content of a Uri as a file under the storage folder (see StorageTask). The Uri is
 * read whole through the app's ContentResolver (file: and content: alike), which this stand-in
 * takes from ActivityThread.currentApplication(), as it is given no Context.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    public class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            super(bytesTransferred, totalByteCount);
        }
    }

    private final Uri uri;
    private final File stored;

    UploadTask(Uri uri, File stored) {
        this.uri = uri;
        this.stored = stored;
        start();
    }

    @Override
    TaskSnapshot transfer() throws IOException {
        byte[] content;
        try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new FileNotFoundException("No such file: " + uri);
            }
            content = in.readAllBytes();
        }
        stored.getParentFile().mkdirs();
        return copy(new ByteArrayInputStream(content), content.length, stored);
    }

    @Override
    TaskSnapshot snapshot(long bytesTransferred, long totalByteCount) {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }
}
