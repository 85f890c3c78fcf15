/*
 * Supplies the sticker event callback and handles two event types, matched by the event's target
 * string. A user change to a new positive id updates GlobalStickerLoader.currentUserId and queues
 * ResetStickerStateTask. A TCP connection starts initUser for the current user, so network loads
 * skipped while offline can run.
 */
package com.im.chat.emot.sticker

import com.zenlenix.utils.EventBus
import com.zenlenix.utils.LogUtils
import com.im.common.ktx.work
import com.im.main.CurrentUser
import com.im.user.uinfo.UserAccountManager2

internal object StickerObserverProvider : () -> EventBus.EventCallback {
    override fun invoke(): EventBus.EventCallback {
        return StickerEventListener()
    }

    fun onEvent(c: EventBus.Event) {
        // The cast throws if the event's target is not a String.
        val eventType = c.target as String
        LogUtils.debug(GlobalStickerLoader.TAG, "eventType: $eventType")
        if (eventType == "EVENT_CURRENT_USER_CHANGED") {
            val newUid = CurrentUser.getUserId()
            // Ids of zero or below, and a repeat of the stored id, are ignored, so no reset runs
            // twice for the same user.
            if (newUid > 0 && GlobalStickerLoader.currentUserId != newUid) {
                GlobalStickerLoader.currentUserId = UserAccountManager2.getInstance().userId
                work(GlobalStickerLoader.TAG) { ResetStickerStateTask(this) }
            }
        } else if (eventType == "TCP-CONNECTED") {
            LogUtils.debug(
                GlobalStickerLoader.TAG,
                "tcp connected ,initLocal: " + GlobalStickerLoader.customEmojiInitialized + ", initNet: " + GlobalStickerLoader.trendingPacksLoaded
            )
            GlobalStickerLoader.initUser(CurrentUser.getUserId())
        }
    }
}
