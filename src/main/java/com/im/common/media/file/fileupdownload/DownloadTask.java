/*
 * Read-only view of one download: its attachment, speed, size, byte progress, file id, local and
 * save paths, name, MIME type, MD5, encryption key and IV, task id, and an int state, with six
 * STATE_ constants from -1 to 4 declared alongside.
 */
package com.im.common.media.file.fileupdownload;

import com.zenlenix.database.Attachment;

public interface DownloadTask {

    int STATE_UNKNOWN = -1;
    int STATE_PENDING = 0;
    int STATE_DOWNLOADING = 1;
    int STATE_PAUSED = 2;
    int STATE_COMPLETE = 3;
    int STATE_FAILED = 4;

    Attachment getDataSource();

    float getSpeed();

    long getFileSize();

    byte[] getKey();

    byte[] getIv();

    long getProgress();

    String getFileId();

    boolean isPaused2();

    int getState();

    int getType();

    String getLocalPath();

    String getSavePath();

    String getFileName();

    String getMimeType();

    String getFileMd5();

    boolean isEncrypted();

    long getTaskId();

}
