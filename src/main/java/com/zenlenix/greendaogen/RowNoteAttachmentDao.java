/*
 * Maps RowNoteAttachment objects to rows of the SQLite table note_attachment for greenDAO's
 * AbstractDao, keyed by a nullable Long stored in the _id column. createTable and dropTable manage
 * the schema. bindValues writes an entity's eleven fields into statement parameters 1 to 11, and
 * readEntity reads them back from a cursor starting at a caller-given offset. After an insert, the
 * generated row id is written back into the entity, and entities the base class attaches are
 * handed the DaoSession. Properties, createTable, bindValues and readEntity all use fixed
 * positions, so their column order must stay identical.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowNoteAttachment;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "note_attachment".
*/
public class RowNoteAttachmentDao extends AbstractDao<RowNoteAttachment, Long> {

    public static final String TABLENAME = "note_attachment";

    /**
     * Properties of entity RowNoteAttachment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column index that readEntity adds to offset, and the ordinal plus one
         * is the bind parameter index; the true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property FileType = new Property(2, int.class, "fileType", false, "FILE_TYPE");
        public final static Property NoteLocalId = new Property(3, String.class, "noteLocalId", false, "NOTE_LOCAL_ID");
        public final static Property OriginUuid = new Property(4, String.class, "originUuid", false, "ORIGIN_UUID");
        public final static Property ThumbUuid = new Property(5, String.class, "thumbUuid", false, "THUMB_UUID");
        public final static Property FileId = new Property(6, String.class, "fileId", false, "FILE_ID");
        public final static Property ThumbFileId = new Property(7, String.class, "thumbFileId", false, "THUMB_FILE_ID");
        public final static Property Width = new Property(8, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(9, int.class, "height", false, "HEIGHT");
        /**
         * SQLite has no boolean type, so DELETED holds an integer: bindValues writes 1 or 0, and
         * readEntity treats any non-zero value as true.
         */
        public final static Property Deleted = new Property(10, boolean.class, "deleted", false, "DELETED");
    }

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then passes null to
     * entity.attach.
     */
    private DaoSession daoSession;


    public RowNoteAttachmentDao(DaoConfig config) {
        super(config);
    }
    
    public RowNoteAttachmentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "note_attachment"
        // (...), so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite choose _id when parameter 1 is left unbound; the NOT NULL
        // columns match fields read with getInt or as booleans, which have no null form.
        db.execSQL("CREATE TABLE " + constraint + "\"note_attachment\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TYPE\" INTEGER NOT NULL ," + // 1: type
                "\"FILE_TYPE\" INTEGER NOT NULL ," + // 2: fileType
                "\"NOTE_LOCAL_ID\" TEXT," + // 3: noteLocalId
                "\"ORIGIN_UUID\" TEXT," + // 4: originUuid
                "\"THUMB_UUID\" TEXT," + // 5: thumbUuid
                "\"FILE_ID\" TEXT," + // 6: fileId
                "\"THUMB_FILE_ID\" TEXT," + // 7: thumbFileId
                "\"WIDTH\" INTEGER NOT NULL ," + // 8: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 9: height
                "\"DELETED\" INTEGER NOT NULL );"); // 10: deleted
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is absent makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"note_attachment\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowNoteAttachment entity) {
        // Statements may be reused for several entities, so bindings left from the previous one
        // are cleared; otherwise a null field here would keep that entity's value instead of
        // binding SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getAttachmentId();
        // Leaving parameter 1 unbound for a null id makes it NULL, so SQLite assigns a fresh _id
        // on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAttachType());
        stmt.bindLong(3, entity.getSourceType());
 
        // Parameters follow createTable's column order: getFileName fills NOTE_LOCAL_ID,
        // getMimeType fills ORIGIN_UUID, getLocalPath fills THUMB_UUID, getThumbnailPath fills
        // FILE_ID and getRemoteUrl fills THUMB_FILE_ID.
        String noteLocalId = entity.getFileName();
        if (noteLocalId != null) {
            stmt.bindString(4, noteLocalId);
        }
 
        String uuid = entity.getMimeType();
        if (uuid != null) {
            stmt.bindString(5, uuid);
        }
 
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(6, localPath);
        }
 
        String thumbLocalPath = entity.getThumbnailPath();
        if (thumbLocalPath != null) {
            stmt.bindString(7, thumbLocalPath);
        }
 
        String serverPath = entity.getRemoteUrl();
        if (serverPath != null) {
            stmt.bindString(8, serverPath);
        }
        // getDuration fills WIDTH and getFileSize fills HEIGHT; readEntity writes those columns
        // back through setDuration and setFileSize, so a round trip returns each value to the same
        // field.
        stmt.bindLong(9, entity.getDuration());
        stmt.bindLong(10, entity.getFileSize());
        // For example, a deleted entity binds 1 and any other binds 0.
        stmt.bindLong(11, entity.isDeleted() ? 1l: 0l);
    }

    /**
     * Binds the same values as the DatabaseStatement overload but for Android's SQLiteStatement,
     * so a column change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowNoteAttachment entity) {
        stmt.clearBindings();
 
        Long id = entity.getAttachmentId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getAttachType());
        stmt.bindLong(3, entity.getSourceType());
 
        String noteLocalId = entity.getFileName();
        if (noteLocalId != null) {
            stmt.bindString(4, noteLocalId);
        }
 
        String uuid = entity.getMimeType();
        if (uuid != null) {
            stmt.bindString(5, uuid);
        }
 
        String originLocalPath = entity.getLocalPath();
        if (originLocalPath != null) {
            stmt.bindString(6, originLocalPath);
        }
 
        String thumbLocalPath = entity.getThumbnailPath();
        if (thumbLocalPath != null) {
            stmt.bindString(7, thumbLocalPath);
        }
 
        String serverPath = entity.getRemoteUrl();
        if (serverPath != null) {
            stmt.bindString(8, serverPath);
        }
        stmt.bindLong(9, entity.getDuration());
        stmt.bindLong(10, entity.getFileSize());
        stmt.bindLong(11, entity.isDeleted() ? 1l: 0l);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row: it is 0 for a plain query
        // and larger when other tables' columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RowNoteAttachment readEntity(Cursor cursor, int offset) {
        // Column offset+N holds Properties ordinal N, so with offset 0 column 3 is NOTE_LOCAL_ID;
        // text and id columns check isNull first so that SQL NULL becomes Java null rather than a
        // default value.
        RowNoteAttachment entity = new RowNoteAttachment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // type
            cursor.getInt(offset + 2), // fileType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // noteLocalId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // originUuid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // thumbUuid
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fileId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // thumbFileId
            cursor.getInt(offset + 8), // width
            cursor.getInt(offset + 9), // height
            cursor.getShort(offset + 10) != 0 // deleted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RowNoteAttachment entity, int offset) {
        // Refills an existing instance in the same column order; each setter mirrors the getter
        // that bindValues used for that column, so values land back in the fields they were
        // written from.
        entity.setAttachmentId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAttachType(cursor.getInt(offset + 1));
        entity.setSourceType(cursor.getInt(offset + 2));
        entity.setFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMimeType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocalPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThumbnailPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRemoteUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDuration(cursor.getInt(offset + 8));
        entity.setFileSize(cursor.getInt(offset + 9));
        entity.setDeleted(cursor.getShort(offset + 10) != 0);
    }
     
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RowNoteAttachment entity, long rowId) {
        // rowId is the row id reported by the insert, and since _id is an INTEGER PRIMARY KEY it
        // is the same value, so the entity's key now matches its row.
        entity.setAttachmentId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RowNoteAttachment entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getAttachmentId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(RowNoteAttachment entity) {
        // False when no id is set, as for an entity built before its insert assigned one.
        return entity.getAttachmentId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits update operations on these entities.
        return true;
    }
    
    /** @inheritdoc */
    @Override
    protected final void attachEntity(RowNoteAttachment entity) {
        super.attachEntity(entity);
        // Runs after the base class has handled attaching, then gives the entity this DAO's
        // session, which is null under the one-argument constructor.
        entity.attach(daoSession);
    }
}
