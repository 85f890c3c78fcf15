/*
 * Coordinates file uploads and downloads around FileInfo2 tasks kept in FileTranslateHelper.tasks,
 * moving each task through numbered states, queueing ready ones for NettyFileManager to pull, and
 * writing changes back to attachment records. Public entry points such as uploadFile and
 * startFileTask validate a request, register its listener and post the real work to
 * FileTranslateHelper.handler, so most task state changes happen on that handler's thread.
 * Downloads that lack a URL are gathered into batched server requests. Uploads first fetch part
 * URLs through UploadUrlCallback, then wait in nettyQueue, and finish with a completeMultipartFile
 * request. Record writes and load-time updates are coalesced through dirty sets and delayed
 * runnables, and the cache cleanup paths delete files on disk together with their database rows.
 */
package com.im.common.media.file.fileupdownload;

import android.os.Looper;
import android.text.TextUtils;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Attachment;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.UserAttachment;
import com.zenlenix.utils.FileUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.event.EventHandler;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.media.file.playwhiledown.PlayCacheTask;
import com.im.common.media.file.playwhiledown.PlayWhileDownServer;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.main.CurrentUser;
import com.im.setting.dataManager.DataManagerConfig;
import com.im.setting.dataManager.SettingsManager;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserInfo;
import com.lorrotor.utilities.BaseAndroidUtilities;

import com.im.common.media.file.FileUtils2;
import app.connection.ManagerRegistry;

import im.GlobalEnums;
import im.file.DownloadFileResp;
import im.file.UploadMultipartFileResp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the listener that every FileInfo2 stored through putFileInfo reports to, and as the
 * task source NettyFileManager polls for upload and download work.
 */
class FileTransferImpl implements FileTransferListener, NettyFileManager.FileTaskSource {

    private final String logTag = "fileManager-impl";
    /**
     * takeUploadTask polls ids from the head, and enqueueNettyUpload can push an id to the front
     * so that it is taken next.
     */
    private final LinkedBlockingDeque<String> nettyQueue;//上传发起的队列
    /**
     * takeDownloadTask polls from the tail, so the most recently queued id is served first.
     */
    private final LinkedBlockingDeque<String> downloadQueue;//下载发起的队列
    /**
     * Read only when downloadQueue is empty; downloadFile moves an id from here to downloadQueue
     * once its task no longer requires wifi.
     */
    private final LinkedBlockingDeque<String> multiDownloadQueue;//仅WiFi下载的队列
    /**
     * Guarded by synchronizing on the set itself; requestDownloadUrls drains it into a single
     * batched request.
     */
    private final Set<String> pendingUrlRequests;//存储下所有需要重新获取下载地址的ID
    /**
     * True while a flushLoadTimes run is posted; read and changed under its own monitor so
     * recordLoadTime and flushLoadTimes agree on who posts the next run.
     */
    private final AtomicBoolean loadTimeScheduled;
    /**
     * Ids whose load time is waiting to be written in the next batch; guarded by its own monitor.
     */
    private final Set<String> pendingLoadTimeIds;
    /**
     * Expiry keys of removed tasks, collected under this set's lock and deleted by key in
     * DbRunnable.
     */
    private final Set<Long> dirtyMessageIds;
    /**
     * Ids whose FileInfo2 must be written back; a concurrent set, so markDirty can add from any
     * thread while DbRunnable iterates and removes.
     */
    private final ConcurrentSkipListSet<String> dirtyFileIds;
    /**
     * Guarded by its own monitor; holds each user that has a checkStorageCache run scheduled or in
     * progress, so a second request for that user is ignored.
     */
    private final Set<Long> cacheCheckingIds;//正在进行缓存查询的账号
    /**
     * Keeps at most one DbRunnable posted at a time; set by scheduleDbSave and cleared by
     * DbRunnable.
     */
    private final AtomicBoolean dbTaskScheduled;
    /**
     * True while a URL request cycle is active; only requestDownloadUrls clears it, when a run
     * finds nothing pending.
     */
    private final AtomicBoolean urlRequestScheduled;

    /**
     * Registered in the constructor; clears the files of one dialog when a clear_all_message event
     * arrives.
     */
    private final EventActionManager.Observer clearMessageEvent;
    /**
     * Latest snapshot built by getStorageUsage; deleteFilesByIds removes sessions from it and
     * skips its id-based work while it is null.
     */
    private FileTranslateHelper.TransferMaps storageUsage;
    /**
     * Created on the first recordLoadTime and reused afterwards, so flushLoadTimes can post the
     * same instance again.
     */
    private Runnable loadTimeRunnable;
    /**
     * Created on the first requestDownloadUrl; scheduleUrlRequest always removes and reposts this
     * one instance, so repeated schedules collapse into a single pending run.
     */
    private Runnable downloadUrlRunnable;
    private final DbRunnable dbRunnable;

    /**
     * Builds the queues and sets, registers the clear-message handler, and makes this object the
     * source NettyFileManager takes tasks from.
     */
    public FileTransferImpl() {
        dbTaskScheduled = new AtomicBoolean();
        dirtyFileIds = new ConcurrentSkipListSet<>();
        dirtyMessageIds = new HashSet<>();
        pendingLoadTimeIds = new HashSet<>();
        dbRunnable = new DbRunnable();
        loadTimeScheduled = new AtomicBoolean(false);
        nettyQueue = new LinkedBlockingDeque<>();
        cacheCheckingIds = new HashSet<>();
        pendingUrlRequests = new HashSet<>(16);
        downloadQueue = new LinkedBlockingDeque<>();
        multiDownloadQueue = new LinkedBlockingDeque<>();
        urlRequestScheduled = new AtomicBoolean();
        clearMessageEvent = new EventActionManager.Observer(Long.MIN_VALUE)
                .addHandler("clear_all_message", new EventHandler(false) {
                    @Override
                    protected void handle(EventActionManager.Event event) {
                        long userId = event.getUserId();
                        // String.valueOf turns a null payload into the text "null", which is not
                        // empty, so the check below only filters out empty dialog ids and
                        // non-positive user ids.
                        String dialogId = String.valueOf(event.getData());
                        if (userId > 0 && !TextUtils.isEmpty(dialogId)) {
                            clearMessageFiles(userId, dialogId);
                        }
                    }
                }).register();
        //上传任务来源于NettyFileManager
        NettyFileManager.getInstance().setTaskSource(this);
    }


    @Override
    public void onProgress(String fileId, long fileSize, long progress, long downloadSize) {
        // Relays the progress of the id to FileTranslateHelper with true as the final flag;
        // uploadFileInternal, downloadFile and startDownloadTask call this before they start work.
        FileTranslateHelper.notifyProgressInternal(fileId, fileSize, progress, downloadSize, true);
    }


    @Override
    public void notifyError(String fileId, int errorType) {
        FileTranslateHelper.notifyFileError(fileId, errorType);
    }

    @Override
    public void notifySuccess(String fileId) {
        FileTranslateHelper.notifyFileSuccess(fileId);
    }

    @Override
    public void onCancel(String fileId) {
        LogUtils.debug(logTag, "notifyFileDeleted: " + fileId);
        // FileInfo2 reports each change of a stored record here, so the record is saved.
        markDirty(fileId);
    }

    @Override
    public void markDirty(String fileId) {
        // Empty ids are ignored, since DbRunnable could not look them up anyway.
        if (TextUtils.isEmpty(fileId))
            return;
        // Only the first mark of an id schedules a save; an id already pending is written by the
        // save that is already scheduled, because DbRunnable reads the task's current state when
        // it runs.
        if (!dirtyFileIds.add(fileId))
            return;
        scheduleDbSave();
    }

    /**
     * Sends the multipart completion request for the task stored under fileKey. Unknown or paused
     * tasks are skipped, and every callback checks isPaused again, so pausing while the request is
     * in flight suppresses whatever outcome arrives.
     */
    private void completeUpload(String fileKey) {
        LogUtils.debug(logTag, "completeUpload: " + fileKey);
        FileInfo2 fileInfo = FileTranslateHelper.tasks.get(fileKey);
        if (fileInfo == null || fileInfo.isPaused())
            return;
        fileInfo.markAsReady();
        ReqManager.getInstance(fileInfo.getTaskId()).completeMultipartFile(fileInfo.getFileId(), new TcpReqObserver<UploadMultipartFileResp>(false) {
            @Override
            public void onSuccess(UploadMultipartFileResp rsp) {
                LogUtils.debug(logTag, "completeUpload onSuccess: " + fileKey + "--" + fileInfo.getFileId());
                if (fileInfo.isPaused())
                    return;
                fileInfo.markFailed(FileTranslateHelper.isDriveFile(fileInfo.getLocalPath()));
                // On success the retained local file is released and the task is also stored under
                // its server file id, so the same FileInfo2 can be reached by both keys before
                // success is reported under the original key.
                FileTranslateHelper.releaseFile(fileInfo.getFileName2());
                FileTranslateHelper.tasks.put(fileInfo.getFileId(), fileInfo);
                FileTransferImpl.this.notifySuccess(fileKey);
            }

            @Override
            public void onError(int errorCode, Packet failPkt) {
                if (fileInfo.isPaused())
                    return;
                // Code 10601 on a multipart upload resets the task and restarts the whole upload
                // flow through onFinished; every other server code fails the task with 12.
                if (errorCode == 10601 && fileInfo.isMultipart()) {
                    fileInfo.resetAll();
                    FileTransferImpl.this.onFinished(fileInfo.getLocalPath(), true);
                } else
                    fileInfo.onError(fileInfo.getLocalPath(), 12);
            }

            @Override
            public void onException(Throwable throwable, boolean netError) {
                LogUtils.debug(logTag, "completeUpload onException: " + throwable.getMessage() + "  " + netError);
                if (fileInfo.isPaused())
                    return;
                // Network failures fail a non-multipart upload with 15, while a multipart upload
                // is retried through onFinished after 5000 ms; non-network exceptions report 12.
                if (netError) {
                    if (!fileInfo.isMultipart())
                        fileInfo.onError(fileInfo.getLocalPath(), 15);
                    else {
                        final String localPath = fileInfo.getLocalPath();
                        FileTranslateHelper.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FileTransferImpl.this.onFinished(localPath, true);
                            }
                        }, 5000);
                    }
                } else
                    FileTransferImpl.this.notifyError(fileInfo.getLocalPath(), 12);
            }

