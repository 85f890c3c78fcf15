package com.im.chat.emot.widget.emoji.views

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scroll listener that, on the next [onScrolled] call, scrolls the list so the
 * item at [targetPosition] is aligned to the start, or scrolls past its bottom
 * when [alignBottom] is set.
 */
open class PendingScrollListener : RecyclerView.OnScrollListener() {

    /**
     * A one-shot flag, cleared on the first performPendingScroll call.
     */
    var pendingScroll = false
    var alignBottom = false
    var targetPosition = 0

    /**
     * Checks whether a pending scroll exists and, if so, executes it against
     * the current set of visible children.
     *
     * @return `true` if a scroll was pending, `false` otherwise.
     */
    fun performPendingScroll(recyclerView: RecyclerView): Boolean {
        if (pendingScroll) {
            // Cleared before the layout manager check, so a non-linear manager drops the request.
            pendingScroll = false
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return false
            // Child index relative to the first visible item. For example, target 7 with first
            // visible 4 gives child 3. A target that is not visible is dropped without scrolling.
            val index = targetPosition - layoutManager.findFirstVisibleItemPosition()
            if (index >= 0 && index < recyclerView.childCount) {
                val child = recyclerView.getChildAt(index)
                // Detached so the scroll below does not call back into this listener.
                recyclerView.removeOnScrollListener(this)
                if (layoutManager.orientation == RecyclerView.HORIZONTAL) {
                    recyclerView.scrollBy(child.left, 0)
                } else {
                    if (alignBottom) {
                        // Scrolling by the bottom moves the item entirely past the top edge.
                        recyclerView.nestedScrollBy(0, child.bottom)
                    } else {
                        recyclerView.scrollBy(0, child.top)
                    }
                }
                recyclerView.addOnScrollListener(this)
            }
            alignBottom = false
            // Returns true even when the target was not visible and nothing scrolled.
            return true
        }
        return false
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        performPendingScroll(recyclerView)
    }
}
