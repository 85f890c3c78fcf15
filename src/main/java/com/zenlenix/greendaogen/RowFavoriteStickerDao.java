/*
 * Maps RowFavoriteSticker objects to rows of the FavoriteSticker SQLite table and back, for
 * greenDAO's AbstractDao, keyed by a nullable Long id. createTable and dropTable manage the
 * schema. The base class calls bindValues to fill insert and update statements, and readKey and
 * the two readEntity methods to turn cursor rows into objects. It calls updateKeyAfterInsert,
 * getKey and hasKey to track the row id. Column position is the shared contract: the Properties
 * ordinals, the CREATE TABLE column order, the bind slots (ordinal plus one) and the cursor
 * offsets all follow the same order of 19 columns, so a column added or moved must change in every
 * place at once.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowFavoriteSticker;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FavoriteSticker".
*/
public class RowFavoriteStickerDao extends AbstractDao<RowFavoriteSticker, Long> {

    /**
     * createTable and dropTable spell FavoriteSticker literally, so renaming this constant alone
     * does not rename the table in the SQL.
     */
    public static final String TABLENAME = "FavoriteSticker";

    /**
     * Properties of entity RowFavoriteSticker.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the column's position in the table and in the cursor, so Id at 0 is the
         * only key and PId at 1 is read from offset + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PId = new Property(1, long.class, "pId", false, "P_ID");
        public final static Property FileId = new Property(2, String.class, "fileId", false, "FILE_ID");
        public final static Property FileType = new Property(3, String.class, "fileType", false, "FILE_TYPE");
        public final static Property FileDecryptKey = new Property(4, String.class, "fileDecryptKey", false, "FILE_DECRYPT_KEY");
        public final static Property ThumId = new Property(5, String.class, "thumId", false, "THUM_ID");
        public final static Property Shortcut = new Property(6, String.class, "shortcut", false, "SHORTCUT");
        /**
         * The int and long properties match INTEGER NOT NULL columns, which is why the readers
         * fetch them with no isNull check; the String properties map to nullable TEXT columns.
         */
        public final static Property W = new Property(7, int.class, "w", false, "W");
        public final static Property H = new Property(8, int.class, "h", false, "H");
        public final static Property Size = new Property(9, int.class, "size", false, "SIZE");
        public final static Property Hint = new Property(10, String.class, "hint", false, "HINT");
        public final static Property AnimFileId = new Property(11, String.class, "animFileId", false, "ANIM_FILE_ID");
        public final static Property AnimAesKey = new Property(12, String.class, "animAesKey", false, "ANIM_AES_KEY");
        public final static Property AnimW = new Property(13, int.class, "animW", false, "ANIM_W");
        public final static Property AnimH = new Property(14, int.class, "animH", false, "ANIM_H");
        public final static Property AnimSize = new Property(15, int.class, "animSize", false, "ANIM_SIZE");
        public final static Property AnimFileType = new Property(16, String.class, "animFileType", false, "ANIM_FILE_TYPE");
        public final static Property UploadUserId = new Property(17, int.class, "uploadUserId", false, "UPLOAD_USER_ID");
        public final static Property Version = new Property(18, int.class, "version", false, "VERSION");
    }

    /**
     * Only the two-argument constructor assigns this; with the one-argument constructor it stays
     * null, and attachEntity hands that null to each entity.
     */
    private DaoSession daoSession;


    public RowFavoriteStickerDao(DaoConfig config) {
        super(config);
    }
    
    public RowFavoriteStickerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, running this against a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT on _id makes SQLite assign a new id, larger than any used before in this
        // table, whenever an insert leaves _id NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"FavoriteSticker\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"P_ID\" INTEGER NOT NULL ," + // 1: pId
                "\"FILE_ID\" TEXT," + // 2: fileId
                "\"FILE_TYPE\" TEXT," + // 3: fileType
                "\"FILE_DECRYPT_KEY\" TEXT," + // 4: fileDecryptKey
                "\"THUM_ID\" TEXT," + // 5: thumId
                "\"SHORTCUT\" TEXT," + // 6: shortcut
                "\"W\" INTEGER NOT NULL ," + // 7: w
                "\"H\" INTEGER NOT NULL ," + // 8: h
                "\"SIZE\" INTEGER NOT NULL ," + // 9: size
                "\"HINT\" TEXT," + // 10: hint
                "\"ANIM_FILE_ID\" TEXT," + // 11: animFileId
                "\"ANIM_AES_KEY\" TEXT," + // 12: animAesKey
                "\"ANIM_W\" INTEGER NOT NULL ," + // 13: animW
                "\"ANIM_H\" INTEGER NOT NULL ," + // 14: animH
                "\"ANIM_SIZE\" INTEGER NOT NULL ," + // 15: animSize
                "\"ANIM_FILE_TYPE\" TEXT," + // 16: animFileType
                "\"UPLOAD_USER_ID\" INTEGER NOT NULL ," + // 17: uploadUserId
                "\"VERSION\" INTEGER NOT NULL );"); // 18: version
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the statement fails when the table is absent; true turns that case
        // into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FavoriteSticker\"";
        db.execSQL(sql);
    }

    /**
     * The base class uses whichever bindValues overload fits the statement it holds, so this one
     * and the SQLiteStatement twin below must bind identical slots. Slot n holds the column with
     * ordinal n - 1; for example, version (ordinal 18) goes to slot 19.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RowFavoriteSticker entity) {
        // Statements are reused across entities, so clearing first makes each skipped bind below
        // mean NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so on insert SQLite picks the id, and updateKeyAfterInsert
        // copies it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPId());
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(3, fileId);
        }
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(4, fileType);
        }
 
        String fileDecryptKey = entity.getFileDecryptKey();
        if (fileDecryptKey != null) {
            stmt.bindString(5, fileDecryptKey);
        }
 
        String thumId = entity.getThumId();
        if (thumId != null) {
            stmt.bindString(6, thumId);
        }
 
        String shortcut = entity.getShortcut();
        if (shortcut != null) {
            stmt.bindString(7, shortcut);
        }
        // Primitive getters cannot return null, so these bind unconditionally; int values widen to
        // long without loss.
        stmt.bindLong(8, entity.getW());
        stmt.bindLong(9, entity.getH());
        stmt.bindLong(10, entity.getSize());
 
        String hint = entity.getHint();
        if (hint != null) {
            stmt.bindString(11, hint);
        }
 
        String animFileId = entity.getAnimFileId();
        if (animFileId != null) {
            stmt.bindString(12, animFileId);
        }
 
        String animAesKey = entity.getAnimAesKey();
        if (animAesKey != null) {
            stmt.bindString(13, animAesKey);
        }
        stmt.bindLong(14, entity.getAnimW());
        stmt.bindLong(15, entity.getAnimH());
        stmt.bindLong(16, entity.getAnimSize());
 
        String animFileType = entity.getAnimFileType();
        if (animFileType != null) {
            stmt.bindString(17, animFileType);
        }
        stmt.bindLong(18, entity.getUploadUserId());
        stmt.bindLong(19, entity.getVersion());
    }

    /**
     * Must stay in step, slot for slot, with the DatabaseStatement overload above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowFavoriteSticker entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPId());
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(3, fileId);
        }
 
        String fileType = entity.getFileType();
        if (fileType != null) {
            stmt.bindString(4, fileType);
        }
 
        String fileDecryptKey = entity.getFileDecryptKey();
        if (fileDecryptKey != null) {
            stmt.bindString(5, fileDecryptKey);
        }
 
        String thumId = entity.getThumId();
        if (thumId != null) {
            stmt.bindString(6, thumId);
        }
 
        String shortcut = entity.getShortcut();
        if (shortcut != null) {
            stmt.bindString(7, shortcut);
        }
        stmt.bindLong(8, entity.getW());
        stmt.bindLong(9, entity.getH());
        stmt.bindLong(10, entity.getSize());
 
        String hint = entity.getHint();
        if (hint != null) {
            stmt.bindString(11, hint);
        }
 
        String animFileId = entity.getAnimFileId();
        if (animFileId != null) {
            stmt.bindString(12, animFileId);
        }
 
        String animAesKey = entity.getAnimAesKey();
        if (animAesKey != null) {
            stmt.bindString(13, animAesKey);
        }
        stmt.bindLong(14, entity.getAnimW());
        stmt.bindLong(15, entity.getAnimH());
        stmt.bindLong(16, entity.getAnimSize());
 
        String animFileType = entity.getAnimFileType();
        if (animFileType != null) {
            stmt.bindString(17, animFileType);
        }
        stmt.bindLong(18, entity.getUploadUserId());
        stmt.bindLong(19, entity.getVersion());
    }

    /**
     * The base class calls this for entities it loads or inserts. After the base step, the entity
     * receives this DAO's session, which is null if the one-argument constructor was used.
     */
    @Override
    protected final void attachEntity(RowFavoriteSticker entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * offset is the cursor index of this entity's first column, nonzero when other columns come
     * ahead of these in the row. The key is at offset + 0 and comes back null when _id is NULL.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RowFavoriteSticker readEntity(Cursor cursor, int offset) {
        // Builds a new entity through its all-fields constructor, so the argument order here must
        // match that constructor's parameter order. For example, with offset 19, _id is read from
        // column 19 and version from column 37.
        RowFavoriteSticker entity = new RowFavoriteSticker( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // pId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileDecryptKey
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // thumId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // shortcut
            cursor.getInt(offset + 7), // w
            cursor.getInt(offset + 8), // h
            cursor.getInt(offset + 9), // size
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // hint
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // animFileId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // animAesKey
            cursor.getInt(offset + 13), // animW
            cursor.getInt(offset + 14), // animH
            cursor.getInt(offset + 15), // animSize
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // animFileType
            cursor.getInt(offset + 17), // uploadUserId
            cursor.getInt(offset + 18) // version
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RowFavoriteSticker entity, int offset) {
        // Overwrites every field of an existing entity in place from the row: nullable columns may
        // become null, and NOT NULL columns are read directly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPId(cursor.getLong(offset + 1));
        entity.setFileId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileDecryptKey(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setThumId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setShortcut(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setW(cursor.getInt(offset + 7));
        entity.setH(cursor.getInt(offset + 8));
        entity.setSize(cursor.getInt(offset + 9));
        entity.setHint(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAnimFileId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAnimAesKey(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAnimW(cursor.getInt(offset + 13));
        entity.setAnimH(cursor.getInt(offset + 14));
        entity.setAnimSize(cursor.getInt(offset + 15));
        entity.setAnimFileType(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setUploadUserId(cursor.getInt(offset + 17));
        entity.setVersion(cursor.getInt(offset + 18));
     }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(RowFavoriteSticker entity, long rowId) {
        // rowId is the id SQLite reports for the inserted row, which for an INTEGER PRIMARY KEY
        // column is the _id itself; writing it back makes hasKey return true afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RowFavoriteSticker entity) {
        // Answers null for a null entity, whereas hasKey below calls getId directly and needs a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(RowFavoriteSticker entity) {
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run update and refresh operations on this entity
        // type.
        return true;
    }
    
}
