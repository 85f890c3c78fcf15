/*
 * Stores one reaction, with its text, selection flag, sender id and extra bytes, as an entity that
 * updates, deletes and refreshes its own row through a DAO keyed by a Long id. attach provides the
 * DAO from a DaoSession, and each DAO call throws DaoException while no DAO is present.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowReactionDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class Reaction {

    private Long id;

    private String reaction;

    private boolean selected;

    /**
     * The constructor, getter and setter all pass this array by reference, so a caller that
     * changes it also changes this entity's in-memory value.
     */
    private byte[] extra;

    private String senderId;

    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RowReactionDao dao;

    public Reaction(Long id, String reaction, boolean selected, byte[] extra, String senderId) {
        this.id = id;
        this.reaction = reaction;
        this.selected = selected;
        this.extra = extra;
        this.senderId = senderId;
    }

    public void attach(DaoSession session) {
        this.daoSession = session;
        // A null session clears the DAO too, so the entity acts as detached.
        this.dao = this.daoSession != null ? this.daoSession.getRowReactionDao() : null;
    }

    public void delete() {
        AbstractDao<Reaction, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public byte[] getExtra() {
        return this.extra;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public Long getId() {
        return this.id;
    }

    public String getSenderId() {
        return this.senderId;
    }

    public String getReaction() {
        return this.reaction;
    }

    public void refresh() {
        AbstractDao<Reaction, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }

    /**
     * Writes the in-memory fields to the stored row; until then, setter changes exist only on this
     * object.
     */
    public void update() {
        AbstractDao<Reaction, Long> myDao = this.dao;
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public Reaction() {
    }
}
