/*
 * Base for tasks whose run time is tracked: onTaskStart stamps the start time, getRunningTimes
 * reports elapsed wall-clock milliseconds (0 before any start), and subclasses supply cancel, the
 * canceling state, a message and a cost limit.
 */
package com.zenlenix.utils;

public abstract class MonitoredTask {

    abstract String getTaskMessage();
    /**
     * 记录进入时间
     */
    private long startTime;

    public long getRunningTimes() {
        if(startTime <= 0) {
            return 0;
        }
        return System.currentTimeMillis() - startTime;
    }

    public void onTaskStart() {
        this.startTime = System.currentTimeMillis();
    }

    /**
     * 终止任务
     */
    public abstract void cancel();

    /**
     * 是否正在终止的状态
     */
    public abstract boolean isCanceling();

    /**
     * 任务耗时阈值
     */
    abstract long getCostLimit();
}
