/*
 * Maps ReminderRow objects to the "reminder" table, which has no primary key column, so the DAO's
 * key type is Void. bindValues writes eight fields in column order, and readEntity reads them back
 * from a cursor, either into a new entity or into an existing one. readKey, getKey and
 * updateKeyAfterInsert all return null, so no row is identified by a key. Unlike the sibling DAOs,
 * it keeps no DaoSession reference and does not override attachEntity.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.ReminderRow;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "reminder".
*/
public class RowReminderDao extends AbstractDao<ReminderRow, Void> {

    public static final String TABLENAME = "reminder";

    /**
     * Properties of entity ReminderRow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The constant Remind_id refers to the TITLE column. Each ordinal is read at cursor offset
         * plus the ordinal and bound at the ordinal plus one.
         */
        public final static Property Remind_id = new Property(0, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property Repeating = new Property(2, boolean.class, "repeating", false, "REPEATING");
        public final static Property Done = new Property(3, boolean.class, "done", false, "DONE");
        /**
         * The four time properties back primitive longs; their columns are NOT NULL and always
         * bound.
         */
        public final static Property RemindAt = new Property(4, long.class, "remindAt", false, "REMIND_AT");
        public final static Property SnoozedUntil = new Property(5, long.class, "snoozedUntil", false, "SNOOZED_UNTIL");
        public final static Property CreatedAt = new Property(6, long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(7, long.class, "updatedAt", false, "UPDATED_AT");
    }

    public RowReminderDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session is passed only to the superclass; this class keeps no field for it.
     */
    public RowReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // There is no _id or other key column, so rows exist only under SQLite's implicit rowid,
        // which this DAO never reads.
        db.execSQL("CREATE TABLE " + constraint + "\"reminder\" (" + //
                "\"TITLE\" TEXT," + // 0: title
                "\"CONTENT\" TEXT," + // 1: content
                "\"REPEATING\" INTEGER NOT NULL," + // 2: repeating
                "\"DONE\" INTEGER NOT NULL," + // 3: done
                "\"REMIND_AT\" INTEGER NOT NULL," + // 4: remindAt
                "\"SNOOZED_UNTIL\" INTEGER NOT NULL," + // 5: snoozedUntil
                "\"CREATED_AT\" INTEGER NOT NULL," + // 6: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL);"); // 7: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"reminder\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReminderRow entity) {
        // Clearing first is what leaves TITLE or CONTENT NULL when the entity's value is null and
        // its bind below is skipped.
        stmt.clearBindings();
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(1, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        // Both booleans are stored as 1 or 0 in NOT NULL columns.
        stmt.bindLong(3, entity.getRepeating() ? 1L : 0L);
        stmt.bindLong(4, entity.getDone() ? 1L : 0L);
        // The four times are bound unconditionally, so any that was never set is stored as 0.
        stmt.bindLong(5, entity.getRemindAt());
        stmt.bindLong(6, entity.getSnoozedUntil());
        stmt.bindLong(7, entity.getCreatedAt());
        stmt.bindLong(8, entity.getUpdatedAt());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReminderRow entity) {
        // Same binding as the DatabaseStatement overload, for Android's own statement type; keep
        // the two in step.
        stmt.clearBindings();
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(1, title);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        stmt.bindLong(3, entity.getRepeating() ? 1L : 0L);
        stmt.bindLong(4, entity.getDone() ? 1L : 0L);
        stmt.bindLong(5, entity.getRemindAt());
        stmt.bindLong(6, entity.getSnoozedUntil());
        stmt.bindLong(7, entity.getCreatedAt());
        stmt.bindLong(8, entity.getUpdatedAt());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Always null whatever the cursor holds, because the table has no key column.
        return null;
    }

    @Override
    public ReminderRow readEntity(Cursor cursor, int offset) {
        // With offset 0 a row ("t", NULL, 1, 0, 100, 0, 50, 60) becomes title "t", content null,
        // repeating true, done false, remindAt 100, snoozedUntil 0, createdAt 50, updatedAt 60.
        ReminderRow entity = new ReminderRow( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // title
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.getShort(offset + 2) != 0, // repeating
            cursor.getShort(offset + 3) != 0, // done
            cursor.getLong(offset + 4), // remindAt
            cursor.getLong(offset + 5), // snoozedUntil
            cursor.getLong(offset + 6), // createdAt
            cursor.getLong(offset + 7) // updatedAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ReminderRow entity, int offset) {
        // Refills an existing instance with the same mapping as the constructor form, overwriting
        // all eight fields.
        entity.setTitle(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRepeating(cursor.getShort(offset + 2) != 0);
        entity.setDone(cursor.getShort(offset + 3) != 0);
        entity.setRemindAt(cursor.getLong(offset + 4));
        entity.setSnoozedUntil(cursor.getLong(offset + 5));
        entity.setCreatedAt(cursor.getLong(offset + 6));
        entity.setUpdatedAt(cursor.getLong(offset + 7));
    }

    @Override
    protected final Void updateKeyAfterInsert(ReminderRow entity, long rowId) {
        // The row id SQLite reports for the insert is dropped; nothing on the entity records it.
        return null;
    }

    @Override
    public Void getKey(ReminderRow entity) {
        // Returns null for every entity, including a null one.
        return null;
    }

    @Override
    public boolean hasKey(ReminderRow entity) {
        // TODO
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
