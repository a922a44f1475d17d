/*
 * Thin wrappers over the app's default SharedPreferences, so a value the service writes can be
 * read under the same key elsewhere, such as the conference screen's "username". Writes use apply,
 * so reads in this process see them at once while the disk write happens in the background.
 */
package selrilin.conference.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The VoIP screens' and service's settings (account, password, username, callState ...), kept in
 * the default preferences.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setPrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void setPrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void remove(Context context, String key) {
        // Removing a key that is not stored has no effect.
        prefs(context).edit().remove(key).apply();
    }
}
