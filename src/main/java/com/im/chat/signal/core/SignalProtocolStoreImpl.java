/*
 * Keeps one Signal protocol store per account uid. It answers library lookups from the in-memory
 * SignalStore cache first and falls back to the per-kind database stores, caching what it finds.
 * Identity keys and sessions go into the cache at once and into pending maps. A PendingFlusher,
 * posted about one second later on a dedicated background thread, writes each map to the database
 * in one transaction. Pre-key removal and signed pre-key writes are also posted to that thread, so
 * they run in post order after the call returns.
 */
package com.im.chat.signal.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowIdentityKeyStore;
import com.zenlenix.database.SessionKeyRow;
import com.zenlenix.database.KeyPairRow;
import com.zenlenix.utils.LogUtils;
import com.im.user.uinfo.UserInfo;
import com.im.user.uinfo.UserAccountManager2;

import im.UserKeyBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.protocol.SignalProtos;
import org.whispersystems.libsignal.state.IdentityKeyStore;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SessionRecord;
import org.whispersystems.libsignal.state.SignalProtocolStore;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.KeyIdUtil;

public class SignalProtocolStoreImpl implements SignalProtocolStore {
    private static final String TAG = "i";
    private final PreKeyDbStore preKeyStore;
    private final SessionDbStore sessionStore;
    private final SignedPreKeyDbStore signedPreKeyStore;
    private final IdentityDbStore identityStore;
    private final UserInfo userInfo;
    private final long uid;
    /**
     * Handler for the private signal-db thread. Every posted database task and flush runs there
     * one at a time, in post order, off the caller's thread.
     */
    private final Handler handler;
    /**
     * Guards checkKeyAvailability and refreshIdentitiesLocked, so a refresh of the key-pair rows
     * cannot interleave with an availability check.
     */
    private final Object lock = new Object();
    private final Object identityLock = new Object();

    /**
     * Identity keys waiting to be written, keyed by address.toString(). A later save for the same
     * address replaces the earlier entry, so only the newest key is written.
     */
    private final Map<String, IdentityEntry> pendingIdentities = new ConcurrentHashMap<>();
    /**
     * Sessions waiting to be written, keyed by toSessionString(). deleteSession removes its entry
     * so that a queued write for the address is dropped.
     */
    private final Map<String, SessionEntry> pendingSessions = new ConcurrentHashMap<>();

    /**
     * One Runnable reused for every flush. clearCaches also uses it to cancel a scheduled run.
     */
    private final PendingFlusher flusher = new PendingFlusher(pendingIdentities, pendingSessions);
    /**
     * Delay before a flush runs, so saves made within about one second are batched into one
     * transaction per table.
     */
    private static final long DELAY_MS = 1000L;
    /**
     * One store per account uid, created on first use by getInstance. This class never removes
     * entries.
     */
    private static Map<Long, SignalProtocolStoreImpl> INSTANCES = new ConcurrentHashMap<>();
    /**
     * Addresses whose identity key has already been read from the database once. A later cache
     * miss for such an address returns null without querying again, until clearCaches empties this
     * map.
     */
    private final Map<String, Boolean> loadedIdentities = new ConcurrentHashMap<>();


    /**
     * Reloads the cached key-pair rows when they are null or empty, then answers from them:
     * uploadId is tried when positive, otherwise allocId when non-zero. Example: uploadId 0 and
     * allocId 7 skip the first test and return containsItemId(7). Uploading 12 not found with
     * allocId 0 returns false.
     */
    private boolean checkKeyAvailability(long uploadId, int allocId) {
        List<KeyPairRow> items = SignalStore.getInstance(userInfo.getUserId()).getItems();
        if (items == null || items.size() == 0) {
            // The second check under the monitor stops a thread that waited here from reloading
            // rows another thread has just loaded.
            synchronized (this) {
                items = SignalStore.getInstance(userInfo.getUserId()).getItems();
                if (items == null || items.size() == 0) {
                    reloadIdentities();
                }
            }
        }

        if (uploadId > 0 && SignalStore.getInstance(userInfo.getUserId()).containsItemKey(uploadId)) {
            return true;
        } else if (allocId != 0) {
            return SignalStore.getInstance(userInfo.getUserId()).containsItemId(allocId);
        }
        return false;
    }

