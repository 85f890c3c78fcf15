/*
 * Holds a history note with a title, time and content. Once attach has bound a DAO session, it can
 * update, delete or refresh its own row. All three row operations throw DaoException while the
 * entity is detached.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowHistoryNoteDao;

import org.greenrobot.greendao.DaoException;

public class RowHistoryNote {     //  历史便利贴
    /**
     * Fields are package-private, so code in this package may bypass the accessors.
     */
    String title; // 标题
    long time;
    String content;

    public RowHistoryNote(String title, long time, String content) {
        this.title = title;
        this.time = time;
        this.content = content;
    }

    public RowHistoryNote() {
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void update() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    private transient DaoSession daoSession;

    /** Called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves dao null, which makes later row operations throw.
        dao = daoSession != null ? daoSession.getRowHistoryNoteDao() : null;
    }

    /** Used for active entity operations. */
    private transient RowHistoryNoteDao dao;

    /** Used for active entity operations. */
    public void delete() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.delete(this);
    }

    /** Used for active entity operations. */
    public void refresh() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the fields from storage, replacing any unsaved values set through the setters.
        dao.refresh(this);
    }
}
