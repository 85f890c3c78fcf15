/*
 * Maps RowFileInfo records to the file_info table, keyed by an autoincrement rowId. Each record
 * pairs a file path with its MD5, MIME type, thumbnail path, tag, extra text, size, version,
 * creation time, retry count and flags. AbstractDao calls the bindValues overloads for writes,
 * readKey and readEntity for reads, and updateKeyAfterInsert to copy a generated rowId into the
 * entity. attachEntity also passes the stored DaoSession to each entity. The twelve columns keep
 * one order across createTable, the Property ordinals, the bind positions 1 to 12 and the cursor
 * indices offset to offset + 11.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowFileInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "file_info".
*/
public class RowFileInfoDao extends AbstractDao<RowFileInfo, Long> {

    public static final String TABLENAME = "file_info";

    /**
     * Properties of entity RowFileInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * TotalSize and CreatedTime are long and read with getLong, while Version, RetryCount and
         * Flags are int and read with getInt. A type change here must be matched in both
         * readEntity methods and in bindValues.
         */
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "ROW_ID");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property Md5 = new Property(2, String.class, "md5", false, "MD5");
        public final static Property MimeType = new Property(3, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property ThumbnailPath = new Property(4, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Tag = new Property(5, String.class, "tag", false, "TAG");
        public final static Property Extra = new Property(6, String.class, "extra", false, "EXTRA");
        public final static Property TotalSize = new Property(7, long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property Version = new Property(8, int.class, "version", false, "VERSION");
        public final static Property CreatedTime = new Property(9, long.class, "createdTime", false, "CREATED_TIME");
        public final static Property RetryCount = new Property(10, int.class, "retryCount", false, "RETRY_COUNT");
        public final static Property Flags = new Property(11, int.class, "flags", false, "FLAGS");
    }

    /**
     * Left null by the one-argument constructor, in which case attachEntity passes null on to the
     * entity.
     */
    private DaoSession daoSession;

    public RowFileInfoDao(DaoConfig config) {
        super(config);
    }

    public RowFileInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The seven text columns, nullable and first in the table, are followed by five numeric
        // columns that are NOT NULL because they back Java primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"file_info\" (" + //
                "\"ROW_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: rowId
                "\"PATH\" TEXT," + // 1: path
                "\"MD5\" TEXT," + // 2: md5
                "\"MIME_TYPE\" TEXT," + // 3: mimeType
                "\"THUMBNAIL_PATH\" TEXT," + // 4: thumbnailPath
                "\"TAG\" TEXT," + // 5: tag
                "\"EXTRA\" TEXT," + // 6: extra
                "\"TOTAL_SIZE\" INTEGER NOT NULL," + // 7: totalSize
                "\"VERSION\" INTEGER NOT NULL," + // 8: version
                "\"CREATED_TIME\" INTEGER NOT NULL," + // 9: createdTime
                "\"RETRY_COUNT\" INTEGER NOT NULL," + // 10: retryCount
                "\"FLAGS\" INTEGER NOT NULL);"); // 11: flags
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"file_info\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowFileInfo entity) {
        // Clearing first means a null text field leaves its position NULL rather than the value
        // from the entity bound before on the same statement. A null rowId leaves position 1 NULL,
        // so SQLite generates the key.
        stmt.clearBindings();
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(3, md5);
        }
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(4, mimeType);
        }
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(5, thumbnailPath);
        }
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(6, tag);
        }
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(7, extra);
        }
        // Numeric fields are bound without null checks, since primitives cannot be null; totalSize
        // and createdTime keep their full 64-bit range through bindLong.
        stmt.bindLong(8, entity.getTotalSize());
        stmt.bindLong(9, entity.getVersion());
        stmt.bindLong(10, entity.getCreatedTime());
        stmt.bindLong(11, entity.getRetryCount());
        stmt.bindLong(12, entity.getFlags());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowFileInfo entity) {
        // Same positions as the DatabaseStatement overload; edit both together.
        stmt.clearBindings();
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(3, md5);
        }
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(4, mimeType);
        }
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(5, thumbnailPath);
        }
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(6, tag);
        }
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(7, extra);
        }
        stmt.bindLong(8, entity.getTotalSize());
        stmt.bindLong(9, entity.getVersion());
        stmt.bindLong(10, entity.getCreatedTime());
        stmt.bindLong(11, entity.getRetryCount());
        stmt.bindLong(12, entity.getFlags());
    }

    @Override
    protected final void attachEntity(RowFileInfo entity) {
        // The base attach step runs before the session is handed to the entity.
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL key column, otherwise the rowId as a Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RowFileInfo readEntity(Cursor cursor, int offset) {
        // Builds the entity in constructor-argument order, which must equal the column order. Text
        // columns map SQL NULL to null, and numeric columns are read directly.
        RowFileInfo entity = new RowFileInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rowId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // md5
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mimeType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumbnailPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tag
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // extra
            cursor.getLong(offset + 7), // totalSize
            cursor.getInt(offset + 8), // version
            cursor.getLong(offset + 9), // createdTime
            cursor.getInt(offset + 10), // retryCount
            cursor.getInt(offset + 11) // flags
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowFileInfo entity, int offset) {
        // Refreshes an existing instance from the row, setting each of the twelve fields in column
        // order.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMd5(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMimeType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbnailPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExtra(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTotalSize(cursor.getLong(offset + 7));
        entity.setVersion(cursor.getInt(offset + 8));
        entity.setCreatedTime(cursor.getLong(offset + 9));
        entity.setRetryCount(cursor.getInt(offset + 10));
        entity.setFlags(cursor.getInt(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(RowFileInfo entity, long rowId) {
        // For example, if SQLite assigns rowId 42, the entity's rowId becomes 42 and 42 is
        // returned as its key.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RowFileInfo entity) {
        if (entity != null) {
            // Returns null for a null entity instead of throwing, while hasKey below calls
            // getRowId on its argument directly.
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowFileInfo entity) {
        // True exactly when rowId is set, either by the caller or by updateKeyAfterInsert after an
        // insert.
        return entity.getRowId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
