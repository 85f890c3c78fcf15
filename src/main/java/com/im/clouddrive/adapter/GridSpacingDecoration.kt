/*
 * Adds spacing around grid cells and draws a divider under header rows in the drive node grid.
 * getItemOffsets reserves the space: horizontal gaps for view type 0 and a strip of dividerHeight
 * below view type 1. onDraw then paints that strip below each visible type-1 child. Both methods
 * ask the given adapter for the view type and the given GridLayoutManager for spanCount.
 */
package com.im.clouddrive.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.im.R
import com.im.common.ktx.getColorRes
import com.im.common.ktx.getDimenPixelSize

class GridSpacingDecoration(
    val adapter: DriveNodeAdapter,
    val layoutManager: GridLayoutManager,
) : RecyclerView.ItemDecoration() {
    /**
     * Dimensions and colour are resolved once, when the decoration is created.
     */
    private val spacing = getDimenPixelSize(R.dimen.dp_16)
    private val dividerHeight = getDimenPixelSize(R.dimen.dp_05)
    private val dividerPaint = Paint().apply {
        style = Paint.Style.FILL_AND_STROKE
        color = getColorRes(R.color.color_33909399_ffffffff)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemPosition = parent.getChildLayoutPosition(view)
        val viewType = adapter.getItemViewType(itemPosition)

        when (viewType) {
            // 类型为item的时候，加上item之间的间距
            0 -> {
                // Example with spanCount 3 and spacing 16 px: column 0 gets left 16 and right 8,
                // column 1 gets 8 and 8, and column 2 gets 8 and 16. The gap between neighbouring
                // cells is then 8+8=16, the same as the outer edges.
                val column = itemPosition % layoutManager.spanCount
                // 两端为完整间距，中间item为一半的间距
                outRect.left = if (column != 0) spacing / 2 else spacing
                outRect.right = if (column == layoutManager.spanCount - 1) spacing else spacing / 2
            }
            // 类型为header的时候，底部加间距
            1 -> {
                // This bottom offset is the space that onDraw fills with the divider rectangle.
                outRect.bottom = dividerHeight
            }
            // 其他类型不加间距
            else -> {
                outRect.set(0, 0, 0, 0)
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        // 遍历 RecyclerView 的所有子 view，找到 header view，为其画分割线
        val childCount = parent.childCount
        // Only views currently attached to the RecyclerView are checked, so dividers are drawn for
        // visible headers only.
        for (i in 0 until childCount) {
            val view = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(view)
            when (adapter.getItemViewType(position)) {
                // 类型为header的时候，画下方的分割线
                1 -> {
                    val left = parent.paddingLeft.toFloat()
                    val right = parent.width.toFloat() - parent.paddingRight
                    // The rectangle starts at the header's bottom edge and is dividerHeight tall.
                    // It lies inside the offset reserved in getItemOffsets and is clipped
                    // horizontally to the parent's padding.
                    val top = view.bottom.toFloat()
                    val bottom = view.bottom + dividerHeight.toFloat()
                    c.drawRect(left, top, right, bottom, dividerPaint)
                }
            }
        }
    }
}
