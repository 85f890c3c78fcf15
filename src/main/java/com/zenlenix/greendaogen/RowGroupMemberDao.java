/*
 * Maps GroupMember2 objects to rows of the "group_member_info_store" SQLite table through
 * greenDAO's AbstractDao. The Properties ordinals, the column order in createTable, the bind
 * indexes in both bindValues overloads and the cursor offsets in both readEntity methods all
 * follow one 32-column order, with _id first. Changing any one of them without the others shifts
 * values into neighbouring columns. Writes bind parameter N to column N-1, and reads take column k
 * from offset+k. After an insert, updateKeyAfterInsert copies the row id back into the entity, and
 * attachEntity hands the stored session to each entity the DAO attaches.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.GroupMember2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "group_member_info_store".
*/
public class RowGroupMemberDao extends AbstractDao<GroupMember2, Long> {

    /**
     * The DDL, index and drop statements below spell this name out literally instead of using the
     * constant, so a rename has to touch all of them.
     */
    public static final String TABLENAME = "group_member_info_store";

    /**
     * Properties of entity GroupMember2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the zero-based column ordinal: it is the cursor offset used in
         * readEntity and one less than the bind index in bindValues, so GroupId (ordinal 2) is
         * read at offset+2 and bound at index 3. Only Id is marked as primary key, and the last
         * argument is the SQL column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive types such as long.class go with NOT NULL columns, which readEntity reads
         * without a null check; Long and String properties go with columns that may hold NULL.
         */
        public final static Property OwnerUserID = new Property(1, long.class, "ownerUserID", false, "OWNER_USER_ID");
        /**
         * group_id and user_id each get an index in createTable, and together they get a unique
         * index, so a second row with the same pair fails on insert.
         */
        public final static Property GroupId = new Property(2, long.class, "groupId", false, "group_id");
        public final static Property UserId = new Property(3, long.class, "userId", false, "user_id");
        public final static Property Nick = new Property(4, String.class, "nick", false, "NICK");
        public final static Property Photo = new Property(5, String.class, "photo", false, "PHOTO");
        public final static Property PhotoFileId = new Property(6, String.class, "photoFileId", false, "PHOTO_FILE_ID");
        public final static Property PhotoFileType = new Property(7, String.class, "photoFileType", false, "PHOTO_FILE_TYPE");
        public final static Property PhotoFileDecryptKey = new Property(8, String.class, "photoFileDecryptKey", false, "PHOTO_FILE_DECRYPT_KEY");
        public final static Property JoinTime = new Property(9, long.class, "joinTime", false, "JOIN_TIME");
        public final static Property Type = new Property(10, int.class, "type", false, "TYPE");
        public final static Property Permissions = new Property(11, String.class, "permissions", false, "PERMISSIONS");
        /**
         * Booleans are stored as INTEGER: bindValues writes 1 or 0, and readEntity treats any
         * non-zero value as true.
         */
        public final static Property IsMute = new Property(12, boolean.class, "isMute", false, "IS_MUTE");
        public final static Property StatusType = new Property(13, String.class, "statusType", false, "STATUS_TYPE");
        public final static Property StatusTime = new Property(14, long.class, "statusTime", false, "STATUS_TIME");
        public final static Property InviterId = new Property(15, long.class, "inviterId", false, "inviter_id");
        public final static Property InviterName = new Property(16, String.class, "inviterName", false, "inviter_name");
        public final static Property AppLogicId = new Property(17, String.class, "appLogicId", false, "APP_LOGIC_ID");
        public final static Property TeamNick = new Property(18, String.class, "teamNick", false, "TEAM_NICK");
        public final static Property HighPhoto = new Property(19, String.class, "highPhoto", false, "HIGH_PHOTO");
        public final static Property HighPhotoFileId = new Property(20, String.class, "highPhotoFileId", false, "HIGH_PHOTO_FILE_ID");
        public final static Property HighPhotoFileType = new Property(21, String.class, "highPhotoFileType", false, "HIGH_PHOTO_FILE_TYPE");
        public final static Property HighPhotoFileDecryptKey = new Property(22, String.class, "highPhotoFileDecryptKey", false, "HIGH_PHOTO_FILE_DECRYPT_KEY");
        public final static Property UpdateTime = new Property(23, long.class, "updateTime", false, "UPDATE_TIME");
        public final static Property Bio = new Property(24, String.class, "bio", false, "BIO");
        public final static Property Certified = new Property(25, boolean.class, "certified", false, "CERTIFIED");
        public final static Property UserType = new Property(26, int.class, "userType", false, "USER_TYPE");
        public final static Property UserStatusJson = new Property(27, String.class, "userStatusJson", false, "USER_STATUS_JSON");
        public final static Property IsPrivateMode = new Property(28, boolean.class, "isPrivateMode", false, "IS_PRIVATE_MODE");
        public final static Property RealUserId = new Property(29, int.class, "realUserId", false, "REAL_USER_ID");
        public final static Property BotCommands = new Property(30, String.class, "botCommands", false, "BOT_COMMANDS");
        public final static Property UserInfo = new Property(31, String.class, "userInfo", false, "USER_INFO");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * and attachEntity passes that null to each entity.
     */
    private DaoSession daoSession;


