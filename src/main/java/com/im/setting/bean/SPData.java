package com.im.setting.bean;

import im.SharedPreference;

/**
 * One per-user setting as the server keeps it (a shared preference): key, type, the time it was
 * last changed and its value as JSON. Stored locally as JSON under its key.
 */
public class SPData {
    private String key;
    private int type;
    private long updateTime;
    private String data;

    public SPData(String key, int type, long updateTime, String data) {
        this.key = key;
        this.type = type;
        this.updateTime = updateTime;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getData() {
        return data;
    }

    public SharedPreference toSharedPreference() {
        return SharedPreference.newBuilder()
                .setKey(key)
                .setTypeValue(type)
                .setLastUpdated(updateTime)
                .setValue(data == null ? "" : data)
                .build();
    }
}
