/*
 * Maps RowDiscussionMapper objects to and from rows of the discussion_mapper_store table for
 * greenDAO, following the same call path as RowDiscussionDao. createTable and dropTable manage the
 * schema, bindValues fills insert and update statements, readEntity and readKey decode cursor
 * rows, and updateKeyAfterInsert stores the new row id. Here the _id key is the last column, at
 * index 6, so key reads use offset plus 6 and the key binds to parameter 7.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowDiscussionMapper;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "discussion_mapper_store".
*/
public class RowDiscussionMapperDao extends AbstractDao<RowDiscussionMapper, Long> {

    public static final String TABLENAME = "discussion_mapper_store";

    /**
     * Properties of entity RowDiscussionMapper.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals must match the column order in createTable. Id is the key property and
         * sits last, at ordinal 6.
         */
        public final static Property Dialog_id = new Property(0, String.class, "dialog_id", false, "DIALOG_ID");
        public final static Property Discussion_id = new Property(1, long.class, "discussion_id", false, "DISCUSSION_ID");
        public final static Property Seq = new Property(2, long.class, "seq", false, "SEQ");
        public final static Property Msg_id = new Property(3, long.class, "msg_id", false, "MSG_ID");
        public final static Property Sub_id = new Property(4, long.class, "sub_id", false, "SUB_ID");
        public final static Property Uuid = new Property(5, String.class, "uuid", false, "UUID");
        public final static Property Id = new Property(6, Long.class, "id", true, "_id");
    }

    /**
     * Only the two-argument constructor sets this field; otherwise attachEntity passes null to
     * each entity.
     */
    private DaoSession daoSession;


    public RowDiscussionMapperDao(DaoConfig config) {
        super(config);
    }
    
    public RowDiscussionMapperDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DIALOG_ID is NOT NULL here, and only UUID and _id accept NULL. A non-unique index on SEQ
        // is created next.
        db.execSQL("CREATE TABLE " + constraint + "\"discussion_mapper_store\" (" +
                "\"DIALOG_ID\" TEXT NOT NULL ," + // 0: dialog_id
                "\"DISCUSSION_ID\" INTEGER NOT NULL ," + // 1: discussion_id
                "\"SEQ\" INTEGER NOT NULL ," + // 2: seq
                "\"MSG_ID\" INTEGER NOT NULL ," + // 3: msg_id
                "\"SUB_ID\" INTEGER NOT NULL ," + // 4: sub_id
                "\"UUID\" TEXT," + // 5: uuid
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 6: id
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_discussion_mapper_store_SEQ " +
                "ON \"discussion_mapper_store\"" +
                " (\"SEQ\" ASC);");
        // Rejects a duplicate DIALOG_ID, DISCUSSION_ID and UUID triple. SQLite treats NULLs as
        // distinct in unique indexes, so rows whose UUID is NULL never conflict, even when their
        // DIALOG_ID and DISCUSSION_ID are equal.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_discussion_mapper_store_DIALOG_ID_DESC_DISCUSSION_ID_DESC_UUID_DESC " +
                "ON \"discussion_mapper_store\"" +
                " (\"DIALOG_ID\" DESC,\"DISCUSSION_ID\" DESC,\"UUID\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"discussion_mapper_store\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowDiscussionMapper entity) {
        // Clearing is needed because the statement is reused. Otherwise a null remark or id would
        // keep the previous entity's bound value.
        stmt.clearBindings();
        // getDialogKey is bound without a null check and fills a NOT NULL column, so it must be
        // non-null.
        stmt.bindString(1, entity.getDialogKey());
        // Columns take their getters by position: DISCUSSION_ID from getLastReadMessageId, SEQ
        // from getCreateTime, MSG_ID from getUpdateTime, SUB_ID from getSequenceNo and UUID from
        // getRemark.
        stmt.bindLong(2, entity.getLastReadMessageId());
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getUpdateTime());
        stmt.bindLong(5, entity.getSequenceNo());
    
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
 
        // The key is bound last, to parameter 7, because _id is the seventh column. A null id
        // leaves it NULL so that SQLite assigns one.
        Long id = entity.getDiscussionId();
        if (id != null) {
            stmt.bindLong(7, id);
        }
    }

    /**
     * Must stay identical to the DatabaseStatement overload above, so that both write paths fill
     * the same columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowDiscussionMapper entity) {
        stmt.clearBindings();
        stmt.bindString(1, entity.getDialogKey());
        stmt.bindLong(2, entity.getLastReadMessageId());
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getUpdateTime());
        stmt.bindLong(5, entity.getSequenceNo());
    
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(6, remark);
        }
 
        Long id = entity.getDiscussionId();
        if (id != null) {
            stmt.bindLong(7, id);
        }
    }

    @Override
    protected final void attachEntity(RowDiscussionMapper entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the last column, so with offset 0 the key comes from cursor column 6.
        return cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6);
    }    

    /** @inheritdoc */
    @Override
    public RowDiscussionMapper readEntity(Cursor cursor, int offset) {
        // Only UUID and _id are checked for NULL here; the five other columns are NOT NULL.
        RowDiscussionMapper entity = new RowDiscussionMapper(
            cursor.getString(offset + 0), // dialogKey
            cursor.getLong(offset + 1), // lastReadMessageId
            cursor.getLong(offset + 2), // createTime
            cursor.getLong(offset + 3), // updateTime
            cursor.getLong(offset + 4), // sequenceNo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remark
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // discussionId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RowDiscussionMapper entity, int offset) {
        // Refills an existing entity with the same column-to-field mapping as the constructor call
        // above.
        entity.setDialogKey(cursor.getString(offset + 0));
        entity.setLastReadMessageId(cursor.getLong(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setUpdateTime(cursor.getLong(offset + 3));
        entity.setSequenceNo(cursor.getLong(offset + 4));
        entity.setRemark(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDiscussionId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RowDiscussionMapper entity, long rowId) {
        // Since _id is an INTEGER PRIMARY KEY, the row id SQLite returns for the insert equals
        // _id, and it is stored through setDiscussionId.
        entity.setDiscussionId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RowDiscussionMapper entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getDiscussionId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(RowDiscussionMapper entity) {
        // Unlike getKey, this throws NullPointerException when given a null entity.
        return entity.getDiscussionId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
