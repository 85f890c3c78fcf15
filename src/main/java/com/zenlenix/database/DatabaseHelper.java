/*
 * Manages the app's SQLCipher databases: a shared globaldb, reached through a lazily built helper
 * and session, and per-user databases fetched from DbManager by user id and DBCategory name.
 * initUserDb queues each user's setup on the POOL_TAG pool and moves the user through the
 * MIGRATED, PREPARED and READY states kept in userStates. loginUser completes that setup, marks
 * the user READY and posts DB_INIT_DONE. Per-user work synchronizes on a lock object kept per
 * user-id string, and removeUsers takes the same lock before tearing a user down. removeUsers and
 * removeStaleDatabases drop the users and database directories that are missing from a given keep
 * list.
 */
package com.zenlenix.database;

import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.greendaogen.DaoMaster;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.database.commonseparatetable.UserMsgFileStore;
import com.zenlenix.database.message.RowImMessageDao;
import com.zenlenix.database.message.combmsg.CombMessageDao;
import com.zenlenix.database.message.msgstatistic.MsgRangeManager;
import com.zenlenix.database.message.schedule.ScheduleMessageDb;
import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.tempStore.UserSearchStore;
import com.zenlenix.database.util.DbManager;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

public class DatabaseHelper
{
    public static final String NO_USER_ID = "-999";
    private static final String POOL_TAG = "DB_INIT_POOL_TAG";

    public static final String DB_INIT_DONE = "database_init_done";
    /**
     * The state values are ordered: the checks use == STATE_READY for ready and >= STATE_PREPARED
     * for prepared, so any new state must keep this numeric order.
     */
    private static final int STATE_FAILED = 1;
    private static final int STATE_MIGRATED = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_READY = 4;

    public static final boolean IS_ENCRYPTED = true;
    public static final boolean IS_MIGRATION_ENABLED = true;

    /**
     * Length of the string drawn from RandomStringGenerator for each key.
     */
    private static final int KEY_LENGTH = 64;
    private static final String GLOBAL_DB_NAME = "globaldb";
    /**
     * The cached key, helper and session for globaldb; closeUserDb nulls all three so they are
     * rebuilt on next use.
     */
    private static String encryptionKey;
    private static DaoMaster.OpenHelper globalDbHelper;
    private static DaoSession globalSession;

    /**
     * dbVersion and lastDBVersion both start from this value.
     */
    public static int getDbVersion()
    {
        return 2296;
    }

    public static final int dbVersion = getDbVersion();
    // The global db's version before this start; AppDatabaseHelper.onUpgrade sets it.
    public static int lastDBVersion = dbVersion;

    private static boolean nativeLoaded;
    private final static DbManager dbManager;
    /**
     * Replaced with a fresh random UUID on every loginUser call, for whichever user logs in; it
     * stays empty until the first login.
     */
    private static String loginId = "";
    // 动态加载用户专属锁
    private final static ConcurrentHashMap<String, Object> userLocks =
            new ConcurrentHashMap<>();
    // 载入状态标记
    private final static ConcurrentHashMap<Long, Integer> userStates =
            new ConcurrentHashMap<>();

    /**
     * Runs before any method: it caches the DbManager and sizes the POOL_TAG pool at 3, which is
     * the pool initUserDb submits to.
     */
    static
    {
        dbManager = DbManager.getInstance();
        TaskRunner.setPoolSize(POOL_TAG, 3);
    }

    private static Database openGlobalDb()
    {
        Database db =
                getGlobalDbHelper().getEncryptedWritableDb(getEncryptionKey());
        DbUtil.log("globaldb be connected");
        return db;
    }

