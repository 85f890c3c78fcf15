/*
 * Holds one stored key pair record: owner, timestamps, the key pair and public key as raw bytes, a
 * type and a version, saved through a greenDAO RowKeyPairDao. A row gets its DAO only from
 * attachDaoSession. Until that is called with a non-null session, delete, refresh and update throw
 * DaoException. The string constructor decodes Base64 text into keyPair and leaves id, name,
 * publicKey, type and version at their defaults.
 */
package com.zenlenix.database;

import android.text.TextUtils;
import android.util.Base64;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowKeyPairDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

public class KeyPairRow {

	private Long id;

	public String name;
	public long ownerId;
	public long createdAt;
	public long updatedAt;
	public byte[] keyPair;
	public byte[] publicKey;
	public int type;
	public long version;

	/**
	 * Rejects null or empty text with a plain Exception before decoding. Text that is not valid
	 * Base64 makes Base64.decode throw IllegalArgumentException instead.
	 */
	public KeyPairRow(long ownerId, long createdAt, long updatedAt, String keyPair) throws Exception {
		this.ownerId = ownerId;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;

		if (TextUtils.isEmpty(keyPair)) {
			throw new Exception("keyPair is null");
		}

		this.keyPair = Base64.decode(keyPair, Base64.NO_WRAP);
	}

/**
 * Assigns every column as given. The byte arrays are kept by reference, so later changes to them
 * show in this row.
 */
public KeyPairRow(Long id, String name, long ownerId, long createdAt,
		long updatedAt, byte[] keyPair, byte[] publicKey, int type,
		long version) {
	this.id = id;
	this.name = name;
	this.ownerId = ownerId;
	this.createdAt = createdAt;
	this.updatedAt = updatedAt;
	this.keyPair = keyPair;
	this.publicKey = publicKey;
	this.type = type;
	this.version = version;
}

public KeyPairRow() {
}

public Long getId() {
	return this.id;
}

public void setId(Long id) {
	this.id = id;
}

public String getName() {
	return this.name;
}

public void setName(String name) {
	this.name = name;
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

public byte[] getKeyPair() {
	return this.keyPair;
}

public void setKeyPair(byte[] keyPair) {
	this.keyPair = keyPair;
}

public byte[] getPublicKey() {
	return this.publicKey;
}

public void setPublicKey(byte[] publicKey) {
	this.publicKey = publicKey;
}

public int getType() {
	return this.type;
}

public void setType(int type) {
	this.type = type;
}

public long getVersion() {
	return this.version;
}

public void setVersion(long version) {
	this.version = version;
}

public long getCreatedAt() {
	return this.createdAt;
}

public void setCreatedAt(long createdAt) {
	this.createdAt = createdAt;
}

/**
 * Transient, so it is not a column. It stays null until attachDaoSession receives a non-null
 * session.
 */
private transient RowKeyPairDao keyPairRowDao;

public void attachDaoSession(DaoSession daoSession) {
	this.daoSession = daoSession;
	// Passing null detaches the row, after which the three DAO calls below throw again.
	keyPairRowDao = daoSession != null ? daoSession.getRowKeyPairDao() : null;
}

/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
public void delete() {
	// Checked on each call because a row built with a constructor has no DAO.
	if (keyPairRowDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	keyPairRowDao.delete(this);
}

private transient DaoSession daoSession;

/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
public void refresh() {
	if (keyPairRowDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	keyPairRowDao.refresh(this);
}

/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
public void update() {
	if (keyPairRowDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	keyPairRowDao.update(this);
}
}
