/*
 * Keeps the account's message-sync records in a SQLCipher database opened with a key from DbUtil,
 * using one table per dialog. A dialog id's '-' becomes '_' in its table name, and listIds turns
 * the names back. The base class's getTableName creates missing tables through createTable.
 * insertOrUpdate groups the records by dialog and writes them all in one transaction. When opening
 * fails, DbUtil.handleDbOpenException receives the error and database may stay null, and
 * createTable and dropTable then return early.
 */
package com.zenlenix.database.commonseparatetable.realdb;

import android.text.TextUtils;

import com.zenlenix.database.commonseparatetable.MsgRecord;
import com.zenlenix.database.commonseparatetable.MsgRecordMapper;
import com.zenlenix.database.util.DbUtil;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class EncryptedMsgSyncDb extends MsgSyncDb {

    public EncryptedMsgSyncDb(long userId, String dbName) {
        super(userId, dbName);

        // The key depends on both the account and the database name.
        String key = DbUtil.getUserDbKey("" + userIdStr, dbName);
        try {
            CardHost sqLiteOpenHelper = new CardHost(context, dbPath, VERSION);
            database = sqLiteOpenHelper.getWritableDatabase(key);
        } catch (Exception e) {
            DbUtil.handleDbOpenException(userIdStr, dbName, e, DbUtil.generateLogInfo(userIdStr, dbName, key, e));
        }
        // This runs after the open, so the table cache is built from the tables already in the
        // file.
        loadTableNames();
    }

    @Override
    public void close2() {
        if (database != null) {
            SQLiteDatabase db = (SQLiteDatabase) database;
            db.close();
        }
    }

    @Override
    public String createTable(String tableName) {
        if (database == null) {
            return null;
        }
        // For example, dialog "12-34" gets table "msg_sync_file_12_34". CREATE TABLE IF NOT EXISTS
        // makes a repeat call harmless.
        String table = TABLE_PREFIX + tableName.replace("-", "_");
        SQLiteDatabase db = (SQLiteDatabase) database;
        db.execSQL(String.format(CREATE_TABLE_SQL, table));
        return table;
    }

    @Override
    public void dropTable(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return;
        }
        // This locks on the same object as the base class's table creation, so a drop never
        // interleaves with getTableName creating the same table.
        synchronized (this) {
            try {
                if (getDatabase() == null) {
                    return;
                }
                // The cache entry is removed before the drop, so the next getTableName for this
                // dialog creates the table again.
                tableNames.remove(suffix);
                SQLiteDatabase exeSQLiteDatabase = (SQLiteDatabase) database;
                String tableName = EncryptedMsgSyncDb.TABLE_PREFIX + suffix.replace("-", "_");
                String dropSql = "drop table if exists " + tableName;
                exeSQLiteDatabase.execSQL(dropSql);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    @Override
    public void execSql(String sql, String[] params) {
        ((SQLiteDatabase) database).execSQL(sql, params);
    }

    @Override
    public void insertOrUpdate(Collection<MsgRecord> records) {
        Map<String, List<MsgRecord>> group = MsgRecordMapper.groupByDialog(records);

        try {
            DbUtil.beginTransaction(database);
            long fact = 0;
            Iterator<Map.Entry<String, List<MsgRecord>>> iterator = group.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, List<MsgRecord>> next = iterator.next();
                // The dialog's pending mark is cleared once its rows are about to be written.
                removePending(next.getKey());
                String tableName = getTableName(next.getKey());
                for (MsgRecord record : next.getValue()) {
                    // msg_id is the primary key, so a record with an existing id replaces that
                    // row; replace returns -1 when a row fails.
                    long result = ((SQLiteDatabase) database).replace(tableName, "", MsgRecordMapper.toContentValues(record));
                    if (result != -1) {
                        fact++;
                    }
                }
            }
            // A count mismatch is only logged, and the transaction is still committed.
            if (records.size() != fact) {
                LogUtils.writeToFileAsync("msgfile", "insertOrUpdate error! total:" + records.size() + "__success:" + fact);
                LogUtils.error("msgFile", "insertOrUpdate error! total:" + records.size() + "__success:" + fact);
            }
            DbUtil.successTransaction(database);
        } catch (Exception ex) {
            LogUtils.logException(ex);
            LogUtils.writeToFileAsync("msgfile", "insertOrUpdate error:" + ex.getMessage());
            // The exception is rethrown as a RuntimeException, and the finally block ends the
            // transaction without it being marked successful.
            throw new RuntimeException(ex);
        } finally {
            DbUtil.endTransaction(database);
        }
    }

    @Override
    public List<MsgRecord> query(String str, String[] params) {
        Cursor cursor = null;
        try {
            cursor = ((SQLiteDatabase) database).rawQuery(str, params);
            if (cursor == null) {
                return null;
            }

            // An empty result is an empty list, while a null cursor or any error gives null, so
            // callers must handle both.
            List<MsgRecord> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                MsgRecord record = MsgRecordMapper.fromCursor(cursor);
                result.add(record);
            }
            return result;
        } catch (Exception ex) {
            LogUtils.error("MsgFileEncryptDb", "query: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public List<String> listIds() {
        List<String> tableNames = DbUtil.getTables(database);
        if (tableNames != null && tableNames.size() > 0) {
            List<String> ids = new ArrayList<>();
            for (String tableName : tableNames) {
                // This reverses createTable's naming; for example, "msg_sync_file_12_34" gives
                // "12-34". When there are no tables the result is null, not an empty list.
                String id = tableName.substring(TABLE_PREFIX.length());
                ids.add(id.replace("_", "-"));
            }
            return ids;
        }
        return null;
    }
}
