/*
 * Base for a notification-setting store bound to one setting type, one user id and the DAO that
 * subclasses use for storage. It declares lookups by dialogId, single and bulk saves that return a
 * success flag, a replace with a withClear flag, and a default-mute query, all implemented by
 * subclasses.
 */
package com.im.setting.notification

import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.greendaogen.RowNotificationSettingDao
import com.im.setting.notification.model.NotificationsSetting

abstract class NotificationSettingStore(
    val type: RowNotificationSetting.Type,
    val uid: Long,
    protected val dao: RowNotificationSettingDao
) {

    abstract fun getSetting(dialogId: String) : NotificationsSetting
    abstract fun isMuted(dialogId: String) : Boolean
    abstract fun saveSetting(notification: NotificationsSetting) : Boolean
    abstract fun saveSettings(notifications: List<NotificationsSetting>) : Boolean
    abstract fun replaceSettings(value: List<NotificationsSetting>, withClear: Boolean) : Boolean
    abstract fun getAllSettings() : MutableList<NotificationsSetting>
    abstract fun isDefaultMuted(): Boolean
}
