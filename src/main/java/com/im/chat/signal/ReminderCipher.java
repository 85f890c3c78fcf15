/*
 * Encrypts and decrypts reminder content in a lazily created singleton, using an AES-CBC key that
 * HKDF derives from the account's identity private key and a salt. Encryption hands back the
 * ciphertext with its salt in a ChainKeyPair; decryption needs that salt and parses the plaintext
 * as a ReminderContent protobuf. Errors are logged and give null.
 */
package com.im.chat.signal;

import android.util.Base64;

import com.zenlenix.utils.AesUtils;
import com.zenlenix.utils.LogUtils;
import com.im.chat.signal.core.SignalProtocolStoreImpl;
import com.im.user.UserConstants;

import im.content.ReminderContent;

import java.util.UUID;

import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.kdf.HKDF;

public class ReminderCipher {


    private static final String TAG = "d0";
    private final HKDF hkdf = HKDF.createFor(3);
    /**
     * volatile lets the double-checked getInstance hand other threads a fully built instance.
     */
    private static volatile ReminderCipher instance;

    private ReminderCipher() {
    }

    public static ReminderCipher getInstance() {
        if (instance == null) {
            synchronized (ReminderCipher.class) {
                if (instance == null) {
                    instance = new ReminderCipher();
                }
            }
        }
        return instance;
    }


    SignalManager.ChainKeyPair encryptReminderContent(long accountId, byte[] info) {
        // Passing a null salt makes the next method draw a fresh random one.
        return encryptReminderContentWithSalt(accountId, info, null);
    }

    SignalManager.ChainKeyPair encryptReminderContentWithSalt(long accountId, byte[] info, byte[] salt) {
        if (info == null) return null;

        if (salt == null) {
            // A random UUID string gives 36 ASCII bytes of salt, returned with the ciphertext so
            // it can be decrypted later.
            salt = UUID.randomUUID().toString().getBytes();
        }
        try {
            IdentityKeyPair managerIdentityKeyPair = SignalProtocolStoreImpl.getInstance(accountId).getOwnIdentityKeyPair();
            // 32 bytes derived exactly as in decryption, so the same account and salt give the
            // same key.
            byte[] rootKeyBytes = hkdf.deriveSecrets(managerIdentityKeyPair.getPrivateKey().serialize(), salt, null, 32);
            byte[] infoBytes = AesUtils.encryptCbc(info, rootKeyBytes, UserConstants.ENCODED_BYTES);
            if (infoBytes == null) return null;
            return new SignalManager.ChainKeyPair(infoBytes, salt);
        } catch (Exception e) {
            LogUtils.error(TAG, "encryptReminderContent failed: " + e);
        }
        return null;
    }

    ReminderContent decryptReminderContent(long accountId, byte[] cryptedChainKey, byte[] salt) {
        // Unlike remark decryption, empty ciphertext is not rejected here and goes on to
        // decryptCbc.
        if (cryptedChainKey == null || salt == null) return null;
        try {
            IdentityKeyPair managerIdentityKeyPair = SignalProtocolStoreImpl.getInstance(accountId).getOwnIdentityKeyPair();
            byte[] rootKeyBytes = hkdf.deriveSecrets(managerIdentityKeyPair.getPrivateKey().serialize(), salt, null, 32);
            byte[] dataForBytes = AesUtils.decryptCbc(cryptedChainKey, rootKeyBytes, UserConstants.ENCODED_BYTES);
            if (dataForBytes == null) return null;
            // Bytes that are not a valid ReminderContent throw, and the catch below turns that
            // into null.
            ReminderContent reminderContent = ReminderContent.parseFrom(dataForBytes);
            return reminderContent;
        } catch (Exception e) {
            LogUtils.error(TAG, "decryptReminderContent content: " + Base64.encodeToString(cryptedChainKey, Base64.NO_WRAP) + "\nsalt: " + Base64.encodeToString(salt, Base64.NO_WRAP));
        }
        return null;

    }
}
