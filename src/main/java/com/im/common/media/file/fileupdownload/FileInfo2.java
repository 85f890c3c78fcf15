/*
 * Tracks one file transfer (mostly downloading, plus some upload part bookkeeping) and keeps all
 * its persistent data in a single Attachment record. Many record fields are reused for other data:
 * fileName holds the file id, createTime the total size, md5 the temp file path, mimeType the URL,
 * preview the AES key, thumbnail the expected digest, and author a JSON list of part URLs. A
 * transfer engine drives a download through isCancelled (which runs prepareDownload), then
 * onResponseHeaders, then repeated writeData calls, then onFinish. onFinish hands off to
 * moveToFinalPath, which moves the temp file into place, sets status 3 and notifies the listener.
 * getState reconciles the stored status with what is actually on disk, and reportError sets status
 * 4 before reporting a numeric error code.
 */
package com.im.common.media.file.fileupdownload;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import app.util.NetworkUtil;

import com.zenlenix.database.Attachment;
import com.zenlenix.utils.AesUtils;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.media.file.FilePathUtils;
import com.im.main.CurrentUser;
import com.im.setting.dataManager.TrafficStatsManager;

import im.file.UploadMultipartFileResp;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements both DownloadTask and FileTransfer over one Attachment; most interface getters and
 * setters read or write a differently named record field, so when changing one, check which
 * Attachment field it really touches.
 */
public class FileInfo2 implements DownloadTask, FileTransfer {

    public static final byte FLAG_NONE = 0;
    public static final byte FLAG_ONE = 1;
    public static final byte FLAG_TWO = 2;
    private static final String LOG_TAG = "fileManager-fileInfo";
    public static final int IV_LENGTH = 16;

    /**
     * 16 * 1024 * 1024 = 16,777,216 bytes, the same value getMaxPartSize returns as a literal.
     */
    public static final int MAX_PART_SIZE = 16 * 1024 * 1024;
    /**
     * Bytes already written to the temp file, and also the seek offset for the next writeData
     * call; set by prepareDownload, setOffset and setDownloaded, and advanced by writeData and
     * setPriority.
     */
    public final AtomicLong downloadedBytes = new AtomicLong(0L);
    /**
     * sessionId and sessionKey add a "key_id" subfolder to built paths, but only when the key is
     * non-empty and the id is non-zero.
     */
    private long sessionId;
    private String sessionKey;

    /**
     * MD5 over the data seen so far; it is only created in prepareDownload, and writeData and
     * onFinish skip it while it is null.
     */
    private MessageDigest digest;

    /**
     * Temp file resolved through resolveTmpPath; writeData, onFinish, moveToFinalPath and
     * getProgressRange dereference it, so prepareDownload or getState must have set it first.
     */
    private File localFile;
    private FileTransferListener listener;

    /**
     * AES CTR decrypting cipher keyed from the record's preview bytes; prepareDownload advances it
     * over the bytes already on disk so its counter matches the resume offset.
     */
    private Cipher cipher;
    private Attachment attachment;

    /**
     * Path last confirmed to hold the finished file; getSavePath returns it.
     */
    private String validPath;
    /**
     * Temp file length cached by getProgressRange; zero means re-read, and prepareDownload and
     * setStatus (for any status other than 2) reset it.
     */
    private long cachedLength;

    /**
     * Bytes received since the last progress callback.
     */
    private long pendingBytes;

    /**
     * One-way latch set by setFinished(true); while set, updateProgress never reports.
     */
    private boolean silent;
    /**
     * Set by setLocalMode and cleared by markFailed; it selects the first branch of getState and
     * is returned by isEncrypted.
     */
    private boolean isLocal;
    /**
     * Part of the type directory path and the traffic stats key; setGroupId only sets it while it
     * is still zero.
     */
    private long groupId;
    /**
     * isMultipart counts calls in retryCount and compares them against maxRetries.
     */
    private int retryCount;
    private int maxRetries;
    /**
     * paused and cancelled are read and written only through synchronized accessors; note that
     * setPaused writes cancelled.
     */
    private boolean paused;
    private boolean cancelled;
    /**
     * When true, fillRecord stores kind 32 instead of the given type.
     */
    private boolean fixedSize;
    private boolean resumable;
    private boolean compressed;
    /**
     * One-shot flag set by reset and consumed by isStarted.
     */
    private boolean needsRetry;
    /**
     * Gates both the database insert in persistRecord and the listener's onCancel callback, which
     * this class invokes after record changes.
     */
    private boolean notifyEnabled;

    /**
     * -2 means not yet computed; getRetryCount fills it from the attachment kind.
     */
    private int cachedNetworkType = -2;
    private boolean requireWifi;
    /**
     * SystemClock.elapsedRealtime of the last progress callback, used for the one-second throttle.
     */
    private long lastReportTime;

    private ArrayList<UploadMultipartFileResp.PartUrl> partUrls;

    /**
     * Creates a fresh record with the id in both fileName and description and with status and
     * state 0; nothing is persisted.
     */
    FileInfo2(String fileId) {
        attachment = new Attachment();
        attachment.setFileName(fileId);
        attachment.setDescription(fileId);
        attachment.setStatus(0);
        attachment.setState(0);
    }

    /**
     * True only for a non-empty path naming a regular file whose length equals length exactly; an
     * expected length of 0 or less is never valid.
     */
    private boolean isValidFile(String path, long length) {
        boolean isValid = false;
        if (!TextUtils.isEmpty(path) && length > 0L) {
            File file = new File(path);
            if (file.exists() && file.isFile() && file.length() == length) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * A null file is a no-op; it throws when the file has no parent component or when mkdirs
     * cannot create the missing parent directories.
     */
    private void ensureParentDir(File file) throws Exception {
        if (file != null) {
            if (file.getParentFile() == null) throw new Exception("file parent is null" + file.getAbsolutePath());
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    throw new Exception("can not create dirs! " + file.getAbsolutePath());
                }
            }
        }
    }

