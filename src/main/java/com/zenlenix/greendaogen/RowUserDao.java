/*
 * Maps UserRecord objects to and from rows of the SQLite table login_user_info_store by extending
 * greenDAO's AbstractDao, which calls these methods during inserts, updates, loads and refreshes.
 * The 47 columns appear in one shared order in four places: the Properties ordinals 0 to 46, the
 * CREATE TABLE text, bind indexes 1 to 47 in both bindValues methods, and cursor offsets 0 to 46
 * in both readEntity methods. A column change must be made in all of them. One converter handles
 * alterPhotos in both directions. The table must exist before any read or write.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.UserRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "login_user_info_store".
*/
public class RowUserDao extends AbstractDao<UserRecord, Long> {

    /**
     * The same name is also written as a literal inside createTable and dropTable, so all three
     * must change together if the table is renamed.
     */
    public static final String TABLENAME = "login_user_info_store";

    /**
     * Properties of entity UserRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. The ordinal is the cursor offset that readEntity adds to offset, and one
         * less than the bind index that bindValues uses. Id is the only entry flagged as primary
         * key, and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserAccount = new Property(1, String.class, "userAccount", false, "USER_ACCOUNT");
        /**
         * This column name does not follow the field name: userId is stored in user_id. Query code
         * that uses this Property object gets the right column, while a name built from the field
         * would not.
         */
        public final static Property UserId = new Property(2, long.class, "userId", false, "user_id");
        /**
         * The column is named plain name rather than anything derived from userName, so this
         * Property is the reliable way to refer to it in queries.
         */
        public final static Property UserName = new Property(3, String.class, "userName", false, "name");
        public final static Property Nick = new Property(4, String.class, "nick", false, "NICK");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        public final static Property Photo = new Property(6, String.class, "photo", false, "PHOTO");
        public final static Property PhotoFileId = new Property(7, String.class, "photoFileId", false, "PHOTO_FILE_ID");
        public final static Property PhotoFileType = new Property(8, String.class, "photoFileType", false, "PHOTO_FILE_TYPE");
        public final static Property PhotoFileDecryptKey = new Property(9, String.class, "photoFileDecryptKey", false, "PHOTO_FILE_DECRYPT_KEY");
        public final static Property PhotoHighFileId = new Property(10, String.class, "photoHighFileId", false, "PHOTO_HIGH_FILE_ID");
        public final static Property PhotoHighFileType = new Property(11, String.class, "photoHighFileType", false, "PHOTO_HIGH_FILE_TYPE");
        public final static Property PhotoHighFileDecryptKey = new Property(12, String.class, "photoHighFileDecryptKey", false, "PHOTO_HIGH_FILE_DECRYPT_KEY");
        public final static Property AlterPhotoFileId = new Property(13, String.class, "alterPhotoFileId", false, "ALTER_PHOTO_FILE_ID");
        public final static Property AlterPhotoFileType = new Property(14, String.class, "alterPhotoFileType", false, "ALTER_PHOTO_FILE_TYPE");
        public final static Property AlterPhotoFileDecryptKey = new Property(15, String.class, "alterPhotoFileDecryptKey", false, "ALTER_PHOTO_FILE_DECRYPT_KEY");
        public final static Property AlterPhotoHighFileId = new Property(16, String.class, "alterPhotoHighFileId", false, "ALTER_PHOTO_HIGH_FILE_ID");
        public final static Property AlterPhotoHighFileType = new Property(17, String.class, "alterPhotoHighFileType", false, "ALTER_PHOTO_HIGH_FILE_TYPE");
        public final static Property AlterPhotoHighFileDecryptKey = new Property(18, String.class, "alterPhotoHighFileDecryptKey", false, "ALTER_PHOTO_HIGH_FILE_DECRYPT_KEY");
        /**
         * Boolean properties such as this one are stored in INTEGER NOT NULL columns as 1 or 0 and
         * read back with getShort(...) != 0.
         */
        public final static Property Gender = new Property(19, boolean.class, "gender", false, "GENDER");
        public final static Property Birthday = new Property(20, long.class, "birthday", false, "BIRTHDAY");
        public final static Property Mail = new Property(21, String.class, "mail", false, "MAIL");
        public final static Property Sign = new Property(22, String.class, "sign", false, "SIGN");
        public final static Property LastOnlineTime = new Property(23, long.class, "lastOnlineTime", false, "LAST_ONLINE_TIME");
        public final static Property Last_login_time = new Property(24, long.class, "last_login_time", false, "LAST_LOGIN_TIME");
        public final static Property Db_pwd = new Property(25, String.class, "db_pwd", false, "DB_PWD");
        public final static Property StatusType = new Property(26, String.class, "statusType", false, "STATUS_TYPE");
        public final static Property IsMessageNotify = new Property(27, boolean.class, "isMessageNotify", false, "IS_MESSAGE_NOTIFY");
        /**
         * The int properties Iv, Device and Sv are widened to long by bindLong on write and read
         * back with getInt.
         */
        public final static Property Iv = new Property(28, int.class, "iv", false, "IV");
        public final static Property Device = new Property(29, int.class, "device", false, "DEVICE");
        public final static Property Sv = new Property(30, int.class, "sv", false, "SV");
        public final static Property Remark = new Property(31, String.class, "remark", false, "REMARK");
        public final static Property Bio = new Property(32, String.class, "bio", false, "BIO");
        public final static Property Status = new Property(33, String.class, "status", false, "STATUS");
        public final static Property StatusEmoji = new Property(34, String.class, "statusEmoji", false, "STATUS_EMOJI");
        public final static Property StatusDesc = new Property(35, String.class, "statusDesc", false, "STATUS_DESC");
        public final static Property StatusMessage = new Property(36, String.class, "statusMessage", false, "STATUS_MESSAGE");
        public final static Property StatusExpire = new Property(37, long.class, "statusExpire", false, "STATUS_EXPIRE");
        public final static Property StatusBusy = new Property(38, boolean.class, "statusBusy", false, "STATUS_BUSY");
        public final static Property StatusStickerFileId = new Property(39, String.class, "statusStickerFileId", false, "STATUS_STICKER_FILE_ID");
        public final static Property StatusAesKey = new Property(40, String.class, "statusAesKey", false, "STATUS_AES_KEY");
        public final static Property StatusStickerPid = new Property(41, long.class, "statusStickerPid", false, "STATUS_STICKER_PID");
        /**
         * This Property is declared as String because the column holds text. The entity itself
         * holds a UserRecord.UserDetailGroup, and alterPhotosConverter translates between the two
         * forms in bindValues and readEntity.
         */
        public final static Property AlterPhotos = new Property(42, String.class, "alterPhotos", false, "ALTER_PHOTOS");
        public final static Property AllowNsfwContents = new Property(43, boolean.class, "allowNsfwContents", false, "ALLOW_NSFW_CONTENTS");
        public final static Property LinkBaseHost = new Property(44, String.class, "linkBaseHost", false, "LINK_BASE_HOST");
        public final static Property ShowReaction = new Property(45, boolean.class, "showReaction", false, "SHOW_REACTION");
        /**
         * Ordinal 46 is the last one. A new column appended after it would take ordinal 47, bind
         * index 48 and cursor position offset + 47, and the constructor call in readEntity would
         * need one more argument.
         */
        public final static Property StatusJson = new Property(46, String.class, "statusJson", false, "STATUS_JSON");
    }

    /**
     * A single converter instance serves every write and read of alterPhotos. Each call site
     * checks for null first and leaves the column or field null, so the converter only ever
     * receives non-null values.
     */
    private final UserRecord.UserDetailGroupConverter alterPhotosConverter = new UserRecord.UserDetailGroupConverter();

    /**
     * This field is set only by the two-argument constructor and stays null with the one-argument
     * one. attachEntity passes whatever it holds to each entity.
     */
    private DaoSession daoSession;


    /**
     * Builds the DAO without a session, so daoSession stays null and attachEntity will hand null
     * to entities.
     */
    public RowUserDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to AbstractDao and also keeps a reference here, so attachEntity can give
     * it to each entity it attaches.
     */
    public RowUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement begins CREATE TABLE IF NOT EXISTS
        // "login_user_info_store" ( and does nothing if the table already exists. With false,
        // SQLite rejects the statement when the table is already there, and execSQL fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here matches the Property ordinals in the trailing comments. _id is an
        // INTEGER PRIMARY KEY, so it is SQLite's rowid alias and gets an AUTOINCREMENT value when
        // inserted as NULL. Every primitive field has a NOT NULL column, while the String fields
        // and alterPhotos use nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"login_user_info_store\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ACCOUNT\" TEXT," + // 1: userAccount
                "\"user_id\" INTEGER NOT NULL ," + // 2: userId
                "\"name\" TEXT," + // 3: userName
                "\"NICK\" TEXT," + // 4: nick
                "\"DESCRIPTION\" TEXT," + // 5: description
                "\"PHOTO\" TEXT," + // 6: photo
                "\"PHOTO_FILE_ID\" TEXT," + // 7: photoFileId
                "\"PHOTO_FILE_TYPE\" TEXT," + // 8: photoFileType
                "\"PHOTO_FILE_DECRYPT_KEY\" TEXT," + // 9: photoFileDecryptKey
                "\"PHOTO_HIGH_FILE_ID\" TEXT," + // 10: photoHighFileId
                "\"PHOTO_HIGH_FILE_TYPE\" TEXT," + // 11: photoHighFileType
                "\"PHOTO_HIGH_FILE_DECRYPT_KEY\" TEXT," + // 12: photoHighFileDecryptKey
                "\"ALTER_PHOTO_FILE_ID\" TEXT," + // 13: alterPhotoFileId
                "\"ALTER_PHOTO_FILE_TYPE\" TEXT," + // 14: alterPhotoFileType
                "\"ALTER_PHOTO_FILE_DECRYPT_KEY\" TEXT," + // 15: alterPhotoFileDecryptKey
                "\"ALTER_PHOTO_HIGH_FILE_ID\" TEXT," + // 16: alterPhotoHighFileId
                "\"ALTER_PHOTO_HIGH_FILE_TYPE\" TEXT," + // 17: alterPhotoHighFileType
                "\"ALTER_PHOTO_HIGH_FILE_DECRYPT_KEY\" TEXT," + // 18: alterPhotoHighFileDecryptKey
                "\"GENDER\" INTEGER NOT NULL ," + // 19: gender
                "\"BIRTHDAY\" INTEGER NOT NULL ," + // 20: birthday
                "\"MAIL\" TEXT," + // 21: mail
                "\"SIGN\" TEXT," + // 22: sign
                "\"LAST_ONLINE_TIME\" INTEGER NOT NULL ," + // 23: lastOnlineTime
                "\"LAST_LOGIN_TIME\" INTEGER NOT NULL ," + // 24: last_login_time
                "\"DB_PWD\" TEXT," + // 25: db_pwd
                "\"STATUS_TYPE\" TEXT," + // 26: statusType
                "\"IS_MESSAGE_NOTIFY\" INTEGER NOT NULL ," + // 27: isMessageNotify
                "\"IV\" INTEGER NOT NULL ," + // 28: iv
                "\"DEVICE\" INTEGER NOT NULL ," + // 29: device
                "\"SV\" INTEGER NOT NULL ," + // 30: sv
                "\"REMARK\" TEXT," + // 31: remark
                "\"BIO\" TEXT," + // 32: bio
                "\"STATUS\" TEXT," + // 33: status
                "\"STATUS_EMOJI\" TEXT," + // 34: statusEmoji
                "\"STATUS_DESC\" TEXT," + // 35: statusDesc
                "\"STATUS_MESSAGE\" TEXT," + // 36: statusMessage
                "\"STATUS_EXPIRE\" INTEGER NOT NULL ," + // 37: statusExpire
                "\"STATUS_BUSY\" INTEGER NOT NULL ," + // 38: statusBusy
                "\"STATUS_STICKER_FILE_ID\" TEXT," + // 39: statusStickerFileId
                "\"STATUS_AES_KEY\" TEXT," + // 40: statusAesKey
                "\"STATUS_STICKER_PID\" INTEGER NOT NULL ," + // 41: statusStickerPid
                "\"ALTER_PHOTOS\" TEXT," + // 42: alterPhotos
                "\"ALLOW_NSFW_CONTENTS\" INTEGER NOT NULL ," + // 43: allowNsfwContents
                "\"LINK_BASE_HOST\" TEXT," + // 44: linkBaseHost
                "\"SHOW_REACTION\" INTEGER NOT NULL ," + // 45: showReaction
                "\"STATUS_JSON\" TEXT);"); // 46: statusJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail; with true,
        // the drop is skipped. The table name is quoted the same way as in createTable.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"login_user_info_store\"";
        db.execSQL(sql);
    }

    /**
     * This tells AbstractDao that instances of this entity may be updated. It is constant and
     * final, so subclasses cannot change it.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Fills an insert or update statement through greenDAO's DatabaseStatement wrapper. It must
     * stay identical to the SQLiteStatement overload below, which writes the same 47 values at the
     * same indexes. Each bind index is the property ordinal plus one. For example, statusJson has
     * ordinal 46 and goes to index 47, and userAccount has ordinal 1 and goes to index 2.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserRecord entity) {
        // A statement can be reused for several entities. Clearing first makes every index this
        // pass skips, such as a null String or a null id, bind as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves index 1 as NULL, so on insert SQLite assigns the next AUTOINCREMENT
        // value to _id. updateKeyAfterInsert then copies that value back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userAccount = entity.getUserAccount();
        if (userAccount != null) {
            stmt.bindString(2, userAccount);
        }
        // Primitive getters cannot return null, so these values are always bound, which matches
        // the NOT NULL constraints on their columns.
        stmt.bindLong(3, entity.getUserId());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }
 
        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(5, nick);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(7, photo);
        }
 
        String photoFileId = entity.getPhotoFileId();
        if (photoFileId != null) {
            stmt.bindString(8, photoFileId);
        }
 
        String photoFileType = entity.getPhotoFileType();
        if (photoFileType != null) {
            stmt.bindString(9, photoFileType);
        }
 
        String photoFileDecryptKey = entity.getPhotoFileDecryptKey();
        if (photoFileDecryptKey != null) {
            stmt.bindString(10, photoFileDecryptKey);
        }
 
        String photoHighFileId = entity.getPhotoHighFileId();
        if (photoHighFileId != null) {
            stmt.bindString(11, photoHighFileId);
        }
 
        String photoHighFileType = entity.getPhotoHighFileType();
        if (photoHighFileType != null) {
            stmt.bindString(12, photoHighFileType);
        }
 
        String photoHighFileDecryptKey = entity.getPhotoHighFileDecryptKey();
        if (photoHighFileDecryptKey != null) {
            stmt.bindString(13, photoHighFileDecryptKey);
        }
 
        String alterPhotoFileId = entity.getAlterPhotoFileId();
        if (alterPhotoFileId != null) {
            stmt.bindString(14, alterPhotoFileId);
        }
 
        String alterPhotoFileType = entity.getAlterPhotoFileType();
        if (alterPhotoFileType != null) {
            stmt.bindString(15, alterPhotoFileType);
        }
 
        String alterPhotoFileDecryptKey = entity.getAlterPhotoFileDecryptKey();
        if (alterPhotoFileDecryptKey != null) {
            stmt.bindString(16, alterPhotoFileDecryptKey);
        }
 
        String alterPhotoHighFileId = entity.getAlterPhotoHighFileId();
        if (alterPhotoHighFileId != null) {
            stmt.bindString(17, alterPhotoHighFileId);
        }
 
        String alterPhotoHighFileType = entity.getAlterPhotoHighFileType();
        if (alterPhotoHighFileType != null) {
            stmt.bindString(18, alterPhotoHighFileType);
        }
 
        String alterPhotoHighFileDecryptKey = entity.getAlterPhotoHighFileDecryptKey();
        if (alterPhotoHighFileDecryptKey != null) {
            stmt.bindString(19, alterPhotoHighFileDecryptKey);
        }
        // true becomes 1 and false becomes 0. readEntity turns any non-zero value back into true.
        stmt.bindLong(20, entity.getGender() ? 1L: 0L);
        stmt.bindLong(21, entity.getBirthday());
 
        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(22, mail);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(23, sign);
        }
        // Both time values are bound as the raw long that the getters return. No conversion is
        // applied here or when reading them back.
        stmt.bindLong(24, entity.getLastOnlineTime());
        stmt.bindLong(25, entity.getLast_login_time());
 
        String db_pwd = entity.getDb_pwd();
        if (db_pwd != null) {
            stmt.bindString(26, db_pwd);
        }
 
        String statusType = entity.getStatusType();
        if (statusType != null) {
            stmt.bindString(27, statusType);
        }
        stmt.bindLong(28, entity.getIsMessageNotify() ? 1L: 0L);
        // iv, device and sv are ints widened to long for binding; readEntity reads them back with
        // getInt.
        stmt.bindLong(29, entity.getIv());
        stmt.bindLong(30, entity.getDevice());
        stmt.bindLong(31, entity.getSv());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(32, remark);
        }
 
        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(33, bio);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(34, status);
        }
 
        String statusEmoji = entity.getStatusEmoji();
        if (statusEmoji != null) {
            stmt.bindString(35, statusEmoji);
        }
 
        String statusDesc = entity.getStatusDesc();
        if (statusDesc != null) {
            stmt.bindString(36, statusDesc);
        }
 
        String statusMessage = entity.getStatusMessage();
        if (statusMessage != null) {
            stmt.bindString(37, statusMessage);
        }
        stmt.bindLong(38, entity.getStatusExpire());
        stmt.bindLong(39, entity.getStatusBusy() ? 1L: 0L);
 
        String statusStickerFileId = entity.getStatusStickerFileId();
        if (statusStickerFileId != null) {
            stmt.bindString(40, statusStickerFileId);
        }
 
        String statusAesKey = entity.getStatusAesKey();
        if (statusAesKey != null) {
            stmt.bindString(41, statusAesKey);
        }
        // statusStickerPid is a long with a NOT NULL column, bound at index 42 because its ordinal
        // is 41.
        stmt.bindLong(42, entity.getStatusStickerPid());
 
        // The structured alterPhotos value is turned into text by the shared converter. When the
        // value is null, the converter is not called and index 43 stays NULL because of
        // clearBindings.
        UserRecord.UserDetailGroup alterPhotos = entity.getAlterPhotos();
        if (alterPhotos != null) {
            stmt.bindString(43, alterPhotosConverter.convertToDatabaseValue(alterPhotos));
        }
        stmt.bindLong(44, entity.getAllowNsfwContents() ? 1L: 0L);
 
        String linkBaseHost = entity.getLinkBaseHost();
        if (linkBaseHost != null) {
            stmt.bindString(45, linkBaseHost);
        }
        // showReaction uses the same 1/0 encoding as the other booleans, at index 46 for ordinal
        // 45.
        stmt.bindLong(46, entity.getShowReaction() ? 1L: 0L);
 
        String statusJson = entity.getStatusJson();
        if (statusJson != null) {
            // Index 47 is the last parameter and belongs to the final column, STATUS_JSON. Nothing
            // is bound beyond it.
            stmt.bindString(47, statusJson);
        }
    }

    /**
     * Does the same binding as the DatabaseStatement overload, but against
     * android.database.sqlite.SQLiteStatement. Its indexes and null handling must stay in step
     * with the other overload, or rows written through the two paths would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserRecord entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userAccount = entity.getUserAccount();
        if (userAccount != null) {
            stmt.bindString(2, userAccount);
        }
        // As in the other overload, userId goes to index 3 because its ordinal is 2. This shift by
        // one holds for every index in this method.
        stmt.bindLong(3, entity.getUserId());
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }
 
        String nick = entity.getNick();
        if (nick != null) {
            stmt.bindString(5, nick);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
 
        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(7, photo);
        }
 
        String photoFileId = entity.getPhotoFileId();
        if (photoFileId != null) {
            stmt.bindString(8, photoFileId);
        }
 
        String photoFileType = entity.getPhotoFileType();
        if (photoFileType != null) {
            stmt.bindString(9, photoFileType);
        }
 
        String photoFileDecryptKey = entity.getPhotoFileDecryptKey();
        if (photoFileDecryptKey != null) {
            stmt.bindString(10, photoFileDecryptKey);
        }
 
        String photoHighFileId = entity.getPhotoHighFileId();
        if (photoHighFileId != null) {
            stmt.bindString(11, photoHighFileId);
        }
 
        String photoHighFileType = entity.getPhotoHighFileType();
        if (photoHighFileType != null) {
            stmt.bindString(12, photoHighFileType);
        }
 
        String photoHighFileDecryptKey = entity.getPhotoHighFileDecryptKey();
        if (photoHighFileDecryptKey != null) {
            stmt.bindString(13, photoHighFileDecryptKey);
        }
 
        String alterPhotoFileId = entity.getAlterPhotoFileId();
        if (alterPhotoFileId != null) {
            stmt.bindString(14, alterPhotoFileId);
        }
 
        String alterPhotoFileType = entity.getAlterPhotoFileType();
        if (alterPhotoFileType != null) {
            stmt.bindString(15, alterPhotoFileType);
        }
 
        String alterPhotoFileDecryptKey = entity.getAlterPhotoFileDecryptKey();
        if (alterPhotoFileDecryptKey != null) {
            stmt.bindString(16, alterPhotoFileDecryptKey);
        }
 
        String alterPhotoHighFileId = entity.getAlterPhotoHighFileId();
        if (alterPhotoHighFileId != null) {
            stmt.bindString(17, alterPhotoHighFileId);
        }
 
        String alterPhotoHighFileType = entity.getAlterPhotoHighFileType();
        if (alterPhotoHighFileType != null) {
            stmt.bindString(18, alterPhotoHighFileType);
        }
 
        String alterPhotoHighFileDecryptKey = entity.getAlterPhotoHighFileDecryptKey();
        if (alterPhotoHighFileDecryptKey != null) {
            stmt.bindString(19, alterPhotoHighFileDecryptKey);
        }
        stmt.bindLong(20, entity.getGender() ? 1L: 0L);
        stmt.bindLong(21, entity.getBirthday());
 
        String mail = entity.getMail();
        if (mail != null) {
            stmt.bindString(22, mail);
        }
 
        String sign = entity.getSign();
        if (sign != null) {
            stmt.bindString(23, sign);
        }
        stmt.bindLong(24, entity.getLastOnlineTime());
        stmt.bindLong(25, entity.getLast_login_time());
 
        String db_pwd = entity.getDb_pwd();
        if (db_pwd != null) {
            stmt.bindString(26, db_pwd);
        }
 
        String statusType = entity.getStatusType();
        if (statusType != null) {
            stmt.bindString(27, statusType);
        }
        stmt.bindLong(28, entity.getIsMessageNotify() ? 1L: 0L);
        stmt.bindLong(29, entity.getIv());
        stmt.bindLong(30, entity.getDevice());
        stmt.bindLong(31, entity.getSv());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(32, remark);
        }
 
        String bio = entity.getBio();
        if (bio != null) {
            stmt.bindString(33, bio);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(34, status);
        }
 
        String statusEmoji = entity.getStatusEmoji();
        if (statusEmoji != null) {
            stmt.bindString(35, statusEmoji);
        }
 
        String statusDesc = entity.getStatusDesc();
        if (statusDesc != null) {
            stmt.bindString(36, statusDesc);
        }
 
        String statusMessage = entity.getStatusMessage();
        if (statusMessage != null) {
            stmt.bindString(37, statusMessage);
        }
        stmt.bindLong(38, entity.getStatusExpire());
        stmt.bindLong(39, entity.getStatusBusy() ? 1L: 0L);
 
        String statusStickerFileId = entity.getStatusStickerFileId();
        if (statusStickerFileId != null) {
            stmt.bindString(40, statusStickerFileId);
        }
 
        String statusAesKey = entity.getStatusAesKey();
        if (statusAesKey != null) {
            stmt.bindString(41, statusAesKey);
        }
        stmt.bindLong(42, entity.getStatusStickerPid());
 
        UserRecord.UserDetailGroup alterPhotos = entity.getAlterPhotos();
        if (alterPhotos != null) {
            stmt.bindString(43, alterPhotosConverter.convertToDatabaseValue(alterPhotos));
        }
        stmt.bindLong(44, entity.getAllowNsfwContents() ? 1L: 0L);
 
        String linkBaseHost = entity.getLinkBaseHost();
        if (linkBaseHost != null) {
            stmt.bindString(45, linkBaseHost);
        }
        stmt.bindLong(46, entity.getShowReaction() ? 1L: 0L);
 
        String statusJson = entity.getStatusJson();
        if (statusJson != null) {
            stmt.bindString(47, statusJson);
        }
    }

    /**
     * Lets AbstractDao do its own attach work first, then gives the entity the session kept by the
     * constructor. That session is null if the one-argument constructor was used.
     */
    @Override
    protected final void attachEntity(UserRecord entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /**
     * Reads only the primary key from the row that starts at offset. A NULL _id gives null rather
     * than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Builds a new UserRecord from one row whose columns begin at offset, so the entity can also
     * be read from the middle of a wider row. Column k is read at offset + k; with offset 0,
     * statusJson comes from column 46. Nullable columns are checked with isNull first, and NOT
     * NULL columns are read directly.
     */
    @Override
    public UserRecord readEntity(Cursor cursor, int offset) {
        // Arguments must follow the UserRecord constructor's parameter order, which here equals
        // the Property ordinals. A stored 1, or any other non-zero value, decodes to true. The
        // alterPhotos text reaches the converter only when the column is not NULL.
        UserRecord entity = new UserRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userAccount
            cursor.getLong(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nick
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // description
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // photo
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // photoFileId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // photoFileType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // photoFileDecryptKey
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // photoHighFileId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // photoHighFileType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // photoHighFileDecryptKey
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // alterPhotoFileId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // alterPhotoFileType
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // alterPhotoFileDecryptKey
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // alterPhotoHighFileId
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // alterPhotoHighFileType
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // alterPhotoHighFileDecryptKey
            cursor.getShort(offset + 19) != 0, // gender
            cursor.getLong(offset + 20), // birthday
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // mail
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // sign
            cursor.getLong(offset + 23), // lastOnlineTime
            cursor.getLong(offset + 24), // last_login_time
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // db_pwd
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // statusType
            cursor.getShort(offset + 27) != 0, // isMessageNotify
            cursor.getInt(offset + 28), // iv
            cursor.getInt(offset + 29), // device
            cursor.getInt(offset + 30), // sv
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // remark
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // bio
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // status
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // statusEmoji
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // statusDesc
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // statusMessage
            cursor.getLong(offset + 37), // statusExpire
            cursor.getShort(offset + 38) != 0, // statusBusy
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // statusStickerFileId
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // statusAesKey
            cursor.getLong(offset + 41), // statusStickerPid
            cursor.isNull(offset + 42) ? null : alterPhotosConverter.convertToEntityProperty(cursor.getString(offset + 42)), // alterPhotos
            cursor.getShort(offset + 43) != 0, // allowNsfwContents
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // linkBaseHost
            cursor.getShort(offset + 45) != 0, // showReaction
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46) // statusJson
        );
        // No session is attached here. attachEntity, not this method, gives the entity its
        // session.
        return entity;
    }
     
    /**
     * Overwrites every field of an existing instance from the row at offset, using the same
     * offsets and null rules as the constructing readEntity, so the two must change together. The
     * caller's object keeps its identity, and only its field values are replaced.
     */
    @Override
    public void readEntity(Cursor cursor, UserRecord entity, int offset) {
        // The id is rewritten too, so afterwards the instance's key equals the row's _id,
        // including null when that column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserAccount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.getLong(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNick(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPhoto(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhotoFileId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhotoFileType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPhotoFileDecryptKey(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPhotoHighFileId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPhotoHighFileType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPhotoHighFileDecryptKey(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAlterPhotoFileId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAlterPhotoFileType(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAlterPhotoFileDecryptKey(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAlterPhotoHighFileId(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setAlterPhotoHighFileType(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAlterPhotoHighFileDecryptKey(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setGender(cursor.getShort(offset + 19) != 0);
        entity.setBirthday(cursor.getLong(offset + 20));
        entity.setMail(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setSign(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setLastOnlineTime(cursor.getLong(offset + 23));
        entity.setLast_login_time(cursor.getLong(offset + 24));
        entity.setDb_pwd(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setStatusType(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setIsMessageNotify(cursor.getShort(offset + 27) != 0);
        entity.setIv(cursor.getInt(offset + 28));
        entity.setDevice(cursor.getInt(offset + 29));
        entity.setSv(cursor.getInt(offset + 30));
        entity.setRemark(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setBio(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setStatus(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setStatusEmoji(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setStatusDesc(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setStatusMessage(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setStatusExpire(cursor.getLong(offset + 37));
        entity.setStatusBusy(cursor.getShort(offset + 38) != 0);
        entity.setStatusStickerFileId(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setStatusAesKey(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setStatusStickerPid(cursor.getLong(offset + 41));
        // When the column is NULL, this sets null and replaces any earlier alterPhotos object on
        // the instance instead of keeping it.
        entity.setAlterPhotos(cursor.isNull(offset + 42) ? null : alterPhotosConverter.convertToEntityProperty(cursor.getString(offset + 42)));
        entity.setAllowNsfwContents(cursor.getShort(offset + 43) != 0);
        entity.setLinkBaseHost(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setShowReaction(cursor.getShort(offset + 45) != 0);
        // Offset 46 is the last column read, matching the last Property ordinal and bind index 47.
        entity.setStatusJson(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
     }
    
    /**
     * Called after an insert with the row id SQLite returned. Because _id is an INTEGER PRIMARY
     * KEY, it is the rowid alias, so this value is the new _id; it is written into the entity and
     * returned as its key. For example, if the highest _id used so far is 5, an insert with a null
     * id sets the entity's id to 6.
     */
    @Override
    protected final Long updateKeyAfterInsert(UserRecord entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * A null entity gives a null key instead of an exception. An entity whose id was never set
     * also gives null.
     */
    @Override
    public Long getKey(UserRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this reads the id without a null check, so entity must not be null. It
     * returns true for any id that is set, including one not yet present in the table.
     */
    @Override
    public boolean hasKey(UserRecord entity) {
        return entity.getId() != null;
    }

}
