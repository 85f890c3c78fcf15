/*
 * Keeps one FTS5 virtual table per dialog in primaryDb, each row holding a send time and a text,
 * and maps dialog ids to their quoted table names in tableNames. Every row operation gets its
 * table through getTableName. That method looks up the map and creates the table on demand, trying
 * up to three times. Each lookup with a non-empty dialog id first calls listener.onReset when a
 * listener is set. loadTableNames fills the map from a list of table names, dropTable removes both
 * a table and its entry, and rows are addressed by the rowid that insertRow returns.
 */
package com.zenlenix.database.search.ftsdb;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;

public class DialogVirtualTable extends FtsDbBase {

    public static final String TABLE_PREFIX = "fts_dialog_virtual_";

    public static final int BATCH_SIZE = 1000;


    /**
     * Maps dialog id to quoted table name and is shared across threads. ConcurrentHashMap takes no
     * null keys or values, which is why getTableName only stores names that are not empty.
     */
    private Map<String, String> tableNames = new ConcurrentHashMap<>();



    DialogVirtualTable(String userId, SQLiteDatabase primaryDb, SQLiteDatabase secondaryDb, RefreshListener listener) {
        super(userId, primaryDb, secondaryDb, listener);
    }


    /**
     * Wraps a name in single quotes and doubles any quote inside it, so a'b becomes 'a''b' and a
     * dialog id cannot close the quoted name early.
     */
    private static String quoteName(String name) {
        return "'" + name.replace("'", "''") + "'";
    }

    /**
     * send_time is left out when dateTime is zero or negative, so an update keeps the stored time
     * and an insert leaves that column null.
     */
    private ContentValues buildValues(long dateTime, String text) {
        ContentValues values = new ContentValues();


        if (dateTime > 0) {
            values.put("send_time", dateTime);
        }
        values.put("info", text);

        return values;
    }

    @Override
    public void close() {
        super.close();
        tableNames.clear();
        tableNames = null;
    }

    @Override
    protected String getTableName(String dialogId) {
        if (!TextUtils.isEmpty(dialogId)) {
            if (listener != null) {
                listener.onReset();
            }

            // Calls createTable at most three times and stops as soon as a name is stored. If all
            // three attempts fail, the get below returns null.
            int i = 0;

            while (!tableNames.containsKey(dialogId) && i < 3) {
                String name = createTable(dialogId);
                i++;
                if (!TextUtils.isEmpty(name)) {
                    tableNames.put(dialogId, name);
                }
            }

            return tableNames.get(dialogId);
        }

        return null;
    }


    /**
     * Add one message to fts database
     *
     * @return -1 insert failed, > 0 insert success
     */
    public long insertRow(String dialogId, long sendTime, String text) {
        // Empty dialog id or text returns -1 without touching the database. Otherwise the result
        // is the rowid from primaryDb.insert, which is -1 when the insert fails.
        long rowid = -1;

        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(text)) {
            return rowid;
        }
        rowid = primaryDb.insert(getTableName(dialogId), null, buildValues(sendTime, text));

