/*
 * Encrypts and decrypts 1:1 device messages by running libsignal's SessionBuilder and
 * SessionCipher over LocalStores, a view of the account-wide SignalProtocolStoreImpl fixed to one
 * local address. encrypt2 builds a session from the remote key bundle only when the view reports
 * none, then encrypts. decrypt resolves both addresses from the message through SignalStore and
 * tries the prekey message form before the plain one. The view turns libsignal's int prekey and
 * signed prekey ids into KeyIds of the local user and device, while sessions and identities pass
 * through keyed by the remote address.
 */
package com.im.chat.signal.core;

import java.util.List;

import im.DeviceMessage;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.libsignal.InvalidVersionException;
import org.whispersystems.libsignal.SessionBuilder;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.protocol.CiphertextMessage;
import org.whispersystems.libsignal.protocol.PreKeySignalMessage;
import org.whispersystems.libsignal.protocol.SignalMessage;
import org.whispersystems.libsignal.protocol.SignalProtos;
import org.whispersystems.libsignal.state.IdentityKeyStore;
import org.whispersystems.libsignal.state.PreKeyBundle;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.PreKeyStore;
import org.whispersystems.libsignal.state.SessionRecord;
import org.whispersystems.libsignal.state.SessionStore;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyStore;
import org.whispersystems.libsignal.util.KeyIdUtil;

/**
 * 1:1 device message encryption with the libsignal session builder and cipher. The account's
 * store keys prekeys by (user, device, version); the cipher's int prekey ids are those versions on
 * the local device.
 */
public class SessionCipherUtil {

    /**
     * Encrypts for the remote device, building the session from its key bundle first when there
     * is none yet.
     */
    public static CiphertextMessage encrypt2(SignalProtocolAddress local, SignalProtocolAddress remote, PreKeyBundle bundle,
                                             SignalProtocolStoreImpl store, byte[] plaintext) throws Exception {
        // The view is fixed to the local address, so the prekey lookups made while building and
        // encrypting resolve to this device's keys.
        LocalStores stores = new LocalStores(store, local);
        // A record without a sender chain counts as no session and is built from the bundle; an
        // existing session is reused and the bundle is ignored.
        if (!stores.containsSession(remote)) {
            // process checks the bundle and stores the new session through the view's storeSession
            // before the cipher reads it; its exceptions, such as an untrusted identity, reach the
            // caller.
            new SessionBuilder(stores, stores, stores, stores, remote).process(bundle);
        }
        // Yields a prekey message while the session is still unacknowledged by the remote side,
        // otherwise a plain message.
        return new SessionCipher(stores, stores, stores, stores, remote).encrypt(plaintext);
    }

    /**
     * Decrypts a device message sent to this account's device by the message's source device.
     */
    public static byte[] decrypt(long uid, DeviceMessage message) throws Exception {
        SignalStore cache = SignalStore.getInstance(uid);
        // Target fields of the message describe this device and source fields the sender, each
        // resolved from user, device and iv through the account cache.
        SignalProtocolAddress local = cache.getAddress(message.getTargetUser(), message.getTargetDevice(), message.getTargetIv());
        SignalProtocolAddress remote = cache.getAddress(message.getSourceUser(), message.getSourceDevice(), message.getSourceIv());
        LocalStores stores = new LocalStores(SignalProtocolStoreImpl.getInstance(uid), local);
        SessionCipher cipher = new SessionCipher(stores, stores, stores, stores, remote);
        byte[] content = message.getContent().toByteArray();
        PreKeySignalMessage preKeyMessage;
        try {
            // Tried first because a prekey message also carries what is needed to build the
            // session; content that does not parse as one falls back to a plain SignalMessage.
            preKeyMessage = new PreKeySignalMessage(content);
        } catch (InvalidMessageException | InvalidVersionException e) {
            // Parse or decryption failures of the plain form propagate to the caller.
            return cipher.decrypt(new SignalMessage(content));
        }
        return cipher.decrypt(preKeyMessage);
    }

    /**
     * The account's store as seen from one of its devices.
     */
    private static class LocalStores implements IdentityKeyStore, PreKeyStore, SessionStore, SignedPreKeyStore {
        private final SignalProtocolStoreImpl store;
        private final SignalProtocolAddress local;

        LocalStores(SignalProtocolStoreImpl store, SignalProtocolAddress local) {
            this.store = store;
            this.local = local;
        }

