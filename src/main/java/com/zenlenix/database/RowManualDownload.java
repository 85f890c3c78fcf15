/*
 * Records one file queued for manual download as a greenDAO entity: the file, its message, dialog
 * and sender, a priority, timestamps, a state code, a local path and an optional thumbnail. state
 * takes the STATE_ values, although nothing here checks it. Neither constructor sets dialogName,
 * so it stays null until assigned directly. The active-entity operations work only after
 * __setDaoSession attaches a session.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowManualDownloadDao;

import java.io.Serializable;

import org.greenrobot.greendao.DaoException;

public class RowManualDownload implements Serializable {
    private static final long serialVersionUID = 42L;

    /**
     * Rows store state as a plain int, so these numbers must keep their values for saved rows to
     * keep their meaning.
     */
    public static int STATE_DOWNLOADING = 1;
    public static int STATE_PAUSE = 2;
    public static int STATE_ERROR = 3;
    public static int STATE_DONE = 4;

    private String fileId;      			//文件ID
    private String fileName;    			//文件名
    private String dialogId;    			//对话ID
    private int fileType;       			//文件类型
    private long fileSize;      			//文件大小
    private long messageId;     			//所属消息ID
    private long priority;      			//优先级
    private long createTime;    			//创建时间
    private long updateTime;    			//更新时间
    private long senderId;      			//发送者ID
    /**
     * Holds one of the STATE_ values. The default 0 from the no-arg constructor matches none of
     * them.
     */
    private int state;
    private String path;        			//本地路径
    private boolean group;                  //是否群组
    private byte[] thumbnail;   			//缩略图
    /**
     * Unlike senderName, dialogName is not a constructor parameter, so a row built through the
     * full constructor leaves it null.
     */
    public String dialogName;                       //对话名称
    public String senderName;                       //发送者昵称

    public boolean getGroup() {
        return this.group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public byte[] getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getPriority() {
        return this.priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getFileType() {
        return this.fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getDialogId() {
        return this.dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * Transient, like myDao, so a Java-deserialized row has no session until __setDaoSession runs
     * again.
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient RowManualDownloadDao myDao;

    /**
     * Sets every field except dialogName. The thumbnail array is kept by reference and not copied.
     */
    public RowManualDownload(String fileId, String fileName, String dialogId, int fileType,
            long fileSize, long messageId, long priority, long createTime, long updateTime, long senderId, int state,
            String path, boolean group, byte[] thumbnail, String senderName) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.dialogId = dialogId;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.messageId = messageId;
        this.priority = priority;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.senderId = senderId;
        this.state = state;
        this.path = path;
        this.group = group;
        this.thumbnail = thumbnail;
        this.senderName = senderName;
    }

    public RowManualDownload() {
    }

    /**
     * Caches this entity's DAO from the session. Passing null detaches the row, so delete, refresh
     * and update then throw DaoException.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRowManualDownloadDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }


}
