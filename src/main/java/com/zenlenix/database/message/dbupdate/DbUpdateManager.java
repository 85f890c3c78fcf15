/*
 * Moves a user's data out of older single-file databases into per-category encrypted files under
 * databases/<uid>/<category>. switchUser is the entry point and only acts while the old userdb
 * file for that user exists. It first runs the global step, which copies the conversation,
 * file-upload-record and user tables from globaldb into the matching category files and empties
 * those tables in the old file. It then runs the user step, which copies the emoji, signal, group,
 * contact and file tables from the old userdb and deletes that file. The table maps, the progress
 * total and currentUser are shared instance state filled just before use, which switchUser's
 * synchronization keeps from interleaving.
 */
package com.zenlenix.database.message.dbupdate;

import android.content.Context;

import com.zenlenix.R;
import com.zenlenix.BaseApplication;
import com.zenlenix.database.AppDatabaseHelper;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.MessageSearchStore;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.greendaogen.DaoMaster;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.utils.LogUtils;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * Description: 应用内部数据库升级管理类<br>
 */

public class DbUpdateManager {


    /**
     * Category name to the table names copied into that category's file; refilled by
     * fillUserTableMap at the start of each user migration.
     */
    private final HashMap<String, String[]> userTableMap = new HashMap<>();
    /**
     * Same mapping for the tables taken from globaldb; refilled by fillGlobalTableMap on each
     * global migration.
     */
    private final HashMap<String, String[]> globalTableMap = new HashMap<>();
    /**
     * Denominator of the progress text, set to 18 in fillUserTableMap, which matches the tables
     * listed there (1+9+2+3+3).
     */
    private int schemaVersion = 0;
    /**
     * copyTable builds the passphrase for the attached old userdb from this value, so switchUser
     * sets it before any copy starts.
     */
    private String currentUser = "";

    private static final String GLOBAL_DB_NAME = "globaldb";
    private static final String USER_DB_NAME = "userdb";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DbUpdateManager instance = null;

    private DbUpdateManager() {
    }

    public static DbUpdateManager getInstance() {
        if (instance == null) {
            synchronized (DbUpdateManager.class) {
                if (instance == null) {
                    instance = new DbUpdateManager();
                }
            }
        }
        return instance;
    }

    private DaoSession openGlobalSession() {
        DaoMaster globalMaster = new DaoMaster(DatabaseHelper.getGlobalDbHelper().getEncryptedWritableDb(DatabaseHelper.getEncryptionKey()));
        return globalMaster.newSession();
    }

    /**
     * Opens, and creates if needed, databases/<uid>/<dbName> with a key derived from both uid and
     * category. A non-numeric uid makes Long.valueOf throw before anything opens.
     */
    private DaoSession openUserSession(String dbName, String uidStr) {
        long uid = Long.valueOf(uidStr);
        Context context = BaseApplication.getInstance();
        File dbPathUser = context.getDatabasePath(uidStr);
        String path = dbPathUser.getPath() + File.separator + dbName;
        DatabaseOpenHelper helper = new AppDatabaseHelper(
                uid, BaseApplication.getInstance(), path, null);
        helper.setLoadSQLCipherNativeLibs(false);
        DaoMaster master = new DaoMaster(helper.getEncryptedWritableDb(DbUtil.getUserDbKey(uidStr, dbName)));
        return master.newSession();
    }


    /**
     * Differs from openUserSession only in the passphrase, DatabaseHelper.buildKey(uid), the same
     * key copyTable uses to attach the old userdb.
     */
    private DaoSession openUserSessionAltKey(String dbName, String uidStr) {
        long uid = Long.valueOf(uidStr);
        File dbPathUser = BaseApplication.getInstance().getDatabasePath(uidStr);
        String path = dbPathUser.getPath() + File.separator + dbName;
        DatabaseOpenHelper helper = new AppDatabaseHelper(
                uid, BaseApplication.getInstance(), path, null);
        helper.setLoadSQLCipherNativeLibs(false);

        DaoMaster master = new DaoMaster(helper.getEncryptedWritableDb(DatabaseHelper.buildKey(uidStr)));
        return master.newSession();
    }

    /**
     * Clears the session's cached entities, then closes its database; null is ignored, so finally
     * blocks can call it unconditionally.
     */
    private void closeSession(DaoSession session) {
        if (session != null) {
            session.clear();
            session.getDatabase().close();
        }
    }