    /**
     * Leaves daoSession null, so entities attached through this DAO receive no session.
     */
    public RowGroupMemberDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps its own reference to the session because attachEntity needs it in addition to the
     * superclass copy.
     */
    public RowGroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is used for the table and all three index statements, so a call with
        // true on an existing schema changes nothing, while a call with false fails as soon as the
        // table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With "_id" declared INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns the next id when
        // the bound value is NULL and never reuses the ids of deleted rows. The NOT NULL columns
        // are exactly the ones bound without a null check in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"group_member_info_store\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"OWNER_USER_ID\" INTEGER NOT NULL ," + // 1: ownerUserID
                "\"group_id\" INTEGER NOT NULL ," + // 2: groupId
                "\"user_id\" INTEGER NOT NULL ," + // 3: userId
                "\"NICK\" TEXT," + // 4: nick
                "\"PHOTO\" TEXT," + // 5: photo
                "\"PHOTO_FILE_ID\" TEXT," + // 6: photoFileId
                "\"PHOTO_FILE_TYPE\" TEXT," + // 7: photoFileType
                "\"PHOTO_FILE_DECRYPT_KEY\" TEXT," + // 8: photoFileDecryptKey
                "\"JOIN_TIME\" INTEGER NOT NULL ," + // 9: joinTime
                "\"TYPE\" INTEGER NOT NULL ," + // 10: type
                "\"PERMISSIONS\" TEXT," + // 11: permissions
                "\"IS_MUTE\" INTEGER NOT NULL ," + // 12: isMute
                "\"STATUS_TYPE\" TEXT," + // 13: statusType
                "\"STATUS_TIME\" INTEGER NOT NULL ," + // 14: statusTime
                "\"inviter_id\" INTEGER NOT NULL ," + // 15: inviterId
                "\"inviter_name\" TEXT," + // 16: inviterName
                "\"APP_LOGIC_ID\" TEXT," + // 17: appLogicId
                "\"TEAM_NICK\" TEXT," + // 18: teamNick
                "\"HIGH_PHOTO\" TEXT," + // 19: highPhoto
                "\"HIGH_PHOTO_FILE_ID\" TEXT," + // 20: highPhotoFileId
                "\"HIGH_PHOTO_FILE_TYPE\" TEXT," + // 21: highPhotoFileType
                "\"HIGH_PHOTO_FILE_DECRYPT_KEY\" TEXT," + // 22: highPhotoFileDecryptKey
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 23: updateTime
                "\"BIO\" TEXT," + // 24: bio
                "\"CERTIFIED\" INTEGER NOT NULL ," + // 25: certified
                "\"USER_TYPE\" INTEGER NOT NULL ," + // 26: userType
                "\"USER_STATUS_JSON\" TEXT," + // 27: userStatusJson
                "\"IS_PRIVATE_MODE\" INTEGER NOT NULL ," + // 28: isPrivateMode
                "\"REAL_USER_ID\" INTEGER NOT NULL ," + // 29: realUserId
                "\"BOT_COMMANDS\" TEXT," + // 30: botCommands
                "\"USER_INFO\" TEXT);"); // 31: userInfo
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_group_member_info_store_group_id ON \"group_member_info_store\"" +
                " (\"group_id\" ASC);");
        // Lets lookups by user_id alone use an index; the composite index below only helps queries
        // that filter on group_id first.
        db.execSQL("CREATE INDEX " + constraint + "IDX_group_member_info_store_user_id ON \"group_member_info_store\"" +
                " (\"user_id\" ASC);");
        // Enforces at most one row per (group_id, user_id) pair, so an insert that repeats a pair
        // raises a constraint error unless it is done as an insert-or-replace. The index also
        // serves queries on group_id alone.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_group_member_info_store_group_id_user_id ON \"group_member_info_store\"" +
                " (\"group_id\" ASC,\"user_id\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws. SQLite drops the
        // table's indexes along with it, so no separate index statements are needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"group_member_info_store\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMember2 entity) {
        // Resets every parameter to NULL first, so a String skipped by a null check below is
        // written as NULL instead of keeping a value bound for an earlier entity on the same
        // statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL so SQLite picks the AUTOINCREMENT value on insert; a
        // non-null id is written as given and must not clash with an existing row.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Indexes 2 to 4 fill the NOT NULL integer columns OWNER_USER_ID, group_id and user_id in
        // table order, and they are bound without any null check.
        stmt.bindLong(2, entity.getSortOrder());
        stmt.bindLong(3, entity.getJoinTime());
        stmt.bindLong(4, entity.getGroupId());
 
        // Every String follows the same pattern: it is bound only when non-null, and otherwise it
        // stays NULL from clearBindings, which matches the nullable TEXT columns.
        String memberName = entity.getMemberName();
        if (memberName != null) {
            stmt.bindString(5, memberName);
        }
 
        String memberAvatar = entity.getMemberAvatar();
        if (memberAvatar != null) {
            stmt.bindString(6, memberAvatar);
        }
 
        String memberNickname = entity.getMemberNickname();
        if (memberNickname != null) {
            stmt.bindString(7, memberNickname);
        }
 
        String memberRole = entity.getMemberRole();
        if (memberRole != null) {
            stmt.bindString(8, memberRole);
        }
 
        String memberEmail = entity.getMemberEmail();
        if (memberEmail != null) {
            stmt.bindString(9, memberEmail);
        }
        // Index 10 is JOIN_TIME and index 11 is TYPE, and both are NOT NULL.
        stmt.bindLong(10, entity.getMemberId());
        stmt.bindLong(11, entity.getStatus());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(12, remark);
        }
        // IS_MUTE at index 13 is stored as 1 or 0, for example true becomes 1L.
        stmt.bindLong(13, entity.getMuted() ? 1L : 0L);
 
        String inviter = entity.getInviter();
        if (inviter != null) {
            stmt.bindString(14, inviter);
        }
        // Index 15 is STATUS_TIME and index 16 is inviter_id, and both are NOT NULL integers.
        stmt.bindLong(15, entity.getExpireTime());
        stmt.bindLong(16, entity.getLastReadTime());
 
        String lastMessage = entity.getLastMessage();
        if (lastMessage != null) {
            stmt.bindString(17, lastMessage);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(18, note);
        }
 
        String badge = entity.getBadge();
        if (badge != null) {
            stmt.bindString(19, badge);
        }
 
        String tagList = entity.getTagList();
        if (tagList != null) {
            stmt.bindString(20, tagList);
        }
 
        String bgImage = entity.getBgImage();
        if (bgImage != null) {
            stmt.bindString(21, bgImage);
        }
 
        String background = entity.getBackground();
        if (background != null) {
            stmt.bindString(22, background);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(23, alias);
        }
        // Index 24 is UPDATE_TIME, which is NOT NULL.
        stmt.bindLong(24, entity.getScore());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(25, title);
        }
        // CERTIFIED at index 26 is stored as 1 or 0, and USER_TYPE at index 27 is a NOT NULL
        // integer.
        stmt.bindLong(26, entity.getPinned() ? 1L: 0L);
        stmt.bindLong(27, entity.getSortLevel());
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(28, groupName);
        }
        // IS_PRIVATE_MODE at index 29 is stored as 1 or 0, and REAL_USER_ID at index 30 is a NOT
        // NULL integer.
        stmt.bindLong(29, entity.getHidden() ? 1L: 0L);
        stmt.bindLong(30, entity.getUnreadCount());
 
        String sourceName = entity.getSourceName();
        if (sourceName != null) {
            stmt.bindString(31, sourceName);
        }
 
        // Index 32 is USER_INFO, the last column; 32 bind indexes match the 32 columns in
        // createTable.
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(32, extra);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMember2 entity) {
        // Same binding as the Database overload, applied to Android's SQLiteStatement. The two
        // must stay identical index for index, or rows written through one path will differ from
        // rows written through the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Same order as the other overload: indexes 2 to 4 are OWNER_USER_ID, group_id and
        // user_id.
        stmt.bindLong(2, entity.getSortOrder());
        stmt.bindLong(3, entity.getJoinTime());
        stmt.bindLong(4, entity.getGroupId());
 
        String memberName = entity.getMemberName();
        if (memberName != null) {
            stmt.bindString(5, memberName);
        }
 
        String memberAvatar = entity.getMemberAvatar();
        if (memberAvatar != null) {
            stmt.bindString(6, memberAvatar);
        }
 
        String memberNickname = entity.getMemberNickname();
        if (memberNickname != null) {
            stmt.bindString(7, memberNickname);
        }
 
        String memberRole = entity.getMemberRole();
        if (memberRole != null) {
            stmt.bindString(8, memberRole);
        }
 
        String memberEmail = entity.getMemberEmail();
        if (memberEmail != null) {
            stmt.bindString(9, memberEmail);
        }
        stmt.bindLong(10, entity.getMemberId());
        stmt.bindLong(11, entity.getStatus());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(12, remark);
        }
        // IS_MUTE again written as 1 or 0 at index 13.
        stmt.bindLong(13, entity.getMuted() ? 1L : 0L);
 
        String inviter = entity.getInviter();
        if (inviter != null) {
            stmt.bindString(14, inviter);
        }
        stmt.bindLong(15, entity.getExpireTime());
        stmt.bindLong(16, entity.getLastReadTime());
 
        String lastMessage = entity.getLastMessage();
        if (lastMessage != null) {
            stmt.bindString(17, lastMessage);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(18, note);
        }
 
        String badge = entity.getBadge();
        if (badge != null) {
            stmt.bindString(19, badge);
        }
 
        String tagList = entity.getTagList();
        if (tagList != null) {
            stmt.bindString(20, tagList);
        }
 
        String bgImage = entity.getBgImage();
        if (bgImage != null) {
            stmt.bindString(21, bgImage);
        }
 
        String background = entity.getBackground();
        if (background != null) {
            stmt.bindString(22, background);
        }
 
        String alias = entity.getAlias();
        if (alias != null) {
            stmt.bindString(23, alias);
        }
        stmt.bindLong(24, entity.getScore());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(25, title);
        }
        // CERTIFIED is written as 1 or 0 at index 26, and USER_TYPE is written at index 27.
        stmt.bindLong(26, entity.getPinned() ? 1L: 0L);
        stmt.bindLong(27, entity.getSortLevel());
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(28, groupName);
        }
        // IS_PRIVATE_MODE is written as 1 or 0 at index 29, and REAL_USER_ID is written at index
        // 30.
        stmt.bindLong(29, entity.getHidden() ? 1L: 0L);
        stmt.bindLong(30, entity.getUnreadCount());
 
        String sourceName = entity.getSourceName();
        if (sourceName != null) {
            stmt.bindString(31, sourceName);
        }
 
        // USER_INFO is the last column, at index 32.
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(32, extra);
        }
    }

    @Override
    protected final void attachEntity(GroupMember2 entity) {
        // After the superclass handling, gives the entity the stored session, which is null when
        // the one-argument constructor built this DAO.
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column. The offset lets this table's columns start partway through a
        // wider cursor row, so with offset 5 the id comes from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupMember2 readEntity(Cursor cursor, int offset) {
        // Constructor arguments are positional in column order. NOT NULL columns are read directly
        // with getLong, getInt or getShort, while nullable TEXT columns and the id map SQL NULL to
        // Java null. Booleans become true for any non-zero stored value.
        GroupMember2 entity = new GroupMember2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ownerUserID
            cursor.getLong(offset + 2), // groupId
            cursor.getLong(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nick
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // photo
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // photoFileId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // photoFileType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // photoFileDecryptKey
            cursor.getLong(offset + 9), // joinTime
            cursor.getInt(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // permissions
            cursor.getShort(offset + 12) != 0, // isMute
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // statusType
            cursor.getLong(offset + 14), // statusTime
            cursor.getLong(offset + 15), // inviterId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // inviterName
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // appLogicId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // teamNick
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // highPhoto
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // highPhotoFileId
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // highPhotoFileType
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // highPhotoFileDecryptKey
            cursor.getLong(offset + 23), // updateTime
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // bio
            cursor.getShort(offset + 25) != 0, // certified
            cursor.getInt(offset + 26), // userType
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // userStatusJson
            cursor.getShort(offset + 28) != 0, // isPrivateMode
            cursor.getInt(offset + 29), // realUserId
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // botCommands
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31) // userInfo
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupMember2 entity, int offset) {
        // Refills an existing entity in place, using the same offsets as the constructor path.
        // Each setter receives the column at the offset that the constructor takes for the same
        // argument position, so offset+1 (OWNER_USER_ID) goes to setSortOrder and offset+3
        // (user_id) goes to setGroupId.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSortOrder(cursor.getLong(offset + 1));
        entity.setJoinTime(cursor.getLong(offset + 2));
        entity.setGroupId(cursor.getLong(offset + 3));
        entity.setMemberName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMemberAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMemberNickname(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMemberRole(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMemberEmail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMemberId(cursor.getLong(offset + 9));
        entity.setStatus(cursor.getInt(offset + 10));
        entity.setRemark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // offset+12 is IS_MUTE; a stored 1 becomes true and 0 becomes false.
        entity.setMuted(cursor.getShort(offset + 12) != 0);
        entity.setInviter(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setExpireTime(cursor.getLong(offset + 14));
        entity.setLastReadTime(cursor.getLong(offset + 15));
        entity.setLastMessage(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setNote(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setBadge(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setTagList(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setBgImage(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setBackground(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAlias(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setScore(cursor.getLong(offset + 23));
        entity.setTitle(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        // offset+25 is CERTIFIED, converted from 1 or 0 to a boolean.
        entity.setPinned(cursor.getShort(offset + 25) != 0);
        entity.setSortLevel(cursor.getInt(offset + 26));
        entity.setGroupName(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        // offset+28 is IS_PRIVATE_MODE, converted from 1 or 0 to a boolean.
        entity.setHidden(cursor.getShort(offset + 28) != 0);
        entity.setUnreadCount(cursor.getInt(offset + 29));
        entity.setSourceName(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setExtra(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GroupMember2 entity, long rowId) {
        // rowId is the value SQLite returned for the insert. Because "_id" is an INTEGER PRIMARY
        // KEY, the rowid and _id are the same value, so the entity's id now matches its row, and
        // the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupMember2 entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(GroupMember2 entity) {
        // True only once an id is set, for example after updateKeyAfterInsert. Unlike getKey,
        // there is no null guard, so a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for this table, keyed on the id that
        // getKey returns.
        return true;
    }
}
