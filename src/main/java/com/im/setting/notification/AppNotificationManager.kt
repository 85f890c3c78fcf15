/*
 * Holds one user's notification logic on top of the setting store, global setting and exception
 * mention interfaces, and leaves initialization, reset, restore, mute sync, ringtone and server
 * upload to subclasses. Callers get the instance through getInstance, which takes it from
 * SettingManager. The shared helpers read settings through the interface methods: the
 * do-not-disturb check, per-conversation lookup, SP key resolution and debug logging, which only
 * runs when the compile-time debug flag is set.
 */
package com.im.setting.notification

import com.zenlenix.database.Conversation
import com.zenlenix.database.RowNotificationSetting
import com.zenlenix.utils.LogUtils
import com.im.common.ktx.startWork
import com.im.common.manager.AbstractManager
import com.im.main.CurrentUser
import com.im.setting.manager.SettingManager
import com.im.setting.notification.model.NotificationsSetting
import im.SharedPreference
import java.util.Calendar
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

abstract class AppNotificationManager(uid: Long) : AbstractManager(uid),
    NotificationSettingStore2, NoticeGlobalSettingManager,
    ExceptionMentionManager {
    companion object {
        private const val debug = false

        @JvmStatic
        val isDebug: Boolean
            get() = debug

        @JvmStatic
        @JvmOverloads
        fun getInstance(uid: Long = CurrentUser.getUserId()): AppNotificationManager {
            val manager = SettingManager.getInstance(uid).notificationManager
            // An uninitialized manager is still returned, so callers can read settings before they
            // are loaded; the warning is the only sign of this.
            if (!manager.isInitialized) {
                LogUtils.warn("BF109_AppNotification", "get manager before initialized")
            }
            return manager
        }

        /**
         * Gives a short log text: "null", "empty", the SP key list only in debug mode with fewer
         * than 5 items, otherwise just the count.
         */
        fun List<NotificationsSetting>?.describeSettings(): String {
            return when {
                this == null -> "null"
                isEmpty() -> "empty"
                isDebug && size < 5 -> {
                    map { it.getSpKey() }.toString()
                }
                else -> size.toString()
            }
        }

        /**
         * Same rules as describeSettings, but prints the items with their own toString in the
         * debug case.
         */
        fun Collection<*>?.describeCollection(): String {
            return when {
                this == null -> "null"
                isEmpty() -> "empty"
                isDebug && size < 5 -> {
                    toString()
                }
                else -> size.toString()
            }
        }
    }

    abstract val isInitialized: Boolean
    abstract fun reset(updateExceptions: ((RequestResult) -> Unit)? = null)
    abstract fun restoreFromPreference(preference: SharedPreference)
    abstract fun syncConversationsMuteState(dialogIds: Collection<Conversation>? = null)
    abstract fun getRingtoneManager(): AppRingtoneManager
    abstract fun submitMobileNotificationToServer(
        immediately: Boolean = false,
        callback: ((RequestResult) -> Unit)? = null
    )

    fun isInNoDisturbTime(): Boolean {
        // With sound disabled the user is never treated as inside the quiet period.
        if (!isSoundEnabled()) return false
        val (start, end) = getNotDisturbTime("setting_no_disturb_start") to
                getNotDisturbTime("setting_no_disturb_end")
        val calendar = Calendar.getInstance()
        val current =
            (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)).toLong()
        // Times are minutes since midnight, so 22:30 becomes 1350.
        val first = start.first * 60 + start.second
        val second = end.first * 60 + end.second
        // Same-day window, bounds inclusive: 09:00–18:00 gives 540–1080, and 12:00 (720) is
        // inside.
        return if (first < second) {
            first <= current && current <= second
        } else {
            // 时间段跨越午夜（起止相同时视为全天）
            !(second < current && current < first)
        }
    }

    fun syncConversation(conversation: Conversation) {
        syncConversationsMuteState(listOf(conversation))
    }

    /**
     * 获取指定会话的通知设置，不会为空。
     */
    fun getConversationSetting(conversation: Conversation): NotificationsSetting {
        val type = conversation.noticeType
        // The lookup uses the conversation's notice type, read time and normalized dialog id.
        return obtainNotificationSetting(type, conversation.readTime, conversation.normalizedDialogId)
    }

    /**
     * 调试输出
     */
    fun debugPrint() {
        if (!isDebug) {
            return
        }
        // All logging runs inside the startWork block, after debugPrint has returned.
        startWork {
            LogUtils.debug("BF109", "---- [DEBUG]start print exceptions info ----")
            getNotificationSettings(RowNotificationSetting.Type.PrivateException).forEach { setting ->
                LogUtils.debug(
                    "BF109",
                    "[${RowNotificationSetting.Type.PrivateException}]$setting:${setting.getV3SharedPreferenceValue()}"
                )
            }
            getNotificationSettings(RowNotificationSetting.Type.GroupException).forEach { setting ->
                LogUtils.debug(
                    "BF109",
                    "[${RowNotificationSetting.Type.GroupException}]$setting:${setting.getV3SharedPreferenceValue()}${if (setting.belongsToTopic) "-topic" else ""}"
                )
            }
            (this as? ExceptionMentionManager)?.exceptionMentions
                ?.forEach { mention -> LogUtils.debug("BF109", "[ExceptionMention]$mention") }
            LogUtils.debug("BF109", "---- [DEBUG]finish print exceptions info ----")
        }
    }

    /**
     * 根据给定的 SP Key 获取真实的通知设置。
     */
    fun getSettingBySpKey(spKey: String): NotificationsSetting? {
        // Keys that do not parse for this uid give null.
        val parsed = NotificationsSetting.parseSpKey(uid, spKey) ?: return null
        val (type, targetId, topicType) = parsed
        // 异常类型下 targetId 不应该为空，非异常类型下 targetId 应为 0。
        if (type.isException && targetId == 0L || !type.isException && targetId != 0L) {
            return null
        }
        // Even a valid key can give null when no stored setting matches.
        return this.getNotificationSettingOrNull(type, targetId, topicType)
    }
}
