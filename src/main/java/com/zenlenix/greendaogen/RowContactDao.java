/*
 * Maps Contact2 objects to and from rows of the SQLite table user_info_store for greenDAO's
 * AbstractDao, which decides when each method here is called. Writes go through one of two
 * bindValues overloads. Each overload puts the entity's 36 values into a prepared statement in
 * column order. Reads go through readKey and the two readEntity overloads, which take values by
 * cursor position starting at an offset. Both directions rely on one shared column order: the
 * Properties ordinal, the position in createTable, the bind index minus one and the cursor
 * position minus offset all name the same column, so adding or moving a column means changing
 * every one of these places together.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.AnimatedSticker;
import com.zenlenix.database.StickerRow;
import com.zenlenix.database.Contact2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Keyed by a Long _id that can be null until the first insert; AbstractDao tracks identity through
 * getKey, hasKey and updateKeyAfterInsert below.
 */
public class RowContactDao extends AbstractDao<Contact2, Long> {

    /**
     * The same table name is also written as a literal inside the createTable and dropTable SQL,
     * so renaming the table means changing all three.
     */
    public static final String TABLENAME = "user_info_store";

    /**
     * One converter is shared by both bindValues overloads and both readEntity overloads. It turns
     * an AnimatedSticker into the text of column 31 and back. A null sticker is never passed to
     * it, which leaves the column NULL. A NULL column yields null without calling it.
     */
    private final StickerRow.StickerConverter animatedStickerConverter = new StickerRow.StickerConverter();
    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity then passes null to every entity.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity Contact2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, property name, primary-key flag and column name;
         * the ordinal is the column's position in createTable and in the cursor. Only Id has the
         * primary-key flag set. Column names do not always follow property names: contactId is
         * stored in user_id, contactType in type, userName in name, localNoteName in remark and
         * isInBlackList in is_black. Queries built from these constants use the column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnerUserID = new Property(1, long.class, "ownerUserID", false, "OWNER_USER_ID");
        /**
         * The user_id column behind this property is declared UNIQUE in createTable, so an insert
         * whose value already exists in another row fails with a constraint error.
         */
        public final static Property ContactId = new Property(2, long.class, "contactId", false, "user_id");
        public final static Property ContactType = new Property(3, int.class, "contactType", false, "type");
        public final static Property UserName = new Property(4, String.class, "userName", false, "name");
        public final static Property Nick = new Property(5, String.class, "nick", false, "NICK");
        public final static Property LocalNoteName = new Property(6, String.class, "localNoteName", false, "remark");
        public final static Property Photo = new Property(7, String.class, "photo", false, "PHOTO");
        public final static Property PhotoFileId = new Property(8, String.class, "photoFileId", false, "PHOTO_FILE_ID");
        public final static Property PhotoFileType = new Property(9, String.class, "photoFileType", false, "PHOTO_FILE_TYPE");
        public final static Property PhotoFileDecryptKey = new Property(10, String.class, "photoFileDecryptKey", false, "PHOTO_FILE_DECRYPT_KEY");
        public final static Property Phone = new Property(11, String.class, "phone", false, "PHONE");
        public final static Property UpdateTime = new Property(12, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property ClickTime = new Property(13, long.class, "clickTime", false, "CLICK_TIME");
        /**
         * Boolean properties are stored as INTEGER 1 or 0 and read back as true for any nonzero
         * value.
         */
        public final static Property IsInBlackList = new Property(14, boolean.class, "isInBlackList", false, "is_black");
        public final static Property Is_deleted = new Property(15, boolean.class, "is_deleted", false, "IS_DELETED");
        public final static Property Privacy = new Property(16, int.class, "privacy", false, "PRIVACY");
        public final static Property Referer = new Property(17, String.class, "referer", false, "REFERER");
        public final static Property IsUserDeleted = new Property(18, boolean.class, "isUserDeleted", false, "IS_USER_DELETED");
        public final static Property HighPhoto = new Property(19, String.class, "highPhoto", false, "HIGH_PHOTO");
        public final static Property UserType = new Property(20, int.class, "userType", false, "USER_TYPE");
        public final static Property Bio = new Property(21, String.class, "bio", false, "BIO");
        public final static Property StatusEmoji = new Property(22, String.class, "statusEmoji", false, "STATUS_EMOJI");
        public final static Property StatusDesc = new Property(23, String.class, "statusDesc", false, "STATUS_DESC");
        public final static Property StatusExpire = new Property(24, long.class, "statusExpire", false, "STATUS_EXPIRE");
        public final static Property StatusBusy = new Property(25, boolean.class, "statusBusy", false, "STATUS_BUSY");
        public final static Property StatusMessage = new Property(26, String.class, "statusMessage", false, "STATUS_MESSAGE");
        public final static Property StickerFileId = new Property(27, String.class, "stickerFileId", false, "STICKER_FILE_ID");
        public final static Property StickerAesKey = new Property(28, String.class, "stickerAesKey", false, "STICKER_AES_KEY");
        public final static Property StickerFileType = new Property(29, String.class, "stickerFileType", false, "STICKER_FILE_TYPE");
        public final static Property StickerPackId = new Property(30, int.class, "stickerPackId", false, "STICKER_PACK_ID");
        public final static Property AnimatedSticker = new Property(31, String.class, "animatedSticker", false, "ANIMATED_STICKER");
        /**
         * The only BLOB column; the byte array is bound with bindBlob and read with getBlob, and
         * NULL maps to null in both directions.
         */
        public final static Property CustomEmoji = new Property(32, byte[].class, "customEmoji", false, "CUSTOM_EMOJI");
        public final static Property BotCommands = new Property(33, String.class, "botCommands", false, "BOT_COMMANDS");
        public final static Property SuspiciousUntil = new Property(34, long.class, "suspiciousUntil", false, "SUSPICIOUS_UNTIL");
        public final static Property FocusUntil = new Property(35, long.class, "focusUntil", false, "FOCUS_UNTIL");
    }

