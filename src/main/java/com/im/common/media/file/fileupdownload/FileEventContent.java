/*
 * Carries the state of one file upload or download as it travels through the event bus:
 * identifiers, key and checksum, paths, result and error, plus progress. Producers set fields
 * directly and call setBytesTransferred, while readers call getBytesTransferred or getProgress,
 * either of which flips started to true on first use. The identifyMap, keyed by the constants
 * below, lets handlers tie an event back to its message, dialog and thumbnail flag.
 */
package com.im.common.media.file.fileupdownload;

import android.util.Base64;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileEventContent {
    /**
     * 分发事件时用作ID查找表的key用
     */
    public static final String MSG_UUID_KEY = "FILE_MSG_UUID_KEY";
    /**
     * With MSG_UUID_KEY these index identifyMap; FileUpDownloadDispatcher expects IS_THUMB_KEY to
     * map to a Boolean and builds a message key from the dialog id and uuid entries.
     */
    public static final String IS_THUMB_KEY = "FILE_IS_THUMB_KEY";
    public static final String MSG_FILEID_KEY = "FILE_MSG_FILEID_KEY";
    public static final String MSG_DIALOGID_KEY = "FILE_MSG_DIALOGID_KEY";

    /**
     * Raw map from the sender; the dispatcher reads the message object from it under key_msg.
     */
    public Map dataMap;
    public boolean isPause;
    public String fileURL;
    public int bitmapWidth, bitmapHeight;
    public String fileName;
    public String fileID;
    /**
     * 文件类型
     */
    public int fileType;
    public String fileKey;
    public boolean isNeedEncrypt;
    public String filePath;
    public String fileDecryptPath;
    public long curTotalLength;
    public String speed;// 网络速度
    public boolean isSuccess;// 是否成功
    public String error;// 错误信息
    public String fileMD5;
    /**
     * 文件后缀名
     */
    public String fileExtension;
    /**
     * 可用来区分消息Id
     */
    public Map<String, Object> identifyMap;
    public int errorCode;
    public int sourceType;

    public boolean isActive;
    /**
     * 调用{@link #getBytesTransferred}或{@link #getProgress}方法时置为true
     */
    public AtomicBoolean started = new AtomicBoolean(false);
    /**
     * 本次下载会话传输的数据量
     */
    private volatile long bytesTransferred;
    /**
     * 所属会话id
     */
    public String dialogId;

    /**
     * 缩略图path
     */
    public String thumbPath;
    // 下载或者上传的扩展字段

    public Object extra;

    /**
     * @param fileID          文件id
     * @param fileKey         文件key
     * @param md5Sig          文件md5Sig
     * @param uploadDatalines 文件名
     */
    public FileEventContent(String fileID, byte[] fileKey, byte[] md5Sig, String uploadDatalines, long curTotalLength, Object extra) {
        // Raw key and checksum bytes are stored as Base64 without line breaks; the event starts
        // active, marked for encryption and not yet successful.
        this.fileID = fileID;
        this.fileKey = Base64.encodeToString(fileKey, Base64.NO_WRAP);
        this.fileMD5 = Base64.encodeToString(md5Sig, Base64.NO_WRAP);
        this.fileName = uploadDatalines;
        this.isSuccess = false;
        this.isActive = true;
        this.curTotalLength = curTotalLength;
        this.extra = extra;
        this.isNeedEncrypt = true;
        this.fileType = 12;
    }

    public FileEventContent(Map dataMap, boolean isPause, String fileURL, String fid,
                            int fileType, String fileKey, boolean isNeedEncrypt, String filePath, String fileMD5,
                            Map<String, Object> identifyMap, String fileName, String dialogId) {
        // Delegates with no thumbnail path.
        this(dataMap, isPause, fileURL, fid, fileType, fileKey, isNeedEncrypt, filePath, fileMD5,
                identifyMap, fileName, dialogId, null);
    }

    public FileEventContent(Map dataMap, boolean isPause, String fileURL, String fid,
                            int fileType, String fileKey, boolean isNeedEncrypt, String filePath, String fileMD5,
                            Map<String, Object> identifyMap, String fileName, String dialogId, String thumbPath) {
        this.dataMap = dataMap;
        this.isPause = isPause;
        this.fileURL = fileURL;
        this.fileID = fid;
        this.fileType = fileType;
        this.fileKey = fileKey;
        this.isNeedEncrypt = isNeedEncrypt;
        this.filePath = filePath;
        this.fileMD5 = fileMD5;
        this.identifyMap = identifyMap;
        this.fileName = fileName;
        this.isSuccess = false;
        this.dialogId = dialogId;
        this.thumbPath = thumbPath;
    }

    public void setBytesTransferred(long transferred) {
        this.bytesTransferred = transferred;
    }

    public long getBytesTransferred() {
        // compareAndSet flips started only once, even with concurrent readers.
        started.compareAndSet(false, true);
        return bytesTransferred;
    }

    /**
     * 获取传输进度, 调用时会被认为是已启动
     */
    public float getProgress() {
        float fraction;
        // A zero total yields 0 instead of dividing by zero.
        if (curTotalLength == 0) {
            fraction = 0f;
        } else {
            // Gives a fraction truncated to two decimals: 1234 of 5000 bytes is 24.68, cut to 24,
            // returned as 0.24. It also marks the transfer as started.
            fraction = (int) (getBytesTransferred() * 100.0f / curTotalLength) / 100.0f;
        }
        return fraction;
    }

    @Override
    public String toString() {
        // Reads bytesTransferred directly, so logging never marks the transfer as started.
        return "FileEventContent{" +
                "map=" + dataMap +
                ", isPause=" + isPause +
                ", fileURL='" + fileURL + '\'' +
                ", bitmapWidth=" + bitmapWidth +
                ", bitmapHeight=" + bitmapHeight +
                ", fileName='" + fileName + '\'' +
                ", fileID='" + fileID + '\'' +
                ", fileType=" + fileType +
                ", fileKey='" + fileKey + '\'' +
                ", isNeedEncrypt=" + isNeedEncrypt +
                ", filePath='" + filePath + '\'' +
                ", fileDecrptPath='" + fileDecryptPath + '\'' +
                ", curTotalLength=" + curTotalLength +
                ", speed='" + speed + '\'' +
                ", isSuccess=" + isSuccess +
                ", error='" + error + '\'' +
                ", fileMD5='" + fileMD5 + '\'' +
                ", fileExtension='" + fileExtension + '\'' +
                ", identifyMap=" + identifyMap +
                ", firstFileSoFar=" + bytesTransferred +
                '}';
    }
}
