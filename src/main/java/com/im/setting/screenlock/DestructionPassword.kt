/*
 * Adds a stored destruction type (TYPE_A or TYPE_B) to the per-user destruction-password feature,
 * under its own preference key. Disabling the feature also deletes that key, so the type reads
 * back with its fallback of 0.
 */
package com.im.setting.screenlock

import com.im.setting.manager.SettingPreferenceManager
import im.feature.Feature
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class DestructionPassword(sp: SettingPreferenceManager, uid: Long) :
        PasswordFeature(sp, uid, Feature.DESTRUCTION_PASSWORD, "SETTING_SCREEN_DESTRUCTION_PASSCODE", "SETTING_SCREEN_ENABLE_DESTRUCTION") {

    companion object {
        const val TYPE_A = 0
        const val TYPE_B = 1
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class Type

    @Type
    var type: Int
        get() = preferences.getInt2("SETTING_SCREEN_DESTRUCTION_TYPE", 0)

        set(value) {
            // Skips the preference write when the stored type already equals the new value.
            if (type == value) return
            preferences.putInt("SETTING_SCREEN_DESTRUCTION_TYPE", value)
        }

    override fun isFunctionEnabled() = super.isFunctionEnabled()

    override fun setFunctionEnabled(value: Boolean) {
        super.setFunctionEnabled(value)
        if (!value) preferences.remove("SETTING_SCREEN_DESTRUCTION_TYPE")
    }
}
