/*
 * Registers TopicCategoryOrderListener observers and, on each dialog change, sends them the
 * normalized dialog id with the id list from conversationManager.getMessageIds. For a topic
 * conversation it first calls topicHelper.updateTopicAitFlag on the parent, and a true result
 * makes BaseObservable notify that parent dialog too.
 */
package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager2

class AitObservable(conversationManager: ConversationManager2) :
    BaseObservable<DialogChangeListeners.TopicCategoryOrderListener>(
        conversationManager = conversationManager,
        notifyParent = { conversation ->
            if (conversation.isTopicConversation) {
                conversationManager.topicHelper.updateTopicAitFlag(conversation.parentDialogId)
            } else {
                // Conversations that are not topics never trigger a parent notification.
                false
            }
        },
        notify = { listener, _, conversation, _ ->
            val messageIds = conversationManager.getMessageIds(
                conversation.normalizedDialogId,
                conversation.isTopicCategoryDialog
            )
            listener.onCategoryOrderChanged(conversation.normalizedDialogId, messageIds)
        }
    ) {
    override fun acceptsListener(listener: Marker2): Boolean {
        return listener is DialogChangeListeners.TopicCategoryOrderListener
    }
}
