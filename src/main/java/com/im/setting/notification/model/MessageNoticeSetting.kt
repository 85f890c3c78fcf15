/*
 * Decides whether one incoming message should raise a notification, and with which sound, by
 * joining the conversation's notification setting with mute state and the mention codes carried by
 * the message. assemble returns null when nothing should be shown; otherwise it returns an object
 * whose forceNotify flag overrides the setting's showNotification and whose atSound flag selects
 * the mention variant of the tone. assembleAsync runs assemble straight away once the user's
 * AppNotificationManager is initialized, or else waits for the init event and then delivers the
 * result through the callback.
 */
package com.im.setting.notification.model

import android.net.Uri
import com.zenlenix.database.Conversation
import com.zenlenix.utils.GsonUtils
import com.zenlenix.utils.LogUtils
import com.im.chat.message.model.DefaultImplMessage
import com.im.chat.recent.resolveRootConversation
import com.im.common.ktx.EventCompat
import com.im.common.ktx.Unregisterable
import com.im.common.notice.util.NotificationHelper
import com.im.main.CurrentUser
import com.im.setting.notification.AppNotificationManager
import com.im.setting.notification.ConversationMuteHelper
import com.im.setting.notification.ExceptionMentionManager
import org.json.JSONObject
import kotlin.jvm.JvmStatic

class MessageNoticeSetting private constructor(
    private val notificationSetting: NotificationsSetting,
    private val forceNotify: Boolean,
    private val atSound: Boolean
) {
    fun getShowPreview(): Boolean {
        return notificationSetting.preview
    }

    val tid: Long
        get() = notificationSetting.tid
    val uid: Long
        get() = notificationSetting.uid

    fun getRingtoneUri(): Uri? {
        return with(getTone()) {
            // Gives null for silence, whether chosen directly or reached through a FollowGlobal
            // whose current default is NoneTone; a custom tone still being synced yields the
            // system default Uri.
            if (this == AppRingtone.NoneTone  || (this is AppRingtone.FollowGlobal && tone == AppRingtone.NoneTone)) {
                null
            } else {
                ringtoneUri
            }
        }
    }

    fun getTone(): AppRingtone {
        return notificationSetting.getTone(atSound, false)
    }

    fun getSetting(): NotificationsSetting {
        return notificationSetting
    }

    fun shouldNotify(): Boolean {
        // forceNotify is true only when a mention override applied in assemble, and it then wins
        // over a disabled showNotification.
        return forceNotify || notificationSetting.showNotification
    }

    companion object {

        /**
         * 按会话与消息组装通知设置，无需通知时返回 null
         */
        @JvmStatic
        fun assemble(conversation: Conversation, message: DefaultImplMessage): MessageNoticeSetting? {
            val uid = conversation.userId

            val appNotificationManager = AppNotificationManager.getInstance(uid)
            // For an account other than the current user, nothing is assembled unless
            // isNotDisturbEnabled returns true.
            if (uid != CurrentUser.getUserId() && !appNotificationManager.isNotDisturbEnabled()) {
                return null
            }

            val setting = appNotificationManager.getConversationSetting(conversation)
            val ait = message.aitTypeList
            var atSound: Boolean
            var shouldForce: Boolean

            var isMute = conversation.isMutedState
            //topic 级忽略，检查root
            if (conversation.isTopicConversation) {
                if (!isMute) {
                    val root = resolveRootConversation(conversation)
                    isMute = root?.isMutedState == true
                }
            }

            val exceptionMention = ExceptionMentionManager.getManager(uid).getOrCreateExceptionMention(conversation)
            shouldForce = false

            // Mention codes are checked in the order 1, 2, 3, 4, and a later code is only examined
            // while shouldForce and atSound are not both true. For example, with [1, 2] in a group
            // where the at-all override is off, code 1 leaves atSound true and shouldForce false,
            // so code 2 runs and takes shouldForce from the at-you override. Code 4 only sets
            // atSound and keeps the earlier shouldForce.
            if (!ait.isNullOrEmpty()) {
                atSound = false
                shouldForce = false
                if (ait.contains(1)) {
                    shouldForce = ConversationMuteHelper.shouldAtAllMutedSoundOverride(exceptionMention, uid)
                    // Code 1 asks for the mention sound only in group chats.
                    atSound = conversation.isGroupChat()
                }
                if (shouldForce && atSound) {
                } else if (ait.contains(2)) {
                    atSound = true
                    shouldForce = ConversationMuteHelper.shouldAtYouMutedSoundOverride(exceptionMention, uid)
                }
                if (shouldForce && atSound) {
                } else if (ait.contains(3)) {
                    atSound = true
                    shouldForce = ConversationMuteHelper.shouldReplyMutedSoundOverride(exceptionMention, uid)
                }
                if (shouldForce && atSound) {
                } else if (ait.contains(4)) {
                    atSound = true
                }
            } else {
                atSound = false
            }
            // A muted conversation yields no notification unless a mention forced it or
            // NotificationHelper reports the message as a scheduled outgoing one.
            if (isMute && !shouldForce && !NotificationHelper.isScheduledOutgoing(message)) {
                return null
            }
            val result = MessageNoticeSetting(setting, shouldForce, atSound)
            if (AppNotificationManager.isDebug) {
                // Only in debug mode, the result is turned into JSON through Gson and
                // pretty-printed into the verbose log.
                val json = JSONObject(GsonUtils.toJson(result))
                LogUtils.verbose("BF109", "create notification: \n${json.toString(2)}")
            }
            return result
        }

        /**
         * 期待一个异步的获取
         */
        @JvmStatic
        fun assembleAsync(conversation: Conversation, message: DefaultImplMessage, onResult: (MessageNoticeSetting?) -> Unit): Unregisterable?{
            val uid = conversation.userId
            // When already initialized, the callback runs synchronously and null is returned
            // because there is nothing to unregister.
            return if (AppNotificationManager.getInstance(uid).isInitialized) {
                onResult.invoke(assemble(conversation, message))
                null
            } else {
                val key = EventCompat.buildTraceTag(uid)
                // Otherwise an observer for the settings-init event is returned, so the caller can
                // unregister it if the result is no longer wanted.
                return EventCompat.createEventObserver(uid, listOf("SET-NOTIFICATION-SETTING-INIT"), key, false, true) {
                    onResult.invoke(assemble(conversation, message))
                    true
                }
            }
        }
    }

}
