/*
 * Invoking with a ValueLatch batch-uploads the held list for the manager's uid and forwards the
 * result to the latch's consume.
 */
package com.im.setting.notification

import com.im.common.ktx.ValueLatch
import com.im.setting.notification.model.NotificationsSetting

internal class UpdateSettingsListLambda(
    private val list: List<NotificationsSetting>,
    private val manager: AppNotificationManagerImpl,
) : (ValueLatch<Any>) -> Unit {
    override fun invoke(awaitLatch: ValueLatch<Any>) {
        with(AppNotificationManagerImpl) {
            // Unlike the remove and upload lambdas, this call passes no empty-string second
            // argument.
            list.batchUploadDialogRingtoneSp(
                manager.uid,
                onResult = awaitLatch::consume
            )
        }
    }
}
