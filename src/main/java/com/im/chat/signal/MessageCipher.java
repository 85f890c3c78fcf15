/*
 * Encrypts and decrypts message content with AES-CBC, using a 32-byte key derived by HKDF from the
 * user's own identity private key and a per-message salt. encryptContent creates a random salt and
 * returns it alongside the ciphertext. decryptContent needs that same salt to derive the same key.
 * Every failure returns null rather than throwing.
 */
package com.im.chat.signal;

import com.zenlenix.utils.AesUtils;
import com.im.chat.signal.core.SignalProtocolStoreImpl;
import com.im.user.UserConstants;

import im.content.Content;
import im.content.Text;

import java.util.UUID;

import org.whispersystems.libsignal.kdf.HKDF;

public class MessageCipher {

    /**
     * Version 3 selects libsignal's HKDFv3 derivation, and both methods share this instance so
     * that they derive keys identically.
     */
    private static final HKDF hkdf = HKDF.createFor(3);

    /**
     * 解密SignalMessage
     * @param ciphertext 消息密文
     * @param salt       用于派生密钥的盐
     */
    static Content decryptContent(long uid, byte[] ciphertext, byte[] salt, int contentType) {
        if (ciphertext == null || salt == null) return null;
        try {
            SignalProtocolStoreImpl protocolStore = SignalProtocolStoreImpl.getInstance(uid);
            // The private key serves as input key material, with no info bytes; this call must
            // stay identical to the one in encryptContent or decryption yields garbage or null.
            byte[] keyMaterial = hkdf.deriveSecrets(protocolStore.getOwnIdentityKeyPair().getPrivateKey().serialize(), salt, null, 32);
            byte[] data = AesUtils.decryptCbc(ciphertext, keyMaterial, UserConstants.ENCODED_BYTES);
            if (data == null) return null;
            // Type 2 means the plaintext is a serialized Content; any other type treats the bytes
            // as text in the platform default charset.
            if (contentType == 2) {
                return Content.parseFrom(data);
            } else {
                return Content.newBuilder().setText(Text.newBuilder().setText(new String(data))).build();
            }
        } catch (Exception e) {
            // A missing store, bad padding or a protobuf parse error all end here,
            // indistinguishable from null input.
            return null;
        }
    }

    /**
     * 加密SignalMessage
     * @param messageContent 消息内容
     */
    static SignalManager.MessageKeyPair encryptContent(long uid, Content messageContent) {
        if (messageContent == null) return null;
        // The salt is the bytes of a random 36-character UUID string, so each message gets a fresh
        // key.
        byte[] salt = UUID.randomUUID().toString().getBytes();
        try {
            SignalProtocolStoreImpl protocolStore = SignalProtocolStoreImpl.getInstance(uid);
            byte[] keyMaterial = hkdf.deriveSecrets(protocolStore.getOwnIdentityKeyPair().getPrivateKey().serialize(), salt, null, 32);
            // The whole Content is serialized, so the receiver must decrypt with contentType 2 to
            // get it back intact.
            byte[] ciphertext = AesUtils.encryptCbc(messageContent.toByteArray(), keyMaterial, UserConstants.ENCODED_BYTES);
            if (ciphertext == null) return null;
            return new SignalManager.MessageKeyPair(ciphertext, salt);
        } catch (Exception e) {
            return null;
        }
    }
}
