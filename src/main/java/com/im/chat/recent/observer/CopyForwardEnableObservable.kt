/*
 * Dispatches dialog changes to AitListener observers with the normalized dialog id and the
 * conversation's isStatusBit12Clear value; parent dialogs are never notified, because notifyParent
 * keeps its default.
 */
package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager2
import com.im.chat.recent.isStatusBit12Clear

class CopyForwardEnableObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.AitListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, _ ->
        listener.onAitChanged(conversation.normalizedDialogId, conversation.isStatusBit12Clear)
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean {
        return listener is DialogChangeListeners.AitListener
    }
}
