/*
 * Renders a radio button whose top compound drawable is a two-state icon tinted with the app theme
 * color. The label takes that color while checked and the main title color otherwise. Styled
 * attributes give the icons, inset, size and outline radius. createTintDrawable wraps the icons in
 * TintConfigurableDrawable, and onMeasure sizes it. Every tint path, including theme changes that
 * AppearanceManager delivers to onColorChanged while the button is attached, ends in applyTint.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.appcompat.widget.AppCompatRadioButton
import com.im.R
import com.im.common.ktx.getColorRes
import com.im.common.ktx.getDimenPixelSize
import com.im.common.ktx.getViewColor
import com.im.common.ktx.getViewDimenPixelSize
import com.im.main.CurrentUser
import com.im.setting.appearance.AppearanceManager
import com.im.setting.appearance.OnColorChangedListener

class AppearanceRadioButton constructor(
    context: Context, attrs: AttributeSet?
) : AppCompatRadioButton(context, attrs), OnColorChangedListener {
    /**
     * Target icon width and height; 0 in either slot means onMeasure derives it.
     */
    @Px
    private val iconSize = intArrayOf(0, 0)

    /**
     * Corner radius of the checked outline; a negative value turns the outline off.
     */
    @Px
    private val strokeRadius: Float

    private var tintDrawable: TintConfigurableDrawable? = null

    var tintEnableIcon: Drawable? = null

    var tintDisableIcon: Drawable? = null

    @Px
    var iconInset = 0

    /**
     * Replaces only the top slot, keeping the other three compound drawables.
     */
    private fun setTopDrawable(top: Drawable?) {
        setCompoundDrawables(
            compoundDrawables[0],
            top,
            compoundDrawables[2],
            compoundDrawables[3]
        )
    }


    /**
     * The icon always takes the color, but the label takes it only while checked; unchecked labels
     * stay title_font_main.
     */
    private fun applyTint(@ColorInt color: Int) {
        tintDrawable?.setTint(color)
        if (isChecked) {
            setTextColor(color)
        } else {
            setTextColor(getViewColor(R.color.title_font_main))
        }
    }

    /**
     * Keeps the aspect ratio: a 48x24 drawable at width 96 gives 96 * 0.5 = 48. A zero intrinsic
     * width falls back to the intrinsic height, avoiding a division by zero.
     */
    private fun scaledHeight(drawable: Drawable, @Px dWidth: Int): Int {
        var newHeight = 0
        val intrinsicHeight = drawable.intrinsicHeight
        if (drawable.intrinsicWidth == 0) {
            newHeight = intrinsicHeight
        } else {
            newHeight =
                (dWidth * (drawable.intrinsicHeight.toFloat() / drawable.intrinsicWidth)).toInt()
        }
        return newHeight
    }


    /**
     * The layout editor has no AppearanceManager state, so it uses the compound drawable tint on
     * API 23+ or the brand color; at runtime the theme's default color is used.
     */
    @ColorInt
    private fun getCurrentTint(): Int {
        return if (isInEditMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                compoundDrawableTintList?.defaultColor ?: getViewColor(R.color.brand)
            } else {
                getViewColor(R.color.brand)
            }
        } else {
            AppearanceManager.getThemeColorDefault()
        }
    }

    /**
     * Does nothing until at least one icon is set, so the icon setters must run before it. Each
     * call replaces the top drawable with a new one.
     */
    fun createTintDrawable() {
        if (tintEnableIcon == null && tintDisableIcon == null) return
        val drawable = TintConfigurableDrawable(
            tintEnableIcon, tintDisableIcon,
            context, iconInset, strokeRadius
        )
        tintDrawable = drawable
        setTopDrawable(tintDrawable)
    }

    fun setIconSize(@Px width: Int, @Px height: Int) {
        iconSize[0] = width
        iconSize[1] = height
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
        AppearanceManager.addRefreshColorThemeListener(CurrentUser.getUserId(), this, true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isInEditMode) return
        AppearanceManager.removeRefreshColorThemeListener(this)
    }

    /**
     * After the normal measure, the top drawable's width falls back to the measured width and its
     * height to the aspect-ratio height. It is re-set only when the width differs from its
     * intrinsic width, and the tint is reapplied on every measure.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val drawable = compoundDrawables[1]
        if (drawable != null) {
            var width = iconSize[0]
            if (width <= 0) {
                width = measuredWidth
            }
            var height = iconSize[1]
            if (height <= 0) {
                height = scaledHeight(drawable, width)
            }
            if (drawable.intrinsicWidth != width) {
                drawable.setBounds(0, 0, width, height)
                setTopDrawable(drawable)
            }
        }
        applyTint(getCurrentTint())
    }

    init {
        // Defaults are a 4 dp inset, a 14 dp outline radius and 0 for both icon sizes. The
        // selector passes null attrs, so no icons are read and no drawable is built here.
        val array = context.obtainStyledAttributes(attrs, R.styleable.AppearanceRadioButton)
        tintEnableIcon = array.getDrawable(R.styleable.AppearanceRadioButton_tintEnableIcon)
        tintDisableIcon = array.getDrawable(R.styleable.AppearanceRadioButton_tintDisableIcon)
        iconInset = array.getDimensionPixelSize(
            R.styleable.AppearanceRadioButton_iconInset,
            getViewDimenPixelSize(R.dimen.dp_4)
        )
        iconSize[0] = array.getDimensionPixelSize(R.styleable.AppearanceRadioButton_iconWidth, 0)
        iconSize[1] = array.getDimensionPixelSize(R.styleable.AppearanceRadioButton_iconHeight, 0)
        strokeRadius = array.getDimensionPixelSize(
            R.styleable.AppearanceRadioButton_strokeRadius,
            getDimenPixelSize(R.dimen.dp_14, context)
        ).toFloat()
        array.recycle()
        createTintDrawable()

    }

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        applyTint(getCurrentTint())
    }

    /**
     * The label color is set here; the icon is routed through the overridden
     * setCompoundDrawableTintList.
     */
    override fun onColorChanged(@ColorInt color: Int) {
        if (isChecked) {
            setTextColor(color)
        } else {
            setTextColor(getViewColor(R.color.title_font_main))
        }
        setCompoundDrawableTintList(
            ColorStateList.valueOf(
                color
            )
        )
    }

    /**
     * The platform implementation is not called: a non-null list is reduced to its default color
     * for applyTint, and null is ignored.
     */
    override fun setCompoundDrawableTintList(tint: ColorStateList?) {
        if (tint != null) {
            applyTint(tint.defaultColor)
        }
    }

    /**
     * The checked and default states each hold an inset LayerDrawable with the disable icon under
     * the enable icon. A missing icon becomes EmptyDrawable, so index 1 is always the enable layer
     * that setTint colors.
     */
    internal class TintConfigurableDrawable constructor(
        tintEnable: Drawable?,
        tintDisable: Drawable?, context: Context,
        @Px iconInset: Int, @Px private val strokeRadius: Float
    ) : StateListDrawable() {
        /**
         * Brand color until the first setTint; it also colors the outline.
         */
        private var tintColor = getColorRes(R.color.brand, context)

        private val tintBounds = RectF()

        private val paint: Paint by lazy {
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                strokeWidth = getDimenPixelSize(R.dimen.dp_1, context).toFloat()
                style = Paint.Style.STROKE
            }
        }

        init {
            val newTintDisable = tintDisable ?: EmptyDrawable()
            val newTintEnable = tintEnable ?: EmptyDrawable()
            val enableInset =
                InsetDrawable(
                    LayerDrawable(arrayOf(newTintDisable, newTintEnable)),
                    iconInset
                )
            val disableInset =
                InsetDrawable(
                    LayerDrawable(arrayOf(newTintDisable, newTintEnable)),
                    iconInset
                )
            addState(intArrayOf(android.R.attr.state_checked), enableInset)
            addState(intArrayOf(), disableInset)
        }

        private fun getLayer(layers: LayerDrawable, index: Int): Drawable? {
            return if (index < layers.numberOfLayers) {
                layers.getDrawable(index)
            } else {
                null
            }

        }

        private fun isCheckedState(): Boolean {
            return state.indexOf(android.R.attr.state_checked) != -1
        }

        override fun draw(canvas: Canvas) {
            super.draw(canvas)
            // Once the state content is drawn, a checked state adds a rounded outline inset by the
            // stroke width, so the whole line stays inside the bounds.
            if (strokeRadius < 0) return
            if (isCheckedState()) {
                paint.color = tintColor
                tintBounds.set(bounds)
                tintBounds.inset(paint.strokeWidth, paint.strokeWidth)
                canvas.drawRoundRect(
                    tintBounds, strokeRadius, strokeRadius,
                    paint
                )
            }
        }

        /**
         * Colors only the enable layer of the current state and stores the color for the outline.
         * If the current drawable is not an inset layer drawable, it returns without storing
         * anything.
         */
        override fun setTint(@ColorInt color: Int) {
            val innerDrawable =
                (current as? InsetDrawable)?.drawable as? LayerDrawable ?: return
            val enable = getLayer(innerDrawable, 1)
            enable?.setTint(color)
            tintColor = color
            invalidateSelf()
        }

        /**
         * A placeholder that draws nothing, used to fill a missing icon layer.
         */
        private class EmptyDrawable : Drawable() {
            override fun draw(canvas: Canvas) {
            }

            override fun setAlpha(alpha: Int) {
            }

            override fun setColorFilter(colorFilter: ColorFilter?) {
            }

            override fun getCallback(): Callback? {
                return null
            }

            @Deprecated(
                "Deprecated in Java", ReplaceWith(
                    "PixelFormat.OPAQUE", "android.graphics" +
                            ".PixelFormat"
                )
            )
            override fun getOpacity(): Int {
                return PixelFormat.OPAQUE
            }
        }
    }
}
