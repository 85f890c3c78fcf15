/*
 * Builds rows of CalendarStatusEntity for hour, minute, day and month pickers, marks the selected
 * row, and formats, compares and converts times for display. Most comparisons format both values
 * with a cached SimpleDateFormat and compare the strings, so two times match when their formatted
 * fields are equal. The formats sit in lazily created static fields built with the locale from
 * getLocale, and clearCaches drops them so the next call rebuilds them. Server time comes from the
 * TcpClient of the current user, and toMillis and toSeconds switch between second and millisecond
 * timestamps by their size.
 */
package com.im.search.chat.calendar;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.common.network.tcp.TcpClient;
import com.im.common.string.StringUtils2;
import com.im.main.CurrentUser;
import com.im.user.setting.CalendarStatusEntity;
import com.im.user.setting.StatusEntity;
import com.lorrotor.ApplicationLoader;
import app.locale.MultiLanguageUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, and the formatter fields near the end are shared by every caller of
 * every method.
 */
public class DateUtils2 {

    /**
     * Builds 24 hour rows with text from StringUtils2.padNumber(i, 2), flagged hasCustomText so
     * that findAndMarkSelected later compares them with formatHour; the row whose text equals the
     * current hour starts selected.
     */
    public static List<CalendarStatusEntity> buildHourList() {
        List<CalendarStatusEntity> list = new ArrayList<>(24);
        for (int i = 0; i < 24; i++) {
            CalendarStatusEntity entity = new CalendarStatusEntity();
            entity.hasCustomText = true;
            entity.text = StringUtils2.padNumber(i, 2);
            entity.selected = TextUtils.equals(getCurrentHour(), entity.text);
            list.add(entity);
        }
        return list;
    }

    /**
     * Builds 60 minute rows flagged isPlainText; the preselected row is the minute one minute from
     * now, so at 10:59 the row equal to formatMinute of 11:00 is selected.
     */
    public static List<CalendarStatusEntity> buildMinuteList() {
        List<CalendarStatusEntity> list = new ArrayList<>(60);
        for (int i = 0; i < 60; i++) {
            CalendarStatusEntity entity = new CalendarStatusEntity();
            entity.isPlainText = true;
            entity.text = StringUtils2.padNumber(i, 2);
            entity.selected = TextUtils.equals(entity.text, getNextMinuteString());
            list.add(entity);
        }
        return list;
    }

    /**
     * One row per day of the month of current, from 1 to getActualMaximum, for example 29 rows for
     * February 2024; the row on the same calendar day as current is selected, and showTime makes
     * findAndMarkSelected compare rows by day.
     */
    public static List<CalendarStatusEntity> buildDayList(Calendar current) {
        int dayRange = current.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<CalendarStatusEntity> list = new ArrayList<>(dayRange);
        for (int i = 1; i <= dayRange; i++) {
            CalendarStatusEntity entity = new CalendarStatusEntity();
            // Each row gets its own clone, so setting the day changes neither current nor the
            // earlier rows.
            Calendar time = (Calendar) current.clone();
            time.set(Calendar.DAY_OF_MONTH, i);
            entity.showTime = true;
            entity.selected = isSameDay(current, time);
            entity.date = time;
            list.add(entity);
        }
        return list;
    }

