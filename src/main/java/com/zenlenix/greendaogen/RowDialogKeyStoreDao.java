/*
 * Maps DialogKeyStore objects to the dialog_key_store table, keyed by an autoincrement Long id.
 * bindValues fills DIALOG_ID from getName, KEY_VER from getUpdatedAt and KEY_DATA from getKeyData
 * as a blob. readEntity rebuilds the object through the constructor or the matching setters. When
 * an entity is inserted without an id, SQLite assigns one and updateKeyAfterInsert writes it back
 * into the entity.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.DialogKeyStore;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "dialog_key_store".
*/
public class RowDialogKeyStoreDao extends AbstractDao<DialogKeyStore, Long> {

    public static final String TABLENAME = "dialog_key_store";

    /**
     * Properties of entity DialogKeyStore.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id is a Long rather than a long, so null can stand for a row that has not been
         * inserted yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Dialog_id = new Property(1, String.class, "dialog_id", false, "DIALOG_ID");
        public final static Property Key_ver = new Property(2, long.class, "key_ver", false, "KEY_VER");
        public final static Property Key_data = new Property(3, byte[].class, "key_data", false, "KEY_DATA");
    }

    public RowDialogKeyStoreDao(DaoConfig config) {
        super(config);
    }

    public RowDialogKeyStoreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite hands out increasing ids and does
        // not reuse them after deletes; KEY_VER is the only other NOT NULL column.
        db.execSQL("CREATE TABLE " + constraint + "\"dialog_key_store\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"DIALOG_ID\" TEXT," + // 1: dialog_id
                "\"KEY_VER\" INTEGER NOT NULL," + // 2: key_ver
                "\"KEY_DATA\" BLOB);"); // 3: key_data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"dialog_key_store\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DialogKeyStore entity) {
        // Clearing first matters here. A null id leaves position 1 NULL, which makes SQLite
        // generate the id. A null key_data leaves KEY_DATA NULL instead of a stale blob from the
        // previous entity.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String dialog_id = entity.getName();
        if (dialog_id != null) {
            stmt.bindString(2, dialog_id);
        }
        // KEY_VER is written from getUpdatedAt and read back through setUpdatedAt, so both
        // directions use the same field.
        stmt.bindLong(3, entity.getUpdatedAt());
        byte[] key_data = entity.getKeyData();
        if (key_data != null) {
            stmt.bindBlob(4, key_data);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DialogKeyStore entity) {
        // Mirrors the DatabaseStatement overload; keep positions 1 to 4 identical in both.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String dialog_id = entity.getName();
        if (dialog_id != null) {
            stmt.bindString(2, dialog_id);
        }
        stmt.bindLong(3, entity.getUpdatedAt());
        byte[] key_data = entity.getKeyData();
        if (key_data != null) {
            stmt.bindBlob(4, key_data);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DialogKeyStore readEntity(Cursor cursor, int offset) {
        // KEY_DATA comes back through getBlob, and a NULL column stays null rather than becoming
        // an empty array.
        DialogKeyStore entity = new DialogKeyStore( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dialog_id
            cursor.getLong(offset + 2), // key_ver
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3) // key_data
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DialogKeyStore entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdatedAt(cursor.getLong(offset + 2));
        entity.setKeyData(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(DialogKeyStore entity, long rowId) {
        // For example, inserting an entity with a null id into an empty table yields rowId 1. That
        // value is stored in the entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DialogKeyStore entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DialogKeyStore entity) {
        // An entity counts as having a key only once its id is non-null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
