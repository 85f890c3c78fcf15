/*
 * Maps QrReplyMessage entities, made of an autoincrement id, a keywordId and a nullable integer
 * type, to the qrreply_msg table. greenDAO uses bindValues and the read methods for writes and
 * loads, and stores the generated id through updateKeyAfterInsert. Attached entities receive this
 * DAO's DaoSession. _queryRowQRKeyword_ReplyList returns every reply whose KEYWORD_ID matches a
 * given keyword, using one shared query that is built on first use and copied for each thread.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.QrReplyMessage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "qrreply_msg".
*/
public class RowQRReplyMsgDao extends AbstractDao<QrReplyMessage, Long> {

    public static final String TABLENAME = "qrreply_msg";

    /**
     * Properties of entity QrReplyMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property KeywordId = new Property(1, String.class, "keywordId", false, "KEYWORD_ID");
        /**
         * This constant is named ReplyId, but it describes the entity's "type" field and the TYPE
         * column, so use it when filtering on type.
         */
        public final static Property ReplyId = new Property(2, Integer.class, "type", false, "TYPE");
    }

    /**
     * Non-null only when the two-argument constructor supplied a session.
     */
    private DaoSession daoSession;

    public RowQRReplyMsgDao(DaoConfig config) {
        super(config);
    }

    public RowQRReplyMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // TYPE has no NOT NULL constraint because type is a boxed Integer, and a null type is
        // stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"qrreply_msg\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"KEYWORD_ID\" TEXT," + // 1: keywordId
                "\"TYPE\" INTEGER);"); // 2: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"qrreply_msg\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, QrReplyMessage entity) {
        // Clearing first makes any null id, keywordId or type become NULL for this execution of
        // the reused statement.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id lets AUTOINCREMENT assign the next key when the row is inserted.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String keywordId = entity.getKeywordId();
        if (keywordId != null) {
            stmt.bindString(2, keywordId);
        }
        Integer type = entity.getType();
        // The Integer is unboxed and widened to long only when it is non-null; otherwise index 3
        // stays NULL.
        if (type != null) {
            stmt.bindLong(3, type);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, QrReplyMessage entity) {
        // The same bindings as above for Android's own statement class; the two must not differ.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String keywordId = entity.getKeywordId();
        if (keywordId != null) {
            stmt.bindString(2, keywordId);
        }
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(3, type);
        }
    }

    @Override
    protected final void attachEntity(QrReplyMessage entity) {
        super.attachEntity(entity);
        // Gives the entity the saved session after the base class has attached it.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public QrReplyMessage readEntity(Cursor cursor, int offset) {
        // All three columns are nullable, so each one is checked with isNull. For example, a NULL
        // TYPE at offset+2 gives a null type instead of 0.
        QrReplyMessage entity = new QrReplyMessage( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // keywordId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, QrReplyMessage entity, int offset) {
        // Refreshes an existing instance from the row with the same null checks as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKeywordId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(QrReplyMessage entity, long rowId) {
        // The returned row id equals the new _id, so it is written into the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(QrReplyMessage entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(QrReplyMessage entity) {
        // true once the entity has an id, either set by the caller or after an insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    private Query<QrReplyMessage> rowQRKeyword_ReplyListQuery;

    /** Internal query to resolve the "replyList" to-many relationship of RowQRKeyword. */
    public List<QrReplyMessage> _queryRowQRKeyword_ReplyList(String keywordId) {
        // The first caller builds the shared query under the DAO's lock, and later callers reuse
        // it.
        synchronized (this) {
            if (rowQRKeyword_ReplyListQuery == null) {
                QueryBuilder<QrReplyMessage> queryBuilder = queryBuilder();
                // eq(null) creates parameter 0, which is filled on each call. There is no ORDER
                // BY, so SQLite does not guarantee the order of the returned rows.
                queryBuilder.where(Properties.KeywordId.eq(null));
                rowQRKeyword_ReplyListQuery = queryBuilder.build();
            }
        }
        // The query copy for this thread keeps concurrent callers from overwriting each other's
        // keywordId.
        Query<QrReplyMessage> query = rowQRKeyword_ReplyListQuery.forCurrentThread();
        // For example, keywordId "k1" returns the rows WHERE KEYWORD_ID = 'k1'. A null keywordId
        // returns an empty list, because = NULL never matches in SQL.
        query.setParameter(0, keywordId);
        return query.list();
    }

}
