/*
 * Maps SessionKeyRow objects to the SQLite table session_key_store through greenDAO's AbstractDao,
 * keyed by a Long in the _id column. The bindValues overloads write the five fields to statement
 * positions 1 to 5, and the readEntity overloads read them from cursor offset plus 0 to 4, in the
 * same order used by Properties and the CREATE TABLE text. After an insert the generated row id
 * becomes the entity's id, and attachEntity hands the entity the DaoSession given to the
 * two-argument constructor.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.SessionKeyRow;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "session_key_store".
*/
public class RowSessionKeyStoreDao extends AbstractDao<SessionKeyRow, Long> {

    public static final String TABLENAME = "session_key_store";

    /**
     * Properties of entity SessionKeyRow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index is the column position for both binding and reading. Only Id is the primary key,
         * and it uses the column name _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnerId = new Property(1, long.class, "ownerId", false, "OWNER_ID");
        public final static Property CreatedAt = new Property(2, long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(3, long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property SessionKey = new Property(4, byte[].class, "sessionKey", false, "SESSION_KEY");
    }

    /**
     * Set only by the two-argument constructor; otherwise null is what attachEntity passes on.
     */
    private DaoSession daoSession;

    public RowSessionKeyStoreDao(DaoConfig config) {
        super(config);
    }

    public RowSessionKeyStoreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The three long fields are NOT NULL columns, so the readers skip isNull for them, while
        // SESSION_KEY may be NULL. _id is the SQLite row id and is generated when an insert leaves
        // it NULL.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"session_key_store\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"OWNER_ID\" INTEGER NOT NULL," + // 1: ownerId
                "\"CREATED_AT\" INTEGER NOT NULL," + // 2: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL," + // 3: updatedAt
                "\"SESSION_KEY\" BLOB);"); // 4: sessionKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Drops the table with all stored rows; ifExists decides whether a missing table is
        // ignored or is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"session_key_store\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings resets all parameters to NULL, so skipping the bind for a null id or
     * sessionKey stores NULL. For example, a new row with null id binds only positions 2 to 5, and
     * the insert generates _id.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SessionKeyRow entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getCreatedAt());
        stmt.bindLong(4, entity.getUpdatedAt());
        byte[] sessionKey = entity.getSessionKey();
        if (sessionKey != null) {
            stmt.bindBlob(5, sessionKey);
        }
    }

    /**
     * Same bindings for a raw Android SQLiteStatement; positions must match the other overload
     * exactly.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SessionKeyRow entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getCreatedAt());
        stmt.bindLong(4, entity.getUpdatedAt());
        byte[] sessionKey = entity.getSessionKey();
        if (sessionKey != null) {
            stmt.bindBlob(5, sessionKey);
        }
    }

    /**
     * Base registration runs first, then the entity receives the session through attachDaoSession.
     */
    @Override
    protected final void attachEntity(SessionKeyRow entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    /**
     * Reads the key at the entity's starting column, and NULL gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Column i is read at offset plus i. With offset 2, for example, ownerId comes from cursor
     * column 3 and sessionKey from column 6.
     */
    @Override
    public SessionKeyRow readEntity(Cursor cursor, int offset) {
        SessionKeyRow entity = new SessionKeyRow( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ownerId
            cursor.getLong(offset + 2), // createdAt
            cursor.getLong(offset + 3), // updatedAt
            cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4) // sessionKey
        );
        return entity;
    }

    /**
     * Refills an existing object field by field, so a NULL SESSION_KEY clears any earlier value to
     * null.
     */
    @Override
    public void readEntity(Cursor cursor, SessionKeyRow entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerId(cursor.getLong(offset + 1));
        entity.setCreatedAt(cursor.getLong(offset + 2));
        entity.setUpdatedAt(cursor.getLong(offset + 3));
        entity.setSessionKey(cursor.isNull(offset + 4) ? null : cursor.getBlob(offset + 4));
    }

    /**
     * _id is the INTEGER PRIMARY KEY, so the row id returned by the insert is the id.
     */
    @Override
    protected final Long updateKeyAfterInsert(SessionKeyRow entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives null rather than an exception.
     */
    @Override
    public Long getKey(SessionKeyRow entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * The entity must be non-null; true means it already holds an id.
     */
    @Override
    public boolean hasKey(SessionKeyRow entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
