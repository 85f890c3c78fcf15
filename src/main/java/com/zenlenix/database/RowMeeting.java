package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowMeetingDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * greenDAO entity for a meeting. update, delete and refresh work only after attachDaoSession has
 * been given a non-null session; until then they throw DaoException.
 */
public class RowMeeting {
    /**
     * The field starts empty only with the no-argument constructor. The full constructor and
     * setMeetingId store whatever they receive, null included.
     */
    private String meetingId = "";
    private String topic;
    private long startTime;
    private String location;
    private String description;
    private String organizer;
    private long duration;
    private boolean recorded;
    private long createdTime;
    private boolean pinned;
    private boolean archived;
    /**
     * attendees starts as an empty list but invitees starts null, so getInvitees can return null
     * on a freshly built instance.
     */
    private List<RowAttendee> attendees = new ArrayList<>();
    private List<RowAttendee> invitees;

    /**
     * transient keeps the session out of Java serialization, so a deserialized copy is detached
     * until attachDaoSession is called again.
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient RowMeetingDao myDao;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInvitees(List<RowAttendee> invitees) {
        this.invitees = invitees;
    }

    public void setRecorded(boolean recorded) {
        this.recorded = recorded;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Passing null detaches the entity. myDao becomes null, and update, delete and refresh then
     * throw DaoException.
     */
    public void attachDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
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

    public String getTopic() {
        return topic;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isPinned() {
        return pinned;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public String getLocation() {
        return location;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getOrganizer() {
        return organizer;
    }

    public String getDescription() {
        return description;
    }

    public List<RowAttendee> getInvitees() {
        return invitees;
    }

    public boolean isRecorded() {
        return recorded;
    }

    /**
     * Linear scan by id. It returns null for a null or empty list or when no id matches. With
     * duplicate ids, the first one in list order wins. A null element in the list throws
     * NullPointerException.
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

    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setAttendees(List<RowAttendee> attendees) {
        this.attendees = attendees;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    /**
     * Both lists are stored as given, not copied, so later changes by the caller show through
     * getAttendees and getInvitees.
     */
    public RowMeeting(String meetingId, String topic, long startTime,
            String location, String description, String organizer, long duration,
            boolean recorded, long createdTime, boolean pinned, boolean archived,
            List<RowAttendee> attendees, List<RowAttendee> invitees) {
        this.meetingId = meetingId;
        this.topic = topic;
        this.startTime = startTime;
        this.location = location;
        this.description = description;
        this.organizer = organizer;
        this.duration = duration;
        this.recorded = recorded;
        this.createdTime = createdTime;
        this.pinned = pinned;
        this.archived = archived;
        this.attendees = attendees;
        this.invitees = invitees;
    }

    public RowMeeting() {
    }

    public static class RowAttendee {
        private String name;
        private long attendeeId;
        private Role role;
        private Status status;
        private long inviteTime;
        private long respondTime;

        /**
         * name is not a parameter and stays null until setName is called.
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

        public enum Status {
            UNKNOWN, INVITING, REJECTED, ACTIVE, TIMEOUT;

            /**
             * Maps by ordinal, so inserting or reordering constants changes what a stored int
             * means. Example: 2 gives REJECTED; -1 or 5 give UNKNOWN.
             */
            public static Status statusOfValue(int value) {
                for (Status status : values()) {
                    if (status.ordinal() == value) return status;
                }
                return UNKNOWN;
            }

            /**
             * The match is exact and case-sensitive, and two input names differ from the constant
             * names: "CALLING" gives INVITING and "REJECT" gives REJECTED. Anything else gives
             * UNKNOWN. A null argument throws NullPointerException from the switch.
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

        public enum Role {
            SPEAKER,
            LISTENER,
            UNKNOWN;

            /**
             * Exact, case-sensitive match. Unmatched input gives UNKNOWN, and null throws
             * NullPointerException from the switch.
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