    private void ensureLocalDir() throws Exception {
        ensureParentDir(localFile);
    }

    /**
     * Returns true only when a new file was created; it returns false both on failure and when the
     * file already exists, which moveToFinalPath relies on to pick a numbered name.
     */
    private boolean createTmpFile(File tmpFile) {
        try {
            ensureParentDir(tmpFile);
            return tmpFile.createNewFile();
        } catch (Exception e) {
            LogUtils.error(LOG_TAG, "FileInfo->getTmpDownloadPath: " + e.getMessage());
        }
        return false;
    }

    @Override
    public String getFileId() {
        return attachment.getFileName();
    }

    /**
     * With a tag, session key and session id, for example key "k", id 7 and tag "a.jpg", the
     * result is typeDir + "k_7" + separator + "a.jpg". Otherwise it is typeDir + fileName + the
     * tag's extension, so fileName "f1" with tag "a.jpg" gives typeDir + "f1.jpg".
     */
    private String buildDefaultPath() {
        if (!TextUtils.isEmpty(attachment.getTag()) && !TextUtils.isEmpty(sessionKey) && sessionId != 0L) {
            return FilePathUtils.getOrCreateTypeDir(attachment.getKind(), groupId) +
                    sessionKey +
                    "_" +
                    sessionId +
                    File.separator +
                    attachment.getTag();
        } else {
            return FilePathUtils.getOrCreateTypeDir(attachment.getKind(), groupId) +
                    attachment.getFileName() +
                    getFileExtension(attachment.getTag());
        }
    }

    /**
     * Same session subfolder rule as buildDefaultPath, but it appends the caller's suffix and does
     * not require a tag.
     */
    private String buildPathFor(String suffix) {
        if (!TextUtils.isEmpty(sessionKey) && sessionId != 0L) {
            return FilePathUtils.getOrCreateTypeDir(attachment.getKind(), groupId) +
                    sessionKey +
                    "_" +
                    sessionId +
                    File.separator +
                    suffix;
        } else {
            return FilePathUtils.getOrCreateTypeDir(attachment.getKind(), groupId) +
                    suffix;
        }
    }

    /**
     * Mode "rw" creates the file if it is missing; callers must close the returned handle.
     */
    private RandomAccessFile openRandomAccessFile() throws Exception {
        ensureLocalDir();
        return new RandomAccessFile(localFile, "rw");
    }

    /**
     * Returns the text from the last dot onward, including the dot, so "a.tar.gz" gives ".gz";
     * null, empty or dotless names give "".
     */
    private String getFileExtension(String fileName) {
        String extension = "";
        if (!TextUtils.isEmpty(fileName)) {
            int dotIndex = fileName.lastIndexOf(".");
            if (dotIndex != -1) {
                extension = fileName.substring(dotIndex);
            }
        }
        return extension;
    }

    /**
     * The temp path is stored in the record's md5 field and reused while its file exists. It makes
     * up to five attempts: a missing path is generated beside the parent of the local path, or in
     * the type directory, as fileId + a random UUID hash + ".tmp", and is then created. A failed
     * attempt clears the field so the next one generates a new name; after five failures the
     * method returns an empty string.
     */
    private String resolveTmpPath() {
        int attempt = 0;
        String md5 = attachment.getMd5();
        while (attempt < 5) {
            if (TextUtils.isEmpty(md5)) {
                if (TextUtils.isEmpty(attachment.getLocalPath())) {
                    md5 = buildPathFor(attachment.getFileName() + UUID.randomUUID().hashCode() + ".tmp");
                } else {
                    md5 = new File(attachment.getLocalPath()).getParent() + File.separator + attachment.getFileName() + UUID.randomUUID().hashCode() + ".tmp";
                }
                attachment.setMd5(md5);
            }
            File tmpFile = new File(md5);
            if (tmpFile.exists() && tmpFile.isFile()) {
                break;
            } else {
                if (createTmpFile(tmpFile)) {
                    break;
                } else {
                    attachment.setMd5(null);
                }
            }
            md5 = "";
            attempt++;
        }
        return md5;
    }

