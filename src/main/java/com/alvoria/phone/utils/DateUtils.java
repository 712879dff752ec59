/*
 * Parses, compares and formats date strings with SimpleDateFormat in the default locale. Each call
 * builds its own formatter, so no formatter instance is ever shared between calls or threads.
 */
package com.alvoria.phone.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 比较两个日期字符串的大小
     *
     * @param str1      第一个日期字符串
     * @param str2      第二个日期字符串
     * @param formatStr 日期字符串的格式化类型
     * @return 如果str1大于str2，则结果为1；如果str1等于str2，则结果为0；如果str1小于str2，则结果为-1
     */
    public static int compareDates(String str1, String str2, String formatStr) {
        DateFormat df = new SimpleDateFormat(formatStr, Locale.getDefault());
        try {
            Date dt1 = df.parse(str1);
            Date dt2 = df.parse(str2);
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when either string fails to parse; that result is the same 0 as for equal dates.
        return 0;
    }

    /**
     * 获取当前日期和时间，并将日期转换为特定格式的字符串
     *
     * @param formatStr 指定的日期和时间的格式字符串
     * @return 返回转换后的日期和时间字符串
     */
    public static String formatNow(String formatStr) {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(formatStr, Locale.getDefault());
        return formatter.format(currentTime);
    }

    /**
     * 格式化日期对象为字符串
     *
     * @param value     日期对象
     * @param formatStr 格式化字符串
     * @return 格式化后的字符串日期
     */
    public static String formatDate(Object value, String formatStr) {
        // A Long 0 is treated as "no date" and yields an empty string; an Integer 0 is not equal
        // to 0L and still gets formatted.
        if (value.equals(0L)) {
            return "";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(formatStr, Locale.getDefault());
        // DateFormat.format(Object) accepts a Date, or a Number taken as epoch milliseconds.
        return formatter.format(value);
    }
}
