/*
 * Gives the rest of the app one static entry point for file downloads, uploads and their stored
 * records, forwarding most work to the single FileTransferImpl held in manager. Listeners are
 * queued per file id in listenerQueues, and the notify methods fan success, progress and error
 * events out to them. Each notify needs both a FileInfo2 in tasks and a queue for the id, then
 * dispatches on its own TaskRunner task, re-posting to the UI thread for listeners that asked for
 * main-thread delivery. A background HandlerThread created at class load runs deferred pauses and
 * play-while-downloading, and a NamedFlag subscription made then deletes the named files. Message
 * keys follow the "UID&<dialog>-<uuid>-<flag>" pattern, hash-keyed counters in a small LRU cache
 * track retained files, and two helpers copy files by buffered streams or file channels.
 */
package com.im.common.media.file.fileupdownload;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;

import app.connection.ManagerRegistry;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Attachment;
import com.zenlenix.database.UserAttachment;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.message.attachment.AudioAttachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData.NamedFlag;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.media.file.fileupdownload.listener.ILifeCycleListener;
import com.im.common.media.file.playwhiledown.DownloadRecordStore;
import com.im.common.media.file.playwhiledown.PlayCacheTask;
import com.im.user.uinfo.UserAccountManager2;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All state is static and shared by every caller; the field initializers and the static block run
 * in textual order at class load, so handler and the deletion subscription exist before any method
 * body can run.
 */
public class FileTranslateHelper {
    /**
     * Thirty seconds in milliseconds: 1000 × 30 = 30000.
     */
    public static final long TIMEOUT_MS = 1000 * 30;
    private static final String LOG_TAG = "fileManager";

    /**
     * Has no members and source retention, so it disappears at compile time; it only marks which
     * int parameters take the MODE_ constants or a priority, and nothing checks the values passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadType{

    }
    //文件类型
    public static final int MODE_PLAIN = 1;
    public static final int MODE_THUMB = 2;
    /**
     * fetchFileByMode acts on MODE_PLAIN and MODE_THUMB; a MODE_IMAGE argument there matches
     * neither branch and starts no download.
     */
    public static final int MODE_IMAGE = 3;


    /**
     * Prefix of every key built by buildMessageKey and buildEditingMessageKey; isMsgFile and
     * getMessageKeyPrefix recognise message keys by it.
     */
    private static final String MSG_FILE_PREFIX = "UID&";
    /**
     * One FileTransferImpl shared by all static methods; lookups, persistence, cancellation and
     * task execution are all forwarded to it.
     */
    private static final FileTransferImpl manager = new FileTransferImpl();

    /**
     * Retain counts keyed by String.hashCode() of a file key, in an LRU cache of at most 30
     * entries. Two keys with equal hash codes share one counter, and once more than 30 keys are
     * retained the least recently used counter is evicted, after which hasDownloadInProgress
     * reports false for that key.
     */
    private static final LruCache<Integer,AtomicInteger> refCounts = new LruCache<>(30);
    //文件监听Map集合。
    final static Map<String, LinkedBlockingDeque<ILifeCycleListener<FileDownloadListener>>> listenerQueues = new ConcurrentHashMap<>();

    /**
     * Live transfer state per file id. Every notify method returns early unless an entry exists
     * here, and cancel and cancelTask use it to choose between pausing at once and posting the
     * pause to handler.
     */
    final static Map<String, FileInfo2> tasks = new ConcurrentHashMap<>();
    /**
     * Handler on the background "fileTranslateHelper" thread; runnables posted to it run one at a
     * time in posting order.
     */
    static Handler handler;


    static {
        // The thread must be started before getLooper(), which returns null for a HandlerThread
        // that has not started and otherwise waits until the looper exists.
        HandlerThread thread = new HandlerThread("fileTranslateHelper");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Subscribed once, at class load, so file-deletion events are handled from the first use
        // of any method of this class.
        registerFileDeletedListener();
    }


    //通过服务器ID设置默认参数拉取文件
    public static void downloadFile(String id, boolean result, FileDownloadListener listener){
        // Same steps as downloadFile2 with userId 0 and a null dialog id: result chooses
        // main-thread delivery, the listener is queued for this id at priority 2, and the manager
        // is asked to post the loaded state to it.
        if(!TextUtils.isEmpty(id) && listener != null){
            listener.setNotifyInMainThread(result);
            addListener(id,listener,2);
            manager.postNotifyLoadedAsync(0,null,id, listener);
        }

    }


    public static void updateFileRecord(long userId,String bidDialogId, String id, FileDownloadListener listener) {
        manager.postDownloadResult(userId,bidDialogId,id, listener);
    }

    public static void updateCurrentUserFileRecord(String id, FileDownloadListener listener) {
        // Resolves the current user's id at call time; the record is updated with a null dialog
        // id.
        updateFileRecord(UserAccountManager2.getInstance().getCurrentUser().getUserId(), null, id, listener);
    }

    public static void downloadFileTask(String url,FileDownloadListener listener){
        // Keeps whatever main-thread setting the listener already has instead of overriding it,
        // and uses userId 0 with no dialog id.
        if(TextUtils.isEmpty(url) || listener == null) return;
        downloadFile2(0,null,url,listener.isNotifyInMainThread(),listener);
    }

    public static DownloadTask getFileRecord(long userId,String bidDialogId,String key){
        return manager.loadOrCreateFileInfo(userId,bidDialogId,key);
    }

    public static DownloadTask getMessageFileRecord(DefaultImplMessage message, String key) {
        // Without a key, the message's own key is built with the flag false: dialog "d1" and uuid
        // "u9" give "UID&d1-u9-false".
        String fileKey = TextUtils.isEmpty(key) ? buildMessageKey(message.getDialogId(), message.getUuid(), false) : key;
        return manager.loadOrCreateFileInfo(message.userId, message.getDialogId(), fileKey);
    }

    public static DownloadTask findFileRecord(long userId, String bidDialogId, String key) {
        // An empty key returns null without reaching the manager; otherwise the lookup goes
        // through getOrCreateFileInfo with its flag false, while getFileRecord uses
        // loadOrCreateFileInfo instead.
        if(TextUtils.isEmpty(key)) return null;
        return manager.getOrCreateFileInfo(userId, bidDialogId, key, false);
    }

    public static DownloadTask findCurrentUserFileRecord(String key) {
        return findFileRecord(UserAccountManager2.getInstance().getCurrentUser().getUserId(), null, key);
    }

