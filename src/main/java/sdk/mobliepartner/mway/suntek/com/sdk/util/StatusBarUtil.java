/*
 * Colours an activity's status bar.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Status bar colour.
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorValue) {
        // The window must draw the system bar background itself, or setStatusBarColor has no
        // visible effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(colorValue);
    }
}
