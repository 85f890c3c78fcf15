/*
 * Diffs a snapshot of the old tabs against layout.tabs, which is read live, so the layout must
 * already hold the new list. Items match by their stored position field and contents by
 * Tab.equals.
 */
package com.im.chat.emot.widget.emoji.views

import androidx.recyclerview.widget.DiffUtil
import com.im.chat.emot.widget.emoji.views.ScaleTabsLayout.Tab

class TabDiffCallback(
    private val oldTabs: ArrayList<Tab>,
    private val layout: ScaleTabsLayout,
) : DiffUtil.Callback() {
    override fun getOldListSize(): Int = oldTabs.size

    override fun getNewListSize(): Int = layout.tabs.size

    override fun areItemsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int,
    ): Boolean =
        oldTabs[oldItemPosition].position ==
                layout.tabs[newItemPosition].position

    override fun areContentsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int,
    ): Boolean =
        oldTabs[oldItemPosition] ==
                layout.tabs[newItemPosition]
}
