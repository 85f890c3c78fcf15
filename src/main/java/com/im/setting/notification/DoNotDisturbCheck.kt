/*
 * Diagnoses do-not-disturb causes from three sources: the system interruption filter, the app's
 * no-disturb period, and the account's busy status. The check passes only when the account is
 * known not to be busy. A busy account, or a user that cannot be found, gives Failed with a tip.
 * Any other active source still passes, but with a message.
 */
package com.im.setting.notification

import android.app.NotificationManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.im.R
import com.im.main.MyApplication
import com.im.user.uinfo.UserAccountManager2

internal object DoNotDisturbCheck : TroubleshootingCause(R.string.setting_disturb) {
    override fun diagnose(uid: Long): Troubleshooting.State.Finished {
        // Stays -1 below API M or when the system NotificationManager is unavailable, which marks
        // the value as unknown in the message.
        var phoneBusy = -1
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val notificationManager = ContextCompat.getSystemService(MyApplication.getInstance(), NotificationManager::class.java)
            if (notificationManager != null) {
                phoneBusy = NotificationJsonHelper.booleanToInt(notificationManager.currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL)  // 系统杂音模式
            }
        }
        val isInNoDisturbTime = NotificationJsonHelper.booleanToInt(AppNotificationManager.getInstance(uid).isInNoDisturbTime())  // 不可扰时间
        // Stays -1 when no user info exists for the uid. Because only 0 passes, an unknown user is
        // reported as Failed.
        var userBusy = -1
        UserAccountManager2.getInstance().getUserInfoById(uid)?.let {
            userBusy = NotificationJsonHelper.booleanToInt(it.isStatusBusy)  // 账户的杂音模式
        }
        // Concatenates phone, time and user values in that order. A -1 adds two characters, so the
        // message length varies.
        val extraMessage = "$phoneBusy$isInNoDisturbTime$userBusy"
        if (userBusy == 0) {
            return if (isInNoDisturbTime == 0 && phoneBusy == 0) {
                Troubleshooting.State.Finished.Passed()
            } else {
                Troubleshooting.State.Finished.Passed(extraMessage)
            }
        } else {
            return Troubleshooting.State.Finished.Failed(R.string.setting_disturb_tip, extraMessage);
        }
    }
}
