/*
 * A text span that draws a battery icon in place of its characters, with a rounded fill bar inside
 * it whose length follows level. getSize reserves the icon width and raises the line's ascent to
 * the icon height. draw then centers the icon vertically in the line and paints the bar over it in
 * one of two colors.
 */
package com.im.setting

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan
import app.compat.ResourceCompat
import com.zenlenix.utils.MathUtils
import com.im.R
import com.im.common.ktx.DpConverter
import com.im.common.ktx.getColorRes
import com.im.common.ktx.getDimenPixelSize
import com.im.main.MyApplication

internal class BatterySpan : ReplacementSpan() {
    /**
     * Read on every draw, so set it before the span is drawn. It is treated as a percentage and is
     * not clamped here.
     */
    var level: Int = 0

    private val iconWidth = getDimenPixelSize(R.dimen.dp_26)
    private val iconHeight = getDimenPixelSize(R.dimen.dp_13)
    /**
     * Horizontal span available to the bar inside the icon: from dp_3 after the left edge to dp_5
     * before the right edge.
     */
    private val fillRange = getDimenPixelSize(R.dimen.dp_3)..(iconWidth - getDimenPixelSize(R.dimen.dp_5))
    /**
     * Loaded on first draw. If it resolves to null, only the fill bar is drawn.
     */
    private val batteryIcon: Drawable? by lazy {
        ResourceCompat.getDrawable(
            MyApplication.getInstance(),
            R.drawable.svg_power_saving_battery
        )
    }
    private val batteryBounds: Rect by lazy { Rect(0, 0, iconWidth, iconHeight) }

    // Fill bar height as a fixed fraction of the icon height
    private val fillRect = RectF(
        0f, 0f, 0f,
        (iconHeight * 0.5235714285714286).toFloat()
    )
    private val cornerRadius = with(DpConverter) { MyApplication.getInstance().dpToPx(1.33) }

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int,
        bottom: Int, paint: Paint
    ) {
        // offsetTo keeps the icon's size and only moves it. For example, top 0, bottom 40 and an
        // icon height of 20 place the icon's top at 10.
        batteryBounds.offsetTo(
            x.toInt(),
            top + ((bottom - top)/2 - iconHeight / 2)
        )
        batteryIcon?.bounds = batteryBounds
        batteryIcon?.draw(canvas)

        // The right edge is derived from fillRange and level / 100f, while the left edge stays
        // fixed at the range start.
        val fillRight = batteryBounds.left + MathUtils.lerpRange(fillRange, level / 100f)
        val fillLeft = (batteryBounds.left + fillRange.start).toFloat()
        // fillRect.height() is read before set replaces the rect, so the bar keeps its fixed
        // height and is centered vertically in the icon.
        fillRect.set(
            fillLeft,
            batteryBounds.top + (batteryBounds.height() - fillRect.height()) / 2f,
            fillRight,
            batteryBounds.top + (batteryBounds.height() + fillRect.height()) / 2f
        )
        // Below 20 the bar uses the negative color. This also changes the color and style of the
        // passed paint.
        paint.color = if (level < LOW_LEVEL) NEGATIVE_COLOR else BRAND_COLOR
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, paint)
    }

    override fun getSize(
        paint: Paint, text: CharSequence?, start: Int, end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Without font metrics only the width is reported.
        fm ?: return iconWidth
        // The icon sits entirely above the baseline, so the line grows to at least the icon
        // height.
        fm.ascent = -iconHeight
        fm.descent = 0
        fm.top = fm.ascent
        fm.bottom = 0
        return iconWidth
    }

    companion object {
        private const val LOW_LEVEL = 20
        /**
         * Both colors are resolved once, when the companion is first used.
         */
        private val NEGATIVE_COLOR = getColorRes(R.color.negative)
        private val BRAND_COLOR = getColorRes(R.color.brand)
    }
}
