/*
 * Holds signed pre-key data as raw bytes with its owner id and its creation and update times,
 * saved through a greenDAO RowSignedPreKeyStoreDao. Before delete, refresh or update,
 * attachDaoSession must have been given a non-null session, or those calls throw DaoException.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowSignedPreKeyStoreDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class SignedPreKeyRow {

	private Long id;

	private long ownerId;

	private long createdAt;
	private long updatedAt;

	private byte[] keyData;

/**
 * Assigns each value as given. keyData is stored by reference, not copied.
 */
public SignedPreKeyRow(Long id, long ownerId, long createdAt, long updatedAt,
		byte[] keyData) {
	this.id = id;
	this.ownerId = ownerId;
	this.createdAt = createdAt;
	this.updatedAt = updatedAt;
	this.keyData = keyData;
}

public SignedPreKeyRow() {
}

public Long getId() {
	return this.id;
}

public void setId(Long id) {
	this.id = id;
}

public byte[] getKeyData() {
	return this.keyData;
}

public void setKeyData(byte[] keyData) {
	this.keyData = keyData;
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
 * Transient, so it holds no column data. It is set only by attachDaoSession.
 */
private transient RowSignedPreKeyStoreDao signedPreKeyRowDao;

public void attachDaoSession(DaoSession daoSession) {
	this.daoSession = daoSession;
	// A null session leaves the DAO null, and the row counts as detached.
	signedPreKeyRowDao = daoSession != null
			? daoSession.getRowSignedPreKeyStoreDao() : null;
}

/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
public void delete() {
	// Guards each DAO call so that a detached row fails with DaoException rather than a
	// NullPointerException.
	if (signedPreKeyRowDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	signedPreKeyRowDao.delete(this);
}

private transient DaoSession daoSession;

/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
public void refresh() {
	if (signedPreKeyRowDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	signedPreKeyRowDao.refresh(this);
}

/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
public void update() {
	if (signedPreKeyRowDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	signedPreKeyRowDao.update(this);
}
}
