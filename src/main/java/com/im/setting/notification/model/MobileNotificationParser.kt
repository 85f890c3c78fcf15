/*
 * Converts notification settings between the local notification managers and a JSON document used
 * by mobile clients. applyMobileNotificationJson reads the notDisturb and inApp objects, the
 * top-level flags, the default mention levels and the single and group exception blocks, writes
 * each value it finds through the manager, and then posts an update event for the user.
 * buildMobileNotificationJson does the reverse: it reads the same manager state into the same key
 * layout. Both directions use shared helpers for the per-type default and exception lists. The
 * field-level helpers overwrite a value only when its key is present.
 */
package com.im.setting.notification.model

import android.text.TextUtils
import com.zenlenix.database.Conversation
import com.zenlenix.database.ExceptionMention
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.LogUtils
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster
import com.im.chat.recent.ConversationRouter
import com.im.common.ktx.await
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.AppNotificationManagerImpl
import com.im.setting.notification.ConversationMuteHelper
import com.im.setting.notification.NoticeGlobalSettingManager
import com.im.setting.notification.NotificationJsonHelper
import com.im.setting.notification.RequestResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * 负责将服务器端通知设置的 JSON 字符串解析并写入本地，以及反向构建 JSON。
 */
object MobileNotificationParser {

    /**
     * A null or empty string returns before anything is written. Malformed JSON makes the
     * JSONObject constructor throw a JSONException, which is not caught here and ends the method
     * before any setting changes.
     */
    fun AppNotificationManagerImpl.applyMobileNotificationJson(timestamp: Long, json: String?) {
        if (TextUtils.isEmpty(json)) return
        val root = JSONObject(json!!)

        // Each boolean key present in the payload is passed to a manager setter. An absent key, or
        // one that getBooleanOrNull resolves to null, leaves the stored value as it is.
        root.optJSONObject("notDisturb")?.let { notDisturb ->
            NotificationJsonHelper.run { notDisturb.getBooleanOrNull("enable") }?.let { setLedEnabled(it) }
            // The start and end times are read only when their key exists. If NotDisturbTime.parse
            // returns null, that bound is silently skipped, so one bad bound does not block the
            // other.
            notDisturb.takeIf { it.has("start") }?.optString("start")?.let { value ->
                NoticeGlobalSettingManager.NotDisturbTime.parse(value)?.let {
                    setNotDisturbTime(it.pair, "setting_no_disturb_start")
                }
            }
            notDisturb.takeIf { it.has("end") }?.optString("end")?.let { value ->
                NoticeGlobalSettingManager.NotDisturbTime.parse(value)?.let {
                    setNotDisturbTime(it.pair, "setting_no_disturb_end")
                }
            }
        }

        root.optJSONObject("inApp")?.let { inApp ->
            NotificationJsonHelper.run { inApp.getBooleanOrNull("preview") }?.let { setInAppPreviewEnabled(it) }
            NotificationJsonHelper.run { inApp.getBooleanOrNull("soundEnable") }?.let { setShowDetailOnLockScreen(it) }
            NotificationJsonHelper.run { inApp.getBooleanOrNull("vibrate") }?.let { setNotDisturbEnabled(it) }
        }

        NotificationJsonHelper.run { root.getBooleanOrNull("muteNewGroup") }?.let { setRingtoneEnabled(it) }

        // The default mention takes reply, at and atAll from the root object, and absent keys keep
        // their current levels. The result is saved only when isSameDialog reports that it differs
        // from the manager's defaultDialog.
        val mention = defaultDialog
        applyMentionSetting(mention, root)
        if (!with(ConversationMuteHelper) { defaultDialog.isSameDialog(mention) }) {
            await<RequestResult> { setDefaultExceptionMention(mention, false, this::consume) }
        }

        // Private exceptions are applied before group exceptions. A missing "single" or "group"
        // block is skipped inside applyNoticeObj.
        applyNoticeObj(this, root, RowNotificationSetting.Type.PrivateException, timestamp)
        applyNoticeObj(this, root, RowNotificationSetting.Type.GroupException, timestamp)

        // The update event is posted last, after every synchronous write above has completed.
        AppEventPoster.postNamedEvent(uid, "SET-UPDT-NTFC", null)
    }

