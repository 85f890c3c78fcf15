/*
 * Base for the FTS table wrappers: defines the column names they share and holds the context,
 * database name, an optional reset listener and two SQLCipher handles that subclasses run their
 * SQL on. Subclasses map a dialog id to a table name through getTableName. close() shuts both
 * handles and clears the fields, so the getters return null afterwards.
 */
package com.zenlenix.database.search.ftsdb;

import android.content.Context;

import com.zenlenix.utils.LogUtils;
import com.lorrotor.ApplicationLoader;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class FtsDbBase {

    /**
     * Callback a table can fire after a reset; SearchFtsDb passes one that reloads the list of
     * existing tables.
     */
    public interface RefreshListener {
        void onReset();
    }

    public static final String COLUMN_ROWID = "rowid";
    public static final String COLUMN_DIALOG_ID = "dialog_id";
    public static final String COLUMN_SEND_TIME = "send_time";
    public static final String COLUMN_SEND_DAY_TIME = "send_day_time";
    public static final String COLUMN_SENDER = "sender";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_VIRTUAL_INDEX = "virtual_index";
    public static final String COLUMN_MSG_UUID = "msg_uuid";
    public static final String COLUMN_MSG_ID = "msg_id";
    public static final String COLUMN_MSG_SUBID = "msg_subid";
    public static final String COLUMN_INFO = "info";
    // 备用字段
    public static final String COLUMN_EXTRA1 = "extra1";
    public static final String COLUMN_EXTRA2 = "extra2";
    /**
     * extra3 holds the JSON mention list written by SearchData.
     */
    public static final String COLUMN_EXTRA3 = "extra3";
    public static final String COLUMN_EXTRA4 = "extra4";

    protected final Context context;
    protected final String dbName;
    protected RefreshListener listener;

    protected SQLiteDatabase primaryDb;
    protected SQLiteDatabase secondaryDb;

    FtsDbBase(String dbName, SQLiteDatabase primaryDb, SQLiteDatabase secondaryDb) {
        this.dbName = dbName;
        context = ApplicationLoader.getContext();
        this.primaryDb = primaryDb;
        this.secondaryDb = secondaryDb;
    }

    protected abstract String getTableName(String dialogId);

    /**
     * A null handle is skipped, so a second call does nothing more; errors are logged, not thrown.
     */
    public void close() {
        try {
            if (primaryDb != null) {
                primaryDb.close();
                primaryDb = null;
            }
            if (secondaryDb != null) {
                secondaryDb.close();
                secondaryDb = null;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public SQLiteDatabase getSecondaryDb() {
        return secondaryDb;
    }

    public SQLiteDatabase getPrimaryDb() {
        return primaryDb;
    }

    /**
     * Same as the other constructor but also stores the listener, which the other leaves null.
     */
    FtsDbBase(String dbName, SQLiteDatabase primaryDb, SQLiteDatabase secondaryDb, RefreshListener listener) {
        this.dbName = dbName;
        this.listener = listener;
        context = ApplicationLoader.getContext();
        this.primaryDb = primaryDb;
        this.secondaryDb = secondaryDb;
    }
}
