/*
 * Downloads, for one account, every file that ChatFileCache lists for a sync, with at most eight
 * downloads in flight, and reports byte progress, remaining time and completion. A caller fills
 * the cache, calls setData, then runs the blocking startSync loop off the main thread, which feeds
 * startDownload from a retry queue first and the cached list second. Download callbacks become
 * messages on a HandlerThread, whose handlers update shared size counters, free slots through the
 * lock and write results into message attachments. UI updates hop to the main thread, and
 * markComplete or stopSync end a run by clearing syncing.
 */
package com.im.setting.dataManager.syncfile;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import app.connection.ManagerRegistry;
import app.util.NetworkUtil;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.event.EventActionManager;
import com.im.R;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chathistorycontent.manager.MusicInfo;
import com.im.chat.chatwindow.base.Pair2;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTransferTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.network.tcp.TcpClient;
import com.im.main.MyApplication;
import com.im.setting.dataManager.FormatUtils;
import com.im.setting.dataManager.downloadchatfile.ChatFileCache;
import com.im.setting.dataManager.downloadchatfile.MsgFakeBean;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class SyncFileManager {
    /**
     * Runs on the main thread every updateIntervalMs while a delegate is set: it recomputes the
     * remaining-time estimate, pushes it only when estimatedSize changed since the last push, and
     * then reposts itself.
     */
    private final Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            updateSpeed();
            if (downloadDelegate != null) {
                // The delegate type here is the package-level SyncListener, not the nested
                // interface of the same name; its class object is also the monitor that
                // setDelegate locks when it replaces the weak reference.
                synchronized (com.im.setting.dataManager.syncfile.SyncListener.class) {
                    if (downloadDelegate == null) {
                    } else {
                        // Skips the callback when no bytes arrived since the last tick, e.g.
                        // estimatedSize and lastNotifiedSize both still 4096.
                        if (estimatedSize != lastNotifiedSize) {
                            com.im.setting.dataManager.syncfile.SyncListener l = downloadDelegate.get();
                            if (l != null) {
                                lastNotifiedSize = estimatedSize;
                                l.onTimeUpdated(formatRemainTime(FormatUtils.splitDuration(speed)));
                            }
                        }
                    }
                }
                // speed holds estimated seconds left, so zero ends the periodic ticks; the repost
                // happens only while a delegate reference exists.
                if (speed != 0) {
                    BaseAndroidUtilities.runOnUiThread(this, 2000l);
                }
            }
        }
    };
    private final int KB_SIZE = 1024;
    private final String TAG = SyncFileManager.class.getSimpleName();
    private final int updateIntervalMs = 2000;

    /**
     * Subscribers of the nested SyncListener interface; notifyAllListeners iterates the queue
     * while addListener and removeListener may change it, and LinkedBlockingQueue iterators do not
     * throw on concurrent change.
     */
    private final LinkedBlockingQueue<SyncListener> listeners;

    /**
     * Monitor that guards keepDownloadCount together with the wait in startSync; releaseSlot and
     * setSyncing(false) notify on it.
     */
    private final Object lock;

    /**
     * Cap on downloads in flight; Math.max(8, 4) makes it 8.
     */
    private final int maxOnceLoad;
    /**
     * Messages whose download failed with a retryable type; startSync takes from here before it
     * advances to the next list index.
     */
    private final LinkedBlockingQueue<MsgFakeBean> retryQueue;
    private final long accountId;
    private final HandlerThread workerThread;
    private final Context appContext;
    /**
     * True from the start of a sync until markComplete or stop; the handler drops every message
     * while it is false.
     */
    private final AtomicBoolean syncing = new AtomicBoolean(false);
    private final int MSG_SUCCESS = 1;
    private final int MSG_FAIL = 2;
    private final int MSG_PROGRESS = 3;
    /**
     * Downloads submitted but not yet released; startSync increments it and releaseSlot decrements
     * it, both under lock.
     */
    private volatile int keepDownloadCount = 0;
    private FileDownloadListener downloadListener;
    /**
     * Sum of all file sizes for this run, read from ChatFileCache.lastRefreshTime in setData.
     */
    private volatile long totalSize = 0; // in bytes
    /**
     * Bytes counted as done: progress callbacks add deltas, success adds whatever remains, and a
     * final failure adds the whole file size.
     */
    private volatile long loadedSize = 0;
    /**
     * Kept equal to totalSize minus loadedSize by the handlers; it drives both the size label and
     * the time estimate.
     */
    private volatile long estimatedSize = 0;
    private volatile long lastNotifiedSize = 0;
    /**
     * Filled by updateSpeed as estimatedSize divided by bytes per second: 10 MiB left at the 1
     * MiB/s fallback gives 10.
     */
    private volatile int speed = 0;   // second;
    /**
     * Files that reached a final outcome (success, or a failure of type 11 or 5); reaching
     * allCount completes the run through countLoaded.
     */
    private volatile long loadedCount = 0;
    /**
     * Size of ChatFileCache.fakeMessages when startSync began.
     */
    private volatile long allCount = 0;
    private Handler handler = null;
    private WeakReference<com.im.setting.dataManager.syncfile.SyncListener> downloadDelegate;
    /**
     * Set by setData so that the first updateSpeed afterwards ignores the measured traffic and
     * uses the fallback rate.
     */
    private boolean speedReset = false;
    /**
     * Next index in ChatFileCache.fakeMessages to hand out; retries do not advance it.
     */
    private volatile int startIndex = 0;

    /**
     * Reached through SyncFileManagerRegistry, which creates one instance per account; the worker
     * thread starts here.
     */
    public SyncFileManager(long accountId) {
        this.appContext = MyApplication.getInstance4();
        workerThread = new HandlerThread("SyncFileManager_Thread");
        listeners = new LinkedBlockingQueue<>();
        retryQueue = new LinkedBlockingQueue();
        lock = new Object();
        maxOnceLoad = Math.max(8, 4);

        this.accountId = accountId;
        initState();
    }

    private void initState() {
        initPlaceholder();
        initHandler();
    }

    private void initHandler() {
        workerThread.start();
        // FileDownloadListener callbacks are funnelled here, so the counter updates in the three
        // handlers run one at a time on workerThread.
        handler = new Handler(workerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Results that arrive after stop or completion are discarded, so a cancelled task
                // cannot change the counters of a finished run.
                if (!isSyncing()) {
                    LogUtils.debug(TAG, "handleMessage called syncing is false");
                    return false;
                }
                // Case values 1, 2 and 3 match MSG_SUCCESS, MSG_FAIL and MSG_PROGRESS, which
                // startDownload's listener sets.
                switch (msg.what) {
                    case 1: {
                        SuccessMessage o = (SuccessMessage) msg.obj;
                        onDownloadSuccess(o.fileTask, o.fileId);
                    }
                    break;
                    case 2: {
                        FailMessage o = (FailMessage) msg.obj;
                        onDownloadFail(o.fileTask, o.fileId);
                    }
                    break;
                    case 3: {
                        ProgressMessage o = (ProgressMessage) msg.obj;
                        onDownloadProgress(o.fileTask, o.fileId, o.loadedBytes, o.totalBytes);
                    }
                    break;
                }
                // Returning false also lets the Handler's own handleMessage run, which does
                // nothing for a plain Handler.
                return false;
            }
        });
    }

    /**
     * Payloads carried in Message.obj from the download listener to the worker thread; fileId is
     * the MsgFakeBean key used to look up the ChatFileCache entry.
     */
    static class ProgressMessage {
        public DownloadTask fileTask;
        public String fileId;
        public long loadedBytes;
        public long totalBytes;
    }

    static class SuccessMessage {
        public DownloadTask fileTask;
        public String fileId;
    }

    static class FailMessage {
        public DownloadTask fileTask;
        public String fileId;
    }

    /**
     * Plain subscriber told whether a sync is running and its percent; notifyAllListeners always
     * calls it on the main thread.
     */
    public interface SyncListener {
        void onSyncState(boolean state, float progress);
    }

    private void initPlaceholder() {

    }

    private void notifyListener(SyncListener l) {
        l.onSyncState(syncing.get(), computeProgress());
    }

    /**
     * Writes a download result into the message's attachment and persists it. With onlyDb true it
     * records the saved file. With false it only marks a file as deleted on the server when the
     * flag is 11. A null message, info or attachment changes nothing.
     */
    private void updateMessageFile(boolean onlyDb, MsgFakeBean msg, SyncInfo fileInfo) {
        if (msg == null || fileInfo == null) {
            return;
        }
        FileAttachment attach = msg.getAttachment();
        if (attach == null) {
            return;
        }
        if (onlyDb) {
            File destFile = new File(fileInfo.getFilePath());

            // A selected message is a thumbnail download, so only image and video attachments get
            // a thumbnail path, and the main path, size and extension stay unchanged.
            if (msg.getSelected()) {
                if (attach instanceof ImageAttachment) {
                    ((ImageAttachment) attach).setThumbPath(fileInfo.getFilePath());
                } else if (attach instanceof VideoAttachment) {
                    ((VideoAttachment) attach).setThumbPath(fileInfo.getFilePath());
                }
            } else {
                attach.setPath(fileInfo.getFilePath());
                attach.setSize(destFile.length());
                attach.setExtension(fileInfo.getExtension());
                // A display name that is already set wins over the one derived from the saved
                // path.
                if (TextUtils.isEmpty(attach.getDisplayName())) {
                    attach.setDisplayName(fileInfo.getDisplayName());
                }
            }
            // 文件类型消息补全歌名、歌手、时长和封面
            if (msg.getStatus() == MsgTypeEnum.file.getValue() && msg.getDownloaded()) {
                MusicInfo musicInfo = FileOpenUtil.getMusicInfo(destFile.getPath(), true);
                if (musicInfo != null) {
                    String musicTitle;
                    // When the tags have no title, the file name without its extension is used:
                    // "track.mp3" becomes "track", while ".mp3" (dot at index 0) or "track." (dot
                    // last) gives an empty title.
                    if (TextUtils.isEmpty(musicInfo.title) && !TextUtils.isEmpty(destFile.getName())) {
                        int index = destFile.getName().lastIndexOf(".");
                        if (index > 0 && (index < destFile.getName().length() - 1)) {
                            musicTitle = destFile.getName().substring(0, index);

                        } else {
                            musicTitle = "";
                        }
                    } else {
                        musicTitle = musicInfo.title;
                    }
                    attach.setMusicTitle(musicTitle);
                    attach.setSinger(musicInfo.artist);
                    attach.setDuration(musicInfo.duration);
                    attach.setMusicCover(musicInfo.coverPic);

                }
            }

        } else {
            if (fileInfo.getFlag() == 11) {  // 11代表服务器文件已删除
                attach.setFileDeletedFromServer(true);
            }
        }
        LogUtils.debug(TAG, "update db msgid:" + msg.getId() + " uuid:" + msg.getLocalPath() + " fileid " + msg.getUrl() + " isthumb:" + msg.getSelected() +
                " loadCount:" + loadedCount + " allCount:" + allCount);
        // The message is identified by the same title, local-path and id fields that startDownload
        // passes to saveDownload.
        ImMessageCache.getInstance(accountId).updateAttach(msg.getTitle(), msg.getId(), msg.getLocalPath(), attach);
    }


    /**
     * Posts one callback per subscriber to the main thread; each callback reads syncing and
     * progress when it runs, not when it was posted.
     */
    private void notifyAllListeners() {
        for (SyncListener l : listeners) {
            if (l != null) {
                BaseAndroidUtilities.runOnUiThread(() -> {
                    notifyListener(l);
                });
            }
        }
    }


    /**
     * Notifies the plain listeners, then schedules notifyUiState on the main thread if a delegate
     * was ever set; isStart picks the start-of-session branch there.
     */
    private void notifyUi(boolean isStart) {
        notifyAllListeners();
        if (downloadDelegate != null) {
            synchronized (com.im.setting.dataManager.syncfile.SyncListener.class) {
                ApplicationUtil.runOnMain(() -> {
                    notifyUiState(isStart);
                });

            }
        }
    }

    /**
     * Turns the pair from FormatUtils.splitDuration into text: first goes to the hour plural and
     * second to the minute plural, joined by a space. Zero parts are left out, and when both are
     * zero the minute plural for 0 is returned instead of an empty string.
     */
    private String formatRemainTime(Pair2<Integer, Integer> pair2) {
        if (pair2 == null) {
            return "";
        }
        String part1 = "", part2 = "";
        if (pair2.first > 0) {
            part1 = appContext.getResources().getQuantityString(R.plurals.setting_data_sync_time_hour, pair2.first, pair2.first);
        }
        if (pair2.second > 0) {
            part2 = appContext.getResources().getQuantityString(R.plurals.setting_data_sync_time_min, pair2.second, pair2.second);
        }
        String combined = "";
        if (!TextUtils.isEmpty(part1)) {
            combined += part1;
        }
        if (!TextUtils.isEmpty(part2)) {
            combined += " " + part2;
        }
        if (pair2.first == 0 && pair2.second == 0) {
            return appContext.getResources().getQuantityString(R.plurals.setting_data_sync_time_min, pair2.second, pair2.second);
        }

        return combined;
    }

    /**
     * Main-thread body of notifyUi. On start it reports the syncing state, refreshes the time
     * estimate and begins the periodic progressRunnable. Otherwise, once syncing is false, it
     * shows zero size and completion and returns early.
     */
    private void notifyUiState(boolean isStart) {
        com.im.setting.dataManager.syncfile.SyncListener l = downloadDelegate.get();
        if (l == null) {
            LogUtils.debug(TAG, "notifyUI: downloadDelegate is recycled !");
            return;
        }
        float progress = computeProgress();
        if (isStart) {
            l.onSyncingChanged(isSyncing());
            updateSpeed();
            l.onTimeUpdated(formatRemainTime(FormatUtils.splitDuration(speed)));
            scheduleProgressUpdate();
        } else {
            // markComplete has already cleared syncing, so the delegate sees a zero size whatever
            // estimatedSize holds.
            if (!syncing.get()) {
                LogUtils.debug(TAG, "downloadDelegate.onComplete()");
                l.onSizeUpdated(FormatUtils.formatSize(0));
                l.onComplete();

                return;
            }
        }
        l.onProgress(progress);
        // A negative remainder is clamped to zero before display, which also sends it into the
        // completion branch below.
        if (estimatedSize < 0) {
            estimatedSize = 0;
            LogUtils.error(TAG, "estimatedSize invalid:" + estimatedSize);
        }
        l.onSizeUpdated(FormatUtils.formatSize(estimatedSize));
        // Nothing left means done: the delegate completes, the periodic ticks stop and one final
        // estimate of 0 seconds is sent.
        if (estimatedSize == 0) {
            l.onComplete();
            BaseAndroidUtilities.cancelRunOnUiThread(progressRunnable);
            updateSpeed();
            l.onTimeUpdated(formatRemainTime(FormatUtils.splitDuration(speed)));

        }
    }

    private void resetPlaceholder() {
    }

    /**
     * The first tick comes 2000 ms after start, and progressRunnable reposts itself after that.
     */
    private void scheduleProgressUpdate() {
        BaseAndroidUtilities.runOnUiThread(progressRunnable, updateIntervalMs);
    }

    /**
     * Forces every counter to its finished value and clears syncing, which wakes a waiting
     * startSync and makes the handler drop later results.
     */
    private void markComplete() {
        LogUtils.debug(TAG, "setCompleteStatus() estimatedSize:" + estimatedSize);
        loadedSize = totalSize;
        estimatedSize = 0;
        speed = 0;
        speedReset = false;
        loadedCount = allCount;
        setSyncing(false);
    }

    /**
     * Maps the message's file category to the type code passed to FileTransferTask. Image and
     * video thumbnails get their own codes, and a null message or an unmatched category gives -1.
     */
    private int mapFileType(MsgFakeBean msgFakeBean) {
        if (msgFakeBean == null) {
            return -1;
        }
        // 缩略图使用单独的类型值
        switch (msgFakeBean.getFileType()) {
            case IMAGE:
                return msgFakeBean.getSelected() ? 131 : 3;
            case VIDEO:
                return msgFakeBean.getSelected() ? 130 : 2;
            case MUSIC:
                return 1;
            case DOC:
                return 6;
        }
        return -1;
    }


    /**
     * Percent of totalSize done, capped at 100: 512 of 2048 bytes gives 25.0.
     */
    private float computeProgress() {
        double percent = loadedSize * 100.0 / totalSize;

        if (percent > 100.0) {
            percent = 100.0;
        }
        return (float) percent;
    }

    /**
     * Estimates seconds left from the measured traffic rate and falls back to 1 MiB/s when the
     * rate is zero or right after setData. speedReset is consumed here, so only one estimate uses
     * the forced fallback. Example: 5 MiB left at 2 MiB/s gives 2, because the int cast truncates
     * 2.5.
     */
    private void updateSpeed() {
        double trafficSpeed = NetworkUtil.getTrafficSpeed(); // bytes/s
        if (trafficSpeed == 0 || speedReset) {
            // 无法获取速度时按 1MB/s 估算
            trafficSpeed = 1024d * 1024d;
        }
        speedReset = false;
        this.speed = (int) (estimatedSize / trafficSpeed);
        LogUtils.debug(TAG, " speed:" + trafficSpeed);
    }

    /**
     * Frees one in-flight slot and wakes startSync if it waits at the cap; callers use it once for
     * each download that finished or was queued for retry.
     */
    private void releaseSlot() {
        synchronized (lock) {
            keepDownloadCount--;
            if (keepDownloadCount < maxOnceLoad) {
                LogUtils.debug(TAG, "notify keepDownload < MAX_ONCE_LOAD");
                lock.notify();
            }
        }
    }

    /**
     * Empties the shared ChatFileCache state and zeroes lastRefreshTime, which setData reads as
     * the run's total size.
     */
    private void clearCache() {
        ChatFileCache.entriesByKey.clear();
        ChatFileCache.fakeMessages.clear();
        ChatFileCache.lastRefreshTime = 0;
    }


    // 每个文件下载完成后调用 （包括失败或者用户删除，对应枚举值)
    private void countLoaded(MsgFakeBean msgFakeBean) {
        if (msgFakeBean == null) {
            return;
        }
        // Retryable failures never reach here, so only final outcomes count toward allCount.
        loadedCount++;
        if (loadedCount >= allCount) {
            LogUtils.debug(TAG, "clearRecordCacheWithoutLock called loadedCount:" + loadedCount + " allCount:" + allCount);
            markComplete();
        }
    }


    /**
     * Besides changing the flag, this broadcasts the new state as an "action_sync_msg_or_file"
     * event for this account.
     */
    public void setSyncing(boolean syncing) {
        this.syncing.getAndSet(syncing);
        if (!syncing) {
            // wakes startSync, which waits for a slot that dropped results no longer free
            synchronized (lock) {
                lock.notifyAll();
            }
        }
        EventActionManager.sendEvent(
                new EventActionManager.Event(accountId, "action_sync_msg_or_file").setData(syncing));
    }

    /**
     * Builds a multipart download for one message and submits it. The listener forwards each
     * callback to the worker handler, tagged with the message key so the handlers can find the
     * ChatFileCache entry. Empty Base64 fields become null rather than empty arrays.
     */
    private void startDownload(MsgFakeBean msgFakeBean) {
        if (msgFakeBean == null) {
            return;
        }
        // Each call overwrites this field, but each closure keeps its own msgFakeBean, so earlier
        // tasks still report with their own key.
        downloadListener = new FileDownloadListener() {

            @Override
            public void onProgress(DownloadTask fileTask, long leftProgress, long rightProgress, long extraProgress) {
                Message msg = Message.obtain();
                msg.what = MSG_PROGRESS;
                ProgressMessage progressMessage = new ProgressMessage();
                progressMessage.fileTask = fileTask;
                progressMessage.fileId = msgFakeBean.getKey();
                progressMessage.loadedBytes = leftProgress;
                progressMessage.totalBytes = rightProgress;
                msg.obj = progressMessage;
                handler.sendMessage(msg);

            }

            @Override
            public void onSuccess(DownloadTask fileTask) {
                LogUtils.debug(TAG, "onDownloadFileDecryptSuccess oncalled");
                Message msg = Message.obtain();
                msg.what = MSG_SUCCESS;
                SuccessMessage successMessage = new SuccessMessage();
                successMessage.fileTask = fileTask;
                successMessage.fileId = msgFakeBean.getKey();
                msg.obj = successMessage;
                handler.sendMessage(msg);

            }

            @Override
            public void onFail(DownloadTask fileTask, int code, String reason) {
                LogUtils.debug(TAG, "onDownloadFileError oncalled");
                Message msg = Message.obtain();
                msg.what = MSG_FAIL;
                FailMessage failMessage = new FailMessage();
                failMessage.fileTask = fileTask;
                failMessage.fileId = msgFakeBean.getKey();
                msg.obj = failMessage;
                handler.sendMessage(msg);

            }
        };
        FileTransferTask translateTask = FileTransferTask.createMultipartDownloadTask(accountId, msgFakeBean.getUrl(), mapFileType(msgFakeBean),
                msgFakeBean.getThumbPath(), TextUtils.isEmpty(msgFakeBean.getMimeType())?null:Base64.decode(msgFakeBean.getMimeType(), Base64.NO_WRAP),
                TextUtils.isEmpty(msgFakeBean.getHash())?null:Base64.decode(msgFakeBean.getHash(), Base64.NO_WRAP), downloadListener);
        // setLocalPath takes getTitle() and setFileSize takes getId(), the same fields passed to
        // saveDownload below.
        translateTask.setLocalPath(msgFakeBean.getTitle()).setFileSize(msgFakeBean.getId());
        // Records the pending download with the account's file access manager before the task is
        // queued.
        ManagerRegistry.getFileAccessManager(accountId).saveDownload(msgFakeBean.getTitle(), msgFakeBean.getLocalPath(), msgFakeBean.getId(), msgFakeBean.getAttachment().getServerId(), msgFakeBean.getAttachment().getThumbServerId());
        FileTranslateHelper.submitTask(translateTask);
    }

    public static SyncFileManager getInstance(long accountId) {
        return SyncFileManagerRegistry.getOrCreate(accountId);
    }

    /**
     * Worker-thread handler for a failed task. Type 11 or 5 is final: the file's full size (the
     * entry's expireTime) counts as loaded and the file counts as done. Any other type clears the
     * in-flight mark and puts the message back on retryQueue for startSync. In both cases a slot
     * is freed and the UI refreshed.
     */
    private void onDownloadFail(DownloadTask fileTask, String fileId) {
        if (fileTask == null || TextUtils.isEmpty(fileId)) {
            return;
        }
        LogUtils.debug(TAG, "fileId:" + fileTask.getFileId() + " download failed");
        boolean deletedByUser = false;
        ChatFileCache.ChatFileCacheEntry cacheProgress = null;
        try {
            cacheProgress = ChatFileCache.entriesByKey.get(fileId);
            if (cacheProgress != null) {
                int failType = fileTask.getType();
                deletedByUser = failType == 11;
                if (deletedByUser || failType == 5) {  // 包括加密密钥等
                    LogUtils.debug(TAG, "loadedFileSize:" + loadedSize + " estimatedSize:" + estimatedSize + " in download fail");
                    // Example: totalSize 10000, loadedSize 3000 and an entry expireTime of 2000
                    // give loadedSize 5000 and estimatedSize 5000.
                    loadedSize += cacheProgress.expireTime;
                    estimatedSize = totalSize - loadedSize;
                    cacheProgress.isCached = false;
                    cacheProgress.isPinned = true;
                    countLoaded(cacheProgress.message);
                    LogUtils.debug(TAG, "fileId:" + fileTask.getFileId() + " failtype:FileUpDownloadManager.FailType.FILE_USER_DELETED or crypt key error");
                } else {
                    // 先重置下载标记，再放入重试队列
                    cacheProgress.isCached = false;
                    try {
                        LogUtils.debug(TAG, "put to queue size:" + retryQueue.size());
                        retryQueue.put(cacheProgress.message);
                    } catch (Exception e) {
                        LogUtils.debug(TAG, e.getStackTrace());
                    }
                }
                releaseSlot();
                notifyUi(false);
            }

        } catch (Exception e) {
            LogUtils.debug(TAG, e.getStackTrace());

        }
        // Only a failure of type 11 is written back, marking the attachment as deleted on the
        // server.
        if (cacheProgress != null && deletedByUser) {
            SyncInfo item = new SyncInfo();
            item.setFlag(fileTask.getType());
            updateMessageFile(false, cacheProgress.message, item);
        }
        // The run also ends once the byte totals reach totalSize, whatever the file count is.
        if (loadedSize >= totalSize) {
            LogUtils.debug(TAG, "fileId:" + fileTask.getFileId() + " download failed beyond size");
            clearCache();
            markComplete();
            notifyUi(false);

        }
    }

    /**
     * Adds the bytes received since the previous callback for this file. createTime holds the last
     * reported count and updateTime the delta: createTime 300 and right 1000 give updateTime 700,
     * loadedSize += 700 and createTime 1000. Entries with expireTime 0 are ignored.
     */
    private void onDownloadProgress(DownloadTask fileTask, String fileId, long left, long right) {
        if (fileTask == null || TextUtils.isEmpty(fileId)) {
            return;
        }
        LogUtils.debug(TAG, "fileId:" + fileTask.getFileId() + " download progress come");
        try {
            ChatFileCache.ChatFileCacheEntry cacheProgress = ChatFileCache.entriesByKey.get(fileId);
            if (cacheProgress != null) {
                if (cacheProgress.expireTime > 0) {
                    cacheProgress.lastAccessTime = right;
                    cacheProgress.updateTime = right - cacheProgress.createTime;
                    cacheProgress.createTime = right;

                    loadedSize += cacheProgress.updateTime;
                    estimatedSize = totalSize - loadedSize;
                    LogUtils.debug(TAG, "loadedSize:" + cacheProgress.lastAccessTime + " diffProgress:" + cacheProgress.updateTime + " lastProgress:" + cacheProgress.createTime + " estimatedSize:" + estimatedSize);

                    if (left == right) {
                        LogUtils.debug(TAG, "fileId:" + fileTask.getFileId() + " progress is complete");

                    }

                    notifyUi(false);
                    return;
                }
                LogUtils.debug(TAG, "cacheProgress.totalLen == 0");
                return;
            }
            LogUtils.debug(TAG, "not match msgId in map:" + fileId);
        } catch (Exception e) {
            LogUtils.debug(TAG, e.getStackTrace());

        }
    }

    /**
     * Worker-thread handler for a finished task: it adds the bytes the progress callbacks missed,
     * counts the file, frees its slot and saves path, name and extension into the message.
     */
    private void onDownloadSuccess(DownloadTask fileTask, String fileId) {
        if (fileTask == null || TextUtils.isEmpty(fileId))
            return;
        ChatFileCache.ChatFileCacheEntry cacheProgress = null;
        try {
            cacheProgress = ChatFileCache.entriesByKey.get(fileId);
            if (cacheProgress != null) {
                cacheProgress.isCached = false;
                cacheProgress.isPinned = true;

                // 补齐进度回调未计入的剩余大小
                if (cacheProgress.lastAccessTime < cacheProgress.expireTime) {
                    LogUtils.debug(TAG, "cacheProgress.loadedSize:" + cacheProgress.lastAccessTime + " cacheProgress.totalLen:" + cacheProgress.expireTime + " in download success");
                    // Example: expireTime 5000 with lastAccessTime 4200 leaves a diff of 800,
                    // which moves from estimatedSize to loadedSize.
                    long diffSize = cacheProgress.expireTime - cacheProgress.lastAccessTime;
                    estimatedSize = estimatedSize - diffSize;
                    loadedSize += diffSize;
                    LogUtils.debug(TAG, "fileId:" + fileTask.getFileId() + " remain diff:" + diffSize);
                }
                LogUtils.debug(TAG, "fileId:" + fileTask.getFileId() + " download success");
                countLoaded(cacheProgress.message);
                notifyUi(false);
            }

        } catch (Exception e) {
            LogUtils.debug(TAG, e.getStackTrace());

        }
        if (cacheProgress != null) {
            releaseSlot();
            String path = fileTask.getSavePath();
            SyncInfo item = new SyncInfo();
            item.setFilePath(path);
            item.setDisplayName(FileOpenUtil.getFileName(path));
            MsgFakeBean message = cacheProgress.message;
            // Thumbnails keep their existing extension; only full files get one derived from the
            // saved path.
            if (message == null || !message.getSelected()) {
                item.setExtension(FileOpenUtil.getExtension(path, item.getDisplayName()));
            }
            updateMessageFile(true, cacheProgress.message, item);
        }
        if (loadedSize >= totalSize) {
            LogUtils.debug(TAG, "fileId:" + fileTask.getFileId() + " download ok beyond size");
            clearCache();
            markComplete();
            notifyUi(false);

        }
    }


    public boolean isSyncing() {
        return syncing.get();
    }

    /**
     * Cancels in-flight downloads, clears the shared cache and marks the run complete; the
     * instance stays registered.
     */
    public void release() {
        stop();
        setSyncing(false);
        stopSync();
        resetPlaceholder();
    }

    public void stop() {
        setSyncing(false);
    }

    public void removeListener(SyncListener server) {
        if (server == null) {
            return;
        }
        listeners.remove(server);
    }

    /**
     * Resets the counters for a new run from ChatFileCache. Call it after the cache is filled and
     * before startSync, because startSync reads the list size but not these totals.
     */
    public void setData() {
        totalSize = ChatFileCache.lastRefreshTime;
        speedReset = true;
        loadedSize = 0;
        estimatedSize = totalSize;
        loadedCount = 0;
        keepDownloadCount = 0;
        startIndex = 0;
        LogUtils.debug(TAG, "setData allFileSize:" + totalSize);
    }

    /**
     * Replaces the delegate under the class lock and pushes the start-of-session state at once;
     * the reference is weak, so the manager does not keep the UI object reachable.
     */
    public void setDelegate(com.im.setting.dataManager.syncfile.SyncListener delegate) {
        synchronized (com.im.setting.dataManager.syncfile.SyncListener.class) {
            downloadDelegate = new WeakReference<>(delegate);
        }
        notifyUi(true);
    }


    /**
     * Blocks the calling thread until the run ends, so it has to run off the main thread. Each
     * pass waits for a free slot, waits for the TCP connection (polling every 5 s), takes a retry
     * before the next unvisited list entry and starts its download. The loop exits only when
     * syncing turns false or an exception escapes.
     */
    public void startSync() {
        // 没有连接成功前一直阻塞线程，从而不会有载入数据任务下发。
        try {
            allCount = ChatFileCache.fakeMessages.size();
            LogUtils.debug(TAG, "start download all count:" + allCount);

            while (true) {
                synchronized (lock) {
                    // With maxOnceLoad (8) downloads in flight, the loop waits until releaseSlot
                    // frees one or stop ends the sync.
                    if (keepDownloadCount == maxOnceLoad && isSyncing()) {
                        LogUtils.debug(TAG, "keepDownload == MAX_ONCE_LOAD");
                        lock.wait();
                    }
                }
                if (!isSyncing()) {
                    LogUtils.debug(TAG, "sync is ok break while");
                    break;
                }

                // 等待 TCP 连接
                while (true) {
                    if (!isSyncing()) {
                        return;
                    }
                    if (TcpClient.getInstance(accountId).getConnectState() == TcpClient.ConnectState.connected) {
                        break;
                    }
                    try {
                        LogUtils.debug(TAG, "TcpClient.getInstance().getConnectState() " + TcpClient.getInstance(accountId).getConnectState().ordinal() + " wait tcp connected");
                        Thread.sleep(5000);
                    } catch (Exception e) {

                    }

                }

                // A retry is taken before any new entry. take() does not block here, because the
                // queue was just seen non-empty and only this loop takes from it.
                MsgFakeBean msgFakeBean = null;
                if (!retryQueue.isEmpty()) {
                    LogUtils.debug(TAG, "take from queue size:" + retryQueue.size());

                    msgFakeBean = retryQueue.take();
                }
                if (msgFakeBean == null && startIndex < allCount) {
                    LogUtils.debug(TAG, "take from list startIndex:" + startIndex);
                    msgFakeBean = ChatFileCache.fakeMessages.get(startIndex);
                    startIndex++;
                }

                // When neither source yields a message the pass repeats, until completion or stop
                // clears syncing.
                if (msgFakeBean != null) {
                    synchronized (lock) {
                        keepDownloadCount++;
                    }
                    // isCached marks the entry as in flight; stopSync cancels only entries with it
                    // set, and the handlers clear it.
                    ChatFileCache.ChatFileCacheEntry cacheProgress = ChatFileCache.entriesByKey.get(msgFakeBean.getKey());
                    if (cacheProgress != null) {
                        cacheProgress.isCached = true;
                    }
                    LogUtils.debug(TAG, "start download fileId:" + msgFakeBean.getUrl() + " file size:" + msgFakeBean.getTimestamp());
                    startDownload(msgFakeBean);
                }
            }
        } catch (Exception e) {

            LogUtils.debug(TAG, "startSync:" + e.getStackTrace());
        } finally {
            LogUtils.debug(TAG, "remain count:" + ChatFileCache.fakeMessages.size());
        }
    }


    /**
     * Cancels every listed download whose entry is in flight and stops the progress ticks. In
     * finally it clears the cache, resets to a completed zero-total state and tells the plain
     * listeners.
     */
    public void stopSync() {
        try {
            LogUtils.debug(TAG, "stop download all count:" + ChatFileCache.fakeMessages.size());

            for (int i = 0; i < ChatFileCache.fakeMessages.size(); i++) {
                MsgFakeBean msgFakeBean = ChatFileCache.fakeMessages.get(i);
                if (msgFakeBean != null) {
                    ChatFileCache.ChatFileCacheEntry cacheProgress = ChatFileCache.entriesByKey.get(msgFakeBean.getKey());
                    if (cacheProgress != null) {
                        if (cacheProgress.isCached) {
                            FileTranslateHelper.cancelTask(msgFakeBean.getUrl());
                            LogUtils.debug(TAG, "stop download fileId:" + msgFakeBean.getUrl());
                        }
                    }
                }
            }
            BaseAndroidUtilities.cancelRunOnUiThread(progressRunnable);
        } catch (Exception e) {
            LogUtils.debug(TAG, "stopSync:" + e.getStackTrace());
        } finally {  // 即使stopSync失败 停止后还是要删除相关资源
            clearCache();
            // totalSize is zeroed before markComplete, so loadedSize also becomes 0.
            totalSize = 0;
            markComplete();
            notifyAllListeners();

        }
    }

    /**
     * Ignores null and duplicates; adding a subscriber pushes the current state to it and to every
     * other subscriber.
     */
    public void addListener(SyncListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        notifyAllListeners();
    }
}
