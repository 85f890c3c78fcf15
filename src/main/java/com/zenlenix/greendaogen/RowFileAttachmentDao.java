/*
 * Maps FileAttachmentRecord objects to rows of the file_attachment SQLite table for greenDAO's
 * AbstractDao, keyed by a nullable Long id, with an ascending index on DIALOG_ID. The base class
 * calls bindValues to fill statements with 19 positional values, and readKey and the two
 * readEntity methods to turn a cursor row, starting at a column offset, into an object. It calls
 * updateKeyAfterInsert, getKey and hasKey to manage the row id. attachEntity passes each attached
 * record the DaoSession given to the two-argument constructor.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.FileAttachmentRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RowFileAttachmentDao extends AbstractDao<FileAttachmentRecord, Long> {

    /**
     * Used as the table name, but createTable, the index statement and dropTable spell
     * file_attachment literally, so changing this alone leaves the SQL untouched.
     */
    public static final String TABLENAME = "file_attachment";

    /**
     * Properties of entity FileAttachmentRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 18 and give each column's position in the table and in the
         * cursor; Id is the only property flagged as a primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileID = new Property(1, String.class, "fileID", false, "FILE_ID");
        public final static Property FileType = new Property(2, int.class, "fileType", false, "FILE_TYPE");
        public final static Property FileSize = new Property(3, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property State = new Property(4, int.class, "state", false, "STATE");
        public final static Property SavedPath = new Property(5, String.class, "savedPath", false, "SAVED_PATH");
        public final static Property DialogId = new Property(6, String.class, "dialogId", false, "DIALOG_ID");
        public final static Property DownloadUrl = new Property(7, String.class, "downloadUrl", false, "DOWNLOAD_URL");
        public final static Property FileName = new Property(8, String.class, "fileName", false, "FILE_NAME");
        /**
         * The two byte[] properties map to BLOB columns and are bound and read as raw bytes.
         */
        public final static Property CheckSum = new Property(9, byte[].class, "checkSum", false, "CHECK_SUM");
        public final static Property FileCryptKey = new Property(10, byte[].class, "fileCryptKey", false, "FILE_CRYPT_KEY");
        public final static Property Uuid = new Property(11, String.class, "uuid", false, "UUID");
        public final static Property Method = new Property(12, String.class, "method", false, "METHOD");
        public final static Property Parts = new Property(13, String.class, "parts", false, "PARTS");
        public final static Property UploadPath = new Property(14, String.class, "uploadPath", false, "UPLOAD_PATH");
        public final static Property CompleteStatus = new Property(15, int.class, "completeStatus", false, "COMPLETE_STATUS");
        public final static Property LoadTime = new Property(16, long.class, "loadTime", false, "LOAD_TIME");
        public final static Property NeedCheck = new Property(17, int.class, "needCheck", false, "NEED_CHECK");
        /**
         * A Java boolean stored in an INTEGER NOT NULL column: it is written as 1 or 0, and any
         * nonzero value reads back as true.
         */
        public final static Property SavedToLocal = new Property(18, boolean.class, "savedToLocal", false, "SAVED_TO_LOCAL");
    }

    /**
     * Only the two-argument constructor assigns this; with the one-argument constructor it stays
     * null, and attachEntity hands that null on.
     */
    private DaoSession daoSession;


    public RowFileAttachmentDao(DaoConfig config) {
        super(config);
    }
    
    public RowFileAttachmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix is reused for the DIALOG_ID index, so a repeat call with
        // true skips both the table and the index instead of failing on either. The index lets
        // lookups by DIALOG_ID avoid a full table scan.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id makes SQLite assign a new id, larger than any used before in this
        // table, whenever an insert leaves _id NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"file_attachment\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FILE_ID\" TEXT," + // 1: fileID
                "\"FILE_TYPE\" INTEGER NOT NULL ," + // 2: fileType
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 3: fileSize
                "\"STATE\" INTEGER NOT NULL ," + // 4: state
                "\"SAVED_PATH\" TEXT," + // 5: savedPath
                "\"DIALOG_ID\" TEXT," + // 6: dialogId
                "\"DOWNLOAD_URL\" TEXT," + // 7: downloadUrl
                "\"FILE_NAME\" TEXT," + // 8: fileName
                "\"CHECK_SUM\" BLOB," + // 9: checkSum
                "\"FILE_CRYPT_KEY\" BLOB," + // 10: fileCryptKey
                "\"UUID\" TEXT," + // 11: uuid
                "\"METHOD\" TEXT," + // 12: method
                "\"PARTS\" TEXT," + // 13: parts
                "\"UPLOAD_PATH\" TEXT," + // 14: uploadPath
                "\"COMPLETE_STATUS\" INTEGER NOT NULL ," + // 15: completeStatus
                "\"LOAD_TIME\" INTEGER NOT NULL ," + // 16: loadTime
                "\"NEED_CHECK\" INTEGER NOT NULL ," + // 17: needCheck
                "\"SAVED_TO_LOCAL\" INTEGER NOT NULL );"); // 18: savedToLocal
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_file_attachment_DIALOG_ID ON \"file_attachment\"" +
                " (\"DIALOG_ID\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping a table in SQLite also removes its indexes, so IDX_file_attachment_DIALOG_ID
        // needs no separate DROP INDEX.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"file_attachment\"";
        db.execSQL(sql);
    }

    /**
     * Binds 19 positional slots from the entity's getters. The SQLiteStatement overload below
     * binds the same getters to the same slots, and the base class uses whichever one fits the
     * statement it holds, so an edit to one must be copied to the other.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, FileAttachmentRecord entity) {
        // Statements are reused across entities, so clearing first makes each skipped bind below
        // mean NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so on insert SQLite picks the id, and updateKeyAfterInsert
        // copies it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
        // Primitive getters are bound unconditionally; int values widen to long without loss.
        stmt.bindLong(3, entity.getFileType());
        stmt.bindLong(4, entity.getFileSize());
        stmt.bindLong(5, entity.getStatus());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(7, thumbUrl);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(8, localPath);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(9, mimeType);
        }
 
        // byte[] values go in as blobs; a null array leaves its slot NULL because of the
        // clearBindings call above.
        byte[] thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindBlob(10, thumbnail);
        }
 
        byte[] digest = entity.getDigest();
        if (digest != null) {
            stmt.bindBlob(11, digest);
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(12, sender);
        }
 
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(13, dialogId);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(14, remark);
        }
 
        String ext = entity.getExt();
        if (ext != null) {
            stmt.bindString(15, ext);
        }
        stmt.bindLong(16, entity.getProgress());
        stmt.bindLong(17, entity.getUpdateTime());
        stmt.bindLong(18, entity.getRetryCount());
        // SQLite has no boolean type, so the flag is stored as 1 or 0; both readers decode column
        // 18 with getShort != 0.
        stmt.bindLong(19, entity.isCompleted() ? 1L: 0L);
    }

    /**
     * Mirror of the DatabaseStatement overload; keep the two identical slot for slot.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileAttachmentRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
        stmt.bindLong(3, entity.getFileType());
        stmt.bindLong(4, entity.getFileSize());
        stmt.bindLong(5, entity.getStatus());
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        String thumbUrl = entity.getThumbUrl();
        if (thumbUrl != null) {
            stmt.bindString(7, thumbUrl);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(8, localPath);
        }
 
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(9, mimeType);
        }
 
        byte[] thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindBlob(10, thumbnail);
        }
 
        byte[] digest = entity.getDigest();
        if (digest != null) {
            stmt.bindBlob(11, digest);
        }
 
        String sender = entity.getSender();
        if (sender != null) {
            stmt.bindString(12, sender);
        }
 
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(13, dialogId);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(14, remark);
        }
 
        String ext = entity.getExt();
        if (ext != null) {
            stmt.bindString(15, ext);
        }
        stmt.bindLong(16, entity.getProgress());
        stmt.bindLong(17, entity.getUpdateTime());
        stmt.bindLong(18, entity.getRetryCount());
        stmt.bindLong(19, entity.isCompleted() ? 1L: 0L);
    }

    /**
     * The base class calls this for records it loads or inserts. After the base step, the record
     * receives this DAO's session through attach, which is null if the one-argument constructor
     * was used.
     */
    @Override
    protected final void attachEntity(FileAttachmentRecord entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /**
     * offset is the cursor index of this entity's first column, nonzero when other columns come
     * ahead of these in the row. The key is at offset + 0 and is null when _id is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public FileAttachmentRecord readEntity(Cursor cursor, int offset) {
        // Builds a new record through its all-fields constructor, passing the cursor values in
        // column order 0 to 18, so the argument order must match the constructor's parameters.
        // Nullable TEXT and BLOB columns become null; FILE_SIZE and LOAD_TIME are read as long and
        // the other INTEGER columns as int. For example, with offset 19, _id is column 19 and
        // SAVED_TO_LOCAL is column 37.
        FileAttachmentRecord entity = new FileAttachmentRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileID
            cursor.getInt(offset + 2), // fileType
            cursor.getLong(offset + 3), // fileSize
            cursor.getInt(offset + 4), // state
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // savedPath
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // dialogId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // downloadUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fileName
            cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9), // checkSum
            cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10), // fileCryptKey
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // uuid
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // method
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // parts
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // uploadPath
            cursor.getInt(offset + 15), // completeStatus
            cursor.getLong(offset + 16), // loadTime
            cursor.getInt(offset + 17), // needCheck
            cursor.getShort(offset + 18) != 0 // savedToLocal
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FileAttachmentRecord entity, int offset) {
        // Overwrites an existing record in place through its setters, one per column offset from 0
        // to 18, instead of creating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileType(cursor.getInt(offset + 2));
        entity.setFileSize(cursor.getLong(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThumbUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocalPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMimeType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThumbnail(cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9));
        entity.setDigest(cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10));
        entity.setSender(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDialogId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRemark(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setExt(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setProgress(cursor.getInt(offset + 15));
        entity.setUpdateTime(cursor.getLong(offset + 16));
        entity.setRetryCount(cursor.getInt(offset + 17));
        // Any nonzero stored value becomes true, matching the 1 or 0 that bindValues writes.
        entity.setCompleted(cursor.getShort(offset + 18) != 0);
     }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(FileAttachmentRecord entity, long rowId) {
        // rowId is the id SQLite reports for the inserted row, which for an INTEGER PRIMARY KEY
        // column is the _id itself; writing it back makes hasKey return true afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(FileAttachmentRecord entity) {
        // Answers null for a null record, whereas hasKey below calls getId directly and needs a
        // non-null record.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(FileAttachmentRecord entity) {
        // Returns false when the id is null, in which case the next insert leaves _id NULL and
        // SQLite chooses the id.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update and refresh operations on this entity
        // type.
        return true;
    }
    
}
