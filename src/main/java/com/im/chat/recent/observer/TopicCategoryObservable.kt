package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager2

/**
 * 通知 topicCategory 变化
 */
class TopicCategoryObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.TopicCategoryListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, _ ->
        listener.onTopicCategoryChanged(
            conversation.normalizedDialogId,
            conversation.topicCategory
        )
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean =
        listener is DialogChangeListeners.TopicCategoryListener
}
