/*
 * Maps FileUploadRecord objects to the file_upload_record table through AbstractDao, keyed by an
 * auto-incremented _id. bindValues copies eleven fields into a prepared statement. readEntity
 * builds a new object from a cursor row or refills an existing one, and updateKeyAfterInsert
 * stores the row id SQLite assigns. Property ordinals, the CREATE TABLE column order, bind indexes
 * (ordinal plus one) and cursor offsets (offset plus ordinal) must stay aligned, and the two
 * bindValues overloads hold the same logic and must be changed together.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.FileUploadRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "file_upload_record".
*/
public class RowFileUploadRecordDao extends AbstractDao<FileUploadRecord, Long> {

    public static final String TABLENAME = "file_upload_record";

    /**
     * Properties of entity FileUploadRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, held in the _id column that createTable declares as the
         * autoincrementing row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property UploadId = new Property(3, String.class, "uploadId", false, "UPLOAD_ID");
        public final static Property UploadUrl = new Property(4, String.class, "uploadUrl", false, "UPLOAD_URL");
        public final static Property UploadToken = new Property(5, String.class, "uploadToken", false, "UPLOAD_TOKEN");
        /**
         * A primitive long, so its column is NOT NULL and it is always bound, even when it is 0.
         */
        public final static Property Timestamp = new Property(6, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Progress = new Property(7, int.class, "progress", false, "PROGRESS");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
        public final static Property Reason = new Property(9, String.class, "reason", false, "REASON");
        public final static Property Extra = new Property(10, String.class, "extra", false, "EXTRA");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity passes whatever is
     * held here to each entity.
     */
    private DaoSession daoSession;

    public RowFileUploadRecordDao(DaoConfig config) {
        super(config);
    }

    public RowFileUploadRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only timestamp, progress and status are NOT NULL, matching the primitive fields that
        // bindValues always binds. Every text column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"file_upload_record\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"FILE_PATH\" TEXT," + // 2: filePath
                "\"UPLOAD_ID\" TEXT," + // 3: uploadId
                "\"UPLOAD_URL\" TEXT," + // 4: uploadUrl
                "\"UPLOAD_TOKEN\" TEXT," + // 5: uploadToken
                "\"TIMESTAMP\" INTEGER NOT NULL," + // 6: timestamp
                "\"PROGRESS\" INTEGER NOT NULL," + // 7: progress
                "\"STATUS\" INTEGER NOT NULL," + // 8: status
                "\"REASON\" TEXT," + // 9: reason
                "\"EXTRA\" TEXT);"); // 10: extra
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"file_upload_record\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileUploadRecord entity) {
        // Clearing first ensures that a null string field is bound as NULL instead of keeping the
        // value left by the entity bound before on this reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL, which lets SQLite assign the next row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
        String uploadId = entity.getUploadId();
        if (uploadId != null) {
            stmt.bindString(4, uploadId);
        }
        String uploadUrl = entity.getUploadUrl();
        if (uploadUrl != null) {
            stmt.bindString(5, uploadUrl);
        }
        String uploadToken = entity.getUploadToken();
        if (uploadToken != null) {
            stmt.bindString(6, uploadToken);
        }
        // Bind indexes 7 to 9 correspond to ordinals 6 to 8, following the one-based numbering of
        // statement parameters.
        stmt.bindLong(7, entity.getTimestamp());
        stmt.bindLong(8, entity.getProgress());
        stmt.bindLong(9, entity.getStatus());
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(10, reason);
        }
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(11, extra);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for the raw Android statement type, with the same
     * indexes and null checks.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileUploadRecord entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
        String uploadId = entity.getUploadId();
        if (uploadId != null) {
            stmt.bindString(4, uploadId);
        }
        String uploadUrl = entity.getUploadUrl();
        if (uploadUrl != null) {
            stmt.bindString(5, uploadUrl);
        }
        String uploadToken = entity.getUploadToken();
        if (uploadToken != null) {
            stmt.bindString(6, uploadToken);
        }
        stmt.bindLong(7, entity.getTimestamp());
        stmt.bindLong(8, entity.getProgress());
        stmt.bindLong(9, entity.getStatus());
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(10, reason);
        }
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(11, extra);
        }
    }

    @Override
    protected final void attachEntity(FileUploadRecord entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id at the entity's starting offset, so with offset 3 the key comes from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public FileUploadRecord readEntity(Cursor cursor, int offset) {
        // Values are passed by position, so their order must match the FileUploadRecord
        // constructor's parameters as well as the column order. Nullable text columns become null,
        // while the primitive columns are read directly.
        FileUploadRecord entity = new FileUploadRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // filePath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uploadId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // uploadUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // uploadToken
            cursor.getLong(offset + 6), // timestamp
            cursor.getInt(offset + 7), // progress
            cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // reason
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // extra
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileUploadRecord entity, int offset) {
        // Refills an existing instance in place, using the same column offsets and null checks as
        // the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUploadId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUploadUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUploadToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // The timestamp is read as a long, so values beyond the int range survive the round trip
        // unchanged.
        entity.setTimestamp(cursor.getLong(offset + 6));
        entity.setProgress(cursor.getInt(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setReason(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExtra(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(FileUploadRecord entity, long rowId) {
        // Stores the SQLite-assigned row id on the entity so that hasKey and getKey report it
        // afterward.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(FileUploadRecord entity) {
        // Returns null for a null entity and for an entity whose id is still unset.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileUploadRecord entity) {
        // Reports whether an id is present, whether it came from the caller or from
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
