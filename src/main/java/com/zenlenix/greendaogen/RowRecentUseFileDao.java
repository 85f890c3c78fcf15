/*
 * Persists RecentUseFile objects, each a path plus a last-used time, in the "recent_use_file"
 * table through greenDAO's AbstractDao. bindValues writes the three fields in column order, and
 * readEntity either builds a new entity or refills an existing one from a cursor.
 * updateKeyAfterInsert stores the SQLite-assigned id back on the entity, so the entity has a key
 * once the insert is done. Entities passed through attachEntity are attached to the DaoSession
 * given to the constructor.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RecentUseFile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "recent_use_file".
*/
public class RowRecentUseFileDao extends AbstractDao<RecentUseFile, Long> {

    public static final String TABLENAME = "recent_use_file";

    /**
     * Properties of entity RecentUseFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The constants FilePath and LastUseTime refer to the PATH and LAST_USED columns, so
         * queries built from them use those columns.
         */
        public final static Property FilePath = new Property(1, String.class, "path", false, "PATH");
        public final static Property LastUseTime = new Property(2, long.class, "lastUsed", false, "LAST_USED");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes that null
     * to the entity.
     */
    private DaoSession daoSession;

    public RowRecentUseFileDao(DaoConfig config) {
        super(config);
    }

    public RowRecentUseFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // LAST_USED is NOT NULL because it backs a primitive long that is always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"recent_use_file\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"PATH\" TEXT," + // 1: path
                "\"LAST_USED\" INTEGER NOT NULL);"); // 2: lastUsed
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"recent_use_file\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecentUseFile entity) {
        // The statement is reused, so clearing is what leaves PATH NULL for an entity whose path
        // is null instead of keeping the previous value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        // Bound unconditionally, so an unset lastUsed is stored as 0.
        stmt.bindLong(3, entity.getLastUsed());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecentUseFile entity) {
        // Same binding as the DatabaseStatement overload, for Android's own statement type; keep
        // the two in step.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
        stmt.bindLong(3, entity.getLastUsed());
    }

    @Override
    protected final void attachEntity(RecentUseFile entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RecentUseFile readEntity(Cursor cursor, int offset) {
        // With offset 0 a row (5, NULL, 1000) becomes id 5, path null, lastUsed 1000.
        RecentUseFile entity = new RecentUseFile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
            cursor.getLong(offset + 2) // lastUsed
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RecentUseFile entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastUsed(cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(RecentUseFile entity, long rowId) {
        // rowId is the id SQLite assigned during the insert; storing it makes hasKey true
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RecentUseFile entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecentUseFile entity) {
        // Expects a non-null entity; a new RecentUseFile reports false until an insert has set its
        // id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
