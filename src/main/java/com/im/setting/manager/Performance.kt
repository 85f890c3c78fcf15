/*
 * Keeps the user's media and motion toggles as bits of one preference int, and lets power saving
 * force all of them off. loadFlags reads "performance_flag", and on first read it migrates older
 * separate keys into that int. isFlagEnabled combines the stored bits with PowerSaving.
 * computeFlags rebuilds the effective set bit by bit, and actualFlags caches it. When a setting or
 * the power-saving state changes, each effective bit that flipped is posted per account and as a
 * global event. PowerSaving compares a battery level with a stored threshold; the level is read
 * lazily and then updated by a battery broadcast receiver.
 */
package com.im.setting.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import androidx.annotation.IntDef
import androidx.annotation.IntRange
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.event.EventActionManager
import com.im.R
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
import com.im.common.ktx.EventCompat
import com.im.common.ktx.createLazyProperty
import com.im.common.ktx.getStringWithArgs
import com.im.main.MyApplication
import com.im.setting.SettingPowerSavingActivity
import com.im.setting.utils.ClickToastUtil
import com.im.user.uinfo.UserAccountManager

object Performance {

    /**
     * Six bits, value 63. A missing stored value defaults to every toggle enabled.
     */
    private const val allFlags = 0b111111
    /**
     * highestOneBit(63) is 32, and 32 has 5 trailing zeros, so binaryWidth is 6 digits for padded
     * binary logs.
     */
    private val highestFlag = Integer.highestOneBit(allFlags)
    private val binaryWidth = Integer.numberOfTrailingZeros(highestFlag) + 1

