package com.im.setting.search

import androidx.annotation.CallSuper
import com.im.common.activity.BaseUI

/**
 * Base activity for settings pages that can be opened with a target setting chosen by search.
 */
abstract class AbstractSearchableSettingsActivity : BaseUI() {
    /**
     * True until the first onResume has run. It does not mean the target was already applied.
     */
    private var searchableTargetSettingHandled = true

    /**
     * On the first resume, passes the setting named in the launch intent to [applyTargetSetting].
     */
    @CallSuper
    override fun onResume() {
        super.onResume()
        if (searchableTargetSettingHandled) {
            val target: Setting? =
                this.intent.getSerializableExtra(TARGET_SETTINGS_KEY) as? Setting
            if (target != null) {
                applyTargetSetting(target)
            }
            // Cleared even when there was no target, so later resumes never apply the intent's
            // setting again.
            searchableTargetSettingHandled = false
        }
    }

    /**
     * Applied once the activity was opened for a specific [Setting].
     *
     * @param setting The setting chosen by the search.
     */
    abstract fun applyTargetSetting(setting: Setting)

    companion object {
        /**
         * Intent extra holding the target setting.
         */
        const val TARGET_SETTINGS_KEY: String = "KEY_TARGET_SETTINGS"
    }
}
