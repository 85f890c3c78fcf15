/*
 * Keeps one store per user id in a static map, and each store opens its MsgSyncFileTable lazily on
 * first use. Every public query and write runs under a shared read lock, while cleanupDbFile takes
 * the write lock with tryLock, so it can close and reopen the table without waiting on readers or
 * having them see it closed. Failures in the wrapped calls are logged and turned into null or a
 * no-op, except in insertOrUpdate, where they reach the caller.
 */
package com.zenlenix.database.commonseparatetable;

import androidx.annotation.Nullable;

import com.zenlenix.utils.LogUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UserMsgFileStore {
    /**
     * Keys are user ids above 0, because getInstance rejects anything else before it inserts.
     */
    public static ConcurrentHashMap<Long, UserMsgFileStore> instances = new ConcurrentHashMap<>();
    private long userId = -1;
    private volatile MsgSyncFileTable db;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Set to true by the first cleanupDbFile call; nothing shown here clears it, so later calls on
     * the same instance return immediately.
     */
    private AtomicBoolean deleteChecking = new AtomicBoolean(false);

    /**
     * A null list releases every cached store. Removing entries while iterating is allowed here
     * because ConcurrentHashMap iterators are weakly consistent.
     */
    public static void releaseUnlisted(List<Long> exceptTableIds) {
        for (Map.Entry<Long, UserMsgFileStore> entry : instances.entrySet()) {
            boolean needRelease = true;
            if (exceptTableIds != null && exceptTableIds.contains(entry.getKey())) {
                needRelease = false;
            }
            if (needRelease) {
                getInstance(entry.getKey()).release();
            }
        }
    }

    public static UserMsgFileStore getInstance(long userId) {
        // Returns null for ids of 0 or below, so callers have to check the result before using it.
        if (userId <= 0) {
            LogUtils.error("userid <= 0");
            return null;
        }

        // The unsynchronized check is the fast path; the second check inside the class lock stops
        // two threads from creating separate stores for the same id.
        if (!instances.containsKey(userId)) {
            synchronized (UserMsgFileStore.class) {
                if (!instances.containsKey(userId)) {
                    UserMsgFileStore instance = new UserMsgFileStore(userId);
                    instances.put(userId, instance);
                }
            }
        }

        return instances.get(userId);
    }

    private UserMsgFileStore(long userId) {
        this.userId = userId;
    }

    /**
     * These private helpers call getDb directly and take no lock; the public wrappers below add
     * the locking and the error handling.
     */
    private List<MsgRecord> fetchPage(int page) throws Exception {
        System.currentTimeMillis();
        List result = getDb().getMessages(page);
        return result;
    }

    private Long queryLong(String dialogId, long msgId) throws Exception {
        System.currentTimeMillis();
        Long result = getDb().getMsgTime(dialogId, msgId);
        return result;
    }

    private List<MsgRecord> queryFiltered(String dialogId, long msgId, int limit, boolean visibleOnly) throws Exception {
        System.currentTimeMillis();
        List result = getDb().queryMessagesRange(dialogId, msgId, limit, visibleOnly);
        return result;
    }

    private List<MsgRecord> queryIdsIn(String dialogId, Collection<Long> ids) throws Exception {
        System.currentTimeMillis();
        List result = getDb().queryMessagesByIds(dialogId, ids);
        return result;
    }

    private Boolean queryExists(String dialogId) throws Exception {
        System.currentTimeMillis();
        Boolean result = getDb().tableExists(dialogId);
        return result;
    }

    private void writeBatch(Collection<MsgRecord> records) {
        System.currentTimeMillis();
        getDb().insertMessages(records);
    }

    private List<String> listTables() throws Exception {
        return getDb().getTableNames();
    }

    /**
     * Closes the table and drops this store from the map, so a later getInstance for the same id
     * builds a fresh store.
     */
    private void release() {
        if (db != null) {
            db.close();
        }
        instances.remove(userId);
    }

    /**
     * Setting db to null makes the next getDb call open a new table.
     */
    private void closeDb() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Any exception is logged and produces null, so a null result can mean either a failure or a
     * genuinely null answer.
     */
    @Nullable
    private <T> T runWithResult(Callable<T> callable) {
        lock.readLock().lock();
        try {
            return callable.call();
        } catch (Exception e) {
            LogUtils.writeToFileAsync("msgfile", "runWithResult error " + e.getMessage());
        } finally {
            lock.readLock().unlock();
        }
        return null;
    }

    /**
     * Errors are logged and swallowed, so the caller cannot tell whether the work was done.
     */
    @Nullable
    private void runWithoutResult(Runnable runnable) {
        lock.readLock().lock();
        try {
            runnable.run();
        } catch (Exception e) {
            LogUtils.writeToFileAsync("msgfile", "runWithoutResult error " + e.getMessage());
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * The volatile field and the second null check inside the lock together keep two threads from
     * opening two tables for the same store.
     */
    private MsgSyncFileTable getDb() {
        if (db == null) {
            synchronized (this) {
                if (db == null) {
                    db = new MsgSyncFileTable(userId);
                    LogUtils.writeToFileAsync("msgfile", "getDb: create new userdb " + userId);
                }
            }
        }
        return db;
    }

    /**
     * Calls dropTable for the given dialog.
     */
    private void addSyncingRaw(String dialogId) {
        System.currentTimeMillis();
        getDb().dropTable(dialogId);
    }

    private void removeSyncingRaw(String dialogId) {
        getDb().removeTable(dialogId);
    }

    private void updateSyncingRaw(String dialogId, Collection<Long> msgIds) {
        System.currentTimeMillis();
        getDb().deleteMessages(dialogId, msgIds);
    }

    public List<String> getTables() {
        return runWithResult(this::listTables);
    }

    public void cleanupDbFile() {
        if (!deleteChecking.compareAndSet(false, true)) {
            return;
        }

        // tryLock returns false at once when any reader or writer holds the lock, so the cleanup
        // is skipped instead of blocking.
        if (!lock.writeLock().tryLock()) {
            return;
        }

        LogUtils.writeToFileAsync("msgfile", "checkNeedDeleteDbFile: write lock");
        try {
            MsgSyncFileTable table = getDb();
            // The close and the reopen both happen under the write lock, so no wrapped call can
            // run against the closed table in between.
            if (table.tryRelease()) {
                closeDb();
                getDb();
            }
        } finally {
            LogUtils.writeToFileAsync("msgfile", "checkNeedDeleteDbFile: write unlock");
            lock.writeLock().unlock();
        }
    }

    public void addSyncingSafe(String dialogId) {
        runWithoutResult(() -> addSyncingRaw(dialogId));
    }

    public void removeSyncingSafe(String dialogId) {
        runWithoutResult(() -> removeSyncingRaw(dialogId));
    }

    public void updateSyncingSafe(String dialogId, Collection<Long> msgIds) {
        runWithoutResult(() -> updateSyncingRaw(dialogId, msgIds));
    }


    public List<MsgRecord> queryPage(int page) {
        return runWithResult(() -> fetchPage(page));
    }

    public Long queryTimestamp(String dialogId, long time) {
        return runWithResult(() -> queryLong(dialogId, time));
    }

    public List<MsgRecord> queryMessages(String dialogId, long anchorId, int limit, boolean includeAnchor) {
        return runWithResult(() -> queryFiltered(dialogId, anchorId, limit, includeAnchor));
    }

    public List<MsgRecord> queryByIds(String dialogId, Collection<Long> messageIds) {
        return runWithResult(() -> queryIdsIn(dialogId, messageIds));
    }

    public Boolean exists(String dialogId) {
        return runWithResult(() -> queryExists(dialogId));
    }

    public void insertOrUpdate(Collection<MsgRecord> records) {
        // Unlike the other wrapped calls, a failed write reaches the caller.
        lock.readLock().lock();
        try {
            // Runs under the read lock, not the write lock, so several writes and queries can
            // overlap; the lock only keeps them apart from cleanupDbFile.
            writeBatch(records);
        } finally {
            lock.readLock().unlock();
        }
    }
}