    /**
     * Returns true when the download should continue from downloadedBytes, and false when the file
     * was finished here or an error was reported. With an expected size of 1000: a 1200-byte temp
     * file is truncated and the download restarts at 0, a 1000-byte file goes straight to
     * moveToFinalPath, and a 400-byte file resumes at 400.
     */
    private boolean prepareDownload() {
        try {
            cachedLength = 0L;
            initLocalFile();
            long localSize = localFile.length();
            if (getFileSize() > 0L) {
                if (localSize > getFileSize()) {
                    RandomAccessFile raf = null;
                    try {
                        raf = openRandomAccessFile();
                        // Truncation errors are swallowed, and the offset is reset to 0 either
                        // way.
                        raf.setLength(0L);
                    } catch (Exception ignored) {
                    } finally {
                        if (raf != null) {
                            raf.close();
                        }
                    }
                    downloadedBytes.set(0L);
                    localSize = 0L;
                } else if (localSize == getFileSize()) {
                    moveToFinalPath();
                    return false;
                }
            }
            downloadedBytes.set(localSize);
            boolean useMd5 = needsMd5();
            boolean useCipher = hasEncryption();
            if (useMd5) {
                if (digest == null) {
                    digest = MessageDigest.getInstance("MD5");
                } else {
                    digest.reset();
                }
            }
            // Any earlier cipher is finished and dropped so the replay below starts from counter
            // zero.
            if (useCipher) {
                if (cipher != null) {
                    cipher.doFinal();
                    cipher = null;
                }
                try {
                    cipher = AesUtils.getCtrDecryptCipher(attachment.getPreview());
                } catch (Exception ignored) {
                    // A key that cannot be turned into a cipher is reported as error 18.
                    reportError(18);
                    return false;
                }
            }
            if (localSize > 0L) {
                // Replay the already downloaded bytes so digest and cipher continue from the current offset
                RandomAccessFile raf = null;
                try {
                    raf = openRandomAccessFile();
                    byte[] buffer = new byte[32768];
                    int bytesRead = 0;
                    while ((bytesRead = raf.read(buffer, 0, 32768)) > 0) {
                        if (useMd5) {
                            digest.update(buffer, 0, bytesRead);
                        }
                        if (useCipher) {
                            // In CTR mode the keystream depends only on position, so updating with
                            // the on-disk bytes advances the counter to localSize regardless of
                            // their content; the output is discarded.
                            cipher.update(buffer, 0, bytesRead);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error(LOG_TAG + "--", "FileInfo->initParams: " + e.getMessage());
                    reportError(17);
                    return false;
                } finally {
                    if (raf != null) {
                        raf.close();
                    }
                }
                if (attachment.getCreateTime() > 0L && attachment.getCreateTime() == localSize) {
                    if (useMd5) {
                        if (Arrays.equals(attachment.getThumbnail(), digest.digest())) {
                            moveToFinalPath();
                        } else {
                            reportError(6);
                        }
                    } else {
                        moveToFinalPath();
                    }
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } catch (Exception e) {
            LogUtils.error(LOG_TAG + "--", "FileInfo->initParams: " + e.getMessage());
            // Any other failure while preparing is reported as error 12.
            reportError(12);
        }
        return false;
    }

    private void initLocalFile() throws Exception {
        localFile = new File(resolveTmpPath());
        ensureLocalDir();
    }

    /**
     * Inverse of toRecord: author holds a JSON array of Base64 NO_WRAP (flag 2) protobuf PartUrl
     * blobs. Malformed JSON or protobuf discards the whole list and leaves partUrls null, and an
     * empty author leaves partUrls untouched.
     */
    private void restorePartUrls() {
        JSONArray parser;
        String raw = attachment.getAuthor();
        if (!TextUtils.isEmpty(raw)) {
            partUrls = new ArrayList<>();
            try {
                parser = new JSONArray(raw);
                for (int i = 0; i < parser.length(); i++) {
                    String str = parser.getString(i);
                    partUrls.add(UploadMultipartFileResp.PartUrl.parseFrom(Base64.decode(str, 2)));
                }
            } catch (JSONException e) {
                partUrls = null;
            } catch (InvalidProtocolBufferException e) {
                partUrls = null;
            }
        }
    }

    /**
     * A null record id means the record has not been stored yet; records with notifications
     * disabled are never inserted.
     */
    private void persistRecord() {
        if (notifyEnabled && attachment.getRecordId() == null) {
            AttachmentDbUtils.insertAttachment(attachment);
        }
    }

    /**
     * Decryption is enabled exactly when the record's preview key bytes are present.
     */
    private boolean hasEncryption() {
        return attachment.getPreview() != null;
    }

    private boolean needsMd5() {
        return false;
    }

    /**
     * setStatus(4) may itself fire onCancel before the listener receives notifyError with the
     * code.
     */
    private void reportError(int errorCode) {
        setStatus(4);
        if (listener != null) {
            listener.notifyError(getFileId(), errorCode);
        }
    }

    /**
     * Reports only while status is 2, the listener is set and silent is off. It reports when a
     * second has passed, or when pending bytes truncate to over 1 percent of the total. With a
     * 1,000,000-byte total, 20,000 pending gives 2 and reports, while 15,000 gives 1 and waits.
     * With a total of 0, any positive pending amount divides to infinity, which casts to
     * Integer.MAX_VALUE and reports.
     */
    private void updateProgress(String fileId, long delta) {
        pendingBytes += delta;
        if (!silent && listener != null && !isNotComplete()) {
            long now = SystemClock.elapsedRealtime();
            if (now - lastReportTime >= 1000L || (int) (pendingBytes * 100.0F / attachment.getCreateTime()) > 1) {
                listener.onProgress(fileId, attachment.getCreateTime(), downloadedBytes.get(), pendingBytes);
                pendingBytes = 0L;
                lastReportTime = now;
            }
        }
    }

    /**
     * Chooses the final path and moves the temp file there. If the path is a directory, the file
     * goes inside it as fileId + tag extension. An existing target is deleted only when the path
     * contains the package marker string. Otherwise the method tries up to 100 names, the plain
     * one and then "name(1).ext" through "name(99).ext", recording each choice as the local path.
     * If all 100 fail, it reports error 17.
     */
    private void moveToFinalPath() {
        String finalPath = resolveLocalPath();
        File defaultFile = new File(finalPath);
        // Existing files are only removed when they lie inside the app's own storage
        if (defaultFile.exists() && defaultFile.isFile()) {
            if (finalPath.contains("com.example.im")) {
                defaultFile.delete();
            }
        }
        File finalFile;
        if (defaultFile.exists() && defaultFile.isDirectory()) {
            finalFile = new File(finalPath, getFileId() + getFileExtension(attachment.getTag()));
            attachment.setLocalPath(finalFile.getAbsolutePath());
            if (finalFile.exists() && finalFile.isFile()) {
                if (finalPath.contains("com.example.im")) {
                    finalFile.delete();
                }
            }
        } else {
            finalFile = defaultFile;
        }
        int copyAttempt = 0;
        String baseName = finalFile.getName().replace(getFileExtension(finalFile.getName()), "");
        String extension = getFileExtension(finalFile.getName());
        while (copyAttempt < 100 && !createTmpFile(finalFile)) {
            if (copyAttempt == 99) {
                reportError(17);
                return;
            }
            copyAttempt++;
            String numberedName = baseName + "(" + copyAttempt + ")" + extension;
            finalFile = new File(finalFile.getParentFile(), numberedName);
            attachment.setLocalPath(finalFile.getAbsolutePath());
        }
        // renameTo can fail, for example across mount points, so it falls back to a byte copy.
        boolean success = localFile.renameTo(finalFile);
        if (!success) {
            success = AppFileUtils.copyFile(localFile.getAbsolutePath(), finalFile.getAbsolutePath());
        }
        if (success) {
            // After a successful copy the temp file still exists and is deleted here; after a
            // rename it is already gone.
            if (localFile != null && localFile.exists()) {
                localFile.delete();
            }
            // resolveLocalPath now returns any numbered name chosen above, because the loop stored
            // it in the record.
            validPath = resolveLocalPath();
            setStatus(3);
            LogUtils.debug(LOG_TAG + "--", "onDownloadSuccess: " + attachment.getFileName());
            if (listener != null) {
                listener.notifySuccess(attachment.getFileName());
            }
        } else {
            LogUtils.error(LOG_TAG + "--", "onDownloadSuccess: copy error form " + localFile.getAbsoluteFile() + " to " + finalFile.getAbsoluteFile());
            reportError(17);
        }
    }

    /**
     * Runs only while the size is still unknown. A ranged response carries only the remaining
     * bytes, so the total is the bytes on disk plus Content-Length: 400 on disk plus 600 gives
     * 1000.
     */
    private void onContentLength(long contentLength) {
        LogUtils.debug(LOG_TAG + "--", "onGetFileSize: " + attachment.getFileName() + "--" + contentLength);
        if (attachment.getCreateTime() == 0L) {
            attachment.setCreateTime(getProgressRange().first + contentLength);
            if (notifyEnabled && listener != null) {
                listener.onCancel(attachment.getFileName());
            }
        }
    }

    /**
     * Clears the URL, which is kept in mimeType, so getUrl returns null afterwards.
     */
    private void onUrlExpired() {
        LogUtils.debug(LOG_TAG + "--", "onUrlExpired: " + attachment.getFileName());
        attachment.setMimeType(null);
    }

    /**
     * If doFinal throws, the error is only logged and the cipher stays set.
     */
    private void finalizeCipher() {
        if (cipher != null) {
            try {
                cipher.doFinal();
                cipher = null;
            } catch (Exception e) {
                LogUtils.error(LOG_TAG + "--", "FileInfo->onFinish: " + e.getMessage());
            }
        }
    }

    private void resetDigest() {
        if (digest != null) {
            digest.reset();
        }
    }

    /**
     * Stores type in the record's retryCount field and state 4; because notifyEnabled is true,
     * persistRecord inserts the record immediately.
     */
    FileInfo2(String fileId, int type) {
        notifyEnabled = true;
        if (attachment == null) {
            attachment = new Attachment();
        }
        attachment.setFileName(fileId);
        attachment.setRetryCount(type);
        attachment.setState(4);
        persistRecord();
    }

    /**
     * Rebuilds a task from a stored record. Progress resumes from the current temp file length,
     * and a record stored with status 2 gets state 1.
     */
    FileInfo2(Attachment record, boolean notify) {
        attachment = record;
        restorePartUrls();
        notifyEnabled = notify;
        String tmpPath = attachment.getMd5();
        if (!TextUtils.isEmpty(tmpPath)) {
            File tmpFile = new File(tmpPath);
            if (tmpFile.exists()) {
                setDownloaded(tmpFile.length());
            }
        }
        if (attachment.getStatus() == 2) {
            attachment.setState(1);
        }
    }

    /**
     * getIv returns the thumbnail bytes, while getKey and getKey2 return the preview bytes used
     * for decryption.
     */
    @Override
    public byte[] getIv() {
        return attachment.getThumbnail();
    }

    @Override
    public String getFileName() {
        return attachment.getTag();
    }

    @Override
    public String getFileName2() {
        return attachment.getUrl();
    }

    @Override
    public long getFileSize() {
        return attachment.getCreateTime();
    }

    @Override
    public byte[] getKey() {
        return attachment.getPreview();
    }

    @Override
    public String getMethod() {
        return attachment.getTitle();
    }

    @Override
    public String getFileMd5() {
        int errorCode = attachment.getRetryCount();
        return FileError.getErrorMessage(errorCode);
    }

    @Override
    public byte[] getKey2() {
        return attachment.getPreview();
    }

    int getMaxPartSize() {
        return 16 * 1024 * 1024;
    }

    public byte[] getThumbnail() {
        return attachment.getThumbnail();
    }

    @Override
    public String getMimeType() {
        if (3 == getState()) {
            return resolveLocalPath();
        } else {
            return resolveTmpPath();
        }
    }

    @Override
    public String getLocalPath() {
        return attachment.getDescription();
    }

    void setDownloaded(long value) {
        downloadedBytes.set(value);
    }

    String buildAndSetPath() {
        attachment.setLocalPath(buildDefaultPath());
        return attachment.getLocalPath();
    }

    /**
     * Builds the default path on first use and stores it in the record, so later changes to
     * session, group or tag no longer affect it.
     */
    String resolveLocalPath() {
        if (TextUtils.isEmpty(attachment.getLocalPath())) {
            return buildAndSetPath();
        } else {
            return attachment.getLocalPath();
        }
    }

    /**
     * Stores into thumbnail, the field getIv, getThumbnail and the digest checks read; setIv
     * stores into preview, the decryption key field.
     */
    public void setKey(byte[] value) {
        attachment.setThumbnail(value);
    }

    void setIv(byte[] value) {
        attachment.setPreview(value);
    }

    void setFileSize(long size) {
        attachment.setCreateTime(size);
    }

    /**
     * Applies only to records not yet stored. localPath becomes the file id, path becomes the tag
     * and name becomes the local path. The kind and a non-empty tag are set before
     * resolveLocalPath, because the default path is built from them. When path is empty, the tag
     * falls back to the file name of the resolved local path.
     */
    public void fillRecord(long taskId, String original, String localPath, String path, String name, byte[] key, byte[] iv, int type, boolean visibleWhenParent, boolean isSet) {
        if (attachment.getRecordId() == null) {
            attachment.setFileName(localPath);
            attachment.setThumbnail(key);
            attachment.setPreview(iv);
            int resolvedType = fixedSize ? 32 : type;
            attachment.setKind(resolvedType);
            if (!TextUtils.isEmpty(path)) {
                attachment.setTag(path);
            }
            attachment.setLocalPath(TextUtils.isEmpty(name) ? resolveLocalPath() : name);
            if (TextUtils.isEmpty(path)) {
                attachment.setTag(new File(attachment.getLocalPath()).getName());
            }
            requireWifi = isSet;
            notifyEnabled = visibleWhenParent;
            persistRecord();
        }
    }

    public void setFixedSize(boolean value) {
        fixedSize = value;
    }

    public void setCompleteFlag(boolean value) {
        if (attachment.getVisible() != value) {
            attachment.setVisible(value);
        }
    }

    synchronized void setPaused2(boolean value) {
        paused = value;
    }

    /**
     * One-way: passing false never clears silent.
     */
    void setFinished(boolean value) {
        if (!silent) {
            if (value) {
                silent = true;
            }
        }
    }

    /**
     * Can only clear requireWifi; fillRecord is the only place that sets it to true.
     */
    void setRequireWifi(boolean value) {
        if (requireWifi) {
            if (!value) {
                requireWifi = false;
            }
        }
    }

    public void setResumable(boolean value) {
        resumable = value;
    }

    public void setCompressed(boolean value) {
        compressed = value;
    }

    /**
     * The first non-zero value wins; if it is still zero afterwards, the current user id is used.
     */
    void setGroupId(long value) {
        if (groupId == 0L) {
            groupId = value;
        }
        if (groupId == 0L) {
            groupId = CurrentUser.getUserId();
        }
    }

    public void setMaxRetries(int value) {
        maxRetries = value;
    }

    /**
     * Stores a copy of the list; a null list is ignored and triggers no notification.
     */
    void setPartUrls(List<UploadMultipartFileResp.PartUrl> partUrls) {
        if (partUrls != null) {
            this.partUrls = new ArrayList<>(partUrls);
            if (notifyEnabled && listener != null) {
                listener.onCancel(attachment.getDescription());
            }
        }
    }

    public void setSession(String key, long value) {
        sessionId = value;
        sessionKey = key;
    }

    void setListener(FileTransferListener listener) {
        this.listener = listener;
    }

    /**
     * cachedLength is reset for any status other than 2, even when the status is unchanged; the
     * listener is notified only on an actual change.
     */
    synchronized void setStatus(int fileStatus) {
        if (fileStatus != 2) {
            cachedLength = 0L;
        }
        if (attachment.getStatus() == fileStatus) {
            return;
        }
        attachment.setStatus(fileStatus);
        if (notifyEnabled && listener != null) {
            listener.onCancel(attachment.getFileName());
        }
    }

    void setFileName(String value) {
        attachment.setTag(value);
    }

    public void setTaskFlag(int value) {
        attachment.setKind(value);
    }

    public void setExtra(String value) {
        attachment.setTitle(value);
    }

    /**
     * Order matters: group id, session and fixedSize must be set before fillRecord, whose
     * resolveLocalPath builds the default path from them. Note that config.localPath becomes the
     * session key and config.fileSize the session id.
     */
    public void applyConfig(FileTransferTask config) {
        resumable = config.resumable;
        setGroupId(config.taskId);
        setSession(config.localPath, config.fileSize);
        setFixedSize(config.secret);
        setRequireWifi(config.multipart);
        setFinished(config.original);
        maxRetries = config.position;
        fillRecord(config.taskId, config.localPath, config.fileName, config.url, config.md5, config.encryptedKey, config.aesKey, config.type, config.upload, config.multipart);
    }

    void setUrl(String url) {
        attachment.setMimeType(url);
        if (notifyEnabled && listener != null) {
            listener.onCancel(attachment.getFileName());
        }
    }

    /**
     * The URL is cleared only when clearLocal is false; true leaves it unchanged.
     */
    void clearUrl(boolean clearLocal) {
        if (!clearLocal) {
            attachment.setMimeType(null);
        }
    }

    /**
     * Serialises partUrls into author as a JSON array of Base64 NO_WRAP protobuf bytes, the format
     * restorePartUrls reads back. A null or empty list leaves the previous author value in place.
     * It also stamps expireTime with the current wall-clock milliseconds.
     */
    Attachment toRecord() {
        ArrayList<UploadMultipartFileResp.PartUrl> list = partUrls;
        if (list != null && list.size() > 0) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < partUrls.size(); i++) {
                array.put(Base64.encodeToString(partUrls.get(i).toByteArray(), 2));
            }
            attachment.setAuthor(array.toString());
        }
        attachment.setExpireTime(System.currentTimeMillis());
        return attachment;
    }

    /**
     * Returns true only when a different, already stored path is replaced; the first assignment
     * and an unchanged path return false. In both assigning branches, a missing tag is filled with
     * the new path's file name.
     */
    boolean updateValidPath(String newPath) {
        if (TextUtils.isEmpty(newPath)) {
            return false;
        }
        if (TextUtils.isEmpty(attachment.getLocalPath())) {
            validPath = newPath;
            attachment.setLocalPath(newPath);
            if (TextUtils.isEmpty(attachment.getTag())) {
                attachment.setTag(new File(newPath).getName());
            }
            return false;
        } else if (!TextUtils.equals(newPath, attachment.getLocalPath())) {
            validPath = newPath;
            attachment.setLocalPath(newPath);
            if (TextUtils.isEmpty(attachment.getTag())) {
                attachment.setTag(new File(newPath).getName());
            }
            return true;
        } else {
            return false;
        }
    }

    @NonNull
    @Override
    public Pair<Long, Long> getProgressRange() {
        if (cachedLength == 0L) {
            cachedLength = localFile.length();
        }
        return new Pair<>(cachedLength, attachment.getCreateTime());
    }

    void setFileIdentifier(String value) {
        attachment.setFileName(value);
    }

    public void resetRetry() {
        retryCount = 0;
    }

    void setPriority2(int value) {
        attachment.setRetryCount(value);
    }


    @Override
    public long getTaskId() {
        return groupId;
    }

    /**
     * Sets up a task for an existing local file, stored as the url, with local mode on. When the
     * file exists, the size and tag are taken from it. When autoStart is set, a given key or a
     * fresh random 16-byte value goes into preview, the field hasEncryption and getKey read. The
     * retry counter restarts and the retry limit comes from builder.priority.
     */
    void initFromTask(DownloadTaskBuilder builder) {
        resumable = builder.silent;
        setGroupId(builder.length);
        setFixedSize(builder.wifiOnly);
        setLocalMode(true);
        if (attachment.getRecordId() == null) {
            attachment.setDescription(builder.taskId);
            attachment.setUrl(builder.fileName);
            validPath = builder.fileName;
            File file = new File(builder.fileName);
            if (file.exists() && file.isFile()) {
                attachment.setCreateTime(file.length());
                attachment.setTag(file.getName());
            }
            attachment.setKind(builder.type);
            if (builder.autoStart) {
                if (builder.key == null) {
                    byte[] iv = new byte[16];
                    new SecureRandom().nextBytes(iv);
                    attachment.setPreview(iv);
                } else {
                    attachment.setPreview(builder.key);
                }
            }
            notifyEnabled = builder.cacheEnabled;
            persistRecord();
        }
        retryCount = 0;
        maxRetries = builder.priority;
    }

    @Override
    public boolean onResponseHeaders(int code, Map<String, List<String>> headers) {
        // A 2xx response may carry Content-Length under any letter case. If it is missing, the
        // size stays unknown, and a non-numeric value makes parseLong throw.
        if (code >= 200 && code < 300) {
            List<String> contentLength = null;
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Content-Length")) {
                    contentLength = entry.getValue();
                    break;
                }
            }
            if (contentLength != null && !contentLength.isEmpty()) {
                onContentLength(Long.parseLong(contentLength.get(0)));
            }
            return true;
        }
        // 416 Range Not Satisfiable means the requested offset is at or past the end, so the temp
        // file is treated as complete and finalised.
        if (code == 416) {
            moveToFinalPath();
            return false;
        }
        if (code == 404) {
            // 404 becomes error 16 through onError, which also releases the cipher and digest.
            onError(attachment.getFileName(), 16);
            return false;
        }
        // Any other non-2xx code, such as 403 or 5xx, clears the stored URL; only 2xx returns
        // true.
        onUrlExpired();
        return false;
    }

