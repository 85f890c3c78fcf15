/*
 * Decides whether two notification settings with the same uid, type and tid differ, at two levels
 * of strictness. hasSettingChanged and hasSettingChangedStrict first check enable and preview,
 * then the sounds. If those match, both fall back to differsInStoredValues, which compares the
 * shared-preference JSON and keys. isFollowingParent compares a chat exception with its parent
 * setting.
 */
package com.im.setting.notification.model

import android.text.TextUtils
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.LogUtils
import com.im.setting.notification.NotificationJsonHelper
import org.json.JSONObject

object SettingDiff {

    /**
     * 比较两个 NotificationsSetting，判断他们所描述的通知设置是否相同
     */
    fun hasSettingChanged(
        thisSetting: NotificationsSetting,
        otherSetting: NotificationsSetting?
    ): Boolean {
        // The same instance means unchanged, and a missing other setting counts as changed.
        if (thisSetting === otherSetting) return false
        if (otherSetting == null) return true
        if (otherSetting.tid != thisSetting.tid || otherSetting.type != thisSetting.type
            || otherSetting.uid != thisSetting.uid
        ) {
            return false
        }

        return when {
            thisSetting.enable != otherSetting.enable -> true
            thisSetting.preview != otherSetting.preview -> true
            // Sounds are compared only when this side has one. A null local sound lets the check
            // fall through to the stored-value comparison.
            thisSetting.messageSound != null && soundDiffers(
                thisSetting.messageSound,
                otherSetting.messageSound
            ) -> true
            thisSetting.atSound != null && soundDiffers(
                thisSetting.atSound,
                otherSetting.atSound
            ) -> true
            else -> differsInStoredValues(thisSetting, otherSetting)
        }
    }

    /**
     * 严格判断两个 NotificationsSetting 是否相同
     */
    fun hasSettingChangedStrict(
        old: NotificationsSetting,
        other: NotificationsSetting?
    ): Boolean {
        if (old === other) return false
        if (other == null) return true
        if (other.tid != old.tid || other.type != old.type
            || other.uid != old.uid
        ) {
            return false
        }
        return when {
            old.enable != other.enable -> true
            old.preview != other.preview -> true
            // Unlike hasSettingChanged, the sounds are compared with SettingDetail equality
            // instead of soundDiffers, whether or not either side is null.
            old.messageSound != other.messageSound -> true
            old.atSound != other.atSound -> true
            else -> differsInStoredValues(old, other)
        }
    }

    /**
     * 判断例外设置是否与父级设置一致
     */
    fun isFollowingParent(setting: NotificationsSetting): Boolean {
        // Only an exception type with a non-zero tid has a parent to follow. Any other input logs
        // a warning and returns false.
        if (!setting.type.isException || setting.tid == 0L) {
            LogUtils.warn("BF109", "this method should only receive an exception as parameter")
            return false
        }
        val parent = setting.parentSetting
        val parentSound = parent.getTone(false, false)
        val thisSound = setting.getTone(false, false)

        // An exception that follows the global tone counts as following its parent, whatever the
        // parent's tone is.
        val soundIsFollowingParent =
            parentSound == thisSound || thisSound is AppRingtone.FollowGlobal
        val result = setting.enable == parent.enable &&
                setting.preview == parent.preview && soundIsFollowingParent
        return result
    }

    /**
     * 判断通知声音是否有区别
     */
    private fun soundDiffers(
        localSound: RowNotificationSetting.SettingDetail?,
        remoteSound: RowNotificationSetting.SettingDetail?
    ): Boolean {
        if (localSound == null && remoteSound == null) return false
        if (localSound == null || remoteSound == null ||
            localSound.vibrationPattern != remoteSound.vibrationPattern ||
            localSound.durationMs != remoteSound.durationMs
        ) {
            return true
        }

        // A difference in sound URIs matters only when one side is NoneTone. URIs x and y count as
        // equal here, while x against the NoneTone URI is a change.
        val noneSound = AppRingtone.NoneTone.ringtoneUri.toString()
        return (localSound.soundUri != remoteSound.soundUri
                &&
                (localSound.soundUri == noneSound || remoteSound.soundUri == noneSound))
    }


    /**
     * 判断通知的启用状态或预览状态是否有变化
     */
    fun differsInEnableOrPreview(
        thisSetting: NotificationsSetting,
        otherSetting: NotificationsSetting?
    ): Boolean {
        if (thisSetting === otherSetting) return false
        // A null other setting counts as a change, but a setting for a different uid, type or tid
        // does not.
        return otherSetting == null ||
                otherSetting.tid == thisSetting.tid && otherSetting.type == thisSetting.type &&
                otherSetting.uid == thisSetting.uid &&
                (thisSetting.enable != otherSetting.enable || thisSetting.preview != otherSetting.preview)
    }

    /**
     * 匹配满足过滤条件的通知设置
     */
    private fun matchesFiltered(
        thisSetting: NotificationsSetting,
        otherSetting: NotificationsSetting?,
        filter: (NotificationsSetting) -> Boolean
    ): Boolean {
        if (thisSetting === otherSetting) return false
        return if (otherSetting == null) {
            true
        } else if (otherSetting.tid != thisSetting.tid || otherSetting.type != thisSetting.type
            || otherSetting.uid != thisSetting.uid
        ) {
            false
        } else {
            filter.invoke(otherSetting)
        }
    }

    /**
     * 判断存储的自定义值是否有区别
     */
    private fun differsInStoredValues(
        thisSetting: NotificationsSetting,
        otherSetting: NotificationsSetting
    ): Boolean {
        val v3 = thisSetting.getV3SharedPreferenceValue() ?: ""
        val v3new = otherSetting.getV3SharedPreferenceValue() ?: ""
        val oldJson = JSONObject(v3)
        val newJson = JSONObject(v3new)

        // The stored JSON values are compared first. When they match, a differing
        // shared-preference key still counts as a change.
        val res = !NotificationJsonHelper.jsonValueEquals(oldJson, newJson)
        if (res) {
            return true
        }
        return !TextUtils.equals(thisSetting.getSpKey(), otherSetting.getSpKey())
    }

}