    public static void submitTaskRequest(DownloadTaskBuilder builder) {
        manager.uploadFile(builder);
    }

    public static boolean isFileMatch(String taskId,String filePath){
        return manager.copyFileInfo(taskId,filePath);
    }

    public static boolean isMsgFile(String key){
        // key must be non-null; startsWith on a null reference throws NullPointerException, as in
        // the other key tests below.
        return key.startsWith(MSG_FILE_PREFIX);
    }

    public static boolean isTempFile(String key){
        return key.startsWith("NoteMediaTemp_");
    }

    public static boolean isUniqueFile(String key){
        // Looks for "true" anywhere in the key, so a buildMessageKey(..., true) key such as
        // "UID&d1-u9-true" qualifies while "UID&d1-u9-false" does not.
        return key.contains("true") && key.startsWith("UID&");
    }

    public static boolean isDriveFile(String key){
        return key.startsWith("drive-");
    }


    public static Map<String,Boolean> checkFilesExist(Collection<String> taskIds ){
        // Returns null, not an empty map, for a null or empty collection, so callers must handle
        // null.
        if(taskIds == null || taskIds.size() == 0) return null;
        return manager.checkFilesExist(taskIds);
    }

    public static void saveFileRecordList(List<Attachment> attachments){
        // Null or empty lists return without reaching the manager.
        if(attachments == null || attachments.size() == 0) return;
        manager.saveFileRecords(attachments);
    }

    private static void playWhileDownloading(PlayCacheTask task) {
        manager.resumePlayWhileDownload(task);
    }

    public static void playWhileDownloadAsync(PlayCacheTask task) {
        // Null tasks are ignored; otherwise resumption runs later on the handler thread, so this
        // returns before any play-cache work starts.
        if(task == null) return;
        handler.post(() -> playWhileDownloading(task));
    }

    public static void startDownload(long userId,String bidDialogId, String fileId, FileDownloadListener listener){
        // Uses the listener's current main-thread setting, as downloadFileTask does, but keeps the
        // given user and dialog.
        if(!TextUtils.isEmpty(fileId) && listener != null) {
            downloadFile2(userId,bidDialogId,fileId,listener.isNotifyInMainThread(),listener);
        }
    }

    static void addListener(String fileId,FileDownloadListener listener,@DownloadType int priority){
        // Fast path: a read from the ConcurrentHashMap needs no lock when a queue already exists.
        LinkedBlockingDeque<ILifeCycleListener<FileDownloadListener>> queue = listenerQueues.get(fileId);
        if(queue == null){
            // Creation is checked again under the class lock so two callers racing on a new fileId
            // cannot each install a queue and lose one listener; the first listener goes straight
            // into the new queue and the method returns.
            synchronized (FileTranslateHelper.class){
                if(listenerQueues.get(fileId) == null){
                    LinkedBlockingDeque<ILifeCycleListener<FileDownloadListener>> newQueue = new LinkedBlockingDeque<ILifeCycleListener<FileDownloadListener>>();
                    newQueue.add(new ILifeCycleListener<FileDownloadListener>(listener,priority));
                    listenerQueues.put(fileId,newQueue);
                    return;
                }
                queue = listenerQueues.get(fileId);
            }
        }
        // Walking the queue prunes wrappers whose listener has been cleared and stops on the same
        // listener instance (compared with ==), so registering one listener twice for an id leaves
        // a single entry that keeps its first priority.
        if(queue.size() > 0){
            Iterator<ILifeCycleListener<FileDownloadListener>> iterator = queue.iterator();
            while (iterator.hasNext()){
                ILifeCycleListener<FileDownloadListener> wrapper = iterator.next();
                if(wrapper.getReferent() == null){
                    iterator.remove();
                }else if(listener == wrapper.getReferent()){
                    return;
                }
            }
        }
        // LinkedBlockingDeque lets this add happen while dispatch methods on other threads iterate
        // the queue; its iterators are weakly consistent.
        queue.add(new ILifeCycleListener<FileDownloadListener>(listener,priority));
    }

    public static void downloadFile2(long userId,String bidDialogId, String fileId, boolean notify, FileDownloadListener listener) {
        // The thread preference is set before the listener is queued, so any callback caused by
        // the manager call below already sees it.
        if(!TextUtils.isEmpty(fileId) && listener != null) {
            listener.setNotifyInMainThread(notify);
            addListener(fileId,listener,2);
            manager.postNotifyLoadedAsync(userId,bidDialogId,fileId,listener);
        }
    }

    /**
     * Storage-usage result returned by getTaskInfo: upload summaries keyed by FileType, and
     * download summaries keyed by a String and then by FileType.
     */
    public static class TransferMaps{
        Map<FileUpDownloadManager.FileType,TransferMaps.UsageSummary> uploadTasks;
        Map<String,Map<FileUpDownloadManager.FileType, UsageSummary>> downloadTasks;

        public Map<String, Map<FileUpDownloadManager.FileType, UsageSummary>> getDownloadTasks() {
            return downloadTasks;
        }

        public Map<FileUpDownloadManager.FileType, UsageSummary> getUploadTasks() {
            return uploadTasks;
        }

        /**
         * Totals for one category: bytes used, every Attachment involved, and the entries whose
         * files are still present locally.
         */
        public static class UsageSummary{
            String name;
            long total = 0;
            List<Attachment> entities = new ArrayList<>();
            List<UsedFile> usedFiles = new ArrayList<>();

            /**
             * Adds to total without recording any entity, unlike addUsage.
             */
            public void addSize(long size){
                total += size;
            }

            public void addUsage(UserAttachment userAttachment,Attachment thumb,Attachment original,long usedSize){
                // Only a userAttachment with a local path and a thumb in status 3 becomes a
                // UsedFile, yet total and entities are updated on every call. Two calls with
                // usedSize 500 leave total at 1000 even when neither produced a UsedFile.
                if(!TextUtils.isEmpty(userAttachment.getLocalPath()) && thumb.getStatus() == 3){
                    usedFiles.add(new UsedFile(
                            userAttachment.getFileName(),
                            userAttachment.getLocalPath(),
                            userAttachment.getFileSize(),
                            thumb,
                            original,
                            usedSize
                    ));
                }
                total += usedSize;
                entities.add(thumb);
                // original may be null, in which case only thumb is listed.
                if(original != null){
                    entities.add(original);
                }
            }

            public List<Attachment> getEntities() {
                return entities;
            }

            public String getName() {
                return name;
            }

