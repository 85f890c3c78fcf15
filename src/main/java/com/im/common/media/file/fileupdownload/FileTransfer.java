/*
 * Declares what a transfer worker needs from one transfer: request details such as method, url,
 * file name and key; hooks for response headers, written data, errors, upload and finish; and
 * state for pause, cancel, retry, offset and multipart part urls.
 */
package com.im.common.media.file.fileupdownload;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import im.file.UploadMultipartFileResp;

import java.util.List;
import java.util.Map;

public interface FileTransfer {
    String getMethod();
    String getFileName2();
    byte[] getKey2();

    boolean onResponseHeaders(int code, Map<String,List<String>> headers);
    long getTaskId();
    boolean writeData(byte[] data, int oldOffset, int size);
    void onDataReceived(byte[] data);
    String getLocalPath();
    void onError(String error,int retryAble);
    void onUploaded(String key, boolean success);
    void onFinish();
    /**
     * Annotated as never null.
     */
    @NonNull
    Pair<Long, Long> getProgressRange();
    boolean isStarted();
    boolean isMultipart();
    int getRetryCount();
    void setPriority(int i);
    String getFileId();
    boolean isCancelled();
    boolean isResumable();
    boolean isPaused();
    void setPaused(boolean paused);

    void reset();
    void setOffset(long offset);
    String getUrl();
    List<UploadMultipartFileResp.PartUrl> getPartUrls();
    void addPartUrl(UploadMultipartFileResp.PartUrl url);
}
