/*
 * Keeps one shared FTS5 virtual table, fts_rich_msg_virtual_table, in primaryDb with send_time and
 * info columns. Rows are addressed by the rowid that insertRow returns. The constructor schedules
 * createTable 500 ms later on a background task, and getTableName creates the table on first use
 * if tableReady is still false. insertRow, upsertRow, deleteRow and deleteRows all reach the table
 * through getTableName.
 */
package com.zenlenix.database.search.ftsdb;

import android.content.ContentValues;
import android.text.TextUtils;

import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class RichMsgVirtualTable extends FtsDbBase {

    public static final int BATCH_SIZE = 1000;

    /**
     * Set once the table exists. close clears it so the next getTableName checks again.
     */
    private volatile boolean tableReady = false;

    public static final String TABLE_NAME = "fts_rich_msg_virtual_table";


    RichMsgVirtualTable(String userId, SQLiteDatabase primaryDb, SQLiteDatabase secondaryDb) {
        super(userId, primaryDb, secondaryDb);

        (new TaskRunner.ThreadTask() {

            @Override
            public void run() {
                createTable();
            }
        }).setTag("FTS_DB_TP").delayStart(500L);
    }


    /**
     * send_time is only put when positive, so an update from upsertRow keeps the stored time and a
     * new row gets none.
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
        tableReady = false;
    }

    @Override
    protected String getTableName(String dialogId) {
        if (!tableReady) {
            createTable();
        }

        return TABLE_NAME;
    }


    /**
     * Add one message to fts database
     *
     * @return -1 insert failed, > 0 insert success
     */
    public long insertRow(long sendTime, String text) {
        // Empty text returns -1 with no write. Otherwise the result is the rowid from insert,
        // which is -1 on failure.
        long rowid = -1;

        if (TextUtils.isEmpty(text)) {
            return rowid;
        }
        rowid = primaryDb.insert(getTableName(null), null, buildValues(sendTime, text));

        return rowid;
    }



    /**
     * 创建数据表
     *
     * @return the table name, or null when creating failed
     */
    protected String createTable() {
        if (tableReady) {
            return TABLE_NAME;
        }

        // If the create throws, the error is logged, null is returned and tableReady stays false,
        // so the next getTableName retries. IF NOT EXISTS stops a second creation from failing
        // when a thread waited on the lock.
        if (DbUtil.isTableExist(primaryDb, TABLE_NAME)) { // primaryDb: inside its transaction secondaryDb is locked out
            tableReady = true;
            return TABLE_NAME;
        }

        synchronized (this) {
            try {
                StringBuilder sb = new StringBuilder("CREATE VIRTUAL TABLE IF NOT EXISTS ");

                sb.append(TABLE_NAME);
                sb.append(" USING fts5(");

                sb.append("send_time").append(", ");
                sb.append("info");

                sb.append(", tokenize='").append("wcicu zh_CN").append("');");

                primaryDb.execSQL(sb.toString());

                tableReady = true;
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
        }
        return TABLE_NAME;
    }



    /**
     * Delete the specified row
     *
     * @return true for any positive rowid, even when the delete failed
     */
    boolean deleteRow(long rowid) {
        boolean result = false;

        // Rowids of zero or below are skipped and return false.
        if (rowid > 0) {
            StringBuilder whereClause = new StringBuilder("DELETE FROM ")
                                                .append(getTableName(null))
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
    boolean deleteRows(List<Long> rowids) {
        boolean result = false;
        int count = 0;
        if (rowids != null && rowids.size() > 0) {


            StringBuilder builder = new StringBuilder("DELETE FROM ");

            builder.append(getTableName(null));


            builder.append(" WHERE ").append("rowid");

            // For 2500 ids the passes cover 0–999, 1000–1999 and 2000–2499, each run as one DELETE
            // with up to 1000 bound ids. An exact multiple of 1000 ends with an empty slice that
            // the temp check skips. Ids of zero or below get no placeholder and are not counted,
            // and an exception from execSQL stops the remaining batches.
            for (int i=0; i<=rowids.size() / BATCH_SIZE; i++) {
                List<Long> temp = new ArrayList<>();
                StringBuilder condBuilder = new StringBuilder();
                condBuilder.append(" IN(");
                int h = BATCH_SIZE * (i+1) > rowids.size() ? rowids.size() : BATCH_SIZE * (i+1);
                for (int k=BATCH_SIZE * i; k<h; k++) {
                    if (rowids.get(k) > 0) {
                        condBuilder.append("?,");
                        temp.add(rowids.get(k));
                    }
                }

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


    long upsertRow(long rowId, long sendTime, String text) {
        // A positive rowId is updated in place and returned when a row matched. A missing row, or
        // a rowId of zero or below, falls through to insertRow, whose new rowid is returned. Empty
        // text returns -1 with no write.
        long rowid = rowId;

        if (TextUtils.isEmpty(text)) {
            return -1;
        }

        boolean success = false;

        String whereClause;

        if (rowId > 0) {
            ContentValues values = buildValues(sendTime, text);

            whereClause = "rowid" +"=?";
            int rows = primaryDb.update(getTableName(null), values, whereClause, new String[]{rowId+""});

            if (rows > 0) {
                success = true;
            }
        }


        if (!success) {
            rowid = insertRow(sendTime, text);
        }

        return rowid;
    }

}
