/*
 * Draws a square upload indicator. It shows a filled disc, the whole-number percentage centered on
 * it, and a clockwise arc from the top whose length follows the progress.
 */
package com.im.chat.emot.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.im.chat.chatwindow.widgets.BaseLayout

class UploadProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var progress = 0f  // 0~100
    private var bgColor = Color.parseColor("#99000000")  // 半透明黑
    private var textColor = Color.WHITE

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = BaseLayout.getSp15().toFloat()
        textAlign = Paint.Align.CENTER
        strokeWidth = BaseLayout.getDp2().toFloat()
    }

    /**
     * The height spec is ignored, so a 120 px width yields a 120 by 120 view.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 宽高都取宽度，保持正方形
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY)
        )
    }

    /**
     * One Paint is reused, so each step sets its style and color just before drawing; the text is
     * drawn with the FILL style left from the circle.
     */
    override fun onDraw(canvas: Canvas) {
        val w = measuredWidth.toFloat()

        // 背景圆
        paint.color = bgColor
        paint.style = Paint.Style.FILL
        canvas.drawCircle(w / 2, w / 2, w / 2, paint)

        // 进度文字
        paint.color = textColor
        val fm = paint.fontMetrics
        val text = "${progress.toInt()}%"
        // The baseline is shifted by half of the font's top plus bottom to center the glyphs; with
        // top -20 and bottom 5, it lands 7.5 px below center.
        canvas.drawText(text, w / 2, w / 2 - fm.top / 2 - fm.bottom / 2, paint)

        // 进度弧线
        paint.style = Paint.Style.STROKE
        // The arc is inset by dp4 on every side and starts at -90 degrees, the top; 50 percent
        // sweeps 50 * 3.6 = 180 degrees.
        canvas.drawArc(
            BaseLayout.getDp4().toFloat(),
            BaseLayout.getDp4().toFloat(),
            w - BaseLayout.getDp4(),
            w - BaseLayout.getDp4(),
            -90f,
            if (progress < 0 || progress > 100) 0f else (progress * 3.6f),
            false,
            paint
        )
    }

    fun setProgress(value: Float) {
        // Clamps out-of-range values, so 120 becomes 100. The label truncates, so 99.9 shows as
        // 99%.
        progress = value.coerceIn(0f, 100f)
        invalidate()
    }

    fun setBgColor(color: Int) {
        bgColor = color
        invalidate()
    }

    fun setTextColor(color: Int) {
        textColor = color
        invalidate()
    }
}
