/*
 * Feeds successful sends from the message center into the recent-sticker list and GIF history of
 * the manager it is given. A sent sticker message becomes a recent sticker, while sent images,
 * bundled sends and edited messages all go through addGifMessages, which keeps only GIF image
 * attachments and hands them to addGifHistories as one batch.
 */
package com.im.chat.emot.sticker

import com.im.chat.message.attachment.ImageAttachment
import com.im.chat.message.constant.MsgTypeEnum
import com.im.chat.message.imMsgCenter.MsgCenter
import com.im.chat.message.model.DefaultImplMessage
import com.im.chat.session.extension.StickerAttachment
import com.lorrotor.ui.fits.FitsMode

internal class ChatMessageListener(
    private val manager: RecentEmojiStickerManager,
    mode: FitsMode
) : MsgCenter.MsgCenterListener(mode) {
    override fun sendMsgSuccess(message: DefaultImplMessage) {
        when (message.msgTypeEnum) {
            MsgTypeEnum.sticker -> {
                // The cast assumes every sticker-typed message carries a StickerAttachment; any
                // other attachment type throws here.
                manager.addRecentSticker(StickerInfo(message.attachment as StickerAttachment))
            }
            MsgTypeEnum.image -> {
                addGifMessages(listOf(message))
            }
            else -> {
            }
        }
    }

    private fun addGifMessages(list: List<DefaultImplMessage>) {
        // An attachment counts as GIF when isSndAndGif is set or its extension equals "gif"
        // ignoring case, so "GIF" matches too.
        val toList = list
            .filter { it.attachment is ImageAttachment && ((it.attachment as ImageAttachment).isSndAndGif || "gif".equals((it.attachment as ImageAttachment).extension, true)) }
            .map { it.attachment as ImageAttachment }
        if (toList.isEmpty()) {
            return
        }
        manager.addGifHistories(toList.map {
            it.toGifHistory()
        })
    }

    override fun sendBundledMsgsSuccess(msgs: MutableList<DefaultImplMessage>) {
        addGifMessages(msgs)
    }

    override fun editMsgSuccess(message: DefaultImplMessage) {
        addGifMessages(listOf(message))
    }
}
