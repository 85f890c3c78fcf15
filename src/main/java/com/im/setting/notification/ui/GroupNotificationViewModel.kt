/*
 * Specializes the base notification view model for the group default type. The tone is read with
 * both flags true, the toggle uses manager popup and ringtone calls, and the summary drops topic
 * settings before counting.
 */
package com.im.setting.notification.ui

import androidx.databinding.Bindable
import com.zenlenix.database.RowNotificationSetting
import com.im.setting.notification.model.AppRingtone

class GroupNotificationViewModel(uid:Long) : NotificationSettingViewModel(uid) {

    @Bindable
    fun getGroupTone(): AppRingtone {
        val setting = getSetting()
        return setting.getTone(true, true)
    }

    @get:Bindable
    var isEnabled: Boolean
        get() = manager.isPopupEnabled()
        set(value) {
            if (manager.isPopupEnabled() == value) return
            manager.setRingtoneEnabled(value)
        }

    override fun getSummary(): CharSequence {
        // ExceptionUITool's excludeTopicSettings filters the list before chatSummary counts it.
        return with(ExceptionUITool) { manager.getNotificationSettings(notificationType).excludeTopicSettings() }.chatSummary()
    }

    /**
     * Overriding the type redirects every inherited getter and setter to the group default
     * setting.
     */
    override val notificationType: RowNotificationSetting.Type
        get() = RowNotificationSetting.Type.GroupDefault
}