    @IntDef(
        flag = true,
        value = [
            Performance.flagAutoPlayVideo,
            Performance.flagAutoPlayGif,
            Performance.flagLoopAnimSticker,
            Performance.flagSpare8,
            Performance.flagReduceMotion,
            Performance.flagSpare32
        ]
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Flag

    /** 自动播放视频 */
    const val flagAutoPlayVideo = 0b000001

    /** 自动播放 GIF 动图 */
    const val flagAutoPlayGif = 0b000010

    /** 循环播放动画 */
    const val flagLoopAnimSticker = 0b000100

    const val flagSpare8 = 0b001000

    /** 减弱动态效果 */
    const val flagReduceMotion = 0b010000

    const val flagSpare32 = 0b100000

    private val preferences = SettingPreferenceManager(0L)

    /**
     * Event names are this prefix plus the decimal flag value; for example, flagReduceMotion gives
     * setting_performance_event_16.
     */
    const val eventPrefix = "setting_performance_event_"

    /**
     * This must stay declared after preferences and highestFlag, which computeFlags reads during
     * object initialization; with highestFlag still 0, the loop would not run. Initializing it may
     * also run the migration and register the battery receiver through isActive.
     */
    private var actualFlags = computeFlags()

    init {
        LogUtils.info("BF109_Performance", "initial setting state = ${loadFlags().toBinaryString()}, initial actual states = ${actualFlags.toBinaryString()}")
    }

    private fun computeFlags(): Int {
        // Starts from all bits set and visits 32, 16, 8, 4, 2, 1, setting each bit from
        // isFlagEnabled. While power saving is active, the result is 0.
        var reduceFlag = allFlags
        var flag = highestFlag
        while (flag > 0) {
            reduceFlag = reduceFlag.withFlag(flag, isFlagEnabled(flag))
            flag = flag shr 1
        }
        return reduceFlag
    }

    private fun Int.withFlag(@Flag flag: Int, flagVal: Boolean): Int {
        // For example, 0b111111 with flag 2 and false gives 0b111101.
        return if (flagVal) this or flag else this and flag.inv()
    }

    private fun loadFlags(): Int {
        val globalPreferences = preferences
        // Once the migration has written performance_flag, every later call takes this branch.
        if (globalPreferences.hasKey("performance_flag")) {
            return globalPreferences.getInt2("performance_flag", allFlags)
        }
        // 迁移自动播放动图、视频的设置
        val dataManagerPreference = MyApplication.getInstance()
            .getSharedPreferences("data_manager_config", Context.MODE_PRIVATE)
        // Old keys that are absent leave their bit set, so unmigrated toggles count as enabled.
        var migratedValue = allFlags
        if (dataManagerPreference.contains("auto_play_video")) {
            migratedValue = migratedValue.withFlag(
                flagAutoPlayVideo, dataManagerPreference.getBoolean("auto_play_video", true))
        }
        if (dataManagerPreference.contains("auto_play_gif")) {
            migratedValue = migratedValue.withFlag(
                flagAutoPlayGif, dataManagerPreference.getBoolean("auto_play_gif", true))
        }
        // The old video and GIF keys are deleted after reading, so they are not migrated again.
        dataManagerPreference.edit().apply {
            remove("auto_play_video")
            remove("auto_play_gif")
        }.apply()

        // 迁移循环播放动态表情
        if (globalPreferences.hasKey("loop_anim_sticker")) {
            migratedValue = migratedValue.withFlag(
                flagLoopAnimSticker,
                globalPreferences.getBoolean2("loop_anim_sticker", true)
            )
        }

        if (globalPreferences.hasKey("reduce_motion")) {
            // For example, an old true clears bit 16 and an old false sets it.
            migratedValue = migratedValue.withFlag(
                flagReduceMotion, // 减弱 = 1 - 原先设置，迁移时属性取反
                !globalPreferences.getBoolean2("reduce_motion", false)
            )
        }
        // These two keys are removed through getGlobalPreferences directly rather than through the
        // manager's own helpers.
        globalPreferences.getGlobalPreferences().edit().apply {
            remove("loop_anim_sticker")
            remove("reduce_motion")
        }.apply()

        // 写入当前值
        globalPreferences.putInt("performance_flag", migratedValue)
        LogUtils.info(
            "BF109_Performance",
            "migrate performance value finished, value = $migratedValue")
        return migratedValue
    }

    @JvmStatic
    fun isFlagEnabled(@Flag flag: Int): Boolean {
        // Every flag reads as false while power saving is active, whatever is stored. Otherwise
        // all bits in flag must be set, so a mask of several bits needs all of them.
        if (PowerSaving.isActive())
            return false
        return loadFlags() and flag == flag
    }

    private fun notifyFlagChanges(changed: Int) {
        if (changed == 0) {
            return
        }
        // Visits bits from the highest set one downward. For example, changed = 0b010010 starts at
        // 16, shifts through 8, 4, 2 and 1, and posts only for 16 and 2.
        var changeFlag = Integer.highestOneBit(changed)
        while (changeFlag > 0) {
            if (changed and changeFlag == changeFlag) {
                val eventName = "$eventPrefix$changeFlag"
                val enabled = isFlagEnabled(changeFlag)
                val accounts = UserAccountManager.getInstance().accounts
                // A null account list skips the per-account posts, but the global event with
                // Long.MIN_VALUE is still sent.
                if (accounts != null) {
                    for (account in accounts) {
                        AppEventPoster.postNamedEvent(account.userId, eventName, enabled)
                    }
                }
                EventActionManager.Event(Long.MIN_VALUE, eventName).apply {
                    setData(enabled)
                }.also { EventActionManager.sendEvent(it) }
            }
            changeFlag = changeFlag shr 1
        }
        LogUtils.verbose("BF109_Performance", "enable changed \t=\t ${changed.toBinaryString()}")
    }

    /**
     * Synchronized so that a recompute and the swap of actualFlags by one caller do not interleave
     * with another's.
     */
    @Synchronized
    private fun refreshFlags() {
        val newFlags = computeFlags()
        // XOR marks exactly the bits that flipped. Entering power saving from 0b111111 gives
        // 0b111111, so six events fire.
        val changedFlags = actualFlags xor newFlags
        actualFlags = newFlags
        notifyFlagChanges(changedFlags)
    }

    private fun storeFlags(value: Int) {
        // A missing key is read as allFlags. An unchanged value skips both the write and the log.
        val oldValue = preferences.getInt2("performance_flag", allFlags)
        if (oldValue == value) {
            return
        }
        preferences.putInt("performance_flag", value)
        LogUtils.info(
            "BF109_Performance",
            "setting changed: ${oldValue.toBinaryString()} -> ${value.toBinaryString()}")
    }

    private fun Int.toBinaryString(): String {
        return toString(2).padStart(binaryWidth, '0')
    }

    fun setFlagEnabled(@Flag flag: Int, flagVal: Boolean) {
        // 已禁用状态下不接受设置项改变
        if (PowerSaving.isActive()) {
            return
        }
        // Compares with the effective state, so storage is touched only on a real change. Only the
        // given flag's bits are then notified, without diffing the whole set.
        val enabled = isFlagEnabled(flag)
        if (enabled != flagVal) {
            val oldValue = loadFlags()
            val newValue = oldValue.withFlag(flag, flagVal)
            storeFlags(newValue)
            actualFlags = computeFlags()
            notifyFlagChanges(flag)
        }
    }

    object PowerSaving { // 省电模式

        /**
         * Non-null while a receiver is registered. isActive registers it lazily, and the logout of
         * the last account unregisters it.
         */
        private var batteryReceiver: BatteryReceiver? = null

        const val emptyThreshold: Int = 0 // 默认阈值
        const val fullThreshold: Int = 100 // 始终处于省电模式的阈值

        private val batteryLevelCache = createLazyProperty {
            val batteryManager = MyApplication.getInstance().getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
            // Without the battery service the level is Int.MAX_VALUE, which is never below the
            // threshold. Power saving then turns on only at threshold 100.
            return@createLazyProperty batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: Int.MAX_VALUE
        }
        private var batteryLevel: Int by batteryLevelCache

        /**
         * The default of 0 keeps power saving off for any level of 0 or more, while 100 forces it
         * on whatever the level.
         */
        @get:IntRange(from = 0, to = 100)
        var threshold: Int
            get() = Performance.preferences.getInt2("power_saving_threshold", emptyThreshold)
            set(@IntRange(from = 0, to = 100) value) {
                val oldState = isActive()
                // Out-of-range values are clamped: 150 stores 100 and -5 stores 0. A resulting
                // state flip notifies without a toast.
                val coercedValue = value.coerceIn(emptyThreshold..fullThreshold)
                Performance.preferences.putInt("power_saving_threshold", coercedValue)
                val newState = isActive()
                if (oldState != newState) {
                    notifyPowerSavingStateChanged(false)
                }
            }

        init {
            EventCompat.observeEventsRaw(
                listOf("EVENT_USER_LOGOUT"),
                javaClass.let { it.canonicalName ?: it.toString() }) {
                // The receiver is dropped only once no accounts remain after a logout.
                if (UserAccountManager.getInstance().accountCount == 0) {
                    unregisterReceiver2()
                }
            }
        }

        /**
         * The body is empty; calling it just forces this object, and its logout observer, to be
         * initialized.
         */
        @JvmStatic
        fun initialize() {}

        @JvmStatic
        fun isActive(): Boolean {
            // For example, threshold 20 with level 15 gives true, and level 20 gives false because
            // the comparison is strict. Each call also makes sure the receiver is registered, so
            // reading the state starts level tracking.
            val isActive = threshold == fullThreshold || batteryLevel < threshold
            if (batteryReceiver == null) {
                registerReceiver2()
            }
            return isActive
        }

        /**
         * Sends the global state event first, then refreshFlags posts the per-flag events. Toasts
         * appear only for battery-driven changes; on entry, the toast offers an action that opens
         * the power-saving settings.
         */
        private fun notifyPowerSavingStateChanged(showToast: Boolean) {
            LogUtils.verbose("BF109_Performance", "power saving state changed")
            val newState = isActive()
            EventActionManager.Event(Long.MIN_VALUE, "POWER_SAVING_STATE_CHANGED").apply {
                setData(newState)
            }.also { EventActionManager.sendEvent(it) }
            Performance.refreshFlags()
            if (!showToast) {
                return
            }
            if (isActive()) {
                val tip1 = getStringWithArgs(R.string.set_power_entered)
                val tip2 = getStringWithArgs(R.string.common_edit)
                ClickToastUtil.makeToast(tip1, R.drawable.svg_power_saving_toast, tip2) { toast, ctx ->
                    toast.dismiss()
                    SettingPowerSavingActivity.start(ctx)
                }
            } else {
                val tip1 = getStringWithArgs(R.string.set_power_exited)
                ClickToastUtil.makeToast(tip1, R.drawable.svg_power_saving_toast)
            }
        }

        @Synchronized
        private fun registerReceiver2() {
            // This re-check inside the lock means concurrent isActive calls register only one
            // receiver.
            if (batteryReceiver != null) {
                return
            }
            LogUtils.warn("BF109_Performance", "register battery broadcast receiver")
            batteryReceiver = BatteryReceiver()
            MyApplication.getInstance().registerReceiver(
                batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        }

        @Synchronized
        private fun unregisterReceiver2() {
            if (batteryReceiver == null) {
                return
            }
            LogUtils.warn("BF109_Performance", "unregister battery broadcast receiver")
            MyApplication.getInstance().unregisterReceiver(batteryReceiver)
            batteryReceiver = null
        }

        /** 电池电量变化广播接收器 */
        private class BatteryReceiver : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action ?: return) {
                    Intent.ACTION_BATTERY_CHANGED -> {
                        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                        // Active state is sampled before and after the update, so only a threshold
                        // crossing notifies, for example threshold 20 with the level going from 21
                        // to 19.
                        if (batteryLevel == level) {
                            return
                        }
                        val oldState = isActive()
                        batteryLevel = level
                        val newState = isActive()
                        if (oldState != newState) {
                            notifyPowerSavingStateChanged(true)
                        }
                    }
                    else -> Unit
                }
            }
        }
    }
}
