/*
 * Dispatches dialog changes to CopyForwardListener observers with the normalized dialog id and the
 * conversation's isGroupInteractive flag; only listeners of that type are stored, and nothing
 * reaches the parent.
 */
package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager2

class LeftObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.CopyForwardListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, _ ->
        listener.onCopyForwardEnableChanged(conversation.normalizedDialogId, conversation.isGroupInteractive)
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean {
        return listener is DialogChangeListeners.CopyForwardListener
    }
}
