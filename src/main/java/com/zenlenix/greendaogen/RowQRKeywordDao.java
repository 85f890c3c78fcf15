/*
 * Maps RowQRKeyword entities to the qrkeyword table. Each row has a caller-supplied text
 * KEYWORD_ID key and a CATEGORY_ID that links it to a category. Beside the usual greenDAO bind and
 * read hooks, this DAO builds a shared query the first time it is needed and reuses it to list a
 * category's keywords sorted by ORDER. Entities it attaches receive this DAO's DaoSession. As in
 * the other DAOs, the column order in createTable must match the Property ordinals, the bind
 * indices and the cursor offsets.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowQRKeyword;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "qrkeyword".
*/
public class RowQRKeywordDao extends AbstractDao<RowQRKeyword, String> {

    public static final String TABLENAME = "qrkeyword";

    /**
     * Properties of entity RowQRKeyword.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property KeywordId = new Property(0, String.class, "keywordId", true, "KEYWORD_ID");
        /**
         * The foreign value used by _queryRowQRCategory_KeywordList to find the keywords of one
         * category.
         */
        public final static Property CategoryId = new Property(1, String.class, "categoryId", false, "CATEGORY_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Order = new Property(3, long.class, "order", false, "ORDER");
    }

    /**
     * Set only when the DAO is built with a session; with the one-argument constructor it is null.
     */
    private DaoSession daoSession;

    public RowQRKeywordDao(DaoConfig config) {
        super(config);
    }

    public RowQRKeywordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // KEYWORD_ID must be non-null and unique, while CATEGORY_ID may be NULL, leaving a keyword
        // in no category.
        db.execSQL("CREATE TABLE " + constraint + "\"qrkeyword\" (" + //
                "\"KEYWORD_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: keywordId
                "\"CATEGORY_ID\" TEXT," + // 1: categoryId
                "\"NAME\" TEXT," + // 2: name
                "\"ORDER\" INTEGER NOT NULL);"); // 3: order
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"qrkeyword\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowQRKeyword entity) {
        // Clears old values so that any of the three string fields that is null is written as
        // NULL.
        stmt.clearBindings();
        String keywordId = entity.getKeywordId();
        if (keywordId != null) {
            stmt.bindString(1, keywordId);
        }
        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(2, categoryId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        // ORDER is the fourth column, so it is bound at index 4 and always set because order is a
        // primitive.
        stmt.bindLong(4, entity.getOrder());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowQRKeyword entity) {
        // The same four bindings for Android's SQLiteStatement; it must match the overload above.
        stmt.clearBindings();
        String keywordId = entity.getKeywordId();
        if (keywordId != null) {
            stmt.bindString(1, keywordId);
        }
        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(2, categoryId);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindLong(4, entity.getOrder());
    }

    @Override
    protected final void attachEntity(RowQRKeyword entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's saved session after the base class attach.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The text key comes from the column at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public RowQRKeyword readEntity(Cursor cursor, int offset) {
        // Three nullable text columns, then the NOT NULL order. With offset 0, categoryId is
        // column 1 and order is column 3.
        RowQRKeyword entity = new RowQRKeyword( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // keywordId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // categoryId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getLong(offset + 3) // order
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowQRKeyword entity, int offset) {
        // Copies all four columns into an existing instance, so a cached entity can be refreshed
        // in place.
        entity.setKeywordId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCategoryId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrder(cursor.getLong(offset + 3));
    }

    @Override
    protected final String updateKeyAfterInsert(RowQRKeyword entity, long rowId) {
        // The caller-supplied keywordId is the key, so the row id SQLite returns is ignored.
        return entity.getKeywordId();
    }

    @Override
    public String getKey(RowQRKeyword entity) {
        if (entity != null) {
            return entity.getKeywordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowQRKeyword entity) {
        // Throws every time, because a String key gives no way to tell whether the entity has been
        // inserted.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Built lazily under the DAO's lock and then shared; each call uses a copy for its own thread.
     */
    private Query<RowQRKeyword> rowQRCategory_KeywordListQuery;

    /** Internal query to resolve the "keywordList" to-many relationship of RowQRCategory. */
    public List<RowQRKeyword> _queryRowQRCategory_KeywordList(String categoryId) {
        // The lock makes sure that two threads calling at the same time build the shared query
        // only once.
        synchronized (this) {
            if (rowQRCategory_KeywordListQuery == null) {
                QueryBuilder<RowQRKeyword> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real categoryId is supplied on each call
                // through setParameter.
                queryBuilder.where(Properties.CategoryId.eq(null));
                // T is the alias the query builder gives this table, and ORDER is quoted because
                // it is a keyword. Keywords come back with the lowest order first.
                queryBuilder.orderRaw("T.'ORDER' ASC");
                rowQRCategory_KeywordListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy of the query for this thread, so setting its parameter
        // does not affect other threads using the shared query.
        Query<RowQRKeyword> query = rowQRCategory_KeywordListQuery.forCurrentThread();
        query.setParameter(0, categoryId);
        return query.list();
    }

}
