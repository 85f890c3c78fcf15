/*
 * Maps SendingMessageRecord objects to the sending_message_record table for greenDAO's
 * AbstractDao, which calls the bind methods to write an entity into an insert or update statement
 * and the read methods to rebuild one from a cursor row. The key is the MESSAGE_ID text column,
 * which must be set on the entity before insert because the database does not generate it.
 * RECEIVER and CONTENT may be null, and the two times are stored as INTEGER NOT NULL longs.
 * Property ordinals, column order, bind indexes and cursor offsets have to stay in step.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.SendingMessageRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "sending_message_record".
*/
public class SendingMessageRecordDao extends AbstractDao<SendingMessageRecord, String> {

    public static final String TABLENAME = "sending_message_record";

    /**
     * Properties of entity SendingMessageRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the key flag set; the ordinals double as cursor offsets in readEntity
         * and, plus one, as bind indexes.
         */
        public final static Property MessageId = new Property(0, String.class, "messageId", true, "MESSAGE_ID");
        public final static Property Receiver = new Property(1, String.class, "receiver", false, "RECEIVER");
        public final static Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
        public final static Property SendTime = new Property(3, long.class, "sendTime", false, "SEND_TIME");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
    }

    /**
     * Null when the config-only constructor was used; attachEntity passes it on to the entity as
     * is.
     */
    private DaoSession daoSession;

    public SendingMessageRecordDao(DaoConfig config) {
        super(config);
    }

    public SendingMessageRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"sending_message_record\" (" + //
                "\"MESSAGE_ID\" TEXT PRIMARY KEY NOT NULL," + // 0: messageId
                "\"RECEIVER\" TEXT," + // 1: receiver
                "\"CREATE_TIME\" INTEGER NOT NULL," + // 2: createTime
                "\"SEND_TIME\" INTEGER NOT NULL," + // 3: sendTime
                "\"CONTENT\" TEXT);"); // 4: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"sending_message_record\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SendingMessageRecord entity) {
        // Without the clear, a record whose receiver or content is null would keep the previous
        // record's value bound in that slot.
        stmt.clearBindings();
        String messageId = entity.getMessageId();
        if (messageId != null) {
            // A null messageId leaves the slot NULL, which the NOT NULL key column rejects on
            // insert.
            stmt.bindString(1, messageId);
        }
        String receiver = entity.getReceiver();
        if (receiver != null) {
            stmt.bindString(2, receiver);
        }
        // createTime and sendTime are always bound, since they are primitive longs and their
        // columns are NOT NULL.
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getSendTime());
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SendingMessageRecord entity) {
        // Mirrors the DatabaseStatement version index for index.
        stmt.clearBindings();
        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(1, messageId);
        }
        String receiver = entity.getReceiver();
        if (receiver != null) {
            stmt.bindString(2, receiver);
        }
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getSendTime());
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
    }

    @Override
    protected final void attachEntity(SendingMessageRecord entity) {
        super.attachEntity(entity);
        // Runs after the base method and gives the entity this DAO's session, which is null if
        // none was passed in.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public SendingMessageRecord readEntity(Cursor cursor, int offset) {
        // Arguments are in the constructor's parameter order, which here equals the column order;
        // nullable strings check isNull first.
        SendingMessageRecord entity = new SendingMessageRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // messageId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // receiver
            cursor.getLong(offset + 2), // createTime
            cursor.getLong(offset + 3), // sendTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // content
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SendingMessageRecord entity, int offset) {
        // Refills an entity already in memory from the row, field by field, at the same offsets as
        // the constructor version.
        entity.setMessageId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setReceiver(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setSendTime(cursor.getLong(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(SendingMessageRecord entity, long rowId) {
        // The insert's rowId is not this table's key, so it is dropped and the messageId already
        // on the entity is returned.
        return entity.getMessageId();
    }

    @Override
    public String getKey(SendingMessageRecord entity) {
        if (entity != null) {
            return entity.getMessageId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SendingMessageRecord entity) {
        // Always throws for this text-keyed entity; code that needs to know whether a record is
        // stored has to query by messageId instead.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
