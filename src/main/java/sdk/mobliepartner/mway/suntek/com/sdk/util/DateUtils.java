/*
 * Static helpers that turn a millisecond timestamp into display text: a date only, a time of day
 * only, or a combined date and minute string. Each call builds a fresh formatter, so nothing is
 * shared between calls.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.util;

import android.annotation.SuppressLint;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * 获取时间的方法
     * @param time,要转换时间戳
     * @return result 转换结果
     */
    public static String getDate(long time) {
        // 根据时间戳创建时间对象date
        Date date = new Date(time);
        // 按照某种格式格式化时间
        @SuppressLint("SimpleDateFormat") String result = DateFormat.format("yyyy-MM-dd", date).toString();
        // With the yyyy-MM-dd pattern, a timestamp at noon on the first of March gives
        // "2020-03-01"-style text.
        return result;
    }
    /**
     * 根据时间戳获取时间的方法
     * @param time 要转换的时间戳
     * @return result 转换结果
     */
    public static String getTime(long time) {
        // 根据时间戳创建时间对象date
        Date date = new Date(time);
        // 按照某种格式格式化时间
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        // Gives only 24-hour hours, minutes and seconds, so the date part of the timestamp is
        // dropped.
        return dateFormat.format(date);
    }

    public static String formatTime(long time) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // SimpleDateFormat accepts the long boxed as a Number and treats it as epoch milliseconds.
        return fmt.format(time);
    }

}
