/*
 * Runs once after the first global layout of a widget. It relayouts the widget, registers a
 * SettingNameRefreshListener on the name label, and then unregisters itself from the observer of
 * view.
 */
package com.im.setting.appearance.widget

import android.view.View
import android.view.ViewTreeObserver

class LayoutRefreshListener(
    private val view: View,
    private val widget: LaidOutSettingWidget<*>
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        widget.relayout()
        widget.settingNameView.let {
            if (it.viewTreeObserver.isAlive) it.viewTreeObserver.addOnGlobalLayoutListener(
                SettingNameRefreshListener(it, widget)
            )
        }
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
