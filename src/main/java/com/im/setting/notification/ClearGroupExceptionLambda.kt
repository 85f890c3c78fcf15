/*
 * Wraps removal of every GroupException notification setting as a function of a ValueLatch, which
 * receives the manager's completion value.
 */
package com.im.setting.notification

import com.zenlenix.database.RowNotificationSetting
import com.im.common.ktx.ValueLatch

private class ClearGroupExceptionLambda(private val manager: LocalNotificationSettingManager) :
    Function1<ValueLatch<Any?>, Unit> {
  override fun invoke(p1: ValueLatch<Any?>) {
    manager.removeNotificationSettings(RowNotificationSetting.Type.GroupException, p1::consume)
  }
}
