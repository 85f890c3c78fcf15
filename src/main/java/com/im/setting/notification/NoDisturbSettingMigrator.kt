/*
 * Moves notification settings kept in older preference formats into RowNotificationSetting rows
 * and a few current preference keys. migrate runs three steps in order: the global no-disturb
 * flag, then a legacy per-process preference file, then the per-user V2/V3 keys. The legacy step
 * passes its two default-exception strings to the V2/V3 step, which uses them only when the user
 * store lacks the matching default key. The V2/V3 step gathers all sources into one map from
 * preference key to a (V3 JSON, V2 JSON) pair. It converts each entry with convertSetting and
 * writes the rows in one transaction. Every step removes the data it read.
 */
package com.im.setting.notification

import android.content.Context
import android.os.Process
import android.text.TextUtils
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.greendaogen.RowNotificationSettingDao
import com.zenlenix.utils.GsonUtils
import com.zenlenix.utils.LogUtils
import com.zenlenix.utils.SystemInfoUtils
import com.im.R
import com.im.common.ktx.getStringWithArgs
import com.im.main.MyApplication
import com.im.setting.manager.NoticeSettingStore
import com.im.setting.manager.SettingManager
import com.im.setting.manager.SettingPreferenceManager
import com.im.setting.notification.model.AppRingtone
import com.im.setting.notification.model.NotificationSettingStore
import com.im.setting.notification.model.NotificationsSetting
import im.SharedPreference
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * 负责旧配置迁移到新配置
 */
internal object NoDisturbSettingMigrator : NotificationMigrator() {

    /**
     * Global preference keys of the old no-disturb feature; only the enable flag is read, and all
     * three are deleted together.
     */
    private const val noDisturbEnableKey = "SETTING_NO_DISTURB_ENABLE"
    private const val noDisturbStartKey = "SETTING_NO_DISTURB_START"
    private const val noDisturbEndKey = "SETTING_NO_DISTURB_END"

    override fun migrate(
        uid: Long,
        ntfySp: NoticeSettingStore,
        globalSp: SettingPreferenceManager,
        dao: RowNotificationSettingDao
    ): Boolean {
        // The V1 step runs before migrateV2ToV3 because its result feeds it; if any step reports
        // work, the whole call returns true.
        var changed = globalSp.migrateGlobalNoDisturb(uid) // 全局设置
        val v1 = ntfySp.migrateV1Preferences() // 旧版本
        if (v1 != null) {
            // A non-null pair counts as a change even when both strings are null, which happens
            // when the V1 file was older than the current store and was only deleted.
            changed = true
            LogUtils.info(tagFor(uid), "migrate V1 for $uid")
        }
        // 用户设置
        changed = ntfySp.migrateV2ToV3(dao, v1) or changed
        return changed
    }

    /**
     * 迁移global sp - no disturb
     */
    fun SettingPreferenceManager.migrateGlobalNoDisturb(uid: Long): Boolean {
        // The enable key acts as the marker: it is removed below, so once migrated this returns
        // false.
        if (!hasKey(noDisturbEnableKey)) {
            return false
        }
        val enable = getBoolean2(noDisturbEnableKey, false)
        remove(noDisturbEnableKey)
        remove(noDisturbStartKey)
        remove(noDisturbEndKey)
        // The old enable value is carried over as the user's LED setting; the start and end times
        // are dropped without being read.
        AppNotificationManager.getInstance(uid).setLedEnabled(enable)
        LogUtils.info(tagFor(uid), "!!!NOTICE global sp migrated!!!")
        return true
    }

    private fun NoticeSettingStore.migrateV1Preferences(): Pair<String?, String?>? {
        // Resolves to the data root, then the current process name, then
        // shared_prefs/notice_setting0.xml; for a process named after the package this is the
        // app's own shared_prefs folder.
        val v1File = File(
            "${MyApplication.getInstance().filesDir.parentFile?.parent}/${SystemInfoUtils.getProcessName(Process.myPid())}/shared_prefs/notice_setting0.xml"
        )
        // The file is deleted below once read, so a later call finds nothing to migrate.
        if (!v1File.exists()) return null
        val v1Preferences =
            MyApplication.getInstance().getSharedPreferences("notice_setting0", Context.MODE_PRIVATE)

        // 对比Last updated 是否最新
        var msgException: String? = null
        var groupException: String? = null
        // V1 values are copied only when V1 has the newer last_updated, and a missing stamp counts
        // as 0; e.g. store 100 and V1 200 copies, while store 200 and V1 100 copies nothing and
        // returns a pair of two nulls.
        if (getLong("last_updated", 0) < v1Preferences.getLong("last_updated", 0)) {
            // update preferences
            if (v1Preferences.getBoolean("badgecounter_includemuted", false)) {
                // Only true flags are written, so a true already in the current store is never
                // reset to false.
                putValue("badgecounter_includemuted", true)
            }

            if (v1Preferences.getBoolean("badgecounter_includeunreadmessages", false)) {
                putValue("badgecounter_includeunreadmessages", true)
            }

            // These become the fallback default-exception strings for private and group chats in
            // migrateV2ToV3.
            msgException = v1Preferences.getString("msg_exceptions_default", "")
            groupException = v1Preferences.getString("group_exceptions_default", "")
        }
        // delete v1 preferences
        v1File.delete()
        LogUtils.info(tagFor(userId), "!!!NOTICE ntfy sp migrated v1!!!")
        return Pair(msgException, groupException)
    }

