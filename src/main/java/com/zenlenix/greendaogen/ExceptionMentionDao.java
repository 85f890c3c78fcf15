/*
 * Maps ExceptionMention entities to exception_mention for greenDAO, one row per dialog, keyed by
 * the dialog id string. Columns 0 to 4 keep the same positions across Properties, createTable,
 * bindValues and readEntity, so a column change has to be made in all of them. Unlike
 * CombinedMsgTaskDataDao, it keeps no session and attaches none to entities.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.ExceptionMention;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "exception_mention".
*/
public class ExceptionMentionDao extends AbstractDao<ExceptionMention, String> {

    /**
     * Also written literally in createTable and dropTable.
     */
    public static final String TABLENAME = "exception_mention";

    /**
     * Properties of entity ExceptionMention.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A text primary key: a second row with the same dialog id conflicts with the existing
         * one.
         */
        public final static Property DialogId = new Property(0, String.class, "dialogId", true, "DIALOG_ID");
        public final static Property Reply = new Property(1, int.class, "reply", false, "REPLY");
        public final static Property At = new Property(2, int.class, "at", false, "AT");
        public final static Property AtAll = new Property(3, int.class, "atAll", false, "AT_ALL");
        public final static Property LastUpdate = new Property(4, long.class, "lastUpdate", false, "LAST_UPDATE");
    }

    public ExceptionMentionDao(DaoConfig config) {
        super(config);
    }

    public ExceptionMentionDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the superclass; this DAO keeps no field for it, since
        // attachEntity is not overridden.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The text key is NOT NULL, so no row can be stored without a dialog id.
        db.execSQL("CREATE TABLE " + constraint + "\"exception_mention\" (" + //
                "\"DIALOG_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: dialogId
                "\"REPLY\" INTEGER NOT NULL," + // 1: reply
                "\"AT\" INTEGER NOT NULL," + // 2: at
                "\"AT_ALL\" INTEGER NOT NULL," + // 3: atAll
                "\"LAST_UPDATE\" INTEGER NOT NULL);"); // 4: lastUpdate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"exception_mention\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ExceptionMention entity) {
        // A null dialog id leaves slot 1 cleared, which binds NULL and fails the NOT NULL key
        // constraint on insert.
        stmt.clearBindings();
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(1, dialogId);
        }
        // The three int columns and the long time bind at indices 2 to 5, one past their ordinals.
        stmt.bindLong(2, entity.getReply());
        stmt.bindLong(3, entity.getAt());
        stmt.bindLong(4, entity.getAtAll());
        stmt.bindLong(5, entity.getLastUpdate());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ExceptionMention entity) {
        // Same bindings for the platform statement type; keep it identical to the overload above.
        stmt.clearBindings();
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(1, dialogId);
        }
        stmt.bindLong(2, entity.getReply());
        stmt.bindLong(3, entity.getAt());
        stmt.bindLong(4, entity.getAtAll());
        stmt.bindLong(5, entity.getLastUpdate());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key from the first entity column. The null check mirrors the entity reader,
        // although the schema makes the column NOT NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public ExceptionMention readEntity(Cursor cursor, int offset) {
        ExceptionMention entity = new ExceptionMention( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // dialogId
            cursor.getInt(offset + 1), // reply
            cursor.getInt(offset + 2), // at
            cursor.getInt(offset + 3), // atAll
            cursor.getLong(offset + 4) // lastUpdate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ExceptionMention entity, int offset) {
        entity.setDialogId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setReply(cursor.getInt(offset + 1));
        entity.setAt(cursor.getInt(offset + 2));
        entity.setAtAll(cursor.getInt(offset + 3));
        entity.setLastUpdate(cursor.getLong(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(ExceptionMention entity, long rowId) {
        // rowId is ignored: with a text key, SQLite's rowid is a separate hidden number, so the
        // key is the dialog id the entity already holds.
        return entity.getDialogId();
    }

    @Override
    public String getKey(ExceptionMention entity) {
        if (entity != null) {
            return entity.getDialogId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ExceptionMention entity) {
        // The key is treated as always present, so this throws, and AbstractDao.save, which relies
        // on hasKey, fails for this entity.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
