/*
 * Maps OldReportBean objects to rows of the "screen_lock_log" SQLite table through greenDAO's
 * AbstractDao, which calls these overrides when it loads, inserts and updates entities. The
 * readEntity and readKey methods turn cursor columns into entity fields, the bindValues methods
 * fill statement parameters, and updateKeyAfterInsert stores the new row id on the entity. All of
 * them use one column order, the one declared in Properties and createTable, so the five columns
 * must stay aligned everywhere. The DaoSession given to the constructor is kept and handed to each
 * entity in attachEntity.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.OldReportBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RowOldReportBeanDao extends AbstractDao<OldReportBean, Long> {

    public static final String TABLENAME = "screen_lock_log";

    /**
     * Properties of entity OldReportBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column position: readEntity reads position n at
         * cursor offset + n, and bindValues binds it at parameter n + 1, so reordering these means
         * changing both methods.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property SystemTime = new Property(1, long.class, "systemTime", false, "SYSTEM_TIME");
        public final static Property LockResult = new Property(2, int.class, "lockResult", false, "LOCK_RESULT");
        public final static Property LockBy = new Property(3, int.class, "lockBy", false, "LOCK_BY");
        public final static Property Originate = new Property(4, String.class, "originate", false, "ORIGINATE");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;


    public RowOldReportBeanDao(DaoConfig config) {
        super(config);
    }
    
    public RowOldReportBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so running
        // it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"screen_lock_log\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL ," + // 0: id
                "\"SYSTEM_TIME\" INTEGER NOT NULL ," + // 1: systemTime
                "\"LOCK_RESULT\" INTEGER NOT NULL ," + // 2: lockResult
                "\"LOCK_BY\" INTEGER NOT NULL ," + // 3: lockBy
                "\"ORIGINATE\" TEXT);"); // 4: originate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite reports an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"screen_lock_log\"";
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(OldReportBean entity) {
        super.attachEntity(entity);
        // Runs after the base attach, so the entity gets this DAO's stored session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(OldReportBean entity) {
        if(entity != null) {
            return entity.getReportId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(OldReportBean entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override    
    protected final Long updateKeyAfterInsert(OldReportBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY column SQLite's rowid is the _id value, so this gives the
        // in-memory entity its database key.
        entity.setReportId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity be read from a cursor whose columns start after other tables'
        // columns, as in a joined query.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OldReportBean readEntity(Cursor cursor, int offset) {
        // Only ORIGINATE may hold NULL, so it alone is null-checked; the NOT NULL columns are read
        // directly.
        OldReportBean entity = new OldReportBean(
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // systemTime
            cursor.getInt(offset + 2), // lockResult
            cursor.getInt(offset + 3), // lockBy
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // originate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OldReportBean entity, int offset) {
        // Refreshes an existing instance in place, using the same column order as the constructor
        // path above.
        entity.setReportId(cursor.getLong(offset + 0));
        entity.setUpdateTime(cursor.getLong(offset + 1));
        entity.setStatus(cursor.getInt(offset + 2));
        entity.setCount(cursor.getInt(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, OldReportBean entity) {
        // A reused statement keeps earlier bindings, so without clearing them an entity with null
        // content would be stored with the previous entity's text.
        stmt.clearBindings();
 
        // Parameter indexes start at 1, so index n holds column n - 1; here 1 is _id.
        stmt.bindLong(1, entity.getReportId());
        stmt.bindLong(2, entity.getUpdateTime());
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getCount());
 
        String content = entity.getContent();
        // A null content leaves parameter 5 unbound, and SQLite stores NULL.
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, OldReportBean entity) {
        // Mirrors the DatabaseStatement variant for Android's own statement type, so both must
        // bind the same columns in the same order.
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getReportId());
        stmt.bindLong(2, entity.getUpdateTime());
        stmt.bindLong(3, entity.getStatus());
        stmt.bindLong(4, entity.getCount());
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

}
