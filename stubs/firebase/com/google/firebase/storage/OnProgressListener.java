// A stand-in for Firebase Storage's OnProgressListener, not the real library.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
