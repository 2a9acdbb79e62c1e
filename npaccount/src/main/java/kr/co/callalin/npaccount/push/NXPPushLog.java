/*
 * One static helper that forwards each message to Log.d under the NXPPush tag.
 */
package kr.co.callalin.npaccount.push;

import android.util.Log;

/**
 * The push SDK's log: every line goes to logcat under its own tag.
 */
public class NXPPushLog {
    private static final String TAG = "NXPPush";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
