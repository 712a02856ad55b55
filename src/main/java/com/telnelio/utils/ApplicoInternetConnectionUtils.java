/*
 * Answers whether the device currently has a connected active network, using the system
 * ConnectivityManager.
 */
package com.telnelio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class ApplicoInternetConnectionUtils {

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as disconnected; an active network that is
        // not yet connected also gives false.
        return activeNetInfo != null && activeNetInfo.isConnected();
    }
}
