/*
 * Maps RowRequestInfoStore objects to rows of the SQLite table request_info_store and back, on top
 * of AbstractDao. The Properties ordinals, the column order in createTable, the parameter indexes
 * in bindValues and the cursor offsets in both readEntity methods all describe the same 28
 * positions, so a column added or moved must change all four together. The entity's store id is
 * the _id key. AnimatedSticker values go through one shared converter into TEXT, the byte array is
 * stored as a BLOB, and booleans are stored as the integers 1 and 0.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.AnimatedSticker;
import com.zenlenix.database.RowRequestInfoStore;
import com.zenlenix.database.StickerRow;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "request_info_store".
 */
public class RowRequestInfoStoreDao extends AbstractDao<RowRequestInfoStore, Long> {

    /**
     * Matches the quoted table name in createTable and dropTable, which repeat it as a literal, so
     * a rename must touch all three.
     */
    public static final String TABLENAME = "request_info_store";
    /**
     * One converter instance serves every bind and read of this DAO, turning an AnimatedSticker
     * into the TEXT of column 23 and back.
     */
    private final StickerRow.StickerConverter animatedStickerConverter = new StickerRow.StickerConverter();
    /**
     * Stays null when the one-argument constructor is used, and attachEntity passes it on as it
     * is.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity RowRequestInfoStore.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, declared as a boxed Long so an entity without an id can be
         * inserted and given one by SQLite.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnerUserID = new Property(1, long.class, "ownerUserID", false, "OWNER_USER_ID");
        /**
         * Its column is declared UNIQUE, so inserting a second row with a USER_ID value already
         * present violates the constraint.
         */
        public final static Property User_id = new Property(2, long.class, "user_id", false, "USER_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Nick = new Property(4, String.class, "nick", false, "NICK");
        public final static Property Photo = new Property(5, String.class, "photo", false, "PHOTO");
        public final static Property Referer = new Property(6, String.class, "referer", false, "REFERER");
        public final static Property Desc = new Property(7, String.class, "desc", false, "DESC");
        public final static Property State = new Property(8, int.class, "state", false, "STATE");
        public final static Property Update_time = new Property(9, long.class, "update_time", false, "UPDATE_TIME");
        public final static Property HighPhoto = new Property(10, String.class, "highPhoto", false, "HIGH_PHOTO");
        public final static Property UserType = new Property(11, int.class, "userType", false, "USER_TYPE");
        /**
         * Boolean properties such as this one are stored in INTEGER columns as 1 or 0 and read
         * back as any non-zero value meaning true.
         */
        public final static Property IsUserDeleted = new Property(12, boolean.class, "isUserDeleted", false, "IS_USER_DELETED");
        public final static Property Bio = new Property(13, String.class, "bio", false, "BIO");
        public final static Property StatusEmoji = new Property(14, String.class, "statusEmoji", false, "STATUS_EMOJI");
        public final static Property StatusDesc = new Property(15, String.class, "statusDesc", false, "STATUS_DESC");
        public final static Property StatusExpire = new Property(16, long.class, "statusExpire", false, "STATUS_EXPIRE");
        public final static Property StatusBusy = new Property(17, boolean.class, "statusBusy", false, "STATUS_BUSY");
        public final static Property StatusMessage = new Property(18, String.class, "statusMessage", false, "STATUS_MESSAGE");
        public final static Property StickerFileId = new Property(19, String.class, "stickerFileId", false, "STICKER_FILE_ID");
        public final static Property StickerAesKey = new Property(20, String.class, "stickerAesKey", false, "STICKER_AES_KEY");
        public final static Property StickerFileType = new Property(21, String.class, "stickerFileType", false, "STICKER_FILE_TYPE");
        public final static Property StickerPackId = new Property(22, int.class, "stickerPackId", false, "STICKER_PACK_ID");
        public final static Property AnimatedSticker = new Property(23, String.class, "animatedSticker", false, "ANIMATED_STICKER");
        /**
         * The only BLOB column; its bytes are bound and read without conversion.
         */
        public final static Property CustomEmoji = new Property(24, byte[].class, "customEmoji", false, "CUSTOM_EMOJI");
        public final static Property SuspiciousUntil = new Property(25, long.class, "suspiciousUntil", false, "SUSPICIOUS_UNTIL");
        public final static Property FocusUntil = new Property(26, long.class, "focusUntil", false, "FOCUS_UNTIL");
        public final static Property DifferentRegion = new Property(27, boolean.class, "differentRegion", false, "DIFFERENT_REGION");
    }


