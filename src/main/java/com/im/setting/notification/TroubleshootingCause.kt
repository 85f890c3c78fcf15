package com.im.setting.notification

import androidx.annotation.StringRes
import androidx.annotation.WorkerThread
import com.zenlenix.utils.ApplicationUtil

/**
 * One check of the notification troubleshooting. [nameRes] names the check in the list and in the
 * session log; [tipRes] is an optional tip shown for the check.
 */
abstract class TroubleshootingCause(
    @StringRes val nameRes: Int,
    @StringRes val tipRes: Int? = null
) {

    val title: String
        get() = ApplicationUtil.getAppResources().getString(nameRes)

    @WorkerThread
    abstract fun diagnose(uid: Long): Troubleshooting.State.Finished

    /**
     * The checks that the troubleshooting screen runs, in display order.
     */
    object CauseRegistry {
        fun getAll(): List<TroubleshootingCause> =
            listOf(NotificationPermissionCause, AppNoticeCheck, DoNotDisturbCheck, InternetConnection, FcmTroubleshootingCheck)
    }
}
