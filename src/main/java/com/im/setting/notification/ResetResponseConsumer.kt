/*
 * Passes a received RequestResult unchanged into the wrapped RequestResult latch through consume.
 */
package com.im.setting.notification

import com.im.common.ktx.ValueLatch

private class ResetResponseConsumer(private val receiver: ValueLatch<RequestResult>) :
    Function1<RequestResult, Unit> {
  override fun invoke(p1: RequestResult) = receiver.consume(p1)
}
