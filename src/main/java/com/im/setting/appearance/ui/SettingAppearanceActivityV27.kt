/*
 * Variant of the appearance screen that reacts to a system night-mode change in place instead of
 * finishing. It records whether the resources are in night mode at creation and compares that flag
 * with each new configuration. On a change it relaunches the settings fragment, repaints the
 * activity's own bars and backgrounds, and refreshes the fragment's preview chat. A night-mode
 * request here is stored as a manual setting rather than returned as an activity result.
 */
package com.im.setting.appearance.ui

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.zenlenix.utils.LogUtils
import com.im.R
import com.im.common.ktx.getContextColor
import com.im.setting.appearance.AppearanceManager
import com.im.setting.manager.SettingManager
import com.lorrotor.utilities.TranslucentUtils

class SettingAppearanceActivityV27 : SettingAppearanceActivity() {

    /**
     * Night flag last seen, used to detect a real night-mode flip in onConfigurationChanged.
     */
    private var isNightMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isNightMode = AppearanceManager.isNightModeResources(resources)
    }

    /**
     * These views are looked up on the activity, not inside the fragment, so their colors and
     * drawables are set again from resources after a mode flip.
     */
    private fun applyThemeColors() {
        findViewById<View>(com.dorlalor.im.R.id.root)
            .setBackgroundColor(getContextColor(R.color.back_gray_normal))
        findViewById<View>(R.id.app_bar_layout).setBackgroundColor(getContextColor(R.color.white))
        findViewById<Toolbar>(com.dorlalor.im.R.id.toolbar).let {
            it.background = ContextCompat.getDrawable(this, R.drawable.title_back)
            it.setNavigationIcon(R.drawable.common_back_for_title)
        }
        findViewById<TextView>(R.id.tv_toolbar_title)
            .setTextColor(getContextColor(R.color.title_font_main))
        initStatusBar(
            SettingManager.getInstance(timestamp).isDarkMode(resources),
            R.color.navigationBarColor
        )
    }

    /**
     * True only when the night bits equal UI_MODE_NIGHT_YES; UI_MODE_NIGHT_NO and
     * UI_MODE_NIGHT_UNDEFINED both give false.
     */
    private fun isNightModeConfig(configuration: Configuration): Boolean =
        (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)

    override fun finishWithNightMode(isNightMode: Boolean) {
        with(SettingManager.getInstance(timestamp)) {
            if (isDarkMode(resources) == isNightMode) return
            TranslucentUtils.convertActivityFromTranslucent(this@SettingAppearanceActivityV27)
            // true maps to 2 and false to 1. Unlike the base version, no result is set and the
            // activity is not finished.
            val isNight = if (isNightMode) 2 else 1
            AppearanceManager.getInstance(timestamp)
                .setNightModeManual(isNight)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Other configuration changes, or ones that keep the same night bit, do nothing here.
        if (isNightMode != isNightModeConfig(newConfig)) {
            LogUtils.debug("BF109", "onConfigurationChanged")

            launchFragment { fragment ->
                applyThemeColors()
                // Runs 100 ms later and is skipped if the fragment is no longer added or has no view by then.
                window.decorView.postDelayed({
                    if (fragment.isAdded && fragment.view != null) {
                        fragment.refreshFakeChat()
                    }
                }, 100)
            }

            // Updated after the relaunch so the next change is compared against the new mode.
            isNightMode = isNightModeConfig(newConfig)
        }
    }
}
