// Stand-in for the modified libsignal the app was written against: the fork's store, whose
// prekeys and registration ids are SignalProtos.KeyId values and whose own identity key pair is
// looked up per address. The served 2.8.1 session builder and cipher reach it through an adapter
// (com.im.chat.signal.core.SessionCipherUtil).
package org.whispersystems.libsignal.state;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.protocol.SignalProtos;

import java.util.List;

public interface SignalProtocolStore extends SignedPreKeyStore {
    IdentityKeyPair getIdentityKeyPair(SignalProtocolAddress address);

    SignalProtos.KeyId getLocalRegistrationId(SignalProtocolAddress address);

    boolean saveIdentity(SignalProtocolAddress address, IdentityKey identityKey);

    boolean isTrustedIdentity(SignalProtocolAddress address, IdentityKey identityKey, IdentityKeyStore.Direction direction);

    PreKeyRecord loadPreKey(SignalProtos.KeyId id) throws InvalidKeyIdException;

    void storePreKey(SignalProtos.KeyId id, PreKeyRecord record);

    boolean containsPreKey(SignalProtos.KeyId id);

    void removePreKey(SignalProtos.KeyId id);

    SessionRecord loadSession(SignalProtocolAddress address);

    List<Integer> getSubDeviceSessions(String name);

    void storeSession(SignalProtocolAddress address, SessionRecord record);

    boolean containsSession(SignalProtocolAddress address);

    void deleteSession(SignalProtocolAddress address);

    void deleteAllSessions(String name);
}
