/*
 * Asks the conversation manager to refresh local data from the server. The latch is released with
 * Unit once the refresh calls back.
 */
package com.im.setting.notification

import com.im.chat.recent.ConversationManager2
import com.im.common.ktx.ValueLatch

private class ScheduleAwaitLambda(private val target: ConversationManager2) :
    Function1<ValueLatch<Any?>, Unit> {
  override fun invoke(p1: ValueLatch<Any?>) {
    target.refreshLocalFromServer { p1.consume(Unit) }
  }
}
