/*
 * Passes durations and dates to the matching DateUtils2 formatters under the names callers in this
 * package use.
 */
package im.yifei.seeu.util;

import java.util.Date;

import util.DateUtils2;

public class TimeFormatUtils {

    public static String formatClock(int duration) {
        return DateUtils2.formatClock(duration);
    }

    public static String formatDay(Date date) {
        return DateUtils2.formatDay(date);
    }

    public static String formatTime(Date date) {
        return DateUtils2.formatTime(date);
    }
}
