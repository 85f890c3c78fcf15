/*
 * Serves as the callback for an earlier request and ignores that request's result. If uploadV2 is
 * set, it runs a server submit inside await. Then uploadV3 decides between uploading this one
 * setting and reporting EmptyResult.
 */
package com.im.setting.notification

import com.im.common.ktx.await
import com.im.setting.notification.model.NotificationsSetting

internal class SetSettingLambda(
    private val uploadV2: Boolean,
    private val uploadV3: Boolean,
    private val notification: NotificationsSetting,
    private val manager: AppNotificationManagerImpl,
    private val onResult: ((RequestResult) -> Unit)?
) : (RequestResult) -> Unit {
    override fun invoke(result: RequestResult) {
        if (uploadV2) {
            await {
                manager.submitMobileNotificationToServer(
                    callback = this::consume
                )
            }
        }

        if (uploadV3) {
            with(AppNotificationManagerImpl) {
                listOf(notification).batchUploadDialogRingtoneSp(
                    manager.uid,
                    onResult = onResult
                )
            }
        } else {
            // Without the V3 upload, a non-null onResult is still called once, here with
            // EmptyResult.
            onResult?.invoke(RequestResult.EmptyResult)
        }
    }
}
