package com.im.setting.notification.ui

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.zenlenix.database.ExceptionMention
import com.im.setting.notification.ConversationMuteHelper
import com.im.setting.notification.ExceptionMentionManager

/**
 * Binds the mute flags held in the default ExceptionMention.
 */
class ChatsNotificationViewModel(val uid:Long) : BaseObservable() {

    private val chatManager: ExceptionMentionManager = ExceptionMentionManager.getInstance(uid)

    @get:Bindable
    var isSoundEnabled: Boolean
        get() = ConversationMuteHelper.isMutedNoticeWhenAtYou(getConversationSetting())
        set(value) {

            // The same object is read, changed and written back, so its other flags are kept.
            val conversationSetting = getConversationSetting()
            if (ConversationMuteHelper.isMutedNoticeWhenAtYou(conversationSetting) == value) {
                return
            }


            ConversationMuteHelper.setMutedNoticeWhenAtYou(conversationSetting, value)
            // Saved only when the flag actually changed, because of the early return above.
            chatManager.updateDefaultDialog(
                conversationSetting,
                true
            )
        }

    @get:Bindable
    var isVibrateEnabled: Boolean
        get() = ConversationMuteHelper.isMutedNoticeWhenAtAll(getConversationSetting())
        set(value) {
            val conversationSetting = getConversationSetting()
            if (ConversationMuteHelper.isMutedNoticeWhenAtAll(conversationSetting) == value) {
                return
            }

            ConversationMuteHelper.setMutedNoticeWhenAtAll(conversationSetting, value)
            chatManager.updateDefaultDialog(
                conversationSetting,
                true
            )
        }

    @Bindable
    fun getChatSummary(): CharSequence {

        val exceptionList = chatManager.getExceptionMentions()
        // Counts only the exceptions that pass filterConversations.
        return exceptionList.filterConversations(uid = uid).chatSummary()
    }

    @get:Bindable
    var isPopupEnabled: Boolean
        get() = ConversationMuteHelper.isMutedNoticeWhenReply(getConversationSetting())
        set(value) {
            val conversationSetting = getConversationSetting()
            if (ConversationMuteHelper.isMutedNoticeWhenReply(conversationSetting) == value) {
                return
            }
            ConversationMuteHelper.setMutedNoticeWhenReply(conversationSetting, value)
            chatManager.updateDefaultDialog(
                conversationSetting,
                true
            )

        }


    /**
     * Fetched on every access rather than cached here.
     */
    private fun getConversationSetting(): ExceptionMention {
        return chatManager.getDefaultDialog()
    }
}
