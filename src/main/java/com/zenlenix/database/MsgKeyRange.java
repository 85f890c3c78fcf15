/*
 * Plain bean for one range row: the constructor and setters fill five fields that the getters
 * return unchanged, with no check that beginMsgId is at most endMsgId.
 */
package com.zenlenix.database;

/**
 * The dialog key version that encrypts a range of message ids of a dialog. RowMsgKeyRangeDao.
 */
public class MsgKeyRange {
    /**
     * Boxed, so it can be null, unlike the primitive fields that start at zero.
     */
    private Long id;
    private String dialogId;
    private long keyVer;
    private long beginMsgId;
    private long endMsgId;

    public MsgKeyRange() {
    }

    /**
     * Three adjacent long arguments; swapping keyVer, beginMsgId or endMsgId compiles and silently
     * stores the values in the wrong fields.
     */
    public MsgKeyRange(Long id, String dialogId, long keyVer, long beginMsgId, long endMsgId) {
        this.id = id;
        this.dialogId = dialogId;
        this.keyVer = keyVer;
        this.beginMsgId = beginMsgId;
        this.endMsgId = endMsgId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public long getKeyVer() {
        return keyVer;
    }

    public void setKeyVer(long keyVer) {
        this.keyVer = keyVer;
    }

    public long getBeginMsgId() {
        return beginMsgId;
    }

    public void setBeginMsgId(long beginMsgId) {
        this.beginMsgId = beginMsgId;
    }

    public long getEndMsgId() {
        return endMsgId;
    }

    public void setEndMsgId(long endMsgId) {
        this.endMsgId = endMsgId;
    }
}
