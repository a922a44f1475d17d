/*
 * Shows toasts from any thread. Every public method ends in show or showTop, and both route their
 * UI work through runOnMain. Plain toasts use the SDK's application context. The success and error
 * notes add a TopToastContentView on top of the activity's decor view, and a callback from that
 * view removes it once the delayed message has been handled.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Toast;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.views.toptoast.TopToastContentView;

/**
 * Toasts from any thread: plain ones, and success or error notes shown at the top of an activity for two
 * seconds (TopToastContentView).
 */
public class ToastUtil {
    /**
     * Bound to the main looper, so any runnable posted to it runs on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShortToast(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(int resId) {
        // Resolves the text through the SDK context right away, on the calling thread.
        show(SdkInitApi.getSdkInitApi().getContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showSuccessToast(Activity activity, int resId) {
        // An empty title leaves only the message text in the note.
        showSuccessToast(activity, "", activity.getString(resId));
    }

    public static void showSuccessToast(Activity activity, String title, String content) {
        showTop(activity, title, content, true);
    }

    public static void showErrorToast(Activity activity, int resId) {
        // The text comes from the activity's resources, not from the SDK context.
        showErrorToast(activity, activity.getString(resId));
    }

    public static void showErrorToast(Activity activity, String content) {
        showErrorToast(activity, "", content);
    }

    public static void showErrorToast(Activity activity, String title, String content) {
        showTop(activity, title, content, false);
    }

    private static void show(final CharSequence text, final int duration) {
        // Uses the SDK's stored context rather than an activity, so a plain toast needs no screen.
        runOnMain(() -> Toast.makeText(SdkInitApi.getSdkInitApi().getContext(), text, duration).show());
    }

    private static void showTop(final Activity activity, final String title, final String content,
                                final boolean success) {
        runOnMain(() -> {
            // The note is added as the topmost child of the window's root view, so it covers the
            // activity's content.
            final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            final TopToastContentView view = new TopToastContentView(activity);
            view.setTitle(title);
            view.setMessage(content);
            view.setIcon(success ? R.drawable.icon_send_success : R.drawable.icon_send_failed);
            // Only the icon and this background tell success from error.
            view.setBackgroundColor(success ? Color.parseColor("#2E7D32") : Color.parseColor("#C62828"));
            // Removal is left to the view's callback. If the activity's window goes away first,
            // the view goes with it.
            view.setOnHandlerCallBackListner(() -> decor.removeView(view));
            decor.addView(view);
            // Sends WHAT to the view's own handler after 2000 ms; the callback set above removes
            // the view when that message is handled.
            view.mHandler.sendEmptyMessageDelayed(TopToastContentView.WHAT, 2000);
        });
    }

    /**
     * On the main thread the work runs at once and in call order. From any other thread it is
     * queued and runs later.
     */
    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
