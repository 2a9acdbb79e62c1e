/*
 * Reads values from the app's own manifest.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class NXApplicationUtil {

    /**
     * The app's manifest meta-data value for key as text, or null when it is absent.
     */
    public static String getAppMetaDataTypeString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            // String.valueOf also covers values that are not text: a digits-only meta-data value
            // comes back from the Bundle as an Integer, so 12345 becomes "12345".
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
