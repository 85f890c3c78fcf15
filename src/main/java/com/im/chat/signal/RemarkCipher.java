/*
 * Encrypts and decrypts remark text with an AES-CBC key that HKDF derives from the account's own
 * identity private key and a salt. Encryption returns the ciphertext paired with its salt, and
 * decryption needs that same salt under the same account, because a different salt or identity key
 * derives a different key. Failures return null instead of throwing.
 */
package com.im.chat.signal;

import android.util.Base64;

import com.zenlenix.utils.AesUtils;
import com.zenlenix.utils.LogUtils;
import com.im.chat.signal.core.SignalProtocolStoreImpl;
import com.im.user.UserConstants;

import java.util.UUID;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.kdf.HKDF;

public class RemarkCipher {


    private static final String TAG = "c0";
    /**
     * HKDF version 3, shared by both methods, so encryption and decryption derive the same key
     * from the same salt.
     */
    private static final HKDF hkdf = HKDF.createFor(3);

    /**
     * 使用自己的身份私钥和传入的随机盐派生密钥，加密详细信息。
     *
     * @param accountId 账户ID
     * @param info      详细信息
     * @param salt      随机盐，为空时随机生成
     * @return 密文与随机盐
     */
    public static SignalManager.RootKeyPair encryptRemarkContent(long accountId, byte[] info, byte[] salt) {
        if (info == null) return null;

        if (salt == null) {
            // A random UUID string gives a 36-byte ASCII salt; the caller must keep the returned
            // salt to decrypt later.
            salt = UUID.randomUUID().toString().getBytes();
        }
        try {
            IdentityKeyPair managerIdentityKeyPair = SignalProtocolStoreImpl.getInstance(accountId).getOwnIdentityKeyPair();
            // The 32 derived bytes are the AES key; no info input is passed to HKDF.
            byte[] rootKeyBytes = hkdf.deriveSecrets(managerIdentityKeyPair.getPrivateKey().serialize(), salt, null, 32);
            byte[] infoBytes = AesUtils.encryptCbc(info, rootKeyBytes, UserConstants.ENCODED_BYTES);
            if (infoBytes == null) return null;
            return new SignalManager.RootKeyPair(infoBytes, salt);
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * 使用自己的身份私钥和随机盐派生密钥，再用该密钥解密详细信息。
     * decrypt base info use managers privateKey
     *
     * @param accountId   账户ID
     * @param cryptedInfo 详细信息密文
     * @param salt        随机盐
     * @return 详细内容字符串
     */
    public static String decryptRemarkContent(long accountId, byte[] cryptedInfo, byte[] salt) {
        if (cryptedInfo == null || salt == null) return null;
        // Empty ciphertext returns null before any key is derived.
        if (cryptedInfo.length == 0) return null;
        try {
            IdentityKeyPair managerIdentityKeyPair = SignalProtocolStoreImpl.getInstance(accountId).getOwnIdentityKeyPair();
            byte[] rootKeyBytes = hkdf.deriveSecrets(managerIdentityKeyPair.getPrivateKey().serialize(), salt, null, 32);
            byte[] dataForBytes = AesUtils.decryptCbc(cryptedInfo, rootKeyBytes, UserConstants.ENCODED_BYTES);
            if (dataForBytes == null) return null;
            // Bytes are decoded with the platform default charset.
            String dataString = new String(dataForBytes);
            return dataString;
        } catch (Exception e) {
            // On failure, the ciphertext and salt are logged in Base64 and null is returned.
            LogUtils.error(TAG, "decryptRemarkContent content: " + Base64.encodeToString(cryptedInfo, Base64.NO_WRAP) + "\nsalt: " + Base64.encodeToString(salt, Base64.NO_WRAP));
        }
        return null;

    }
}
