/*
 * Maps RowLottery objects to and from the 18-column "lottery" SQLite table through greenDAO's
 * AbstractDao. Most fields map straight to INTEGER or TEXT columns. Booleans are stored as 0 or 1,
 * and the redEnv and prize objects are turned into TEXT and back by two nested RowLottery
 * converters. createTable also builds a unique index on (DIALOG_ID, MESSAGE_UUID). The bindValues
 * overloads, the two readEntity methods and the Properties ordinals share one column order, and
 * each must be edited together with the others.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowLottery;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "lottery".
*/
public class RowLotteryDao extends AbstractDao<RowLottery, Long> {

    public static final String TABLENAME = "lottery";

    /**
     * Properties of entity RowLottery.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        /**
         * Ordinals 0 to 17 are the cursor offsets used by readEntity; bind slots are each ordinal
         * plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LotteryId = new Property(1, String.class, "lotteryId", false, "LOTTERY_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Create_time = new Property(3, long.class, "create_time", false, "CREATE_TIME");
        public final static Property Ttl = new Property(4, long.class, "ttl", false, "TTL");
        public final static Property Total = new Property(5, int.class, "total", false, "TOTAL");
        public final static Property Finish_time = new Property(6, long.class, "finish_time", false, "FINISH_TIME");
        public final static Property Owner = new Property(7, long.class, "owner", false, "OWNER");
        public final static Property Dialog_id = new Property(8, String.class, "dialog_id", false, "DIALOG_ID");
        public final static Property Message_id = new Property(9, long.class, "message_id", false, "MESSAGE_ID");
        public final static Property Message_uuid = new Property(10, String.class, "message_uuid", false, "MESSAGE_UUID");
        public final static Property ShareOffset = new Property(11, long.class, "shareOffset", false, "SHARE_OFFSET");
        /**
         * These four boolean properties sit in INTEGER NOT NULL columns holding 1 or 0.
         */
        public final static Property Participated = new Property(12, boolean.class, "participated", false, "PARTICIPATED");
        public final static Property Clicked = new Property(13, boolean.class, "clicked", false, "CLICKED");
        public final static Property Forward = new Property(14, boolean.class, "forward", false, "FORWARD");
        public final static Property Deleted = new Property(15, boolean.class, "deleted", false, "DELETED");
        /**
         * RED_ENV and PRIZE are TEXT columns; their values go through redEnvConverter and
         * prizeConverter.
         */
        public final static Property RedEnv = new Property(16, String.class, "redEnv", false, "RED_ENV");
        public final static Property Prize = new Property(17, String.class, "prize", false, "PRIZE");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes that null
     * on.
     */
    private DaoSession daoSession;

    /**
     * Each DAO creates one instance of each converter and reuses it for every bind and read of
     * RED_ENV and PRIZE.
     */
    private final RowLottery.RedPacketConverter redEnvConverter = new RowLottery.RedPacketConverter();
    private final RowLottery.PrizeConverter prizeConverter = new RowLottery.PrizeConverter();

    public RowLotteryDao(DaoConfig config) {
        super(config);
    }
    
