/*
 * Holds a message draft: text content, optional media and extra byte arrays, a target id, type and
 * status codes, a draft time, flags and a version. Like the other entities, it gains update,
 * refresh and delete only after attach binds a RowMessageDraftDao from a DaoSession; until then
 * each throws DaoException. Implementing Cloneable lets Object.clone copy it, but that copy is
 * shallow.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowMessageDraftDao;

import org.greenrobot.greendao.DaoException;

/**
 * 消息草稿实体。
 */
public class MessageDraft2 implements Cloneable {
    private Long recordId;
    private String content;
    /**
     * The media and extraData arrays are stored by reference, so edits to them after setting
     * change this draft.
     */
    private byte[] media;
    private String targetId;
    private int messageType;
    private int sendStatus;
    private long draftTime;
    private byte[] extraData;
    private int flags;
    private int version;

	/**
	 * Assigns the ten values as given. version is just stored; this class does not increment it.
	 */
	public MessageDraft2(Long recordId, String content, byte[] media, String targetId, int messageType,
			int sendStatus, long draftTime, byte[] extraData, int flags, int version) {
		super();
		this.recordId = recordId;
		this.content = content;
		this.media = media;
		this.targetId = targetId;
		this.messageType = messageType;
		this.sendStatus = sendStatus;
		this.draftTime = draftTime;
		this.extraData = extraData;
		this.flags = flags;
		this.version = version;
	}
    public MessageDraft2() {
    }
    /**
     * Binding to null also clears messageDraftDao, so the draft counts as detached again.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            messageDraftDao = daoSession.getRowMessageDraftDao();
        } else {
            messageDraftDao = null;
        }
    }
    public void delete() {
        if (messageDraftDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        messageDraftDao.delete(this);
    }
    public byte[] getMedia() {
        return this.media;
    }
    public String getContent() {
        return this.content;
    }
    public int getSendStatus() {
        return this.sendStatus;
    }
    public Long getRecordId() {
        return this.recordId;
    }
    public String getTargetId() {
        return this.targetId;
    }
    public int getMessageType() {
        return this.messageType;
    }
    public byte[] getExtraData() {
        return this.extraData;
    }
    public int getFlags() {
        return this.flags;
    }
    public long getDraftTime() {
        return this.draftTime;
    }
    public int getVersion() {
        return this.version;
    }
    /** Used for active entity operations. */
    private transient RowMessageDraftDao messageDraftDao;
    private transient DaoSession daoSession;
    /**
     * Loads the stored values over the current ones, so unsaved edits to the draft are lost. It
     * throws when detached.
     */
    public void refresh() {
        if (messageDraftDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        messageDraftDao.refresh(this);
    }
    public void setMedia(byte[] media) {
        this.media = media;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }
    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }
    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }
    public void setFlags(int flags) {
        this.flags = flags;
    }
    public void setDraftTime(long draftTime) {
        this.draftTime = draftTime;
    }
    public void setVersion(int version) {
        this.version = version;
    }
    /**
     * Persists the draft's current fields. A draft that was never attached makes this throw
     * DaoException.
     */
    public void update() {
        if (messageDraftDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        messageDraftDao.update(this);
    }
}
