/*
 * Sealed base for migration steps that receive a user's preference stores and the settings table;
 * each subclass implements migrate and gets a per-uid log tag from its class name.
 */
package com.im.setting.notification

import com.zenlenix.greendaogen.RowNotificationSettingDao
import com.im.setting.manager.NoticeSettingStore
import com.im.setting.manager.SettingPreferenceManager
import org.json.JSONException

sealed class NotificationMigrator {

    val simpleName: String = this::class.java.simpleName

    protected fun tagFor(uid: Long) = "BF109_NtfyMigrate[$uid]($simpleName)"

    @Throws(JSONException::class)
    abstract fun migrate(
        uid: Long,
        ntfySp: NoticeSettingStore,
        globalSp: SettingPreferenceManager,
        dao: RowNotificationSettingDao
    ): Boolean
}
