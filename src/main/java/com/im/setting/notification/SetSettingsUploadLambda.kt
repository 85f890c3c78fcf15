/*
 * Invoking with a ValueLatch batch-uploads the requireDeleted list for the manager's uid and sends
 * the upload result to the latch's consume.
 */
package com.im.setting.notification

import com.im.common.ktx.ValueLatch
import com.im.setting.notification.model.NotificationsSetting

internal class SetSettingsUploadLambda(
    private val requireDeleted: MutableList<NotificationsSetting>,
    private val manager: AppNotificationManagerImpl,
) : (ValueLatch<Any>) -> Unit {
    override fun invoke(awaitLatch: ValueLatch<Any>) {
        // The with block supplies the companion object as the extension's receiver.
        with(AppNotificationManagerImpl) {
            requireDeleted.batchUploadDialogRingtoneSp(
                manager.uid,
                "",
                onResult = awaitLatch::consume
            )
        }
    }
}
