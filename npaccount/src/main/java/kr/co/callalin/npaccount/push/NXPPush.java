/*
 * Static push state set by initialize, which reads the manifest version, records it and marks the
 * SDK initialized; the getters then report those values to the rest of the push code.
 * onPushReceive does nothing but log the push.
 */
package kr.co.callalin.npaccount.push;

import android.content.Context;
import android.os.Bundle;

import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.mdev.android.util.NXApplicationUtil;

/**
 * The push SDK's state: whether it is initialized and which push service version the app's
 * messages use.
 */
public class NXPPush {

    /**
     * Manifest meta-data giving the push service version: 2 for the title/body layout, 1 for the
     * V1 layout. Without it the version stays undetermined (0).
     */
    public static final String KEY_PUSH_SERVICE_VERSION = "com.callalin.nxgcmnoti.version";

    private static boolean isInitialized = false;
    private static int pushServiceVersion = 0;

    /**
     * Reads the push service version from the app's manifest meta-data.
     */
    public static synchronized void initialize(Context context) {
        String version = NXApplicationUtil.getAppMetaDataTypeString(context, KEY_PUSH_SERVICE_VERSION);
        // An absent value gives 0, while "2" from the manifest becomes version 2.
        pushServiceVersion = NXStringUtil.isNotNull(version) ? Integer.parseInt(version) : 0;
        // The flag is set even when no version was found, so being initialized does not mean the
        // version is known.
        isInitialized = true;
        NXPPushLog.d("NXPPush initialized. push service version:" + pushServiceVersion);
    }

    public static boolean isIsInitialized() {
        return isInitialized;
    }

    public static int getPushServiceVersion() {
        return pushServiceVersion;
    }

    /**
     * Called with every accepted push and whether the app was in the foreground when it arrived.
     */
    public static void onPushReceive(Context context, Bundle bundle, boolean runningForeground) {
        NXPPushLog.d("onPushReceive runningForeground:" + runningForeground + " bundle:" + bundle);
    }
}
