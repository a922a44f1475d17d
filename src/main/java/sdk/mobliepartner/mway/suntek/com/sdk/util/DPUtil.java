/*
 * Converts density-independent pixels to whole screen pixels.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.util;

import android.content.Context;

/**
 * dp to pixels.
 */
public class DPUtil {

    public static int dip2px(Context context, float dpValue) {
        // The added 0.5 rounds the result to the nearest pixel: 10dp at density 2.75 is 27.5, plus
        // 0.5 makes 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