    /**
     * Leaves daoSession unset, so entities attached through this instance receive a null session.
     */
    public RowRequestInfoStoreDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps the session so attachEntity can hand it to each entity loaded or inserted through this
     * DAO.
     */
    public RowRequestInfoStoreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Primitive entity fields map to NOT NULL columns and object fields to nullable ones,
        // which matches bindValues skipping only object values that are null.
        db.execSQL("CREATE TABLE " + constraint + "\"request_info_store\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWNER_USER_ID\" INTEGER NOT NULL ," + // 1: ownerUserID
                "\"USER_ID\" INTEGER NOT NULL UNIQUE ," + // 2: user_id
                "\"NAME\" TEXT," + // 3: name
                "\"NICK\" TEXT," + // 4: nick
                "\"PHOTO\" TEXT," + // 5: photo
                "\"REFERER\" TEXT," + // 6: referer
                "\"DESC\" TEXT," + // 7: desc
                "\"STATE\" INTEGER NOT NULL ," + // 8: state
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 9: update_time
                "\"HIGH_PHOTO\" TEXT," + // 10: highPhoto
                "\"USER_TYPE\" INTEGER NOT NULL ," + // 11: userType
                "\"IS_USER_DELETED\" INTEGER NOT NULL ," + // 12: isUserDeleted
                "\"BIO\" TEXT," + // 13: bio
                "\"STATUS_EMOJI\" TEXT," + // 14: statusEmoji
                "\"STATUS_DESC\" TEXT," + // 15: statusDesc
                "\"STATUS_EXPIRE\" INTEGER NOT NULL ," + // 16: statusExpire
                "\"STATUS_BUSY\" INTEGER NOT NULL ," + // 17: statusBusy
                "\"STATUS_MESSAGE\" TEXT," + // 18: statusMessage
                "\"STICKER_FILE_ID\" TEXT," + // 19: stickerFileId
                "\"STICKER_AES_KEY\" TEXT," + // 20: stickerAesKey
                "\"STICKER_FILE_TYPE\" TEXT," + // 21: stickerFileType
                "\"STICKER_PACK_ID\" INTEGER NOT NULL ," + // 22: stickerPackId
                "\"ANIMATED_STICKER\" TEXT," + // 23: animatedSticker
                "\"CUSTOM_EMOJI\" BLOB," + // 24: customEmoji
                "\"SUSPICIOUS_UNTIL\" INTEGER NOT NULL ," + // 25: suspiciousUntil
                "\"FOCUS_UNTIL\" INTEGER NOT NULL ," + // 26: focusUntil
                "\"DIFFERENT_REGION\" INTEGER NOT NULL );"); // 27: differentRegion
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"request_info_store\"";
        db.execSQL(sql);
    }

    /**
     * Returning true lets the AbstractDao update paths run for this entity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Binds the fields to the 28 statement parameters; SQL parameters start at 1, so property
     * ordinal n goes to index n + 1, for example the ordinal 22 property goes to index 23 from
     * getWidth.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RowRequestInfoStore entity) {
        // Clearing first matters because the statement may be reused; a null field is simply not
        // bound, and a cleared parameter binds as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        // A null store id leaves parameter 1 as NULL, so SQLite assigns the next AUTOINCREMENT
        // value on insert.
        Long id = entity.getStoreId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive getters are bound unconditionally, which keeps the NOT NULL columns filled.
        stmt.bindLong(2, entity.getSendTime());
        stmt.bindLong(3, entity.getCreateTime());

        String name = entity.getRequestId();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String nick = entity.getSenderId();
        if (nick != null) {
            stmt.bindString(5, nick);
        }

        String photo = entity.getReceiverId();
        if (photo != null) {
            stmt.bindString(6, photo);
        }

        String referer = entity.getTitle();
        if (referer != null) {
            stmt.bindString(7, referer);
        }

        String desc = entity.getSummary();
        if (desc != null) {
            stmt.bindString(8, desc);
        }
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getUpdateTime());

        String highPhoto = entity.getUrl();
        if (highPhoto != null) {
            stmt.bindString(11, highPhoto);
        }
        stmt.bindLong(12, entity.getRetryCount());
        // Writes true as 1 and false as 0 into the INTEGER column.
        stmt.bindLong(13, entity.getRead() ? 1L : 0L);

        String bio = entity.getContent();
        if (bio != null) {
            stmt.bindString(14, bio);
        }

        String statusEmoji = entity.getRemark();
        if (statusEmoji != null) {
            stmt.bindString(15, statusEmoji);
        }

        String statusDesc = entity.getExtra();
        if (statusDesc != null) {
            stmt.bindString(16, statusDesc);
        }
        stmt.bindLong(17, entity.getDeadline());
        stmt.bindLong(18, entity.getConfirmed() ? 1L: 0L);

        String statusMessage = entity.getNickname();
        if (statusMessage != null) {
            stmt.bindString(19, statusMessage);
        }

        String stickerFileId = entity.getAvatar();
        if (stickerFileId != null) {
            stmt.bindString(20, stickerFileId);
        }

        String stickerAesKey = entity.getLocalPath();
        if (stickerAesKey != null) {
            stmt.bindString(21, stickerAesKey);
        }

        String stickerFileType = entity.getThumbnail();
        if (stickerFileType != null) {
            stmt.bindString(22, stickerFileType);
        }
        stmt.bindLong(23, entity.getWidth());

        // The sticker is stored as the converter's String form; a null sticker leaves the column
        // NULL without calling the converter.
        AnimatedSticker animatedSticker = entity.getSticker();
        if (animatedSticker != null) {
            stmt.bindString(24, animatedStickerConverter.convertToDatabaseValue(animatedSticker));
        }

        // Byte arrays are bound as a BLOB without conversion; null leaves the column NULL.
        byte[] customEmoji = entity.getPayload();
        if (customEmoji != null) {
            stmt.bindBlob(25, customEmoji);
        }
        stmt.bindLong(26, entity.getSequence());
        stmt.bindLong(27, entity.getLastSyncTime());
        // Parameter 28 is the last column, DIFFERENT_REGION, so the statement must have exactly 28
        // placeholders in createTable order.
        stmt.bindLong(28, entity.getSynced() ? 1L: 0L);
    }

    /**
     * Repeats the DatabaseStatement overload for Android's own SQLiteStatement; the two must bind
     * the same getters to the same indexes or rows written by each path will differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowRequestInfoStore entity) {
        // Clears bindings for the same reason as the other overload, so unbound null fields become
        // NULL rather than stale values.
        stmt.clearBindings();

        Long id = entity.getStoreId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSendTime());
        stmt.bindLong(3, entity.getCreateTime());

        String name = entity.getRequestId();
        if (name != null) {
            stmt.bindString(4, name);
        }

        String nick = entity.getSenderId();
        if (nick != null) {
            stmt.bindString(5, nick);
        }

        String photo = entity.getReceiverId();
        if (photo != null) {
            stmt.bindString(6, photo);
        }

        String referer = entity.getTitle();
        if (referer != null) {
            stmt.bindString(7, referer);
        }

        String desc = entity.getSummary();
        if (desc != null) {
            stmt.bindString(8, desc);
        }
        stmt.bindLong(9, entity.getStatus());
        stmt.bindLong(10, entity.getUpdateTime());

        String highPhoto = entity.getUrl();
        if (highPhoto != null) {
            stmt.bindString(11, highPhoto);
        }
        stmt.bindLong(12, entity.getRetryCount());
        stmt.bindLong(13, entity.getRead() ? 1L : 0L);

        String bio = entity.getContent();
        if (bio != null) {
            stmt.bindString(14, bio);
        }

        String statusEmoji = entity.getRemark();
        if (statusEmoji != null) {
            stmt.bindString(15, statusEmoji);
        }

        String statusDesc = entity.getExtra();
        if (statusDesc != null) {
            stmt.bindString(16, statusDesc);
        }
        stmt.bindLong(17, entity.getDeadline());
        stmt.bindLong(18, entity.getConfirmed() ? 1L: 0L);

        String statusMessage = entity.getNickname();
        if (statusMessage != null) {
            stmt.bindString(19, statusMessage);
        }

        String stickerFileId = entity.getAvatar();
        if (stickerFileId != null) {
            stmt.bindString(20, stickerFileId);
        }

        String stickerAesKey = entity.getLocalPath();
        if (stickerAesKey != null) {
            stmt.bindString(21, stickerAesKey);
        }

        String stickerFileType = entity.getThumbnail();
        if (stickerFileType != null) {
            stmt.bindString(22, stickerFileType);
        }
        stmt.bindLong(23, entity.getWidth());

        AnimatedSticker animatedSticker = entity.getSticker();
        if (animatedSticker != null) {
            stmt.bindString(24, animatedStickerConverter.convertToDatabaseValue(animatedSticker));
        }

        byte[] customEmoji = entity.getPayload();
        if (customEmoji != null) {
            stmt.bindBlob(25, customEmoji);
        }
        stmt.bindLong(26, entity.getSequence());
        stmt.bindLong(27, entity.getLastSyncTime());
        stmt.bindLong(28, entity.getSynced() ? 1L: 0L);
    }

    /**
     * Registers the entity with AbstractDao first, then gives it the session held by this DAO,
     * which is null after the one-argument constructor.
     */
    @Override
    protected final void attachEntity(RowRequestInfoStore entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /**
     * Reads only the key column at the given offset, returning null when _id is NULL so a missing
     * key is not read as 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RowRequestInfoStore readEntity(Cursor cursor, int offset) {
        // Reads column offset + n for constructor argument n, so with an offset of 5 the key comes
        // from column 5 and differentRegion from column 32; nullable columns become null,
        // primitives are read directly, and a NULL in a primitive column would surface as whatever
        // the cursor returns for NULL.
        RowRequestInfoStore entity = new RowRequestInfoStore(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // ownerUserID
                cursor.getLong(offset + 2), // user_id
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nick
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // photo
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // referer
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // desc
                cursor.getInt(offset + 8), // state
                cursor.getLong(offset + 9), // update_time
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // highPhoto
                cursor.getInt(offset + 11), // userType
                cursor.getShort(offset + 12) != 0, // isUserDeleted
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // bio
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // statusEmoji
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // statusDesc
                cursor.getLong(offset + 16), // statusExpire
                cursor.getShort(offset + 17) != 0, // statusBusy
                cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // statusMessage
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // stickerFileId
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // stickerAesKey
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // stickerFileType
                cursor.getInt(offset + 22), // stickerPackId
                cursor.isNull(offset + 23) ? null : animatedStickerConverter.convertToEntityProperty(cursor.getString(offset + 23)), // animatedSticker
                cursor.isNull(offset + 24) ? null : cursor.getBlob(offset + 24), // customEmoji
                cursor.getLong(offset + 25), // suspiciousUntil
                cursor.getLong(offset + 26), // focusUntil
                cursor.getShort(offset + 27) != 0 // differentRegion
        );
        // Returns a new instance each call; the DAO's attachEntity is not invoked here.
        return entity;
    }

    /**
     * Overwrites every field of an existing instance from the cursor using the same offsets as the
     * constructor path, so no field keeps its earlier value.
     */
    @Override
    public void readEntity(Cursor cursor, RowRequestInfoStore entity, int offset) {
        // Sets the store id to null when _id is NULL instead of leaving the previous key in place.
        entity.setStoreId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSendTime(cursor.getLong(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setRequestId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSenderId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setReceiverId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSummary(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
        entity.setUpdateTime(cursor.getLong(offset + 9));
        entity.setUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRetryCount(cursor.getInt(offset + 11));
        // Reads the 0 or 1 stored by bindValues back as a boolean, treating any non-zero value as
        // true.
        entity.setRead(cursor.getShort(offset + 12) != 0);
        entity.setContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setRemark(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExtra(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDeadline(cursor.getLong(offset + 16));
        entity.setConfirmed(cursor.getShort(offset + 17) != 0);
        entity.setNickname(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setAvatar(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setLocalPath(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setThumbnail(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setWidth(cursor.getInt(offset + 22));
        // Runs the shared converter only for a non-NULL column; a NULL column sets the sticker to
        // null.
        entity.setSticker(cursor.isNull(offset + 23) ? null : animatedStickerConverter.convertToEntityProperty(cursor.getString(offset + 23)));
        entity.setPayload(cursor.isNull(offset + 24) ? null : cursor.getBlob(offset + 24));
        entity.setSequence(cursor.getLong(offset + 25));
        entity.setLastSyncTime(cursor.getLong(offset + 26));
        entity.setSynced(cursor.getShort(offset + 27) != 0);
    }
    /**
     * For this INTEGER PRIMARY KEY table the insert row id equals the _id value, so writing it
     * into the entity lets later updates and deletes find the same row.
     */
    @Override
    protected final Long updateKeyAfterInsert(RowRequestInfoStore entity, long rowId) {
        // Overwrites any store id the entity held before the insert, so the entity always carries
        // the key of the row just written.
        entity.setStoreId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity as well as for an entity that has no store id yet.
     */
    @Override
    public Long getKey(RowRequestInfoStore entity) {
        if (entity != null) {
            return entity.getStoreId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey this calls the entity directly, so the entity must not be null; a null store
     * id means the entity has not been inserted or given a key.
     */
    @Override
    public boolean hasKey(RowRequestInfoStore entity) {
        return entity.getStoreId() != null;
    }
}
