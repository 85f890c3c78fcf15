/*
 * Maps Config records to the config table, where each row has a generated Long recordId and
 * nullable KEY, VALUE and TYPE text columns. createTable defines the four columns, bindValues
 * writes them in order and readEntity reads them back. updateKeyAfterInsert copies the rowid
 * SQLite assigns into the entity. Nothing in the table makes KEY unique, so several rows may hold
 * the same key under different recordIds.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.Config;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "config".
*/
public class RowConfigDao extends AbstractDao<Config, Long> {

    public static final String TABLENAME = "config";

    /**
     * Properties of entity Config.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; its column RECORD_ID is created as INTEGER PRIMARY KEY
         * AUTOINCREMENT.
         */
        public final static Property RecordId = new Property(0, Long.class, "recordId", true, "RECORD_ID");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
        public final static Property Type = new Property(3, String.class, "type", false, "TYPE");
    }

    /**
     * Set only through the two-argument constructor; otherwise attachEntity passes null.
     */
    private DaoSession daoSession;

    public RowConfigDao(DaoConfig config) {
        super(config);
    }

    public RowConfigDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // All three text columns accept NULL, so a Config can be stored with no key, value or
        // type.
        db.execSQL("CREATE TABLE " + constraint + "\"config\" (" + //
                "\"RECORD_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: recordId
                "\"KEY\" TEXT," + // 1: key
                "\"VALUE\" TEXT," + // 2: value
                "\"TYPE\" TEXT);"); // 3: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"config\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Config entity) {
        // Resetting bindings lets every null field below fall through to a stored NULL; all four
        // parameters are optional, so a Config with only a recordId binds nothing else.
        stmt.clearBindings();
        Long recordId = entity.getRecordId();
        // When recordId is null, parameter 1 stays NULL and SQLite allocates a new id on insert.
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Config entity) {
        stmt.clearBindings();
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(4, type);
        }
    }

    @Override
    protected final void attachEntity(Config entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL at this offset; otherwise the long is boxed.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Config readEntity(Cursor cursor, int offset) {
        Config entity = new Config( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Config entity, int offset) {
        // Updates the instance in place; a NULL column sets its field to null.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(Config entity, long rowId) {
        // Inserting a Config with a null recordId that SQLite stores as rowid 7 leaves the entity
        // with recordId 7 and returns 7 as its key.
        entity.setRecordId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Config entity) {
        if (entity != null) {
            // Only a null argument gives a null key; a Config that has not been inserted returns
            // its null recordId.
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Config entity) {
        // Throws NullPointerException for a null argument, unlike getKey.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
