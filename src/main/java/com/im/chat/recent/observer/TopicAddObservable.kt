package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.zenlenix.database.Conversation
import com.im.chat.recent.ConversationManager2

/**
 * 通知会话下新增 topic 会话（TopicAdd）
 */
class TopicAddObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.ConversationListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, newValue ->
        listener.onConversationChanged(
            conversation.normalizedDialogId,
            newValue as Conversation
        )
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean =
        listener is DialogChangeListeners.ConversationListener
}
