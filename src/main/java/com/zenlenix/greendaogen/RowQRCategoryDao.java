/*
 * Maps RowQRCategory entities to the qrcategory table, keyed by a caller-supplied text CATEGORY_ID
 * instead of a generated number. greenDAO uses bindValues for writes and readKey or readEntity for
 * reads. attachEntity gives each loaded or inserted entity this DAO's DaoSession, which the entity
 * needs in order to reach the session. Because the key is a string, updateKeyAfterInsert ignores
 * the SQLite row id and hasKey is not supported.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowQRCategory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "qrcategory".
*/
public class RowQRCategoryDao extends AbstractDao<RowQRCategory, String> {

    public static final String TABLENAME = "qrcategory";

    /**
     * Properties of entity RowQRCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a String supplied by the caller, not generated, so it must be set before the
         * entity is inserted.
         */
        public final static Property CategoryId = new Property(0, String.class, "categoryId", true, "CATEGORY_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The column is named ORDER, an SQL keyword, so it is always double-quoted in SQL here and
         * must be quoted in any raw SQL that uses it.
         */
        public final static Property Order = new Property(2, long.class, "order", false, "ORDER");
    }

    /**
     * Holds the session only when the two-argument constructor is used; otherwise it is null.
     */
    private DaoSession daoSession;

    public RowQRCategoryDao(DaoConfig config) {
        super(config);
    }

    public RowQRCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CATEGORY_ID is TEXT PRIMARY KEY NOT NULL, so inserting an entity whose categoryId is
        // null fails on the NOT NULL constraint, and a repeated id fails on the uniqueness of the
        // primary key.
        db.execSQL("CREATE TABLE " + constraint + "\"qrcategory\" (" + //
                "\"CATEGORY_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: categoryId
                "\"NAME\" TEXT," + // 1: name
                "\"ORDER\" INTEGER NOT NULL);"); // 2: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"qrcategory\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowQRCategory entity) {
        // Clearing first means a null categoryId or name is sent as NULL instead of an earlier
        // entity's value; for the key, that NULL is then rejected by the schema.
        stmt.clearBindings();
        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(1, categoryId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // order is a primitive long and is always bound at index 3, the position of the ORDER
        // column.
        stmt.bindLong(3, entity.getOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowQRCategory entity) {
        // A copy of the DatabaseStatement overload for Android's native statement type; keep the
        // two the same.
        stmt.clearBindings();
        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(1, categoryId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getOrder());
    }

    @Override
    protected final void attachEntity(RowQRCategory entity) {
        super.attachEntity(entity);
        // Gives the entity the saved session, after the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The text key is read from the first column of this entity's block in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public RowQRCategory readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+2. For example, with offset 0, name is column 1 and order
        // is column 2.
        RowQRCategory entity = new RowQRCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // categoryId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getLong(offset + 2) // order
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowQRCategory entity, int offset) {
        // Refreshes every field of an existing instance from the current cursor row.
        entity.setCategoryId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOrder(cursor.getLong(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(RowQRCategory entity, long rowId) {
        // The key is already the categoryId the caller gave, so the row id SQLite returns is not
        // used and the entity is not changed.
        return entity.getCategoryId();
    }

    @Override
    public String getKey(RowQRCategory entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getCategoryId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowQRCategory entity) {
        // A String key gives no way to tell an inserted entity from a new one, so this always
        // throws; code that calls hasKey for this type must not be used.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true, so update works on categories.
        return true;
    }

}
