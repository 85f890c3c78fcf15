/*
 * Streams a media file to a player over a Netty channel while the same file is still being fetched
 * by HTTP range requests into a local cache file. startAsync runs prepareDownload on a worker
 * thread. There, checkExistingFile reconciles the cache file with the segment list in
 * DownloadRecordStore, sends the HTTP response header and starts a writer thread. The source URL
 * is then taken from task.mimeType, a server alias or a TCP query, and startDownload fetches the
 * missing segments. The download thread advances task.position and signals a lock condition; the
 * writer waits on that condition whenever its playOffset has passed task.position, and otherwise
 * sends the bytes in between. Any state other than STATE_IDLE counts as stopped, which closes the
 * channel and ends both loops.
 */
package com.im.common.media.file.playwhiledown;

import android.text.TextUtils;

import com.zenlenix.utils.AesUtils;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileInfo2;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.ProxyUrlConnector;
import com.im.common.media.file.playwhiledown.DownloadRecord.RangeSegment;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.common.util.NetworkHelper;
import com.im.main.CurrentUser;
import com.im.setting.dataManager.TrafficStatsManager;
import app.util.NetworkUtil;

import im.file.DownloadFileResp;
import im.file.DownloadFileResp.Download;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelProgressiveFuture;
import io.netty.channel.ChannelProgressiveFutureListener;
import io.netty.channel.DefaultFileRegion;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMessage;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;

/**
 * Owns one PlayCacheTask and, when built with a channel context, one player connection. The
 * download side and the player side run on separate TaskRunner threads and meet through
 * task.position, task.minBuffer and the lock declared further down.
 */
public class PlayTask {
    public static final String TAG         = "PlayWhileDown";
    /**
     * Only STATE_IDLE counts as live: isInactive, and therefore isStopped, treat every other
     * value, STATE_RUNNING included, as stopped.
     */
    public static final  int    STATE_IDLE     = 1;
    public static final  int    STATE_RUNNING     = 2;
    public static final  int    STATE_CANCELED     = 3;
    public static final  int    STATE_FINISHED     = 4;
    private final PlayCacheTask task;
    private final String channelDesc;
    /**
     * Read only behind null checks in notifyCallbackWithOffset and notifyCallbackIfReady; the
     * channel constructor leaves it null, so that form fires no progress callbacks.
     */
    public PlayWhileDownServer.PlayCallback callback;

    private ChannelHandlerContext context;
    private volatile int state;
    /**
     * Last byte of the player's most recent range request, with that request's first byte below
     * it. Both are set by checkPartValid and reset to -1 when the task leaves STATE_IDLE; they are
     * separate from task.rangeStart.
     */
    private long notifyOffset;
    private long rangeStart;

    static {
        // Runs once at class load, before any constructor.
        ExecutorsManager.preloadExecutor(TAG, 6);
    }
    public PlayTask(DownloadRequest request, PlayWhileDownServer.PlayCallback callback) {
        // Background form with no channel and no delay, so the task starts straight away.
        this(request, 0, callback);
    }


    /**
     * With a delay of zero or less, runDelayed calls startIfNotStopped on this thread, so
     * startAsync is already queued when the constructor returns. With no context, isChannelActive
     * is false, so no header or player writer is ever started and only the cache file is filled.
     */
    public PlayTask(DownloadRequest request, long delay, PlayWhileDownServer.PlayCallback callback) {
        this.callback = callback;
        channelDesc = " no channel ";
        task = PlayCacheTask.create(request);
        setState(STATE_IDLE);
        runDelayed(this::startIfNotStopped, delay);
    }
    /**
     * Player form: it only prepares the task in STATE_IDLE and starts nothing, so the caller must
     * call startAsync. The channel hash code in channelDesc tags each log line.
     */
    public PlayTask(ChannelHandlerContext context, DownloadRequest request) {
        this.context = context;
        channelDesc = " channel: " + context.channel().hashCode();
        task = PlayCacheTask.create(request);
        setState(STATE_IDLE);
    }

