package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.zenlenix.database.Conversation
import com.im.chat.recent.ConversationManager2

/**
 * 通知 reactedIds 变化（TopicOrder）
 */
class ReactedObservable(conversationManager: ConversationManager2)
    : BaseObservable<DialogChangeListeners.TopicOrderListener>(
        conversationManager = conversationManager,
        // 仅 topic 会话且其父会话通过 TopicHelper 检查时才通知
        notifyParent = { conversation: Conversation ->
            if (conversation.isTopicConversation) {
                val topicHelper = conversationManager.getTopicHelper()
                val parentDialogId = conversation.parentDialogId
                topicHelper.updateTopicReactedFlag(parentDialogId)
            } else {
                false
            }
        },
        notify = { listener, _, conversation, _ ->
            listener.onTopicOrderChanged(
                conversation.normalizedDialogId,
                conversation.unreadReactionIds?.toList() ?: emptyList()
            )
        }
    ) {

    override fun acceptsListener(listener: Marker2): Boolean =
        listener is DialogChangeListeners.TopicOrderListener
}
