package com.im.setting.notification

import com.im.R
import com.im.common.notice.NoticeManager3

/**
 * Whether the system lets this app post notifications at all. The troubleshooting screen opens the
 * app's system settings from this check's tip.
 */
internal object NotificationPermissionCause : TroubleshootingCause(R.string.setting_notification_permission) {
    override fun diagnose(uid: Long): Troubleshooting.State.Finished {
        return if (NoticeManager3.isNotificationPermissionGranted()) {
            Troubleshooting.State.Finished.Passed()
        } else {
            Troubleshooting.State.Finished.Failed(R.string.setting_system_notification_permissions)
        }
    }
}
