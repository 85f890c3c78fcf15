/*
 * Wraps a custom emoji row as a Glide key: the data class compares keys by the wrapped row, while
 * the disk cache digest gets only the pack id and file id.
 */
package com.im.common.glide.aimage

import com.zenlenix.database.RowCustomEmojiPack
import com.bumptech.glide.load.Key
import java.security.MessageDigest

data class CustomEmojiCacheKey(
    private val emoji: RowCustomEmojiPack.RowCustomEmoji
) : Key {

    fun getEmoji(): RowCustomEmojiPack.RowCustomEmoji = emoji

    fun getEmojiData(): RowCustomEmojiPack.RowCustomEmoji = emoji

    /**
     * For example, packId 7 and fileId abc give "7_abc", so rows that share both values share one
     * disk cache entry.
     */
    private fun cacheKeyString(): String {
        val builder = StringBuilder()
        builder.append(emoji.packId.toString())
        builder.append("_")
        builder.append(emoji.fileId)

        return builder.toString()
    }

    override fun toString(): String {
        return "GlideCustomEmoji(customEmoji=$emoji)"
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        val key = this.cacheKeyString()
        messageDigest.update(key.toByteArray(Key.CHARSET))
    }
}
