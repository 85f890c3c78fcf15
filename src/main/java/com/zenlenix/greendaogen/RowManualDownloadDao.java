/*
 * Maps RowManualDownload objects to rows of the manual_download table and back for greenDAO's
 * AbstractDao, keyed by the text fileId. Column position ties the pieces together: the ordinal in
 * Properties, the column order in createTable, the 1-based bind index in bindValues and the
 * 0-based cursor offset in readEntity must all agree. Adding or moving a column therefore means
 * changing all four in step. Writes go through one of the two bindValues overloads, reads go
 * through readEntity, and attachEntity hands the session to each entity greenDAO attaches.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowManualDownload;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "manual_download".
*/
public class RowManualDownloadDao extends AbstractDao<RowManualDownload, String> {

    /**
     * Same name that createTable and dropTable hard-code in their SQL, so renaming the table means
     * changing all three.
     */
    public static final String TABLENAME = "manual_download";

    /**
     * Properties of entity RowManualDownload.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks FILE_ID as the primary key; every ordinal must equal
         * the column's position in createTable, since readEntity reads property n at cursor offset
         * plus n.
         */
        public final static Property FileId = new Property(0, String.class, "fileId", true, "FILE_ID");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property DialogId = new Property(2, String.class, "dialogId", false, "DIALOG_ID");
        public final static Property FileType = new Property(3, int.class, "fileType", false, "FILE_TYPE");
        public final static Property FileSize = new Property(4, long.class, "fileSize", false, "FILE_SIZE");
        public final static Property MessageId = new Property(5, long.class, "messageId", false, "MESSAGE_ID");
        public final static Property Priority = new Property(6, long.class, "priority", false, "PRIORITY");
        public final static Property CreateTime = new Property(7, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(8, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property SenderId = new Property(9, long.class, "senderId", false, "SENDER_ID");
        public final static Property State = new Property(10, int.class, "state", false, "STATE");
        public final static Property Path = new Property(11, String.class, "path", false, "PATH");
        /**
         * Stored as INTEGER 0 or 1; createTable quotes the column name, which is what allows a
         * column called GROUP, an SQL keyword.
         */
        public final static Property Group = new Property(12, boolean.class, "group", false, "GROUP");
        /**
         * The only BLOB column: bytes go in through bindBlob and come back through getBlob, and a
         * missing thumbnail is stored as NULL and read back as null.
         */
        public final static Property Thumbnail = new Property(13, byte[].class, "thumbnail", false, "THUMBNAIL");
        public final static Property SenderName = new Property(14, String.class, "senderName", false, "SENDER_NAME");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;


    public RowManualDownloadDao(DaoConfig config) {
        super(config);
    }
    
    public RowManualDownloadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "manual_download"
        // (...), so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"manual_download\" (" +
                "\"FILE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: fileId
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"DIALOG_ID\" TEXT," + // 2: dialogId
                "\"FILE_TYPE\" INTEGER NOT NULL ," + // 3: fileType
                "\"FILE_SIZE\" INTEGER NOT NULL ," + // 4: fileSize
                "\"MESSAGE_ID\" INTEGER NOT NULL ," + // 5: messageId
                "\"PRIORITY\" INTEGER NOT NULL ," + // 6: priority
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 7: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 8: updateTime
                "\"SENDER_ID\" INTEGER NOT NULL ," + // 9: senderId
                "\"STATE\" INTEGER NOT NULL ," + // 10: state
                "\"PATH\" TEXT," + // 11: path
                "\"GROUP\" INTEGER NOT NULL ," + // 12: group
                "\"THUMBNAIL\" BLOB," + // 13: thumbnail
                "\"SENDER_NAME\" TEXT);"); // 14: senderName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"manual_download\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowManualDownload entity) {
        // Null reference fields below are skipped rather than bound, so clearing first is what
        // makes such a slot go in as NULL instead of keeping the previous entity's value on a
        // reused statement.
        stmt.clearBindings();
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(1, fileId);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
 
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(3, dialogId);
        }
        // Primitive fields are always bound, matching their NOT NULL columns; the slot is the
        // ordinal plus one, so fileType at ordinal 3 goes to slot 4.
        stmt.bindLong(4, entity.getFileType());
        stmt.bindLong(5, entity.getFileSize());
        stmt.bindLong(6, entity.getMessageId());
        stmt.bindLong(7, entity.getPriority());
        stmt.bindLong(8, entity.getCreateTime());
        stmt.bindLong(9, entity.getUpdateTime());
        stmt.bindLong(10, entity.getSenderId());
        stmt.bindLong(11, entity.getState());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(12, path);
        }
        // true is stored as 1 and false as 0; readEntity turns any nonzero value back into true.
        stmt.bindLong(13, entity.getGroup() ? 1L: 0L);
 
        byte[] thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindBlob(14, thumbnail);
        }
 
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(15, senderName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowManualDownload entity) {
        // Same binding as the DatabaseStatement overload above, for Android's SQLiteStatement; a
        // column change must be made in both.
        stmt.clearBindings();
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(1, fileId);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
 
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(3, dialogId);
        }
        stmt.bindLong(4, entity.getFileType());
        stmt.bindLong(5, entity.getFileSize());
        stmt.bindLong(6, entity.getMessageId());
        stmt.bindLong(7, entity.getPriority());
        stmt.bindLong(8, entity.getCreateTime());
        stmt.bindLong(9, entity.getUpdateTime());
        stmt.bindLong(10, entity.getSenderId());
        stmt.bindLong(11, entity.getState());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(12, path);
        }
        stmt.bindLong(13, entity.getGroup() ? 1L: 0L);
 
        byte[] thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindBlob(14, thumbnail);
        }
 
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(15, senderName);
        }
    }

    @Override
    protected final String updateKeyAfterInsert(RowManualDownload entity, long rowId) {
        // The key is the entity's own text fileId, so the SQLite rowId from the insert is not
        // used.
        return entity.getFileId();
    }
    
    @Override
    public String getKey(RowManualDownload entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getFileId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowManualDownload entity) {
        // True only when fileId is set, since that text is the row's only identity.
        return entity.getFileId() != null;
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0, so it is read at offset plus zero; a NULL column comes back as
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that rows of this entity may be updated in place.
        return true;
    }
    
    @Override
    protected final void attachEntity(RowManualDownload entity) {
        // The base class registration runs first, then the session is handed to the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public RowManualDownload readEntity(Cursor cursor, int offset) {
        // Argument n reads cursor column offset plus n, so with offset 0 senderName comes from
        // column 14, and with offset 5, as when these columns follow five others in a joined
        // query, from column 19. Text and blob columns are checked with isNull so NULL becomes
        // null, while primitives are read directly.
        RowManualDownload entity = new RowManualDownload(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fileId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dialogId
            cursor.getInt(offset + 3), // fileType
            cursor.getLong(offset + 4), // fileSize
            cursor.getLong(offset + 5), // messageId
            cursor.getLong(offset + 6), // priority
            cursor.getLong(offset + 7), // createTime
            cursor.getLong(offset + 8), // updateTime
            cursor.getLong(offset + 9), // senderId
            cursor.getInt(offset + 10), // state
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // path
            cursor.getShort(offset + 12) != 0, // group
            cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13), // thumbnail
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // senderName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RowManualDownload entity, int offset) {
        // Refills an existing entity with the same column-to-offset mapping as the constructor
        // form above, so the two must change together.
        entity.setFileId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDialogId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileType(cursor.getInt(offset + 3));
        entity.setFileSize(cursor.getLong(offset + 4));
        entity.setMessageId(cursor.getLong(offset + 5));
        entity.setPriority(cursor.getLong(offset + 6));
        entity.setCreateTime(cursor.getLong(offset + 7));
        entity.setUpdateTime(cursor.getLong(offset + 8));
        entity.setSenderId(cursor.getLong(offset + 9));
        entity.setState(cursor.getInt(offset + 10));
        entity.setPath(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Any nonzero stored value reads as true, matching the 1 or 0 that bindValues writes.
        entity.setGroup(cursor.getShort(offset + 12) != 0);
        entity.setThumbnail(cursor.isNull(offset + 13) ? null : cursor.getBlob(offset + 13));
        entity.setSenderName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
}
