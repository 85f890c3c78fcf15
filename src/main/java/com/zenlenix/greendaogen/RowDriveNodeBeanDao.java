/*
 * Maps RowDriveNodeBean objects to rows of the drive_node_store SQLite table through greenDAO's
 * AbstractDao, keyed by the text column NODE_ID. createTable and dropTable manage the schema. The
 * two bindValues overloads copy an entity's 25 fields into statement parameters for writes, and
 * readKey and the two readEntity overloads turn cursor rows back into keys and entities. One
 * column order is shared by four places: the Properties ordinals, the CREATE TABLE column list,
 * the bind indices and the cursor offsets. A column that is added or moved must therefore change
 * in all four together. When this DAO is built with a DaoSession, attachEntity hands that session
 * to each entity it attaches.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowDriveNodeBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** DAO for table "drive_node_store". */
public class RowDriveNodeBeanDao extends AbstractDao<RowDriveNodeBean, String> {

    /**
     * The same table name is also written literally into the createTable and dropTable SQL
     * strings, so a rename must change those strings as well.
     */
    public static final String TABLENAME = "drive_node_store";

    /** Properties of entity RowDriveNodeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. The ordinal equals the column's 0-based position, which readEntity adds to
         * its cursor offset. Node_id is the only property flagged as primary key.
         */
        public final static Property Node_id = new Property(0, String.class, "node_id", true, "NODE_ID");
        public final static Property Pid = new Property(1, String.class, "pid", false, "PID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * Boolean properties are stored in INTEGER columns as 1 or 0, as written by bindValues and
         * decoded by readEntity.
         */
        public final static Property Created = new Property(3, boolean.class, "created", false, "CREATED");
        public final static Property ForceDelete = new Property(4, boolean.class, "forceDelete", false, "FORCE_DELETE");
        public final static Property IsTrash = new Property(5, boolean.class, "isTrash", false, "IS_TRASH");
        public final static Property UploadStatus = new Property(6, int.class, "uploadStatus", false, "UPLOAD_STATUS");
        public final static Property IsFolder = new Property(7, boolean.class, "isFolder", false, "IS_FOLDER");
        public final static Property Decrypted = new Property(8, boolean.class, "decrypted", false, "DECRYPTED");
        public final static Property Starred = new Property(9, boolean.class, "starred", false, "STARRED");
        public final static Property IsDownload = new Property(10, boolean.class, "isDownload", false, "IS_DOWNLOAD");
        public final static Property CreateTime = new Property(11, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(12, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property RecycledTime = new Property(13, long.class, "recycledTime", false, "RECYCLED_TIME");
        public final static Property Size = new Property(14, long.class, "size", false, "SIZE");
        public final static Property Type = new Property(15, int.class, "type", false, "TYPE");
        public final static Property FileType = new Property(16, String.class, "fileType", false, "FILE_TYPE");
        public final static Property FilePath = new Property(17, String.class, "filePath", false, "FILE_PATH");
        public final static Property ThumbPath = new Property(18, String.class, "thumbPath", false, "THUMB_PATH");
        public final static Property FileIds = new Property(19, String.class, "fileIds", false, "FILE_IDS");
        /**
         * The five byte[] properties map to nullable BLOB columns.
         */
        public final static Property ThumbNailData = new Property(20, byte[].class, "thumbNailData", false, "THUMB_NAIL_DATA");
        public final static Property Key = new Property(21, byte[].class, "key", false, "KEY");
        public final static Property Content = new Property(22, byte[].class, "content", false, "CONTENT");
        public final static Property FileInfo = new Property(23, byte[].class, "fileInfo", false, "FILE_INFO");
        public final static Property ThumbInfo = new Property(24, byte[].class, "thumbInfo", false, "THUMB_INFO");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;


    public RowDriveNodeBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session because attachEntity needs to pass it on to entities.
     */
    public RowDriveNodeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement starts CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NODE_ID is a TEXT PRIMARY KEY rather than an INTEGER rowid alias, so SQLite never
        // generates keys here and every row needs its node_id set before insert. Columns backed by
        // Java primitives are NOT NULL, while String and byte[] columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"drive_node_store\" (" +
                "\"NODE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: node_id
                "\"PID\" TEXT," + // 1: pid
                "\"NAME\" TEXT," + // 2: name
                "\"CREATED\" INTEGER NOT NULL ," + // 3: created
                "\"FORCE_DELETE\" INTEGER NOT NULL ," + // 4: forceDelete
                "\"IS_TRASH\" INTEGER NOT NULL ," + // 5: isTrash
                "\"UPLOAD_STATUS\" INTEGER NOT NULL ," + // 6: uploadStatus
                "\"IS_FOLDER\" INTEGER NOT NULL ," + // 7: isFolder
                "\"DECRYPTED\" INTEGER NOT NULL ," + // 8: decrypted
                "\"STARRED\" INTEGER NOT NULL ," + // 9: starred
                "\"IS_DOWNLOAD\" INTEGER NOT NULL ," + // 10: isDownload
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 11: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 12: updateTime
                "\"RECYCLED_TIME\" INTEGER NOT NULL ," + // 13: recycledTime
                "\"SIZE\" INTEGER NOT NULL ," + // 14: size
                "\"TYPE\" INTEGER NOT NULL ," + // 15: type
                "\"FILE_TYPE\" TEXT," + // 16: fileType
                "\"FILE_PATH\" TEXT," + // 17: filePath
                "\"THUMB_PATH\" TEXT," + // 18: thumbPath
                "\"FILE_IDS\" TEXT," + // 19: fileIds
                "\"THUMB_NAIL_DATA\" BLOB," + // 20: thumbNailData
                "\"KEY\" BLOB," + // 21: key
                "\"CONTENT\" BLOB," + // 22: content
                "\"FILE_INFO\" BLOB," + // 23: fileInfo
                "\"THUMB_INFO\" BLOB);"); // 24: thumbInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw; with true
        // it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"drive_node_store\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowDriveNodeBean entity) {
        // A statement may be reused for several entities. Clearing first ensures that a field
        // skipped below because it is null binds as SQL NULL, instead of keeping the previous
        // entity's value in that slot.
        stmt.clearBindings();
 
        String node_id = entity.getNode_id();
        if (node_id != null) {
            // Bind indices are 1-based, one above the column ordinal. For example, node_id
            // (ordinal 0) goes to parameter 1, pid (ordinal 1) to parameter 2, and thumbInfo
            // (ordinal 24) to parameter 25.
            stmt.bindString(1, node_id);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(2, pid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        // Booleans are written as 1L or 0L, so a created value of true stores 1 in CREATED.
        stmt.bindLong(4, entity.getCreated() ? 1L: 0L);
        stmt.bindLong(5, entity.getForceDelete() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsTrash() ? 1L: 0L);
        // int fields widen to long for bindLong without loss of value.
        stmt.bindLong(7, entity.getUploadStatus());
        stmt.bindLong(8, entity.getIsFolder() ? 1L: 0L);
        stmt.bindLong(9, entity.getDecrypted() ? 1L: 0L);
        stmt.bindLong(10, entity.getStarred() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsDownload() ? 1L: 0L);
        stmt.bindLong(12, entity.getCreateTime());
        stmt.bindLong(13, entity.getUpdateTime());
        stmt.bindLong(14, entity.getRecycledTime());
        stmt.bindLong(15, entity.getSize());
        stmt.bindLong(16, entity.getType());
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(17, fileType);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(18, filePath);
        }
 
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(19, thumbPath);
        }
 
        String fileIds = entity.getFileIds();
        if (fileIds != null) {
            stmt.bindString(20, fileIds);
        }
 
        byte[] thumbNailData = entity.getThumbNailData();
        if (thumbNailData != null) {
            stmt.bindBlob(21, thumbNailData);
        }
 
        byte[] key = entity.getKey();
        if (key != null) {
            stmt.bindBlob(22, key);
        }
 
        byte[] content = entity.getContent();
        if (content != null) {
            stmt.bindBlob(23, content);
        }
 
        byte[] fileInfo = entity.getFileInfo();
        if (fileInfo != null) {
            stmt.bindBlob(24, fileInfo);
        }
 
        byte[] thumbInfo = entity.getThumbInfo();
        if (thumbInfo != null) {
            stmt.bindBlob(25, thumbInfo);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowDriveNodeBean entity) {
        // Performs the same bindings as the DatabaseStatement overload, but for the platform
        // SQLiteStatement. The two must be changed together, or rows will be written differently
        // depending on which statement type is used.
        stmt.clearBindings();
 
        String node_id = entity.getNode_id();
        if (node_id != null) {
            stmt.bindString(1, node_id);
        }
 
        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(2, pid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getCreated() ? 1L: 0L);
        stmt.bindLong(5, entity.getForceDelete() ? 1L: 0L);
        stmt.bindLong(6, entity.getIsTrash() ? 1L: 0L);
        stmt.bindLong(7, entity.getUploadStatus());
        stmt.bindLong(8, entity.getIsFolder() ? 1L: 0L);
        stmt.bindLong(9, entity.getDecrypted() ? 1L: 0L);
        stmt.bindLong(10, entity.getStarred() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsDownload() ? 1L: 0L);
        stmt.bindLong(12, entity.getCreateTime());
        stmt.bindLong(13, entity.getUpdateTime());
        stmt.bindLong(14, entity.getRecycledTime());
        stmt.bindLong(15, entity.getSize());
        stmt.bindLong(16, entity.getType());
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(17, fileType);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(18, filePath);
        }
 
        String thumbPath = entity.getThumbPath();
        if (thumbPath != null) {
            stmt.bindString(19, thumbPath);
        }
 
        String fileIds = entity.getFileIds();
        if (fileIds != null) {
            stmt.bindString(20, fileIds);
        }
 
        byte[] thumbNailData = entity.getThumbNailData();
        if (thumbNailData != null) {
            stmt.bindBlob(21, thumbNailData);
        }
 
        byte[] key = entity.getKey();
        if (key != null) {
            stmt.bindBlob(22, key);
        }
 
        byte[] content = entity.getContent();
        if (content != null) {
            stmt.bindBlob(23, content);
        }
 
        byte[] fileInfo = entity.getFileInfo();
        if (fileInfo != null) {
            stmt.bindBlob(24, fileInfo);
        }
 
        byte[] thumbInfo = entity.getThumbInfo();
        if (thumbInfo != null) {
            stmt.bindBlob(25, thumbInfo);
        }
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells the base class that entities of this type can be modified after
        // creation. This lets it run updateKeyAfterInsert and attach the entity after an insert.
        return true;
    }
    
    @Override
    protected final void attachEntity(RowDriveNodeBean entity) {
        // super.attachEntity runs first, and only then does the entity receive this DAO's session,
        // which is null if the one-argument constructor built this DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, and returns null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public RowDriveNodeBean readEntity(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so with offset 5, node_id is
        // read from column 5 and thumbInfo from column 29. Nullable text and blob columns are
        // checked with isNull first, while primitive columns are read directly. Booleans compare
        // the stored short against zero, so any nonzero value, such as 1 or 2, reads as true.
        RowDriveNodeBean entity = new RowDriveNodeBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // node_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // pid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getShort(offset + 3) != 0, // created
            cursor.getShort(offset + 4) != 0, // forceDelete
            cursor.getShort(offset + 5) != 0, // isTrash
            cursor.getInt(offset + 6), // uploadStatus
            cursor.getShort(offset + 7) != 0, // isFolder
            cursor.getShort(offset + 8) != 0, // decrypted
            cursor.getShort(offset + 9) != 0, // starred
            cursor.getShort(offset + 10) != 0, // isDownload
            cursor.getLong(offset + 11), // createTime
            cursor.getLong(offset + 12), // updateTime
            cursor.getLong(offset + 13), // recycledTime
            cursor.getLong(offset + 14), // size
            cursor.getInt(offset + 15), // type
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // fileType
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // filePath
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // thumbPath
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // fileIds
            cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20), // thumbNailData
            cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21), // key
            cursor.isNull(offset + 22) ? null : cursor.getBlob(offset + 22), // content
            cursor.isNull(offset + 23) ? null : cursor.getBlob(offset + 23), // fileInfo
            cursor.isNull(offset + 24) ? null : cursor.getBlob(offset + 24) // thumbInfo
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RowDriveNodeBean entity, int offset) {
        // Overwrites every field of an existing entity in place from the row at offset, decoding
        // each column exactly as the constructor-based readEntity does. This lets an object that
        // is already held be updated instead of replaced.
        entity.setNode_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreated(cursor.getShort(offset + 3) != 0);
        entity.setForceDelete(cursor.getShort(offset + 4) != 0);
        entity.setIsTrash(cursor.getShort(offset + 5) != 0);
        entity.setUploadStatus(cursor.getInt(offset + 6));
        entity.setIsFolder(cursor.getShort(offset + 7) != 0);
        entity.setDecrypted(cursor.getShort(offset + 8) != 0);
        entity.setStarred(cursor.getShort(offset + 9) != 0);
        entity.setIsDownload(cursor.getShort(offset + 10) != 0);
        entity.setCreateTime(cursor.getLong(offset + 11));
        entity.setUpdateTime(cursor.getLong(offset + 12));
        entity.setRecycledTime(cursor.getLong(offset + 13));
        entity.setSize(cursor.getLong(offset + 14));
        entity.setType(cursor.getInt(offset + 15));
        entity.setFileType(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setFilePath(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setThumbPath(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setFileIds(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setThumbNailData(cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20));
        entity.setKey(cursor.isNull(offset + 21) ? null : cursor.getBlob(offset + 21));
        entity.setContent(cursor.isNull(offset + 22) ? null : cursor.getBlob(offset + 22));
        entity.setFileInfo(cursor.isNull(offset + 23) ? null : cursor.getBlob(offset + 23));
        entity.setThumbInfo(cursor.isNull(offset + 24) ? null : cursor.getBlob(offset + 24));
     }
    
    @Override
    protected final String updateKeyAfterInsert(RowDriveNodeBean entity, long rowId) {
        // rowId is ignored because the key is the TEXT node_id supplied by the caller, not the
        // SQLite rowid. The returned key is simply whatever node_id the entity already had.
        return entity.getNode_id();
    }
    
    @Override
    public String getKey(RowDriveNodeBean entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getNode_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowDriveNodeBean entity) {
        // Unlike getKey, this dereferences entity directly, so callers must pass a non-null
        // entity. A null node_id means the entity has no key yet.
        return entity.getNode_id() != null;
    }

}
