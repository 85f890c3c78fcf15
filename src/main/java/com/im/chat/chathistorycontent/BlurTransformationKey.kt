/*
 * Holds the key text, encoded once with Glide's Key.CHARSET, that BlurTransformation2 writes into
 * its disk cache digest; each call returns the same array.
 */
package com.im.chat.chathistorycontent

import com.bumptech.glide.load.Key

object BlurTransformationKey {

    private const val keyString = "com.im.chat.chathistorycontent.BlurTransformation"

    private val keyBytes = keyString.toByteArray(Key.CHARSET)

    fun getKeyBytes(): ByteArray {
        return keyBytes
    }
}
