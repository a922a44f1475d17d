/*
 * Wraps one private SharedPreferences file as a lazily created singleton for boolean flags. The
 * preferences field is read from the SDK context when the class loads, so SdkInitApi must be set
 * up before this class is first used.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;

public class SPUtil {

    private static final String PRES_NAME = "system_share";
    private static SharedPreferences mSharePres = SdkInitApi.getSdkInitApi().getContext().getSharedPreferences(PRES_NAME, Context.MODE_PRIVATE);

    private static class SysSharePresHolder {
        /**
         * Holder class defers creating the instance until getInstance is first called.
         */
        static final SPUtil INSTANCE = new SPUtil();
    }

    public static SPUtil getInstance (){
        return SysSharePresHolder.INSTANCE;
    }

    //是属于第一次发短信
    public static final String KEY_FIRST_SEND = "key_first_send";

    public void putBoolean(String key, Boolean object) {
        // commit writes synchronously on the calling thread.
        mSharePres.edit().putBoolean(key, object).commit();
    }

    public Boolean getBoolean(String key) {
        // Flags that were never set read as false.
        return getBoolean(key, false);
    }

    public Boolean getBoolean(String key, Boolean def) {
        return mSharePres.getBoolean(key, def);
    }
}