    /**
     * Trims the stored segment list to what still has to be fetched from task.rangeStart on.
     * Returns true only when the requested start lies in a downloaded segment ending at the last
     * byte of minBuffer; prepareDownload then fetches nothing. Example: segments [type 1 0-999,
     * type 2 1000-4999], rangeStart 500, file length 1000: minBuffer becomes 5000, position 999,
     * the first segment is removed, needCopy is false and progresses keeps only 1000-4999.
     */
    private boolean checkExistingFile() {
        RandomAccessFile raf = null;
        try {
            // Runs first so bytes already held by the other transfer path are copied in and
            // recorded before the record is read.
            syncFromTransferHelper();
            DownloadRecord existingRecord = DownloadRecordStore.getInstance().get(task.fileId);
            boolean needCopy = false;
            if (existingRecord != null) {
                progresses = existingRecord.getSegments();
                LogUtils.debug(TAG, "checkExitsFile: progresses "+progresses);
                raf = new RandomAccessFile(task.filePath, "rw");
                long fileLength = raf.length();
                if (progresses != null) {
                    // The last segment's end is taken as the file's last byte, so with minBuffer
                    // unset the full length becomes that end plus one.
                    RangeSegment last = progresses.get(progresses.size() - 1);
                    if (task.minBuffer == 0) {
                        task.setMinBuffer(last.getEnd() + 1);
                    }

                    if (fileLength != 0) {
                        long downloaded = 0;
                        Iterator<RangeSegment> iterator = progresses.iterator();
                        boolean notFound = true;
                        while (iterator.hasNext()) {
                            RangeSegment segment = iterator.next();
                            if (segment.getType() == 1) {
                                downloaded += (segment.end - segment.start);
                                // A downloaded segment reaching past the file's real length means
                                // the record does not match the file. The record is reset, the
                                // file truncated to zero and the count dropped.
                                if (fileLength < segment.end) {
                                    progresses = DownloadRecordStore.getInstance().reset(task.fileId);
                                    raf.setLength(0);
                                    downloaded = 0;
                                    break;
                                }
                            }
                            // The segment holding task.rangeStart decides where the download
                            // resumes. A downloaded one moves position to its end and is dropped;
                            // an undownloaded one is cut to begin at rangeStart and kept. Segments
                            // before it are removed by the branch below, and segments after it
                            // stay for startDownload.
                            if (task.rangeStart <= segment.getEnd() && task.rangeStart >= segment.getStart()) {
                                notFound = false;
                                if (segment.getType() == 1) {
                                    task.setPosition(segment.getEnd());
                                    needCopy = segment.getEnd()+1 == task.minBuffer;
                                    iterator.remove();
                                } else {
                                    segment.setStart(task.rangeStart);
                                }
                            } else if (notFound) {
                                iterator.remove();
                            }
                        }
                        //重新设置已下载长度
                        task.setDownloaded(downloaded);
                    } else {
                        // An empty file cannot back any recorded range, so the record is reset.
                        progresses = DownloadRecordStore.getInstance().reset(task.fileId);
                        task.setDownloaded(0);
                    }
                } else if (fileLength != 0) {
                    task.setDownloaded(0);
                    raf.setLength(0);
                }
            }
            // Zero new bytes are reported so the translate side sees the task before any download.
            // The header is queued on the channel before the writer thread can send body bytes.
            PlayWhileDownServer.getInstance().notifyTranslate(task, 0);
            LogUtils.debug(TAG, "checkExitsFile " + task.fileId + " progresses:" + progresses+"__"+channelDesc);
            writeResponseHeader();
            startWriteToPlayer();
            notifyCallbackIfReady();
            translateIfComplete(existingRecord);
            return needCopy;
        } catch (IOException e) {
            LogUtils.error(TAG, "PlayWhileDownloadTask->checkExitsFile: "+e.getMessage());
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ios) {
                }
            }
        }
        return false;
    }

    /**
     * Copies in bytes held by FileTranslateHelper's record for the same uid, url and fileId, when
     * that record is a FileInfo2 with a non-zero state. The string from info.getMimeType() is used
     * as a local file path, its bytes are copied into task.filePath, and they are added to the
     * store as a downloaded range. With no stored segments it first gets or creates the record at
     * info.getFileSize(); otherwise it looks only at the first segment.
     */
    private void syncFromTransferHelper() {
        ArrayList<RangeSegment> segments = DownloadRecordStore.getInstance().getSegments(
                task.fileId);
        DownloadTask downloadTask = FileTranslateHelper.getFileRecord(task.uid, task.url,
                task.fileId);
        if (downloadTask instanceof FileInfo2) {
            FileInfo2 info = (FileInfo2) downloadTask;
            info.setCompressed(true);
            if (info.getState() != 0) {
                LogUtils.debug(TAG, "checkDownloadFromTransferHelper: ");
                info.setTaskFlag(task.type);
                String mimeType = info.getMimeType();
                if (!TextUtils.isEmpty(mimeType) &&info.getFileSize()>0){
                    File file = new File(mimeType);
                    if (file.length() > 0) {
                        if (segments != null) {
                            RangeSegment segment = segments.get(0);
                            // A first segment of type 2 means the front of the file is not
                            // downloaded, so the whole local file is copied from offset zero.
                            if (segment.getType() == 2) {
                                if (AppFileUtils.copyFileSegment(mimeType, task.filePath, 0,
                                        file.length())) {
                                    DownloadRecordStore.getInstance().addRange(task.fileId, 0,
                                            file.length() - 1);
                                }
                            } else if (segment.getEnd() < file.length() - 1) {
                                //片段是已经下载的，需要复制不足的
                                if (AppFileUtils.copyFileSegment(mimeType, task.filePath,
                                        segment.getEnd(), file.length())) {
                                    DownloadRecordStore.getInstance().addRange(task.fileId,
                                            segment.getEnd(), file.length() - 1);
                                }
                            }
                        } else {
                            DownloadRecordStore.getInstance().getOrCreate(task.fileId, info.getFileSize());
                            if (AppFileUtils.copyFileSegment(mimeType, task.filePath, 0, file.length())) {
                                DownloadRecordStore.getInstance().addRange(task.fileId, 0, file.length() - 1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches one segment with an HTTP Range request and writes it into the cache file at the
     * segment's offsets, decrypted when the task has a key. Each chunk is recorded in
     * DownloadRecordStore before segment.start advances, so after a failed read the same
     * RangeSegment resumes at the first unwritten byte. It returns quietly when the task stops or
     * decryption throws; IOExceptions are logged and rethrown to the caller's retry logic.
     */
    private void downloadRange(RangeSegment segment, ProgressListener listener) throws IOException {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        RandomAccessFile raf = null;
        try {
            // The URL comes from task.getMimeType(), which queryDownloadUrl or the server alias
            // fills in.
            connection =  (HttpURLConnection) ProxyUrlConnector.openConnection(new URL(task.getMimeType()));
            connection.setDoInput(true);
            connection.setRequestMethod("GET");
            connection.setReadTimeout(20 * 1000);
            connection.setConnectTimeout(10 * 1000);//设置链接超时时间
            // An end of zero or less leaves the range open: start 1000 with end 4999 sends
            // bytes=1000-4999, and with end 0 sends bytes=1000-.
            String rangeHeader = "bytes=" + (segment.getStart()) + "-" + (segment.getEnd() <= 0 ? "" : segment.getEnd());
            connection.setRequestProperty("Range", rangeHeader);
            LogUtils.debug(TAG, "downloadByPerProgress: " + task.fileId + "__" + rangeHeader);
            connection.connect();
            // Checked after the blocking connect so a task stopped meanwhile does not read the
            // body.
            if (isStopped()) return;
            int code = connection.getResponseCode();
            inputStream =  connection.getInputStream();
            // The first 2xx response carrying Content-Length is what sends the player's response
            // header, through onResponseHeaders.
            onResponseHeaders(code, connection.getHeaderFields());

            // The cipher is advanced to the segment's start so decrypted bytes line up with their
            // file offset.
            Cipher decryptCipher = createCipher(segment.getStart());
            raf = new RandomAccessFile(task.filePath, "rw");
            // One seek is enough: each write moves the file pointer, and segment.start advances by
            // the same amount at the end of every loop.
            raf.seek(segment.getStart());
            byte[] buffer = new byte[32 * 1024];
            byte[] out = buffer;
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                if (isStopped()) {
                    return;
                }
                if (decryptCipher != null) {
                    // With a cipher the output needs its own array, allocated once, because update
                    // writes into out while buffer is refilled by the next read. len then becomes
                    // the number of bytes the cipher produced.
                    if (out == buffer) {
                        out = new byte[buffer.length];
                    }
                    try {
                        len = decryptCipher.update(buffer, 0, len, out);
                    } catch (Exception e) {
                        markCanceled();
                        return;
                    }
                }
                raf.write(out, 0, len);
                task.addDownloaded(len);
                // The translate side hears of new bytes only once the task reports its buffer
                // ready.
                if (task.isBufferReady()) {
                    PlayWhileDownServer.getInstance().notifyTranslate(task, len);
                }
                // Records exactly the bytes just written: with start 1000 and len 4096, the range
                // 1000-5095 is added and start then moves to 5096.
                DownloadRecordStore.getInstance().addRange(task.fileId, segment.getStart(),
                        segment.getStart() + len - 1);
                if (listener != null) {
                    listener.onProgress(len);
                }
                //连接中断后的续传下载需要知道上次下载的进度
                segment.setStart(segment.getStart() + len);
            }
            // Reached only when the stream ends without a stop; a complete record hands the task
            // to FileTranslateHelper.
            translateIfComplete(DownloadRecordStore.getInstance().get(task.fileId));
        } catch (IOException e) {
            LogUtils.error(TAG + "--", "PlayWhileDownloadTask->downloadByPerProgress: "+e.getMessage());
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ios) {
                }
            }

            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ios) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The playback path: every chunk also goes through onChunkWritten, which moves task.position
     * and may wake the writer. tryFinishRemainParts calls downloadRange without this listener.
     */
    private void downloadPart(RangeSegment segment) throws IOException {
        downloadRange(segment, this::onChunkWritten);
    }

    /**
     * Runs on its own TaskRunner thread. With a segment list it walks progresses in order. Type 2
     * segments are fetched, type 1 segments only move position forward, and each handled segment
     * is removed so a retry resumes at the first unfinished one. With no list it fetches
     * task.rangeStart to task.rangeEnd as one segment. An IOException schedules a fresh run five
     * seconds later; otherwise the run ends by looking for holes.
     */
    private void startDownload() {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                if (isStopped()) return;
                if (progresses != null) {
                    Iterator<RangeSegment> iterator = progresses.iterator();
                    while (iterator.hasNext()) {
                        if (isStopped()) return;
                        RangeSegment progressRange = iterator.next();
                        boolean downloadComplete = false;
                        // A positive rangeEnd inside this segment cuts the segment there and makes
                        // it the last one handled. Example: rangeEnd 2999 with segment 1000-4999
                        // fetches 1000-2999 and then leaves the loop.
                        if (task.rangeEnd > 0 && task.rangeEnd < progressRange.getEnd()) {
                            downloadComplete = true;
                        }
                        if (downloadComplete) {
                            progressRange.setEnd(task.rangeEnd);
                        }
                        if (progressRange.start < 0) {
                            progressRange.setStart(0);
                        }
                        if (progressRange.getType() == 2) {
                            //更新缓存池
                            task.setPosition(progressRange.getStart() - 1);
                            try {
                                downloadPart(progressRange);
                                if (isStopped()) return;
                            } catch (IOException e) {
                                // The failed segment is still in the list, and its start has
                                // already moved past the written bytes, so the new run continues
                                // where this one stopped.
                                runDelayed(this::retryStartDownloadAgain, 5000);
                                return;
                            }
                        } else {
                            //更新缓存池
                            task.setPosition(progressRange.getEnd());
                            notifyCallbackIfReady();
                            signalIfNeeded();
                        }
                        iterator.remove();
                        if (downloadComplete) {
                            break;
                        }
                    }
                } else {
                    try {
                        // Type 2 marks a range still to be fetched, as in the stored segments.
                        downloadPart(new RangeSegment(2, task.rangeStart, task.rangeEnd));
                        if (isStopped()) return;
                    } catch (IOException e) {
                        //联网问题,重新尝试
                        runDelayed(this::retryStartDownload, 5000);
                        return;
                    }
                }
                //完整后检查下是否有空洞
                //非连续区间，启动不阻塞的下载,检查空洞
                tryFinishRemainParts(0);
            }

            // Both retry helpers start startDownload again on a new thread, reading the same
            // progresses list.
            private void retryStartDownload() {
                startDownload();
            }
            private void retryStartDownloadAgain() {
                startDownload();
            }
        }.setTag(TAG).setCostLimit(1000 * 60 * 20).start();
    }

    /**
     * Returns null when the task has no key or the cipher cannot be built; downloadRange then
     * writes the bytes as received.
     */
    private Cipher createCipher(long start) {
        Cipher cipher = null;
        byte[] key = task.getKey();
        if (key != null) {
            try {
                cipher = AesUtils.getCtrDecryptCipher(task.key);
                skipCipherBytes(cipher, start);
            } catch (Exception ignored) {
            }
        }
        return cipher;
    }

    /**
     * Moves the cipher's keystream forward by pos bytes, feeding it filler data in 32 KB steps and
     * discarding the output. Example: pos 70000 feeds 32768, 32768 and then 4464 bytes.
     */
    private void skipCipherBytes(Cipher cipher, long pos) {
        if (pos > 0) {
            byte[] buffer;
            long skip = pos;
            buffer = new byte[32 * 1024];
            do {
                int len = (skip >= buffer.length) ? buffer.length : (int) skip;
                cipher.update(buffer, 0, len);
                skip = skip - len;
            } while (skip > 0);
        }
    }

    /**
     * Makes one pass over the stored segments on a thread started after delay, fetching each type
     * 2 segment with no progress listener. These bytes therefore neither move task.position nor
     * signal the writer. The first IOException schedules a whole new pass five seconds later and
     * ends this one.
     */
    private void tryFinishRemainParts(long delay) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                ArrayList<RangeSegment> segments = DownloadRecordStore.getInstance().getSegments(
                        task.fileId);
                LogUtils.debug(TAG + "--", "tryFinishRemainPart: "+segments);
                for (RangeSegment segment : segments) {
                    if (isStopped()) return;
                    if (segment.getType() == 2) {
                        try {
                            downloadRange(segment, null);
                        } catch (IOException e) {
                            //联网问题,重新尝试
                            tryFinishRemainParts(5 * 1000);
                            return;
                        }
                    }
                }
            }
        }.setName("tryFinishRemainPart").delayStart(delay);
    }

    /**
     * Asks the server over TCP for this fileId's download URL. It does nothing once stopped or
     * while CurrentUser.getUserId() is not positive, and in that case schedules no retry.
     */
    private void queryDownloadUrl() {
        if (isStopped()) return;
        if (CurrentUser.getUserId() <= 0) return;
        ArrayList<String> fileIds = new ArrayList<>(1);
        fileIds.add(task.fileId);
        ReqManager.getInstance(CurrentUser.getUserId())
                .downloadFile(fileIds, new TcpReqObserver<DownloadFileResp>(false) {
                    @Override
                    public DownloadFileResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                        return DownloadFileResp.parseFrom(packet.getContent());
                    }

                    @Override
                    public void onSuccess( DownloadFileResp resp) {
                        // An empty reply, a deleted file or an entry without URLs all end the task
                        // in STATE_CANCELED through the mark methods.
                        if (resp == null || resp.getDownloadsCount() == 0) {
                            markUrlMissing();
                            return;
                        }
                        List<Download> downloadsList = resp.getDownloadsList();
                        for (Download download : downloadsList) {
                            if (TextUtils.equals(task.fileId, download.getFileId())) {
                                if (download.getDeleted()) {
                                    markFailed();
                                } else if (download.getUrlsCount() == 0) {
                                    markUrlMissing();
                                } else {
                                    try {
                                        // Only the first URL is used. It is decoded into
                                        // task.mimeType and registered as an alias for the fileId,
                                        // which prepareDownload reads, so a later task for the
                                        // same file can skip this query.
                                        task.setMimeType(
                                                NetworkHelper.getInstance().decodeUrl(download.getUrls(0)));
                                        PlayWhileDownServer.getInstance().addAlias(task.fileId, task.getMimeType());
                                        startDownload();
                                    }catch (Exception e){

                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errCode, Packet packet) {
                        // Server errors and transport exceptions both retry the same query after
                        // five seconds; no count of attempts is kept.
                        retryQueryLater(5 * 1000);
                    }

                    @Override
                    public void onException(Throwable throwable, boolean fatal) {
                        retryQueryLater(5 * 1000);
                    }
                });
    }

    private void retryQueryLater(long delay) {
        runDelayed(this::queryDownloadUrl, delay);
    }

    private void runDelayed(Runnable runnable, long delay) {
        // A delay of zero or less runs the runnable on the calling thread before returning; any
        // other delay runs it on a TaskRunner thread.
        if (delay <= 0) {
            runnable.run();
        } else {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    runnable.run();
                }
            }.setTag(TAG).delayStart(delay);
        }
    }

    private boolean isChannelActive() {
        return context != null && context.channel().isActive();
    }

    private boolean checkChannelInactive() {
        // Has a side effect: a closed channel moves the task to STATE_CANCELED. Without a context
        // it returns false.
        boolean interrupted = context != null && !context.channel().isActive();
        if (interrupted) {
            setState(STATE_CANCELED);
        }
        return interrupted;
    }

    //是否已经在下载记录中
    private boolean isRangeInRecord( long start,long length) {
        // True only when a type 1 segment covers the whole request, from start through start plus
        // length minus one; the first segment containing start decides. Example: with type 1
        // segment 0-999, start 500 and length 500 end at 999 and pass, while length 501 fails.
        ArrayList<RangeSegment> segments = DownloadRecordStore.getInstance().getSegments(task.fileId);
        if (segments != null) {
            Iterator<RangeSegment> iterator = segments.iterator();
            while (iterator.hasNext()) {
                RangeSegment segment = iterator.next();
                if (segment.getStart() <= start &&
                        start <= segment.getEnd()) {
                    if (segment.getType() == 1) {
                        //完全在区间的
                        if (start + length - 1 <= segment.getEnd()) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    private void startIfNotStopped() {
        // Used for the constructor's start, so a task stopped during the delay never begins.
        if (isStopped()) return;
        startAsync();
    }

    public String getTaskKey() {
        return task.getFileId();
    }

    public PlayCacheTask startTask() {
        // STATE_RUNNING counts as stopped in isStopped, and entering it runs setState's release
        // steps: the channel is closed and a waiting writer is woken.
        setState(STATE_RUNNING);
        return task;
    }

    public boolean isInactive() {
        // True for any state but STATE_IDLE.
        return state != STATE_IDLE;
    }

    private interface ProgressListener {
        void onProgress(int progress);
    }
    //------------------播放器获取-----------------

    public void notifyCallbackAtOffset(long offset) {
        // Calls the callback at once with the given offset, bypassing the shouldNotify gate.
        notifyCallbackWithOffset(offset);
    }

    /**
     * Records the requested range for isNotContinuous and notifyCallbackIfReady. When the bytes
     * are not yet downloaded, it arms shouldNotify so the callback fires once position reaches the
     * request's last byte.
     */
    boolean checkPartValid(long start,long length) {
        this.notifyOffset = start+length-1;
        this.rangeStart = start;
        boolean fileParIsValid = isRangeInRecord(start,length);
        if (!fileParIsValid) {
            shouldNotify.compareAndSet(false, true);
            LogUtils.debug("PlayWhileDown--","isFilePartValid:false shouldNotifyCallback:"+shouldNotify.get());
        }
        return fileParIsValid;
    }

    long getTotalLength() {
        // Returns the downloaded byte count kept on the task, not the file size; zero with no
        // task.
        return task!=null?task.getDownloaded():0;
    }

    boolean isNotContinuous(long start) {
        // False when start follows directly on the last requested byte or repeats the last
        // request's start. Example: after a request for 0-999, start 1000 or 0 gives false and
        // start 2000 gives true.
        return notifyOffset !=start-1 && rangeStart != start;
    }



//------------------下载器获取--------------------

    private void onChunkWritten(int len) {
        // Only downloadPart's chunks reach here, so position grows through the contiguous run that
        // startDownload began at the segment start minus one.
        TrafficStatsManager.getInstance().addReceivedBytes(task.uid, NetworkUtil.getWifiState(), TrafficStatsManager.toTrafficIndex(task.type), len);
        task.position += len;
        notifyCallbackIfReady();
        signalIfNeeded();
    }

    private void onResponseHeaders(int code, Map<String, List<String>> headerFields) {
        // Only the first successful response may send the player's header; non-2xx codes and
        // responses after the header are ignored.
        if (code < 200 || code >= 300 || headerSent) return;
        List<String> contentLength = headerFields.get("Content-Length");
        if (contentLength != null) {
            long length = Long.parseLong(contentLength.get(0));
            LogUtils.debug(TAG, "onGetResponse: " + task.fileId + "--" + length + "---" + task.minBuffer);
            // Content-Length can only raise minBuffer; the store record is then fetched or created
            // with the new length.
            if (length > task.minBuffer) {
                task.setMinBuffer(length);
                //边下边播缓冲区不够需要下载的长度
                DownloadRecordStore.getInstance().getOrCreate(task.fileId, task.minBuffer);
            }
            writeResponseHeader();
        } else {
            // A successful response without Content-Length cancels the task.
            markCanceled();
        }
    }

    public PlayTask startAsync() {
        // Runs prepareDownload on a TaskRunner thread and returns this for chaining.
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                prepareDownload();
            }
        }.setTag(TAG).start();
        return this;
    }

    private void prepareDownload() {
        // Skips downloading when checkExistingFile reports the rest of the file is already
        // present. Otherwise the URL comes from task.mimeType, then the server alias for the
        // fileId, then a TCP query, which with a delay of zero runs on this thread.
        if (!checkExistingFile()) {
            if(TextUtils.isEmpty(task.mimeType)){
                task.mimeType = PlayWhileDownServer.getInstance().getAlias(task.fileId);
            }
            if (TextUtils.isEmpty(task.mimeType)) {
                retryQueryLater(0);
            } else {
                startDownload();
            }
        }
    }

    private void signalIfNeeded() {
        // Signals only while a writer exists and is waiting. It wakes the writer once position has
        // passed playOffset or sits on the last byte before minBuffer. Example: with playOffset
        // 1000 the signal comes at position 1001, or at 4999 when minBuffer is 5000.
        if (playOffset == null || !awaitingWrite.get()) return;
        if (task.position == task.minBuffer - 1 || (task.position > playOffset.get())) {
            LogUtils.debug(TAG + "--", "checkNeedSignal: signal new offset:" + task.position);
            signalWriter();
        }
    }


    private void writeToFile(long position, byte[] bytes, int len) throws IOException {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(task.filePath, "rw");
            raf.seek(position);
            raf.write(bytes, 0, len);
        } finally {
            if (raf != null) {
                raf.close();
            }
        }
    }

    private void markCanceled() {
        // Each mark method ends in STATE_CANCELED; they differ only in name.
        setState(STATE_CANCELED);
    }

    private void markFailed() {
        setState(STATE_CANCELED);
    }

    private void markAborted() {
        setState(STATE_CANCELED);
    }

    private void markUrlMissing() {
        setState(STATE_CANCELED);
    }

    private void setState(int state) {
        // Repeated values are ignored. Leaving STATE_IDLE closes the channel, wakes a waiting
        // writer so it sees the stop, fires a pending callback and clears the request bookkeeping.
        // STATE_IDLE is set only by the constructors, so the task never returns to it.
        if (this.state == state) return;
        this.state = state;
        if (state != STATE_IDLE) {
            //释放资源
            closeChannel();
            signalWriter();
            notifyCallbackIfReady();
            notifyOffset = -1;
            rangeStart = -1;
        }
    }

    private void closeChannel() {
        if (context != null) {
            context.channel().close();
        }
    }

    /**
     * Guards dataAvailable: the writer waits on it after sending everything up to task.position,
     * and signalWriter wakes it.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition dataAvailable = lock.newCondition();
    /**
     * Set when writeResponseHeader writes to an active channel; onResponseHeaders stops early once
     * it is set.
     */
    private boolean headerSent = false;
    /**
     * One-shot gate for notifyCallbackIfReady: it starts armed, is cleared when the callback fires
     * and is re-armed by checkPartValid.
     */
    private final AtomicBoolean shouldNotify = new AtomicBoolean(true);
    /**
     * Segment list loaded by checkExistingFile and consumed entry by entry by startDownload; null
     * when the store has no record.
     */
    private ArrayList<RangeSegment> progresses;
    /**
     * 通知阻塞的播放器投递数据
     */
    private void signalWriter() {
        // signal wakes a single waiter. Taking the lock means a writer between its check and its
        // await cannot miss the wakeup.
        lock.lock();
        try {
            dataAvailable.signal();
        } finally {
            lock.unlock();
        }
    }

    //连续数据下载的情况
    private AtomicLong playOffset;
    private AtomicBoolean awaitingWrite;//投递线程是否在等待数据

    /**
     * Sends the status line and headers only, with Content-Length covering rangeStart up to
     * minBuffer. Example: minBuffer 5000 and rangeStart 1000 give 206 Partial Content with length
     * 4000, and rangeStart 0 gives 200 with 5000. With minBuffer not positive or no active channel
     * it does nothing.
     */
    private void writeResponseHeader() {
        if (task.minBuffer <= 0) return;
        if (isChannelActive()) {
            // 发送我们自己定义好的响应头
            long contentLength = task.minBuffer-task.rangeStart;
            HttpResponseStatus status;
            if (task.rangeStart == 0) {
                status = HttpResponseStatus.OK;
            } else {
                status = HttpResponseStatus.PARTIAL_CONTENT;
            }
            HttpMessage response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, status);

            response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
            response.headers().set(HttpHeaderNames.ACCEPT_RANGES, HttpHeaderValues.BYTES);
            response.headers().set(HttpHeaderNames.CONTENT_LENGTH, contentLength);

            // write queues without flushing; the writer's first writeAndFlush sends the header
            // ahead of the body.
            context.write(response);
            headerSent = true;
            LogUtils.debug(TAG,
                    "write Header Response start:" + task.rangeStart + ",length:" + contentLength +
                            ",status:" + status + channelDesc);
        }
    }

    /**
     * Starts the thread that streams the cache file to the player, one per call. Without an active
     * channel nothing is started. The AtomicLong and AtomicBoolean are created on the first call
     * and reused afterwards.
     */
    private void startWriteToPlayer() {
        if (!isChannelActive()) return;
        if (playOffset == null) {
            playOffset = new AtomicLong(task.rangeStart);
        }
        if (awaitingWrite == null) {
            awaitingWrite = new AtomicBoolean();
        }
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                //核心工作就是将缓存文件数据 投递给 播放器
                while (true) {//主无限循环，确保Worker的持续存活（直到全部数据发送完毕）
                    long bufferOffset = task.position;//获取 缓存区最新 缓存点
                    if (playOffset.get() > bufferOffset) {//当前 投递点 比 缓存点 超前，说明 已经把 缓存区的数据全部发送完毕了，就把当前 Worker阻塞。
                        lock.lock();
                        try {
                            LogUtils.debug(TAG + "--", "writeLocalToPlayerV2: await  "+playOffset.get()+"__"+bufferOffset);
                            awaitingWrite.compareAndSet(false, true);//标记当前Worker为阻塞状态
                            // Rechecked under the lock after awaitingWrite is set. A downloader
                            // that moved position before this point is seen here; one that moves
                            // it later finds the flag and must take the lock to signal, so the
                            // wakeup is not lost.
                            if (playOffset.get() > task.position) {
                                dataAvailable.await();//阻塞当前Worker，直到 download 区信号唤醒
                            }
                        } catch (InterruptedException e) {
                            markCanceled();
                            return;
                        } finally {
                            lock.unlock();
                        }
                    }
                    // setState signals the writer when the task stops, so a wakeup with no new
                    // data ends the loop here.
                    if (isStopped()) {
                        LogUtils.debug(TAG + "--", "writeLocalToPlayerV2: cancel " + channelDesc);
                        break;//退出主无限循环，销毁Worker
                    }
                    awaitingWrite.compareAndSet(true, false);//标记当前Worker为活跃状态
                    RandomAccessFile raf = null;
                    try {
                        raf = new RandomAccessFile(task.filePath, "r");//获取 缓存数据文件 句柄
                    } catch (FileNotFoundException e) {
                        markCanceled();
                        return;
                    }
                    //使用 缓存点 和 播放器投递点 的差值 做为投递字节数
                    long readAbleBufferSize = task.position - playOffset.get() + 1;
                    // The writer blocks until the write completes, or until a progress event
                    // arrives after the task has stopped, and only then closes the file it reads
                    // from.
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    // Sends bytes playOffset through position inclusive straight from the file.
                    // Example: playOffset 1000 and position 4095 send 3096 bytes, and playOffset
                    // then becomes 4096.
                    ChannelFuture writeFuture = context.writeAndFlush(new DefaultFileRegion(raf.getChannel(), playOffset.get(), readAbleBufferSize), context.newProgressivePromise());
                    writeFuture.addListener(new ChannelProgressiveFutureListener() {
                        @Override
                        public void operationComplete(ChannelProgressiveFuture future) throws Exception {
                            countDownLatch.countDown();
                        }

                        @Override
                        public void operationProgressed(ChannelProgressiveFuture channelProgressiveFuture, long progress, long total) throws Exception {
                            if (isStopped()) {
                                LogUtils.debug(TAG + "--", "writeLocalToPlayerV2 operationProgressed: stop ");
                                countDownLatch.countDown();
                            }
                        }
                    });
                    try {
                        countDownLatch.await();
                    } catch (InterruptedException e) {
                        markCanceled();
                        return;
                    } finally {
                        try {
                            raf.close();
                        } catch (IOException e) {
                        }
                    }
                    if (playOffset.addAndGet(readAbleBufferSize) >= task.minBuffer){//投递点 已经到达预期缓存点，直接退出主无限循环，销毁Worker
                        LogUtils.debug(TAG + "--", "writeLocalToPlayerV2: finish ");
                        break;
                    }
                    if (isStopped()) {
                        LogUtils.debug(TAG + "--", "writeLocalToPlayerV2: cancel after countDownLatch " + channelDesc);
                        break;
                    }
                    try {
                        // Pauses between writes so more bytes can gather for the next round. An
                        // interrupt here ends the writer without cancelling the task.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }.setTag(TAG).setCostLimit(1000 * 60 * 20).start();
    }

    //---------------通知任务下载状态变化监听
    private boolean isStopped() {
        // Checking the channel first also cancels the task when the player has disconnected.
        return checkChannelInactive() || isInactive();
    }

    private void notifyCallback() {
        // Passes -1 as the offset, unlike notifyCallbackAtOffset.
        notifyCallbackWithOffset(-1);
    }

    private void notifyCallbackWithOffset(long offset) {
        if (callback != null) {
            callback.onProgress(task.fileId, task.filePath, offset);
        }
    }

    private void translateIfComplete(DownloadRecord downloadRecord) {
        // Hands the task to FileTranslateHelper only when a record exists and reports itself
        // complete. It is called after the initial check and after each playback range ends.
        if (downloadRecord != null && downloadRecord.isComplete()) {
            FileTranslateHelper.playWhileDownloadAsync(task);
        }
    }

    private void notifyCallbackIfReady() {
        // compareAndSet lets only one of the threads reaching here fire per arming of the gate.
        // Both the download thread and setState call this, so the callback can come from either.
        if (callback != null && task.position >= notifyOffset && shouldNotify.compareAndSet(true, false)) {
            LogUtils.debug(TAG + "--", "checkWhetherNotifyCallback: " + task.position +
                    " shouldNotifyCallback:" + shouldNotify.get());
            notifyCallback();
        }
    }
}
