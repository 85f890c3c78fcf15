/*
 * Returns the sticky header decoration of a RecyclerView by checking only the first item
 * decoration. It returns null when the list has no decorations or the first one is another type.
 */
package com.im.contact.adapter

import androidx.recyclerview.widget.RecyclerView
import com.im.chat.chathistorycontent.stickyhead.StickyHeadDecorations

object StickyHeadFinder {
    fun findStickyHeader(recyclerView: RecyclerView): StickyHeadDecorations? {
        return findHeaderDecoration(recyclerView)
    }

    // The sticky header decoration, if any, is expected at index 0
    private fun findHeaderDecoration(recyclerView: RecyclerView): StickyHeadDecorations? {
        // getItemDecorationAt(0) would throw on an empty decoration list, so this check must come
        // first.
        if (recyclerView.itemDecorationCount == 0) return null
        val decoration = recyclerView.getItemDecorationAt(0)
        if (decoration is StickyHeadDecorations) {
            return decoration
        }
        return null
    }
}
