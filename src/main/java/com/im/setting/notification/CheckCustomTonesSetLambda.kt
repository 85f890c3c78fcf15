/*
 * Holds a type and settings list so that invoking it with a ValueLatch writes them through the
 * manager's internalSetNotificationSettings.
 */
package com.im.setting.notification

import com.zenlenix.database.RowNotificationSetting
import com.im.common.ktx.ValueLatch
import com.im.setting.notification.model.NotificationsSetting

internal class CheckCustomTonesSetLambda(
    private val manager: AppNotificationManagerImpl,
    private val type: RowNotificationSetting.Type,
    private val settings: List<NotificationsSetting>,
) : (ValueLatch<Any>) -> Unit {
    override fun invoke(awaitLatch: ValueLatch<Any>) {
        // The completion callback is bound to the latch's consume, so the write's outcome lands in
        // that latch.
        manager.internalSetNotificationSettings(type, settings, true, awaitLatch::consume)
    }
}
