/*
 * Setting row whose value is shown as text in an EmojiAppCompatTextView. The view is built on the
 * first non-empty value and removed when the text becomes empty. Text color, size and fallback
 * text come from the SettingClickable styleable. Each non-empty value also overwrites the fallback
 * displayText, so the last shown text reappears when the value becomes empty.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.Px
import com.im.R
import com.im.common.view.EmojiAppCompatTextView
import com.im.setting.appearance.AppearanceManager

open class SettingClickable @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = R.style.SettingClickableDefaultStyle
) : LaidOutSettingWidget<Any?>(context, attrs, defStyleAttr, defStyleRes) {
    @ColorInt
    private val textColor: Int
    private val useAppearanceColor: Boolean

    @Px
    private val textSize: Int
    private var displayText: CharSequence?

    private val alignment: Int

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.SettingClickable, defStyleAttr, defStyleRes)
        // The indices are positions within the R.styleable.SettingClickable array. textSize
        // defaults to 20 px and the color to black.
        textColor = typedArray.getColor(1, Color.BLACK)
        textSize = typedArray.getDimensionPixelSize(4, 20)
        useAppearanceColor = typedArray.getBoolean(2, false)
        displayText = typedArray.getText(0)
        alignment = typedArray.getInteger(3, 1)
        typedArray.recycle()
    }

    private var settingValueTextView: TextView? = null

    private fun resolveDisplayText(value: Any?): CharSequence? {
        var text = (value as? CharSequence)
        // Numbers are shown through toString, so 5 becomes "5".
        if (text.isNullOrEmpty() && value is Number) text = value.toString()
        when {
            // Example: the value "On" is shown and stored, and a later null or "" value shows "On"
            // again.
            text.isNullOrEmpty() -> text = displayText
            else -> displayText = text
        }
        return text
    }

    override fun onValueChanged(value: Any?) {
        val text = resolveDisplayText(value)
        if (TextUtils.isEmpty(text)) {
            removeSettingValueView(settingValueTextView)
            settingValueTextView = null
            relayout()
            return
        }
        if (settingValueTextView == null) {
            settingValueTextView = EmojiAppCompatTextView(context).apply {
                this.id = View.generateViewId()
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this@SettingClickable.textSize.toFloat())
                ellipsize = TextUtils.TruncateAt.END
                maxLines = 2
                // valueGravity 1 keeps the text at the start, and other values align it to the
                // end.
                this.gravity = if (attrs.valueGravity == 1) {
                    Gravity.CENTER_VERTICAL
                } else {
                    Gravity.CENTER_VERTICAL or Gravity.END
                }
                setTextColor(
                    if (useAppearanceColor) {
                        // With useAppearanceColor, the theme color from AppearanceManager replaces
                        // the attribute color.
                        with(AppearanceManager) { this@SettingClickable.getThemeColor() }
                    } else textColor
                )
                settingValueTextView = this
                setSettingValueView(this@apply)
            }
        }
        settingValueTextView?.setText(text, TextView.BufferType.NORMAL)
        relayout()
    }

    fun setSettingDisplayText(value: CharSequence?) {
        displayText = value
        // If the current settingValue is non-empty, it still wins and overwrites the text just
        // set.
        onValueChanged(settingValue)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Passing null makes the stored displayText appear, including text from the XML attribute.
        onValueChanged(null)
    }

    override val constraintValueViewWidth: Boolean
        get() = true

    fun setSettingDisplayTextColor(@ColorInt color: Int) {
        // This has no effect before the text view exists, and a text view created later uses the
        // attribute or theme color.
        settingValueTextView?.setTextColor(color)
    }

    private val viewCache = hashMapOf<Int, View>()

    override fun clearViews() {
        viewCache.clear()
    }

    override fun findCachedView(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }


}
