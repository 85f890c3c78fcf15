/*
 * Keeps one SQLite table per dialog, holding one search row per message keyed by msg_uuid, and
 * caches each dialog's quoted table name by dialog id. Every data method resolves its table
 * through getTableName, which first calls the listener's onReset and then creates a missing table
 * on demand. Writes and uuid lookups go through primaryDb, while getDataByVirtualIndex, the
 * per-day queries and getMsgType read through secondaryDb. loadTableNames seeds the cache from
 * existing table names. close empties the cache and sets it to null, so no table lookup may follow
 * it.
 */
package com.zenlenix.database.search.ftsdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenlenix.database.search.SearchApi;
import com.zenlenix.database.search.SearchSqlBuilder;
import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class DialogFtsTable extends FtsDbBase {
    /**
     * A dialog's table is named this prefix plus the raw dialog id; loadTableNames strips the
     * prefix back off to recover the id.
     */
    public static final String tablePrefix = "fts_dialog_normal_";
    /**
     * Maps dialog id to the table name wrapped in single quotes, for example "abc" to
     * "'fts_dialog_normal_abc'", so the value can be spliced straight into SQL.
     */
    private Map<String, String> tableNames = new ConcurrentHashMap<>();

    DialogFtsTable(String dialogId, SQLiteDatabase primaryDb, SQLiteDatabase secondDb, RefreshListener listener) {
        super(dialogId, primaryDb, secondDb, listener);
    }

    private void initState() {

    }

    @Override
    public void close() {
        // The parent is closed before the map is dropped; after this the map is null and any call
        // that resolves a table name throws NullPointerException.
        super.close();
        tableNames.clear();
        tableNames = null;
    }

    @Override
    protected String getTableName(String dialogId) {
        if (!TextUtils.isEmpty(dialogId)) {
            // onReset fires on every lookup with a non-empty id, including cache hits, not only
            // when a table is created.
            if (listener != null) {
                listener.onReset();
            }
            int retryCount = 0;
            // Makes at most three createTable attempts; a null result is not cached. If all three
            // fail, get returns null and callers splice or pass a null table name. If two attempts
            // fail and the third succeeds, the name is cached and later calls skip the loop.
            while (!tableNames.containsKey(dialogId) && retryCount < 3) {
                String tn = createTable(dialogId);
                retryCount++;
                if (!TextUtils.isEmpty(tn)) {
                    tableNames.put(dialogId, tn);
                }
            }
            return tableNames.get(dialogId);
        }
        return null;
    }

    /**
     * 插入数据
     */
    public boolean insertData(String dialogId, SearchData data) {
        if (TextUtils.isEmpty(dialogId) || data == null) return false;
        // mRowIndex receives the new rowid, or -1 when the insert fails, for example on a
        // duplicate msg_uuid, which violates the primary key.
        data.mRowIndex = primaryDb.insert(getTableName(dialogId), null, data.getDialogContentValues());
        return data.mRowIndex > 0;
    }

    protected String createTable(String dialogId) {
        // Quoting the name lets ids containing characters such as hyphens form a table name, e.g.
        // "a-b" becomes 'fts_dialog_normal_a-b'.
        String tableName = "'" + tablePrefix + dialogId + "'";
        // Checked on primaryDb: the write thread calls this inside primaryDb's transaction, which locks secondaryDb out.
        if (DbUtil.isTableExist(primaryDb, tableName)) {
            // An existing table returns at once, so the index statements below run only when the
            // table is first created.
            return tableName;
        }

        try {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            sql.append(tableName).append("( ");
            sql.append("msg_uuid").append(" TEXT, ");
            sql.append("send_time").append(" INTEGER, ");
            sql.append("send_day_time").append(" INTEGER, ");
            sql.append("sender").append(" INTEGER, ");
            sql.append("type").append(" INTEGER, ");
            sql.append("virtual_index").append(" INTEGER, ");
            sql.append("msg_id").append(" INTEGER, ");
            sql.append("msg_subid").append(" INTEGER, ");
            sql.append("info").append(" TEXT, ");
            sql.append("extra1").append(" INTEGER, ");
            sql.append("extra2").append(" INTEGER, ");
            sql.append("extra3").append(" TEXT, ");
            sql.append("extra4").append(" TEXT, ");
            // msg_uuid is the primary key, so each message has at most one row per dialog and the
            // uuid-based queries below match zero or one row.
            sql.append(" PRIMARY KEY(").append("msg_uuid").append("))");

            // Index names are unquoted identifiers and are shared across the whole database, so
            // hyphens become underscores and the dialog id is prepended to keep them distinct,
            // e.g. "a-b" gives "a_b_send_time_index".
            String indexPrefix = dialogId.replaceAll("-", "_") + "_";

            StringBuilder sql2 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            sql2.append(indexPrefix).append("send_time_index ON ");
            sql2.append(tableName).append("(").append("send_time").append(")");

            StringBuilder sql3 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            sql3.append(indexPrefix).append("send_day_time_index ON ");
            sql3.append(tableName).append("(").append("send_day_time").append(")");

            StringBuilder sql4 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            sql4.append(indexPrefix).append("sender_index ON ");
            sql4.append(tableName).append("(").append("sender").append(")");

            StringBuilder sql5 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            sql5.append(indexPrefix).append("type_index ON ");
            sql5.append(tableName).append("(").append("type").append(")");

            StringBuilder sql6 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            sql6.append(indexPrefix).append("msgid_index ON ");
            sql6.append(tableName).append("(").append("msg_id").append(")");

            StringBuilder sql7 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            sql7.append(indexPrefix).append("virtual_id_index ON ");
            sql7.append(tableName).append("(").append("virtual_index").append(")");

            StringBuilder sql8 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            sql8.append(indexPrefix).append("sender_sendtime_virtualid_index ON ");
            // Composite index with columns in the order send_time, type, extra3, virtual_index,
            // sender; only filters that constrain the leading send_time column can use it.
            sql8.append(tableName).append("(").append("send_time").append(", ").append("type").append(", ")
                    .append("extra3").append(", ").append("virtual_index").append(", ").append("sender").append(")");

            StringBuilder sql9 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            sql9.append(indexPrefix).append("extra1_id_index ON ");
            sql9.append(tableName).append("(").append("extra1").append(")");

            StringBuilder sql10 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            sql10.append(indexPrefix).append("extra2_id_index ON ");
            sql10.append(tableName).append("(").append("extra2").append(")");

            StringBuilder sql11 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            sql11.append(indexPrefix).append("extra3_id_index ON ");
            sql11.append(tableName).append("(").append("extra3").append(")");

            StringBuilder sql12 = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
            sql12.append(indexPrefix).append("extra4_id_index ON ");
            sql12.append(tableName).append("(").append("extra4").append(")");

            SQLiteDatabase db = primaryDb;
            try {
                // The table and all eleven indexes are created in one transaction;
                // successTransaction is reached only if every statement ran, otherwise the
                // exception is logged and null is returned.
                DbUtil.beginTransaction(db);

                db.execSQL(sql.toString());
                db.execSQL(sql8.toString());
                db.execSQL(sql3.toString());
                db.execSQL(sql2.toString());
                db.execSQL(sql4.toString());
                db.execSQL(sql5.toString());
                db.execSQL(sql6.toString());
                db.execSQL(sql7.toString());
                db.execSQL(sql9.toString());
                db.execSQL(sql10.toString());
                db.execSQL(sql11.toString());
                db.execSQL(sql12.toString());

                DbUtil.successTransaction(db);
                return tableName;
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                if (db != null)
                    DbUtil.endTransaction(db);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // A null result makes getTableName try again, up to its retry limit.
        return null;
    }

    public boolean deleteData(String dialogId, String uuid) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(uuid)) {
            return false;
        }
        try {
            StringBuilder sb = new StringBuilder("msg_uuid");
            sb.append("=?");
            // True only if a row with this uuid was removed; an absent uuid gives false.
            return primaryDb.delete(getTableName(dialogId), sb.toString(), new String[]{uuid}) > 0;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * 删除比传入消息id小的所有消息的搜索内容
     */
    public boolean deleteBefore(String dialogId, Long maxMsgId) {
        // Deletes rows whose msg_id is strictly below maxMsgId, e.g. 100 removes msg_id 1 to 99
        // and keeps 100. A null or non-positive bound deletes nothing and returns false.
        if (TextUtils.isEmpty(dialogId) || maxMsgId == null || maxMsgId <= 0) {
            return false;
        }
        try {
            String tableName = getTableName(dialogId);
            primaryDb.execSQL("DELETE FROM " + tableName + " WHERE " + "msg_id" + "<?", new Object[] {maxMsgId});
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
        // True means the statement ran, even if no row matched.
        return true;
    }

    public boolean dropTable(String dialogId) {
        if (!TextUtils.isEmpty(dialogId)) {
            // Resolving the name may create the table just before it is dropped.
            String tableName = getTableName(dialogId);
            // This statement has no try block, so a database exception propagates to the caller
            // and the cache entry is left in place.
            primaryDb.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
            // Removing the cache entry makes the next access for this dialog create a fresh table.
            tableNames.remove(dialogId);
            return true;
        }
        return false;
    }

    public Map<String, String> getTableNames() {
        // Hands out the live cache, not a copy, so caller changes affect later lookups.
        return tableNames;
    }

    /**
     * Returns the virtual_index stored for the message, or -1 when the arguments are empty, no row
     * matches, or the query throws.
     */
    long getVirtualIndex(String dialogId, String uuid) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(uuid)) {
            return -1;
        }

        StringBuilder sql = new StringBuilder("Select ");
        sql.append("virtual_index")
                .append(" FROM ").append(getTableName(dialogId))
                .append(" WHERE ").append("msg_uuid").append("=?")
                .append(" LIMIT 1");

        Cursor cursor = null;
        try {
            cursor = primaryDb.rawQuery(sql.toString(), new Object[] {uuid});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 获取会话内所有虚拟index
     */
    List<Long> getVirtualIndexes(String dialogId, Long minMsgId) {
        StringBuilder sql = new StringBuilder("Select ");
        sql.append("virtual_index").append(" FROM ").append(getTableName(dialogId));
        Object[] args = null;
        if (!TextUtils.isEmpty(dialogId) && minMsgId != null && minMsgId > 0) {
            sql.append(" WHERE ").append("msg_id").append("<?");
            args = new Object[] {minMsgId};
        } else {
            sql.append(" WHERE 1");
        }

        Cursor cursor = null;
        try {
            cursor = primaryDb.rawQuery(sql.toString(), args);
            if (cursor != null && cursor.moveToFirst()) {
                List<Long> list = new ArrayList<>();
                do {
                    list.add(cursor.getLong(0));
                } while (cursor.moveToNext());
                return list;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public boolean containsData(String dialogId, String uuid) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(uuid)) return false;
        Cursor cursor = null;
        try {
            String tableName = getTableName(dialogId);
            cursor = primaryDb.rawQuery("SELECT 1 From " + tableName + " WHERE " + "msg_uuid" + "=?",
                    new Object[] {uuid});
            // A count above zero means the uuid is present; the primary key keeps the count at
            // zero or one.
            return cursor.getCount() > 0;
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public SearchData getDataByVirtualIndex(String dialogId, long virtualIndex) {
        // Non-positive virtual indexes are rejected without a query.
        if (TextUtils.isEmpty(dialogId) || virtualIndex <= 0) {
            return null;
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append("msg_uuid").append(", ")
                .append("msg_id").append(", ")
                .append("msg_subid").append(", ")
                .append("type").append(", ")
                .append("sender").append(", ")
                .append("send_time").append(", ")
                .append("info")
                .append(" FROM ").append(getTableName(dialogId))
                .append(" WHERE ").append("virtual_index").append("=? LIMIT 1");
        net.sqlcipher.Cursor cursor = null;
        try {
            // This lookup reads through secondaryDb, unlike getVirtualIndex, which reads through
            // primaryDb.
            cursor = secondaryDb.rawQuery(sql.toString(), new Object[] {virtualIndex});
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                // The cursor is already on its first row when handed to readDialogSearchData; only
                // the first element of the returned list is used.
                List<SearchData> list = SearchSqlBuilder.readDialogSearchData(dialogId, cursor);
                if (list != null && list.size() > 0) {
                    return list.get(0);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 会话查询图片、视频每天第一条数据
     */
    public net.sqlcipher.Cursor queryMediaFirstPerDay(String dialogId) {
        StringBuilder sb = new StringBuilder("SELECT ");
        // With a single MIN aggregate, SQLite takes the bare msg_id, msg_subid and msg_uuid
        // columns from the row that holds the minimum send_time, so each group yields that day's
        // earliest message.
        sb.append("MIN(").append("send_time").append("), ")
                .append("msg_id").append(",").append("msg_subid")
                .append(",").append("msg_uuid")
                .append(" FROM %s WHERE ").append("type").append(" IN")
                .append("(?, ?, ?, ?) GROUP BY (")
                .append("send_day_time").append(")");
        net.sqlcipher.Cursor cursor = null;
        try {
            String tableName = getTableName(dialogId);
            cursor = secondaryDb.rawQuery(
                            String.format(sb.toString(), tableName),
                            new Object[] { SearchApi.FtsMsgType.image.getValue(),
                                    SearchApi.FtsMsgType.image_link.getValue(),
                                    SearchApi.FtsMsgType.video.getValue(),
                                    SearchApi.FtsMsgType.video_link.getValue() });
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return cursor;
    }

    /**
     * 会话查询每天第一条数据
     */
    public net.sqlcipher.Cursor queryFirstPerDay(String dialogId) {
        StringBuilder sb = new StringBuilder("SELECT MIN(");
        sb.append("send_time").append("), ")
                .append("msg_id").append(",").append("msg_subid")
                .append(",").append("msg_uuid").append(" FROM %s")
                .append(" WHERE 1").append(" GROUP BY (")
                .append("send_day_time").append(")");
        net.sqlcipher.Cursor cursor = null;
        try {
            String tableName = getTableName(dialogId);
            cursor = secondaryDb.rawQuery(String.format(sb.toString(), tableName), null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return cursor;
    }

    /**
     * Returns the stored type for the uuid, or -1 when the arguments are empty, the row is
     * missing, or the query fails.
     */
    public int getMsgType(String dialogId, String uuid) {
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(uuid)) return -1;
        Cursor cursor = null;
        try {
            String tableName = getTableName(dialogId);
            cursor = secondaryDb.rawQuery("SELECT " + "type" + " FROM " + tableName + " WHERE " + "msg_uuid" + "=?",
                    new Object[] {uuid});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

    public void loadTableNames(List<String> tables) {
        if (tables != null) {
            for (String tableName: tables) {
                if (!TextUtils.isEmpty(tableName)) {
                    // skip the FTS shadow tables
                    if (tableName.startsWith(DialogFtsTable.tablePrefix) &&
                            !tableName.endsWith("_config") &&
                            !tableName.endsWith("_content") &&
                            !tableName.endsWith("_idx") &&
                            !tableName.endsWith("_data") &&
                            !tableName.endsWith("_docsize")) {
                        // Strips the prefix to recover the dialog id, e.g. "fts_dialog_normal_abc"
                        // gives key "abc" with value "'fts_dialog_normal_abc'", matching the
                        // quoted form createTable returns.
                        String dialogId = tableName.substring(tablePrefix.length());
                        tableNames.put(dialogId, "'" + tableName + "'");
                    }
                }
            }
        }
    }

    /**
     * Updates the row matching item.mUUID and inserts the item instead when no row changed.
     */
    boolean updateData2(String dialogId, SearchData item) {
        if (item == null || TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(item.mUUID)) {
            return false;
        }
        ContentValues cv = item.getDialogContentValues();
        if (cv == null) {
            // A null ContentValues is logged and reported as failure, with no write attempted.
            DbUtil.logSearchForWrite("updateData() failed, dialog=" + item.getDialogId() + ", uuid=" + item.mUUID);
            return false;
        }

        StringBuilder sb = new StringBuilder("msg_uuid");
        sb.append("=?");
        boolean update = primaryDb.update(getTableName(dialogId), cv, sb.toString(), new String[]{item.mUUID}) > 0;
        if (!update) {
            // The insert also sets item.mRowIndex, which an update leaves unchanged.
            update = insertData(dialogId, item);
        }

        // Returns true when the row was updated or inserted.
        return update;
    }
}
