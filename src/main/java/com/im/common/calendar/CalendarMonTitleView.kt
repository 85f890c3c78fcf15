/*
 * Shows a 24dp-high strip of weekday labels, one centered text view per entry in the week list, in
 * seven equal columns. onMeasure sizes each label to exactly one seventh of the width, and
 * onLayout places label i in column i.
 */
package com.im.common.calendar

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.im.R
import com.im.common.ktx.getViewColor

class CalendarMonTitleView(context: Context, weekList: List<CalendarData.CalendarWeek>) :
    BaseViewGroup(context) {
    private val weekViews = ArrayList<View>()
    fun addWeekViews(weekList: List<CalendarData.CalendarWeek>) {
        weekList.forEach { calendarWeek ->
            val textView = AppCompatTextView(this.context)
            textView.setTextColor(
                textView.getViewColor(
                    R.color.black_font
                )
            )
            textView.gravity = Gravity.CENTER
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f)
            textView.text = calendarWeek.name
            textView.maxLines = 1
            textView.ellipsize = TextUtils.TruncateAt.MARQUEE
            this.addView(textView)
            weekViews.add(textView)
        }
    }

    /**
     * x = i * width / 7 plus half the free space in the column. With labels measured at exactly
     * width / 7 the offset is zero, so width 700 puts label 3 at 300.
     */
    override fun onLayout(changed: Boolean, l: Int, top: Int, right: Int, bottom: Int) {
        for (index in 0 until weekViews.size) {
            val view = weekViews[index];
            layoutView(
                view, this.measuredWidth * index / 7 + ((this.measuredWidth / 7) - view.measuredWidth) / 2
            )
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Children get one seventh of the width and the parent's height spec; the strip's height
        // is then set to 24dp regardless of that spec.
        measureChildren(getExactMeasureSpec(this.measuredWidth / 7), heightMeasureSpec)
       this.setMeasuredDimension(this.measuredWidth, 24.dpToPx())

    }

    init {
        addWeekViews(weekList)
    }


}