    /**
     * Twelve rows, January to December of the current year, each keeping today's day of month
     * where that month has it; showDate makes later matching compare by year and month.
     */
    public static List<CalendarStatusEntity> buildMonthList() {
        List<CalendarStatusEntity> list = new ArrayList<>(12);
        Calendar tempCurrent = Calendar.getInstance();
        for (int i = 0; i < 12; i++) {
            CalendarStatusEntity entity = new CalendarStatusEntity();
            Calendar entityCalendar = (Calendar) tempCurrent.clone();
            // The day is set to 1 before the month moves, so on the 31st switching to a 30-day
            // month does not roll over into the month after.
            entityCalendar.set(Calendar.DAY_OF_MONTH, 1);
            entityCalendar.set(Calendar.MONTH, i);
            // Clamps the day to the month's length, so on 31 March the April row gets day 30, from
            // min(31, 30).
            entityCalendar.set(Calendar.DAY_OF_MONTH, Math.min(tempCurrent.get(Calendar.DAY_OF_MONTH),
                    entityCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            // isSameDay compares yyyyMMdd strings, so only the row for the current month is
            // selected.
            entity.selected = isSameDay(tempCurrent, entityCalendar);
            entity.showDate = true;
            entity.date = entityCalendar;
            list.add(entity);
        }
        return list;
    }

    /**
     * Rows start at now and step one month at a time while before now plus one month plus one day.
     * On 10 May that gives 10 May and 10 June, and 10 July is past the 11 June end, so two rows;
     * the first is selected as the current year-month.
     */
    public static List<CalendarStatusEntity> buildNearMonthList() {
        List<CalendarStatusEntity> list = new ArrayList<>(1);
        Calendar startCalendar = Calendar.getInstance();
        Calendar cur = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 1);
        end.add(Calendar.DAY_OF_MONTH, 1);
        while (cur.before(end)) {
            CalendarStatusEntity entity = new CalendarStatusEntity();
            Calendar entityCalendar = (Calendar) cur.clone();
            entity.selected = isSameYearMonth(startCalendar, entityCalendar);
            entity.showDate = true;
            entity.date = entityCalendar;
            list.add(entity);
            cur.add(Calendar.MONTH, 1);
        }
        return list;
    }

    /**
     * Rows from the instant from up to, but not including, from plus dayRange days. Example: from
     * 20 Jan 10:00 with dayRange 45 ends at 6 Mar 10:00, giving 20 Jan 10:00, 1 Feb 00:00 and 1
     * Mar 00:00, then 1 Apr is not before the end. A dayRange of zero or less puts end at or
     * before cur and yields an empty list.
     */
    public static List<CalendarStatusEntity> buildMonthListFrom(long from, int dayRange) {
        List<CalendarStatusEntity> list = new ArrayList<>(1);
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(from);
        Calendar cur = Calendar.getInstance();
        cur.setTimeInMillis(from);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(from);
        end.add(Calendar.DAY_OF_MONTH, dayRange);
        while (cur.before(end)) {
            CalendarStatusEntity entity = new CalendarStatusEntity();
            Calendar entityCalendar = (Calendar) cur.clone();
            entity.selected = isSameYearMonth(startCalendar, entityCalendar);
            entity.showDate = true;
            entity.date = entityCalendar;
            list.add(entity);
            // The month moves before the day becomes 1, so from 31 Jan the add clamps to the end
            // of February and the next line gives 1 Feb; hour and minute are zeroed for every row
            // after the first.
            cur.add(Calendar.MONTH, 1);
            cur.set(Calendar.DAY_OF_MONTH, 1);
            cur.set(Calendar.HOUR_OF_DAY, 0);
            cur.set(Calendar.MINUTE, 0);
        }
        return list;
    }

    /**
     * Same stepping as buildNearMonthList, but up to now plus one year plus one day, so usually 13
     * rows, for example 10 May this year through 10 May next year; the row of the current
     * year-month is selected.
     */
    public static List<CalendarStatusEntity> buildYearMonthList() {
        List<CalendarStatusEntity> list = new ArrayList<>(12);
        Calendar startCalendar = Calendar.getInstance();
        Calendar cur = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        end.add(Calendar.DAY_OF_MONTH, 1);
        while (cur.before(end)) {
            CalendarStatusEntity entity = new CalendarStatusEntity();
            Calendar entityCalendar = (Calendar) cur.clone();
            entity.selected = isSameYearMonth(startCalendar, entityCalendar);
            entity.showDate = true;
            entity.date = entityCalendar;
            list.add(entity);
            cur.add(Calendar.MONTH, 1);
        }
        return list;
    }

    /**
     * Rewrites the selected flag of every row against value, so any earlier selection is cleared.
     * The test depends on the first flag found in the order showDate (same year-month), showTime
     * (same day), hasCustomText (hour text) and isPlainText (minute text); rows with none are
     * unselected. Returns the index of the last matching row, or -1 for a null or empty list or
     * when nothing matches.
     */
    public static int findAndMarkSelected(List<CalendarStatusEntity> list, Calendar value) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        boolean selected;
        int findIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            CalendarStatusEntity entity = list.get(i);
            if (entity.showDate) {
                selected = isSameYearMonth(entity.date, value);
            } else if (entity.showTime) {
                selected = isSameDay(entity.date, value);
            } else if (entity.hasCustomText) {
                selected = TextUtils.equals(entity.text, formatHour(value));
            } else if (entity.isPlainText) {
                selected = TextUtils.equals(entity.text, formatMinute(value));
            } else {
                selected = false;
            }
            if (selected) {
                findIndex = i;
            }
            entity.selected = selected;
        }
        return findIndex;
    }

    /**
     * An offset of zero leaves the calendar unchanged.
     */
    public static String getShortWeekdayName(Calendar calendar) {
        return getShortWeekdayAfter(calendar, 0);
    }

    /**
     * A positive afterDays moves the caller's Calendar forward in place before reading the name,
     * so a Monday with afterDays 2 becomes Wednesday; zero or negative values leave it as is.
     */
    public static String getShortWeekdayAfter(Calendar calendar, int afterDays) {
        if (afterDays > 0) {
            calendar.add(Calendar.DAY_OF_WEEK, afterDays);
        }
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, getLocale());
    }

    /**
     * Full weekday name in the locale from getLocale.
     */
    public static String getWeekdayName(Calendar calendar) {
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, getLocale());
    }

    public static String getDisplayWeekday(Calendar calendar) {
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, getLocale());
    }

    /**
     * Two-digit day, passed through StringUtils2.normalizeDigits as formatHour and getMonth also
     * do.
     */
    public static String formatDayOfMonth(Calendar calendar) {
        return StringUtils2.normalizeDigits(getDayFormat().format(calendar.getTime()));
    }

    public static String formatYear(Calendar calendar) {
        return getYearFormat().format(calendar.getTime());
    }

    /**
     * Two-digit month number from the MM pattern, for example 03 for March, without the
     * normalizeDigits step that getMonth applies.
     */
    public static String formatMonth(Calendar calendar) {
        return getMonthNumFormat().format(calendar.getTime());
    }

    public static String formatMonthName(Calendar calendar) {
        return getMonthNameFormat().format(calendar.getTime());
    }

    /**
     * Short month name from Calendar's own display names rather than a cached format.
     */
    public static String getMonthDisplayName(Calendar calendar) {
        return calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, getLocale());
    }

    /**
     * yyyyMM text, for example 202403, which isSameYearMonth and findAndMarkSelected use as the
     * year-month key.
     */
    public static String formatYearMonth(Calendar calendar) {
        return getYearMonthFormat().format(calendar.getTime());
    }

    public static String formatYearMonth(long millis) {
        return getYearMonthFormat().format(new Date(millis));
    }

    public static String formatYearMonthName(Calendar calendar) {
        return getYearMonthNameFormat().format(calendar.getTime());
    }

    /**
     * Formats the first of the month as yyyyMMdd; DateFormat.format accepts the Long millis
     * returned by getMonthStartMillis.
     */
    public static String formatFirstDayOfMonth(Calendar calendar) {
        return getCompactDateFormat().format(getMonthStartMillis(calendar));
    }

    public static String formatHour(Calendar calendar) {
        return StringUtils2.normalizeDigits(getHourFormat().format(calendar.getTime()));
    }

    public static String formatMinute(Calendar calendar) {
        return getMinuteFormat().format(calendar.getTime());
    }

    /**
     * Each cached format keeps the locale it was created with, so after the locale changes the
     * formats follow it only once clearCaches has run.
     */
    public static Locale getLocale() {
        return MultiLanguageUtil.resolveLocale();
    }

    /**
     * True when dateB is strictly after dateA; false when either is null.
     */
    public static boolean isAfter(Calendar dateA, Calendar dateB) {
        return dateA != null && dateB != null && dateB.after(dateA);
    }

    /**
     * True when dateB is strictly before dateA; false when either is null.
     */
    public static boolean isBefore(Calendar dateA, Calendar dateB) {
        return dateA != null && dateB != null && dateB.before(dateA);
    }

    /**
     * Null on either side gives false; otherwise the check ends in the yyyyMMdd string comparison
     * of the Date overload.
     */
    public static boolean isSameDay(Calendar calendarA, Calendar calendarB) {
        return calendarA != null && calendarB != null && isSameDay(calendarA, calendarB.getTime());
    }

    public static boolean isSameDay(long timeA, long timeB) {
        return isSameDay(new Date(timeA), new Date(timeB));
    }

    /**
     * Compares the month number only, so March 2023 and March 2024 count as equal.
     */
    public static boolean isSameMonthNumber(Calendar calendarA, Calendar calendarB) {
        return TextUtils.equals(formatMonth(calendarA), formatMonth(calendarB));
    }

    /**
     * Year and month must both match; day and time are ignored.
     */
    public static boolean isSameYearMonth(Calendar time1, Calendar time2) {
        String time1Str = formatYearMonth(time1),
                time2Str = formatYearMonth(time2);
        return TextUtils.equals(time1Str, time2Str);
    }

    /**
     * Equal when date, hour and minute match; seconds and milliseconds are ignored.
     */
    public static boolean isSameMinute(Calendar time1, Calendar time2) {
        String time1Str = getDateMinuteFormat().format(time1.getTime()),
                time2Str = getDateMinuteFormat().format(time2.getTime());
        return TextUtils.equals(time1Str, time2Str);
    }

    /**
     * Compares against the device clock, not server time.
     */
    public static boolean isSameYear(Calendar calendarA) {
        return TextUtils.equals(formatYear(calendarA), formatYear(Calendar.getInstance()));
    }

    public static boolean isSameDay(Calendar calendarA, Date dateB) {
        return calendarA != null && dateB != null && isSameDay(calendarA.getTime(), dateB);
    }

    /**
     * Any exception thrown while formatting either Date yields false instead of reaching the
     * caller.
     */
    public static boolean isSameDay(Date dateA, Date dateB) {
        try {
            String dateAStr = getCompactDateFormat().format(dateA),
                    dateBStr = getCompactDateFormat().format(dateB);
            return TextUtils.equals(dateAStr, dateBStr);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True when calendarA's year is earlier than the year of the device clock.
     */
    public static boolean isYearBeforeNow(Calendar calendarA) {
        return isYearBefore(Calendar.getInstance(), calendarA);
    }

    /**
     * Note the argument order: true when calendarB's year is smaller than calendarA's, so (2025,
     * 2024) gives true; years are parsed from the yyyy text.
     */
    public static boolean isYearBefore(Calendar calendarA, Calendar calendarB) {
        int aYear = getYear(calendarA);
        int bYear = getYear(calendarB);
        return bYear < aYear;
    }

    public static boolean isYearEarlier(Calendar calendarA, Calendar calendarB) {
        int aYear = getYear(calendarA);
        int bYear = getYear(calendarB);
        return bYear < aYear;
    }

    public static boolean isEarlierThanNow(Calendar calendarA) {
        return isEarlierThan(Calendar.getInstance(), calendarA);
    }

    /**
     * Returns true when B's year is earlier than A's; otherwise it compares month numbers alone
     * and returns true when B's month is smaller.
     */
    public static boolean isEarlierThan(Calendar calendarA, Calendar calendarB) {
        if (isYearBefore(calendarA, calendarB)) {
            return true;
        }
        int aMonth = getMonth(calendarA);
        int bMonth = getMonth(calendarB);
        return bMonth < aMonth;
    }

    /**
     * Returns true when B's year is earlier than A's; otherwise it returns true when A's month
     * number is greater than B's.
     */
    public static boolean isLaterThan(Calendar calendarA, Calendar calendarB) {
        if (isYearEarlier(calendarA, calendarB)) {
            return true;
        }
        int aMonth = getMonth(calendarA);
        int bMonth = getMonth(calendarB);
        return aMonth > bMonth;
    }

    public static int getYear(Calendar calendar) {
        String yearStr = getYearFormat().format(calendar.getTime());
        return Integer.parseInt(yearStr);
    }

    /**
     * The MM text is normalized before parsing, so 03 becomes 3.
     */
    public static int getMonth(Calendar calendar) {
        String monthStr = StringUtils2.normalizeDigits(getMonthNumFormat().format(calendar.getTime()));
        return Integer.parseInt(monthStr);
    }

    /**
     * Keeps only the hour and appends :00, so 14:37 becomes 14:00.
     */
    public static String formatHourOClock(long millis) {
        return getHourFormat().format(new Date(millis)) + ":00";
    }

    public static String formatHourMinute(Calendar calendar) {
        return getHourMinuteFormat().format(calendar.getTime());
    }

    /**
     * Zero or negative millis give an empty string, so unset timestamps show nothing.
     */
    public static String formatHourMinute(long millis) {
        if (millis <= 0) {
            return "";
        }
        Date date = new Date(millis);
        return getHourMinuteFormat().format(date);
    }

    /**
     * Times after the end of today on the device clock get weekday, date and time; anything up to
     * then, past days included, gets only HH:mm.
     */
    public static String formatDateOrTime(long millis) {
        if (millis > getEndOfTodayMillis()) {
            Date date = new Date(millis);
            return getWeekDateTimeFormat().format(date);
        } else {
            return formatHourMinute(millis);
        }
    }

    /**
     * The never marker shows the localized never string; any other value may be in seconds or
     * milliseconds and goes through toMillis first.
     */
    public static String formatExpireTime(long millis) {
        if (millis == StatusEntity.getNever()) {
            return ApplicationLoader.getContext().getString(R.string.never);
        } else {
            return formatDateOrTime(toMillis(millis));
        }
    }

    public static String formatDateOrTime(Calendar time) {
        if (time.getTimeInMillis() > getEndOfTodayMillis()) {
            return getWeekDateTimeFormat().format(time.getTime());
        } else {
            return formatHourMinute(time);
        }
    }

    /**
     * Uses the platform's default-locale date-time instance, not getLocale and not one of the
     * cached formats.
     */
    public static String formatDateTime(long millis) {
        Date date = new Date(millis);
        return java.text.DateFormat.getDateTimeInstance().format(date);
    }

    public static String formatDateTimeFull(long millis) {
        Date date = new Date(millis);
        return getDateTimeFormat().format(date);
    }

    public static String formatWeekDateTime(long millis) {
        Date date = new Date(millis);
        return getWeekDateTimeFormat().format(date);
    }

    public static String formatTimeWithSeconds(long millis) {
        Date date = new Date(millis);
        return getTimeFormat().format(date);
    }

    /**
     * Shows the today string only when isBefore is true and millis falls on the same calendar day
     * as server time; otherwise the long date.
     */
    public static String formatDateOrToday(long millis, boolean isBefore) {
        if (isBefore && isSameDay(millis, getServerNowMillis())) {
            return ApplicationUtil.getResString(R.string.util_today);
        } else {
            return formatLongDate(millis);
        }
    }

    /**
     * Zero or negative input returns 0 instead of a month start.
     */
    public static long getMonthStartMillis(long repeatStartAt) {
        if (repeatStartAt <= 0)
            return 0;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(repeatStartAt);
        return getMonthStartMillis(c);
    }

    /**
     * Works on a clone, so time is unchanged; 17 Mar 15:20 gives 1 Mar 00:00:00.000 in the
     * calendar's zone.
     */
    public static long getMonthStartMillis(Calendar time) {
        Calendar startTime = (Calendar) time.clone();
        startTime.set(Calendar.DAY_OF_MONTH, 1);
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        return startTime.getTimeInMillis();
    }

    /**
     * Works on a clone and returns midnight at the start of the same day.
     */
    public static long getStartOfDayMillis(Calendar time) {
        Calendar startTime = (Calendar) time.clone();
        startTime.set(Calendar.HOUR_OF_DAY, 0);
        startTime.set(Calendar.MINUTE, 0);
        startTime.set(Calendar.SECOND, 0);
        startTime.set(Calendar.MILLISECOND, 0);
        return startTime.getTimeInMillis();
    }

    public static long getEndOfTodayMillis() {
        Calendar time = Calendar.getInstance();
        return getEndOfDayMillis(time);
    }

    /**
     * Returns 23:59:59.999 of time's day, so any instant greater than this falls on a later day.
     */
    public static long getEndOfDayMillis(Calendar time) {
        Calendar endTime = (Calendar) time.clone();
        endTime.set(Calendar.HOUR_OF_DAY, 23);
        endTime.set(Calendar.MINUTE, 59);
        endTime.set(Calendar.SECOND, 59);
        endTime.set(Calendar.MILLISECOND, 999);
        return endTime.getTimeInMillis();
    }

    public static Calendar toCalendar(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        return time;
    }

    /**
     * Unlike getStartOfDayMillis, this changes the passed calendar itself.
     */
    public static void truncateToDay(Calendar time) {
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
    }

    /**
     * The never marker counts as still valid; any other value is turned into milliseconds and must
     * be later than server time.
     */
    public static boolean isNeverOrFuture(long expire) {
        if (expire == StatusEntity.getNever()) {
            return true;
        }
        return toMillis(expire) > getServerNowMillis();
    }

    public static String formatLongDate(long dateInfo) {
        return getLongDateFormat().format(new Date(dateInfo));
    }

    /**
     * Null, empty or unparsable text returns 0, so callers cannot tell a stored 0 from bad input.
     */
    public static long parseLongOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                return 0;
            }
        }
    }

    public static long getServerNowMillis() {
        return getServerTimeMillis(CurrentUser.getUserId());
    }

    // Values below 10^12 are taken as seconds and converted to milliseconds.
    public static long toMillis(long timeSeconds) {
        // Example: 1,700,000,000 seconds gives quotient 0 and returns 1,700,000,000,000;
        // 1,700,000,000,000 gives quotient 1 and is returned unchanged.
        long result = (timeSeconds) / 1000000000000L;
        if ((int) result > 0) {
            return timeSeconds;
        } else {
            return timeSeconds * 1000;
        }
    }

    // Values of 10^12 and above are taken as milliseconds and cut to their first 10 digits.
    public static long toSeconds(long timeSeconds) {
        // Example: 1,700,000,000,123 becomes the text 1700000000123, whose first 10 digits give
        // 1,700,000,000, which for 13-digit values is the same as dividing by 1000.
        long result = (timeSeconds) / 1000000000000L;
        if ((int) result > 0) {
            return Long.parseLong(String.valueOf(timeSeconds).substring(0, 10));
        } else {
            return timeSeconds;
        }
    }

    /**
     * Returns 0 for now or the past; otherwise whole days ahead, truncated, with anything under
     * one day counted as 1, so 30 hours ahead gives 1 and 50 hours gives 2.
     */
    public static int getDaysFromNow(long millisAt) {
        if (millisAt <= getServerNowMillis()) {
            return 0;
        }
        int days = (int) TimeUnit.DAYS.convert(millisAt - getServerNowMillis(), TimeUnit.MILLISECONDS);
        if (days == 0) {
            return 1;
        } else {
            return days;
        }
    }

    public static long getServerTimeMillis(long userId) {
        return TcpClient.getInstance(userId).getServerTime();
    }

    /**
     * Device clock, unlike getServerNowMillis.
     */
    public static long getCurrentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Drops all fifteen cached formats; each one is rebuilt on its next use with the locale
     * getLocale returns at that time.
     */
    public static void clearCaches() {
        yearFormat = null;
        monthNumFormat = null;
        monthNameFormat = null;
        dayFormat = null;
        compactDateFormat = null;
        hourMinuteFormat = null;
        yearMonthFormat = null;
        hourFormat = null;
        minuteFormat = null;
        weekDateTimeFormat = null;
        dateMinuteFormat = null;
        timeFormat = null;
        longDateFormat = null;
        yearMonthNameFormat = null;
        dateTimeFormat = null;
    }

    /**
     * Each getter below creates its format on first use and then returns that one shared instance
     * to every caller.
     */
    private static SimpleDateFormat yearMonthFormat;
    private static SimpleDateFormat getYearMonthFormat() {
        if (yearMonthFormat == null) {
            yearMonthFormat = new SimpleDateFormat("yyyyMM", getLocale());
        }
        return yearMonthFormat;
    }

    private static SimpleDateFormat dayFormat;
    private static SimpleDateFormat monthNumFormat;
    private static SimpleDateFormat hourFormat;
    private static SimpleDateFormat yearFormat;

    private static SimpleDateFormat getYearMonthNameFormat() {
        if (yearMonthNameFormat == null) {
            // getBestDateTimePattern turns the year and full-month skeleton into the locale's
            // usual order and separators.
            String pattern = DateFormat.getBestDateTimePattern(getLocale(), "yyyyMMMM");
            yearMonthNameFormat = new SimpleDateFormat(pattern,
                    getLocale());
        }
        return yearMonthNameFormat;
    }

    private static SimpleDateFormat yearMonthNameFormat;
    private static SimpleDateFormat getDayFormat() {
        if (dayFormat == null) {
            dayFormat = new SimpleDateFormat("dd", getLocale());
        }
        return dayFormat;
    }

    private static SimpleDateFormat getMonthNumFormat() {
        if (monthNumFormat == null) {
            monthNumFormat = new SimpleDateFormat("MM", getLocale());
        }
        return monthNumFormat;
    }

    private static SimpleDateFormat getHourFormat() {
        if (hourFormat == null) {
            hourFormat = new SimpleDateFormat("HH", getLocale());
        }
        return hourFormat;
    }

    private static SimpleDateFormat minuteFormat;

    private static SimpleDateFormat getMinuteFormat() {
        if (minuteFormat == null) {
            minuteFormat = new SimpleDateFormat("mm", getLocale());
        }
        return minuteFormat;
    }

    private static SimpleDateFormat dateMinuteFormat;

    private static SimpleDateFormat getDateMinuteFormat() {
        if (dateMinuteFormat == null) {
            dateMinuteFormat = new SimpleDateFormat("yyyyMMdd HH:mm", getLocale());
        }
        return dateMinuteFormat;
    }

    private static SimpleDateFormat timeFormat;

    private static SimpleDateFormat getTimeFormat() {
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("HH:mm:ss", getLocale());
        }
        return timeFormat;
    }

    private static SimpleDateFormat getYearFormat() {
        if (yearFormat == null) {
            yearFormat = new SimpleDateFormat("yyyy", getLocale());
        }
        return yearFormat;
    }

    private static SimpleDateFormat longDateFormat;

    private static SimpleDateFormat getLongDateFormat() {
        if (longDateFormat == null) {
            String pattern = DateFormat.getBestDateTimePattern(getLocale(), "yyyyMMMMdd");
            longDateFormat = new SimpleDateFormat(pattern,
                    getLocale());
        }
        return longDateFormat;
    }

    private static SimpleDateFormat weekDateTimeFormat;

    private static SimpleDateFormat getWeekDateTimeFormat() {
        if (weekDateTimeFormat == null) {
            // The skeleton asks for weekday, short month, day and a 24-hour time; the locale
            // decides their order and punctuation.
            String pattern = DateFormat.getBestDateTimePattern(getLocale(), "EEE, MMM dd, HH:mm");
            weekDateTimeFormat = new SimpleDateFormat(pattern,
                    getLocale());
        }
        return weekDateTimeFormat;
    }

    private static SimpleDateFormat monthNameFormat;

    private static SimpleDateFormat getMonthNameFormat() {
        if (monthNameFormat == null) {
            monthNameFormat = new SimpleDateFormat("MMMM", getLocale());
        }
        return monthNameFormat;
    }

    private static SimpleDateFormat compactDateFormat;

    private static SimpleDateFormat getCompactDateFormat() {
        if (compactDateFormat == null) {
            compactDateFormat = new SimpleDateFormat("yyyyMMdd", getLocale());
        }
        return compactDateFormat;
    }

    private static SimpleDateFormat hourMinuteFormat;

    private static SimpleDateFormat getHourMinuteFormat() {
        if (hourMinuteFormat == null) {
            hourMinuteFormat = new SimpleDateFormat("HH:mm", getLocale());
        }
        return hourMinuteFormat;
    }

    private static SimpleDateFormat dateTimeFormat;

    private static SimpleDateFormat getDateTimeFormat() {
        if (dateTimeFormat == null) {
            String pattern = DateFormat.getBestDateTimePattern(getLocale(), "yyyy-MM-dd hh:mm:ss");
            dateTimeFormat = new SimpleDateFormat(pattern,
                    getLocale());
        }
        return dateTimeFormat;
    }

    public static long getSecondsPerMinute() {
        return 60L;
    }

    public static long getMinuteMillis() {
        return 60000L;
    }

    public static long getHalfHourMillis() {
        // 30 × 60,000 = 1,800,000 ms.
        return getMinuteMillis() * 30L;   //30 minutes
    }

    public static long getHourMillis() {
        return getHalfHourMillis() * 2L;   //60 minutes
    }

    public static long getFourHourMillis() {
        return getHalfHourMillis() * 8L; //240 minutes
    }

    /**
     * 3,600,000 × 24 × 3 = 259,200,000 ms.
     */
    public static long getThreeDayMillis() {
        return getHourMillis() * 24L * 3L; //4320 minutes
    }

    /**
     * 3,600,000,000 × 24 = 86,400,000,000.
     */
    public static long getScaledDayMillis() {
        return getScaledHourMillis() * 24L;
    }

    public static long getScaledHourMillis() {
        // 3,600,000 × 1000 = 3,600,000,000.
        return getHourMillis() * 1000L;
    }

    public static long getScaledMonthMillis() {
        // 86,400,000,000 × 30 = 2,592,000,000,000.
        return getScaledDayMillis() * 30L;
    }

    /**
     * At 12:59 this returns formatMinute of 13:00, so buildMinuteList preselects a minute that is
     * still ahead.
     */
    public static String getNextMinuteString() {
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.add(Calendar.MINUTE, 1);
        return formatMinute(tempCalendar);
    }

    public static String getCurrentHour() {
        return formatHour(Calendar.getInstance());
    }

    public static String getCurrentMinute() {
        return formatMinute(Calendar.getInstance());
    }
}
