/*
 * Scrolls a LinearLayoutManager list so that a chosen item reaches the list's leading edge.
 * autoScrollTo chooses by visible range. An item at or before the first visible one is jumped to
 * directly. A visible item is scrolled by its child offset. A later item is scrolled into view,
 * and the rest is left to onScrollListener through its pending flags. That listener stores the
 * target and is registered only while the view is attached.
 */
package com.im.chat.emot.widget.emoji.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import kotlin.jvm.JvmOverloads

open class AutoScrollRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AnimEmojiRecyclerview(context, attrs) {
    open val onScrollListener = PendingScrollListener()
    var viewCache4: MutableMap<Int, View> = LinkedHashMap()


    /**
     * Uses its own map, so the parent's viewCache is not read or cleared through these overrides.
     */
    override fun clearViewCache() {
        viewCache4.clear()
    }

    override fun findCachedViewById(id: Int): View? {
        return viewCache4[id] ?: findViewById<View>(id)?.also { viewCache4[id] = it }
    }

    fun autoScrollTo(pos: Int) {
        autoScrollTo(pos, false)
    }

    fun autoScrollTo(itemPos: Int, alignBottom: Boolean = false) {
        // Any other layout manager makes the call a no-op, and the previous target stays
        // unchanged.
        val layoutManager = layoutManager as? LinearLayoutManager ?: return
        resetScrollTarget()
        stopScroll()
        onScrollListener.targetPosition = itemPos
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        if (itemPos <= firstVisibleItem) {
            removeOnScrollListener(onScrollListener)
            scrollToPosition(itemPos)
            addOnScrollListener(onScrollListener)
        } else if (itemPos <= lastVisibleItem) {
            removeOnScrollListener(onScrollListener)
            // Visible children are indexed from the first visible item: with first 10 and target
            // 13 this is child 3, and scrolling by its left or top brings that edge to the list
            // edge.
            val v = getChildAt(itemPos - firstVisibleItem)
            if (layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
                scrollBy(v.left, 0)
            } else {
                scrollBy(0, v.top)
            }
            addOnScrollListener(onScrollListener)
        } else {
            // Target is below the visible range: let the listener finish the scroll
            onScrollListener.pendingScroll = true
            // alignBottom is set only on this path, for the listener to use when it finishes the
            // scroll.
            onScrollListener.alignBottom = alignBottom
            scrollToPosition(onScrollListener.targetPosition)
        }
    }

    fun resetScrollTarget() {
        // -1 means no target; scrollTarget returns it unchanged.
        onScrollListener.targetPosition = -1
    }

    val scrollTarget: Int
        get() = onScrollListener.targetPosition



    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addOnScrollListener(onScrollListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeOnScrollListener(onScrollListener)
    }
}
