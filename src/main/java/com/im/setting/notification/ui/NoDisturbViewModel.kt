/*
 * Exposes the do-not-disturb start and end times and an on/off toggle for one user. The times are
 * stored in AppNotificationManager under two setting keys. startTime and endTime delegate to
 * TimeProperty, which reads and writes those keys as integer pairs, while the text getters format
 * the same stored values through NotDisturbTime.toString. Writing a time notifies that delegate's
 * binding id so bound views refresh.
 */
package com.im.setting.notification.ui

import android.util.Pair
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.NoticeGlobalSettingManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class NoDisturbViewModel(val uid:Long) : BaseObservable() {

    private val notificationManager: AppNotificationManager = AppNotificationManager.getInstance(uid)


    /**
     * The start time notifies binding id 54 on change, and the end time notifies id 23.
     */
    private val startTimeDelegate =
        TimeProperty("setting_no_disturb_start", 54)

    private val endTimeDelegate = TimeProperty("setting_no_disturb_end", 23)

    @Bindable
    fun getEndTimeText(): String {
        // Reads the stored value fresh each time, so the text follows writes made through endTime.
        val notDisturbTime = notificationManager.getNotDisturbTime("setting_no_disturb_end")
        return NoticeGlobalSettingManager.NotDisturbTime(notDisturbTime).toString()
    }

    @Bindable
    fun getStartTimeText(): String {
        val notDisturbTime = notificationManager.getNotDisturbTime("setting_no_disturb_start")
        return NoticeGlobalSettingManager.NotDisturbTime(notDisturbTime).toString()
    }

    var startTime: Pair<Int, Int> by startTimeDelegate

    var endTime: Pair<Int, Int> by endTimeDelegate

    @get:Bindable
    var isDoNotDisturb: Boolean
        get() = notificationManager.isSoundEnabled()
        set(value) {
            // Returns early on no change; otherwise it writes and notifies binding id 21.
            if (notificationManager.isSoundEnabled() == value) return
            notificationManager.setLedEnabled(value)
            notifyPropertyChanged(21)
        }

    // Reads and writes one do-not-disturb time by its setting key and notifies the given binding property.
    private inner class TimeProperty(
        @NoticeGlobalSettingManager.NotDisturbTime.Type val settingKey: String,
        val propertyId: Int
    ) : ReadWriteProperty<Any, Pair<Int,Int>> {
        /**
         * No value is cached; each read goes back to the manager by key.
         */
        override fun getValue(thisRef: Any, property: KProperty<*>): Pair<Int, Int> {
            return notificationManager.getNotDisturbTime(settingKey)
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: Pair<Int,Int>) {
            // Pair equality compares both components, so writing an identical pair neither saves
            // nor notifies.
            if (notificationManager.getNotDisturbTime(settingKey) == value) return
            notificationManager.setNotDisturbTime(
                value,
                settingKey
            )
            notifyPropertyChanged(propertyId)
        }
    }
}
