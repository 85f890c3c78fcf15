/*
 * Writes a list of notification settings of one type through updateNotificationSettings and passes
 * its completion value to the latch. A caller waiting on the latch resumes only after the update
 * reports back.
 */
package com.im.setting.notification

import com.zenlenix.database.RowNotificationSetting
import com.im.common.ktx.ValueLatch
import com.im.setting.notification.model.NotificationsSetting

private class SyncMuteStateAwaitLambda(
  private val impl: AppNotificationManagerImpl,
  private val type: RowNotificationSetting.Type,
  private val list: List<NotificationsSetting>
) : Function1<ValueLatch<Any?>, Unit> {
  override fun invoke(p1: ValueLatch<Any?>) {
    return impl.updateNotificationSettings(type, list, p1::consume)
  }
}
