/*
 * Maps DriveTransferBean objects to rows of the SQLite table drive_transfer through greenDAO.
 * createTable and dropTable manage the schema. The base AbstractDao calls bindValues to write a
 * bean into a prepared insert or update statement, and calls readEntity and readKey to rebuild
 * beans from query cursor rows. Every path relies on one column order: column n of the table is
 * statement parameter n+1, cursor position offset+n and Properties index n. After an insert,
 * updateKeyAfterInsert copies the new row id into the bean, and attachEntity hands the bean the
 * session kept by the two-argument constructor.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.DriveTransferBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Long key type corresponds to the _id column; a null key is what hasKey reports as having no
 * key.
 */
public class RowDriveTransferDao extends AbstractDao<DriveTransferBean, Long> {

    /**
     * The same table name is written out in the createTable and dropTable SQL, so a rename has to
     * change all three places together.
     */
    public static final String TABLENAME = "drive_transfer";

    /**
     * With this constructor daoSession stays null, so attachEntity passes null to each bean that
     * passes through it.
     */
    public RowDriveTransferDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps the session so that attachEntity can pass it on to each entity this DAO registers.
     */
    public RowDriveTransferDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "drive_transfer"
        // (...), so calling it on an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here fixes the positions used by bindValues (index+1), readEntity
        // (offset+index) and Properties. _id is an INTEGER PRIMARY KEY and so aliases SQLite's
        // rowid, which means an insert with no id bound gets a rowid picked by SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"drive_transfer\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NODE_ID\" TEXT," + // 1: nodeId
                "\"FILE_NAME\" TEXT," + // 2: fileName
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"FILE_TYPE\" INTEGER NOT NULL ," + // 4: fileType
                "\"ORIGIN_ID\" TEXT," + // 5: originId
                "\"THUMB_ID\" TEXT," + // 6: thumbId
                "\"ORIGIN_PATH\" TEXT," + // 7: originPath
                "\"THUMB_PATH\" TEXT," + // 8: thumbPath
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 9: updateTime
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 10: createTime
                "\"STATE\" INTEGER NOT NULL ," + // 11: state
                "\"FILE_DELETED\" INTEGER NOT NULL );"); // 12: fileDeleted
    }

    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS makes dropping an absent table a no-op; without it SQLite reports an error
        // when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"drive_transfer\"";
        db.execSQL(sql);
    }

    private DaoSession daoSession;

    @Override
    protected final void bindValues(DatabaseStatement stmt, DriveTransferBean entity) {
        // The statement is reused from row to row, so clearing it first makes every nullable
        // parameter skipped below read as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long transferId = entity.getTransferId();
        // A null id leaves parameter 1 unbound and so NULL; on insert SQLite then assigns the
        // rowid, which updateKeyAfterInsert writes back into the bean.
        if (transferId != null) {
            stmt.bindLong(1, transferId);
        }
 
        String nodeId = entity.getFileName();
        if (nodeId != null) {
            stmt.bindString(2, nodeId);
        }
 
        String fileName = entity.getLocalPath();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
        // The INTEGER NOT NULL columns are bound every time from primitive getters, so they can
        // never be left NULL.
        stmt.bindLong(4, entity.getMode());
        stmt.bindLong(5, entity.getPriority());
 
        String originId = entity.getRemotePath();
        if (originId != null) {
            stmt.bindString(6, originId);
        }
 
        String thumbId = entity.getMd5();
        if (thumbId != null) {
            stmt.bindString(7, thumbId);
        }
 
        String originPath = entity.getThumbUrl();
        if (originPath != null) {
            stmt.bindString(8, originPath);
        }
 
        String thumbPath = entity.getOwner();
        if (thumbPath != null) {
            stmt.bindString(9, thumbPath);
        }
        stmt.bindLong(10, entity.getTotalSize());
        stmt.bindLong(11, entity.getCreatedAt());
        stmt.bindLong(12, entity.getState());
        // The boolean is stored as 1 or 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(13, entity.isCompleted() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DriveTransferBean entity) {
        stmt.clearBindings();
 
        Long transferId = entity.getTransferId();
        if (transferId != null) {
            stmt.bindLong(1, transferId);
        }
 
        String nodeId = entity.getFileName();
        if (nodeId != null) {
            stmt.bindString(2, nodeId);
        }
 
        String fileName = entity.getLocalPath();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
        stmt.bindLong(4, entity.getMode());
        stmt.bindLong(5, entity.getPriority());
 
        String originId = entity.getRemotePath();
        if (originId != null) {
            stmt.bindString(6, originId);
        }
 
        String thumbId = entity.getMd5();
        if (thumbId != null) {
            stmt.bindString(7, thumbId);
        }
 
        String originPath = entity.getThumbUrl();
        if (originPath != null) {
            stmt.bindString(8, originPath);
        }
 
        String thumbPath = entity.getOwner();
        if (thumbPath != null) {
            stmt.bindString(9, thumbPath);
        }
        stmt.bindLong(10, entity.getTotalSize());
        stmt.bindLong(11, entity.getCreatedAt());
        stmt.bindLong(12, entity.getState());
        stmt.bindLong(13, entity.isCompleted() ? 1L : 0L);
    }

    @Override
    protected final void attachEntity(DriveTransferBean entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DriveTransferBean readEntity(Cursor cursor, int offset) {
        DriveTransferBean entity = new DriveTransferBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // nodeId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
                cursor.getInt(offset + 3), // type
                cursor.getInt(offset + 4), // fileType
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // originId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // thumbId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // originPath
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumbPath
                cursor.getLong(offset + 9), // updateTime
                cursor.getLong(offset + 10), // createTime
                cursor.getInt(offset + 11), // state
                cursor.getShort(offset + 12) != 0 // fileDeleted
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DriveTransferBean entity, int offset) {
        entity.setTransferId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMode(cursor.getInt(offset + 3));
        entity.setPriority(cursor.getInt(offset + 4));
        entity.setRemotePath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMd5(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setThumbUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOwner(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTotalSize(cursor.getLong(offset + 9));
        entity.setCreatedAt(cursor.getLong(offset + 10));
        entity.setState(cursor.getInt(offset + 11));
        entity.setFinished(cursor.getShort(offset + 12) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DriveTransferBean entity, long rowId) {
        entity.setTransferId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DriveTransferBean entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getTransferId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DriveTransferBean entity) {
        return entity.getTransferId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Property metadata for building queries. Each ordinal matches the column position, the
     * boolean flag marks only Id as the primary key, and the last argument is the column name used
     * in the generated SQL.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NodeId = new Property(1, String.class, "nodeId", false, "NODE_ID");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property FileType = new Property(4, int.class, "fileType", false, "FILE_TYPE");
        public final static Property OriginId = new Property(5, String.class, "originId", false, "ORIGIN_ID");
        public final static Property ThumbId = new Property(6, String.class, "thumbId", false, "THUMB_ID");
        public final static Property OriginPath = new Property(7, String.class, "originPath", false, "ORIGIN_PATH");
        public final static Property ThumbPath = new Property(8, String.class, "thumbPath", false, "THUMB_PATH");
        public final static Property UpdateTime = new Property(9, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property CreateTime = new Property(10, long.class, "createTime", false, "CREATE_TIME");
        public final static Property State = new Property(11, int.class, "state", false, "STATE");
        public final static Property FileDeleted = new Property(12, boolean.class, "fileDeleted", false, "FILE_DELETED");
    }

}