            @Override
            public UploadMultipartFileResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return UploadMultipartFileResp.parseFrom(packet.getContent());
            }
        });
    }

    @Override
    public void onStart(String fileId) {
        // Restarts the download of a task that is already stored; ids with no stored task are
        // ignored.
        LogUtils.debug(logTag, "notifyUrlExpired: " + fileId);
        if (TextUtils.isEmpty(fileId))
            return;
        FileInfo2 fileInfo = FileTranslateHelper.tasks.get(fileId);
        if (fileInfo == null)
            return;
        startDownloading(fileId);
    }

    /**
     * Reached through the FileTransferListener interface; here it triggers the completion request
     * for the upload stored under the id.
     */
    @Override
    public void onPaused(String fileId) {
        completeUpload(fileId);
    }

    @Override
    public void onResume(String fileId) {
        // Reports error 4; both requestDownloadUrls and UploadUrlCallback route here when the
        // server returned no usable URL.
        LogUtils.debug(logTag, "notifyNoUrlError: " + fileId);
        notifyError(fileId, 4);
    }

    /**
     * Re-enters the start of the flow: uploads go back through startUploading and downloads
     * through startDownloading, which is how the retry paths restart work.
     */
    @Override
    public void onFinished(String fileId, boolean upload) {
        if (upload)
            startUploading(fileId);
        else
            startDownloading(fileId);
    }

    public void onFileNotified(String fileId) {

    }

    /**
     * Runs a cache cleanup for one user on a background task after a delay taken from the first
     * varargs value, or 30 000 ms when none is given. A user already scheduled or running is
     * skipped, and the user is removed from cacheCheckingIds on every exit path so a later call
     * can run again.
     */
    public void checkStorageCache(final long userId, long... delayTimes) {
        if (userId <= 0)
            return;
        synchronized (cacheCheckingIds) {
            if (cacheCheckingIds.contains(userId))
                return;
            cacheCheckingIds.add(userId);
        }
        // For example, checkStorageCache(7) waits 30 000 ms, while checkStorageCache(7, 0) runs
        // with no delay.
        long time = delayTimes != null && delayTimes.length > 0 ? delayTimes[0] : 30 * 1000;
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // If the user is no longer accessible when the delay ends, the pending mark is
                // cleared and nothing is deleted.
                if (!CurrentUser.isUserAccessible(userId)) {
                    synchronized (cacheCheckingIds) {
                        cacheCheckingIds.remove(userId);
                    }
                    return;
                }
                LogUtils.debug(logTag, "checkStorageCacheConfig: start " + userId);
                long now = TcpClient.getInstance(userId).getServerTime();
                long oneDay = 24 * 3600 * 1000;
                long time1month = now - 30 * oneDay;
                long time7days = now - 7 * oneDay;
                long time1day = now - oneDay;
                // Index 0 holds 0, and indexes 1 to 3 hold the cutoffs one month, seven days and
                // one day before server time; cleanCacheByTime selects a cutoff by index.
                long[] times = new long[]{0, time1month, time7days, time1day};
                try {
                    //清理过期的媒体缓存文件
                    HashMap<String, Integer> privateMaps = DataManagerConfig.getInstance().getMediaLimitTimesMap(userId, false);
                    int privateVersion = DataManagerConfig.getInstance().getPrivateChatMediaLimitTime(userId);
                    // Private chats are cleaned with category 2 and group chats with category 1,
                    // each with its own map and default index.
                    cleanCacheByTime(userId, times, privateMaps, privateVersion, 2);
                    HashMap<String, Integer> groupMaps = DataManagerConfig.getInstance().getMediaLimitTimesMap(userId, true);
                    int groupVersion = DataManagerConfig.getInstance().getGroupChatMediaLimitTime(userId);
                    cleanCacheByTime(userId, times, groupMaps, groupVersion, 1);

                    int storageRule = SettingsManager.getInstance().getStorageRule();
                    long maxStorageSize;
                    // Rules 0, 1 and 2 give 5, 16 and 32 GiB; any other rule yields the sentinel
                    // 3.
                    maxStorageSize = switch (storageRule) {
                        case 0 -> 5L * 1024 * 1024 * 1024;
                        case 1 -> 16L * 1024 * 1024 * 1024;
                        case 2 -> 32L * 1024 * 1024 * 1024;
                        default -> 3L;
                    };
                    // 3 means no size limit
                    if (maxStorageSize != 3) {
                        // Avatar and sticker folders count against the same budget, so with rule 0
                        // and 1 GiB of avatars plus no stickers, attachments may use 4 GiB.
                        long storageLimit = maxStorageSize - getAvatarCacheSize(userId) - getStickerCacheSize();
                        Set<String> uuids = new HashSet<>();
                        long size = 0;
                        List<UserAttachment> userFiles = ManagerRegistry.getFileAccessManager(userId).getAllMessages();
                        List<Attachment> localAttachments = loadFileInfos(userFiles);
                        HashMap<String, Attachment> fileMap = mapFilesById(localAttachments);
                        // Records are walked in the order getAllMessages returns them. Records
                        // removed from userFiles and files removed from fileMap are kept; whatever
                        // is still in either collection after the loop is deleted.
                        Iterator<UserAttachment> attachmentIterator = userFiles.iterator();
                        while (attachmentIterator.hasNext()) {
                            UserAttachment db = attachmentIterator.next();
                            // A repeated URL is removed from userFiles, so its record is not
                            // deleted and its size is not counted twice.
                            if (uuids.contains(db.getUrl())) {
                                attachmentIterator.remove();
                                continue;
                            }
                            uuids.add(db.getUrl());
                            // Adds the on-disk size of the row for the URL and, when present, of
                            // the row for the md5 key; a key with no row adds 0.
                            size += calculateFileSize(fileMap.get(db.getUrl()));
                            if (!TextUtils.isEmpty(db.getMd5()))
                                size += calculateFileSize(fileMap.get(db.getMd5()));
                            // With a 100 MB budget and records of 60 MB then 50 MB, the first
                            // leaves the total at 60 MB and is kept, while the second brings it to
                            // 110 MB and stops the loop, so it and every later record are deleted.
                            if (size < storageLimit) {
                                // kept within the size limit: neither the record nor its files are deleted
                                attachmentIterator.remove();
                                fileMap.remove(db.getUrl());
                                if (!TextUtils.isEmpty(db.getMd5()))
                                    fileMap.remove(db.getMd5());
                                continue;
                            }
                            break;
                        }
                        // Deletes the files of every attachment not kept, then their rows.
                        if (!fileMap.isEmpty()) {
                            for (Attachment attachment : fileMap.values()) {
                                deleteFileFromDisk(userId, attachment);
                            }
                            AttachmentDbUtils.deleteAttachments(fileMap.values());
                        }
                        // Removes the user's records for every entry not kept, including the one
                        // that stopped the loop.
                        if (userFiles.size() > 0) {
                            ManagerRegistry.getFileAccessManager(userId).deleteAttachments(userFiles);
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the cleanup early with only a log entry; the finally
                    // block still frees the user for the next run.
                    LogUtils.errorWithTag(logTag, "checkStorageCacheConfig: " + e.getMessage());
                } finally {
                    synchronized (cacheCheckingIds) {
                        cacheCheckingIds.remove(userId);
                    }
                }
            }
        }.delayStart(time);
    }

    /**
     * Turns a play-while-download cache into a regular stored file: the cached file is copied to
     * the task's path, the task is put in state 3, which notifyListener reports as success, and
     * its record is inserted or updated.
     */
    public void resumePlayWhileDownload(PlayCacheTask playTask) {
        //先查找该文件是否已经存在
        FileInfo2 fileInfo = getFileInfo(playTask.fileId, true);
        if (fileInfo == null)
            return;
        fileInfo.setGroupId(playTask.uid);
        int status = fileInfo.getState();
        // A task already in state 3 only reports success again and changes nothing.
        if (status == 3) {
            notifySuccess(fileInfo.getFileId());
            return;
        }
        if (status == 2) {
            fileInfo.resumeTask();
        }
        fileInfo.setFileIdentifier(playTask.fileId);
        fileInfo.setSession(playTask.url, playTask.length);
        fileInfo.setTaskFlag(playTask.type);
        fileInfo.setFileName(playTask.title);
        fileInfo.setIv(playTask.key);
        fileInfo.setFileSize(playTask.minBuffer);
        // Only a successful copy persists or reports anything; after a failed copy the fields set
        // above exist in memory only.
        if (FileUtils.copyFile(playTask.filePath, fileInfo.buildAndSetPath())) {
            fileInfo.setStatus(3);
            fileInfo.setCompressed(false);
            // A task without a record id has no row yet, so it is inserted now; otherwise
            // DbRunnable rewrites the existing row later.
            if (fileInfo.getDataSource().getRecordId() == null)
                AttachmentDbUtils.insertAttachment(fileInfo.getDataSource());
            else
                markDirty(fileInfo.getFileId());
            notifySuccess(fileInfo.getFileId());
        }
    }

    public boolean isFileReady(String fileId) {
        // Loads the record from the database when the id is not in memory yet.
        FileInfo2 fileInfo = getFileInfo(fileId, true);
        return fileInfo != null && fileInfo.isSetFlag();
    }

    public void cacheMessageFilesAsync(DefaultImplMessage ent) {
        // Runs on the handler thread, so it is ordered with the other task changes posted there.
        FileTranslateHelper.handler.post(() -> cacheMessageFiles(ent));
    }

    @Override
    public FileTransfer takeUploadTask() {
        String uuid;
        FileInfo2 fileInfo;
        while (true) {
            uuid = nettyQueue.poll();
            if (uuid == null)
                return null;
            fileInfo = FileTranslateHelper.tasks.get(uuid);
            if (fileInfo != null)
                break;
        }
        return fileInfo;
    }

    @Override
    public FileTransfer takeDownloadTask() {
        String uuid;
        do {
            uuid = downloadQueue.pollLast();
            if (TextUtils.isEmpty(uuid))
                uuid = multiDownloadQueue.pollLast();
            if (TextUtils.isEmpty(uuid))
                return null;
            FileInfo2 fileInfo = FileTranslateHelper.tasks.get(uuid);
            if (fileInfo != null)
                return fileInfo;
        } while (true);
    }

    /**
     * Removes tasks from memory only; their rows and files stay untouched.
     */
    public void removeFileInfos(Collection<String> keys) {
        for (String key : keys) {
            FileTranslateHelper.tasks.remove(key);
        }
    }

    public List<Attachment> getFileInfosByIds(long userId, String dialogId, Collection<String> keys) {
        return AttachmentDbUtils.queryAttachments(keys);
    }

    public void removeFile(String fileId) {
        removeFileAndRecord(fileId);
    }

    /**
     * On a background task, deletes either whole sessions from the last storageUsage snapshot
     * (ids) or single files with their thumbnails (infos). The callback runs in finally, so it is
     * called even when an exception stops the deletion part way.
     */
    public void deleteFilesByIds(long userId, List<String> ids, List<FileTranslateHelper.TransferMaps.UsedFile> infos, CallbackUtils.VoidCallback run) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try {
                    // Needs an earlier getStorageUsage call; without a snapshot the id-based part
                    // does nothing.
                    if (ids != null && ids.size() > 0 && storageUsage != null) {
                        List<String> idsList = new ArrayList<>();
                        ArrayList<Attachment> deleteEntities = new ArrayList<>();
                        for (String id : ids) {
                            // The session is removed from the snapshot, not just read, so deleting
                            // the same id a second time finds nothing.
                            Map<FileUpDownloadManager.FileType, FileTranslateHelper.TransferMaps.UsageSummary> managerMap = storageUsage.downloadTasks.remove(id);
                            if (managerMap == null)
                                continue;
                            for (FileTranslateHelper.TransferMaps.UsageSummary manager : managerMap.values()) {
                                for (Attachment entity : manager.getEntities()) {
                                    FileTranslateHelper.tasks.remove(entity.getFileName());
                                    deleteFileFromDisk(userId, entity);
                                    deleteEntities.add(entity);
                                    idsList.add(entity.getFileName());
                                    // Rows are deleted in batches of 500, with the remainder
                                    // deleted after the loop.
                                    if (deleteEntities.size() >= 500) {
                                        AttachmentDbUtils.deleteAttachments(deleteEntities);
                                        deleteEntities.clear();
                                    }
                                }
                            }
                        }
                        AttachmentDbUtils.deleteAttachments(deleteEntities);
                        // Drops the user's access entries for every deleted file name in one call.
                        ManagerRegistry.getFileAccessManager(userId).evictFiles(idsList);
                    }
                    if (infos != null && infos.size() > 0) {
                        // Capacity is twice the count because each info adds its own key and at
                        // most one thumbnail key.
                        List<String> deleteKeys = new ArrayList<>(infos.size() * 2);
                        List<Attachment> deleteAttachments = new ArrayList<>();
                        for (FileTranslateHelper.TransferMaps.UsedFile info : infos) {
                            deleteFileFromDisk(userId, info.entity);
                            FileTranslateHelper.tasks.remove(info.entity.getFileName());
                            deleteKeys.add(info.entity.getFileName());
                            deleteAttachments.add(info.entity);
                            if (info.thumbEntity != null) {
                                FileTranslateHelper.tasks.remove(info.thumbEntity.getFileName());
                                deleteFileFromDisk(userId, info.thumbEntity);
                                deleteKeys.add(info.thumbEntity.getFileName());
                                deleteAttachments.add(info.thumbEntity);
                            }
                            // Checked once per info after the thumbnail is added, so a batch can
                            // hold 501 rows before it is flushed.
                            if (deleteAttachments.size() >= 500) {
                                AttachmentDbUtils.deleteAttachments(deleteAttachments);
                                deleteAttachments.clear();
                            }
                        }
                        AttachmentDbUtils.deleteAttachments(deleteAttachments);
                        ManagerRegistry.getFileAccessManager(userId).evictFiles(deleteKeys);
                    }
                } catch (Exception e) {
                    LogUtils.errorWithTag(logTag, "FileTransferImpl->deleteCache: " + e.getMessage());
                } finally {
                    run.call();
                }
            }
        }.start();
    }

    /**
     * For each summary without a name, deletes the files and rows of its entities; for a named
     * summary, such as the avatar, sticker and misc folders getStorageUsage builds, deletes the
     * whole directory. The callback runs in finally.
     */
    public void deleteFileRecords(long userId, List<FileTranslateHelper.TransferMaps.UsageSummary> manager, CallbackUtils.VoidCallback run) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try {
                    if (manager != null && manager.size() > 0) {
                        List<String> ids = new ArrayList<>();
                        List<Attachment> attachments = new ArrayList<>();
                        for (FileTranslateHelper.TransferMaps.UsageSummary fileManager : manager) {
                            if (TextUtils.isEmpty(fileManager.name)) {
                                for (Attachment entity : fileManager.getEntities()) {
                                    deleteFileFromDisk(userId, entity);
                                    String key = entity.getFileName();
                                    FileTranslateHelper.tasks.remove(key);
                                    ids.add(key);
                                    attachments.add(entity);
                                }
                            } else
                                FileUtils2.deleteDirectory(fileManager.name);
                        }
                        AttachmentDbUtils.deleteAttachments(attachments);
                        ManagerRegistry.getFileAccessManager(userId).evictFiles(ids);
                    }
                } catch (Exception e) {
                    LogUtils.error("FileTransferImpl->deleteCache: " + e.getMessage());
                } finally {
                    run.call();
                }
            }
        }.start();
    }

    /**
     * Drops the listeners and the in-memory task, releases its saved file, sets state 4 on the
     * detached task and queues its expiry key for deletion; the database work is left to the next
     * DbRunnable.
     */
    public void removeFileAndRecord(String key) {
        FileTranslateHelper.listenerQueues.remove(key);
        FileInfo2 fileInfo = FileTranslateHelper.tasks.remove(key);
        if (fileInfo != null) {
            FileTranslateHelper.releaseFile(fileInfo.getSavePath());
            fileInfo.setStatus(4);
            if (!TextUtils.isEmpty(key))
                dirtyFileIds.remove(key);
            if (fileInfo.getExpiry() != null)
                synchronized (dirtyMessageIds) {
                    dirtyMessageIds.add(fileInfo.getExpiry());
                }
        }
        // Scheduled even when no task existed; DbRunnable then returns at once if nothing is
        // dirty.
        scheduleDbSave();
    }

    void postDownloadResult(long sec, String path, String fileId, FileDownloadListener listener) {
        // The task is loaded or built on the handler thread, and postResultToUi then reports it on
        // the UI thread.
        FileTranslateHelper.handler.post(() -> postResultToUi(listener, fileId, sec, path));
    }

    public void startDownloadAsync(long groupId, String fileId) {
        if (TextUtils.isEmpty(fileId))
            return;
        // groupId reaches startDownloadTask as its size parameter, where it is stored through
        // setGroupId.
        FileTranslateHelper.handler.post(() -> startDownloadTask(fileId, groupId));
    }

    void postNotifyLoadedAsync(long sec, String path, String fileId, FileDownloadListener listener) {
        FileTranslateHelper.handler.post(() -> notifyFileLoaded(sec, path, fileId, listener));
    }

    /**
     * The first FileInfo2 stored for a key wins. Callers must use the returned instance, not the
     * one they passed in. Only a newly stored instance gets this class as its listener.
     */
    FileInfo2 putFileInfo(String key, FileInfo2 fileInfo) {
        //没有才放进去，可能在异步的问题，导致对应的信息在updateDownQueue中放进去了
        Map<String, FileInfo2> fileInfoMap = FileTranslateHelper.tasks;
        // The check and the put are separate steps; getOrCreateFileInfo serialises callers for one
        // id through its lock.
        if (!fileInfoMap.containsKey(key)) {
            fileInfoMap.put(key, fileInfo);
            fileInfo.setListener(this);
            return fileInfo;
        } else
            return fileInfoMap.get(key);
    }

    public void clearUserFileCache(long userId) {
        // Removes this user's file ids from every other account's access records, then deletes the
        // disk files and rows for those ids and for the origin keys they map to.
        HashMap<String, String> userFiles = ManagerRegistry.getFileAccessManager(userId).getFileIdMap();
        if (userFiles.size() == 0)
            return;
        HashSet<String> uidKeys = new HashSet<>(userFiles.keySet());
        for (UserInfo user : UserAccountManager.getInstance().getAccounts()) {
            long ui = user.getUserId();
            if (ui <= 0 || ui == userId)
                continue;
            ManagerRegistry.getFileAccessManager(ui).deleteFileIds(uidKeys);
        }
        // Both the map's keys and their non-empty values are looked up; for {a→b, c→""} the query
        // asks for a, b and c.
        Set<String> allMd5 = new HashSet<>(uidKeys);
        for (String key : uidKeys) {
            if (TextUtils.isEmpty(key))
                continue;
            String originKey = userFiles.get(key);
            if (TextUtils.isEmpty(originKey))
                continue;
            allMd5.add(originKey);
        }
        List<Attachment> attachments = AttachmentDbUtils.queryAttachments(allMd5);
        if (attachments.size() == 0)
            return;
        for (Attachment entity : attachments) {
            deleteFileFromDisk(userId, entity);
        }
        AttachmentDbUtils.deleteAttachments(attachments);
    }

    /**
     * Drops one file of a user: the task and its local file go, and the user's access record for it.
     */
    public void clearUserFileCache(long userId, String fileId) {
        if (TextUtils.isEmpty(fileId))
            return;
        // the download that was just requested for this file (downloading or done) is not an earlier saved copy
        FileInfo2 current = FileTranslateHelper.tasks.get(fileId);
        if (current != null && (current.getState() == 2 || current.getState() == 3))
            return;
        // Deletes the task, the file at its getMimeType path and its row before removing the
        // user's access entry.
        removeAndDeleteFile(fileId);
        ManagerRegistry.getFileAccessManager(userId).evictFiles(Collections.singletonList(fileId));
    }

    /**
     * Forgets the in-memory task so that the next lookup reads the record again.
     */
    public void resetFileRecord(String fileId) {
        FileInfo2 fileInfo = FileTranslateHelper.tasks.remove(fileId);
        if (fileInfo != null)
            fileInfo.resumeTask();
    }

    public void refreshFileRecord(String fileId) {
        // Forgets the task and reloads it from the database at once, so memory matches the stored
        // row.
        if (TextUtils.isEmpty(fileId))
            return;
        resetFileRecord(fileId);
        getFileInfo(fileId, true);
    }

    public String getThumbPath(DefaultImplMessage message) {
        // Returns null for a null message or any attachment that is not a FileAttachment.
        com.im.chat.message.attachment.Attachment attachment = message == null ? null : message.getAttachment();
        if (attachment instanceof FileAttachment)
            return ((FileAttachment) attachment).getThumbPath();
        return null;
    }

    DownloadTask loadOrCreateFileInfo(long sec, String path, String fileId) {
        // Loads the record from the database when the id is not in memory.
        return getOrCreateFileInfo(sec, path, fileId, true);
    }

    /**
     * Used when a dialog is cleared, before its files are deleted. A finished task in state 3 is
     * left alone, a task in state 4 is not reported again, and any other state gets resumeTask and
     * error 1.
     */
    void pauseFileInfo(String fileId) {
        FileInfo2 fileInfo = FileTranslateHelper.tasks.get(fileId);
        if (fileInfo != null) {
            LogUtils.debug(logTag + "--", "fileInfo pause: " + fileId);
            int status = fileInfo.getState();
            if (status == 3)
                return;
            if (status != 4) {
                fileInfo.resumeTask();
                notifyError(fileId, 1);
            }
        }
    }

    FileInfo2 getFileInfo(String fileId, boolean cache) {
        // Passes 0 and null for sec and path, which getOrCreateFileInfo does not use.
        return getOrCreateFileInfo(0, null, fileId, cache);
    }

    /**
     * Locks on the interned id so that concurrent calls for the same id build and store only one
     * FileInfo2. Returns null for an empty id, or when the database lookup throws. When
     * cacheIfMissing is false, a new FileInfo2 is built without reading the database.
     */
    FileInfo2 getOrCreateFileInfo(long sec, String path, String fileIdentifier, boolean cacheIfMissing) {
        if (TextUtils.isEmpty(fileIdentifier))
            return null;
        // intern gives one shared String per id value, so two callers holding equal but distinct
        // strings lock the same monitor.
        synchronized (fileIdentifier.intern()) {
            Map<String, FileInfo2> tasks = FileTranslateHelper.tasks;
            FileInfo2 fileInfo = tasks.get(fileIdentifier);
            if (fileInfo == null) {
                if (!cacheIfMissing)
                    fileInfo = new FileInfo2(fileIdentifier);
                else {
                    try {
                        Attachment entity = AttachmentDbUtils.findByFileIdOrUuid(fileIdentifier);
                        fileInfo = createFileInfo(fileIdentifier, entity, cacheIfMissing);
                    } catch (Exception e) {
                        return null;
                    }
                }
                // putFileInfo returns whichever instance ends up stored under the id, so the
                // caller always works on the shared task.
                return putFileInfo(fileIdentifier, fileInfo);
            }

            return fileInfo;
        }
    }

    /**
     * Copies the row of an existing id under a new file name, so the new id points at the same
     * local files; returns true when the insert reports a positive result, and false for empty ids
     * or no source row.
     */
    boolean copyFileInfo(String existingFileId, String targetFileId) {
        if (TextUtils.isEmpty(existingFileId) || TextUtils.isEmpty(targetFileId))
            return false;
        LogUtils.debug(logTag, "lcopyFileInfo: " + existingFileId + "--" + targetFileId);
        Attachment entity = AttachmentDbUtils.findByFileIdOrUuid(existingFileId);
        if (entity == null) {
            LogUtils.debug(logTag, "lcopyFileInfo: " + existingFileId + "  file is null !");
            return false;
        }
        entity = copyFileEntity(entity);
        entity.setFileName(targetFileId);
        return AttachmentDbUtils.insertAttachment(entity) > 0;
    }

    Map<String, Boolean> checkFilesExist(Collection<String> keys) {
        // Every key starts as false and only rows found with a matching local file flip it to
        // true, so unknown keys stay false.
        Map<String, Boolean> result = new HashMap<>(keys.size());
        for (String key : keys) {
            result.put(key, false);
        }
        List<Attachment> attachments = AttachmentDbUtils.queryAttachmentsInBatches(keys);
        for (Attachment entity : attachments) {
            boolean exist = false;
            File localPath;
            if (!TextUtils.isEmpty(entity.getUrl())) {
                localPath = new File(entity.getUrl());
                // The getUrl path is tried first: it must be a regular file whose length equals
                // getCreateTime, so a row with createTime 2048 matches only a 2048-byte file.
                exist = localPath.exists() && localPath.isFile() && localPath.length() == entity.getCreateTime();
            }
            // The getLocalPath fallback also needs a positive getCreateTime, so a row with 0 there
            // never matches by local path.
            if (!exist && entity.getLocalPath() != null && entity.getCreateTime() > 0) {
                localPath = new File(entity.getLocalPath());
                exist = localPath.exists() && localPath.isFile() && localPath.length() == entity.getCreateTime();
            }
            if (exist) {
                // A row is matched back to a requested key by its file name first and by its
                // description second, since media keys are stored in the description.
                if (result.containsKey(entity.getFileName()))
                    result.put(entity.getFileName(), true);
                else if (result.containsKey(entity.getDescription()))
                    result.put(entity.getDescription(), true);
            }
        }
        return result;
    }

    private void notifyAsync(long sec, String fileId, DownloadTask task, FileDownloadListener listener) {
        // With no task, a placeholder SimpleTransferInfo is built, carrying the id in the second
        // slot for non-media keys and in the third for media keys.
        DownloadTask result = task == null
                ? (isMediaFile(fileId) ? new SimpleTransferInfo(sec, null, fileId, 0) : new SimpleTransferInfo(sec, fileId, null, 0))
                : task;
        FileTranslateHelper.runOnFileNotifyThread(() -> dispatchResult(listener, result));
    }

    private void dispatchResult(FileDownloadListener listener, DownloadTask task) {
        // Moves to the UI thread only when the listener asks for main-thread delivery; otherwise
        // it is notified on the file-notify thread.
        if (listener.isNotifyInMainThread())
            BaseAndroidUtilities.runOnUiThread(() -> notifyListener(listener, task));
        else
            notifyListener(listener, task);
    }

    /**
     * State 3 reports success and records the load time. State 2 reports progress, and also a
     * failure when a resumable FileInfo2 carries type 15. State 4 fails with the task's own type,
     * and states 0 and 1 fail with codes 0 and 1. Any other state produces no callback.
     */
    private void notifyListener(FileDownloadListener listener, DownloadTask task) {
        int status = task.getState();
        if (status == 3) {
            listener.onSuccess(task);
            recordLoadTime(task.getFileId());
        } else if (status == 2) {
            listener.onProgress(task, task.getFileSize(), task.getProgress(), 0);
            if (task instanceof FileInfo2 && ((FileInfo2) task).isResumable() && task.getType() == 15)
                listener.onFail(task, task.getType(), task.getFileMd5());
        } else if (status == 4) {
            listener.onFail(task, task.getType(), task.getFileMd5());
        } else if (status == 0) {
            listener.onFail(task, 0, FileError.getErrorMessage(0));
        } else if (status == 1) {
            listener.onFail(task, 1, FileError.getErrorMessage(1));
        }
    }

    private Attachment copyFileEntity(Attachment ent) {
        Attachment newDb = new Attachment();
        // The copy gets the current time as its expire time; its description is not copied and its
        // file name is replaced by the caller.
        newDb.setExpireTime(System.currentTimeMillis());
        newDb.setThumbnail(ent.getThumbnail());
        newDb.setState(ent.getState());
        newDb.setPreview(ent.getPreview());
        newDb.setMimeType(ent.getMimeType());
        newDb.setLocalPath(ent.getLocalPath());
        newDb.setUrl(ent.getUrl());
        newDb.setMd5(ent.getMd5());
        newDb.setKind(ent.getKind());
        newDb.setFileName(ent.getFileName());
        newDb.setStatus(ent.getStatus());
        newDb.setTag(ent.getTag());
        newDb.setCreateTime(ent.getCreateTime());
        return newDb;
    }

    private static long calculateFileSize(Attachment entity) {
        // Adds the on-disk lengths of the getLocalPath and getMd5 paths, plus getUrl when it
        // contains the app path fragment checked here. File.length returns 0 for missing files, so
        // absent files and a null entity add nothing.
        long byteSize = 0;
        if (entity == null)
            return byteSize;
        File localPath;
        if (!TextUtils.isEmpty(entity.getLocalPath())) {
            localPath = new File(entity.getLocalPath());
            byteSize += localPath.length();
        }
        if (!TextUtils.isEmpty(entity.getMd5())) {
            localPath = new File(entity.getMd5());
            byteSize += localPath.length();
        }
        if (!TextUtils.isEmpty(entity.getUrl()) && entity.getUrl().contains("com.example.chatapp")) {
            localPath = new File(entity.getUrl());
            byteSize += localPath.length();
        }
        return byteSize;
    }


    private HashMap<String, Attachment> mapFilesById(List<Attachment> localDbs) {
        // Later rows with the same file name replace earlier ones.
        HashMap<String, Attachment> fileMap = new HashMap<>();
        for (Attachment localDb : localDbs) {
            fileMap.put(localDb.getFileName(), localDb);
        }
        return fileMap;
    }

    private List<Attachment> loadFileInfos(List<UserAttachment> userFiles) {
        // Gathers both the URL and the md5 key of each record, so file rows and their companion
        // rows load in one query.
        Set<String> uuids = new HashSet<>();
        for (UserAttachment userDb : userFiles) {
            if (!TextUtils.isEmpty(userDb.getUrl()))
                uuids.add(userDb.getUrl());
            if (!TextUtils.isEmpty(userDb.getMd5()))
                uuids.add(userDb.getMd5());
        }
        return AttachmentDbUtils.queryAttachments(uuids);
    }

    /**
     * Handler-thread part of uploadFile. It loads or creates the task under taskId, copies the
     * request into it and then acts on the task's current state.
     */
    private void uploadFileInternal(DownloadTaskBuilder uploadManager) {
        FileTranslateHelper.retainFile(uploadManager.fileName);
        FileInfo2 fileInfo = getOrCreateFileInfo(0, null, uploadManager.taskId, uploadManager.cacheEnabled);
        if (fileInfo == null)
            return;
        fileInfo.initFromTask(uploadManager);
        fileInfo.setRequireWifi(uploadManager.wifiOnly);
        fileInfo.setGroupId(uploadManager.length);
        int status = fileInfo.getState();
        LogUtils.debug(logTag, "upload: first entry " + uploadManager.taskId + " status:" + status + " path:" + uploadManager.fileName);
        switch (status) {
            // State 3 reports success at once, and state 2 returns because startUploading already
            // set it, so a repeated request joins the running upload through the listener
            // uploadFile registered.
            case 3 -> {
                notifySuccess(fileInfo.getLocalPath());
            }
            case 2 -> {
                return;
            }
            // States 0 and 1 report current progress and start the upload flow.
            case 0, 1 -> {
                onProgress(fileInfo.getLocalPath(), fileInfo.getFileSize(), fileInfo.getProgress(), 0);
                startUploading(fileInfo.getLocalPath());
            }
            case 4 -> {
                // From state 4, only the codes this class uses for network failures (15) and other
                // request failures (12) are retried; any other error is reported again.
                if (fileInfo.getType() == 15 || fileInfo.getType() == 12) {
                    LogUtils.debug(logTag, "uploadFile: retry ");
                    fileInfo.setStatus(2);
                    onProgress(fileInfo.getLocalPath(), fileInfo.getFileSize(), fileInfo.getProgress(), 0);
                    startUploading(fileInfo.getLocalPath());
                } else {
                    LogUtils.debug(logTag, "uploadFile: FileInfo2.STATUS_ERROR " + status);
                    notifyError(fileInfo.getLocalPath(), fileInfo.getType());
                }
            }
        }
    }

    /**
     * Stops each file's task, deletes its disk files, then removes the dialog's access records and
     * the attachment rows; an exception is logged and skips the remaining steps.
     */
    private void clearMessageFiles(long userId, String dialogId) {
        try {
            if (TextUtils.isEmpty(dialogId))
                return;
            Set<String> ids = ManagerRegistry.getFileAccessManager(userId).getFileIdsByDialog(dialogId);
            List<Attachment> attachmentDbs = AttachmentDbUtils.queryAttachmentsInBatches(ids);
            for (Attachment attachmentDb : attachmentDbs) {
                pauseFileInfo(attachmentDb.getFileName());
                deleteFileFromDisk(userId, attachmentDb);
            }
            ManagerRegistry.getFileAccessManager(userId).deleteDialogFiles(dialogId, new HashSet<>(ids));
            AttachmentDbUtils.deleteAttachments(attachmentDbs);
        } catch (Exception e) {
            LogUtils.error("FileTransferImpl->onClearMsg: " + e.getMessage());
        }
    }

    /**
     * Deletes the files and rows behind the given user records, then the records themselves.
     */
    private void deleteFileRecords(long userId, List<UserAttachment> manager) {
        List<Attachment> attachments = loadFileInfos(manager);
        for (Attachment attachment : attachments) {
            deleteFileFromDisk(userId, attachment);
        }
        AttachmentDbUtils.deleteAttachments(attachments);
        ManagerRegistry.getFileAccessManager(userId).deleteAttachments(manager);
    }

    /**
     * Deletes up to three paths and the play-while-download cache entry for the file's kind and
     * name; the results of File.delete are ignored.
     */
    private void deleteFileFromDisk(long userId, Attachment attachment) {
        if (attachment == null)
            return;
        if (!TextUtils.isEmpty(attachment.getLocalPath()))
            new File(attachment.getLocalPath()).delete();
        if (!TextUtils.isEmpty(attachment.getMd5()))
            new File(attachment.getMd5()).delete();
        // The URL is treated as a local path only when it contains the app path fragment.
        if (!TextUtils.isEmpty(attachment.getUrl()) && attachment.getUrl().contains("com.example.chatapp"))
            new File(attachment.getUrl()).delete();
        PlayWhileDownServer.deleteCacheFile(attachment.getKind(), userId, attachment.getFileName());
    }

    /**
     * Handler-thread part of startFileTask. It looks the task up by task.fileName with task.upload
     * as the cache flag, applies the request and then acts on the task's state.
     */
    private void downloadFile(FileTransferTask task) {
        FileInfo2 fileInfo = getOrCreateFileInfo(task.taskId, task.localPath, task.fileName, task.upload);
        if (fileInfo == null)
            return;
        try {
            fileInfo.applyConfig(task);
            // A task waiting in the wifi-only queue that no longer requires wifi is moved to
            // downloadQueue, and nothing else is done because it is already waiting.
            if (!fileInfo.isWifiOnlyFlag() && multiDownloadQueue.remove(fileInfo.getFileId())) {
                downloadQueue.add(fileInfo.getFileId());
                return;
            }
            if (task.secret || task.type == 2) {
                fileInfo.onStart();
            }
            int status = fileInfo.getState();
            LogUtils.debug(logTag + "--", "startDownload " + task.fileName + "current status:" + status);
            switch (status) {
                // States 0 and 1 take the URL from thumbnailPath (or clear it), move to state 2,
                // report progress and start unless paused or cancelled.
                case 0, 1 -> {
                    if (TextUtils.isEmpty(task.thumbnailPath))
                        fileInfo.clearUrl(false);
                    else
                        fileInfo.setUrl(task.thumbnailPath);
                    fileInfo.setStatus(2);
                    fileInfo.updateValidPath(task.md5);
                    onProgress(fileInfo.getFileId(), fileInfo.getFileSize(), fileInfo.getProgress(), 0);
                    if (!fileInfo.isPausedSync() && !fileInfo.isCancelled2())
                        startDownloading(fileInfo.getFileId());
                }
                case 4 -> {
                    if (TextUtils.isEmpty(task.thumbnailPath))
                        fileInfo.clearUrl(false);
                    else
                        fileInfo.setUrl(task.thumbnailPath);
                    // Error 11, the code used when the server marks the file deleted, is reported
                    // again rather than retried; other errors get a fresh path and keys and start
                    // over.
                    if (fileInfo.getType() == 11) {
                        notifyError(fileInfo.getFileId(), fileInfo.getType());
                    } else {
                        fileInfo.updateValidPath(task.md5);
                        fileInfo.setIv(task.aesKey);
                        fileInfo.setKey(task.encryptedKey);
                        fileInfo.setStatus(2);
                        startDownloading(fileInfo.getFileId());
                    }
                }
                // A finished download is reused; when the caller wants it at a different path
                // (task.md5), the saved file is copied there first.
                case 3 -> {
                    if (TextUtils.isEmpty(task.thumbnailPath))
                        fileInfo.clearUrl(false);
                    else
                        fileInfo.setUrl(task.thumbnailPath);
                    if (!TextUtils.isEmpty(fileInfo.getSavePath())
                            && !TextUtils.isEmpty(task.md5)
                            && !TextUtils.equals(task.md5, fileInfo.getSavePath())) {//复用
                        File originImg = new File(fileInfo.getSavePath());
                        File newImg = new File(task.md5);
                        boolean targetExists = newImg.exists() && newImg.isFile();
                        // Copies only when the target is missing or its length differs; a target
                        // of equal length is reused as it is.
                        if (!targetExists || originImg.length() != newImg.length()) {
                            //目标文件存在，但是大小却不一致
                            if (targetExists)
                                newImg.delete();
                            // If the copy fails, the file is downloaded again to the new path,
                            // starting from progress 0.
                            if (!FileTranslateHelper.copyFile(fileInfo.getSavePath(), task.md5, 1)) {
                                fileInfo.updateValidPath(task.md5);
                                fileInfo.setStatus(2);
                                onProgress(fileInfo.getFileId(), fileInfo.getFileSize(), 0, 0);
                                if (!fileInfo.isPausedSync() && !fileInfo.isCancelled2())
                                    startDownloading(fileInfo.getFileId());
                                return;
                            }
                        }
                        // The new path becomes the task's path and is persisted before success is
                        // reported.
                        fileInfo.updateValidPath(task.md5);
                        markDirty(fileInfo.getFileId());
                    }
                    notifySuccess(fileInfo.getFileId());
                }
            }
        } catch (Exception e) {
            // Exceptions here are only logged, and no listener is told.
            LogUtils.debug(logTag, "downloadFile: Exception " + e.getMessage());
        }
    }

    /**
     * Queues only tasks in state 2. The task is marked paused, put in the wifi-only or general
     * queue by its flag, and NettyFileManager is asked to schedule downloads.
     */
    private void addToDownloadQueue(String fileIdentifier) {
        LogUtils.debug(logTag, "addToDownload: " + fileIdentifier);
        if (TextUtils.isEmpty(fileIdentifier))
            return;
        FileInfo2 fileInfo = FileTranslateHelper.tasks.get(fileIdentifier);
        if (fileInfo != null && fileInfo.getState() == 2) {
            fileInfo.setPaused(true);
            if (fileInfo.isWifiOnlyFlag())
                multiDownloadQueue.add(fileIdentifier);
            else
                downloadQueue.add(fileIdentifier);
            NettyFileManager.getInstance().scheduleDownload();
        }
    }

    /**
     * Always ends with error 11 for this id. When no task could be built, an error-11 FileInfo2 is
     * stored so later lookups find it.
     */
    private void addLocalFile(String fileId) {
        FileInfo2 fileInfo = getOrCreateFileInfo(0, null, fileId, true);
        if (fileInfo == null)
            putFileInfo(fileId, new FileInfo2(fileId, 11));
        else
            markDirty(fileId);
        notifyError(fileId, 11);
    }

    /**
     * An empty id is answered with a SimpleTransferInfo built with 5 and a failed load with one
     * built with 8; both reach the listener on the UI thread.
     */
    private void postResultToUi(FileDownloadListener listener, String fileId, long sec, String path) {
        if (listener == null)
            return;
        if (TextUtils.isEmpty(fileId)) {
            SimpleTransferInfo transferInfo = new SimpleTransferInfo(sec, fileId, fileId, 5);
            BaseAndroidUtilities.runOnUiThread(() -> notifyListener(listener, transferInfo));
            return;
        }
        DownloadTask task = loadOrCreateFileInfo(sec, path, fileId);
        if (task == null)
            task = new SimpleTransferInfo(sec, fileId, null, 8);
        DownloadTask finalTask = task;
        BaseAndroidUtilities.runOnUiThread(() -> notifyListener(listener, finalTask));
    }

    private void notifyFileLoaded(long sec, String path, String fileId, FileDownloadListener listener) {
        // Media keys put the task in local mode before the result is dispatched.
        final FileInfo2 fileInfo = getOrCreateFileInfo(sec, path, fileId, true);
        if (fileInfo != null)
            fileInfo.setLocalMode(isMediaFile(fileId));
        notifyAsync(sec, fileId, fileInfo, listener);
    }

    private boolean isMediaFile(String key) {
        // Media keys, as FileTranslateHelper classifies them, are stored in the description field
        // rather than the file name.
        return FileTranslateHelper.isMsgFile(key) || FileTranslateHelper.isTempFile(key) || FileTranslateHelper.isDriveFile(key);
    }

    /**
     * The type parameter carries the file id. With no row, a blank Attachment is built that holds
     * the id in the description for media keys and in the file name otherwise.
     */
    private FileInfo2 createFileInfo(String type, Attachment entity, boolean cacheIfMissing) {
        if (entity == null) {
            entity = new Attachment();
            if (isMediaFile(type)) {
                if (!TextUtils.equals(entity.getDescription(), type))
                    entity.setDescription(type);
            } else {
                if (!TextUtils.equals(entity.getFileName(), type))
                    entity.setFileName(type);
            }
        }
        return new FileInfo2(entity, cacheIfMissing);
    }

    /**
     * On a background task, drops every in-memory task whose key contains the given text, setting
     * state 4 on those not yet started, then deletes rows whose uuid contains that text.
     */
    public void deleteFilesMatching(String userId) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                for (String key : FileTranslateHelper.tasks.keySet()) {
                    if (key.contains(userId)) {
                        FileTranslateHelper.listenerQueues.remove(key);
                        FileInfo2 fileInfo = FileTranslateHelper.tasks.remove(key);
                        if (fileInfo != null && fileInfo.isNotStarted())
                            fileInfo.setStatus(4);
                    }
                }
                AttachmentDbUtils.deleteByUuidKeyword(userId);
            }
        }.start();
    }

    /**
     * Deletes the file at the path FileInfo2 returns from getMimeType, if it exists.
     */
    private void deleteLocalFile(FileInfo2 fileInfo) {
        if (fileInfo == null)
            return;
        File file = new File(fileInfo.getMimeType());
        if (file.exists())
            file.delete();
    }

    /**
     * The row is deleted by id even when no task was in memory, but the local file is deleted only
     * when a task was found.
     */
    public void removeAndDeleteFile(String fileId) {
        if (!TextUtils.isEmpty(fileId)) {
            FileInfo2 fileInfo = FileTranslateHelper.tasks.remove(fileId);
            if (fileInfo != null)
                fileInfo.resumeTask();
            deleteLocalFile(fileInfo);
            AttachmentDbUtils.deleteByFileId(fileId);
        }
    }

    /**
     * Like removeAndDeleteFile, but leaves the local file on disk.
     */
    public void removeFileInfo(String fileId) {
        if (!TextUtils.isEmpty(fileId)) {
            FileInfo2 fileInfo = FileTranslateHelper.tasks.remove(fileId);
            if (fileInfo != null)
                fileInfo.resumeTask();
            AttachmentDbUtils.deleteByFileId(fileId);
        }
    }

    /**
     * Sets the completion flag once; later calls see it already set and write nothing.
     */
    public void markFileFlag(String fileId) {
        FileInfo2 fileInfo = getFileInfo(fileId, true);
        if (!fileInfo.isSetFlag()) {
            fileInfo.setCompleteFlag(true);
            markDirty(fileId);
        }
    }

    /**
     * Collects user records to delete: for each map entry, those getMessagesSince returns at the
     * cutoff chosen by the entry's value, then, for keys not in the map, those at the default
     * index remainCategory within the given category.
     */
    private void cleanCacheByTime(long ownerId, long[] maxTime, HashMap<String, Integer> storedMessageMaps, int remainCategory, int category) {
        List<UserAttachment> deleteUserList = new ArrayList<>();
        if (storedMessageMaps != null) {
            //根据共享时间来清理
            for (Map.Entry<String, Integer> entry : storedMessageMaps.entrySet()) {
                // A value of 2 selects maxTime[2], seven days before server time; a value of 0 or
                // one at least maxTime.length makes the method return without deleting anything,
                // including entries already collected.
                if (entry.getValue() < maxTime.length && entry.getValue() > 0)
                    deleteUserList.addAll(ManagerRegistry.getFileAccessManager(ownerId).getMessagesSince(entry.getKey(), maxTime[entry.getValue()]));
                else
                    return;
            }
        }
        // A remainCategory of 0 or outside the array skips the pass for keys not in the map.
        if (remainCategory > 0 && remainCategory < maxTime.length)
            deleteUserList.addAll(ManagerRegistry.getFileAccessManager(ownerId).getMessagesExcluding(storedMessageMaps == null ? Collections.emptyList() : storedMessageMaps.keySet(), maxTime[remainCategory], category));
        if (deleteUserList.size() > 0)
            deleteFileRecords(ownerId, deleteUserList);
    }

    public void addLocalFileAsync(String key) {
        // Runs on the handler thread and always ends with error 11 for the key.
        FileTranslateHelper.handler.post(() -> addLocalFile(key));
    }

    public void saveFileRecords(List<Attachment> attachments) {
        // Save failures are logged and not passed to the caller.
        try {
            AttachmentDbUtils.saveAttachments(attachments);
        } catch (Exception e) {
            LogUtils.error("signal--FileTransferImpl->savedFiles" + e.getMessage());
        }
    }

    /**
     * Validates synchronously and fails through the listener with 17 when the file is not
     * writable, 13 when its size is not allowed, 7 without a task id, and 8 when the path is not
     * an existing file. Only a valid request registers the listener and posts uploadFileInternal.
     */
    public void uploadFile(DownloadTaskBuilder task) {
        if (!TextUtils.isEmpty(task.fileName) && new File(task.fileName).exists() && new File(task.fileName).isFile()) {
            if (!FileUtils.isWritable(task.fileName)) {
                if (task.listener != null) {
                    task.listener.onFail(new SimpleTransferInfo(task.length, task.taskId, task.taskId, 17),
                            17, FileError.getErrorMessage(17));
                }
                return;
            }
            if (!FileTranslateHelper.isFileSizeAllowed(task.fileName)) {
                if (task.listener != null) {
                    task.listener.onFail(new SimpleTransferInfo(task.length, task.taskId, task.taskId, 13),
                            13, FileError.getErrorMessage(13));
                }
                return;
            }
            // A non-positive type throws AssertionError instead of calling the listener.
            if (task.type <= 0)
                throw new AssertionError("fileType is " + task.type);
            if (TextUtils.isEmpty(task.taskId)) {
                if (task.listener != null) {
                    task.listener.onFail(new SimpleTransferInfo(task.length, task.taskId, task.taskId, 7),
                            7, FileError.getErrorMessage(7));
                }
                return;
            }
            if (task.listener != null)
                FileTranslateHelper.addListener(task.taskId, task.listener, 1);
            FileTranslateHelper.handler.post(() -> uploadFileInternal(task));
            return;
        }
        if (task.listener != null) {
            task.listener.onFail(new SimpleTransferInfo(task.length, task.taskId, task.taskId, 8),
                    8, FileError.getErrorMessage(8));
        }
    }

    /**
     * Validates a download request and posts downloadFile to the handler. It returns silently for
     * a positive user with upload set whose database is not ready, and for a non-positive type.
     */
    public void startFileTask(FileTransferTask task) {
        long userId = task.taskId;
        if (userId > 0 && task.upload && !DatabaseHelper.isUserReady(userId))
            return;
        if (task.type <= 0) {
            return;
        }
        if (TextUtils.isEmpty(task.fileName)) {
            if (task.listener != null)
                task.listener.onFail(new SimpleTransferInfo(task.taskId, task.fileName, null, 5),
                        5, FileError.getErrorMessage(5));
            return;
        }
        // Counted in bytes of the platform default charset, so a name of 70 three-byte characters
        // (210 bytes) is rejected.
        if (!TextUtils.isEmpty(task.thumbnailPath) && new File(task.thumbnailPath).getName().getBytes().length >= 200) {
            //文件名不能超过200个字节
            if (task.listener != null)
                task.listener.onFail(new SimpleTransferInfo(task.taskId, task.fileName, null, 14),
                        14, FileError.getErrorMessage(14));
            return;
        }
        if (!TextUtils.isEmpty(task.url)) {
            // The cleaned name is cut to its last 200 characters so the extension survives; a
            // 250-character name keeps characters 50 to 249.
            task.url = sanitizeFileName(task.url);
            if (task.url.length() > 200) {
                int len = task.url.length();
                task.url = task.url.substring(len - 200, len);
            }
        }
        if (task.listener != null)
            FileTranslateHelper.addListener(task.fileName, task.listener, 1);
        FileTranslateHelper.handler.post(() -> downloadFile(task));
    }

    /**
     * Replaces each reserved character with '_' except the last '.', which stays as the extension
     * separator; "a:b.c.txt" becomes "a_b_c.txt".
     */
    private String sanitizeFileName(String oldName) {
        char[] invalid = {'\\', '/', '<', '>', '|', ':', '"', '*', '?', '.'};
        int index = oldName.lastIndexOf(".");
        StringBuilder sb = new StringBuilder();
        char c;
        for (int i = 0; i < oldName.length(); i++) {
            c = oldName.charAt(i);
            for (int j = 0; j < 10; j++) {
                if (invalid[j] == c && index != i) {
                    c = '_';
                    break;
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * For both keys built from the message (flag false and true), loads or creates the task,
     * reports error 11 and queues a record write.
     */
    private void cacheMessageFiles(DefaultImplMessage ent) {
        String key = FileTranslateHelper.buildMessageKey(ent.getDialogId(), ent.getUuid(), false);
        getOrCreateFileInfo(ent.userId, ent.getDialogId(), key, true);
        notifyError(key, 11);
        markDirty(key);
        key = FileTranslateHelper.buildMessageKey(ent.getDialogId(), ent.getUuid(), true);
        getOrCreateFileInfo(ent.userId, ent.getDialogId(), key, true);
        notifyError(key, 11);
        markDirty(key);
    }

    /**
     * Preloads FileInfos from the database for file and thumbnail server ids that are not yet
     * tracked. Ids without a row get no FileInfo2.
     */
    public void cacheFileAttachments(List<DefaultImplMessage> entities) {
        if (entities == null || entities.size() == 0)
            return;
        long userId = 0;
        Map<String, FileIdentity> maps = new HashMap<>();
        List<String> dialogs = new ArrayList<>();
        for (DefaultImplMessage ent : entities) {
            if (userId == 0)
                userId = ent.userId;
            com.im.chat.message.attachment.Attachment attachment = ent.getAttachment();
            if (!(attachment instanceof FileAttachment))
                continue;
            FileAttachment fileAttachment = (FileAttachment) attachment;
            if (!TextUtils.isEmpty(ent.getDialogId()))
                dialogs.add(ent.getDialogId());
            if (!TextUtils.isEmpty(fileAttachment.getServerId())) {
                // When the file id is already tracked, the message is skipped, thumbnail included.
                if (FileTranslateHelper.tasks.containsKey(fileAttachment.getServerId()))
                    continue;
                maps.put(fileAttachment.getServerId(), new FileIdentity(ent.userId, ent.getDialogId(), fileAttachment.getServerId()));
            }
            if (!TextUtils.isEmpty(fileAttachment.getThumbServerId())) {
                if (!FileTranslateHelper.tasks.containsKey(fileAttachment.getThumbServerId()))
                    maps.put(fileAttachment.getThumbServerId(), new FileIdentity(ent.userId, ent.getDialogId(), fileAttachment.getThumbServerId()));
            }
        }
        List<Attachment> localFiles = AttachmentDbUtils.queryAttachments(maps.keySet());
        for (Attachment file : localFiles) {
            // Rows that keep their key in the description, as media keys do, fall back to that
            // field.
            String fileId = file.getFileName();
            if (TextUtils.isEmpty(fileId))
                fileId = file.getDescription();
            if (TextUtils.isEmpty(fileId))
                continue;
            putFileInfo(fileId, createFileInfo(fileId, file, true));
        }
    }

    /**
     * Makes the task resumable with setMaxRetries(-1) and stores the size as its group id, then
     * starts it by state like downloadFile, without changing its URL or path.
     */
    private void startDownloadTask(String fileId, long size) {
        FileInfo2 fileInfo = getFileInfo(fileId, true);
        if (fileInfo == null)
            return;
        fileInfo.setResumable(true);
        fileInfo.setMaxRetries(-1);
        fileInfo.setGroupId(size);
        int status = fileInfo.getState();
        LogUtils.debug(logTag, "startDownload: " + size + "__" + fileId);
        switch (status) {
            case 0, 1 -> {
                fileInfo.setStatus(2);
                onProgress(fileInfo.getFileId(), fileInfo.getFileSize(), fileInfo.getProgress(), 0);
                if (!fileInfo.isPausedSync() && !fileInfo.isCancelled2())
                    startDownloading(fileInfo.getFileId());
            }
            case 4 -> {
                if (fileInfo.getType() == 11) {
                    notifyError(fileInfo.getFileId(), fileInfo.getType());
                } else {
                    fileInfo.setStatus(2);
                    startDownloading(fileInfo.getFileId());
                }
            }
            case 3 -> {
                notifySuccess(fileInfo.getFileId());
            }
        }
    }

    private boolean isInvalidFile(String fileIdentifier) {
        FileInfo2 fileInfo = FileTranslateHelper.tasks.get(fileIdentifier);
        if (fileInfo == null || fileInfo.isNotComplete())
            return true;
        return false;
    }

    /**
     * Sets state 2, then picks the next upload step: queue for Netty when part URLs exist, request
     * them when not yet started, send the completion request when isDownloading, or report success
     * when already complete.
     */
    public void startUploading(String fileIdentifier) {
        FileInfo2 fileInfo = FileTranslateHelper.tasks.get(fileIdentifier);
        if (fileInfo == null)
            return;
        fileInfo.setStatus(2);
        if (fileInfo.hasPartUrls())
            enqueueNettyUpload(fileIdentifier, false);
        else if (fileInfo.isNotStarted())
            requestUploadUrls(fileIdentifier);
        else if (fileInfo.isDownloading())
            completeUpload(fileIdentifier);
        else if (fileInfo.isCompleteStatus()) {
            fileInfo.setStatus(3);
            notifySuccess(fileIdentifier);
        }
    }


    /**
     * Synchronized so that removing and re-adding keeps one entry per id; transfer true moves the
     * id to the head so it is taken next.
     */
    final synchronized void enqueueNettyUpload(String fileIdentifier, boolean transfer) {
        FileInfo2 fileInfo = FileTranslateHelper.tasks.get(fileIdentifier);
        if (fileInfo == null)
            return;
        nettyQueue.remove(fileIdentifier);
        if (transfer)
            nettyQueue.addFirst(fileIdentifier);
        else
            nettyQueue.add(fileIdentifier);
        LogUtils.debug(logTag, "startNettyUploading: add into nettyQueue [" + fileIdentifier + "]--[" + fileInfo.getFileId() + "]");
        NettyFileManager.getInstance().startUpload();
    }

    /**
     * Always runs on the handler's looper and reposts itself from any other thread. A task in
     * state 2 without a URL is marked with setPaused2(true) and batched for a URL request; one
     * with a URL is queued directly.
     */
    private void startDownloading(String fileIdentifier) {
        if (Looper.myLooper() != FileTranslateHelper.handler.getLooper()) {
            FileTranslateHelper.handler.post(() -> startDownloading(fileIdentifier));
            return;
        }
        FileInfo2 fileInfo = FileTranslateHelper.tasks.get(fileIdentifier);
        if (fileInfo != null) {
            LogUtils.debug(logTag, "startDownloading: " + fileIdentifier);
            if (fileInfo.getState() == 2) {
                if (TextUtils.isEmpty(fileInfo.getUrl())) {
                    fileInfo.setPaused2(true);
                    LogUtils.debug(logTag, "getDownloadUrl: " + fileInfo.getFileId());
                    requestDownloadUrl(fileInfo.getFileId());
                } else
                    addToDownloadQueue(fileInfo.getFileId());
            }
        }
    }

    /**
     * Only the call that sets urlRequestScheduled from false to true posts a run; later calls just
     * add their id, and the active cycle picks it up because each run schedules the next.
     */
    private void requestDownloadUrl(String fileIdentifier) {
        synchronized (pendingUrlRequests) {
            pendingUrlRequests.add(fileIdentifier);
        }
        //利用标志将所有需要请求url的fileIdentifier临时存放起来
        if (!urlRequestScheduled.compareAndSet(false, true))
            return;
        if (downloadUrlRunnable == null)
            downloadUrlRunnable = () -> requestDownloadUrls();
        scheduleDefaultUrlRequest();
    }

    /**
     * One cycle: drain the pending ids, send a single request and post a 5000 ms timeout that puts
     * the ids back if no reply arrives. The cycle stops only when a run finds nothing pending.
     */
    private void requestDownloadUrls() {
        synchronized (pendingUrlRequests) {
            if (pendingUrlRequests.size() == 0) {
                urlRequestScheduled.set(false);
                return;
            }
        }
        final Set<String> ids;
        synchronized (pendingUrlRequests) {
            // Copying and clearing under one lock keeps an id added concurrently from being lost
            // or sent twice.
            ids = new HashSet<>(pendingUrlRequests);
            pendingUrlRequests.clear();
        }
        LogUtils.debug(logTag, "getDownloadUrl sendRequest");
        Runnable timeoutRunnable = () -> requeueUrlRequests(ids);
        // onSuccess and onException cancel this timeout; without it, a reply that never arrives
        // would leave these ids unrequested.
        FileTranslateHelper.handler.postDelayed(timeoutRunnable, 5000);
        long userId = CurrentUser.getUserId();
        // Sends through ReqManager instance -1 when the default client is connected, and through
        // the current user's instance otherwise.
        boolean b = TcpClient.getDefaultInstance().getConnectState() == TcpClient.ConnectState.connected;
        TcpReqObserver<DownloadFileResp> req = new TcpReqObserver<DownloadFileResp>(false) {

            private void handleDownloadUrls(DownloadFileResp resp, Set<String> pending) {
                // Each returned id is removed from pending: a deleted file fails with 11, one
                // without URLs with 4, and a task still waiting for a URL gets the first one and
                // is queued. setPaused2(false) runs for every known id.
                if (resp != null && resp.getDownloadsCount() != 0) {
                    for (DownloadFileResp.Download download : resp.getDownloadsList()) {
                        FileInfo2 fileInfo = FileTranslateHelper.tasks.get(download.getFileId());
                        pending.remove(download.getFileId());
                        if (fileInfo == null)
                            continue;
                        try {
                            if (download.getDeleted())
                                FileTransferImpl.this.notifyError(download.getFileId(), 11);
                            else if (download.getUrlsCount() == 0)
                                FileTransferImpl.this.notifyError(download.getFileId(), 4);
                            else if (fileInfo.isPausedSync()) {
                                fileInfo.setUrl(download.getUrls(0));
                                LogUtils.debug(logTag, "getDownloadUrl onSuccess: " + fileInfo.getFileId());
                                addToDownloadQueue(download.getFileId());
                            }
                        } catch (Exception e) {
                            LogUtils.errorWithTag(logTag, "getDownloadUrl error: " + e.getMessage());
                        } finally {
                            fileInfo.setPaused2(false);
                        }
                    }
                    // Ids the server did not mention go back into the pending set for the next
                    // cycle.
                    if (pending.size() > 0) {
                        synchronized (pendingUrlRequests) {
                            pendingUrlRequests.addAll(pending);
                        }
                    }
                    scheduleDefaultUrlRequest();
                    return;
                }
                // A null or empty reply fails every requested id with error 4 through onResume.
                for (String id : pending) {
                    try {
                        FileTransferImpl.this.onResume(id);
                    } catch (Exception ignored) {
                    }
                }
                scheduleDefaultUrlRequest();
            }

            @Override
            public void onSuccess(DownloadFileResp resp) {
                FileTranslateHelper.handler.removeCallbacks(timeoutRunnable);
                // Handling moves to the handler thread, where the task updates and queueing take
                // place.
                FileTranslateHelper.handler.post(() -> handleDownloadUrls(resp, ids));
            }

            @Override
            public DownloadFileResp parseFromPB(Packet pkt) throws InvalidProtocolBufferException {
                return DownloadFileResp.parseFrom(pkt.getContent());
            }

            @Override
            public void onError(int code, Packet failPkt) {
                onException(new Exception("server error " + code), false);
            }

            @Override
            public void onException(Throwable e, boolean isNetError) {
                FileTranslateHelper.handler.removeCallbacks(timeoutRunnable);
                LogUtils.errorWithTag(logTag, "getDownloadUrl onException: netError:" + isNetError + " " + e.getMessage());
                // Unknown ids and tasks no longer waiting are dropped, paused ones are cleared,
                // resumable ones report 15 for network errors or 12 otherwise, and non-multipart
                // ones fail and are dropped; the rest are requested again.
                if (ids.size() > 0) {
                    FileInfo2 fileInfo;
                    Iterator<String> iterator = ids.iterator();
                    while (iterator.hasNext()) {
                        String id = iterator.next();
                        fileInfo = FileTranslateHelper.tasks.get(id);
                        if (fileInfo == null || !fileInfo.isPausedSync())
                            iterator.remove();
                        else {
                            if (fileInfo.isPaused()) {
                                fileInfo.setPaused2(false);
                                iterator.remove();
                                continue;
                            }
                            if (fileInfo.isResumable())
                                FileTransferImpl.this.notifyError(id, isNetError ? 15 : 12);
                            if (!fileInfo.isMultipart()) {
                                fileInfo.setPaused2(false);
                                iterator.remove();
                                FileTransferImpl.this.notifyError(id, isNetError ? 15 : 12);
                            }
                        }
                    }
                    synchronized (pendingUrlRequests) {
                        pendingUrlRequests.addAll(ids);
                    }
                }
                // Network errors retry after 5000 ms and other failures after 300 ms.
                scheduleUrlRequest(isNetError ? 5 * 1000L : 300L);
            }
        };
        ReqManager.getInstance(b ? -1 : userId).downloadFile(new ArrayList<>(ids), req);
    }

    private void scheduleDefaultUrlRequest() {
        scheduleUrlRequest(300L);
    }

    private void scheduleUrlRequest(long delayMillis) {
        // Removing before posting replaces any earlier pending run, so only the latest delay
        // applies.
        FileTranslateHelper.handler.removeCallbacks(downloadUrlRunnable);
        FileTranslateHelper.handler.postDelayed(downloadUrlRunnable, delayMillis);
    }

    /**
     * Called by the timeout; puts the ids back and schedules a run after 300 ms.
     */
    private void requeueUrlRequests(Set<String> ids) {
        synchronized (pendingUrlRequests) {
            pendingUrlRequests.addAll(ids);
        }
        scheduleDefaultUrlRequest();
    }

    /**
     * Batches ids for 30 000 ms; only the first id after an idle period posts the flush.
     */
    private void recordLoadTime(String fileId) {
        if (TextUtils.isEmpty(fileId))
            return;
        synchronized (pendingLoadTimeIds) {
            pendingLoadTimeIds.add(fileId);
        }
        synchronized (loadTimeScheduled) {
            if (loadTimeScheduled.get())
                return;
            loadTimeScheduled.set(true);
        }
        if (loadTimeRunnable == null)
            loadTimeRunnable = () -> flushLoadTimes();
        FileTranslateHelper.handler.postDelayed(loadTimeRunnable, 30000L);
    }

    /**
     * Writes the current batch, then reposts itself if more ids arrived meanwhile and otherwise
     * clears the flag. The size check and the flag reset share the pendingLoadTimeIds lock, so an
     * id added concurrently is always covered by a later flush.
     */
    private void flushLoadTimes() {
        HashSet<String> ids;
        synchronized (pendingLoadTimeIds) {
            ids = new HashSet<>(pendingLoadTimeIds);
            pendingLoadTimeIds.clear();
        }
        try {
            // A failed write is only logged, and those ids are not retried.
            AttachmentDbUtils.touchAttachments(ids);
        } catch (Exception e) {
            LogUtils.debug(logTag, "updateLoadTime: " + e.getMessage());
        }
        synchronized (pendingLoadTimeIds) {
            if (pendingLoadTimeIds.size() > 0) {
                FileTranslateHelper.handler.postDelayed(loadTimeRunnable, 30000L);
            } else {
                synchronized (loadTimeScheduled) {
                    loadTimeScheduled.set(false);
                }
            }
        }
    }

    private void scheduleDbSave() {
        // Posts DbRunnable 500 ms later at most once, so all marks within that window share one
        // write.
        if (dbTaskScheduled.compareAndSet(false, true))
            FileTranslateHelper.handler.postDelayed(dbRunnable, 500L);
    }

    private long getAvatarCacheSize(long userId) {
        // Counted against the storage budget in checkStorageCache.
        String path = FilePathUtils.getOrCreateTypeDir(5, userId);
        return FileUtils.getFolderSize(new File(path));
    }

    private long getStickerCacheSize() {
        String path = FilePathUtils.getOrCreateTypeDir(4, -1L);
        return FileUtils.getFolderSize(new File(path));
    }

    /**
     * Maps attachment kinds to storage-usage buckets; unlisted kinds become TYPE_MISC, so this
     * never returns null.
     */
    private FileUpDownloadManager.FileType toFileType(int kind) {
        switch (kind) {
            case 1:
                return FileUpDownloadManager.FileType.TYPE_AUDIO;
            case 2:
                return FileUpDownloadManager.FileType.TYPE_VIDEO;
            case 3:
            case 18:
            case 19:
            case 130:
            case 131:
                return FileUpDownloadManager.FileType.TYPE_PHOTO;
            case 6:
                return FileUpDownloadManager.FileType.TYPE_DOCUMENT;
            case 32:
                return FileUpDownloadManager.FileType.TYPE_MUSIC;
            default:
                return FileUpDownloadManager.FileType.TYPE_MISC;
        }
    }

    /**
     * Kinds 4 and 6 both map to DOCUMENT and kind 5 to PHOTO; used as the file type of the upload
     * URL request.
     */
    public GlobalEnums.FileType toGlobalFileType(int kind) {
        switch (kind) {
            case 1:
                return GlobalEnums.FileType.AUDIO;
            case 2:
                return GlobalEnums.FileType.VIDEO;
            case 3:
            case 18:
            case 19:
            case 130:
            case 131:
                return GlobalEnums.FileType.IMAGE;
            case 4:
            case 6:
                return GlobalEnums.FileType.DOCUMENT;
            case 5:
                return GlobalEnums.FileType.PHOTO;
            default:
                return GlobalEnums.FileType.UNKNOWN_TYPE;
        }
    }

    private void requestUploadUrls(final String fileIdentifier) {
        FileInfo2 fileInfo = FileTranslateHelper.tasks.get(fileIdentifier);
        if (fileInfo == null)
            return;
        LogUtils.debug(logTag, "getUploadUrls: " + fileIdentifier + "--" + fileInfo);
        // The reply goes to UploadUrlCallback, which stores the part URLs and queues the upload.
        ReqManager.getInstance(fileInfo.getTaskId()).uploadMultipartFile(toGlobalFileType(fileInfo.getDirectory()), fileInfo.getFileSize(),
                fileInfo.getMaxPartSize(), new UploadUrlCallback(this, false, new Object[0], fileIdentifier, fileInfo));
    }

    /**
     * Builds a usage snapshot for a user and keeps it in storageUsage for later deleteFilesByIds
     * calls. uploadTasks holds per-type totals, including the folder sizes of avatars, stickers
     * and misc, and downloadTasks holds per-session, per-type totals. Stale or invalid user
     * records are deleted as a side effect, and an exception returns whatever was filled in so
     * far.
     */
    public FileTranslateHelper.TransferMaps getStorageUsage(long userId) {
        long now = TcpClient.getInstance(userId).getServerTime();
        FileTranslateHelper.TransferMaps usage = new FileTranslateHelper.TransferMaps();
        this.storageUsage = usage;
        Map<FileUpDownloadManager.FileType, FileTranslateHelper.TransferMaps.UsageSummary> typeMap = new HashMap<>();
        Map<String, Map<FileUpDownloadManager.FileType, FileTranslateHelper.TransferMaps.UsageSummary>> sessionMaps = new HashMap<>();
        usage.uploadTasks = typeMap;
        usage.downloadTasks = sessionMaps;
        FileTranslateHelper.TransferMaps.UsageSummary avatars = new FileTranslateHelper.TransferMaps.UsageSummary();
        avatars.name = FilePathUtils.getOrCreateTypeDir(5, userId);
        avatars.addSize(FileUtils.getFolderSize(new File(avatars.name)));
        typeMap.put(FileUpDownloadManager.FileType.TYPE_AVATARS, avatars);
        FileTranslateHelper.TransferMaps.UsageSummary stickers = new FileTranslateHelper.TransferMaps.UsageSummary();
        stickers.name = FilePathUtils.getOrCreateTypeDir(4, -1L);
        stickers.addSize(FileUtils.getFolderSize(new File(stickers.name)));
        typeMap.put(FileUpDownloadManager.FileType.TYPE_STICKERS, stickers);
        FileTranslateHelper.TransferMaps.UsageSummary misc = new FileTranslateHelper.TransferMaps.UsageSummary();
        misc.name = FilePathUtils.getMiscDir(userId);
        misc.addSize(FileUtils.getFolderSize(new File(misc.name)));
        typeMap.put(FileUpDownloadManager.FileType.TYPE_MISC, misc);
        try {
            List<UserAttachment> records = ManagerRegistry.getFileAccessManager(userId).getAllMessages();
            if (records != null && records.size() > 0) {
                Set<String> fileIds = new HashSet<>(records.size());
                List<UserAttachment> invalidRecords = new ArrayList<>();
                List<UserAttachment> activeRecords = new ArrayList<>();
                Set<String> recordKeys = new HashSet<>();
                for (UserAttachment record : records) {
                    if (!TextUtils.isEmpty(record.getDialog()) && !TextUtils.isEmpty(record.getUrl())) {
                        // A record counts once per dialog, message and URL; later repeats, and
                        // records missing a dialog or URL, are deleted as invalid.
                        String recordKey = record.getDialog() + "_" + record.getMessageId() + "_" + record.getUrl();
                        if (!recordKeys.contains(recordKey)) {
                            recordKeys.add(recordKey);
                            FileInfo2 fileInfo = FileTranslateHelper.tasks.get(record.getUrl());
                            // Records whose in-memory task is not isNotComplete are left out of
                            // the totals and kept.
                            if (fileInfo != null && !fileInfo.isNotComplete()) {
                                activeRecords.add(record);
                                continue;
                            }
                            fileIds.add(record.getUrl());
                            if (!TextUtils.isEmpty(record.getMd5()))
                                fileIds.add(record.getMd5());
                            continue;
                        }
                        invalidRecords.add(record);
                        continue;
                    }
                    invalidRecords.add(record);
                }
                records.removeAll(activeRecords);
                records.removeAll(invalidRecords);
                List<Attachment> attachments = AttachmentDbUtils.queryAttachmentsInBatches(fileIds);
                Map<String, Attachment> attachmentMap = new HashMap<>(attachments.size());
                for (Attachment attachment : attachments) {
                    attachmentMap.put(attachment.getFileName(), attachment);
                }
                Set<String> countedIds = new HashSet<>(attachmentMap.size());
                for (UserAttachment record : records) {
                    String dialogId = record.getDialog();
                    String sessionKey = ConversationRouter.getInstance(userId).getConversation(dialogId, false).getSessionKey();
                    String fileId = record.getUrl();
                    String thumbId = record.getMd5();
                    // Each file id is counted once even when several sessions refer to it; the
                    // first record seen decides its session.
                    if (countedIds.contains(fileId))
                        continue;
                    countedIds.add(fileId);
                    Attachment attachment = attachmentMap.get(fileId);
                    if (attachment == null) {
                        // A record whose row is missing is deleted only when it was updated more
                        // than 86 400 000 ms (one day) before server time; younger ones are just
                        // skipped.
                        if (record.getUpdateTime() + 86400000L < now)
                            invalidRecords.add(record);
                        continue;
                    }
                    // Rows of thumbnail kinds are not counted as files, and their records are
                    // deleted.
                    if (FilePathUtils.isThumbType(attachment.getKind())) {
                        invalidRecords.add(record);
                        continue;
                    }
                    Attachment thumb = !TextUtils.isEmpty(thumbId) ? attachmentMap.get(thumbId) : null;
                    long fileSize = calculateFileSize(attachment);
                    long thumbSize = calculateFileSize(thumb);
                    // Records whose files take no space follow the same one-day rule as records
                    // with no row.
                    if (fileSize == 0L && thumbSize == 0L) {
                        if (record.getUpdateTime() + 86400000L < now)
                            invalidRecords.add(record);
                        continue;
                    }
                    FileUpDownloadManager.FileType type = toFileType(attachment.getKind());
                    if (type == null)
                        continue;
                    FileTranslateHelper.TransferMaps.UsageSummary typeSummary = typeMap.get(type);
                    if (typeSummary == null) {
                        typeSummary = new FileTranslateHelper.TransferMaps.UsageSummary();
                        typeMap.put(type, typeSummary);
                    }
                    Map<FileUpDownloadManager.FileType, FileTranslateHelper.TransferMaps.UsageSummary> sessionMap = sessionMaps.get(sessionKey);
                    if (sessionMap == null) {
                        sessionMap = new HashMap<>();
                        sessionMaps.put(sessionKey, sessionMap);
                    }
                    FileTranslateHelper.TransferMaps.UsageSummary sessionSummary = sessionMap.get(type);
                    if (sessionSummary == null) {
                        sessionSummary = new FileTranslateHelper.TransferMaps.UsageSummary();
                        sessionMap.put(type, sessionSummary);
                    }
                    // The same combined size goes into both the type total and the session total.
                    long totalSize = fileSize + thumbSize;
                    typeSummary.addUsage(record, attachment, thumb, totalSize);
                    sessionSummary.addUsage(record, attachment, thumb, totalSize);
                }
                if (invalidRecords.size() > 0)
                    ManagerRegistry.getFileAccessManager(userId).deleteAttachments(invalidRecords);
                return usage;
            }
        } catch (Exception e) {
            LogUtils.errorWithTag(logTag + "--", "FileTransferImpl->getStorageUsage: " + e.getMessage());
        }
        return usage;
    }

    String getThumbnailPath(DefaultImplMessage message) {
        if (message.getAttachment() instanceof FileAttachment) {
            String thumbServerId = ((FileAttachment) message.getAttachment()).getThumbServerId();
            if (!TextUtils.isEmpty(thumbServerId)) {
                FileInfo2 fileInfo = getFileInfo(thumbServerId, true);
                // Returns the saved path only when the thumbnail task is in state 3.
                if (fileInfo.getState() == 3)
                    return fileInfo.getSavePath();
            }
        }
        return null;
    }

    /**
     * Writes the current record of every dirty task in one update, then deletes queued expiry
     * keys. The finally block clears the flag and calls scheduleDbSave, so one more run is always
     * posted; that run returns at once when nothing is dirty.
     */
    private class DbRunnable implements Runnable {
        @Override
        public void run() {
            if (dirtyFileIds.size() == 0 && dirtyMessageIds.size() == 0) {
                dbTaskScheduled.set(false);
                return;
            }
            try {
                Map<String, Attachment> dirtyAttachments = new HashMap<>();
                Iterator<String> iterator = dirtyFileIds.iterator();
                while (iterator.hasNext()) {
                    String fileId = iterator.next();
                    // Removed before the task is read, so a markDirty arriving after this point
                    // adds the id back and the follow-up run saves it.
                    iterator.remove();
                    if (TextUtils.isEmpty(fileId))
                        continue;
                    FileInfo2 fileInfo = FileTranslateHelper.tasks.get(fileId);
                    // Ids whose task was removed from memory are dropped without a write.
                    if (fileInfo == null)
                        continue;
                    // Keyed by id, so each task is written once per run.
                    dirtyAttachments.put(fileId, fileInfo.toRecord());
                }
                AttachmentDbUtils.updateAttachments(new ArrayList<>(dirtyAttachments.values()));
                synchronized (dirtyMessageIds) {
                    if (dirtyMessageIds.size() > 0) {
                        AttachmentDbUtils.deleteByKeys(dirtyMessageIds);
                        dirtyMessageIds.clear();
                    }
                }
            } catch (Exception e) {
                LogUtils.errorWithTag(logTag + "--", "DbRunnable->run: " + e.getMessage());
            } finally {
                dbTaskScheduled.set(false);
                scheduleDbSave();
            }
        }
    }
}