    // Writes the queued identities and sessions to the database in batches; failed entries are queued again.
    private final class PendingFlusher implements Runnable {
        private final Map<String, IdentityEntry> pendingIdentities;
        private final Map<String, SessionEntry> pendingSessions;
        /**
         * Set while run executes, so scheduleFlush does not post another run meanwhile.
         */
        private boolean flushing;

        PendingFlusher(Map<String, IdentityEntry> identities, Map<String, SessionEntry> sessions) {
            this.pendingIdentities = identities;
            this.pendingSessions = sessions;
        }

        public boolean isFlushing() {
            return flushing;
        }

        @Override
        public void run() {
            flushing = true;
            List<RowIdentityKeyStore> identities = null;
            List<SessionKeyRow> sessions = null;

            if (pendingIdentities.size() > 0) {
                Map<String, IdentityEntry> pending = new HashMap<>();
                try {
                    // Drains the shared queue into a local snapshot. The snapshot is what gets
                    // written, and what gets queued again if the write fails.
                    Iterator<Map.Entry<String, IdentityEntry>> iterator = pendingIdentities.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, IdentityEntry> entry = iterator.next();
                        pending.put(entry.getKey(), entry.getValue());
                        iterator.remove();
                    }
                    identities = new ArrayList<>();
                    for (IdentityEntry entry : pending.values()) {
                        RowIdentityKeyStore store = new RowIdentityKeyStore();
                        // Row columns hold the address parts: owner id from uid, create time from
                        // device id and expire time from iv. The SessionKeyRow below uses the same
                        // layout.
                        store.setOwnerId(entry.address.getUid());
                        store.setCreateTime(entry.address.getDeviceId());
                        store.setExpireTime(entry.address.getIv());
                        store.setKeyData(entry.key.serialize());
                        identities.add(store);
                    }
                    // All identity rows go in one transaction, replacing rows with the same key,
                    // so one failure re-queues the whole snapshot.
                    DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowIdentityKeyStoreDao().insertOrReplaceInTx(identities);
                } catch (Exception e) {
                    // On any failure the snapshot is queued again, except addresses that already
                    // have a newer queued entry, and retried on the next scheduled run.
                    for (Map.Entry<String, IdentityEntry> failed : pending.entrySet()) {
                        pendingIdentities.putIfAbsent(failed.getKey(), failed.getValue());
                    }
                }
            }

