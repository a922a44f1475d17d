/*
 * Stores per-user boolean settings, currently the debug switch, in the default SharedPreferences.
 * Each key is prefixed with the current user number, so the same setting is kept separately for
 * each user. Both the user number and the context come from SdkInitApi on every call.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;

public class SettingUtil {


    private static final String OPEN_DEBUG = "open_debug";

    public static boolean setOpenDebug(boolean openDebug) {
        // Returns the commit result, true when the value was written.
        return setBoolean(OPEN_DEBUG, openDebug);
    }

    public static boolean getOpenDebug() {
        // Reads false when no value has been stored for the current user.
        return getBoolean(OPEN_DEBUG, false);
    }


    private static boolean setBoolean(String key, boolean value) {
        Context context = SdkInitApi.getSdkInitApi().getContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        String userNumber = SdkInitApi.getSdkInitApi().getUserNumber();//记录不同用户
        SharedPreferences.Editor editor = settings.edit();
        // For user number "u1" this writes the key "u1_open_debug".
        editor.putBoolean(userNumber + "_" + key, value);
        return editor.commit();
    }

    private static boolean getBoolean(String key, boolean dfault) {
        String userNumber = SdkInitApi.getSdkInitApi().getUserNumber();//记录不同用户
        Context context = SdkInitApi.getSdkInitApi().getContext();
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Must build the same prefixed key as setBoolean, or a stored value is never found.
        return settings.getBoolean(userNumber + "_" + key, dfault);
    }
}
