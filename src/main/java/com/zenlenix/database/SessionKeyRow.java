/*
 * Holds a session key as raw bytes together with its owner id and its creation and update times,
 * saved through a greenDAO RowSessionKeyStoreDao. delete, refresh and update work only after
 * attachDaoSession has been given a non-null session. Otherwise they throw DaoException.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowSessionKeyStoreDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class SessionKeyRow {
	private Long id;

	private long ownerId;

	private long createdAt;
	private long updatedAt;

	private byte[] sessionKey;

/**
 * Stores every value as given. sessionKey is kept by reference, not copied.
 */
public SessionKeyRow(Long id, long ownerId, long createdAt, long updatedAt,
		byte[] sessionKey) {
	this.id = id;
	this.ownerId = ownerId;
	this.createdAt = createdAt;
	this.updatedAt = updatedAt;
	this.sessionKey = sessionKey;
}

public SessionKeyRow() {
}

public Long getId() {
	return this.id;
}

public void setId(Long id) {
	this.id = id;
}

public byte[] getSessionKey() {
	return this.sessionKey;
}

public void setSessionKey(byte[] sessionKey) {
	this.sessionKey = sessionKey;
}

public long getOwnerId() {
	return this.ownerId;
}

public void setOwnerId(long ownerId) {
	this.ownerId = ownerId;
}

public long getUpdatedAt() {
	return this.updatedAt;
}

public void setUpdatedAt(long updatedAt) {
	this.updatedAt = updatedAt;
}

public long getCreatedAt() {
	return this.createdAt;
}

public void setCreatedAt(long createdAt) {
	this.createdAt = createdAt;
}

/**
 * Transient and null until a session is attached, so the row can be built and filled without any
 * database.
 */
private transient RowSessionKeyStoreDao sessionKeyRowDao;

public void attachDaoSession(DaoSession daoSession) {
	this.daoSession = daoSession;
	// A null session clears the DAO, detaching the row again.
	sessionKeyRowDao = daoSession != null ? daoSession.getRowSessionKeyStoreDao() : null;
}

/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
public void delete() {
	// Each DAO call checks the handle first and fails with DaoException instead of a
	// NullPointerException.
	if (sessionKeyRowDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	sessionKeyRowDao.delete(this);
}

private transient DaoSession daoSession;

/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
public void refresh() {
	if (sessionKeyRowDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	sessionKeyRowDao.refresh(this);
}

/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
public void update() {
	if (sessionKeyRowDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	sessionKeyRowDao.update(this);
}
}
