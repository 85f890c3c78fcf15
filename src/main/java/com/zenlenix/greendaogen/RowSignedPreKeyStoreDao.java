/*
 * Maps SignedPreKeyRow objects to the SQLite table signed_pre_key_store through greenDAO's
 * AbstractDao, keyed by a Long in _id. Writing uses bindValues to put five fields at statement
 * positions 1 to 5; reading uses readEntity to take them from cursor offset plus 0 to 4.
 * Properties, the CREATE TABLE text and both directions share this order. Once a row is inserted,
 * its generated row id is stored as the entity's id, and attachEntity gives the entity the
 * DaoSession passed to the two-argument constructor.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.SignedPreKeyRow;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "signed_pre_key_store".
*/
public class RowSignedPreKeyStoreDao extends AbstractDao<SignedPreKeyRow, Long> {

    public static final String TABLENAME = "signed_pre_key_store";

    /**
     * Properties of entity SignedPreKeyRow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index is the shared column position. The constant names follow the code: User_id
         * describes OWNER_ID, Device_id CREATED_AT and Version UPDATED_AT.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property User_id = new Property(1, long.class, "ownerId", false, "OWNER_ID");
        public final static Property Device_id = new Property(2, long.class, "createdAt", false, "CREATED_AT");
        public final static Property Version = new Property(3, long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property KeyData = new Property(4, byte[].class, "keyData", false, "KEY_DATA");
    }

    /**
     * Assigned only in the two-argument constructor, so it is null when the other constructor is
     * used.
     */
    private DaoSession daoSession;

    public RowSignedPreKeyStoreDao(DaoConfig config) {
        super(config);
    }

    public RowSignedPreKeyStoreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // OWNER_ID, CREATED_AT and UPDATED_AT back primitive longs and are NOT NULL; KEY_DATA may
        // be NULL. _id is the row id SQLite generates when an insert leaves it NULL.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"signed_pre_key_store\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"OWNER_ID\" INTEGER NOT NULL," + // 1: ownerId
                "\"CREATED_AT\" INTEGER NOT NULL," + // 2: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL," + // 3: updatedAt
                "\"KEY_DATA\" BLOB);"); // 4: keyData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // All stored rows go with the table; with ifExists false, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"signed_pre_key_store\"";
        db.execSQL(sql);
    }

    /**
     * After clearBindings every parameter is NULL, so a null id or keyData is stored as NULL by
     * leaving its position unbound. For example, a new row binds positions 2 to 5 and lets the
     * insert assign _id.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SignedPreKeyRow entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getCreatedAt());
        stmt.bindLong(4, entity.getUpdatedAt());
        byte[] keyData = entity.getKeyData();
        if (keyData != null) {
            stmt.bindBlob(5, keyData);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload; any column added to one must be added to the other
     * at the same position.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SignedPreKeyRow entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getCreatedAt());
        stmt.bindLong(4, entity.getUpdatedAt());
        byte[] keyData = entity.getKeyData();
        if (keyData != null) {
            stmt.bindBlob(5, keyData);
        }
    }

    /**
     * After base registration, the entity gets the session via attachDaoSession.
     */
    @Override
    protected final void attachEntity(SignedPreKeyRow entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    /**
     * NULL in the key column gives null; offset marks where this entity's columns start.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads column i at offset plus i. With offset 4, for example, keyData comes from cursor
     * column 8.
     */
    @Override
    public SignedPreKeyRow readEntity(Cursor cursor, int offset) {
        SignedPreKeyRow entity = new SignedPreKeyRow( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ownerId
            cursor.getLong(offset + 2), // createdAt
            cursor.getLong(offset + 3), // updatedAt
            cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4) // keyData
        );
        return entity;
    }

    /**
     * Replaces every field of the given entity; a NULL KEY_DATA becomes null, not the previous
     * bytes.
     */
    @Override
    public void readEntity(Cursor cursor, SignedPreKeyRow entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerId(cursor.getLong(offset + 1));
        entity.setCreatedAt(cursor.getLong(offset + 2));
        entity.setUpdatedAt(cursor.getLong(offset + 3));
        entity.setKeyData(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
    }

    /**
     * _id is the INTEGER PRIMARY KEY, so the insert's row id is stored directly as the id.
     */
    @Override
    protected final Long updateKeyAfterInsert(SignedPreKeyRow entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Tolerates a null entity by returning null.
     */
    @Override
    public Long getKey(SignedPreKeyRow entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity and reports whether an id is set.
     */
    @Override
    public boolean hasKey(SignedPreKeyRow entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
