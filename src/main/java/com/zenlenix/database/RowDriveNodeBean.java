/*
 * Holds one drive node row: string ids and name, status flags, three times and a size, type
 * fields, local paths and five byte-array columns, each behind a plain getter and setter. delete,
 * refresh and update forward to the DAO that __setDaoSession attaches and throw DaoException while
 * none is set; childCount, childFolderCount and nameLabel live outside the constructor and the
 * row.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowDriveNodeBeanDao;

import org.greenrobot.greendao.DaoException;

public class RowDriveNodeBean {
    /**
     * node_id and pid are free strings; nothing here checks them against each other or for null.
     */
    private String node_id;
    private String pid;
    private String name;
    /**
     * The boolean flags default to false with the empty constructor and are stored as given, with
     * no rule tying, for example, isTrash to recycledTime.
     */
    private boolean created;
    private boolean forceDelete;
    private boolean isTrash;
    /**
     * uploadStatus and type are plain ints whose values this class neither defines nor checks.
     */
    private int uploadStatus;
    private boolean isFolder;
    private boolean decrypted;
    private boolean starred;
    private boolean isDownload;
    private long createTime;
    private long updateTime;
    private long recycledTime;
    private long size;
    private int type;
    private String fileType;
    private String filePath;
    private String thumbPath;
    /**
     * fileIds is one string; this class neither splits nor checks it.
     */
    private String fileIds;
    /**
     * The byte-array setters and getters pass the reference through without copying, so a caller
     * that changes an array after setKey or getKey changes the entity too.
     */
    private byte[] thumbNailData;
    private byte[] key;
    private byte[] content;
    private byte[] fileInfo;
    /**
     * fileInfo and thumbInfo are opaque bytes here; no method parses them.
     */
    private byte[] thumbInfo;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RowDriveNodeBeanDao myDao;

    public RowDriveNodeBean() {
    }

    /**
     * Twenty-five positional arguments in field order; neighbours of one type, such as created,
     * forceDelete and isTrash, or createTime, updateTime and recycledTime, compile when swapped
     * and land in the wrong field.
     */
    public RowDriveNodeBean(String node_id, String pid, String name, boolean created, boolean forceDelete, boolean isTrash, int uploadStatus, boolean isFolder, boolean decrypted, boolean starred, boolean isDownload, long createTime, long updateTime, long recycledTime, long size, int type, String fileType, String filePath, String thumbPath, String fileIds, byte[] thumbNailData, byte[] key, byte[] content, byte[] fileInfo, byte[] thumbInfo) {
        this.node_id = node_id;
        this.pid = pid;
        this.name = name;
        this.created = created;
        this.forceDelete = forceDelete;
        this.isTrash = isTrash;
        this.uploadStatus = uploadStatus;
        this.isFolder = isFolder;
        this.decrypted = decrypted;
        this.starred = starred;
        this.isDownload = isDownload;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.recycledTime = recycledTime;
        this.size = size;
        this.type = type;
        this.fileType = fileType;
        this.filePath = filePath;
        this.thumbPath = thumbPath;
        this.fileIds = fileIds;
        this.thumbNailData = thumbNailData;
        this.key = key;
        this.content = content;
        this.fileInfo = fileInfo;
        this.thumbInfo = thumbInfo;
    }

    /**
     * Accessor names follow the field spelling, as getNode_id, getIsTrash and getIsFolder, rather
     * than the usual bean forms.
     */
    public String getNode_id() {
        return node_id;
    }

    public void setNode_id(String node_id) {
        this.node_id = node_id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Boolean getters use the get prefix, so getCreated rather than isCreated.
     */
    public boolean getCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    public boolean getForceDelete() {
        return forceDelete;
    }

    public void setForceDelete(boolean forceDelete) {
        this.forceDelete = forceDelete;
    }

    public boolean getIsTrash() {
        return isTrash;
    }

    public void setIsTrash(boolean isTrash) {
        this.isTrash = isTrash;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public boolean getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    public boolean getDecrypted() {
        return decrypted;
    }

    public void setDecrypted(boolean decrypted) {
        this.decrypted = decrypted;
    }

    public boolean getStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getRecycledTime() {
        return recycledTime;
    }

    public void setRecycledTime(long recycledTime) {
        this.recycledTime = recycledTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getFileIds() {
        return fileIds;
    }

    public void setFileIds(String fileIds) {
        this.fileIds = fileIds;
    }

    public byte[] getThumbNailData() {
        return thumbNailData;
    }

    public void setThumbNailData(byte[] thumbNailData) {
        this.thumbNailData = thumbNailData;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public byte[] getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(byte[] fileInfo) {
        this.fileInfo = fileInfo;
    }

    public byte[] getThumbInfo() {
        return thumbInfo;
    }

    public void setThumbInfo(byte[] thumbInfo) {
        this.thumbInfo = thumbInfo;
    }

    /**
     * Needs a session from __setDaoSession; refresh and update share the same guard.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // daoSession is kept but read nowhere in this class.
        this.daoSession = daoSession;
        // A null session clears myDao, so the three entity operations throw again.
        myDao = daoSession != null ? daoSession.getRowDriveNodeBeanDao() : null;
    }

    /** Kept in memory only (not a column): filled by the drive repositories for display and sorting. */
    private transient long childCount;
    /**
     * The three transient values are not set by either constructor, so every new instance starts
     * with zero counts and a null label until a setter runs.
     */
    private transient long childFolderCount;
    private transient String nameLabel;

    public long getChildCount() {
        return childCount;
    }

    /**
     * Nothing ties childCount to childFolderCount; each setter stores its value without checking
     * the other.
     */
    public void setChildCount(long childCount) {
        this.childCount = childCount;
    }

    public long getChildFolderCount() {
        return childFolderCount;
    }

    public void setChildFolderCount(long childFolderCount) {
        this.childFolderCount = childFolderCount;
    }

    /**
     * nameLabel is separate from name; setting one does not change the other.
     */
    public String getNameLabel() {
        return nameLabel;
    }

    public void setNameLabel(String nameLabel) {
        this.nameLabel = nameLabel;
    }
}
