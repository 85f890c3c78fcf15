/*
 * Resubmits mobile notification settings to the server through the manager, with the latch's
 * consume as the callback.
 */
package com.im.setting.notification

import com.im.common.ktx.ValueLatch

internal class SetSettingsRetryLambda(private val manager: AppNotificationManagerImpl) :
    (ValueLatch<Any>) -> Unit {
    override fun invoke(awaitLatch: ValueLatch<Any>) {
        manager.submitMobileNotificationToServer(callback = awaitLatch::consume)
    }
}
