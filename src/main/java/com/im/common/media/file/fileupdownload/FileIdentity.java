/*
 * Plain holder pairing a numeric dialog id with a file's name and path.
 */
package com.im.common.media.file.fileupdownload;

/**
 * 文件标志信息
 */
public class FileIdentity {
    public long dialogId;
    public String fileName;
    public String filePath;

    public FileIdentity(long dialogId, String fileName, String filePath) {
        this.dialogId = dialogId;
        this.fileName = fileName;
        this.filePath = filePath;
    }

}
