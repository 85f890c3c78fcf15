/*
 * Defines the contract for global notification preferences: boolean toggles set and read in pairs,
 * plus a do-not-disturb window whose two ends are set and read by key. The nested NotDisturbTime
 * wraps an hour and minute pair. It builds one from text through parse and renders it back through
 * toString, so a stored string can round-trip into the pair that the window methods exchange.
 */
package com.im.setting.notification

import android.text.TextUtils
import android.util.Pair
import com.zenlenix.utils.LogUtils

interface NoticeGlobalSettingManager {

    fun setAutoPlay(enabled: Boolean)

    fun isAutoPlay(): Boolean

    fun setShowDetailOnLockScreen(enabled: Boolean)

    fun isShowDetailOnLockScreen(): Boolean

    fun setNotificationEnabled(enabled: Boolean)

    fun setNotDisturbTime(timePair: Pair<Int, Int>?, @NotDisturbTime.Type key: String?)

    fun setRingtoneEnabled(enabled: Boolean)

    fun setShakeEnabled(enabled: Boolean)

    fun setShowDetail(show: Boolean)

    fun setVibrateEnabled(enabled: Boolean)

    fun setSoundEnabled(enabled: Boolean)

    fun setLedEnabled(enabled: Boolean)

    fun getNotDisturbTime(@NotDisturbTime.Type key: String?): Pair<Int, Int>

    fun isNotificationEnabled(): Boolean

    fun isSoundEnabled(): Boolean

    fun isVibrateEnabled(): Boolean

    fun isLedEnabled(): Boolean

    fun isPopupEnabled(): Boolean

    fun setPopupEnabled(enabled: Boolean)

    fun setPreviewEnabled(enabled: Boolean)

    fun isPreviewEnabled(): Boolean

    fun isNotDisturbEnabled(): Boolean

    fun setNotDisturbEnabled(enabled: Boolean)

    fun isShakeEnabled(): Boolean

    fun isShowDetail(): Boolean

    fun isRingtoneEnabled(): Boolean

    fun setInAppPreviewEnabled(enabled: Boolean)

    /**
     * As an inline value class it adds no object around the pair wherever the compiler can unwrap
     * it, and hour and minute read straight from the pair's first and second.
     */
    @JvmInline
    value class NotDisturbTime(val pair: Pair<Int, Int>) {
        companion object {
            const val START_KEY = "setting_no_disturb_start"
            const val END_KEY = "setting_no_disturb_end"

            // Parses a "HH:mm" string; returns null for empty or malformed input
            fun parse(time: String?): NotDisturbTime? {
                return if (TextUtils.isEmpty(time)) {
                    null
                } else try {
                    // Only the first and last parts are used, so "09:05" yields (9, 5); the values
                    // are not range-checked. A non-numeric part makes toInt throw, and the catch
                    // logs that and returns null.
                    val parts = time!!.split(":")
                    NotDisturbTime(Pair.create(parts.first().toInt(), parts.last().toInt()))
                } catch (e: Exception) {
                    LogUtils.errorWithThrowable(
                        "BF109",
                        "parse not disturb time failed",
                        e
                    )
                    null
                }
            }
        }

        val hour: Int
            get() = pair.first
        val minute: Int
            get() = pair.second

        // Zero-pads both fields, so (9, 5) prints "09:05", the form that parse reads back.
        override fun toString(): String = String.format("%02d:%02d", pair.first, pair.second)

        annotation class Type
    }
}
