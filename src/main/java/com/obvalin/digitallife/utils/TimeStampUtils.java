/*
 * Time helpers on the device's default time zone: today's and yesterday's 20:00 as epoch
 * milliseconds, and a chat-style label for a timestamp.
 */
package com.obvalin.digitallife.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeStampUtils {

    /**
     * 当前是否已过晚8点
     */
    public static boolean afterPM8() {
        return System.currentTimeMillis() >= getCurrentEightTime();
    }

    /**
     * 今天20:00的毫秒数
     */
    public static long getCurrentEightTime() {
        Calendar c = Calendar.getInstance();
        // Only the time fields change, so the date stays today's.
        c.set(Calendar.HOUR_OF_DAY, 20);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * 昨天20:00的毫秒数
     */
    public static long getYesterdayEightTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getCurrentEightTime());
        // Subtracting a calendar day keeps the result at 20:00 local time, even across a
        // daylight-saving change.
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTimeInMillis();
    }

    /**
     * Chat-style label: "14:05" today, "昨天 14:05" yesterday, "3月5日 14:05" earlier this year,
     * "2016年3月5日 14:05" before that.
     */
    public static String getTimeStamp(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        String hm = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Checked before the year test so that, on the first day of a year, a time from the last
        // day of the previous year still reads 昨天 rather than a full date.
        if (yesterday.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + hm;
        }
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return new SimpleDateFormat("yyyy年M月d日 ", Locale.CHINA).format(new Date(time)) + hm;
        }
        // The year is the same here, so the day-of-year difference counts days back; a future time
        // later this year gives a negative value and gets the month-day form.
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return hm;
        } else if (days == 1) {
            return "昨天 " + hm;
        }
        return new SimpleDateFormat("M月d日 ", Locale.CHINA).format(new Date(time)) + hm;
    }
}
