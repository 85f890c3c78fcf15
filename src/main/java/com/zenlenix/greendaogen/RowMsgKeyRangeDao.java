/*
 * Maps the MsgKeyRange entity to the SQLite table msg_key_range for greenDAO, which calls this
 * DAO's hooks when it inserts, loads or updates rows. createTable and dropTable manage the schema.
 * The two bindValues overloads write an entity's fields into a prepared statement, and the
 * readEntity methods rebuild or refresh an entity from a cursor row. Column positions must agree
 * in all of these: the Properties ordinals, the CREATE TABLE column order, the 1-based bind
 * indices and the cursor offsets. After an insert, updateKeyAfterInsert copies the generated row
 * id back into the entity.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.MsgKeyRange;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "msg_key_range".
*/
public class RowMsgKeyRangeDao extends AbstractDao<MsgKeyRange, Long> {

    public static final String TABLENAME = "msg_key_range";

    /**
     * Properties of entity MsgKeyRange.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes its ordinal (the column's position in the table), Java type, field
         * name, a primary-key flag and the column name; queries use these constants to refer to
         * columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DialogId = new Property(1, String.class, "dialogId", false, "DIALOG_ID");
        public final static Property KeyVer = new Property(2, long.class, "keyVer", false, "KEY_VER");
        public final static Property BeginMsgId = new Property(3, long.class, "beginMsgId", false, "BEGIN_MSG_ID");
        public final static Property EndMsgId = new Property(4, long.class, "endMsgId", false, "END_MSG_ID");
    }

    public RowMsgKeyRangeDao(DaoConfig config) {
        super(config);
    }

    public RowMsgKeyRangeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // A true flag adds IF NOT EXISTS, so calling this on a database that already has the table
        // is harmless; with false, a second call fails because the table exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here fixes the positions that bindValues, readKey and readEntity rely
        // on; if you reorder or insert a column, change all of them and the Property ordinals
        // together.
        db.execSQL("CREATE TABLE " + constraint + "\"msg_key_range\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"DIALOG_ID\" TEXT," + // 1: dialogId
                "\"KEY_VER\" INTEGER NOT NULL," + // 2: keyVer
                "\"BEGIN_MSG_ID\" INTEGER NOT NULL," + // 3: beginMsgId
                "\"END_MSG_ID\" INTEGER NOT NULL);"); // 4: endMsgId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"msg_key_range\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MsgKeyRange entity) {
        // The same compiled statement is reused for many entities, so old bindings are cleared
        // first; a null field that is skipped below is then bound as SQL NULL instead of keeping
        // the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays NULL, so SQLite's AUTOINCREMENT chooses the next key; a non-null id is
        // written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(2, dialogId);
        }
        // The three long fields are primitives and cannot be null, which fits their NOT NULL
        // columns, so they are bound every time.
        stmt.bindLong(3, entity.getKeyVer());
        stmt.bindLong(4, entity.getBeginMsgId());
        stmt.bindLong(5, entity.getEndMsgId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MsgKeyRange entity) {
        // Has the same body as the DatabaseStatement overload, but binds against Android's
        // SQLiteStatement directly; change both together.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(2, dialogId);
        }
        stmt.bindLong(3, entity.getKeyVer());
        stmt.bindLong(4, entity.getBeginMsgId());
        stmt.bindLong(5, entity.getEndMsgId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the same code works
        // when the row also holds other tables' columns. With offset 0, the key is column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MsgKeyRange readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+4 in table order. For example, with offset 5, keyVer
        // comes from column 7. Nullable columns get an isNull check; the NOT NULL integer columns
        // are read directly.
        MsgKeyRange entity = new MsgKeyRange( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dialogId
            cursor.getLong(offset + 2), // keyVer
            cursor.getLong(offset + 3), // beginMsgId
            cursor.getLong(offset + 4) // endMsgId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MsgKeyRange entity, int offset) {
        // Overwrites every field of an existing entity from the row, so an instance that is
        // already cached can be refreshed in place without making a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setKeyVer(cursor.getLong(offset + 2));
        entity.setBeginMsgId(cursor.getLong(offset + 3));
        entity.setEndMsgId(cursor.getLong(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(MsgKeyRange entity, long rowId) {
        // SQLite's rowid is the INTEGER PRIMARY KEY _id, so the value the insert returned is the
        // entity's new id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MsgKeyRange entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MsgKeyRange entity) {
        // A null id means the entity has not been inserted yet, which lets insert-or-update logic
        // choose between the two.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets update and refresh work on entities of this type.
        return true;
    }

}
