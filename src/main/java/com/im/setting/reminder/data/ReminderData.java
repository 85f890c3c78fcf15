/*
 * Holds one reminder's state as a plain Serializable bean: identity, stored payload bytes, timing
 * and repeat settings, status flags, and bookkeeping for upcoming and past notifications. Identity
 * is remind_id alone, since equals and hashCode both derive from it. So instances with the same id
 * stand for the same reminder in hash-based collections, whatever their other fields hold. Fields
 * marked volatile can be read and written from different threads without locking, and the two
 * transient flags are left out of Java serialization.
 */
package com.im.setting.reminder.data;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import im.content.Reminder;

import java.io.Serializable;
import java.util.Arrays;

public class ReminderData implements Serializable {
    private String remind_id;
    /**
     * This array, content and relative_content are stored and returned as the same array object
     * with no copy. A caller that edits an array it got from a getter therefore changes this
     * object too.
     */
    private byte[] salt;
    private byte[] content;
    private long remind_time;
    private long last_updated;
    private long orderTime;
    private Reminder.RepeatPattern repeatPattern;
    private long endDate;
    private int repeatCount;
    private int snooze;
    private long validTime;
    private boolean supportRepeat;
    private String unknownFieldSetStr;
    private long showReminderTime;
    private String dialog_id;
    private long message_id;
    private long sender_id;
    private byte[] relative_content;
    private boolean completed;
    private boolean reminded;
    private boolean deleted;
    private int version;
    /**
     * needSync is volatile but not transient, so it survives Java serialization. needWriteDb and
     * notifyUnRead below are transient, so they come back false after deserialization, because a
     * skipped boolean field takes its default.
     */
    private volatile boolean needSync;
    private transient volatile boolean needWriteDb;
    private transient volatile boolean notifyUnRead;
    private long nextRepeatTime;
    private long nextSnoozeTime;
    /**
     * Holds -1 until setRemindType stores another value. The other volatile counters and
     * timestamps start at 0.
     */
    private volatile int remindType = -1;
    private volatile int remainingRepeatCount;
    private volatile long lastSnoozeNotifyTime;
    private volatile long lastNotifyTime;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        ReminderData other = (ReminderData) obj;
        if (TextUtils.isEmpty(other.getRemind_id())) {
            return false;
        }

        if (remind_id != null) {
            return remind_id.equals(other.getRemind_id());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return remind_id == null ? 0 : remind_id.hashCode();
    }

    public byte[] getContent() {
        return content;
    }

