/*
 * Turns SettingClickable children into a single-choice list whose selected option shows a marker
 * drawable at its end. Each child added through addView starts with no marker and gets the shared
 * click listener, so a click assigns selectId, which moves the marker and notifies
 * onSelectedOptionChangedListener. When attached with nothing chosen, the first child becomes the
 * selection. The companion adapters expose selectId to two-way data binding by wrapping the
 * caller's listener so the binding is told after each change.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import com.im.R
import java.util.LinkedHashMap

class SettingOptionSelector @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = R.style.SettingGroupDefaultStyle
) : SettingGroup(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Id-to-view cache filled lazily by findCachedView and emptied by clearViewCache.
     */
    private val viewsCache = LinkedHashMap<Int, View>()
    /**
     * Marker for the selected option, taken from the first attribute of SettingOptionSelector or
     * else from svg_setting_option_select.
     */
    private var defaultDrawable: Drawable? = null

    @IdRes
    private var selectedId = 0

    @get:IdRes
    var selectId: Int
        get() = selectedId
        set(@IdRes selectId) {
            // Returning on an unchanged id skips redrawing and keeps the listener, and through it
            // the inverse binding, from firing again when binding writes back the value it just
            // read.
            if (selectedId == selectId) return
            selectedId = selectId
            for (i in 0 until childCount) {
                (getChildAt(i) as? SettingClickable)?.run {
                    // Every child is revisited, so the previous selection loses its marker;
                    // children sharing an id would all be marked.
                    setDrawableEnd(if (id == selectId) defaultDrawable else null, true)
                    invalidate()
                }
            }
            // The listener runs only when a view with this id is found, so an id of 0 or an
            // unknown id clears every marker silently.
            findViewById<SettingClickable>(selectId)?.let {
                onSelectedOptionChangedListener?.onOptionSelected(selectId, it, this)
            }
        }

    var onSelectedOptionChangedListener: OnSelectedOptionChangedListener? = null

    private val optionClickListener: OnClickListener = OnClickListener { onOptionClicked(it) }
    private fun onOptionClicked(view: View) {
        selectId = view.id
    }

    fun interface OnSelectedOptionChangedListener {
        fun onOptionSelected(@IdRes id: Int, child: SettingClickable, parent: SettingOptionSelector)
    }

    override fun clearViewCache() {
        viewsCache.clear()
    }

    /**
     * Only children passing through addView are wired as options.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        (child as? SettingClickable)?.run {
            setDrawableEnd(null)
            setOnClickListener(optionClickListener)
        }
        super.addView(child, index, params)
    }

    /**
     * Missing ids are not cached, so they are searched again on each call.
     */
    override fun findCachedView(id: Int): View? =
        viewsCache[id] ?: findViewById<View>(id)?.also { viewsCache[id] = it }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.SettingOptionSelector).run {
            defaultDrawable =
                getDrawable(0) ?: androidx.appcompat.content.res.AppCompatResources.getDrawable(
                    context,
                    R.drawable.svg_setting_option_select
                )
            recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        /**
         * take the first child as the selected option when nothing is selected yet
         */
        if (selectedId == 0 && childCount > 0) selectId = getChildAt(0).id
    }

    companion object {
        @JvmStatic
        @BindingAdapter("selectId")
        fun bindSelectId(selector: SettingOptionSelector, @IdRes selectedId: Int) {
            selector.selectId = selectedId
        }

        @InverseBindingAdapter(attribute = "selectId", event = "selectIdAttrChanged")
        @JvmStatic
        fun getSelectedId(selector: SettingOptionSelector) = selector.selectId

        @BindingAdapter(
            requireAll = false,
            value = ["onSelectIdChanged", "selectIdAttrChanged"]
        )
        @JvmStatic
        fun bindSelectedOptionListener(
            selector: SettingOptionSelector,
            listener: OnSelectedOptionChangedListener?,
            inverseBindingListener: InverseBindingListener?,
        ) {
            // With an inverse listener, the caller's listener runs first, then onChange lets
            // binding read the new value via getSelectedId; without one, the caller's listener
            // (possibly null) is set as is.
            selector.onSelectedOptionChangedListener =
                inverseBindingListener?.run {
                    OnSelectedOptionChangedListener { id, child, parent ->
                        listener?.onOptionSelected(id, child, parent)
                        inverseBindingListener.onChange()
                    }
                } ?: listener
        }
    }
}
