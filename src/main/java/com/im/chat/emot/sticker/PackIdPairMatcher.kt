/*
 * Predicate on (Int, Long) pairs that matches when the first element equals the held pack's
 * packId; the Long element is never compared.
 */
package com.im.chat.emot.sticker

import im.CustomEmojiPack

private class PackIdPairMatcher(val pack: CustomEmojiPack) : (Pair<Int, Long>) -> Boolean {
    override fun invoke(it: Pair<Int, Long>): Boolean {
        return it.first == pack.packId
    }
}
