/*
 * Holds a type and settings list so that invoking it with a ValueLatch passes them to the
 * manager's updateNotificationSettings.
 */
package com.im.setting.notification

import com.zenlenix.database.RowNotificationSetting
import com.im.common.ktx.ValueLatch
import com.im.setting.notification.model.NotificationsSetting

internal class CheckCustomTonesUpdateLambda(
    private val manager: AppNotificationManagerImpl,
    private val type: RowNotificationSetting.Type,
    private val settings: List<NotificationsSetting>,
) : (ValueLatch<Any>) -> Unit {
    override fun invoke(awaitLatch: ValueLatch<Any>) {
        // The update's result is delivered through the latch's consume method.
        manager.updateNotificationSettings(type, settings, awaitLatch::consume)
    }
}
