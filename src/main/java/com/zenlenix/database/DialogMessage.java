/*
 * Holds one message of a dialog as a persisted entity and lets it act on its own row once attached
 * to a DaoSession. attach stores the session and looks up the DAO. update, delete and refresh then
 * delegate to that DAO, and they throw DaoException if the entity was never attached or was
 * attached to a null session. Equality through equals and hashCode rests only on uuid and
 * dialogId, while compareTo rests on starred, rank and messageTime, so compareTo can return 0 for
 * unequal messages and non-zero for equal ones.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.CombinedMsgTaskDataDao;
import com.zenlenix.greendaogen.DaoSession;

import java.util.Objects;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

/**
 * Entity class representing a message in a dialog, persisted through {@link CombinedMsgTaskDataDao}.
 */
public class DialogMessage implements Comparable<DialogMessage> {
    /**
     * Transient so the session handle is not treated as entity state; it is set only by attach.
     */
    private transient DaoSession daoSession;
    private transient CombinedMsgTaskDataDao dao;

    long id;

    String uuid;
    String dialogId;

    long messageId;
    long messageTime;


    /**
     * rank value
     */
    long rank;

    String extra;

    long userId;

    String content;

    int state;

    int count; 

    boolean read;

    boolean starred;

    boolean hidden;

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Writes this object's current field values back through the attached DAO; fails with
     * DaoException before attach or after attach(null).
     */
    public void update() {
        AbstractDao<DialogMessage, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public void attach(DaoSession session) {
        this.daoSession = session;
        // A null session clears the DAO too, so passing null detaches the entity and later update,
        // delete or refresh calls throw.
        this.dao = this.daoSession != null ? this.daoSession.getCombinedMsgTaskDataDao() : null;
    }

    // Non-starred before starred, lower rank before higher rank, newer before older.
    @Override
    public int compareTo(DialogMessage that) {
        // A null argument returns -1, placing this message before null.
        if (that == null) {
            return -1;
        }
        // Example: both messages unstarred with rank 5 and times 200 and 100; the ranks tie, so
        // the newer 200 returns -1 and sorts first. With ranks 3 and 7, the lower rank 3 sorts
        // first regardless of time.
        if (this.starred == that.starred) {
            if (this.rank == that.rank) {
                if (this.messageTime == that.messageTime) {
                    return 0;
                } else {
                    return this.messageTime > that.messageTime ? -1 : 1;
                }
            } else {
                return this.rank > that.rank ? 1 : -1;
            }
        } else {
            // Reached only when the starred flags differ: a starred this returns 1, placing it
            // after the unstarred other.
            return this.starred ? 1 : -1;
        }
    }

    public String getContent() {
        return content;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void delete() {
        AbstractDao<DialogMessage, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public long getId() {
        return this.id;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        DialogMessage other = (DialogMessage) obj;

        // Equality ignores id, messageId and content. Two rows with the same uuid and dialogId are
        // equal even if their database ids differ, and a null value in either field matches only
        // null.
        if (!Objects.equals(uuid, other.uuid)) return false;
        if (!Objects.equals(dialogId, other.dialogId)) return false;

        return true;
    }

    public String getKey() {
        // Joins userId, dialogId and uuid with underscores, e.g. userId 7, dialog "d1" and uuid
        // "u9" give "7_d1_u9"; null strings appear as the text "null".
        return getUserId() + "_" + getDialogId() + "_" + getUuid();
    }

    public int getCount() {
        return count;
    }

    public int getState() {
        return state;
    }

    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal messages produce equal hash
        // codes.
        return Objects.hash(uuid, dialogId);
    }

    public long getMessageId() {
        return messageId;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public long getRank() {
        return rank;
    }

    public String getExtra() {
        return this.extra;
    }

    public long getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void refresh() {
        AbstractDao<DialogMessage, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String toString() {
        // Omits uuid and content, so logged output cannot tell apart two messages with the same
        // dialog, ids, time and user.
        return "{" +
                "dialogId='" + dialogId + '\'' +
                ", messageId=" + messageId +
                ", messageTime=" + messageTime +
                ", userId=" + userId +
                '}';
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public DialogMessage() {
    }

    /**
     * Leaves rank, read, starred and hidden at their defaults of 0 and false, so a message built
     * this way sorts as unstarred with rank 0.
     */
    public DialogMessage(long id, String uuid, String dialogId, long messageId, String content, long messageTime, long userId, String extra, int state, int count) {
        this.id = id;
        this.uuid = uuid;
        this.dialogId = dialogId;
        this.messageId = messageId;
        this.content = content;
        this.messageTime = messageTime;
        this.userId = userId;
        this.extra = extra;
        this.state = state;
        this.count = count;
    }

}
