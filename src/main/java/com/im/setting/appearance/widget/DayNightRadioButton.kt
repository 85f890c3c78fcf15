/*
 * A radio button that draws a small card preview of the light or dark theme above its label
 * instead of the usual check circle. The layout attribute fixes which theme it shows. ThemePainter
 * holds the geometry and paint: a card with a neutral top bar and a bottom bar in the user's theme
 * colour, with an optional gradient. While attached, the painter is registered with the user's
 * SettingManager for colour theme changes; on a change it reloads the theme and redraws. On attach
 * the button checks itself when its theme matches the current dark mode, and a stroke in the theme
 * colour around the card marks the checked state.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import com.im.R
import com.im.common.ktx.DpConverter
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceDefaults
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.ColorThemeBean
import com.im.setting.appearance.OnColorChangedListener
import com.im.setting.manager.SettingManager

/**
 * 需要绘制的白天黑夜.
 */
class DayNightRadioButton constructor(context: Context?, attrs: AttributeSet?) :
    AppCompatRadioButton(context, attrs) {
    /**
     * 0 is the light preview and 1 the dark one, matched against isDarkMode in onAttachedToWindow.
     */
    private val themeValue: Int
    private val painter: ThemePainter

    init {
        val themeAttr = context?.obtainStyledAttributes(attrs, R.styleable.DayNightRadioButton)
        // The value is kept while the TypedArray is recycled; a null context or missing attribute
        // gives 0.
        themeValue = themeAttr?.run {
            getInt(0, 0).apply {
                recycle()
            }
        } ?: 0
        // Must come after themeValue is set, because the painter's colours read it when it is
        // built.
        painter = ThemePainter()
        gravity = Gravity.CENTER_HORIZONTAL
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp_12).toFloat())
        setTextColor(ContextCompat.getColor(context!!, R.color.title_font_main))
        // Removes the radio circle so that only the painted card and the label show.
        setButtonDrawable(null)
        setBackgroundColor(Color.TRANSPARENT)

        // Top padding of the card height plus dp_12 puts the label below the drawn card.
        setPadding(0, (painter.getHeight() + resources.getDimensionPixelSize(R.dimen.dp_12)).toInt(), 0, 0)
    }

    /**
     * Looked up again on each access; a negative user ID gives null, and callers skip their work.
     */
    private val appearanceManager: AppearanceManager?
        get() = CurrentUser.getUserId().takeIf {
            it >= 0
        }?.let {
            AppearanceManager.getInstance(it)
        }

    private val settingManager: SettingManager?
        get() = CurrentUser.getUserId().takeIf {
            it >= 0
        }?.let {
            SettingManager.getInstance(it)
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) {
            return
        }
        settingManager?.apply {
            addRefreshColorThemeListener(painter, true)
            // Example: a dark-mode preview (1) becomes checked only while dark mode is on.
            isChecked = themeValue == if (isDarkMode(resources)) 1 else 0
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isInEditMode) {
            return
        }
        // Removes the listener added on attach, so a detached button is not kept in the manager's
        // listener list.
        settingManager?.apply {
            removeRefreshColorThemeListener(painter)
        }
    }

    private inner class ThemePainter : OnColorChangedListener {
        private var gradient: LinearGradient? = null

        private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = with(DpConverter) { this@DayNightRadioButton.dp2Px(1.5f) }
        }
        /**
         * The colours are Long literals because 0xFF... values exceed Int range; they are
         * converted with toInt() when drawn.
         */
        private val trackColor =
            if (themeValue == 0) 0xFFF2F2F2 else 0xFF121212
        private val knobColor =
            if (themeValue == 0) 0xFFFFFFFF else 0xFF333333
        private val cornerRadius = resources.getDimensionPixelSize(R.dimen.dp_14).toFloat() //卡片的圆角
        private val inset = resources.getDimensionPixelSize(R.dimen.dp_4).toFloat()
        private val knobRadius = resources.getDimensionPixelSize(R.dimen.dp_18).toFloat()
        private val knobWidth = resources.getDimensionPixelSize(R.dimen.dp_56).toFloat()
        private val knobHeight = resources.getDimensionPixelSize(R.dimen.dp_16).toFloat()

        private val bounds: RectF = RectF()
        private val width = resources.getDimensionPixelSize(R.dimen.dp_100).toFloat()
        private val height = resources.getDimensionPixelSize(R.dimen.dp_62).toFloat()
        /**
         * Top-left corner of the top bar, offset by dp_8 and dp_9 inside the card's inset.
         */
        private val knobStart = PointF(
            resources.getDimensionPixelSize(R.dimen.dp_8) + inset,
            inset + resources.getDimensionPixelSize(R.dimen.dp_9)
        )
        /**
         * Mirrors the start point, so the bottom bar keeps the same gap to the right and bottom
         * edges: for width w and start x s, x = w − s − knobWidth leaves a right gap of s.
         */
        private val knobEnd = PointF(
            width - knobStart.x - knobWidth, height - knobStart.y - knobHeight
        )
        /**
         * Starts with the default theme until the first colour change arrives.
         */
        private var themeBean = AppearanceDefaults.defaultColorTheme

        fun getHeight() = height
        fun getWidth() = width

        /**
         * Expects bounds to hold the card rectangle and shrinks it in place, so draw resets it
         * afterwards.
         */
        private fun drawSelection(canvas: Canvas) {
            if (isChecked) {
                // Half the stroke width is inset so the outline falls fully inside the card.
                val adjust = paint.strokeWidth / 2f
                bounds.inset(adjust, adjust)
                paint.style = Paint.Style.STROKE
                paint.color = themeBean.themeColor
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)

                // The total inset from the card edge becomes inset, and the corner radius shrinks
                // by the same amount so the fill stays concentric with the outline.
                bounds.inset(inset - adjust, inset - adjust)
                paint.style = Paint.Style.FILL
                paint.color = trackColor.toInt()
                canvas.drawRoundRect(bounds, cornerRadius - inset, cornerRadius - inset, paint)
            } else {
                paint.style = Paint.Style.FILL
                paint.color = trackColor.toInt()
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint)
            }
        }

        private fun updateGradient(value: ColorThemeBean) {
            // An equal theme skips rebuilding the gradient and redrawing.
            if (themeBean == value) {
                return
            }
            themeBean = value
            gradient = if (value.hasSetGradient()) {
                // Vertical gradient over the bottom bar's height, from showStart at its top to
                // showEnd at its bottom; the colours are clamped beyond those ends.
                LinearGradient(
                    width / 2f,
                    knobEnd.y,
                    width / 2f,
                    knobEnd.y + knobHeight,
                    value.showStart,
                    value.showEnd,
                    Shader.TileMode.CLAMP
                )
            } else {
                null
            }
            invalidate()
        }

        override fun onColorChanged(color: Int) {
            // The colour argument is not used; the whole current theme is reloaded instead.
            appearanceManager?.getColorTheme(true)?.let(::updateGradient)
        }

        /**
         * 先绘制卡片背景, 选中时加描边; 再绘制上下两个圆角条.
         */
        fun draw(canvas: Canvas) {
            // Reset on every draw, because drawSelection and the bar steps below change bounds.
            bounds.set(0f, 0f, width, height)
            drawSelection(canvas)

            paint.style = Paint.Style.FILL
            bounds.set(0f, 0f, knobWidth, knobHeight)
            bounds.offsetTo(knobStart.x, knobStart.y)
            paint.color = knobColor.toInt()
            canvas.drawRoundRect(bounds, knobRadius, knobRadius, paint)

            bounds.offsetTo(knobEnd.x, knobEnd.y)
            // When a gradient exists it supplies the fill; otherwise themeColor does.
            paint.shader = gradient
            paint.color = themeBean.themeColor
            canvas.drawRoundRect(bounds, knobRadius, knobRadius, paint)
            // Cleared so the shader does not tint the card and top bar on the next draw.
            paint.shader = null
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The label is drawn first, and the card sits in the top padding, so the two do not
        // overlap.
        canvas?.run(painter::draw)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is always the painter's card width, whatever the parent allows; the height
        // follows the parent spec.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(painter.getWidth().toInt(), MeasureSpec.EXACTLY),
            heightMeasureSpec
        )
    }

    override fun setChecked(checked: Boolean) {
        val update = isChecked != checked
        super.setChecked(checked)
        // Redraws only on a real change, because the checked state switches between the stroked
        // and the plain card.
        if (update) {
            invalidate()
        }
    }
}
