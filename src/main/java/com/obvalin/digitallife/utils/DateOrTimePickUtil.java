/*
 * Builds picker dialogs from the picker library, one for dates and one for times, both styled the
 * same way: colors from the app's tabbar_select and divider_bg resources, text size 16, fixed
 * padding, and closing on a touch outside the dialog. Each call returns a new picker that has not
 * been shown; the caller sets ranges and listeners and shows it.
 */
package com.obvalin.digitallife.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.picker.TimePicker;

import com.obvalin.digitallife.R;

/**
 * Description: 日期和时间选择器/<br>
 */
public class DateOrTimePickUtil {


    /**
     * 实例化到天的选择器
     *
     * @param context
     * @return
     */
    public static DatePicker getDatePicker(Context context) {
        // The cast needs an Activity; an application or service Context throws ClassCastException
        // here.
        DatePicker picker = new DatePicker((Activity) context, 2);
        picker.setLineSpaceMultiplier(3);
        picker.setOffset(2);
        picker.setTextSize(16);
        picker.setTextColor(ContextCompat.getColor(context, R.color.tabbar_select));
        picker.setLabelTextColor(ContextCompat.getColor(context, R.color.tabbar_select));
        picker.setTextPadding(40);
        picker.setUseWeight(true);
        picker.setDividerRatio(0);
        picker.setCanceledOnTouchOutside(true);
        picker.setDividerColor(ContextCompat.getColor(context, R.color.divider_bg));
        picker.setContentPadding(50, 0);
        return picker;
    }

    /**
     * 实例化时间选择器
     *
     * @param context
     * @return
     */
    public static TimePicker getTimePicker(Context context) {
        // The styling steps mirror getDatePicker one for one, so a visual change must be made in
        // both methods to keep the two pickers alike.
        TimePicker picker = new TimePicker((Activity) context, 3);
        picker.setLineSpaceMultiplier(3);
        picker.setOffset(2);
        picker.setTextSize(16);
        picker.setTextColor(ContextCompat.getColor(context, R.color.tabbar_select));
        picker.setLabelTextColor(ContextCompat.getColor(context, R.color.tabbar_select));
        picker.setTextPadding(40);
        picker.setUseWeight(true);
        picker.setDividerRatio(0);
        picker.setCanceledOnTouchOutside(true);
        picker.setDividerColor(ContextCompat.getColor(context, R.color.divider_bg));
        picker.setContentPadding(50, 0);
        return picker;
    }
}