    public String getDialog_id() {
        return dialog_id;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getLastNotifyTime() {
        return lastNotifyTime;
    }

    public long getLastSnoozeNotifyTime() {
        return lastSnoozeNotifyTime;
    }

    public long getLast_updated() {
        return last_updated;
    }

    public long getMessage_id() {
        return message_id;
    }

    public long getNextRepeatTime() {
        return nextRepeatTime;
    }

    public long getNextSnoozeTime() {
        return nextSnoozeTime;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public byte[] getRelative_content() {
        return relative_content;
    }

    public int getRemainingRepeatCount() {
        return remainingRepeatCount;
    }

    public int getRemindType() {
        return remindType;
    }

    public String getRemind_id() {
        return remind_id;
    }

    public long getRemind_time() {
        return remind_time;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public Reminder.RepeatPattern getRepeatPattern() {
        return repeatPattern;
    }

    public byte[] getSalt() {
        return salt;
    }

    public long getSender_id() {
        return sender_id;
    }

    public long getShowReminderTime() {
        return showReminderTime;
    }

    public int getSnooze() {
        return snooze;
    }

    public String getUnknownFieldSetStr() {
        return unknownFieldSetStr;
    }

    public long getValidTime() {
        return validTime;
    }

    public int getVersion() {
        return version;
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isNeedSync() {
        return needSync;
    }

    public boolean isNeedWriteDb() {
        return needWriteDb;
    }

    public boolean isNotifyUnRead() {
        return notifyUnRead;
    }

    public boolean isReminded() {
        return reminded;
    }

    public boolean isSupportRepeat() {
        return supportRepeat;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDialog_id(String dialog_id) {
        this.dialog_id = dialog_id;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public void setLastNotifyTime(long lastNotifyTime) {
        this.lastNotifyTime = lastNotifyTime;
    }

    public void setLastSnoozeNotifyTime(long lastSnoozeNotifyTime) {
        this.lastSnoozeNotifyTime = lastSnoozeNotifyTime;
    }

    public void setLast_updated(long last_updated) {
        this.last_updated = last_updated;
    }

    public void setMessage_id(long message_id) {
        this.message_id = message_id;
    }

    public void setNeedSync(boolean need_sync) {
        this.needSync = need_sync;
    }

    public void setNeedWriteDb(boolean needWriteDb) {
        this.needWriteDb = needWriteDb;
    }

    public void setNextRepeatTime(long nextRepeatTime) {
        this.nextRepeatTime = nextRepeatTime;
    }

    public void setNextSnoozeTime(long nextSnoozeTime) {
        this.nextSnoozeTime = nextSnoozeTime;
    }

    public void setNotifyUnRead(boolean notifyUnRead) {
        this.notifyUnRead = notifyUnRead;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public void setRelative_content(byte[] relative_content) {
        this.relative_content = relative_content;
    }

    public void setRemainingRepeatCount(int remainingRepeatCount) {
        this.remainingRepeatCount = remainingRepeatCount;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setRemind_id(String remind_id) {
        this.remind_id = remind_id;
    }

    public void setRemind_time(long remind_time) {
        this.remind_time = remind_time;
    }

    public void setReminded(boolean reminded) {
        this.reminded = reminded;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setRepeatPattern(Reminder.RepeatPattern repeatPattern) {
        this.repeatPattern = repeatPattern;
    }

    public void setSalt(byte[] salt) {
        this.salt = salt;
    }

    public void setSender_id(long sender_id) {
        this.sender_id = sender_id;
    }

    public void setShowReminderTime(long showReminderTime) {
        this.showReminderTime = showReminderTime;
    }

    public void setSnooze(int snooze) {
        this.snooze = snooze;
    }

    public void setSupportRepeat(boolean supportRepeat) {
        this.supportRepeat = supportRepeat;
    }

    public void setUnknownFieldSetStr(String unknownFieldSetStr) {
        this.unknownFieldSetStr = unknownFieldSetStr;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "ReminderData{" +
                "remind_id='" + remind_id + '\'' +
                ", salt=" + Arrays.toString(salt) +
                ", content=" + Arrays.toString(content) +
                ", remind_time=" + remind_time +
                ", last_updated=" + last_updated +
                ", orderTime=" + orderTime +
                ", repeatPattern=" + repeatPattern +
                ", endDate=" + endDate +
                ", repeatCount=" + repeatCount +
                ", snooze=" + snooze +
                ", validTime=" + validTime +
                ", supportRepeat=" + supportRepeat +
                ", unknownFieldSetStr='" + unknownFieldSetStr + '\'' +
                ", showReminderTime=" + showReminderTime +
                ", dialog_id='" + dialog_id + '\'' +
                ", message_id=" + message_id +
                ", sender_id=" + sender_id +
                ", relative_content=" + Arrays.toString(relative_content) +
                ", completed=" + completed +
                ", reminded=" + reminded +
                ", deleted=" + deleted +
                ", version=" + version +
                ", needSync=" + needSync +
                ", needWriteDb=" + needWriteDb +
                ", notifyUnRead=" + notifyUnRead +
                ", nextRepeatTime=" + nextRepeatTime +
                ", nextSnoozeTime=" + nextSnoozeTime +
                ", remindType=" + remindType +
                ", remainingRepeatCount=" + remainingRepeatCount +
                ", lastSnoozeNotifyTime=" + lastSnoozeNotifyTime +
                ", lastNotifyTime=" + lastNotifyTime +
                '}';
    }
}
