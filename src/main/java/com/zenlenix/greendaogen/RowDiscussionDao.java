/*
 * Maps RowDiscussion objects to and from rows of the discussion_info_store SQLite table for
 * greenDAO. createTable and dropTable manage the schema. The AbstractDao base then calls
 * bindValues to write an entity into an insert or update statement, readEntity or readKey to turn
 * a cursor row back into one, and updateKeyAfterInsert to copy the new row id into the entity.
 * Column positions are fixed throughout: each Property ordinal is the column's index, bindValues
 * binds it at that index plus one, and readEntity reads it at offset plus that index.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowDiscussion;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "discussion_info_store".
*/
public class RowDiscussionDao extends AbstractDao<RowDiscussion, Long> {

    public static final String TABLENAME = "discussion_info_store";

    /**
     * Properties of entity RowDiscussion.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only key property, since its fourth argument is true, and it maps to _id.
         * Every ordinal here must match the column order in createTable, because binding and
         * reading rely on those positions.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Dialog_id = new Property(1, String.class, "dialog_id", false, "DIALOG_ID");
        public final static Property Top_message_id = new Property(2, long.class, "top_message_id", false, "TOP_MESSAGE_ID");
        /**
         * Followed and Deleted are boolean properties stored as INTEGER columns holding 1 or 0.
         */
        public final static Property Followed = new Property(3, boolean.class, "followed", false, "FOLLOWED");
        public final static Property Max_checked_message_id = new Property(4, long.class, "max_checked_message_id", false, "MAX_CHECKED_MESSAGE_ID");
        public final static Property Max_read_message_id = new Property(5, long.class, "max_read_message_id", false, "MAX_READ_MESSAGE_ID");
        public final static Property Update_time = new Property(6, long.class, "update_time", false, "UPDATE_TIME");
        public final static Property Deleted = new Property(7, boolean.class, "deleted", false, "DELETED");
        public final static Property Count = new Property(8, int.class, "count", false, "COUNT");
        public final static Property Last_message_id = new Property(9, int.class, "last_message_id", false, "LAST_MESSAGE_ID");
        public final static Property Last_message_seq = new Property(10, int.class, "last_message_seq", false, "LAST_MESSAGE_SEQ");
        public final static Property ShowMessageId = new Property(11, long.class, "showMessageId", false, "SHOW_MESSAGE_ID");
        public final static Property ShowMessageSubId = new Property(12, long.class, "showMessageSubId", false, "SHOW_MESSAGE_SUB_ID");
    }

    /**
     * Only the two-argument constructor sets this field. With the one-argument constructor it
     * stays null, and attachEntity hands null to each entity.
     */
    private DaoSession daoSession;


    public RowDiscussionDao(DaoConfig config) {
        super(config);
    }
    
    public RowDiscussionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix guards both the table and the index, so calling this with true on an
        // existing schema does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so an insert that leaves it NULL gets the next
        // row id from SQLite. Apart from _id, DIALOG_ID is the only column that may hold NULL. The
        // unique index created next rejects a second row with the same DIALOG_ID and
        // TOP_MESSAGE_ID pair, but SQLite treats NULLs as distinct, so rows with a NULL DIALOG_ID
        // never collide.
        db.execSQL("CREATE TABLE " + constraint + "\"discussion_info_store\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DIALOG_ID\" TEXT," + // 1: dialog_id
                "\"TOP_MESSAGE_ID\" INTEGER NOT NULL ," + // 2: top_message_id
                "\"FOLLOWED\" INTEGER NOT NULL ," + // 3: followed
                "\"MAX_CHECKED_MESSAGE_ID\" INTEGER NOT NULL ," + // 4: max_checked_message_id
                "\"MAX_READ_MESSAGE_ID\" INTEGER NOT NULL ," + // 5: max_read_message_id
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 6: update_time
                "\"DELETED\" INTEGER NOT NULL ," + // 7: deleted
                "\"COUNT\" INTEGER NOT NULL ," + // 8: count
                "\"LAST_MESSAGE_ID\" INTEGER NOT NULL ," + // 9: last_message_id
                "\"LAST_MESSAGE_SEQ\" INTEGER NOT NULL ," + // 10: last_message_seq
                "\"SHOW_MESSAGE_ID\" INTEGER NOT NULL ," + // 11: showMessageId
                "\"SHOW_MESSAGE_SUB_ID\" INTEGER NOT NULL );"); // 12: showMessageSubId
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_discussion_info_store_DIALOG_ID_DESC_TOP_MESSAGE_ID_DESC " +
                "ON \"discussion_info_store\"" +
                " (\"DIALOG_ID\" DESC,\"TOP_MESSAGE_ID\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes SQLite report an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"discussion_info_store\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowDiscussion entity) {
        // Statements are reused from one entity to the next. Without clearing, a null id or dialog
        // id would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so the insert receives an auto-assigned _id.
        Long id = entity.getDiscussionId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String dialog_id = entity.getDialogId();
        if (dialog_id != null) {
            stmt.bindString(2, dialog_id);
        }
        // Parameters follow column order, not the getter names. TOP_MESSAGE_ID takes
        // getMinReadMessageId, FOLLOWED takes isMuted, DELETED takes isPinned, COUNT takes
        // getVisibleCount, LAST_MESSAGE_SEQ takes getTotalCount and SHOW_MESSAGE_SUB_ID takes
        // getFirstMessageId.
        stmt.bindLong(3, entity.getMinReadMessageId());
        // Booleans are written as 1 or 0, and readEntity turns any nonzero value back into true.
        stmt.bindLong(4, entity.isMuted() ? 1L: 0L);
        stmt.bindLong(5, entity.getMaxCheckedMessageId());
        stmt.bindLong(6, entity.getMaxReadMessageId());
        stmt.bindLong(7, entity.getUpdateTime());
        stmt.bindLong(8, entity.isPinned() ? 1L: 0L);
        stmt.bindLong(9, entity.getVisibleCount());
        stmt.bindLong(10, entity.getLastMessageId());
        stmt.bindLong(11, entity.getTotalCount());
        stmt.bindLong(12, entity.getShowMessageId());
        stmt.bindLong(13, entity.getFirstMessageId());
    }

    /**
     * Holds the same bindings as the DatabaseStatement overload, but for a plain Android
     * SQLiteStatement. The two must change together, or the two write paths would fill different
     * columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowDiscussion entity) {
        stmt.clearBindings();
 
        Long id = entity.getDiscussionId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String dialog_id = entity.getDialogId();
        if (dialog_id != null) {
            stmt.bindString(2, dialog_id);
        }
        stmt.bindLong(3, entity.getMinReadMessageId());
        stmt.bindLong(4, entity.isMuted() ? 1L: 0L);
        stmt.bindLong(5, entity.getMaxCheckedMessageId());
        stmt.bindLong(6, entity.getMaxReadMessageId());
        stmt.bindLong(7, entity.getUpdateTime());
        stmt.bindLong(8, entity.isPinned() ? 1L: 0L);
        stmt.bindLong(9, entity.getVisibleCount());
        stmt.bindLong(10, entity.getLastMessageId());
        stmt.bindLong(11, entity.getTotalCount());
        stmt.bindLong(12, entity.getShowMessageId());
        stmt.bindLong(13, entity.getFirstMessageId());
    }

    @Override
    protected final void attachEntity(RowDiscussion entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column. The offset lets a row's columns start later in a wider
        // cursor: with offset 3, _id is read from cursor column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RowDiscussion readEntity(Cursor cursor, int offset) {
        // Constructor arguments come in column order. Only _id and DIALOG_ID are checked for NULL,
        // because every other column is NOT NULL.
        RowDiscussion entity = new RowDiscussion(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // discussionId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dialogId
            cursor.getLong(offset + 2), // minReadMessageId
            cursor.getShort(offset + 3) != 0, // muted
            cursor.getLong(offset + 4), // maxCheckedMessageId
            cursor.getLong(offset + 5), // maxReadMessageId
            cursor.getLong(offset + 6), // updateTime
            cursor.getShort(offset + 7) != 0, // pinned
            cursor.getInt(offset + 8), // visibleCount
            cursor.getInt(offset + 9), // lastMessageId
            cursor.getInt(offset + 10), // totalCount
            cursor.getLong(offset + 11), // showMessageId
            cursor.getLong(offset + 12) // firstMessageId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RowDiscussion entity, int offset) {
        // Refills an existing entity from the row, using the same column-to-field mapping as the
        // constructor call above.
        entity.setDiscussionId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMinReadMessageId(cursor.getLong(offset + 2));
        entity.setMuted(cursor.getShort(offset + 3) != 0);
        entity.setMaxCheckedMessageId(cursor.getLong(offset + 4));
        entity.setMaxReadMessageId(cursor.getLong(offset + 5));
        entity.setUpdateTime(cursor.getLong(offset + 6));
        entity.setPinned(cursor.getShort(offset + 7) != 0);
        // Here the COUNT column goes to setMessageCount, while bindValues writes it from
        // getVisibleCount and the constructor takes it as the visibleCount argument.
        entity.setMessageCount(cursor.getInt(offset + 8));
        entity.setLastMessageId(cursor.getInt(offset + 9));
        entity.setTotalCount(cursor.getInt(offset + 10));
        entity.setShowMessageId(cursor.getLong(offset + 11));
        entity.setFirstMessageId(cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RowDiscussion entity, long rowId) {
        // Because _id is an INTEGER PRIMARY KEY, SQLite's row id for the insert is the _id value.
        // After this call the entity holds its database key.
        entity.setDiscussionId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RowDiscussion entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getDiscussionId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(RowDiscussion entity) {
        // Unlike getKey, this throws NullPointerException when given a null entity.
        return entity.getDiscussionId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // True marks entities as writable through their setters, which updateKeyAfterInsert and
        // the refilling readEntity rely on.
        return true;
    }
    
}
