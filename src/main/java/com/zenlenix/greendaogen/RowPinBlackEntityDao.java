/*
 * Maps PinBlackEntity objects to rows of the "pin_black_list" SQLite table through greenDAO's
 * AbstractDao, which calls these overrides to load, insert and update entities. The key is a
 * nullable Long: null means the entity has no row yet, and after an insert updateKeyAfterInsert
 * writes the generated id back. The two boolean fields are stored as 0/1 integers and converted in
 * readEntity and bindValues. createTable also builds a unique index on (dialog_id, msg_id), so the
 * database rejects a second row for the same pair.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.PinBlackEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "pin_black_list".
*/
public class RowPinBlackEntityDao extends AbstractDao<PinBlackEntity, Long> {

    public static final String TABLENAME = "pin_black_list";

    /**
     * Properties of entity PinBlackEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key uses the boxed Long type so null can mean no row yet; hasKey, readKey and
         * bindValues all allow for that null.
         */
        public final static Property Local_id = new Property(0, Long.class, "local_id", true, "_id");
        public final static Property DialogId = new Property(1, String.class, "dialogId", false, "dialog_id");
        public final static Property MsgId = new Property(2, long.class, "msgId", false, "msg_id");
        public final static Property HasSynced = new Property(3, boolean.class, "hasSynced", false, "has_synced");
        public final static Property WaitforRemove = new Property(4, boolean.class, "waitforRemove", false, "wait_for_remove");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;


    public RowPinBlackEntityDao(DaoConfig config) {
        super(config);
    }
    
    public RowPinBlackEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Unlike the other columns, _id has no NOT NULL, so binding NULL on insert lets SQLite
        // assign the next id.
        db.execSQL("CREATE TABLE " + constraint + "\"pin_black_list\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: local_id
                "\"dialog_id\" TEXT," + // 1: dialogId
                "\"msg_id\" INTEGER NOT NULL ," + // 2: msgId
                "\"has_synced\" INTEGER NOT NULL ," + // 3: hasSynced
                "\"wait_for_remove\" INTEGER NOT NULL );"); // 4: waitforRemove
        // The same constraint prefix is reused, so with ifNotExists the index is also created only
        // if absent. SQLite treats NULLs in a unique index as distinct, so rows with a null
        // dialog_id never conflict with each other.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_pin_black_list_dialog_id_DESC_msg_id_DESC ON \"pin_black_list\"" +
                " (\"dialog_id\" DESC,\"msg_id\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"pin_black_list\"";
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(PinBlackEntity entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(PinBlackEntity entity) {
        if(entity != null) {
            return entity.getPinId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(PinBlackEntity entity) {
        // Returns true only for a non-null pin id, which is the case once the entity has been read
        // or inserted.
        return entity.getPinId() != null;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is null-checked because the key is a Long that may be null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /** @inheritdoc */
    @Override    
    protected final Long updateKeyAfterInsert(PinBlackEntity entity, long rowId) {
        // For an INTEGER PRIMARY KEY column SQLite's rowid is the _id value, so after this the
        // entity counts as keyed for hasKey.
        entity.setPinId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public PinBlackEntity readEntity(Cursor cursor, int offset) {
        // SQLite has no boolean type, so columns 3 and 4 hold integers: 1 reads as true and 0 as
        // false.
        PinBlackEntity entity = new PinBlackEntity(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pinId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.getLong(offset + 2), // pinTime
            cursor.getShort(offset + 3) != 0, // isPinned
            cursor.getShort(offset + 4) != 0 // isBlack
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PinBlackEntity entity, int offset) {
        // Refreshes an existing instance in place, using the same column order and null checks as
        // the constructor path above.
        entity.setPinId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPinTime(cursor.getLong(offset + 2));
        entity.setPinned(cursor.getShort(offset + 3) != 0);
        entity.setBlack(cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PinBlackEntity entity) {
        // Clearing matters because a null pin id or user name leaves its parameter unbound, and a
        // reused statement would otherwise keep the previous entity's value there.
        stmt.clearBindings();
 
        Long pinId = entity.getPinId();
        if (pinId != null) {
            // When the pin id is null, parameter 1 stays NULL and SQLite generates the key on
            // insert.
            stmt.bindLong(1, pinId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
        stmt.bindLong(3, entity.getPinTime());
        // Stores true as 1 and false as 0, the inverse of readEntity's != 0 test.
        stmt.bindLong(4, entity.getPinned() ? 1L: 0L);
        stmt.bindLong(5, entity.getBlack() ? 1L: 0L);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PinBlackEntity entity) {
        // Mirrors the DatabaseStatement variant for Android's own statement type, so both must
        // bind the same columns in the same order.
        stmt.clearBindings();
 
        Long pinId = entity.getPinId();
        if (pinId != null) {
            stmt.bindLong(1, pinId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
        stmt.bindLong(3, entity.getPinTime());
        stmt.bindLong(4, entity.getPinned() ? 1L: 0L);
        stmt.bindLong(5, entity.getBlack() ? 1L: 0L);
    }

}
