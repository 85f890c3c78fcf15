/*
 * Fetches a custom emoji pack by its share link from the server on a task thread, turns it into a
 * database row and marks whether the current user already has it. The result, or null when there
 * is no response or no pack, is posted to the UI thread.
 */
package com.im.chat.emot.sticker

import com.zenlenix.CallbackUtils
import com.zenlenix.database.RowCustomEmojiPack
import com.zenlenix.utils.TaskRunner
import com.im.main.CurrentUser
import com.lorrotor.utilities.Utilities
import im.file.GetCustomEmojiPackByLinkReq
import im.file.GetCustomEmojiPackByLinkResp

/**
 * 根据链接获取用户自定义表情包详情
 */
internal class GetCustomEmojiByLinkTask(private val link: String?, private val callback: CallbackUtils.Callback2<RowCustomEmojiPack?>) : (TaskRunner.TaskCallback) -> Unit {
    override fun invoke(callback: TaskRunner.TaskCallback) {
        val pack = sendRequestDefaultUser<GetCustomEmojiPackByLinkResp>(
            323.toShort(),
            GetCustomEmojiPackByLinkReq.newBuilder().setLink(link).build(),
            GetCustomEmojiPackByLinkResp.parser()
        )
        val pack1 = pack?.pack
            ?.let { it.toDbCustomEmojiPack(false, null) }
        pack1?.let {
            val stickers = UserStickerManager.getInstance(CurrentUser.getUserId()).getMyCustomEmojiPacks()
            val addStickers = stickers.map { sticker -> sticker.packId }
            // isAdd is true when the pack id matches any pack in the current user's custom emoji
            // list; for example, a fetched pack 7 for a user holding packs 3 and 7 gets isAdd =
            // true.
            it.isAdd = addStickers.contains(it.packId)
        }
        Utilities.ui().post { this.callback.onCallBack(pack1) }
    }
}
