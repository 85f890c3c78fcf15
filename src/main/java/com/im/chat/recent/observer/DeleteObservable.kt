/*
 * Dispatches dialog changes to SaveMediaListener observers with the normalized dialog id and the
 * conversation's isHasMessage flag; notifyParent keeps its false default, so nothing reaches the
 * parent.
 */
package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager2

class DeleteObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.SaveMediaListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, _ ->
        listener.onSaveMediaEnableChanged(conversation.normalizedDialogId, conversation.isHasMessage)
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean {
        return listener is DialogChangeListeners.SaveMediaListener
    }
}