        return rowid;
    }



    /**
     * 创建数据表
     *
     * @return the quoted table name, or null when creating failed
     */
    protected String createTable(String dialogId) {
        // Dialog 42 gives 'fts_dialog_virtual_42', the same form loadTableNames stores, so names
        // from either path match. If the create throws, the error is logged and null is returned,
        // which makes getTableName try again.
        String tableName = quoteName(TABLE_PREFIX + dialogId);

        if (DbUtil.isTableExist(primaryDb, tableName)) { // primaryDb: inside its transaction secondaryDb is locked out
            return tableName;
        }

        try {
            StringBuilder sb = new StringBuilder("CREATE VIRTUAL TABLE IF NOT EXISTS ");

            sb.append(tableName);
            sb.append(" USING fts5(");

            sb.append("send_time").append(", ");
            sb.append("info");

            sb.append(", tokenize='").append("wcicu zh_CN").append("');");

            primaryDb.execSQL(sb.toString());
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }

        return tableName;
    }



    /**
     * Delete the specified row
     *
     * @return true for any positive rowid, even when the delete failed
     */
    boolean deleteRow(String dialogId, long rowid) {
        boolean result = false;

        // Rowids of zero or below are ignored. The rowid is bound as a parameter, while the table
        // name comes from getTableName.
        if (rowid > 0) {
            StringBuilder whereClause = new StringBuilder("DELETE FROM ")
                                                .append(getTableName(dialogId))
                                                .append(" WHERE ")
                                                .append("rowid")
                                                .append("=?");

            try {
                primaryDb.execSQL(whereClause.toString(), new Object[]{rowid});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logException(e);
            }
            result = true;

        }
        return result;
    }


    /**
     * Delete the specified rows in batches of BATCH_SIZE
     */
    boolean deleteRows(String dialogId, List<Long> rowids) {
        boolean result = false;
        int count = 0;
        if (!TextUtils.isEmpty(dialogId) && rowids != null && rowids.size() > 0) {


            StringBuilder builder = new StringBuilder("DELETE FROM ");

            builder.append(getTableName(dialogId));


            builder.append(" WHERE ").append("rowid");

            // Runs size / BATCH_SIZE + 1 passes over slices of at most 1000 ids; for 2500 ids the
            // passes cover 0–999, 1000–1999 and 2000–2499. When the size is an exact multiple of
            // 1000, the last slice is empty and the temp check skips it.
            for (int i=0; i<=rowids.size() / BATCH_SIZE; i++) {
                List<Long> temp = new ArrayList<>();
                StringBuilder condBuilder = new StringBuilder();
                condBuilder.append(" IN(");
                int h = BATCH_SIZE * (i+1) > rowids.size() ? rowids.size() : BATCH_SIZE * (i+1);
                for (int k=BATCH_SIZE * i; k<h; k++) {
                    // Only positive ids get a placeholder, so count reports how many ids were
                    // sent, not how many rows were deleted.
                    if (rowids.get(k) > 0) {
                        condBuilder.append("?,");
                        temp.add(rowids.get(k));
                    }
                }

                // Removes the comma after the last placeholder. For an empty slice it removes the
                // opening parenthesis instead, but that statement is never run.
                condBuilder.deleteCharAt(condBuilder.length() - 1);
                condBuilder.append(")");
                if (temp.size() > 0) {
                    Object[] rows = new Object[temp.size()];

                    primaryDb.execSQL(builder.toString()+condBuilder, temp.toArray(rows));
                    count += temp.size();
                }

            }

            DbUtil.logSearchForWrite("Virtual table delete "+count+" datas, input param size="+rowids.size());
            result = true;
        }
        return result;
    }

    public boolean dropTable(String dialogId) {
        if (!TextUtils.isEmpty(dialogId)) {
            // getTableName creates the table when the dialog is not yet mapped, so dropping an
            // unknown dialog creates the table and then drops it.
            String tableName = getTableName(dialogId);

            primaryDb.execSQL("DROP TABLE IF EXISTS "+tableName+";");
            tableNames.remove(dialogId);

            return true;
        }
        return false;
    }

    public Map<String,String> getTableNames() {
        if (listener != null) {
            listener.onReset();
        }

        // Returns the live map, not a copy, so callers see later changes to it.
        return tableNames;
    }

    public void loadTableNames(List<String> tableNameList) {
        if (tableNameList != null) {
            for (String name : tableNameList) {
                // skip the shadow tables fts5 creates for each virtual table
                if (!TextUtils.isEmpty(name) && name.startsWith(TABLE_PREFIX) &&
                                     !name.endsWith("_config") &&
                                     !name.endsWith("_content") &&
                                     !name.endsWith("_idx") &&
                                     !name.endsWith("_data") &&
                                     !name.endsWith("_docsize")) {
                    // fts_dialog_virtual_42 yields the key 42 and the value
                    // 'fts_dialog_virtual_42'.
                    String dialogId = name.substring(TABLE_PREFIX.length());
                    tableNames.put(dialogId, quoteName(name));
                }
            }
        }
    }

    long upsertRow(String dialogId, long rowId, long sendTime, String text) {
        // With a positive rowId, the row is updated and rowId is returned if a row matched.
        // Otherwise the method inserts and returns insertRow's result instead, and empty text
        // returns -1 with no write.
        long rowid = rowId;

        if (TextUtils.isEmpty(text)) {
            return -1;
        }

        boolean success = false;

        String whereClause;

        if (rowId > 0) {
            ContentValues values = buildValues(sendTime, text);

            whereClause = "rowid" +"=?";
            int rows = primaryDb.update(getTableName(dialogId), values, whereClause, new String[]{rowId+""});

            if (rows > 0) {
                success = true;
            }
        }


        if (!success) {
            rowid = insertRow(dialogId, sendTime, text);
        }

        return rowid;
    }

}
