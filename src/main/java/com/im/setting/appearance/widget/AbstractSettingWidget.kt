/*
 * Base row view for appearance settings, holding a name, a hint and a typed value. Each setter
 * stores its value and calls an abstract hook only when the new value differs from the old one, so
 * subclasses do the rendering. Attrs reads the styled attributes once at construction into text
 * styles, gravity, heights and divider data, then recycles the TypedArray. DividerAttrs keeps
 * optional start and end drawables, reports the padding they take and draws them at a given y.
 * Each drawable is tinted with the theme color or a fixed color. When the view is attached, a name
 * or hint that was never set is filled from its XML text.
 */
package com.im.setting.appearance.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.annotation.StyleRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.setting.appearance.AppearanceManager.Companion.getThemeColor

@Suppress("LeakingThis")
abstract class AbstractSettingWidget<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), DividerProvider {

    private var name: CharSequence? = null
    /**
     * Parsed before the property initializers below it run, and the hooks read the name and hint
     * styles from it.
     */
    val attrs: Attrs = Attrs(context, attrs, defStyleRes)
    private var value: T? = null
    private var hint: CharSequence? = null

    val settingHint: CharSequence?
        get() = hint

    val settingName: CharSequence?
        get() = name

    var settingValue: T?
        get() = value
        set(value) {
            // Comparison uses equals, so assigning an equal value, or null while already null,
            // does not call onValueChanged.
            val dirty = this.value != value
            this.value = value
            if (dirty) {
                onValueChanged(value)
            }
        }

    /**
     * Property initializers run in declaration order, so attrs is already built when this default
     * is read.
     */
    override var divider: DividerProvider.Divider? = this.attrs.screenDivider
        set(value) {
            // The parent is asked to redraw. While detached, parent is null and nothing happens.
            field = value
            (parent as ViewGroup?)?.invalidate()
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only a name or hint still unset is filled. If the XML gives no text, initialValue is "",
        // which differs from null, so the hook still runs once with "".
        if (hint == null) {
            setSettingHint(attrs.hintStyle.initialValue)
        }
        if (name == null) {
            setSettingName(attrs.nameStyle.initialValue)
        }
    }

    fun setSettingHint(value: CharSequence?) {
        val dirty = hint != value
        hint = value
        if (dirty) {
            onHintChanged(value, attrs.hintStyle)
        }
    }

    /**
     * Receives the hint style so the subclass can apply it, for example with TextAttrs.applyTo.
     */
    protected abstract fun onHintChanged(value: CharSequence?, style: Attrs.TextAttrs?)

    fun setSettingName(value: CharSequence?) {
        val dirty = name != value
        name = value
        if (dirty) {
            onNameChanged(value, attrs.nameStyle)
        }
    }

    protected abstract fun onNameChanged(value: CharSequence?, style: Attrs.TextAttrs?)

    protected abstract fun onValueChanged(value: T?)

    abstract fun clearViews()

    abstract fun findCachedView(id: Int): android.view.View?

    class Attrs(context: Context, attrs: AttributeSet?, @StyleRes defStyleRes: Int) {

        val nameStyle: TextAttrs
        val hintStyle: TextAttrs

        @DrawableGravity
        var gravity: Int

        @ValueViewStyle
        var valueGravity: Int

        @Px
        val minHeight: Int

        @Px
        val height: Int
        val enabled: Boolean

        val screenDivider: DividerProvider.Divider
        val decorations: DividerAttrs

        annotation class DrawableGravity

        annotation class ValueViewStyle {
            companion object {
                const val FOLLOW_NAME = 0
                const val CENTER_INSIDE = 1
                const val CENTER_END = 2
            }
        }

        init {
            val attr = context.obtainStyledAttributes(
                attrs, R.styleable.SettingWidgetAttrs, 0, defStyleRes
            )
            nameStyle = TextAttrs.parse(attr, NAME_ATTR_IDS)
            hintStyle = TextAttrs.parse(attr, HINT_ATTR_IDS)
            decorations = DividerAttrs(attr)
            screenDivider = DividerProvider.Divider(context, attr)
            // Absent attributes fall back to Gravity.TOP here and to FOLLOW_NAME for valueGravity.
            gravity = if (attr.hasValue(8)) {
                attr.getInt(8, Gravity.TOP)
            } else {
                Gravity.TOP
            }
            valueGravity = if (attr.hasValue(26)) {
                attr.getInt(
                    26,
                    ValueViewStyle.FOLLOW_NAME
                )
            } else {
                ValueViewStyle.FOLLOW_NAME
            }
            // -1 stands for "not given" for both minHeight and height.
            minHeight = attr.getDimensionPixelSize(
                27,
                -1
            )
            height = attr.getDimensionPixelSize(
                19,
                -1
            )
            enabled = attr.getBoolean(14, true)
            // Every read, including those inside DividerAttrs and Divider, must happen before this
            // recycle.
            attr.recycle()
        }

