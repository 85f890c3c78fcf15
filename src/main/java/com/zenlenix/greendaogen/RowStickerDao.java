/*
 * Maps StickerRow objects to the SQLite table sticker through greenDAO's AbstractDao, keyed by a
 * Long in _id. The bindValues overloads write eighteen fields to statement positions 1 to 18, and
 * the readEntity overloads read them back from cursor offset plus 0 to 17, in the order used by
 * Properties and the CREATE TABLE text. The AnimatedSticker field has no SQLite type, so
 * stickerConverter turns it into a String for the STICKER column and back again on read. After an
 * insert the generated row id becomes the entity's id, and attachEntity passes the entity the
 * DaoSession given to the two-argument constructor.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.StickerRow;
import com.zenlenix.database.AnimatedSticker;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "sticker".
*/
public class RowStickerDao extends AbstractDao<StickerRow, Long> {

    /**
     * The same name appears literally in createTable and dropTable, so all three must change
     * together.
     */
    public static final String TABLENAME = "sticker";

    /**
     * Properties of entity StickerRow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index is the column position shared by binding (index plus one) and reading (offset plus
         * index). Constant names follow the code as written: PId describes CREATED_AT and FileId
         * describes URL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property PId = new Property(2, long.class, "createdAt", false, "CREATED_AT");
        public final static Property FileId = new Property(3, String.class, "url", false, "URL");
        public final static Property ThumbnailUrl = new Property(4, String.class, "thumbnailUrl", false, "THUMBNAIL_URL");
        public final static Property PreviewUrl = new Property(5, String.class, "previewUrl", false, "PREVIEW_URL");
        public final static Property Md5 = new Property(6, String.class, "md5", false, "MD5");
        public final static Property Path = new Property(7, String.class, "path", false, "PATH");
        public final static Property UpdatedAt = new Property(8, long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property SyncedAt = new Property(9, long.class, "syncedAt", false, "SYNCED_AT");
        public final static Property Type = new Property(10, String.class, "type", false, "TYPE");
        public final static Property Width = new Property(11, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(12, int.class, "height", false, "HEIGHT");
        public final static Property Animated = new Property(13, boolean.class, "animated", false, "ANIMATED");
        public final static Property FrameCount = new Property(14, int.class, "frameCount", false, "FRAME_COUNT");
        public final static Property Format = new Property(15, String.class, "format", false, "FORMAT");
        public final static Property Sticker = new Property(16, String.class, "sticker", false, "STICKER");
        public final static Property Data = new Property(17, byte[].class, "data", false, "DATA");
    }

    /**
     * A single converter instance per DAO handles both directions for the STICKER column, so
     * stored text must be something convertToEntityProperty can read back.
     */
    private final StickerRow.StickerConverter stickerConverter = new StickerRow.StickerConverter();
    /**
     * Set only by the two-argument constructor and passed to entities in attachEntity; with the
     * one-argument constructor it is null.
     */
    private DaoSession daoSession;

    public RowStickerDao(DaoConfig config) {
        super(config);
    }

