package app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time helpers: start of today or of a day, day comparisons, dates by pattern or style, and spans of
 * time as text.
 */
public class CooldownFormatter {
    public static final long HOUR_MILLIS = 60 * 60 * 1000L;
    public static final long ONE_DAY_MILLIS = 24 * HOUR_MILLIS;
    /** One step of a waiting penalty: a minute. */
    public static final long PENALTY_UNIT = 60 * 1000L;

    /** A span given in seconds, as "1d 2h 3m", "2h 3m", "3m" or "45s". */
    public static String format(long seconds) {
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        StringBuilder text = new StringBuilder();
        if (days > 0) {
            text.append(days).append("d ");
        }
        if (days > 0 || hours > 0) {
            text.append(hours).append("h ");
        }
        if (days > 0 || hours > 0 || minutes > 0) {
            text.append(minutes).append('m');
        } else {
            text.append(Math.max(0, seconds)).append('s');
        }
        return text.toString().trim();
    }

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public static String formatTime(long time, String pattern) {
        return format(time, pattern);
    }

    public static String formatDateTime(long time, String pattern) {
        return format(time, pattern);
    }

    /** The time in the DateFormat styles given for date and time (DateFormat.MEDIUM, SHORT ...). */
    public static String formatTimestamp(int dateStyle, int timeStyle, long time) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault()).format(new Date(time));
    }

    /** Seconds as "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatDuration(int seconds) {
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long startOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(time));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** Midnight at the start of today. */
    public static Calendar getTodayStart() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfDay(System.currentTimeMillis()));
        return calendar;
    }

    public static Calendar getStartTime() {
        return getTodayStart();
    }

    /** Whether both times fall on the same calendar day. */
    public static boolean isToday(long time, long now) {
        return startOfDay(time) == startOfDay(now);
    }

    public static boolean isYesterday(long time) {
        return startOfDay(time) == getTodayStart().getTimeInMillis() - ONE_DAY_MILLIS;
    }

    /** Whether the time lies less than a day before now. */
    public static boolean isWithinDay(long time) {
        return System.currentTimeMillis() - time < ONE_DAY_MILLIS;
    }

    public static boolean isThisYear(long time) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.YEAR) == year;
    }

    /** Whole calendar days from one day to the other. */
    public static int daysBetween(Calendar from, Calendar to) {
        // Rounded, so a day that daylight saving time makes 23 or 25 hours long still counts as one.
        return (int) Math.round((startOfDay(to.getTimeInMillis()) - startOfDay(from.getTimeInMillis())) / (double) ONE_DAY_MILLIS);
    }
}