    /**
     * Returns the cached session unless it is null or its underlying database is closed; in that
     * case a new session is opened with getEncryptionKey. The raw database is cast to SQLCipher's
     * SQLiteDatabase, so the helper must hand back SQLCipher databases or the cast throws
     * ClassCastException.
     */
    public static synchronized DaoSession getGlobalSession()
    {
        if (globalSession == null || !((SQLiteDatabase) globalSession
                .getDatabase().getRawDatabase()).isOpen())
        {
            synchronized (DatabaseHelper.class)
            {
                if (globalSession == null || !((SQLiteDatabase) globalSession
                        .getDatabase().getRawDatabase()).isOpen())
                {
                    globalSession = new DaoMaster(openGlobalDb()).newSession();
                    DbUtil.log("globaldb be inited");
                }
            }
        }
        return globalSession;
    }

    /**
     * Builds the key lazily: the Random is seeded with the constant 8, a KEY_LENGTH-character
     * string is drawn and wrapped as x'…'. Because the seed is fixed, rebuilding the key after
     * closeUserDb clears it feeds the generator the same random sequence.
     */
    public static String getEncryptionKey()
    {
        if (TextUtils.isEmpty(encryptionKey))
        {
            Random random = new Random(8);
            RandomStringGenerator generator = new RandomStringGenerator(KEY_LENGTH, random);
            String key = generator.nextString();
            encryptionKey = "x'" + key + '\'';
        }
        return encryptionKey;
    }

    public static DaoMaster.OpenHelper getGlobalDbHelper()
    {
        if (globalDbHelper == null)
        {
            synchronized (DatabaseHelper.class)
            {
                if (globalDbHelper == null)
                {
                    globalDbHelper = new AppDatabaseHelper(BaseApplication.getInstance()
                            , GLOBAL_DB_NAME,
                            null);
                    // Loading the native libraries is left to loadNativeLibs.
                    globalDbHelper.setLoadSQLCipherNativeLibs(false);
                }
            }
        }

        return globalDbHelper;
    }

    /**
     * putIfAbsent returns the stored object when one exists, so concurrent callers for the same id
     * all get the same lock. Ids are compared as strings, so "7" and "07" get different locks.
     */
    private static Object getUserLock(String kid)
    {
        Object lock = new Object();
        Object existing = userLocks.putIfAbsent(kid, lock);
        return existing != null ? existing : lock;
    }

    public static String getLoginId()
    {
        return loginId;
    }


    /**
     * Sessions not tied to a user are looked up under the NO_USER_ID key.
     */
    public static DaoSession getDefaultSession(String category)
    {
        return dbManager.getUserDaoSession(NO_USER_ID, category);
    }

    public static DaoSession getUserSession(long userId, String category)
    {
        return dbManager.getUserDaoSession(userId + "", category);
    }

    /**
     * Alias of getUserSession.
     */
    public static DaoSession getDaoSession(long userId, String category)
    {
        return getUserSession(userId, category);
    }

    /**
     * Alias of getUserSession.
     */
    public static DaoSession getInstance(long userId, String category)
    {
        return getUserSession(userId, category);
    }

    public static DaoSession getCommonSession(String category)
    {
        return getDefaultSession(category);
    }

    /**
     * Seeds Random with the secret parsed as a long, so the same secret always gives the generator
     * the same sequence. A null or empty secret returns null, and a non-numeric one, such as
     * "abc", throws NumberFormatException.
     */
    public static String buildKey(String secret)
    {
        if (TextUtils.isEmpty(secret))
        {
            return null;
        }
        Random random = new Random(Long.valueOf(secret));
        RandomStringGenerator generator = new RandomStringGenerator(KEY_LENGTH, random);
        String key = generator.nextString();
        return "x'" + key + '\'';
    }

    static void migrateScreenLockFor(String uid)
    {
        migrateScreenLockSafely(uid);
    }