    /**
     * Booleans are written as ints through booleanToInt. If any step throws, the error is logged
     * under BF109 and an empty string is returned instead of partial JSON.
     */
    fun AppNotificationManager.buildMobileNotificationJson(): String {
        return try {
            val root = JSONObject()

            val notDisturb = JSONObject()
            notDisturb.put("enable", NotificationJsonHelper.booleanToInt(isSoundEnabled()))
            notDisturb.put(
                "start",
                NoticeGlobalSettingManager.NotDisturbTime(getNotDisturbTime("setting_no_disturb_start")).toString()
            )
            notDisturb.put(
                "end",
                NoticeGlobalSettingManager.NotDisturbTime(getNotDisturbTime("setting_no_disturb_end")).toString()
            )
            root.put("notDisturb", notDisturb)

            val inApp = JSONObject()
            inApp.put("preview", NotificationJsonHelper.booleanToInt(isNotificationEnabled()))
            inApp.put("soundEnable", NotificationJsonHelper.booleanToInt(isShakeEnabled()))
            inApp.put("vibrate", NotificationJsonHelper.booleanToInt(isLedEnabled()))
            root.put("inApp", inApp)

            root.put("muteNewGroup", NotificationJsonHelper.booleanToInt(isPopupEnabled()))

            // The root-level reply, at and atAll values are the mention levels of the default
            // dialog, copied as they are.
            val mention = defaultDialog
            root.put("reply", mention.getReply())
            root.put("at", mention.getAt())
            root.put("atAll", mention.getAtAll())

            root.put("single", buildExceptionJson(this, RowNotificationSetting.Type.PrivateException))
            root.put("group", buildExceptionJson(this, RowNotificationSetting.Type.GroupException))

            root.toString()
        } catch (e: Exception) {
            LogUtils.errorWithThrowable(
                "BF109",
                "failed to get mobile notification json",
                e
            )
            ""
        }
    }

    // ===== 内部工具方法 =====

    private fun buildExceptionJson(
        manager: AppNotificationManager,
        exceptionType: RowNotificationSetting.Type
    ): JSONObject {
        // The enable and preview values at the top of the block come from the default setting of
        // the related default type. The exception list holds the per-conversation overrides.
        val relate = exceptionType.getRelateDefaultType()
        val defaultSetting = manager.getDefaultNotificationSetting(relate)
        val list = manager.getNotificationSettings(exceptionType)
        val json = JSONObject()
        json.put("enable", NotificationJsonHelper.booleanToInt(defaultSetting.showNotification))
        json.put("preview", NotificationJsonHelper.booleanToInt(defaultSetting.preview))

        // Entries with an empty dialogId are dropped. Topic conversations are dropped too. A
        // setting whose conversation is null passes the topic check, because null == true is
        // false.
        val exception = list.mapNotNull { setting ->
            if (TextUtils.isEmpty(setting.dialogId)) return@mapNotNull null
            // 过滤掉话题会话
            if (setting.conversation?.isTopicConversation() == true) return@mapNotNull null
            JSONObject().apply {
                put("id", setting.tid.toInt())
                put("dialogID", setting.dialogId)
                put("enable", NotificationJsonHelper.booleanToInt(setting.showNotification))
                put("preview", NotificationJsonHelper.booleanToInt(setting.preview))
            }
        }
        json.put("exception", JSONArray(exception))

        // Only group blocks get an exceptionMention array. The two verbose logs record the count
        // before and after filtering; for example, 5 fetched and 4 created means one mention had
        // an empty dialog id.
        if (exceptionType.isGroup()) {
            val mentions = manager.exceptionMentions
            val mentionsJson = mentions.mapNotNull { mention ->
                if (TextUtils.isEmpty(mention.getDialogId())) return@mapNotNull null
                JSONObject().apply {
                    put("dialogID", mention.getDialogId())
                    put("reply", mention.getReply())
                    put("at", mention.getAt())
                    put("atAll", mention.getAtAll())
                }
            }
            LogUtils.verbose("BF109", "get ${mentions.size} mentions")
            json.put("exceptionMention", JSONArray(mentionsJson))
            LogUtils.verbose("BF109", "create ${mentionsJson.size} mentions")
        }

        return json
    }

