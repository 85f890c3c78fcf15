/*
 * Holds one request record with ids, texts, status, timing, media and sync fields. It is an active
 * entity whose update, delete and refresh go through a DAO bound by attach. A second set of
 * accessors gives some of the same fields other names, such as getBio for content and getUserId
 * for createTime, so writing through one name changes what the other returns. No separate storage
 * sits behind those names: every alias reads or writes one of the fields declared at the top.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowRequestInfoStoreDao;

import org.greenrobot.greendao.DaoException;

public class RowRequestInfoStore {
    /**
     * Boxed Long and the only numeric field here that can be null; the other numbers default to 0.
     */
    private Long storeId;
    private long sendTime;// 发送时间
    private long createTime; // 创建时间
    private String requestId;// 请求id
    private String senderId;// 申请发送人的id
    private String receiverId;// 接受信息人的id
    private String title;// 信息头标题
    private String summary;// 信息提取简略
    private int status; // 请求信息数据的状态
    private String url;
    private long updateTime;
    private int retryCount;
    private boolean read;
    private String content;
    private String remark;// 备注字段
    private String extra;// 扩展字段
    private long deadline;// 截止时间
    private boolean confirmed;// 确认状态
    private String nickname;// 昵称
    private String avatar;
    private String localPath; // 图等多媒体信息路径
    private String thumbnail; // 缩略图url
    private int width; // 宽度
    /**
     * Stored by reference, so setSticker and the constructor keep the caller's own object.
     */
    private AnimatedSticker sticker;
    /**
     * Byte array kept by reference, so changes a caller makes to the array after setPayload show
     * through getPayload.
     */
    private byte[] payload;
    private long sequence;
    private long lastSyncTime;
    private boolean synced;

    /**
     * Parameter order differs from field order: updateTime comes before url here, while the fields
     * declare url first. The other arguments follow declaration order, and many neighbors share a
     * type, e.g. sendTime and createTime, so swapping them compiles silently.
     */
    public RowRequestInfoStore(Long storeId, long sendTime, long createTime, String requestId, String senderId, String receiverId, String title, String summary,
            int status, long updateTime, String url, int retryCount, boolean read, String content, String remark, String extra, long deadline, boolean confirmed, String nickname,
            String avatar, String localPath, String thumbnail, int width, AnimatedSticker sticker, byte[] payload, long sequence, long lastSyncTime, boolean synced) {
        this.storeId = storeId;
        this.sendTime = sendTime;
        this.createTime = createTime;
        this.requestId = requestId;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.title = title;
        this.summary = summary;
        this.status = status;
        this.updateTime = updateTime;
        this.url = url;
        this.retryCount = retryCount;
        this.read = read;
        this.content = content;
        this.remark = remark;
        this.extra = extra;
        this.deadline = deadline;
        this.confirmed = confirmed;
        this.nickname = nickname;
        this.avatar = avatar;
        this.localPath = localPath;
        this.thumbnail = thumbnail;
        this.width = width;
        this.sticker = sticker;
        this.payload = payload;
        this.sequence = sequence;
        this.lastSyncTime = lastSyncTime;
        this.synced = synced;
    }

    /**
     * Leaves all fields at their defaults: null references, 0 for numbers, false for flags.
     */
    public RowRequestInfoStore() {
    }

    /**
     * sequence is also exposed as getSuspiciousUntil, so code using either name sees one value.
     */
    public long getSequence() {
        return this.sequence;
    }

    // Getters and Setters

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public long getLastSyncTime() {
        return this.lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * Boolean getters here use the get prefix; isDeleted is the only is form, and it reads read.
     */
    public boolean getSynced() {
        return this.synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public AnimatedSticker getSticker() {
        return this.sticker;
    }

    public void setSticker(AnimatedSticker sticker) {
        this.sticker = sticker;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * read doubles as the deleted flag through isDeleted and setDeleted.
     */
    public boolean getRead() {
        return this.read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getStoreId() {
        return this.storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

    public long getSendTime() {
        return this.sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * createTime doubles as the user id through getUserId and setUserId.
     */
    public long getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getSenderId() {
        return this.senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverId() {
        return this.receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }


    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void update() {
        // dao is non-null only after attach with a non-null session; otherwise the call fails
        // before any database work.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    private transient DaoSession daoSession;

    /**
     * Called by internal mechanisms, do not call yourself.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Reattaching to another session switches the DAO used by later row operations, and null
        // detaches.
        dao = daoSession != null ? daoSession.getRowRequestInfoStoreDao() : null;
    }

    /**
     * Used for active entity operations.
     */
    private transient RowRequestInfoStoreDao dao;

    /**
     * Used for active entity operations.
     */
    public void delete() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.delete(this);
    }

    /**
     * Used for active entity operations.
     */
    public void refresh() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads stored values into every field, including the fields the alias accessors read.
        dao.refresh(this);
    }

    // The same columns under the names the contact code reads and writes them by.
    public String getBio() {
        // Reads content. setBio and setContent write the same field, so setBio("hi") makes
        // getContent() return "hi".
        return content;
    }

    public void setBio(String value) {
        this.content = value;
    }

    public String getDesc() {
        // Reads summary, the same field as getSummary.
        return summary;
    }

    public void setDesc(String value) {
        this.summary = value;
    }

    /**
     * Reads synced, so setDifferentRegion(true) makes getSynced() return true, and the reverse
     * also holds.
     */
    public boolean getDifferentRegion() {
        return synced;
    }

    public void setDifferentRegion(boolean value) {
        this.synced = value;
    }

    /**
     * Reads lastSyncTime, so setFocusUntil and setLastSyncTime overwrite each other.
     */
    public long getFocusUntil() {
        return lastSyncTime;
    }

    public void setFocusUntil(long value) {
        this.lastSyncTime = value;
    }

    /**
     * Reads url, which is shared with getUrl and setUrl.
     */
    public String getHiResPhoto() {
        return url;
    }

    public void setHiResPhoto(String value) {
        this.url = value;
    }

    /**
     * Reads senderId, which is shared with getSenderId.
     */
    public String getImId() {
        return senderId;
    }

    public void setImId(String value) {
        this.senderId = value;
    }

    /**
     * Reads requestId, so a name set here is what getRequestId returns.
     */
    public String getName() {
        return requestId;
    }

    public void setName(String value) {
        this.requestId = value;
    }

    /**
     * Reads receiverId, which setPhoto, setPhotoId and setReceiverId all write; the last call
     * wins.
     */
    public String getPhoto() {
        return receiverId;
    }

    public void setPhoto(String value) {
        this.receiverId = value;
    }

    public String getReferer() {
        // Reads title, which is shared with getTitle.
        return title;
    }

    public void setReferer(String value) {
        this.title = value;
    }

    /**
     * Reads status, so setState(2) makes getStatus() return 2.
     */
    public int getState() {
        return status;
    }

    public void setState(int value) {
        this.status = value;
    }

    /**
     * Reads sequence, which is shared with getSequence and setSequence.
     */
    public long getSuspiciousUntil() {
        return sequence;
    }

    public void setSuspiciousUntil(long value) {
        this.sequence = value;
    }

    /**
     * Reads createTime. setUserId(42) makes getCreateTime() return 42, and a later setCreateTime
     * replaces the user id.
     */
    public long getUserId() {
        return createTime;
    }

    public void setUserId(long value) {
        this.createTime = value;
    }

    /**
     * Reads retryCount, so setUserType and setRetryCount change the same value.
     */
    public int getUserType() {
        return retryCount;
    }

    public void setUserType(int value) {
        this.retryCount = value;
    }

    /**
     * Reads read, so setDeleted(true) makes getRead() return true.
     */
    public boolean isDeleted() {
        return read;
    }

    public void setDeleted(boolean deleted) {
        this.read = deleted;
    }

    /**
     * Writes sendTime. No getter reads it under this name, so the value comes back through
     * getSendTime.
     */
    public void setOwnerId(long ownerId) {
        this.sendTime = ownerId;
    }

    /**
     * Writes receiverId, the same field that setPhoto writes.
     */
    public void setPhotoId(String photoId) {
        this.receiverId = photoId;
    }
}
