/*
 * Maps FileUpload objects to the file_upload table through AbstractDao, keyed by an
 * auto-incremented _id. bindValues copies fifteen fields into a prepared statement for inserts and
 * updates. The two readEntity methods either build a new object from a cursor row or refill an
 * existing one, and updateKeyAfterInsert writes the new row id back into the entity. Property
 * ordinals, the CREATE TABLE column order, statement bind indexes (ordinal plus one) and cursor
 * offsets (offset plus ordinal) must stay aligned across these methods. Both bindValues overloads
 * hold identical logic and must be changed together.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.FileUpload;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "file_upload".
*/
public class RowFileUploadDao extends AbstractDao<FileUpload, Long> {

    public static final String TABLENAME = "file_upload";

    /**
     * Properties of entity FileUpload.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, and its column is _id, the row id alias that createTable
         * declares with AUTOINCREMENT.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Declared as byte but stored as an INTEGER column; readEntity narrows the value back to
         * byte.
         */
        public final static Property State = new Property(2, byte.class, "state", false, "STATE");
        public final static Property Progress = new Property(3, int.class, "progress", false, "PROGRESS");
        public final static Property Total = new Property(4, int.class, "total", false, "TOTAL");
        public final static Property Path = new Property(5, String.class, "path", false, "PATH");
        public final static Property Md5 = new Property(6, String.class, "md5", false, "MD5");
        public final static Property MimeType = new Property(7, int.class, "mimeType", false, "MIME_TYPE");
        public final static Property ErrorCode = new Property(8, String.class, "errorCode", false, "ERROR_CODE");
        public final static Property FileType = new Property(9, String.class, "fileType", false, "FILE_TYPE");
        public final static Property Checksum = new Property(10, String.class, "checksum", false, "CHECKSUM");
        /**
         * Stored as INTEGER 1 or 0 because SQLite has no boolean column type.
         */
        public final static Property Finished = new Property(11, boolean.class, "finished", false, "FINISHED");
        public final static Property LocalPath = new Property(12, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property RemoteUrl = new Property(13, String.class, "remoteUrl", false, "REMOTE_URL");
        public final static Property ErrorMessage = new Property(14, String.class, "errorMessage", false, "ERROR_MESSAGE");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity passes whatever is
     * held here to each entity.
     */
    private DaoSession daoSession;

    public RowFileUploadDao(DaoConfig config) {
        super(config);
    }

    public RowFileUploadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is declared INTEGER PRIMARY KEY, it is the SQLite row id, so inserting NULL
        // there makes SQLite assign the next value. AUTOINCREMENT keeps the ids of deleted rows
        // from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"file_upload\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"STATE\" INTEGER NOT NULL," + // 2: state
                "\"PROGRESS\" INTEGER NOT NULL," + // 3: progress
                "\"TOTAL\" INTEGER NOT NULL," + // 4: total
                "\"PATH\" TEXT," + // 5: path
                "\"MD5\" TEXT," + // 6: md5
                "\"MIME_TYPE\" INTEGER NOT NULL," + // 7: mimeType
                "\"ERROR_CODE\" TEXT," + // 8: errorCode
                "\"FILE_TYPE\" TEXT," + // 9: fileType
                "\"CHECKSUM\" TEXT," + // 10: checksum
                "\"FINISHED\" INTEGER NOT NULL," + // 11: finished
                "\"LOCAL_PATH\" TEXT," + // 12: localPath
                "\"REMOTE_URL\" TEXT," + // 13: remoteUrl
                "\"ERROR_MESSAGE\" TEXT);"); // 14: errorMessage
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"file_upload\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileUpload entity) {
        // Prepared statements are reused, so clearing first ensures that every nullable field
        // skipped below is bound as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, so SQLite generates the key on insert; a set id
        // targets that exact row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // The primitive fields state, progress and total are bound unconditionally, which matches
        // their NOT NULL columns.
        stmt.bindLong(3, entity.getState());
        stmt.bindLong(4, entity.getProgress());
        stmt.bindLong(5, entity.getTotal());
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(7, md5);
        }
        stmt.bindLong(8, entity.getErrorCode());
        String errorCode = entity.getToken();
        if (errorCode != null) {
            stmt.bindString(9, errorCode);
        }
        String fileType = entity.getMimeType();
        if (fileType != null) {
            stmt.bindString(10, fileType);
        }
        String checksum = entity.getChecksum();
        if (checksum != null) {
            stmt.bindString(11, checksum);
        }
        // The boolean is written as 1 or 0, and readEntity turns any non-zero value back into
        // true.
        stmt.bindLong(12, entity.isFinished() ? 1L : 0L);
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(13, localPath);
        }
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(14, remoteUrl);
        }
        String errorMessage = entity.getErrorMessage();
        if (errorMessage != null) {
            stmt.bindString(15, errorMessage);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, applied to the raw Android statement type;
     * any change to one must be copied to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileUpload entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getState());
        stmt.bindLong(4, entity.getProgress());
        stmt.bindLong(5, entity.getTotal());
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(6, path);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(7, md5);
        }
        stmt.bindLong(8, entity.getErrorCode());
        String errorCode = entity.getToken();
        if (errorCode != null) {
            stmt.bindString(9, errorCode);
        }
        String fileType = entity.getMimeType();
        if (fileType != null) {
            stmt.bindString(10, fileType);
        }
        String checksum = entity.getChecksum();
        if (checksum != null) {
            stmt.bindString(11, checksum);
        }
        stmt.bindLong(12, entity.isFinished() ? 1L : 0L);
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(13, localPath);
        }
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(14, remoteUrl);
        }
        String errorMessage = entity.getErrorMessage();
        if (errorMessage != null) {
            stmt.bindString(15, errorMessage);
        }
    }

    @Override
    protected final void attachEntity(FileUpload entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets this entity's columns start partway through a row, so with offset 4 the
        // _id is read from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FileUpload readEntity(Cursor cursor, int offset) {
        // Arguments are passed by position, so their order must match both the FileUpload
        // constructor's parameter order and the column order. State is read as a short and
        // narrowed to byte, so a stored 300 comes back as 44, and finished is true for any
        // non-zero value.
        FileUpload entity = new FileUpload( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            (byte) cursor.getShort(offset + 2), // state
            cursor.getInt(offset + 3), // progress
            cursor.getInt(offset + 4), // total
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // path
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // md5
            cursor.getInt(offset + 7), // mimeType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // errorCode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // fileType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // checksum
            cursor.getShort(offset + 11) != 0, // finished
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // localPath
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // remoteUrl
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // errorMessage
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileUpload entity, int offset) {
        // Refills an existing instance column by column, in the same order and with the same null
        // handling as the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // The narrowing cast keeps only the low eight bits, so a stored 130 becomes -126.
        entity.setState((byte) cursor.getShort(offset + 2));
        entity.setProgress(cursor.getInt(offset + 3));
        entity.setTotal(cursor.getInt(offset + 4));
        entity.setPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMd5(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setErrorCode(cursor.getInt(offset + 7));
        entity.setToken(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMimeType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setChecksum(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Any non-zero stored value reads as true, not only 1.
        entity.setFinished(cursor.getShort(offset + 11) != 0);
        entity.setLocalPath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setRemoteUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setErrorMessage(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
    }

    @Override
    protected final Long updateKeyAfterInsert(FileUpload entity, long rowId) {
        // Copies the SQLite-assigned row id into the entity so that later updates and deletes find
        // its row. For example, the first insert into a table that has never held rows sets id to
        // 1.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileUpload entity) {
        if (entity != null) {
            // Returns null both for a null entity and for an entity that has not been inserted and
            // has no id.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileUpload entity) {
        // True once an id has been set, either by the caller or by updateKeyAfterInsert after an
        // insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
