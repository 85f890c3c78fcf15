/*
 * Plain SQLite variant of the message-sync database, opened with the platform database classes and
 * no key. createTable and execSql do their work on that database, and query runs the given SQL and
 * closes the cursor without reading any rows.
 */
package com.zenlenix.database.commonseparatetable.realdb;

import android.database.sqlite.SQLiteDatabase;

import com.zenlenix.database.commonseparatetable.MsgRecord;

import java.util.Collection;
import java.util.List;

public class PlainMsgSyncDb extends MsgSyncDb {

    public PlainMsgSyncDb(long userId, String dbName) {
        super(userId, dbName);
        // The table cache isn't loaded here; getTableName, hasTable or getAllTableNames fills it
        // on first use.
        CardDelegate sqLiteOpenHelper = new CardDelegate(context, dbPath, null, VERSION);
        database = sqLiteOpenHelper.getWritableDatabase();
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
        if (database == null){
            return null;
        }
        // The given name is appended to TABLE_PREFIX as it is, with no character replaced.
        String table = TABLE_PREFIX + tableName;
        SQLiteDatabase db = (SQLiteDatabase) database;
        db.execSQL(String.format(CREATE_TABLE_SQL, table));
        return table;
    }

    @Override
    public void dropTable(String tableName) {

    }

    @Override
    public void execSql(String sql, String[] params) {
        ((SQLiteDatabase) database).execSQL(sql, params);
    }

    @Override
    public void insertOrUpdate(Collection<MsgRecord> records) {

    }

    @Override
    public List<MsgRecord> query(String str, String[] params) {
        // The plain database only runs the query; its rows are not read
        ((SQLiteDatabase) database).rawQuery(str, params).close();
        return null;
    }

    @Override
    public List<String> listIds() {
        return null;
    }
}
