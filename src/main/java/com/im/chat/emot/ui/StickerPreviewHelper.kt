/*
 * Adds sticker previews to the favourites grid: the PreviewHelper base handles the touch timing,
 * and this subclass picks the pressed cell. findTargetAt maps screen coordinates to a grid child,
 * and onDialogTimeout hands that child's sticker to StickerGridAdapter.showPreview.
 */
package com.im.chat.emot.ui

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.im.R
import com.im.chat.emot.widget.PreviewHelper

/**
 * 设置预览面板
 */
class StickerPreviewHelper(private val activity: FavStickerActivity, containerView: View) :
    PreviewHelper(containerView as RecyclerView, true) {

    override fun onDialogTimeout(targetView: View) {
        super.onDialogTimeout(targetView)
        // Only a StickerCustomEmojiView carries a sticker to preview. Other targets get only the
        // base behaviour.
        if (targetView is StickerCustomEmojiView)
            StickerGridAdapter.showPreview(
                activity,
                targetView.sticker,
                this
            )
    }

    /**
     * Checks the point against the grid's screen bounds first, then against each visible child,
     * and the first child containing the point wins. Position 0 returns null, so that cell never
     * previews; otherwise the child's first inner view is the target.
     */
    override fun findTargetAt(x_: Int, y_: Int): View? {
        // 寻找点击的item
        val location = IntArray(2)
        var childView: View? = null
        activity.findViewById<RecyclerView>(R.id.rv_fav).getLocationOnScreen(location)
        if (x_ in location[0]..(location[0] + activity.findViewById<RecyclerView>(R.id.rv_fav).width) && y_ in location[1]..(location[1] + activity.findViewById<RecyclerView>(
                R.id.rv_fav
            ).height)
        )
            for (i in 0 until activity.findViewById<RecyclerView>(R.id.rv_fav).childCount) {
                val child = activity.findViewById<RecyclerView>(R.id.rv_fav).getChildAt(i)
                child.getLocationOnScreen(location)
                if (x_ in location[0]..(location[0] + child.width) && y_ in location[1]..(location[1] + child.height)) {
                    childView = child
                    break
                }
            }
        return if (childView != null) {
            if (activity.findViewById<RecyclerView>(R.id.rv_fav)
                    .getChildViewHolder(childView).layoutPosition == 0
            )
            // 非贴纸不拦截
                return null
            else
                (childView as? ViewGroup)?.getChildAt(0)
        } else null
    }
}
