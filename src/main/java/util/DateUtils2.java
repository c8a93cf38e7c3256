/*
 * Formats and compares times for display, mostly with Chinese unit labels. Some methods take Date
 * objects, some take epoch-millisecond or epoch-second strings, and some take raw millisecond
 * durations. Each call builds its own SimpleDateFormat, so no formatter is shared between calls.
 * isSameDay backs formatSmart, and getDaysSinceEpoch backs isSameDay.
 */
package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils2 {

	public static String formatDateWithPattern(Date dateV, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
		return sdf.format(dateV);
	}

	/**
	 * Both checks are needed. For example, 23:00 and 01:00 the next day are two hours apart but
	 * have different local day numbers, so the result is false.
	 */
	public static boolean isSameDay(long t1, long t2) {

		final long MILLIS_IN_A_DAY = 24 * 60 * 60 * 1000;

		// 相差小于一天, 且日历日相同
		return ((t1 - t2) < MILLIS_IN_A_DAY) && (t1 - t2) > -MILLIS_IN_A_DAY && (getDaysSinceEpoch(t1) == getDaysSinceEpoch(t2));
	}

	/**
	 * Shifts the instant by the default zone's offset at that moment, daylight saving included,
	 * before dividing, so the count rolls over at local midnight and not at UTC midnight.
	 */
	private static long getDaysSinceEpoch(long timeMillis) {
		int offset = TimeZone.getDefault().getOffset(timeMillis);
		return (timeMillis + offset) / (24 * 60 * 60 * 1000);
	}

	// 格式化时分秒
	// 毫秒为单位
	public static String formatDuration(long duration) {
		final long MILLIS_TO_DAY = 24 * 60 * 60 * 1000;
		final long MILLIS_TO_HOUR = 60 * 60 * 1000;
		final long MILLIS_TO_MIN = 60 * 1000;
		long days = duration / MILLIS_TO_DAY;
		long hours = (duration / MILLIS_TO_HOUR) - (days * 24);
		long mins = (duration / MILLIS_TO_MIN) - (days * 24 * 60) - (hours * 60);
		long secs = (duration / 1000) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (mins * 60);
		// Days are folded back into the hours. For example, 90061000 ms gives days 1, hours 1,
		// mins 1 and secs 1, printed as "25小时01分01秒".
		String result = String.format("%02d小时%02d分%02d秒", days * 24 + hours, mins, secs);
		return result;
	}

	public static String formatTime(Date dateV) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		return sdf.format(dateV);
	}

	public static String formatDay(Date dateV) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return sdf.format(dateV);
	}

	public static String formatDateTime(Date dateV) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return sdf.format(dateV);
	}

	public static String formatClock(long duration) {
		final long MILLIS_TO_DAY = 24 * 60 * 60 * 1000;
		final long MILLIS_TO_HOUR = 60 * 60 * 1000;
		final long MILLIS_TO_MIN = 60 * 1000;
		long days = duration / MILLIS_TO_DAY;
		long hours = (duration / MILLIS_TO_HOUR) - (days * 24);
		long mins = (duration / MILLIS_TO_MIN) - (days * 24 * 60) - (hours * 60);
		long secs = (duration / 1000) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (mins * 60);
		StringBuilder result = new StringBuilder();
		// The hour part is shown only when it is nonzero: 61000 gives "01:01" and 3661000 gives
		// "1:01:01".
		if (days * 24 + hours > 0) {
			result.append(days * 24 + hours);
			result.append(":");
		}
		result.append(String.format("%02d", mins));
		result.append(":");
		result.append(String.format("%02d", secs));

		return result.toString();
	}

	public static String formatSmart(Date date) {
		String format = isSameDay(new Date().getTime(), date.getTime()) ? "HH:mm" : "MM-dd HH:mm";
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	public static String formatTimeAgo(String time) {
		StringBuffer sb = new StringBuffer();
		long oldTime = Long.parseLong(time);
		long delta_seconds = System.currentTimeMillis() - oldTime;
		// time is epoch milliseconds, so this delta is in milliseconds. The larger units use float
		// division and round up. For 90000 ms, minute is ceil(1.5)=2 and hour and day are 1, so
		// the minute branch gives "2分钟前". A gap of at most 1000 ms, or one in the future, reaches
		// "刚刚".
		long second = (long) Math.ceil(delta_seconds / 1000L);// 秒前
		long minute = (long) Math.ceil(delta_seconds / 60 / 1000f);// 分钟前
		long hour = (long) Math.ceil(delta_seconds / 60 / 60 / 1000f);// 小时
		long day = (long) Math.ceil(delta_seconds / 24 / 60 / 60 / 1000f);// 天前
		if (day - 1 > 0) {
			sb.append(day + "天");
		} else if (hour - 1 > 0) {
			if (hour >= 24) {
				sb.append("1天");
			} else {
				sb.append(hour + "小时");
			}
		} else if (minute - 1 > 0) {
			if (minute == 60) {
				sb.append("1小时");
			} else {
				sb.append(minute + "分钟");
			}
		} else if (second - 1 > 0) {
			if (second == 60) {
				sb.append("1分钟");
			} else {
				sb.append(second + "秒");
			}
		} else {
			sb.append("刚刚");
		}
		if (!sb.toString().equals("刚刚")) {
			sb.append("前");
		}
		return sb.toString();
	}

	public static String formatUnixTime(String unixTime) {
		String time = "";

		// A null, empty or literal "null" input returns "". Any other non-numeric text throws
		// NumberFormatException.
		if (unixTime == null || unixTime.equals("") || unixTime.equals("null")) {
			return time;
		}

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// The input is in epoch seconds, which is why it is multiplied by 1000. The date is
		// formatted in the default locale and zone.
		long seconds = Long.valueOf(unixTime);

		Date date = new Date(seconds * 1000);
		time = simpleDateFormat.format(date);

		return time;
	}

	/**
	 * Computes t1 minus t2 and shows only the largest nonzero unit and the units below it. For
	 * example, a gap of 1h 0m 5s gives "1小时0分5秒". If t1 is not at least one second after t2, the
	 * result is "".
	 */
	public static String formatTimeDiff(String t1, String t2)
			throws ParseException {
		String result = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		long day = 0;
		long hour = 0;
		long min = 0;
		long sec = 0;
		Date time1 = simpleDateFormat.parse(t1);
		Date time2 = simpleDateFormat.parse(t2);
		// 两个时间相差的毫秒数
		long days = time1.getTime() - time2.getTime();
		day = days / (1000 * 60 * 60 * 24);
		hour = days / (1000 * 60 * 60) - day * 24;
		min = days / (1000 * 60) - day * 24 * 60 - hour * 60;
		sec = days / (1000) - day * 24 * 60 * 60 - hour * 60 * 60 - min
				* 60;

		if (day > 0) {
			result = day + "天" + hour + "小时" + min + "分" + sec + "秒";
		} else if (hour > 0) {
			result = hour + "小时" + min + "分" + sec + "秒";
		} else if (min > 0) {
			result = min + "分" + sec + "秒";
		} else if (sec > 0) {
			result = sec + "秒";
		}

		return result;
	}

	public static String now() {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy年MM月dd日   HH:mm:ss");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	public static String formatRelativeTime(Date result) {

		String pubTime = "";

		if (result == null) {
			return pubTime;
		}

		Date date = new Date();
		long from = date.getTime();
		long to = result.getTime();

		// A year is taken as 12×31 days and a month as 31 days. All comparisons are strict, so
		// exactly one hour ago falls through to "60分钟前". Future dates give "刚刚".
		long year = 12 * 31 * 24 * 60 * 60 * 1000L;
		long month = year / 12;
		long day = month / 31;
		long hour = day / 24;
		long minute = hour / 60;

		long result_value = from - to;

		if (result_value > year) {
			pubTime = result_value / year + "年前";
		} else if (result_value > month) {
			pubTime = result_value / month + "个月前";
		} else if (result_value > day) {
			pubTime = result_value / day + "天前";
		} else if (result_value > hour) {
			pubTime = result_value / hour + "个小时前";
		} else if (result_value > minute) {
			pubTime = result_value / minute + "分钟前";
		} else {
			pubTime = "刚刚";
		}

		return pubTime;

	}
}
