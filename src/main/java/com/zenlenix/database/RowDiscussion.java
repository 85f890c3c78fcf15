/*
 * Holds the read and count state of one discussion thread inside a dialog as a greenDAO active
 * entity. Six of the setters only ever move a value upward, so a call with an older value leaves
 * the newer one in place. Derived answers such as the visible reply count, the effective last
 * message id and the unread flag are computed from the fields on each call rather than stored.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowDiscussionDao;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class RowDiscussion {
    private Long discussionId;
    public String dialogId;
    private long minReadMessageId;
    private boolean muted;
    private long maxCheckedMessageId;
    private long maxReadMessageId;
    private long updateTime;
    private boolean pinned;
    private int messageCount;
    private int lastMessageId;
    private int totalCount;
    /**
     * Not set by the constructor, so it starts at 0 and is filled only through setExplicitCount. A
     * positive value overrides lastMessageId in getEffectiveLastMessageId.
     */
    private int explicitCount;
    long showMessageId;
    long firstMessageId;
    /**
     * Starts as an empty set rather than null, but setMentionIds can replace it with any set,
     * including null. It is not a constructor argument.
     */
    private Set<Long> mentionIds = new HashSet<>();
    private transient DaoSession daoSession;
    private transient RowDiscussionDao rowDiscussionDao;

    /**
     * Assigns every argument directly, bypassing the only-increase checks in the setters, so the
     * values loaded here become the floor that later setter calls must exceed.
     */
    public RowDiscussion(Long discussionId, String dialogId, long minReadMessageId, boolean muted,
            long maxCheckedMessageId, long maxReadMessageId, long updateTime, boolean pinned,
            int messageCount, int lastMessageId, int totalCount, long showMessageId,
            long firstMessageId) {
        this.discussionId = discussionId;
        this.dialogId = dialogId;
        this.minReadMessageId = minReadMessageId;
        this.muted = muted;
        this.maxCheckedMessageId = maxCheckedMessageId;
        this.maxReadMessageId = maxReadMessageId;
        this.updateTime = updateTime;
        this.pinned = pinned;
        this.messageCount = messageCount;
        this.lastMessageId = lastMessageId;
        this.totalCount = totalCount;
        this.showMessageId = showMessageId;
        this.firstMessageId = firstMessageId;
    }

    public RowDiscussion() {
    }

    public void setLastMessageId(int lastMessageId) {
        // Ignores any value not strictly greater than the current one: with lastMessageId 30,
        // setLastMessageId(25) and setLastMessageId(30) leave 30, and setLastMessageId(31) stores
        // 31. setTotalCount, setMaxCheckedMessageId, setMaxReadMessageId, setMinReadMessageId and
        // setUpdateTime follow the same rule.
        if (this.lastMessageId < lastMessageId) {
            this.lastMessageId = lastMessageId;
        }
    }

    public void setTotalCount(int totalCount) {
        if (this.totalCount < totalCount) {
            this.totalCount = totalCount;
        }
    }

    public void setMaxCheckedMessageId(long maxCheckedMessageId) {
        if (this.maxCheckedMessageId < maxCheckedMessageId) {
            this.maxCheckedMessageId = maxCheckedMessageId;
        }
    }

    public void setMaxReadMessageId(long maxReadMessageId) {
        if (this.maxReadMessageId < maxReadMessageId) {
            this.maxReadMessageId = maxReadMessageId;
        }
    }

    /**
     * Unlike the guarded setters, this and setFirstMessageId overwrite unconditionally, so they
     * can move a value down or reset it to 0.
     */
    public void setShowMessageId(long showMessageId) {
        this.showMessageId = showMessageId;
    }

    public void setFirstMessageId(long firstMessageId) {
        this.firstMessageId = firstMessageId;
    }

    public void setMinReadMessageId(long minReadMessageId) {
        if (this.minReadMessageId < minReadMessageId) {
            this.minReadMessageId = minReadMessageId;
        }
    }

    public void setUpdateTime(long updateTime) {
        if (this.updateTime < updateTime) {
            this.updateTime = updateTime;
        }
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. */
    public void update() {
        if (rowDiscussionDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowDiscussionDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        rowDiscussionDao = daoSession != null ? daoSession.getRowDiscussionDao() : null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. */
    public void delete() {
        if (rowDiscussionDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowDiscussionDao.delete(this);
    }

    /** 可见消息数量 */
    public int getVisibleCount() {
        // Caps the stored message count by the total: messageCount 12 with totalCount 9 gives 9,
        // and messageCount 4 with totalCount 9 gives 4.
        return Math.min(messageCount, totalCount);
    }

    public Set<Long> getMentionIds() {
        return this.mentionIds;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public boolean isMuted() {
        return this.muted;
    }

    public Long getDiscussionId() {
        return this.discussionId;
    }

    public int getEffectiveLastMessageId() {
        // explicitCount of 0 or less falls back to lastMessageId, so explicitCount 0 with
        // lastMessageId 45 gives 45, while explicitCount 7 gives 7 whatever lastMessageId is.
        return explicitCount <= 0 ? lastMessageId : explicitCount;
    }

    public int getLastMessageId() {
        return this.lastMessageId;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public long getMaxCheckedMessageId() {
        return this.maxCheckedMessageId;
    }

    public long getMaxReadMessageId() {
        return this.maxReadMessageId;
    }

    public long getShowMessageId() {
        return this.showMessageId;
    }

    public long getFirstMessageId() {
        return this.firstMessageId;
    }

    public long getMinReadMessageId() {
        return this.minReadMessageId;
    }

    // The discussion's top message, which also names its thread.
    public long getMessageId() {
        return this.minReadMessageId;
    }

    /**
     * Returns the same field as getMessageId, so the thread id and the top message id always
     * agree. Changing one getter without the other breaks that.
     */
    public long getThreadId() {
        return this.minReadMessageId;
    }

    public int getReplyCount() {
        // The reply count is the visible count, so it is capped by totalCount in the same way.
        return getVisibleCount();
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public boolean hasUnread() {
        // A nonzero showMessageId takes precedence as the read target, and 0 falls back to
        // lastMessageId. With showMessageId 0, maxReadMessageId 40 and lastMessageId 45 the result
        // is true; once maxReadMessageId reaches 45 it is false.
        if (showMessageId != 0) {
            return maxReadMessageId < showMessageId;
        }
        return maxReadMessageId < lastMessageId;
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. */
    public void refresh() {
        if (rowDiscussionDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowDiscussionDao.refresh(this);
    }

    public void setMessageCount(int messageCount) {
        // Negative counts are clamped to 0, but unlike the guarded id setters, a smaller
        // non-negative count replaces a larger one.
        if (messageCount < 0) {
            messageCount = 0;
        }
        this.messageCount = messageCount;
    }

    @Override
    public String toString() {
        return "RowDiscussion{" +
                "id=" + discussionId +
                ", dialog_id='" + dialogId + '\'' +
                ", max_checked_message_id=" + maxCheckedMessageId +
                ", max_read_message_id=" + maxReadMessageId +
                ", update_time=" + updateTime +
                ", count=" + messageCount +
                ", showMessageId=" + showMessageId +
                ", last_message_id=" + lastMessageId +
                '}';
    }

    public void setMentionIds(Set<Long> mentionIds) {
        this.mentionIds = mentionIds;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setDiscussionId(Long discussionId) {
        this.discussionId = discussionId;
    }

    public void setExplicitCount(int explicitCount) {
        this.explicitCount = explicitCount;
    }

}
