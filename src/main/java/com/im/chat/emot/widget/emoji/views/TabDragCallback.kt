/*
 * An ItemTouchHelper callback that lets tabs be dragged left or right, with no swiping. A move is
 * accepted only when both tabs carry a sticker or custom-emoji payload. On a move, the two entries
 * are swapped in layout.tabs, the adapter is told, and listeners get both payloads. Because
 * long-press drag is off, a drag begins only through an explicit startDrag call on the helper.
 */
package com.im.chat.emot.widget.emoji.views

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class TabDragCallback(
    private val layout: ScaleTabsLayout
) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ): Int = makeMovementFlags(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)


    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder,
    ): Boolean {
        val fromPosition = viewHolder.absoluteAdapterPosition
        val toPosition = target.absoluteAdapterPosition
        // The adapter positions index tabs directly, so the adapter order has to match the list.
        val fromTab = layout.tabs[viewHolder.absoluteAdapterPosition]
        val toTab = layout.tabs[target.absoluteAdapterPosition]
        // For example, dragging a sticker-pack tab onto a tab whose payload is a List returns
        // false, and nothing moves.
        if ((fromTab.stickerPayload || fromTab.customEmojiPayload) &&
            (toTab.stickerPayload || toTab.customEmojiPayload)
        ) {
            // 更新数据
            java.util.Collections
                .swap(
                    layout.tabs,
                    fromPosition,
                    toPosition,
                )
            // 通知Adapter更新位置
            layout.adapter?.notifyItemMoved(fromPosition, toPosition)
            // 通知订阅者更新排序
            layout.listeners.forEach { it.onTabMoved(fromTab.payload, toTab.payload) }
            return true
        }
        return false
    }


    override fun onSwiped(
        viewHolder: RecyclerView.ViewHolder,
        direction: Int,
    ) {
    }

    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ) {
        super.clearView(recyclerView, viewHolder)
        // This restores the full opacity that onSelectedChanged lowered to 0.4 when the drag
        // began.
        viewHolder.itemView.animate().alpha(1f).setDuration(300).start()
    }

    override fun onSelectedChanged(
        viewHolder: RecyclerView.ViewHolder?,
        actionState: Int,
    ) {
        super.onSelectedChanged(viewHolder, actionState)
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_DRAG -> {
                // 拖拽开始
                viewHolder?.itemView?.animate()?.alpha(0.4f)?.setDuration(300)?.start()
                // If viewHolder is null, the elvis return exits onSelectedChanged without
                // notifying any listener.
                layout.listeners.forEach { it.onDragStart(layout.tabs[viewHolder?.absoluteAdapterPosition ?: return].payload) }
            }

            ItemTouchHelper.ACTION_STATE_IDLE -> {
                // 拖拽结束
                layout.listeners.forEach { it.onDragEnd() }
            }
        }
    }

    override fun isLongPressDragEnabled(): Boolean = false
}
