/*
 * Holds a scheduled reminder with a title, place, remark, times, repeat rules, binary payloads, an
 * item list and a tag. It is an active entity whose update, delete and refresh use a DAO bound by
 * attach. Most fields are public and also have accessors, so direct field writes and setters reach
 * the same storage. items is not part of the constructor, so it must be set through setItems or
 * the field.
 */
package com.zenlenix.database;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowScheduleMsgDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class RowScheduleMsg {

    /**
     * The only private data field and the only boxed number, so it is the one field that can be
     * null.
     */
    private Long scheduleId;

    public String title;      // 定时任务标题
    public String location; // 提醒地点
    public String remark;         // 备注
    public long remindTime;       // 提醒时间（时间戳）

    /**
     * Byte arrays here are held by reference, so later edits to a caller's array show through
     * getPayload and getExtraData.
     */
    public byte[] payload;        // 模块内容
    public boolean enabled;        // 是否启用
    public int priority;          // 优先级
    public int repeatCount;       // 重复次数
    public byte[] extraData;      // 附加数据（扩展字段二进制）
    public long nextRunTime;      // 下次执行时间
    public int repeatType;        // 循环类型
    /**
     * items is not a constructor parameter, so both constructors leave it null.
     */
    public List items;      // 事项列表
    public String tag;            // 标签

    /**
     * Takes every field except items. payload and extraData are both byte arrays and remindTime
     * and nextRunTime are both longs, so swapping either pair still compiles.
     */
    public RowScheduleMsg(Long scheduleId, String title, String location, String remark, long remindTime, byte[] payload, boolean enabled, int priority, int repeatCount, byte[] extraData, long nextRunTime, int repeatType, String tag) {
        this.scheduleId = scheduleId;
        this.title = title;
        this.location = location;
        this.remark = remark;
        this.remindTime = remindTime;
        this.payload = payload;
        this.enabled = enabled;
        this.priority = priority;
        this.repeatCount = repeatCount;
        this.extraData = extraData;
        this.nextRunTime = nextRunTime;
        this.repeatType = repeatType;
        this.tag = tag;
    }

    public void update() {
        // dao is non-null only after attach has run with a non-null session.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.update(this);
    }

    private transient DaoSession daoSession;

    /** Called by internal mechanisms, do not call yourself. */
    public void attach(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getRowScheduleMsgDao() : null;
    }

    /** Used for active entity operations. */
    private transient RowScheduleMsgDao dao;

    /** Used for active entity operations. */
    public void delete() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.delete(this);
    }

    public String getTitle() {
        return this.title;
    }


    public int getRepeatType() {
        return this.repeatType;
    }

    public byte[] getPayload() {
        return this.payload;
    }

    /**
     * getEnabled and isEnabled return the same field, so either form may be used.
     */
    public boolean getEnabled() {
        return this.enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * The raw field is returned as List<Object>, and element types are not checked anywhere here.
     */
    public List<Object> getItems() {
        return this.items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public String getLocation() {
        return this.location;
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    public byte[] getExtraData() {
        return this.extraData;
    }

    public Long getScheduleId() {
        return this.scheduleId;
    }

    public long getNextRunTime() {
        return this.nextRunTime;
    }

    public String getTag() {
        return this.tag;
    }

    public String getRemark() {
        return this.remark;
    }

    public long getRemindTime() {
        return this.remindTime;
    }

    public int getPriority() {
        return this.priority;
    }

    /**
     * Leaves every field at its default: null references, 0 for numbers, false for enabled.
     */
    public RowScheduleMsg() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setExtraData(byte[] extraData) {
        this.extraData = extraData;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setNextRunTime(long nextRunTime) {
        this.nextRunTime = nextRunTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** Used for active entity operations. */
    public void refresh() {
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads stored values into the fields, replacing unsaved changes made through setters or
        // direct field writes.
        dao.refresh(this);
    }

}