            public List<UsedFile> getUsedFiles() {
                return usedFiles;
            }

            public long getTotal() {
                return total;
            }
        }

        public static class UsedFile{
            String fileName;
            String localPath;
            long fileSize;
            Attachment entity;
            Attachment thumbEntity;
            long usedSize;
            String path;

            public UsedFile(String fileName,String localPath,long fileSize,Attachment thumb,Attachment original,long usedSize) {
                this.fileName = fileName;
                this.localPath = localPath;
                this.fileSize = fileSize;
                // entity takes the thumb argument and thumbEntity the original argument; getEntity
                // returns the former.
                this.entity = thumb;
                this.thumbEntity = original;
                this.usedSize = usedSize;
                // File.length() is 0 for a missing file, so a thumb whose local path is empty,
                // missing or zero-length falls back to its URL; thumb must not be null here.
                if(TextUtils.isEmpty(thumb.getLocalPath()) || new File(thumb.getLocalPath()).length() <= 0){
                    path = thumb.getUrl();
                }else {
                    path = thumb.getLocalPath();
                }
            }

            public Attachment getEntity() {
                return entity;
            }

            public String getFileName() {
                return fileName;
            }

            public long getFileSize() {
                return fileSize;
            }

            public String getLocalPath() {
                return localPath;
            }

            public String getPath() {
                return path;
            }

            public long getUsedSize() {
                return usedSize;
            }
        }
    }



    public static void queryRecords(long userId,List<TransferMaps.UsageSummary> summaries, CallbackUtils.VoidCallback callback) {
        // Passes the user id, summaries and callback to manager.deleteFileRecords without any
        // checks.
        manager.deleteFileRecords(userId,summaries,callback);
    }

    public static void deleteUsedFiles(long userId, List<String> ids, List<TransferMaps.UsedFile> usedFiles, CallbackUtils.VoidCallback callback) {
        // Forwards both the id list and the UsedFile list, together with the callback, to
        // manager.deleteFilesByIds.
        manager.deleteFilesByIds(userId, ids, usedFiles, callback);
    }

    private static void registerFileDeletedListener() {
        // Events whose payload is a NamedFlag delete the file named by its name field; other
        // payloads are ignored, and observer exceptions are dropped.
        EventBus.EventCallback callback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                Object info = event.payload;
                if(info instanceof  NamedFlag){
                    deleteFileById(((NamedFlag) info).name);
                }
            }

