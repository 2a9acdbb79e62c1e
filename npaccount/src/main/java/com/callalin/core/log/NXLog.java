/*
 * Sends debug and error lines to logcat under the one tag NXLog, so a single filter shows every
 * line the library writes.
 */
package com.callalin.core.log;

import android.util.Log;

/**
 * The library's log: every line goes to logcat under one tag.
 */
public class NXLog {
    private static final String TAG = "NXLog";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
