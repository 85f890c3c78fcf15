/*
 * Stores Receipt2 objects in the "receipt" table through greenDAO's AbstractDao, which calls
 * bindValues when writing and readEntity when loading. Most fields map straight to columns. The
 * attendees and absentees lists are turned into TEXT by two converter instances on the way in and
 * rebuilt from that text on the way out. The _id key is assigned by SQLite on insert and copied
 * into the entity by updateKeyAfterInsert, and entities passed through attachEntity are attached
 * to the DaoSession given to the constructor. Column order in createTable, the Properties
 * ordinals, the bind indices and the cursor offsets must all agree.
 */
package com.zenlenix.greendaogen;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.Receipt2;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "receipt".
*/
public class RowReceiptDao extends AbstractDao<Receipt2, Long> {

    public static final String TABLENAME = "receipt";

    /**
     * Properties of entity Receipt2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is read at cursor offset+n and bound at index n+1; for example Delivered is
         * ordinal 4, read at offset+4 and bound at index 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DialogId = new Property(1, String.class, "dialogId", false, "DIALOG_ID");
        public final static Property MsgId = new Property(2, long.class, "msgId", false, "MSG_ID");
        public final static Property Uuid = new Property(3, String.class, "uuid", false, "UUID");
        public final static Property Delivered = new Property(4, boolean.class, "delivered", false, "DELIVERED");
        public final static Property ReceiptTime = new Property(5, long.class, "receiptTime", false, "RECEIPT_TIME");
        /**
         * The ATTENDEES and ABSENTEES columns hold the converters' string form rather than the
         * lists themselves, so a query on these properties compares against that text.
         */
        public final static Property Attendees = new Property(6, String.class, "attendees", false, "ATTENDEES");
        public final static Property Absentees = new Property(7, String.class, "absentees", false, "ABSENTEES");
    }

    /**
     * Converts between the attendee list and the ATTENDEES text column; this single instance
     * serves every bind and read done by this DAO.
     */
    private final Receipt2.AttendeeListConverter attendeesConverter = new Receipt2.AttendeeListConverter();
    /**
     * Does the same for the absentees list of Integer values and the ABSENTEES column.
     */
    private final com.zenlenix.database.util.IntegerListConverter absenteesConverter = new com.zenlenix.database.util.IntegerListConverter();
    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes that null
     * to the entity.
     */
    private DaoSession daoSession;

    public RowReceiptDao(DaoConfig config) {
        super(config);
    }

    public RowReceiptDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // MSG_ID, DELIVERED and RECEIPT_TIME are NOT NULL because they back primitive fields,
        // which bindValues always binds.
        db.execSQL("CREATE TABLE " + constraint + "\"receipt\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"DIALOG_ID\" TEXT," + // 1: dialogId
                "\"MSG_ID\" INTEGER NOT NULL," + // 2: msgId
                "\"UUID\" TEXT," + // 3: uuid
                "\"DELIVERED\" INTEGER NOT NULL," + // 4: delivered
                "\"RECEIPT_TIME\" INTEGER NOT NULL," + // 5: receiptTime
                "\"ATTENDEES\" TEXT," + // 6: attendees
                "\"ABSENTEES\" TEXT);"); // 7: absentees
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"receipt\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Receipt2 entity) {
        // Clearing the previous entity's parameters is what leaves a column NULL when its field
        // below is null and its bind is skipped.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(2, dialogId);
        }
        // msgId is a primitive long, so it is bound even when it is 0.
        stmt.bindLong(3, entity.getMsgId());
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(4, uuid);
        }
        // The boolean is stored as 1 or 0 in the NOT NULL column.
        stmt.bindLong(5, entity.isDelivered() ? 1L : 0L);
        stmt.bindLong(6, entity.getReceiptTime());
        List<Receipt2.Attendee2> attendees = entity.getAttendees();
        // A null list skips the converter and leaves column 7 NULL; an empty list is still passed
        // to the converter and stored as whatever text it returns.
        if (attendees != null) {
            stmt.bindString(7, attendeesConverter.convertToDatabaseValue(attendees));
        }
        List<Integer> absentees = entity.getAbsentees();
        if (absentees != null) {
            stmt.bindString(8, absenteesConverter.convertToDatabaseValue(absentees));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Receipt2 entity) {
        // Same binding as the DatabaseStatement overload, for Android's own statement type; keep
        // the two in step.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        String dialogId = entity.getDialogId();
        if (dialogId != null) {
            stmt.bindString(2, dialogId);
        }
        stmt.bindLong(3, entity.getMsgId());
        String uuid = entity.getUuid();
        if (uuid != null) {
            stmt.bindString(4, uuid);
        }
        stmt.bindLong(5, entity.isDelivered() ? 1L : 0L);
        stmt.bindLong(6, entity.getReceiptTime());
        List<Receipt2.Attendee2> attendees = entity.getAttendees();
        if (attendees != null) {
            stmt.bindString(7, attendeesConverter.convertToDatabaseValue(attendees));
        }
        List<Integer> absentees = entity.getAbsentees();
        if (absentees != null) {
            stmt.bindString(8, absenteesConverter.convertToDatabaseValue(absentees));
        }
    }

    @Override
    protected final void attachEntity(Receipt2 entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // With offset 0 the key is column 0, and a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Receipt2 readEntity(Cursor cursor, int offset) {
        // Reads offset+0 through offset+7. NULL ATTENDEES or ABSENTEES columns give null lists
        // without calling a converter; otherwise the stored text is passed back through
        // convertToEntityProperty. DELIVERED is true for any nonzero value, so 0 gives false and 1
        // gives true.
        Receipt2 entity = new Receipt2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dialogId
            cursor.getLong(offset + 2), // msgId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // uuid
            cursor.getShort(offset + 4) != 0, // delivered
            cursor.getLong(offset + 5), // receiptTime
            cursor.isNull(offset + 6) ? null : attendeesConverter.convertToEntityProperty(cursor.getString(offset + 6)), // attendees
            cursor.isNull(offset + 7) ? null : absenteesConverter.convertToEntityProperty(cursor.getString(offset + 7)) // absentees
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Receipt2 entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDialogId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // msgId and receiptTime are read without a null check, since their columns are NOT NULL.
        entity.setMsgId(cursor.getLong(offset + 2));
        entity.setUuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDelivered(cursor.getShort(offset + 4) != 0);
        entity.setReceiptTime(cursor.getLong(offset + 5));
        // Refilling an existing entity runs both converters again on the stored text.
        entity.setAttendees(cursor.isNull(offset + 6) ? null : attendeesConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setAbsentees(cursor.isNull(offset + 7) ? null : absenteesConverter.convertToEntityProperty(cursor.getString(offset + 7)));
    }

    @Override
    protected final Long updateKeyAfterInsert(Receipt2 entity, long rowId) {
        // rowId is the id SQLite assigned during the insert; storing it makes hasKey true
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Receipt2 entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Receipt2 entity) {
        // Expects a non-null entity; a new Receipt2 reports false until an insert has set its id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
