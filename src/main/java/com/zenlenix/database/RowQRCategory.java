package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowQRCategoryDao;
import com.zenlenix.greendaogen.RowQRKeywordDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Not Serializable, unlike RowQRKeyword. update, delete and refresh need a non-null session from
 * __setDaoSession first.
 */
public class RowQRCategory extends DeletableRow {

    public String categoryId;
    public String name;
    public long order = 0;

    /**
     * Public and loaded lazily. Reading the field directly gives null until getKeywordList has run
     * or after resetKeywordList.
     */
    public List<RowQRKeyword> keywordList;

    public RowQRCategory(String categoryId, String name, long order) {
        this.categoryId = categoryId;
        this.name = name;
        this.order = order;
    }

    public RowQRCategory() {
    }

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient RowQRCategoryDao myDao;

    /**
     * Passing null detaches the entity. update, delete and refresh then throw, and getKeywordList
     * throws unless a list is already cached.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getRowQRCategoryDao() : null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<RowQRKeyword> getKeywordList() {
        // The query runs outside the lock, so two threads may both query, but only the first
        // result is kept. If the entity is detached and no list is cached, this throws
        // DaoException.
        if (keywordList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RowQRKeywordDao targetDao = daoSession.getRowQRKeywordDao();
            List<RowQRKeyword> keywordListNew = targetDao._queryRowQRCategory_KeywordList(categoryId);
            synchronized (this) {
                if (keywordList == null) {
                    keywordList = keywordListNew;
                }
            }
        }
        return keywordList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetKeywordList() {
        // Nothing is queried here. The next getKeywordList call runs the query and needs a session
        // at that point.
        keywordList = null;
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


    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public long getOrder() {
        return order;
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

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(long order) {
        this.order = order;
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
