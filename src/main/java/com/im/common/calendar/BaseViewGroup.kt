/*
 * ViewGroup base with helpers for custom measure and layout passes. Child specs are built from
 * each child's layout params and from this view's measured size. Children are placed at their
 * measured size, either from the left or from the right edge. Because MATCH_PARENT specs and right
 * alignment read this view's measuredWidth and measuredHeight, subclasses should set their own
 * measured dimension before measuring such children. They should lay children out only after
 * measuring.
 */
package com.im.common.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat

abstract class BaseViewGroup(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {

    protected fun layoutView(
        child: View,
        left: Int = 0,
        top: Int = 0,
        alignRight: Boolean = false,
    ) {
        // With alignRight, left is the gap from the right edge: parent width 300, child width 100
        // and left 20 give a child spanning 180 to 280.
        if (!alignRight) {
            child.layout(
                left,
                top,
                left + child.measuredWidth,
                top + child.measuredHeight,
            )
        } else {
            layoutView(child, measuredWidth - left - child.measuredWidth, top)
        }
    }

    protected fun measureView(child: View) {
        child.measure(
            getWidthMeasureSpec(child, this),
            getHeightMeasureSpec(child, this),
        )
    }

    protected fun getHeightMeasureSpec(child: View, parent: ViewGroup): Int {
        return when (child.layoutParams.height) {
            // WRAP_CONTENT is negative, and makeMeasureSpec keeps only the low size bits, so the
            // AT_MOST limit becomes very large and the child is effectively sized by its own
            // content.
            LayoutParams.WRAP_CONTENT -> getAtMostMeasureSpec(LayoutParams.WRAP_CONTENT)
            LayoutParams.MATCH_PARENT -> getExactMeasureSpec(parent.measuredHeight)
            else -> getExactMeasureSpec(child.layoutParams.height)
        }
    }

    protected fun getWidthMeasureSpec(child: View, parent: ViewGroup): Int {
        return when (child.layoutParams.width) {
            LayoutParams.WRAP_CONTENT -> getAtMostMeasureSpec(LayoutParams.WRAP_CONTENT)
            LayoutParams.MATCH_PARENT -> getExactMeasureSpec(parent.measuredWidth)
            else -> getExactMeasureSpec(child.layoutParams.width)
        }
    }

    /**
     * Adds top and bottom margins only for MarginLayoutParams, otherwise 0: height 40, top 8 and
     * bottom 4 give 52.
     */
    protected fun getMeasuredHeightWithMargins(child: View): Int {
        return child.measuredHeight + ((child.layoutParams as? MarginLayoutParams)
            ?.topMargin
            ?: 0) + ((child.layoutParams as? MarginLayoutParams)
            ?.bottomMargin
            ?: 0)
    }

    /**
     * Uses start and end margins, so the sum holds under right-to-left layouts as well.
     */
    protected fun getMeasuredWidthWithMargins(child: View): Int {
        return child.measuredWidth +
                (
                        if (child.layoutParams is MarginLayoutParams) {
                            MarginLayoutParamsCompat.getMarginStart(
                                child.layoutParams as MarginLayoutParams
                            )
                        } else {
                            0
                        }
                        ) +
                (
                        if (child.layoutParams is MarginLayoutParams) {
                            MarginLayoutParamsCompat.getMarginEnd(
                                child.layoutParams as MarginLayoutParams
                            )
                        } else {
                            0
                        }
                        )
    }

    protected fun getAtMostMeasureSpec(size: Int): Int {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST)
    }

    protected fun getExactMeasureSpec(size: Int): Int {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
    }
}
