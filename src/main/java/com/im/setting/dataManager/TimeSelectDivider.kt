/*
 * Draws a thin divider line with a shared paint and keeps a per-view cache of child view lookups
 * by id.
 */
package com.im.setting.dataManager

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.core.content.ContextCompat
import com.im.R
import com.im.chat.chatwindow.widgets.BaseLayout
import com.lorrotor.components.ScalarView

/**
 * A horizontal divider line inset by the same margin on both sides.
 */
class TimeSelectDivider(context: Context) : View(context) {
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Found views are memoized; a missing id is looked up again on every call.
     */
    fun findCachedView(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = this.findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The paint comes from a static accessor, so it is reset before styling to drop state set
        // by other callers.
        ScalarView.resetPaint()
        ScalarView.getPaint().setStyle(Paint.Style.STROKE)
        ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp05().toFloat())
        ScalarView.getPaint().setColor(ContextCompat.getColor(context, R.color.color_26909399_26909399))
        // The line runs at height getDp4 from getDp16 to measuredWidth minus getDp16; with a
        // 360-pixel width and a 48-pixel inset it spans 48 to 312.
        canvas.drawLine(
            BaseLayout.getDp16().toFloat(),
            BaseLayout.getDp4().toFloat(),
            measuredWidth -  BaseLayout.getDp16().toFloat(),
            BaseLayout.getDp4().toFloat(),
            ScalarView.getPaint()
        )
    }
}
