/*
 * Draws a thin horizontal line along the top edge of each visible RecyclerView row, inset from the
 * left by leftPadding, and subclasses override shouldDrawDivider to choose which rows get one.
 */
package com.im.common.view

import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.im.R
import com.im.main.MyApplication

open class LineDividerDecoration @JvmOverloads constructor(val leftPadding: Int = MyApplication.getInstance().resources.getDimensionPixelSize(R.dimen.dp_16)):
    RecyclerView.ItemDecoration() {

    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(MyApplication.getInstance(), R.color.color_4dcccccc_4dffffff)
        strokeWidth = MyApplication.getInstance().resources.getDimensionPixelSize(R.dimen.dp_05).toFloat()
    }

    /**
     * By default this skips adapter position 0, so no line sits above the first item; itemCount is
     * the number of attached child views, not the adapter's item count.
     */
    open fun shouldDrawDivider(childAdapterPosition: Int, itemCount: Int): Boolean{
        return childAdapterPosition != 0
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = parent.childCount
        for(i in 0 until itemCount){
            val child = parent.getChildAt(i)
            // A view being removed can report RecyclerView.NO_POSITION (-1), which is not 0, so
            // the default still draws its line.
            if(!shouldDrawDivider(parent.getChildAdapterPosition(child), itemCount))
                continue
            canvas.drawLine((child.left + leftPadding).toFloat(), child.top.toFloat(),
                child.right.toFloat(), child.top.toFloat(),
                dividerPaint)
        }
    }
}