    private fun applyNoticeObj(
        manager: AppNotificationManagerImpl,
        root: JSONObject,
        type: RowNotificationSetting.Type,
        timestamp: Long
    ) {
        // If the payload has no block for this type, the method returns and nothing for this type
        // is touched.
        val typeKey = if (type.isGroup()) "group" else "single"
        val viewRoot = root.optJSONObject(typeKey) ?: return
        val relate = type.getRelateDefaultType()
        val defaultSetting = manager.getDefaultNotificationSetting(relate)
        // The default setting object is changed in place. Only keys present in the block change
        // it.
        applyBasicSetting(defaultSetting, viewRoot)

        val conversationRouter = ConversationRouter.getConversationRouter(manager.uid)
        val settingsArr = viewRoot.optJSONArray("exception")
        if (settingsArr != null) {
            try {
                val list = mutableListOf<NotificationsSetting>()
                // With a positive id, the conversation is looked up by id and group flag.
                // Otherwise a non-empty dialogID is used for the lookup. An item like
                // {"id":0,"dialogID":""} matches neither branch, keeps a conversation of null, and
                // is skipped.
                for (i in 0 until settingsArr.length()) {
                    val item = settingsArr.getJSONObject(i)
                    var tid = item.optInt("id", -1)
                    val dialogId = item.optString("dialogID")
                    var conversation: Conversation? = null
                    if (tid > 0) {
                        conversation = conversationRouter.findByIdOrNull(tid.toLong(), type.isGroup())
                    } else if (!TextUtils.isEmpty(dialogId)) {
                        conversation = conversationRouter.getConversation(dialogId, true)
                        tid = conversation?.readTime?.toInt() ?: tid
                    }
                    // An item is kept only if tid is positive, a conversation was found,
                    // isHasMessage is false, and the conversation's group flag matches this type.
                    if (tid > 0 && conversation != null
                        && conversation.isHasMessage.not()
                        && conversation.isGroupChat == type.isGroup()
                    ) {
                        // An existing setting for the type and tid is reused. Otherwise a new one
                        // is created for the current uid.
                        var setting = manager.getNotificationSettingOrNull(type, tid.toLong())
                            ?: NotificationsSetting.create(manager.uid, type, tid.toLong())
                        applyBasicSetting(setting, item)
                        list.add(setting)
                    }
                }
                // The whole list goes to the manager in one call. An exception anywhere in the
                // loop, such as a non-object array element, skips this submission and is logged.
                // The mention block below runs in its own try, so it still runs.
                await<RequestResult> { manager.internalSetNotificationSettings(type, list, false, this::consume) }
            } catch (e: Exception) {
                LogUtils.errorWithThrowable("BF109", "failed to parse exception in MobileNotification", e)
            }
        }

        if (type.isGroup()) {
            try {
                val mentionsArr = viewRoot.optJSONArray("exceptionMention")
                if (mentionsArr != null) {
                    val mentions = mutableListOf<ExceptionMention>()
                    // Mentions not already stored are built by copying the default dialog's
                    // mention under the new dialog id, so keys missing from the item inherit the
                    // default levels.
                    val defaultMention = manager.exceptionMentionManager.defaultDialog
                    for (j in 0 until mentionsArr.length()) {
                        val mentionItem = mentionsArr.getJSONObject(j)
                        val dialogId = mentionItem.optString("dialogID")
                        if (TextUtils.isEmpty(dialogId)) continue
                        val conversation = conversationRouter.getConversation(dialogId, true)
                        // Only group conversations with isHasMessage false are accepted. Entries
                        // with an empty dialogID are skipped before the lookup.
                        if (conversation != null && conversation.isGroupChat && !conversation.isHasMessage) {
                            val existing = manager.exceptionMentionManager.findExceptionMention(dialogId)
                                ?: with(ConversationMuteHelper) { defaultMention.copyWithDialogId(dialogId) }
                            applyMentionSetting(existing, mentionItem)
                            mentions.add(existing)
                        }
                    }
                    // The collected mentions are stored with the payload's timestamp. An empty
                    // array still submits an empty list.
                    await<RequestResult> {
                        manager.exceptionMentionManager
                            .setLocalExceptionMentions(mentions, timestamp, true, this::consume)
                    }
                }
            } catch (e: Exception) {
                LogUtils.errorWithThrowable("BF109", "failed to parse exception mention in MobileNotification", e)
            }
        }
    }

    /**
     * When getBooleanOrNull yields null, the current value is kept, so a missing key never resets
     * a setting.
     */
    private fun applyBasicSetting(setting: NotificationsSetting, node: JSONObject) {
        setting.enable = NotificationJsonHelper.run { node.getBooleanOrNull("enable") } ?: setting.enable
        setting.preview = NotificationJsonHelper.run { node.getBooleanOrNull("preview") } ?: setting.preview
    }

    /**
     * optInt falls back to the current level when a key is missing or is not numeric, so only keys
     * that are present change the mention.
     */
    private fun applyMentionSetting(mention: ExceptionMention, json: JSONObject) {
        mention.setReply(json.optInt("reply", mention.getReply()))
        mention.setAt(json.optInt("at", mention.getAt()))
        mention.setAtAll(json.optInt("atAll", mention.getAtAll()))
    }
}
