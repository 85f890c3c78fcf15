/*
 * Invoking with a ValueLatch batch-uploads the held settings for the manager's uid and sends the
 * upload result to the latch's consume.
 */
package com.im.setting.notification

import com.im.common.ktx.ValueLatch
import com.im.setting.notification.model.NotificationsSetting

internal class RemoveSettingsListLambda(
    private val listAtType: List<NotificationsSetting>,
    private val manager: AppNotificationManagerImpl,
) : (ValueLatch<Any>) -> Unit {
    override fun invoke(awaitLatch: ValueLatch<Any>) {
        // The with block puts the companion object in scope as the receiver that the
        // batchUploadDialogRingtoneSp extension needs.
        with(AppNotificationManagerImpl) {
            listAtType.batchUploadDialogRingtoneSp(
                manager.uid,
                "",
                onResult = awaitLatch::consume
            )
        }
    }
}
