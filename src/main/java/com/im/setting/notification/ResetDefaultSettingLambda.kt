/*
 * Resets one notification type to a freshly created default setting built from the uid, the type
 * and 0L.
 */
package com.im.setting.notification

import com.zenlenix.database.RowNotificationSetting
import com.im.common.ktx.ValueLatch
import com.im.setting.notification.model.NotificationsSetting

private class ResetDefaultSettingLambda(
  private val impl: AppNotificationManagerImpl,
  private val type: RowNotificationSetting.Type,
) : Function1<ValueLatch<Any?>, Unit> {
  override fun invoke(p1: ValueLatch<Any?>) {
    val defaultSetting = NotificationsSetting.create(impl.uid, type, 0L)
    // The latch is released with whatever internalSetNotificationSetting reports on completion.
    impl.internalSetNotificationSetting(
        type, defaultSetting, false, p1::consume)
  }
}
