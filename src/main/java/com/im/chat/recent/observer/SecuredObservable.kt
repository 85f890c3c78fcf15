package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager2

/**
 * 通知会话加密状态变化
 */
class SecuredObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.DeleteListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, _ ->
        listener.onDeleted(
            conversation.normalizedDialogId,
            conversation.isSecured()
        )
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean =
        listener is DialogChangeListeners.DeleteListener
}
