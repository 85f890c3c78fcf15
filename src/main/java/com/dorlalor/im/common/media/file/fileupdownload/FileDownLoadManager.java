/*
 * Downloads files by file id: a caller's request becomes a shared DownloadTask, optionally resumed
 * from a database record, and batches of pending ids are sent over TCP to obtain download URLs.
 * With a URL, an HTTP GET learns the content length, the file is split into chunk files fetched
 * with Range requests (decrypting AES/CTR on the fly when the task is encrypted), and finished
 * chunks are merged into a temp file that is renamed onto the local path. Tasks and listener
 * queues live in static maps keyed by file id. Results flow back through each task's listener
 * queue and through events posted via EventDispatcher. Most network and disk work runs on one of
 * two executors chosen per task, while server responses are handled on
 * FileUpDownloadManager.mainHandler.
 */
package com.dorlalor.im.common.media.file.fileupdownload;

import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.dorlalor.baselib.database.DatabaseHelper;
import com.dorlalor.baselib.database.DownloadRecord;
import com.dorlalor.baselib.database.dbmanager.DownloadRecordDao;
import com.dorlalor.baselib.utils.FileUtils;
import com.dorlalor.baselib.utils.JsonUtils;
import com.dorlalor.baselib.utils.Logger;
import com.dorlalor.baselib.utils.NetworkUtils;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.dorlalor.im.chat.message.model.DefaultImplMessage;
import com.dorlalor.im.common.hash.FileHashUtils;
import com.dorlalor.im.common.media.file.FilePathUtils;
import com.dorlalor.im.common.media.file.fileupdownload.FileUpDownloadManager.DownloadListener;
import com.dorlalor.im.common.media.file.fileupdownload.FileUpDownloadManager.DownloadTaskBase;
import com.dorlalor.im.common.media.file.fileupdownload.FileUpDownloadManager.FailType;
import com.dorlalor.im.common.media.file.fileupdownload.FileUpDownloadManager.FileType;
import com.dorlalor.im.common.media.file.fileupdownload.FileUpDownloadManager.ProgressListener;
import com.dorlalor.im.common.network.tcp.TcpClientHolder;
import com.dorlalor.im.common.network.tcp.TcpResponseCallback;
import com.dorlalor.im.common.protocol.PacketData;
import com.dorlalor.im.common.sys.NetworkUtil;
import com.dorlalor.im.setting.dataManager.TrafficMonitor;
import com.google.android.gms.common.util.Hex;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.InvalidProtocolBufferException;

