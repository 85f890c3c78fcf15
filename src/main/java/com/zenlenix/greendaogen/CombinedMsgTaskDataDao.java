/*
 * Maps DialogMessage entities to rows of combined_msg_task_data for greenDAO. Column positions 0
 * to 9 are shared by Properties, createTable, the bindValues pair (as 1-based bind indices) and
 * the readEntity pair (as cursor offsets), so adding or reordering a column means changing all of
 * them together. The key is the entity's own id in the _id column, and attachEntity hands entities
 * the session held here.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.DialogMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "combined_msg_task_data".
*/
public class CombinedMsgTaskDataDao extends AbstractDao<DialogMessage, Long> {

    /**
     * The table name is also written literally in createTable and dropTable, so a rename must
     * touch all three.
     */
    public static final String TABLENAME = "combined_msg_task_data";

    /**
     * Properties of entity DialogMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A primitive long key in the _id column; it cannot be null, so every entity has a key, 0
         * included.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property DialogId = new Property(2, String.class, "dialogId", false, "DIALOG_ID");
        public final static Property MessageId = new Property(3, long.class, "messageId", false, "MESSAGE_ID");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property MessageTime = new Property(5, long.class, "messageTime", false, "MESSAGE_TIME");
        public final static Property UserId = new Property(6, long.class, "userId", false, "USER_ID");
        public final static Property Extra = new Property(7, String.class, "extra", false, "EXTRA");
        public final static Property State = new Property(8, int.class, "state", false, "STATE");
        public final static Property Count = new Property(9, int.class, "count", false, "COUNT");
    }

    /**
     * Stays null when the DAO is built with the one-argument constructor, and is then passed as
     * null to entity.attach.
     */
    private DaoSession daoSession;

    public CombinedMsgTaskDataDao(DaoConfig config) {
        super(config);
    }

    public CombinedMsgTaskDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false, creating an existing table fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NOT NULL marks the primitive properties; only the four TEXT columns can hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"combined_msg_task_data\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"DIALOG_ID\" TEXT," + // 2: dialogId
                "\"MESSAGE_ID\" INTEGER NOT NULL," + // 3: messageId
                "\"CONTENT\" TEXT," + // 4: content
                "\"MESSAGE_TIME\" INTEGER NOT NULL," + // 5: messageTime
                "\"USER_ID\" INTEGER NOT NULL," + // 6: userId
                "\"EXTRA\" TEXT," + // 7: extra
                "\"STATE\" INTEGER NOT NULL," + // 8: state
                "\"COUNT\" INTEGER NOT NULL);"); // 9: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"combined_msg_task_data\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DialogMessage entity) {
        // Needed because null strings are skipped rather than bound: a cleared slot binds as NULL,
        // while without clearing a reused statement would keep the previous entity's value in that
        // slot.
        stmt.clearBindings();
        // The bind index is the property ordinal plus one, e.g. Uuid with ordinal 1 binds at index
        // 2.
        stmt.bindLong(1, entity.getId());
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(3, dialogId);
        }
        stmt.bindLong(4, entity.getMessageId());
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getMessageTime());
        stmt.bindLong(7, entity.getUserId());
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(8, extra);
        }
        stmt.bindLong(9, entity.getState());
        stmt.bindLong(10, entity.getCount());
    }

    /**
     * Same bindings for the platform statement type; both overloads must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DialogMessage entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(3, dialogId);
        }
        stmt.bindLong(4, entity.getMessageId());
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getMessageTime());
        stmt.bindLong(7, entity.getUserId());
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(8, extra);
        }
        stmt.bindLong(9, entity.getState());
        stmt.bindLong(10, entity.getCount());
    }

    @Override
    protected final void attachEntity(DialogMessage entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, which is nonzero when
        // they follow other columns.
        return cursor.getLong(offset + 0);
    }

    @Override
    public DialogMessage readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 9. A null TEXT column becomes a null field, while NOT
        // NULL columns are read directly.
        DialogMessage entity = new DialogMessage( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // dialogId
            cursor.getLong(offset + 3), // messageId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.getLong(offset + 5), // messageTime
            cursor.getLong(offset + 6), // userId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // extra
            cursor.getInt(offset + 8), // state
            cursor.getInt(offset + 9) // count
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DialogMessage entity, int offset) {
        // Overwrites every field of an existing instance in place, in the same column order as the
        // constructor form.
        entity.setId(cursor.getLong(offset + 0));
        entity.setUuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDialogId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMessageId(cursor.getLong(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMessageTime(cursor.getLong(offset + 5));
        entity.setUserId(cursor.getLong(offset + 6));
        entity.setExtra(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setState(cursor.getInt(offset + 8));
        entity.setCount(cursor.getInt(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(DialogMessage entity, long rowId) {
        // rowId is ignored: _id is INTEGER PRIMARY KEY, which SQLite uses as the rowid, so the
        // inserted row already carries the entity's id.
        return entity.getId();
    }

    @Override
    public Long getKey(DialogMessage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DialogMessage entity) {
        // A primitive key is never absent, so this throws. AbstractDao.save relies on hasKey and
        // therefore fails for this entity, which leaves insert or update as the ways to store it.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
