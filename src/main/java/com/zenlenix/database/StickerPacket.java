/*
 * Describes one sticker pack, with name, cover, author, counts, size, version and flags, plus a
 * StickerRow info object that the nested converter turns into JSON text for its column and back.
 * Three legacy fields are marked deprecated but are still set by the constructor and have getters
 * and setters. As in the sibling entities, update, refresh and delete work through a
 * RowStickerPacketDao that attach takes from a DaoSession, and each throws DaoException while the
 * entity is detached.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowStickerPacketDao;
import com.zenlenix.utils.GsonUtils;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.greendao.DaoException;
import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 贴纸包实体。
 */
public class StickerPacket {
    /**
     * Boxed key that may be null; the remaining primitives default to 0 or false.
     */
    private Long recordId;
    private String packetName;
    private long downloadTime;
    private String coverUrl;
    /**
     * The three deprecated fields still take part in the constructor and the accessors, so they
     * stay filled and readable.
     */
    @Deprecated
    private String legacyIcon;
    @Deprecated
    private long legacyVersion;
    private String author;
    @Deprecated
    private String legacyTitle;
    private int count;
    private String description;
    private long size;
    private long version;
    private boolean installed;
    /**
     * Kept in memory as an object. Its stored form is the JSON string that StickerInfoConverter
     * produces.
     */
    private StickerRow info;
    private boolean free;
    private boolean official;
    /**
     * The cover thumbnail bytes are kept by reference, not copied.
     */
    private byte[] thumbnail;
    /**
     * Takes 17 values in declaration order, deprecated ones included, and assigns each without
     * checks.
     */
    public StickerPacket(Long recordId, String packetName, long downloadTime,
            String coverUrl, String legacyIcon, long legacyVersion, String author,
            String legacyTitle, int count, String description, long size,
            long version, boolean installed, StickerRow info, boolean free,
            boolean official, byte[] thumbnail) {
        this.recordId = recordId;
        this.packetName = packetName;
        this.downloadTime = downloadTime;
        this.coverUrl = coverUrl;
        this.legacyIcon = legacyIcon;
        this.legacyVersion = legacyVersion;
        this.author = author;
        this.legacyTitle = legacyTitle;
        this.count = count;
        this.description = description;
        this.size = size;
        this.version = version;
        this.installed = installed;
        this.info = info;
        this.free = free;
        this.official = official;
        this.thumbnail = thumbnail;
    }
    public StickerPacket() {
    }
    /** 以 JSON 字符串形式存储 StickerRow。 */
    public static class StickerInfoConverter implements PropertyConverter<StickerRow, String> {
        @Override
        public StickerRow convertToEntityProperty(String databaseValue) {
            // The anonymous TypeToken subclass carries the StickerRow type to
            // GsonUtils.fromJsonType. Any JSON text already in the column must still parse into
            // StickerRow.
            return GsonUtils.fromJsonType(databaseValue, new TypeToken<StickerRow>() {
            }.getType());
        }

        @Override
        public String convertToDatabaseValue(StickerRow entityProperty) {
            // Serializes the whole StickerRow through GsonUtils, so adding or renaming its fields
            // changes the stored JSON.
            return GsonUtils.toJson(entityProperty);
        }
    }
    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
    }
    public void setVersion(long version) {
        this.version = version;
    }
    public void setFree(boolean free) {
        this.free = free;
    }
    public void setOfficial(boolean official) {
        this.official = official;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setSize(long size) {
        this.size = size;
    }
    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }
    public void setPacketName(String packetName) {
        this.packetName = packetName;
    }
    /**
     * Saves all fields, including the converted info, through the DAO. It throws if the entity is
     * detached.
     */
    public void update() {
        if (stickerPacketDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        stickerPacketDao.update(this);
    }
    /**
     * Taking the DAO from a null session is skipped, and the DAO is cleared instead.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            stickerPacketDao = daoSession.getRowStickerPacketDao();
        } else {
            stickerPacketDao = null;
        }
    }
    public void delete() {
        if (stickerPacketDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        stickerPacketDao.delete(this);
    }
    public boolean getInstalled() {
        return this.installed;
    }
    public String getLegacyIcon() {
        return this.legacyIcon;
    }
    public String getLegacyTitle() {
        return this.legacyTitle;
    }
    public StickerRow getInfo() {
        return this.info;
    }
    public long getLegacyVersion() {
        return this.legacyVersion;
    }
    public String getAuthor() {
        return this.author;
    }
    public Long getRecordId() {
        return this.recordId;
    }
    public String getDescription() {
        return this.description;
    }
    public String getCoverUrl() {
        return this.coverUrl;
    }
    public long getDownloadTime() {
        return this.downloadTime;
    }
    public long getVersion() {
        return this.version;
    }
    public boolean getFree() {
        return this.free;
    }
    public boolean getOfficial() {
        return this.official;
    }
    public int getCount() {
        return this.count;
    }
    public long getSize() {
        return this.size;
    }
    public byte[] getThumbnail() {
        return this.thumbnail;
    }
    public String getPacketName() {
        return this.packetName;
    }
    /** Used for active entity operations. */
    private transient RowStickerPacketDao stickerPacketDao;
    private transient DaoSession daoSession;
    /**
     * Reloads every field from the stored row. The info value comes back through the converter,
     * replacing the object held in memory.
     */
    public void refresh() {
        if (stickerPacketDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        stickerPacketDao.refresh(this);
    }
    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
    public void setLegacyIcon(String legacyIcon) {
        this.legacyIcon = legacyIcon;
    }
    public void setLegacyTitle(String legacyTitle) {
        this.legacyTitle = legacyTitle;
    }
    /**
     * Replaces the info object by reference. Edits made to it later are written on the next
     * update.
     */
    public void setInfo(StickerRow info) {
        this.info = info;
    }
    public void setLegacyVersion(long legacyVersion) {
        this.legacyVersion = legacyVersion;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
}
