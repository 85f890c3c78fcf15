/*
 * Predicate that accepts a StickerPackInfo whose packId equals the held pack's packId, ignoring
 * every other field.
 */
package com.im.chat.emot.sticker

private class SamePacketInfoA(val packetInfo: StickerPackInfo) : (StickerPackInfo) -> Boolean {
    override fun invoke(other: StickerPackInfo): Boolean {
        return packetInfo.packId == other.packId
    }
}
