/*
 * Describes one wallpaper as a greenDAO active entity: a string id, update time, flags for
 * built-in, full-screen, dark, blurred and local images, a path, thumbnail and image URLs, and an
 * author. Three more string fields, two holding JSON text and one a client-side id, are declared
 * after the methods and are not constructor arguments, so they are filled only through their
 * setters. attach binds the DAO that delete, refresh and update forward to.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowWallPaperDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class RowWallPaper {

    /**
     * A String id that stays null on an instance built with the empty constructor until setPaperId
     * runs.
     */
    private String paperId;
    private long updateTime;    //最新更新时间
    private boolean builtIn;     //内置？
    private String path;         //路径
    private boolean fullScreen;     //全屏
    private boolean dark;           //深色调
    private boolean blurred;        //模糊
    private boolean local;          //是否本地图片
    private String thumbUrl;        //样本
    private String url;             //图片url
    private String author;          //壁纸作者

/**
 * Argument order follows field order, and several adjacent booleans share a type, so swapping
 * fullScreen, dark, blurred or local compiles without error.
 */
public RowWallPaper(String paperId, long updateTime, boolean builtIn, String path,
        boolean fullScreen, boolean dark, boolean blurred, boolean local, String thumbUrl,
        String url, String author) {
    this.paperId = paperId;
    this.updateTime = updateTime;
    this.builtIn = builtIn;
    this.path = path;
    this.fullScreen = fullScreen;
    this.dark = dark;
    this.blurred = blurred;
    this.local = local;
    this.thumbUrl = thumbUrl;
    this.url = url;
    this.author = author;
}

    public RowWallPaper() {
    }

    /** called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears the DAO, detaching the wallpaper.
        rowWallPaperDao = daoSession != null ? daoSession.getRowWallPaperDao() : null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. */
    public void delete() {
        // Throws DaoException for any instance never attached, which includes every instance just
        // built with either constructor.
        if (rowWallPaperDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowWallPaperDao.delete(this);
    }

    public String getAuthor() {
        return this.author;
    }

    public boolean isLocal() {
        return this.local;
    }

    public boolean isBuiltIn() {
        return this.builtIn;
    }

    public long getUpdateTime() {
        return this.updateTime;
    }

    public boolean isFullScreen() {
        return this.fullScreen;
    }

    public boolean isBlurred() {
        return this.blurred;
    }

    public String getPath() {
        return this.path;
    }

    public boolean isDark() {
        return this.dark;
    }

    public String getUrl() {
        return this.url;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public String getPaperId() {
        return this.paperId;
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. */
    public void refresh() {
        if (rowWallPaperDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowWallPaperDao.refresh(this);
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }

    /**
     * Overwrites without comparing, so an earlier time can replace a later one.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setBlurred(boolean blurred) {
        this.blurred = blurred;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. */
    public void update() {
        if (rowWallPaperDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        rowWallPaperDao.update(this);
    }

    private transient DaoSession daoSession;

    private transient RowWallPaperDao rowWallPaperDao;

    /**
     * Kept as raw JSON text: this class neither parses nor checks it, so callers encode and decode
     * it themselves.
     */
    private String photoSetJson;            // WallPaper.photo_set as JSON
    private String wallPaperSettingJson;    // WallPaper.setting as JSON
    private String clientWallPaperId;

    public String getPhotoSetJson() {
        return photoSetJson;
    }

    /**
     * Stores the string as given, so text that is not valid JSON is accepted here and surfaces
     * only where it is parsed.
     */
    public void setPhotoSetJson(String photoSetJson) {
        this.photoSetJson = photoSetJson;
    }

    public String getWallPaperSettingJson() {
        return wallPaperSettingJson;
    }

    public void setWallPaperSettingJson(String wallPaperSettingJson) {
        this.wallPaperSettingJson = wallPaperSettingJson;
    }

    public String getClientWallPaperId() {
        return clientWallPaperId;
    }

    public void setClientWallPaperId(String clientWallPaperId) {
        this.clientWallPaperId = clientWallPaperId;
    }
}
