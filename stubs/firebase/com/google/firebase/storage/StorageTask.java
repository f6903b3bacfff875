// A stand-in for Firebase Storage's StorageTask, not the real library: the part FileDownloadTask
// and UploadTask share, holding their listeners and copying their bytes.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A transfer that runs on the main thread, posted when the task is made, so the listeners added
 * right after (on the main thread) are all told: progress after each chunk, then success or failure.
 */
public abstract class StorageTask<SnapshotT extends StorageTask.SnapshotBase> {

    public static class SnapshotBase {
        private final long bytesTransferred;
        private final long totalByteCount;

        SnapshotBase(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private final List<OnProgressListener<? super SnapshotT>> progressListeners = new ArrayList<>();
    private final List<OnSuccessListener<? super SnapshotT>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    public StorageTask<SnapshotT> addOnProgressListener(OnProgressListener<? super SnapshotT> listener) {
        progressListeners.add(listener);
        return this;
    }

    public StorageTask<SnapshotT> addOnSuccessListener(OnSuccessListener<? super SnapshotT> listener) {
        successListeners.add(listener);
        return this;
    }

    public StorageTask<SnapshotT> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    /** Does the transfer, giving the last snapshot. */
    abstract SnapshotT transfer() throws IOException;

    abstract SnapshotT snapshot(long bytesTransferred, long totalByteCount);

    /** Posts the transfer to the main thread; subclasses call it last in their constructor. */
    void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SnapshotT result;
                try {
                    result = transfer();
                } catch (Exception e) {
                    for (OnFailureListener l : failureListeners) {
                        l.onFailure(e);
                    }
                    return;
                }
                for (OnSuccessListener<? super SnapshotT> l : successListeners) {
                    l.onSuccess(result);
                }
            }
        });
    }

    /** Copies in (totalByteCount long) into to, telling the progress listeners after each chunk. */
    SnapshotT copy(InputStream in, long totalByteCount, File to) throws IOException {
        SnapshotT snapshot = snapshot(0, totalByteCount);
        try (InputStream from = in; OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            for (int n; (n = from.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                snapshot = snapshot(done, totalByteCount);
                for (OnProgressListener<? super SnapshotT> l : progressListeners) {
                    l.onProgress(snapshot);
                }
            }
        }
        return snapshot;
    }
}
