/*
 * Maps RowUserRemark objects to rows of the user_remark table for greenDAO's AbstractDao, which
 * calls these methods. createTable and dropTable run the schema SQL, bindValues writes an entity
 * into an insert or update statement, readKey and readEntity rebuild objects from cursor rows, and
 * updateKeyAfterInsert copies the generated row id back. The Property ordinals, the CREATE TABLE
 * column order, the 1-based bind indexes and the cursor offsets must all line up, so a column
 * change touches each of them.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowUserRemark;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "user_remark".
*/
public class RowUserRemarkDao extends AbstractDao<RowUserRemark, Long> {

    public static final String TABLENAME = "user_remark";

    /**
     * Properties of entity RowUserRemark.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal 0 is this column's position in the table and its cursor offset in
         * readEntity, and the true flag marks it as the primary key.
         */
        public final static Property RemarkId = new Property(0, Long.class, "remarkId", true, "REMARK_ID");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property Remark = new Property(2, String.class, "remark", false, "REMARK");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * the entity.
     */
    private DaoSession daoSession;

    public RowUserRemarkDao(DaoConfig config) {
        super(config);
    }

    public RowUserRemarkDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"user_remark\" (" + //
                "\"REMARK_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: remarkId
                "\"USER_ID\" INTEGER NOT NULL," + // 1: userId
                "\"REMARK\" TEXT);"); // 2: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_remark\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowUserRemark entity) {
        // Statements are reused, and a null field below binds nothing, so without the clear the
        // previous entity's value would stay in that slot instead of NULL.
        stmt.clearBindings();
        Long remarkId = entity.getRemarkId();
        if (remarkId != null) {
            // A null id leaves parameter 1 as NULL, which lets SQLite's AUTOINCREMENT pick the
            // next id on insert.
            stmt.bindLong(1, remarkId);
        }
        stmt.bindLong(2, entity.getUserId());
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowUserRemark entity) {
        stmt.clearBindings();
        Long remarkId = entity.getRemarkId();
        if (remarkId != null) {
            stmt.bindLong(1, remarkId);
        }
        stmt.bindLong(2, entity.getUserId());
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(3, remark);
        }
    }

    @Override
    protected final void attachEntity(RowUserRemark entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row, which is not 0 when
        // the row also holds other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RowUserRemark readEntity(Cursor cursor, int offset) {
        RowUserRemark entity = new RowUserRemark( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // remarkId
            cursor.getLong(offset + 1), // userId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // remark
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowUserRemark entity, int offset) {
        entity.setRemarkId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setRemark(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(RowUserRemark entity, long rowId) {
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so the insert's rowId is the new
        // remarkId; e.g. when the highest id ever used is 41, the entity gets remarkId 42.
        entity.setRemarkId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RowUserRemark entity) {
        if (entity != null) {
            return entity.getRemarkId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowUserRemark entity) {
        // Only a null remarkId counts as having no key.
        return entity.getRemarkId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
