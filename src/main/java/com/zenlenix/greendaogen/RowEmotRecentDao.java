/*
 * Maps EmotRecent objects to rows of the SQLite table EmotRecent through greenDAO. createTable and
 * dropTable manage the schema, bindValues writes a bean into a prepared statement, and readEntity
 * and readKey rebuild beans from cursor rows. Throughout, column n is statement parameter n+1,
 * cursor position offset+n and Properties index n. Two fields, an AnimatedSticker and a
 * RowCustomEmoji, are stored as TEXT: the converters built in the constructors turn them into
 * strings on write and parse them back on read. After an insert the generated id is copied into
 * the bean, and attachEntity gives the bean the session.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.AnimatedSticker;
import com.zenlenix.database.EmotRecent;
import com.zenlenix.database.RowCustomEmojiPack;
import com.zenlenix.database.StickerRow;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The Long key type corresponds to the auto-incremented _id column; a null key means the bean has
 * no key yet.
 */
public class RowEmotRecentDao extends AbstractDao<EmotRecent, Long> {

    /**
     * The table name is repeated literally in the createTable and dropTable SQL, so these places
     * must change together.
     */
    public static final String TABLENAME = "EmotRecent";

    /**
     * Both constructors must build the two converters because those fields are final. This one
     * leaves daoSession null, so attachEntity hands null to each bean.
     */
    public RowEmotRecentDao(DaoConfig config) {
        super(config);
        animatedStickerConverter = new StickerRow.StickerConverter();
        customEmojiConverter = new RowCustomEmojiPack.EmojiConverter();
    }
    
