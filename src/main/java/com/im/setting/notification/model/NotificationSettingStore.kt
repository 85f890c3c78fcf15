/*
 * Converts notification settings to and from a JSON string kept in shared preferences, and clears
 * ringtone file ids that are no longer valid. toSpValue builds that JSON from a setting, starting
 * from its localSpValue. applySpValue reads the JSON back into the setting's enable, preview and
 * tone fields. Custom ringtones are stored as nested objects holding a fileId and an update_time
 * taken from TcpClient server time. Callers fill the shared tidsByType map through getTidsByType,
 * and applySpValue reads and removes its entries.
 */
package com.im.setting.notification.model

import android.text.TextUtils
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.database.RowNotificationSetting.Type
import com.im.common.network.tcp.TcpClient
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.AppRingtoneManager
import com.im.setting.notification.NotificationJsonHelper
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object NotificationSettingStore {
    /**
     * tids grouped by setting type
     */
    private val tidsByType = ConcurrentHashMap<Type, MutableSet<Long>>()
    private const val UPDATE_TIME_KEY = "update_time"
    private const val PREVIEW_KEY = "preview"
    private const val ENABLE_KEY = "enable"
    private const val SILENCE_KEY = "silence"
    private const val DIALOG_ID_KEY = "dialog_id"
    private const val CUSTOM_RINGTONE_KEY = "custom_ringtone"
    private const val CUSTOM_RINGTONE_AT_KEY = "custom_ringtone_at"
    private const val FILE_ID_KEY = "fileId"

    /**
     * 将本地 Setting 转换为 shared preferences 的值
     */
    fun toSpValue(
        setting: NotificationsSetting
    ): String? {
        val isDefaultMessageSound = AppNotificationManager.getInstance(setting.uid)
            .isDefaultSetting(setting.type, setting.tid)
        // Starts from the previously stored JSON, so any key this method does not write is kept.
        // When the early return below is taken, this includes an earlier custom_ringtone entry.
        val spJson = setting.localSpValue?.let {
            JSONObject(it)
        } ?: JSONObject()

        spJson.put(ENABLE_KEY, NotificationJsonHelper.booleanToInt(setting.enable))
        spJson.put(PREVIEW_KEY, NotificationJsonHelper.booleanToInt(setting.preview))

        // Without a dialog id, only a non-exception setting with tid 0 is encoded. Any other
        // setting returns null, and nothing is written for it.
        if (!TextUtils.isEmpty(setting.dialogId)) {
            spJson.put(DIALOG_ID_KEY, setting.dialogId)
        } else if (setting.type.isException || setting.tid != 0L) {
            // ignore incomplete chat exception
            return null
        }
        val ringtone = setting.getTone(isAtSound = false)
        val isSilence = ringtone is AppRingtone.NoneTone
        val notFollowingDefault = ringtone !is AppRingtone.FollowGlobal
        spJson.put(SILENCE_KEY, NotificationJsonHelper.booleanToInt(isSilence))

        // A setting that is the default and follows the global tone stores only enable, preview,
        // dialog_id and silence. Its ringtone keys are neither added nor removed.
        if (isDefaultMessageSound && !notFollowingDefault) {
            // 如果是默认值且自己是跟随全局，则不存储铃声
            return spJson.toString()
        }
        putOrRemoveRingtone(
            spJson, CUSTOM_RINGTONE_KEY,
            setting.messageSound?.vibrationPattern, setting.uid
        )
        if (setting.type == Type.GroupDefault) {
            putOrRemoveRingtone(
                spJson, CUSTOM_RINGTONE_AT_KEY,
                setting.atSound?.vibrationPattern, setting.uid
            )
        }

        return spJson.toString()
    }

    fun getTidsByType(): ConcurrentHashMap<Type, MutableSet<Long>> {
        return tidsByType
    }

    /**
     * 清除通知设置中的无效铃声，返回是否有改动
     */
    fun containsInvalidRingtones(
        ns: NotificationsSetting,
        validFileIds: Collection<String>
    ): Boolean {
        // Both calls run before their results are combined, so the message sound and the @ sound
        // are each cleared, even when the first one already changed.
        val messageSoundChanged = clearInvalidSound(ns.messageSound, validFileIds)
        val atSoundChanged = clearInvalidSound(ns.atSound, validFileIds)
        return messageSoundChanged || atSoundChanged
    }

    /**
     * 清除 SettingDetail 中无效的铃声文件
     */
    private fun clearInvalidSound(
        detail: RowNotificationSetting.SettingDetail?,
        validFileIds: Collection<String>
    ): Boolean {
        if (detail == null) return false
        val storedFileId = detail.vibrationPattern
        // A detail is invalid when it names a non-empty file id that is not in validFileIds.
        // Clearing it resets the id and durationMs. A null or empty id counts as no change.
        if (storedFileId != null && !TextUtils.isEmpty(storedFileId) &&
            !validFileIds.contains(storedFileId)
        ) {
            detail.vibrationPattern = null
            detail.durationMs = 0
            return true
        }
        return false
    }

    /**
     * 将 shared preferences 的值应用到本地 Setting
     */
    fun applySpValue(ns: NotificationsSetting, value: String): String {
        // When the value equals the one already applied, nothing is parsed and the setting is left
        // untouched.
        if (TextUtils.equals(ns.localSpValue, value)) return value

        val json = JSONObject(value)

        ns.preview = NotificationJsonHelper.intToBoolean(json.optInt(PREVIEW_KEY))
        ns.enable = NotificationJsonHelper.intToBoolean(json.optInt(ENABLE_KEY))

        // Silence overrides any custom ringtone data in the JSON, so both the message tone and the
        // @ tone become NoneTone.
        if (NotificationJsonHelper.intToBoolean(json.optInt(SILENCE_KEY))) {
            ns.setTone(
                isAtSound = false,
                ringtone = AppRingtone.NoneTone
            )
            ns.setTone(
                isAtSound = true,
                ringtone = AppRingtone.NoneTone
            )
        } else {
            // A tid recorded in tidsByType means the custom sound is not copied as a placeholder.
            // The record is dropped once both tones are applied.
            val wasCustomizedRingtone = containsTid(ns)
            val shouldCopyCustomSound = !wasCustomizedRingtone
            val atSoundCustomData = json.optJSONObject(CUSTOM_RINGTONE_AT_KEY)
            val atSoundCustomTone =
                atSoundCustomData?.let { parseCustomTone(it, ns.uid) }
            applyCustomTone(ns, true, atSoundCustomTone, shouldCopyCustomSound)

            val msgSoundCustomData = json.optJSONObject(CUSTOM_RINGTONE_KEY)
            val msgSoundCustomTone =
                msgSoundCustomData?.let { parseCustomTone(it, ns.uid) }
            applyCustomTone(ns, false, msgSoundCustomTone, shouldCopyCustomSound)

            if (wasCustomizedRingtone) {
                removeTid(ns)
            }
        }

        return json.toString()
   }

    private fun removeTid(setting: NotificationsSetting) {
        val idsSet = tidsByType[setting.type] ?: return
        idsSet.remove(setting.tid)
    }

    /**
     * 获得自定义描述的自定义铃声
     */
    private fun parseCustomTone(json: JSONObject, uid: Long): Pair<AppRingtone.CustomTone, Long>? {
        // A missing update_time becomes 0. A missing or empty fileId, or one that
        // AppRingtoneManager does not know, yields null, so the caller falls back to its reset
        // branch.
        val updateTimestamp =
            if (json.has(UPDATE_TIME_KEY)) json.getLong(UPDATE_TIME_KEY) else 0L
        val fileId =
            if (json.has(FILE_ID_KEY)) json.getString(FILE_ID_KEY) else null
        if (fileId == null || TextUtils.isEmpty(fileId)) {
            return null
        }
        val customTone = AppRingtoneManager.getInstanceForUid(uid)
            .getCustomTone(fileId)
        return if (customTone != null) customTone to updateTimestamp else null
    }

    /**
     * 按照优先级应用铃声设定
     */
    private fun applyCustomTone(
        setting: NotificationsSetting,
        isAtSound: Boolean,
        customTone: Pair<AppRingtone.CustomTone, Long>?,
        copySoundAsPlaceholder: Boolean
    ) {
        // Only the group default has an @ tone, so the at-sound pass is skipped for every other
        // type.
        if (isAtSound && setting.type !== Type.GroupDefault) {
            return
        }

        val soundSetting = setting.getTone(isAtSound)
        val settingDetail =
            if (isAtSound) setting.atSound else setting.messageSound

        // With no parsed custom tone, a setting currently on NoneTone or CustomTone is reset to
        // the default ringtone for its type. Any other current tone, such as FollowGlobal, is left
        // unchanged.
        if (customTone != null) {
            setting.setTone(
                isAtSound,
                customTone.first,
                customTone.second,
                copySoundAsPlaceholder
            )
        } else if (soundSetting is AppRingtone.NoneTone || soundSetting is AppRingtone.CustomTone) {
            val defaultTone = AppRingtone.getDefaultRingtoneByType(setting.type)
            setting.setTone(isAtSound, defaultTone)

            // clear custom settings
            if (settingDetail != null) {
                settingDetail.vibrationPattern = null
            }
            if (settingDetail != null) {
                settingDetail.durationMs = 0
            }
        }
    }

    /**
     * 将特定的自定义通知铃声写入指定的 Json 超文体
     */
    private fun putOrRemoveRingtone(
        jsonObj: JSONObject,
        key: String,
        customRingtoneUri: String?,
        uid: Long
    ) {
        // Example: if the stored fileId is a and the new id is a, the sub-object and its
        // update_time are left alone. If the new id is b, the sub-object is replaced with fileId b
        // stamped with the current server time. A null or empty id removes the key.
        if (!TextUtils.isEmpty(customRingtoneUri)) {
            val ringtoneJson = jsonObj.optJSONObject(key)
            val previousUri = ringtoneJson?.getString(FILE_ID_KEY)
            if (previousUri != customRingtoneUri) {
                val subJson = JSONObject()
                subJson.put(FILE_ID_KEY, customRingtoneUri)
                val tcpClient = TcpClient.getInstance(uid)
                subJson.put(UPDATE_TIME_KEY, tcpClient.serverTime)
                jsonObj.put(key, subJson)
            }
        } else {
            jsonObj.remove(key)
        }
    }

    private fun containsTid(ns: NotificationsSetting): Boolean {
        val set =
            tidsByType[ns.type]
        return set != null && set.contains(ns.tid)
    }


}
