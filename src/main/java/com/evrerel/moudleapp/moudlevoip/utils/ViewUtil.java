/*
 * Provides small UI helpers: a frame length for 60 fps, unique view ids on older Android versions,
 * and a process-wide click throttle that rejects clicks closer together than a delay.
 */
package com.evrerel.moudleapp.moudlevoip.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

public class ViewUtil {
    /**
     * Integer division gives 16 ms.
     */
    public static final long FRAME_DURATION = 1000/60;

    private static final AtomicInteger SNEXTGENERATEDID = new AtomicInteger(1);

    @SuppressLint("NewApi")
    public static int generateViewId() {
        // Below API 17, ids come from a shared counter. The compare-and-set retry loop makes
        // concurrent callers receive distinct values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (; ; ) {
                final int result = SNEXTGENERATEDID.get();
                // aapt-generated IDs have the high byte nonzero;
                // clamp to the range under that.
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (SNEXTGENERATEDID.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
    /**
     * Shared by both canClick overloads, so a click accepted by one also throttles the other.
     */
    private static long lastClickTime = 0;
    public final static int MINCLICKDELAYTIME = 700;

    public static boolean canClick() {
        boolean flag = false;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // If the clock moved backwards, the timestamp is reset so the next click is accepted
        // instead of blocked.
        if (currentTime < lastClickTime) {
            lastClickTime = 0;
        }
        // The gap must be strictly greater than the delay. For example, with last 1000 and now
        // 1700 the gap is 700, which is rejected, while 1701 is accepted.
        if (currentTime - lastClickTime > MINCLICKDELAYTIME) {
            lastClickTime = currentTime;
            flag = true;
        }
        return flag;
    }

    /**
     * Works like canClick() but uses the caller's delay in milliseconds.
     */
    public static boolean canClick(int deleteTime) {
        boolean flag = false;
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime < lastClickTime) {
            lastClickTime = 0;
        }
        if (currentTime - lastClickTime > deleteTime) {
            lastClickTime = currentTime;
            flag = true;
        }
        return flag;
    }
}
