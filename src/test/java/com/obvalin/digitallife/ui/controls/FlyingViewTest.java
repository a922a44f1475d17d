/*
 * Holds two separate screen checks, each run under the FreshProcess rule. The drag test gives a
 * FlyingView the whole screen and takes its first child as the square. It then sends
 * raw-coordinate touch events through dispatchTouchEvent to check which presses are taken, how far
 * the square follows the finger, and where it settles after release.
 */
package com.obvalin.digitallife.ui.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvalin.digitallife.FreshProcess;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.activities.ModifyPasswordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** APP-16: FlyingView when used, ModifyPasswordActivity when opened. */
@RunWith(RobolectricTestRunner.class)
public class FlyingViewTest {
    @Rule
    public final FreshProcess process = new FreshProcess();

    /** APP-16: the square is picked up where it is, follows the finger and stays inside its parent. */
    @Test
    public void squareDraggedAndKeptInside() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlyingView flying = new FlyingView(activity);
        activity.setContentView(flying, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Running the main looper lets layout happen, so the widths and the on-screen location
        // read below are real.
        shadowOf(Looper.getMainLooper()).idle();
        View square = flying.getChildAt(0);
        int side = square.getWidth();
        int[] at = new int[2];
        flying.getLocationOnScreen(at);
        // The parent must be more than two sides wide and tall so the moves below stay inside it
        // until the final throw.
        assertTrue(side > 0 && flying.getWidth() > 2 * side && flying.getHeight() > 2 * side);

        // A press half a side past the square's right edge is not taken; the press at the square's
        // centre is.
        assertFalse(touch(flying, MotionEvent.ACTION_DOWN, at[0] + side * 3 / 2, at[1] + side / 2));
        assertTrue(touch(flying, MotionEvent.ACTION_DOWN, at[0] + side / 2, at[1] + side / 2));
        touch(flying, MotionEvent.ACTION_MOVE, at[0] + side * 2, at[1] + side * 2);
        // The finger grabbed the square half a side from its left edge and moved to two sides, so
        // left is 2×side − side/2; with a side of 100 that is 150.
        assertEquals(side * 2 - side / 2, square.getLeft());
        // Releasing far beyond the parent leaves the square, after the looper runs, against the
        // right and bottom edges.
        touch(flying, MotionEvent.ACTION_UP, at[0] + flying.getWidth() * 2, at[1] + flying.getHeight() * 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(flying.getWidth() - side, square.getLeft());
        assertEquals(flying.getHeight() - side, square.getTop());
    }

    /** APP-16: the password screen shows its title and its back closes it. */
    @Test
    public void modifyPasswordScreen() {
        ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        assertEquals("修改密码", ((TextView) activity.findViewById(R.id.toolbar_mid_tv)).getText().toString());
        activity.findViewById(R.id.toolbar_left_iv).performClick();
        assertTrue(activity.isFinishing());
    }

    private static boolean touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        // A fresh event carries no offset, so its raw coordinates equal the x and y given; callers
        // add the view's screen location for that reason.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        return view.dispatchTouchEvent(event);
    }
}
