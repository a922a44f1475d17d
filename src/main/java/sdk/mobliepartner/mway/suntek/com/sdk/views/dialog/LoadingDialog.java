/*
 * Keeps a single loading dialog in a static field. Showing a new one first dismisses the previous
 * one, and cancelDialogForLoading dismisses it and clears the field.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import sdk.mobliepartner.mway.suntek.com.sdk.R;

/**
 * The one loading dialog: a spinner and a line of text.
 */
public class LoadingDialog {
    /**
     * Only the latest dialog is held, along with the activity it was built with, until it is
     * cancelled.
     */
    private static Dialog dialog;

    public static void showDialogForLoading(Activity activity) {
        showDialogForLoading(activity, activity.getString(R.string.sms_loading), true);
    }

    public static void showDialogForLoading(Activity activity, CharSequence msg, boolean cancelable) {
        cancelDialogForLoading();
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16dp in pixels, for example 48 px at density 3.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        // A null or empty message falls back to the default loading text.
        text.setText(msg == null || msg.length() == 0 ? activity.getString(R.string.sms_loading) : msg);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // When cancelable, the back key may close the dialog, but a touch outside it never does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public static void cancelDialogForLoading() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // its activity is gone
            }
        }
        // Cleared even when dismiss threw or the dialog was not showing, so a second cancel does
        // nothing.
        dialog = null;
    }
}
