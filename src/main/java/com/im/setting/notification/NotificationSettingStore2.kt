/*
 * Defines a store contract for notification settings keyed by a row type, a reference id and an
 * optional dialog id. Implementers supply lookup, fetch-or-create, listing, writing and list
 * removal, and the default methods build the rest on top of these. A non-exception type always
 * resolves to the default setting stored under its relateDefaultType with refId 0. An exception
 * type is returned only if a stored entry exists. Writes and removals report back through an
 * optional RequestResult callback.
 */
package com.im.setting.notification

import com.zenlenix.database.RowNotificationSetting
import com.im.setting.notification.model.NotificationsSetting

interface NotificationSettingStore2 {

    fun containsNotificationSetting(type: RowNotificationSetting.Type, refId: Long, dialogId: String? = null): Boolean

    fun getDefaultNotificationSetting(type: RowNotificationSetting.Type): NotificationsSetting {
        // Defaults live at refId 0 of the related default type, so a type whose relateDefaultType
        // is D reads obtainNotificationSetting(D, 0).
        return obtainNotificationSetting(type.relateDefaultType, 0)
    }

    fun getNotificationSettings(type: RowNotificationSetting.Type): List<NotificationsSetting>

    /**
     * A tid of 0 with a non-exception type is the default setting of that type.
     */
    fun isDefaultSetting(type: RowNotificationSetting.Type, refId: Long): Boolean {
        return !type.isException && refId == 0L
    }

    fun getNotificationSettingOrNull(type: RowNotificationSetting.Type, refId: Long, dialogId: String? = null): NotificationsSetting? {
        // Exception entries give null when absent instead of going through
        // obtainNotificationSetting. Non-exception types ignore refId and dialogId and always
        // yield the default.
        return if (type.isException) {
            if (containsNotificationSetting(type, refId, dialogId)) obtainNotificationSetting(type, refId, dialogId)
            else null
        } else {
            getDefaultNotificationSetting(type)
        }
    }

    fun obtainNotificationSetting(type: RowNotificationSetting.Type, refId: Long, dialogId: String? = null): NotificationsSetting

    fun setNotificationSetting(type: RowNotificationSetting.Type, setting: NotificationsSetting, listener: ((RequestResult) -> Unit)? = null)

    fun updateNotificationSettings(type: RowNotificationSetting.Type, settings: List<NotificationsSetting>, listener: ((RequestResult) -> Unit)? = null)

    fun removeNotificationSetting(type: RowNotificationSetting.Type, setting: NotificationsSetting, listener: ((RequestResult) -> Unit)? = null) {
        // Wraps the single setting in a one-element list so both removal paths share the list
        // implementation.
        removeNotificationSettings(type, listOf(setting), listener)
    }

    fun removeNotificationSettings(type: RowNotificationSetting.Type, settings: List<NotificationsSetting>, listener: ((RequestResult) -> Unit)? = null)

    fun removeNotificationSettings(type: RowNotificationSetting.Type, listener: ((RequestResult) -> Unit)? = null) {
        // Removes everything currently listed for the type by passing the snapshot from
        // getNotificationSettings to the list overload.
        removeNotificationSettings(type, getNotificationSettings(type), listener)
    }

}
