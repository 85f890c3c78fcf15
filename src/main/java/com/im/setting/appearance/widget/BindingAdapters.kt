/*
 * Data-binding adapters that connect layout attributes to the setting widgets: a localized time
 * text, a two-way checked state for SettingCheckable, visibility helpers and a loading flag.
 * Two-way checked binding uses three adapters together. setChecked pushes model values into the
 * view. setCheckedListener installs a listener that notifies the binding on each change.
 * getChecked then reads the view's new value back into the model.
 */
package com.im.setting.appearance.widget

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingAdapter
import androidx.databinding.InverseBindingListener
import com.im.setting.appearance.widget.preview.BubbleUtils

object BindingAdapters {
    @JvmStatic
    @BindingAdapter("setTimeAndLocalizeIt")
    fun bindLocalizedTime(tv: TextView, s: String?) {
        // The view's edit-mode flag goes to formatTime along with the string, and the result
        // replaces the whole text.
        tv.text = BubbleUtils.formatTime(tv.isInEditMode, s)
    }


    /**
     * Binding adapters for [SettingCheckable]
     */
    @JvmStatic
    @InverseBindingAdapter(attribute = "checked", event = "checkedAttrChanged")
    fun getChecked(view: SettingCheckable): Boolean = view.isChecked

    @JvmStatic
    @BindingAdapter("checked")
    fun setChecked(view: SettingCheckable, checked: Boolean) {
        // Returning early on an unchanged value avoids re-setting the view, which keeps two-way
        // binding from looping through checkedAttrChanged.
        if (checked == view.isChecked) return
        view.isChecked = checked
    }

    @JvmStatic
    @BindingAdapter("displayTextOrGone")
    fun setDisplayTextOrGone(view: SettingClickable, s: CharSequence?) {
        view.setSettingDisplayText(s)
        // Null or empty text hides the view as GONE, so it takes no space; any other text shows
        // it.
        view.setVisibility(if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE)
    }

    @JvmStatic
    @BindingAdapter("visible")
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @JvmStatic
    @BindingAdapter("loading")
    fun setLoading(view: SettingCheckable, loading: Boolean) {
        view.setLoading(loading)
    }

    @JvmStatic
    @BindingAdapter(value = ["onCheckedChanged", "checkedAttrChanged"], requireAll = false)
    fun setCheckedListener(
        view: SettingCheckable,
        listener: SettingCheckable.CheckedChangeListener?,
        attrChanged: InverseBindingListener?
    ) {
        // With two-way binding active, the optional user listener is wrapped so every change also
        // notifies the binding; otherwise the user listener, possibly null, is set directly.
        if (attrChanged != null) {
            view.setOnCheckedChangeListener(SettingCheckable.CheckedChangeListener { checkable: SettingCheckable?, checked: Boolean ->
                dispatchCheckChanged(listener, attrChanged, checkable, checked)
            })
        } else {
            view.setOnCheckedChangeListener(listener)
        }
    }

    private fun dispatchCheckChanged(
        listener: SettingCheckable.CheckedChangeListener?,
        attrChanged: InverseBindingListener,
        checkable: SettingCheckable?,
        checked: Boolean,
    ) {
        if (listener != null) {
            listener.onCheckedChanged(checkable, checked)
        }
        // This runs after the user listener, so the binding reads the new value through getChecked
        // only once the user callback has finished.
        attrChanged.onChange()
    }
}
