/*
 * Base of the per-account message-sync databases. It fixes the table layout and column order, the
 * file path, a lazily built cache from dialog id to table name, and a set of pending dialog keys.
 * Subclasses open database in their constructors after this constructor sets dbPath, and supply
 * the SQL operations. getTableName, hasTable and getAllTableNames each fill the cache on first
 * use, and getTableName also creates a missing table through the subclass. The cache uses the
 * object itself as its lock, and the pending set uses its own monitor.
 */
package com.zenlenix.database.commonseparatetable.realdb;

import android.content.Context;

import com.zenlenix.database.commonseparatetable.MsgRecord;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;
import com.lorrotor.ApplicationLoader;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MsgSyncDb {

    public static final int VERSION = 1;
    public static final String TABLE_PREFIX = "msg_sync_file_";
    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_DIALOG_ID = "dialog_id";
    public static final String COLUMN_MSG_TIME = "msg_time";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_VISIBLE = "visible";
    public static final String COLUMN_TASK_ID = "task_id";
    public static final String COLUMN_SUCCESS = "success";

    /**
     * Each dialog gets a table of this shape, with the name filled in for %s. msg_id is the
     * primary key, so a table holds one row per message id.
     */
    protected static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS '%s' (" +
            COLUMN_MSG_ID + " INTEGER, " +
            COLUMN_DIALOG_ID + " TEXT, " +
            COLUMN_MSG_TIME + " INTEGER, " +
            COLUMN_CONTENT + " TEXT, " +
            COLUMN_MESSAGE + " BLOB, " +
            COLUMN_VISIBLE + " INTEGER, " +
            COLUMN_TASK_ID + " TEXT, " +
            COLUMN_SUCCESS + " INTEGER, " +
            "PRIMARY KEY(msg_id)" +
            ")";
    /**
     * These positions follow the column order of CREATE_TABLE_SQL, from msg_id at 0 to success at
     * 7.
     */
    public static final HashMap<String, Integer> COLUMN_INDEXES;

    static {
        COLUMN_INDEXES = new HashMap<>();
        COLUMN_INDEXES.put(COLUMN_MSG_ID, 0);
        COLUMN_INDEXES.put(COLUMN_DIALOG_ID, 1);
        COLUMN_INDEXES.put(COLUMN_MSG_TIME, 2);
        COLUMN_INDEXES.put(COLUMN_CONTENT, 3);
        COLUMN_INDEXES.put(COLUMN_MESSAGE, 4);
        COLUMN_INDEXES.put(COLUMN_VISIBLE, 5);
        COLUMN_INDEXES.put(COLUMN_TASK_ID, 6);
        COLUMN_INDEXES.put(COLUMN_SUCCESS, 7);
    }

    /**
     * Reads and writes lock on the set itself, not on this object, so pending checks never wait
     * for table creation.
     */
    public final HashSet<String> pendingKeys = new HashSet<>();
    /**
     * The field is typed Object because the subclasses store different database classes: the
     * platform SQLiteDatabase in the plain database and SQLCipher's in the encrypted one.
     */
    protected Object database;
    // Maps a dialog id (with '-') to its real table name
    protected volatile ConcurrentHashMap<String, String> tableNames;
    protected Context context = ApplicationLoader.getContext();
    protected String userIdStr;
    protected String dbPath;
    protected String dbName;

    public MsgSyncDb(long userId, String dbName) {
        this.dbName = dbName;
        this.userIdStr = "" + userId;
        File f = context.getDatabasePath("" + userIdStr);
        // For example, account 42 with dbName "sync.db" gives the app's databases directory plus
        // "42/sync.db".
        dbPath = f.getPath() + File.separator + this.dbName;
    }

    public abstract void close2();

    public abstract String createTable(String tableName);

    public abstract void dropTable(String tableName);

    public abstract void execSql(String str, String[] params);

    public abstract void insertOrUpdate(Collection<MsgRecord> records);

    public abstract List<MsgRecord> query(String str, String[] params);

    public abstract List<String> listIds();

    public boolean isPending(String key) {
        synchronized (pendingKeys) {
            return pendingKeys.contains(key);
        }
    }

    public Object getDatabase() {
        return database;
    }

    public String getDbPath() {
        return dbPath;
    }

    public String getTableName(String suffix) {
        loadTableNames();


        // The second check under the lock stops two threads that both missed the cache from
        // creating and logging the same table twice.
        if (!tableNames.containsKey(suffix)) {
            synchronized (this) {
                if (!tableNames.containsKey(suffix)) {
                    String tableName = createTable(suffix);
                    tableNames.put(suffix, tableName);
                    LogUtils.writeToFileAsync("msgfile", "mTableMap put " + suffix + "," + tableName);
                }
            }
        }

        return tableNames.get(suffix);
    }

    public HashSet<String> getAllTableNames() {
        loadTableNames();

        // A copy of the keys is returned, so callers can't change the cache.
        return new HashSet<>(tableNames.keySet());
    }

    public boolean hasTable(String suffix) {
        loadTableNames();
        return tableNames.containsKey(suffix);
    }

    protected void loadTableNames() {
        if (tableNames == null) {
            synchronized (this) {
                if (tableNames == null) {
                    ConcurrentHashMap<String, String> names = new ConcurrentHashMap<>();

                    // This reads the tables of the open database, so it must run after a subclass
                    // has set database.
                    List<String> existTables = DbUtil.getTables(database);
                    for (String table : existTables) {
                        if (table.contains(TABLE_PREFIX)) {
                            String id = table.substring(TABLE_PREFIX.length());
                            names.put(id.replace("_", "-"), table);
                            LogUtils.writeToFileAsync("msgfile", "mTableMap new put " + id.replace("_", "-") + "," + table);
                        }
                    }
                    // The map is filled completely before being published through the volatile
                    // field, so readers never see a partly loaded cache.
                    tableNames = names;
                }
            }
        }
    }

    public void addPending(String line) {
        synchronized (pendingKeys) {
            pendingKeys.add(line);
        }
    }

    public void removePending(String line) {
        synchronized (pendingKeys) {
            pendingKeys.remove(line);
        }
    }
}
