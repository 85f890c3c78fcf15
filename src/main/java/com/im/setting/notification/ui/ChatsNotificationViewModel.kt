/*
 * Exposes three mention-related mute flags of one default ExceptionMention as bindable booleans,
 * plus a summary of exception conversations. Each getter reads its flag from the manager's
 * defaultDialog through ConversationMuteHelper. Each setter reads the same flag again, returns
 * early when it already matches, writes the new value and then passes that same object to
 * setDefaultExceptionMention. None of the setters calls notifyPropertyChanged.
 */
package com.im.setting.notification.ui

import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import com.zenlenix.database.ExceptionMention
import com.im.setting.notification.ConversationMuteHelper
import com.im.setting.notification.ExceptionMentionManager

class ChatsNotificationViewModel(val uid:Long) : BaseObservable() {

    /**
     * The manager is looked up once per uid when the view model is built and is reused by every
     * getter and setter.
     */
    private val chatManager: ExceptionMentionManager = ExceptionMentionManager.getManager(uid)

    @get:Bindable
    var isSoundEnabled: Boolean
        get() = with(ConversationMuteHelper) { getConversationSetting().isMutedNoticeWhenAtYou() }
        set(value) {

            val conversationSetting = getConversationSetting()
            // Returning early skips the save call entirely when the stored flag already equals the
            // requested value.
            if (with(ConversationMuteHelper) { conversationSetting.isMutedNoticeWhenAtYou() } == value) {
                return
            }


            // The flag is written before the save call so that setDefaultExceptionMention receives
            // the updated object.
            with(ConversationMuteHelper) { conversationSetting.setMutedNoticeWhenAtYou(value) }
            chatManager.setDefaultExceptionMention(
                conversationSetting,
                true
            )
        }

    @get:Bindable
    var isVibrateEnabled: Boolean
        get() = with(ConversationMuteHelper) { getConversationSetting().isMutedNoticeWhenAtAll() }
        set(value) {
            val conversationSetting = getConversationSetting()
            if (with(ConversationMuteHelper) { conversationSetting.isMutedNoticeWhenAtAll() } == value) {
                return
            }

            with(ConversationMuteHelper) { conversationSetting.setMutedNoticeWhenAtAll(value) }
            chatManager.setDefaultExceptionMention(
                conversationSetting,
                true
            )
        }

    @Bindable
    fun getChatSummary(): CharSequence {

        // Only entries kept by filterConversations are counted: five exceptions with two dropped
        // give the plural string for 3, and none left gives the add label.
        val exceptionList = chatManager.exceptionMentions
        return exceptionList.filterConversations(uid = uid).chatSummary()
    }

    @get:Bindable
    var isPopupEnabled: Boolean
        get() = with(ConversationMuteHelper) { getConversationSetting().isMutedNoticeWhenReply() }
        set(value) {
            val conversationSetting = getConversationSetting()
            if (with(ConversationMuteHelper) { conversationSetting.isMutedNoticeWhenReply() } == value) {
                return
            }
            with(ConversationMuteHelper) { conversationSetting.setMutedNoticeWhenReply(value) }
            chatManager.setDefaultExceptionMention(
                conversationSetting,
                true
            )

        }


    /**
     * Nothing is cached here, so each getter and setter asks the manager's defaultDialog again.
     */
    private fun getConversationSetting(): ExceptionMention {
        return chatManager.defaultDialog
    }
}
