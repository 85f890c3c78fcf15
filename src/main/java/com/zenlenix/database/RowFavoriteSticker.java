/*
 * Holds one favorite sticker row as a bean: fileId, fileType and fileDecryptKey, thumId, shortcut
 * and hint, the w, h and size ints, a parallel set of anim fields, uploadUserId and version, each
 * with a getter and setter. delete, refresh and update forward to the DAO that __setDaoSession
 * attaches and throw DaoException while none is set.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowFavoriteStickerDao;

import org.greenrobot.greendao.DaoException;

public class RowFavoriteSticker {
    /**
     * The only boxed field, so it alone can be null; the other fields start at zero or null.
     */
    private Long id;
    /**
     * pId is a primitive long, so an unset value reads 0, never null.
     */
    private long pId;
    private String fileId;
    private String fileType;
    private String fileDecryptKey;
    /**
     * thumId keeps its spelling in both accessor names, getThumId and setThumId.
     */
    private String thumId;
    private String shortcut;
    private int w;
    private int h;
    private int size;
    private String hint;
    /**
     * The anim fields parallel fileId, fileType and the size fields but are set independently;
     * nothing here requires both sets to be filled.
     */
    private String animFileId;
    private String animAesKey;
    private int animW;
    private int animH;
    private int animSize;
    private String animFileType;
    /**
     * uploadUserId and version are plain ints stored as given; no method compares or checks them.
     */
    private int uploadUserId;
    private int version;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RowFavoriteStickerDao myDao;

    /**
     * Leaves id and every string null and all ints and pId at zero.
     */
    public RowFavoriteSticker() {
    }

    /**
     * Nineteen positional arguments in field order; runs of one type, such as w, h, size or animW,
     * animH, animSize, compile when swapped and store the values in the wrong fields.
     */
    public RowFavoriteSticker(Long id, long pId, String fileId, String fileType, String fileDecryptKey, String thumId, String shortcut, int w, int h, int size, String hint, String animFileId, String animAesKey, int animW, int animH, int animSize, String animFileType, int uploadUserId, int version) {
        this.id = id;
        this.pId = pId;
        this.fileId = fileId;
        this.fileType = fileType;
        this.fileDecryptKey = fileDecryptKey;
        this.thumId = thumId;
        this.shortcut = shortcut;
        this.w = w;
        this.h = h;
        this.size = size;
        this.hint = hint;
        this.animFileId = animFileId;
        this.animAesKey = animAesKey;
        this.animW = animW;
        this.animH = animH;
        this.animSize = animSize;
        this.animFileType = animFileType;
        this.uploadUserId = uploadUserId;
        this.version = version;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getPId() {
        return pId;
    }

    public void setPId(long pId) {
        this.pId = pId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileDecryptKey() {
        return fileDecryptKey;
    }

    public void setFileDecryptKey(String fileDecryptKey) {
        this.fileDecryptKey = fileDecryptKey;
    }

    public String getThumId() {
        return thumId;
    }

    public void setThumId(String thumId) {
        this.thumId = thumId;
    }

    public String getShortcut() {
        return shortcut;
    }

    public void setShortcut(String shortcut) {
        this.shortcut = shortcut;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getAnimFileId() {
        return animFileId;
    }

    public void setAnimFileId(String animFileId) {
        this.animFileId = animFileId;
    }

    public String getAnimAesKey() {
        return animAesKey;
    }

    public void setAnimAesKey(String animAesKey) {
        this.animAesKey = animAesKey;
    }

    public int getAnimW() {
        return animW;
    }

    public void setAnimW(int animW) {
        this.animW = animW;
    }

    public int getAnimH() {
        return animH;
    }

    public void setAnimH(int animH) {
        this.animH = animH;
    }

    public int getAnimSize() {
        return animSize;
    }

    public void setAnimSize(int animSize) {
        this.animSize = animSize;
    }

    public String getAnimFileType() {
        return animFileType;
    }

    public void setAnimFileType(String animFileType) {
        this.animFileType = animFileType;
    }

    public int getUploadUserId() {
        return uploadUserId;
    }

    public void setUploadUserId(int uploadUserId) {
        this.uploadUserId = uploadUserId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Needs a session from __setDaoSession; refresh and update check the same condition.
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
        // daoSession is stored but not read in this class.
        this.daoSession = daoSession;
        // A null session clears myDao, so the three entity operations throw again.
        myDao = daoSession != null ? daoSession.getRowFavoriteStickerDao() : null;
    }
}

