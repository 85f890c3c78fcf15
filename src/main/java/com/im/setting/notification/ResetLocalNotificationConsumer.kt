/*
 * Forwards any received value unchanged into the wrapped latch through consume.
 */
package com.im.setting.notification

import com.im.common.ktx.ValueLatch

private class ResetLocalNotificationConsumer(private val receiver: ValueLatch<Any?>) :
    Function1<Any?, Unit> {
  override fun invoke(p1: Any?) = receiver.consume(p1)
}
