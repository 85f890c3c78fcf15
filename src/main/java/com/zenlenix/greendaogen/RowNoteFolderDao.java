/*
 * Maps RowNoteFolder objects to rows of notebook_folder through greenDAO's AbstractDao, with the
 * Properties ordinals, the createTable column order, the 1-based bind indexes and the cursor
 * offsets all lining up. The key is a String stored in FOLDER_ID, a TEXT PRIMARY KEY NOT NULL, so
 * it has to be set on the entity before insert. For that reason updateKeyAfterInsert returns the
 * existing key unchanged instead of taking the row id. The session given to the two-argument
 * constructor is passed to every entity in attachEntity.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowNoteFolder;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "notebook_folder".
*/
public class RowNoteFolderDao extends AbstractDao<RowNoteFolder, String> {

    /**
     * Table name; createTable and dropTable repeat it literally, so a rename has to touch them as
     * well.
     */
    public static final String TABLENAME = "notebook_folder";

    /**
     * Properties of entity RowNoteFolder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, stored in FOLDER_ID and bound at index 1. The int and long
         * properties map to NOT NULL columns, and the String ones allow NULL.
         */
        public final static Property FolderID = new Property(0, String.class, "folderID", true, "FOLDER_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Color = new Property(2, int.class, "color", false, "COLOR");
        public final static Property Pinned = new Property(3, int.class, "pinned", false, "PINNED");
        public final static Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public final static Property ModifyTime = new Property(5, long.class, "modifyTime", false, "MODIFY_TIME");
        public final static Property ParentId = new Property(6, String.class, "parentId", false, "PARENT_ID");
        public final static Property Creator = new Property(7, int.class, "creator", false, "CREATOR");
    }

    /**
     * Session passed to each entity in attachEntity; it stays null when the one-argument
     * constructor is used.
     */
    private DaoSession daoSession;


    public RowNoteFolderDao(DaoConfig config) {
        super(config);
    }
    
    public RowNoteFolderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key is TEXT PRIMARY KEY NOT NULL, so a row inserted with a null key is rejected
        // rather than given a generated one; column order must match the ordinals above.
        db.execSQL("CREATE TABLE " + constraint + "\"notebook_folder\" (" +
                "\"FOLDER_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: folderID
                "\"NAME\" TEXT," + // 1: name
                "\"COLOR\" INTEGER NOT NULL ," + // 2: color
                "\"PINNED\" INTEGER NOT NULL ," + // 3: pinned
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 4: createTime
                "\"MODIFY_TIME\" INTEGER NOT NULL ," + // 5: modifyTime
                "\"PARENT_ID\" TEXT," + // 6: parentId
                "\"CREATOR\" INTEGER NOT NULL );"); // 7: creator
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"notebook_folder\"";
        db.execSQL(sql);
    }

    /**
     * Binds eight slots in column order. Only FOLDER_ID, NAME and PARENT_ID can be null; they are
     * then left unbound, which the clearBindings call turns into NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RowNoteFolder entity) {
        stmt.clearBindings();
 
        // getUuid supplies the FOLDER_ID key; if it is null, slot 1 becomes NULL and the NOT NULL
        // constraint makes an insert fail.
        String folderID = entity.getUuid();
        if (folderID != null) {
            stmt.bindString(1, folderID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Slots 3 to 6 fill COLOR, PINNED, CREATE_TIME and MODIFY_TIME from primitive getters,
        // with no null check.
        stmt.bindLong(3, entity.getSortOrder());
        stmt.bindLong(4, entity.getNoteCount());
        stmt.bindLong(5, entity.getCreateTime());
        stmt.bindLong(6, entity.getUpdateTime());
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(7, parentId);
        }
        stmt.bindLong(8, entity.getFlags());
    }

    /**
     * Mirrors the DatabaseStatement overload for a raw SQLiteStatement; keep the two identical
     * when a column changes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowNoteFolder entity) {
        stmt.clearBindings();
 
        String folderID = entity.getUuid();
        if (folderID != null) {
            stmt.bindString(1, folderID);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getSortOrder());
        stmt.bindLong(4, entity.getNoteCount());
        stmt.bindLong(5, entity.getCreateTime());
        stmt.bindLong(6, entity.getUpdateTime());
 
        String parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindString(7, parentId);
        }
        stmt.bindLong(8, entity.getFlags());
    }

    @Override
    protected final void attachEntity(RowNoteFolder entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /**
     * Reads the String key at offset + 0, returning null for NULL.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * Builds a RowNoteFolder from the eight columns starting at offset, reading nullable strings
     * through isNull and numbers directly.
     */
    @Override
    public RowNoteFolder readEntity(Cursor cursor, int offset) {
        RowNoteFolder entity = new RowNoteFolder(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // folderID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getInt(offset + 2), // color
            cursor.getInt(offset + 3), // pinned
            cursor.getLong(offset + 4), // createTime
            cursor.getLong(offset + 5), // modifyTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // parentId
            cursor.getInt(offset + 7) // creator
        );
        return entity;
    }
     
    /**
     * Overwrites an existing entity's fields in place, in the same column order as the constructor
     * call in the other overload.
     */
    @Override
    public void readEntity(Cursor cursor, RowNoteFolder entity, int offset) {
        entity.setUuid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortOrder(cursor.getInt(offset + 2));
        entity.setNoteCount(cursor.getInt(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
        entity.setUpdateTime(cursor.getLong(offset + 5));
        entity.setParentId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFlags(cursor.getInt(offset + 7));
     }
    
    /**
     * The row id is ignored: the key is the caller-supplied text in FOLDER_ID, so the entity is
     * left as is and its uuid is returned.
     */
    @Override
    protected final String updateKeyAfterInsert(RowNoteFolder entity, long rowId) {
        return entity.getUuid();
    }
    
    @Override
    public String getKey(RowNoteFolder entity) {
        if(entity != null) {
            return entity.getUuid();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity; returns true once a uuid is set, which must be so before an
     * insert can succeed.
     */
    @Override
    public boolean hasKey(RowNoteFolder entity) {
        return entity.getUuid() != null;
    }

    /**
     * Lets the base class refresh folders in place with the three-argument readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
