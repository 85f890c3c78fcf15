/*
 * Predicate that accepts a StickerInfo only when both its pid and fileId equal the held sticker's;
 * no other fields are compared.
 */
package com.im.chat.emot.sticker

private class AddFavStickerMatcher(val sticker: StickerInfo) : (StickerInfo) -> Boolean {
    override fun invoke(info: StickerInfo): Boolean {
        return info.pid == sticker.pid && info.fileId == sticker.fileId
    }
}
