/*
 * Holds a displayed date range (start, current and end dates) with a list of months of day cells,
 * plus a weekday header row in the locale's week order. Each CalendarDay carries display flags and
 * may hold a message, text and image. reset and clearMedia drop that attached content.
 * CalendarData equality, hashing and copy use only the three dates and ignore months, while
 * copyFrom also takes over the other object's month entries.
 */
package com.im.common.calendar

import com.zenlenix.database.message.searchbytime.MsgBeanForTime
import com.im.search.chat.calendar.DateUtils2
import java.util.Calendar

class CalendarData(
  var startDate: Calendar? = null,
  var currentDate: Calendar? = null,
  var endDate: Calendar? = null
) {
    // Short weekday names, starting from the locale's first day of the week
    val week: List<CalendarWeek> by lazy {
        // Moves the calendar to the locale's first day of the week. For example, with Sunday (1)
        // first and today Wednesday (4), last is -3, which lands on Sunday. With Monday (2) first
        // and today Sunday (1), last is 1, which lands on the next Monday.
        val calendar = Calendar.getInstance(DateUtils2.getLocale())
        val weekday = calendar.get(Calendar.DAY_OF_WEEK)
        val last = calendar.firstDayOfWeek - weekday
        calendar.add(Calendar.DAY_OF_MONTH, last)
        // Kotlin evaluates arguments left to right, so each entry's week number is read after its
        // name call has run against the shared calendar.
        listOf(
            CalendarWeek(
                DateUtils2.getShortWeekdayName(calendar),
                calendar.get(Calendar.DAY_OF_WEEK)
            ),
            CalendarWeek(
                DateUtils2.getShortWeekdayAfter(calendar, 1),
                calendar.get(Calendar.DAY_OF_WEEK)
            ),
            CalendarWeek(
                DateUtils2.getShortWeekdayAfter(calendar, 1),
                calendar.get(Calendar.DAY_OF_WEEK)
            ),
            CalendarWeek(
                DateUtils2.getShortWeekdayAfter(calendar, 1),
                calendar.get(Calendar.DAY_OF_WEEK)
            ),
            CalendarWeek(
                DateUtils2.getShortWeekdayAfter(calendar, 1),
                calendar.get(Calendar.DAY_OF_WEEK)
            ),
            CalendarWeek(
                DateUtils2.getShortWeekdayAfter(calendar, 1),
                calendar.get(Calendar.DAY_OF_WEEK)
            ),
            CalendarWeek(
                DateUtils2.getShortWeekdayAfter(calendar, 1),
                calendar.get(Calendar.DAY_OF_WEEK)
            )
        )
    }

    /**
     * Not part of equals, hashCode or copy, so two instances with different months can compare
     * equal.
     */
    val months: MutableList<CalendarMonth> = mutableListOf()

    val monthCount: Int
        get() = months.size

    fun getStartCalendar(): Calendar? {
        return startDate
    }

    fun getCurrentCalendar(): Calendar? {
        return currentDate
    }

    fun getEndCalendar(): Calendar? {
        return endDate
    }


    data class CalendarWeek(val name: String, val week: Int)

    class CalendarDay(val calendar: Calendar) {
        val dayText: String = DateUtils2.formatDayOfMonth(calendar)
        /**
         * Fixed at construction, whereas timeMillis reads the calendar each time it is called.
         */
        val dayOfWeek: Int = calendar[Calendar.DAY_OF_WEEK]
        var inMonth: Boolean = true
        var marked: Boolean = false
        var today: Boolean = false
        var selected: Boolean = false
        var message: MsgBeanForTime? = null
        var text: String? = null
        var image: ByteArray? = null

        val timeMillis: Long
            get() {
                return calendar.timeInMillis
            }

        fun clearMedia() {
            text = null
            image = null
        }

        operator fun component1(): Calendar {
            return calendar
        }

        /**
         * Two cells are equal when their Calendar objects are equal, whatever their flags, message
         * or media.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CalendarDay) return false
            return calendar == other.calendar
        }

        override fun hashCode(): Int {
            return calendar.hashCode()
        }

        /**
         * Only the calendar carries over, and every flag and attachment on the new cell starts at
         * its default.
         */
        fun copy(calendar: Calendar = this.calendar): CalendarDay {
            return CalendarDay(calendar)
        }

        override fun toString(): String {
            return "CalendarDay(calendar=$calendar)"
        }

        /**
         * Clears inMonth and the attached content, but leaves marked, today and selected as they
         * are.
         */
        fun reset() {
            inMonth = false
            message = null
            text = null
            image = null
        }

    }

    data class CalendarMonth(var monthName: String, var dayList: List<CalendarDay>) {
    }

    /**
     * Empties months too, so monthCount becomes 0.
     */
    fun clear() {
        startDate = null
        endDate = null
        currentDate = null
        months.clear()
    }

    /**
     * The returned object starts with an empty months list.
     */
    fun copy(
        startDate: Calendar? = this.startDate,
        currentDate: Calendar? = this.currentDate,
        endDate: Calendar? = this.endDate,
    ): CalendarData {
        return CalendarData(startDate, currentDate, endDate)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CalendarData) return false

        if (startDate != other.startDate) return false
        if (currentDate != other.currentDate) return false
        if (endDate != other.endDate) return false

        return true
    }

    override fun hashCode(): Int {
        var result = startDate?.hashCode() ?: 0
        result = 31 * result + (currentDate?.hashCode() ?: 0)
        result = 31 * result + (endDate?.hashCode() ?: 0)
        return result
    }

    fun copyFrom(calendarData: CalendarData) {
        startDate = calendarData.startDate
        endDate = calendarData.endDate
        currentDate = calendarData.currentDate
        months.clear()
        // Adds the same CalendarMonth references, so both objects share those month and day
        // objects.
        months.addAll(calendarData.months)
    }

    override fun toString(): String {
        return "CalendarData(startDate=$startDate, currentDate=$currentDate, endDate=$endDate)"
    }
}
