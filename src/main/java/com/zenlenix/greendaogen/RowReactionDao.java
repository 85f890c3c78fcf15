/*
 * Maps Reaction objects to rows of the "reaction" table for greenDAO's AbstractDao, which calls
 * these overrides when it writes and loads entities. Writing goes through bindValues, which turns
 * the five fields into statement parameters in table column order. Reading goes through
 * readEntity, which pulls the same five columns back from a cursor starting at a given column
 * offset. After an insert the SQLite-assigned row id is copied into the entity, and entities
 * passed through attachEntity are attached to the DaoSession given to the constructor.
 * createTable, Properties, the bind indices and the cursor offsets must all stay in step.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.Reaction;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "reaction".
*/
public class RowReactionDao extends AbstractDao<Reaction, Long> {

    public static final String TABLENAME = "reaction";

    /**
     * Properties of entity Reaction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 match the column order in createTable and the cursor offsets in
         * readEntity, and each bind index is the ordinal plus one. The constant RowId refers to
         * the REACTION column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RowId = new Property(1, String.class, "reaction", false, "REACTION");
        public final static Property Selected = new Property(2, boolean.class, "selected", false, "SELECTED");
        public final static Property Extra = new Property(3, byte[].class, "extra", false, "EXTRA");
        public final static Property SenderId = new Property(4, String.class, "senderId", false, "SENDER_ID");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes that null
     * to the entity.
     */
    private DaoSession daoSession;

    public RowReactionDao(DaoConfig config) {
        super(config);
    }

    public RowReactionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, running this on a database that already has the table does nothing
        // instead of failing with an SQLite error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is an INTEGER PRIMARY KEY, so inserting with a null id lets SQLite choose the next
        // row id, and AUTOINCREMENT keeps ids of deleted rows from being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"reaction\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"REACTION\" TEXT," + // 1: reaction
                "\"SELECTED\" INTEGER NOT NULL," + // 2: selected
                "\"EXTRA\" BLOB," + // 3: extra
                "\"SENDER_ID\" TEXT);"); // 4: senderId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"reaction\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Reaction entity) {
        // The statement is reused across entities and a null field simply skips its bind, so
        // clearing first is what makes that column NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String reaction = entity.getReaction();
        if (reaction != null) {
            stmt.bindString(2, reaction);
        }
        // SELECTED is NOT NULL, so the boolean is always bound, as 1 or 0.
        stmt.bindLong(3, entity.isSelected() ? 1L : 0L);
        byte[] extra = entity.getExtra();
        if (extra != null) {
            stmt.bindBlob(4, extra);
        }
        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(5, senderId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Reaction entity) {
        // Same binding as the DatabaseStatement overload, for Android's own statement type; a
        // change to one must be made to the other.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String reaction = entity.getReaction();
        if (reaction != null) {
            stmt.bindString(2, reaction);
        }
        stmt.bindLong(3, entity.isSelected() ? 1L : 0L);
        byte[] extra = entity.getExtra();
        if (extra != null) {
            stmt.bindBlob(4, extra);
        }
        String senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindString(5, senderId);
        }
    }

    @Override
    protected final void attachEntity(Reaction entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so with offset 2 the key is
        // read from column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Reaction readEntity(Cursor cursor, int offset) {
        // Reads offset+0 through offset+4; with offset 0 a row (7, "x", 1, NULL, "s") becomes id
        // 7, reaction "x", selected true, extra null, senderId "s". Nullable columns are checked
        // with isNull first so SQL NULL becomes Java null.
        Reaction entity = new Reaction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // reaction
            cursor.getShort(offset + 2) != 0, // selected
            cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3), // extra
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // senderId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Reaction entity, int offset) {
        // Refills an existing instance with the same mapping as the constructor form, overwriting
        // every field including the id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReaction(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSelected(cursor.getShort(offset + 2) != 0);
        entity.setExtra(cursor.isNull(offset + 3) ? null : cursor.getBlob(offset + 3));
        entity.setSenderId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(Reaction entity, long rowId) {
        // rowId is the id SQLite assigned during the insert; storing it makes hasKey true
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Reaction entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Reaction entity) {
        // Expects a non-null entity; a new Reaction reports false until an insert has set its id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
