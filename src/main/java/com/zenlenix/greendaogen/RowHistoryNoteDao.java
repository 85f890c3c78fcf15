/*
 * Maps RowHistoryNote objects to the history_note table, which has only TITLE, TIME and CONTENT
 * columns and no declared primary key. The key type is Void, so readKey, getKey and
 * updateKeyAfterInsert all return null, and this DAO gives rows no key. Binding and reading follow
 * the Properties ordinals, with parameter ordinal + 1 and cursor position offset + ordinal.
 * attachEntity hands the DaoSession to each entity.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowHistoryNote;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "history_note".
*/
public class RowHistoryNoteDao extends AbstractDao<RowHistoryNote, Void> {

    public static final String TABLENAME = "history_note";

    /**
     * Properties of entity RowHistoryNote.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is an ordinary column, not a key; the fourth Property argument is false for
         * all three properties.
         */
        public final static Property Title = new Property(0, String.class, "title", false, "TITLE");
        public final static Property Time = new Property(1, long.class, "time", false, "TIME");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
    }

    private DaoSession daoSession;

    public RowHistoryNoteDao(DaoConfig config) {
        super(config);
    }

    public RowHistoryNoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No PRIMARY KEY column is declared; SQLite still keeps an implicit rowid, but nothing in
        // this DAO reads it.
        db.execSQL("CREATE TABLE " + constraint + "\"history_note\" (" + //
                "\"TITLE\" TEXT," + // 0: title
                "\"TIME\" INTEGER NOT NULL," + // 1: time
                "\"CONTENT\" TEXT);"); // 2: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"history_note\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowHistoryNote entity) {
        // Nullable strings are skipped rather than bound, so clearing first stops a value from an
        // earlier entity from staying in parameter 1 or 3.
        stmt.clearBindings();
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(1, title);
        }
        // time is a primitive in a NOT NULL column, so it is always bound.
        stmt.bindLong(2, entity.getTime());
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowHistoryNote entity) {
        stmt.clearBindings();
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(1, title);
        }
        stmt.bindLong(2, entity.getTime());
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    @Override
    protected final void attachEntity(RowHistoryNote entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /**
     * There is no key column to read, so this returns null for every row.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    /**
     * offset + 0 is TITLE; for example, the row ('a', 5, NULL) yields title "a", time 5 and
     * content null.
     */
    @Override
    public RowHistoryNote readEntity(Cursor cursor, int offset) {
        RowHistoryNote entity = new RowHistoryNote( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // title
            cursor.getLong(offset + 1), // time
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // content
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowHistoryNote entity, int offset) {
        entity.setTitle(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * The rowid SQLite assigned is not stored, so an inserted entity carries no key afterwards.
     */
    @Override
    protected final Void updateKeyAfterInsert(RowHistoryNote entity, long rowId) {
        return null;
    }

    /**
     * Returns null for every entity, including a null one.
     */
    @Override
    public Void getKey(RowHistoryNote entity) {
        return null;
    }

    @Override
    public boolean hasKey(RowHistoryNote entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