    public RowStickerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The timestamps, width, height, animated and frameCount back primitives and are NOT NULL,
        // so the readers fetch them without isNull. Every TEXT column, STICKER and DATA may be
        // NULL. _id is the SQLite row id and is generated when an insert leaves it NULL. IF NOT
        // EXISTS is added only for ifNotExists true.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"sticker\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CREATED_AT\" INTEGER NOT NULL," + // 2: createdAt
                "\"URL\" TEXT," + // 3: url
                "\"THUMBNAIL_URL\" TEXT," + // 4: thumbnailUrl
                "\"PREVIEW_URL\" TEXT," + // 5: previewUrl
                "\"MD5\" TEXT," + // 6: md5
                "\"PATH\" TEXT," + // 7: path
                "\"UPDATED_AT\" INTEGER NOT NULL," + // 8: updatedAt
                "\"SYNCED_AT\" INTEGER NOT NULL," + // 9: syncedAt
                "\"TYPE\" TEXT," + // 10: type
                "\"WIDTH\" INTEGER NOT NULL," + // 11: width
                "\"HEIGHT\" INTEGER NOT NULL," + // 12: height
                "\"ANIMATED\" INTEGER NOT NULL," + // 13: animated
                "\"FRAME_COUNT\" INTEGER NOT NULL," + // 14: frameCount
                "\"FORMAT\" TEXT," + // 15: format
                "\"STICKER\" TEXT," + // 16: sticker
                "\"DATA\" BLOB);"); // 17: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table and every sticker row; with ifExists true, a missing table is not an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"sticker\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings resets all eighteen parameters to NULL, so a null field is stored as NULL by
     * skipping its bind, and nothing from the previously bound entity remains. For example, an
     * entity with null id, url and sticker leaves positions 1, 4 and 17 NULL, and the insert
     * assigns _id.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, StickerRow entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getCreatedAt());
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(5, thumbnailUrl);
        }
        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(6, previewUrl);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(7, md5);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }
        stmt.bindLong(9, entity.getUpdatedAt());
        stmt.bindLong(10, entity.getSyncedAt());
        // The TYPE column is bound from getType3 here, while readEntity writes it back through
        // setType.
        String type = entity.getType3();
        if (type != null) {
            stmt.bindString(11, type);
        }
        stmt.bindLong(12, entity.getWidth());
        stmt.bindLong(13, entity.getHeight());
        // Stored as 1 or 0, and read back as true for any nonzero value.
        stmt.bindLong(14, entity.isAnimated() ? 1L : 0L);
        stmt.bindLong(15, entity.getFrameCount());
        String format = entity.getFormat();
        if (format != null) {
            stmt.bindString(16, format);
        }
        // The converter is called only for a non-null sticker; its String result fills the STICKER
        // TEXT column, and a null sticker leaves position 17 NULL.
        AnimatedSticker sticker = entity.getSticker();
        if (sticker != null) {
            stmt.bindString(17, stickerConverter.convertToDatabaseValue(sticker));
        }
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(18, data);
        }
    }

    /**
     * Same bindings for a raw Android SQLiteStatement. Order, null checks and the converter call
     * must match the DatabaseStatement overload, or the two paths would store different data.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StickerRow entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getCreatedAt());
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
        String thumbnailUrl = entity.getThumbnailUrl();
        if (thumbnailUrl != null) {
            stmt.bindString(5, thumbnailUrl);
        }
        String previewUrl = entity.getPreviewUrl();
        if (previewUrl != null) {
            stmt.bindString(6, previewUrl);
        }
        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(7, md5);
        }
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(8, path);
        }
        stmt.bindLong(9, entity.getUpdatedAt());
        stmt.bindLong(10, entity.getSyncedAt());
        String type = entity.getType3();
        if (type != null) {
            stmt.bindString(11, type);
        }
        stmt.bindLong(12, entity.getWidth());
        stmt.bindLong(13, entity.getHeight());
        stmt.bindLong(14, entity.isAnimated() ? 1L : 0L);
        stmt.bindLong(15, entity.getFrameCount());
        String format = entity.getFormat();
        if (format != null) {
            stmt.bindString(16, format);
        }
        AnimatedSticker sticker = entity.getSticker();
        if (sticker != null) {
            stmt.bindString(17, stickerConverter.convertToDatabaseValue(sticker));
        }
        byte[] data = entity.getData();
        if (data != null) {
            stmt.bindBlob(18, data);
        }
    }

    /**
     * Runs the base registration, then hands the stored session to the entity through
     * attachDaoSession.
     */
    @Override
    protected final void attachEntity(StickerRow entity) {
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    /**
     * Reads the key from the first of this entity's columns; NULL gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity, reading column i at offset plus i. For example, with offset 2, width
     * comes from cursor column 13, STICKER from column 18 and DATA from column 19. STICKER text
     * goes through the converter only when the column is not NULL, so a NULL value gives a null
     * sticker without calling it.
     */
    @Override
    public StickerRow readEntity(Cursor cursor, int offset) {
        StickerRow entity = new StickerRow( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getLong(offset + 2), // createdAt
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // thumbnailUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // previewUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // md5
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // path
            cursor.getLong(offset + 8), // updatedAt
            cursor.getLong(offset + 9), // syncedAt
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // type
            cursor.getInt(offset + 11), // width
            cursor.getInt(offset + 12), // height
            cursor.getShort(offset + 13) != 0, // animated
            cursor.getInt(offset + 14), // frameCount
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // format
            cursor.isNull(offset + 16) ? null : stickerConverter.convertToEntityProperty(cursor.getString(offset + 16)), // sticker
            cursor.isNull(offset + 17) ? null : cursor.getBlob(offset + 17) // data
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity in the same order as the constructing overload.
     * NULL columns set fields to null, and the STICKER text is converted again instead of reusing
     * the old object.
     */
    @Override
    public void readEntity(Cursor cursor, StickerRow entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatedAt(cursor.getLong(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setThumbnailUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPreviewUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMd5(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUpdatedAt(cursor.getLong(offset + 8));
        entity.setSyncedAt(cursor.getLong(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setWidth(cursor.getInt(offset + 11));
        entity.setHeight(cursor.getInt(offset + 12));
        entity.setAnimated(cursor.getShort(offset + 13) != 0);
        entity.setFrameCount(cursor.getInt(offset + 14));
        entity.setFormat(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSticker(cursor.isNull(offset + 16) ? null : stickerConverter.convertToEntityProperty(cursor.getString(offset + 16)));
        entity.setData(cursor.isNull(offset + 17) ? null : cursor.getBlob(offset + 17));
    }

    /**
     * _id is the INTEGER PRIMARY KEY, so the row id from the insert is written into the entity as
     * its id and returned.
     */
    @Override
    protected final Long updateKeyAfterInsert(StickerRow entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one not yet inserted.
     */
    @Override
    public Long getKey(StickerRow entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * The entity must be non-null; true means an id is present.
     */
    @Override
    public boolean hasKey(StickerRow entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true tells AbstractDao that StickerRow entities may be updated.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
