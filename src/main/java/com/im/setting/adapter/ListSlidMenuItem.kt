/*
 * Tracks a horizontal drag on the row. onInterceptTouchEvent decides when a move becomes a slide,
 * and onTouchEvent scrolls the row by the drag, clamped to the menu width. On release the row
 * snaps open or closed and tells the optional listener.
 */
package com.im.setting.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.LinearLayout
import kotlin.math.abs

/**
 * A list row that slides left to show the menu laid out after its first child (the content, which
 * fills the row). Releasing past half the menu width opens it, otherwise it closes.
 */
class ListSlidMenuItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    interface SlidListener {
        fun onClosed()
        fun onOpened()
        fun onStartSlide()
    }

    private var listener: SlidListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    /**
     * scrollX at the down event, so a drag on an open row continues from the open position.
     */
    private var startScroll = 0
    private var sliding = false

    init {
        orientation = HORIZONTAL
    }

    fun setSlidListener(listener: SlidListener?) {
        this.listener = listener
    }

    /**
     * Sum of the widths of every child after the first; 0 when the row holds only its content.
     */
    private val menuWidth: Int
        get() = (1 until childCount).sumOf { getChildAt(it).width }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The content takes the row's full width; the menu sits beyond it.
        if (childCount > 0) {
            val content = getChildAt(0)
            content.measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                startScroll = scrollX
                sliding = false
            }
            // Only horizontal distance counts here. Past the slop the row claims the gesture and
            // stops the parent, such as a vertically scrolling list, from intercepting.
            MotionEvent.ACTION_MOVE -> if (abs(ev.x - downX) > touchSlop) {
                sliding = true
                listener?.onStartSlide()
                parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return sliding
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // Example: startScroll 0, downX 300 and x now 220 give 80, which stays 80 with a
            // 200-pixel menu, while a drag to the right from closed clamps to 0.
            MotionEvent.ACTION_MOVE -> scrollTo((startScroll + downX - event.x).toInt().coerceIn(0, menuWidth), 0)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The test is strict: with a 200-pixel menu, scrollX 101 opens and 100 closes.
                if (scrollX > menuWidth / 2) smoothOpenMenu() else smoothCloseMenu()
                sliding = false
            }
        }
        return true
    }

    fun openMenu() = scrollTo(menuWidth, 0)

    fun closeMenu() = scrollTo(0, 0)

    /**
     * Jumps straight to the open position with no animation, then tells the listener.
     */
    fun smoothOpenMenu() {
        openMenu()
        listener?.onOpened()
    }

    fun smoothCloseMenu() {
        closeMenu()
        listener?.onClosed()
    }
}
