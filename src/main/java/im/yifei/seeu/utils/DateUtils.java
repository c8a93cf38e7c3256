package im.yifei.seeu.utils;

import java.util.Date;

import util.DateUtils2;

/**
 * Date texts of the older adapters and screens, under the names they call; the formatting itself
 * is DateUtils2's.
 */
public class DateUtils {

    public static String formatDate(Date date) {
        return formatDate(date, "yyyy-MM-dd");
    }

    public static String formatDate(Date date, String pattern) {
        return date == null ? "" : DateUtils2.formatDateWithPattern(date, pattern);
    }

    public static String toString(Date date) {
        return formatDate(date);
    }

    public static String formatShortDate(Date date) {
        return date == null ? "" : DateUtils2.formatSmart(date);
    }

    // "x分钟前" from a date
    public static String getTimeFormatText(Date date) {
        return DateUtils2.formatRelativeTime(date);
    }

    // "x分钟前" from a time in milliseconds as text
    public static String getStandardDate(String time) {
        return time == null || time.equals("") || time.equals("null") ? "" : DateUtils2.formatTimeAgo(time);
    }

    // clock time of a time in milliseconds as text
    public static String getStrHourTime(String time) {
        return DateUtils2.formatSmart(new Date(Long.parseLong(time)));
    }

    // a duration in seconds
    public static String getTimeLong(long seconds) {
        return DateUtils2.formatDuration(seconds * 1000);
    }
}
