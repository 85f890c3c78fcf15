/*
 * Names the target of a conversation lookup in one of two ways: by a string tag, or by a numeric
 * id with a flag, sub id or type. Each constructor fills one of these shapes and zeros the other
 * fields.
 */
package com.im.chat.recent;

public class MessageTarget {
    private String tag;
    private long subId;
    private long id;
    private boolean flagged;
    private int type ;

    public MessageTarget(long id, boolean flagged) {
        tag = null;
        subId = 0;
        this.id = id;
        this.flagged = flagged;
    }

    public MessageTarget(String str) {
        id = 0;
        flagged = false;
        subId = 0;
        tag = str;
    }

    public String getTag() {
        return tag;
    }
    public int getType() {
        return type;
    }

    public long getSubId() {
        return subId;
    }
    public long getId() {
        return id;
    }
    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Targets built by the first three constructors leave type at 0, and this setter is the only
     * way to give them a type.
     */
    public void setType(int type) {
        this.type = type;
    }

    public MessageTarget(long id, long subId) {
        tag = null;
        this.subId = subId;
        this.id = id;
        flagged = false;
    }

    public MessageTarget(long id, long subId, int type) {
        tag = null;
        this.id = id;
        this.subId = subId;
        this.type = type;
        flagged = false;
    }

}