        class TextAttrs(
            val initialValue: CharSequence,
            @Px val textSize: Int,
            @ColorInt val textColor: Int,
            @Px val verticalPadding: Int,
            private val colorControlsByAccount: Boolean,
        ) {

            /**
             * A null view is ignored. A disabled view is drawn at 0.4 alpha. Only top and bottom
             * padding are set, and horizontal padding is reset to 0.
             */
            fun applyTo(view: TextView?) {
                view ?: return
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                // When the tint flag is on, the current theme color replaces the parsed textColor.
                view.setTextColor(if (colorControlsByAccount) view.getThemeColor() else textColor)
                view.alpha = if (view.isEnabled) 1f else 0.4f
                view.setPadding(0, verticalPadding, 0, verticalPadding)
            }

            companion object Factory {
                /**
                 * Reads a text style from [ta]; [idsArray] holds the styleable indices of the text,
                 * color, size, tint-by-account flag (0 for none) and vertical padding, in that order.
                 */
                @SuppressLint("ResourceType")
                fun parse(ta: TypedArray, idsArray: IntArray): TextAttrs {
                    var text: CharSequence = ""
                    try {
                        // A failure here is logged and the text stays "", so parsing goes on with
                        // the other fields.
                        text = ta.getText(idsArray[0]) ?: ""
                    } catch (e: Exception) {
                        LogUtils.errorWithThrowable("BF109", "failed to parse text attr", e)
                    }
                    // Defaults are black text, 20 px size and 0 padding.
                    val color = ta.getColor(idsArray[1], Color.BLACK)
                    val textSize = ta.getDimensionPixelSize(idsArray[2], 20)
                    val tintByAccent = if (idsArray[3] != 0) ta.getBoolean(idsArray[3], false) else false
                    val padding = ta.getDimensionPixelSize(idsArray[4], 0)
                    return TextAttrs(text, textSize, color, padding, tintByAccent)
                }
            }

        }

        companion object {

            // Styleable indices of SettingWidgetAttrs for the name text.
            private val NAME_ATTR_IDS = intArrayOf(
                20,
                22,
                24,
                23,
                25,
            )

            // Styleable indices of SettingWidgetAttrs for the hint text; the hint has no tint flag.
            private val HINT_ATTR_IDS = intArrayOf(
                13,
                16,
                17,
                0,
                18,
            )

        }

        class DividerAttrs(typedArray: TypedArray) {

            @Px
            private val startPadding = typedArray.getDimensionPixelSize(
                10, 0
            )

            @Px
            private val endPadding = typedArray.getDimensionPixelSize(
                5, 0
            )

            private val startDivider = DividerSide(
                drawable = typedArray.getDrawable(9),
                tintSrc = typedArray.getColor(11, Color.WHITE),
                tintByAccount = typedArray.getBoolean(
                    12,
                    false
                ),
            )
            private val endDivider = DividerSide(
                drawable = typedArray.getDrawable(4),
                tintSrc = typedArray.getColor(6, Color.WHITE),
                tintByAccount = typedArray.getBoolean(
                    7,
                    false
                ),
            )

            /**
             * The configured end padding counts only when an end drawable exists. For example,
             * padding 8 with a 24 px drawable gives 32, and with no drawable the result is 0.
             */
            fun getEndPadding(): Int {
                if (endDivider.hasDrawable()) {
                    return endPadding + endDivider.getIntrinsicWidth()
                }
                return 0
            }

            /**
             * Same rule for the start side: startPadding plus the drawable width, or 0 with no
             * drawable.
             */
            fun getStartPadding(): Int {
                if (startDivider.hasDrawable()) {
                    return startPadding + startDivider.getIntrinsicWidth()
                }
                return 0
            }

            /**
             * One Rect is reused by both sides on every draw, so drawing allocates nothing.
             */
            private val drawingRect = Rect()
            fun draw(
                view: AbstractSettingWidget<*>,
                canvas: Canvas?,
                @Px y: Int,
            ) {
                // The start drawable sits at paddingStart. The end one is right-aligned: with
                // width 400, paddingEnd 16 and a 24 px drawable, x = 360.
                if (startDivider.hasDrawable()) {
                    startDivider.draw(view.paddingStart, y, canvas, view)
                }
                if (endDivider.hasDrawable()) {
                    endDivider.draw(
                        view.width - view.paddingEnd - endDivider.getIntrinsicWidth(),
                        y,
                        canvas,
                        view
                    )
                }
            }

            /**
             * Passing null removes the end drawable, so getEndPadding drops to 0 and nothing is
             * drawn at the end.
             */
            fun setEndDivider(drawable: Drawable?, tintByAccent: Boolean) {
                endDivider.setDrawable(drawable)
                endDivider.setTintByAccent(tintByAccent)
            }

            private inner class DividerSide(
                private var drawable: Drawable?,
                @ColorInt private val tintSrc: Int,
                private var tintByAccount: Boolean,
            ) {

                fun setTintByAccent(tintByAccent: Boolean) {
                    this.tintByAccount = tintByAccent
                }

                fun isTintByAccent(): Boolean {
                    return tintByAccount
                }

                fun setDrawable(drawable: Drawable?) {
                    this.drawable = drawable
                }

                fun getDrawable(): Drawable? {
                    return this.drawable
                }

                fun hasDrawable(): Boolean {
                    return drawable != null
                }

                fun getIntrinsicWidth(): Int {
                    // Gives -1 with no drawable, so callers check hasDrawable first.
                    return drawable?.intrinsicWidth ?: -1
                }

                // Draws the drawable starting at x, vertically centered on y.
                fun draw(x: Int, y: Int, canvas: Canvas?, view: AbstractSettingWidget<*>) {
                    drawable?.also {
                        // Integer division centers the drawable on y. With height 25 and y 100,
                        // the top is 88 and the bottom is 113.
                        drawingRect.set(
                            x,
                            y - it.intrinsicHeight / 2,
                            x + it.intrinsicWidth,
                            y - it.intrinsicHeight / 2 + it.intrinsicHeight
                        )
                        it.bounds = drawingRect
                        val tint = if (tintByAccount) {
                            view.getThemeColor()
                        } else {
                            this.tintSrc
                        }
                        // -1 is also the int value of Color.WHITE. So the default tintSrc, or a
                        // configured opaque white, clears the tint instead of applying it.
                        if (tint != -1) {
                            it.setTint(tint)
                        } else {
                            it.setTintList(null)
                        }
                        // The canvas must be non-null whenever a drawable is set, or this throws.
                        it.draw(canvas!!)
                    }
                }
            }

        }

    }

}
