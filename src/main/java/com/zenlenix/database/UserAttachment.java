/*
 * Holds one attachment row for a user and a dialog, with active-entity methods in the greenDAO
 * style. Several accessors are named after something other than the field they touch, so the
 * getter name alone does not tell which column is read. delete and update work only after
 * __setDaoSession has attached a non-null session, and they act on the row through that session's
 * RowUserAttachmentDao.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowUserAttachmentDao;

import org.greenrobot.greendao.DaoException;

/**
 * Links a file (fileID, and its thumbnail thumbFileID) to the message of a dialog that uses it.
 * The message uuid is kept in msgUuid, read and written as the "local path" by the file code.
 */
public class UserAttachment {
    /**
     * Boxed, so unlike the primitive fields it can be null while no key has been assigned.
     */
    private Long id;
    private long userId;
    private String dialogId;
    private int dialogType;
    private String msgUuid;
    private long messageId;
    private String fileID;
    private String thumbFileID;
    private String fileName;
    private int type;
    private long updateTime;
    private long fileSize;

    /**
     * Both are transient, so they are skipped by Java serialization, and both stay null until
     * __setDaoSession runs.
     */
    private transient DaoSession daoSession;
    private transient RowUserAttachmentDao myDao;

    public UserAttachment() {
    }

    /**
     * Delegates to the full constructor with fileSize set to 0L, so a caller that does not know
     * the size gets 0 and cannot be told apart from a genuinely empty file.
     */
    public UserAttachment(Long id, long userId, String dialogId, int dialogType, String msgUuid, long messageId,
                          String fileID, String thumbFileID, String fileName, int type, long updateTime) {
        this(id, userId, dialogId, dialogType, msgUuid, messageId, fileID, thumbFileID, fileName, type, updateTime, 0L);
    }

    public UserAttachment(Long id, long userId, String dialogId, int dialogType, String msgUuid, long messageId,
                          String fileID, String thumbFileID, String fileName, int type, long updateTime, long fileSize) {
        this.id = id;
        this.userId = userId;
        this.dialogId = dialogId;
        this.dialogType = dialogType;
        this.msgUuid = msgUuid;
        this.messageId = messageId;
        this.fileID = fileID;
        this.thumbFileID = thumbFileID;
        this.fileName = fileName;
        this.type = type;
        this.updateTime = updateTime;
        this.fileSize = fileSize;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDialogId() {
        return dialogId;
    }

    /**
     * Returns the same field as getDialogId; the two are interchangeable.
     */
    public String getDialog() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public int getDialogType() {
        return dialogType;
    }

    public void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    public String getLocalPath() {
        return msgUuid;
    }

    public void setLocalPath(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    /**
     * Returns fileID unchanged; no URL is built here, and setUrl writes the same field.
     */
    public String getUrl() {
        return fileID;
    }

    public void setUrl(String fileID) {
        this.fileID = fileID;
    }

    /**
     * Returns thumbFileID; no hash is computed, so the value is whatever setMd5 or the constructor
     * stored.
     */
    public String getMd5() {
        return thumbFileID;
    }

    public void setMd5(String thumbFileID) {
        this.thumbFileID = thumbFileID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Fails with DaoException on a detached instance instead of silently doing nothing.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, which detaches the entity so that later delete or
        // update calls throw.
        myDao = daoSession != null ? daoSession.getRowUserAttachmentDao() : null;
    }
}
