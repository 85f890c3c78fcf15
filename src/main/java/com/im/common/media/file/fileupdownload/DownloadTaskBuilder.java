/*
 * Collects the settings for one download in public fields, set through chainable setters that each
 * return the same builder. The four static factories start from a fresh builder and preset a type
 * code, a task id and some flags. Every other field keeps its Java default (0, false or null)
 * unless the caller sets it afterwards.
 */
package com.im.common.media.file.fileupdownload;

import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;

import java.util.UUID;

public class DownloadTaskBuilder {

    public long length = 0;
    public int type;
    public boolean autoStart;
    public boolean cacheEnabled;
    public boolean wifiOnly;
    public int priority;
    public String fileName;
    /**
     * Written by both setTaskId and setTaskTag, so whichever of the two is called last decides the
     * value.
     */
    public String taskId;
    public byte[] key;
    public boolean silent;
    public FileDownloadListener listener;

    /**
     * Type 6, priority 1 and a fresh random UUID as task id on each call; autoStart and
     * cacheEnabled stay false.
     */
    public static DownloadTaskBuilder createDownload2(long length, String fileName, FileDownloadListener listener) {
        return (new DownloadTaskBuilder()).setLength(length).setFileName(fileName).setType(6).setTaskId(UUID.randomUUID().toString()).setPriority(1).setListener(listener);
    }

    /**
     * Type 5, priority 1 and a fresh random UUID; auto-start comes from the caller and caching
     * stays off.
     */
    public static DownloadTaskBuilder createAutoStartDownload(long length, String fileName, boolean autoStart, FileDownloadListener listener) {
        return (new DownloadTaskBuilder()).setLength(length).setFileName(fileName).setType(5).setTaskId(UUID.randomUUID().toString()).setAutoStart(autoStart).setPriority(1).setListener(listener);
    }

    /**
     * The only factory where the caller supplies both type and task id; caching is always on and
     * priority is set to -1.
     */
    public static DownloadTaskBuilder createCustomDownload2(long length, String fileName, int type, boolean autoStart, boolean wifiOnly, String taskId, FileDownloadListener listener) {
        return (new DownloadTaskBuilder()).setLength(length).setFileName(fileName).setType(type).setCacheEnabled(true).setAutoStart(autoStart).setWifiOnly(wifiOnly).setTaskId(taskId).setPriority(-1).setListener(listener);
    }

    /**
     * Type 14 with the caller's id, auto-start and caching on; priority is never set here and
     * stays 0.
     */
    public static DownloadTaskBuilder createTaggedDownload2(long length, String fileName, String taskId, FileDownloadListener listener) {
        return (new DownloadTaskBuilder()).setLength(length).setFileName(fileName).setType(14).setTaskId(taskId).setAutoStart(true).setCacheEnabled(true).setListener(listener);
    }

    public DownloadTaskBuilder setType(int type) {
        this.type = type;
        return this;
    }

    public DownloadTaskBuilder setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public DownloadTaskBuilder setKey(byte[] key) {
        this.key = key;
        return this;
    }

    public DownloadTaskBuilder setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public DownloadTaskBuilder setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        return this;
    }

    public DownloadTaskBuilder setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public DownloadTaskBuilder setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    public DownloadTaskBuilder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloadTaskBuilder setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public DownloadTaskBuilder setLength(long length) {
        this.length = length;
        return this;
    }

    public DownloadTaskBuilder setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    /**
     * Writes the same field as setTaskId; a tag is simply stored as the task id.
     */
    public DownloadTaskBuilder setTaskTag(String tag) {
        this.taskId = tag;
        return this;
    }
}
