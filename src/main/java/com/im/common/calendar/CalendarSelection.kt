/*
 * Holds a start day and an end day and applies tap rules to them. selectDay moves between three
 * states: no selection, a single day (start equal to end) and a range. Query methods match days by
 * calendar day through DateUtils2. getStartMillis and getNextDayMillis turn the selection into
 * millisecond bounds.
 */
package com.im.common.calendar

import com.im.search.chat.calendar.DateUtils2
import java.util.Calendar

class CalendarSelection {
    var startDay: CalendarData.CalendarDay? = null
        private set
    var endDay: CalendarData.CalendarDay? = null
        private set

    private var rangeActive = false

    fun clear() {
        this.startDay = null
        this.endDay = null
        this.rangeActive = false
    }

    fun copy(): CalendarSelection {
        val copy = CalendarSelection().apply {
            startDay = this@CalendarSelection.startDay
            endDay = this@CalendarSelection.endDay
        }
        return copy
    }

    /**
     * Adds one day to the end day's time with Calendar, which rolls the month and year over; 31
     * January gives 1 February at the same time of day.
     */
    fun getNextDayMillis(): Long {
        return Calendar.getInstance().apply {
            timeInMillis = endDay?.calendar?.timeInMillis ?: 0
            add(Calendar.DAY_OF_MONTH, 1)
        }.timeInMillis
    }

    fun getStartMillis(): Long? {
        return startDay?.calendar?.timeInMillis
    }

    fun hasSelection(): Boolean {
        return this.startDay != null && this.endDay != null
    }

    fun isEndDay(calendarDay: CalendarData.CalendarDay?): Boolean {
        return if (calendarDay != null && this.endDay != null) {
            DateUtils2.isSameDay(endDay?.calendar, calendarDay.calendar)
        } else {
            false
        }
    }

    fun isRangeActive(): Boolean {
        return this.rangeActive
    }

    fun isInRange(calendarDay: CalendarData.CalendarDay?): Boolean {
        if (calendarDay == null || startDay == null) {
            return false
        }

        // Both endpoints are checked first, so they always count as in range. Days between them
        // depend on DateUtils2's comparisons against each end.
        if (isStartDay(calendarDay) || isEndDay(calendarDay)) {
            return true
        }

        return DateUtils2.isAfter(startDay?.calendar, calendarDay.calendar)
                && DateUtils2.isBefore(endDay?.calendar, calendarDay.calendar)
    }

    fun isStartDay(calendarDay: CalendarData.CalendarDay?): Boolean {
        return if (calendarDay != null && this.startDay != null) {
            DateUtils2.isSameDay(startDay?.calendar, calendarDay.calendar)
        } else {
            false
        }
    }

    fun setEndDay(calendarDay: CalendarData.CalendarDay?) {
        this.endDay = calendarDay
    }

    fun setStartDay(calendarDay: CalendarData.CalendarDay?) {
        this.startDay = calendarDay
    }

    fun selectDay(calendarDay: CalendarData.CalendarDay) {
        // Trace: with nothing selected, tapping D gives start=end=D. With a range D..E already
        // set, any tap starts over as a single day. This test compares CalendarDay objects with
        // equals, not with isSameDay.
        if ((startDay == null && endDay == null) ||
            (startDay != null && endDay != null && startDay != endDay)
        ) { // (none selected) || (a range of different days is already selected)
            startDay = calendarDay
            endDay = calendarDay
            rangeActive = true
        } else if (DateUtils2.isSameDay(
                startDay?.calendar,
                calendarDay.calendar
            )
        ) { // single selected day was clicked again
            // Reached with a single day selected; tapping that same calendar day clears the
            // selection.
            startDay = null
            endDay = null
            rangeActive = false
        } else if (DateUtils2.isBefore(startDay?.calendar, calendarDay.calendar)) {
            // the clicked day becomes the start, the old start becomes the end
            endDay = startDay
            startDay = calendarDay
            rangeActive = true
        } else { // extend range
            endDay = calendarDay
            rangeActive = true
        }
    }

    fun isSingleDaySelected(): Boolean {
        return startDay != null && endDay != null && startDay == endDay
    }
}
