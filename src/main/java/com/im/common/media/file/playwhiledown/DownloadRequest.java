/*
 * Holds the parameters for one download of a chat file: ids, key, name, size, type and requested
 * byte range. PlayWhileDownServer fills it from messages, cached tasks or Range headers.
 */
package com.im.common.media.file.playwhiledown;

import androidx.annotation.NonNull;

public class DownloadRequest {
    String fileId;  //文件ID
    long msgServerId;  //文件关联的消息ID
    String dialogId;
    String displayName; //文件名称
    long totalLength; //文件大小
    String url;
    byte[] aesKey; //文件AES密钥
    long rangeStart;  //Request的开始位置
    long rangeEnd;  //Request的结束位置
    int fileType;

    @NonNull
    @Override
    public String toString() {
        return "fileId:" + fileId + ",fileType:" + fileType + ",url:" + url + ",rangeStart:" + rangeStart;
    }
}
