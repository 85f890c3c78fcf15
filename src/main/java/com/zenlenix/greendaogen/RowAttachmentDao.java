/*
 * Persists Attachment objects as rows of the attachment table, which has twenty columns of text,
 * integer, boolean and blob values and a Long recordId key that SQLite assigns. Writes go through
 * one of two bindValues overloads, one for greenDAO's DatabaseStatement and one for Android's
 * SQLiteStatement. Their bodies are identical and must be changed together. Reads go through
 * readEntity, which either constructs a new Attachment from twenty positional arguments or
 * overwrites an existing one through its setters. Each column's position is fixed in four places:
 * its Properties ordinal, its place in CREATE TABLE, its bind index (ordinal plus one) and its
 * cursor index (offset plus ordinal), so a schema change must update all of them in step.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.Attachment;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "attachment".
*/
public class RowAttachmentDao extends AbstractDao<Attachment, Long> {

    public static final String TABLENAME = "attachment";

    /**
     * Properties of entity Attachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property RecordId = new Property(0, Long.class, "recordId", true, "RECORD_ID");
        /**
         * The constant is named FileID but refers to the fileName property and the FILE_NAME
         * column; query code must use this constant for that column.
         */
        public final static Property FileID = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property Kind = new Property(2, int.class, "kind", false, "KIND");
        public final static Property State = new Property(3, int.class, "state", false, "STATE");
        public final static Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        public final static Property LocalPath = new Property(6, String.class, "localPath", false, "LOCAL_PATH");
        public final static Property Md5 = new Property(7, String.class, "md5", false, "MD5");
        public final static Property MimeType = new Property(8, String.class, "mimeType", false, "MIME_TYPE");
        public final static Property Tag = new Property(9, String.class, "tag", false, "TAG");
        /**
         * Thumbnail and Preview are raw byte arrays stored in nullable BLOB columns.
         */
        public final static Property Thumbnail = new Property(10, byte[].class, "thumbnail", false, "THUMBNAIL");
        public final static Property Preview = new Property(11, byte[].class, "preview", false, "PREVIEW");
        public final static Property ExpireTime = new Property(12, long.class, "expireTime", false, "EXPIRE_TIME");
        public final static Property RetryCount = new Property(13, int.class, "retryCount", false, "RETRY_COUNT");
        /**
         * The Uuid constant points at the description property and the DESCRIPTION column, ordinal
         * 14.
         */
        public final static Property Uuid = new Property(14, String.class, "description", false, "DESCRIPTION");
        public final static Property Title = new Property(15, String.class, "title", false, "TITLE");
        public final static Property Author = new Property(16, String.class, "author", false, "AUTHOR");
        public final static Property Status = new Property(17, int.class, "status", false, "STATUS");
        /**
         * visible is a boolean held in an INTEGER column as 1 or 0; bindValues and readEntity do
         * the conversion.
         */
        public final static Property Visible = new Property(18, boolean.class, "visible", false, "VISIBLE");
        public final static Property RefCount = new Property(19, int.class, "refCount", false, "REF_COUNT");
    }

    /**
     * Stays null when the DAO is built with the single-argument constructor; attachEntity passes
     * it to every attached Attachment.
     */
    private DaoSession daoSession;

    public RowAttachmentDao(DaoConfig config) {
        super(config);
    }

    public RowAttachmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every numeric and boolean column is NOT NULL, matching the primitive fields that
        // bindValues binds without checks; the text and BLOB columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"attachment\" (" + //
                "\"RECORD_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: recordId
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"KIND\" INTEGER NOT NULL," + // 2: kind
                "\"STATE\" INTEGER NOT NULL," + // 3: state
                "\"CREATE_TIME\" INTEGER NOT NULL," + // 4: createTime
                "\"URL\" TEXT," + // 5: url
                "\"LOCAL_PATH\" TEXT," + // 6: localPath
                "\"MD5\" TEXT," + // 7: md5
                "\"MIME_TYPE\" TEXT," + // 8: mimeType
                "\"TAG\" TEXT," + // 9: tag
                "\"THUMBNAIL\" BLOB," + // 10: thumbnail
                "\"PREVIEW\" BLOB," + // 11: preview
                "\"EXPIRE_TIME\" INTEGER NOT NULL," + // 12: expireTime
                "\"RETRY_COUNT\" INTEGER NOT NULL," + // 13: retryCount
                "\"DESCRIPTION\" TEXT," + // 14: description
                "\"TITLE\" TEXT," + // 15: title
                "\"AUTHOR\" TEXT," + // 16: author
                "\"STATUS\" INTEGER NOT NULL," + // 17: status
                "\"VISIBLE\" INTEGER NOT NULL," + // 18: visible
                "\"REF_COUNT\" INTEGER NOT NULL);"); // 19: refCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"attachment\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Attachment entity) {
        // Clearing all bindings first turns every null field skipped below into a stored NULL;
        // without it a reused insert statement would keep the previous attachment's value at that
        // index.
        stmt.clearBindings();
        Long recordId = entity.getRecordId();
        // A new attachment with a null recordId leaves parameter 1 NULL, so SQLite assigns the
        // next AUTOINCREMENT id.
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
        // Primitive int, long and boolean fields need no null check; kind has ordinal 2 and so
        // binds at parameter 3.
        stmt.bindLong(3, entity.getKind());
        stmt.bindLong(4, entity.getState());
        stmt.bindLong(5, entity.getCreateTime());
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(7, localPath);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(8, md5);
        }
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(9, mimeType);
        }
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(10, tag);
        }
        byte[] thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            // A null thumbnail is skipped and stays NULL; otherwise the byte array is stored as a
            // BLOB.
            stmt.bindBlob(11, thumbnail);
        }
        byte[] preview = entity.getPreview();
        if (preview != null) {
            stmt.bindBlob(12, preview);
        }
        stmt.bindLong(13, entity.getExpireTime());
        stmt.bindLong(14, entity.getRetryCount());
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(15, description);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(16, title);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(17, author);
        }
        stmt.bindLong(18, entity.getStatus());
        // SQLite has no boolean type, so visible, ordinal 18, is written as 1L or 0L at parameter
        // 19.
        stmt.bindLong(19, entity.getVisible() ? 1L : 0L);
        stmt.bindLong(20, entity.getRefCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Attachment entity) {
        // Same sequence as the DatabaseStatement overload, index for index; which overload runs
        // depends on the statement type greenDAO passes in, so the two must not drift apart.
        stmt.clearBindings();
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
        stmt.bindLong(3, entity.getKind());
        stmt.bindLong(4, entity.getState());
        stmt.bindLong(5, entity.getCreateTime());
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(7, localPath);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(8, md5);
        }
        String mimeType = entity.getMimeType();
        if (mimeType != null) {
            stmt.bindString(9, mimeType);
        }
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(10, tag);
        }
        byte[] thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindBlob(11, thumbnail);
        }
        byte[] preview = entity.getPreview();
        if (preview != null) {
            stmt.bindBlob(12, preview);
        }
        stmt.bindLong(13, entity.getExpireTime());
        stmt.bindLong(14, entity.getRetryCount());
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(15, description);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(16, title);
        }
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(17, author);
        }
        stmt.bindLong(18, entity.getStatus());
        stmt.bindLong(19, entity.getVisible() ? 1L : 0L);
        stmt.bindLong(20, entity.getRefCount());
    }

    @Override
    protected final void attachEntity(Attachment entity) {
        // The base class attaches the entity first; the entity then receives the session held by
        // this DAO.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column and returns null when RECORD_ID is NULL at the given offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Attachment readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull so SQL NULL becomes Java null, while NOT NULL columns
        // are read directly with getInt or getLong. For a cursor whose attachment columns start at
        // offset 5, refCount, ordinal 19, is read from index 24.
        Attachment entity = new Attachment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
            cursor.getInt(offset + 2), // kind
            cursor.getInt(offset + 3), // state
            cursor.getLong(offset + 4), // createTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // localPath
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // md5
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mimeType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // tag
            cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10), // thumbnail
            cursor.isNull(offset + 11) ? null : cursor.getBlob(offset + 11), // preview
            cursor.getLong(offset + 12), // expireTime
            cursor.getInt(offset + 13), // retryCount
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // description
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // title
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // author
            cursor.getInt(offset + 17), // status
            cursor.getShort(offset + 18) != 0, // visible
            cursor.getInt(offset + 19) // refCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Attachment entity, int offset) {
        // Overwrites every field of an existing instance, so a NULL column clears the matching
        // field to null rather than keeping its old value.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKind(cursor.getInt(offset + 2));
        entity.setState(cursor.getInt(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLocalPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMd5(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMimeType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTag(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setThumbnail(cursor.isNull(offset + 10) ? null : cursor.getBlob(offset + 10));
        entity.setPreview(cursor.isNull(offset + 11) ? null : cursor.getBlob(offset + 11));
        entity.setExpireTime(cursor.getLong(offset + 12));
        entity.setRetryCount(cursor.getInt(offset + 13));
        entity.setDescription(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTitle(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAuthor(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setStatus(cursor.getInt(offset + 17));
        // Any non-zero stored value reads back as true, matching the 1 or 0 written by bindValues.
        entity.setVisible(cursor.getShort(offset + 18) != 0);
        entity.setRefCount(cursor.getInt(offset + 19));
    }

    @Override
    protected final Long updateKeyAfterInsert(Attachment entity, long rowId) {
        // Copies SQLite's generated rowid into recordId; RECORD_ID is the rowid alias, so the two
        // are the same number, for example rowId 42 gives recordId 42.
        entity.setRecordId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Attachment entity) {
        if (entity != null) {
            // A null attachment yields a null key rather than an exception.
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Attachment entity) {
        // True once the attachment has a recordId, whether the caller set it or
        // updateKeyAfterInsert filled it in; a null argument throws.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
