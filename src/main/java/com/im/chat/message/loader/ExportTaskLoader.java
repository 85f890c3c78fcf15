/*
 * Drives a message-export job through the LoadState stages: RangeCalcTask computes message ranges,
 * exportMessages submits them for a task id, checkCompressState polls until the server lists
 * compressed files, downloadFiles fetches them and startDecrypt hands their paths to MsgFileUtil.
 * Steps run on a handler for the supplied looper, while listeners are called on the main looper
 * with a StatusParam snapshot. Each stage writes its data to the SharedPreferences file named
 * prefsName, so the constructor can rebuild the job and resume it unless it was paused. The paused
 * and cancelled flags decide whether later steps still run.
 */
package com.im.chat.message.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.zenlenix.BaseApplication;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.message.MsgFileUtil;
import com.im.chat.message.imMsgCenter.IncomingMsgProcessor;
import com.im.chat.recent.ConversationUtils;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.setting.dataManager.KeepMessageUtil;

import im.FileInfo;
import im.chat.ExportMessagesReq;
import im.chat.ExportMessagesResp;
import im.chat.GetExportTaskStateResp;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class ExportTaskLoader {
    private final static String KEY_FILE_SIZE = "fileSize";
    private final static String KEY_MESSAGE_COUNT = "messageCount";
    private final static String KEY_STATE = "state";
    private final static String KEY_TASK_ID = "taskId";
    private final static String KEY_FILE_LIST = "fileList";
    private final static String KEY_PAUSE = "pause";
    private final static String KEY_PATH_LIST = "pathList";
    private final static String KEY_DECRYPTED_PROGRESS = "decryptedProgress";
    private final static String KEY_COMPRESS_PROGRESS = "compressProgress";
    private final static String KEY_DOWNLOAD_PROGRESS = "downloadProgress";
    private final static String KEY_SUPER_GROUP_MESSAGE_COUNT = "superGroupMessageCount";
    private static final String TAG = MsgFileUtil.class.getSimpleName();
    private final static String KEY_ENCRYPTED_KEEP_TYPE = "encryptedKeepType";
    /**
     * Bytes received so far per file id during download; updateFileProgress sums these values and
     * also uses the map as its lock.
     */
    private final Map<String, Long> sizeByFile = new ConcurrentHashMap<>();
    private final long accountId;
    private final String prefsName;
    /**
     * Soft references let listeners be collected without being removed; cleared entries are pruned
     * whenever the queue is walked in addListener, removeListener or notifyListeners.
     */
    private LinkedBlockingQueue<SoftReference<TaskListener>> listeners = new LinkedBlockingQueue<>();
    private LoadState loadState;
    private long fileSize;
    private long messageCount;
    private long superGroupMessageCount;
    /**
     * Server-side files to download, persisted as base64 protobuf strings under KEY_FILE_LIST
     * while the job is in DOWNLOAD_FILE.
     */
    private Set<FileInfo> fileInfos;
    /**
     * Filled by successful downloads and persisted under KEY_PATH_LIST once every file is present;
     * its size is compared with fileInfos to detect the end of downloading.
     */
    private Set<String> filePaths; // local file path.
    private long decryptedProgress;
    private int compressProgress;
    private float downloadProgress;
    private int errorMessageId;
    private int encryptedKeepType;
    private boolean includeSuperGroup;
    private boolean failed;
    private String taskId;
    private BaseRangeLoader rangeSource;
    private RangeCalcTask rangeTask;
    /**
     * Passed to submitExport, and decides whether a network error in exportMessages retries after
     * five seconds or pauses the job with a network-error message.
     */
    private boolean retryOnError = true;
    /**
     * Set only by cancel; once true, notifyListeners and postWorkDelayed do nothing, and no method
     * in this class sets it back to false.
     */
    private boolean cancelled;
    private volatile boolean paused;
    /**
     * A single Runnable instance, so clearTask can remove pending polls with removeCallbacks; each
     * run notifies listeners before querying.
     */
    private final Runnable checkStateTask = () -> checkCompressState(true);
    private List<ExportMessagesReq.MessageRange> messageRanges;
    private List<ExportMessagesReq.MessageRange> superGroupMessageRanges;
    /**
     * Runs export steps on the looper given to the constructor; mainHandler delivers listener
     * callbacks on the main thread.
     */
    private final Handler workHandler;
    private final Handler mainHandler;

    /**
     * Reads any saved job from prefs right away; a job stored as unpaused is resumed by a post to
     * the work handler.
     */
    public ExportTaskLoader(long accountId, String prefsName, Looper looper) {
        this.accountId = accountId;
        this.prefsName = prefsName;
        this.workHandler = new Handler(looper);
        this.mainHandler = new Handler(Looper.getMainLooper());
        loadStateFromPrefs();
    }

    /**
     * Stops a running range calculation before clearing the range lists (created on first use with
     * room for 64 and 16 entries) and zeroing both counts; files, task id and state are left as
     * they are.
     */
    private void resetTaskState() {
        if (rangeTask != null) {
            rangeTask.stop();
            rangeTask = null;
        }
        if (messageRanges == null) {
            messageRanges = new ArrayList<>(64);
        } else {
            messageRanges.clear();
        }
        if (superGroupMessageRanges == null) {
            superGroupMessageRanges = new ArrayList<>(16);
        } else {
            superGroupMessageRanges.clear();
        }

        messageCount = 0L;
        superGroupMessageCount = 0L;
    }


    /**
     * Drops the post when isStopped is true, which is how pausing or cancelling halts retries,
     * polls and stage hand-offs.
     */
    private void postWorkDelayed(Runnable runnable, long delay) {
        if (isStopped()) return;
        workHandler.postDelayed(runnable, delay);
    }

    private void postMainDelayed(Runnable runnable, long delay) {
        mainHandler.postDelayed(runnable, delay);
    }

    /**
     * SharedPreferences holds only string sets, so each FileInfo is serialized to protobuf bytes
     * and stored as NO_WRAP base64; loadStateFromPrefs reverses this. Size, count and state go
     * into the same edit.
     */
    private void saveDownloadState() {
        setState(LoadState.DOWNLOAD_FILE);
        Set<String> fileList = new HashSet<>(fileInfos.size());
        for (FileInfo fileInfo : fileInfos) {
            String base64 = Base64.encodeToString(fileInfo.toByteArray(), Base64.NO_WRAP);
            fileList.add(base64);
        }
        getPreferences().edit()
                .putLong(KEY_FILE_SIZE, fileSize)
                .putLong(KEY_MESSAGE_COUNT, messageCount)
                .putStringSet(KEY_FILE_LIST, fileList)
                .putInt(KEY_STATE, loadState.value())
                .apply();
    }

    private void saveCompressProgress() {
        getPreferences().edit().putInt(KEY_COMPRESS_PROGRESS, compressProgress).apply();
        notifyListeners();
    }

    /**
     * The count is stored alongside progress because onDecryptProgress may replace the total.
     */
    private void saveDecryptProgress() {
        getPreferences().edit().putLong(KEY_DECRYPTED_PROGRESS, decryptedProgress)
                .putLong(KEY_MESSAGE_COUNT, messageCount)
                .apply();
        notifyListeners();
    }

    /**
     * Swaps the remote file list for the local path list, so a restart in DECRYPT_MSGS rebuilds
     * filePaths while fileInfos comes back empty.
     */
    private void saveDecryptState() {
        setState(LoadState.DECRYPT_MSGS);
        Set<String> filePathList = new HashSet<>(filePaths);
        getPreferences().edit().putStringSet(KEY_PATH_LIST, filePathList)
                .putInt(KEY_STATE, loadState.value())
                .remove(KEY_FILE_LIST)
                .apply();
    }

    private void saveDownloadProgress() {
        getPreferences().edit()
                .putFloat(KEY_DOWNLOAD_PROGRESS, downloadProgress)
                .apply();
        notifyListeners();
    }

    /**
     * Clearing then writing the state leaves FINISH as the only saved key; KEY_PAUSE is removed
     * too, and loadStateFromPrefs falls back to paused when it is absent.
     */
    private void finishTask() {
        setPaused(true);
        setState(LoadState.FINISH);
        getPreferences().edit()
                .clear()
                .putInt(KEY_STATE, loadState.value())
                .apply();
    }

    private void saveMessageCount() {
        getPreferences().edit().putLong(KEY_MESSAGE_COUNT, messageCount).apply();
    }


    /**
     * The ranges are not needed once the server has a task id; task id, encrypt keep option and
     * state are saved so a restart resumes polling.
     */
    private void saveCompressState() {
        setState(LoadState.WAIT_SERVER_COMPRESS);
        if (messageRanges != null) messageRanges.clear();
        if (superGroupMessageRanges != null) superGroupMessageRanges.clear();
        getPreferences().edit()
                .putString(KEY_TASK_ID, taskId)
                .putInt(KEY_ENCRYPTED_KEEP_TYPE, encryptedKeepType)
                .putInt(KEY_STATE, loadState.value())
                .apply();
    }

    /**
     * Sends an event scoped to this account; setPaused passes the inverse of the paused flag.
     */
    private void postSyncEvent(boolean sync) {
        EventActionManager.sendEvent(new EventActionManager.Event(
                accountId, "action_sync_msg_or_file").setData(sync));
    }

    private void setErrorMessageId(int messageId) {
        this.errorMessageId = messageId;
    }

    /**
     * The event goes out before the flag changes; the flag is then saved so a restart keeps it.
     */
    private void setPaused(boolean value) {
        postSyncEvent(!value);
        paused = value;
        getPreferences().edit().putBoolean(KEY_PAUSE, value).apply();
    }

    private void setState(LoadState state) {
        LogUtils.debug(TAG, "setState: " + state);
        loadState = state;
    }

    /**
     * Clears download records for the remote files and deletes any downloaded local files that
     * still exist.
     */
    private void deleteLocalFiles() {
        if (fileInfos != null) {
            for (FileInfo fileInfo : fileInfos) {
                FileTranslateHelper.clearRecord(fileInfo.getFileId());
            }
        }
        if (filePaths != null) {
            for (String filePath : filePaths) {
                File file = new File(filePath);
                if (file.exists()) file.delete();
            }
        }
    }


    /**
     * Polls the server for the compress state of the export task.
     */
    private void checkCompressState(boolean useTaskId) {
        // Only the first call and the one-second polls notify listeners, while network retries
        // pass false. Without a task id there is nothing to query.
        if (useTaskId) notifyListeners();
        if (TextUtils.isEmpty(taskId)) return;

        IncomingMsgProcessor.getInstance(accountId).queryExportState(taskId, new TcpReqObserver<GetExportTaskStateResp>(false) {
            private void retryCheckCompressState() {
                checkCompressState(false);
            }

            private void retryDownloadFiles() {
                downloadFiles();
            }

            @Override
            public GetExportTaskStateResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return GetExportTaskStateResp.parseFrom(packet.getContent());
            }

            @Override
            public void onSuccess(GetExportTaskStateResp body) {
                // A response arriving after pause is dropped and no further poll is scheduled;
                // resume re-enters this query from WAIT_SERVER_COMPRESS.
                if (paused) return;
                switch (body.getState()) {
                    case PROCESSING:
                        compressProgress = body.getProgress();
                        // A negative progress is treated as a failed job, which wipes prefs and
                        // marks the loader failed.
                        if (compressProgress < 0) {
                            onFailure(new Throwable("compressProgress is below 0"));
                            break;
                        }
                        LogUtils.debug(TAG, "checkCompressState PROCESSING:" +
                                compressProgress + "__count:" + body.getRecordCount() + "__count:" + body.getActualRecordCount());
                        saveCompressProgress();
                        // Polls again in one second through checkStateTask; postWorkDelayed skips
                        // it once the job is stopped.
                        postWorkDelayed(checkStateTask, 1000L);
                        break;
                    case DONE:
                        compressProgress = body.getProgress();
                        if (compressProgress < 0) {
                            onFailure(new Throwable("compressProgress is below 0"));
                            break;
                        }
                        // The response may carry a single file, a list, or both; all go into the
                        // fileInfos set and fileSize adds each size, e.g. files of 600 and 400
                        // bytes add 1000.
                        if (body.hasFile()) {
                            fileInfos.add(body.getFile());
                        }
                        fileInfos.addAll(body.getFilesList());
                        for (FileInfo fileInfo : fileInfos) {
                            fileSize = fileSize + fileInfo.getSize();
                        }
                        LogUtils.debug(TAG, "checkCompressState DONE:" + fileInfos.size() +
                                "__RecordCount:" + body.getRecordCount() + "__ActualRecordCount:" + body.getActualRecordCount());

                        messageCount = body.getRecordCount();
                        // A zero record count with a summed size of 4 ends the job at once without
                        // downloading.
                        if ((messageCount == 0L) && (fileSize == 4L)) {
                            fileSize = 0L;
                            finishTask();
                            notifyListeners();
                            return;
                        } else {
                            // Progress and the file list are saved before downloading starts, so a
                            // restart from DOWNLOAD_FILE finds the files.
                            saveCompressProgress();
                            saveDownloadState();
                            postWorkDelayed(this::retryDownloadFiles, 0L);
                            break;
                        }
                    default:
                        LogUtils.debug(TAG, "checkCompressState error:" + body.getState());
                        onFailure(new Exception("checkCompressState error"));
                        break;
                }
            }

            @Override
            public void onError(int errorCode, Packet packet) {
                // Server error codes are routed as non-network exceptions and therefore end in
                // onFailure.
                onException(new Throwable("server error:" + errorCode), false);
            }

            @Override
            public void onException(Throwable throwable, boolean fromNetError) {
                LogUtils.error(TAG, "checkCompressState onException: " + throwable.getMessage() + " netError:" + fromNetError);
                // Network errors retry the query after three seconds; any other exception fails
                // the job.
                if (fromNetError) {
                    postWorkDelayed(this::retryCheckCompressState, 3000L);
                } else {
                    onFailure(throwable);
                }
            }
        });
    }

    private boolean isStopped() {
        // Pausing halts posts only after a task id has been requested; in INITIAL and WAIT_TASK_ID
        // a paused loader can still post work, whereas cancel stops everything.
        return cancelled || (paused && (loadState != LoadState.INITIAL && loadState != LoadState.WAIT_TASK_ID));
    }


    private void clearPrefs() {
        // commit writes synchronously, unlike the apply calls used elsewhere.
        getPreferences().edit().clear().commit();
    }

    private void downloadFiles() {
        // Listeners learn of the stage and the current download progress is saved before any file
        // starts.
        notifyListeners();
        saveDownloadProgress();
        // No files means nothing to download, so the job finishes.
        if (fileInfos == null || fileInfos.size() == 0) {
            finishTask();
            notifyListeners();
            return;
        }
        for (FileInfo fileInfo : fileInfos) {
            // Each file is downloaded with its checksum and key bytes; the listener below belongs
            // to that one file.
            FileTranslateHelper.downloadWithKeys(accountId, fileInfo.getFileId(), fileInfo.getFileId(), fileInfo.getCheckSum().toByteArray(), fileInfo.getKey().toByteArray()
                    , 12, new FileDownloadListener() {
                        private void startDecryptTask() {
                            startDecrypt();
                        }

                        @Override
                        public void onProgress(DownloadTask dlTask, long dlId, long totalReceivedSize, long totalFileSize) {
                            // Per-file byte counts feed the overall progress computed in
                            // updateFileProgress.
                            updateFileProgress(dlTask.getFileId(), totalReceivedSize);
                        }

                        @Override
                        public void onSuccess(DownloadTask dlTask) {

                            // Records the full size so the file counts as completely received,
                            // then adds its save path.
                            updateFileProgress(dlTask.getFileId(), dlTask.getFileSize());
                            filePaths.add(dlTask.getSavePath());
                            // filePaths is a set, so this matches only once every file has saved
                            // under a distinct path; the completing download moves the job to
                            // DECRYPT_MSGS and posts the decrypt step.
                            if (filePaths.size() == fileInfos.size()) {
                                LogUtils.debug(TAG, "downloadFile onSuccess: fileCount:" + filePaths.size());
                                saveDecryptState();
                                postWorkDelayed(this::startDecryptTask, 0L);
                            }
                        }

                        @Override
                        public void onFail(DownloadTask dlTask, int errorType, String errorMsg) {
                            LogUtils.debug(TAG, "downloadFile onFail: " + errorType + "  " + errorMsg);
                            // Only a failure with a nonzero task state and an error type other
                            // than 1 fails the job; other failures are just logged.
                            if (dlTask.getState() != 0 && errorType != 1) {
                                onFailure(new Exception("downloadFile onFail"));
                            }
                        }
                    });
        }
    }


    private void startDecrypt() {
        notifyListeners();
        saveDecryptProgress();
        // A copy of the path set is passed on; this stage advances through onDecryptProgress and
        // onDecryptStateChanged.
        MsgFileUtil.startAnalysis(accountId, taskId, prefsName, new ArrayList<>(filePaths));
    }

    private void scheduleStateResume() {
        postWorkDelayed(this::resumeByState, 0L);
    }

    private void exportMessages() {
        // Merges normal ranges with super-group ranges when includeSuperGroup is set; the lists
        // stay intact until success, so retries resend the same ranges.
        List<ExportMessagesReq.MessageRange> totalMessageRanges = new ArrayList<>(messageRanges);
        if (includeSuperGroup && superGroupMessageRanges != null) {
            totalMessageRanges.addAll(superGroupMessageRanges);
        }

        // No ranges means nothing to export, and the job finishes without contacting the server.
        if (totalMessageRanges.size() == 0) {
            LogUtils.debug(TAG, "generateTaskId: totalMessageCount==0 finish!");
            finishTask();
            notifyListeners();
            return;
        }

        // Kept so saveCompressState can store the encrypt option in effect for this submission.
        encryptedKeepType = KeepMessageUtil.getEncryptKeepOption(accountId);
        IncomingMsgProcessor.getInstance(accountId).submitExport(totalMessageRanges, KeepMessageUtil.getUnEncryptKeepOption(accountId), KeepMessageUtil.getEncryptKeepOption(accountId),
                retryOnError, new IncomingMsgProcessor.ExportMessagesCallback(false) {
                    private void retryExport() {
                        if (isStopped()) return;
                        exportMessages();
                    }

                    @Override
                    public void onSuccess(ExportMessagesResp body) {
                        taskId = body.getTaskId();
                        LogUtils.debug(TAG, "exportMessagesReq: " + taskId);
                        // The super-group count is folded into messageCount, e.g. 120 plus 30
                        // gives 150.
                        if (includeSuperGroup) {
                            messageCount = messageCount + superGroupMessageCount;
                        }
                        saveCompressState();
                        // Polling starts immediately, with a listener notification on the first
                        // query.
                        postWorkDelayed(checkStateTask, 0L);
                    }

                    @Override
                    public void onError(int errorCode, Packet packet) {
                        // 18401 is logged as no message to export and finishes the job; 429 pauses
                        // it and shows listeners the too-many-requests message.
                        if (errorCode == 18401) {
                            LogUtils.debug(TAG, "exportMessagesReq: NO_MESSAGE_TO_EXPORT_VALUE ");
                            finishTask();
                            notifyListeners();
                        } else if (errorCode == 429) {
                            setPaused(true);
                            setErrorMessageId(R.string.appuser_too_many_requests);
                            notifyListeners();
                        } else {
                            onException(new Throwable("exportMessagesReq server error:" + errorCode), false);
                        }
                    }

                    @Override
                    public void onException(Throwable throwable, boolean fromNetError) {
                        if (fromNetError) {
                            // With retryOnError off, a network error pauses the job and reports
                            // the network-error message; otherwise the whole submit is retried
                            // after five seconds unless stopped.
                            if (!retryOnError) {
                                setPaused(true);
                                setErrorMessageId(R.string.net_err);
                                notifyListeners();
                            } else {
                                postWorkDelayed(this::retryExport, 5000L);
                            }
                        } else {
                            onFailure(throwable);
                        }
                    }

                });
    }

    private void startRangeTask() {
        // Kept in rangeTask so resetTaskState can stop it later.
        rangeTask = new RangeCalcTask();
        rangeTask.start();
    }

    private SharedPreferences getPreferences() {
        return BaseApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }


    private void loadStateFromPrefs() {
        SharedPreferences sharedPreferences = getPreferences();

        // Every persisted field is restored, defaulting to INITIAL and paused; a job in INITIAL is
        // always saved as paused.
        loadState = LoadState.toState(sharedPreferences.getInt(KEY_STATE, LoadState.INITIAL.value()));
        taskId = sharedPreferences.getString(KEY_TASK_ID, null);
        encryptedKeepType = sharedPreferences.getInt(KEY_ENCRYPTED_KEEP_TYPE, KeepMessageUtil.getEncryptKeepOption(accountId));
        fileSize = sharedPreferences.getLong(KEY_FILE_SIZE, 0L);
        messageCount = sharedPreferences.getLong(KEY_MESSAGE_COUNT, 0L);
        paused = sharedPreferences.getBoolean(KEY_PAUSE, true);
        if (loadState == LoadState.INITIAL) {
            setPaused(true);
        }

        // Fresh sets replace any earlier ones, so calling this again drops in-memory files that
        // were not saved.
        filePaths = new HashSet<>(4);
        fileInfos = new HashSet<>(4);

        Set<String> fileList = sharedPreferences.getStringSet(KEY_FILE_LIST, null);
        if (fileList != null) {
            for (String base64 : fileList) {
                // Entries that fail to parse as FileInfo are skipped silently.
                try {
                    FileInfo fileInfo = FileInfo.parseFrom(Base64.decode(base64, Base64.NO_WRAP));
                    fileInfos.add(fileInfo);
                } catch (InvalidProtocolBufferException ignored) {
                }

            }
        }

        Set<String> decryptFiles = sharedPreferences.getStringSet(KEY_PATH_LIST, null);
        if (decryptFiles != null) {
            filePaths.addAll(decryptFiles);
        }

        decryptedProgress = sharedPreferences.getLong(KEY_DECRYPTED_PROGRESS, 0L);
        compressProgress = sharedPreferences.getInt(KEY_COMPRESS_PROGRESS, 0);
        downloadProgress = sharedPreferences.getFloat(KEY_DOWNLOAD_PROGRESS, 0.0f);
        // Error message, super-group flag and failed flag are not restored and always start
        // cleared.
        setErrorMessageId(0);
        setIncludeSuperGroup(false);
        failed = false;

        // An unpaused saved job resumes at its saved stage on the work handler.
        if (!paused) {
            scheduleStateResume();
        }
    }

    public void resetState() {
        setState(LoadState.INITIAL);
        setErrorMessageId(0);
    }

    public void setRetryOnError(boolean retry) {
        this.retryOnError = retry;
    }

    public void addListener(TaskListener listener) {
        // Adding the same listener twice is ignored; cleared references found on the way are
        // removed.
        if (listener == null) return;
        Iterator<SoftReference<TaskListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            SoftReference<TaskListener> item = iterator.next();
            if (item.get() == null) {
                iterator.remove();
            } else if (item.get() == listener) {
                return;
            }
        }
        // For the all-dialog key, a finished or failed job is wiped and reloaded as INITIAL before
        // the new listener sees it, so it starts fresh.
        if (LoaderService.isAllDialogKey(prefsName, accountId) && (loadState == LoadState.FINISH || failed)) {
            clearPrefs();
            sizeByFile.clear();
            resetTaskState();
            loadStateFromPrefs();
        }
        listeners.add(new SoftReference<>(listener));
        // Notifies every listener, not just the new one.
        notifyListeners();
    }

    public boolean isFinished() {
        // True when no job is in progress, either never started or completed.
        return loadState == LoadState.FINISH || loadState == LoadState.INITIAL;
    }

    public void clearTask() {
        // Stops polling, downloads and the decrypt task, then keeps only an INITIAL state in prefs
        // and reloads, which empties both file sets.
        setPaused(true);
        workHandler.removeCallbacks(checkStateTask);
        cancelFileTranslations();
        MsgFileUtil.cancelTask(taskId);
        setState(LoadState.INITIAL);
        getPreferences().edit().clear().putInt(KEY_STATE, loadState.value()).apply();
        loadStateFromPrefs();
        notifyListeners();
    }

    public void setIncludeSuperGroup(boolean includeSuperGroup) {
        this.includeSuperGroup = includeSuperGroup;
    }


    public void resume() {
        if (!paused) return;
        setPaused(false);
        scheduleStateResume();
    }


    public void setMessageCount(long messageCount) {
        // Zero totals are ignored, and prefs are written only when the count changes.
        if (messageCount == 0)
            return;
        if (this.messageCount != messageCount) {
            this.messageCount = messageCount;
            saveMessageCount();
        }
    }

    public void pause() {
        // Pauses and cancels running downloads and the decrypt task; resume picks up from the
        // saved stage.
        setPaused(true);
        notifyListeners();
        cancelFileTranslations();
        MsgFileUtil.pauseTask(taskId);
    }

    public int getCompressProgress() {
        return compressProgress;
    }

    public void start6(@NonNull BaseRangeLoader source) {
        // resetTaskState must run first: stopping the old range task cancels the previous
        // rangeSource, which is replaced only afterwards.
        resetTaskState();
        this.rangeSource = source;
        startRangeTask();
    }

    public void setRangeLoader(@NonNull BaseRangeLoader source) {
        this.rangeSource = source;
    }

    public long getDecryptedProgress() {
        return decryptedProgress;
    }

    public float getDownloadProgress() {
        return downloadProgress;
    }

    public int getErrorMessageId() {
        return errorMessageId;
    }

    public LoadState getState() {
        return loadState;
    }

    public String getTaskId() {
        return taskId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getMessageCount() {
        return messageCount;
    }

    public long getSuperGroupMessageCount() {
        return superGroupMessageCount;
    }

    public long getAccountId() {
        return accountId;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isPaused() {
        return paused;
    }

    public void cancel() {
        setPaused(true);
        // Unlike pause, this flag blocks all later posts and notifications; downloads are then
        // cancelled by key with errors ignored, and prefs are wiped.
        cancelled = true;
        if (fileInfos != null) {
            for (FileInfo fileInfo : fileInfos) {
                try {
                    FileTranslateHelper.cancelTaskByKey(fileInfo.getFileId());
                } catch (Exception ignored) {

                }
            }
        }
        clearPrefs();
    }


    public void onDecryptProgress(long decrypt, long total) {
        // The total replaces messageCount unless it is zero, e.g. 40 of 200 saves progress 40 and
        // count 200.
        setMessageCount(total);
        decryptedProgress = decrypt;
        saveDecryptProgress();
    }

    public ExportTaskLoader onDecryptStateChanged(boolean finished, boolean error) {
        // An error fails the job and finished moves it to FINISH; otherwise listeners are only
        // notified. Returns this for chaining.
        if (error) {
            onFailure(new Exception("onDecryptStateChanged error"));
            return this;
        }
        if (finished) {
            finishTask();
        }
        notifyListeners();
        return this;
    }

    /**
     * Resets the loading state and clears the calculated message ranges.
     */
    public void resetAndRecalc() {
        resetState();
        resetTaskState();
        // Also refreshes encryptedKeepType; prefs and files are left untouched.
        encryptedKeepType = KeepMessageUtil.getEncryptKeepOption(accountId);
        notifyListeners();
    }


    private void notifyListener(TaskListener listener, StatusParam status) {
        listener.handle(ExportTaskLoader.this, status);
    }

    private void resumeByState() {
        // Each stage re-enters its own step, so a restored or resumed job continues where its
        // saved state left off.
        switch (loadState) {
            case INITIAL:
                break;
            case WAIT_TASK_ID:
                exportMessages();
                break;
            case WAIT_SERVER_COMPRESS:
                checkCompressState(true);
                break;
            case DOWNLOAD_FILE:
                downloadFiles();
                break;
            case DECRYPT_MSGS:
                startDecrypt();
                break;
            case FINISH:
                // A finished job only reports and stays paused.
                notifyListeners();
                setPaused(true);
                break;
        }
    }

    public void removeListener(TaskListener listener) {
        // Removes the first matching reference, pruning cleared ones seen before it.
        if (listener == null) return;
        Iterator<SoftReference<TaskListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            SoftReference<TaskListener> item = iterator.next();
            if (item.get() == null) {
                iterator.remove();
            } else if (item.get() == listener) {
                iterator.remove();
                return;
            }
        }
    }

    private void onRangesReady() {
        // Counts are saved only on the first transition into WAIT_TASK_ID; repeated calls just
        // notify.
        if (loadState != LoadState.WAIT_TASK_ID) {
            setState(LoadState.WAIT_TASK_ID);
            getPreferences().edit()
                    .putLong(KEY_MESSAGE_COUNT, messageCount)
                    .putLong(KEY_SUPER_GROUP_MESSAGE_COUNT, superGroupMessageCount)
                    .apply();
        }
        notifyListeners();
    }

    private void notifyListeners() {
        if (cancelled) return;
        // One snapshot is taken up front, so every listener gets the same status even if fields
        // change before the main thread runs the callbacks.
        StatusParam status = StatusParam.parse(ExportTaskLoader.this);
        Iterator<SoftReference<TaskListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            SoftReference<TaskListener> listener = iterator.next();
            TaskListener taskListener = listener.get();
            if (taskListener == null) {
                iterator.remove();
                continue;
            }

            postMainDelayed(() -> notifyListener(taskListener, status), 0L);
        }
    }

    private void updateFileProgress(String fileId, long size) {
        // Overall progress is the sum of per-file bytes over fileSize, e.g. 400 and 200 of 1000
        // give 0.6; a report that would not raise it is ignored, so progress never goes back.
        sizeByFile.put(fileId, size);
        long received = 0L;
        for (Long val : sizeByFile.values()) {
            received += val;
        }
        float progress = (received * 1.0F) / fileSize;
        if (progress <= downloadProgress) return;
        // The write and the save happen under the sizeByFile lock.
        synchronized (sizeByFile) {
            downloadProgress = progress;
            saveDownloadProgress();
        }
    }


    private void onFailure(Throwable t) {
        // Marks the job failed and paused, deletes downloaded data and wipes prefs; the failed
        // flag lets addListener reset the job for the all-dialog key.
        failed = true;
        setPaused(true);
        deleteLocalFiles();
        clearPrefs();
        notifyListeners();
    }

    private void onRangeCalculated(RangeResult result) {
        // Counts come from the result's getFirstMessageId and getLastMessageId values; the ranges
        // are appended to the lists resetTaskState cleared.
        this.messageCount = result.getFirstMessageId();
        this.superGroupMessageCount = result.getLastMessageId();
        messageRanges.addAll(result.getRanges());
        superGroupMessageRanges.addAll(result.getOtherRanges());
        LogUtils.debug(TAG, "onRangCalculateFinished: " + this.messageCount + "__" + this.superGroupMessageCount);
        onRangesReady();
    }

    private void cancelFileTranslations() {
        // Cancels the download of each known file; used by pause and clearTask.
        if (fileInfos != null) {
            for (FileInfo fileInfo : fileInfos) {
                FileTranslateHelper.cancelTask(fileInfo.getFileId());
            }
        }
    }

    public interface TaskListener {
        /**
         * Called on the main thread with the loader and a status snapshot.
         */
        void handle(ExportTaskLoader loader, StatusParam status);
    }

    /**
     * Calls onRangeCalculated from whichever thread runs it.
     */
    public class RangeCalcTask extends TaskRunner.ThreadTask {
        /**
         * Separate from the loader's cancelled flag; set only by stop.
         */
        private volatile boolean cancelled;

        public void stop() {
            cancelled = true;
            // Also cancels the range source so an ongoing calculation can end.
            rangeSource.cancel();
        }

        @Override
        public void run() {

            // Ranges are computed only once dialogs are refreshed; until then the task
            // re-schedules itself every second unless stopped.
            if (!ConversationUtils.isDialogsRefreshed(accountId)) {
                LogUtils.debug(TAG, "getMessageRange: wait dialog SyncFinish");
                if (!cancelled) delayStart(1000L);
                return;
            }

            RangeResult result = rangeSource.calculateRanges();
            onRangeCalculated(result);

        }
    }
}
