/*
 * Static helpers for calendar-day arithmetic, duration formatting, and parsing and formatting date
 * strings, using the default time zone and locale except where noted. Day-based checks truncate
 * Calendar fields to a day boundary before comparing; the clock-style formatters round
 * milliseconds to whole seconds and build zero-padded strings with padTwoDigits. A new
 * SimpleDateFormat is created for each call rather than shared.
 */
package com.zenlenix.utils;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

	public static long secondsPerMinute = 60;
	public static long secondsPerHour = 60 * 60;
	public static long secondsPerDay = 60 * 60 * 24;
	/**
	 * Approximations: a month is 30 days (2,592,000 s) and a year is 12 such months (31,104,000
	 * s).
	 */
	public static long secondsPerMonth = 60 * 60 * 24 * 30;
	public static long secondsPerYear = 60 * 60 * 24 * 30 * 12;

	public static void setToEndOfDay(Calendar cal) {
		if (cal != null) {
			// Milliseconds are left as they were, so the result is 23:59:59 plus the original
			// milliseconds.
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
		}
	}

	public static void setToStartOfDay(Calendar cal) {
		if (cal != null) {
			// Milliseconds are not cleared here, unlike getDayStartMillis.
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
		}
	}

	public static long elapsedSince(long an) {
		// Negative when the given time is in the future.
		return System.currentTimeMillis() - an;
	}

	public static int daysBetween(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		cal1.set(Calendar.HOUR_OF_DAY, 0);
		cal1.set(Calendar.SECOND, 0);
		cal1.set(Calendar.MINUTE, 0);
		cal1.set(Calendar.MILLISECOND, 0);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		cal2.set(Calendar.HOUR_OF_DAY, 0);
		cal2.set(Calendar.SECOND, 0);
		cal2.set(Calendar.MINUTE, 0);
		cal2.set(Calendar.MILLISECOND, 0);
		// Rounding absorbs a 23- or 25-hour day at daylight-saving changes, e.g. midnights 25
		// hours apart give 25/24 ≈ 1.04, which rounds to 1; the result is positive when date2 is
		// after date1.
		return (int) Math.round((cal2.getTime().getTime() - cal1.getTime().getTime())
				/ (1000.0 * 60 * 60 * 24));
	}

	public static String formatDurationSeconds(long lSeconds) {
		BaseTimeUnit timeUnit;
		long l;
		StringBuilder strBuild;
		long lDays;
		long lHours;
		long lMinutes;
		long lSecond;

		// Splits the seconds into units, e.g. 90061 s gives 1 day, 1 hour, 1 minute and 1 second;
		// zero parts are left out, so 3600 s yields only the hours part and 0 yields an empty
		// string.
		lDays = TimeUnit.SECONDS.toDays(lSeconds);
		lHours = TimeUnit.SECONDS.toHours(lSeconds) % 24;
		lMinutes = TimeUnit.SECONDS.toMinutes(lSeconds) % 60;
		lSecond = lSeconds % 60;
		strBuild = new StringBuilder();
		if (lDays > 0) {
			l = lDays;
			timeUnit = BaseTimeUnit.DAYS;
			strBuild.append((l + timeUnit.toString()));
		}
		if (lHours > 0) {
			l = lHours;
			timeUnit = BaseTimeUnit.HOURS;
			strBuild.append(l + timeUnit.toString());
		}
		if (lMinutes > 0) {
			l = lMinutes;
			timeUnit = BaseTimeUnit.MINUTES;
			strBuild.append(l + timeUnit.toString());
		}
		if (lSecond > 0) {
			l = lSecond;
			timeUnit = BaseTimeUnit.SECONDS;
			strBuild.append(l + timeUnit.toString());
		}
		return (strBuild.toString());
	}

	public static String formatCurrentDate(String pattern) {
		return String.valueOf(new SimpleDateFormat(pattern).format(new Date()));
	}

	public static long getDayStartFromMillis(long timeStamp) {
		// Non-positive stamps return 0 rather than the start of the epoch day.
		if (timeStamp <= 0) {
			return 0;
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeStamp);
		return getDayStartMillis(calendar);
	}

	public static long getDayStartMillis(Calendar calendar) {
		// Works on a clone so the caller's Calendar keeps its time.
		Calendar newCalendar = (Calendar) calendar.clone();
		newCalendar.set(Calendar.HOUR_OF_DAY, 0);
		newCalendar.set(Calendar.MINUTE, 0);
		newCalendar.set(Calendar.SECOND, 0);
		newCalendar.set(Calendar.MILLISECOND, 0);
		return newCalendar.getTimeInMillis();
	}

	public static int approxDaysBetween(String date1String, String pattern,String split) {
		String dateStrings[] = { "", "", "" };
		String arr[] = null;

		// Formats today with the same pattern and splits both strings by split, which String.split
		// treats as a regular expression, so a separator such as "." must be escaped.
		dateStrings = (new SimpleDateFormat(pattern)).format(new Date()).split(split);

		arr = date1String.split(split);

		if ((dateStrings.length < 3) || (arr.length < 3)) {
			return -1;
		}

		// Approximate count using 365-day years and 30-day months, e.g. fields (10, 3, 1) now
		// against (10, 2, 28) give 0 + 30 - 27 = 3; non-numeric parts throw NumberFormatException,
		// which is not caught.
		return ((Integer.parseInt(dateStrings[0]) - Integer.parseInt(arr[0])) * 365)
				+ ((Integer.parseInt(dateStrings[1]) - Integer.parseInt(arr[1])) * 30)
				+ (Integer.parseInt(dateStrings[2]) - Integer.parseInt(arr[2]));
	}

	public static boolean isDateBeforeNow(String sDate, String sPattern) {
		boolean isbefore = false;
		final DateFormat format = new SimpleDateFormat(sPattern);
		Date now;
		now = new Date();
		try {
			// An empty string yields false without parsing; an unparsable string is logged and
			// also yields false.
			if (!TextUtils.isEmpty(sDate)) {
				Date check = format.parse(sDate);
				isbefore = check.before(now);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
			return false;
		}
		return isbefore;
	}
	public static String padTwoDigits(int num) {
		// Pads only 0 to 9, so 7 gives "07", while negatives and numbers of two or more digits
		// come back unchanged, e.g. -3 gives "-3".
		return (num < 10 && num >= 0) ? "0" + Integer.toString(num) : ""+num;
	}
	public static String formatTimeMillis(final long timeMillis) {
		// 时间格式
		final String pattern = (timeMillis >= 3600*1000) ? "HH:mm:ss" : "mm:ss" ;
		Date date = new Date(timeMillis);
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// UTC keeps the device's offset out of the hours; HH wraps at 24, so 25 hours prints
		// 01:00:00, and below one hour the mm:ss pattern is used.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(date);
	}
	public static String formatMillisAsClock(long millis) {
		StringBuilder sb = new StringBuilder();
		// Rounds to the nearest second, e.g. 59500 ms becomes 60 s and prints 01:00; zero or less
		// prints 0:00 with a single minute digit.
		int elapsedSeconds = Math.round(millis / 1000f);
		if(elapsedSeconds <= 0) {
			sb.append("0:00");
		} else {
			int elapsedHours = 0;
			int elapsedMinutes = elapsedSeconds / 60;
			if(elapsedMinutes < 60) {
				elapsedSeconds = elapsedSeconds % 60;
				sb.append(padTwoDigits(elapsedMinutes));
				sb.append(":");
				sb.append(padTwoDigits(elapsedSeconds));
			} else {
				// From one hour on, the hours are not padded, e.g. 3725000 ms gives 3725 s, 62
				// min, so 1 h, 2 min, 5 s and prints 1:02:05.
				elapsedHours = elapsedMinutes / 60;
				elapsedMinutes = elapsedMinutes % 60;
				elapsedSeconds = (elapsedSeconds % 3600) % 60;
				elapsedSeconds = elapsedSeconds % 60;
				sb.append(elapsedHours);
				sb.append(":");
				sb.append(padTwoDigits(elapsedMinutes));
				sb.append(":");
				sb.append(padTwoDigits(elapsedSeconds));
			}
		}
		return sb.toString();
	}
	public static String formatClock(long millis, boolean forceShowHours) {
		return formatClockWithOptions(millis, forceShowHours, false);
	}
	public static String formatClockWithOptions(long millis, boolean forceShowHours, boolean zeroHourPrefix) {
		// Same rounding as formatMillisAsClock; forceShowHours matters only for the zero and
		// over-99-hour results, while zeroHourPrefix adds a leading 00: below one hour.
		int elapsedSeconds = Math.round(millis / 1000f);
		if(elapsedSeconds <= 0) {
			if(forceShowHours)
				return "00:00:00";
			else
				return "00:00";
		}
		String elapsedSecondsTxt;
		int totalMinutes = elapsedSeconds / 60;
		if(totalMinutes < 60) {
			elapsedSeconds = elapsedSeconds % 60;
			elapsedSecondsTxt = padTwoDigits(totalMinutes) + ":" + padTwoDigits(elapsedSeconds);
			if (zeroHourPrefix) {
				elapsedSecondsTxt = "00:" + elapsedSecondsTxt;
			}
			return elapsedSecondsTxt;
		} else {
			int elapsedHours = totalMinutes / 60;
			// Durations of 100 hours or more are capped at a fixed maximum string rather than
			// widening the hour field.
			if(elapsedHours > 99) {
				if(forceShowHours)
					return "99:59:59";
				else
					return "99:59";
			}
			int elapsedMinutes = totalMinutes % 60;
			// Seconds left after whole hours and minutes, e.g. 3725 s gives 1 h, 2 min, 5 s and
			// prints 01:02:05; in this branch hours are always at least 1, so three fields are
			// always shown.
			elapsedSeconds = elapsedSeconds - elapsedHours * 3600 - elapsedMinutes * 60;
			if (elapsedHours > 0 || zeroHourPrefix) {
				elapsedSecondsTxt = padTwoDigits(elapsedHours) + ":" +
						padTwoDigits(elapsedMinutes) + ":" + padTwoDigits(elapsedSeconds);
			} else {
				elapsedSecondsTxt = padTwoDigits(elapsedMinutes) + ":" + padTwoDigits(elapsedSeconds);
			}
			return elapsedSecondsTxt;
		}
	}

	// 不足一秒且 zeroHourPrefix 为 true 时显示为一秒
	public static String formatClockOrOneSecond(long millis, boolean forceShowHours, boolean zeroHourPrefix) {
		if (millis > 0 && millis < 1000 && zeroHourPrefix) {
			return "00:00:01";
		} else {
			// formatClock does not receive zeroHourPrefix, so for all other durations it has no
			// effect, e.g. 5000 ms gives 00:05 even when it is true.
			return formatClock(millis, forceShowHours);
		}
	}

	public static String formatNowWithPattern(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date date = new Date();
		return format.format(date);
	}

	public static long daysUntilTimestamp(double timestamp) {
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(System.currentTimeMillis());
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);

		Calendar targetDate = Calendar.getInstance();
		// The argument is in seconds, possibly fractional, and is scaled to milliseconds.
		targetDate.setTimeInMillis((long)(timestamp * 1000));
		targetDate.set(Calendar.HOUR_OF_DAY, 0);
		targetDate.set(Calendar.MINUTE, 0);
		targetDate.set(Calendar.SECOND, 0);

		// Adding a day counts the target day itself, so a timestamp later today yields 1,
		// yesterday yields 0, and earlier days go negative and are clamped to 0 below.
		targetDate.add(Calendar.DATE, 1);

		float remaining = Math.round((targetDate.getTimeInMillis() - today.getTimeInMillis()) / 1.0f / (1000 * 60 * 60 * 24));

		return (long)(remaining < 0 ? 0 : remaining);
	}

	public static String formatDateTime(long timestamp) {
		Date date = new Date(timestamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return sdf.format(date);
	}

	public static Date parseDate(String str, String pattern) {
		Date result = null;
		try {
			result = new SimpleDateFormat(pattern).parse(str);
		} catch(Exception e) {
			LogUtils.logException(e);
		}
		return result;
	}
	public static String formatDayOffset(String pattern, int offset){
		DateFormat dateFormat = new SimpleDateFormat(pattern);
		Calendar calendar = Calendar.getInstance();
		// roll changes only the day of year without carrying into the year, so offset 1 on the
		// last day of a year wraps to the first day of the same year.
		calendar.roll(Calendar.DAY_OF_YEAR, offset);
		Date date = calendar.getTime();
		return dateFormat.format(date);
	}

	public static boolean isSameDay(long timeStamp1, long timeStamp2) {
		// Compares year and day of year in the default time zone, so two instants an hour apart
		// across local midnight count as different days.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(timeStamp1);
		int year1 = c.get(Calendar.YEAR);
		int dayOfYear1 = c.get(Calendar.DAY_OF_YEAR);
		c.setTimeInMillis(timeStamp2);
		int year2 = c.get(Calendar.YEAR);
		int dayOfYear2 = c.get(Calendar.DAY_OF_YEAR);
		return year1 == year2 && dayOfYear1 == dayOfYear2;
	}

	public static boolean isToday(Date date) {
		if (date == null) {
			return false;
		}
		Date now = new Date();
		// Compares the formatted local dates, so any time on the current local day matches.
		DateFormat format = new SimpleDateFormat("yyyyMMdd");
		String dateNowStr = format.format(now);
		String dateOldStr = format.format(date);
		if (dateNowStr.equals(dateOldStr)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isYesterday(Date date) {
		Calendar calendar = Calendar.getInstance();
		// set leaves the millisecond field unchanged, so subtracting it gives exact midnight; the
		// window runs from yesterday's midnight inclusive to today's midnight exclusive, and a
		// null date throws NullPointerException.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		long todayStartMillisecond = calendar.getTimeInMillis() - calendar.get(Calendar.MILLISECOND);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		long yesterdayStartMillisecond = calendar.getTimeInMillis() - calendar.get(Calendar.MILLISECOND);
		if (date.getTime() >= yesterdayStartMillisecond && date.getTime() < todayStartMillisecond) {
			return true;
		} else {
			return false;
		}
	}

	public static String formatTimeSpan(long a, long b) {
		// The order of the arguments does not matter; e.g. a difference of 90061000 ms gives "1
		// 01:01:01", and the day count is not padded.
		long diff = Math.abs(a - b);
		long day = diff / (24 * 60 * 60 * 1000);
		long hour = (diff / (60 * 60 * 1000) - day * 24);
		long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
		long s = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
		return day + " " +
				(hour>=10 ? hour :("0"+hour)) + ":"
				+ (min>=10 ? min:("0"+min)) + ":"
				+ (s>=10 ? s:("0"+s));
	}
}
