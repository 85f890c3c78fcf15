/*
 * Maps RowFileDownload records to the file_download table, keyed by an autoincrement rowId. Each
 * record holds a URL, local path, file name, progress, sizes, retry count, a one-byte flag and
 * free text fields. On insert or update AbstractDao calls bindValues to place the twelve fields at
 * positions 1 to 12. On query it calls readKey and readEntity with a cursor offset, and after an
 * insert it stores the generated rowId through updateKeyAfterInsert. Entities attached by the base
 * class also receive this DAO's DaoSession. Column order in createTable, the Property ordinals,
 * the bind positions and the cursor indices must all match.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowFileDownload;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "file_download".
*/
public class RowFileDownloadDao extends AbstractDao<RowFileDownload, Long> {

    public static final String TABLENAME = "file_download";

    /**
     * Properties of entity RowFileDownload.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 11. Each maps to cursor column offset + ordinal and to bind
         * position ordinal + 1; Md5, for example, is ordinal 7, read at offset + 7 and bound at 8.
         */
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "ROW_ID");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property LocalPath = new Property(2, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property FileName = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property Progress = new Property(4, int.class, "progress", false, "PROGRESS");
        public final static Property Tag = new Property(5, String.class, "tag", false, "TAG");
        public final static Property ThumbnailUrl = new Property(6, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property Md5 = new Property(7, String.class, "md5", false, "MD5");
        public final static Property TotalSize = new Property(8, int.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property RetryCount = new Property(9, int.class, "retryCount", false, "RETRY_COUNT");
        /**
         * flag is a Java byte stored in an INTEGER column; readEntity narrows it back.
         */
        public final static Property Flag = new Property(10, byte.class, "flag", false, "FLAG");
        public final static Property Extra = new Property(11, String.class, "extra", false, "EXTRA");
    }

    /**
     * Null when the one-argument constructor was used, in which case attachEntity hands null to
     * the entity.
     */
    private DaoSession daoSession;

    public RowFileDownloadDao(DaoConfig config) {
        super(config);
    }

    public RowFileDownloadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only the columns backing Java primitives (progress, totalSize, retryCount, flag) are NOT
        // NULL. ROW_ID may be left NULL on insert so SQLite generates it, and every text column
        // allows NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"file_download\" (" + //
                "\"ROW_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: rowId
                "\"URL\" TEXT," + // 1: url
                "\"LOCAL_PATH\" TEXT," + // 2: localPath
                "\"FILE_NAME\" TEXT," + // 3: fileName
                "\"PROGRESS\" INTEGER NOT NULL," + // 4: progress
                "\"TAG\" TEXT," + // 5: tag
                "\"THUMBNAIL_URL\" TEXT," + // 6: thumbnailUrl
                "\"MD5\" TEXT," + // 7: md5
                "\"TOTAL_SIZE\" INTEGER NOT NULL," + // 8: totalSize
                "\"RETRY_COUNT\" INTEGER NOT NULL," + // 9: retryCount
                "\"FLAG\" INTEGER NOT NULL," + // 10: flag
                "\"EXTRA\" TEXT);"); // 11: extra
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"file_download\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowFileDownload entity) {
        // Clearing first keeps a skipped null field from inheriting the value bound for the
        // previous entity on a reused statement. A null rowId leaves position 1 NULL, so SQLite
        // assigns the id.
        stmt.clearBindings();
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(3, localPath);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }
        // Primitive int fields widen to long for bindLong and are always bound.
        stmt.bindLong(5, entity.getProgress());
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(6, tag);
        }
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(7, thumbnailUrl);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(8, md5);
        }
        stmt.bindLong(9, entity.getTotalSize());
        stmt.bindLong(10, entity.getRetryCount());
        // The byte flag is sign-extended to long, so a flag of -1 is stored as -1, not as 255.
        stmt.bindLong(11, entity.getFlag());
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(12, extra);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowFileDownload entity) {
        // Platform-statement twin of the method above; the positions must stay identical.
        stmt.clearBindings();
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(3, localPath);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }
        stmt.bindLong(5, entity.getProgress());
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(6, tag);
        }
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(7, thumbnailUrl);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(8, md5);
        }
        stmt.bindLong(9, entity.getTotalSize());
        stmt.bindLong(10, entity.getRetryCount());
        stmt.bindLong(11, entity.getFlag());
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(12, extra);
        }
    }

    @Override
    protected final void attachEntity(RowFileDownload entity) {
        super.attachEntity(entity);
        // Runs after the base class's own attach step and passes on the session held by this DAO.
        entity.attachDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RowFileDownload readEntity(Cursor cursor, int offset) {
        // Text columns are null-checked so that SQL NULL becomes Java null; the NOT NULL integer
        // columns, including flag, are read directly without a null check.
        RowFileDownload entity = new RowFileDownload( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // localPath
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileName
            cursor.getInt(offset + 4), // progress
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tag
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // thumbnailUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // md5
            cursor.getInt(offset + 8), // totalSize
            cursor.getInt(offset + 9), // retryCount
            (byte) cursor.getShort(offset + 10), // flag
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // extra
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowFileDownload entity, int offset) {
        // Overwrites every field of an existing instance, in the same column order as the
        // constructing readEntity.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setProgress(cursor.getInt(offset + 4));
        entity.setTag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThumbnailUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMd5(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTotalSize(cursor.getInt(offset + 8));
        entity.setRetryCount(cursor.getInt(offset + 9));
        // Reads the column as a short and keeps the low 8 bits: a stored 300 (0x12C) becomes
        // (short) 300 and then (byte) 44. Any value from -128 to 127 round-trips unchanged.
        entity.setFlag((byte) cursor.getShort(offset + 10));
        entity.setExtra(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(RowFileDownload entity, long rowId) {
        // Writes the SQLite-generated rowId into the entity, so getKey returns it for later
        // updates and deletes. For example, the first insert into an empty table yields 1.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RowFileDownload entity) {
        if (entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowFileDownload entity) {
        // A non-null rowId means the entity has a key; a freshly built entity with a null rowId
        // does not.
        return entity.getRowId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
