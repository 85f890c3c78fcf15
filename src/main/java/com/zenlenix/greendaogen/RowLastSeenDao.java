/*
 * Maps LastSeen objects to and from rows of the "last_seen_store" SQLite table through greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. bindValues writes an entity's four
 * values into an insert or update statement in column order. readEntity and readKey rebuild an
 * entity or its key from a cursor row that starts at a given offset. The Properties ordinals 0 to
 * 3, the bind slots 1 to 4 and the cursor offsets 0 to 3 all refer to the same columns, so a
 * schema change has to touch each of them.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.LastSeen;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "last_seen_store".
*/
public class RowLastSeenDao extends AbstractDao<LastSeen, Long> {

    public static final String TABLENAME = "last_seen_store";

    /**
     * Properties of entity LastSeen.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        /**
         * Ordinal 0 is the cursor offset of this column and one less than its bind slot; the other
         * properties follow the same rule.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * createTable declares USER_ID as UNIQUE, so inserting a second row with the same value
         * fails with a constraint error.
         */
        public final static Property UserId = new Property(1, int.class, "userId", false, "USER_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property LastSeenTimestamp = new Property(3, long.class, "lastSeenTimestamp", false, "LAST_SEEN_TIMESTAMP");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes that null
     * to the entity.
     */
    private DaoSession daoSession;


    public RowLastSeenDao(DaoConfig config) {
        super(config);
    }
    
    public RowLastSeenDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS "last_seen_store",
        // so a repeated call does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"last_seen_store\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL UNIQUE ," + // 1: userId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"LAST_SEEN_TIMESTAMP\" INTEGER NOT NULL );"); // 3: lastSeenTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"last_seen_store\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LastSeen entity) {
        // Clears values left from an earlier use of the statement. A null id leaves slot 1 unbound
        // (NULL), and SQLite then assigns the AUTOINCREMENT key.
        stmt.clearBindings();
 
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Slots 2, 3 and 4 are USER_ID, TYPE and LAST_SEEN_TIMESTAMP, filled from getVisits,
        // getSource and getTimestamp. The cursor-based readEntity writes the same columns back
        // through the matching setters.
        stmt.bindLong(2, entity.getVisits());
        stmt.bindLong(3, entity.getSource());
        stmt.bindLong(4, entity.getTimestamp());
    }

    /**
     * Binds the same values for the platform SQLiteStatement; keep both overloads in step when a
     * column changes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LastSeen entity) {
        stmt.clearBindings();
 
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getVisits());
        stmt.bindLong(3, entity.getSource());
        stmt.bindLong(4, entity.getTimestamp());
    }

    @Override
    protected final Long updateKeyAfterInsert(LastSeen entity, long rowId) {
        // Stores the SQLite row id in the entity so it carries its key after an insert.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LastSeen entity) {
        if(entity != null) {
            //noinspection ConstantConditions
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LastSeen entity) {
        // Unlike getKey, this dereferences the entity, so a null argument throws
        // NullPointerException.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(LastSeen entity) {
        super.attachEntity(entity);
        // Runs after the base class registers the entity, then hands it this DAO's session.
        entity.attach(daoSession);
    }
    
    @Override
    public LastSeen readEntity(Cursor cursor, int offset) {
        // Reads the columns by position from offset, so a plain query uses offset 0. Only the id
        // is checked for NULL, because the other three columns are NOT NULL.
        LastSeen entity = new LastSeen(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // userId
            cursor.getInt(offset + 2), // type
            cursor.getLong(offset + 3) // lastSeenTimestamp
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LastSeen entity, int offset) {
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVisits(cursor.getInt(offset + 1));
        entity.setSource(cursor.getInt(offset + 2));
        entity.setTimestamp(cursor.getLong(offset + 3));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column and returns null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
        

}
