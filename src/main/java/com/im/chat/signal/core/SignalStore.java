/*
 * Per-account in-memory cache for Signal protocol state: sessions, identity keys and key pairs,
 * verification flags, prekey ids, signed prekeys, and sender key records and counters. It also
 * holds size-bounded LRU caches of addresses, sender key names and group codecs. getInstance hands
 * out one store per account id. The put and get pairs are map accessors whose string keys are
 * built from address or name fields, so a get finds an entry only if built from the same fields as
 * its put. clearAll resets everything, and setItems replaces a list of key pair rows and rebuilds
 * two indexes over it.
 */
package com.im.chat.signal.core;

import android.util.LruCache;

import com.zenlenix.database.KeyPairRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.groups.SenderKeyName;
import org.whispersystems.libsignal.groups.state.SenderKeyRecord;
import org.whispersystems.libsignal.protocol.SignalProtos;
import org.whispersystems.libsignal.state.SessionRecord;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.Pair;

/**
 * @Description：内存缓存管理
 */
public class SignalStore {
    /**
     * Keyed by account id. Nothing in this class removes entries, so each account's store stays
     * registered once created.
     */
    private static final Map<Long, SignalStore> instances = new ConcurrentHashMap<>();

    private final long accountId;
    private final Map<String, SessionRecord> sessions;
    private final Map<String, Boolean> verifiedStates;
    private final Map<String, IdentityKey> identityKeys;
    /**
     * These LRU caches hold at most 31, 63 and 31 entries, each counting as 1 by default, and
     * evict the least recently used entry beyond that.
     */
    private final LruCache<String, SenderKeyName> senderKeyNameCache;
    private final LruCache<String, SignalProtocolAddress> addressCache;
    private final LruCache<SenderKeyName, GroupMessageCodec> cipherCache;
    private final Map<String, IdentityKeyPair> identityKeyPairs;
    private final Map<String, SignalProtos.KeyId> preKeyIds;
    private final Map<String, SenderKeyRecord> senderKeyRecords;
    /**
     * Each pair holds a key id and an iv, as put by putSenderKeyCounter, keyed by the caller's
     * sender key name string.
     */
    private final Map<String, Pair<Long, Long>> senderKeyCounters;
    private final Map<SignalProtos.KeyId, SignedPreKeyRecord> signedPreKeys;
    private final AtomicBoolean running = new AtomicBoolean();
    /**
     * Indexes rebuilt by setItems: itemsById by the row's type field, itemsByKey by nonzero owner
     * id.
     */
    private final Map<Integer, KeyPairRow> itemsById = new ConcurrentHashMap<>();
    private final Map<Long, KeyPairRow> itemsByKey = new ConcurrentHashMap<>();
    private final List<KeyPairRow> items = new ArrayList<>();


    private SignalStore(long accountId) {
        this.accountId = accountId;
        sessions = new ConcurrentHashMap<>(48);
        verifiedStates = new ConcurrentHashMap<>();
        identityKeys = new ConcurrentHashMap<>(48);
        senderKeyNameCache = new LruCache<>(31);
        addressCache = new LruCache<>(63);
        cipherCache = new LruCache<>(31);
        identityKeyPairs = new ConcurrentHashMap<>(10);
        preKeyIds = new ConcurrentHashMap<>(8);
        senderKeyRecords = new ConcurrentHashMap<>(50);
        senderKeyCounters = new ConcurrentHashMap<>();
        signedPreKeys = new ConcurrentHashMap<>();
    }

    /**
     * Double-checked creation: the unlocked get skips locking once a store exists, and the recheck
     * under the class lock means only one store is created per account id.
     */
    public static SignalStore getInstance(long accountId) {
        if (instances.get(accountId) == null) {
            synchronized (SignalStore.class) {
                if (instances.get(accountId) == null) {
                    instances.put(accountId, new SignalStore(accountId));
                }
            }
        }
        return instances.get(accountId);
    }

    void putSenderKeyCounter(String senderKeyNameStr, long senderKeyId, long iv) {
        putSenderKeyCounterPair(senderKeyNameStr, new Pair<>(senderKeyId, iv));
    }

    void putSenderKeyCounterPair(String senderKeyNameStr, Pair<Long, Long> pair) {
        senderKeyCounters.put(senderKeyNameStr, pair);
    }

    void putCipher(SenderKeyName senderKeyName, GroupMessageCodec cipher) {
        cipherCache.put(senderKeyName, cipher);
    }

    void putSignedPreKey(SignalProtos.KeyId key, SignedPreKeyRecord signedPreKeyRecord) {
        signedPreKeys.put(key, signedPreKeyRecord);
    }

    void putVerified(String key, boolean trusted) {
        verifiedStates.put(key, trusted);
    }

    void putIdentityKey(String key, IdentityKey identityKey) {
        identityKeys.put(key, identityKey);
    }

    void putIdentityKeyPair(SignalProtocolAddress key, IdentityKeyPair identityKeyPair) {
        // Keyed by uid and device id only, joined with an underscore, so addresses that differ
        // only in iv share one key pair. For example, uid 42 and device 1 give 42_1.
        String name = (key.getUid() + "_" + key.getDeviceId()).intern();
        identityKeyPairs.put(name, identityKeyPair);
    }