    @Override
    public long getProgress() {
        return downloadedBytes.get();
    }

    @Override
    public String getUrl() {
        return attachment.getMimeType();
    }

    @Override
    public float getSpeed() {
        // Despite the name, this is the fraction done, for example 250 / 1000 = 0.25, or 0 while
        // the size is unknown.
        return attachment.getCreateTime() <= 0L ? 0.0F : (downloadedBytes.get() * 1.0F / attachment.getCreateTime());
    }

    @Override
    public String getSavePath() {
        // Called only for its side effect of refreshing validPath and the status.
        getState();
        return validPath;
    }

    public boolean isSetFlag() {
        return attachment.getVisible();
    }

    @Override
    public boolean isPaused2() {
        return compressed;
    }

    /**
     * Sets state 1 and drops the part URLs both in memory and in the record's author field.
     */
    void markAsReady() {
        attachment.setState(1);
        partUrls = null;
        attachment.setAuthor(null);
        if (notifyEnabled && listener != null) {
            listener.onCancel(attachment.getDescription());
        }
    }

    @Override
    public boolean isResumable() {
        return resumable;
    }

    @Override
    public boolean isCancelled() {
        return prepareDownload();
    }

    @Override
    public synchronized void setPaused(boolean value) {
        cancelled = value;
    }

