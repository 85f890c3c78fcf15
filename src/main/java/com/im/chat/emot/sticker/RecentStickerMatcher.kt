/*
 * Predicate for removeAll that selects recent stickers whose lastUpdate is strictly earlier than
 * the clear entry's lastUpdated.
 */
package com.im.chat.emot.sticker

import im.RecentSticker

internal class RecentStickerMatcher(private val recentSticker: RecentSticker) :
    (Recent.Sticker) -> Boolean {
    override fun invoke(it: Recent.Sticker): Boolean {
        return it.lastUpdate < recentSticker.lastUpdated
    }
}
