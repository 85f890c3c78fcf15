/*
 * Maps RowNote objects to rows of the SQLite table notebook_note for greenDAO's AbstractDao, which
 * calls the hooks here while inserting, updating and loading. Properties gives each column a
 * zero-based ordinal. createTable lays the columns out in that same order, bindValues writes an
 * entity into a statement at ordinal plus one, and both readEntity overloads read a cursor at
 * offset plus ordinal. The Long key lives in the _id column: readKey, getKey and hasKey fetch it,
 * and updateKeyAfterInsert stores the SQLite row id back into the entity after an insert. The
 * session passed to the two-argument constructor is handed to each entity as it is attached.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowNote;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "notebook_note".
*/
public class RowNoteDao extends AbstractDao<RowNote, Long> {

    /**
     * Table name; the CREATE and DROP statements below spell it out literally, so a rename has to
     * touch them as well.
     */
    public static final String TABLENAME = "notebook_note";

    /**
     * Properties of entity RowNote.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal: it equals the cursor column index relative to the row
         * offset and is one less than the bind index, e.g. Id at 0 is bound at 1 and read at
         * offset + 0. The true flag marks Id as the primary key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NoteId = new Property(1, String.class, "noteId", false, "NOTE_ID");
        public final static Property NoteLocalId = new Property(2, String.class, "noteLocalId", false, "NOTE_LOCAL_ID");
        public final static Property NotePId = new Property(3, String.class, "notePId", false, "NOTE_PID");
        public final static Property NoteLocalPId = new Property(4, String.class, "noteLocalPId", false, "NOTE_LOCAL_PID");
        public final static Property TraceId = new Property(5, String.class, "traceId", false, "TRACE_ID");
        public final static Property SourceLocalPid = new Property(6, String.class, "sourceLocalPid", false, "SOURCE_LOCAL_PID");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property LastUpdatedBy = new Property(8, String.class, "lastUpdatedBy", false, "LAST_UPDATED_BY");
        public final static Property Pinned = new Property(9, String.class, "pinned", false, "PINNED");
        public final static Property TextForShow = new Property(10, String.class, "textForShow", false, "TEXT_FOR_SHOW");
        public final static Property FirstFileId = new Property(11, String.class, "firstFileId", false, "FIRST_FILE_ID");
        public final static Property PwdTips = new Property(12, String.class, "pwdTips", false, "PWD_TIPS");
        /**
         * Int and long properties such as this one map to NOT NULL INTEGER columns, so readEntity
         * reads them directly with no isNull check.
         */
        public final static Property Color = new Property(13, int.class, "color", false, "COLOR");
        public final static Property FormatVer = new Property(14, int.class, "formatVer", false, "FORMAT_VER");
        public final static Property Type = new Property(15, int.class, "type", false, "TYPE");
        public final static Property Deep = new Property(16, int.class, "deep", false, "DEEP");
        public final static Property ActionType = new Property(17, int.class, "actionType", false, "ACTION_TYPE");
        /**
         * byte[] properties map to BLOB columns that allow NULL; a null array is left unbound on
         * write, and a NULL blob reads back as null.
         */
        public final static Property Salt = new Property(18, byte[].class, "salt", false, "SALT");
        public final static Property Content = new Property(19, byte[].class, "content", false, "CONTENT");
        public final static Property CreateTime = new Property(20, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UpdateTime = new Property(21, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property ContentUpdateTime = new Property(22, long.class, "contentUpdateTime", false, "CONTENT_UPDATE_TIME");
        public final static Property UpdateLocalTime = new Property(23, long.class, "updateLocalTime", false, "UPDATE_LOCAL_TIME");
        /**
         * Boolean properties are kept as INTEGER 1 or 0: bindValues binds 1L for true, and
         * readEntity treats any nonzero stored value as true.
         */
        public final static Property Deleted = new Property(24, boolean.class, "deleted", false, "DELETED");
        public final static Property Secured = new Property(25, boolean.class, "secured", false, "SECURED");
        public final static Property Offline = new Property(26, boolean.class, "offline", false, "OFFLINE");
        public final static Property Decrypted = new Property(27, boolean.class, "decrypted", false, "DECRYPTED");
        public final static Property HasAttachment = new Property(28, boolean.class, "hasAttachment", false, "HAS_ATTACHMENT");
        public final static Property NoteNode = new Property(29, byte[].class, "noteNode", false, "NOTE_NODE");
    }

    /**
     * Session handed to each entity in attachEntity; it stays null when the one-argument
     * constructor is used.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session, so attachEntity later passes null to each entity's attach.
     */
    public RowNoteDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session both in the base class and in the field read by attachEntity.
     */
    public RowNoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when the table already exists; with false, creating an existing table makes execSQL
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Properties ordinals, the bind indexes and the cursor
        // offsets used below. _id is INTEGER PRIMARY KEY, which in SQLite aliases the row id, so
        // an insert with no bound id gets a fresh value that updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"notebook_note\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NOTE_ID\" TEXT," + // 1: noteId
                "\"NOTE_LOCAL_ID\" TEXT," + // 2: noteLocalId
                "\"NOTE_PID\" TEXT," + // 3: notePId
                "\"NOTE_LOCAL_PID\" TEXT," + // 4: noteLocalPId
                "\"TRACE_ID\" TEXT," + // 5: traceId
                "\"SOURCE_LOCAL_PID\" TEXT," + // 6: sourceLocalPid
                "\"NAME\" TEXT," + // 7: name
                "\"LAST_UPDATED_BY\" TEXT," + // 8: lastUpdatedBy
                "\"PINNED\" TEXT," + // 9: pinned
                "\"TEXT_FOR_SHOW\" TEXT," + // 10: textForShow
                "\"FIRST_FILE_ID\" TEXT," + // 11: firstFileId
                "\"PWD_TIPS\" TEXT," + // 12: pwdTips
                "\"COLOR\" INTEGER NOT NULL ," + // 13: color
                "\"FORMAT_VER\" INTEGER NOT NULL ," + // 14: formatVer
                "\"TYPE\" INTEGER NOT NULL ," + // 15: type
                "\"DEEP\" INTEGER NOT NULL ," + // 16: deep
                "\"ACTION_TYPE\" INTEGER NOT NULL ," + // 17: actionType
                "\"SALT\" BLOB," + // 18: salt
                "\"CONTENT\" BLOB," + // 19: content
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 20: createTime
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 21: updateTime
                "\"CONTENT_UPDATE_TIME\" INTEGER NOT NULL ," + // 22: contentUpdateTime
                "\"UPDATE_LOCAL_TIME\" INTEGER NOT NULL ," + // 23: updateLocalTime
                "\"DELETED\" INTEGER NOT NULL ," + // 24: deleted
                "\"SECURED\" INTEGER NOT NULL ," + // 25: secured
                "\"OFFLINE\" INTEGER NOT NULL ," + // 26: offline
                "\"DECRYPTED\" INTEGER NOT NULL ," + // 27: decrypted
                "\"HAS_ATTACHMENT\" INTEGER NOT NULL ," + // 28: hasAttachment
                "\"NOTE_NODE\" BLOB);"); // 29: noteNode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail; with true it
        // is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"notebook_note\"";
        db.execSQL(sql);
    }

    /**
     * Fills a greenDAO statement whose 30 placeholders follow the column order of createTable,
     * with bind indexes starting at 1; the base class calls it before executing an insert or
     * update.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RowNote entity) {
        // Statements are reused from row to row, so earlier values are cleared first. A slot that
        // is then skipped because its value is null goes out as NULL instead of keeping the
        // previous row's value.
        stmt.clearBindings();
 
        // getNoteId supplies the _id key; when it is null, slot 1 stays NULL and SQLite assigns
        // the row id on insert.
        Long id = entity.getNoteId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String noteId = entity.getSummary();
        if (noteId != null) {
            stmt.bindString(2, noteId);
        }
 
        String noteLocalId = entity.getContent();
        if (noteLocalId != null) {
            stmt.bindString(3, noteLocalId);
        }
 
        String notePId = entity.getAuthorId();
        if (notePId != null) {
            stmt.bindString(4, notePId);
        }
 
        String noteLocalPId = entity.getTags();
        if (noteLocalPId != null) {
            stmt.bindString(5, noteLocalPId);
        }
 
        String traceId = entity.getTitle();
        if (traceId != null) {
            stmt.bindString(6, traceId);
        }
 
        String sourceLocalPid = entity.getUuid();
        if (sourceLocalPid != null) {
            stmt.bindString(7, sourceLocalPid);
        }
 
        String name = entity.getImageUrl();
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        String lastUpdatedBy = entity.getThumbnail();
        if (lastUpdatedBy != null) {
            stmt.bindString(9, lastUpdatedBy);
        }
 
        String pinned = entity.getLocation();
        if (pinned != null) {
            stmt.bindString(10, pinned);
        }
 
        String textForShow = entity.getSourceUrl();
        if (textForShow != null) {
            stmt.bindString(11, textForShow);
        }
 
        String firstFileId = entity.getCategory();
        if (firstFileId != null) {
            stmt.bindString(12, firstFileId);
        }
 
        String pwdTips = entity.getExtra();
        if (pwdTips != null) {
            stmt.bindString(13, pwdTips);
        }
        // Slots 14 to 18 fill the NOT NULL int columns COLOR through ACTION_TYPE from primitive
        // getters, so no null check is needed.
        stmt.bindLong(14, entity.getStatus());
        stmt.bindLong(15, entity.getPriority());
        stmt.bindLong(16, entity.getPosition());
        stmt.bindLong(17, entity.getVersion());
        stmt.bindLong(18, entity.getType());
 
        // Slots 19 and 20 are the nullable BLOB columns SALT and CONTENT, bound only when the
        // array is non-null.
        byte[] salt = entity.getPayload();
        if (salt != null) {
            stmt.bindBlob(19, salt);
        }
 
        byte[] content = entity.getDigest();
        if (content != null) {
            stmt.bindBlob(20, content);
        }
        // Slots 21 to 24 hold the four NOT NULL long columns CREATE_TIME through
        // UPDATE_LOCAL_TIME.
        stmt.bindLong(21, entity.getCreateTime());
        stmt.bindLong(22, entity.getUpdateTime());
        stmt.bindLong(23, entity.getSyncTime());
        stmt.bindLong(24, entity.getLastReadTime());
        // Booleans become 1L or 0L. For example, isPinned() returning true stores 1 in slot 25,
        // the DELETED column, which readEntity later turns back into true through getShort != 0.
        stmt.bindLong(25, entity.isPinned() ? 1L: 0L);
        stmt.bindLong(26, entity.isEncrypted() ? 1L: 0L);
        stmt.bindLong(27, entity.isStarred() ? 1L: 0L);
        stmt.bindLong(28, entity.isShared() ? 1L: 0L);
        stmt.bindLong(29, entity.isArchived() ? 1L: 0L);
 
        // Slot 30, the last column NOTE_NODE, is bound only when the array is non-null.
        byte[] noteNode = entity.getThumbData();
        if (noteNode != null) {
            stmt.bindBlob(30, noteNode);
        }
    }

    /**
     * Same layout for a raw Android SQLiteStatement. It mirrors the DatabaseStatement overload
     * slot for slot, so any column change has to be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowNote entity) {
        // Cleared first for the same reason as in the other overload: skipped null values must
        // reach the database as NULL.
        stmt.clearBindings();
 
        Long id = entity.getNoteId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String noteId = entity.getSummary();
        if (noteId != null) {
            stmt.bindString(2, noteId);
        }
 
        String noteLocalId = entity.getContent();
        if (noteLocalId != null) {
            stmt.bindString(3, noteLocalId);
        }
 
        String notePId = entity.getAuthorId();
        if (notePId != null) {
            stmt.bindString(4, notePId);
        }
 
        String noteLocalPId = entity.getTags();
        if (noteLocalPId != null) {
            stmt.bindString(5, noteLocalPId);
        }
 
        String traceId = entity.getTitle();
        if (traceId != null) {
            stmt.bindString(6, traceId);
        }
 
        String sourceLocalPid = entity.getUuid();
        if (sourceLocalPid != null) {
            stmt.bindString(7, sourceLocalPid);
        }
 
        String name = entity.getImageUrl();
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        String lastUpdatedBy = entity.getThumbnail();
        if (lastUpdatedBy != null) {
            stmt.bindString(9, lastUpdatedBy);
        }
 
        String pinned = entity.getLocation();
        if (pinned != null) {
            stmt.bindString(10, pinned);
        }
 
        String textForShow = entity.getSourceUrl();
        if (textForShow != null) {
            stmt.bindString(11, textForShow);
        }
 
        String firstFileId = entity.getCategory();
        if (firstFileId != null) {
            stmt.bindString(12, firstFileId);
        }
 
        String pwdTips = entity.getExtra();
        if (pwdTips != null) {
            stmt.bindString(13, pwdTips);
        }
        stmt.bindLong(14, entity.getStatus());
        stmt.bindLong(15, entity.getPriority());
        stmt.bindLong(16, entity.getPosition());
        stmt.bindLong(17, entity.getVersion());
        stmt.bindLong(18, entity.getType());
 
        byte[] salt = entity.getPayload();
        if (salt != null) {
            stmt.bindBlob(19, salt);
        }
 
        byte[] content = entity.getDigest();
        if (content != null) {
            stmt.bindBlob(20, content);
        }
        stmt.bindLong(21, entity.getCreateTime());
        stmt.bindLong(22, entity.getUpdateTime());
        stmt.bindLong(23, entity.getSyncTime());
        stmt.bindLong(24, entity.getLastReadTime());
        stmt.bindLong(25, entity.isPinned() ? 1L: 0L);
        stmt.bindLong(26, entity.isEncrypted() ? 1L: 0L);
        stmt.bindLong(27, entity.isStarred() ? 1L: 0L);
        stmt.bindLong(28, entity.isShared() ? 1L: 0L);
        stmt.bindLong(29, entity.isArchived() ? 1L: 0L);
 
        byte[] noteNode = entity.getThumbData();
        if (noteNode != null) {
            stmt.bindBlob(30, noteNode);
        }
    }

    /**
     * The base class registration runs first; then the entity receives daoSession, which is null
     * if the one-argument constructor built this DAO.
     */
    @Override
    protected final void attachEntity(RowNote entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /**
     * Reads the key from the first column of this entity's block in the cursor, where offset marks
     * the start of that block; for offset 0 it reads column 0. A NULL _id returns null rather than
     * a number.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new RowNote from the 30 columns starting at offset. The constructor arguments
     * follow the Properties ordinals, so the value at offset + n belongs to ordinal n.
     */
    @Override
    public RowNote readEntity(Cursor cursor, int offset) {
        // Nullable TEXT and BLOB columns are checked with isNull so they come back as null, and
        // NOT NULL numbers are read directly. Each boolean is true for any nonzero stored value,
        // e.g. a stored 1 at offset + 24 gives true.
        RowNote entity = new RowNote(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // noteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // noteLocalId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // notePId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // noteLocalPId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // traceId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sourceLocalPid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lastUpdatedBy
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // pinned
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // textForShow
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // firstFileId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // pwdTips
            cursor.getInt(offset + 13), // color
            cursor.getInt(offset + 14), // formatVer
            cursor.getInt(offset + 15), // type
            cursor.getInt(offset + 16), // deep
            cursor.getInt(offset + 17), // actionType
            cursor.isNull(offset + 18) ? null : cursor.getBlob(offset + 18), // salt
            cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19), // content
            cursor.getLong(offset + 20), // createTime
            cursor.getLong(offset + 21), // updateTime
            cursor.getLong(offset + 22), // contentUpdateTime
            cursor.getLong(offset + 23), // updateLocalTime
            cursor.getShort(offset + 24) != 0, // deleted
            cursor.getShort(offset + 25) != 0, // secured
            cursor.getShort(offset + 26) != 0, // offline
            cursor.getShort(offset + 27) != 0, // decrypted
            cursor.getShort(offset + 28) != 0, // hasAttachment
            cursor.isNull(offset + 29) ? null : cursor.getBlob(offset + 29) // noteNode
        );
        return entity;
    }
     
    /**
     * Refreshes an existing RowNote in place from the same column layout, so the caller keeps the
     * same object; the setter order mirrors the constructor order of the other overload.
     */
    @Override
    public void readEntity(Cursor cursor, RowNote entity, int offset) {
        // The key comes first: setNoteId receives _id, the same value that getNoteId supplies to
        // slot 1 in bindValues.
        entity.setNoteId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSummary(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthorId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTags(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImageUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThumbnail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocation(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSourceUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCategory(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setExtra(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // Ordinals 13 to 17 are NOT NULL ints and 20 to 23 are NOT NULL longs, so they are read
        // without isNull.
        entity.setStatus(cursor.getInt(offset + 13));
        entity.setPriority(cursor.getInt(offset + 14));
        entity.setPosition(cursor.getInt(offset + 15));
        entity.setVersion(cursor.getInt(offset + 16));
        entity.setType(cursor.getInt(offset + 17));
        entity.setPayload(cursor.isNull(offset + 18) ? null : cursor.getBlob(offset + 18));
        entity.setDigest(cursor.isNull(offset + 19) ? null : cursor.getBlob(offset + 19));
        entity.setCreateTime(cursor.getLong(offset + 20));
        entity.setUpdateTime(cursor.getLong(offset + 21));
        entity.setSyncTime(cursor.getLong(offset + 22));
        entity.setLastReadTime(cursor.getLong(offset + 23));
        // A stored 0 gives false, and any other stored value gives true.
        entity.setPinned(cursor.getShort(offset + 24) != 0);
        entity.setEncrypted(cursor.getShort(offset + 25) != 0);
        entity.setStarred(cursor.getShort(offset + 26) != 0);
        entity.setShared(cursor.getShort(offset + 27) != 0);
        entity.setArchived(cursor.getShort(offset + 28) != 0);
        entity.setThumbData(cursor.isNull(offset + 29) ? null : cursor.getBlob(offset + 29));
     }
    
    /**
     * Runs after an insert. Since _id aliases the SQLite row id, the new rowId is written into the
     * entity through setNoteId and returned as the key; e.g. an insert that gets row id 42 leaves
     * getNoteId() returning 42.
     */
    @Override
    protected final Long updateKeyAfterInsert(RowNote entity, long rowId) {
        entity.setNoteId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity; otherwise it returns the key, which is itself null before
     * the first insert unless the caller set one.
     */
    @Override
    public Long getKey(RowNote entity) {
        if(entity != null) {
            return entity.getNoteId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity without a null check, so callers must pass a
     * non-null entity; true means an _id value is present.
     */
    @Override
    public boolean hasKey(RowNote entity) {
        return entity.getNoteId() != null;
    }

    /**
     * Tells the base class the entity is mutable, so it may write the key after insert and refresh
     * fields in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