import enigma.file.DownloadFileResp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileDownLoadManager {

    /**
     * True while a batched URL request is in flight; each of the three response callbacks clears
     * it on the main handler.
     */
    static volatile boolean requesting = false;
    /**
     * One live task per file id; entries are removed by scheduleCleanup three seconds after
     * completion or by cancelAll, so a later download() for the same id starts from a fresh IDLE
     * task.
     */
    private static Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    /**
     * Per file id, the listeners waiting on that download; notifyComplete, notifyExisting and
     * onFailedAll drain it, so each waiting listener is called back once per outcome.
     */
    private static Map<String, LinkedBlockingQueue<ListenerEntry>> taskQueues = new ConcurrentHashMap<>();
    /**
     * File names reserved by resolveLocalPath in this process, so two concurrent tasks with the
     * same file name get different paths even before either file exists on disk; it is guarded by
     * synchronizing on the set itself.
     */
    private static Set<String> usedFileNames = new HashSet<>();
    /**
     * Created lazily by requestBatchStatus and reused; it sends all pending ids in one request,
     * and processNext reposts it so batches repeat until pendingIds is empty.
     */
    private static Runnable pollRunnable;
    /**
     * File ids waiting for a server URL lookup; every read and write is inside a synchronized
     * block on this set, because it is filled from executor threads and drained on the main
     * handler.
     */
    private static final Set<String> pendingIds = new HashSet<>();
    /**
     * Gate so that only one polling loop runs; it is set by requestBatchStatus and cleared when
     * the poll finds no ids left, when scheduleBatch is interrupted, or by cancelAll.
     */
    private static final AtomicBoolean batchScheduled = new AtomicBoolean();

    /**
     * A missing task counts as not downloading, and so does a task in any state other than
     * STARTED.
     */
    static boolean isDownloading(String fileId) {
        DownloadTask task = getTask(fileId);
        return !(task == null || task.state != DownloadTask.STATE_STARTED  );
    }



    /**
     * Stopping through setState reports FILE_UPDOWNLOAD_PAUSE to every queued listener and
     * disconnects the task's open connections; running chunk loops see the STOPPED state and
     * return.
     */
    static void pauseTask(String fileId, boolean b) {
        DownloadTask task=taskMap.get(fileId);
        if(task!=null){
            task.setState(task.STATE_STOPPED);
        }

    }

    /**
     * Stops every task, then forgets all shared state, so later download() calls start from
     * scratch.
     */
    static void cancelAll() {
        try {
            for (DownloadTask task : taskMap.values()) {
                task.setState(task.STATE_STOPPED);
            }
        }
        catch (Exception e){
        }
        // Any exception while stopping tasks is swallowed so that the clearing below still runs.
        if (taskMap != null) taskMap.clear();
        if (usedFileNames != null) usedFileNames.clear();
        if (taskQueues != null) taskQueues.clear();
        // Removing the pending poll and resetting the gate lets the next queueForBatch start a new
        // polling loop.
        Handler handler = FileUpDownloadManager.mainHandler;
        if(handler!=null){
            handler.removeCallbacks(pollRunnable);
        }
        batchScheduled.set(false);
        pendingIds.clear();
    }

    /**
     * Builds owner id → file type → items, each item holding the record's local path; records with
     * a null entry, an empty owner or a type code that toFileType does not map are skipped.
     * Returns null when no records match or when anything throws.
     */
    static Map<String,
            Map<FileUpDownloadManager.FileType, List<FileUpDownloadManager.FileItem>>> groupByOwner(List<String> fileIds) {
        try {
            List<DownloadRecord> list = DownloadRecordDao.queryByIds(fileIds);
            if (list != null && list.size()>0) {
                Map<String,
                        Map<FileUpDownloadManager.FileType, List<FileUpDownloadManager.FileItem>>> map = new HashMap<>();
                for (int i = 0; i < list.size(); i++) {
                    DownloadRecord record=list.get(i);
                    if(record==null) continue;
                    String owner = record.getOwnerId();
                    int type = record.getFileType();
                    if (TextUtils.isEmpty(owner)) continue;
                    FileUpDownloadManager.FileType fileType = toFileType(type);
                    if (fileType == null) continue;
                    Map<FileUpDownloadManager.FileType, List<FileUpDownloadManager.FileItem>> itemsMap = map.get(owner);
                    if (itemsMap == null) {
                        itemsMap = new HashMap<>();
                        map.put(owner, itemsMap);
                    }
                    List<FileUpDownloadManager.FileItem> fileItems = itemsMap.get(fileType);
                    if (fileItems == null) {
                        fileItems = new ArrayList<>();
                        itemsMap.put(fileType, fileItems);
                    }
                    FileUpDownloadManager.FileItem fileItem = new FileUpDownloadManager.FileItem(record.getLocalPath());
                    fileItems.add(fileItem);
                }

                return map;
            }
        }
        catch (Exception e){
        }

        return null;
    }

    /**
     * Learns the file size from the server before chunking; if the size is already known from a
     * restored record, the probe is skipped and the download starts at once.
     */
    private static void probeContentLength(DownloadTask record) {
        if (record == null) return;
        if (record.totalBytes > 0) {
            startDownload(record);
            return;
        }
        // A task stopped while waiting for its URL is not probed.
        if (record.state==DownloadTask.STATE_STOPPED) return;

        // The probe runs on the task's executor, because it performs blocking network I/O.
        getExecutor(record.useSecondaryExecutor).add(new TaskExecutor.Callback<DownloadTask>(record) {
            @Override
            public void run(DownloadTask data) {
                HttpURLConnection con = null;
                try {
                    if (data == null) return;
                    URL url = new URL(data.url);
                    con = (HttpURLConnection) url.openConnection();
                    // Short timeouts, because only the response headers are needed; the connection
                    // is closed in the finally block without reading the body.
                    con.setReadTimeout(3000);
                    con.setConnectTimeout(3000);
                    con.setRequestMethod("GET");
                    con.connect();
                    int code = con.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        // The length comes from the Content-Length header; a zero length fails the
                        // task with FILE_LENGTH_ZERO instead of starting an empty download.
                        int totalBytes = con.getContentLength();
                        if (totalBytes == 0) {
                            data.onLengthZero();
                            return;
                        }
                        data.totalBytes = totalBytes;
                        data.saveRecord();
                        // Requires 20% headroom on external storage: a 100 MB file needs at least
                        // 120 MB free, otherwise the task fails with
                        // FILE_FREE_SPACE_NOT_ENOUGH_ERROR. The size is saved to the record before
                        // this check.
                        if (Environment.getExternalStorageDirectory().getFreeSpace() < totalBytes * 1.2) {
                            data.onFreeSpaceLow();
                            return;
                        }
                        startDownload(data);
                    } else {
                        // Any status other than 200 fails the task with an unknown-error reason
                        // that carries the status code.
                        notifyError(data, new Throwable("code:" + code));
                    }
                } catch (Exception e) {
                    data.onExceptionFail(e);
                } finally {
                    if (con != null) con.disconnect();
                }
            }
        });
    }

    /**
     * Splits the task into chunks, or resumes the saved chunks, and starts the chunk workers;
     * totalBytes must already be known.
     */
    private static void startDownload(final DownloadTask task) {
        if (task == null) return;
        // A file already at the local path with exactly the expected size is treated as done:
        // encrypted tasks go through notifyComplete, the others through notifyExisting, and
        // nothing is fetched.
        if (!TextUtils.isEmpty(task.localPath) && FileUtils.isFileExist(task.localPath)) {
            File file = new File(task.localPath);
            if (file.length() == task.totalBytes) {
                if (task.encrypted) {
                    task.notifyComplete();
                } else {
                    task.notifyExisting();
                }
                return;
            }
        }
        // Checked after the existing-file shortcut, so a stopped task can still report an already
        // present file.
        if (task.state==DownloadTask.STATE_STOPPED) return;
        if (task.chunks == null) task.chunks = new ArrayList<>();
        if (task.pendingChunks == null) task.pendingChunks = new LinkedBlockingQueue<>();
        task.setState(DownloadTask.STATE_STARTED);
        // Progress is recomputed below from what is on disk, not carried over from earlier runs.
        task.downloadedBytes = 0;
        task.finishedChunkCount = 0;
        if (task.chunks.size() == 0) {

            // Rounds the size to a count of 10 MB chunks, then caps it at one, so a new task
            // always gets a single chunk: 25 MB gives round(2.5) = 3, then min(3, 1) = 1, covering
            // 0 to totalBytes.
            int count = Math.round(task.totalBytes / (float) FILE_SIZE);
            count = Math.min(count, 1);
            if (count < 1) count = 1;
            // For several chunks, each would span totalBytes / count bytes, with the last chunk
            // ending at totalBytes so that the remainder of the division is not lost.
            int length = task.totalBytes / count;
            for (int i = 0; i < count; i++) {
                if (i == count - 1) {
                    task.chunks.add(new DownloadChunkPosition(length * i, task.totalBytes));
                } else {
                    task.chunks.add(new DownloadChunkPosition(length * i, length * (i + 1)));
                }

            }
            // The chunk layout is persisted right away, so an interrupted run resumes with the
            // same chunk files.
            task.saveRecord();
        } else {
            // Resuming: the bytes already sitting in each chunk file count as downloaded.
            for (DownloadChunkPosition bean : task.chunks) {
                task.downloadedBytes += task.chunkSize(bean);
            }
        }
        // The work queue is rebuilt from the chunk list, so every chunk is revisited and
        // downloadChunk skips those already complete.
        task.pendingChunks.clear();
        task.pendingChunks.addAll(task.chunks);
        // Starts at most DEFAULT_THREAD_COUNT (one) workers; each finished chunk dispatches the
        // next one from mergeChunks, so the chunks are fetched one after another.
        int count = Math.min(task.chunks.size(), DEFAULT_THREAD_COUNT);
        for (int i = 0; i < count; i++) {
            dispatchChunk(task);
        }
    }

    /**
     * Reads or creates the task's database record off the main thread, then hands the task on to
     * queueForBatch.
     */
    private static void loadRecord(final DownloadTask task) {
        if (task == null) return;
        getExecutor(task.useSecondaryExecutor).add(new TaskExecutor.Callback<DownloadTask>(task) {
            @Override
            public void run(DownloadTask data) {
                if (data == null) return;
                try {
                    // A database failure stops the task with FILE_DB_NOT_INITED and ends this
                    // step.
                    data.dbRecord = DownloadRecordDao.queryByFileId(data.fileId);
                } catch (Exception e) {
                    data.onDbError();
                    return;
                }
                // Does nothing when no record exists; otherwise fills in the URL, size, chunks and
                // any fields the caller left empty.
                restoreFromRecord(data.dbRecord, data);
                // A new record gets its local path chosen now, so later chunk and temp file names
                // derive from a fixed destination.
                if (data.dbRecord == null) {
                    data.dbRecord = new DownloadRecord();
                    data.dbRecord.setLocalPath(data.resolveLocalPath());
                    data.insertRecord();
                } else {
                    // An old record may point at a different path than the one now requested; the
                    // file found there is moved to the new path.
                    moveExistingFile(data);
                }
                // Every loaded task goes on to queueForBatch, which probes directly or asks the
                // server for a URL.
                queueForBatch(data);
            }
        });
    }

    // removes the finished task's listener queue a few seconds later
    private static void scheduleCleanup(DownloadTask task) {
        // Without the main handler nothing is scheduled, and the task and its listener queue stay
        // in the maps.
        Handler handler = FileUpDownloadManager.mainHandler;
        if (handler == null) return;
        // The delay lets callbacks still posted for this download find the task; afterwards a new
        // download() call builds a fresh task.
        handler.postDelayed(new FileUpDownloadManager.ArgsRunnable(task) {
            @Override
            public void run() {
                Object[] taskArgs = args;
                if (taskArgs != null && taskArgs.length == 1) {
                    DownloadTaskBase base = (DownloadTask) taskArgs[0];
                    if (taskQueues != null) {
                        taskQueues.remove(base.fileId);
                    }
                    if (taskMap != null) {
                        taskMap.remove(base.fileId);
                    }
                }
            }
        }, 3000L);
    }

    /**
     * Debounces batch polls: each call cancels any poll already posted and reposts it 300 ms
     * ahead, so ids queued in quick succession go out in one request.
     */
    private static void scheduleBatch() {
        try {
            // Blocks the calling thread until FileUpDownloadManager's init latch opens, so that
            // the main handler is usable.
            FileUpDownloadManager.initLatch.await();
            // An interrupt while waiting clears the gate in the catch below, so the next
            // queueForBatch can restart polling.
            FileUpDownloadManager.mainHandler.removeCallbacks(pollRunnable);
            FileUpDownloadManager.mainHandler.postDelayed(pollRunnable, 300);
        } catch (InterruptedException e) {
            batchScheduled.set(false);
            return;
        }
    }

    /**
     * Called after every server response, so polling continues until a poll finds pendingIds empty
     * and clears the gate.
     */
    static void processNext() {
        scheduleBatch();
    }

    /**
     * Starts the polling loop unless one is already running; ids added meanwhile are picked up by
     * that loop's next poll.
     */
    private static void requestBatchStatus() {
        if (!batchScheduled.compareAndSet(false, true)) return;
        // The poll is built only once; it captures no task, reading the shared pendingIds each
        // time it runs.
        if (pollRunnable == null)
            pollRunnable = () -> {
                ArrayList<String> idRequestList;
                // Takes a snapshot of the pending ids and clears the set under the lock, so ids
                // added during the request wait for the next batch.
                synchronized (pendingIds) {
                    if (pendingIds.size() == 0) {
                        batchScheduled.set(false);
                        return;
                    }
                    idRequestList = new ArrayList<>(pendingIds);
                    pendingIds.clear();
                }
                // Marks a request as outstanding until one of the callbacks below clears the flag.
                requesting = true;
                // The id list travels with the callback as extras[0], so each response handler
                // knows which ids were asked for.
                TcpClientHolder.getClient().requestDownload(idRequestList, new TcpResponseCallback<DownloadFileResp>(false, new Object[]{idRequestList}) {
                    @Override
                    public void onSuccess(DownloadFileResp message) {
                        // Response handling moves to the main handler, which serializes it with
                        // the polling runnable.
                        FileUpDownloadManager.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                requesting = false;
                                ArrayList<String> list = null;
                                if (extras == null || extras.length <= 0)
                                    list = null;
                                else
                                    list = (ArrayList<String>) extras[0];
                                // Without the id list there is nothing to match, so the loop just
                                // continues.
                                if (list == null) {
                                    processNext();
                                    return;
                                }
                                // An empty response means none of the requested ids is known, so
                                // each task fails with FILE_FILEID_NOT_EXIST.
                                if (message == null || message.getDownloadsCount() == 0) {
                                    for (String fileId : list) {
                                        try {
                                            onFileIdMissing(getTask(fileId));
                                        } catch (Exception e) {
                                        }
                                    }
                                    processNext();
                                    return;
                                } else {
                                    // Each answer is matched to its task by file id; a per-item
                                    // exception is swallowed so that one bad entry does not abort
                                    // the rest of the batch.
                                    for (DownloadFileResp.Download download : message.getDownloadsList()) {
                                        try {
                                            DownloadTask task = getTask(download.getFileId());
                                            // Removing every answered id leaves in the list the
                                            // ids the server skipped, which are re-queued below.
                                            list.remove(download.getFileId());
                                            if (task == null) continue;
                                            if (download.getDeleted()) {
                                                onUserDeleted(task);
                                                continue;
                                            }
                                            if (download.getUrlsCount() == 0) {
                                                onFileIdMissing(task);
                                                continue;
                                            }
                                            // Only the first URL is used; the task then restarts
                                            // from the length probe with it.
                                            task.url = download.getUrls(0);
                                            restartProbe(task);
                                        } catch (Exception e) {

                                        }
                                    }
                                    // Ids the response left out go back into pendingIds for the
                                    // next poll instead of failing.
                                    if (list.size() > 0) {
                                        synchronized (pendingIds) {
                                            pendingIds.addAll(list);
                                        }
                                    }
                                    processNext();
                                }
                            }
                        });

                    }

                    // Server errors: 429 re-queues the whole batch after a pause, 10201 marks
                    // every requested file as deleted remotely, and any other code is handed to
                    // onFailure as a non-network failure.
                    @Override
                    public void onError(int s, PacketData packetData) {
                        FileUpDownloadManager.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                requesting = false;
                                ArrayList<String> list = null;
                                if (extras == null || extras.length <= 0)
                                    list = null;
                                else
                                    list = (ArrayList<String>) extras[0];

                                if (list == null) {
                                    processNext();
                                    return;
                                }

                                if (s == 429) {
                                    try {
                                        // The one-second pause runs on the handler's thread before
                                        // the ids are re-queued and the next poll is scheduled.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }
                                    synchronized (pendingIds) {
                                        pendingIds.addAll(list);
                                    }
                                    processNext();
                                } else if (s == 10201) {
                                    // Each requested task fails with FILE_USER_DELETED; a missing
                                    // task is skipped.
                                    for (String fileId : list) {
                                        try {
                                            onUserDeleted(getTask(fileId));
                                        } catch (Exception e) {
                                        }
                                    }
                                    processNext();
                                } else {
                                    // Falls through to onFailure with b false, so every requested
                                    // task fails with an unknown error and polling continues.
                                    onFailure(new Exception("UNKNOWN"), false);
                                }

                            }
                        });

                    }

                    // A failed request: if b is true, each requested task fails with
                    // NETWORK_ERROR, otherwise with an unknown error that carries the throwable.
                    // Polling then continues either way.
                    @Override
                    public void onFailure(Throwable t, boolean b) {
                        FileUpDownloadManager.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                requesting = false;
                                ArrayList<String> list = null;
                                if (extras == null || extras.length <= 0)
                                    list = null;
                                else
                                    list = (ArrayList<String>) extras[0];
                                if (list != null && list.size() > 0)
                                    for (String fileId : list) {
                                        try {
                                            if (b) {
                                                onNetworkError(getTask(fileId));
                                            } else {
                                                notifyError(getTask(fileId), t);
                                            }
                                        } catch (Exception e) {
                                        }

                                    }
                                processNext();
                            }
                        });

                    }

                    @Override
                    public DownloadFileResp parseResponse(PacketData packetData) throws InvalidProtocolBufferException {
                        // The response body is a protobuf DownloadFileResp.
                        return DownloadFileResp.parseFrom(packetData.getBody());
                    }

                });
            };
        scheduleBatch();
    }

    /**
     * These small wrappers skip null tasks, because getTask returns null for ids that have already
     * been cleaned up.
     */
    private static void onUserDeleted(DownloadTask task) {
        if (task != null) task.onRemoteDeleted();
    }

    private static void onUserDeletedLocal(DownloadTask task) {
        if (task != null) task.onLocalDeleted();
    }

    private static void onNetworkError(DownloadTask task) {
        if (task != null) task.onNetFailure();
    }

    /**
     * Called after the server supplies a fresh URL; probeContentLength skips the probe when the
     * size is already known.
     */
    private static void restartProbe(DownloadTask task) {
        if (task == null) return;
        probeContentLength(task);
    }

    private static void onFileIdMissing(DownloadTask task) {
        if (task != null) task.onFileIdMissing();

    }

    /**
     * Relocates a previously downloaded file from the path stored in the record to the task's
     * current path; errors are only logged.
     */
    static void moveExistingFile(DownloadTask data) {
        try {
            if (data == null || data.dbRecord == null || TextUtils.isEmpty(data.dbRecord.getLocalPath()) || TextUtils.isEmpty(data.localPath))
                return;
            // Nothing to move when both paths are equal, or when either one is empty (checked
            // above).
            if (data.dbRecord.getLocalPath().equals(data.localPath)) {
                return;
            }
            File file = new File(data.dbRecord.getLocalPath());
            // Only a regular file that exists at the old path is moved.
            if (!file.isFile() || !file.exists()) return;
            FileUtils.moveFile(data.dbRecord.getLocalPath(), data.localPath);
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

    }

    /**
     * Routes a task either to an immediate size probe or to the batched URL lookup on the server.
     */
    private static void queueForBatch(DownloadTask task) {
        if (task == null) return;
        // With a known URL and probeBeforeDownload set, the server lookup is skipped; download()
        // clears that flag when the message's source type is 2, which forces a fresh URL lookup.
        if (!TextUtils.isEmpty(task.url) && task.probeBeforeDownload) {
            probeContentLength(task);
            return;
        }
        // A stopped task is not queued for a lookup.
        if (task.state==DownloadTask.STATE_STOPPED) return;
        synchronized (pendingIds) {
            pendingIds.add(task.fileId);
        }
        requestBatchStatus();
    }

    /**
     * Runs one chunk on the task's executor; the chunk is taken from pendingChunks only when the
     * job runs, so several dispatched jobs never receive the same chunk.
     */
    private static void dispatchChunk(final DownloadTask task) {
        if (task == null) return;
        getExecutor(task.useSecondaryExecutor).add(new TaskExecutor.Callback<DownloadTask>(task) {
            @Override
            public void run(DownloadTask data) {
                if (data == null) return;
                // An empty queue means no chunk is left, and a stopped task ends here as well.
                DownloadChunkPosition bean = data.pollChunk();
                if (bean == null || data.state==DownloadTask.STATE_STOPPED) return;
                downloadChunk(data, bean);
            }
        });
    }

    /**
     * Turns the merged temp file into the final file on the task's executor and reports completion
     * or failure.
     */
    private static void verifyAndFinish(DownloadTask task) {
        if (task == null) return;
        getExecutor(task.useSecondaryExecutor).add(new TaskExecutor.Callback<DownloadTask>(task) {
            @Override
            public void run(DownloadTask data) {
                if (data == null) return;
                data.expectedMd5=null;
                boolean valid = true;
                // A missing or empty temp file fails the task with FILE_USER_DELETED_LOCAL_FILE.
                if (!FileUtils.isFileExist(data.tempPath()) || FileUtils.getFileSize(data.tempPath()) == 0) {
                    FileUtils.deleteFile(data.tempPath());
                    onUserDeletedLocal(data);
                    return;
                }
                if (!TextUtils.isEmpty(data.expectedMd5)) {
                    try {
                        String md5 = FileHashUtils.getFileMd5(data.tempPath());
                        if (TextUtils.isEmpty(md5) || !md5.equals(data.expectedMd5)) {
                            valid = false;
                        }
                    } catch (Throwable e) {
                        valid = false;
                    }
                }
                if (valid) {
                    try {
                        // Any existing file at the destination is deleted first, because renameTo
                        // does not replace an existing file on every platform.
                        File file = new File(data.localPath);
                        if (file.exists() && file.isFile()) {
                            file.delete();
                        }
                        File temp = new File(data.tempPath());
                        // renameTo returns false instead of throwing; in that case the temp file
                        // is removed and the task fails with an unknown error.
                        boolean success = temp.renameTo(file);
                        if (!success) {
                            FileUtils.deleteFile(data.tempPath());
                            notifyError(data, new Throwable());
                        } else {
                            // The state and record are saved before listeners hear of completion,
                            // so a listener that reads the record sees it finished.
                            data.setState(DownloadTask.STATE_FINISHED);
                            data.saveRecord();
                            data.notifyComplete();
                        }
                    } catch (Exception e) {
                        // On an exception, whatever may have reached the destination is deleted.
                        FileUtils.deleteFile(data.localPath);
                        notifyError(data, e);
                    }
                } else {
                    // A failed check deletes the temp file and fails the task with
                    // FILE_MD5_INVALID.
                    FileUtils.deleteFile(data.tempPath());
                    data.onMd5Invalid();
                }
            }
        });
    }

    /**
     * Fetches one chunk into its own file, resuming from that file's current length, decrypting
     * when the task is encrypted, then hands the chunk to mergeChunks. One failure is retried
     * after a three-second wait on the same thread.
     */
    private static void downloadChunk(final DownloadTask task, final DownloadChunkPosition position) {
        if (task == null) return;
        RandomAccessFile raf = null;
        HttpURLConnection con = null;
        InputStream is = null;
        Exception error = null;
        try {
            // The chunk file name derives from the file id and the chunk bounds, so the same chunk
            // always maps to the same file across runs.
            String path = task.chunkFilePath(position);
            File file = new File(path);
            // With no partial file and no URL there is nothing to resume or fetch, so the task
            // reloads its record and asks the server again.
            if (!file.exists() && TextUtils.isEmpty(task.url)) {
                Logger.e("FileDownLoadManager", "downLoadFileByUrl file not exists and download url is null,restartDownload");
                task.restart();
                return;
            }
            // Mode rw creates the file if it is missing; its length is the amount already fetched.
            raf = new RandomAccessFile(file, "rw");
            // Partial chunk data counts as already downloaded and is not fetched again.
            final long existedLength = raf.length();
            long startPos = position.startPos + existedLength;
            // An already complete chunk goes straight to merging.
            if (startPos >= position.endPos) {
                task.mergeChunks(position);
                return;
            }
            URL u = new URL(task.url);
            con = (HttpURLConnection) u.openConnection();
            con.setDoInput(true);
            con.setRequestMethod("GET");
            con.setReadTimeout(20000);
            con.setConnectTimeout(10000);
            // HTTP ranges are inclusive, hence endPos - 1: for the chunk [0, 1000) with 400 bytes
            // on disk the header is bytes=400-999.
            con.setRequestProperty("Range", "bytes=" + startPos + "-" + (position.endPos - 1));
            // The connection is not opened if the task was stopped while it was being prepared.
            if(task.state==DownloadTask.STATE_STOPPED){
                return;
            }
            // Registered so that closeConnections can disconnect it when the task fails, which
            // unblocks a pending read.
            task.registerConnection(con);
            con.connect();
            int code = con.getResponseCode();
            // A non-2xx reply goes to onChunkFinished, which drops the URL and chunks and retries
            // the server lookup once, or stops the task; no exception is raised here.
            if (code < HttpURLConnection.HTTP_OK || code >= 300) {
                task.onChunkFinished(position);
                task.unregisterConnection(con);
                return;
            }
            is = con.getInputStream();
            // A successful connection clears the retry flag, so one more transient failure is
            // tolerated later in the same chunk.
            task.retryPending = false;
            // 创建解密器
            final Cipher cipher = task.encrypted ? task.createDecryptCipher() : null;
            // createDecryptCipher has already stopped the task with FILE_CRYPT_KEY_ERROR when it
            // returns null.
            if (task.encrypted && cipher == null)
                return;
            // The network is read in 8 KB pieces, while decryption works on 32 KB blocks assembled
            // from those pieces.
            final byte[] rawBuf = new byte[8192];
            final byte[] cipherBlock = new byte[32768];
            final byte[] plainBlock = new byte[32768];
            int read = 0;
            int offset = 0;
            // Appends after the partial data already on disk.
            raf.seek(existedLength);

            // CTR output depends on the byte position in the stream, so on resume the cipher is
            // fed as many filler bytes as the chunk file already holds and their output is thrown
            // away: 70000 bytes gives two 32768-byte updates plus one update of 4464 bytes.
            if (cipher != null && existedLength > 0L) {
                long totalBlocks = existedLength / cipherBlock.length;
                int remaining = (int) existedLength % cipherBlock.length;
                for (int i = 0; i < totalBlocks; i++) {
                    cipher.update(cipherBlock, 0, cipherBlock.length);
                }
                if (remaining > 0) {
                    cipher.update(cipherBlock, 0, remaining);
                }
            }
            // The loop stops quietly on a thread interrupt or a stopped task; the partial chunk
            // stays on disk for resuming.
            while ((read = is.read(rawBuf)) != -1) {
                if ((Thread.currentThread().isInterrupted())) return;
                if ( task.state==DownloadTask.STATE_STOPPED) return;
                // Every byte received is recorded for traffic statistics, before any decryption.
                TrafficMonitor.getInstance().record(NetworkUtil.getNetworkType(), task.getTrafficType(), read);
                // Plain downloads write straight through and count progress right away.
                if (!task.encrypted) {
                    raf.write(rawBuf, 0, read);
                    task.addProgress(read);
                    continue;
                }

                // Fills the 32 KB buffer up to its boundary: with offset 30000 and read 8192, need
                // is 2768 and left is 5424.
                if (offset + read >= cipherBlock.length) {
                    int need = cipherBlock.length - offset;   // 距离 32KB 边界还差 need 字节
                    int left = read - need;                   // 多出 left 字节要留下来做下一次 blockIn

                    // Despite the names, plainBlock gathers the received bytes and cipherBlock
                    // receives the decrypted output.
                    System.arraycopy(rawBuf, 0, plainBlock, offset, need);
                    // 解密这 32KB
                    int count = cipher.update(plainBlock, 0, plainBlock.length, cipherBlock, 0);
                    raf.write(cipherBlock, 0, count);

                    // Progress counts decrypted bytes written. Plain downloads call
                    // addProgress in the branch above.
                    task.addProgress(count);

                    // 把多的 left 字节挪到 plainBlock 开头，作为下一块的前缀
                    System.arraycopy(rawBuf, need, plainBlock, 0, left);
                    // The leftover bytes carried to the front of the buffer become the start of
                    // the next block.
                    offset = left;
                } else {
                    System.arraycopy(rawBuf, 0, plainBlock, offset, read);
                    offset += read;
                }

            }
            // After the stream ends, the partly filled buffer is decrypted and written, and any
            // bytes doFinal still holds are appended.
            if (task.encrypted) {
                if (offset > 0) {
                    int count = cipher.update(plainBlock, 0, offset, cipherBlock, 0);
                    raf.write(cipherBlock, 0, count);
                    task.addProgress(count);
                }

                // In CTR mode without padding, doFinal normally returns no further bytes, but its
                // result is still written when not empty.
                byte[] tail = cipher.doFinal();
                if (tail != null && tail.length > 0) {
                    raf.write(tail, 0, tail.length);
                }
            }
            is.close();
            // Reached only after the whole stream was read without the task stopping.
            task.mergeChunks(position);
        }
        catch (FileNotFoundException fe) {
            error = fe;
        } catch (ProtocolException pe) {
            error = pe;
        } catch (MalformedURLException mu) {
            error = mu;
        } catch (IOException io) {
            error = io;
        } catch (Exception e) {
            error = e;
        } finally {
            // The stream, file and connection are closed on every path out of the try block,
            // including the early returns.
            try {
                if (is != null) is.close();
                if (raf != null) raf.close();
                if (con != null) con.disconnect();
            } catch (IOException e) {
                Logger.e(e.getMessage());
            }
        }
        // Errors are handled after the finally block, so the retry below starts with the old
        // resources already closed.
        if (error == null) return;
        // A second failure in a row ends the download: NETWORK_ERROR when no network is available,
        // otherwise an unknown error carrying the exception.
        if (task.retryPending) {
            if (!NetworkUtils.isNetworkAvailable()) {
                onNetworkError(task);
                return;
            }
            notifyError(task, error);
            return;
        }
        // first failure: wait once, then retry this chunk
        task.retryPending = true;
        try {
            // The wait blocks the executor thread that ran this chunk.
            Thread.sleep(3000);
            // setStateWithFail clears retryPending, so a task stopped or restarted during the wait
            // is not retried.
            if (!task.retryPending) return;
        } catch (InterruptedException e) {
            notifyError(task, error);
            return;
        }
        // The retry reuses the same chunk and resumes from whatever the failed attempt left on
        // disk.
        downloadChunk(task, position);
    }


    /**
     * Routes any failure to FILE_UNKNOWN_ERROR; a null task is ignored.
     */
    private static void notifyError(DownloadTask task, Throwable t) {
        if (task != null) task.onFailed(t);
    }

    /**
     * Chunk size target of 10 MB, used only to compute the chunk count in startDownload.
     */
    private static final int FILE_SIZE = 1024 * 1024 * 10;
    /**
     * Number of chunk workers started at once in startDownload.
     */
    private static final byte DEFAULT_THREAD_COUNT = 1;

    /**
     * Fills a task from its stored record; the fields that download() may have supplied are
     * overwritten only when empty, while the URL, size and chunks always come from the record.
     */
    private static void restoreFromRecord(DownloadRecord record, DownloadTask task) {
        if (record != null && task != null) {
            task.url = record.getUrl();
            task.totalBytes = record.getTotalSize();
            // Downloaded bytes are the stored progress fraction times the size: 0.25 of 4,000,000
            // bytes gives 1,000,000. The value is recomputed from the chunk files in
            // startDownload.
            task.downloadedBytes = (int) (FileUpDownloadManager.getProgress(task.fileId) * task.totalBytes);
            // A file type of 0 counts as not set.
            if (task.fileType == 0) {
                task.fileType = record.getFileType();
            }
            if (TextUtils.isEmpty(task.ownerId)) {
                task.ownerId = record.getOwnerId();
            }
            if (TextUtils.isEmpty(task.localPath)) {
                task.localPath = record.getLocalPath();
            }
            if (TextUtils.isEmpty(task.cryptKey)) {
                task.cryptKey = record.getCryptKey();
            }
            // Chunks are stored as JSON; when the record holds none, the result is whatever Gson
            // returns, and startDownload then creates a fresh list if it is null.
            Type type = new TypeToken<List<DownloadChunkPosition>>() {}.getType();
            task.chunks = new Gson().fromJson(record.getChunks(), type);
        }
    }

    /**
     * Mirrors the fields restoreFromRecord reads, plus the state, the file id and the downloaded
     * byte count.
     */
    private static void writeToRecord(DownloadTask task, DownloadRecord record) {
        if (record != null && task != null) {
            record.setUrl(task.url);
            record.setDownloadedSize(task.downloadedBytes);
            record.setFileId(task.fileId);
            record.setCryptKey(task.cryptKey);
            record.setLocalPath(task.localPath);
            record.setChunks(JsonUtils.toJson(task.chunks));
            record.setTotalSize(task.totalBytes);
            record.setState(task.state);
            record.setOwnerId(task.ownerId);
            record.setFileType(task.fileType);
        }
    }

    /**
     * Adds a listener to the file id's queue, creating the queue under a lock on an interned
     * string unique to that id, so two callers racing on a new id share one queue.
     */
    private static void addListener(String fileId, DownloadListener listener, Object tag, ProgressListener progressListener) {
        if (TextUtils.isEmpty(fileId)) return;
        LinkedBlockingQueue<ListenerEntry> queue = taskQueues.get(fileId);
        if (queue == null) {
            // The second lookup inside the lock keeps a concurrent caller's queue from being
            // replaced.
            synchronized (("add_dq_" + fileId).intern()) {
                queue = taskQueues.get(fileId);
                if (queue == null) {
                    queue = new LinkedBlockingQueue<>();
                    taskQueues.put(fileId, queue);
                }
            }
        }
        queue.add(new ListenerEntry(listener, tag, progressListener));
    }

    /**
     * Entries match by listener identity alone (see ListenerEntry.equals), so the tag and progress
     * listener do not matter here.
     */
    public static void removeListener(String fileId, DownloadListener listener, ProgressListener progressListener) {
        if (TextUtils.isEmpty(fileId) || listener == null) return;
        if (taskQueues.get(fileId) == null) return;
        try {
            taskQueues.get(fileId).remove(new ListenerEntry(listener, null));
        } catch (Exception e) {
        }
    }

    /**
     * Entry point for a download: validates the request, queues the listener, then acts on the
     * task's state. A task already running only gains the new listener, which is served by that
     * running download.
     */
    public static void download(String ownerId, String fileId, String fileName, int fileType,
                         String base64Key, String fileSuffix, String localPath, boolean isEncrypted,
                         boolean noRecord, boolean useSecondaryExecutor, String md5,
                         Map<String, Object> headers, DownloadOptions options,
                         Object tag, DownloadListener listener, ProgressListener progressListener) {
        if (listener == null) return;
        // Slashes in the file name become underscores, so the name cannot point into another
        // directory, and the literal text \x00 is removed.
        if (!TextUtils.isEmpty(fileName)) {
            fileName = fileName.replace("/", "_").replace("\\x00", "");
        }
        // A database is needed only when the task keeps a record (noRecord is false).
        boolean dbInited = DatabaseHelper.isInitialized();
        FailType failType = null;
        if (TextUtils.isEmpty(fileId)) {
            failType = FailType.FILE_FILEID_NOT_EXIST;
        } else if (!noRecord && !dbInited) failType = FailType.FILE_DB_NOT_INITED;
        else if (isEncrypted && TextUtils.isEmpty(base64Key)) {
            failType = FailType.FILE_CRYPT_KEY_ERROR;
        }
        // A missing permission overrides any earlier fail type, because this check runs last; an
        // empty file id without permission reports PEMISSION_ERROR.
        if (!FileUpDownloadManager.hasPermission()) failType = FailType.PEMISSION_ERROR;
        if (failType != null) {
            // A throwaway task, filled only so the listener receives the request details with the
            // failure; it is not stored in taskMap.
            DownloadTask dat = new DownloadTask();
            initTask(dat, ownerId, fileId, fileName, fileType, base64Key, fileSuffix, localPath, isEncrypted, noRecord, useSecondaryExecutor, md5, headers, options);
            listener.onFailed(dat, failType != null ? failType.getDetailMsg() : "", failType);
            return;
        }

        // The listener is queued before the task is looked up, so it is present when the outcome
        // is delivered.
        addListener(fileId, listener, tag, progressListener);
        DownloadTask task = getOrCreateTask(fileId);
        if (task == null) return;
        // A DownloadEvent tag carrying the chat message under "key_msg" can set the music type and
        // decide whether a known URL may be used directly without asking the server.
        if(tag instanceof DownloadEvent) {
            Map<String, Object> maps = ((DownloadEvent) tag).extras;
            if (maps != null) {
                final Object obj = maps.get("key_msg");
                if (obj instanceof DefaultImplMessage) {
                    DefaultImplMessage msg = (DefaultImplMessage) obj;
                    if (msg != null && msg.isMusicFile()) {
                        task.musicType = 2;
                    }
                    if (msg.getImContentData()!=null&&msg.getImContentData().getSourceData() != null) {
                        task.probeBeforeDownload = msg.getImContentData().getSourceData().getType() != 2;
                    }
                }
            }
        }
        // Locking on the task keeps two concurrent callers from both starting an IDLE task.
        synchronized (task) {
            switch (task.state) {
                // Already running: nothing more to do, because the new listener sits in the queue.
                case DownloadTask.STATE_STARTED:
                    break;
                // A finished task still in the map may move the file to a newly requested path;
                // startDownload then reports it through notifyComplete or notifyExisting when the
                // file size matches.
                case DownloadTask.STATE_FINISHED:
                    if (!TextUtils.isEmpty(localPath)) task.localPath = localPath;
                    moveExistingFile(task);
                    startDownload(task);
                    break;
                // A stopped task reloads its record and asks the server for a fresh URL.
                case DownloadTask.STATE_STOPPED:
                    task.restart();
                    break;
                // A new task takes the request's parameters; moving it to STARTED fires the start
                // event for the head listener.
                case DownloadTask.STATE_IDLE:
                    initTask(task, ownerId, fileId, fileName, fileType, base64Key, fileSuffix, localPath,
                            isEncrypted, noRecord, useSecondaryExecutor, md5, headers, options);
                    task.setState(DownloadTask.STATE_STARTED);
                    // Without a record, the task goes straight to the URL lookup; otherwise the
                    // record is loaded first on the executor.
                    if (task.noRecord) queueForBatch(task);
                    else loadRecord(task);
                    break;
            }
        }
    }

    /**
     * Returns the shared task for the id, creating it under a per-id interned lock so concurrent
     * callers receive the same instance; an empty id yields null.
     */
    private static DownloadTask getOrCreateTask(String fileId) {
        if (TextUtils.isEmpty(fileId)) return null;

        DownloadTask task = taskMap.get(fileId);
        if (task == null) {
            String lockKey = ("ctdl-" + fileId).intern();
            synchronized (lockKey) {
                task = taskMap.get(fileId);
                if (task == null) {
                    task = new DownloadTask();
                    taskMap.put(fileId, task);
                }
            }
        }
        return task;
    }

    /**
     * Copies the request parameters onto the task; headers and options are accepted but not
     * stored.
     */
    private static void initTask(DownloadTask task, String ownerId, String fileId, String fileName,
                                 int fileType, String base64Key, String fileSuffix, String localPath,
                                 boolean isEncrypted, boolean noRecord, boolean useSecondaryExecutor,
                                 String md5, Map<String, Object> headers, DownloadOptions options) {
        task.ownerId = ownerId;
        task.fileId = fileId;
        task.fileName = fileName;
        task.fileType = fileType;
        task.cryptKey = base64Key;
        task.encrypted = isEncrypted;
        task.suffix = fileSuffix;
        task.localPath = localPath;
        task.noRecord = noRecord;
        task.expectedMd5 = md5;
        task.useSecondaryExecutor = useSecondaryExecutor;
    }

    /**
     * Lowercase hex of the first 20 and the last 20 bytes, 80 characters in all; the array needs
     * at least 20 bytes, otherwise copyOfRange throws.
     */
    private static String headTailHex(byte[] bs) {
        return Hex.bytesToStringLowercase(Arrays.copyOfRange(bs, 0, 20))
                + Hex.bytesToStringLowercase(Arrays.copyOfRange(bs, bs.length - 20, bs.length));
    }


    /**
     * One byte range of the file, [startPos, endPos) with endPos exclusive. It does not override
     * equals, so list lookups match the same instance only, and toString feeds the chunk file
     * name.
     */
    private static class DownloadChunkPosition implements Serializable {
        private DownloadChunkPosition(int startPos, int endPos) {
            this.startPos = startPos;
            this.endPos = endPos;
        }

        /**
         * Offsets are ints, so positions stay within the int range, and totalBytes is an int too.
         */
        private int startPos;
        private int endPos;

        @Override
        public String toString() {
            return startPos + "_" + endPos;
        }
    }

    /**
     * State of one file's download, shared by every caller of that file id. The chunks, pending
     * queue, counters and record are mutated from executor threads, the main handler and callers,
     * and chunk bookkeeping is synchronized on the chunks list.
     */
    public static class DownloadTask extends DownloadTaskBase {
        /**
         * Counts retries used by canRetry; it is reset when the task stops or completes.
         */
        private byte retryCountBits;
        private long lastProgressTime;
        private boolean useSecondaryExecutor;
        private String expectedMd5;
        private List<DownloadChunkPosition> chunks = new ArrayList<>();
        private LinkedBlockingQueue<DownloadChunkPosition> pendingChunks = new LinkedBlockingQueue<>();
        public volatile int downloadedBytes;
        private int finishedChunkCount = 0;
        /**
         * Only four distinct values exist; PREPARING, CHUNKING and VERIFYING are aliases of
         * STARTED. Volatile, so worker loops see a stop promptly.
         */
        private volatile byte state = STATE_IDLE;
        /**
         * Minimum gap between progress callbacks in addProgress.
         */
        private int progressIntervalMs = 500;
        private String extraInfo;
        private int totalBytes;
        /**
         * Set after a chunk's first failure and cleared by a successful connection or by any state
         * change; downloadChunk uses it to allow exactly one delayed retry.
         */
        private boolean retryPending;
        private DownloadRecord dbRecord;
        /**
         * Open HTTP connections, disconnected together by closeConnections when the task fails.
         */
        private LinkedBlockingQueue<HttpURLConnection> activeConnections = new LinkedBlockingQueue<>();
        private String tempFilePath;
        /**
         * When true and a URL is already known, queueForBatch probes it directly instead of asking
         * the server.
         */
        private boolean probeBeforeDownload = true;
        private String ownerId;

        private static final byte STATE_IDLE = 0;
        public static final byte STATE_STARTED = 1;
        private static final byte STATE_STOPPED = 2;
        public static final byte STATE_FINISHED = 3;

        /**
         * Moving to any alias from STARTED is a no-op, because setStateWithFail ignores a
         * transition to the current state.
         */
        private static final byte STATE_PREPARING = STATE_STARTED;
        private static final byte STATE_CHUNKING = STATE_STARTED;
        private static final byte STATE_VERIFYING = STATE_STARTED;

        /**
         * Re-runs the whole preparation: the record is reloaded and the task is queued for a URL
         * lookup again.
         */
        private void restart() {
            setState(STATE_PREPARING);
            loadRecord(this);
        }

        /**
         * Writes the task's fields into its record; a database error stops the task with
         * FILE_DB_NOT_INITED. Tasks without a record skip this.
         */
        private void saveRecord() {
            if (noRecord) return;
            writeToRecord(this, dbRecord);
            try {
                DownloadRecordDao.update(dbRecord);
            } catch (Exception e) {
                Logger.e(e.getMessage());
                onDbError();
            }
        }

        /**
         * Disconnecting makes reads blocked in downloadChunk fail, so chunk threads stop soon
         * after a failure.
         */
        private void closeConnections() {
            HttpURLConnection conn;
            while ((conn = activeConnections.poll()) != null) {
                conn.disconnect();
            }
        }

        /**
         * Builds an AES/CTR/NoPadding decryptor from the Base64 key and the shared IV in
         * FileUpDownloadManager; an empty or bad key stops the task with FILE_CRYPT_KEY_ERROR and
         * returns null.
         */
        private Cipher createDecryptCipher() {
            if (TextUtils.isEmpty(cryptKey)) {
                setStateWithFail(STATE_STOPPED, FailType.FILE_CRYPT_KEY_ERROR);
                return null;
            }
            try {
                // Base64.NO_WRAP decoding of the stored key; the decoded length must be a valid
                // AES key size, or init throws and the catch below reports the key error.
                byte[] key = Base64.decode(cryptKey, Base64.NO_WRAP);
                SecretKeySpec spec = new SecretKeySpec(key, "AES");
                IvParameterSpec ivSpec = new IvParameterSpec(FileUpDownloadManager.AES_IV);
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, spec, ivSpec);
                return cipher;
            } catch (Throwable e) {
                setStateWithFail(STATE_STOPPED, FailType.FILE_CRYPT_KEY_ERROR);
            }
            return null;
        }

        /**
         * Finishes a download: fills the events and final progress, informs FileUpDownloadManager,
         * marks the task FINISHED, then drains the listener queue calling onStart on each
         * listener. It does nothing for a stopped task.
         */
        private void notifyComplete() {
            if (state == STATE_STOPPED) return;
            downloadedBytes = totalBytes;
            refreshMediaInfo();
            resetRetry();
            FileUpDownloadManager.onFileDone(fileId);
            // Set before the listeners are called, so getState reports FINISHED inside their
            // callbacks.
            setState(STATE_FINISHED);
            if (taskQueues == null) return;
            LinkedBlockingQueue<ListenerEntry> queue = taskQueues.get(fileId);
            if (queue == null || queue.size() == 0) return;
            ListenerEntry entry;
            // poll removes each entry, so a second completion would find the queue empty and
            // notify no one.
            while ((entry = queue.poll()) != null) {
                tag = entry.tag;
                if (entry.listener != null) {
                    try {
                        entry.listener.onStart(this);
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }

                }

            }

            // The task and its queue leave the maps three seconds later.
            scheduleCleanup(this);

        }

        /**
         * Chooses a destination when the caller gave none and the file type is positive; otherwise
         * the current localPath, possibly empty, is returned.
         */
        private String resolveLocalPath() {
            if (TextUtils.isEmpty(localPath) && fileType > 0) {
                if (!TextUtils.isEmpty(fileName)) {
                    synchronized (usedFileNames) {
                        String name = fileName;
                        // Tries the plain name, then 1_name, 2_name and so on, taking the first
                        // name neither reserved nor present on disk: if report.pdf exists,
                        // 1_report.pdf is tried next.
                        for (int i = 0; ; i++, name = i + "_" + fileName) {
                            if (!usedFileNames.contains(name)) {
                                File file = new File(FilePathUtils.getDirByFileType(fileType) + name);
                                if (!file.exists()) {
                                    usedFileNames.add(name);
                                    localPath = FilePathUtils.getDirByFileType(fileType) + name;
                                    break;
                                }
                            }
                        }
                    }

                } else {
                    // Without a file name, the name is the hash of the current time plus a random
                    // UUID, with the default suffix appended.
                    String raw = System.currentTimeMillis() + "_" + UUID.randomUUID().toString();
                    localPath = FilePathUtils.getDirByFileType(fileType) + ("" + raw.hashCode()) + FileUpDownloadManager.DEFAULT_FILE_SUFFIX;
                }
            }
            return localPath;
        }

        /**
         * Non-blocking: returns null when no chunk is pending.
         */
        private DownloadChunkPosition pollChunk() {
            return pendingChunks.poll();
        }

        /**
         * Reports a file that was already complete on disk: progress jumps to full and each queued
         * listener gets onExisting. The state is not changed to FINISHED here.
         */
        private void notifyExisting() {
            if (state == STATE_STOPPED) return;
            downloadedBytes = totalBytes;
            notifyProgress();
            if (taskQueues == null) return;
            LinkedBlockingQueue<ListenerEntry> queue = taskQueues.get(fileId);
            if (queue == null || queue.size() == 0) return;
            ListenerEntry entry;
            while ((entry = queue.poll()) != null) {
                tag = entry.tag;
                if (entry.listener != null) {
                    try {
                        entry.listener.onExisting(this);
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }

                }

            }

            scheduleCleanup(this);
        }

        /**
         * Fills each queued DownloadEvent with the file type, suffix, path, MIME type and extra
         * info, and sends every progress listener a final update; entries stay in the queue.
         */
        private void refreshMediaInfo() {
            if (state == STATE_STOPPED) return;
            if (taskQueues == null) return;
            LinkedBlockingQueue<ListenerEntry> queue = taskQueues.get(fileId);
            if (queue == null || queue.size() == 0) return;

            // Read at most once per call and shared by all encrypted events: the first four bytes
            // of the file as a big-endian int, or -1 when they cannot be read.
            int magic = -1;

            for (ListenerEntry entry : queue) {
                if (entry.tag != null) {
                    tag = entry.tag;
                    if (tag instanceof DownloadEvent) {
                        DownloadEvent event = (DownloadEvent) tag;
                        event.started = true;
                        event.fileType = fileType;
                        event.fileSuffix = suffix;
                        event.localPath = localPath;
                        if (!TextUtils.isEmpty(event.localPath)) {
                            if (event.isEncrypted) {
                                // the first 4 bytes of the file, read as a big-endian int
                                if (magic == -1) {
                                    // Nothing is read if the path is not a regular file, leaving
                                    // -1.
                                    File file = new File(event.localPath);
                                    if (file.exists() && file.isFile()) {
                                        RandomAccessFile accessFile = null;
                                        try {
                                            accessFile = new RandomAccessFile(file, "r");
                                            // Files of four bytes or fewer keep -1, because the
                                            // length check is strict.
                                            if (accessFile.length() > 4) {
                                                byte[] buff = new byte[4];
                                                int read = accessFile.read(buff, 0, buff.length);
                                                if (read == buff.length) {
                                                    // Bytes 0x12 0x34 0x56 0x78 combine to 0x12345678;
                                                    // the & 0xff masks stop sign extension of negative
                                                    // bytes.
                                                    magic = (buff[0] & 0xff) << 24;
                                                    magic += ((buff[1] & 0xff) << 16);
                                                    magic += ((buff[2] & 0xff) << 8);
                                                    magic += (buff[3] & 0xff);
                                                }
                                            }
                                        } catch (Exception e) {
                                            Logger.e(e.getMessage());
                                        } finally {
                                            if (accessFile != null) {
                                                try {
                                                    accessFile.close();
                                                } catch (IOException e) {
                                                }
                                            }
                                        }

                                    }
                                }

                                event.magic = magic;
                            }

                            // MIME type and extra info are set for every event with a path,
                            // encrypted or not.
                            event.mime = FileOpenUtil.getMimeType(event.localPath);
                            event.extraInfo = FileOpenUtil.getExtraInfo(event.localPath, event.mime);
                        }


                    }
                }
                // Progress listeners run even when the entry's tag is not a DownloadEvent.
                if (entry.progressListener != null) {
                    entry.progressListener.onProgress(this, totalBytes, downloadedBytes);
                }
            }

        }

        /**
         * Posts the start event for the first queued entry only, and only when its tag is a
         * DownloadEvent.
         */
        private void dispatchStartEvent() {
            if (taskQueues == null) return;
            if (state == STATE_STOPPED) return;
            if (TextUtils.isEmpty(fileId)) return;
            LinkedBlockingQueue<ListenerEntry> queue = taskQueues.get(fileId);
            if (queue == null || queue.size() == 0) return;
            // peek leaves the entry queued for the completion or failure callbacks.
            ListenerEntry entry = queue.peek();
            if (entry != null && entry.tag instanceof DownloadEvent) {
                if (state == STATE_STOPPED) return;
                DownloadEvent event = (DownloadEvent) entry.tag;
                event.setDownloadedBytes(downloadedBytes);
                event.totalBytes = totalBytes;
                EventDispatcher.post("FILE_DOWNLOAD_ON_START_EVENT", event);
            }
        }

        /**
         * Sends progress to every queued progress listener without removing entries; the task's
         * tag is set to each entry's tag before its call, so the listener can tell the callers
         * apart.
         */
        private void notifyProgress() {
            if (state == STATE_STOPPED) return;
            if (taskQueues == null) return;
            LinkedBlockingQueue<ListenerEntry> queue = taskQueues.get(fileId);
            if (queue == null || queue.size() == 0) return;
            for (ListenerEntry entry : queue) {
                if (entry.progressListener != null) {
                    tag = entry.tag;
                    entry.progressListener.onProgress(this, totalBytes, downloadedBytes);
                }
            }

        }

        private void onMd5Invalid() {
            setStateWithFail(STATE_STOPPED, FailType.FILE_MD5_INVALID);
        }

        /**
         * Inserts the new record and keeps its generated id for later updates; a failure stops the
         * task with FILE_DB_NOT_INITED.
         */
        private void insertRecord() {
            if (noRecord) return;
            writeToRecord(this, dbRecord);
            try {
                long id = DownloadRecordDao.insert(dbRecord);
                dbRecord.setId(Long.valueOf(id));
            } catch (Exception e) {
                Logger.e(e.getMessage());
                onDbError();
            }
        }

        /**
         * Temp file next to the destination, where chunks are merged before the rename onto the
         * final path; the parent directory is created if needed.
         */
        private String tempPath() {
            String destPath = resolveLocalPath();
            File file = new File(destPath);
            String fileDir = file.getParent();
            // The name is the destination path's hash code followed by "temp", so the same
            // destination always maps to the same temp file.
            tempFilePath = fileDir + File.separator + localPath.hashCode() + "temp";
            ensureParentDir(tempFilePath);
            return tempFilePath;
        }

        public void onFreeSpaceLow() {
            setStateWithFail(STATE_STOPPED, FailType.FILE_FREE_SPACE_NOT_ENOUGH_ERROR);
        }

        private void stopDownload() {
            setState(STATE_STOPPED);
        }

        private void stopWithNoop() {
            setState(STATE_STOPPED);
        }

        private void onDbError() {
            setStateWithFail(STATE_STOPPED, FailType.FILE_DB_NOT_INITED);
        }

        private void onFileIdMissing() {
            setStateWithFail(STATE_STOPPED, FailType.FILE_FILEID_NOT_EXIST);
        }

        private void resetRetry() {
            retryCountBits = 0;
        }

        /**
         * Creates missing parent directories; the path must have a parent.
         */
        private void ensureParentDir(String path) {
            File file = new File(path);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

        }

        private void registerConnection(HttpURLConnection con) {
            activeConnections.offer(con);
        }

        /**
         * Handles a chunk whose request returned a non-2xx status: the chunk list and URL are
         * dropped, and the task either retries the server lookup once or stops.
         */
        private void onChunkFinished(DownloadChunkPosition bean) {
            synchronized (chunks) {
                // Identity match, because DownloadChunkPosition keeps Object.equals; chunks taken
                // from pendingChunks are the same instances as those in the list.
                if (chunks.contains(bean)) {
                    // Clearing the list makes the next startDownload build a new chunk layout.
                    chunks.clear();
                    url = null;
                    // canRetry allows one retry per task until resetRetry runs.
                    if (canRetry()) {
                        queueForBatch(this);
                    } else {
                        stopDownload();
                    }
                }
            }

        }

        /**
         * Fails the download for every waiting listener with the given reason, then saves the
         * record. It returns before saving when no listener is queued.
         */
        private void onFailedAll(FailType reason) {
            // Open connections are dropped first, so chunk threads stop reading.
            closeConnections();
            if (taskQueues == null) return;
            LinkedBlockingQueue<ListenerEntry> queue = taskQueues.get(fileId);
            if (queue == null || queue.size() == 0) return;
            ListenerEntry entry;
            while ((entry = queue.poll()) != null) {
                tag = entry.tag;
                if (entry.listener != null) {
                    try {
                        entry.listener.onFailed(this, reason.getDetailMsg(),reason);
                    } catch (Exception e) {
                        Logger.e(e.getMessage());
                    }
                }

                // After the last listener, a paused event with the byte counts is posted once,
                // using the last entry's tag when it is a DownloadEvent.
                if (queue.size() == 0 && (tag instanceof DownloadEvent)) {
                    DownloadEvent fileEvent = (DownloadEvent) tag;
                    fileEvent.setDownloadedBytes(downloadedBytes);
                    fileEvent.totalBytes = this.totalBytes;
                    EventDispatcher.post("FILE_DOWNLOAD_PAUSED_EVENT", fileEvent);
                }
            }
            // The current progress and the STOPPED state are persisted for a later resume.
            saveRecord();

        }

        public byte getState() {
            return state;
        }

        /**
         * Counts bytes and throttles callbacks to one per progressIntervalMs: with calls at 0, 200
         * and 600 ms after an update, only the one at 600 ms notifies.
         */
        private void addProgress(int val) {
            downloadedBytes += val;
            long now = System.currentTimeMillis();
            if (now - lastProgressTime >= progressIntervalMs) {
                // The fraction is downloadedBytes / totalBytes, for example 5,000,000 of
                // 20,000,000 stores 0.25; it is the value restoreFromRecord reads back.
                FileUpDownloadManager.updateProgress(fileId, downloadedBytes * 1.0F / totalBytes);
                notifyProgress();
                lastProgressTime = now;
            }
        }

        /**
         * Any stop through this method reports FILE_UPDOWNLOAD_PAUSE, so pauses and exceptions
         * routed here look the same to listeners.
         */
        private void setState(byte targetState) {
            setStateWithFail(targetState, FailType.FILE_UPDOWNLOAD_PAUSE);
        }

        private void onLocalDeleted() {
            setStateWithFail(STATE_STOPPED, FailType.FILE_USER_DELETED_LOCAL_FILE);
        }

        private void onLengthZero() {
            setStateWithFail(STATE_STOPPED, FailType.FILE_LENGTH_ZERO);
        }

        /**
         * The central state transition: STOPPED fails every listener with the reason and resets
         * the retry count; STARTED posts the start event; FINISHED and IDLE only record the state.
         */
        private void setStateWithFail(byte targetState, FailType reason) {
            // Repeating the current state does nothing, so a second stop neither notifies nor
            // saves again.
            if (state == targetState) return;
            // Cleared on every transition, which cancels a chunk retry that is waiting in
            // downloadChunk.
            retryPending = false;
            state = targetState;
            if (state == STATE_STOPPED) {
                resetRetry();
                onFailedAll(reason);
            } else if (state == STATE_STARTED) {
                dispatchStartEvent();
            }

        }

        private void onNetFailure() {
            setStateWithFail(STATE_STOPPED, FailType.NETWORK_ERROR);
        }

        private void onKeyError() {
            setStateWithFail(STATE_STOPPED, FailType.FILE_CRYPT_KEY_ERROR);
        }

        /**
         * Reported as a pause through setState, not as an unknown error; the exception is only
         * logged.
         */
        private void onExceptionFail(Exception e) {
            Logger.e(e.getMessage());
            setState(STATE_STOPPED);
        }

        private void onRemoteDeleted() {
            setStateWithFail(STATE_STOPPED, FailType.FILE_USER_DELETED);
        }

        private void onFailed(Throwable t) {
            Logger.e(t.getMessage());
            setStateWithFail(STATE_STOPPED, FailType.FILE_UNKNOWN_ERROR);
        }

        /**
         * Bytes already saved for a chunk, or 0 when its file is missing; used to restore progress
         * on resume.
         */
        private int chunkSize(DownloadChunkPosition position) {
            String path = chunkFilePath(position);
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return (int) file.length();
            }
            return 0;
        }

        /**
         * Called once per finished chunk; when the last one arrives, writes all chunk files into
         * the temp file at their offsets, checks the size and goes on to verifyAndFinish.
         * Otherwise it dispatches the next chunk.
         */
        private void mergeChunks(final DownloadChunkPosition position) {
            synchronized (chunks) {
                finishedChunkCount++;
                // The counter is reset in startDownload; with one chunk, the first call does the
                // merge.
                if (chunks.size() == finishedChunkCount) {
                    FileChannel out = null;
                    FileChannel in = null;
                    RandomAccessFile output = null;
                    RandomAccessFile input = null;
                    try {
                        File destFile = new File(tempPath());
                        if (destFile.exists() && destFile.isFile()) {
                            destFile.delete();
                        }
                        output = new RandomAccessFile(destFile, "rw");
                        out = output.getChannel();
                        for (DownloadChunkPosition bean : chunks) {
                            input = new RandomAccessFile(chunkFilePath(bean), "r");
                            // Each chunk file must hold exactly its range, since CTR decryption
                            // keeps the length; a short chunk stops the task and leaves the chunk
                            // files on disk.
                            if (input.length() != (bean.endPos - bean.startPos)) {
                                stopDownload();
                                input.close();
                                return;
                            }
                            in = input.getChannel();
                            // Writing at startPos puts every chunk at its true offset regardless
                            // of list order.
                            out.position(bean.startPos);
                            in.transferTo(0, in.size(), out);
                            in.force(true);
                            in.close();
                            input.close();
                        }
                        out.force(true);
                        // Chunk files are deleted only after every chunk has been copied and
                        // flushed.
                        for (DownloadChunkPosition bean : chunks) {
                            String path = chunkFilePath(bean);
                            File file = new File(path);
                            file.delete();
                        }
                        try {
                            if (out != null) {
                                out.close();
                            }
                            output.close();
                        } catch (IOException ioe) {
                        }
                        //sanity check
                        long destSize = destFile.length();
                        // A temp size different from totalBytes deletes the temp file and restarts
                        // the chunk download once through canRetry, otherwise stops the task.
                        if (destSize != totalBytes) {
                            destFile.delete();
                            if (canRetry()) {
                                startDownload(this);
                            } else {
                                stopDownload();
                            }

                            return;
                        }
                        // The size matched, so finishing continues on the executor.
                        verifyAndFinish(this);
                    } catch (Exception e) {
                        onFailed(e);
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                            if (output != null) {
                                output.close();
                            }
                            if (in != null) {
                                in.close();
                            }
                            if (input != null) {
                                input.close();
                            }
                        } catch (IOException ioe) {
                        }
                    }

                } else {
                    // Chains the next pending chunk, which keeps the single worker going.
                    dispatchChunk(this);
                }
            }

        }

        /**
         * Chunk files live in the destination directory, which is created if missing.
         */
        private String chunkFilePath(DownloadChunkPosition bean) {
            String path = resolveLocalPath();
            File file = new File(path);
            File dir = file.getParentFile();
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            // The name is the hash code of "fileId-start_end", so each chunk of each file gets a
            // stable name across runs.
            File position = new File(dir, "" + (fileId + "-" + bean.toString()).hashCode());
            return position.getAbsolutePath();
        }

        private void unregisterConnection(HttpURLConnection con) {
            activeConnections.remove(con);
        }

        /**
         * Pre-increments, so the first call returns true and later calls false until resetRetry
         * sets the count to 0.
         */
        private boolean canRetry() {
            return ++retryCountBits <= 1;
        }
    }

    /**
     * Returns null for ids never started or already cleaned up, and callers here check for that.
     */
    static DownloadTask getTask(String fileId) {
        DownloadTask task = taskMap.get(fileId);
        return task;
    }

    /**
     * One waiting caller: its completion listener, an optional tag handed back through the task,
     * and an optional progress listener.
     */
    public static class ListenerEntry {
        public DownloadListener listener;
        public Object tag;
        public ProgressListener progressListener;

        /**
         * Equality uses the listener's identity alone, so removeListener can match with a null
         * tag; two entries with the same listener count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof ListenerEntry)) return false;
            ListenerEntry entry = (ListenerEntry) obj;
            return listener == entry.listener;

        }

        @Override
        public int hashCode() {
            // Requires a non-null listener, which download() guarantees by returning early on
            // null.
            return listener.hashCode();
        }

        public ListenerEntry(DownloadListener listener, Object tag) {
            this(listener, tag, null);
        }

        public ListenerEntry(DownloadListener listener, Object tag, ProgressListener progressListener) {
            this.listener = listener;
            this.tag = tag;
            this.progressListener = progressListener;
        }
    }

    /**
     * Maps stored type codes to FileType: 1 audio, 2 video, 3 and 19 photo, 6 document; every
     * other code gives null, and groupByOwner skips those records.
     */
    static FileType toFileType(int type) {
        FileType fileType = null;
        switch (type) {
            case 1:
                fileType = FileType.TYPE_AUDIO;
                break;
            case 2:
                fileType = FileType.TYPE_VIDEO;
                break;
            case 3:
            case 19:
                fileType = FileType.TYPE_PHOTO;
                break;
            case 6:
                fileType = FileType.TYPE_DOCUMENT;
                break;
        }
        return fileType;
    }

    /**
     * Picks the background executor when the task asked for the secondary one, otherwise the main
     * executor.
     */
    static TaskExecutor getExecutor(boolean useSecondaryExecutor) {
        return useSecondaryExecutor ? BackgroundExecutor.getInstance() : MainExecutor.getInstance();
    }
}
