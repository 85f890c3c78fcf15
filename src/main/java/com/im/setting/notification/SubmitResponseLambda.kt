/*
 * Submits the mobile notification settings to the server immediately and routes the resulting
 * RequestResult into the latch.
 */
package com.im.setting.notification

import com.im.common.ktx.ValueLatch

private class SubmitResponseLambda(private val impl: AppNotificationManagerImpl) :
    Function1<ValueLatch<RequestResult>, Unit> {
  override fun invoke(p1: ValueLatch<RequestResult>) {
    return impl.submitMobileNotificationToServer(immediately = true, callback = p1::consume)
  }
}
