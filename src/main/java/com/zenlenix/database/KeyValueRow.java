package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowKeyValueDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

/**
 * Row pairing a string key with a string value and a byte array; any of them may be null.
 */
public class KeyValueRow {
	private Long id;

	private String key;
	private String value;
	private byte[] data;

public KeyValueRow(Long id, String key, String value, byte[] data) {
	this.id = id;
	this.key = key;
	this.value = value;
	this.data = data;
}

public KeyValueRow() {
}

public Long getId() {
	return this.id;
}

public void setId(Long id) {
	this.id = id;
}

public String getKey() {
	return this.key;
}

public void setKey(String key) {
	this.key = key;
}

public String getValue() {
	return this.value;
}

public void setValue(String value) {
	this.value = value;
}

public byte[] getData() {
	return this.data;
}

public void setData(byte[] data) {
	this.data = data;
}

/**
 * Transient, so it is not stored; null until attachDaoSession is called with a session.
 */
private transient RowKeyValueDao keyValueRowDao;

public void attachDaoSession(DaoSession daoSession) {
	this.daoSession = daoSession;
	// A null session detaches the row, and delete, refresh and update then throw DaoException.
	keyValueRowDao = daoSession != null ? daoSession.getRowKeyValueDao() : null;
}

/** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
public void delete() {
	if (keyValueRowDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	keyValueRowDao.delete(this);
}

private transient DaoSession daoSession;

/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
public void refresh() {
	if (keyValueRowDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	keyValueRowDao.refresh(this);
}

/** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
public void update() {
	if (keyValueRowDao == null) {
		throw new DaoException("Entity is detached from DAO context");
	}
	keyValueRowDao.update(this);
}
}
