/*
 * Callback contract for calendar data: load outcome, per-day text color, month changes and loaded
 * days of a month.
 */
package com.im.search.chat.calendar;

import java.util.Calendar;
import java.util.List;

public interface CalendarDataListener {
    void onLoadResult(boolean success);
    void setChatCalendarTextColor(CalendarDay calendarDay);
    void onMonthChanged(Calendar calendar);
    void onMonthLoaded(Calendar calendar, List<CalendarDay> data);
}
