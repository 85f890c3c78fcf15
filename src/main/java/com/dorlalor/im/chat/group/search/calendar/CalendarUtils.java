package com.dorlalor.im.chat.group.search.calendar;

import com.im.search.chat.calendar.DateUtils2;

import java.util.Calendar;

/**
 * Title texts and paging limits of the calendar. Paging never goes past the current month.
 */
public class CalendarUtils {

    public static String formatYear(Calendar month) {
        return DateUtils2.formatYear(month);
    }

    public static String formatMonth(Calendar month) {
        return DateUtils2.formatMonthName(month);
    }

    /**
     * True when nextMonth is not later than the current month.
     */
    public static boolean hasNextMonth(Calendar nextMonth) {
        Calendar now = Calendar.getInstance();
        int next = nextMonth.get(Calendar.YEAR) * 12 + nextMonth.get(Calendar.MONTH);
        return next <= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
    }

    /**
     * True when nextMonth lies in a year before the current one.
     */
    public static boolean hasNextYear(Calendar nextMonth) {
        return nextMonth.get(Calendar.YEAR) < Calendar.getInstance().get(Calendar.YEAR);
    }
}
