/*
 * Maps FileInvalid objects to rows of the file_invalid table through greenDAO's AbstractDao, keyed
 * by the PATH text column rather than by a generated row id. Writes go through bindValues, which
 * copies the path and timestamp into a prepared statement. Reads go through readKey and the two
 * readEntity methods, which take columns from a cursor starting at a caller-given offset. The
 * Properties ordinals, the CREATE TABLE column order, the bind indexes (ordinal plus one) and the
 * cursor offsets must stay aligned, so a column that is added or moved has to be changed in all of
 * them together.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.FileInvalid;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "file_invalid".
*/
public class RowFileInvalidDao extends AbstractDao<FileInvalid, String> {

    public static final String TABLENAME = "file_invalid";

    /**
     * Properties of entity FileInvalid.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks ordinal 0 as the primary key, so this column is read at cursor
         * offset 0 and bound at statement index 1.
         */
        public final static Property Path = new Property(0, String.class, "path", true, "PATH");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity passes whatever is
     * held here to each entity.
     */
    private DaoSession daoSession;

    public RowFileInvalidDao(DaoConfig config) {
        super(config);
    }

    public RowFileInvalidDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "file_invalid"
        // (...), so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"file_invalid\" (" + //
                "\"PATH\" TEXT PRIMARY KEY NOT NULL," + // 0: path
                "\"TIMESTAMP\" INTEGER NOT NULL);"); // 1: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"file_invalid\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileInvalid entity) {
        // Clearing first matters because prepared statements are reused between entities: without
        // it, a null path would leave the previous entity's path bound at index 1 instead of NULL.
        stmt.clearBindings();
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(1, path);
        }
        // The timestamp is a primitive long, so it is always bound, which matches its NOT NULL
        // column.
        stmt.bindLong(2, entity.getTimestamp());
    }

    /**
     * Same binding as the DatabaseStatement overload, applied to the raw Android statement type;
     * the two overloads must be changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FileInvalid entity) {
        stmt.clearBindings();
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(1, path);
        }
        stmt.bindLong(2, entity.getTimestamp());
    }

    @Override
    protected final void attachEntity(FileInvalid entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns begin in the row, so with offset 2 the key is
        // read from column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public FileInvalid readEntity(Cursor cursor, int offset) {
        FileInvalid entity = new FileInvalid( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // path
            cursor.getLong(offset + 1) // timestamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileInvalid entity, int offset) {
        // Refills an existing instance in place, reading the same columns in the same order as the
        // constructing overload.
        entity.setPath(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
    }

    @Override
    protected final String updateKeyAfterInsert(FileInvalid entity, long rowId) {
        // The rowId that SQLite returns is ignored because the key is the PATH text the caller
        // supplied, not a generated row id.
        return entity.getPath();
    }

    @Override
    public String getKey(FileInvalid entity) {
        if (entity != null) {
            return entity.getPath();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FileInvalid entity) {
        // Always throws, so code working with this entity cannot use hasKey to test whether a key
        // has been assigned.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