            if (pendingSessions.size() > 0) {
                Map<String, SessionEntry> pending = new HashMap<>();
                try {
                    Iterator<Map.Entry<String, SessionEntry>> iterator = pendingSessions.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, SessionEntry> entry = iterator.next();
                        pending.put(entry.getKey(), entry.getValue());
                        iterator.remove();
                    }
                    sessions = new ArrayList<>();
                    for (SessionEntry entry : pending.values()) {
                        SessionKeyRow s = new SessionKeyRow();
                        s.setOwnerId(entry.address.getUid());
                        s.setCreatedAt(entry.address.getDeviceId());
                        s.setUpdatedAt(entry.address.getIv());
                        s.setSessionKey(entry.record.serialize());
                        sessions.add(s);
                    }
                    // Sessions are written in their own transaction after identities, so a failure
                    // here does not undo identities already written.
                    DatabaseHelper.getUserSession(uid, DatabaseHelper.DBCategory.signal.name()).getRowSessionStoreDao().insertOrReplaceInTx(sessions);
                } catch (Exception e) {
                    for (Map.Entry<String, SessionEntry> failed : pending.entrySet()) {
                        pendingSessions.putIfAbsent(failed.getKey(), failed.getValue());
                    }
                }
            }
            // The flag is cleared before the final check so this run's own flag does not block the
            // rescheduling below. Rescheduling covers both re-queued failures and saves made
            // during the run.
            flushing = false;
            if (pendingIdentities.size() > 0 || pendingSessions.size() > 0) scheduleFlush();
        }
    }

    /**
     * Double-checked creation under the class lock gives each uid one store, and so one signal-db
     * thread per uid.
     */
    public static SignalProtocolStoreImpl getInstance(long uid) {
        if (INSTANCES.get(uid) == null) {
            synchronized (SignalProtocolStoreImpl.class) {
                if (INSTANCES.get(uid) == null) {
                    INSTANCES.put(uid, new SignalProtocolStoreImpl(uid));
                }
            }
        }
        return INSTANCES.get(uid);
    }

    /**
     * Private, so instances come only from getInstance. Starts a HandlerThread that this class
     * never quits.
     */
    private SignalProtocolStoreImpl(long uid) {
        this.uid = uid;
        this.preKeyStore = new PreKeyDbStore(uid);
        this.sessionStore = new SessionDbStore(uid);
        this.signedPreKeyStore = new SignedPreKeyDbStore(uid);
        this.identityStore = new IdentityDbStore(uid);
        this.userInfo = UserAccountManager2.getInstance().getUserInfoById(uid);

        HandlerThread handlerThread = new HandlerThread("signal-db");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Runs on the signal-db thread via importKeyBundles. Each bundle's public key, parsed from
     * offset 0, is saved under the address for its user id, device 0 and key version. Because this
     * bypasses saveIdentity, it overwrites any known key. A bundle whose key bytes fail to parse
     * is skipped.
     */
    private void saveIdentityBundles(List<UserKeyBundle> keyBundles) {
        for (UserKeyBundle bundle : keyBundles) {
            SignalProtocolAddress address = SignalStore.getInstance(uid).getAddress(bundle.getUserId(), 0L, bundle.getIkey().getVer());
            try {
                IdentityKey identityKey = new IdentityKey(bundle.getIkey().getPk().toByteArray(), 0);
                saveIdentityInternal(address, identityKey);
            } catch (InvalidKeyException e) {
            }
        }
    }

    private void removePreKeyNow(SignalProtos.KeyId id) {
        preKeyStore.removePreKey(id);
    }

    @Override
    public boolean containsPreKey(SignalProtos.KeyId id) {
        return preKeyStore.containsPreKey(id);
    }

    @Override
    public boolean containsSession(SignalProtocolAddress address) {
        boolean contains = sessionStore.containsSession(address);
        LogUtils.debug("signal--store", "containsSession  : " + contains);
        return contains;
    }

    @Override
    public boolean containsSignedPreKey(SignalProtos.KeyId id) {
        return signedPreKeyStore.containsSignedPreKey(id);
    }

    @Override
    public void deleteAllSessions(String name) {
        sessionStore.deleteAllSessions(name);
    }

    /**
     * Removes the session from the cache, the pending queue and the database, in that order, so a
     * queued write for this address is dropped before the row is deleted.
     */
    @Override
    public void deleteSession(SignalProtocolAddress address) {
        SignalStore.getInstance(uid).removeSession(address);
        pendingSessions.remove(address.toSessionString());
        sessionStore.deleteSession(address);
    }

    /**
     * Null or empty lists are ignored. Otherwise saving happens later on the signal-db thread, so
     * the keys may not be in the cache when this returns.
     */
    public void importKeyBundles(List<UserKeyBundle> keyBundles) {
        if (keyBundles != null && keyBundles.size() != 0) {
            handler.post(() -> saveIdentityBundles(keyBundles));
        }
    }

    /**
     * Cache first, then the identity database store. A found pair is cached. A miss returns null,
     * and the database is asked again on the next call.
     */
    @Override
    public IdentityKeyPair getIdentityKeyPair(SignalProtocolAddress address) {
        IdentityKeyPair ikp = SignalStore.getInstance(uid).getIdentityKeyPair(address);
        if (ikp == null) {
            ikp = identityStore.getIdentityKeyPair(address);
            if (ikp != null) {
                SignalStore.getInstance(uid).putIdentityKeyPair(address, ikp);
            }
        }
        return ikp;
    }

    /**
     * Same cache-then-database lookup, but the database result is cached even when empty. An empty
     * cached id still counts as a miss, so the database is queried again next time.
     */
    @Override
    public SignalProtos.KeyId getLocalRegistrationId(SignalProtocolAddress address) {
        SignalProtos.KeyId id = SignalStore.getInstance(uid).getPreKeyId(address);
        if (KeyIdUtil.isEmpty(id)) {
            id = identityStore.getLocalRegistrationId(address);
            SignalStore.getInstance(uid).putPreKeyId(address, id);
        }
        return id;
    }

    @Override
    public List<Integer> getSubDeviceSessions(String name) {
        return sessionStore.getSubDeviceSessions(name);
    }

    /**
     * This account's own key pair, looked up under the address built from its user id, device and
     * iv.
     */
    public IdentityKeyPair getOwnIdentityKeyPair() {
        return getIdentityKeyPair(SignalStore.getInstance(uid).getAddress(userInfo.getUserId(), userInfo.getDevice(), userInfo.getIv()));
    }

    /**
     * Trust on first use: an address with no known key trusts any key, otherwise only an equal key
     * is trusted. Direction is ignored.
     */
    @Override
    public boolean isTrustedIdentity(SignalProtocolAddress address, IdentityKey identityKey, IdentityKeyStore.Direction direction) {
        IdentityKey trusted = loadIdentity(address);
        return trusted == null || trusted.equals(identityKey);
    }

    public SignalProtos.KeyId getOwnRegistrationId() {
        return getLocalRegistrationId(SignalStore.getInstance(uid).getAddress(userInfo.getUserId(), userInfo.getDevice(), userInfo.getIv()));
    }

    /**
     * Serializes availability checks on lock, the same monitor refreshIdentitiesLocked uses.
     */
    public boolean isKeyAvailable(long uploadId, int allocId) {
        boolean available = false;
        synchronized (lock) {
            available = checkKeyAvailability(uploadId, allocId);
        }
        return available;
    }

    @Override
    public PreKeyRecord loadPreKey(SignalProtos.KeyId id) throws InvalidKeyIdException {
        return preKeyStore.loadPreKey(id);
    }

    @Override
    public SessionRecord loadSession(SignalProtocolAddress address) {
        SessionRecord session = SignalStore.getInstance(uid).getSession(address);
        if (session == null) {
            session = sessionStore.loadSession(address);
            if (session != null) {
                SignalStore.getInstance(uid).putSession(address, session);
            } else {
                session = new SessionRecord();
            }
        }
        return session;
    }

    /**
     * Cache first, then database. A missing row makes signedPreKeyStore throw
     * InvalidKeyIdException, which reaches the caller.
     */
    @Override
    public SignedPreKeyRecord loadSignedPreKey(SignalProtos.KeyId id) throws InvalidKeyIdException {
        SignedPreKeyRecord record = SignalStore.getInstance(uid).getSignedPreKey(id);
        if (record == null) {
            record = signedPreKeyStore.loadSignedPreKey(id);
            if (record != null) SignalStore.getInstance(uid).putSignedPreKey(id, record);
        }
        return record;
    }

    @Override
    public List<SignedPreKeyRecord> loadSignedPreKeys() {
        return signedPreKeyStore.loadSignedPreKeys();
    }

    /**
     * Replaces the cached key-pair rows with a fresh database read, without taking lock, and
     * returns the new list.
     */
    public List<KeyPairRow> reloadIdentities() {
        SignalStore.getInstance(uid).setItems(identityStore.loadKeyPairRows());
        return SignalStore.getInstance(uid).getItems();
    }

    /**
     * Reads an identity key from the cache, then at most once per address from the database. The
     * key string is interned so all threads loading one address lock the same object: the first to
     * enter loads and caches, and the others read the cache afterwards. Example: two threads miss
     * for one address; only one queries, and the other returns the cached key or null.
     */
    public IdentityKey loadIdentity(SignalProtocolAddress address) {
        String key = address.toString();
        IdentityKey identity = SignalStore.getInstance(uid).getIdentityKey(key);
        long start = System.currentTimeMillis();
        if (identity == null) {
            // This address was already loaded and had no key, so null is returned without touching
            // the database.
            if (loadedIdentities.get(key) != null) return identity;
            synchronized (key.intern()) {
                if (loadedIdentities.get(key) == null) {
                    LogUtils.debug(TAG, "loadIdentity load from db:" + key + "  cost:" + (System.currentTimeMillis() - start));
                    loadedIdentities.put(key, true);
                    identity = identityStore.loadIdentityKey(address);
                    if (identity != null) SignalStore.getInstance(uid).putIdentityKey(key, identity);
                } else {
                    identity = SignalStore.getInstance(uid).getIdentityKey(key);
                }
            }
        }
        return identity;
    }


    /**
     * Drops queued identity and session writes not yet flushed, forgets which identities were
     * loaded, and cancels a scheduled flush. A run already in progress still finishes, and
     * SignalStore's cached values are left as they are.
     */
    public void clearCaches() {
        try {
            pendingIdentities.clear();
            pendingSessions.clear();
            loadedIdentities.clear();
            handler.removeCallbacks(flusher);
        } catch (Exception e) {
        }
    }

    public void refreshIdentitiesLocked() {
        synchronized (lock) {
            SignalStore.getInstance(uid).setItems(identityStore.loadKeyPairRows());
        }
    }

    /**
     * Removal is posted to the signal-db thread, so containsPreKey or loadPreKey called right
     * after may still find the key.
     */
    @Override
    public void removePreKey(SignalProtos.KeyId id) {
        handler.post(() -> removePreKeyNow(id));
    }

    @Override
    public void removeSignedPreKey(SignalProtos.KeyId id) {
        signedPreKeyStore.removeSignedPreKey(id);
    }

    /**
     * Returns false only for null input, and true whether or not a key was stored. An address that
     * already has a known key keeps it, because a new key is saved only when loadIdentity finds
     * none.
     */
    @Override
    public boolean saveIdentity(SignalProtocolAddress address, IdentityKey identityKey) {
        if (identityKey == null || address == null) return false;

        IdentityKey existing = loadIdentity(address);

        if (existing == null) {
            saveIdentityInternal(address, identityKey);
        }
        return true;
    }

    /**
     * Puts the key in the cache first so reads see it at once, then queues it for the delayed
     * database write.
     */
    private void saveIdentityInternal(SignalProtocolAddress address, IdentityKey identityKey) {
        String key = address.toString();
        SignalStore.getInstance(uid).putIdentityKey(key, identityKey);
        pendingIdentities.put(key, new IdentityEntry(address, identityKey));
        scheduleFlush();
    }

    @Override
    public void storePreKey(SignalProtos.KeyId id, PreKeyRecord record) {
        preKeyStore.storePreKey(id, record);
    }

    /**
     * The cache is updated at once and the database write is deferred. Repeated stores for the
     * same address before the flush collapse into the last record.
     */
    @Override
    public void storeSession(SignalProtocolAddress address, SessionRecord record) {
        SignalStore.getInstance(uid).putSession(address, record);
        pendingSessions.put(address.toSessionString(), new SessionEntry(address, record));
        LogUtils.debug("signal--store", "storeSession  : " + address.toSessionString());
        scheduleFlush();
    }

    /**
     * Cached first so loadSignedPreKey finds the record at once. The database write follows on the
     * signal-db thread.
     */
    @Override
    public void storeSignedPreKey(SignalProtos.KeyId id, SignedPreKeyRecord record) {
        SignalStore.getInstance(uid).putSignedPreKey(id, record);
        handler.post(() -> storeSignedPreKeyNow(id, record));
    }

    private void storeSignedPreKeyNow(SignalProtos.KeyId id, SignedPreKeyRecord record) {
        signedPreKeyStore.storeSignedPreKey(id, record);
    }

    /**
     * Address and key held in pendingIdentities until the flusher writes them.
     */
    private static class IdentityEntry {
        public SignalProtocolAddress address;
        IdentityKey key;

        IdentityEntry(SignalProtocolAddress address, IdentityKey key) {
            this.address = address;
            this.key = key;
        }
    }


    /**
     * Posts the flusher DELAY_MS later. It skips the post while a run is in progress, or when
     * hasMessages reports one already queued for it.
     */
    private void scheduleFlush() {
        if (!handler.hasMessages(0, flusher) && !flusher.isFlushing()) {
            handler.postDelayed(flusher, DELAY_MS);
        }
    }

    /**
     * Address and session record held in pendingSessions until the flusher writes them.
     */
    private static class SessionEntry {
        public SignalProtocolAddress address;
        SessionRecord record;

        SessionEntry(SignalProtocolAddress address, SessionRecord record) {
            this.address = address;
            this.record = record;
        }
    }
}
