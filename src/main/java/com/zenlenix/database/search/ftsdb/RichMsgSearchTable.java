/*
 * Stores one row per message in the plain table fts_richmsg_normal in primaryDb, keyed by dialog
 * id and message uuid. Each row holds a send time, sender, type, message ids, text, a
 * virtual_index and four extra columns. Creation is lazy: the constructor schedules createTable
 * 500 ms later, and getTableName calls it whenever tableReady is false, so calls made earlier
 * create the table themselves. buildSearchData turns one column value into a SearchData, which
 * insertData and updateData3 write, while the delete and query methods select rows by dialog, uuid
 * or message id.
 */
package com.zenlenix.database.search.ftsdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.zenlenix.database.search.data.SearchData;
import com.zenlenix.database.search.tasks.ContentRecord;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class RichMsgSearchTable extends FtsDbBase {

    public static final String TABLE_NAME = "fts_richmsg_normal";

    /**
     * Set once the table is known to exist. It is volatile so the background creation task and the
     * calling threads see the same value, and close resets it so the next use checks again.
     */
    private volatile boolean tableReady = false;

    RichMsgSearchTable(String userId, SQLiteDatabase primaryDb, SQLiteDatabase secondaryDb) {
        super(userId, primaryDb, secondaryDb);

        (new TaskRunner.ThreadTask() {

            @Override
            public void run() {
                // Runs on a task tagged FTS_DB_TP, started 500 ms after construction. getTableName
                // covers any use before it runs.
                createTable();
            }
        }).setTag("FTS_DB_TP").delayStart(500L);
    }

    @Override
    public void close() {
        super.close();
        tableReady = false;
    }

    @Override
    protected String getTableName(String dialogId) {
        // dialogId is ignored because all dialogs share one table. TABLE_NAME is returned even
        // when creation failed.
        if (!tableReady) {
            createTable();
        }

        return TABLE_NAME;
    }


    /**
     * Add one message to fts database, trying up to three times.
     *
     * @return true - add success, false - add failed
     */
    public boolean insertData(SearchData data) {
        boolean result = false;
        if (data != null) {
            // Makes up to three inserts while rowId stays at zero or below, and a thrown exception
            // counts as a failed attempt. If the first two attempts throw and the third returns
            // 12, the result is true.
            long rowId = 0;
            int count = 0;
            do {
                try {
                    rowId = primaryDb.insert(getTableName(null), null, data.getRichMsgContentValues());
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                count++;
            } while (count < 3 && rowId <= 0);

            if (rowId > 0) {
                result = true;
            }
        }
        return result;
    }

    public SearchData buildSearchData(ContentRecord.ColumnValues values) {
        if (values != null) {
            // Every record gets its dialog id from values.name and its uuid from values.text.
            // Exactly one other field is then set, chosen by values.column ignoring case, and an
            // unknown column sets nothing more. values.value must be a Long, an Integer for type
            // or a String for info, or the cast throws ClassCastException.
            SearchData data = new SearchData();


            data.setDialogId(values.name);
            data.mUUID = values.text;

            if ("msg_id".equalsIgnoreCase(values.column)) {
                data.mMsgId = (Long) values.value;
            } else if ("msg_subid".equalsIgnoreCase(values.column)) {
                data.mMsgSubId = (Long) values.value;
            } else if ("send_time".equalsIgnoreCase(values.column)) {
                data.mSendTime = (Long) values.value;
                // Gives whole days in send_time read as milliseconds, dividing by 86,400,000 with
                // truncation: 172,800,000 gives 2 and 172,799,999 gives 1.
                data.mSendDayTime = ((Long) values.value) / (1000 * 60 * 60 * 24);
            } else if ("sender".equalsIgnoreCase(values.column)) {
                data.mSender = (Long) values.value;
            } else if ("type".equalsIgnoreCase(values.column)) {
                data.mType = (Integer) values.value;
            } else if ("info".equalsIgnoreCase(values.column)) {
                data.mInfo = (String) values.value;
            } else if ("virtual_index".equalsIgnoreCase(values.column)) {
                data.mVirtualIndex = (Long) values.value;
            }
            return data;

        }

        return null;
    }

    /**
     * 创建数据表
     *
     * @return the table name, or null when creating failed
     */
    protected String createTable() {
        // The checks run in order: the volatile flag first, then the table lookup on primaryDb,
        // and only then the locked creation.
        if (tableReady) {
            return TABLE_NAME;
        }

        // Checked on primaryDb, as the creation below: inside primaryDb's transaction secondaryDb is locked out.
        if (DbUtil.isTableExist(primaryDb, TABLE_NAME)) {
            tableReady = true;
            return TABLE_NAME;
        }

        // The lock serialises creators on this object. A thread that waited here runs the
        // statements again, which the IF NOT EXISTS clauses make harmless.
        synchronized (this) {
            try {
                // The primary key is the pair (dialog_id, msg_uuid), so deleteData and
                // updateData3, which filter on both columns, touch at most one row.
                StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                        .append(TABLE_NAME).append("( ")
                        .append("dialog_id").append(" TEXT, ")
                        .append("msg_uuid").append(" TEXT, ")
                        .append("send_time").append(" INTEGER, ")
                        .append("send_day_time").append(" INTEGER, ")
                        .append("sender").append(" INTEGER, ")
                        .append("type").append(" INTEGER, ")
                        .append("virtual_index").append(" INTEGER, ")
                        .append("msg_id").append(" INTEGER, ")
                        .append("msg_subid").append(" INTEGER, ")
                        .append("info").append(" TEXT, ")
                        .append("extra1").append(" INTEGER, ")
                        .append("extra2").append(" INTEGER, ")
                        .append("extra3").append(" TEXT, ")
                        .append("extra4").append(" TEXT, ")
                        .append(" PRIMARY KEY(").append("dialog_id").append(", ").append("msg_uuid").append("))");


                StringBuilder cbuilder = new StringBuilder("CREATE INDEX IF NOT EXISTS ")
                        .append("richmsg_dialog_id_index").append(" ON ").append(TABLE_NAME).append("(")
                        .append("dialog_id").append(")");

                StringBuilder stbuilder = new StringBuilder("CREATE INDEX IF NOT EXISTS ")
                        .append("richmsg_send_time_index").append(" ON ").append(TABLE_NAME).append("(")
                        .append("send_time").append(")");

                StringBuilder sdtbuilder = new StringBuilder("CREATE INDEX IF NOT EXISTS ")
                        .append("richmsg_send_day_time_index").append(" ON ").append(TABLE_NAME).append("(")
                        .append("send_day_time").append(")");

                StringBuilder sbuilder = new StringBuilder("CREATE INDEX IF NOT EXISTS ")
                        .append("richmsg_sender_index").append(" ON ").append(TABLE_NAME).append("(")
                        .append("sender").append(")");

                StringBuilder tbuilder = new StringBuilder("CREATE INDEX IF NOT EXISTS ")
                        .append("richmsg_type_index").append(" ON ").append(TABLE_NAME).append("(")
                        .append("type").append(")");


                StringBuilder msgbuilder = new StringBuilder("CREATE INDEX IF NOT EXISTS ")
                        .append("richmsg_msgid_index").append(" ON ").append(TABLE_NAME).append("(")
                        .append("msg_id").append(")");

                // Unique, so no two rows can share a virtual_index. SQLite still allows several
                // rows in which it is null.
                StringBuilder uniqueBuilder = new StringBuilder("CREATE UNIQUE INDEX IF NOT EXISTS ")
                        .append("richmsg_virtual_rowid_index").append(" ON ").append(TABLE_NAME).append("(")
                        .append("virtual_index").append(")");

                // A composite index only helps queries that constrain its leading column. This one
                // starts with send_time; the next one pairs dialog_id with msg_id, the filter used
                // in deleteByDialog and queryVirtualIndexes.
                StringBuilder ctbuilder = new StringBuilder("CREATE INDEX IF NOT EXISTS ")
                        .append("richmsg_comb_query_index").append(" ON ").append(TABLE_NAME).append("(")
                        .append("send_time").append(", ")
                        .append("dialog_id").append(", ")
                        .append("type").append(", ")
                        .append("extra3").append(", ")
                        .append("virtual_index").append(", ")
                        .append("sender").append(")");

                StringBuilder ctbuilder2 = new StringBuilder("CREATE INDEX IF NOT EXISTS ")
                        .append("richmsg_comb_delete_index").append(" ON ").append(TABLE_NAME).append("(")
                        .append("dialog_id").append(", ")
                        .append("msg_id").append(")");

                StringBuilder exts1builder = new StringBuilder("CREATE INDEX IF NOT EXISTS ")
                        .append("richmsg_extra1_id_index").append(" ON ").append(TABLE_NAME).append("(")
                        .append("extra1").append(")");

                StringBuilder exts2builder = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                exts2builder.append("richmsg_extra2_id_index").append(" ON ").append(TABLE_NAME).append("(")
                        .append("extra2").append(")");

                StringBuilder exts3builder = new StringBuilder("CREATE INDEX IF NOT EXISTS ");
                exts3builder.append("richmsg_extra3_id_index").append(" ON ").append(TABLE_NAME).append("(")
                        .append("extra3").append(")");

                StringBuilder exts4builder = new StringBuilder("CREATE INDEX IF NOT EXISTS ")
                        .append("richmsg_extra4_id_index").append(" ON ").append(TABLE_NAME).append("(")
                        .append("extra4").append(")");


                // The table is created before its indexes, which depend on it. Any failure skips
                // the rest, leaves tableReady false and returns null, so the next getTableName
                // starts over, and IF NOT EXISTS makes the repeated statements harmless.
                primaryDb.execSQL(sb.toString());
                primaryDb.execSQL(ctbuilder.toString());
                primaryDb.execSQL(ctbuilder2.toString());
                primaryDb.execSQL(cbuilder.toString());
                primaryDb.execSQL(sdtbuilder.toString());
                primaryDb.execSQL(stbuilder.toString());
                primaryDb.execSQL(sbuilder.toString());
                primaryDb.execSQL(tbuilder.toString());
                primaryDb.execSQL(msgbuilder.toString());
                primaryDb.execSQL(uniqueBuilder.toString());
                primaryDb.execSQL(exts1builder.toString());
                primaryDb.execSQL(exts2builder.toString());
                primaryDb.execSQL(exts3builder.toString());
                primaryDb.execSQL(exts4builder.toString());

                tableReady = true;
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
        }
        return TABLE_NAME;
    }

    /**
     * Delete one message identified by dialog and uuid.
     *
     * @return  true - a row was deleted, false - nothing deleted or delete failed
     */
    public boolean deleteData(String dialogId, String uuid) {
        // Empty dialog id or uuid returns false without touching the database.
        boolean result = false;
        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(uuid)) {
            return result;
        }

        StringBuilder builder =  new StringBuilder("dialog_id").append("=?")
                                                        .append(" AND ").append("msg_uuid")
                                                        .append("=?");

        try {
            int rows = primaryDb.delete(getTableName(null), builder.toString(), new String[]{dialogId, uuid});
            if (rows > 0) {
                result = true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }


    public boolean updateData3(SearchData data) {
        // Updates the row that matches the record's dialog id and uuid, and inserts the record
        // when no row matched. The result is true whenever getRichMsgContentValues returns values,
        // whatever insertData reports. It is false for a null record, an empty uuid or null
        // values, and the last case is logged.
        boolean result = false;
        if (data != null && !TextUtils.isEmpty(data.mUUID)) {
            ContentValues values = data.getRichMsgContentValues();
            if (values != null) {
                StringBuilder builder = new StringBuilder("dialog_id").append("=?")
                        .append(" AND ").append("msg_uuid")
                        .append("=?");


                // getTableName ignores its argument, so "" and null behave the same.
                int rows = primaryDb.update(getTableName(""), values, builder.toString(),
                        new String[]{data.getDialogId(),data.mUUID});

                if (rows > 0) {
                    result = true;
                }
                if (!result) {
                    insertData(data);
                }
                result = true;
            }
            else {
                DbUtil.logSearchForWrite("updateData() failed, dialog="+data.getDialogId()+", uuid="+data.mUUID);
            }
        }



        return result;
    }



    /**
     * Delete messages of the specified dialog; when msgid is positive, only those with a smaller msg id.
     *
     * @return  true - delete success, false - delete failed
     */
    public boolean deleteByDialog(String dialogId, Long msgid) {
        boolean result = false;
        if (TextUtils.isEmpty(dialogId) ) {
            return result;
        }


        try {
            StringBuilder builder =  new StringBuilder("DELETE FROM ");
            Object[] params;
            builder.append(getTableName(null));
            builder.append(" WHERE ");
            // A positive msgid deletes only the rows whose msg_id is below it: with 100, rows with
            // msg_id 100 or more stay. A null or non-positive msgid deletes every row of the
            // dialog. The result is true whenever execSQL does not throw, even when no row
            // matched.
            if (msgid != null && msgid > 0) {
                builder.append("dialog_id").append("=?").append(" AND ")
                        .append("msg_id").append("<?");
                params = new Object[]{dialogId, msgid};
            }
            else {
                builder.append("dialog_id").append("=?");
                params = new Object[]{dialogId};
            }
            primaryDb.execSQL(builder.toString(), params);
            result = true;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return result;
    }


    long queryVirtualIndex(String dialogId, String uuid) {
        // Returns the virtual_index of the row that matches the dialog and uuid. It returns -1
        // when an argument is empty, no row matches or the query throws.
        long index = -1;

        if (TextUtils.isEmpty(dialogId) || TextUtils.isEmpty(uuid)) {
            return index;
        }

        StringBuilder builder =  new StringBuilder("Select ").append("virtual_index").append(" FROM ")
                                                    .append(getTableName(null))
                                                    .append(" WHERE ")
                                                    .append("dialog_id").append("=?")
                                                    .append(" AND ")
                                                    .append("msg_uuid").append("=?")
                                                    .append(" LIMIT 1");

        Cursor cursor = null;

        try {
            cursor = primaryDb.rawQuery(builder.toString(), new Object[]{dialogId, uuid});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    index = cursor.getLong(0);

                }
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return index;
    }




    List<Long> queryVirtualIndexes(String dialogId, Long msgId) {
        // Returns null, not an empty list, when the dialog id is empty, no row matches or the
        // query throws. The filter is the same as deleteByDialog's, so calling this first with the
        // same arguments collects the virtual indexes of exactly the rows that call would delete.
        List<Long> index = null;

        if (TextUtils.isEmpty(dialogId)) {
            return index;
        }

        StringBuilder builder =  new StringBuilder();
        builder.append("Select ").append("virtual_index").append(" FROM ")
                .append(getTableName(null))
                .append(" WHERE ");
        Object[] params;
        if (msgId != null && msgId > 0) {
            builder.append("dialog_id").append("=?")
                    .append(" AND ")
                    .append("msg_id").append("<?");
            params = new Object[]{dialogId, msgId};
        }
        else {
            builder.append("dialog_id").append("=?");
            params = new Object[]{dialogId};
        }

        Cursor cursor = null;

        try {
            cursor = primaryDb.rawQuery(builder.toString(), params);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    index = new ArrayList<>();
                    do {
                        index.add(cursor.getLong(0));
                    } while(cursor.moveToNext());
                }


            }

        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return index;
    }

}
