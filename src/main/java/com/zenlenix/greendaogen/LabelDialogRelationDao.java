/*
 * Maps LabelDialogRelation objects to rows of the label_dialog_relation table through greenDAO's
 * AbstractDao, keyed by the string dialogId. The static createTable and dropTable build and remove
 * the table. bindValues writes an entity into a prepared statement, and readKey and the two
 * readEntity methods turn a cursor row back into objects. The Properties ordinals, the CREATE
 * TABLE column order, the bind indexes and the cursor offsets all follow the same 0 to 2 sequence,
 * so adding or moving a column means editing each of them together. The key comes from the entity
 * rather than from SQLite, so an insert keeps it as given.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.LabelDialogRelation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "label_dialog_relation".
*/
public class LabelDialogRelationDao extends AbstractDao<LabelDialogRelation, String> {

    public static final String TABLENAME = "label_dialog_relation";

    /**
     * Properties of entity LabelDialogRelation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, property name, primary-key flag and column
         * name; ordinal 0 is the key and matches DIALOG_ID being the first column in createTable.
         */
        public final static Property DialogId = new Property(0, String.class, "dialogId", true, "DIALOG_ID");
        public final static Property LabelId = new Property(1, String.class, "labelId", false, "LABEL_ID");
        public final static Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
    }

    /**
     * Set only by the two-argument constructor; with the single-argument constructor it stays null
     * and attachEntity passes null to the entity.
     */
    private DaoSession daoSession;

    public LabelDialogRelationDao(DaoConfig config) {
        super(config);
    }

    public LabelDialogRelationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, execSQL fails when the table already exists, so setup code that
        // can run twice must pass true.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"label_dialog_relation\" (" + //
                "\"DIALOG_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: dialogId
                "\"LABEL_ID\" TEXT," + // 1: labelId
                "\"CREATE_TIME\" INTEGER NOT NULL);"); // 2: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"label_dialog_relation\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LabelDialogRelation entity) {
        // clearBindings resets every parameter to NULL, so a skipped null field is stored as NULL
        // instead of keeping a value from an earlier entity on a reused statement. A null dialogId
        // is left unbound, and the NOT NULL primary key then rejects the row.
        stmt.clearBindings();
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(1, dialogId);
        }
        String labelId = entity.getLabelId();
        if (labelId != null) {
            stmt.bindString(2, labelId);
        }
        // SQLite parameters are 1-based, so createTime, ordinal 2, goes to index 3; it is a
        // primitive long and is bound without a null check.
        stmt.bindLong(3, entity.getCreateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LabelDialogRelation entity) {
        stmt.clearBindings();
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(1, dialogId);
        }
        String labelId = entity.getLabelId();
        if (labelId != null) {
            stmt.bindString(2, labelId);
        }
        stmt.bindLong(3, entity.getCreateTime());
    }

    @Override
    protected final void attachEntity(LabelDialogRelation entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row; offset 0 reads
        // DIALOG_ID directly, and a joined query can place these columns further right.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public LabelDialogRelation readEntity(Cursor cursor, int offset) {
        LabelDialogRelation entity = new LabelDialogRelation( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // dialogId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // labelId
            cursor.getLong(offset + 2) // createTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LabelDialogRelation entity, int offset) {
        // Refreshes an existing instance in place using the same offsets as the constructing
        // readEntity, so a NULL column clears the field to null.
        entity.setDialogId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLabelId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
    }

    @Override
    protected final String updateKeyAfterInsert(LabelDialogRelation entity, long rowId) {
        // A TEXT primary key is not an alias for SQLite's rowid, so rowId is ignored and the key
        // stays the dialogId the entity already carries.
        return entity.getDialogId();
    }

    @Override
    public String getKey(LabelDialogRelation entity) {
        if (entity != null) {
            return entity.getDialogId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LabelDialogRelation entity) {
        // Every call throws, whatever the entity holds.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
