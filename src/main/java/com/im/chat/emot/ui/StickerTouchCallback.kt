/*
 * Lets the favourites be rearranged by dragging in any grid direction, with swiping turned off.
 * Long-press drag is disabled, so a drag starts only from FavStickerActivity's startDrag call.
 * Each move swaps entries in the activity adapter's list and notifies the move.
 */
package com.im.chat.emot.ui

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import java.util.Collections

/**
 * 处理收藏表情拖拽功能
 */
class StickerTouchCallback(private val activity: FavStickerActivity) : ItemTouchHelper.Callback() {
    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        return ItemTouchHelper.Callback.makeMovementFlags(
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT or ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            0
        )
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Accepting every move lets ItemTouchHelper call onMoved for each target the dragged item
        // passes.
        return true
    }

    override fun onSwiped(
        viewHolder: RecyclerView.ViewHolder,
        direction: Int
    ) {
    }

    override fun onMoved(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        fromPos: Int,
        target: RecyclerView.ViewHolder,
        toPos: Int,
        x: Int,
        y: Int
    ) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
        // Shifts the item one slot at a time by adjacent swaps; moving from 2 to 5 swaps (2,3),
        // (3,4) and (4,5), leaving the others in order. A failing swap, such as one at an index
        // past the list end, stops the loop.
        if (fromPos < toPos) {
            for (i in fromPos until toPos) {
                // 交换位置
                try {
                    val stickerGroupInfos = activity.adapter.getStickers()
                    Collections.swap(stickerGroupInfos, i, i + 1)
                } catch (e: Exception) {
                    break
                }
            }
        } else {
            try {
                // The backward case mirrors it; moving from 5 to 2 swaps (5,4), (4,3) and (3,2).
                for (i in fromPos downTo toPos + 1) {
                    val curList = activity.adapter.getStickers()
                    Collections.swap(curList, i, i - 1)
                }
            } catch (e: Exception) {
                // 交换失败时忽略
            }
        }
        // The move is notified whether or not the swaps succeeded.
        activity.adapter.notifyItemMoved(fromPos, toPos)
    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

}
