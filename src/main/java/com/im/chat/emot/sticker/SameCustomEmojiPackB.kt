/*
 * Predicate that matches a RowCustomEmojiPack whose packId equals the held pack's packId; no other
 * fields are compared.
 */
package com.im.chat.emot.sticker

import com.zenlenix.database.RowCustomEmojiPack

private class SameCustomEmojiPackB(val pack: RowCustomEmojiPack) : (RowCustomEmojiPack) -> Boolean {
    override fun invoke(other: RowCustomEmojiPack): Boolean {
        return pack.packId == other.packId
    }
}
