/*
 * Turns timestamps into date strings and last-seen phrases. formatLastSeenTime walks from the
 * finest unit up: just now, minutes, today, yesterday, a month-day date within a year, then a
 * dotted date, checking against today's start from CooldownFormatter and, for dates, the start of
 * the current year. formatTime localizes every pattern through the platform's best-pattern lookup
 * and switches to a 12-hour clock when the local setting asks. The year start is cached in two
 * static fields shared by all callers.
 */
package com.im.contact.utils;

import android.text.format.DateFormat;

import com.im.R;
import com.im.common.network.tcp.TcpClient;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.lorrotor.utilities.LocalConfig;

import app.util.CooldownFormatter;
import im.UserLastSeen;
import app.locale.MultiLanguageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LastSeenTimeUtils {
    public static final String DATE_TIME_FULL = "yyyy-MM-dd HH:mm:ss";
    public static final String TIME_SHORT = "HH:mm";
    public static final String DATE_TIME_COMPACT = "yyyyMMdd HH:mm";
    public static final String DATE_COMPACT = "yyyyMMdd";
    public static final String DATE_DASH = "yyyy-MM-dd";
    public static final String DATE_DOTTED = "dd.MM.yy";
    public static final String MONTH_DAY = "MMMd";
    private static final String YEAR_MONTH_DAY_FORMAT = "yyyy" + MONTH_DAY;
    public static final String WEEK_DATE_TIME = "EEE,MMM dd,HH:mm";
    public static final int MINUTES_PER_YEAR = 60 * 8760;

    public static final int MINUTE_MILLIS = 60 * 1000;
    private static final long DAY_MILLIS = 24 * 60 * 1000L;


    /**
     * Subtracts the first value from the second and divides by divideRate, truncating toward zero,
     * so a negative span gives a zero or negative result.
     */
    private static int minutesBetween(long minutes1, long minutes2, int divideRate) {
        final long diff = minutes2 - minutes1;
        return (int) (diff / divideRate);
    }

    /**
     * Divides the millisecond gap from date1 to date2 by diff, so passing MINUTE_MILLIS gives
     * whole minutes; a null date throws in toMillis.
     */
    public static int diffInUnits(Date date1, Date date2, int diff) {
        final Long minutes1 = toMillis(date1);
        final Long minutes2 = toMillis(date2);

        return minutesBetween(minutes1, minutes2, diff);
    }

    /**
     * When 24-hour format is off, HH becomes hh before getBestDateTimePattern adapts the field
     * order to the resolved locale, so TIME_SHORT then yields a 12-hour time.
     */
    public static CharSequence formatTime(long orderTimestamp, String pattern) {
        if (!LocalConfig.is24HourFormat) {
            pattern = pattern.replace("HH", "hh");
        }
        return DateFormat.format(DateFormat.getBestDateTimePattern(MultiLanguageUtil.resolveLocale(), pattern), orderTimestamp);
    }

    public static String formatNow(String pattern) {
        SimpleDateFormat sdf = createDateFormat(pattern);
        return sdf.format(new Date());
    }

    public static String formatLastSeen(long from, long to) {
        return formatLastSeenTime(from, to);
    }

    /**
     * Type number 2 is the only case that formats a time, measured against the server time of the
     * current user's TCP client; numbers 1 and 3 to 6 map to fixed strings and any other number to
     * the unknown string.
     */
    public static String getLastSeenText(long lastSeenTimestamp, UserLastSeen.Type type) {
        switch (type.getNumber()) {
            case 1:
                return MyApplication.getInstance4().getResources().getString(R.string.time_online);
            case 2:
                return formatLastSeen(lastSeenTimestamp, TcpClient.getInstance(CurrentUser.getUserId()).getServerTime());
            case 3:
                return MyApplication.getInstance4().getResources().getString(R.string.time_online_recently);
            case 4:
                return MyApplication.getInstance4().getResources().getString(R.string.time_online_week);
            case 5:
                return MyApplication.getInstance4().getResources().getString(R.string.time_online_month);
            case 6:
                return MyApplication.getInstance4().getResources().getString(R.string.time_online_long);
        }

        return MyApplication.getInstance4().getResources().getString(R.string.time_unknown);
    }

    private static SimpleDateFormat createDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, MultiLanguageUtil.resolveLocale());
    }

    public static Long toMillis(Date date) {
        return date.getTime();
    }

    public static boolean isAfterTodayStart(long time) {
        return time > CooldownFormatter.getStartTime().getTimeInMillis();
    }

    public static boolean isToday(long time) {
        return time > CooldownFormatter.getTodayStart().getTimeInMillis();
    }

    public static boolean isOlderThanDay(long time) {
        return time - CooldownFormatter.getTodayStart().getTimeInMillis() > CooldownFormatter.ONE_DAY_MILLIS;
    }

    /**
     * True only for times strictly inside the one-day span ending at today's start.
     */
    private static boolean isYesterday(long time) {
        long tensMinutes = CooldownFormatter.getTodayStart().getTimeInMillis() - time;
        return tensMinutes > 0 && tensMinutes < CooldownFormatter.ONE_DAY_MILLIS;
    }

    private static long cachedYearStart = -1;
    private static long cachedDayOffset = -1;

    /**
     * Example: a time 90 seconds before now gives 1 minute and the minute plural; 59 minutes 59
     * seconds still gives 59; a time at or after now gives the just-now string.
     */
    public static String formatLastSeenTime(long time, long now) {
        int minutes = minutesBetween(time, now, MINUTE_MILLIS);
        if (minutes <= 0) {
            return MyApplication.getInstance4().getResources().getString(R.string.time_online_just);
        }

        if (minutes < 60) {
            return MyApplication.getInstance4().getResources().getQuantityString(R.plurals.time_online_minute, minutes, minutes);
        }

        if (isToday(time)) {
            CharSequence timeText = formatTime(time, TIME_SHORT);
            return MyApplication.getInstance4().getResources().getString(R.string.time_online_today, timeText);
        }

        if (isYesterday(time)) {
            CharSequence timeText = formatTime(time, TIME_SHORT);
            return MyApplication.getInstance4().getResources().getString(R.string.time_online_yesterday, timeText);
        }

        // MINUTES_PER_YEAR is 525,600 minutes, 365 days; older times fall through to the dotted
        // date.
        if (minutes < MINUTES_PER_YEAR) {
            // The year start is recomputed only when this key, built from now and the zone's raw
            // offset, changes; calls with the same key reuse cachedYearStart.
            long dayOffset = (now + TimeZone.getDefault().getRawOffset()) / DAY_MILLIS;
            if (cachedDayOffset != dayOffset) {
                cachedDayOffset = dayOffset;
                Calendar cal = Calendar.getInstance(MultiLanguageUtil.resolveLocale());
                cal.setTimeInMillis(now);
                cal.set(Calendar.DAY_OF_YEAR, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cachedYearStart = cal.getTimeInMillis();
            }
            CharSequence timeText;
            // A time before the current year's start keeps the year in its date; one within this
            // year shows only month and day.
            if (time < cachedYearStart) {
                timeText = formatTime(time, YEAR_MONTH_DAY_FORMAT);
            } else {
                timeText = formatTime(time, MONTH_DAY);
            }

            return MyApplication.getInstance4().getResources().getString(R.string.time_online_year, timeText);
        }

        CharSequence timeText = formatTime(time, DATE_DOTTED);
        return MyApplication.getInstance4().getResources().getString(R.string.time_online_ymd, timeText);
    }
}
