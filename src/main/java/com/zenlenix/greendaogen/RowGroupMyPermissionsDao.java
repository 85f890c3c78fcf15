/*
 * Maps GroupMyPermissionsRow objects to the group_my_permissions table, in which every column is
 * NOT NULL and the key is a primitive long supplied by the caller rather than assigned by SQLite.
 * createTable, bindValues and readEntity all follow the Properties ordinal order, with parameter
 * index = ordinal + 1 and cursor position = offset + ordinal. The enabled flag is stored as an
 * INTEGER 1 or 0. This DAO keeps no DaoSession field and does not override attachEntity.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.GroupMyPermissionsRow;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "group_my_permissions".
*/
public class RowGroupMyPermissionsDao extends AbstractDao<GroupMyPermissionsRow, Long> {

    public static final String TABLENAME = "group_my_permissions";

    /**
     * Properties of entity GroupMyPermissionsRow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Primitive long key: an unset id binds as 0 rather than NULL, so every row needs its own
         * id, and a second row with the same id conflicts with the INTEGER PRIMARY KEY.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Role = new Property(1, int.class, "role", false, "ROLE");
        public final static Property ExpireAt = new Property(2, long.class, "expireAt", false, "EXPIRE_AT");
        /**
         * Stored as INTEGER; bindValues writes 1 for true and 0 for false, and readEntity treats
         * any nonzero value as true.
         */
        public final static Property Enabled = new Property(3, boolean.class, "enabled", false, "ENABLED");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property CreatedAt = new Property(5, long.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(6, long.class, "updatedAt", false, "UPDATED_AT");
    }

    public RowGroupMyPermissionsDao(DaoConfig config) {
        super(config);
    }

    public RowGroupMyPermissionsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"group_my_permissions\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL," + // 0: id
                "\"ROLE\" INTEGER NOT NULL," + // 1: role
                "\"EXPIRE_AT\" INTEGER NOT NULL," + // 2: expireAt
                "\"ENABLED\" INTEGER NOT NULL," + // 3: enabled
                "\"STATUS\" INTEGER NOT NULL," + // 4: status
                "\"CREATED_AT\" INTEGER NOT NULL," + // 5: createdAt
                "\"UPDATED_AT\" INTEGER NOT NULL);"); // 6: updatedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"group_my_permissions\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMyPermissionsRow entity) {
        stmt.clearBindings();
        // The id is always bound, so an entity left at id 0 is written with key 0 instead of
        // receiving a generated key.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getRole());
        stmt.bindLong(3, entity.getExpireAt());
        // true becomes 1 and false becomes 0, because the column is an INTEGER.
        stmt.bindLong(4, entity.getEnabled() ? 1L : 0L);
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getCreatedAt());
        stmt.bindLong(7, entity.getUpdatedAt());
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; keep both in step when
     * columns change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMyPermissionsRow entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getRole());
        stmt.bindLong(3, entity.getExpireAt());
        stmt.bindLong(4, entity.getEnabled() ? 1L : 0L);
        stmt.bindLong(5, entity.getStatus());
        stmt.bindLong(6, entity.getCreatedAt());
        stmt.bindLong(7, entity.getUpdatedAt());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is needed because the key column is NOT NULL; the primitive value is
        // returned boxed as a Long.
        return cursor.getLong(offset + 0);
    }

    /**
     * Reads seven columns starting at offset. cursor.getShort(offset + 3) != 0 turns the stored
     * flag back into a boolean, so 1 gives true and 0 gives false.
     */
    @Override
    public GroupMyPermissionsRow readEntity(Cursor cursor, int offset) {
        GroupMyPermissionsRow entity = new GroupMyPermissionsRow( //
            cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // role
            cursor.getLong(offset + 2), // expireAt
            cursor.getShort(offset + 3) != 0, // enabled
            cursor.getInt(offset + 4), // status
            cursor.getLong(offset + 5), // createdAt
            cursor.getLong(offset + 6) // updatedAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupMyPermissionsRow entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setRole(cursor.getInt(offset + 1));
        entity.setExpireAt(cursor.getLong(offset + 2));
        entity.setEnabled(cursor.getShort(offset + 3) != 0);
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setCreatedAt(cursor.getLong(offset + 5));
        entity.setUpdatedAt(cursor.getLong(offset + 6));
    }

    /**
     * The rowId argument is not used, and the key stays the id the entity already had; for a
     * column declared INTEGER PRIMARY KEY, SQLite's row id equals that bound id.
     */
    @Override
    protected final Long updateKeyAfterInsert(GroupMyPermissionsRow entity, long rowId) {
        return entity.getId();
    }

    @Override
    public Long getKey(GroupMyPermissionsRow entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * A primitive key has no unset state to detect, so this does not answer and throws
     * UnsupportedOperationException for every entity.
     */
    @Override
    public boolean hasKey(GroupMyPermissionsRow entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
