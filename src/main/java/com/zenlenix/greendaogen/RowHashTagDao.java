/*
 * Maps RowHashTag objects to the hash_tag table, which has an auto-incremented TAG_ID key,
 * nullable GROUP_ID and NAME columns, and NOT NULL CREATE_TIME and COUNT columns. Statement
 * parameters are bound at ordinal + 1 and cursor values are read at offset + ordinal, matching the
 * createTable column order. updateKeyAfterInsert stores the new row id in tagId, and attachEntity
 * passes the DaoSession to each entity.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowHashTag;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "hash_tag".
*/
public class RowHashTagDao extends AbstractDao<RowHashTag, Long> {

    public static final String TABLENAME = "hash_tag";

    /**
     * Properties of entity RowHashTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a Long so that null marks an entity that has not been stored yet.
         */
        public final static Property TagId = new Property(0, Long.class, "tagId", true, "TAG_ID");
        /**
         * Long, not long, because GROUP_ID is nullable; a null groupId is left unbound and is
         * stored as NULL.
         */
        public final static Property GroupId = new Property(1, Long.class, "groupId", false, "GROUP_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * This constant, LastUsedTime, refers to entity field createTime and column CREATE_TIME,
         * so a query built with it filters on CREATE_TIME.
         */
        public final static Property LastUsedTime = new Property(3, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Count = new Property(4, int.class, "count", false, "COUNT");
    }

    /**
     * Assigned only by the two-argument constructor; otherwise null, and attachEntity passes that
     * null on.
     */
    private DaoSession daoSession;

    public RowHashTagDao(DaoConfig config) {
        super(config);
    }

    public RowHashTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order fixes the cursor positions, from TAG_ID at 0 through COUNT at 4.
        db.execSQL("CREATE TABLE " + constraint + "\"hash_tag\" (" + //
                "\"TAG_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: tagId
                "\"GROUP_ID\" INTEGER," + // 1: groupId
                "\"NAME\" TEXT," + // 2: name
                "\"CREATE_TIME\" INTEGER NOT NULL," + // 3: createTime
                "\"COUNT\" INTEGER NOT NULL);"); // 4: count
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"hash_tag\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowHashTag entity) {
        // Null fields are skipped rather than bound, so clearing first stops a value left from an
        // earlier entity from staying in that slot.
        stmt.clearBindings();
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(1, tagId);
        }
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(2, groupId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        // createTime and count are primitives in NOT NULL columns, so they are always bound.
        stmt.bindLong(4, entity.getCreateTime());
        stmt.bindLong(5, entity.getCount());
    }

    /**
     * Same binding as the DatabaseStatement overload, for Android's SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowHashTag entity) {
        stmt.clearBindings();
        Long tagId = entity.getTagId();
        if (tagId != null) {
            stmt.bindLong(1, tagId);
        }
        Long groupId = entity.getGroupId();
        if (groupId != null) {
            stmt.bindLong(2, groupId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getCreateTime());
        stmt.bindLong(5, entity.getCount());
    }

    /**
     * Runs the base class handling, then gives the entity this DAO's session.
     */
    @Override
    protected final void attachEntity(RowHashTag entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * With offset 0, the row (7, NULL, 'x', 100, 3) becomes tagId 7, groupId null, name "x",
     * createTime 100, count 3; the isNull checks are what turn NULL into null for the two Long
     * fields.
     */
    @Override
    public RowHashTag readEntity(Cursor cursor, int offset) {
        RowHashTag entity = new RowHashTag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // tagId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getLong(offset + 3), // createTime
            cursor.getInt(offset + 4) // count
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowHashTag entity, int offset) {
        entity.setTagId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.getLong(offset + 3));
        entity.setCount(cursor.getInt(offset + 4));
    }

    /**
     * Writes the row id SQLite assigned into tagId so that getKey and hasKey see the entity as
     * stored.
     */
    @Override
    protected final Long updateKeyAfterInsert(RowHashTag entity, long rowId) {
        entity.setTagId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RowHashTag entity) {
        if (entity != null) {
            return entity.getTagId();
        } else {
            return null;
        }
    }

    /**
     * Throws a NullPointerException for a null entity, unlike getKey.
     */
    @Override
    public boolean hasKey(RowHashTag entity) {
        return entity.getTagId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
