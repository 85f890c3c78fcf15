/*
 * Draws a fixed-size badge: a white ring under a theme-coloured disc with text centred on it,
 * redrawn whenever text is set.
 */
package com.im.clouddrive.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.im.R
import com.im.common.ktx.getViewColor
import com.im.setting.appearance.AppearanceManager

class UploadPointView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    private val paint = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        strokeWidth = resources.getDimension(R.dimen.dp_1)
        textSize = resources.getDimension(R.dimen.sp_11)
    }
    /**
     * The colours are read once at construction, so later theme changes don't reach an existing
     * view.
     */
    private val fillColor = AppearanceManager.getThemeColorDefault()
    private val textColor = getViewColor(R.color.white)
    /**
     * Used as the diameter: the view is this many pixels square, and the circles are centred at
     * half of it.
     */
    private val radius = resources.getDimension(R.dimen.dp_16)
    var text: String = ""
        set(value) {
            field = value
            invalidate()
        }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun getCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * Top and bottom are relative to the baseline, so their midpoint, subtracted from the centre
     * y, puts the text box's middle on the view's centre.
     */
    fun Paint.getTextCenterOffset(): Float {
        val fontMetrics = fontMetrics
        return (fontMetrics.top / 2 + fontMetrics.bottom / 2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.style = Paint.Style.STROKE
        paint.color = Color.WHITE
        // Both circles share one radius, so the fill hides the inner half of the stroke, leaving
        // half of dp_1 as the white edge.
        canvas.drawCircle(radius / 2, radius / 2, radius / 2 - paint.strokeWidth / 2, paint)
        paint.style = Paint.Style.FILL
        paint.color = fillColor
        canvas.drawCircle(radius / 2, radius / 2, radius / 2 - paint.strokeWidth / 2, paint)
        paint.color = textColor
        canvas.drawText(text, radius / 2, radius / 2 - paint.getTextCenterOffset(), paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Parent constraints are ignored.
        setMeasuredDimension(radius.toInt(), radius.toInt())
    }
}
