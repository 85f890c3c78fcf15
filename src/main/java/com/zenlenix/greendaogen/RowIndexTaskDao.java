/*
 * Maps RowIndexTask objects to the index_task table through greenDAO's AbstractDao, keyed by a
 * nullable Long taskId. The static createTable and dropTable methods manage the schema. bindValues
 * writes an entity into a statement, and readKey and readEntity rebuild it from a cursor row.
 * After an insert, updateKeyAfterInsert copies the generated row id into taskId, and attachEntity
 * links each loaded or inserted entity to the session stored by the two-argument constructor.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowIndexTask;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "index_task".
*/
public class RowIndexTaskDao extends AbstractDao<RowIndexTask, Long> {

    public static final String TABLENAME = "index_task";

    /**
     * Properties of entity RowIndexTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * These ordinals set the column order shared by createTable, the bind indexes (ordinal
         * plus one) and the cursor offsets.
         */
        public final static Property TaskId = new Property(0, Long.class, "taskId", true, "TASK_ID");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property UpdateTime = new Property(2, long.class, "updateTime", false, "UPDATE_TIME");
    }

    /**
     * This field stays null unless the two-argument constructor supplied a session.
     */
    private DaoSession daoSession;

    public RowIndexTaskDao(DaoConfig config) {
        super(config);
    }

    public RowIndexTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // PATH may be NULL, matching the String field, while UPDATE_TIME is NOT NULL for the
        // primitive long.
        db.execSQL("CREATE TABLE " + constraint + "\"index_task\" (" + //
                "\"TASK_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: taskId
                "\"PATH\" TEXT," + // 1: path
                "\"UPDATE_TIME\" INTEGER NOT NULL);"); // 2: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"index_task\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowIndexTask entity) {
        // Clearing first stops a value bound for the previous entity from staying at index 1 or 2
        // when this entity's taskId or path is null.
        stmt.clearBindings();
        Long taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindLong(1, taskId);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        // updateTime is bound in every case, since as a primitive it cannot be null.
        stmt.bindLong(3, entity.getUpdateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowIndexTask entity) {
        // This overload must bind the same indexes as the DatabaseStatement overload above.
        stmt.clearBindings();
        Long taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindLong(1, taskId);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        stmt.bindLong(3, entity.getUpdateTime());
    }

    @Override
    protected final void attachEntity(RowIndexTask entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when the key column is NULL, so an unsaved key reads back as null rather
        // than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RowIndexTask readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+2. With offset 0, a row (7, 'a', 100) yields taskId
        // 7, path "a" and updateTime 100.
        RowIndexTask entity = new RowIndexTask( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // taskId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
            cursor.getLong(offset + 2) // updateTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowIndexTask entity, int offset) {
        // Refills an existing object from the cursor in the same column order as the constructor
        // call above.
        entity.setTaskId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUpdateTime(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(RowIndexTask entity, long rowId) {
        // Gives the entity the key SQLite generated for it; for example, rowId 12 sets taskId to
        // 12.
        entity.setTaskId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RowIndexTask entity) {
        if (entity != null) {
            return entity.getTaskId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowIndexTask entity) {
        // Reports whether the entity already has a key. The entity must not be null here, unlike
        // in getKey.
        return entity.getTaskId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
