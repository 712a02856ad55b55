package com.telnelio.utils;

import android.util.Log;

/**
 * Logging used by the v1 web-service helpers (JsonUtil, WebServiceUtil). It writes to
 * android.util.Log; a null message (callers pass e.getMessage()) is logged as "null" instead of
 * making Log throw.
 */
public class ApplicoLogger {

    private ApplicoLogger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
