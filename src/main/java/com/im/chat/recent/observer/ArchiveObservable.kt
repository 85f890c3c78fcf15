/*
 * Dispatches dialog changes to ScreenShotListener observers, passing the normalized dialog id and
 * the conversation's isSilent flag; notifyParent keeps its false default, so parents are never
 * notified.
 */
package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager2

class ArchiveObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.ScreenShotListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, _ ->
        listener.onScreenShotEnableChanged(conversation.normalizedDialogId, conversation.isSilent)
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean {
        return listener is DialogChangeListeners.ScreenShotListener
    }
}