    @Override
    public boolean isPaused() {
        // True for every status except 2.
        return isNotComplete();
    }

    /**
     * Returns true once after reset and then false until the next reset.
     */
    @Override
    public boolean isStarted() {
        if (needsRetry) {
            needsRetry = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean isEncrypted() {
        return isLocal;
    }

    /**
     * Sets status 3 and state 2, leaves local mode, and clears the url field only when
     * clearPersisted is true.
     */
    void markFailed(boolean clearPersisted) {
        attachment.setStatus(3);
        attachment.setState(2);
        isLocal = false;
        if (clearPersisted) {
            attachment.setUrl(null);
        }
        if (notifyEnabled && listener != null) {
            listener.onCancel(attachment.getDescription());
        }
    }

    /**
     * Removes the given part from partUrls, then notifies.
     */
    @Override
    public void addPartUrl(UploadMultipartFileResp.PartUrl partUrl) {
        partUrls.remove(partUrl);
        if (notifyEnabled && listener != null) {
            listener.onCancel(attachment.getDescription());
        }
    }

    boolean isCompleteStatus() {
        return attachment.getState() == 2;
    }

    boolean isDownloading() {
        return attachment.getState() == 1;
    }

    boolean isNotStarted() {
        return attachment.getState() == 0;
    }

    boolean hasPartUrls() {
        ArrayList<UploadMultipartFileResp.PartUrl> list = partUrls;
        return list != null && list.size() > 0;
    }

    boolean isWifiOnlyFlag() {
        return requireWifi;
    }

    int getDirectory() {
        return attachment.getKind();
    }

    void setLocalMode(boolean value) {
        isLocal = value;
    }

    @Override
    public int getType() {
        return attachment.getRetryCount();
    }

    synchronized boolean isNotComplete() {
        return 2 != attachment.getStatus();
    }

    public void onStart() {
    }

    Long getExpiry() {
        return attachment.getRecordId();
    }

    void resetAll() {
        attachment.setStatus(0);
        partUrls = null;
        downloadedBytes.set(0L);
        if (notifyEnabled && listener != null) {
            listener.onCancel(attachment.getDescription());
        }
    }

    /**
     * A maxRetries of -1 always returns true, and 0 or other negative values always return false.
     * A positive limit counts calls: with maxRetries 3, the calls return false, false, false and
     * then true.
     */
    @Override
    public boolean isMultipart() {
        if (maxRetries == -1) {
            return true;
        } else if (maxRetries <= 0) {
            return false;
        } else {
            retryCount++;
            return retryCount > maxRetries;
        }
    }

    /**
     * Status 3 is kept and any other status becomes 1; the transfer is then cancelled in
     * NettyFileManager by id and the retry count is reset.
     */
    void resumeTask() {
        if (attachment.getStatus() != 3) {
            setStatus(1);
        }
        NettyFileManager.getInstance().cancelFile(getFileId());
        resetRetry();
    }

    @Override
    public void onUploaded(String fileId, boolean success) {
        if (listener != null) {
            listener.onFinished(fileId, success);
        }
    }

    /**
     * Codes 9 and 10 restart the transfer, dropping the parts, setting status 0 and reporting
     * onFinished(true). Any other code releases the cipher and digest first so a later
     * prepareDownload rebuilds them.
     */
    @Override
    public void onError(String fileId, int code) {
        if (code != 9 && code != 10) {
            finalizeCipher();
            resetDigest();
            if (listener != null) {
                listener.notifyError(fileId, code);
            }
        } else {
            partUrls = null;
            attachment.setStatus(0);
            if (listener != null) {
                listener.onFinished(fileId, true);
            }
        }
    }

    @Override
    public List<UploadMultipartFileResp.PartUrl> getPartUrls() {
        return partUrls;
    }

    /**
     * Advances the byte count by value and reports progress under the description id.
     */
    @Override
    public void setPriority(int value) {
        downloadedBytes.getAndAdd((long) value);
        updateProgress(attachment.getDescription(), (long) value);
    }

    @Override
    public Attachment getDataSource() {
        return attachment;
    }

    @Override
    public int getRetryCount() {
        // Resolved lazily from the attachment kind
        if (cachedNetworkType == -2) {
            // If toTrafficIndex itself returns -2, the value is recomputed on every call.
            cachedNetworkType = TrafficStatsManager.toTrafficIndex(attachment.getKind());
        }
        return cachedNetworkType;
    }

    @Override
    public boolean writeData(byte[] buffer, int offset, int length) {
        TrafficStatsManager.getInstance().addReceivedBytes(groupId, NetworkUtil.getWifiState(), getRetryCount(), (long) length);
        // If the temp file vanished after progress was made, prepareDownload restarts from what is
        // on disk, the listener gets onFinished(false), and the chunk is rejected.
        if ((!localFile.exists() || !localFile.isFile()) && downloadedBytes.get() > 0L) {
            if (prepareDownload() && listener != null) {
                listener.onFinished(attachment.getFileName(), false);
            }
            return false;
        } else {
            RandomAccessFile raf = null;
            boolean success = false;
            MessageDigest currentDigest = digest;
            if (currentDigest != null) {
                currentDigest.update(buffer, offset, length);
            }
            try {
                raf = openRandomAccessFile();
                // Writes at the current byte count, so chunks must arrive in order; the counter
                // advances only after a successful write.
                raf.seek(downloadedBytes.get());
                Cipher currentCipher = cipher;
                if (currentCipher != null) {
                    raf.write(currentCipher.update(buffer, offset, length));
                } else {
                    raf.write(buffer, offset, length);
                }
                success = true;
            } catch (Exception e) {
                // On a write failure, prepareDownload re-syncs the offset, digest and cipher from
                // the disk contents before the caller retries.
                if (prepareDownload()) {
                    if (listener != null) {
                        listener.onFinished(attachment.getFileName(), false);
                    }
                }
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (success) {
                downloadedBytes.getAndAdd((long) length);
                updateProgress(attachment.getFileName(), (long) length);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void onFinish() {
        LogUtils.debug(LOG_TAG + "--", "onFinish: " + attachment.getFileName());
        // Read as (exists && isFile) || nothing downloaded: a present temp file, or no progress at
        // all, is treated as finished. With a digest, a mismatch against the thumbnail bytes
        // reports error 6.
        if (localFile.exists() && localFile.isFile() || downloadedBytes.get() <= 0L) {
            MessageDigest currentDigest = digest;
            if (currentDigest != null) {
                byte[] md5 = currentDigest.digest();
                resetDigest();
                if (!Arrays.equals(md5, attachment.getThumbnail())) {
                    LogUtils.debug(LOG_TAG + "--", "onfinish: md5 error!");
                    reportError(6);
                    return;
                }
            }
            moveToFinalPath();
            return;
        }
        // The temp file disappeared after progress, so the download restarts and the listener gets
        // onFinished(false).
        if (prepareDownload() && listener != null) {
            listener.onFinished(attachment.getFileName(), false);
        }
    }

    @Override
    public void reset() {
        needsRetry = true;
    }

    @Override
    public void setOffset(long offset) {
        downloadedBytes.set(offset);
    }

    @Override
    public void onDataReceived(byte[] bytes) {
        attachment.setThumbnail(bytes);
        LogUtils.debug(LOG_TAG + "--", "startUpload: onPartUploadFinish --" + attachment.getDescription());
        if (listener != null) {
            listener.onPaused(attachment.getDescription());
        }
    }

    synchronized boolean isPausedSync() {
        return paused;
    }

    synchronized boolean isCancelled2() {
        return cancelled;
    }

    /**
     * Reconciles the stored status with the disk and refreshes validPath. Local mode returns the
     * stored status unchanged. A url holding a file of the expected size, with status other than
     * 4, is promoted to 3. Other non-3 statuses are returned as-is, and status 3 is verified
     * against the final and temp files.
     */
    @Override
    public synchronized int getState() {
        // In local mode the url holds the source path; only with no url and status 3 is the local
        // path checked by size before it becomes validPath.
        if (isLocal) {
            if (TextUtils.isEmpty(attachment.getUrl()) && attachment.getStatus() == 3) {
                if (isValidFile(attachment.getLocalPath(), attachment.getCreateTime())) {
                    validPath = attachment.getLocalPath();
                }
            } else {
                validPath = attachment.getUrl();
            }
            return attachment.getStatus();
        } else if (attachment.getStatus() != 4
                && !TextUtils.isEmpty(attachment.getUrl())
                && isValidFile(attachment.getUrl(), attachment.getCreateTime())) {
            validPath = attachment.getUrl();
            if (attachment.getStatus() != 3) {
                setStatus(3);
            }
            return attachment.getStatus();
        } else if (attachment.getStatus() != 3) {
            return attachment.getStatus();
        } else {
            // A final file of the expected size confirms status 3. A size mismatch deletes that
            // file and falls through to the temp file checks.
            if (!TextUtils.isEmpty(attachment.getLocalPath())) {
                File localFile = new File(attachment.getLocalPath());
                if (localFile.exists() && localFile.isFile() && attachment.getCreateTime() > 0L) {
                    if (attachment.getCreateTime() == localFile.length()) {
                        if (attachment.getStatus() != 3) {
                            setStatus(3);
                        }
                        if (!TextUtils.equals(validPath, attachment.getLocalPath())) {
                            validPath = attachment.getLocalPath();
                        }
                        return attachment.getStatus();
                    } else {
                        localFile.delete();
                    }
                }
            }
            String md5 = attachment.getMd5();
            // Without a temp path there is nothing to resume, so the progress and status return to
            // 0.
            if (TextUtils.isEmpty(md5)) {
                setDownloaded(0L);
                setStatus(0);
                return attachment.getStatus();
            } else {
                // Lazily resolved; resolveTmpPath can create an empty temp file here.
                if (localFile == null) {
                    localFile = new File(resolveTmpPath());
                }
                if (localFile.exists() && localFile.isFile()) {
                    if (attachment.getStatus() == 1) {
                        setDownloaded(localFile.length());
                    } else {
                        // An unknown size resets the status to 0. A temp file of a different
                        // length resumes as status 1 from that length: 400 bytes against 1000
                        // expected sets the count to 400.
                        if (attachment.getStatus() == 3) {
                            if (attachment.getCreateTime() == 0L) {
                                setStatus(0);
                            } else if (localFile.length() != attachment.getCreateTime()) {
                                setDownloaded(localFile.length());
                                setStatus(1);
                            }
                            if (!TextUtils.equals(validPath, attachment.getLocalPath())) {
                                validPath = attachment.getLocalPath();
                            }
                        }
                    }
                } else {
                    // The temp file is missing, so the transfer starts over from 0.
                    setDownloaded(0L);
                    setStatus(0);
                }
                return attachment.getStatus();
            }
        }
    }

    @Override
    public String toString() {
        return "FileInfo{" +
                ", fileName='" + attachment.getTag() + '\'' +
                ", fileStatus=" + attachment.getStatus() +
                ", getCompleteStatus=" + attachment.getState() +
                ", uuid='" + attachment.getDescription() + '\'' +
                ", fileId='" + attachment.getFileName() + '\'' +
                ", validPath='" + validPath + '\'' +
                '}' + " ";
    }

}
