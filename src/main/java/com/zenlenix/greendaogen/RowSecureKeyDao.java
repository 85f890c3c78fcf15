/*
 * Maps RowSecureKey objects to the SQLite table secure_key through greenDAO's AbstractDao, keyed
 * by a Long in KEY_ID. bindValues writes the four fields to statement positions 1 to 4, and
 * readEntity reads them back from cursor offset plus 0 to 3, in the same order as Properties and
 * the CREATE TABLE text. After an insert the generated row id is written into the entity, and
 * attachEntity passes on the DaoSession set by the two-argument constructor.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowSecureKey;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "secure_key".
*/
public class RowSecureKeyDao extends AbstractDao<RowSecureKey, Long> {

    public static final String TABLENAME = "secure_key";

    /**
     * Properties of entity RowSecureKey.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index is the column position shared by binding and reading. Id describes KEY_ID, Type
         * describes ALGORITHM and KeyId describes ALIAS.
         */
        public final static Property Id = new Property(0, Long.class, "keyId", true, "KEY_ID");
        public final static Property Type = new Property(1, int.class, "algorithm", false, "ALGORITHM");
        public final static Property KeyId = new Property(2, String.class, "alias", false, "ALIAS");
        public final static Property Secret = new Property(3, byte[].class, "secret", false, "SECRET");
    }

    /**
     * Stays null unless the two-argument constructor ran; attachEntity passes it on as it is.
     */
    private DaoSession daoSession;

    public RowSecureKeyDao(DaoConfig config) {
        super(config);
    }

    public RowSecureKeyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ALGORITHM is NOT NULL because it backs a primitive int, while ALIAS and SECRET may hold
        // NULL. KEY_ID is the SQLite row id, generated when an insert leaves it NULL.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"secure_key\" (" + //
                "\"KEY_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: keyId
                "\"ALGORITHM\" INTEGER NOT NULL," + // 1: algorithm
                "\"ALIAS\" TEXT," + // 2: alias
                "\"SECRET\" BLOB);"); // 3: secret
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table together with every stored row. IF EXISTS turns a missing table into a
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"secure_key\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings resets all four parameters to NULL, so a null keyId, alias or secret is stored
     * as NULL by skipping its bind. For example, a new entity with null keyId, algorithm 2, an
     * alias and no secret binds only positions 2 and 3.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RowSecureKey entity) {
        stmt.clearBindings();
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
        stmt.bindLong(2, entity.getAlgorithm());
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(3, alias);
        }
        byte[] secret = entity.getSecret();
        if (secret != null) {
            stmt.bindBlob(4, secret);
        }
    }

    /**
     * Must mirror the DatabaseStatement overload position for position.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowSecureKey entity) {
        stmt.clearBindings();
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
        stmt.bindLong(2, entity.getAlgorithm());
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(3, alias);
        }
        byte[] secret = entity.getSecret();
        if (secret != null) {
            stmt.bindBlob(4, secret);
        }
    }

    @Override
    protected final void attachEntity(RowSecureKey entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /**
     * A NULL key reads as null. offset skips any columns that come before this entity in the
     * cursor.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * algorithm is read directly because its column is NOT NULL; the other three turn NULL into
     * null.
     */
    @Override
    public RowSecureKey readEntity(Cursor cursor, int offset) {
        RowSecureKey entity = new RowSecureKey( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.getInt(offset + 1), // algorithm
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // alias
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3) // secret
        );
        return entity;
    }

    /**
     * Overwrites all four fields, setting null where the row holds NULL.
     */
    @Override
    public void readEntity(Cursor cursor, RowSecureKey entity, int offset) {
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlgorithm(cursor.getInt(offset + 1));
        entity.setAlias(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSecret(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
    }

    /**
     * KEY_ID is the INTEGER PRIMARY KEY, so the returned row id is the key itself.
     */
    @Override
    protected final Long updateKeyAfterInsert(RowSecureKey entity, long rowId) {
        entity.setKeyId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RowSecureKey entity) {
        if (entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    /**
     * Needs a non-null entity; getKey is the variant that tolerates null.
     */
    @Override
    public boolean hasKey(RowSecureKey entity) {
        return entity.getKeyId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