            @Override
            public void onObserverException(String fileName) {

            }
        };
        // The subscription key combines this class with "fileIdDeleted", and the subscription is
        // filed under NamedFlag's class name.
        String key = EventBus.makeKey(FileTranslateHelper.class, "fileIdDeleted");
        EventBus.getInstance().subscribe(NamedFlag.class.getName(), key,true,callback);
    }

    private static void deleteFileById(String fileId) {
        // Empty names from events are ignored here.
        if(!TextUtils.isEmpty(fileId)){
            manager.removeAndDeleteFile(fileId);
        }
    }



    public static void attachListener(String fileId,FileDownloadListener listener){

        if(TextUtils.isEmpty(fileId) || listener == null) return;
        detachListener(fileId,listener);

    }

    public static void releaseListener(String fileId, FileDownloadListener listener) {
        if(TextUtils.isEmpty(fileId) || listener == null) return;
        attachListener(fileId, listener);
    }

    // Drops cleared references up to and including the given listener.
    private static void detachListener(String fileId, FileDownloadListener listener) {
        // Example: for a queue [cleared, A, cleared, B], detaching B removes both cleared wrappers
        // and B while A stays; if the listener is absent, every cleared wrapper is removed and
        // nothing else.
        LinkedBlockingDeque<ILifeCycleListener<FileDownloadListener>> queue = listenerQueues.get(fileId);
        if(queue != null && queue.size() > 0){
            Iterator<ILifeCycleListener<FileDownloadListener>> iterator = queue.iterator();
            while (iterator.hasNext()){
                ILifeCycleListener<FileDownloadListener> item = iterator.next();
                // matched stays false for cleared wrappers, so they are removed and the walk
                // continues; a live wrapper that does not match is skipped untouched.
                boolean matched = false;
                if(item.getReferent() != null){
                    matched = item.getReferent() == listener;
                    if(!matched) continue;
                }
                iterator.remove();
                if(matched) return;
            }
        }
    }

    public static void notifyFileSuccess(String fileId){
        // Logged before validation, so empty or unknown ids still appear in the log.
        LogUtils.debug(LOG_TAG,"notifyFileSuccess: "+fileId);
        if(TextUtils.isEmpty(fileId)) return;
        // Nothing is dispatched unless the id has both a FileInfo2 in tasks and a listener queue;
        // delivery then happens off the caller's thread.
        if(tasks.get(fileId) == null) return;
        if(listenerQueues.get(fileId) == null) return;
        FileTranslateHelper.runOnFileNotifyThread(() -> dispatchSuccessToListeners(fileId));

    }

    static void runOnFileNotifyThread(Runnable action) {
        // Each call builds and starts its own TaskRunner.ThreadTask tagged "file-notify", so the
        // caller never runs listener code itself.
        new TaskRunner.ThreadTask(){
            @Override
            public void run() {
                action.run();
            }
        }.setTag("file-notify").start();
    }


    private static void dispatchSuccessToListeners(String id) {
        // The queue and FileInfo2 are read again on the worker thread because either may have been
        // removed since notifyFileSuccess checked them.
        LinkedBlockingDeque<ILifeCycleListener<FileDownloadListener>> queue = listenerQueues.get(id);
        if(queue != null){
            FileInfo2 info = tasks.get(id);
            if(info == null) return;
            Iterator<ILifeCycleListener<FileDownloadListener>> iterator = queue.iterator();
            while (iterator.hasNext()){
                ILifeCycleListener<FileDownloadListener> wrapper = iterator.next();
                FileDownloadListener listener = wrapper.getReferent();
                if(listener == null){
                    iterator.remove();
                    continue;
                }
                // Strong wrappers are dropped before their callback, making success a one-time
                // notification for them; other live wrappers stay queued for later events.
                if(wrapper.isStrong()){
                    iterator.remove();
                }
                // Main-thread listeners are posted to the UI thread and may run after this loop
                // ends; the rest are called directly on this worker thread in queue order.
                if(listener.isNotifyInMainThread()){
                    BaseAndroidUtilities.runOnUiThread(() -> dispatchSuccess(listener,info));
                }else{
                    listener.onSuccess(info);
                }
            }
        }
    }

    private static void dispatchSuccess(FileDownloadListener listener, FileInfo2 entity) {
        listener.onSuccess(entity);
    }


    public static void notifyFileProgress(String fileName, long total, long curSize, long currentPos) {
        // Progress reported this way is never held back by the paused test; notifyProgressInternal
        // with check true is.
        notifyProgressInternal(fileName,total,curSize,currentPos,false);
    }

    public static void notifyProgressInternal(String fileName, long total, long currentSize, long currentPos, boolean check) {

        // Same gating as notifyFileSuccess: empty names, ids without a queue and ids without a
        // FileInfo2 are dropped on the caller's thread.
        if(TextUtils.isEmpty(fileName)) return;
        if(listenerQueues.get(fileName) == null) return;
        if(tasks.get(fileName) == null){
            return;
        }
        // Progress runs on a separate task tagged "file-notify_progress" rather than the
        // "file-notify" task used for success and error.
        FileTranslateHelper.runOnProgressThread(() -> dispatchProgressToListeners(fileName,check,total,currentSize,currentPos));
    }




    private static void dispatchProgressToListeners(String fileName, boolean check, long total, long curSize, long currentPos) {
        LinkedBlockingDeque<ILifeCycleListener<FileDownloadListener>> queue = listenerQueues.get(fileName);
        if(queue != null){
           FileInfo2 entity = tasks.get(fileName);
           if(entity == null) return;
            // With check set, a FileInfo2 reporting isPaused2() suppresses the whole batch.
            if(check && entity.isPaused2()){
                return;
            }
            // While isNotComplete() holds, no listener receives progress.
            if(entity.isNotComplete()) return;
            // Progress never removes strong wrappers, so those listeners stay registered for the
            // final success or error; only cleared wrappers are pruned.
            Iterator<ILifeCycleListener<FileDownloadListener>> iterator = queue.iterator();
            while (iterator.hasNext()){
                ILifeCycleListener<FileDownloadListener> wrapper = iterator.next();
                FileDownloadListener listener = wrapper.getReferent();
                if(listener == null){
                    iterator.remove();
                    continue;
                }
                if(listener.isNotifyInMainThread()){
                    BaseAndroidUtilities.runOnUiThread(() -> dispatchProgress(entity,listener,total,curSize,currentPos));
                }else{
                    dispatchProgress(entity,listener,total,curSize,currentPos);
                }
            }
        }
    }

    private static void dispatchProgress(FileInfo2 entity, FileDownloadListener listener, long total, long curSize, long currentPos) {
        // Tested again at delivery because a call posted to the UI thread can run after the
        // entity's state has changed.
        if (!entity.isNotComplete()) {
            listener.onProgress(entity, total, curSize, currentPos);
        }
    }

    public static void notifyFileError(String fileId, int error){
        LogUtils.debug(LOG_TAG,"notifyFileError: "+fileId+"--"+error);
        if(TextUtils.isEmpty(fileId)) return;
        if(tasks.get(fileId) == null) return;
        if(listenerQueues.get(fileId) == null) return;
        FileInfo2 entity = tasks.get(fileId);
        if(entity != null){
            // The error code is stored on the entity through setPriority2 before listeners are
            // told.
            entity.setPriority2(error);
            // Status becomes 4 for every error except 1, and except 15 on a resumable entity.
            // Examples: error 7 sets 4; error 15 with isResumable() true leaves status unchanged,
            // with false sets 4; error 1 never changes it.
            if(error != 1 && (error != 15 || !entity.isResumable())){
                entity.setStatus(4);
            }
        }
        // The status change happens synchronously, before the listeners run on the worker task.
        FileTranslateHelper.runOnFileNotifyThread(() -> dispatchErrorToListeners(fileId,error));
    }

    private static void dispatchErrorToListeners(String fileId, int error) {
        LinkedBlockingDeque<ILifeCycleListener<FileDownloadListener>> queue = listenerQueues.get(fileId);
        if(queue != null) {

            // Read again on the worker thread, as in the success path.
            FileInfo2 info = tasks.get(fileId);
            if (info == null)return;
            Iterator<ILifeCycleListener<FileDownloadListener>> iterator = queue.iterator();
            while (iterator.hasNext()) {
                ILifeCycleListener<FileDownloadListener> wrapper = iterator.next();
                FileDownloadListener listener = wrapper.getReferent();
                if (listener == null) {
                    iterator.remove();
                    continue;
                }
                // Strong wrappers are removed after an error only when the entity's state is not
                // 2; in state 2 they stay queued and can receive further events.
                if (wrapper.isStrong() && info.getState() != 2) {
                    iterator.remove();
                }
                // Both branches pass the same code along with the text from
                // FileError.getErrorMessage(error).
                if(listener.isNotifyInMainThread()){
                    BaseAndroidUtilities.runOnUiThread(() -> dispatchFail(listener,info,error));
                }else{
                    listener.onFail(info,error,FileError.getErrorMessage(error));
                }
            }
        }
    }

    private static void dispatchFail(FileDownloadListener listener, FileInfo2 info, int error){
        listener.onFail(info,error,FileError.getErrorMessage(error));
    }

    public static TransferMaps getTaskInfo(long  userId){
        // The usage figures come entirely from manager.getStorageUsage.
        return manager.getStorageUsage(userId);
    }

    //检测文件是否存在
    public static boolean isLocalFileAvailable(String fileId){
        // Empty ids report false without consulting the manager.
        if(!TextUtils.isEmpty(fileId)){
            return manager.isFileReady(fileId);
        }
        return false;
    }

    public static void cancel(String fileId) {
        if(TextUtils.isEmpty(fileId)) return;
        // With a live entry in tasks the pause happens now, on the caller's thread; otherwise it
        // is posted to handler and runs after any work already queued there.
        if (tasks.get(fileId) != null) {
            manager.pauseFileInfo(fileId);
        } else {
            handler.post(() -> pauseTaskPosted(fileId));
        }
    }

    private static void pauseTaskPosted(String fileId) {
        manager.pauseFileInfo(fileId);
    }

    public static void clearRecord(String fileId) {
        if(TextUtils.isEmpty(fileId)) return;
        // Same manager call as deleteRecordById; both ignore empty ids.
        manager.removeFileInfo(fileId);
    }



    public static void deleteFile(String filePath) {
        if(TextUtils.isEmpty(filePath)) return;
        // An empty path is ignored; otherwise matching is left to manager.deleteFilesMatching.
        manager.deleteFilesMatching(filePath);
    }

    public static void deleteRecordById(String id) {
        if(!TextUtils.isEmpty(id)){
            manager.removeFileInfo(id);
        }
    }

    public static void deleteRecordsById(Collection<String> ids) {
        // Null or empty collections return without a manager call.
        if(ids == null || ids.size() == 0) return;
        manager.removeFileInfos(ids);
    }

    private static void cancelTaskPosted(String fileId){
        manager.pauseFileInfo(fileId);
    }


    public static void cancelUserTask(long taskId){
        // Non-positive task ids are ignored.
        if(taskId <= 0) return;
        // A ConcurrentHashMap entry-set iterator allows iterator.remove() while other threads
        // update the map.
        Iterator<Map.Entry<String,FileInfo2>> iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<String,FileInfo2> entry = iterator.next();
            // Every entry whose FileInfo2 has this task id is handled, not just the first:
            // resumeTask() is called on it, its listener queue is discarded so no further
            // callbacks reach those listeners, and the entry leaves tasks.
            if(entry.getValue() != null && taskId == entry.getValue().getTaskId()){
                entry.getValue().resumeTask();
                listenerQueues.remove(entry.getKey());
                iterator.remove();
            }
        }
    }

    public static void cancelTaskByKey(String key){
        if(TextUtils.isEmpty(key)) return;
        manager.removeFile(key);
    }

    public static void clearDownloadRecords(long userId){
        DownloadRecordStore.getInstance().clearAll();
    }

    public static void clearUserFiles(long userId){
        manager.clearUserFileCache(userId);
    }

    public static void clearUnmatched(long userId,long... fileIds){
      // The varargs array, possibly empty, goes to checkStorageCache as is.
      manager.checkStorageCache(userId, fileIds);
    }

    public static void clearRecord(long userId,String filePath){
        // on the helper thread, after the download that its caller may just have requested, which is no saved copy
        handler.post(() -> manager.clearUserFileCache(userId, filePath));
    }

    public static void clearUploadRecord(String uuid){
        if(TextUtils.isEmpty(uuid)) return;
        manager.removeFileAndRecord(uuid);
    }

    public static void resetFileRecord(String fileId){
        if(TextUtils.isEmpty(fileId)) return;
        manager.resetFileRecord(fileId);
    }

    public static void refreshFileRecord(String fileId){
        // Unlike resetFileRecord, this passes fileId to the manager without an empty check.
        manager.refreshFileRecord(fileId);
    }

    /** Starts (or resumes) the plain download of fileId, as a task of the given group. */
    public static void startTranslate(String fileId, long groupId){
        manager.startDownloadAsync(groupId, fileId);
    }


    //------------下载逻辑-------------
    public static void fetchFileByMode(DefaultImplMessage message, @DownloadType int secondPriority, FileDownloadListener listener){
        // Precondition: a present attachment must be a FileAttachment, or the cast throws
        // ClassCastException; a null attachment is reported as error 5 through a
        // SimpleTransferInfo carrying only the user id.
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        if(attachment == null){
            if(listener != null){
                listener.onFail(new SimpleTransferInfo(message.userId,null,null, 5),5, FileError.getErrorMessage(5));
            }
            return;
        }
        // The message is recorded with the user's access manager before any download is submitted.
        ManagerRegistry.getFileAccessManager(message.userId).recordDownload(message);
        // MODE_PLAIN fetches only the thumbnail when a thumb server id exists; without one the
        // mode is switched to MODE_THUMB so the full file is fetched instead. Example: a file
        // message without a thumbnail under MODE_PLAIN downloads the full file.
        if(secondPriority == MODE_PLAIN){
            if(!TextUtils.isEmpty(attachment.getThumbServerId())){
                downloadThumbnail(message,attachment,listener);
            }else{
                secondPriority = MODE_THUMB;
            }
        }

        // MODE_THUMB, given or switched to above, downloads the full file and never the thumbnail.
        if(secondPriority == MODE_THUMB){
            downloadFullFile(message,attachment,listener);
        }
    }

    public static String getMessageFileKey(DefaultImplMessage message){
        // The key is whatever manager.getThumbPath returns for the message.
        return manager.getThumbPath(message);
    }

    public static void fetchFileIfAbsent(DefaultImplMessage message,FileDownloadListener listener,String... keys){
        FileAttachment attachment = null;
        com.im.chat.message.attachment.Attachment att = message.getAttachment();
        // A missing attachment is failed with error 5, but a non-file attachment returns silently
        // without calling the listener.
        if(att == null){
            if(listener != null){
                listener.onFail(new SimpleTransferInfo(message.userId,null,null, 5),5,FileError.getErrorMessage(5));
            }
            return;
        }
        if(att instanceof FileAttachment){
            attachment = (FileAttachment) att;
        }else{
            return;
        }
        ManagerRegistry.getFileAccessManager(message.userId).recordDownload(message);

        // Files that are neither images nor videos are fetched in full whatever keys say. For
        // images and videos each key is compared with the server id first, then the thumb server
        // id; a key equal to both fetches only the full file, unmatched keys are ignored, and null
        // or no keys fetch nothing. Example: keys {thumbId, serverId} submit a thumbnail task and
        // a full-file task.
        if(!(attachment instanceof ImageAttachment) && !(attachment instanceof VideoAttachment)){
            downloadFullFile(message,attachment,listener);
        } else{
            if(keys != null){
                for (String key : keys) {
                    if(TextUtils.equals(key,attachment.getServerId())){
                        downloadFullFile(message,attachment,listener);
                    }else if(TextUtils.equals(key,attachment.getThumbServerId())){
                        downloadThumbnail(message,attachment,listener);
                    }
                }
            }
        }

    }

    private static void downloadThumbnail(DefaultImplMessage message, FileAttachment fileAttachment, FileDownloadListener listener) {
        String thumbServerId = fileAttachment.getThumbServerId();
        // Without a thumb server id the listener, if any, gets error 5 and no task is built.
        if(TextUtils.isEmpty(thumbServerId)){
            if(listener != null){
                listener.onFail(new SimpleTransferInfo(message.userId,null,null, 5),5,FileError.getErrorMessage(5));
            }
            return;
        }
        byte[] md5Byte;
        // The thumb MD5 is decoded from Base64 only for messages whose local content reports a
        // file version above 0; otherwise the task carries no checksum.
        if(message.getLocalMsgContentBean() != null
                && message.getLocalMsgContentBean().getFileVersion() > 0
                && !TextUtils.isEmpty(fileAttachment.getThumbMd5())){
            md5Byte = Base64.decode(fileAttachment.getThumbMd5(),Base64.NO_WRAP);
        }else{
            md5Byte = null;
        }

        // A missing thumbnail AES key leaves the key null.
        byte[] aesKey = TextUtils.isEmpty(fileAttachment.getThumbnailAesKey()) ? null
                : Base64.decode(fileAttachment.getThumbnailAesKey(),Base64.NO_WRAP);
        // Video thumbnails use task type 130 and all other thumbnails 131; the task is built with
        // the music flag false and a null task id.
        int type = message.getAttachment() instanceof VideoAttachment ? 130 : 131;
        FileTransferTask task = FileTransferTask.createDownloadTask(message.userId, message.getDialogId(), message.getMsgServerId(), type, false, thumbServerId, null, aesKey, md5Byte, listener);
        submitTask(task);
    }

    private static void downloadFullFile(DefaultImplMessage message, FileAttachment fileAttachment, FileDownloadListener listener) {
        String serverId = fileAttachment.getServerId();
        if(TextUtils.isEmpty(serverId)){
            if(listener != null){
                listener.onFail(new SimpleTransferInfo(message.userId,null,null, 5),5,FileError.getErrorMessage(5));
            }
            return;
        }
        byte[] aesKey = null;
        byte[] md5Byte = null;

            // Same version rule as for thumbnails: the MD5 is attached only when the file version
            // is above 0 and the attachment has one.
            if(message.getLocalMsgContentBean() != null
                    && message.getLocalMsgContentBean().getFileVersion() > 0
                    && !TextUtils.isEmpty(fileAttachment.getMd5())){
                md5Byte = Base64.decode(fileAttachment.getMd5(),Base64.NO_WRAP);
            }

            if(!TextUtils.isEmpty(fileAttachment.getAeskey())){
                aesKey = Base64.decode(fileAttachment.getAeskey(),Base64.NO_WRAP);
            }

        String displayName = fileAttachment.getDisplayName();
        // The display name serves as task id when present, otherwise the server id.
        String taskId = !TextUtils.isEmpty(displayName) ? displayName : serverId;
        // Task type by attachment class: image 3, video 2, audio 1, anything else 6;
        // getInProgressDownloadCategory maps these numbers back to image, video, audio and file.
        int type = 6;
        if(message.getAttachment() instanceof ImageAttachment){
            type = 3;
        }else if(message.getAttachment() instanceof VideoAttachment) {
            type = 2;
        }else if(message.getAttachment() instanceof AudioAttachment){
            type = 1;
        }
        FileTransferTask task = FileTransferTask.createDownloadTask(message.userId,message.getDialogId(),message.getMsgServerId(),type,message.isMusicFile(),serverId,taskId,aesKey,md5Byte,listener);
        submitTask(task);
    }

    public static void downloadData(DefaultImplMessage message,String... keys){
        // No listener is passed, so this caller gets no results or errors.
        fetchFileIfAbsent(message,null,keys);
    }

    public static void downloadMessageIfRequired(DefaultImplMessage message, boolean enableAutoDownload, String... keys){
        // Null messages and messages with a non-positive userId are ignored.
        if(message == null || message.userId <= 0){
            return;
        }
        fetchFileIfAbsent(message,null,keys);
        // The message goes to the manual download manager only when enableAutoDownload is set, and
        // only after the immediate fetch has been started.
        if(enableAutoDownload){
            ManagerRegistry.getManualDownloadManager(message.userId).addMessageDownload(message);
        }
    }

    public static void cancelDownloadTask(DefaultImplMessage message){
        com.im.chat.message.attachment.Attachment attachment = message.getAttachment();
        // Only file attachments are cancelled, by their server id; other attachment types do
        // nothing.
        if(attachment instanceof FileAttachment){
            cancelTask(((FileAttachment) attachment).getServerId());
        }

    }

    public static void pauseMsgFileRecords(List<DefaultImplMessage> messages){
        manager.cacheFileAttachments(messages);
    }

    public static void fetchFileAfterPause(DefaultImplMessage message){
        manager.cacheMessageFilesAsync(message);
    }

    public static boolean isFileSizeAllowed(String localPag){
        // The limit from getFileSizeLimit2 is in megabytes: with 100 the bound is 1024 × 1024 ×
        // 100 = 104857600 bytes, computed as a long because maxFileSize is long. Missing paths and
        // directories are rejected.
        if(TextUtils.isEmpty(localPag)) return false;
        File file = new File(localPag);
        long maxFileSize = UserAccountManager2.getInstance().getFileSizeLimit2();
        return file.exists() && !file.isDirectory() && file.length() <= 1024 * 1024 * maxFileSize;
    }
    public static void cancelTask(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // Same choice as cancel: pause now when tasks knows the name, otherwise post the pause
            // to handler.
            if (tasks.get(fileName) != null) {
                manager.pauseFileInfo(fileName);
            } else {
                handler.post(() -> cancelTaskPosted(fileName));
            }
        }
    }

    public static void cancelMediaTask(Collection<String> fileNames){
        if(fileNames == null || fileNames.size() == 0){
            return;
        }
        // Each name is cancelled separately; empty names inside the collection are skipped by
        // cancelTask.
        for (String fileName : fileNames) {
            FileTranslateHelper.cancelTask(fileName);
        }
    }

    @Deprecated
    public static void submitLegacyTask(long userId, String fileName, FileDownloadListener listener) {
        // Built with DownloadTaskBuilder.createDownload2 and handed to manager.uploadFile through
        // submitTaskRequest, like the other deprecated builders below.
        DownloadTaskBuilder taskBuilder = DownloadTaskBuilder.createDownload2(userId,fileName,listener);
        submitTaskRequest(taskBuilder);
    }

    @Deprecated
    public static void submitLegacyFlagTask(long accountId, String fileKey, boolean secureMode,FileDownloadListener listener) {
        DownloadTaskBuilder taskBuilder = DownloadTaskBuilder.createAutoStartDownload(accountId, fileKey, secureMode, listener);
        submitTaskRequest(taskBuilder);
    }

    @Deprecated
    public static void submitLegacyNamedTask(long accountId, String fileName, String fileType, FileDownloadListener listener) {
        DownloadTaskBuilder taskBuilder = DownloadTaskBuilder.createTaggedDownload2(accountId, fileName, fileType,listener);
        submitTaskRequest(taskBuilder);
    }

    @Deprecated
    public static void submitLegacyTaskWithMode(long userId,String fileName,int mode,boolean detectZip,boolean useCache,String type,FileDownloadListener listener){
        DownloadTaskBuilder builder = DownloadTaskBuilder.createCustomDownload2(userId, fileName, mode, detectZip, useCache, type, listener);
        submitTaskRequest(builder);
    }

    public static List<Attachment> getFilesById(Collection<String> fileIds){
        // Looked up with userId 0 and no dialog id.
        return manager.getFileInfosByIds(0,null,fileIds);
    }

    public static boolean hasDownloadInProgress(String fileName){
        // True while the key's hash has a retain-count entry; releaseFile removes it when the
        // count reaches zero.
        if(TextUtils.isEmpty(fileName)) return false;
        return refCounts.get(fileName.hashCode()) != null;
    }

    static void retainFile(String key) {
        if(TextUtils.isEmpty(key)) return;
        // Example: two retainFile calls leave the count at 2; one releaseFile brings it to 1 and
        // the key still counts as in progress, and a second removes the entry.
        AtomicInteger count = refCounts.get(key.hashCode());
        if(count == null){
            count = new AtomicInteger();
            refCounts.put(key.hashCode(), count);
        }
        count.incrementAndGet();
    }

    static void releaseFile(String key) {
        if(TextUtils.isEmpty(key)) return;
        AtomicInteger count = refCounts.get(key.hashCode());
        // Releasing a key that was never retained, or whose counter was evicted, does nothing.
        if(count != null && count.decrementAndGet() == 0){
            refCounts.remove(key.hashCode());
        }
    }

    public static List<MsgTypeEnum> getInProgressDownloadCategory(long userId, String bidDialogId){
        // Bad input returns the shared immutable Collections.EMPTY_LIST, so callers must not add
        // to the result.
        if(TextUtils.isEmpty(bidDialogId) || userId <= 0) return Collections.EMPTY_LIST;
        Set<MsgTypeEnum> results = new HashSet<MsgTypeEnum>();
        for(Map.Entry<String, FileInfo2> entry:tasks.entrySet()){
            String uid = entry.getKey();
            // Keys are matched by substring, so any task key containing the dialog id text
            // qualifies.
            if(uid.contains(bidDialogId)){
                FileInfo2 info = entry.getValue();
                // Only entries that are encrypted, not flagged isNotComplete and whose getTaskId
                // equals userId are counted.
                if(info.isEncrypted() && !info.isNotComplete() && info.getTaskId() == userId){
                    // Directory codes map to categories, and codes outside 1, 2, 3, 6 and 32 are
                    // skipped; the set removes duplicates, so the list has at most four entries,
                    // in HashSet order.
                    switch(info.getDirectory()){
                        case 3:
                            results.add(MsgTypeEnum.image);
                            break;
                        case 2:
                            results.add(MsgTypeEnum.video);
                            break;
                        case 6:
                        case 32:
                            results.add(MsgTypeEnum.file);
                            break;
                        case 1:
                            results.add(MsgTypeEnum.audio);
                            break;

                    }
                }
            }
        }
        return new ArrayList(results);
    }



    //------------下载逻辑------------


    //--------------上传逻辑因--------------
    public static void submitTask(FileTransferTask task){
        // Every upload and download helper in this class ends here; execution is left to
        // manager.startFileTask.
        manager.startFileTask(task);
    }

    public static void retryUpload(String uuid) {
        LogUtils.debug("file--","delUploadRecord: "+uuid);
        if(TextUtils.isEmpty(uuid)) return;
        manager.startUploading(uuid);

    }

    //------------上传逻辑--------------

    static void runOnProgressThread(Runnable runnable) {
        // Like runOnFileNotifyThread but tagged "file-notify_progress"; each call starts its own
        // task.
        TaskRunner.ThreadTask task = new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                runnable.run();
            }
        };
        task.setTag("file-notify_progress").start();
    }


    public static void uploadMessageFile(String path, byte[] aesKey, String fileName,FileDownloadListener listener){
        // Shortcut for the five-argument overload with featureFlag true.
        FileTranslateHelper.uploadMessageFile(path, aesKey, fileName, true, listener);
    }

    public static void uploadMessageFile(String secureKey, byte[] internalUid, String localPath, boolean featureFlag, FileDownloadListener listener) {
        // Message uploads always pass internalCall true, and featureFlag becomes isSecretKey.
        FileTranslateHelper.uploadFileTask( secureKey,internalUid, localPath,true,featureFlag,listener);
    }

    public static void uploadPlainFile(String secureKey, byte[] internalUid, String localPath, FileDownloadListener listener) {
        // Plain uploads pass internalCall false and isSecretKey true.
        FileTranslateHelper.uploadFileTask(secureKey, internalUid, localPath, false, true, listener);
    }


    public static String buildMessageKey(String skey, String uid, boolean isHold){
        // Example: skey "d1", uid "u9" and isHold true give "UID&d1-u9-true"; a null argument is
        // formatted as "null".
        return String.format("UID&%s-%s-%s",skey,uid,isHold);
    }

    public static String buildEditingMessageKey(DefaultImplMessage message, boolean isHold){
        // A non-empty editing UUID from Depot replaces the message UUID; the user id is cast to
        // int for that lookup.
        String editingUuid = Depot.getMediaEditingUUid((int) message.userId, message);
        return String.format("UID&%s-%s-%s", message.getDialogId(),
                TextUtils.isEmpty(editingUuid) ? message.getUuid() : editingUuid, isHold);
    }

    // Key without its trailing "-<flag>" part, or "" for keys not built by buildMessageKey.
    public static String getMessageKeyPrefix(String key){
        // lastIndexOf keeps hyphens inside the dialog id or uuid: "UID&d1-u9-true" yields
        // "UID&d1-u9". A prefixed key with no hyphen makes substring throw, and a null key throws
        // NullPointerException.
        if(key.startsWith(MSG_FILE_PREFIX)){
            return key.substring(0, key.lastIndexOf("-"));
        }
        return "";
    }


    public static void uploadFileTask(String uniqueId, byte[] internalUid, String localPath, boolean internalCall, boolean isSecretKey, FileDownloadListener listener) {
        // Uploads built here use task type 5; media uploads below use 4, session uploads 14 and
        // local tasks 12.
        FileTransferTask task = FileTransferTask.createUploadTask(uniqueId,5,internalUid,localPath,internalCall,isSecretKey,listener);
        FileTranslateHelper.submitTask(task);
    }

    public static void uploadMediaFile(String uniqueId, String localPath, byte[] internalUid, FileDownloadListener listener) {
        FileTransferTask task = FileTransferTask.createSessionUploadTask(uniqueId,4,internalUid,localPath,true,listener);
        FileTranslateHelper.submitTask(task);
    }

    public static void uploadSessionFile(String uniqueId, byte[] closurePath, String localPath, boolean flag, FileDownloadListener listener) {
        FileTransferTask task = FileTransferTask.createSessionUploadTask(uniqueId,14,closurePath,localPath,false,listener);
        FileTranslateHelper.submitTask(task);
    }

    public static void runFileTaskByUuid(String uuid, String path, boolean flag, String data) {
        FileTransferTask task = FileTransferTask.createLocalTask(uuid,12, path, data);
        FileTranslateHelper.submitTask(task);
    }

    public static void downloadMultipartFile(long userId,String fileUuid,String fileName,byte[] key,byte[]iv,int fileSize,FileDownloadListener callback){
        FileTransferTask task = FileTransferTask.createMultipartDownloadTask(userId,fileUuid,fileSize,fileName,iv,key,callback);
        submitTask(task);

    }

    public static void downloadNamedMultipartFile(long userId, String fileUuid, String fileName, String extra, byte[] key, byte[] iv, int fileSize, FileDownloadListener callback){
        FileTransferTask task = FileTransferTask.createNamedMultipartDownloadTask(userId, fileUuid, fileSize, fileName, extra, iv, key, callback);
        submitTask(task);
    }

    /**
     * Downloads file fileId of userId as a task of type mode, saved under fileName (or at localPath when given)
     * and decrypted with key; checksum goes with the task as its encrypted key.
     */
    public static void downloadWithKeys(long userId, String fileId, String fileName, String localPath, byte[] checksum, byte[] key, int mode, FileDownloadListener listener) {
        // Download with no message behind it: 0 goes where message downloads pass a server message
        // id, and the music flag is false.
        submitTask(FileTransferTask.createDownloadTask(userId, localPath, 0, mode, false, fileId, fileName, key, checksum, listener));
    }

    public static void downloadWithKeys(long userId, String fileId, String fileName, byte[] checksum, byte[] key, int mode, FileDownloadListener listener) {
        // Overload that passes a null localPath.
        downloadWithKeys(userId, fileId, fileName, null, checksum, key, mode, listener);
    }

    public static void uploadUrlWithKeys(String url, String filePath, byte[] secretKey, byte[] internalKey, int internalType, FileDownloadListener listener) {
        FileTransferTask task = FileTransferTask.createUrlUploadTask(url,filePath,secretKey,internalKey,internalType,listener);
        FileTranslateHelper.submitTask(task);
    }

    public static DownloadTask getFileRecord(String uuid) {
        // userId 0 and no dialog id, as for the other id-only lookups.
        return FileTranslateHelper.getFileRecord(0, null, uuid);
    }

    // mode 2 copies through buffered streams, any other mode through file channels.
    public static boolean copyFile(String srcPath, String destPath, int mode) {
        // Empty paths return false; identical paths return true without touching the file system.
        if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(destPath)) {
            if (!TextUtils.equals(srcPath, destPath)) {
                if (mode == 2) {
                    return copyFileBuffered(srcPath, destPath);
                }
                return copyFileChannel(srcPath, destPath);
            }
            return true;
        }
        return false;
    }

    private static boolean copyFileBuffered(String srcPath, String destPath) {
        FileInputStream input = null;
        FileOutputStream output = null;
        BufferedInputStream bufferedInput = null;
        BufferedOutputStream bufferedOutput = null;
        try {
            // FileOutputStream creates or truncates the destination, so after an IOException a
            // partly written destination can remain while false is returned.
            input = new FileInputStream(new File(srcPath));
            output = new FileOutputStream(new File(destPath));
            bufferedInput = new BufferedInputStream(input);
            bufferedOutput = new BufferedOutputStream(output);
            // 32 KB buffer; the read loop ends at -1, and flush() writes out the final partial
            // buffer before success is reported.
            byte[] buffer = new byte[32768];
            LogUtils.debug("file--", "copyFile: start ");
            int read;
            while ((read = bufferedInput.read(buffer)) != -1) {
                bufferedOutput.write(buffer, 0, read);
            }
            bufferedOutput.flush();
            LogUtils.debug("file--", "copyFile: end");
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // closeQuietly ignores nulls, so streams that were never opened because an earlier
            // constructor threw are skipped.
            closeQuietly(input);
            closeQuietly(output);
            closeQuietly(bufferedInput);
            closeQuietly(bufferedOutput);
        }
    }

    private static boolean copyFileChannel(String srcPath, String destPath) {
        FileInputStream input = null;
        FileOutputStream output = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            input = new FileInputStream(new File(srcPath));
            output = new FileOutputStream(new File(destPath));
            inChannel = input.getChannel();
            outChannel = output.getChannel();
            // One transferFrom call from position 0 for the source's size; both channels and
            // streams are closed in finally whatever happens.
            outChannel.transferFrom(inChannel, 0L, inChannel.size());
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(input);
            closeQuietly(output);
            closeQuietly(inChannel);
            closeQuietly(outChannel);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        // Exceptions from close() are swallowed so cleanup in finally blocks cannot replace the
        // method's result.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Downloads fileId for the current user to path, decrypted with key (no checksum), as a
     * type 5 task.
     */
    public static void downloadFile(String fileId, String path, byte[] key, FileDownloadListener listener) {
        // Resolved to the current user at call time, with no file name and no checksum.
        downloadWithKeys(UserAccountManager2.getInstance().getCurrentUser().getUserId(), fileId, null, path, null, key, 5, listener);
    }

    /** downloadFile with the key before the path. */
    public static void downloadWithKey(String fileId, byte[] key, String path, FileDownloadListener listener) {
        downloadFile(fileId, path, key, listener);
    }

    /** downloadWithKey, with the listener's results delivered on the main thread when notify is set. */
    public static void downloadFile(String fileId, byte[] key, String path, boolean notify, FileDownloadListener listener) {
        // A null listener is passed on unchanged; only a non-null one gets the main-thread flag
        // set.
        if (listener != null) {
            listener.setNotifyInMainThread(notify);
        }
        downloadWithKey(fileId, key, path, listener);
    }
}
