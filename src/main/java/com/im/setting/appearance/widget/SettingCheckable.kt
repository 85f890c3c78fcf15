/*
 * Boolean setting row whose value view is either an MNewUISwitchButton or, while loading, a
 * ProgressBar. Switch changes flow into settingValue with syncingFromSwitch set, so onValueChanged
 * does not push them back, and then reach the CheckedChangeListener. Programmatic changes go
 * through onValueChanged into the switch, with suppressNotify deciding the notify argument. The
 * value view is attached in onAttachedToWindow before the base class relayouts, and it is removed
 * again on detach.
 */
package com.im.setting.appearance.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.im.R
import com.im.common.ktx.getViewColor
import com.im.common.ktx.getViewDimenPixelSize
import com.im.common.widget.MNewUISwitchButton

class SettingCheckable @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0, defStyleRes: Int = R.style.SettingCheckableDefaultStyle
) : LaidOutSettingWidget<Boolean>(context, attrs, defStyleAttr, defStyleRes), Checkable {

    fun interface CheckedChangeListener {
        fun onCheckedChanged(widget: SettingCheckable?, isChecked: Boolean)
    }

    private var onCheckedChangeListener: CheckedChangeListener? = null

    private val switchButton = MNewUISwitchButton(context)

    init {
        switchButton.apply {
            this@apply.id = View.generateViewId()
            setChangedListener { buttonView, isChecked -> onSwitchChanged(buttonView, isChecked) }
            // The initial checked and enabled states come from the raw android:checked and
            // android:enabled attributes, defaulting to false and true.
            if (attrs != null) {
                setCheckedAnimated(
                    attrs.getAttributeBooleanValue(
                        "http://schemas.android.com/apk/res/android", "checked", false
                    ),
                    false
                )
            }
            if (attrs != null) {
                this@SettingCheckable.isEnabled = attrs.getAttributeBooleanValue(
                    "http://schemas.android.com/apk/res/android", "enabled", true
                )
            }
            // Inside apply, this sets the switch's own enabled state to match the widget's.
            isEnabled = this@SettingCheckable.isEnabled
            setNotifyOnAnimStart(true)
        }
    }

    private var syncingFromSwitch = false

    private fun onSwitchChanged(buttonView: View?, isChecked: Boolean) {
        // While this flag is set, onValueChanged returns early, so the switch is not set again
        // from its own change.
        syncingFromSwitch = true
        settingValue = isChecked
        syncingFromSwitch = false
        onCheckedChangeListener?.onCheckedChanged(this, isChecked)
    }

    private var loading = false

    private var loadingView: View? = null

    fun setLoading(loading: Boolean) {
        this.loading = loading
        updateLoadingView()
        relayout()
    }

    private val loadingViewHolder = lazy { ProgressBar(context) }

    fun setOnCheckedChangeListener(onCheckedChangeListener: CheckedChangeListener?) {
        this.onCheckedChangeListener = onCheckedChangeListener
    }

    private fun updateLoadingView() {
        val view = if (loading) loadingViewHolder.value else switchButton
        // loadingView tracks whichever view is attached, so repeated calls with the same loading
        // state do nothing.
        if (loadingView == view) return
        loadingView?.let { removeSettingValueView(it) }
        setSettingValueView(view)
        if (loading) {
            loadingViewHolder.value.let {
                val size = it.getViewDimenPixelSize(R.dimen.dp_20)
                // Replaces the default params given by setSettingValueView with a fixed 20dp
                // square.
                it.layoutParams = ConstraintLayout.LayoutParams(size, size)
                it.indeterminateTintList = ColorStateList.valueOf(
                    it.getViewColor(R.color.prompt_text)
                )
            }
        }
        loadingView = view
    }

    private var suppressNotify = false

    fun setCheckedWithoutNotify(checked: Boolean) {
        suppressNotify = true
        // onValueChanged clears suppressNotify again after using it.
        settingValue = checked
    }

    override fun onValueChanged(value: Boolean?) {
        if (syncingFromSwitch) return
        val checked = value == true
        // The second argument is false only for setCheckedWithoutNotify calls.
        switchButton.setCheckedInternal(checked, !suppressNotify, true)
        if (suppressNotify) suppressNotify = false
    }

    override fun isChecked(): Boolean {
        return settingValue == true
    }

    override fun onAttachedToWindow() {
        // Runs before super so the value view is in place when the base class relayouts.
        updateLoadingView()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        loadingView?.let {
            removeSettingValueView(it)
            // Set to null so the next attach re-adds the value view.
            loadingView = null
        }
        super.onDetachedFromWindow()
    }

    override fun setChecked(checked: Boolean) {
        suppressNotify = false
        this.settingValue = checked
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // While the switch is attached, the base class already updates it as settingValueView.
        // When the progress bar has replaced it, the detached switch is updated here.
        if (switchButton.parent == null) {
            switchButton.isEnabled = enabled
        }
    }

    override fun toggle() {
        // A null value counts as unchecked, so toggle then sets true.
        settingValue = !isChecked
    }

    private val viewCache = hashMapOf<Int, View>()
    override fun clearViews() {
        viewCache.clear()
    }

    override fun findCachedView(id: Int): View? {
        // Misses are not cached, as in the base class.
        return viewCache.getOrPut(id) { findViewById(id) ?: return null }
    }
}
