/*
 * Stores each user's message id ranges in an SQLCipher database, with one SQLite table per range
 * key named with TABLE_PREFIX. ensureTable maps a key to a RangeTable, creating the table and its
 * start and end indexes on first use and caching it in tableCache. loadTables fills that cache
 * from tables already on disk. insertRanges merges each new range with stored rows that overlap or
 * touch it and replaces those rows with one merged row. Queries read rows back through readRanges,
 * which depends on the column order id, start_id, end_id.
 */
package com.zenlenix.database.message.msgstatistic.dbengine;

import android.content.Context;
import android.text.TextUtils;

import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.lorrotor.ApplicationLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class MessageRangeDatabase {
    private static final int DB_VERSION = 1;
    public static final String ID_COLUMN = "id";
    public static final String START_ID_COLUMN = "start_id";
    public static final String END_ID_COLUMN = "end_id";
    public static final String DB_FILE_NAME = "message_range.db";
    public static final String TABLE_PREFIX = "message_range_";

    /**
     * Null when opening failed. ensureTable then returns null, so operations that go through it
     * give up early.
     */
    private SQLiteDatabase database = null;
    /**
     * Column list appended after the table name in CREATE TABLE. readRanges reads columns by
     * position, so the order id, start_id, end_id must stay.
     */
    private final String createTableSql = " (" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT" +
            ", " + START_ID_COLUMN + " INTEGER NOT NULL" +
            ", " + END_ID_COLUMN + " INTEGER NOT NULL)";

    /**
     * Set once loadTables has scanned the database. It is volatile so that the unsynchronized
     * first checks in loadTables and ensureTable see the write.
     */
    private volatile boolean initialized = false;
    /**
     * Keyed by tableKeyName, which is TABLE_PREFIX plus the range key. A hit lets ensureTable skip
     * its CREATE statements.
     */
    private final ConcurrentHashMap<String, RangeTable> tableCache = new ConcurrentHashMap<>();


    /**
     * Opens message_range.db inside the databases directory for userId, using the user's key from
     * DbUtil. An open failure goes to DbUtil.handleDbOpenException and leaves database null.
     */
    public MessageRangeDatabase(Long userId) {
        final String dbPath = ApplicationLoader.getContext().getDatabasePath(userId + "").getPath()
                + File.separator + DB_FILE_NAME;
        final String key = DbUtil.getUserDbKey(userId + "");

        try {
            this.database = new RangeDbHelper(ApplicationLoader.getContext(), dbPath, DB_VERSION).getWritableDatabase(key);
            // Table discovery runs on a background thread after 500 ms. If ensureTable runs first
            // it calls loadTables itself, and the synchronized check keeps the scan to a single
            // pass.
            ApplicationUtil.postToBgDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTables();
                }
            }, 500);
        } catch (Exception e) {
            String info = DbUtil.generateLogInfo(userId + "", dbPath, key, e);
            DbUtil.handleDbOpenException(userId + "", dbPath, e, info);
        }
    }

    /**
     * Linear check of whether messageid falls inside any of the inclusive spans in list.
     */
    private boolean inRanges(List<MessageRange2> list, long messageid) {
        for (MessageRange2 range : list) {
            if (messageid >= range.startId && messageid <= range.endId) return true;
        }
        return false;
    }

    /**
     * Returns false for a null database, an empty name, or a null or empty list, and when the
     * table or the transaction fails. A single range that throws is logged and skipped while the
     * other ranges still commit.
     */
    private boolean insertRanges(final String tableName, List<MessageRange2> list) {
        if (database == null || TextUtils.isEmpty(tableName) || list == null) {
            return false;
        }
        if (list.size() <= 0) {
            return false;
        }

        try {

            final RangeTable rangeTable = ensureTable(tableName);
            if (rangeTable == null) return false;

            try {
                Cursor c = null;
                try {
                    DbUtil.beginTransaction(database);
                    for (MessageRange2 range : list) {
                        try {

                            // The bounds are widened by one so the query finds rows that overlap
                            // or merely touch the new range. With [5,10] stored, adding [11,15]
                            // queries start_id<=16 AND end_id>=10 and matches [5,10].
                            c = database.rawQuery("select * from " + rangeTable.quotedTableName() + " where" +
                                            " start_id<=? AND end_id>=?" +
                                            "  ORDER BY start_id ASC"
                                    , new String[]{(long) (range.endId + 1) + "", (long) (range.startId - 1) + ""});

                            List<MessageRange2> resultRanges = readRanges(c);
                            MessageRange2 finalRange = range;
                            if (resultRanges != null && resultRanges.size() > 0) {
                                // When a single stored row already contains the whole new range,
                                // the table is left unchanged.
                                if (resultRanges.size() == 1) {
                                    MessageRange2 mangeById = resultRanges.get(0);
                                    if (mangeById.startId <= range.startId && mangeById.endId >= range.endId)
                                        continue;

                                }
                                // Folds every matched row into one span; mergeAll sorts
                                // resultRanges by start_id in place while doing so.
                                finalRange = RangeUtils.mergeAll(finalRange, resultRanges);
                            }

                            // Each matched row is deleted by id before the merged span is
                            // inserted, so the rows it absorbed collapse into one.
                            if (resultRanges != null) {
                                for (MessageRange2 oldrange : resultRanges) {
                                    database.delete(rangeTable.quotedTableName(), ID_COLUMN + "=?", new String[]{oldrange.rangeId + ""});
                                }
                            }
                            if (finalRange != null) {
                                // With no matches, finalRange is the caller's own range, and its
                                // rangeId is written as the row id if it is positive. A merged
                                // range carries no id, so AUTOINCREMENT assigns one.
                                database.insert(rangeTable.quotedTableName(), null, finalRange.toContentValues());

                            }

                        } catch (Exception e) {
                            LogUtils.logException(e);

                        } finally {
                            if (c != null && !c.isClosed()) {
                                c.close();
                                c = null;
                            }

                        }

                    }
                    // Reached after the loop even when some ranges failed, so the successful ones
                    // commit. endTransaction in finally runs in every case.
                    DbUtil.successTransaction(database);
                } catch (Exception e) {
                    LogUtils.logException(e);
                    return false;
                } finally {
                    DbUtil.endTransaction(database);
                }

            } catch (Exception e) {
                LogUtils.logException(e);
                return false;
            }

            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    private RangeTable newTable(String tableName) {
        return new RangeTable(tableName);
    }

    /**
     * Fills tableCache from existing tables whose names start with TABLE_PREFIX. The double check
     * on initialized means concurrent callers scan only once.
     */
    private void loadTables() {
        if (database == null) return;
        if (initialized) return;
        synchronized (this) {
            if (initialized) return;
            final List<String> tables = DbUtil.getTables(database);
            if (tables != null && tables.size() > 0) {
                for (String table : tables) {
                    if (TextUtils.isEmpty(table)) continue;
                    if (table.startsWith(TABLE_PREFIX)) {
                        String[] list = table.split("_");
                        // Splitting on underscores yields exactly three parts only for
                        // message_range_<key> when the key has no underscore. Other names are not
                        // cached, and ensureTable reissues its IF NOT EXISTS statements for them
                        // when asked.
                        if (list.length != 3) continue;
                        String messageKey = list[2];
                        RangeTable rangeTable = newTable(messageKey);
                        // Only the key after the prefix is kept. RangeTable rebuilds the full
                        // name, so the cache key equals the table name on disk.
                        tableCache.put(rangeTable.tableKeyName(), rangeTable);

                    }
                }
            }
            initialized = true;
        }

    }

    public boolean add(String tableName, MessageRange2 range) {
        List<MessageRange2> list = new ArrayList<>();
        list.add(range);
        return insertRanges(tableName, list);
    }

    public boolean addAll(String tableName, List<MessageRange2> ranges) {
        return insertRanges(tableName, ranges);
    }

    public void delete(String tableName) {
        if (TextUtils.isEmpty(tableName)) return;
        try {
            final RangeTable rangeTable = ensureTable(tableName);
            if (rangeTable == null) return;
            database.delete(rangeTable.quotedTableName(), null, null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void close() {
        try {
            database.close();
            initialized = false;
            tableCache.clear();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds a MessageRange2 from each row by position: id, start, end. It returns null rather
     * than an empty list for a null, closed or empty cursor, or when any row fails, for example on
     * a non-positive value. The cursor is closed here.
     */
    public List<MessageRange2> readRanges(Cursor cursor) {
        List<MessageRange2> result = new ArrayList<>();
        if (cursor == null || cursor.isClosed()) return null;

        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (true) {
                    MessageRange2 mr = new MessageRange2(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2));
                    result.add(mr);
                    if (!cursor.moveToNext()) break;
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            cursor.close();
        }
        return result;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Resolves a range key to its RangeTable, creating the table and indexes on start_id and
     * end_id when the key is not cached. Returns null for an empty name, a null database or a
     * failed statement.
     */
    public RangeTable ensureTable(final String tableName) {
        if (TextUtils.isEmpty(tableName)) return null;
        if (database != null) {
            // Runs the table scan now if the delayed background load has not done it yet, so a
            // table already on disk is found in the cache.
            if (!initialized) loadTables();
            try {
                RangeTable table = newTable(tableName);
                // Returns the cached instance rather than the one just built; both carry the same
                // key.
                if (tableCache.containsKey(table.tableKeyName())) {

                    return tableCache.get(table.tableKeyName());
                }

                database.execSQL("CREATE TABLE IF NOT EXISTS " + table.quotedTableName() + createTableSql);
                database.execSQL("CREATE INDEX IF NOT EXISTS " + table.indexName(true) + " ON " + table.quotedTableName() + "(" + START_ID_COLUMN + ")");
                database.execSQL("CREATE INDEX IF NOT EXISTS " + table.indexName(false) + " ON " + table.quotedTableName() + "(" + END_ID_COLUMN + ")");
                tableCache.put(table.tableKeyName(), table);
                return table;
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
        return null;
    }

    /**
     * An empty name gives null. An unresolved table or an error gives an empty list, and an empty
     * table gives null through readRanges.
     */
    public List<MessageRange2> getAll(String tableName) {
        if (TextUtils.isEmpty(tableName)) return null;
        try {
            final RangeTable rangeTable = ensureTable(tableName);
            if (rangeTable == null) return new ArrayList<>();
            Cursor cursor = null;
            cursor = database.rawQuery("SELECT * from " + rangeTable.quotedTableName(), null);

            return readRanges(cursor);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return new ArrayList<>();
    }

    /**
     * Returns stored ranges that share at least one id with range, ordered by start_id. Unlike
     * insertRanges, the bounds are not widened, so ranges that only touch are excluded. It skips
     * ensureTable, so a missing table makes the query throw; the error is logged and an empty list
     * returned. No matching rows gives null.
     */
    public List<MessageRange2> queryOverlapping(String tableName, MessageRange2 range) {
        Cursor cursor = null;
        try {
            final RangeTable rangeTable = new RangeTable(tableName);
            cursor = database.rawQuery("SELECT * from " + rangeTable.quotedTableName() +
                            " WHERE start_id<=? AND end_id>=?  order by start_id"

                    , new String[]{range.endId + "", range.startId + ""});
            return readRanges(cursor);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return Collections.emptyList();
    }

    /**
     * Maps each input range to a two-element list, enumerating every id from startId to endId.
     * Index 0 gets the ids no stored range covers and index 1 the covered ones. For example,
     * stored [5,8] and input [3,10] give [3,4,9,10] and [5,6,7,8]. Keys are the given objects,
     * compared by identity since MessageRange2 defines no equals. Returns null for an empty name
     * or list, or if every range threw.
     */
    public Map<MessageRange2, List<List<Long>>> partitionIds(String tableName, List<MessageRange2> ranges) {
        if (TextUtils.isEmpty(tableName) || ranges == null || ranges.size() <= 0) {
            return null;
        }
        Map<MessageRange2, List<List<Long>>> res = null;
        for (MessageRange2 range : ranges) {
            try {
                List<MessageRange2> list = queryOverlapping(tableName, range);
                if (list != null && list.size() > 0) {
                    if (res == null) res = new HashMap<>();
                    res.remove(range);
                    List<Long> notin = new ArrayList<>();
                    List<Long> in = new ArrayList<>();
                    List<List<Long>> pr = new ArrayList<>();
                    pr.add(notin);
                    pr.add(in);
                    res.put(range, pr);
                    for (long messageid = range.startId; messageid <= range.endId; messageid++) {
                        if (inRanges(list, messageid)) {
                            in.add(messageid);
                        } else {
                            notin.add(messageid);
                        }
                    }
                    continue;
                }
                // When there are no overlapping rows, or readRanges returned null, every id in the
                // span goes to the not-covered list.
                if (res == null) res = new HashMap<>();
                res.remove(range);
                List<Long> notin = new ArrayList<>();
                List<Long> in = new ArrayList<>();
                List<List<Long>> pr = new ArrayList<>();
                pr.add(notin);
                pr.add(in);
                res.put(range, pr);
                for (long messageid = range.startId; messageid <= range.endId; messageid++) {
                    notin.add(messageid);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        return res;
    }

    /**
     * LIMIT 1 means the list holds at most one covering range. The result is null when no range
     * covers messageid or the table cannot be resolved.
     */
    public List<MessageRange2> findRange(String tableName, long messageid) {
        if (TextUtils.isEmpty(tableName)) return null;
        try {
            final RangeTable rangeTable = ensureTable(tableName);
            if (rangeTable == null) return null;
            Cursor cursor = null;
            cursor = database.rawQuery("SELECT * from " + rangeTable.quotedTableName() + " WHERE start_id<=? AND end_id>=? LIMIT 1", new String[]{messageid + "", messageid + ""});

            return readRanges(cursor);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * onCreate does nothing because ensureTable creates tables per key. onUpgrade only steps the
     * version number and runs no migration.
     */
    private class RangeDbHelper extends SQLiteOpenHelper {
        public RangeDbHelper(Context context, String databaseName, int dbVersion) {
            super(context, databaseName, null, dbVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            while (oldVersion < newVersion) {

                oldVersion++;
            }
        }
    }
}
