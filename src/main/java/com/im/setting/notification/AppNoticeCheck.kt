/*
 * Checks every notification type for this user and reports whether notifications are muted.
 * Exception types count as muted when any per-conversation setting hides notifications, and the
 * other types count as muted when their default setting is disabled. Only a disabled default gives
 * a Warning. Muted exceptions alone still pass, with a message recording both flags.
 */
package com.im.setting.notification

import com.zenlenix.database.RowNotificationSetting
import com.im.R

internal object AppNoticeCheck : TroubleshootingCause(R.string.setting_app_notice) {
    override fun diagnose(uid: Long): Troubleshooting.State.Finished {
        val notify = AppNotificationManager.getInstance(uid)
        val defaultTypes = RowNotificationSetting.Type.values()
        var defaultException = false
        var exception = false
        // Each type sets at most one of the two flags. The isException check decides whether the
        // per-conversation list or the single default setting is read.
        defaultTypes.forEach {
            if (it.isException) {
                if (notify.getNotificationSettings(it).any { !it.showNotification }) {
                    exception = true
                }
            } else if (!notify.getDefaultNotificationSetting(it).enable) {
                defaultException = true
            }
        }
        if (exception || defaultException) {
            // The message is two booleanToInt values joined together: the exception flag first,
            // then the default flag.
            val extraMessage = "${NotificationJsonHelper.booleanToInt(exception)}${NotificationJsonHelper.booleanToInt(defaultException)}"
            return if (defaultException) {
                Troubleshooting.State.Finished.Warning(R.string.setting_app_notice_tip, extraMessage)
            } else {
                Troubleshooting.State.Finished.Passed(extraMessage)
            }
        } else {
            return Troubleshooting.State.Finished.Passed()
        }
    }
}
