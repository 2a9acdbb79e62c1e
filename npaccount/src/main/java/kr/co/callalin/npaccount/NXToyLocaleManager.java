/*
 * Looks up string resources through the application context.
 */
package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Resources;

/**
 * The library's texts in the device's language, from its string resources.
 */
public class NXToyLocaleManager {
    private static NXToyLocaleManager instance;
    private Context context;

    public static synchronized NXToyLocaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXToyLocaleManager();
        }
        // Every call stores the latest application context, so lookups never hold an Activity that
        // has ended.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public String getString(int resId) {
        // Throws Resources.NotFoundException for an unknown ID, which getStringEx catches.
        return context.getString(resId);
    }

    /**
     * Like getString, but gives defaultText when the resource is missing.
     */
    public String getStringEx(int resId, String defaultText) {
        try {
            return context.getString(resId);
        } catch (Resources.NotFoundException e) {
            return defaultText;
        }
    }
}
