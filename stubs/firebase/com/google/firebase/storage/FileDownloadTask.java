// A stand-in for Firebase Storage's FileDownloadTask, not the real library: only the members
// this app calls.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/** Copies a stored file into a local file (see StorageTask). */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    public class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            super(bytesTransferred, totalByteCount);
        }
    }

    private final String path;
    private final File stored;
    private final File destination;

    FileDownloadTask(String path, File stored, File destination) {
        this.path = path;
        this.stored = stored;
        this.destination = destination;
        start();
    }

    @Override
    TaskSnapshot transfer() throws IOException {
        if (!stored.isFile()) {
            throw new FileNotFoundException("No such file in storage: " + path);
        }
        return copy(new FileInputStream(stored), stored.length(), destination);
    }

    @Override
    TaskSnapshot snapshot(long bytesTransferred, long totalByteCount) {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }
}
