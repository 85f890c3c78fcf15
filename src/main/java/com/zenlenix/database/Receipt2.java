/*
 * Holds a delivery receipt for one message in a dialog. The users who saw it are kept as Attendee2
 * entries and the absent users as integer ids. Once attach has run, the receipt acts on its own
 * row through a DAO keyed by a Long id. AttendeeListConverter stores the attendee list as one JSON
 * string column, turning it into text on write and back into Attendee2 objects on read.
 * hasAttendee scans the attendee list in memory, and update, delete and refresh delegate to the
 * DAO, throwing DaoException while it is absent.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowReceiptDao;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.converter.PropertyConverter;

public class Receipt2 {
    
    private Long id;

    private String dialogId;

    private long msgId;

    private String uuid;

    private boolean delivered;

    private long receiptTime;

    /**
     * Starts as an empty list, so hasAttendee and getAttendees work on a default-constructed
     * receipt; the full constructor and setAttendees can replace it.
     */
    private List<Attendee2> attendees = new ArrayList<>();

    private List<Integer> absentees = new ArrayList<>();

    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient RowReceiptDao dao;


    /**
     * Pairs a user id with a creation time; these two fields are what the converter writes to and
     * reads from JSON.
     */
    public static class Attendee2 {
        int userId;
        long createTime;

        public Attendee2(int userId, long createTime) {
            this.userId = userId;
            this.createTime = createTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        public int getUserId() {
            return userId;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        @Override
        public String toString() {
            return "ReceiptAttendee{" +
                "userId=" + userId +
                ", crateTime=" + createTime +
                '}';
        }
    }

    public static class AttendeeListConverter implements PropertyConverter<List<Attendee2>, String> {
        @Override
        public List<Attendee2> convertToEntityProperty(String databaseValue) {
            // The anonymous TypeToken subclass keeps the generic element type at run time, so Gson
            // builds Attendee2 objects rather than generic maps.
            Type type = new TypeToken<List<Attendee2>>() {
            }.getType();
            return GsonUtils.fromJsonType(databaseValue, type);
        }

        @Override
        public String convertToDatabaseValue(List<Attendee2> entityProperty) {
            // Serializes the whole list into one string for a single database column.
            return GsonUtils.toJson(entityProperty);
        }
    }

    public void attach(DaoSession session) {
        this.daoSession = session;
        this.dao = this.daoSession != null ? this.daoSession.getRowReceiptDao() : null;
    }

    public void delete() {
        AbstractDao<Receipt2, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public List<Integer> getAbsentees() {
        return absentees;
    }

    public List<Attendee2> getAttendees() {
        return this.attendees;
    }

    public boolean isDelivered() {
        return this.delivered;
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public Long getId() {
        return this.id;
    }

    public long getReceiptTime() {
        return this.receiptTime;
    }

    public long getMsgId() {
        return this.msgId;
    }

    public String getUuid() {
        return this.uuid;
    }

    /**
     * Linear scan that compares each int userId, widened to long, with the argument; e.g.
     * attendees with ids 5 and 9 give true for 9 and false for 7. A null or empty list returns
     * false without scanning.
     */
    public boolean hasAttendee(long userId) {
        if (this.attendees == null || this.attendees.isEmpty()) {
            return false;
        }
        for (Attendee2 a : this.attendees) {
            if (a.userId == userId) {
                return true;
            }
        }
        return false;
    }

    public void refresh() {
        AbstractDao<Receipt2, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setAbsentees(List<Integer> absentees) {
        if (absentees == null) {
            absentees = new ArrayList<>();
        }
        // Stores a fresh copy of the list, so later changes to the caller's list do not reach this
        // receipt; null becomes an empty list.
        this.absentees = new ArrayList<>(absentees);
    }

    public void setAttendees(List<Attendee2> attendees) {
        if (attendees == null) {
            attendees = new ArrayList<>();
        }
        // Unlike setAbsentees, this keeps the caller's list itself, so later edits to it show up
        // here; null still becomes an empty list.
        this.attendees = attendees;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setReceiptTime(long receiptTime) {
        this.receiptTime = receiptTime;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String toString() {
        return "RowReceipt{" +
            "dialogId='" + dialogId + '\'' +
            ", msgId=" + msgId +
            ", uuid='" + uuid + '\'' +
            ", attendees=" + attendees +
            ", absentees=" + absentees +
            '}';
    }

    public void update() {
        AbstractDao<Receipt2, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Stores both lists as given, without the null replacement the setters apply, so a null
     * argument leaves getAttendees returning null; hasAttendee still handles that case.
     */
    public Receipt2(Long id, String dialogId, long msgId, String uuid, boolean delivered, long receiptTime, List<Attendee2> attendees, List<Integer> absentees) {
        this.id = id;
        this.dialogId = dialogId;
        this.msgId = msgId;
        this.uuid = uuid;
        this.delivered = delivered;
        this.receiptTime = receiptTime;
        this.attendees = attendees;
        this.absentees = absentees;
    }

    public Receipt2() {
    }

}
