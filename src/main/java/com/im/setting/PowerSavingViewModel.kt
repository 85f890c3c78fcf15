/*
 * Backs the power-saving settings screen with observable values for data binding, where the
 * threshold and the enabled flag both start from Performance.PowerSaving. Writing threshold stores
 * the new value in Performance.PowerSaving at once, and the label and tip depend on threshold, so
 * they recompute and notify on each write. Per-flag switches are created lazily, cached by flag,
 * and depend on enabled, so toggling enabled makes every cached switch re-read.
 */
package com.im.setting

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.lifecycle.ViewModel
import com.im.R
import com.im.common.ktx.getStringWithArgs
import com.im.setting.manager.Performance

class PowerSavingViewModel : ViewModel() {
    val threshold = object : ObservableInt(Performance.PowerSaving.threshold) {
        override fun set(value: Int) {
            super.set(value)
            Performance.PowerSaving.threshold = value
        }
    }

    /**
     * Passing threshold as a dependency makes this field notify whenever threshold is set, and
     * get() rebuilds the text from the current value instead of storing one.
     */
    val thresholdLabel = object : ObservableField<CharSequence>(threshold) {
        override fun get(): CharSequence {
            return describeThreshold(threshold.get())
        }
    }

    val thresholdTip = object : ObservableField<CharSequence>(threshold) {
        override fun get(): CharSequence {
            val value = threshold.get()
            // For example, 0 gives the "never" tip, 100 its own tip, and 35 is formatted as "35%"
            // into the general tip.
            return when {
                value == 0 -> getStringWithArgs(R.string.set_power_never_tip)
                value == 100 -> getStringWithArgs(R.string.set_power_on_tip_02)
                else -> getStringWithArgs(R.string.set_power_on_tip, String.format("%d%%", value))
            }
        }
    }

    val enabled = ObservableBoolean(Performance.PowerSaving.isActive())

    fun clearSettingCache() {
        setCurrentSpan(null)
        settingsCache.clear()
    }

    /**
     * Created at most once per flag, so repeated binding lookups share one observable.
     */
    private val settingsCache = LinkedHashMap<Int, ObservableBoolean>()

    // Per-flag switch; reads as off and ignores changes while power saving is active.
    fun settingOf(flag: Int): ObservableBoolean {
        return settingsCache.getOrPut(flag) {
            // Depending on enabled means that setting enabled notifies this switch, which then
            // reads the flag afresh.
            object : ObservableBoolean(enabled) {
                override fun get(): Boolean {
                    return if (Performance.PowerSaving.isActive()) false else Performance.isFlagEnabled(flag)
                }

                override fun set(value: Boolean) {
                    if (Performance.PowerSaving.isActive()) return
                    // Writing the value the flag already has returns early, so it neither stores
                    // nor notifies.
                    if (Performance.isFlagEnabled(flag) == value) return

                    Performance.setFlagEnabled(flag, value)
                    notifyChange()
                }
            }
        }
    }
}