    private fun  NoticeSettingStore.migrateV2ToV3(
        dao: RowNotificationSettingDao,
        v1Pair: Pair<String?, String?>?
    ): Boolean {
        // Any one of these keys means V2 or V3 data remains; all of them are removed in the
        // finally block whatever the outcome.
        val oldSpKeys = arrayOf(
            "msg_exceptions_default",
            "msg_exceptions",
            "group_exceptions_default",
            "group_exceptions",
            "DIALOG_TONES_LIST",
            "ait_sound"
        )
        if (oldSpKeys.none { contains(it) }) {
            return false
        }
        try {
            val atSoundSp = getString("ait_sound", "")
            val atSounds = if (!TextUtils.isEmpty(atSoundSp) && atSoundSp.contains("&")) {
                val atSound = atSoundSp.split("&")
                val atUri = atSound[0]
                val atUriName = try {
                    // 取第一个&之后的全部内容
                    atSoundSp.substring(atUri.length + 1)
                } catch (e: Exception) {
                    LogUtils.errorWithThrowable(
                        tagFor(userId),
                        "failed to parse local at sound uri for $atSoundSp",
                        e
                    )
                    AppRingtone.SystemDefault.ringtoneUri.toString()
                }

                var atUriStr = atUri
                // An empty first part (the value starts with '&') is replaced by a title picked
                // from the name: NoneTone's title for an empty name or the NoneTone URI,
                // SystemDefault's title for the SystemDefault URI, otherwise the localized unknown
                // label.
                if (atUri.isEmpty()) {
                    if (atUriName.isEmpty() || atUriName == AppRingtone.NoneTone.ringtoneUri.toString()) {
                        atUriStr = AppRingtone.NoneTone.title
                    } else if (atUriName == AppRingtone.SystemDefault.ringtoneUri.toString()) {
                        atUriStr = AppRingtone.SystemDefault.title
                    } else {
                        atUriStr = MyApplication.getInstance()
                            .getString(R.string.macall_unknown)
                    }
                }
                // The pair is (first part or title, name); convertSetting stores the first as
                // soundName and the second as soundUri of the group-default @ setting.
                Pair(atUriStr, atUriName)
            } else {
                null
            }

            // 读取v1到map
            val spKeyUriPairMap =
                mutableMapOf<String, Pair<String?, String?>>()
            // Each map value is (V3 JSON, V2 JSON). The map is still empty, so the first component
            // is null here; the V2 default comes from the store and falls back to the V1 string.
            spKeyUriPairMap["ringtone_single"] =
                Pair(spKeyUriPairMap["ringtone_single"]?.first, getString(
                    "msg_exceptions_default",
                    null
                ) ?: v1Pair?.first)
            spKeyUriPairMap["ringtone_group"] =
                Pair(spKeyUriPairMap["ringtone_group"]?.first, getString(
                    "group_exceptions_default",
                    null
                ) ?: v1Pair?.second)

            // 读取异常
            parseExceptions(this, this, spKeyUriPairMap, true)
            // Private and then group exceptions add one entry per exception id and keep any first
            // component already set.
            parseExceptions(this, this, spKeyUriPairMap, false)

            // 读取V3
            val v3Pref = getString("DIALOG_TONES_LIST", "")
            if (!TextUtils.isEmpty(v3Pref)) {
                // DIALOG_TONES_LIST is a JSON object from preference key to a V3 JSON string; each
                // value fills the first component and keeps the V2 data under the same key.
                // Malformed JSON throws into the catch below.
                val v3PrefJ = JSONObject(v3Pref)
                var c = 0
                v3PrefJ.keys().forEach { rawKey ->
                    rawKey as String
                    val uri = v3PrefJ.getString(rawKey)
                    spKeyUriPairMap[rawKey] =
                        Pair(uri, spKeyUriPairMap[rawKey]?.second)
                    c++
                }
                LogUtils.verbose(tagFor(userId), "read $c v3sp")
            }
            val newList = mutableListOf<RowNotificationSetting>()
            spKeyUriPairMap.forEach { (rawKey, op) ->
                val (v3, v2) = op

                // V3为空，更新tid map
                val bdT =
                    rawKey.let { NotificationsSetting.parseSpKey(userId, it) } ?: return@forEach
                // Keys that parseSpKey cannot split into (type, tid) are skipped and produce no
                // row.
                val rawType = bdT.first
                val rawTid = bdT.second
                // Entries without V3 data have their tid added, grouped by type, to the shared
                // tids-by-type map of NotificationSettingStore.
                if (TextUtils.isEmpty(v3)) {
                    val map = NotificationSettingStore
                        .getTidsByType()
                    val set = map.getOrPut(rawType) {
                        mutableSetOf()
                    }
                    set.add(rawTid)
                }
                newList.add(
                    convertSetting(
                        userId,
                        rawTid,
                        rawType,
                        rawKey,
                        v2,
                        v3,
                        atSounds
                    )
                )
            }
            LogUtils.verbose(tagFor(userId), "finally convert ${newList.size} RowNotificationSettings")
            // All rows are written in a single transaction with insert-or-replace semantics.
            dao.insertOrReplaceInTx(newList)
        } catch (e: Exception) {
            // Any failure, including bad JSON or the write itself, skips the write and resets to 0
            // the stored server update time of every key starting with ringtone_.
            LogUtils.errorWithThrowable(
                tagFor(userId),
                "failed to parse old version sp, clear all sp update time",
                e
            )
            // clear all sp update time
            val spMgr = SettingManager.getInstance(userId)
            spMgr.serverSpUpdateTimeMap.filter { it.key.startsWith("ringtone_") }
                .forEach {
                    spMgr.setServerSpUpdateTime(SharedPreference.Type.DIALOG_RINGTONE, it.key, 0)
                }
        } finally {
            // 删除V2
            oldSpKeys.forEach { remove(it) }
            LogUtils.info(tagFor(userId), "!!!NOTICE ntfy sp migrated v2v3!!!")
        }
        // Returns true even when the catch ran, since the old keys are removed either way.
        return true
    }