        /**
         * Turns libsignal's int id into the store's key: with local user 42 and device 2, id 7
         * becomes KeyIdUtil.createKeyId(42, 2, 7).
         */
        private SignalProtos.KeyId localKeyId(int version) {
            return KeyIdUtil.createKeyId(local.getUid(), local.getDeviceId(), version);
        }

        @Override
        public IdentityKeyPair getIdentityKeyPair() {
            return store.getIdentityKeyPair(local);
        }

        @Override
        public int getLocalRegistrationId() {
            // The stored KeyId's version serves as the registration id; when none is stored, the
            // default KeyId gives 0.
            return (int) store.getLocalRegistrationId(local).getVersion();
        }

        @Override
        public boolean saveIdentity(SignalProtocolAddress address, IdentityKey identityKey) {
            // Identities and sessions are keyed by the remote address and pass through unchanged.
            return store.saveIdentity(address, identityKey);
        }

        @Override
        public boolean isTrustedIdentity(SignalProtocolAddress address, IdentityKey identityKey, Direction direction) {
            return store.isTrustedIdentity(address, identityKey, direction);
        }

        @Override
        public IdentityKey getIdentity(SignalProtocolAddress address) {
            return store.loadIdentity(address);
        }

        @Override
        public PreKeyRecord loadPreKey(int preKeyId) throws InvalidKeyIdException {
            // Every int-id prekey and signed prekey call goes through localKeyId, so only this
            // device's keys are reached.
            return store.loadPreKey(localKeyId(preKeyId));
        }

        @Override
        public void storePreKey(int preKeyId, PreKeyRecord record) {
            store.storePreKey(localKeyId(preKeyId), record);
        }

        @Override
        public boolean containsPreKey(int preKeyId) {
            return store.containsPreKey(localKeyId(preKeyId));
        }

        @Override
        public void removePreKey(int preKeyId) {
            store.removePreKey(localKeyId(preKeyId));
        }

        @Override
        public SessionRecord loadSession(SignalProtocolAddress address) {
            return store.loadSession(address);
        }

        @Override
        public List<Integer> getSubDeviceSessions(String name) {
            return store.getSubDeviceSessions(name);
        }

        @Override
        public void storeSession(SignalProtocolAddress address, SessionRecord record) {
            store.storeSession(address, record);
        }

        /**
         * Looks through the store's cache, where a new session is kept until it is written.
         */
        @Override
        public boolean containsSession(SignalProtocolAddress address) {
            return store.loadSession(address).getSessionState().hasSenderChain();
        }

        @Override
        public void deleteSession(SignalProtocolAddress address) {
            store.deleteSession(address);
        }

        @Override
        public void deleteAllSessions(String name) {
            store.deleteAllSessions(name);
        }

        @Override
        public SignedPreKeyRecord loadSignedPreKey(int signedPreKeyId) throws InvalidKeyIdException {
            return store.loadSignedPreKey(localKeyId(signedPreKeyId));
        }

        @Override
        public void storeSignedPreKey(int signedPreKeyId, SignedPreKeyRecord record) {
            store.storeSignedPreKey(localKeyId(signedPreKeyId), record);
        }

        @Override
        public boolean containsSignedPreKey(int signedPreKeyId) {
            return store.containsSignedPreKey(localKeyId(signedPreKeyId));
        }

        @Override
        public void removeSignedPreKey(int signedPreKeyId) {
            store.removeSignedPreKey(localKeyId(signedPreKeyId));
        }

        @Override
        public SignedPreKeyRecord loadSignedPreKey(SignalProtos.KeyId id) throws InvalidKeyIdException {
            // The KeyId overloads use the id as given, without fixing it to the local device.
            return store.loadSignedPreKey(id);
        }

        @Override
        public List<SignedPreKeyRecord> loadSignedPreKeys() {
            return store.loadSignedPreKeys();
        }

        @Override
        public void storeSignedPreKey(SignalProtos.KeyId id, SignedPreKeyRecord record) {
            store.storeSignedPreKey(id, record);
        }

        @Override
        public boolean containsSignedPreKey(SignalProtos.KeyId id) {
            return store.containsSignedPreKey(id);
        }

        @Override
        public void removeSignedPreKey(SignalProtos.KeyId id) {
            store.removeSignedPreKey(id);
        }
    }
}
