/*
 * Holds a report record with a type, reason, extra text, image URL and handled flag. It is an
 * active entity that writes, removes or reloads its row through a DAO bound by attach. The id is a
 * primitive long, so unlike the boxed ids in the other entities it cannot be null and defaults to
 * 0.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowReportBeanDao;

import org.greenrobot.greendao.DaoException;

public class RowReportBean {

    /**
     * Primitive long, so a new RowReportBean() has reportId 0 until it is set.
     */
    private long reportId;
    private int reportType;
    private String reason;
    //辅助字段
    private String extra;
    private String imageUrl;
    private boolean handled;

    /**
     * Argument order matches field order. reason, extra and imageUrl are all Strings, so swapping
     * two of them compiles and puts the values in the wrong fields.
     */
    public RowReportBean(long reportId, int reportType, String reason,
                         String extra, String imageUrl, boolean handled) {
        this.reportId = reportId;
        this.reportType = reportType;
        this.reason = reason;
        this.extra = extra;
        this.imageUrl = imageUrl;
        this.handled = handled;
    }

    public RowReportBean() {
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean getHandled() {
        return this.handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getReportId() {
        return this.reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public int getReportType() {
        return this.reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public String getReason() {
        return this.reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void update() {
        // update, delete and refresh share this guard, and dao is set only by attach with a
        // non-null session.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    private transient DaoSession daoSession;

    /**
     * Called by internal mechanisms, do not call yourself.
     */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getRowReportBeanDao() : null;
    }

    /**
     * Used for active entity operations.
     */
    private transient RowReportBeanDao dao;

    /**
     * Used for active entity operations.
     */
    public void delete() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.delete(this);
    }

    /**
     * Used for active entity operations.
     */
    public void refresh() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites field values with the stored ones, discarding unsaved setter changes.
        dao.refresh(this);
    }
}
