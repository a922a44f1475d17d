/*
 * ViewPager whose swiping can be switched off by a local broadcast. Each instance registers a
 * listener for the main-frame pager broadcast type. When an intent arrives, its "intercept" extra
 * is stored, with false if it is missing. While that value is true the pager never intercepts
 * touches.
 */
package com.obvalin.digitallife.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvalin.digitallife.broadcast.BroadcastListener;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;

public class DlViewPager extends ViewPager {

    private boolean interceptTouch;
    private BroadcastListener listener = new BroadcastListener() {
        @Override
        public void onReceive(Intent data) {
            interceptTouch = data.getBooleanExtra("intercept",false);
        }
    };

    public DlViewPager(Context context) {
        super(context);
        init();
    }

    public DlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        DLLocalBroadcast.registerReceiver(DLLocalBrocastType.BROADCAST_TYPE_MAIN_FRAME_VIEWPAGER, listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false passes the gesture down to child views instead of the pager claiming it
        // as a swipe.
        return interceptTouch?false:super.onInterceptTouchEvent(ev);
    }

}
