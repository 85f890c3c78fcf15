/*
 * Serializable holder for the details of one file or folder: display strings for name, path, type,
 * size, ratio, duration and modification time, an optional source name, an optional BaseShow, the
 * DefaultImplMessage it belongs to, and a download flag. The adapter builds one on a long click
 * and passes it to FileDetailDialog, and being Serializable lets it go into a Bundle under
 * BUNDLE_EXTRA.
 */
package com.im.common.media.file.browser;

import com.im.chat.chathistorycontent.bean.BaseShow;
import com.im.chat.message.model.DefaultImplMessage;

import java.io.Serializable;

public class FileInfoDetail implements Serializable {

    /**
     * Key under which an instance is stored in a Bundle, as the adapter's long-click handler does.
     */
    public static final String BUNDLE_EXTRA = "FileInfoDetail";

    /**
     * Stores every argument as given, with no null checks; fileSrcName stays null until
     * setFileSrcName is called.
     */
    public FileInfoDetail(BaseShow baseShow, DefaultImplMessage msg, String fileName, String filePath, String fileType, String fileSize, String fileRatio, String fileDuration, String fileModifyTime) {
        this.baseShow = baseShow;
        this.msg = msg;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.fileRatio = fileRatio;
        this.fileDuration = fileDuration;
        this.fileModifyTime = fileModifyTime;
    }

    /**
     * Size, ratio, duration and modification time are held as preformatted strings, not numbers;
     * the adapter's long click passes an empty size and null for the other three.
     */
    private BaseShow baseShow;
    private DefaultImplMessage msg;
    private String fileName;
    private String filePath;
    private String fileType;
    private String fileSize;
    private String fileRatio;
    private String fileDuration;
    private String fileModifyTime;

    /**
     * Starts false for each new instance and changes only through setDownloading.
     */
    private boolean isDownloading = false;

    /**
     * Same as the other constructor but leaves baseShow null until setBaseShow; the adapter's long
     * click uses this one with a null message.
     */
    public FileInfoDetail(DefaultImplMessage msg, String fileName, String filePath, String fileType, String fileSize, String fileRatio, String fileDuration, String fileModifyTime) {
        this.msg = msg;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileType = fileType;
        this.fileSize = fileSize;
        this.fileRatio = fileRatio;
        this.fileDuration = fileDuration;
        this.fileModifyTime = fileModifyTime;
    }

    /**
     * Neither constructor assigns this, so it is null until setFileSrcName runs.
     */
    private String fileSrcName;


    public BaseShow getBaseShow() {
        return baseShow;
    }

    public String getFileDuration() {
        return fileDuration;
    }

    public String getFileModifyTime() {
        return fileModifyTime;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileRatio() {
        return fileRatio;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileSrcName() {
        return fileSrcName;
    }

    public String getFileType() {
        return fileType;
    }

    public DefaultImplMessage getMsg() {
        return msg;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setBaseShow(BaseShow baseShow) {
        this.baseShow = baseShow;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    // Intentionally ignores the value
    public void setFileDuration(String fileDuration) {
    }

    public void setFileModifyTime(String fileModifyTime) {
        this.fileModifyTime = fileModifyTime;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    // Intentionally ignores the value
    public void setFileRatio(String fileRatio) {
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileSrcName(String fileSrcName) {
        this.fileSrcName = fileSrcName;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setMsg(DefaultImplMessage msg) {
        this.msg = msg;
    }
}
