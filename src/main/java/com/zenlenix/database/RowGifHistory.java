/*
 * Holds one GIF history entry as a greenDAO entity that can also be Java-serialized and read or
 * written as JSON through Gson, where several fields use short or different JSON keys. Collections
 * identify a row by md5, or by fileId when md5 is empty. __setDaoSession must attach a session
 * before delete, refresh or update can reach the database. Until then, and after Java
 * deserialization, those three calls throw DaoException.
 */
package com.zenlenix.database;

import android.text.TextUtils;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowGifHistoryDao;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

import org.greenrobot.greendao.DaoException;

public class RowGifHistory implements Serializable {
    /**
     * source takes one of these two values. The no-arg constructor leaves source at 0, so a fresh
     * row counts as SOURCE_SEND.
     */
    public static final int SOURCE_SEND = 0;
    public static final int SOURCE_USER = 1;
    /**
     * Fixed version for Java serialization. Changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 7721521274653617009L;

    private Long id;

    @SerializedName("fileid")
    private String fileId;
    @SerializedName("aeskey")
    private String aesKey;
    private long size;
    @SerializedName("w")
    private int width;
    @SerializedName("h")
    private int height;
    private String md5;
    private String name;
    private String path;
    private String thumbId;
    private String thumbAeskey;
    private String thumbMd5;
    private long thumbSize;
    private int thumbW;
    private int thumbH;
    /**
     * The JSON key "thumbNail" belongs to thumbNailStr, not to this byte array. The array is read
     * and written under "thumbNailData", so a JSON "thumbNail" value lands in the string field.
     */
    @SerializedName("thumbNailData")
    private byte[] thumbNail;
    @SerializedName("thumbNail")
    private String thumbNailStr;

    /**
     * setSource does not check the value, so numbers other than SOURCE_SEND and SOURCE_USER can be
     * stored.
     */
    private int source;


    /**
     * The key is chosen by the md5 of both rows. If either is non-empty, only md5 is compared; if
     * both are null or empty, only fileId is compared. For example, two rows with md5 "a" but
     * different fileIds are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RowGifHistory that = (RowGifHistory) o;
        if (!TextUtils.isEmpty(md5) || !TextUtils.isEmpty(that.md5)) {
            return Objects.equals(md5, that.md5);
        } else {
            return Objects.equals(fileId, that.fileId);
        }
    }

    /**
     * Hashes the same key that equals chooses: md5 when this row has a non-empty one, otherwise
     * fileId. Rows equal by md5 therefore share a hash. Two rows whose md5 are both null or empty
     * hash by fileId, which matches the fileId comparison in equals.
     */
    @Override
    public int hashCode() {
        if (!TextUtils.isEmpty(md5)) {
            return Objects.hashCode(md5);
        } else {
            return Objects.hashCode(fileId);
        }
    }

    /**
     * True only for SOURCE_SEND. SOURCE_USER or any other stored number gives false.
     */
    public boolean fromSend() {
        return source == SOURCE_SEND;
    }

    public String getAesKey() {
        return this.aesKey;
    }

    public String getFileId() {
        return this.fileId;
    }

    public int getHeight() {
        return this.height;
    }

    public Long getId() {
        return this.id;
    }

    public String getMd5() {
        return this.md5;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public long getSize() {
        return this.size;
    }

    public int getSource() {
        return this.source;
    }

    public String getThumbAeskey() {
        return this.thumbAeskey;
    }

    public int getThumbH() {
        return this.thumbH;
    }

    public String getThumbId() {
        return this.thumbId;
    }

    public String getThumbMd5() {
        return this.thumbMd5;
    }

    public byte[] getThumbNail() {
        return this.thumbNail;
    }

    public String getThumbNailStr() {
        return this.thumbNailStr;
    }

    public long getThumbSize() {
        return this.thumbSize;
    }

    public int getThumbW() {
        return this.thumbW;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Transient, like myDao below, so a Java-deserialized row comes back without a session and
     * must be attached again before the active operations work.
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient RowGifHistoryDao myDao;

    /**
     * Assigns every persisted field, from id through source. The thumbNail array is kept by
     * reference and not copied.
     */
    public RowGifHistory(Long id, String fileId, String aesKey, long size, int width, int height, String md5,
            String name, String path, String thumbId, String thumbAeskey, String thumbMd5, long thumbSize, int thumbW,
            int thumbH, byte[] thumbNail, String thumbNailStr, int source) {
        this.id = id;
        this.fileId = fileId;
        this.aesKey = aesKey;
        this.size = size;
        this.width = width;
        this.height = height;
        this.md5 = md5;
        this.name = name;
        this.path = path;
        this.thumbId = thumbId;
        this.thumbAeskey = thumbAeskey;
        this.thumbMd5 = thumbMd5;
        this.thumbSize = thumbSize;
        this.thumbW = thumbW;
        this.thumbH = thumbH;
        this.thumbNail = thumbNail;
        this.thumbNailStr = thumbNailStr;
        this.source = source;
    }

    public RowGifHistory() {
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setThumbAeskey(String thumbAeskey) {
        this.thumbAeskey = thumbAeskey;
    }

    public void setThumbH(int thumbH) {
        this.thumbH = thumbH;
    }

    public void setThumbId(String thumbId) {
        this.thumbId = thumbId;
    }

    public void setThumbMd5(String thumbMd5) {
        this.thumbMd5 = thumbMd5;
    }

    public void setThumbNail(byte[] thumbNail) {
        this.thumbNail = thumbNail;
    }

    public void setThumbNailStr(String thumbNailStr) {
        this.thumbNailStr = thumbNailStr;
    }

    public void setThumbSize(long thumbSize) {
        this.thumbSize = thumbSize;
    }

    public void setThumbW(int thumbW) {
        this.thumbW = thumbW;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Caches this entity's DAO from the session. Passing null clears it, so delete, refresh and
     * update then throw DaoException instead of reaching the database.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRowGifHistoryDao() : null;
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
