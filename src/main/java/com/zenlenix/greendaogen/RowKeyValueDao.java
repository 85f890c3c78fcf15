/*
 * Maps KeyValueRow objects to the key_value table through greenDAO's AbstractDao, keyed by a
 * nullable Long in the _id column. createTable and dropTable manage the schema. bindValues writes
 * the four fields to statement indexes 1 to 4, and readKey and readEntity read cursor columns
 * offset to offset+3. updateKeyAfterInsert records the generated id after an insert, and
 * attachEntity links the entity to the session passed to the two-argument constructor.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.KeyValueRow;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "key_value".
*/
public class RowKeyValueDao extends AbstractDao<KeyValueRow, Long> {

    public static final String TABLENAME = "key_value";

    /**
     * Properties of entity KeyValueRow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor offset and the ordinal plus one is the bind index for each
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "KEY");
        public final static Property Value = new Property(2, String.class, "value", false, "VALUE");
        public final static Property Data = new Property(3, byte[].class, "data", false, "DATA");
    }

    /**
     * This field stays null unless the two-argument constructor supplied a session.
     */
    private DaoSession daoSession;

    public RowKeyValueDao(DaoConfig config) {
        super(config);
    }

    public RowKeyValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every non-key column may be NULL, so each field of KeyValueRow can be null, and no field
        // is bound unconditionally below.
        db.execSQL("CREATE TABLE " + constraint + "\"key_value\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"KEY\" TEXT," + // 1: key
                "\"VALUE\" TEXT," + // 2: value
                "\"DATA\" BLOB);"); // 3: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"key_value\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KeyValueRow entity) {
        // Clearing is needed because every index is conditional: without it, a reused statement
        // would keep the previous entity's value wherever this entity has null.
        stmt.clearBindings();
        Long id = entity.getId();
        // For example, an entity with only key "k" set binds index 2 alone. id, value and data
        // stay NULL, and SQLite assigns the _id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(4, data);
        }
    }

    /**
     * This overload performs the same binding for the Android SQLiteStatement type and must stay
     * identical to the one above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, KeyValueRow entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(3, value);
        }
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(4, data);
        }
    }

    @Override
    protected final void attachEntity(KeyValueRow entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of _id in the cursor; a NULL there reads as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public KeyValueRow readEntity(Cursor cursor, int offset) {
        // Each column is null-checked, since none is declared NOT NULL. A row (3, NULL, 'v', NULL)
        // gives id 3, key null, value "v" and data null.
        KeyValueRow entity = new KeyValueRow( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // value
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3) // data
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, KeyValueRow entity, int offset) {
        // Refreshes an existing object from the cursor, field by field, in the same column order.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setValue(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(KeyValueRow entity, long rowId) {
        // Stores the row id SQLite generated, so the object can be updated or deleted by key
        // later.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(KeyValueRow entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(KeyValueRow entity) {
        // This method needs a non-null entity, while getKey accepts null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
