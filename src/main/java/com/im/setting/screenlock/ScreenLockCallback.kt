package com.im.setting.screenlock

/**
 * Callback hooks of the screen lock.
 */
interface ScreenLockCallback {
    /**
     * Called when the app gets locked.
     */
    fun onLocked()

    /**
     * Called when an unlock completes.
     */
    fun onUnlocked()

    /**
     * Called when an unlock attempt is rejected.
     */
    fun onUnlockFailed(times: Int)
}
