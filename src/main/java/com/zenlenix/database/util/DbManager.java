/*
 * Keeps one greenDAO session per user-and-module pair over an encrypted database. Each session is
 * created lazily and rebuilt when its database has been closed. Sessions and open helpers are
 * cached under the key "userId@moduleKey", and a read-write lock per moduleKey serializes creating
 * them. When an open fails, DbUtil builds the log text and posts the failure report.
 * closeConnection drops every cached session and helper for one user, so the next
 * getUserDaoSession call opens the database again.
 */
package com.zenlenix.database.util;

import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.database.AppDatabaseHelper;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.greendaogen.DaoMaster;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.utils.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

public class DbManager {
    /**
     * Created eagerly, so the constructor's DatabaseHelper.loadNativeLibs call runs once, when the
     * class is initialized.
     */
    private static final DbManager instance = new DbManager();

    private DbManager() {
        DatabaseHelper.loadNativeLibs();
    }

    public static DbManager getInstance() {
        return instance;
    }

    // for greendao
    private final Map<String, DaoSession> sessionMap = new ConcurrentHashMap<>();

    /**
     * Reused when a session is rebuilt after its database closed. It is only removed, together
     * with the session, by closeConnection.
     */
    private final Map<String, DaoMaster.OpenHelper> openHelperMap = new ConcurrentHashMap<>();
    /**
     * The locks are keyed by moduleKey alone, so creating sessions for the same module is
     * serialized across all users. Entries are never removed.
     */
    private final Map<String, ReentrantReadWriteLock> mDbLockerMap = new ConcurrentHashMap<>();
    private final Object mLockMapLocker = new Object();

    /**
     * The second check inside mLockMapLocker ensures a key gets exactly one lock. Without it, two
     * threads could each put a lock, and one would hold a lock nobody else sees.
     */
    private ReentrantReadWriteLock getDbLocker(String moduleKey) {
        if (mDbLockerMap.get(moduleKey) == null) {
            synchronized (mLockMapLocker) {
                if (mDbLockerMap.get(moduleKey) == null) {
                    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
                    mDbLockerMap.put(moduleKey, lock);
                }
            }
        }

        return mDbLockerMap.get(moduleKey);
    }

    /**
     * Returns null when opening fails. Any exception is caught here, including one from a null
     * helper or an unparsable userId, and is reported unless the user id is -999.
     */
    private Database getEncryptedWritableUserDb(String userId, String moduleKey) {
        Database db = null;
        String pwd = DbUtil.getUserDbKey(userId, moduleKey);

        try {
            DaoMaster.OpenHelper openHelper = getUserDbOpenHelper(userId, moduleKey);
            db = openHelper.getEncryptedWritableDb(pwd);
            DbUtil.log("DbHelper.getEncryptedWritableUserDb() success, moduleKey=" + moduleKey);
        } catch (Exception e) {
            // no failure report for user id -999
            if (!"-999".equalsIgnoreCase(userId)) {
                String logInfo = DbUtil.generateLogInfo(userId, moduleKey, pwd, e);
                DbUtil.handleDbOpenException(userId, moduleKey, e, logInfo);
            }
        }

        return db;
    }

    private String userModuleKey(String userId, String moduleKey) {
        return userId + "@" + moduleKey;
    }

    /**
     * Returns null when either argument is empty. The first check runs without the lock as a fast
     * path and is repeated under the write lock, so only one thread builds a given session.
     */
    public DaoSession getUserDaoSession(String userId, String moduleKey) {
        long time = System.currentTimeMillis();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(moduleKey)) {
            LogUtils.error("---------userId=" + userId + " moudleKey=" + moduleKey + "---------");
            return null;
        }

        final String userModuleKey = userModuleKey(userId, moduleKey);
        if (sessionMap.get(userModuleKey) == null
        || (sessionMap.get(userModuleKey).getDatabase() != null && !sessionMap.get(userModuleKey).getDatabase().isOpen())) {
            ReentrantReadWriteLock lock = getDbLocker(moduleKey);
            lock.writeLock().lock();
            try {
                if (sessionMap.get(userModuleKey) == null
                || (sessionMap.get(userModuleKey).getDatabase() != null && !sessionMap.get(userModuleKey).getDatabase().isOpen())) {
                    // A cached session whose database is no longer open has that database closed
                    // before a replacement session is created.
                    if (sessionMap.get(userModuleKey) != null) {
                        sessionMap.get(userModuleKey).getDatabase().close();
                    }
                    DaoMaster master = new DaoMaster(getEncryptedWritableUserDb(userId, moduleKey));
                    DaoSession session = master.newSession();
                    if (session != null) {
                        session.getRowConfigDao();
                        sessionMap.put(userModuleKey, session);
                    }
                    DbUtil.log(moduleKey + " db be inited, cost time: " + (System.currentTimeMillis() - time));
                }
            } catch (Exception e) {
                // The exception is only logged, so the caller gets whatever the map still holds,
                // which may be null.
                LogUtils.logException(e);
            } finally {
                lock.writeLock().unlock();
            }
        }
        return sessionMap.get(userModuleKey);
    }


    /**
     * Only reached from getUserDaoSession while the moduleKey write lock is held, so two helpers
     * are not created at once for the same key. userId must parse as a long, or Long.valueOf
     * throws.
     */
    private DaoMaster.OpenHelper getUserDbOpenHelper(String userId, String moduleKey) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        final String userModuleKey = userModuleKey(userId, moduleKey);
        if (openHelperMap.get(userModuleKey) == null) {

            Long uid = Long.valueOf(userId);
            DatabaseOpenHelper db = new AppDatabaseHelper(uid, BaseApplication.getInstance(), DbUtil.getDbPath(userId, moduleKey), null);
            // The helper does not load the SQLCipher native libraries itself. The DbManager
            // constructor calls DatabaseHelper.loadNativeLibs once.
            db.setLoadSQLCipherNativeLibs(false);
            ((Map) openHelperMap).put(userModuleKey, db);
        }

        return openHelperMap.get(userModuleKey);
    }

    /**
     * Matches keys by the prefix userId plus "@". For example, user 42 closes "42@contact" but not
     * "421@contact". Iterating a ConcurrentHashMap key set while removing entries from it does not
     * throw.
     */
    public synchronized void closeConnection(long userId) {
        if (sessionMap != null) {

            for (String userModuleKey : sessionMap.keySet()) {
                if (userModuleKey.startsWith(userId + "@")) {
                    DaoSession session = sessionMap.get(userModuleKey);
                    if (session != null) {
                        session.clear();
                        session.getDatabase().close();
                    }
                    sessionMap.remove(userModuleKey);
                    openHelperMap.remove(userModuleKey);
                }
            }
        }
    }
}