    /**
     * Builds one row from a key's V2 and V3 JSON; V3 values are used where present and V2 fills
     * the rest.
     */
    private fun convertSetting(
        uid: Long,
        id: Long,
        type: RowNotificationSetting.Type,
        spKey: String?,
        v2Json: String?,
        v3Json: String?,
        spAtSound: Pair<String, String>?
    ): RowNotificationSetting {
        val v2 = if (TextUtils.isEmpty(v2Json)) null else JSONObject(v2Json)
        val v3 = if (TextUtils.isEmpty(v3Json)) null else JSONObject(v3Json)
        val newSetting = RowNotificationSetting()
        newSetting.spKey = spKey
        newSetting.spValue = v3Json
        newSetting.tid = id
        newSetting.setType(type)
        // enable and preview come from V3 when it yields a value; otherwise show_notice and
        // show_message from V2 are used, and the result is false when V2 is absent too.
        newSetting.isEnabled = v3?.let { with(NotificationJsonHelper) { it.getBooleanOrNull("enable") } } ?: (v2?.optBoolean("show_notice") == true)
        newSetting.isMuted = v3?.let { with(NotificationJsonHelper) { it.getBooleanOrNull("preview") } } ?: (v2?.optBoolean("show_message") == true)

        // fill default setting
        val defaultSetting = RowNotificationSetting.SettingDetail()
        val v2DialogTone = v2?.optJSONObject("customTone")
        val v3DialogTone = v3?.optJSONObject("custom_ringtone")
        applyRingtoneInfo(defaultSetting, v2DialogTone, v3DialogTone)
        // vibrate
        defaultSetting.isVibrate = v2?.optBoolean("followGlobal") == true
        // sounds
        val v2Sound = v2?.optString("sound")
        val soundName = v2?.optString("title")
        // When followGlobal is not true, vibrate is still set if V2 has the SystemDefault URI with
        // the title made of the default label followed by the SystemDefault title in parentheses.
        if (!defaultSetting.isVibrate) {
            val defaultTitle =
                getStringWithArgs(R.string.setting_default, formatArgs = arrayOf())
            if (TextUtils.equals(String.format("$defaultTitle(%s)", AppRingtone.SystemDefault.title), soundName) &&
                TextUtils.equals(v2Sound, AppRingtone.SystemDefault.ringtoneUri.toString())
            ) {
                defaultSetting.isVibrate = true
            }
        }
        // A V3 silence flag overrides the steps above by setting NoneTone and turning vibration
        // off. Otherwise the V2 sound is used only when both its URI and title are non-empty;
        // optString returns an empty string for a missing field.
        if (v3?.let { with(NotificationJsonHelper) { it.getBooleanOrNull("silence") } } == true) {
            defaultSetting.soundUri = AppRingtone.NoneTone.ringtoneUri.toString()
            defaultSetting.soundName = AppRingtone.NoneTone.title
            defaultSetting.isVibrate = false
        } else if (!TextUtils.isEmpty(v2Sound) && !TextUtils.isEmpty(soundName)) {
            defaultSetting.soundUri = v2Sound
            defaultSetting.soundName = soundName
        }
        newSetting.defaultSetting = defaultSetting

        // 群默认设置额外填充@铃声
        if (type == RowNotificationSetting.Type.GroupDefault) {
            // Only group-default rows get an @-mention setting; its tone comes from the parsed
            // ait_sound pair and its vibration is off.
            val exceptionSetting = RowNotificationSetting.SettingDetail()
            val v2AtDialogTone = v2?.optJSONObject("customAtTone")
            val v3AtDialogTone = v3?.optJSONObject("custom_ringtone_at")
            applyRingtoneInfo(exceptionSetting, v2AtDialogTone, v3AtDialogTone)
            // vibrate
            exceptionSetting.isVibrate = false
            exceptionSetting.soundName = spAtSound?.first
            exceptionSetting.soundUri = spAtSound?.second
            newSetting.exceptionSetting = exceptionSetting
        }
        if (AppNotificationManager.isDebug) {
            LogUtils.verbose(
                tagFor(uid),
                "transform:\n" +
                        "\tv2 sp:$v2\n" +
                        "\tv3 sp:$v3Json \n" +
                        "\tresult:${GsonUtils.toJson(newSetting)}"
            )
        }
        return newSetting
    }

