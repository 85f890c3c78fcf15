/*
 * Draws a round check marker with three layers: a disc in fillColor spanning the view's shorter
 * side, a smaller centered disc in the chat background color, and a ring of that color between
 * them. onMeasure derives every radius from the measured size, and onDraw paints the layers in a
 * fixed order with one shared Paint.
 */
package com.im.chat.chathistorycontent.imagebrowse.childiview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import com.im.R
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import kotlin.math.min

class PartCheckStateView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var outerRadius = 0f
    private var innerRadius = 0f
    private var strokeRadius = 0f
    private var strokeWidth = 0f

    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the cached view for the id, or looks it up and caches it; null results are not
     * stored, so a missing id is searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    private val startTime = CurrentUser.getUserId()

    /**
     * Read once at construction from AppearanceManager with the user id in startTime, so later
     * changes do not reach an existing view.
     */
    private val strokeColor =
        AppearanceManager.getChatBackgroundColor(
            startTime
        )

    private val fillColor =
        resources.getColor(R.color.color_ffffffff_ff333333)

    private var center = PointF()
    private val paint = Paint()

    init {
        viewCache = mutableMapOf()
    }

    private fun drawFill(canvas: Canvas?) {
        paint.color = fillColor
        paint.style = Paint.Style.FILL
        canvas?.drawOval(
            center.x - outerRadius, center.y - outerRadius,
            center.x + outerRadius, center.y + outerRadius, paint
        )
    }

    /**
     * The inner disc relies on the FILL style left by drawFill, so drawFill must run first; the
     * style then becomes STROKE and stays so until the next drawFill.
     */
    private fun drawRing(canvas: Canvas?) {

        paint.color = strokeColor
        canvas?.drawOval(
            center.x - innerRadius, center.y - innerRadius,
            center.x + innerRadius, center.y + innerRadius, paint
        )

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth

        canvas?.drawOval(
            center.x - strokeRadius,
            center.y - strokeRadius,
            center.x + strokeRadius,
            center.y + strokeRadius,
            paint
        )
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        drawFill(canvas)
        drawRing(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w = measuredWidth.toFloat()
        val h = measuredHeight.toFloat()
        center.set(w / 2, h / 2)
        // For 48x36 the radius is 18, the inner disc 9, and the ring centered at 13.5 with width 3
        // spans 12 to 15, between radius*2/3 and radius*5/6.
        val radius = min(w, h) / 2f
        outerRadius = radius
        innerRadius = radius / 2f
        strokeRadius = radius * 9 / 12
        strokeWidth = radius / 6f               // 线宽
    }
}
