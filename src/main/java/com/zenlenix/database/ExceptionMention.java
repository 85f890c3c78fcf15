/*
 * Holds per-conversation mention counters for quote replies, @ mentions and @all mentions, each
 * stamped with a last-update time. It is a plain mutable value with two constructors: the full one
 * sets every field, and the no-arg one leaves the counts at 0 and the id null. A clone method
 * copies every field.
 */
package com.zenlenix.database;

import androidx.annotation.NonNull;

/**
 * Database model representing the @ tag message and the number of messages
 */
public class ExceptionMention implements Cloneable {

    /**
     * Conversation ID
     */
    private String dialogId;

    /**
     * Number of quote replies
     */
    private int reply;

    /**
     * Number of [@ messages]
     */
    private int at;

    /**
     * Count for @all
     */
    private int atAll;

    /**
     * Updated timestamp
     */
    private long lastUpdate;

    /**
     * super.clone makes a field-by-field copy. Every field is a primitive or an immutable String,
     * so the copy shares no mutable state with the original. The class implements Cloneable, so
     * the catch cannot be reached and the AssertionError only marks that.
     */
    @Override
    @NonNull
    public ExceptionMention clone() {
        ExceptionMention exceptionMention = null;
        try {
            exceptionMention = (ExceptionMention) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
        return exceptionMention;
    }

    public ExceptionMention(String dialogId, int reply, int at, int atAll, long lastUpdate) {
        this.dialogId = dialogId;
        this.reply = reply;
        this.at = at;
        this.atAll = atAll;
        this.lastUpdate = lastUpdate;
    }

    public ExceptionMention() {
    }


    public int getAt() {
        return this.at;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public int getAtAll() {
        return this.atAll;
    }

    public void setAtAll(int atAll) {
        this.atAll = atAll;
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public long getLastUpdate() {
        return this.lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public int getReply() {
        return this.reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    @Override
    @NonNull
    public String toString() {
        // The label reads dialogID, not dialogId, so searches of log output must match that
        // spelling.
        return "ExceptionMention{" + "dialogID='" + dialogId + '\'' + ", reply=" + reply + ", at=" + at
                + ", atAll=" + atAll + ", lastUpdate=" + lastUpdate + '}';
    }
}