    private fun applyRingtoneInfo(
        defaultSetting: RowNotificationSetting.SettingDetail,
        v2DialogTone: JSONObject?,
        v3DialogTone: JSONObject?
    ) {
        // optString and optLong return an empty string and 0 for a missing field, not null. So the
        // V2 values are used only when the V3 tone object itself is absent; with both absent, the
        // pattern is null and the duration is 0.
        defaultSetting.vibrationPattern =
            v3DialogTone?.optString("fileId")
                ?: v2DialogTone?.optString("fileId")
        defaultSetting.durationMs =
            v3DialogTone?.optLong("update_time")
                ?: (v2DialogTone?.optLong("updateTime") ?: 0)
    }

    private fun parseExceptions(
        sp: NoticeSettingStore,
        userSp: NoticeSettingStore,
        map: MutableMap<String, Pair<String?, String?>>,
        isGroup: Boolean
    ) {
        // Stores each exception entry's JSON as the V2 component under a key built from its id,
        // its type and the user.
        val exceptionKey = if (isGroup) "group_exceptions" else "msg_exceptions"
        val json = sp.getString(exceptionKey, "")
        if (TextUtils.isEmpty(json)) {
            return
        }
        // A string that is not a JSON array throws here, and the caller's catch handles it.
        val exceptions = JSONArray(json)
        LogUtils.info(
            tagFor(userSp.userId),
            "read ${exceptions.length()} exceptions from $exceptionKey: "
        )
        if (exceptions.length() != 0) {
            for (i in 0 until exceptions.length()) {
                val exceptionJ = exceptions.getJSONObject(i)
                val exceptionId = exceptionJ.optLong("id")
                // optLong returns 0 for a missing id, so entries without a positive id are
                // skipped.
                if (exceptionId <= 0) {
                    continue
                }
                val type = if (isGroup) RowNotificationSetting.Type.GroupException else RowNotificationSetting.Type.PrivateException
                val spKey = NotificationsSetting.buildSpKey(
                    exceptionId,
                    type,
                    userSp.userId
                )
                if (spKey == null || TextUtils.isEmpty(spKey)) {
                    continue
                }
                val pair = map[spKey]
                // A later entry with the same id overwrites an earlier one, while the V3 component
                // set so far is kept.
                map[spKey] = Pair(pair?.first, exceptionJ.toString())
            }
        }
    }
}