    /**
     * Each category runs in its own try, so one failure is logged and the rest still run; the
     * per-category session is closed and reset in finally so the next iteration never reuses it.
     */
    private void migrateGlobalDb(String oldDbPath, String uid) {
        DaoSession userSession = null;
        DaoSession session = null;
        try {
            session = openGlobalSession();
            fillGlobalTableMap(session.getDatabase());

            for (String dbName : globalTableMap.keySet()) {
                try {
                    userSession = openUserSession(dbName, uid);
                    String[] tables = globalTableMap.get(dbName);
                    for (String tableName : tables) {
                        migrateTable(userSession.getDatabase(), oldDbPath, tableName, tableName);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                } finally {
                    closeSession(userSession);
                    userSession = null;
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            closeSession(session);
            session = null;
        }
    }

    /**
     * Unlike the global step, one failing category aborts all remaining ones. The old userdb is
     * deleted only after every table is copied and both sessions are closed, so after any
     * exception the file stays and the next switchUser repeats the whole copy. REPLACE INTO lets
     * that rerun overwrite rows already copied instead of failing on their keys.
     */
    private void migrateUserDb(String oldDbPath, String uid, MessageSearchStore store) {
        DaoSession session = null;
        DaoSession userSession = null;
        try {
            session = openUserSessionAltKey(USER_DB_NAME, uid);
            fillUserTableMap(session.getDatabase());

            int count = 0;
            for (String dbName : userTableMap.keySet()) {
                userSession = openUserSession(dbName, uid);
                String[] tables = userTableMap.get(dbName);
                for (String tableName : tables) {
                    copyTable(userSession.getDatabase(), oldDbPath, tableName, tableName);
                    if (store != null) {
                        // The count runs across all categories: the fifth table copied shows the
                        // initializing text followed by 5/18. Category order follows HashMap
                        // iteration and is not fixed.
                        store.addKeyword(BaseApplication.getInstance().getResources().getString(R.string.initializing) + (++count) + "/" + schemaVersion);
                    }
                }
                closeSession(userSession);
                userSession = null;
            }
            // Both sessions are closed before the old file is deleted, so no open handle still
            // points at it.
            closeSession(session);
            session = null;

            DbUpdateUtils.deleteFileIfNotDir(oldDbPath);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            closeSession(userSession);
            userSession = null;
            closeSession(session);
            session = null;
        }
    }

    private void fillGlobalTableMap(Database db) {
        // Cleared first so entries from an earlier run never carry over.
        globalTableMap.clear();
        String[] table;
        table = new String[]{DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.ConversationDao.class)};
        // Keys are DBCategory names, which openUserSession also uses as file names; file appears
        // both here and in the user map, so that file receives tables from both old databases.
        globalTableMap.put(DatabaseHelper.DBCategory.conversation.name(), table);
        table = new String[]{DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowFileUploadRecordDao.class)};
        globalTableMap.put(DatabaseHelper.DBCategory.file.name(), table);
        table = new String[]{DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowUserDao.class)};
        globalTableMap.put(DatabaseHelper.DBCategory.user.name(), table);
    }

    private void fillUserTableMap(Database db) {
        userTableMap.clear();
        String[] table;
        table = new String[]{
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowEmotRecentDao.class)
        };
        userTableMap.put(DatabaseHelper.DBCategory.emoj.name(), table);
        table = new String[]{
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowIdentityKeyStoreDao.class),
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowKeyPairDao.class),
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowRegistrationIdDao.class),
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowPreKeyDao.class),
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowDialogKeyStoreDao.class),
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowMsgKeyRangeDao.class),
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowPreKeyStoreDao.class),
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowSessionKeyStoreDao.class),
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowSignedPreKeyStoreDao.class)
        };
        userTableMap.put(DatabaseHelper.DBCategory.signal.name(), table);
        table = new String[]{
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowGroupDao.class),
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowGroupMemberDao.class)
        };
        userTableMap.put(DatabaseHelper.DBCategory.group.name(), table);
        table = new String[]{
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowRequestInfoStoreDao.class),
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowContactDao.class),
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowStrangerDao.class)
        };
        userTableMap.put(DatabaseHelper.DBCategory.contact.name(), table);
        table = new String[]{
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowRecentUseFileDao.class),
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowFileDownloadDao.class),
                DbUpdateUtils.getTableName(db, com.zenlenix.greendaogen.RowFileUploadDao.class)
        };
        userTableMap.put(DatabaseHelper.DBCategory.file.name(), table);
        schemaVersion = 18;
    }

    private void migrateTable(Database db, String oldDbPath, String toTable, String fromTable) {
        // The timestamp gives each attachment a fresh schema name.
        String oldName = "tempOldDb" + System.currentTimeMillis();
        String sql = String.format("ATTACH '%s' AS %s KEY \"%s\"",
                oldDbPath,
                oldName,
                DatabaseHelper.getEncryptionKey());

        // Attaches the old file with the app-wide key and copies every row with REPLACE INTO, so
        // rows sharing a key with existing ones overwrite them; then it empties the source table.
        // SELECT * needs both tables to have the same column order.
        db.execSQL(sql);
        db.execSQL(String.format("REPLACE INTO '%s' SELECT * from " + oldName + ".'%s'", toTable, fromTable));
        db.execSQL(String.format("DELETE FROM " + oldName + ".'%s'", fromTable));

    }

    /**
     * Same copy as migrateTable, except the old file is attached with currentUser's key, its rows
     * are kept, and it is detached afterwards.
     */
    private void copyTable(Database db, String oldDbPath, String toTable, String fromTable) {
        String oldName = "tempOldDb" + System.currentTimeMillis();
        String sql = String.format("ATTACH '%s' AS %s KEY \"%s\"",
                oldDbPath,
                oldName,
                DatabaseHelper.buildKey(currentUser));

        db.execSQL(sql);
        db.execSQL(String.format("REPLACE INTO '%s' SELECT * from " + oldName + ".'%s'", toTable, fromTable));
        db.execSQL("DETACH DATABASE " + oldName);

    }

    /**
     * Later calls for the same uid do nothing once a completed user migration has deleted the old
     * userdb file.
     */
    public synchronized void switchUser(String uidStr, MessageSearchStore store) {
        currentUser = uidStr;
        String userDbPath = BaseApplication.getInstance().getDatabasePath(uidStr).getPath() + File.separator + USER_DB_NAME;
        String globalDbPath = BaseApplication.getInstance().getDatabasePath(GLOBAL_DB_NAME).getPath();
        if (DbUpdateUtils.isExistingFile(userDbPath)) {
            migrateGlobalDb(globalDbPath, uidStr);
            migrateUserDb(userDbPath, uidStr, store);
        }
    }

    /**
     * Tests the same path switchUser checks, so it tells callers whether switching to this user
     * will trigger a migration.
     */
    public boolean isUserDbExists(String uidStr) {
        String userDbPath = BaseApplication.getInstance().getDatabasePath(uidStr).getPath() + File.separator + USER_DB_NAME;
        return DbUpdateUtils.isExistingFile(userDbPath);
    }
}
