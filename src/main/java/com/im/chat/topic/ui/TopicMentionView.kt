/*
 * Draws its text shifted upward by half the font's descent, and forces its measured size to a
 * square using the larger of the first-pass width and height. It also keeps a per-id cache of
 * views found with findViewById; clear() empties that cache.
 */
package com.im.chat.topic.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

class TopicMentionView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : AppCompatTextView(context, attributeSet, defStyle) {

    @JvmField
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clear() {
        viewCache.clear()
    }

    /**
     * Checks the cache first, and only on a miss calls findViewById. A miss that finds nothing is
     * not stored, so the next call for that id searches again.
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun onDraw(canvas: Canvas?) {
        if (null != canvas) {
            canvas.save()
            val fontMetrics: Paint.FontMetrics = paint.fontMetrics
            // With a descent of 8 px the offset is -4, so the text is drawn 4 px higher; save and
            // restore confine the shift to this draw.
            val offset = -(fontMetrics.descent / 2)
            canvas.translate(0F, offset.toFloat())
            super.onDraw(canvas)
            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: a first pass of 40x30 gives size 40, and the second pass measures with both
        // specs EXACTLY 40, giving 40x40.
        if (measuredWidth != measuredHeight) {
            val size = measuredWidth.coerceAtLeast(measuredHeight)
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
            )
        }
    }
}
