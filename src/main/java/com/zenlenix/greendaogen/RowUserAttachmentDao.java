/*
 * Maps UserAttachment entities to rows of the user_attachment table in the same greenDAO pattern
 * as the other DAO. Properties, createTable, both bindValues overloads and both readEntity
 * overloads share one order of 12 columns. The Long primary key lives in the _id column and is
 * filled in after insert, and each entity gets the session on attach. Some columns are filled from
 * accessors with different names: MSG_UUID from getLocalPath, FILE_ID from getUrl and
 * THUMB_FILE_ID from getMd5. The read path uses the matching setters, so values round-trip through
 * those column positions.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.UserAttachment;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "user_attachment".
*/
public class RowUserAttachmentDao extends AbstractDao<UserAttachment, Long> {

    public static final String TABLENAME = "user_attachment";

    /**
     * Properties of entity UserAttachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is named _id rather than following the upper-case pattern of the others;
         * Id is the only property flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property DialogId = new Property(2, String.class, "dialogId", false, "DIALOG_ID");
        public final static Property DialogType = new Property(3, int.class, "dialogType", false, "DIALOG_TYPE");
        public final static Property MsgUuid = new Property(4, String.class, "msgUuid", false, "MSG_UUID");
        public final static Property MessageId = new Property(5, long.class, "messageId", false, "MESSAGE_ID");
        public final static Property FileID = new Property(6, String.class, "fileID", false, "FILE_ID");
        public final static Property ThumbFileID = new Property(7, String.class, "thumbFileID", false, "THUMB_FILE_ID");
        public final static Property FileName = new Property(8, String.class, "fileName", false, "FILE_NAME");
        public final static Property Type = new Property(9, int.class, "type", false, "TYPE");
        public final static Property UpdateTime = new Property(10, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property FileSize = new Property(11, long.class, "fileSize", false, "FILE_SIZE");
    }

    /**
     * Stays null when the one-argument constructor is used; attachEntity passes whatever is stored
     * here to the entity.
     */
    private DaoSession daoSession;

    public RowUserAttachmentDao(DaoConfig config) {
        super(config);
    }

    public RowUserAttachmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS lets this run against a database that already has the table without an SQL
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // long and int fields map to INTEGER NOT NULL and strings to nullable TEXT; AUTOINCREMENT
        // keeps ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"user_attachment\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL," + // 1: userId
                "\"DIALOG_ID\" TEXT," + // 2: dialogId
                "\"DIALOG_TYPE\" INTEGER NOT NULL," + // 3: dialogType
                "\"MSG_UUID\" TEXT," + // 4: msgUuid
                "\"MESSAGE_ID\" INTEGER NOT NULL," + // 5: messageId
                "\"FILE_ID\" TEXT," + // 6: fileID
                "\"THUMB_FILE_ID\" TEXT," + // 7: thumbFileID
                "\"FILE_NAME\" TEXT," + // 8: fileName
                "\"TYPE\" INTEGER NOT NULL," + // 9: type
                "\"UPDATE_TIME\" INTEGER NOT NULL," + // 10: updateTime
                "\"FILE_SIZE\" INTEGER NOT NULL);"); // 11: fileSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true makes the drop a no-op when the table is missing; otherwise an absent
        // table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_attachment\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, UserAttachment entity) {
        // Clearing is needed because null strings skip their bind. A reused statement would
        // otherwise keep the prior entity's value for that parameter instead of NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so SQLite picks the next id and updateKeyAfterInsert
        // stores it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(3, dialogId);
        }
        stmt.bindLong(4, entity.getDialogType());
        // Parameter 5 is column ordinal 4, and readEntity reads the same value back from offset +
        // 4 into setLocalPath.
        String msgUuid = entity.getLocalPath();
        if (msgUuid != null) {
            stmt.bindString(5, msgUuid);
        }
        stmt.bindLong(6, entity.getMessageId());
        String fileID = entity.getUrl();
        if (fileID != null) {
            stmt.bindString(7, fileID);
        }
        String thumbFileID = entity.getMd5();
        if (thumbFileID != null) {
            stmt.bindString(8, thumbFileID);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(9, fileName);
        }
        // Parameters are ordinal plus one: type (ordinal 9) binds at 10 and fileSize (ordinal 11)
        // at 12.
        stmt.bindLong(10, entity.getType());
        stmt.bindLong(11, entity.getUpdateTime());
        stmt.bindLong(12, entity.getFileSize());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, UserAttachment entity) {
        // Runs the same sequence as the DatabaseStatement overload on a raw Android
        // SQLiteStatement; both must stay in the same order.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getUserId());
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(3, dialogId);
        }
        stmt.bindLong(4, entity.getDialogType());
        String msgUuid = entity.getLocalPath();
        if (msgUuid != null) {
            stmt.bindString(5, msgUuid);
        }
        stmt.bindLong(6, entity.getMessageId());
        String fileID = entity.getUrl();
        if (fileID != null) {
            stmt.bindString(7, fileID);
        }
        String thumbFileID = entity.getMd5();
        if (thumbFileID != null) {
            stmt.bindString(8, thumbFileID);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(9, fileName);
        }
        stmt.bindLong(10, entity.getType());
        stmt.bindLong(11, entity.getUpdateTime());
        stmt.bindLong(12, entity.getFileSize());
    }

    @Override
    protected final void attachEntity(UserAttachment entity) {
        super.attachEntity(entity);
        // The session reaches the entity through __setDaoSession, after the superclass step has
        // run.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset + 0; a NULL there reads as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserAttachment readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order. With offset 0 the file size comes from column
        // 11, and with offset 12 from column 23. Nullable text columns go through isNull so that
        // NULL becomes null.
        UserAttachment entity = new UserAttachment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dialogId
            cursor.getInt(offset + 3), // dialogType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msgUuid
            cursor.getLong(offset + 5), // messageId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fileID
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // thumbFileID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // fileName
            cursor.getInt(offset + 9), // type
            cursor.getLong(offset + 10), // updateTime
            cursor.getLong(offset + 11) // fileSize
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UserAttachment entity, int offset) {
        // Refreshes an existing instance in place from the same column positions the constructor
        // path uses.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setDialogId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDialogType(cursor.getInt(offset + 3));
        entity.setLocalPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMessageId(cursor.getLong(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMd5(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFileName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setType(cursor.getInt(offset + 9));
        entity.setUpdateTime(cursor.getLong(offset + 10));
        entity.setFileSize(cursor.getLong(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(UserAttachment entity, long rowId) {
        // Stores the row id SQLite assigned on insert, so later getKey and hasKey calls see it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserAttachment entity) {
        // Returns null for a null entity instead of throwing; hasKey has no such guard.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(UserAttachment entity) {
        // Needs a non-null entity; true once an id has been set by the caller or after insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that fields can be changed in place, as readEntity's
        // setter overload and updateKeyAfterInsert do.
        return true;
    }

}
