/*
 * Maps DriveSyncBean objects to rows of the drive_sync_store SQLite table through greenDAO's
 * AbstractDao, keyed by the TEXT column NODE_ID. createTable and dropTable manage the six-column
 * schema. bindValues writes an entity's values into statement parameters 1 to 6, and readKey and
 * readEntity read them back from cursor offsets 0 to 5 in the same column order. When this DAO is
 * built with a DaoSession, it passes that session to each entity it attaches.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.DriveSyncBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "drive_sync_store". */
public class RowDriveSyncBeanDao extends AbstractDao<DriveSyncBean, String> {

    /**
     * The same table name is also written literally into the createTable and dropTable SQL
     * strings.
     */
    public static final String TABLENAME = "drive_sync_store";

    /** Properties of entity DriveSyncBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 match the CREATE TABLE column order and the offsets read in readEntity.
         * Node_id is the only primary-key property.
         */
        public final static Property Node_id = new Property(0, String.class, "node_id", true, "NODE_ID");
        public final static Property SyncStatus = new Property(1, int.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property SyncCreateTime = new Property(2, long.class, "syncCreateTime", false, "SYNC_CREATE_TIME");
        public final static Property IsNodeIdTransient = new Property(3, boolean.class, "isNodeIdTransient", false, "IS_NODE_ID_TRANSIENT");
        public final static Property ActionMapJson = new Property(4, String.class, "actionMapJson", false, "ACTION_MAP_JSON");
        public final static Property ActionOriginalParentJson = new Property(5, String.class, "actionOriginalParentJson", false, "ACTION_ORIGINAL_PARENT_JSON");
    }

    /**
     * Null when the one-argument constructor is used, in which case attachEntity passes null on to
     * entities.
     */
    private DaoSession daoSession;


    public RowDriveSyncBeanDao(DaoConfig config) {
        super(config);
    }
    
    public RowDriveSyncBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, a repeated call becomes a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NODE_ID is a TEXT primary key, so SQLite never generates keys for this table. The two
        // JSON text columns are the only nullable ones.
        db.execSQL("CREATE TABLE " + constraint + "\"drive_sync_store\" (" +
                "\"NODE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: node_id
                "\"SYNC_STATUS\" INTEGER NOT NULL ," + // 1: syncStatus
                "\"SYNC_CREATE_TIME\" INTEGER NOT NULL ," + // 2: syncCreateTime
                "\"IS_NODE_ID_TRANSIENT\" INTEGER NOT NULL ," + // 3: isNodeIdTransient
                "\"ACTION_MAP_JSON\" TEXT," + // 4: actionMapJson
                "\"ACTION_ORIGINAL_PARENT_JSON\" TEXT);"); // 5: actionOriginalParentJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"drive_sync_store\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DriveSyncBean entity) {
        // Clearing first makes a string skipped because it is null bind as SQL NULL, instead of
        // keeping a previous entity's value. Parameter n fills column n-1 of the CREATE TABLE
        // list, so the value bound at 1 lands in NODE_ID and the one bound at 6 lands in
        // ACTION_ORIGINAL_PARENT_JSON.
        stmt.clearBindings();
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(1, fileId);
        }
        stmt.bindLong(2, entity.getVersion());
        stmt.bindLong(3, entity.getSyncTime());
        // The boolean becomes 1L or 0L for the INTEGER NOT NULL column at parameter 4.
        stmt.bindLong(4, entity.getDeleted() ? 1L: 0L);
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }
 
        String remotePath = entity.getRemotePath();
        if (remotePath != null) {
            stmt.bindString(6, remotePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DriveSyncBean entity) {
        // Performs the same bindings as the DatabaseStatement overload, but for the platform
        // SQLiteStatement, so the two must stay identical.
        stmt.clearBindings();
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(1, fileId);
        }
        stmt.bindLong(2, entity.getVersion());
        stmt.bindLong(3, entity.getSyncTime());
        stmt.bindLong(4, entity.getDeleted() ? 1L: 0L);
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(5, localPath);
        }
 
        String remotePath = entity.getRemotePath();
        if (remotePath != null) {
            stmt.bindString(6, remotePath);
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(DriveSyncBean entity) {
        super.attachEntity(entity);
        // The session is set only after super.attachEntity has run, and it is null for a DAO built
        // without a session.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public DriveSyncBean readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: with offset 0, the key is
        // column 0 and the last JSON text column is column 5. The boolean reads as true for any
        // nonzero stored value.
        DriveSyncBean entity = new DriveSyncBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // node_id
            cursor.getInt(offset + 1), // syncStatus
            cursor.getLong(offset + 2), // syncCreateTime
            cursor.getShort(offset + 3) != 0, // isNodeIdTransient
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // actionMapJson
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // actionOriginalParentJson
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DriveSyncBean entity, int offset) {
        // Overwrites an existing entity's fields from the same six cursor positions instead of
        // building a new object.
        entity.setFileId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setVersion(cursor.getInt(offset + 1));
        entity.setSyncTime(cursor.getLong(offset + 2));
        entity.setDeleted(cursor.getShort(offset + 3) != 0);
        entity.setLocalPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRemotePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final String updateKeyAfterInsert(DriveSyncBean entity, long rowId) {
        // The key is the caller-supplied text value, so the SQLite rowId is not used.
        return entity.getFileId();
    }
    
    @Override
    public String getKey(DriveSyncBean entity) {
        // A null entity gives a null key, whereas hasKey requires a non-null entity.
        if(entity != null) {
            return entity.getFileId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DriveSyncBean entity) {
        return entity.getFileId() != null;
    }

}