    /**
     * Any failure, including a non-numeric uid, is logged rather than thrown, so the initUserDb
     * task carries on to loginUser.
     */
    private static void migrateScreenLockSafely(String uid)
    {
        try
        {
            migrateScreenLock(Long.valueOf(uid));
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
    }

    /**
     * Copies screen-lock reports once from globaldb's old table into the user's report table. It
     * returns without setting the done flag when the flag is already set, the old table is empty
     * or the user's table already has rows, so those checks repeat on later calls. The flag is set
     * only after the batch insert returns.
     */
    private static void migrateScreenLock(long userId)
    {
        if (SpUtil.getHasFinishScreenLockMigration(userId))
        {
            return;
        }
        DaoSession session = getGlobalSession();
        if (session == null)
        {
            return;
        }
        List<OldReportBean> beans = session.getRowOldReportBeanDao().loadAll();
        if (beans.isEmpty())
        {
            return;
        }
        DaoSession userSession = getUserSession(userId, DBCategory.user.name());
        if (userSession == null)
        {
            return;
        }
        AbstractDao rowReportBeanDao = userSession.getRowReportBeanDao();
        if (rowReportBeanDao == null)
        {
            return;
        }
        if (rowReportBeanDao.count() > 0L)
        {
            return;
        }
        ArrayList<RowReportBean> reportBeans = new ArrayList<RowReportBean>();
        for (OldReportBean item : beans)
        {
            RowReportBean bean = new RowReportBean();
            bean.setReportId(item.getUpdateTime());
            // The device model string (Build.MODEL) is stored in the imageUrl field.
            bean.setImageUrl(Build.MODEL);
            bean.setHandled(false);
            // Mapping: content ORIGINATE_DRIVE gives extra CLOUD_DRIVE and anything else gives
            // HOME; status 1 gives report type 0, others 1; count 1 gives reason PASSWORD, others
            // BIOMETRIC.
            if ("ORIGINATE_DRIVE".equals(item.getContent()))
            {
                bean.setExtra("CLOUD_DRIVE");
            }
            else
            {
                bean.setExtra("HOME");
            }
            if (item.getStatus() == 1)
            {
                bean.setReportType(0);
            }
            else
            {
                bean.setReportType(1);
            }

            if (item.getCount() == 1)
            {
                bean.setReason("PASSWORD");
            }
            else
            {
                bean.setReason("BIOMETRIC");
            }
            reportBeans.add(bean);
        }
        // All rows go in one transaction; if it throws, the flag below stays unset and the wrapper
        // logs the error.
        rowReportBeanDao.insertOrReplaceInTx(reportBeans);
        SpUtil.setHasFinishScreenLockMigration(userId);
    }

    /**
     * Opens the user's conversation database on a new maximum-priority thread and runs one count
     * over sqlite_master, which forces a read of the schema. The caller does not wait for the
     * thread, and a query failure is only logged.
     */
    private static void checkConversationDb(String uid)
    {
        Thread recreate = new Thread()
        {
            @Override
            public void run()
            {
                DaoSession session = DbManager.getInstance().getUserDaoSession(uid,
                        DBCategory.conversation.name());
                if (session == null)
                {
                    return;
                }
                SQLiteDatabase db =
                        (SQLiteDatabase) session.getDatabase().getRawDatabase();
                Cursor cursor;
                try
                {
                    final String sql = "select count(1) from sqlite_master;";
                    cursor = db.rawQuery(sql, null);
                    if (cursor == null)
                    {
                        return;
                    }
                }
                catch (RuntimeException e)
                {
                    LogUtils.logException(e);
                    return;
                }
                cursor.close();
            }
        };
        recreate.setPriority(Thread.MAX_PRIORITY);
        recreate.start();
    }

    /**
     * Validates the id on the calling thread and queues the rest on the POOL_TAG pool. The
     * callback's limit tracks progress: 2 after migration, 0 in onResult, 1 in onInterrupted or on
     * a bad id. A non-numeric id throws NumberFormatException and a zero or negative one throws
     * the RuntimeException below; both land in the catch, which sets 1.
     */
    public static void initUserDb(String userId, MessageSearchStore callback)
    {
        loadNativeLibs();
        try
        {
            Long uid = Long.valueOf(userId);
            if (uid <= 0)
            {
                throw new RuntimeException(
                        "Bad params, userId=" + userId + ", callStack=\n" +
                                LogUtils.getCurrentStackTrace2());
            }
            TaskRunner.submit(POOL_TAG, new TaskRunner.TaskCallback(userId)
            {
                @Override
                public Object run(Object input) throws InterruptedException
                {
                    // MIGRATED is recorded before the migration runs, so it marks the step being
                    // entered.
                    setUserState(uid, STATE_MIGRATED);
                    // 迁移锁屏报告数据
                    DatabaseHelper.migrateScreenLockFor(userId);
                    // 完成旧版数据迁移
                    DbUtil.log("initdb() db migration done");
                    if (null != callback)
                    {
                        callback.setLimit(2);
                    }
                    setUserState(uid, STATE_PREPARED);
                    // loginUser sets READY at its end; if it returns early, the user stays at
                    // PREPARED.
                    loginUser(String.valueOf(input), callback);
                    return null;
                }

                @Override
                public void onInterrupted(Object input)
                {
                    if (null != callback)
                    {
                        callback.setLimit(1);
                        DbUtil.log("initdb() failed");
                    }
                }

                @Override
                public void onResult(Object result)
                {
                    if (null != callback)
                    {
                        callback.setLimit(0);
                        DbUtil.log("initdb() success");
                    }
                }
            });
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
            if (null != callback)
            {
                callback.setLimit(1);
            }
        }
    }

    /**
     * Ready means exactly STATE_READY; an untracked user is not ready.
     */
    public static boolean isUserReady(long userId)
    {
        Integer state = userStates.get(userId);
        return state != null && state == DatabaseHelper.STATE_READY;
    }

    public static boolean isReady(long userId)
    {
        return isUserReady(userId);
    }

    public static boolean isDatabaseReady(long userId)
    {
        return isUserReady(userId);
    }

    /**
     * Unlike isInitialized(), this is already true at PREPARED, before loginUser has finished.
     */
    public static boolean isInitialized(long userId)
    {
        return isUserPrepared(userId);
    }

    /**
     * True when any tracked user is READY.
     */
    public static boolean isInitialized()
    {
        return hasReadyUser();
    }

    /**
     * True at PREPARED or READY; MIGRATED or an untracked user gives false.
     */
    public static boolean isUserPrepared(long userId)
    {
        boolean doing = false;
        if (userStates != null && userStates.containsKey(userId))
        {
            Integer state = userStates.get(userId);
            doing = (state != null && state >= DatabaseHelper.STATE_PREPARED);
        }
        return doing;
    }

    public static boolean hasReadyUser()
    {
        boolean found = false;
        if (userStates != null && userStates.size() > 0)
        {
            Collection<Integer> list = userStates.values();
            for (Integer state : list)
            {
                if (state == STATE_READY)
                {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * The flag skips later loads; initUserDb calls this before queuing any user work.
     */
    public static void loadNativeLibs()
    {
        if (!nativeLoaded)
        {
            System.loadLibrary("sqlcipher");
            nativeLoaded = true;
        }
    }

    /**
     * Opens the user's stores in order under the per-user lock, so two logins of the same user run
     * one after the other while different users may proceed in parallel. Each cost log measures
     * from start, so the figures are running totals rather than single steps. The conversation
     * step only starts a thread, so its figure excludes that database's own work.
     */
    public static void loginUser(String userId, MessageSearchStore callback)
    {
        try
        {
            // Null, empty, non-numeric, zero or negative ids are logged and ignored; for example,
            // "abc" throws NumberFormatException, which is caught below.
            if (TextUtils.isEmpty(userId) || Long.valueOf(userId) <= 0L)
            {
                DbUtil.log("invalid userID");
                return;
            }
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
            return;
        }
        Object lock = getUserLock(userId);
        synchronized (lock)
        {
            long start = System.currentTimeMillis();
            loginId = UUID.randomUUID().toString();
            DbUtil.log("DbHelper.login() be called, userId=" + userId);
            checkConversationDb(userId);
            DbUtil.log("DbHelper.login userId=" + userId +
                    ", Conversation db cost =" + (System.currentTimeMillis() - start));
            // 设置消息入库监听器
            RowImMessageDao rowImMessageDao =
                    RowImMessageDao.getInstance(Long.valueOf(userId));
            rowImMessageDao.insertMessage(callback);
            ScheduleMessageDb.getInstance(Long.valueOf(userId));
            DbUtil.log("DbHelper.login userId=" + userId +
                    ", Message db cost =" + (System.currentTimeMillis() - start));
            // 搜索监听器
            SearchApi.getInstance(Long.valueOf(userId)).setDao(callback);
            UserSearchStore.getInstance(Long.valueOf(userId));
            DbUtil.log("DbHelper.login userId=" + userId +
                    ", Search db cost =" + (System.currentTimeMillis() - start));
            // msg range manager
            MsgRangeManager.getInstance(Long.valueOf(userId)).ensureEngine();
            DbUtil.log("DbHelper.login userId=" + userId +
                    ", MsgRange db cost =" + (System.currentTimeMillis() - start));
            EventBus.Event event = new EventBus.Event(Long.parseLong(userId));
            event.target = DB_INIT_DONE;
            // Appending the current time makes each event's topic distinct.
            event.topic = DB_INIT_DONE + System.currentTimeMillis();
            event.delay = Long.valueOf(userId);
            // READY is set before posting, so a DB_INIT_DONE handler that checks isUserReady sees
            // true.
            setUserState(Long.valueOf(userId), STATE_READY);
            EventBus.getInstance().post(event);
            DbUtil.log("DbHelper.login userId=" + userId +
                    ", DB_INIT_DONE event handling cost =" + (System.currentTimeMillis() - start));
        }
    }

    /**
     * Replaces any earlier state for uid.
     */
    private static void setUserState(Long uid, int state)
    {
        userStates.remove(uid);
        userStates.put(uid, state);
    }

    /**
     * Adds the name only when it parses to a positive long: "12345" is added, while "share" and
     * "-5" are skipped.
     */
    private static void addUserId(Set<Long> set, String dbName)
    {
        long userId = 0;
        try
        {
            userId = Long.parseLong(dbName);
        }
        catch (Exception ignored)
        {
        }
        if (userId > 0)
        {
            set.add(userId);
        }
    }

    /**
     * Besides the user's connections, this closes the global session and helper and clears the
     * cached key, so the next getGlobalSession call rebuilds all three. It holds the class
     * monitor, which synchronized getGlobalSession also uses, so a rebuild cannot interleave with
     * it. A uid of 0 or less does nothing.
     */
    private static void closeUserDb(long uid)
    {
        if (uid > 0L)
        {
            dbManager.closeConnection(uid);
            synchronized (DatabaseHelper.class)
            {
                if (globalSession != null)
                {
                    globalSession.clear();
                    Database database = globalSession.getDatabase();
                    database.close();
                    globalSession = null;
                }
                if (globalDbHelper != null)
                {
                    globalDbHelper.close();
                    globalDbHelper = null;
                }
                encryptionKey = null;
            }
        }
    }

    /**
     * Null or empty input gives an empty list; each id becomes its decimal string, the form
     * compared against database names in removeStaleDatabases.
     */
    private static List<String> toStringList(List<Long> userIds)
    {
        List<String> strList = new ArrayList<String>();
        if (userIds != null && userIds.size() > 0)
        {
            for (Long id : userIds)
            {
                strList.add(id + "");
            }
        }
        return strList;
    }

    /**
     * userIds is the keep list. Every user in userStates that is missing from it is torn down
     * under its own lock: its state is dropped, its stores are released, its connections are
     * closed and its stored settings are cleared. The static release calls then drop the instances
     * of unlisted users. Any exception is logged, and the stale-database sweep still runs
     * afterwards.
     */
    public static void removeUsers(List<Long> userIds)
    {
        try
        {
            List<Long> toRemove = new ArrayList<Long>();
            for (Map.Entry<Long, Integer> item : userStates.entrySet())
            {
                long id = item.getKey();
                if (!userIds.contains(id))
                {
                    toRemove.add(id);
                }
            }
            for (Long id : toRemove)
            {
                Object lock = getUserLock(id + "");
                synchronized (lock)
                {
                    userStates.remove(id);
                    MsgRangeManager.removeInstance(id);
                    // closeUserDb also closes globaldb, so each removed user makes globaldb reopen
                    // on its next use.
                    closeUserDb(id);
                    SpUtil.clearUserSpInfo(id);
                    // 清除消息清理的相关数据，使当前消息仍然有效
                    SpUtil.setScheduledMsgOffset(id, 0);
                    SearchApi.getInstance(id).release();
                    UserSearchStore.removeInstance(id);
                }
            }
            RowImMessageDao.closeUnlisted(userIds);
            ScheduleMessageDb.closeInstancesExcept(userIds);
            UserMsgFileStore.releaseUnlisted(userIds);
            CombMessageDao.releaseExcept(userIds);
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
        removeStaleDatabases(userIds);
    }

    /**
     * Walks every name in the app's database directory. Names starting with global, google_app_ or
     * com.google are left alone. Anything else that is not an existing directory is deleted with
     * deleteDatabase whether or not it is listed. A directory is kept only when the list is
     * non-empty and the name is share or a listed id; otherwise it is removed, and a numeric name
     * is reported through syncIds. With a null or empty list, even share is removed.
     */
    public static void removeStaleDatabases(final List<Long> userIds)
    {
        try
        {
            List<String> stringList = toStringList(userIds);
            // 使用globaldb作为数据库文件的前缀, 过滤掉
            String prefix = "global";
            String googlePrefix = "google_app_";
            String googlePrefix2 = "com.google";
            String[] databases = BaseApplication.getInstance().databaseList();
            Set<Long> toRemove = new HashSet<Long>();
            for (String item : databases)
            {
                if (item.startsWith(googlePrefix) || item.startsWith(prefix) ||
                        item.startsWith(googlePrefix2))
                {
                    continue;
                }
                File file = BaseApplication.getInstance().getDatabasePath(item);
                if (!file.exists() || !file.isDirectory())
                {
                    BaseApplication.getInstance().deleteDatabase(item);
                    continue;
                }
                if (null != stringList && stringList.size() > 0)
                {
                    if (item.equalsIgnoreCase("share") ||
                            item.startsWith("global") ||
                            stringList.contains(item))
                    {
                        continue;
                    }
                }
                // Renaming first frees the original name at once while the recursive delete runs
                // on its own thread. Example: with list [12345], directory 67890 is renamed to
                // 67890 followed by the current millis and deleted, and 67890 goes into toRemove.
                final File trashDir =
                        new File(file.getAbsolutePath() + System.currentTimeMillis());
                file.renameTo(trashDir);
                Thread thread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();
                        AppFileUtils.deleteRecursively(trashDir);
                    }
                };
                thread.start();
                addUserId(toRemove, item);
            }
            if (toRemove.size() > 0)
            {
                BaseApplication.getInstance().syncIds(toRemove);
            }
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
    }

    /**
     * Runs removeStaleDatabases through ApplicationUtil.postToBgDelayed with a delay of 2000.
     */
    public static void removeStaleDatabasesDelayed(final List<Long> userIds)
    {
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                removeStaleDatabases(userIds);
            }
        };
        ApplicationUtil.postToBgDelayed(task, 2000);
    }

    /**
     * The constant names are the category strings passed to DbManager through name(); for example,
     * user gives "user", so renaming a constant changes the category string sent.
     */
    public enum DBCategory
    {
        conversation,
        user,
        sticker,
        emoj,
        signal,
        group,
        contact,
        file,
        recentFile,
        notebook,
        offlineNotebook,
        attachment,
        discussion,
        keyValue,
        syncMsg,
        combined,
        cloudDrive,
        common,
    }
}
