/*
 * Gives the device and app facts that requests carry and stores three SDK options in a private
 * preferences file. These facts are the locale, country, app ID and version, install ID, Android
 * ID, network codes and model. initialize must run once before any method that reads context or
 * preferences; until then those calls throw a NullPointerException. The locale, country, OS and
 * model getters need no setup. The holder class makes the one shared instance lazily, on the first
 * getInstance call.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

import kr.co.callalin.mdev.android.util.NXTelephonyUtil;

/**
 * Device facts sent with every request, and the SDK options, kept in the app's preferences.
 */
public class NXToyCommonPreferenceController {
    private static final String PREFERENCES_NAME = "NXToyCommonPreferences";
    private static final String UUID_KEY = "uuid";
    private static final String OPTION_USE_MEMBERSHIPS_KEY = "optionUseMemberships";
    private static final String GOOGLE_SIGN_IN_INSTEAD_OF_GCID_LOGIN_KEY = "googleSignInInsteadOfGcidLogin";
    private static final String USE_NGSM_KEY = "useNgsm";

    private static class SingleTone {
        private static final NXToyCommonPreferenceController instance = new NXToyCommonPreferenceController();
    }

    public static NXToyCommonPreferenceController getInstance() {
        return SingleTone.instance;
    }

    private Context context;
    private SharedPreferences preferences;

    /**
     * Keeps the application context rather than the caller's, so an Activity passed in is not held
     * after it ends.
     */
    public void initialize(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Language and country joined by an underscore, such as "ko_KR";
     * NXNetworkUtil.convertLocalizedText matches on its leading language code.
     */
    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getOs() {
        return "android";
    }

    public int getAppVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getAppId() {
        return context.getPackageName();
    }

    /**
     * Made once per installation and kept.
     */
    public synchronized String getUUID() {
        // Synchronized so two first calls can't each make and store a different ID. apply writes
        // to disk later but updates memory at once, so the next call reads the same value back.
        String uuid = preferences.getString(UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(UUID_KEY, uuid).apply();
        }
        return uuid;
    }

    public String getUUID2() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * No advertising-ID service is bound to the library, so the ID is empty.
     */
    public String getAdvertisingId() {
        return "";
    }

    public String getMCC() {
        String mcc = NXTelephonyUtil.getMcc(context);
        // NXTelephonyUtil gives null when no network is registered; the empty string keeps the
        // request field non-null.
        return mcc == null ? "" : mcc;
    }

    public String getMNC() {
        String mnc = NXTelephonyUtil.getMnc(context);
        return mnc == null ? "" : mnc;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOptionUseMemberships() {
        return preferences.getString(OPTION_USE_MEMBERSHIPS_KEY, null);
    }

    public void setOptionUseMemberships(String memberships) {
        preferences.edit().putString(OPTION_USE_MEMBERSHIPS_KEY, memberships).apply();
    }

    public int getGoogleSignInInsteadOfGcidLogin() {
        // Both int options read as 0 until they are set.
        return preferences.getInt(GOOGLE_SIGN_IN_INSTEAD_OF_GCID_LOGIN_KEY, 0);
    }

    public void setGoogleSignInInsteadOfGcidLogin(int value) {
        preferences.edit().putInt(GOOGLE_SIGN_IN_INSTEAD_OF_GCID_LOGIN_KEY, value).apply();
    }

    public int getUseNgsm() {
        return preferences.getInt(USE_NGSM_KEY, 0);
    }

    public void setUseNgsm(int value) {
        preferences.edit().putInt(USE_NGSM_KEY, value).apply();
    }
}
