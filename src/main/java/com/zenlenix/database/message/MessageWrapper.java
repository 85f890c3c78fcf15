/*
 * Pairs a message with its server message id and a pending flag, and is the unit that
 * RowImMessageDao.insertOrUpdateInTx takes in a batch.
 */
package com.zenlenix.database.message;

public class MessageWrapper<T extends RowImMessage> {
    private T message;
    private long msgId;
    private boolean pending = false;

    public MessageWrapper(long msgId, T msg, boolean pending) {
        this.msgId = msgId;
        this.message = msg;
        this.pending = pending;
    }

    /**
     * With this constructor msgId stays 0 and pending stays false until the setters change them.
     */
    public MessageWrapper(T m) {
        this.message = m;
    }

    public T getMessage() {
        return message;
    }

    public long getMsgId() {
        return msgId;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setMessage(T message) {
        this.message = message;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }
}
