/*
 * Base view model for one notification type's default setting, which is PrivateDefault unless a
 * subclass overrides notificationType. The toggles fetch a NotificationsSetting from the manager,
 * change one field on it and pass it back with the type to setNotificationSetting. The summary
 * counts that type's notification settings through chatSummary.
 */
package com.im.setting.notification.ui

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.zenlenix.database.RowNotificationSetting
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.model.AppRingtone
import com.im.setting.notification.model.NotificationsSetting

open class NotificationSettingViewModel(val uid:Long) : BaseObservable() {

    protected val manager: AppNotificationManager = AppNotificationManager.getInstance(uid)

    @get:Bindable
    var enable: Boolean
        get() = getSetting().enable
        set(value) {
            val setting = getSetting()
            // An unchanged value returns before any save; the setters do not call
            // notifyPropertyChanged.
            if (setting.enable == value) return
            setting.enable = value
            // The changed object is handed back to the manager together with its type.
            manager.setNotificationSetting(notificationType, setting)

        }

    @get:Bindable
    var preview: Boolean
        get() = getSetting().preview
        set(value) {
            val setting = getSetting()
            if (setting.preview == value) return
            setting.preview = value
            manager.setNotificationSetting(notificationType, setting)
        }

    @Bindable
    open fun getSummary(): CharSequence {
        return manager.getNotificationSettings(notificationType).chatSummary()
    }

    @Bindable
    fun getTone(): AppRingtone {
        val setting = getSetting()
        return setting.getTone(false, true)
    }

    /**
     * Because getSetting and the summary read this on every call, overriding it switches all
     * members to another type.
     */
    protected open val notificationType: RowNotificationSetting.Type = RowNotificationSetting.Type.PrivateDefault

    /**
     * Fetches the setting from the manager anew on each call instead of holding one.
     */
    protected fun getSetting(): NotificationsSetting = manager.getDefaultNotificationSetting(notificationType)

}
