package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager2
import com.im.chat.recent.isStatusBit13Clear

/**
 * 通知保存媒体开关变化
 */
class SaveMediaEnableObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.MuteListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, _ ->
        listener.onMuteChanged(
            conversation.normalizedDialogId,
            conversation.isStatusBit13Clear
        )
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean =
        listener is DialogChangeListeners.MuteListener
}
