/*
 * Reads device facts: MAC, model, SIM state and subscriptions. Failures are caught and turned into
 * a fallback value instead of an exception.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * Device facts: MAC, model, SIM state and subscriptions.
 */
public class SystemUtil {

    public static String getAdresseMAC(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi.getConnectionInfo().getMacAddress();
        } catch (RuntimeException e) {
            // Covers a missing Wi-Fi service or missing permission: callers get an empty string,
            // never null from the failure path.
            return "";
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static boolean isSIMReady(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as no SIM ready. Any state other than
        // SIM_STATE_READY, such as locked or absent, also gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean hasTwoSimCard(Context context) {
        try {
            return SubscriptionManager.from(context).getActiveSubscriptionInfoCount() >= 2;
        } catch (SecurityException e) {
            // Without phone-state permission, two SIMs are reported as false, so callers take the
            // single-SIM path.
            return false;
        }
    }

    /** The subscription of a SIM slot, or the default SMS subscription when the slot has none. */
    public static int getSubId(Context context, int slot) {
        try {
            // slot is the zero-based SIM slot index.
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
            if (info != null) {
                return info.getSubscriptionId();
            }
        } catch (SecurityException e) {
            // no READ_PHONE_STATE: fall back to the default
        }
        // May be SubscriptionManager.INVALID_SUBSCRIPTION_ID when no default SMS subscription is
        // set.
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }
}