    public RowLotteryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns without NOT NULL (the id and the TEXT columns) may hold NULL. The same
        // constraint prefix is applied to the unique index, so IF NOT EXISTS covers both
        // statements. SQLite treats NULLs as distinct in a unique index, so rows with a NULL
        // DIALOG_ID or MESSAGE_UUID never conflict on it.
        db.execSQL("CREATE TABLE " + constraint + "\"lottery\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LOTTERY_ID\" TEXT," + // 1: lotteryId
                "\"TITLE\" TEXT," + // 2: title
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 3: create_time
                "\"TTL\" INTEGER NOT NULL ," + // 4: ttl
                "\"TOTAL\" INTEGER NOT NULL ," + // 5: total
                "\"FINISH_TIME\" INTEGER NOT NULL ," + // 6: finish_time
                "\"OWNER\" INTEGER NOT NULL ," + // 7: owner
                "\"DIALOG_ID\" TEXT," + // 8: dialog_id
                "\"MESSAGE_ID\" INTEGER NOT NULL ," + // 9: message_id
                "\"MESSAGE_UUID\" TEXT," + // 10: message_uuid
                "\"SHARE_OFFSET\" INTEGER NOT NULL ," + // 11: shareOffset
                "\"PARTICIPATED\" INTEGER NOT NULL ," + // 12: participated
                "\"CLICKED\" INTEGER NOT NULL ," + // 13: clicked
                "\"FORWARD\" INTEGER NOT NULL ," + // 14: forward
                "\"DELETED\" INTEGER NOT NULL ," + // 15: deleted
                "\"RED_ENV\" TEXT," + // 16: redEnv
                "\"PRIZE\" TEXT);"); // 17: prize
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_lottery_DIALOG_ID_DESC_MESSAGE_UUID_DESC" +
                " ON \"lottery\"" +
                " (\"DIALOG_ID\" DESC,\"MESSAGE_UUID\" DESC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also removes the unique index that createTable built on
        // it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"lottery\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowLottery entity) {
        // Clears bindings left from earlier use. Each nullable field that is null is left unbound,
        // which writes NULL to its column.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String lotteryId = entity.getLotteryId();
        if (lotteryId != null) {
            stmt.bindString(2, lotteryId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        // Primitive fields are bound without null checks because their columns are NOT NULL;
        // getTotal's int widens to long.
        stmt.bindLong(4, entity.getCreate_time());
        stmt.bindLong(5, entity.getTtl());
        stmt.bindLong(6, entity.getTotal());
        stmt.bindLong(7, entity.getFinish_time());
        stmt.bindLong(8, entity.getOwner());
 
        String dialog_id = entity.getDialog_id();
        if (dialog_id != null) {
            stmt.bindString(9, dialog_id);
        }
        stmt.bindLong(10, entity.getMessage_id());
 
        String message_uuid = entity.getMessage_uuid();
        if (message_uuid != null) {
            stmt.bindString(11, message_uuid);
        }
        stmt.bindLong(12, entity.getShareOffset());
        // true binds 1 and false binds 0. readEntity turns any non-zero value back into true.
        stmt.bindLong(13, entity.getParticipated() ? 1L: 0L);
        stmt.bindLong(14, entity.getClicked() ? 1L: 0L);
        stmt.bindLong(15, entity.getForward() ? 1L: 0L);
        stmt.bindLong(16, entity.getDeleted() ? 1L: 0L);
 
        RowLottery.RedPacket redEnv = entity.getRedEnv();
        if (redEnv != null) {
            // The converter runs only for a non-null redEnv; a null object leaves RED_ENV as NULL.
            stmt.bindString(17, redEnvConverter.convertToDatabaseValue(redEnv));
        }
 
        RowLottery.Prize prize = entity.getPrize();
        if (prize != null) {
            stmt.bindString(18, prizeConverter.convertToDatabaseValue(prize));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowLottery entity) {
        // Binds the same 18 values for the platform SQLiteStatement and must stay in step with the
        // DatabaseStatement overload.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String lotteryId = entity.getLotteryId();
        if (lotteryId != null) {
            stmt.bindString(2, lotteryId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.getCreate_time());
        stmt.bindLong(5, entity.getTtl());
        stmt.bindLong(6, entity.getTotal());
        stmt.bindLong(7, entity.getFinish_time());
        stmt.bindLong(8, entity.getOwner());
 
        String dialog_id = entity.getDialog_id();
        if (dialog_id != null) {
            stmt.bindString(9, dialog_id);
        }
        stmt.bindLong(10, entity.getMessage_id());
 
        String message_uuid = entity.getMessage_uuid();
        if (message_uuid != null) {
            stmt.bindString(11, message_uuid);
        }
        stmt.bindLong(12, entity.getShareOffset());
        stmt.bindLong(13, entity.getParticipated() ? 1L: 0L);
        stmt.bindLong(14, entity.getClicked() ? 1L: 0L);
        stmt.bindLong(15, entity.getForward() ? 1L: 0L);
        stmt.bindLong(16, entity.getDeleted() ? 1L: 0L);
 
        RowLottery.RedPacket redEnv = entity.getRedEnv();
        if (redEnv != null) {
            stmt.bindString(17, redEnvConverter.convertToDatabaseValue(redEnv));
        }
 
        RowLottery.Prize prize = entity.getPrize();
        if (prize != null) {
            stmt.bindString(18, prizeConverter.convertToDatabaseValue(prize));
        }
    }

    @Override
    protected final Long updateKeyAfterInsert(RowLottery entity, long rowId) {
        // Stores the SQLite row id in the entity so it carries its key after an insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RowLottery entity) {
        if(entity != null) {
            //noinspection ConstantConditions
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowLottery entity) {
        // Unlike getKey, this dereferences the entity, so a null argument throws
        // NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(RowLottery entity) {
        super.attachEntity(entity);
        // Runs after the base class registers the entity, then hands it this DAO's session.
        entity.__setDaoSession(daoSession);
    }
    
    @Override
    public RowLottery readEntity(Cursor cursor, int offset) {
        // Reads from offset upward. With offset 0, _id is column 0, the four booleans are columns
        // 12 to 15, read as short and compared with 0, and PRIZE is column 17. isNull checks
        // appear only for columns that allow NULL, and the converters are called only on non-NULL
        // text.
        RowLottery entity = new RowLottery(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // lotteryId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.getLong(offset + 3), // create_time
            cursor.getLong(offset + 4), // ttl
            cursor.getInt(offset + 5), // total
            cursor.getLong(offset + 6), // finish_time
            cursor.getLong(offset + 7), // owner
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // dialog_id
            cursor.getLong(offset + 9), // message_id
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // message_uuid
            cursor.getLong(offset + 11), // shareOffset
            cursor.getShort(offset + 12) != 0, // participated
            cursor.getShort(offset + 13) != 0, // clicked
            cursor.getShort(offset + 14) != 0, // forward
            cursor.getShort(offset + 15) != 0, // deleted
            cursor.isNull(offset + 16) ? null : redEnvConverter.convertToEntityProperty(cursor.getString(offset + 16)), // redEnv
            cursor.isNull(offset + 17) ? null : prizeConverter.convertToEntityProperty(cursor.getString(offset + 17)) // prize
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RowLottery entity, int offset) {
        // Refills an existing entity from the same columns and in the same order as the
        // constructor-based readEntity, so the two must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLotteryId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreate_time(cursor.getLong(offset + 3));
        entity.setTtl(cursor.getLong(offset + 4));
        entity.setTotal(cursor.getInt(offset + 5));
        entity.setFinish_time(cursor.getLong(offset + 6));
        entity.setOwner(cursor.getLong(offset + 7));
        entity.setDialog_id(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMessage_id(cursor.getLong(offset + 9));
        entity.setMessage_uuid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setShareOffset(cursor.getLong(offset + 11));
        entity.setParticipated(cursor.getShort(offset + 12) != 0);
        entity.setClicked(cursor.getShort(offset + 13) != 0);
        entity.setForward(cursor.getShort(offset + 14) != 0);
        entity.setDeleted(cursor.getShort(offset + 15) != 0);
        // A NULL RED_ENV or PRIZE sets the field to null without calling the converter.
        entity.setRedEnv(cursor.isNull(offset + 16) ? null : redEnvConverter.convertToEntityProperty(cursor.getString(offset + 16)));
        entity.setPrize(cursor.isNull(offset + 17) ? null : prizeConverter.convertToEntityProperty(cursor.getString(offset + 17)));
     }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column and returns null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
        

}
