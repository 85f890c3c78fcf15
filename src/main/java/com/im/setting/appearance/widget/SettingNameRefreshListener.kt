/*
 * Once after a global layout, sets the name label's text to its current value, which makes the
 * TextView rebuild its text layout, and then unregisters itself.
 */
package com.im.setting.appearance.widget

import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

class SettingNameRefreshListener(
    private val view: View,
    private val widget: LaidOutSettingWidget<*>
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        widget.settingNameView.setText(widget.settingNameView.text, TextView.BufferType.NORMAL)
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
