/*
 * Maps RowScheduleMsg objects to rows of the SQLite table schedule_msg through greenDAO's
 * AbstractDao, keyed by a Long in SCHEDULE_ID. createTable and dropTable manage the schema. The
 * two bindValues overloads copy an entity's thirteen fields into a prepared statement, and the
 * readEntity overloads copy a cursor row back into an object. Both directions share one column
 * order, 0 through 12, which is used by the Properties indexes, the CREATE TABLE text, the bind
 * positions (index plus one) and the cursor offsets. After an insert, updateKeyAfterInsert writes
 * the generated row id into the entity.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowScheduleMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "schedule_msg".
*/
public class RowScheduleMsgDao extends AbstractDao<RowScheduleMsg, Long> {

    /**
     * Matches the name written literally into createTable and dropTable, so renaming the table
     * means changing all three.
     */
    public static final String TABLENAME = "schedule_msg";

    /**
     * Properties of entity RowScheduleMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The index is the column position that bindValues uses as index plus one and readEntity
         * as offset plus index. Constant names follow the code as written: Client_id describes
         * TITLE, Dialog_id LOCATION, Deleted ENABLED, Client_state PRIORITY, Err_code REPEAT_COUNT
         * and State REPEAT_TYPE.
         */
        public final static Property ScheduleId = new Property(0, Long.class, "scheduleId", true, "SCHEDULE_ID");
        public final static Property Client_id = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Dialog_id = new Property(2, String.class, "location", false, "LOCATION");
        public final static Property Remark = new Property(3, String.class, "remark", false, "REMARK");
        public final static Property RemindTime = new Property(4, long.class, "remindTime", false, "REMIND_TIME");
        public final static Property Payload = new Property(5, byte[].class, "payload", false, "PAYLOAD");
        public final static Property Deleted = new Property(6, boolean.class, "enabled", false, "ENABLED");
        public final static Property Client_state = new Property(7, int.class, "priority", false, "PRIORITY");
        public final static Property Err_code = new Property(8, int.class, "repeatCount", false, "REPEAT_COUNT");
        public final static Property ExtraData = new Property(9, byte[].class, "extraData", false, "EXTRA_DATA");
        public final static Property NextRunTime = new Property(10, long.class, "nextRunTime", false, "NEXT_RUN_TIME");
        public final static Property State = new Property(11, int.class, "repeatType", false, "REPEAT_TYPE");
        public final static Property Tag = new Property(12, String.class, "tag", false, "TAG");
    }

    /**
     * Only the two-argument constructor sets this session; with the one-argument constructor it
     * stays null, and attachEntity passes it on unchanged.
     */
    private DaoSession daoSession;

    public RowScheduleMsgDao(DaoConfig config) {
        super(config);
    }

    public RowScheduleMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; without it the statement fails if
        // the table already exists. Primitive-backed columns are NOT NULL, so the readers fetch
        // them without an isNull check. SCHEDULE_ID, as INTEGER PRIMARY KEY, is the SQLite row id
        // and is assigned when an insert leaves it NULL.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"schedule_msg\" (" + //
                "\"SCHEDULE_ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: scheduleId
                "\"TITLE\" TEXT," + // 1: title
                "\"LOCATION\" TEXT," + // 2: location
                "\"REMARK\" TEXT," + // 3: remark
                "\"REMIND_TIME\" INTEGER NOT NULL," + // 4: remindTime
                "\"PAYLOAD\" BLOB," + // 5: payload
                "\"ENABLED\" INTEGER NOT NULL," + // 6: enabled
                "\"PRIORITY\" INTEGER NOT NULL," + // 7: priority
                "\"REPEAT_COUNT\" INTEGER NOT NULL," + // 8: repeatCount
                "\"EXTRA_DATA\" BLOB," + // 9: extraData
                "\"NEXT_RUN_TIME\" INTEGER NOT NULL," + // 10: nextRunTime
                "\"REPEAT_TYPE\" INTEGER NOT NULL," + // 11: repeatType
                "\"TAG\" TEXT);"); // 12: tag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping deletes every stored row. With ifExists false, a missing table is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"schedule_msg\"";
        db.execSQL(sql);
    }

    /**
     * clearBindings first resets every parameter to NULL, so a null field is stored as NULL just
     * by skipping its bind, and no value from the previous entity carries over. For example, an
     * entity with null scheduleId and null tag leaves parameters 1 and 13 NULL, so an insert gets
     * a generated SCHEDULE_ID and a NULL TAG.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RowScheduleMsg entity) {
        stmt.clearBindings();
        Long scheduleId = entity.getScheduleId();
        if (scheduleId != null) {
            stmt.bindLong(1, scheduleId);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(3, location);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
        stmt.bindLong(5, entity.getRemindTime());
        byte[] payload = entity.getPayload();
        if (payload != null) {
            stmt.bindBlob(6, payload);
        }
        // SQLite has no boolean type, so enabled is stored as 1 or 0; readEntity turns any nonzero
        // value back into true.
        stmt.bindLong(7, entity.getEnabled() ? 1L : 0L);
        stmt.bindLong(8, entity.getPriority());
        stmt.bindLong(9, entity.getRepeatCount());
        byte[] extraData = entity.getExtraData();
        if (extraData != null) {
            stmt.bindBlob(10, extraData);
        }
        stmt.bindLong(11, entity.getNextRunTime());
        stmt.bindLong(12, entity.getRepeatType());
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(13, tag);
        }
    }

    /**
     * Binds the same values to a raw Android SQLiteStatement. It must match the DatabaseStatement
     * overload position for position, or the two paths would write different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RowScheduleMsg entity) {
        stmt.clearBindings();
        Long scheduleId = entity.getScheduleId();
        if (scheduleId != null) {
            stmt.bindLong(1, scheduleId);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String location = entity.getLocation();
        if (location != null) {
            stmt.bindString(3, location);
        }
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(4, remark);
        }
        stmt.bindLong(5, entity.getRemindTime());
        byte[] payload = entity.getPayload();
        if (payload != null) {
            stmt.bindBlob(6, payload);
        }
        stmt.bindLong(7, entity.getEnabled() ? 1L : 0L);
        stmt.bindLong(8, entity.getPriority());
        stmt.bindLong(9, entity.getRepeatCount());
        byte[] extraData = entity.getExtraData();
        if (extraData != null) {
            stmt.bindBlob(10, extraData);
        }
        stmt.bindLong(11, entity.getNextRunTime());
        stmt.bindLong(12, entity.getRepeatType());
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(13, tag);
        }
    }

    /**
     * Runs the base registration first, then passes the stored session to the entity's attach
     * method.
     */
    @Override
    protected final void attachEntity(RowScheduleMsg entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    /**
     * offset is where this entity's columns begin in the cursor, so joined columns placed before
     * them do not shift the read. A NULL key reads as null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Each column is read at offset plus its Properties index. For example, with offset 3,
     * remindTime comes from cursor column 7 and tag from column 15. Nullable columns go through
     * isNull so that NULL becomes null.
     */
    @Override
    public RowScheduleMsg readEntity(Cursor cursor, int offset) {
        RowScheduleMsg entity = new RowScheduleMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // scheduleId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // location
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // remark
            cursor.getLong(offset + 4), // remindTime
            cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5), // payload
            cursor.getShort(offset + 6) != 0, // enabled
            cursor.getInt(offset + 7), // priority
            cursor.getInt(offset + 8), // repeatCount
            cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9), // extraData
            cursor.getLong(offset + 10), // nextRunTime
            cursor.getInt(offset + 11), // repeatType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // tag
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing entity in the same order. A NULL column sets the field
     * to null rather than keeping its old value.
     */
    @Override
    public void readEntity(Cursor cursor, RowScheduleMsg entity, int offset) {
        entity.setScheduleId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocation(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemark(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRemindTime(cursor.getLong(offset + 4));
        entity.setPayload(cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5));
        entity.setEnabled(cursor.getShort(offset + 6) != 0);
        entity.setPriority(cursor.getInt(offset + 7));
        entity.setRepeatCount(cursor.getInt(offset + 8));
        entity.setExtraData(cursor.isNull(offset + 9) ? null : cursor.getBlob(offset + 9));
        entity.setNextRunTime(cursor.getLong(offset + 10));
        entity.setRepeatType(cursor.getInt(offset + 11));
        entity.setTag(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
    }

    /**
     * SCHEDULE_ID is the INTEGER PRIMARY KEY, so the row id SQLite returns is the key value
     * itself.
     */
    @Override
    protected final Long updateKeyAfterInsert(RowScheduleMsg entity, long rowId) {
        entity.setScheduleId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity instead of throwing, and also for an entity whose key is
     * still unset.
     */
    @Override
    public Long getKey(RowScheduleMsg entity) {
        if (entity != null) {
            return entity.getScheduleId();
        } else {
            return null;
        }
    }

    /**
     * Calls a method on entity directly, so the caller must pass a non-null entity.
     */
    @Override
    public boolean hasKey(RowScheduleMsg entity) {
        return entity.getScheduleId() != null;
    }

    /**
     * Returning true tells AbstractDao that entities of this type may be updated.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
