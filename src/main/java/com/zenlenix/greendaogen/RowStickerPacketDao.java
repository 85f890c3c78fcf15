/*
 * Maps StickerPacket objects to rows of the SQLite table stickers_info_store through greenDAO's
 * AbstractDao, with a nullable Long record id as the key. The static createTable and dropTable
 * methods manage the schema. The two bindValues overloads write an entity into 17 statement
 * parameters in column order, and the two readEntity methods read the same columns back by cursor
 * offset. The COVER column holds a StickerRow turned into text by a shared converter. The
 * Properties ordinals, the CREATE TABLE column order, the bind indices and the cursor offsets must
 * all stay in the same order, or values land in the wrong columns.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.StickerPacket;
import com.zenlenix.database.StickerRow;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "stickers_info_store".
 */
public class RowStickerPacketDao extends AbstractDao<StickerPacket, Long> {

    /**
     * createTable and dropTable spell out this table name themselves and do not read this
     * constant, so a rename must be made in all three places.
     */
    public static final String TABLENAME = "stickers_info_store";

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity then passes null to entity.attach.
     */
    private DaoSession daoSession;

    /**
     * Handles column 13 (COVER) only: it turns a StickerRow into a string when binding and a
     * string back into a StickerRow when reading; this one instance serves both bindValues
     * overloads and both readEntity methods.
     */
    private final StickerPacket.StickerInfoConverter coverConverter = new StickerPacket.StickerInfoConverter();

