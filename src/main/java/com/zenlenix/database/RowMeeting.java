/*
 * Holds one meeting row as a greenDAO entity plus its attendee lists, with RowAttendee and its
 * Status and Role enums nested inside. Callers fill fields through the constructors and setters,
 * and findAttendee searches the attendees list by id. The Status and Role helpers turn integer or
 * string codes into enum constants and fall back to UNKNOWN for any value they do not recognise.
 * Once attachDaoSession has bound a DaoSession, update, delete and refresh act through the cached
 * RowMeetingDao; without one they throw DaoException.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowMeetingDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

public class RowMeeting {
    /**
     * The field starts empty only with the no-argument constructor. The full constructor and
     * setKey store whatever they receive, null included.
     */
    private String key = "";
    private String dialogId;
    private long messageId;
    private String meetingId;
    private String nonce;
    private String name;
    private long duration;
    private boolean revoked;
    private long timestamp;
    private boolean isPrivate;
    private boolean isMeetingLink;
    /**
     * attendees starts as an empty list but pendingAttendees starts null, so getPendingAttendees can return null
     * on a freshly built instance.
     */
    private List<RowAttendee> attendees = new ArrayList<>();
    private List<RowAttendee> pendingAttendees;

    /**
     * Transient session link, null until attachDaoSession runs.
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient RowMeetingDao myDao;

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * Stored as given, so null is allowed and leaves getPendingAttendees returning null.
     */
    public void setPendingAttendees(List<RowAttendee> pendingAttendees) {
        this.pendingAttendees = pendingAttendees;
    }

    public void setRevoked(boolean revoked) {
        this.revoked = revoked;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // myDao stays null until attachDaoSession receives a non-null session, so update fails on
        // an unattached object.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so the object goes back to the detached state.
        myDao = daoSession != null ? daoSession.getRowMeetingDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public List<RowAttendee> getAttendees() {
        return attendees;
    }

    public String getDialogId() {
        return dialogId;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isMeetingLink() {
        return isMeetingLink;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public String getKey() {
        return key;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getName() {
        return name;
    }

    public String getNonce() {
        return nonce;
    }

    public List<RowAttendee> getPendingAttendees() {
        return pendingAttendees;
    }

    public boolean isRevoked() {
        return revoked;
    }

    /**
     * Walks attendees in list order and returns the first entry whose id equals attendeeId, so
     * with duplicate ids the earlier one wins. A null or empty list, or no match, gives null;
     * pendingAttendees is never searched.
     */
    public RowAttendee findAttendee(long attendeeId) {
        if (attendees == null || attendees.isEmpty()) {
            return null;
        }
        for (RowAttendee attendee : attendees) {
            if (attendee.getAttendeeId() == attendeeId) {
                return attendee;
            }
        }
        return null;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // refresh replaces fields with the stored row, dropping any setter changes not yet written
        // by update.
        myDao.refresh(this);
    }

    /**
     * Keeps the caller's list itself; a null list is accepted and findAttendee then returns null.
     */
    public void setAttendees(List<RowAttendee> attendees) {
        this.attendees = attendees;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMeetingLink(boolean isMeetingLink) {
        this.isMeetingLink = isMeetingLink;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Both lists are stored as given, not copied, so later changes by the caller show through
     * getAttendees and getPendingAttendees.
     */
    public RowMeeting(String key, String dialogId, long messageId,
            String meetingId, String nonce, String name, long duration,
            boolean revoked, long timestamp, boolean isPrivate, boolean isMeetingLink,
            List<RowAttendee> attendees, List<RowAttendee> pendingAttendees) {
        this.key = key;
        this.dialogId = dialogId;
        this.messageId = messageId;
        this.meetingId = meetingId;
        this.nonce = nonce;
        this.name = name;
        this.duration = duration;
        this.revoked = revoked;
        this.timestamp = timestamp;
        this.isPrivate = isPrivate;
        this.isMeetingLink = isMeetingLink;
        this.attendees = attendees;
        this.pendingAttendees = pendingAttendees;
    }

    /**
     * Leaves key as the empty string and attendees as an empty list, with every other field at its
     * Java default.
     */
    public RowMeeting() {
    }

    /**
     * One participant: id, role, status, invite and respond times, and a name that the constructor
     * leaves null.
     */
    public static class RowAttendee {
        private String name;
        private long attendeeId;
        private Role role;
        private Status status;
        private long inviteTime;
        private long respondTime;

        /**
         * name is not a parameter; it starts null and is set only through setName.
         */
        public RowAttendee(long attendeeId, long inviteTime, long respondTime, Status status,
                           Role role) {
            this.attendeeId = attendeeId;
            this.status = status;
            this.inviteTime = inviteTime;
            this.respondTime = respondTime;
            this.role = role;
        }

        public long getRespondTime() {
            return respondTime;
        }

        public long getInviteTime() {
            return inviteTime;
        }

        public Role getRole() {
            return role;
        }

        public Status getStatus() {
            return status;
        }

        public long getAttendeeId() {
            return attendeeId;
        }

        public String getName() {
            return name;
        }

        public void setRespondTime(long respondTime) {
            this.respondTime = respondTime;
        }

        public void setInviteTime(long inviteTime) {
            this.inviteTime = inviteTime;
        }

        public void setRole(Role role) {
            this.role = role;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public void setAttendeeId(long attendeeId) {
            this.attendeeId = attendeeId;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * The declaration order matters, because statusOfValue(int) matches on ordinal: UNKNOWN 0,
         * INVITING 1, REJECTED 2, ACTIVE 3, TIMEOUT 4. Inserting or reordering constants changes
         * how stored integers decode.
         */
        public enum Status {
            UNKNOWN, INVITING, REJECTED, ACTIVE, TIMEOUT;

            /**
             * Linear search over values(); any int outside 0 to 4, such as -1 or 7, finds no
             * ordinal and yields UNKNOWN.
             */
            public static Status statusOfValue(int value) {
                for (Status status : values()) {
                    if (status.ordinal() == value) return status;
                }
                return UNKNOWN;
            }

            /**
             * Maps incoming text codes onto the enum, where two names differ: CALLING becomes
             * INVITING and REJECT becomes REJECTED. Matching is exact and case-sensitive, so
             * "calling" or "REJECTED" gives UNKNOWN, and a null argument throws
             * NullPointerException because a switch on a String dereferences it.
             */
            public static Status statusOfValue(String statusStr) {
                switch (statusStr) {
                    case "CALLING":
                        return INVITING;
                    case "REJECT":
                        return REJECTED;
                    case "ACTIVE":
                        return ACTIVE;
                    case "TIMEOUT":
                        return TIMEOUT;
                    default:
                        return UNKNOWN;
                }
            }
        }

        /**
         * UNKNOWN is the fallback for unrecognised role text.
         */
        public enum Role {
            SPEAKER,
            LISTENER,
            UNKNOWN;

            /**
             * Exact, case-sensitive match on SPEAKER or LISTENER; any other text, including
             * "UNKNOWN", returns UNKNOWN, and null throws NullPointerException from the String
             * switch.
             */
            public static Role roleOfValue(String roleStr) {
                switch (roleStr) {
                    case "SPEAKER":
                        return SPEAKER;
                    case "LISTENER":
                        return LISTENER;
                    default:
                        return UNKNOWN;
                }
            }
        }
    }
}
