/*
 * Maps RowMeeting objects to rows of the meeting table and back for greenDAO's AbstractDao, keyed
 * by the text meetingId. The primary key sits at column 3 rather than first, so readKey and the
 * key methods look there, while column 0 holds an ordinary nullable key field. The two attendee
 * lists are stored as TEXT, passing through AttendeeConverter in bindValues and back in
 * readEntity. Properties ordinals, createTable column order, 1-based bind slots and 0-based cursor
 * offsets must all agree, so a column change touches every one of them.
 */
package com.zenlenix.greendaogen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.zenlenix.database.RowMeeting;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "meeting".
*/
public class RowMeetingDao extends AbstractDao<RowMeeting, String> {

    /**
     * Same name that createTable and dropTable hard-code in their SQL, so a rename must change all
     * three.
     */
    public static final String TABLENAME = "meeting";

    /**
     * Properties of entity RowMeeting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
*/
    public static class Properties {
        /**
         * Not the primary key (flag false): a plain nullable TEXT column at ordinal 0, distinct
         * from MEETING_ID.
         */
        public final static Property Key = new Property(0, String.class, "key", false, "KEY");
        public final static Property DialogId = new Property(1, String.class, "dialogId", false, "DIALOG_ID");
        public final static Property MessageId = new Property(2, long.class, "messageId", false, "MESSAGE_ID");
        /**
         * The true flag makes MEETING_ID the primary key even though it is the fourth column,
         * which is why readKey reads offset plus 3.
         */
        public final static Property MeetingId = new Property(3, String.class, "meetingId", true, "MEETING_ID");
        public final static Property Nonce = new Property(4, String.class, "nonce", false, "NONCE");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Duration = new Property(6, long.class, "duration", false, "DURATION");
        /**
         * This and the booleans at ordinals 9 and 10 are stored as INTEGER 0 or 1 and read back as
         * true for any nonzero value.
         */
        public final static Property Revoked = new Property(7, boolean.class, "revoked", false, "REVOKED");
        public final static Property Timestamp = new Property(8, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property IsPrivate = new Property(9, boolean.class, "isPrivate", false, "IS_PRIVATE");
        public final static Property IsMeetingLink = new Property(10, boolean.class, "isMeetingLink", false, "IS_MEETING_LINK");
        /**
         * Declared as String because the column holds text; the entity side is a list of
         * RowAttendee converted by the fields below.
         */
        public final static Property Attendees = new Property(11, String.class, "attendees", false, "ATTENDEES");
        public final static Property PendingAttendees = new Property(12, String.class, "pendingAttendees", false, "PENDING_ATTENDEES");
    }

    /**
     * One converter per list column: convertToDatabaseValue turns a list into the TEXT bound at
     * slot 12 or 13, and convertToEntityProperty turns stored text back into a list. Neither is
     * called for a null list or a NULL column.
     */
    private final com.zenlenix.database.util.AttendeeConverter attendeesConverter = new com.zenlenix.database.util.AttendeeConverter();
    private final com.zenlenix.database.util.AttendeeConverter pendingAttendeesConverter = new com.zenlenix.database.util.AttendeeConverter();

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each entity.
     */
    private DaoSession daoSession;


    public RowMeetingDao(DaoConfig config) {
        super(config);
    }
    
    public RowMeetingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "meeting" (...),
        // so an existing table is left as is instead of causing a failure.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"meeting\" (" +
                "\"KEY\" TEXT," + // 0: key
                "\"DIALOG_ID\" TEXT," + // 1: dialogId
                "\"MESSAGE_ID\" INTEGER NOT NULL ," + // 2: messageId
                "\"MEETING_ID\" TEXT PRIMARY KEY NOT NULL ," + // 3: meetingId
                "\"NONCE\" TEXT," + // 4: nonce
                "\"NAME\" TEXT," + // 5: name
                "\"DURATION\" INTEGER NOT NULL ," + // 6: duration
                "\"REVOKED\" INTEGER NOT NULL ," + // 7: revoked
                "\"TIMESTAMP\" INTEGER NOT NULL ," + // 8: timestamp
                "\"IS_PRIVATE\" INTEGER NOT NULL ," + // 9: isPrivate
                "\"IS_MEETING_LINK\" INTEGER NOT NULL ," + // 10: isMeetingLink
                "\"ATTENDEES\" TEXT," + // 11: attendees
                "\"PENDING_ATTENDEES\" TEXT);"); // 12: pendingAttendees
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"meeting\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RowMeeting entity) {
        // Null fields below are skipped rather than bound, so clearing first is what makes those
        // slots go in as NULL instead of keeping values from a reused statement.
        stmt.clearBindings();
 
        // The local names in this method do not follow the getters: this one holds getKey() for
        // KEY at slot 1, topic holds dialogId, location holds meetingId for slot 4, description
        // holds nonce and organizer holds name.
        String meetingId = entity.getKey();
        if (meetingId != null) {
            stmt.bindString(1, meetingId);
        }
 
        String topic = entity.getDialogId();
        if (topic != null) {
            stmt.bindString(2, topic);
        }
        stmt.bindLong(3, entity.getMessageId());
 
        String location = entity.getMeetingId();
        if (location != null) {
            stmt.bindString(4, location);
        }
 
