/*
 * Holds one reminder as a greenDAO-style entity: text fields, flags and timestamps with getters
 * and setters. A RowReminderDao obtained from the session passed to attachSession backs the
 * delete, refresh and update methods. Each of these throws DaoException until a non-null session
 * has been attached.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowReminderDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class ReminderRow {

    private String title;

    private String content;

    private boolean repeating;

    private boolean done;

    private long remindAt;

    private long snoozedUntil;

    private long createdAt;

    private long updatedAt;

    /**
     * Parameters follow field order. repeating and done are adjacent booleans, and remindAt,
     * snoozedUntil, createdAt and updatedAt are four adjacent longs, so a misordered call still
     * compiles.
     */
    public ReminderRow(String title, String content, boolean repeating,
            boolean done, long remindAt, long snoozedUntil, long createdAt,
            long updatedAt) {
        this.title = title;
        this.content = content;
        this.repeating = repeating;
        this.done = done;
        this.remindAt = remindAt;
        this.snoozedUntil = snoozedUntil;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }

    /**
     * title and content start as null, the flags as false and the times as 0.
     */
    public ReminderRow() {
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean getRepeating() {
        return this.repeating;
    }

    public void setRepeating(boolean repeating) {
        this.repeating = repeating;
    }

    public boolean getDone() {
        return this.done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public long getRemindAt() {
        return this.remindAt;
    }

    public void setRemindAt(long remindAt) {
        this.remindAt = remindAt;
    }

    public long getSnoozedUntil() {
        return this.snoozedUntil;
    }

    public void setSnoozedUntil(long snoozedUntil) {
        this.snoozedUntil = snoozedUntil;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Transient session and DAO, set only by attachSession; the entity stays detached until then.
     */
    private transient DaoSession daoSession;

    private transient RowReminderDao reminderDao;

    /**
     * A null session leaves reminderDao null, which detaches the entity.
     */
    public void attachSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        reminderDao = daoSession != null ? daoSession.getRowReminderDao() : null;
    }

    /**
     * Delegates to the bound DAO, and throws DaoException when detached instead of failing with a
     * null pointer.
     */
    public void delete() {
        AbstractDao reminderDao = this.reminderDao;
        if (reminderDao != null) {
            reminderDao.delete(this);
            return;
        }
        throw new DaoException("Entity is detached from DAO context");
    }

    /**
     * Overwrites the fields with what the database holds, so setter changes not yet saved with
     * update are lost.
     */
    public void refresh() {
        AbstractDao reminderDao = this.reminderDao;
        if (reminderDao != null) {
            reminderDao.refresh(this);
            return;
        }
        throw new DaoException("Entity is detached from DAO context");
    }

    /**
     * Persists the current field values through the DAO.
     */
    public void update() {
        AbstractDao reminderDao = this.reminderDao;
        if (reminderDao != null) {
            reminderDao.update(this);
            return;
        }
        throw new DaoException("Entity is detached from DAO context");
    }
}
