/*
 * Symmetric helpers for poll comments. Strings are converted to and from UTF-8 bytes and run
 * through an AES-CBC cipher that AesUtils builds from a caller-supplied key. Exceptions are logged
 * and turned into null.
 */
package com.im.chat.signal

import android.text.TextUtils
import com.zenlenix.utils.AesUtils
import com.zenlenix.utils.LogUtils
import java.security.SecureRandom

object SignalPollCrypto {
    private val TAG = "SignalPoll"

    @JvmStatic
    fun generateRandomBytes(): ByteArray {
        // Returns 16 bytes from SecureRandom; a new generator is created on each call.
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes
    }

    @JvmStatic
    fun decryptPollComment(content: ByteArray, key: ByteArray): String? {
        return try {
            val cipher = AesUtils.getCbcDecryptCipher(key)
            val decode = cipher.doFinal(content)
            String(decode)
        } catch (e: java.lang.Exception) {
            LogUtils.error(TAG, "SignalManager->decryptPollComment: " + e.message)
            null
        }
    }

    @JvmStatic
    fun encryptPollComment(content: String, key: ByteArray): ByteArray? {
        return try {
            // Empty text returns null before any encryption, which looks the same to the caller as
            // a failure.
            if (TextUtils.isEmpty(content)) return null
            encryptBytes(content.toByteArray(), key)
        } catch (e: java.lang.Exception) {
            LogUtils.error(TAG, "SignalManager->encryptPollComment: " + e.message)
            null
        }
    }

    /**
     * Byte-level core of encryptPollComment. The output can only be read back by
     * decryptPollComment with the same key.
     */
    fun encryptBytes(content: ByteArray, key: ByteArray): ByteArray? {
        return try {
            val cipher = AesUtils.getCbcEncryptCipher(key)
            val encode = cipher.doFinal(content)
            encode
        } catch (e: java.lang.Exception) {
            LogUtils.error(TAG, "SignalManager->encryptPollComment: " + e.message)
            null
        }
    }
}
