/*
 * Describes one file transfer with its name, paths, thumbnail URL, checksum, owner, size,
 * priority, creation time, state code and direction mode, and maps it as a greenDAO entity. The
 * state and mode fields take the STATUS_ and DIRECTION_ constants defined here. The no-argument
 * constructor starts a transfer in STATUS_WAITING, while the full constructors store whatever
 * state they are given. cacheKey and data are transient and set by no constructor, only through
 * their setters. delete, refresh and update need a DaoSession attached through __setDaoSession
 * first.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowDriveTransferDao;

import org.greenrobot.greendao.DaoException;

public class DriveTransferBean {
    /**
     * Neither constructor fills this field or data; only setCacheKey and setData do.
     */
    private transient String cacheKey;
    private transient byte[] data;
    /**
     * Read by both getFinished and isCompleted. The twelve-argument constructor leaves it false.
     */
    private boolean finished;

    private Long transferId;
    private String fileName;
    private int mode;
    private String thumbUrl;
    private String localPath;
    private String remotePath;
    /**
     * State code. This class defines STATUS_WAITING through STATUS_DONE (1 to 4) for it, and the
     * no-argument constructor sets 1.
     */
    private int state;
    private String md5;
    private String owner;
    private long totalSize;
    private int priority;
    private long createdAt;

    /**
     * State codes start at 1, so the Java default of 0 never equals STATUS_WAITING. That is why
     * the no-argument constructor sets the waiting state explicitly.
     */
    public static final int STATUS_WAITING = 0x01;
    public static final int STATUS_RUNNING = 0x02;
    public static final int STATUS_PAUSED = 0x03;
    public static final int STATUS_DONE = 0x04;
    /**
     * Direction codes for mode. They reuse the values 1 and 2 of STATUS_WAITING and
     * STATUS_RUNNING, so a state and a mode cannot be told apart by value alone.
     */
    public static final int DIRECTION_UPLOAD = 0x01;
    public static final int DIRECTION_DOWNLOAD = 0x02;

    public String getRemotePath() {
        return this.remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMd5() {
        return this.md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getOwner() {
        return this.owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Returns the array itself, so writes through the result change this bean's buffer.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Same value as getFinished, under a second name.
     */
    public boolean isCompleted() {
        return finished;
    }

    /**
     * Takes every non-transient field except finished, which stays false. The state is stored as
     * passed, with no fallback to STATUS_WAITING.
     */
    public DriveTransferBean(Long transferId, String fileName, String localPath, int mode, int priority,
                             String remotePath, String md5, String thumbUrl, String owner, long totalSize, long createdAt, int state) {
        this.transferId = transferId;
        this.fileName = fileName;
        this.localPath = localPath;
        this.mode = mode;
        this.priority = priority;
        this.remotePath = remotePath;
        this.md5 = md5;
        this.thumbUrl = thumbUrl;
        this.owner = owner;
        this.totalSize = totalSize;
        this.createdAt = createdAt;
        this.state = state;
    }

    /**
     * Every other field keeps its Java default, including a null transferId.
     */
    public DriveTransferBean() {
        state = STATUS_WAITING;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getCacheKey() {
        return this.cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public boolean getFinished() {
        return this.finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Long getTransferId() {
        return this.transferId;
    }

    public void setTransferId(Long transferId) {
        this.transferId = transferId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Transient like the DAO reference below, so Java serialization skips it.
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RowDriveTransferDao driveTransferBeanDao;

    /**
     * Same as the twelve-argument constructor plus finished, so it sets all thirteen non-transient
     * fields.
     */
    public DriveTransferBean(Long transferId, String fileName, String localPath, int mode, int priority,
                             String remotePath, String md5, String thumbUrl, String owner, long totalSize, long createdAt, int state,
                             boolean finished) {
        this.transferId = transferId;
        this.fileName = fileName;
        this.localPath = localPath;
        this.mode = mode;
        this.priority = priority;
        this.remotePath = remotePath;
        this.md5 = md5;
        this.thumbUrl = thumbUrl;
        this.owner = owner;
        this.totalSize = totalSize;
        this.createdAt = createdAt;
        this.state = state;
        this.finished = finished;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO reference, so delete, refresh and update throw again.
        driveTransferBeanDao = daoSession != null ? daoSession.getRowDriveTransferDao() : null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Checked before each DAO call, so a detached bean fails with a DaoException instead of a
        // NullPointerException.
        if (driveTransferBeanDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        driveTransferBeanDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (driveTransferBeanDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        driveTransferBeanDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (driveTransferBeanDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        driveTransferBeanDao.update(this);
    }
}
