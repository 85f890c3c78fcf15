/*
 * Collects which aspects of a conversation row changed during one refresh, as boolean flags. Each
 * mark method only sets its flag to true, and nothing here resets them. markAvatarChanged,
 * markMuteChanged, markSortChanged, markContentChanged, markTopChanged and markTypeChanged also
 * set dirty. setHidden and setPinned take a value, so they alone can clear a flag.
 */
package com.im.chat.recent;

public class RefreshFlags {
    private boolean topChanged;
    private boolean notify;
    private boolean shortcut;
    private boolean typeChanged;
    private boolean lockChanged;
    private boolean draftChanged;
    private boolean hidden;
    private boolean avatarChanged;
    private boolean badge;
    private boolean muted;
    private boolean pinned;
    private boolean deleted;
    private boolean edited;
    private boolean readChanged;
    /**
     * True after markDirty or after any of the six marks that set it; the other marks leave it
     * alone.
     */
    private boolean dirty;
    private boolean sortChanged;
    private boolean unread;
    private boolean sticky;
    private boolean contentChanged;

    private boolean remarkChanged;

    /**
     * Takes a value, so hidden can go back to false, and it does not touch dirty.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void markAvatarChanged() {
        avatarChanged = true;
        dirty = true;
    }

    public void markMuteChanged() {
        muted = true;
        dirty = true;
    }

    /**
     * Like setHidden, this can clear the flag and leaves dirty unchanged.
     */
    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Deleted, edited, read, unread, badge, sticky, remark, notify, shortcut, lock and draft marks
     * all leave dirty unchanged.
     */
    public void markDeleted() {
        deleted = true;
    }

    public void markEdited() {
        edited = true;
    }

    public void markRead() {
        readChanged = true;
    }

    public void markDirty() {
        dirty = true;
    }

    public void markSortChanged() {
        sortChanged = true;
        dirty = true;
    }

    public void markUnread() {
        unread = true;
    }

    public void markBadge() {
        badge = true;
    }

    public void markSticky() {
        sticky = true;
    }

    public void markContentChanged() {
        contentChanged = true;
        dirty = true;
    }

    public void markRemarkChanged() {
        remarkChanged = true;
    }

    public boolean isTopChanged() {
        return topChanged;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isShortcut() {
        return shortcut;
    }

    public boolean isTypeChanged() {
        return typeChanged;
    }

    public boolean isLockChanged() {
        return lockChanged;
    }

    public boolean isDraftChanged() {
        return draftChanged;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isAvatarChanged() {
        return avatarChanged;
    }

    public boolean isBadge() {
        return badge;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isPinned() {
        return pinned;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * Reports readChanged, which is true only after markRead.
     */
    public boolean isRead() {
        return readChanged;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isSortChanged() {
        return sortChanged;
    }

    public boolean isUnread() {
        return unread;
    }

    public boolean isSticky() {
        return sticky;
    }

    public boolean isContentChanged() {
        return contentChanged;
    }

    public boolean isRemarkChanged() {
        return remarkChanged;
    }

    public void markTopChanged() {
        topChanged = true;
        dirty = true;
    }

    public void markNotify() {
        notify = true;
    }

    public void markShortcut() {
        shortcut = true;
    }

    public void markTypeChanged() {
        typeChanged = true;
        dirty = true;
    }

    public void markLockChanged() {
        lockChanged = true;
    }

    public void markDraftChanged() {
        draftChanged = true;
    }
}
