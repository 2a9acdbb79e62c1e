/*
 * Keeps one NXToySession in memory and its JSON copy under one preferences key. initialize must
 * run before saveSession; otherwise saveSession meets a null preferences object. Callers change
 * the object that getSession returns and then call saveSession, as NPAccount.logout does.
 */
package com.callalin.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.mdev.android.util.NXApplicationUtil;

/**
 * Holds the current session and keeps it across restarts in the app's preferences.
 */
public class NXToySessionManager {
    private static final String PREFERENCES_NAME = "NXToySession";
    private static final String SESSION_KEY = "session";
    private static final String SERVICE_ID_META_DATA_KEY = "NPAServiceID";

    private static class SingleTone {
        private static final NXToySessionManager instance = new NXToySessionManager();
    }

    public static NXToySessionManager getInstance() {
        return SingleTone.instance;
    }

    private SharedPreferences preferences;
    private NXToySession session = new NXToySession();

    /**
     * Loads the saved session; the service ID comes from the app's manifest meta-data.
     */
    public synchronized void initialize(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // A missing key gives null, which is read as a fresh session; stored JSON that Gson cannot
        // read throws out of initialize.
        NXToySession saved = NXJsonUtil.fromObject(preferences.getString(SESSION_KEY, null), NXToySession.class);
        session = saved != null ? saved : new NXToySession();
        // Overwritten from the manifest on every start, so a stored service ID never outlives a
        // manifest change; it is null when the key is absent.
        session.setServiceId(NXApplicationUtil.getAppMetaDataTypeString(context, SERVICE_ID_META_DATA_KEY));
    }

    public synchronized NXToySession getSession() {
        return session;
    }

    public synchronized void saveSession() {
        preferences.edit().putString(SESSION_KEY, NXJsonUtil.toJsonString(session)).apply();
    }
}
