/*
 * Dispatches dialog changes to FailMessageListener observers, passing the normalized dialog id and
 * the conversation's unreadMentionCount; the default notifyParent means parent dialogs are never
 * notified from here.
 */
package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager2

class DestructTimeObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.FailMessageListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, _ ->
        listener.onFailMessageChanged(conversation.normalizedDialogId, conversation.unreadMentionCount)
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean {
        return listener is DialogChangeListeners.FailMessageListener
    }
}
