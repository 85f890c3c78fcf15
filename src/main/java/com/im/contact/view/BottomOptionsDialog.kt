/*
 * Shows a bottom dialog that lists options of any type as centered text rows and reports the
 * tapped option through a callback. The options are kept in a private mutable list. rebuildOptions
 * empties the container and creates one TintTextView per option, tagging each row with its option
 * so the shared debounced listener can map a click back to it. A rebuild runs in onCreate and
 * again whenever setOptions or optionStyles is assigned; if the container view is not found, the
 * rebuild returns without doing anything.
 */
package com.im.contact.view

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import com.im.R
import com.im.chat.group.callback.DebouncedClickListener
import com.im.common.dialog.BottomDialog
import com.im.common.ktx.getColorRes
import com.im.common.ktx.getDimenPixelSize
import com.im.common.ktx.setPaddingFromArray
import com.im.common.view.tintview.TintTextView

/**
 * Without descConverter, each row shows the option's string form.
 */
class BottomOptionsDialog<T>(context: Context, options: List<T>? = null, descConverter: ((T) -> CharSequence)? = null) :
    BottomDialog(context) {

    class OptionStyle {
        var textTint: Boolean = false
        var bold: Boolean = false
        /**
         * Styles that keep the default padding share one lazily created array, so changing its
         * elements changes all of those styles.
         */
        var paddings: IntArray = getPaddingsDefault()
        var textSize: Float = getDimenPixelSize(R.dimen.dp_18).toFloat()
        @ColorInt
        var textColor: Int = getColorRes(R.color.title_font_main)
        var dismissOnClick: Boolean = true
    }

    var onOptionSelected: ((T) -> Unit)? = null

    /**
     * Styles are looked up by option equality; options with no entry fall back to defaultStyle.
     */
    var optionStyles: Map<T, OptionStyle>? = null
        set(value) {
            field = value
            rebuildOptions()
        }

    private val descriptionConverter: ((T) -> CharSequence)? = descConverter

    /**
     * Copies the caller's list into a new one, and a null list becomes empty.
     */
    private val options = options?.toMutableList() ?: mutableListOf<T>()

    companion object {
        private val defaultOptionTextPaddings: IntArray by lazy {
            intArrayOf(getDimenPixelSize(R.dimen.dp_16),
                getDimenPixelSize(R.dimen.dp_18),
                getDimenPixelSize(R.dimen.dp_16),
                getDimenPixelSize(R.dimen.dp_18)
                )
        }

        private fun getPaddingsDefault(): IntArray {
            return defaultOptionTextPaddings
        }

        fun createStyle(configure: (OptionStyle.() -> Unit)? = null): OptionStyle {
            val style = OptionStyle()
            configure?.invoke(style)
            return style
        }

        private fun applyStyle(view: TintTextView,style: OptionStyle)  {
            with(view){
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize)
                setTextColor(style.textColor)
                setPaddingFromArray(style.paddings)
                setTextTint(style.textTint)
                setSupportBold(style.bold)
                val  layoutParams  = this.layoutParams
                // A freshly created row has no layout params yet, so it exits here; addView later
                // gives it WRAP_CONTENT height.
                layoutParams ?: return
                if(layoutParams.height != WRAP_CONTENT){
                    layoutParams.height = WRAP_CONTENT
                    this.layoutParams = layoutParams
                }
            }
        }
    }

    private val defaultStyle = createStyle()

    // Style applied to the cancel button
     var currentStyle = defaultStyle

    private fun rebuildOptions() {
        val optionsContainer = findViewById<LinearLayout>(R.id.optionsContainer)
        optionsContainer ?: return

        findViewById<TintTextView>(com.dorlalor.im.R.id.cancel)?.also {
            applyStyle(it,currentStyle)
        }
        // Clearing first stops repeated rebuilds from adding duplicate rows.
        if (optionsContainer.childCount > 0) {
            optionsContainer.removeAllViews()
        }
        options.forEach { option ->
            val optionTextView = TintTextView(context).also {
                applyStyle(it,styleFor(option))
                // For example, an Int option 3 with no converter is shown as "3".
                it.text = descriptionConverter?.invoke(option) ?: "$option"
            }
            optionTextView.id = View.generateViewId()
            // The tag is the only link from a row back to its option in the click listener.
            optionTextView.tag = option
            optionTextView.setOnClickListener(clickListener)
            optionsContainer.addView(optionTextView, ViewGroup.LayoutParams.MATCH_PARENT, WRAP_CONTENT)
        }
    }

    private fun styleFor(option: T): OptionStyle {
        return optionStyles?.get(option) ?: defaultStyle
    }

    private val clickListener = object : DebouncedClickListener<Any?>() {
        override fun onSafeClick(v: View?) {
            // A click on a view whose tag is not an option is ignored.
            val option = v?.tag as? T ?: return
            onOptionSelected?.invoke(option)
            // The callback runs before dismissal, and a style with dismissOnClick false keeps the
            // dialog open.
            if (styleFor(option).dismissOnClick) {
                dismiss()
            }
        }
    }

    private fun onCancelClick(v: View) = dismiss()

    fun setOptions(options: List<T>) {
        this.options.clear()
        this.options.addAll(options)
        rebuildOptions()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bottom_options)
        val btnCancel = findViewById<View>(com.dorlalor.im.R.id.cancel)!!
        btnCancel.setOnClickListener(::onCancelClick)
        // With no options, onCreate skips the rebuild, so the cancel button does not get
        // currentStyle until a later rebuild.
        if (options.isNotEmpty()) {
            rebuildOptions()
        }
    }
}
