// Stand-in for the modified libsignal the app was written against: the fork's signed prekey store
// keyed by SignalProtos.KeyId. The served 2.8.1 int-keyed methods stay for the served session
// builder; a store that is handed to it overrides them (see SessionCipherUtil).
package org.whispersystems.libsignal.state;

import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.protocol.SignalProtos;

import java.util.List;

public interface SignedPreKeyStore {
    SignedPreKeyRecord loadSignedPreKey(SignalProtos.KeyId id) throws InvalidKeyIdException;

    List<SignedPreKeyRecord> loadSignedPreKeys();

    void storeSignedPreKey(SignalProtos.KeyId id, SignedPreKeyRecord record);

    boolean containsSignedPreKey(SignalProtos.KeyId id);

    void removeSignedPreKey(SignalProtos.KeyId id);

    default SignedPreKeyRecord loadSignedPreKey(int signedPreKeyId) throws InvalidKeyIdException {
        throw new InvalidKeyIdException("No signed prekey " + signedPreKeyId);
    }

    default void storeSignedPreKey(int signedPreKeyId, SignedPreKeyRecord record) {
        throw new UnsupportedOperationException("Signed prekeys are stored by KeyId");
    }

    default boolean containsSignedPreKey(int signedPreKeyId) {
        return false;
    }

    default void removeSignedPreKey(int signedPreKeyId) {
    }
}
