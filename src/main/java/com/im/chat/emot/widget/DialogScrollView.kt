/*
 * Hosts dialog content in a ConstraintLayout that shifts its content after each layout by the
 * height above DialogDimens.maxHeight. Nested scrolling from a child then moves it between that
 * negative offset and scrollLimit. onLayout feeds updateScrollOffset, which sets scrollOffset, and
 * onNestedPreScroll reads that value as the lower scroll bound. A view cache serves id lookups
 * until it is cleared.
 */
package com.im.chat.emot.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.NestedScrollingParent2
import androidx.recyclerview.widget.RecyclerView

class DialogScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), NestedScrollingParent2 {

    private var lastMeasuredHeight = 0
    /**
     * The scrollY the layout rests at when it is taller than the max, zero otherwise, and the
     * lowest value nested scrolling may reach.
     */
    private var scrollOffset = 0
    private var scrollLimit = 0

    /**
     * Views keyed by id; misses are not stored, so it must be cleared when children are replaced.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Runs after every layout but acts only when the measured height is nonzero and has changed. A
     * height at or under the max clears the previous offset.
     */
    private fun updateScrollOffset() {
        val measuredHeight = measuredHeight
        if (measuredHeight == 0 || measuredHeight == lastMeasuredHeight) {
            return
        }
        lastMeasuredHeight = measuredHeight
        // Scroll back by the part of the height above the limit; nested scrolling can reveal it again
        if (measuredHeight > DialogDimens.maxHeight) {
            // For example, a measured height of 900 with a max of 600 gives an offset of -300.
            scrollOffset = -(measuredHeight - DialogDimens.maxHeight)
        } else if (scrollOffset != 0) {
            scrollOffset = 0
            scrollTo(0, 0)
        }
        if (scrollOffset != 0) {
            scrollTo(0, scrollOffset)
        }

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        updateScrollOffset()
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Nested scroll is taken only while the target is at the top of its content and cannot
        // scroll further up; axes are ignored.
        return !target.canScrollVertically(-1)
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
    }

    override fun onStopNestedScroll(target: View, type: Int) {
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        val scrollY = this.scrollY
        if (dy > 0 && scrollLimit >= 0 && scrollY < scrollLimit) {
            // An upward drag (dy > 0) moves scrollY toward scrollLimit, clamped: scrollY -300 with
            // dy 50 gives -250, and all of dy is reported consumed.
            val newY = Math.min(scrollLimit, scrollY + dy)
            scrollTo(0, newY)
            consumed[1] = dy
        } else if (dy > 0 && target is RecyclerView) {
            target.stopScroll()
        }

        if (dy < 0 && scrollOffset < 0 && scrollY > scrollOffset) {
            // A downward drag moves back toward scrollOffset, clamped: scrollY -250 with dy -100
            // gives max(-300, -350) = -300.
            val newY = Math.max(scrollOffset, scrollY + dy)
            scrollTo(0, newY)
            consumed[1] = dy
        } else if (dy < 0 && target is RecyclerView) {
            target.stopScroll()
        }
    }

    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
    ) {
    }


    fun clearViewCache() {
        viewCache.clear()
    }

    fun findCachedViewById(id: Int): View? {
        // Returns the cached view, or looks it up and caches it; a null result leaves the cache
        // unchanged.
        return viewCache[id] ?: findViewById<View?>(id)?.also { viewCache[id] = it }
    }
}
