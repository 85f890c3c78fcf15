/*
 * Maps RowGroup objects to rows of the SQLite table group_info_store for greenDAO's AbstractDao,
 * keyed by the long _id column. createTable and dropTable manage the schema. On writes, the base
 * class calls a bindValues variant to fill an insert or update statement position by position,
 * then updateKeyAfterInsert to copy the new row id back into the entity. On reads, readKey and
 * readEntity turn cursor columns into a key and an entity. All of these methods and the Properties
 * table share one column order: cursor offset n, bind index n + 1 and Property ordinal n refer to
 * the same column.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowGroup;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Typed as AbstractDao<RowGroup, Long>, so the key is the nullable Long from getId. A null key
 * marks an entity that has not been stored yet, which hasKey and the unbound first slot in
 * bindValues both rely on.
 */
public class RowGroupDao extends AbstractDao<RowGroup, Long> {

    /**
     * Table name; the same quoted name is written out again in createTable, in the index statement
     * and in dropTable, so renaming the table means changing all of those strings together.
     */
    public static final String TABLENAME = "group_info_store";

    /**
     * Session handed to each entity in attachEntity; it stays null when the single-argument
     * constructor is used, so entities attached through such an instance receive a null session.
     */
    private DaoSession daoSession;

    /**
     * Builds the DAO from configuration alone, leaving daoSession null.
     */
    public RowGroupDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the session to the base class and also keeps it in a field, because attachEntity
     * hands it to each entity it attaches.
     */
    public RowGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the 54 columns in the exact order that the bind indexes, cursor offsets and
     * Properties ordinals assume, so adding or reordering a column here needs the same change in
     * both bindValues methods, both readEntity methods and Properties. Columns fed from Java
     * primitives are NOT NULL because bindValues always binds them, while TEXT columns accept NULL
     * for null strings. Names are quoted, so mixed casing such as group_id beside OWNER_USER_ID is
     * kept exactly.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for the index statement below, so with ifNotExists true a
        // repeat call on an existing schema does nothing for either statement instead of throwing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"group_info_store\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"OWNER_USER_ID\" INTEGER NOT NULL ," +
                "\"group_id\" INTEGER NOT NULL ," +
                "\"DIALOG_ID\" TEXT," +
                "\"owner_id\" INTEGER NOT NULL ," +
                "\"NAME\" TEXT," +
                "\"LOCAL_NOTE_NAME\" TEXT," +
                "\"PHOTO\" TEXT," +
                "\"PHOTO_FILE_ID\" TEXT," +
                "\"PHOTO_FILE_TYPE\" TEXT," +
                "\"PHOTO_FILE_DECRYPT_KEY\" TEXT," +
                "\"ANNOUNCEMENT\" TEXT," +
                "\"INTRODUCE\" TEXT," +
                "\"create_time\" INTEGER NOT NULL ," +
                "\"MEMBER_COUNT\" INTEGER NOT NULL ," +
                "\"MEMBER_LIMIT\" INTEGER NOT NULL ," +
                "\"MESSAGE_NOTIFY_TYPE\" INTEGER NOT NULL ," +
                "\"GROUP_TYPE\" INTEGER NOT NULL ," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"all_is_admin\" INTEGER NOT NULL ," +
                "\"all_can_add_member\" INTEGER NOT NULL ," +
                "\"LEFT_TIME\" INTEGER NOT NULL ," +
                "\"HIGH_PHOTO\" TEXT," +
                "\"HIGH_PHOTO_FILE_ID\" TEXT," +
                "\"HIGH_PHOTO_FILE_TYPE\" TEXT," +
                "\"HIGH_PHOTO_FILE_DECRYPT_KEY\" TEXT," +
                "\"MEMBER_OFFSETS\" INTEGER NOT NULL ," +
                "\"GROUP_OFFSETS\" INTEGER NOT NULL ," +
                "\"CERTIFIED\" INTEGER NOT NULL ," +
                "\"MEMBER_UPDATE_TIME\" INTEGER NOT NULL ," +
                "\"RESET_MEMBER_OFFSET_VERSION\" INTEGER NOT NULL ," +
                "\"BIO\" TEXT," +
                "\"IS_PROTECTED\" INTEGER NOT NULL ," +
                "\"GLOBAL_PERMISSIONS\" INTEGER NOT NULL ," +
                "\"ANONYMOUS\" INTEGER NOT NULL ," +
                "\"PARTIAL_ANONYMOUS\" INTEGER NOT NULL ," +
                "\"SELF_UID\" INTEGER NOT NULL ," +
                "\"FACE_BLUR\" INTEGER NOT NULL ," +
                "\"PENDING_MEMBERS_UPDATE_TIME\" INTEGER NOT NULL ," +
                "\"RESTRICTED\" INTEGER NOT NULL ," +
                "\"REMARK\" TEXT," +
                "\"HIDE_MEMBERS\" INTEGER NOT NULL ," +
                "\"VISIBLE_RANGE_FOR_MEMBER_JOIN\" INTEGER NOT NULL ," +
                "\"VISIBLE_RANGE_FOR_MEMBER_LEFT\" INTEGER NOT NULL ," +
                "\"VERIFICATION\" TEXT," +
                "\"FOR_MEETING\" INTEGER NOT NULL ," +
                "\"SUSPICIOUS\" INTEGER NOT NULL ," +
                "\"DISALLOW_VIEW_HISTORY\" INTEGER NOT NULL ," +
                "\"ALLOW_REACTION\" INTEGER NOT NULL ," +
                "\"SEND_MESSAGE_INTERVAL\" INTEGER NOT NULL ," +
                "\"ANTI_SPAM\" INTEGER NOT NULL ," +
                "\"SUPPORT_TOPIC\" INTEGER NOT NULL ," +
                "\"DISMISS_AT\" INTEGER NOT NULL ," +
                "\"SHOW_ADMINS\" INTEGER NOT NULL );");
        // Makes group_id unique: a plain INSERT of a group_id already present fails with a
        // constraint error, while SQLite's INSERT OR REPLACE deletes the older row first. The
        // ascending index also serves lookups and ordering by GroupId.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_group_info_store_group_id ON \"group_info_store\"" +
                " (\"group_id\" ASC);");
    }

    /**
     * Removes the table, and SQLite drops its index with it; with ifExists false and no such
     * table, execSQL raises an error.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"group_info_store\"";
        db.execSQL(sql);
    }

    /**
     * Fills a greenDAO DatabaseStatement for insert or update. Index n holds column n - 1 of
     * createTable; for example group_id, column 2, is bound at index 3 from getSeqNo. The column a
     * value lands in is decided only by this index, not by the getter's name. The base class picks
     * this variant or the SQLiteStatement one by the underlying statement type, so both must stay
     * identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RowGroup entity) {
        // Statements are reused and SQLite keeps earlier bindings, so without this call a null
        // string below would silently carry over the previous entity's value; after clearing, any
        // index left unbound is written as NULL.
        stmt.clearBindings();

        // A null id leaves index 1 unbound, so _id receives NULL on insert and AUTOINCREMENT
        // assigns the next row id, which updateKeyAfterInsert then copies into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Primitive getters are bound unconditionally, which satisfies the NOT NULL constraints;
        // index 2 is OWNER_USER_ID and index 3 is the unique group_id.
        stmt.bindLong(2, entity.getSortKey());
        stmt.bindLong(3, entity.getSeqNo());

        // Each nullable string is bound only when non-null; otherwise the cleared slot leaves the
        // TEXT column NULL, which readEntity maps back to null.
        String dialogId = entity.getName();
        if (dialogId != null) {
            stmt.bindString(4, dialogId);
        }
        // Index 5 feeds the NOT NULL owner_id column.
        stmt.bindLong(5, entity.getUpdateTime());

        String name = entity.getDisplayName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String localNoteName = entity.getSummary();
        if (localNoteName != null) {
            stmt.bindString(7, localNoteName);
        }

        String photo = entity.getColor();
        if (photo != null) {
            stmt.bindString(8, photo);
        }

        String photoFileId = entity.getOwner();
        if (photoFileId != null) {
            stmt.bindString(9, photoFileId);
        }

        String photoFileType = entity.getOwnerId();
        if (photoFileType != null) {
            stmt.bindString(10, photoFileType);
        }

        String photoFileDecryptKey = entity.getGroupCode();
        if (photoFileDecryptKey != null) {
            stmt.bindString(11, photoFileDecryptKey);
        }

        String announcement = entity.getLegacyTitle();
        if (announcement != null) {
            stmt.bindString(12, announcement);
        }

        String introduce = entity.getLegacyCode();
        if (introduce != null) {
            stmt.bindString(13, introduce);
        }
        // Indexes 14 through 22 fill create_time through LEFT_TIME, all NOT NULL.
        stmt.bindLong(14, entity.getCreatedAt());
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getLegacyLevel());
        stmt.bindLong(17, entity.getLegacyFlag());
        stmt.bindLong(18, entity.getPriority());
        stmt.bindLong(19, entity.getLegacyPriority());
        // SQLite has no boolean type, so flags are stored as 1 or 0; index 20 is all_is_admin, and
        // readEntity turns any nonzero value back into true.
        stmt.bindLong(20, entity.getEnabled() ? 1L : 0L);
        stmt.bindLong(21, entity.getLegacyEnabled() ? 1L : 0L);
        stmt.bindLong(22, entity.getLastSyncTime());

        String highPhoto = entity.getRemark();
        if (highPhoto != null) {
            stmt.bindString(23, highPhoto);
        }

        String highPhotoFileId = entity.getExtra();
        if (highPhotoFileId != null) {
            stmt.bindString(24, highPhotoFileId);
        }

        String highPhotoFileType = entity.getTag();
        if (highPhotoFileType != null) {
            stmt.bindString(25, highPhotoFileType);
        }

        String highPhotoFileDecryptKey = entity.getSubtitle();
        if (highPhotoFileDecryptKey != null) {
            stmt.bindString(26, highPhotoFileDecryptKey);
        }
        // Indexes 27 to 31 fill MEMBER_OFFSETS, GROUP_OFFSETS, CERTIFIED as 1 or 0,
        // MEMBER_UPDATE_TIME and RESET_MEMBER_OFFSET_VERSION.
        stmt.bindLong(27, entity.getStartTime());
        stmt.bindLong(28, entity.getEndTime());
        stmt.bindLong(29, entity.getHidden() ? 1L : 0L);
        stmt.bindLong(30, entity.getDuration());
        stmt.bindLong(31, entity.getCount());

        String bio = entity.getKeyword();
        if (bio != null) {
            stmt.bindString(32, bio);
        }
        stmt.bindLong(33, entity.getSelected() ? 1L : 0L);
        stmt.bindLong(34, entity.getLevel());
        stmt.bindLong(35, entity.getLocked() ? 1L : 0L);
        stmt.bindLong(36, entity.getPinned() ? 1L : 0L);
        stmt.bindLong(37, entity.getRank());
        stmt.bindLong(38, entity.getDeleted() ? 1L : 0L);
        stmt.bindLong(39, entity.getModifiedAt());
        stmt.bindLong(40, entity.getVisible() ? 1L : 0L);

        String remark = entity.getMemo();
        if (remark != null) {
            stmt.bindString(41, remark);
        }
        stmt.bindLong(42, entity.getFavorite() ? 1L : 0L);
        stmt.bindLong(43, entity.getOrderNo());
        stmt.bindLong(44, entity.getWeight());

        String verification = entity.getNickname();
        if (verification != null) {
            stmt.bindString(45, verification);
        }
        stmt.bindLong(46, entity.getArchived() ? 1L : 0L);
        stmt.bindLong(47, entity.getExpanded() ? 1L : 0L);
        stmt.bindLong(48, entity.getShared() ? 1L : 0L);
        stmt.bindLong(49, entity.getSigned() ? 1L : 0L);
        stmt.bindLong(50, entity.getTypeCode());
        stmt.bindLong(51, entity.getChecked() ? 1L : 0L);
        stmt.bindLong(52, entity.getStarred() ? 1L : 0L);
        stmt.bindLong(53, entity.getVersionTag());
        // Index 54 is the last column, SHOW_ADMINS; the statement has one slot per table column,
        // 54 in all.
        stmt.bindLong(54, entity.getSynced() ? 1L : 0L);
    }

    /**
     * Same bindings as the DatabaseStatement variant, for the raw Android SQLiteStatement; any
     * change to an index or getter must be mirrored in both, or stored rows would differ depending
     * on which variant the base class chose.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowGroup entity) {
        // Needed for the same reason as in the other variant: a reused statement keeps its old
        // bindings.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getSortKey());
        stmt.bindLong(3, entity.getSeqNo());

        String dialogId = entity.getName();
        if (dialogId != null) {
            stmt.bindString(4, dialogId);
        }
        stmt.bindLong(5, entity.getUpdateTime());

        String name = entity.getDisplayName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String localNoteName = entity.getSummary();
        if (localNoteName != null) {
            stmt.bindString(7, localNoteName);
        }

        String photo = entity.getColor();
        if (photo != null) {
            stmt.bindString(8, photo);
        }

        String photoFileId = entity.getOwner();
        if (photoFileId != null) {
            stmt.bindString(9, photoFileId);
        }

        String photoFileType = entity.getOwnerId();
        if (photoFileType != null) {
            stmt.bindString(10, photoFileType);
        }

        String photoFileDecryptKey = entity.getGroupCode();
        if (photoFileDecryptKey != null) {
            stmt.bindString(11, photoFileDecryptKey);
        }

        String announcement = entity.getLegacyTitle();
        if (announcement != null) {
            stmt.bindString(12, announcement);
        }

        String introduce = entity.getLegacyCode();
        if (introduce != null) {
            stmt.bindString(13, introduce);
        }
        stmt.bindLong(14, entity.getCreatedAt());
        stmt.bindLong(15, entity.getStatus());
        stmt.bindLong(16, entity.getLegacyLevel());
        stmt.bindLong(17, entity.getLegacyFlag());
        stmt.bindLong(18, entity.getPriority());
        stmt.bindLong(19, entity.getLegacyPriority());
        stmt.bindLong(20, entity.getEnabled() ? 1L : 0L);
        stmt.bindLong(21, entity.getLegacyEnabled() ? 1L : 0L);
        stmt.bindLong(22, entity.getLastSyncTime());

        String highPhoto = entity.getRemark();
        if (highPhoto != null) {
            stmt.bindString(23, highPhoto);
        }

        String highPhotoFileId = entity.getExtra();
        if (highPhotoFileId != null) {
            stmt.bindString(24, highPhotoFileId);
        }

        String highPhotoFileType = entity.getTag();
        if (highPhotoFileType != null) {
            stmt.bindString(25, highPhotoFileType);
        }

        String highPhotoFileDecryptKey = entity.getSubtitle();
        if (highPhotoFileDecryptKey != null) {
            stmt.bindString(26, highPhotoFileDecryptKey);
        }
        stmt.bindLong(27, entity.getStartTime());
        stmt.bindLong(28, entity.getEndTime());
        stmt.bindLong(29, entity.getHidden() ? 1L : 0L);
        stmt.bindLong(30, entity.getDuration());
        stmt.bindLong(31, entity.getCount());

        String bio = entity.getKeyword();
        if (bio != null) {
            stmt.bindString(32, bio);
        }
        stmt.bindLong(33, entity.getSelected() ? 1L : 0L);
        stmt.bindLong(34, entity.getLevel());
        stmt.bindLong(35, entity.getLocked() ? 1L : 0L);
        stmt.bindLong(36, entity.getPinned() ? 1L : 0L);
        stmt.bindLong(37, entity.getRank());
        stmt.bindLong(38, entity.getDeleted() ? 1L : 0L);
        stmt.bindLong(39, entity.getModifiedAt());
        stmt.bindLong(40, entity.getVisible() ? 1L : 0L);

        String remark = entity.getMemo();
        if (remark != null) {
            stmt.bindString(41, remark);
        }
        stmt.bindLong(42, entity.getFavorite() ? 1L : 0L);
        stmt.bindLong(43, entity.getOrderNo());
        stmt.bindLong(44, entity.getWeight());

        String verification = entity.getNickname();
        if (verification != null) {
            stmt.bindString(45, verification);
        }
        stmt.bindLong(46, entity.getArchived() ? 1L : 0L);
        stmt.bindLong(47, entity.getExpanded() ? 1L : 0L);
        stmt.bindLong(48, entity.getShared() ? 1L : 0L);
        stmt.bindLong(49, entity.getSigned() ? 1L : 0L);
        stmt.bindLong(50, entity.getTypeCode());
        stmt.bindLong(51, entity.getChecked() ? 1L : 0L);
        stmt.bindLong(52, entity.getStarred() ? 1L : 0L);
        stmt.bindLong(53, entity.getVersionTag());
        stmt.bindLong(54, entity.getSynced() ? 1L : 0L);
    }

    /**
     * The key is the first of this entity's columns, so offset points straight at _id; a NULL
     * there yields a null key instead of 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new RowGroup by passing all 54 columns to its constructor in column order, so that
     * constructor's parameter order must match createTable. offset is where this table's columns
     * start in the cursor: with offset 0 group_id is read from column 2, with offset 10 from
     * column 12. Nullable columns go through isNull so NULL becomes null rather than an empty
     * value; NOT NULL columns are read directly, and flags become true for any nonzero value.
     */
    @Override
    public RowGroup readEntity(Cursor cursor, int offset) {
        RowGroup entity = new RowGroup(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // ownerUserID
                cursor.getLong(offset + 2), // groupId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dialogId
                cursor.getLong(offset + 4), // creatorUserId
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // localNoteName
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // photo
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // photoFileId
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // photoFileType
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // photoFileDecryptKey
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // announcement
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // introduce
                cursor.getLong(offset + 13), // createTime
                cursor.getInt(offset + 14), // memberCount
                cursor.getInt(offset + 15), // memberLimit
                cursor.getInt(offset + 16), // messageNotifyType
                cursor.getInt(offset + 17), // groupType
                cursor.getInt(offset + 18), // type
                cursor.getShort(offset + 19) != 0, // isAllAdmin
                cursor.getShort(offset + 20) != 0, // isAllCanAddMember
                cursor.getLong(offset + 21), // leftTime
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // highPhoto
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // highPhotoFileId
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // highPhotoFileType
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // highPhotoFileDecryptKey
                cursor.getLong(offset + 26), // memberOffsets
                cursor.getLong(offset + 27), // groupOffsets
                cursor.getShort(offset + 28) != 0, // certified
                cursor.getLong(offset + 29), // memberUpdateTime
                cursor.getInt(offset + 30), // resetMemberOffsetVersion
                cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // bio
                cursor.getShort(offset + 32) != 0, // isProtected
                cursor.getInt(offset + 33), // globalPermissions
                cursor.getShort(offset + 34) != 0, // anonymous
                cursor.getShort(offset + 35) != 0, // partialAnonymous
                cursor.getInt(offset + 36), // selfUid
                cursor.getShort(offset + 37) != 0, // faceBlur
                cursor.getLong(offset + 38), // pendingMembersUpdateTime
                cursor.getShort(offset + 39) != 0, // restricted
                cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // remark
                cursor.getShort(offset + 41) != 0, // hideMembers
                cursor.getInt(offset + 42), // visibleRangeForMemberJoin
                cursor.getInt(offset + 43), // visibleRangeForMemberLeft
                cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // verification
                cursor.getShort(offset + 45) != 0, // forMeeting
                cursor.getShort(offset + 46) != 0, // suspicious
                cursor.getShort(offset + 47) != 0, // disallowViewHistory
                cursor.getShort(offset + 48) != 0, // allowReaction
                cursor.getInt(offset + 49), // sendMessageInterval
                cursor.getShort(offset + 50) != 0, // antiSpam
                cursor.getShort(offset + 51) != 0, // supportTopic
                cursor.getLong(offset + 52), // dismissAt
                cursor.getShort(offset + 53) != 0 // showAdmins
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing instance from the same column positions, so one object
     * can be refreshed in place instead of replaced; each setter reads the offset equal to its
     * Properties ordinal.
     */
    @Override
    public void readEntity(Cursor cursor, RowGroup entity, int offset) {
        // A NULL _id resets the id to null, after which hasKey reports false for this entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Offsets 1 and 2 are OWNER_USER_ID and group_id, matching bind indexes 2 and 3.
        entity.setSortKey(cursor.getLong(offset + 1));
        entity.setSeqNo(cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateTime(cursor.getLong(offset + 4));
        entity.setDisplayName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSummary(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setColor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOwner(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOwnerId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setGroupCode(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLegacyTitle(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setLegacyCode(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCreatedAt(cursor.getLong(offset + 13));
        entity.setStatus(cursor.getInt(offset + 14));
        entity.setLegacyLevel(cursor.getInt(offset + 15));
        entity.setLegacyFlag(cursor.getInt(offset + 16));
        entity.setPriority(cursor.getInt(offset + 17));
        entity.setLegacyPriority(cursor.getInt(offset + 18));
        // Offset 19 is all_is_admin; a stored 0 gives false and 1 gives true.
        entity.setEnabled(cursor.getShort(offset + 19) != 0);
        entity.setLegacyEnabled(cursor.getShort(offset + 20) != 0);
        entity.setLastSyncTime(cursor.getLong(offset + 21));
        entity.setRemark(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setExtra(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setTag(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setSubtitle(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setStartTime(cursor.getLong(offset + 26));
        entity.setEndTime(cursor.getLong(offset + 27));
        entity.setHidden(cursor.getShort(offset + 28) != 0);
        entity.setDuration(cursor.getLong(offset + 29));
        entity.setCount(cursor.getInt(offset + 30));
        entity.setKeyword(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setSelected(cursor.getShort(offset + 32) != 0);
        entity.setLevel(cursor.getInt(offset + 33));
        entity.setLocked(cursor.getShort(offset + 34) != 0);
        entity.setPinned(cursor.getShort(offset + 35) != 0);
        entity.setRank(cursor.getInt(offset + 36));
        entity.setDeleted(cursor.getShort(offset + 37) != 0);
        entity.setModifiedAt(cursor.getLong(offset + 38));
        entity.setVisible(cursor.getShort(offset + 39) != 0);
        entity.setMemo(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setFavorite(cursor.getShort(offset + 41) != 0);
        entity.setOrderNo(cursor.getInt(offset + 42));
        entity.setWeight(cursor.getInt(offset + 43));
        entity.setNickname(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setArchived(cursor.getShort(offset + 45) != 0);
        entity.setExpanded(cursor.getShort(offset + 46) != 0);
        entity.setShared(cursor.getShort(offset + 47) != 0);
        entity.setSigned(cursor.getShort(offset + 48) != 0);
        entity.setTypeCode(cursor.getInt(offset + 49));
        entity.setChecked(cursor.getShort(offset + 50) != 0);
        entity.setStarred(cursor.getShort(offset + 51) != 0);
        entity.setVersionTag(cursor.getLong(offset + 52));
        entity.setSynced(cursor.getShort(offset + 53) != 0);
    }

    /**
     * Called after an insert with SQLite's new row id; storing it in the entity makes a later
     * update or delete of the same object target that row. Example: the first insert into an empty
     * table gets rowId 1, and getId then returns 1.
     */
    @Override
    protected final Long updateKeyAfterInsert(RowGroup entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Unlike hasKey, accepts a null entity and returns null for it.
     */
    @Override
    public Long getKey(RowGroup entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity; true once an id is present, whether set by the caller or written
     * back after insert.
     */
    @Override
    public boolean hasKey(RowGroup entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Runs the base attach first, then gives the entity the session stored at construction, which
     * is null when the single-argument constructor was used.
     */
    @Override
    protected final void attachEntity(RowGroup entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /**
     * Describes each column for query building as ordinal, Java type, property name, primary-key
     * flag and column name. The ordinal equals the cursor offset in readEntity and is one less
     * than the bind index; for example CreateTime has ordinal 13, is read at offset + 13 and is
     * bound at index 14.
     */
    public static class Properties {
        /**
         * The only property marked as primary key; it maps to _id and uses the boxed Long so it
         * can be null before insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnerUserID = new Property(1, long.class, "ownerUserID", false, "OWNER_USER_ID");
        /**
         * Column group_id carries the unique index, so a query condition on GroupId matches at
         * most one row.
         */
        public final static Property GroupId = new Property(2, long.class, "groupId", false, "group_id");
        public final static Property DialogId = new Property(3, String.class, "dialogId", false, "DIALOG_ID");
        /**
         * The property creatorUserId maps to column owner_id, so queries must use this constant
         * rather than derive the column name from the property name.
         */
        public final static Property CreatorUserId = new Property(4, long.class, "creatorUserId", false, "owner_id");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property LocalNoteName = new Property(6, String.class, "localNoteName", false, "LOCAL_NOTE_NAME");
        public final static Property Photo = new Property(7, String.class, "photo", false, "PHOTO");
        public final static Property PhotoFileId = new Property(8, String.class, "photoFileId", false, "PHOTO_FILE_ID");
        public final static Property PhotoFileType = new Property(9, String.class, "photoFileType", false, "PHOTO_FILE_TYPE");
        public final static Property PhotoFileDecryptKey = new Property(10, String.class, "photoFileDecryptKey", false, "PHOTO_FILE_DECRYPT_KEY");
        public final static Property Announcement = new Property(11, String.class, "announcement", false, "ANNOUNCEMENT");
        public final static Property Introduce = new Property(12, String.class, "introduce", false, "INTRODUCE");
        public final static Property CreateTime = new Property(13, long.class, "createTime", false, "create_time");
        public final static Property MemberCount = new Property(14, int.class, "memberCount", false, "MEMBER_COUNT");
        public final static Property MemberLimit = new Property(15, int.class, "memberLimit", false, "MEMBER_LIMIT");
        public final static Property MessageNotifyType = new Property(16, int.class, "messageNotifyType", false, "MESSAGE_NOTIFY_TYPE");
        public final static Property GroupType = new Property(17, int.class, "groupType", false, "GROUP_TYPE");
        public final static Property Type = new Property(18, int.class, "type", false, "TYPE");
        /**
         * Declared boolean.class but stored as INTEGER 1 or 0, matching how bindValues writes and
         * readEntity reads it.
         */
        public final static Property IsAllAdmin = new Property(19, boolean.class, "isAllAdmin", false, "all_is_admin");
        public final static Property IsAllCanAddMember = new Property(20, boolean.class, "isAllCanAddMember", false, "all_can_add_member");
        public final static Property LeftTime = new Property(21, long.class, "leftTime", false, "LEFT_TIME");
        public final static Property HighPhoto = new Property(22, String.class, "highPhoto", false, "HIGH_PHOTO");
        public final static Property HighPhotoFileId = new Property(23, String.class, "highPhotoFileId", false, "HIGH_PHOTO_FILE_ID");
        public final static Property HighPhotoFileType = new Property(24, String.class, "highPhotoFileType", false, "HIGH_PHOTO_FILE_TYPE");
        public final static Property HighPhotoFileDecryptKey = new Property(25, String.class, "highPhotoFileDecryptKey", false, "HIGH_PHOTO_FILE_DECRYPT_KEY");
        public final static Property MemberOffsets = new Property(26, long.class, "memberOffsets", false, "MEMBER_OFFSETS");
        public final static Property GroupOffsets = new Property(27, long.class, "groupOffsets", false, "GROUP_OFFSETS");
        public final static Property Certified = new Property(28, boolean.class, "certified", false, "CERTIFIED");
        public final static Property MemberUpdateTime = new Property(29, long.class, "memberUpdateTime", false, "MEMBER_UPDATE_TIME");
        public final static Property ResetMemberOffsetVersion = new Property(30, int.class, "resetMemberOffsetVersion", false, "RESET_MEMBER_OFFSET_VERSION");
        public final static Property Bio = new Property(31, String.class, "bio", false, "BIO");
        public final static Property IsProtected = new Property(32, boolean.class, "isProtected", false, "IS_PROTECTED");
        public final static Property GlobalPermissions = new Property(33, int.class, "globalPermissions", false, "GLOBAL_PERMISSIONS");
        public final static Property Anonymous = new Property(34, boolean.class, "anonymous", false, "ANONYMOUS");
        public final static Property PartialAnonymous = new Property(35, boolean.class, "partialAnonymous", false, "PARTIAL_ANONYMOUS");
        public final static Property SelfUid = new Property(36, int.class, "selfUid", false, "SELF_UID");
        public final static Property FaceBlur = new Property(37, boolean.class, "faceBlur", false, "FACE_BLUR");
        public final static Property PendingMembersUpdateTime = new Property(38, long.class, "pendingMembersUpdateTime", false, "PENDING_MEMBERS_UPDATE_TIME");
        public final static Property Restricted = new Property(39, boolean.class, "restricted", false, "RESTRICTED");
        public final static Property Remark = new Property(40, String.class, "remark", false, "REMARK");
        public final static Property HideMembers = new Property(41, boolean.class, "hideMembers", false, "HIDE_MEMBERS");
        public final static Property VisibleRangeForMemberJoin = new Property(42, int.class, "visibleRangeForMemberJoin", false, "VISIBLE_RANGE_FOR_MEMBER_JOIN");
        public final static Property VisibleRangeForMemberLeft = new Property(43, int.class, "visibleRangeForMemberLeft", false, "VISIBLE_RANGE_FOR_MEMBER_LEFT");
        public final static Property Verification = new Property(44, String.class, "verification", false, "VERIFICATION");
        public final static Property ForMeeting = new Property(45, boolean.class, "forMeeting", false, "FOR_MEETING");
        public final static Property Suspicious = new Property(46, boolean.class, "suspicious", false, "SUSPICIOUS");
        public final static Property DisallowViewHistory = new Property(47, boolean.class, "disallowViewHistory", false, "DISALLOW_VIEW_HISTORY");
        public final static Property AllowReaction = new Property(48, boolean.class, "allowReaction", false, "ALLOW_REACTION");
        public final static Property SendMessageInterval = new Property(49, int.class, "sendMessageInterval", false, "SEND_MESSAGE_INTERVAL");
        public final static Property AntiSpam = new Property(50, boolean.class, "antiSpam", false, "ANTI_SPAM");
        public final static Property SupportTopic = new Property(51, boolean.class, "supportTopic", false, "SUPPORT_TOPIC");
        public final static Property DismissAt = new Property(52, long.class, "dismissAt", false, "DISMISS_AT");
        /**
         * Ordinal 53 is the last; ordinals run from 0 to 53 with no gaps, one per table column.
         */
        public final static Property ShowAdmins = new Property(53, boolean.class, "showAdmins", false, "SHOW_ADMINS");
    }

}
