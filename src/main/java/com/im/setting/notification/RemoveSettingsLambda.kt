/*
 * Submits mobile notification settings to the server through the manager and reports completion to
 * the latch's consume.
 */
package com.im.setting.notification

import com.im.common.ktx.ValueLatch

internal class RemoveSettingsLambda(private val manager: AppNotificationManagerImpl) :
    (ValueLatch<Any>) -> Unit {
    override fun invoke(awaitLatch: ValueLatch<Any>) {
        manager.submitMobileNotificationToServer(callback = awaitLatch::consume)
    }
}
