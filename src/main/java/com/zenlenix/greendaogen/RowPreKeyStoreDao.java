/*
 * Stores RowPreKeyStore entities in the SQLite table pre_key_store, keyed by an autoincrement
 * ROW_ID, with three int fields and a nullable KEY_DATA blob. This DAO keeps the DaoSession it was
 * built with and hands it to every entity greenDAO attaches, so those entities can reach the
 * session later. Inserts and updates go through bindValues, loads go through readEntity, and
 * updateKeyAfterInsert writes the generated ROW_ID back. Every step relies on the column order
 * that createTable declares.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowPreKeyStore;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "pre_key_store".
*/
public class RowPreKeyStoreDao extends AbstractDao<RowPreKeyStore, Long> {

    public static final String TABLENAME = "pre_key_store";

    /**
     * Properties of entity RowPreKeyStore.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ROW_ID is the primary key here instead of _id, so queries must use this constant's
         * column name.
         */
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "ROW_ID");
        public final static Property KeyId = new Property(1, int.class, "keyId", false, "KEY_ID");
        public final static Property SequenceNumber = new Property(2, int.class, "sequenceNumber", false, "SEQUENCE_NUMBER");
        public final static Property Flags = new Property(3, int.class, "flags", false, "FLAGS");
        /**
         * The byte[] property maps to a BLOB column that may be NULL.
         */
        public final static Property KeyData = new Property(4, byte[].class, "keyData", false, "KEY_DATA");
    }

    /**
     * Set only by the two-argument constructor; when the one-argument constructor is used, it
     * stays null and attachEntity passes null to each entity.
     */
    private DaoSession daoSession;

    public RowPreKeyStoreDao(DaoConfig config) {
        super(config);
    }

    public RowPreKeyStoreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The int fields are stored in INTEGER columns, which hold 64 bits, so every int value
        // fits with no loss.
        db.execSQL("CREATE TABLE " + constraint + "\"pre_key_store\" (" + //
                "\"ROW_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: rowId
                "\"KEY_ID\" INTEGER NOT NULL," + // 1: keyId
                "\"SEQUENCE_NUMBER\" INTEGER NOT NULL," + // 2: sequenceNumber
                "\"FLAGS\" INTEGER NOT NULL," + // 3: flags
                "\"KEY_DATA\" BLOB);"); // 4: keyData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"pre_key_store\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowPreKeyStore entity) {
        // Bindings are cleared so that a null rowId or keyData becomes SQL NULL on this reuse of
        // the statement.
        stmt.clearBindings();
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        // The int getters are widened to long by bindLong; each is always bound because its column
        // is NOT NULL.
        stmt.bindLong(2, entity.getKeyId());
        stmt.bindLong(3, entity.getSequenceNumber());
        stmt.bindLong(4, entity.getFlags());
        byte[] keyData = entity.getKeyData();
        // A null keyData stays unbound and so is stored as NULL; an empty array is bound as a
        // zero-length blob, which is not NULL.
        if (keyData != null) {
            stmt.bindBlob(5, keyData);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowPreKeyStore entity) {
        // Must bind the same five indices in the same way as the DatabaseStatement overload above.
        stmt.clearBindings();
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        stmt.bindLong(2, entity.getKeyId());
        stmt.bindLong(3, entity.getSequenceNumber());
        stmt.bindLong(4, entity.getFlags());
        byte[] keyData = entity.getKeyData();
        if (keyData != null) {
            stmt.bindBlob(5, keyData);
        }
    }

    @Override
    protected final void attachEntity(RowPreKeyStore entity) {
        // The base class does its own attach step first; then the entity receives the session that
        // was saved in the constructor.
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset, which is null when ROW_ID is NULL in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RowPreKeyStore readEntity(Cursor cursor, int offset) {
        // The int columns are read with getInt because the entity fields are int; only rowId and
        // keyData can be null. With offset 2, keyData is read from column 6.
        RowPreKeyStore entity = new RowPreKeyStore( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
            cursor.getInt(offset + 1), // keyId
            cursor.getInt(offset + 2), // sequenceNumber
            cursor.getInt(offset + 3), // flags
            cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4) // keyData
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowPreKeyStore entity, int offset) {
        // Updates an entity that already exists in place. This path does not call
        // attachDaoSession; only attachEntity does that.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeyId(cursor.getInt(offset + 1));
        entity.setSequenceNumber(cursor.getInt(offset + 2));
        entity.setFlags(cursor.getInt(offset + 3));
        entity.setKeyData(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(RowPreKeyStore entity, long rowId) {
        // The generated row id becomes rowId, because ROW_ID is the INTEGER PRIMARY KEY and so
        // holds the same value as SQLite's rowid.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RowPreKeyStore entity) {
        if (entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowPreKeyStore entity) {
        // true once a rowId is assigned, either by the caller or after an insert.
        return entity.getRowId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update on these entities.
        return true;
    }

}