        String description = entity.getNonce();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String organizer = entity.getName();
        if (organizer != null) {
            stmt.bindString(6, organizer);
        }
        stmt.bindLong(7, entity.getDuration());
        // Booleans are written as 1 or 0 into slots 8, 10 and 11.
        stmt.bindLong(8, entity.isRevoked() ? 1L: 0L);
        stmt.bindLong(9, entity.getTimestamp());
        stmt.bindLong(10, entity.isPrivate() ? 1L: 0L);
        stmt.bindLong(11, entity.isMeetingLink() ? 1L: 0L);
 
        // A null list leaves slot 12 NULL; any other list, empty ones included, goes through the
        // converter and is stored as its text.
        List<RowMeeting.RowAttendee> attendees = entity.getAttendees();
        if (attendees != null) {
            stmt.bindString(12, attendeesConverter.convertToDatabaseValue(attendees));
        }
 
        List<RowMeeting.RowAttendee> pendingAttendees = entity.getPendingAttendees();
        if (pendingAttendees != null) {
            stmt.bindString(13, pendingAttendeesConverter.convertToDatabaseValue(pendingAttendees));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RowMeeting entity) {
        // Same binding as the DatabaseStatement overload above, for Android's SQLiteStatement; a
        // column change must be made in both.
        stmt.clearBindings();
 
        String meetingId = entity.getKey();
        if (meetingId != null) {
            stmt.bindString(1, meetingId);
        }
 
        String topic = entity.getDialogId();
        if (topic != null) {
            stmt.bindString(2, topic);
        }
        stmt.bindLong(3, entity.getMessageId());
 
        String location = entity.getMeetingId();
        if (location != null) {
            stmt.bindString(4, location);
        }
 
        String description = entity.getNonce();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String organizer = entity.getName();
        if (organizer != null) {
            stmt.bindString(6, organizer);
        }
        stmt.bindLong(7, entity.getDuration());
        stmt.bindLong(8, entity.isRevoked() ? 1L: 0L);
        stmt.bindLong(9, entity.getTimestamp());
        stmt.bindLong(10, entity.isPrivate() ? 1L: 0L);
        stmt.bindLong(11, entity.isMeetingLink() ? 1L: 0L);
 
        List<RowMeeting.RowAttendee> attendees = entity.getAttendees();
        if (attendees != null) {
            stmt.bindString(12, attendeesConverter.convertToDatabaseValue(attendees));
        }
 
        List<RowMeeting.RowAttendee> pendingAttendees = entity.getPendingAttendees();
        if (pendingAttendees != null) {
            stmt.bindString(13, pendingAttendeesConverter.convertToDatabaseValue(pendingAttendees));
        }
    }

    @Override
    protected final String updateKeyAfterInsert(RowMeeting entity, long rowId) {
        // The key is the entity's own meetingId text, so the SQLite rowId from the insert is not
        // used.
        return entity.getMeetingId();
    }
    
    @Override
    public String getKey(RowMeeting entity) {
        if(entity != null) {
            // A null entity yields a null key rather than an exception.
            return entity.getMeetingId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RowMeeting entity) {
        // True only when meetingId is set, since that text identifies the row.
        return entity.getMeetingId() != null;
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 3, so offset 0 reads column 3 and offset 4 reads column 7; a NULL
        // column comes back as null.
        return cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that rows of this entity may be updated in place.
        return true;
    }
    
    @Override
    protected final void attachEntity(RowMeeting entity) {
        // The base class registration runs first, then the session reaches the entity through
        // attachDaoSession.
        super.attachEntity(entity);
        entity.attachDaoSession(daoSession);
    }

    @Override
    public RowMeeting readEntity(Cursor cursor, int offset) {
        // Argument n reads cursor column offset plus n; the attendee columns are converted only
        // when not NULL, so a NULL column gives a null list and the converter never sees null.
        RowMeeting entity = new RowMeeting(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dialogId
            cursor.getLong(offset + 2), // messageId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // meetingId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nonce
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.getLong(offset + 6), // duration
            cursor.getShort(offset + 7) != 0, // revoked
            cursor.getLong(offset + 8), // timestamp
            cursor.getShort(offset + 9) != 0, // isPrivate
            cursor.getShort(offset + 10) != 0, // isMeetingLink
            cursor.isNull(offset + 11) ? null : attendeesConverter.convertToEntityProperty(cursor.getString(offset + 11)), // attendees
            cursor.isNull(offset + 12) ? null : pendingAttendeesConverter.convertToEntityProperty(cursor.getString(offset + 12)) // pendingAttendees
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RowMeeting entity, int offset) {
        // Refills an existing entity with the same column-to-offset mapping as the constructor
        // form above, so the two must change together.
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDialogId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageId(cursor.getLong(offset + 2));
        entity.setMeetingId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNonce(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDuration(cursor.getLong(offset + 6));
        entity.setRevoked(cursor.getShort(offset + 7) != 0);
        entity.setTimestamp(cursor.getLong(offset + 8));
        // Column 9, isPrivate, goes to setPrivate; any nonzero stored value reads as true.
        entity.setPrivate(cursor.getShort(offset + 9) != 0);
        entity.setMeetingLink(cursor.getShort(offset + 10) != 0);
        // As in the constructor form, a NULL column sets the list to null without calling the
        // converter.
        entity.setAttendees(cursor.isNull(offset + 11) ? null : attendeesConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setPendingAttendees(cursor.isNull(offset + 12) ? null : pendingAttendeesConverter.convertToEntityProperty(cursor.getString(offset + 12)));
     }
    
}
