/*
 * Maps the NonShowMsgDeletedUser entity, an id, an account string and a deletedAt long, to the
 * SQLite table non_show_msg_deleted_user. greenDAO drives it: bindValues writes an entity into an
 * insert or update statement, readKey and readEntity turn cursor rows back into entities, and
 * updateKeyAfterInsert stores the generated id. All of these depend on the column order that
 * createTable sets up, with _id first, then ACCOUNT, then DELETED_AT.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.NonShowMsgDeletedUser;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "non_show_msg_deleted_user".
*/
public class RowNonShowMsgDeletedUserDao extends AbstractDao<NonShowMsgDeletedUser, Long> {

    public static final String TABLENAME = "non_show_msg_deleted_user";

    /**
     * Properties of entity NonShowMsgDeletedUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Account = new Property(1, String.class, "account", false, "ACCOUNT");
        /**
         * deletedAt is a primitive long, so its column is NOT NULL and it is read back without a
         * null check.
         */
        public final static Property DeletedAt = new Property(2, long.class, "deletedAt", false, "DELETED_AT");
    }

    public RowNonShowMsgDeletedUserDao(DaoConfig config) {
        super(config);
    }

    public RowNonShowMsgDeletedUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating the table a second time throws a SQL error instead of
        // being skipped.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"non_show_msg_deleted_user\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"ACCOUNT\" TEXT," + // 1: account
                "\"DELETED_AT\" INTEGER NOT NULL);"); // 2: deletedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"non_show_msg_deleted_user\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NonShowMsgDeletedUser entity) {
        // Clearing first makes any parameter left unbound below (a null id or account) NULL in the
        // statement instead of a value from an earlier call.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving id unbound on a new entity lets the AUTOINCREMENT key be generated; a set id is
        // inserted or matched as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String account = entity.getAccount();
        // A null account is stored as NULL because the ACCOUNT column has no NOT NULL constraint.
        if (account != null) {
            stmt.bindString(2, account);
        }
        stmt.bindLong(3, entity.getDeletedAt());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NonShowMsgDeletedUser entity) {
        // Same bindings as the overload above, at indices 1 to 3 matching the column order; the
        // two must stay identical.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String account = entity.getAccount();
        if (account != null) {
            stmt.bindString(2, account);
        }
        stmt.bindLong(3, entity.getDeletedAt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, found at offset within a row that may
        // hold more columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public NonShowMsgDeletedUser readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset, offset+1 and offset+2. With offset 0, account
        // is column 1 and deletedAt is column 2.
        NonShowMsgDeletedUser entity = new NonShowMsgDeletedUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // account
            cursor.getLong(offset + 2) // deletedAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NonShowMsgDeletedUser entity, int offset) {
        // Refreshes an entity that already exists, field by field, using the same column positions
        // as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeletedAt(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(NonShowMsgDeletedUser entity, long rowId) {
        // The row id SQLite returns after the insert is the new _id value, so it is written back
        // into the entity and also returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NonShowMsgDeletedUser entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NonShowMsgDeletedUser entity) {
        // A non-null id marks an entity that already has a row, or at least an assigned key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows update calls on this entity type.
        return true;
    }

}