    /**
     * Also keeps the session that attachEntity passes to each bean through entity.attach.
     */
    public RowEmotRecentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
        animatedStickerConverter = new StickerRow.StickerConverter();
        customEmojiConverter = new RowCustomEmojiPack.EmojiConverter();
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "EmotRecent" (...), which
        // makes a repeated call harmless on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row, so newly assigned ids
        // keep rising. ANIMATED_STICKER and CUSTOM_EMOJI are TEXT columns holding the converters'
        // string output. Positions here must match bindValues, readEntity and Properties.
        db.execSQL("CREATE TABLE " + constraint + "\"EmotRecent\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ACCOUNT\" TEXT," + // 1: userAccount
                "\"IS_STICKER\" INTEGER NOT NULL ," + // 2: isSticker
                "\"EMOJI_TEXT\" TEXT," + // 3: emojiText
                "\"STICKER_PID\" INTEGER NOT NULL ," + // 4: stickerPid
                "\"STICKER_FILE_ID\" TEXT," + // 5: stickerFileId
                "\"STICKER_THUMBNAIL_ID\" TEXT," + // 6: stickerThumbnailId
                "\"STICKER_FILE_TYPE\" TEXT," + // 7: stickerFileType
                "\"STICKER_FILE_DECRYPT_KEY\" TEXT," + // 8: stickerFileDecryptKey
                "\"USE_COUNT\" INTEGER NOT NULL ," + // 9: useCount
                "\"WIDTH\" INTEGER NOT NULL ," + // 10: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 11: height
                "\"SHORT_CUT\" TEXT," + // 12: shortCut
                "\"HINT\" TEXT," + // 13: hint
                "\"ANIMATED_STICKER\" TEXT," + // 14: animatedSticker
                "\"CUSTOM_EMOJI\" TEXT," + // 15: customEmoji
                "\"LAST_UPDATE\" INTEGER NOT NULL );"); // 16: lastUpdate
    }

    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS turns dropping an absent table into a no-op instead of an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EmotRecent\"";
        db.execSQL(sql);
    }

    private DaoSession daoSession;
    
    /**
     * Turns AnimatedSticker values into the ANIMATED_STICKER text and back; both bindValues
     * variants and both readEntity variants share this one instance.
     */
    private final StickerRow.StickerConverter animatedStickerConverter;
    /**
     * Does the same two-way conversion for RowCustomEmoji values in the CUSTOM_EMOJI column.
     */
    private final RowCustomEmojiPack.EmojiConverter customEmojiConverter;

    @Override
    protected final void bindValues(DatabaseStatement stmt, EmotRecent entity) {
        // The statement is reused, so clearing it makes each nullable parameter skipped below go
        // in as NULL instead of carrying over the last row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving the id unbound makes it NULL, so on insert SQLite assigns the next AUTOINCREMENT
        // value, which updateKeyAfterInsert then copies back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userAccount = entity.getEmotName();
        if (userAccount != null) {
            stmt.bindString(2, userAccount);
        }
        // IS_STICKER is NOT NULL, so the boolean is always bound, as 1 for true and 0 for false.
        stmt.bindLong(3, entity.isFavorite() ? 1L: 0L);
 
        String emojiText = entity.getGroupId();
        if (emojiText != null) {
            stmt.bindString(4, emojiText);
        }
        // getLastUseTime fills STICKER_PID, an INTEGER NOT NULL column, so it is bound
        // unconditionally.
        stmt.bindLong(5, entity.getLastUseTime());
 
        String stickerFileId = entity.getEmotPath();
        if (stickerFileId != null) {
            stmt.bindString(6, stickerFileId);
        }
 
        String stickerThumbnailId = entity.getThumbPath();
        if (stickerThumbnailId != null) {
            stmt.bindString(7, stickerThumbnailId);
        }
 
        String stickerFileType = entity.getPreviewUrl();
        if (stickerFileType != null) {
            stmt.bindString(8, stickerFileType);
        }
 
        String stickerFileDecryptKey = entity.getLocalPath();
        if (stickerFileDecryptKey != null) {
            stmt.bindString(9, stickerFileDecryptKey);
        }
        // The three NOT NULL ints USE_COUNT, WIDTH and HEIGHT receive getUseCount, getSortIndex
        // and getType, in that order.
        stmt.bindLong(10, entity.getUseCount());
        stmt.bindLong(11, entity.getSortIndex());
        stmt.bindLong(12, entity.getType());
 
        String shortCut = entity.getExtra();
        if (shortCut != null) {
            stmt.bindString(13, shortCut);
        }
 
        String hint = entity.getDesc();
        if (hint != null) {
            stmt.bindString(14, hint);
        }
 
        AnimatedSticker animatedSticker = entity.getSticker();
        // A null sticker leaves parameter 15 NULL. Otherwise the converter's string is stored, and
        // readEntity later feeds it back through the same converter, so the two directions must
        // round-trip.
        if (animatedSticker != null) {
            stmt.bindString(15, animatedStickerConverter.convertToDatabaseValue(animatedSticker));
        }
 
        RowCustomEmojiPack.RowCustomEmoji customEmoji = entity.getCustomEmoji();
        // This follows the same rule as the sticker: NULL when there is no custom emoji, otherwise
        // the converter's string in CUSTOM_EMOJI.
        if (customEmoji != null) {
            stmt.bindString(16, customEmojiConverter.convertToDatabaseValue(customEmoji));
        }
        // getTimestamp fills the NOT NULL LAST_UPDATE column.
        stmt.bindLong(17, entity.getTimestamp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, EmotRecent entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userAccount = entity.getEmotName();
        if (userAccount != null) {
            stmt.bindString(2, userAccount);
        }
        stmt.bindLong(3, entity.isFavorite() ? 1L: 0L);
 
        String emojiText = entity.getGroupId();
        if (emojiText != null) {
            stmt.bindString(4, emojiText);
        }
        stmt.bindLong(5, entity.getLastUseTime());
 
        String stickerFileId = entity.getEmotPath();
        if (stickerFileId != null) {
            stmt.bindString(6, stickerFileId);
        }
 
        String stickerThumbnailId = entity.getThumbPath();
        if (stickerThumbnailId != null) {
            stmt.bindString(7, stickerThumbnailId);
        }
 
        String stickerFileType = entity.getPreviewUrl();
        if (stickerFileType != null) {
            stmt.bindString(8, stickerFileType);
        }
 
        String stickerFileDecryptKey = entity.getLocalPath();
        if (stickerFileDecryptKey != null) {
            stmt.bindString(9, stickerFileDecryptKey);
        }
        stmt.bindLong(10, entity.getUseCount());
        stmt.bindLong(11, entity.getSortIndex());
        stmt.bindLong(12, entity.getType());
 
        String shortCut = entity.getExtra();
        if (shortCut != null) {
            stmt.bindString(13, shortCut);
        }
 
        String hint = entity.getDesc();
        if (hint != null) {
            stmt.bindString(14, hint);
        }
 
        AnimatedSticker animatedSticker = entity.getSticker();
        if (animatedSticker != null) {
            stmt.bindString(15, animatedStickerConverter.convertToDatabaseValue(animatedSticker));
        }
 
        RowCustomEmojiPack.RowCustomEmoji customEmoji = entity.getCustomEmoji();
        if (customEmoji != null) {
            stmt.bindString(16, customEmojiConverter.convertToDatabaseValue(customEmoji));
        }
        stmt.bindLong(17, entity.getTimestamp());
    }

    @Override
    protected final void attachEntity(EmotRecent entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public EmotRecent readEntity(Cursor cursor, int offset) {
        EmotRecent entity = new EmotRecent(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userAccount
                cursor.getShort(offset + 2) != 0, // isSticker
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // emojiText
                cursor.getLong(offset + 4), // stickerPid
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // stickerFileId
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // stickerThumbnailId
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // stickerFileType
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // stickerFileDecryptKey
                cursor.getInt(offset + 9), // useCount
                cursor.getInt(offset + 10), // width
                cursor.getInt(offset + 11), // height
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // shortCut
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // hint
                cursor.isNull(offset + 14) ? null : animatedStickerConverter.convertToEntityProperty(cursor.getString(offset + 14)), // animatedSticker
                cursor.isNull(offset + 15) ? null : customEmojiConverter.convertToEntityProperty(cursor.getString(offset + 15)), // customEmoji
                cursor.getLong(offset + 16) // lastUpdate
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, EmotRecent entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEmotName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFavorite(cursor.getShort(offset + 2) != 0);
        entity.setGroupId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastUseTime(cursor.getLong(offset + 4));
        entity.setEmotPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThumbPath(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPreviewUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLocalPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUseCount(cursor.getInt(offset + 9));
        entity.setSortIndex(cursor.getInt(offset + 10));
        entity.setType(cursor.getInt(offset + 11));
        entity.setExtra(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDesc(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // A NULL column gives a null sticker without calling the converter; otherwise the stored
        // string is parsed back into an AnimatedSticker.
        entity.setSticker(cursor.isNull(offset + 14) ? null : animatedStickerConverter.convertToEntityProperty(cursor.getString(offset + 14)));
        entity.setCustomEmoji(cursor.isNull(offset + 15) ? null : customEmojiConverter.convertToEntityProperty(cursor.getString(offset + 15)));
        entity.setTimestamp(cursor.getLong(offset + 16));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(EmotRecent entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(EmotRecent entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(EmotRecent entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Ordinals match column positions, and only Id is flagged as the primary key. AnimatedSticker
     * and CustomEmoji are declared with String.class, the type stored in the column, not the
     * converted object types.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserAccount = new Property(1, String.class, "userAccount", false, "USER_ACCOUNT");
        public final static Property IsSticker = new Property(2, boolean.class, "isSticker", false, "IS_STICKER");
        public final static Property EmojiText = new Property(3, String.class, "emojiText", false, "EMOJI_TEXT");
        public final static Property StickerPid = new Property(4, long.class, "stickerPid", false, "STICKER_PID");
        public final static Property StickerFileId = new Property(5, String.class, "stickerFileId", false, "STICKER_FILE_ID");
        public final static Property StickerThumbnailId = new Property(6, String.class, "stickerThumbnailId", false, "STICKER_THUMBNAIL_ID");
        public final static Property StickerFileType = new Property(7, String.class, "stickerFileType", false, "STICKER_FILE_TYPE");
        public final static Property StickerFileDecryptKey = new Property(8, String.class, "stickerFileDecryptKey", false, "STICKER_FILE_DECRYPT_KEY");
        public final static Property UseCount = new Property(9, int.class, "useCount", false, "USE_COUNT");
        public final static Property Width = new Property(10, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(11, int.class, "height", false, "HEIGHT");
        public final static Property ShortCut = new Property(12, String.class, "shortCut", false, "SHORT_CUT");
        public final static Property Hint = new Property(13, String.class, "hint", false, "HINT");
        public final static Property AnimatedSticker = new Property(14, String.class, "animatedSticker", false, "ANIMATED_STICKER");
        public final static Property CustomEmoji = new Property(15, String.class, "customEmoji", false, "CUSTOM_EMOJI");
        public final static Property LastUpdate = new Property(16, long.class, "lastUpdate", false, "LAST_UPDATE");
    }

}
