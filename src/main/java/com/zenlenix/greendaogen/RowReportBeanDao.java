/*
 * Stores RowReportBean objects in the "report_bean" table through greenDAO's AbstractDao. Unlike
 * the sibling DAOs, the key REPORT_ID is not generated by SQLite. It comes from the entity and is
 * always bound, so the caller sets it before insert. bindValues writes six fields in column order,
 * readEntity reads them back from a cursor at an offset, and updateKeyAfterInsert returns the
 * entity's own reportId. Entities passed through attachEntity are attached to the DaoSession given
 * to the constructor.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowReportBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "report_bean".
*/
public class RowReportBeanDao extends AbstractDao<RowReportBean, Long> {

    public static final String TABLENAME = "report_bean";

    /**
     * Properties of entity RowReportBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The constant Timestamp refers to the REPORT_ID primary key column, and IsUpload below
         * refers to HANDLED, so queries built from them use those columns.
         */
        public final static Property Timestamp = new Property(0, long.class, "reportId", true, "REPORT_ID");
        public final static Property ReportType = new Property(1, int.class, "reportType", false, "REPORT_TYPE");
        public final static Property Reason = new Property(2, String.class, "reason", false, "REASON");
        public final static Property Extra = new Property(3, String.class, "extra", false, "EXTRA");
        public final static Property ImageUrl = new Property(4, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property IsUpload = new Property(5, boolean.class, "handled", false, "HANDLED");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes that null
     * to the entity.
     */
    private DaoSession daoSession;

    public RowReportBeanDao(DaoConfig config) {
        super(config);
    }

    public RowReportBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // REPORT_ID is an INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases SQLite's rowid.
        // Inserting a second entity with the same reportId fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"report_bean\" (" + //
                "\"REPORT_ID\" INTEGER PRIMARY KEY NOT NULL," + // 0: reportId
                "\"REPORT_TYPE\" INTEGER NOT NULL," + // 1: reportType
                "\"REASON\" TEXT," + // 2: reason
                "\"EXTRA\" TEXT," + // 3: extra
                "\"IMAGE_URL\" TEXT," + // 4: imageUrl
                "\"HANDLED\" INTEGER NOT NULL);"); // 5: handled
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"report_bean\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowReportBean entity) {
        stmt.clearBindings();
        // Bound as a primitive, so a reportId left at 0 is stored as key 0.
        stmt.bindLong(1, entity.getReportId());
        // reportType is a primitive int, stored in a NOT NULL column and always bound.
        stmt.bindLong(2, entity.getReportType());
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(3, reason);
        }
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(4, extra);
        }
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
        // The boolean is stored as 1 or 0 in the NOT NULL HANDLED column.
        stmt.bindLong(6, entity.getHandled() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowReportBean entity) {
        // Same binding as the DatabaseStatement overload, for Android's own statement type; keep
        // the two in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getReportId());
        stmt.bindLong(2, entity.getReportType());
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(3, reason);
        }
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(4, extra);
        }
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(5, imageUrl);
        }
        stmt.bindLong(6, entity.getHandled() ? 1L : 0L);
    }

    @Override
    protected final void attachEntity(RowReportBean entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed because REPORT_ID is NOT NULL; the key is the first of this
        // entity's columns in the cursor.
        return cursor.getLong(offset + 0);
    }

    @Override
    public RowReportBean readEntity(Cursor cursor, int offset) {
        // With offset 0 a row (17, 2, "r", NULL, NULL, 1) becomes reportId 17, reportType 2,
        // reason "r", extra null, imageUrl null, handled true.
        RowReportBean entity = new RowReportBean( //
            cursor.getLong(offset + 0), // reportId
            cursor.getInt(offset + 1), // reportType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // reason
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // extra
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // imageUrl
            cursor.getShort(offset + 5) != 0 // handled
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RowReportBean entity, int offset) {
        // Refills an existing instance, overwriting all six fields including the key.
        entity.setReportId(cursor.getLong(offset + 0));
        entity.setReportType(cursor.getInt(offset + 1));
        entity.setReason(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExtra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImageUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHandled(cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(RowReportBean entity, long rowId) {
        // rowId is not used. Because REPORT_ID aliases the rowid, the row id SQLite reports equals
        // the reportId that was bound, so returning the entity's value gives the same key.
        return entity.getReportId();
    }

    @Override
    public Long getKey(RowReportBean entity) {
        if (entity != null) {
            // Returns null only for a null entity; otherwise the primitive reportId is boxed, so a
            // loaded or unsaved entity both yield a number.
            return entity.getReportId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowReportBean entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
