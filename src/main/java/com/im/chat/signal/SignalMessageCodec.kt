/*
 * Encrypts and decrypts message Content with AES-CBC under a per-message key. The key is 32 bytes
 * derived by HKDF from the user's own identity private key and a salt. Only that identity key
 * together with the stored salt can recreate it. For that reason the salt travels beside the
 * ciphertext in EncryptedPayload.
 */
package com.im.chat.signal

import com.zenlenix.utils.AesUtils
import com.im.chat.signal.core.SignalProtocolStoreImpl
import com.im.user.UserConstants
import im.content.Content
import im.content.Text
import java.util.UUID
import org.whispersystems.libsignal.kdf.HKDF

object SignalMessageCodec {
    /**
     * This is libsignal's HKDF for message version 3. Both paths share this instance, so
     * encryption and decryption derive identical keys from the same inputs.
     */
    private val hkdf = HKDF.createFor(3)

    @JvmStatic
    fun decryptContent(currentUid: Long, content: ByteArray?, salt: ByteArray?, version: Int): Content? {
        try {
            if (content == null || salt == null) return null
            //根据version进行解密
            val secrets = hkdf.deriveSecrets(
                SignalProtocolStoreImpl.getInstance(currentUid).ownIdentityKeyPair.privateKey.serialize(),
                salt,
                null,
                32
            )
            val decryptBytes = AesUtils.decryptCbc(content, secrets, UserConstants.ENCODED_BYTES)
                ?: return null
            // Version 2 payloads are serialized Content. Any other version is raw text, decoded as
            // UTF-8 and wrapped in a Text content.
            return if (version == 2) { //内容通过Content编码
                Content.parseFrom(decryptBytes)
            } else { //内容通过Text编码
                val content =
                    Content.newBuilder().setText(Text.newBuilder().setText(String(decryptBytes)))
                        .build()
                content
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * content payload加密
     *
     * @return [密文, Salt]
     */
    @JvmStatic
    fun encryptContent(currentUid: Long, content: Content?): EncryptedPayload? {
        try {
            if (content == null) return null
            // A fresh salt is made on every call from the 36-character text form of a random UUID,
            // so each message gets its own key.
            val salt = UUID.randomUUID().toString().toByteArray()
            val secrets = hkdf.deriveSecrets(
                SignalProtocolStoreImpl.getInstance(currentUid).ownIdentityKeyPair.privateKey.serialize(),
                salt,
                null,
                32
            )
            val encryptContent = AesUtils.encryptCbc(
                content!!.toByteArray(),
                secrets,
                UserConstants.ENCODED_BYTES
            )
            return if (encryptContent == null) null else EncryptedPayload(encryptContent, salt)
        } catch (e: java.lang.Exception) {
            return null
        }
    }

    class EncryptedPayload(var content: ByteArray, var salt: ByteArray)

}
