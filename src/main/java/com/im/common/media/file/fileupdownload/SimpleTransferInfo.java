/*
 * Presents an already known file as a DownloadTask built from an id, a file id, a path and a type.
 * Its state is fixed at 4 and never changes. Progress, speed and size report 0; getDataSource,
 * name, md5, save path and mime type report null; isPaused2 and isEncrypted report false.
 */
package com.im.common.media.file.fileupdownload;

import com.zenlenix.database.Attachment;

public class SimpleTransferInfo implements DownloadTask {
    private final String fileId;
    private final String path;
    private final int fileType;
    private final int state;
    private final long id;

    public SimpleTransferInfo(long id, String fileId, String filePath, int fileType) {
        this.id = id;
        this.fileId = fileId;
        this.path = filePath;
        this.fileType = fileType;
        this.state = 4;
    }


    @Override
    public int getState() {
        return state;
    }

    @Override
    public Attachment getDataSource() {
        return null;
    }

    @Override
    public boolean isPaused2() {
        return false;
    }

    @Override
    public String getLocalPath() {
        return path;
    }

    @Override
    public long getTaskId() {
        return id;
    }

    @Override
    public float getSpeed() {
        return 0;
    }

    @Override
    public String getFileId() {
        return fileId;
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public long getFileSize() {
        return 0;
    }

    @Override
    public byte[] getKey() {
        // getKey and getIv return a new empty array on each call rather than null.
        return new byte[0];
    }

    @Override
    public long getProgress() {
        return 0;
    }

    @Override
    public String getSavePath() {
        return null;
    }

    @Override
    public String getFileMd5() {
        return null;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public String getMimeType() {
        return null;
    }

    @Override
    public byte[] getIv() {
        return new byte[0];
    }

    @Override
    public int getType() {
        return fileType;
    }

}
