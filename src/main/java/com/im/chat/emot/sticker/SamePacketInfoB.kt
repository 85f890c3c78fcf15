/*
 * Predicate that accepts a StickerPackInfo whose packId equals the held pack's packId, ignoring
 * every other field.
 */
package com.im.chat.emot.sticker

private class SamePacketInfoB(val packetInfo: StickerPackInfo) : (StickerPackInfo) -> Boolean {
    override fun invoke(other: StickerPackInfo): Boolean {
        return packetInfo.packId == other.packId
    }
}
