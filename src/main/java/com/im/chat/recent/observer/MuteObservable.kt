package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager2
import com.im.chat.recent.unread.UnreadManager

/**
 * 通知会话免打扰状态变化，并刷新该会话的未读标记
 */
class MuteObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.TopicUnreadMutedListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, newValue ->
        UnreadManager.getInstance(conversation.userId).updateUnreadFlag(conversation)
        val dialogId = conversation.normalizedDialogId
        listener.onTopicUnreadMutedChanged(dialogId, newValue as Boolean)
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean =
        listener is DialogChangeListeners.TopicUnreadMutedListener
}
