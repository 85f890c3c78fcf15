/*
 * Maps MessageDraft2 objects to the message_draft table through greenDAO's AbstractDao, keyed by a
 * nullable Long recordId. createTable and dropTable manage the ten-column schema. The two
 * bindValues overloads write fields to statement indexes 1 to 10, and readKey and the readEntity
 * overloads read cursor columns offset to offset+9 in the same order. After an insert,
 * updateKeyAfterInsert stores the generated id in recordId. attachEntity gives the entity the
 * session kept by the two-argument constructor. Adding or moving a column means changing
 * Properties, the CREATE statement, both bind overloads and both read methods together.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.MessageDraft2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "message_draft".
*/
public class RowMessageDraftDao extends AbstractDao<MessageDraft2, Long> {

    public static final String TABLENAME = "message_draft";

    /**
     * Properties of entity MessageDraft2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * recordId is the primary key at ordinal 0. Each later ordinal is that column's cursor
         * offset, and the ordinal plus one is its bind index.
         */
        public final static Property RecordId = new Property(0, Long.class, "recordId", true, "RECORD_ID");
        /**
         * This constant refers to the String field content, stored in column CONTENT.
         */
        public final static Property DialogId = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Media = new Property(2, byte[].class, "media", false, "MEDIA");
        public final static Property TargetId = new Property(3, String.class, "targetId", false, "TARGET_ID");
        public final static Property MessageType = new Property(4, int.class, "messageType", false, "MESSAGE_TYPE");
        public final static Property SendStatus = new Property(5, int.class, "sendStatus", false, "SEND_STATUS");
        public final static Property DraftTime = new Property(6, long.class, "draftTime", false, "DRAFT_TIME");
        public final static Property ExtraData = new Property(7, byte[].class, "extraData", false, "EXTRA_DATA");
        public final static Property Flags = new Property(8, int.class, "flags", false, "FLAGS");
        public final static Property Version = new Property(9, int.class, "version", false, "VERSION");
    }

    /**
     * This field is null when the one-argument constructor is used; attachEntity then hands null
     * to the entity.
     */
    private DaoSession daoSession;

    public RowMessageDraftDao(DaoConfig config) {
        super(config);
    }

    public RowMessageDraftDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CONTENT, MEDIA, TARGET_ID and EXTRA_DATA may be NULL. The remaining columns are NOT
        // NULL, matching primitive int and long fields.
        db.execSQL("CREATE TABLE " + constraint + "\"message_draft\" (" + //
                "\"RECORD_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: recordId
                "\"CONTENT\" TEXT," + // 1: content
                "\"MEDIA\" BLOB," + // 2: media
                "\"TARGET_ID\" TEXT," + // 3: targetId
                "\"MESSAGE_TYPE\" INTEGER NOT NULL," + // 4: messageType
                "\"SEND_STATUS\" INTEGER NOT NULL," + // 5: sendStatus
                "\"DRAFT_TIME\" INTEGER NOT NULL," + // 6: draftTime
                "\"EXTRA_DATA\" BLOB," + // 7: extraData
                "\"FLAGS\" INTEGER NOT NULL," + // 8: flags
                "\"VERSION\" INTEGER NOT NULL);"); // 9: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the statement fails if the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"message_draft\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MessageDraft2 entity) {
        // Four fields are bound only when non-null. Clearing first ensures a reused statement
        // leaves them NULL rather than carrying the previous draft's values.
        stmt.clearBindings();
        Long recordId = entity.getRecordId();
        // A null recordId leaves index 1 NULL, so SQLite assigns the next id on insert.
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        byte[] media = entity.getMedia();
        if (media != null) {
            stmt.bindBlob(3, media);
        }
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(4, targetId);
        }
        // messageType, sendStatus, flags and version are ints widened to long here. draftTime is
        // already a long.
        stmt.bindLong(5, entity.getMessageType());
        stmt.bindLong(6, entity.getSendStatus());
        stmt.bindLong(7, entity.getDraftTime());
        byte[] extraData = entity.getExtraData();
        // A draft without extra data leaves index 8 NULL.
        if (extraData != null) {
            stmt.bindBlob(8, extraData);
        }
        stmt.bindLong(9, entity.getFlags());
        stmt.bindLong(10, entity.getVersion());
    }

    /**
     * This overload repeats the DatabaseStatement mapping for Android's SQLiteStatement; both must
     * bind identical indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MessageDraft2 entity) {
        stmt.clearBindings();
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(1, recordId);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        byte[] media = entity.getMedia();
        if (media != null) {
            stmt.bindBlob(3, media);
        }
        String targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindString(4, targetId);
        }
        stmt.bindLong(5, entity.getMessageType());
        stmt.bindLong(6, entity.getSendStatus());
        stmt.bindLong(7, entity.getDraftTime());
        byte[] extraData = entity.getExtraData();
        if (extraData != null) {
            stmt.bindBlob(8, extraData);
        }
        stmt.bindLong(9, entity.getFlags());
        stmt.bindLong(10, entity.getVersion());
    }

    @Override
    protected final void attachEntity(MessageDraft2 entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at the given offset, returning null for a NULL column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MessageDraft2 readEntity(Cursor cursor, int offset) {
        // The int columns are read with getInt and draftTime with getLong. With offset 0, column 4
        // becomes messageType and column 9 becomes version.
        MessageDraft2 entity = new MessageDraft2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // media
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // targetId
            cursor.getInt(offset + 4), // messageType
            cursor.getInt(offset + 5), // sendStatus
            cursor.getLong(offset + 6), // draftTime
            cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7), // extraData
            cursor.getInt(offset + 8), // flags
            cursor.getInt(offset + 9) // version
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MessageDraft2 entity, int offset) {
        // Overwrites all ten fields of an existing object from the cursor, in the same order as
        // the constructor call above.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMedia(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setTargetId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMessageType(cursor.getInt(offset + 4));
        entity.setSendStatus(cursor.getInt(offset + 5));
        entity.setDraftTime(cursor.getLong(offset + 6));
        entity.setExtraData(cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7));
        entity.setFlags(cursor.getInt(offset + 8));
        entity.setVersion(cursor.getInt(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(MessageDraft2 entity, long rowId) {
        // Saves the generated id on the draft; for example, rowId 8 sets recordId to 8 and is
        // returned as the key.
        entity.setRecordId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MessageDraft2 entity) {
        // A null entity returns a null key rather than throwing.
        if (entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MessageDraft2 entity) {
        // Unlike getKey, this method requires a non-null entity.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