    /**
     * Properties of entity StickerPacket.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position: ordinal 0 is read at cursor offset + 0 and bound
         * as statement parameter 1, so the ordinals must follow the column order in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserAccount = new Property(1, String.class, "userAccount", false, "USER_ACCOUNT");
        /**
         * Properties with primitive types match NOT NULL columns, and readEntity reads them with
         * no isNull check.
         */
        public final static Property PId = new Property(2, long.class, "pId", false, "packet_id");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Author = new Property(4, String.class, "author", false, "AUTHOR");
        public final static Property CreateTime = new Property(5, long.class, "createTime", false, "create_time");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property Copyright = new Property(7, String.class, "copyright", false, "COPYRIGHT");
        public final static Property StickerCount = new Property(8, int.class, "stickerCount", false, "STICKER_COUNT");
        public final static Property Link = new Property(9, String.class, "link", false, "LINK");
        public final static Property StickersLastUpdate = new Property(10, long.class, "stickersLastUpdate", false, "STICKERS_LAST_UPDATE");
        public final static Property PreviewLastUpdate = new Property(11, long.class, "previewLastUpdate", false, "PREVIEW_LAST_UPDATE");
        /**
         * Booleans are stored as INTEGER 1 or 0.
         */
        public final static Property Animated = new Property(12, boolean.class, "animated", false, "ANIMATED");
        public final static Property Cover = new Property(13, String.class, "cover", false, "COVER");
        public final static Property Remove = new Property(14, boolean.class, "remove", false, "REMOVE");
        public final static Property Share = new Property(15, boolean.class, "share", false, "SHARE");
        /**
         * Stored as a BLOB, and left NULL when the entity's byte array is null.
         */
        public final static Property UnknownFields = new Property(16, byte[].class, "unknownFields", false, "UNKNOWN_FIELDS");
    }


    public RowStickerPacketDao(DaoConfig config) {
        super(config);
    }

    public RowStickerPacketDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS
        // "stickers_info_store", so calling it on a database that already has the table does not
        // fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is AUTOINCREMENT, an insert that leaves parameter 1 unbound lets SQLite
        // choose the row id, which updateKeyAfterInsert then copies into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"stickers_info_store\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ACCOUNT\" TEXT," + // 1: userAccount
                "\"packet_id\" INTEGER NOT NULL ," + // 2: pId
                "\"NAME\" TEXT," + // 3: name
                "\"AUTHOR\" TEXT," + // 4: author
                "\"create_time\" INTEGER NOT NULL ," + // 5: createTime
                "\"DESCRIPTION\" TEXT," + // 6: description
                "\"COPYRIGHT\" TEXT," + // 7: copyright
                "\"STICKER_COUNT\" INTEGER NOT NULL ," + // 8: stickerCount
                "\"LINK\" TEXT," + // 9: link
                "\"STICKERS_LAST_UPDATE\" INTEGER NOT NULL ," + // 10: stickersLastUpdate
                "\"PREVIEW_LAST_UPDATE\" INTEGER NOT NULL ," + // 11: previewLastUpdate
                "\"ANIMATED\" INTEGER NOT NULL ," + // 12: animated
                "\"COVER\" TEXT," + // 13: cover
                "\"REMOVE\" INTEGER NOT NULL ," + // 14: remove
                "\"SHARE\" INTEGER NOT NULL ," + // 15: share
                "\"UNKNOWN_FIELDS\" BLOB);"); // 16: unknownFields
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true gives DROP TABLE IF EXISTS "stickers_info_store", which is a
        // no-op when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"stickers_info_store\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StickerPacket entity) {
        // The statement is reused across entities, and a nullable field that is null is simply not
        // bound; clearing first makes that parameter NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        // The parameter index is the property ordinal plus one, because SQLite parameters count
        // from 1.
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Values go in by position: whatever getter feeds parameter 2 here is paired with
        // setPacketName in readEntity at offset + 1, so getters and setters must be moved
        // together.
        String userAccount = entity.getPacketName();
        if (userAccount != null) {
            stmt.bindString(2, userAccount);
        }
        // Primitive getters are always bound because their columns are NOT NULL.
        stmt.bindLong(3, entity.getDownloadTime());

        String name = entity.getCoverUrl();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String author = entity.getLegacyIcon();
        if (author != null) {
            stmt.bindString(5, author);
        }
        stmt.bindLong(6, entity.getLegacyVersion());

        String description = entity.getAuthor();
        if (description != null) {
            stmt.bindString(7, description);
        }

        String copyright = entity.getLegacyTitle();
        if (copyright != null) {
            stmt.bindString(8, copyright);
        }
        stmt.bindLong(9, entity.getCount());

        String link = entity.getDescription();
        if (link != null) {
            stmt.bindString(10, link);
        }
        stmt.bindLong(11, entity.getSize());
        stmt.bindLong(12, entity.getVersion());
        // Stored as 1 or 0, and readEntity turns any nonzero short back into true.
        stmt.bindLong(13, entity.getInstalled() ? 1L : 0L);

        // A null StickerRow leaves COVER NULL, and readEntity turns NULL back into null without
        // calling the converter.
        StickerRow info = entity.getInfo();
        if (info != null)
            stmt.bindString(14, coverConverter.convertToDatabaseValue(info));
        stmt.bindLong(15, entity.getFree() ? 1L : 0L);
        stmt.bindLong(16, entity.getOfficial() ? 1L : 0L);

        byte[] unknownFields = entity.getThumbnail();
        if (unknownFields != null) {
            stmt.bindBlob(17, unknownFields);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a plain Android SQLiteStatement; any
     * column change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StickerPacket entity) {
        stmt.clearBindings();

        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userAccount = entity.getPacketName();
        if (userAccount != null) {
            stmt.bindString(2, userAccount);
        }
        stmt.bindLong(3, entity.getDownloadTime());

        String name = entity.getCoverUrl();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String author = entity.getLegacyIcon();
        if (author != null) {
            stmt.bindString(5, author);
        }
        stmt.bindLong(6, entity.getLegacyVersion());

        String description = entity.getAuthor();
        if (description != null) {
            stmt.bindString(7, description);
        }

        String copyright = entity.getLegacyTitle();
        if (copyright != null) {
            stmt.bindString(8, copyright);
        }
        stmt.bindLong(9, entity.getCount());

        String link = entity.getDescription();
        if (link != null) {
            stmt.bindString(10, link);
        }
        stmt.bindLong(11, entity.getSize());
        stmt.bindLong(12, entity.getVersion());
        stmt.bindLong(13, entity.getInstalled() ? 1L : 0L);

        StickerRow info = entity.getInfo();
        if (info != null)
            stmt.bindString(14, coverConverter.convertToDatabaseValue(info));
        stmt.bindLong(15, entity.getFree() ? 1L : 0L);
        stmt.bindLong(16, entity.getOfficial() ? 1L : 0L);

        byte[] unknownFields = entity.getThumbnail();
        if (unknownFields != null) {
            stmt.bindBlob(17, unknownFields);
        }
    }

    @Override
    protected final void attachEntity(StickerPacket entity) {
        // The base behaviour runs first, and then the entity is given this DAO's session.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is always the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public StickerPacket readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order, offset + 0 through offset + 16; nullable
        // columns are checked with isNull so they come back as null rather than 0 or an empty
        // value.
        StickerPacket entity = new StickerPacket(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userAccount
                cursor.getLong(offset + 2), // pId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // author
                cursor.getLong(offset + 5), // createTime
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // copyright
                cursor.getInt(offset + 8), // stickerCount
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // link
                cursor.getLong(offset + 10), // stickersLastUpdate
                cursor.getLong(offset + 11), // previewLastUpdate
                cursor.getShort(offset + 12) != 0, // animated
                cursor.isNull(offset + 13) ? null : coverConverter.convertToEntityProperty(cursor.getString(offset + 13)), // cover
                cursor.getShort(offset + 14) != 0, // remove
                cursor.getShort(offset + 15) != 0, // share
                cursor.isNull(offset + 16) ? null : cursor.getBlob(offset + 16) // unknownFields
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, StickerPacket entity, int offset) {
        // Refreshes an existing instance in place, using the same column-to-field pairing as the
        // constructor path above.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPacketName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDownloadTime(cursor.getLong(offset + 2));
        entity.setCoverUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLegacyIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLegacyVersion(cursor.getLong(offset + 5));
        entity.setAuthor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLegacyTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCount(cursor.getInt(offset + 8));
        entity.setDescription(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSize(cursor.getLong(offset + 10));
        entity.setVersion(cursor.getLong(offset + 11));
        entity.setInstalled(cursor.getShort(offset + 12) != 0);
        entity.setInfo(cursor.isNull(offset + 13) ? null : coverConverter.convertToEntityProperty(cursor.getString(offset + 13)));
        entity.setFree(cursor.getShort(offset + 14) != 0);
        entity.setOfficial(cursor.getShort(offset + 15) != 0);
        entity.setThumbnail(cursor.isNull(offset + 16) ? null : cursor.getBlob(offset + 16));

    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(StickerPacket entity, long rowId) {
        // rowId is the id SQLite assigned on insert; writing it into the entity lets later updates
        // and deletes find the row, and it is also returned as the key.
        entity.setRecordId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(StickerPacket entity) {
        // A null entity yields a null key instead of an exception.
        if (entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(StickerPacket entity) {
        // An entity whose id is null counts as new, so inserting it leaves _id unbound and SQLite
        // assigns one.
        return entity.getRecordId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao's update operations for this entity type.
        return true;
    }

}
