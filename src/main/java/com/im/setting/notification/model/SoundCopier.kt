/*
 * Makes a field-by-field copy of a SettingDetail, or returns null for null, so the copy can be
 * changed without touching the source.
 */
package com.im.setting.notification.model

import com.zenlenix.database.RowNotificationSetting

object SoundCopier {

    fun copy(detail: RowNotificationSetting.SettingDetail?): RowNotificationSetting.SettingDetail? {
        return copyRingtone(detail)
    }

    private fun copyRingtone(detail: RowNotificationSetting.SettingDetail?): RowNotificationSetting.SettingDetail? {
        if (detail == null) return null

        // Each of the five fields read here is assigned to a new instance.
        return RowNotificationSetting.SettingDetail().also {
            it.vibrationPattern = detail.vibrationPattern
            it.durationMs = detail.durationMs
            it.isVibrate = detail.isVibrate
            it.soundUri = detail.soundUri
            it.soundName = detail.soundName
        }
    }

}
