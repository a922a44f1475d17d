package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of AndroidPicker's DatePicker (cn.qqtheme.framework, WheelPicker 1.5.x), which no
 * registry serves; the month-day mode only. Two wheels, 1-12 月 and 1-31 日 (the days that the
 * month has, 29 for February); 确定 hands them on as plain numbers, e.g. "3" and "7".
 */
public class DatePicker extends WheelPicker {

    public static final int MONTH_DAY = 2;

    public interface OnMonthDayPickListener {
        void onDatePicked(String month, String day);
    }

    private static final int[] DAYS = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    private int month = 1;
    private int day = 1;
    private OnMonthDayPickListener listener;
    private WheelView monthWheel;
    private WheelView dayWheel;

    public DatePicker(Activity activity, int mode) {
        super(activity);
        if (mode != MONTH_DAY) {
            throw new IllegalArgumentException("only MONTH_DAY is available");
        }
    }

    /** Month 1-12 and day of month, as shown first. */
    public void setSelectedItem(int month, int day) {
        this.month = Math.max(1, Math.min(12, month));
        this.day = Math.max(1, Math.min(DAYS[this.month - 1], day));
    }

    public void setOnDatePickListener(OnMonthDayPickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void makeWheels(LinearLayout row) {
        monthWheel = addWheel(row, numbers(12), month - 1, "月");
        dayWheel = addWheel(row, numbers(DAYS[month - 1]), day - 1, "日");
        monthWheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void onSelected(int index) {
                // The day wheel holds the days of the month now chosen; a day past its end moves to
                // its last day.
                int days = DAYS[index];
                dayWheel.setItems(numbers(days), Math.min(dayWheel.getSelectedIndex(), days - 1));
            }
        });
    }

    @Override
    protected void onSubmit() {
        month = monthWheel.getSelectedIndex() + 1;
        day = dayWheel.getSelectedIndex() + 1;
        if (listener != null) {
            listener.onDatePicked(String.valueOf(month), String.valueOf(day));
        }
    }

    private static List<String> numbers(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }
}
