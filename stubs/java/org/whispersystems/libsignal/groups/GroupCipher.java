// Stand-in for the modified libsignal the app was written against: the fork's group cipher base,
// whose subclasses reach the store and name and derive message keys for any iteration from the
// state's chain key (served SenderChainKey/SenderMessageKey do the key derivation). Messages use
// AES-CBC with the message key's cipher key and iv.
package org.whispersystems.libsignal.groups;

import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.libsignal.groups.ratchet.SenderMessageKey;
import org.whispersystems.libsignal.groups.state.SenderKeyRecord;
import org.whispersystems.libsignal.groups.state.SenderKeyStore;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GroupCipher {
    protected final SenderKeyStore senderKeyStore;
    protected final SenderKeyName senderKeyId;

    public GroupCipher(SenderKeyStore senderKeyStore, SenderKeyName senderKeyId) {
        this.senderKeyStore = senderKeyStore;
        this.senderKeyId = senderKeyId;
    }

    protected SenderMessageKey getSenderKey(SenderKeyRecord record, long iteration) throws InvalidKeyIdException, InvalidMessageException {
        SenderMessageKey key = record.getSenderKeyState().removeSenderMessageKey(iteration, true);
        if (key == null) {
            throw new InvalidMessageException("No message key for iteration " + iteration);
        }
        return key;
    }

    protected byte[] getPlainText(byte[] iv, byte[] key, byte[] ciphertext) throws InvalidMessageException {
        try {
            return cipher(Cipher.DECRYPT_MODE, iv, key).doFinal(ciphertext);
        } catch (Exception e) {
            throw new InvalidMessageException(e);
        }
    }

    protected byte[] getCipherText(byte[] iv, byte[] key, byte[] plaintext) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, iv, key).doFinal(plaintext);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Cipher cipher(int mode, byte[] iv, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
