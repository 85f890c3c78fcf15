/*
 * Maps RowIdentityKeyStore objects to rows of the identity_key_store table through greenDAO's
 * AbstractDao, keyed by a nullable Long. createTable and dropTable manage the schema. The
 * bindValues overloads copy an entity's fields into a prepared statement, and readKey and the
 * readEntity overloads copy cursor columns back. After an insert, updateKeyAfterInsert stores the
 * row id SQLite generated on the entity, and attachEntity hands the entity the session kept by the
 * two-argument constructor. Column order must match across Properties, the CREATE statement, the
 * bind indexes and the cursor offsets.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowIdentityKeyStore;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "identity_key_store".
*/
public class RowIdentityKeyStoreDao extends AbstractDao<RowIdentityKeyStore, Long> {

    public static final String TABLENAME = "identity_key_store";

    /**
     * Properties of entity RowIdentityKeyStore.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, as the true flag marks. Each ordinal plus one is the bind
         * index used in bindValues, and the ordinal itself is the offset added when reading a
         * cursor.
         */
        public final static Property KeyId = new Property(0, Long.class, "keyId", true, "KEY_ID");
        public final static Property OwnerId = new Property(1, long.class, "ownerId", false, "OWNER_ID");
        public final static Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
        public final static Property ExpireTime = new Property(3, long.class, "expireTime", false, "EXPIRE_TIME");
        public final static Property KeyData = new Property(4, byte[].class, "keyData", false, "KEY_DATA");
    }

    /**
     * Only the two-argument constructor sets this field. With the one-argument form it stays null,
     * and attachEntity passes null on.
     */
    private DaoSession daoSession;

    public RowIdentityKeyStoreDao(DaoConfig config) {
        super(config);
    }

    public RowIdentityKeyStoreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows. The owner and time
        // columns are NOT NULL to match their primitive long fields, while KEY_ID and KEY_DATA may
        // hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"identity_key_store\" (" + //
                "\"KEY_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: keyId
                "\"OWNER_ID\" INTEGER NOT NULL," + // 1: ownerId
                "\"CREATE_TIME\" INTEGER NOT NULL," + // 2: createTime
                "\"EXPIRE_TIME\" INTEGER NOT NULL," + // 3: expireTime
                "\"KEY_DATA\" BLOB);"); // 4: keyData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"identity_key_store\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowIdentityKeyStore entity) {
        // Bindings persist on a reused statement, so the previous entity's values are cleared
        // first; any field skipped below is then bound as NULL.
        stmt.clearBindings();
        Long keyId = entity.getKeyId();
        // A null keyId leaves index 1 NULL, so SQLite assigns the next id on insert. For example,
        // an entity with both keyId and keyData null binds only indexes 2 to 4.
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getExpireTime());
        byte[] keyData = entity.getKeyData();
        if (keyData != null) {
            stmt.bindBlob(5, keyData);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowIdentityKeyStore entity) {
        // This overload does the same binding for the raw Android statement type; both overloads
        // must change together.
        stmt.clearBindings();
        Long keyId = entity.getKeyId();
        if (keyId != null) {
            stmt.bindLong(1, keyId);
        }
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getExpireTime());
        byte[] keyData = entity.getKeyData();
        if (keyData != null) {
            stmt.bindBlob(5, keyData);
        }
    }

    @Override
    protected final void attachEntity(RowIdentityKeyStore entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so with offset 3 the key is
        // read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RowIdentityKeyStore readEntity(Cursor cursor, int offset) {
        // The long columns are read without a null check because the schema declares them NOT
        // NULL.
        RowIdentityKeyStore entity = new RowIdentityKeyStore( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // keyId
            cursor.getLong(offset + 1), // ownerId
            cursor.getLong(offset + 2), // createTime
            cursor.getLong(offset + 3), // expireTime
            cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4) // keyData
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowIdentityKeyStore entity, int offset) {
        // Overwrites every field of an existing object in place, using the same column order as
        // the constructing form.
        entity.setKeyId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerId(cursor.getLong(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setExpireTime(cursor.getLong(offset + 3));
        entity.setKeyData(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(RowIdentityKeyStore entity, long rowId) {
        // rowId is the id SQLite generated for the new row. Writing it back lets later updates and
        // deletes of this object find the row.
        entity.setKeyId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RowIdentityKeyStore entity) {
        if (entity != null) {
            return entity.getKeyId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowIdentityKeyStore entity) {
        // Unlike getKey, this method needs a non-null entity.
        return entity.getKeyId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
