/*
 * Keeps color listeners as weak keys, so registering a listener does not keep it alive. Adding a
 * listener can push the user's current theme color right away, and notify pushes a new theme's
 * color to every listener still present. WallPaper-free and unsynchronized, the WeakHashMap relies
 * on all calls staying on the UI thread.
 */
package com.im.setting.appearance

import androidx.annotation.UiThread
import java.util.WeakHashMap

internal object ColorThemeListenerRegistry {
    private val listeners = WeakHashMap<OnColorChangedListener, Boolean>()

    @UiThread
    fun addRefreshColorThemeListener(userId: Long, listener: OnColorChangedListener, now: Boolean) {
        listeners[listener] = true
        if (now) {
            listener.onColorChanged(AppearanceManager.getThemeColor(userId))
        }
    }

    @UiThread
    fun notifyColorThemeChanged(colorTheme: ColorThemeBean) {
        listeners.forEach { (key, value) ->
            key?.onColorChanged(colorTheme.themeColor)
        }
    }

    @UiThread
    fun removeRefreshColorThemeListener(listener: OnColorChangedListener) {
        listeners.remove(listener)
    }
}
