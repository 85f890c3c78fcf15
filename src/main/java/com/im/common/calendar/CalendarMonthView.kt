/*
 * Builds and lays out one month: a bold centred title, a weekday header row and the day grid,
 * stacked vertically. bind stores the month and the week list, then setupViews throws away all
 * children and creates new ones. Because onMeasure and onLayout read these lateinit views, bind
 * must run before the first measure or layout pass. onMeasure sums the children's heights and
 * onLayout places each child below the one before it.
 */
package com.im.common.calendar

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.im.R
import com.im.common.ktx.getViewColor
import com.im.common.util.ChatViewUtilities
import com.im.common.view.BoldTextView

/**
 * One month page of the calendar list: month title, weekday header and the day grid.
 */
class CalendarMonthView(private val ctx: Context) : BaseViewGroup(ctx) {
    private lateinit var calendarMonth: CalendarData.CalendarMonth
    private lateinit var weekList: List<CalendarData.CalendarWeek>

    private lateinit var calendarMonTitleView: CalendarMonTitleView
    private lateinit var titleView: TextView
    private lateinit var calendarMonthContentView: CalendarMonthContentView

    fun bind(calendarMonth: CalendarData.CalendarMonth, viewModel: CalendarViewModel, weekList: List<CalendarData.CalendarWeek>) {
        this.calendarMonth = calendarMonth
        this.weekList = weekList
        setupViews(viewModel)
        invalidate()
    }

    fun setupViews(viewModel: CalendarViewModel) {
        // Children are rebuilt on every bind, so a recycled view never keeps the previous month's
        // title or days.
        removeAllViews()

        val titleView = BoldTextView(context).apply {
            setTextColor(getViewColor(R.color.black_font))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            gravity = Gravity.CENTER
            text = calendarMonth.monthName
        }.also { addView(it) }
        this.titleView = titleView

        titleView.width = ChatViewUtilities.getScreenHeight()

        calendarMonTitleView = CalendarMonTitleView(context, weekList).also { addView(it) }

        calendarMonthContentView = CalendarMonthContentView(ctx, calendarMonth.dayList, viewModel).also {
            addView(it)
        }

        // 16dp margin on every side of the month
        val marginPx = 16.dpToPx()
        // Layout params are assigned again on every bind. Width fills the parent and height is
        // whatever onMeasure computes.
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            marginStart = marginPx
            marginEnd = marginPx
            topMargin = marginPx
            bottomMargin = marginPx
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutView(titleView)
        // Each child is placed at x=0 just under the previous one: 8dp below the title, then 4dp
        // below the weekday header.
        layoutView(calendarMonTitleView, 0, titleView.bottom + 8.dpToPx())
        layoutView(calendarMonthContentView, 0, calendarMonTitleView.bottom + 4.dpToPx())
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Every child is measured with an exact width equal to this view's spec size, and the
        // height spec is passed through unchanged.
        measureChildren( getExactMeasureSpec(widthMeasureSpec.getMeasureSpecSize()), heightMeasureSpec)

        val width = widthMeasureSpec.getMeasureSpecSize()

        // The extra 12dp is the 8dp plus 4dp gaps used in onLayout, so the height ends at the
        // bottom of the grid. For example, children of 60, 40 and 300px at density 2 give 424px.
        val height = titleView.measuredHeight + calendarMonTitleView.measuredHeight + calendarMonthContentView.measuredHeight + 12.dpToPx()
        setMeasuredDimension(width, height)
    }
}
