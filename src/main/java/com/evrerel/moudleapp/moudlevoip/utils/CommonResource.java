/*
 * Keeps one shared application context and uses it to read and write string preferences in the
 * moudlevoip file. setContext must run before getSp, getString or putString, because all three go
 * through the stored context.
 */
package com.evrerel.moudleapp.moudlevoip.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the application context that initCmcc hands over, and the module's own preferences
 * (tokens, voipId, stbInfo, adapterParams).
 */
public class CommonResource {
    private static final String PREFS_NAME = "moudlevoip";
    /**
     * Created on the first getInstance call. The method is synchronized, so only one instance is
     * made.
     */
    private static CommonResource instance;
    private Context appContext;

    public static synchronized CommonResource getInstance() {
        if (instance == null) {
            instance = new CommonResource();
        }
        return instance;
    }

    public void setContext(Context context) {
        // Keeps the application context rather than the one passed in, so an activity handed over
        // is not held.
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    public SharedPreferences getSp() {
        return appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply returns at once and writes to disk in the background. Reads see the new value
        // straight away.
        getSp().edit().putString(key, value).apply();
    }
}
