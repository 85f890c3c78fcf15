package com.im.setting.screenlock

import com.zenlenix.database.RowReportBean
import com.im.main.CurrentUser
import com.im.setting.bean.ScreenLockLog
import im.SharedPreference

/**
 * Contract for screen lock preferences and unlock logs of one account.
 */
interface ScreenLockRepository {
    /**
     * Stores the provided preference entries.
     *
     * @param entries Preference entries keyed by name.
     */
    fun putPreferences(entries: Map<String, SharedPreference>)

    /**
     * Records an unlock attempt.
     *
     * @param result Outcome of the attempt.
     * @param unlockType Kind of unlock, may be `null`.
     */
    fun recordUnlock(@ScreenLockLog.UnlockResult result: Int, @ScreenLockLog.UnlockType unlockType: String?)

    /**
     * Reports to the provided [bean].
     */
    fun reportTo(bean: RowReportBean)

    /**
     * @return The stored unlock log rows, or `null`.
     */
    val logs: List<ScreenLockLog?>?

    companion object {
        /**
         * @param userId Target user identifier, the current user by default.
         * @return Repository bound to the user.
         */
        @JvmStatic
        @JvmOverloads
        fun getStoreForUser(userId: Long = CurrentUser.getUserId()): ScreenLockRepository {
            // The default is evaluated on each call, so a caller without an id gets the repository
            // of whoever is current at that moment. @JvmOverloads also gives Java callers a
            // no-argument overload.
            return ScreenLock.getInstanceForUid(userId)
        }

        const val KEY_PREFIX: String = "slh_"
    }
}
