/*
 * Base wrapper for one stored chat message row, which it reads through for fields such as dialog,
 * sender, status, type, time and reply origin. It caches a server id and sub-id, set from the row
 * by resetId or directly by setIdWhenMsgEdit. Ordering uses those two ids, combined by
 * MessageResource.combine together with the mentions flag. Subclasses supply grouping, sibling
 * checks, account and schedule time.
 */
package com.im.chat.chatwindow.list;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.database.RowDiscussion;
import com.im.chat.chatwindow.controller.message.MessageResource;
import com.im.chat.message.constant.SessionTypeEnum;

public abstract class ChatMessageItem<T extends RowImMessage> implements Comparable<ChatMessageItem> {

    /**
     * Cached copies of the row's server id and sub-id. They can differ from the row after
     * setIdWhenMsgEdit or setContent(msg, false).
     */
    private long id;
    private long subId;
    private T msg;

    /**
     * Wrapping always copies the row's ids, so a fresh item sorts by its server id.
     */
    public ChatMessageItem(@NonNull T msg) {
        this.setContent(msg, true);
    }

    /**
     * This overloads, not overrides, Object.equals: it compares only the uuid with the given
     * string.
     */
    public boolean equals(@Nullable String uuid) {
        return TextUtils.equals(this.getUuid(), uuid);
    }
    
    public abstract <M extends ChatMessageItem<T>> boolean checkSibling(@NonNull M other, boolean flag, @Nullable RowDiscussion discussion);

    public abstract void setGroupingStart();

    public abstract void setGroupingEnd();

    public String getBundleId() {
        return this.msg.getBundleId();
    }

    public int getCardId() {
        // Integer.parseInt throws NumberFormatException when the card uid is not a decimal int.
        // getFromUserIdL and getSessionId parse the same way.
        return Integer.parseInt(this.msg.getCardUid());
    }

     @NonNull
    public T getContent() {
        return this.msg;
    }

    @NonNull
    public String getDialogId() {
        return this.msg.getDialogId();
    }

    public String getFromUserId() {
        return this.msg.getFromUserId();
    }

    public int getFromUserIdL() {
        return Integer.parseInt(this.getFromUserId());
    }

    public long getId() {
        return this.id;
    }

    public String getModelContent() {
        return this.msg.getContent();
    }

    public int getMsgSignalStateEnum() {
        return this.msg.getMsgSignalStateEnum();
    }

    public int getMsgStatus() {
        return this.msg.getMsgStatus();
    }

    /**
     * Returns the same raw status int as getMsgStatus.
     */
    public int getMsgStatusEnum() {
        return this.msg.getMsgStatus();
    }

    public int getMsgTypeEnum() {
        return this.msg.getMsgType();
    }

    public long getReplyOriginMsgId() {
        return this.msg.getReplyOrignMsgId();
    }

    public int getReplyOriginUserId() {
        return this.msg.getReplyOrignUserId();
    }

    public String getServerDialogId() {
        return this.msg.getServerDialogId();
    }

    public long getSessionId() {
        return Long.parseLong(this.msg.getSessionId());
    }

    public int getSessionTypeEnum() {
        return this.msg.getSessionType();
    }

    public long getSubId() {
        return this.subId;
    }

    public long getTime() {
        return this.msg.getTime();
    }

    public long getTriggerTTLTime() {
        return this.msg.getTriggerTTLTime();
    }

    /**
     * Team sessions always report a zero TTL, whatever the row stores.
     */
    public int getTtl() {
        return this.isGroup() ? 0 : this.msg.getTtl();
    }

    @NonNull
    public String getUuid() {
        return this.msg.getUuid();
    }

    public abstract boolean isForMentions();

    public boolean isGroup() {
        return this.getSessionTypeEnum() == SessionTypeEnum.Team.getValue();
    }

    public abstract int getAccountId();

    public abstract long getScheduleTime();

    /**
     * Returns true when either cached id differed from the row, telling the caller the item's sort
     * key changed.
     */
    public boolean resetId() {
        boolean updated = this.id != this.msg.getMsgServerId() || this.subId != this.msg.getSubId();
        this.id = this.msg.getMsgServerId();
        this.subId = this.msg.getSubId();
        return updated;
    }

    public void setContent(@NonNull T content, boolean resetId) {
        this.msg = content;
        if (resetId) {
            this.resetId();
        }

    }

    /**
     * The values hold until the next resetId or setContent(..., true), which reload the ids from
     * the row.
     */
    public void setIdWhenMsgEdit(long msgId, long subId) {
        this.id = msgId;
        this.subId = subId;
    }

    @Override
    public final int compareTo(@NonNull ChatMessageItem another) {
        return this.compareTo(MessageResource.combine(another.getId(), another.getSubId(), this.isForMentions()));
    }

    public int compareTo(long other) {
        long value = MessageResource.combine(this.getId(), this.getSubId(), this.isForMentions());
        // The nested ternary yields 1, 0 or -1 by comparing the combined longs, e.g. 7 vs 5 gives
        // 1 and 5 vs 5 gives 0.
        return value >= other ? value == other ? 0 : 1 : -1;
    }
}
