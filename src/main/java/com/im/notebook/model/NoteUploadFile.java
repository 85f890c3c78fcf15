/*
 * Holds one note attachment's upload data: its kind, local path and name, remote id and URL, plus
 * upload state, progress, retry count and size. The constructor fills only the identifying fields
 * and the setters track the upload afterwards.
 */
package com.im.notebook.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NoteUploadFile {

    public int getUploadState() {
        return uploadState;
    }

    public String getFileName() {
        return fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getProgress() {
        return progress;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public int getSize() {
        return size;
    }

    public int getFileType() {
        return fileType;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Source-retained marker for the fileType values 1, 2 and 3; it is dropped at compile time and
     * the compiler does not limit fileType to these values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NoteUploadType {
        int IMAGE = 1, VIDEO = 2, FILE = 3;
    }

    @NoteUploadType
    private int fileType;
    private int uploadState;
    private String fileName;
    private String localPath;
    private int progress;
    private int retryCount;
    private String remoteId;
    private String remoteUrl;
    private int size;

    /**
     * fileId is stored as remoteId; uploadState, progress, retryCount and size start at 0.
     */
    public NoteUploadFile(@NoteUploadType int fileType, String localPath, String fileName, String remoteUrl, String fileId) {
        this.fileType = fileType;
        this.localPath = localPath;
        this.fileName = fileName;
        this.remoteUrl = remoteUrl;
        this.remoteId = fileId;
    }

}
