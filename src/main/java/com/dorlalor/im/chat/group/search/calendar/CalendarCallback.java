package com.dorlalor.im.chat.group.search.calendar;

import java.util.Calendar;
import java.util.List;

/**
 * What a CalendarController asks of the view it drives: show a month's cells, enable or disable the
 * next button, and colour one day's text.
 */
public interface CalendarCallback {
    void showMonth(Calendar month, List<CalendarDay> days);

    void updateNextButton(Calendar nextMonth);

    void setChatCalendarTextColor(CalendarDay day);
}
