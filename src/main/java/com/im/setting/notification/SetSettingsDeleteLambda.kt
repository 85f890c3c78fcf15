/*
 * Invoking with a ValueLatch writes the type's requireDeleted list through the manager's local
 * setting manager and reports the outcome via the latch's consume.
 */
package com.im.setting.notification

import com.zenlenix.database.RowNotificationSetting
import com.im.common.ktx.ValueLatch
import com.im.setting.notification.model.NotificationsSetting

internal class SetSettingsDeleteLambda(
    private val manager: AppNotificationManagerImpl,
    private val type: RowNotificationSetting.Type,
    private val requireDeleted: MutableList<NotificationsSetting>,
) : (ValueLatch<Any>) -> Unit {
    override fun invoke(awaitLatch: ValueLatch<Any>) {
        // When localSettingManager is null, nothing runs and consume is never called.
        manager.localSettingManager?.updateNotificationSettings(
            type,
            requireDeleted,
            awaitLatch::consume
        )
    }
}
