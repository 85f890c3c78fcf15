/*
 * Image view that paints a filled circle or oval over its full bounds in roundColor, white by
 * default. It then draws the image on top inside a 2dp padding, so the padding shows as a colored
 * ring around the image.
 */
package com.im.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zenlenix.utils.ApplicationUtil
import com.im.R

class RoundStrokeImageView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val strokePaint = Paint()

    /**
     * Setting the color updates the paint and redraws at once.
     */
    var roundColor: Int = 0
        set(value) {
            field = value
            strokePaint.color = value
            invalidate()
        }

    init {
        roundColor = ApplicationUtil.getColorWithContext(R.color.white, context)
        strokePaint.isAntiAlias = true
        strokePaint.color = roundColor
        strokePaint.style = Paint.Style.FILL
        val padding = ApplicationUtil.getDimensionInt(R.dimen.dp_2)
        setPadding(padding, padding, padding, padding)
    }

    override fun onDraw(canvas: Canvas) {

        // Drawn before super.onDraw so the image covers the middle; a 360 degree arc with the FILL
        // style fills the whole oval.
        canvas?.drawArc(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            0f,
            360f,
            false,
            strokePaint
        )

        super.onDraw(canvas)
    }

    /**
     * defStyleAttr has no default in the primary constructor, so these two constructors pass 0 for
     * it.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
}