    void putPreKeyId(SignalProtocolAddress key, SignalProtos.KeyId keyId) {
        // Prekey ids include the iv: uid 42, device 1 and iv 3 give 42-1-3, so each iv has its own
        // entry.
        String name = (key.getUid() + "-" + key.getDeviceId() + "-" + key.getIv()).intern();
        preKeyIds.put(name, keyId);
    }

    void putSenderKeyRecord(SenderKeyName key, SenderKeyRecord record) {
        senderKeyRecords.put(key.serialize(), record);
    }

    void putSession(SignalProtocolAddress key, SessionRecord session) {
        sessions.put(key.toSessionString(), session);
    }

    /**
     * Only flips running from true to false; a store that was never started stays false.
     */
    public void stop() {
        running.compareAndSet(true, false);
    }

    /**
     * Empties every cache and index and resets running. The store stays in instances, so
     * getInstance still returns this same object, now empty.
     */
    public void clearAll() {
        sessions.clear();
        verifiedStates.clear();
        identityKeys.clear();
        senderKeyNameCache.evictAll();
        addressCache.evictAll();
        cipherCache.evictAll();
        identityKeyPairs.clear();
        preKeyIds.clear();
        senderKeyRecords.clear();
        senderKeyCounters.clear();
        signedPreKeys.clear();
        running.set(false);
        items.clear();
        itemsByKey.clear();
        itemsById.clear();
    }

    public SignalProtocolAddress getAddress(long userId, long deviceId, long iv) {
        // Cached under userId-deviceId-iv, for example 42-1-3. Repeated lookups return the cached
        // instance until it is evicted from the 63-entry LRU.
        String addrName = (userId + "-" + deviceId + "-" + iv).intern();
        SignalProtocolAddress address = addressCache.get(addrName);
        if (address == null) {
            address = new SignalProtocolAddress(userId, deviceId, iv);
            addressCache.put(addrName, address);
        }
        return address;
    }

    public SenderKeyName getSenderKeyName(String groupId, long iv) {
        // Cached under groupId-iv, so group g7 with iv 2 is stored as g7-2.
        String name = (groupId + "-" + iv).intern();
        SenderKeyName senderKeyName = senderKeyNameCache.get(name);
        if (senderKeyName == null) {
            senderKeyName = new SenderKeyName(groupId, iv);
            senderKeyNameCache.put(name, senderKeyName);
        }
        return senderKeyName;
    }

    void removeSession(SignalProtocolAddress address) {
        sessions.remove(address.toSessionString());
    }

    /**
     * Returns the internal list itself, so caller changes alter the store's items without updating
     * the two indexes.
     */
    List<KeyPairRow> getItems() {
        return items;
    }

    IdentityKey getIdentityKey(String name) {
        return identityKeys.get(name);
    }

    Pair<Long, Long> getSenderKeyCounter(String senderKeyNameStr) {
        return senderKeyCounters.get(senderKeyNameStr);
    }

    GroupMessageCodec getCipher(SenderKeyName senderKeyName) {
        return cipherCache.get(senderKeyName);
    }

    IdentityKeyPair getIdentityKeyPair(SignalProtocolAddress key) {
        String name = (key.getUid() + "_" + key.getDeviceId()).intern();
        return identityKeyPairs.get(name);
    }

    SignalProtos.KeyId getPreKeyId(SignalProtocolAddress key) {
        String name = (key.getUid() + "-" + key.getDeviceId() + "-" + key.getIv()).intern();
        return preKeyIds.get(name);
    }

    SenderKeyRecord getSenderKeyRecord(SenderKeyName senderKeyName) {
        return senderKeyRecords.get(senderKeyName.serialize());
    }

    SessionRecord getSession(SignalProtocolAddress address) {
        return sessions.get(address.toSessionString());
    }

    SignedPreKeyRecord getSignedPreKey(SignalProtos.KeyId keyId) {
        return signedPreKeys.get(keyId);
    }

    Boolean isVerified(String key) {
        return verifiedStates.get(key);
    }

    /**
     * Returns true only for the call that moves running from false to true, so of several
     * concurrent callers exactly one succeeds.
     */
    public boolean start() {
        return running.compareAndSet(false, true);
    }

    boolean containsItemId(int keyId) {
        return itemsById.containsKey(keyId);
    }

    boolean containsItemKey(long uid) {
        return itemsByKey.containsKey(uid);
    }

    public void init() {

    }

    /**
     * Copies the rows into the internal list, then rebuilds both indexes from scratch. With
     * duplicate types or owner ids the later row wins, and rows with owner id 0 are indexed only
     * by type.
     */
    void setItems(List<KeyPairRow> items) {
        this.items.clear();
        this.items.addAll(items);
        itemsById.clear();
        itemsByKey.clear();

        for (KeyPairRow item : items) {
            itemsById.put(item.type, item);

            if (item.getOwnerId() != 0L) {
                itemsByKey.put(item.getOwnerId(), item);
            }
        }
    }
}
