/*
 * Carries the state of one cached playback download: file id, key, type, title, target length,
 * requested range, and a local path under the user's type directory ending in ".play". It counts
 * downloaded bytes in an AtomicLong, and isBufferReady reports when enough has arrived: either the
 * whole minimum buffer, or one more step of a hundredth of it since the last true answer.
 */
package com.im.common.media.file.playwhiledown;

import com.im.common.media.file.FilePathUtils;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserAccountManager2;

import java.util.concurrent.atomic.AtomicLong;

public class PlayCacheTask {

    public String filePath;
    public long minBuffer;
    public long length;
    public byte[] key;
    public int type;
    public String fileId;
    public long uid;
    public String mimeType;
    public String url;
    public String title;
    public AtomicLong downloaded = new AtomicLong();
    public long lastCheckpoint;
    public long chunkStep;
    public long position = -1;
    public long rangeStart;
    public long rangeEnd;
    private static final long MIN_CHUNK_BYTES = 50;

    public PlayCacheTask(String fileId, byte[] key, int type, String title) {
        this.fileId = fileId;
        this.key = key;
        this.type = type;
        this.title = title;
        this.uid = CurrentUser.getUserId();
        this.filePath = buildUserFilePath(this.type, this.fileId);
    }

    public static String buildFilePath(int type, long uid, String fileId) {
        // The file name is the file id plus ".play", placed in the directory returned for this
        // type and user.
        return FilePathUtils.getOrCreateTypeDir(type, uid) + fileId + ".play";
    }

    public static String buildUserFilePath(int type, String fileId) {
        return buildFilePath(type, UserAccountManager2.getInstance().getUserId4(), fileId);
    }

    public static PlayCacheTask create(DownloadRequest req) {
        PlayCacheTask task = new PlayCacheTask(req.fileId, req.aesKey, req.fileType, req.displayName);
        task.setMimeType(req.url);
        task.setUrl(req.dialogId);
        task.setMinBuffer(req.totalLength);
        task.setTitle(req.displayName);
        task.length = req.msgServerId;
        task.setRange(req.rangeStart, req.rangeEnd);
        return task;
    }

    public void addDownloaded(long downloadedBytes) {
        downloaded.addAndGet(downloadedBytes);
    }

    public boolean isBufferReady() {
        // Either test is enough, and the checkpoint then moves to the current count. With
        // minBuffer 500,000, chunkStep is 5,000: at 3,000 bytes the result is false, at 5,000
        // true, then true again at 10,000.
        if (downloaded.get() >= minBuffer || downloaded.get() - lastCheckpoint >= chunkStep) {
            lastCheckpoint = downloaded.get();
            return true;
        }
        return false;
    }

    public String getUrl() {
        return url;
    }

    public String getFileId() {
        return fileId;
    }

    public byte[] getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public long getMinBuffer() {
        return minBuffer;
    }

    public long getLength() {
        return length;
    }

    public long getDownloaded() {
        return downloaded.get();
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMinBuffer(long minBuffer) {
        this.minBuffer = minBuffer;
        // Integer division, so a buffer under 100 bytes gives a chunkStep of 0 and the step test
        // passes whenever the count is at or above the last checkpoint; a buffer of zero or below
        // leaves chunkStep unchanged.
        if (minBuffer > 0) {
            chunkStep = minBuffer / 100;
        }
    }

    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * Overwrites the count; lastCheckpoint is not adjusted.
     */
    public void setDownloaded(long downloaded) {
        this.downloaded.set(downloaded);
    }

    public void setRange(long rangeStart, long rangeEnd) {
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
