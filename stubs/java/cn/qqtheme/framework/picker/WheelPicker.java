package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Replacement of AndroidPicker (cn.qqtheme.framework, WheelPicker 1.5.x), which no registry serves:
 * the part that DatePicker and TimePicker share. show() opens a dialog at the bottom of the screen
 * with 取消 / 确定 and one wheel per field; 确定 hands the picked values to the listener and closes
 * it, 取消 closes it. Paddings are in pixels, the text size in sp.
 */
public abstract class WheelPicker {

    protected final Activity activity;
    private float lineSpaceMultiplier = 2.5f;
    private int offset = 2;
    private int textSize = 16;
    private int textColor = 0xFF0288CE;
    private int labelTextColor = 0xFF0288CE;
    private int dividerColor = 0xFF83CDE6;
    private int textPadding;
    private boolean useWeight;
    private float dividerRatio;
    private boolean canceledOnTouchOutside = true;
    private int contentLeftRight;
    private int contentTopBottom;
    private Dialog dialog;

    protected WheelPicker(Activity activity) {
        this.activity = activity;
    }

    public void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = multiplier;
    }

    /** Items shown above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTextSize(int sp) {
        textSize = sp;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setLabelTextColor(int color) {
        labelTextColor = color;
    }

    public void setTextPadding(int padding) {
        textPadding = padding;
    }

    /** true: the wheels share the width equally; false: each is as wide as its items. */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    /** The part of a wheel's width that its divider lines leave out (0 = full width). */
    public void setDividerRatio(float ratio) {
        dividerRatio = ratio;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public void setContentPadding(int leftRight, int topBottom) {
        contentLeftRight = leftRight;
        contentTopBottom = topBottom;
    }

    /** Adds the wheels to the row (with addWheel). */
    protected abstract void makeWheels(LinearLayout row);

    /** Called on 确定, before the dialog closes. */
    protected abstract void onSubmit();

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = barButton("取消");
        TextView submit = barButton("确定");
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        submit.setGravity(Gravity.END);
        bar.addView(submit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);

        View line = new View(activity);
        line.setBackgroundColor(dividerColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        row.setPadding(contentLeftRight, contentTopBottom, contentLeftRight, contentTopBottom);
        makeWheels(row);
        root.addView(row);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private TextView barButton(String text) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(textColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /** Adds a wheel of the items, with the label after it, and returns the wheel. */
    WheelView addWheel(LinearLayout row, List<String> items, int selected, String label) {
        WheelView wheel = new WheelView(activity);
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                activity.getResources().getDisplayMetrics());
        wheel.setStyle(px, textColor, dividerColor, lineSpaceMultiplier, offset, textPadding, dividerRatio);
        wheel.setItems(items, selected);
        row.addView(wheel, useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView labelTv = new TextView(activity);
        labelTv.setText(label);
        labelTv.setTextColor(labelTextColor);
        labelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        row.addView(labelTv);
        return wheel;
    }
}
