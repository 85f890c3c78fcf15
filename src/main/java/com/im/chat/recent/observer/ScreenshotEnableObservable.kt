package com.im.chat.recent.observer

import com.zenlenix.Marker2
import com.im.chat.recent.ConversationManager2
import com.im.chat.recent.isStatusBit14Clear

/**
 * 通知截屏开关变化
 */
class ScreenshotEnableObservable(conversationManager: ConversationManager2) : BaseObservable<DialogChangeListeners.TrustedListener>(
    conversationManager = conversationManager,
    notify = { listener, _, conversation, _ ->
        listener.onTrustedChanged(
            conversation.normalizedDialogId,
            conversation.isStatusBit14Clear
        )
    }
) {
    override fun acceptsListener(listener: Marker2): Boolean =
        listener is DialogChangeListeners.TrustedListener
}
