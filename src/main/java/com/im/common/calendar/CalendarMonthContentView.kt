/*
 * Builds one month's grid: a CalendarDayView for each day in the given list, in seven columns with
 * one row per week. A day's column comes from its weekday relative to the view model's first day
 * of week, and a new row starts at column 0. Rows are 52dp apart while cells are measured 44dp
 * tall. Layout also marks row starts and ends on the day views, which drawRange uses to round
 * range backgrounds.
 */
package com.im.common.calendar

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("ViewConstructor")
class CalendarMonthContentView(
    private val context: Context, calendarDayList: List<CalendarData.CalendarDay>, val viewModel: CalendarViewModel
) : BaseViewGroup(
    context
) {
    private val dayViews = ArrayList<CalendarDayView>()
    private var firstWeekOffset = 1
    private var daysInMonth = 0
    private fun initDays(viewModel: CalendarViewModel, calendarDayList: List<CalendarData.CalendarDay>) {
        // firstWeekOffset is the first day's weekday on a scale beginning at the view model's
        // first day of week. When that is not 1, weekday 1 becomes 8, so it counts after the
        // others.
        daysInMonth = calendarDayList[0].calendar.getActualMaximum(5)
        this.firstWeekOffset =
            if (viewModel.getFirstDayOfWeek() == 1)
                calendarDayList[0].dayOfWeek else if (calendarDayList[0].dayOfWeek == 1) 8
            else
                calendarDayList[0].dayOfWeek
        calendarDayList.forEach {
            CalendarDayView(this.context, it, viewModel).also {
                this.addView(it)
                dayViews.add(it)
            }
        }
    }

    /**
     * Marks are only ever set to true, so repeated layouts give the same result. Example with
     * first day of week 2: weekday 1 gives 1 - 2 = -1, wrapped to column 6, and weekday 2 is
     * column 0 and starts a new row.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var lineIndex = 0
        for (index in 0 until dayViews.size) {
            val view = dayViews[index];
            if (index == 0) view.markWeekStart()
            if (index == dayViews.size - 1) view.markWeekEnd()
            val weekDay = view.getWeekDay()
            if (weekDay == viewModel.getFirstDayOfWeek()) {
                view.markWeekStart()
            } else if (weekDay == viewModel.getLastDayOfWeek()) {
                view.markWeekEnd()
            }
            val currentWeekIndex =
                if (weekDay - viewModel.getFirstDayOfWeek() >= 0) weekDay - viewModel.getFirstDayOfWeek() else weekDay - viewModel.getFirstDayOfWeek() + 7
            if (currentWeekIndex == 0 || index == 0) ++lineIndex
            layoutView(
                view, currentWeekIndex * (this.measuredWidth / 7), (lineIndex - 1) * 52.dpToPx()
            )

        }

    }

    override fun onMeasure(widthMeasureSpec: Int, height: Int) {
        super.onMeasure(widthMeasureSpec, height)

        // Rows are ceil((leading blanks + days) / 7), with blanks = firstWeekOffset - first day of
        // week. Example: first day of week 1, a month starting on weekday 4 with 30 days gives 4 +
        // 30 - 1 = 33, so 5 rows and a height of 5 * 52dp.
        val weekCount =
            (firstWeekOffset + daysInMonth - viewModel.getFirstDayOfWeek()).let { it / 7 + if (it % 7 != 0) 1 else 0 }
        measureChildren(
            getExactMeasureSpec(this.measuredWidth / 7),
            getExactMeasureSpec(44.dpToPx())
        )

        this.setMeasuredDimension(this.measuredWidth, weekCount * 52.dpToPx())
    }

    init {
        this.initDays(viewModel, calendarDayList)
    }
}
