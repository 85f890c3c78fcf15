/*
 * Maps RegistrationId objects, holding a registration id string, a byte array and a timestamp, to
 * the "registration_id" table through greenDAO's AbstractDao. bindValues turns the fields into
 * statement parameters in column order, with the byte array stored as a BLOB. readEntity rebuilds
 * or refills an entity from a cursor at a given offset. After an insert, updateKeyAfterInsert
 * copies the SQLite row id into the entity. Entities passed through attachEntity are attached to
 * the DaoSession given to the constructor.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RegistrationId;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "registration_id".
*/
public class RowRegistrationIdDao extends AbstractDao<RegistrationId, Long> {

    public static final String TABLENAME = "registration_id";

    /**
     * Properties of entity RegistrationId.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * RegistrationId here is the property for the REGISTRATION_ID text column, separate from
         * the numeric _id key above.
         */
        public final static Property RegistrationId = new Property(1, String.class, "registrationId", false, "REGISTRATION_ID");
        /**
         * A raw byte array stored in the BLOB column DATA; it is written and read as given.
         */
        public final static Property Data = new Property(2, byte[].class, "data", false, "DATA");
        public final static Property Timestamp = new Property(3, long.class, "timestamp", false, "TIMESTAMP");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes that null
     * to the entity.
     */
    private DaoSession daoSession;

    public RowRegistrationIdDao(DaoConfig config) {
        super(config);
    }

    public RowRegistrationIdDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only TIMESTAMP is NOT NULL, matching the one primitive field; the id, registration id
        // and data columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"registration_id\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"REGISTRATION_ID\" TEXT," + // 1: registrationId
                "\"DATA\" BLOB," + // 2: data
                "\"TIMESTAMP\" INTEGER NOT NULL);"); // 3: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"registration_id\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RegistrationId entity) {
        // Clearing first is what leaves a column NULL when its field is null and its bind below is
        // skipped.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String registrationId = entity.getRegistrationId();
        if (registrationId != null) {
            stmt.bindString(2, registrationId);
        }
        byte[] data = entity.getData();
        if (data != null) {
            // A null array skips the bind and leaves DATA NULL; an empty array is still bound as a
            // zero-length BLOB.
            stmt.bindBlob(3, data);
        }
        // Bound unconditionally, so an unset timestamp is stored as 0.
        stmt.bindLong(4, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RegistrationId entity) {
        // Same binding as the DatabaseStatement overload, for Android's own statement type; keep
        // the two in step.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String registrationId = entity.getRegistrationId();
        if (registrationId != null) {
            stmt.bindString(2, registrationId);
        }
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(3, data);
        }
        stmt.bindLong(4, entity.getTimestamp());
    }

    @Override
    protected final void attachEntity(RegistrationId entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL _id; otherwise the key is read from the first of this entity's
        // columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RegistrationId readEntity(Cursor cursor, int offset) {
        // With offset 0 a row (3, "r", NULL, 42) becomes id 3, registrationId "r", data null,
        // timestamp 42.
        RegistrationId entity = new RegistrationId( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // registrationId
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // data
            cursor.getLong(offset + 3) // timestamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RegistrationId entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRegistrationId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Refills an existing instance, replacing its data array with the one read from the
        // cursor, or with null.
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(RegistrationId entity, long rowId) {
        // rowId is the id SQLite assigned during the insert; storing it makes hasKey true
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RegistrationId entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RegistrationId entity) {
        // Expects a non-null entity; a new RegistrationId reports false until an insert has set
        // its id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
