/*
 * Holds one note as a greenDAO active entity: text fields such as title, summary and content,
 * flags for pinned, archived, starred, shared and encrypted, ordering and timing values, and three
 * byte arrays. The fields are package-private, so code in the same package can read and write them
 * without the accessors. attach binds the DAO that delete, refresh and update forward to.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowNoteDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class RowNote {

    /**
     * Not a constructor argument, so it stays 0 until setRowId is called. It is a primitive and
     * cannot be null, unlike noteId.
     */
    long rowId;
    /**
     * A Long, so a note without an id can carry null here.
     */
    Long noteId;
    // 摘要
    String summary;
    // 便签ID
    String uuid;
    String sourceUrl;
    // 便签标题
    String title;
    String location;
    String tags;
    //图片
    String imageUrl;
    String thumbnail;
    int status;
    // 内容
    String content;
    int type;
    // 是否已置顶
    boolean pinned;
    // 分类 category
    String category;
    // 优先级
    int priority;
    boolean archived;
    boolean starred;
    boolean shared;
    int version;//当前版本
    long createTime;
    long updateTime;
    // 排序号
    int position;
    long syncTime;
    String extra;
    /**
     * The three byte arrays are held by reference: the constructor, setters and getters pass the
     * same array through, so changes made to it by any holder show in this note.
     */
    byte[] payload;
    byte[] digest;
    byte[] thumbData;
    String authorId;
    long lastReadTime;
    boolean encrypted;
    /**
     * Transient, so neither handle is persisted; attach is the only place they are set.
     */
    private transient RowNoteDao rowNoteDao;
    private transient DaoSession daoSession;

    /**
     * Leaves every field at its default of null, 0 or false, with no DAO attached.
     */
    public RowNote() {
    }

    /**
     * Arguments are positional, in an order unlike the field order, and many share a type.
     * Swapping two strings, ints, longs or booleans compiles and silently stores values in the
     * wrong fields; for example, pinned is the first boolean and archived the fifth.
     */
    public RowNote(Long noteId, String summary, String content, String authorId, String tags, String title,
                   String uuid, String imageUrl, String thumbnail, String location, String sourceUrl,String category,
                   String extra, int status, int priority, int position,
                   int version, int type, byte[] payload, byte[] digest, long createTime, long updateTime,

                   long syncTime, long lastReadTime, boolean pinned,
                   boolean encrypted, boolean starred,
                   boolean shared, boolean archived, byte[] thumbData) {

        this.noteId = noteId;
        this.summary = summary;
        this.content = content;
        this.authorId = authorId;
        this.tags = tags;
        this.title = title;
        this.uuid = uuid;
        this.imageUrl = imageUrl;
        this.thumbnail = thumbnail;
        this.location = location;
        this.sourceUrl = sourceUrl;
        this.category = category;
        this. extra =  extra;
        this.status = status;
        this.priority = priority;
        this.position = position;
        this.version = version;
        this.type = type;
        this.payload = payload;
        this.digest = digest;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.syncTime = syncTime;
        this.lastReadTime = lastReadTime;
        this.pinned = pinned;
        this.encrypted = encrypted;
        this.starred = starred;
        this.shared = shared;
        this.archived = archived;
        // thumbData is the last argument, after the booleans, not next to the other byte arrays.
        this.thumbData = thumbData;
    }

    public String getUuid() {
        return this.uuid;
    }


    public String getSourceUrl() {
        return this.sourceUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public int getPosition() {
        return this.position;
    }

    public long getRowId() {
        return this.rowId;
    }

    public long getLastReadTime() {
        return this.lastReadTime;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. */
    public void refresh() {
        // Throws DaoException on an entity that has never been attached or was attached with a
        // null session.
        if (rowNoteDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowNoteDao.refresh(this);
    }

    /**
     * No range check: any int is stored as the type, and setStatus and setPriority behave the same
     * way.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDigest(byte[] digest) {
        this.digest = digest;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setNoteId(Long noteId) {
        this.noteId = noteId;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setThumbData(byte[] thumbData) {
        this.thumbData = thumbData;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO, detaching the note.
        rowNoteDao = daoSession != null ? daoSession.getRowNoteDao() : null;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. */
    public void delete() {
        if (rowNoteDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowNoteDao.delete(this);
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public int getType() {
        return this.type;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this note's digest.
     */
    public byte[] getDigest() {
        return this.digest;
    }

    public long getSyncTime() {
        return this.syncTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public boolean isShared() {
        return this.shared;
    }

    public int getVersion() {
        return this.version;
    }

    public boolean isPinned() {
        return this.pinned;
    }

    public String getCategory() {
        return this.category;
    }

    public int getPriority() {
        return this.priority;
    }

    public boolean isArchived() {
        return this.archived;
    }

    public Long getNoteId() {
        return this.noteId;
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. */
    public void update() {
        if (rowNoteDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Throws DaoException while detached; otherwise hands this instance with its current field
        // values to the DAO's update.
        rowNoteDao.update(this);
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getSummary() {
        return this.summary;
    }

    public String getContent() {
        return this.content;
    }

    public String getTags() {
        return this.tags;
    }

    public byte[] getThumbData() {
        return this.thumbData;
    }

    public String getAuthorId() {
        return this.authorId;
    }

    public boolean isStarred() {
        return this.starred;
    }

    public String getLocation() {
        return this.location;
    }

    public String getExtra() {
        return this.extra;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public boolean isEncrypted() {
        return this.encrypted;
    }

    /**
     * The only way to give rowId a value, since the constructor leaves it at 0.
     */
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Overwrites without comparing to the old time, so an earlier time can replace a later one;
     * setUpdateTime behaves the same.
     */
    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Only flips the flag; payload and content are left as they are.
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

}
