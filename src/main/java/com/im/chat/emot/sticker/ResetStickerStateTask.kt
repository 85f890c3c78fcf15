/*
 * Clears per-user flags on the globally cached packs after the current user changes, then notifies
 * that user's UserStickerManager. Sticker packs get isPending false; custom emoji packs get isAdd
 * false and order 0, each map edited under its own lock.
 */
package com.im.chat.emot.sticker

import com.zenlenix.utils.TaskRunner

internal object ResetStickerStateTask : (TaskRunner.TaskCallback) -> Unit {
    override fun invoke(callback: TaskRunner.TaskCallback) {
        // 重置
        synchronized(GlobalStickerLoader.stickerPacks) {
            for (sp in GlobalStickerLoader.stickerPacks.values) {
                sp.isPending = false
            }
        }
        // Called after the lock is released and keyed by currentUserId, which must already hold
        // the new user's id when this task runs.
        UserStickerManager.getInstance(GlobalStickerLoader.currentUserId).onStickerPacksReset()


        synchronized(GlobalStickerLoader.customEmojiPacks) {
            for (p in GlobalStickerLoader.customEmojiPacks.values) {
                p.isAdd = false
            }
            for (p in GlobalStickerLoader.customEmojiPacks.values) {
                p.order = 0
            }
        }
        UserStickerManager.getInstance(GlobalStickerLoader.currentUserId).onCustomEmojiPacksReset()
    }
}
