/*
 * Carries one message row with no persistence logic of its own: dialog id, numeric id, time, text
 * content, raw message bytes, a visibility flag, a task id and an int success value.
 */
package com.zenlenix.database.commonseparatetable;

public class MsgRecord {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILURE = 2;

    private String content;
    private String dialogId;
    /**
     * getId and getMsgId both return this field.
     */
    private long id;

    private byte[] message;
    private long msgTime;
    private boolean visible;
    private String taskId;
    private int success;

    public static int lastSeq = 0;

    public MsgRecord() {
    }

    public String getContent() {
        return this.content;
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public long getId() {
        return this.id;
    }

    public byte[] getMessage() {
        return this.message;
    }

    public long getMsgId() {
        return id;
    }

    public long getMsgTime() {
        return this.msgTime;
    }

    public int getSuccess() {
        return this.success;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setMessage(byte[] message) {
        this.message = message;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    /**
     * id arrives as an int and widens to long. content, msgTime, visible and success keep their
     * defaults (null, 0, false, 0).
     */
    public MsgRecord(String taskId, String dialogId, int id, byte[] message) {
        this.taskId = taskId;
        this.dialogId = dialogId;
        this.id = id;
        this.message = message;
    }
}
