/*
 * Stores SDK settings in one private SharedPreferences file, behind static helpers. The handle is
 * created by init or, if init was never called, lazily from the application context of the
 * CMVoIPManager singleton. Every write uses commit(), which writes synchronously and returns
 * whether the write succeeded.
 */
package com.mobile.voip.sdk.constants;

import android.content.Context;
import android.content.SharedPreferences;

import com.mobile.voip.sdk.api.CMVoIPManager;

public class VoIPSharedPreferences {

    private static final String CM_PREFERENCES = "cm_preferences_voip";
    /**
     * Shared by all the helpers. It stays null until init runs or the first access triggers the
     * lazy path.
     */
    private static SharedPreferences sp;

    public static final String SERVICE_1V1 = "cmcc-im-service-voip";
    public static final String SERVICE_CONFERENCE = "cmcc-im-service-conference";
    public static final String SERVICE_APPKEY = "cmcc-voip-appkey";
    public static final String SERVICE_ADAPTER_SERVER = "cmcc-im-adapter";


    //voip接口的端口
    private static final String VOIP = "voip-port";

    /**
     * Replaces any existing handle without checking, so a later call switches to the given
     * context's preferences.
     */
    public static void init(Context mContext){
        sp = mContext.getSharedPreferences(CM_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The double-checked null test means the class lock is taken only while the handle is still
     * unset.
     */
    private static SharedPreferences getSharedPreferences() {
        if(sp == null) {
            synchronized (VoIPSharedPreferences.class) {
                if(sp == null) {
                    init(CMVoIPManager.getInstance().getApplicationContext());
                }
            }
        }
        return sp;
    }

    public static int getPort(int defValue) {
        return getSharedPreferences().getInt(VOIP, defValue);
    }

    public static boolean putPort(int value) {
        // The boolean is commit()'s result; false means the port was not saved.
        return getSharedPreferences().edit().putInt(VOIP, value).commit();
    }

    public static boolean deletePort() {
        return getSharedPreferences().edit().remove(VOIP).commit();
    }

    public static boolean putString(String key, String value) {
        return getSharedPreferences().edit().putString(key, value).commit();
    }
    public static String getString(String key, String defValue) {
        return getSharedPreferences().getString(key, defValue);
    }


    public static int getInt(String key, int defValue) {
        return getSharedPreferences().getInt(key, defValue);
    }

    /**
     * Four separate commits, whose results are ignored, so a failure partway through can leave
     * some service entries in place.
     */
    public static void removeServiceConfig(){
        getSharedPreferences().edit().remove(SERVICE_1V1).commit();
        getSharedPreferences().edit().remove(SERVICE_CONFERENCE).commit();
        getSharedPreferences().edit().remove(SERVICE_APPKEY).commit();
        getSharedPreferences().edit().remove(SERVICE_ADAPTER_SERVER).commit();
    }
}
