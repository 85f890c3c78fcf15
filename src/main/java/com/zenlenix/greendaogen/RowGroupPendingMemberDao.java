/*
 * Maps RowGroupPendingMember objects to the group_pending_member table, keyed by the nullable
 * PENDING_ID column that SQLite fills on insert when it is left NULL. The Properties ordinals, the
 * createTable column order, the bindValues parameter indices (ordinal + 1) and the readEntity
 * cursor positions (offset + ordinal) all line up, so adding or moving a column has to touch all
 * four. After an insert, updateKeyAfterInsert writes the new row id into pendingId. attachEntity
 * hands the DaoSession to each entity through attach.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowGroupPendingMember;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "group_pending_member".
*/
public class RowGroupPendingMemberDao extends AbstractDao<RowGroupPendingMember, Long> {

    public static final String TABLENAME = "group_pending_member";

    /**
     * Properties of entity RowGroupPendingMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is PENDING_ID rather than _id; the type is Long so that null can mean the
         * entity has not been inserted yet.
         */
        public final static Property PendingId = new Property(0, Long.class, "pendingId", true, "PENDING_ID");
        public final static Property State = new Property(1, int.class, "state", false, "STATE");
        public final static Property Role = new Property(2, int.class, "role", false, "ROLE");
        public final static Property MemberName = new Property(3, String.class, "memberName", false, "MEMBER_NAME");
        public final static Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public final static Property UnreadCount = new Property(5, int.class, "unreadCount", false, "UNREAD_COUNT");
        public final static Property Avatar = new Property(6, String.class, "avatar", false, "AVATAR");
        public final static Property JoinType = new Property(7, int.class, "joinType", false, "JOIN_TYPE");
        public final static Property MuteFlag = new Property(8, int.class, "muteFlag", false, "MUTE_FLAG");
        public final static Property Level = new Property(9, int.class, "level", false, "LEVEL");
        /**
         * A Java boolean stored in an INTEGER column as 1 or 0.
         */
        public final static Property Pinned = new Property(10, boolean.class, "pinned", false, "PINNED");
        public final static Property Remark = new Property(11, String.class, "remark", false, "REMARK");
    }

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity passes null.
     */
    private DaoSession daoSession;

    public RowGroupPendingMemberDao(DaoConfig config) {
        super(config);
    }

    public RowGroupPendingMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Chooses between a plain CREATE TABLE, which fails if the table exists, and CREATE TABLE
        // IF NOT EXISTS, which then does nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so a pendingId value is
        // not assigned twice.
        db.execSQL("CREATE TABLE " + constraint + "\"group_pending_member\" (" + //
                "\"PENDING_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: pendingId
                "\"STATE\" INTEGER NOT NULL," + // 1: state
                "\"ROLE\" INTEGER NOT NULL," + // 2: role
                "\"MEMBER_NAME\" TEXT," + // 3: memberName
                "\"CREATE_TIME\" INTEGER NOT NULL," + // 4: createTime
                "\"UNREAD_COUNT\" INTEGER NOT NULL," + // 5: unreadCount
                "\"AVATAR\" TEXT," + // 6: avatar
                "\"JOIN_TYPE\" INTEGER NOT NULL," + // 7: joinType
                "\"MUTE_FLAG\" INTEGER NOT NULL," + // 8: muteFlag
                "\"LEVEL\" INTEGER NOT NULL," + // 9: level
                "\"PINNED\" INTEGER NOT NULL," + // 10: pinned
                "\"REMARK\" TEXT);"); // 11: remark
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Builds DROP TABLE "group_pending_member", adding IF EXISTS when ifExists is true so a
        // missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"group_pending_member\"";
        db.execSQL(sql);
    }

    /**
     * Binds one entity into a prepared statement; for example, remark (ordinal 11) goes to
     * parameter 12, and a null remark leaves that parameter NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RowGroupPendingMember entity) {
        // Null fields are skipped rather than bound, so clearing first stops a value from the
        // previous use of this statement from remaining in a skipped slot.
        stmt.clearBindings();
        Long pendingId = entity.getPendingId();
        // A null pendingId leaves parameter 1 NULL, so the insert receives a fresh id from SQLite.
        if (pendingId != null) {
            stmt.bindLong(1, pendingId);
        }
        stmt.bindLong(2, entity.getState());
        stmt.bindLong(3, entity.getRole());
        String memberName = entity.getMemberName();
        if (memberName != null) {
            stmt.bindString(4, memberName);
        }
        // createTime and unreadCount are primitives and go into NOT NULL columns, so they are
        // bound without a null check.
        stmt.bindLong(5, entity.getCreateTime());
        stmt.bindLong(6, entity.getUnreadCount());
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
        stmt.bindLong(8, entity.getJoinType());
        stmt.bindLong(9, entity.getMuteFlag());
        stmt.bindLong(10, entity.getLevel());
        // true binds 1 and false binds 0; readEntity reverses this with != 0.
        stmt.bindLong(11, entity.getPinned() ? 1L : 0L);
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(12, remark);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement; both must bind the
     * same parameters in the same order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowGroupPendingMember entity) {
        stmt.clearBindings();
        Long pendingId = entity.getPendingId();
        if (pendingId != null) {
            stmt.bindLong(1, pendingId);
        }
        stmt.bindLong(2, entity.getState());
        stmt.bindLong(3, entity.getRole());
        String memberName = entity.getMemberName();
        if (memberName != null) {
            stmt.bindString(4, memberName);
        }
        stmt.bindLong(5, entity.getCreateTime());
        stmt.bindLong(6, entity.getUnreadCount());
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
        stmt.bindLong(8, entity.getJoinType());
        stmt.bindLong(9, entity.getMuteFlag());
        stmt.bindLong(10, entity.getLevel());
        stmt.bindLong(11, entity.getPinned() ? 1L : 0L);
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(12, remark);
        }
    }

    /**
     * Runs the base class handling first, then gives the entity this DAO's session through attach.
     */
    @Override
    protected final void attachEntity(RowGroupPendingMember entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /**
     * Returns null when the key column is NULL; otherwise returns the boxed PENDING_ID.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads twelve columns starting at offset. With offset 5 (this table following five columns of
     * another in a join), pendingId comes from column 5 and remark comes from column 16. Nullable
     * columns go through isNull so they arrive as null, and the PINNED value is turned into a
     * boolean with != 0.
     */
    @Override
    public RowGroupPendingMember readEntity(Cursor cursor, int offset) {
        RowGroupPendingMember entity = new RowGroupPendingMember( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pendingId
            cursor.getInt(offset + 1), // state
            cursor.getInt(offset + 2), // role
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // memberName
            cursor.getLong(offset + 4), // createTime
            cursor.getInt(offset + 5), // unreadCount
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar
            cursor.getInt(offset + 7), // joinType
            cursor.getInt(offset + 8), // muteFlag
            cursor.getInt(offset + 9), // level
            cursor.getShort(offset + 10) != 0, // pinned
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // remark
        );
        return entity;
    }

    /**
     * Refresh path: writes every column into an existing entity through its setters, with the same
     * offsets as the constructor path.
     */
    @Override
    public void readEntity(Cursor cursor, RowGroupPendingMember entity, int offset) {
        entity.setPendingId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setState(cursor.getInt(offset + 1));
        entity.setRole(cursor.getInt(offset + 2));
        entity.setMemberName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
        entity.setUnreadCount(cursor.getInt(offset + 5));
        entity.setAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setJoinType(cursor.getInt(offset + 7));
        entity.setMuteFlag(cursor.getInt(offset + 8));
        entity.setLevel(cursor.getInt(offset + 9));
        entity.setPinned(cursor.getShort(offset + 10) != 0);
        entity.setRemark(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    /**
     * Copies the row id SQLite assigned into pendingId and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(RowGroupPendingMember entity, long rowId) {
        entity.setPendingId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity, and also for an entity that has not been inserted yet.
     */
    @Override
    public Long getKey(RowGroupPendingMember entity) {
        if (entity != null) {
            return entity.getPendingId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this throws a NullPointerException for a null entity.
     */
    @Override
    public boolean hasKey(RowGroupPendingMember entity) {
        return entity.getPendingId() != null;
    }

    /**
     * Returning true lets the base class update entity instances in place through the setter-based
     * readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
