/*
 * Writes debug lines and exceptions to the Android log under one tag.
 */
package com.drateno.sdk.kit;

import android.util.Log;

public class Logger {

    private static final String TAG = "drateno";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logException(String message, Exception e) {
        Log.e(TAG, message, e);
    }
}
