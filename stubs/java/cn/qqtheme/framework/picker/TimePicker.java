package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Replacement of AndroidPicker's TimePicker (cn.qqtheme.framework, WheelPicker 1.5.x), which no
 * registry serves; the 24-hour mode only. Two wheels, 00-23 时 and 00-59 分; 确定 hands them on as
 * two digits each, e.g. "08" and "30".
 */
public class TimePicker extends WheelPicker {

    public static final int HOUR_24 = 3;

    public interface OnTimePickListener {
        void onTimePicked(String hour, String minute);
    }

    private int hour;
    private int minute;
    private OnTimePickListener listener;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    public TimePicker(Activity activity, int mode) {
        super(activity);
        // Any mode other than HOUR_24 throws in this stub, while the AndroidPicker TimePicker also
        // offers a 12-hour mode.
        if (mode != HOUR_24) {
            throw new IllegalArgumentException("only HOUR_24 is available");
        }
    }

    /** Hour 0-23 and minute 0-59, as shown first. */
    public void setSelectedItem(int hour, int minute) {
        this.hour = Math.max(0, Math.min(23, hour));
        this.minute = Math.max(0, Math.min(59, minute));
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        hourWheel = addWheel(row, twoDigits(24), hour, "时");
        minuteWheel = addWheel(row, twoDigits(60), minute, "分");
    }

    @Override
    protected void onSubmit() {
        hour = hourWheel.getSelectedIndex();
        minute = minuteWheel.getSelectedIndex();
        if (listener != null) {
            listener.onTimePicked(hourWheel.getSelectedItem(), minuteWheel.getSelectedItem());
        }
    }

    private static List<String> twoDigits(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(String.format(Locale.US, "%02d", i));
        }
        return list;
    }
}
