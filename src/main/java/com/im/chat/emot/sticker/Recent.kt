/*
 * Models one entry of a recent-use list that is either a sticker or an emoji. The entry carries a
 * mutable use count and last-update value shared by both kinds. isSticker is fixed by the
 * subclass: true for Sticker and false for Emoji. Each level pins its own serialVersionUID, so
 * Java serialization does not fall back to a computed one.
 */
package com.im.chat.emot.sticker

import com.zenlenix.database.AnimatedSticker
import com.zenlenix.database.RowCustomEmojiPack
import java.io.Serializable

sealed class Recent(
    val isSticker: Boolean,
    var useCount: Int = 0,
    var lastUpdate: Long = 0L
) : Serializable {
    /**
     * Data-class equals and hashCode cover only these constructor properties. The inherited
     * useCount and lastUpdate are ignored, so two entries for the same sticker with different
     * counts compare equal.
     */
    data class Sticker(val stickerPid: Long = 0, val stickerFileId: String, val stickerThumbnailId: String?, val stickerFileType: String?, var stickerFileDecryptKey: String?, val width: Int, val height: Int, val shortCut: String? = null, val hint: String? = null, val animatedSticker: AnimatedSticker?) : Recent(true) {
        /**
         * Copies each StickerInfo field into the parameter of the same meaning, in the primary
         * constructor's order.
         */
        constructor(stickerInfo: StickerInfo) : this(stickerInfo.pid, stickerInfo.fileId, stickerInfo.thumbId, stickerInfo.fileType, stickerInfo.fileDecryptKey, stickerInfo.width, stickerInfo.height, stickerInfo.shortCut, stickerInfo.hint, stickerInfo.animatedSticker)
        companion object {
            private const val serialVersionUID: Long = 3167962171595587401L
        }
    }
    data class Emoji(val emoji: String, val customEmoji: RowCustomEmojiPack.RowCustomEmoji? = null) : Recent(false) {
        constructor(emoji: String) : this(emoji, null)
        /**
         * Takes the text from the custom emoji itself, so emoji always mirrors customEmoji.emoji
         * and isCustomEmoji is true.
         */
        constructor(customEmoji: RowCustomEmojiPack.RowCustomEmoji) : this(customEmoji.emoji, customEmoji)
        val isCustomEmoji: Boolean
            get() = customEmoji != null
        companion object {
            private const val serialVersionUID: Long = -6159615846652815979L
        }
    }
    companion object {
        private const val serialVersionUID: Long = -7417880432231522754L
    }
}
