/*
 * Maps PreKeyRecord2 objects to the four-column SQLite table "prekey" for greenDAO's AbstractDao.
 * Values are bound in column order: the autoincrement _id, a unique PRE_KEY_ID text taken from
 * getName, the RECORD blob from getData and the REMARK text from getExtra. Both readEntity forms
 * read the same columns back, starting at a cursor offset. The row id SQLite assigns on insert is
 * written back with setId, and getKey and hasKey then report it.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.PreKeyRecord2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "prekey".
 */
public class RowPreKeyDao extends AbstractDao<PreKeyRecord2, Long> {

    public static final String TABLENAME = "prekey";

    /**
     * Properties of entity PreKeyRecord2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PreKeyId = new Property(1, String.class, "preKeyId", false, "PRE_KEY_ID");
        public final static Property Record = new Property(2, byte[].class, "record", false, "RECORD");
        public final static Property Remark = new Property(3, String.class, "remark", false, "REMARK");
    }


    /**
     * Only the two-argument constructor sets this field. Otherwise it stays null and attachEntity
     * passes null to each entity.
     */
    private DaoSession daoSession;


    public RowPreKeyDao(DaoConfig config) {
        super(config);
    }
    
    public RowPreKeyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PRE_KEY_ID is UNIQUE, so inserting a second row with the same non-null name fails. Every
        // column except _id may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"prekey\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PRE_KEY_ID\" TEXT UNIQUE ," + // 1: preKeyId
                "\"RECORD\" BLOB," + // 2: record
                "\"REMARK\" TEXT);"); // 3: remark
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table removes every stored record. ifExists only suppresses the error when
        // the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"prekey\"";
        db.execSQL(sql);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PreKeyRecord2 entity) {
        // Clearing sets all four parameters to NULL. A null field skipped below is then stored as
        // NULL rather than the value bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns one on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String preKeyId = entity.getName();
        if (preKeyId != null) {
            stmt.bindString(2, preKeyId);
        }
 
        byte[] record = entity.getData();
        if (record != null) {
            stmt.bindBlob(3, record);
        }
 
        String remark = entity.getExtra();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
    }

    /**
     * This overload is the DatabaseStatement form of the binding above. Both must bind the same
     * getters to the same parameter numbers.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, PreKeyRecord2 entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String preKeyId = entity.getName();
        if (preKeyId != null) {
            stmt.bindString(2, preKeyId);
        }
 
        byte[] record = entity.getData();
        if (record != null) {
            stmt.bindBlob(3, record);
        }
 
        String remark = entity.getExtra();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
    }

    @Override
    protected final void attachEntity(PreKeyRecord2 entity) {
        super.attachEntity(entity);
        // Hands this DAO's session to the entity after the base class has attached it.
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public PreKeyRecord2 readEntity(Cursor cursor, int offset) {
        // Columns are read from offset onward in ordinal order. With offset 2, for example, the
        // name comes from column 3 and the record blob from column 4. NULL columns become null
        // fields.
        PreKeyRecord2 entity = new PreKeyRecord2(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // preKeyId
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // record
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // remark
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PreKeyRecord2 entity, int offset) {
        // Overwrites every field of the existing object, setting a field to null where its column
        // is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setData(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setExtra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PreKeyRecord2 entity, long rowId) {
        // Copies the generated row id into the entity so later updates and deletes target the
        // inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(PreKeyRecord2 entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PreKeyRecord2 entity) {
        // True once the entity has an id, either from a load or from updateKeyAfterInsert.
        return entity.getId() != null;
    }

}