    /**
     * Without a session, daoSession stays null, so loaded entities are attached to null.
     */
    public RowContactDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so that attachEntity can hand it to each entity this DAO attaches.
     */
    public RowContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false SQLite raises an error in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Properties with primitive types get NOT NULL INTEGER columns, and reference types get
        // nullable TEXT or BLOB columns, which matches the read code checking isNull only for the
        // latter. _id is INTEGER PRIMARY KEY AUTOINCREMENT, so it is the SQLite rowid, and a NULL
        // bound there on insert receives a new value that is not reused after deletions.
        db.execSQL("CREATE TABLE " + constraint + "\"user_info_store\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWNER_USER_ID\" INTEGER NOT NULL ," + // 1: ownerUserID
                "\"user_id\" INTEGER NOT NULL UNIQUE ," + // 2: contactId
                "\"type\" INTEGER NOT NULL ," + // 3: contactType
                "\"name\" TEXT," + // 4: userName
                "\"NICK\" TEXT," + // 5: nick
                "\"remark\" TEXT," + // 6: localNoteName
                "\"PHOTO\" TEXT," + // 7: photo
                "\"PHOTO_FILE_ID\" TEXT," + // 8: photoFileId
                "\"PHOTO_FILE_TYPE\" TEXT," + // 9: photoFileType
                "\"PHOTO_FILE_DECRYPT_KEY\" TEXT," + // 10: photoFileDecryptKey
                "\"PHONE\" TEXT," + // 11: phone
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 12: updateTime
                "\"CLICK_TIME\" INTEGER NOT NULL ," + // 13: clickTime
                "\"is_black\" INTEGER NOT NULL ," + // 14: isInBlackList
                "\"IS_DELETED\" INTEGER NOT NULL ," + // 15: is_deleted
                "\"PRIVACY\" INTEGER NOT NULL ," + // 16: privacy
                "\"REFERER\" TEXT," + // 17: referer
                "\"IS_USER_DELETED\" INTEGER NOT NULL ," + // 18: isUserDeleted
                "\"HIGH_PHOTO\" TEXT," + // 19: highPhoto
                "\"USER_TYPE\" INTEGER NOT NULL ," + // 20: userType
                "\"BIO\" TEXT," + // 21: bio
                "\"STATUS_EMOJI\" TEXT," + // 22: statusEmoji
                "\"STATUS_DESC\" TEXT," + // 23: statusDesc
                "\"STATUS_EXPIRE\" INTEGER NOT NULL ," + // 24: statusExpire
                "\"STATUS_BUSY\" INTEGER NOT NULL ," + // 25: statusBusy
                "\"STATUS_MESSAGE\" TEXT," + // 26: statusMessage
                "\"STICKER_FILE_ID\" TEXT," + // 27: stickerFileId
                "\"STICKER_AES_KEY\" TEXT," + // 28: stickerAesKey
                "\"STICKER_FILE_TYPE\" TEXT," + // 29: stickerFileType
                "\"STICKER_PACK_ID\" INTEGER NOT NULL ," + // 30: stickerPackId
                "\"ANIMATED_STICKER\" TEXT," + // 31: animatedSticker
                "\"CUSTOM_EMOJI\" BLOB," + // 32: customEmoji
                "\"BOT_COMMANDS\" TEXT," + // 33: botCommands
                "\"SUSPICIOUS_UNTIL\" INTEGER NOT NULL ," + // 34: suspiciousUntil
                "\"FOCUS_UNTIL\" INTEGER NOT NULL );"); // 35: focusUntil
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_info_store\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Contact2 entity) {
        // greenDAO reuses prepared statements across entities. Clearing first makes every index
        // skipped below (a null id or a null reference field) bind as NULL instead of keeping the
        // value from the previous entity.
        stmt.clearBindings();
 
        // Bind indices are 1-based, so each index is the Property ordinal plus one; for example
        // index 13 fills column 12, UPDATE_TIME. A null id leaves index 1 NULL, so SQLite assigns
        // the _id on insert.
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Indices 2 to 4 fill the NOT NULL columns OWNER_USER_ID, user_id and type, and are bound
        // with no null check.
        stmt.bindLong(2, entity.getFirstSeen());
        stmt.bindLong(3, entity.getSeq());
        stmt.bindLong(4, entity.getUnreadCount());
 
        // Each reference-typed value is bound only when non-null; otherwise the cleared binding
        // leaves that nullable column NULL.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(6, pinyin);
        }
 
        String initial = entity.getInitial();
        if (initial != null) {
            stmt.bindString(7, initial);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }
 
        String wechat = entity.getWechat();
        if (wechat != null) {
            stmt.bindString(11, wechat);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(12, remark);
        }
        stmt.bindLong(13, entity.getCreateTime());
        stmt.bindLong(14, entity.getUpdateTime());
        // true is written as 1 and false as 0. The readEntity overloads turn any nonzero value
        // back into true.
        stmt.bindLong(15, entity.getStarred() ? 1L: 0L);
        stmt.bindLong(16, entity.getBlocked() ? 1L: 0L);
        stmt.bindLong(17, entity.getStatus());
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(18, source);
        }
        stmt.bindLong(19, entity.getVerified() ? 1L: 0L);
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(20, nickname);
        }
        stmt.bindLong(21, entity.getType());
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(22, signature);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(23, address);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(24, company);
        }
        stmt.bindLong(25, entity.getLastActive());
        stmt.bindLong(26, entity.getMuted() ? 1L: 0L);
 
        String tagGroup = entity.getTagGroup();
        if (tagGroup != null) {
            stmt.bindString(27, tagGroup);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(28, label);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(29, category);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(30, extra);
        }
        stmt.bindLong(31, entity.getLevel());
 
        // The sticker goes through the converter to a string stored at index 32, column 31
        // ANIMATED_STICKER.
        AnimatedSticker sticker = entity.getSticker();
        if (sticker != null) {
            stmt.bindString(32, animatedStickerConverter.convertToDatabaseValue(sticker));
        }
 
        // The array is bound as a BLOB at index 33, which is column 32, CUSTOM_EMOJI.
        byte[] customEmoji = entity.getAvatarData();
        if (customEmoji != null) {
            stmt.bindBlob(33, customEmoji);
        }
 
        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(34, bio);
        }
        // The last two indices fill SUSPICIOUS_UNTIL and FOCUS_UNTIL; that makes 36 bind positions
        // in all, one per column.
        stmt.bindLong(35, entity.getLastMessageTime());
        stmt.bindLong(36, entity.getLastReadTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Contact2 entity) {
        // Does the same bindings as the DatabaseStatement overload, but for
        // android.database.sqlite.SQLiteStatement. Both overloads must be changed in step, or
        // writes through one path would store columns differently from writes through the other.
        stmt.clearBindings();
 
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getFirstSeen());
        stmt.bindLong(3, entity.getSeq());
        stmt.bindLong(4, entity.getUnreadCount());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(6, pinyin);
        }
 
        String initial = entity.getInitial();
        if (initial != null) {
            stmt.bindString(7, initial);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(10, email);
        }
 
        String wechat = entity.getWechat();
        if (wechat != null) {
            stmt.bindString(11, wechat);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(12, remark);
        }
        stmt.bindLong(13, entity.getCreateTime());
        stmt.bindLong(14, entity.getUpdateTime());
        stmt.bindLong(15, entity.getStarred() ? 1L: 0L);
        stmt.bindLong(16, entity.getBlocked() ? 1L: 0L);
        stmt.bindLong(17, entity.getStatus());
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(18, source);
        }
        stmt.bindLong(19, entity.getVerified() ? 1L: 0L);
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(20, nickname);
        }
        stmt.bindLong(21, entity.getType());
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(22, signature);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(23, address);
        }
 
        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(24, company);
        }
        stmt.bindLong(25, entity.getLastActive());
        stmt.bindLong(26, entity.getMuted() ? 1L: 0L);
 
        String tagGroup = entity.getTagGroup();
        if (tagGroup != null) {
            stmt.bindString(27, tagGroup);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(28, label);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(29, category);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(30, extra);
        }
        stmt.bindLong(31, entity.getLevel());
 
        AnimatedSticker sticker = entity.getSticker();
        if (sticker != null) {
            stmt.bindString(32, animatedStickerConverter.convertToDatabaseValue(sticker));
        }
 
        byte[] customEmoji = entity.getAvatarData();
        if (customEmoji != null) {
            stmt.bindBlob(33, customEmoji);
        }
 
        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(34, bio);
        }
        stmt.bindLong(35, entity.getLastMessageTime());
        stmt.bindLong(36, entity.getLastReadTime());
    }

    @Override
    protected final void attachEntity(Contact2 entity) {
        super.attachEntity(entity);
        // Hands the session stored by the constructor to the entity; it is null if the
        // one-argument constructor was used.
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 is _id, and a NULL there gives a null key. offset is where this entity's
        // columns start in the cursor row: 0 for a plain query, higher when other columns come
        // before it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Contact2 readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow columns offset+0 through offset+35 in order, so they
        // must match the parameter order of the Contact2 constructor. With offset 0, for example,
        // contactId comes from column 2 and focusUntil from column 35. Booleans are read as
        // getShort != 0, and the sticker text is turned back into an object by the shared
        // converter.
        Contact2 entity = new Contact2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ownerUserID
            cursor.getLong(offset + 2), // contactId
            cursor.getInt(offset + 3), // contactType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nick
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // localNoteName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // photo
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // photoFileId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // photoFileType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // photoFileDecryptKey
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // phone
            cursor.getLong(offset + 12), // updateTime
            cursor.getLong(offset + 13), // clickTime
            cursor.getShort(offset + 14) != 0, // isInBlackList
            cursor.getShort(offset + 15) != 0, // is_deleted
            cursor.getInt(offset + 16), // privacy
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // referer
            cursor.getShort(offset + 18) != 0, // isUserDeleted
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // highPhoto
            cursor.getInt(offset + 20), // userType
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // bio
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // statusEmoji
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // statusDesc
            cursor.getLong(offset + 24), // statusExpire
            cursor.getShort(offset + 25) != 0, // statusBusy
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // statusMessage
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // stickerFileId
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // stickerAesKey
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // stickerFileType
            cursor.getInt(offset + 30), // stickerPackId
            cursor.isNull(offset + 31) ? null : animatedStickerConverter.convertToEntityProperty(cursor.getString(offset + 31)), // animatedSticker
            cursor.isNull(offset + 32) ? null : cursor.getBlob(offset + 32), // customEmoji
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // botCommands
            cursor.getLong(offset + 34), // suspiciousUntil
            cursor.getLong(offset + 35) // focusUntil
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact2 entity, int offset) {
        // Fills an existing instance from the row at the same positions as the constructor path,
        // for cases where the caller keeps the object. The setters run in column order from
        // offset+0 to offset+35, so each setter receives the value of the column at that position.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFirstSeen(cursor.getLong(offset + 1));
        entity.setSeq(cursor.getLong(offset + 2));
        entity.setUnreadCount(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPinyin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setInitial(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEmail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setWechat(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRemark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCreateTime(cursor.getLong(offset + 12));
        entity.setUpdateTime(cursor.getLong(offset + 13));
        // A stored 1, or any other nonzero value, reads as true; 0 reads as false.
        entity.setStarred(cursor.getShort(offset + 14) != 0);
        entity.setBlocked(cursor.getShort(offset + 15) != 0);
        entity.setStatus(cursor.getInt(offset + 16));
        entity.setSource(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setVerified(cursor.getShort(offset + 18) != 0);
        entity.setNickname(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setType(cursor.getInt(offset + 20));
        entity.setSignature(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAddress(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCompany(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setLastActive(cursor.getLong(offset + 24));
        entity.setMuted(cursor.getShort(offset + 25) != 0);
        entity.setTagGroup(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setLabel(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setCategory(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setExtra(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setLevel(cursor.getInt(offset + 30));
        // A NULL column sets the sticker to null without calling the converter.
        entity.setSticker(cursor.isNull(offset + 31) ? null : animatedStickerConverter.convertToEntityProperty(cursor.getString(offset + 31)));
        entity.setAvatarData(cursor.isNull(offset + 32) ? null : cursor.getBlob(offset + 32));
        entity.setBio(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setLastMessageTime(cursor.getLong(offset + 34));
        entity.setLastReadTime(cursor.getLong(offset + 35));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Contact2 entity, long rowId) {
        // rowId is the value returned by the SQLite insert. Since _id is INTEGER PRIMARY KEY, it
        // equals the new _id, so after this the entity carries its key and hasKey returns true.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Contact2 entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Contact2 entity) {
        // Unlike getKey, this dereferences the entity, so the entity must be non-null. It returns
        // true once a record id is set, for example by updateKeyAfterInsert or by readEntity.
        return entity.getRecordId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run update operations on these entities. Each update
        // matches its row by the _id key.
        return true;
    }
    
}
