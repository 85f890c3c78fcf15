/*
 * Maps KeyPairRow objects to the key_pair table through greenDAO's AbstractDao, keyed by a
 * nullable Long stored in the _id column. createTable and dropTable manage the nine-column schema.
 * The two bindValues overloads write an entity's fields to statement indexes 1 to 9, and the
 * readEntity overloads read cursor columns offset to offset+8 back in the same order. After an
 * insert, updateKeyAfterInsert puts the generated id on the entity, and attachEntity passes it the
 * session saved by the two-argument constructor.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.KeyPairRow;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "key_pair".
*/
public class RowKeyPairDao extends AbstractDao<KeyPairRow, Long> {

    public static final String TABLENAME = "key_pair";

    /**
     * Properties of entity KeyPairRow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id. Each ordinal is the cursor offset for that column, and the
         * ordinal plus one is its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property OwnerId = new Property(2, long.class, "ownerId", false, "OWNER_ID");
        public final static Property CreatedAt = new Property(3, long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(4, long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property KeyPair = new Property(5, byte[].class, "keyPair", false, "KEY_PAIR");
        public final static Property PublicKey = new Property(6, byte[].class, "publicKey", false, "PUBLIC_KEY");
        /**
         * This constant refers to the int field type, stored in column TYPE; queries on that
         * column go through it.
         */
        public final static Property PkHashcode = new Property(7, int.class, "type", false, "TYPE");
        public final static Property Version = new Property(8, long.class, "version", false, "VERSION");
    }

    /**
     * This field remains null when the one-argument constructor is used; attachEntity then passes
     * null to the entity.
     */
    private DaoSession daoSession;

    public RowKeyPairDao(DaoConfig config) {
        super(config);
    }

    public RowKeyPairDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NAME, KEY_PAIR and PUBLIC_KEY may be NULL. The other non-key columns are NOT NULL
        // because their fields are primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"key_pair\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"OWNER_ID\" INTEGER NOT NULL," + // 2: ownerId
                "\"CREATED_AT\" INTEGER NOT NULL," + // 3: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL," + // 4: updatedAt
                "\"KEY_PAIR\" BLOB," + // 5: keyPair
                "\"PUBLIC_KEY\" BLOB," + // 6: publicKey
                "\"TYPE\" INTEGER NOT NULL," + // 7: type
                "\"VERSION\" INTEGER NOT NULL);"); // 8: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite fails the statement when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"key_pair\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KeyPairRow entity) {
        // The statement may still hold the previous entity's values; clearing them makes each
        // skipped nullable field bind as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Leaving index 1 unbound for a null id lets SQLite assign the next _id on insert.
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getOwnerId());
        stmt.bindLong(4, entity.getCreatedAt());
        stmt.bindLong(5, entity.getUpdatedAt());
        // If the key pair or public key is missing, its index (6 or 7) stays NULL after the clear
        // above.
        byte[] keyPair = entity.getKeyPair();
        if (keyPair != null) {
            stmt.bindBlob(6, keyPair);
        }
        byte[] publicKey = entity.getPublicKey();
        if (publicKey != null) {
            stmt.bindBlob(7, publicKey);
        }
        // type is an int widened to long for binding. SQLite stores it as INTEGER, and readEntity
        // narrows it back with getInt.
        stmt.bindLong(8, entity.getType());
        stmt.bindLong(9, entity.getVersion());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, KeyPairRow entity) {
        // This overload repeats the same index mapping for the raw Android statement type; keep
        // the two in step.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getOwnerId());
        stmt.bindLong(4, entity.getCreatedAt());
        stmt.bindLong(5, entity.getUpdatedAt());
        byte[] keyPair = entity.getKeyPair();
        if (keyPair != null) {
            stmt.bindBlob(6, keyPair);
        }
        byte[] publicKey = entity.getPublicKey();
        if (publicKey != null) {
            stmt.bindBlob(7, publicKey);
        }
        stmt.bindLong(8, entity.getType());
        stmt.bindLong(9, entity.getVersion());
    }

    @Override
    protected final void attachEntity(KeyPairRow entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset holds _id. A NULL there comes back as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public KeyPairRow readEntity(Cursor cursor, int offset) {
        // With offset 0, columns 0 to 8 fill id through version. A larger offset reads the same
        // layout from a cursor whose earlier columns belong to something else.
        KeyPairRow entity = new KeyPairRow( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getLong(offset + 2), // ownerId
            cursor.getLong(offset + 3), // createdAt
            cursor.getLong(offset + 4), // updatedAt
            cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5), // keyPair
            cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6), // publicKey
            cursor.getInt(offset + 7), // type
            cursor.getLong(offset + 8) // version
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, KeyPairRow entity, int offset) {
        // Overwrites all nine fields of an already loaded object from the cursor instead of
        // building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOwnerId(cursor.getLong(offset + 2));
        entity.setCreatedAt(cursor.getLong(offset + 3));
        entity.setUpdatedAt(cursor.getLong(offset + 4));
        entity.setKeyPair(cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5));
        entity.setPublicKey(cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setVersion(cursor.getLong(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(KeyPairRow entity, long rowId) {
        // Copies the SQLite-generated id onto the entity, so rowId 5 makes getId return 5 from
        // then on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(KeyPairRow entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(KeyPairRow entity) {
        // Unlike getKey, this method needs a non-null entity.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
