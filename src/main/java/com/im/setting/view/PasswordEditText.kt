/*
 * A numeric PIN-style input that hides its real text and draws a row of underlined slots, with
 * getMaxEms() giving the number of slots. onTextChanged keeps maskText in step with the text,
 * showing the newest digit plainly and the rest as "*". onDraw paints digits or dots over each
 * underline and schedules a redraw 500 ms later that masks the last digit too. shake() sets an
 * error state that turns the lines red and hides the contents, animates the view, then clears the
 * text without resetting that state.
 */
package com.im.setting.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatEditText
import com.im.R
import com.im.common.ktx.getViewColor
import com.im.common.ktx.getViewDimenPixelSize
import kotlin.math.min

class PasswordEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    companion object {
        private const val MASK_CHAR = "*"
    }

    @ColorInt
    private val promptColor = this.getViewColor(R.color.prompt_text)
    @ColorInt
    private val errorColor = this.getViewColor(R.color.msg_status_red)

    /**
     * With no background, cursor, long press or selection, only the custom drawing in onDraw is
     * visible.
     */
    init {
        inputType = android.text.InputType.TYPE_CLASS_NUMBER
        background = null
        isLongClickable = false
        setTextIsSelectable(false)
        isCursorVisible = false
        setSingleLine()
        val padding = getViewDimenPixelSize(R.dimen.dp_28)
        setPadding(padding, 0, padding, 0)
    }

    private fun getTextHeight(): Float {
        return paint.fontMetrics.let { it.bottom - it.top }
    }


    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = this@PasswordEditText.getViewDimenPixelSize(R.dimen.dp_1).toFloat()
        style = Paint.Style.FILL_AND_STROKE
    }
    /**
     * Also used as the shake distance.
     */
    private val boxWidth = getViewDimenPixelSize(R.dimen.dp_40)
    private val maxBoxSpacing = getViewDimenPixelSize(R.dimen.dp_16)
    private val dotRadius = getViewDimenPixelSize(R.dimen.dp_4).toFloat()
    private val bottomRadius = getViewDimenPixelSize(R.dimen.dp_10).toFloat()

    private var maskText: String? = null
    private var showError = false
    /**
     * Set while shake() clears the text so that the clear does not turn showError off.
     */
    private var skipTextChange: Boolean = false

    fun shake() {
        showError = true

        // Slides right by one box width and back, 80 ms per pass; repeatCount 2 in reverse mode
        // plays three passes in total.
        val animation = TranslateAnimation(0F, boxWidth.toFloat(), 0F, 0F).apply {
            duration = 80
            repeatCount = 2
            repeatMode = Animation.REVERSE
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {}

                override fun onAnimationEnd(p0: Animation?) {
                    skipTextChange = true
                    setText("", BufferType.NORMAL)
                    skipTextChange = false
                }

                override fun onAnimationRepeat(p0: Animation?) {}

            })
        }
        startAnimation(animation)
    }

    override fun onDraw(canvas: Canvas?) {
        canvas ?: return
        //基准线条
        linePaint.color = if (showError) errorColor else promptColor

        //框位置信息
        val count = getMaxEms()
        // The total width of the boxes without gaps; the content width left over is split among
        // count - 1 gaps and capped at maxBoxSpacing. Example: width 400, padding 28 each side,
        // boxWidth 40 and count 6 give 240, a leftover of 104, and 104 / 5 = 20, which is capped
        // to 16; the row then starts at 200 - (240 + 80) / 2 = 40, so it is centred.
        val halfAllWidth = boxWidth * count
        val halfContentWidth =
            width - paddingLeft - paddingRight - halfAllWidth
        val imBoxSpacing = min(maxBoxSpacing, halfContentWidth / (count - 1))
        var left: Float = width / 2 - (halfAllWidth + (count - 1) * imBoxSpacing) / 2F
        // The underline sits just below one text line plus bottomRadius, and its stroke ends
        // exactly at the height forced in onMeasure.
        val y = getTextHeight() + bottomRadius + linePaint.strokeWidth / 2

        val txt = maskText
        paint.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        paint.color = currentTextColor

        for (code in 0 until count) {
            canvas.drawLine(left, y, left + boxWidth, y, linePaint)
            val char = txt?.getOrNull(code)?.toString()
            // While showError is set, only the underlines are drawn.
            if (!showError && char != null) {
                if (MASK_CHAR == char) {
                    val circle = boxWidth.toFloat() / 2
                    canvas.drawCircle(left + circle, getTextHeight() / 2, dotRadius, paint)
                } else {
                    val chatWidth = paint.measureText(char)
                    canvas.drawText(char, left + (boxWidth - chatWidth) / 2, -paint.fontMetrics.top, paint)
                }
            }
            left += boxWidth + imBoxSpacing

        }

        // If the last character is still unmasked, everything is masked after 500 ms, using the
        // current text length when one is available.
        if (!txt.isNullOrEmpty() && !txt.endsWith(MASK_CHAR)) {
            val mask: String = txt
            postDelayed({
                if (!mask.endsWith(MASK_CHAR)) {
                    maskText = MASK_CHAR.repeat(text?.length ?: mask.length)
                    invalidate()
                }
            }, 500)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                (getTextHeight() + bottomRadius + linePaint.strokeWidth).toInt(),
                MeasureSpec.EXACTLY
            )
        )
    }

    override fun onTextChanged(
        text: CharSequence?,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int
    ) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        val currentText = text?.toString() ?: ""

        if (!skipTextChange) {
            showError = false
        }

        // When the text stays the same length or gets shorter, every slot is masked; when it
        // grows, all but the new last character are masked, so "12" becoming "123" gives "**3".
        maskText = if ((maskText?.length ?: 0) >= currentText.length) {
            MASK_CHAR.repeat(currentText.length)
        } else {
            MASK_CHAR.repeat(currentText.length - 1) + currentText.last()
        }
    }
}
