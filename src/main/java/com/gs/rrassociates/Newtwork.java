package com.gs.rrassociates;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Newtwork {

    // true when the device has a connected network
    public boolean isNewworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
