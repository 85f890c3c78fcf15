/*
 * Process-wide singleton holding one int status that starts at NONE (-1) and is read or written
 * through plain accessors.
 */
package com.im.status;

/**
 * 用于存储状态
 */
public class StatusHolder {
    public int status = StatusValues.NONE;

    /**
     * volatile lets the double-checked lock in getInstance hand out only a fully constructed
     * instance to other threads.
     */
    private static volatile StatusHolder instance = null;

    public static StatusHolder getInstance() {
        if (instance == null) {
            synchronized (StatusHolder.class) {
                if (instance == null) {
                    instance = new StatusHolder();
                }
            }
        }
        return instance;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public class StatusValues {
        public static final int NONE = -1;
        public static final int ACTIVE = 1;
    }
}
