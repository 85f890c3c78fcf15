/*
 * Serves chat media files over HTTP on the loopback address so a player can play them while they
 * download. getPlayUrl starts the Netty server once, stores the message under its fileId and
 * returns a local URL. When the player requests that URL, FileServerHandler builds a
 * DownloadRequest in buildRequest, from a previous PlayTask's cache or the stored message plus the
 * Range header, and starts a PlayTask bound to that channel. Netty threads and outside callers
 * share the tasks, messages and aliases maps. Player tasks are keyed by fileId, and cell video
 * tasks sit in the same map under fileId plus CELL_SUFFIX.
 */
package com.im.common.media.file.playwhiledown;

import android.text.TextUtils;
import android.util.Base64;

import com.zenlenix.utils.LogUtils;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.AudioAttachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.DefaultHttpRequest;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpRequestDecoder;
import io.netty.handler.codec.http.HttpResponseEncoder;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;
import io.netty.handler.stream.ChunkedWriteHandler;
import io.netty.util.concurrent.Future;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 边下边播的逻辑
 */
public class PlayWhileDownServer {
    /**
     * Created lazily by getInstance.
     */
    private static PlayWhileDownServer INSTANCE;
    /**
     * The server binds only to this address, so the URLs it hands out can be reached only from
     * this device.
     */
    private final String host = "127.0.0.1";
    /**
     * Chosen by findFreePort inside ensureServerStarted and read by buildUrl.
     */
    private int port;
    public final static String LOG_TAG = "PlayWhileDown";
    /**
     * toCellKey appends this, so a cell task and a player task for the same file can sit in one
     * map without clashing.
     */
    public final static String CELL_SUFFIX = "-cell";//cell单独缓冲一份
    /**
     * Created on the first startServer call and reused after that: one thread accepts connections
     * and two threads serve them.
     */
    private EventLoopGroup bossGroup, workerGroup;
    /**
     * Set from startServer's result in ensureServerStarted, and also to true by onServerBound on a
     * Netty thread.
     */
    private boolean serverStarted;//是否开启server


    /**
     * Running PlayTasks keyed by fileId, by PlayTask.getTaskKey(), or by the cell key from
     * toCellKey.
     */
    private final Map<String, PlayTask> tasks = new ConcurrentHashMap<>();
    /**
     * Filled by getPlayUrl so buildRequest can look up the message when no earlier task exists for
     * the requested fileId.
     */
    private final Map<String, DefaultImplMessage> messages = new ConcurrentHashMap<>();
    /**
     * fileId to source path, set by addAlias and used by registerCellVideoPlay as a fallback value
     * for request.url.
     */
    private final Map<String, String> aliases = new ConcurrentHashMap<>();


    private PlayWhileDownServer() {
    }

    /**
     * For example, "abc" becomes "abc-cell".
     */
    private String toCellKey(String fileId) {
        return fileId + CELL_SUFFIX;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one instance.
     */
    public static PlayWhileDownServer getInstance() {
        if (INSTANCE == null) {
            synchronized (PlayWhileDownServer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PlayWhileDownServer();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 删除本地缓存文件
     *
     * @param type     类型
     * @param dialogId
     * @param fileId
     */
    public static void deleteCacheFile(int type, long dialogId, String fileId) {
        // Only the fileType values that buildRequest assigns (1 audio, 2 video, 6 other file) have
        // a cache path; other types are ignored.
        if (type == 1 || type == 2 || type == 6) {
            // An empty path or a missing file leaves nothing to delete, and the result of delete()
            // is ignored.
            String path = PlayCacheTask.buildFilePath(type, dialogId, fileId);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * One instance is added per accepted connection in initChannel; being an inner class, it
     * reaches the server's maps.
     */
    public class FileServerHandler extends SimpleChannelInboundHandler<HttpObject> {

        FileServerHandler() {
            // With autoRelease true, Netty releases each message after channelRead0 returns, so no
            // message is kept past that call.
            super(true);
        }

        @Override
        public boolean acceptInboundMessage(Object msg) throws Exception {
            return super.acceptInboundMessage(msg);
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            LogUtils.error("PlayWhileDown--", "FileServerHandler->channelInactive: " + ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            super.exceptionCaught(ctx, cause);
            // Any pipeline exception closes the connection, including exceptions thrown from
            // channelRead0, such as a request for an unregistered fileId.
            ctx.channel().close();
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) throws Exception {
            LogUtils.error("PlayWhileDown--", "FileServerHandler->channelRead0: " + ctx);
            // HttpRequestDecoder emits the request head first, and only the head starts a task;
            // the body and its LastHttpContent are ignored.
            if (msg instanceof DefaultHttpRequest) {
                DefaultHttpRequest request = (DefaultHttpRequest) msg;
                DownloadRequest req = buildRequest(request);
                // The task is started before any cell task for the same key goes through
                // stopCellTask and before this task is stored in tasks.
                PlayTask pt = new PlayTask(ctx, req).startAsync();
                stopCellTask(pt.getTaskKey());
                tasks.put(pt.getTaskKey(), pt);
            } else if (msg instanceof LastHttpContent) {
            }
        }
    }

    /**
     * Builds a request from the URI path and Range header. For example, "/abc" with "Range:
     * bytes=100-199" gives fileId "abc", rangeStart 100 and rangeEnd 199.
     */
    private DownloadRequest buildRequest(DefaultHttpRequest httpRequest) throws Exception {
        DownloadRequest req = new DownloadRequest();
        // 获取文件ID(去"/"就是ID)
        String fileId = httpRequest.uri().substring(1);
        req.fileId = fileId;
        // 获取消息
        DefaultImplMessage message = messages.get(req.fileId);
        // 查找任务缓存，如果找到了，这个是关闭的时候快速回调关闭任务
        PlayTask lastTask = tasks.remove(req.fileId);
        if (lastTask != null) {
            PlayCacheTask task = lastTask.startTask();
            req.url = task.getMimeType();
            req.displayName = task.getTitle();
            req.totalLength = task.getMinBuffer();
            req.dialogId = task.getUrl();
            req.msgServerId = task.getLength();
            req.fileType = task.type;
            req.aesKey = task.getKey();
            req.dialogId = task.getUrl();
        } else {
            // Without an earlier task, getPlayUrl must already have registered a message for this
            // fileId, or the thrown exception closes the channel.
            if (message == null) {
                throw new Exception("message is null!");
            }
            req.msgServerId = message.getMsgServerId();
            req.dialogId = message.getDialogId();
            Attachment attachment = message.getAttachment();
            if (attachment instanceof FileAttachment) {
                FileAttachment fileAttachment = (FileAttachment) attachment;
                // The attachment's server id must match the requested id, so one message cannot
                // serve a different file.
                if (!TextUtils.equals(fileAttachment.getServerId(), req.fileId)) {
                    throw new Exception("fileId not found in message");
                }
                // The key is stored as Base64 without line breaks; an empty key becomes null.
                req.aesKey = TextUtils.isEmpty(fileAttachment.getAeskey()) ? null : Base64.decode(fileAttachment.getAeskey(), Base64.NO_WRAP);
                req.displayName = fileAttachment.getDisplayName();
                // Audio and video are checked inside the FileAttachment branch; any other file
                // attachment gets type 6.
                if (attachment instanceof AudioAttachment) {
                    req.fileType = 1;
                } else if (attachment instanceof VideoAttachment) {
                    req.fileType = 2;
                } else {
                    req.fileType = 6;
                }
            } else {
                throw new Exception("Could not find attachment.");
            }
        }

        HttpHeaders headers = httpRequest.headers();
        // With no Range header both range fields stay 0. "bytes=100-" splits into ["100"] because
        // split drops trailing empty strings, so rangeEnd stays 0. "bytes=-500" leaves split[0]
        // empty, and Long.parseLong throws.
        if (headers.contains(HttpHeaders.Names.RANGE)) {
            String range = headers.get(HttpHeaders.Names.RANGE);
            if (!TextUtils.isEmpty(range)) {
                range = range.substring(range.lastIndexOf("=") + 1).trim();
                String[] split = range.split("-");
                if (split.length >= 1) {
                    req.rangeStart = Long.parseLong(split[0].trim());
                }
                if (split.length >= 2) {
                    req.rangeEnd = Long.parseLong(split[1].trim());
                }
            }
        }
        return req;
    }

    /**
     * Binding port 0 makes the OS pick a free port (backlog 8). The socket is closed right away
     * and its number returned; if that fails, fixed port 13784 is used.
     */
    private int findFreePort() {
        int port;
        try {
            InetAddress bindAddr = InetAddress.getByName(host);
            ServerSocket socket = new ServerSocket(0, 8, bindAddr);
            port = socket.getLocalPort();
            if (!socket.isClosed()) {
                socket.close();
            }
        } catch (IOException ex) {
            port = 13784;
            LogUtils.error("playWhileDownload--", "PlayWhileDownloadUtil->getLocalPort: " + ex.getMessage());
        }
        return port;
    }

    private String buildUrl(String fileId) {
        return String.format(Locale.US, "http://%s:%d/%s", host, port, fileId);
    }

    /**
     * Each connection gets an HTTP decoder, an encoder, chunked writing for streamed bodies and a
     * FileServerHandler, in that order.
     */
    private synchronized boolean startServer(int port) {
        if (bossGroup == null) {
            bossGroup = new NioEventLoopGroup(1);
        }
        if (workerGroup == null) {
            workerGroup = new NioEventLoopGroup(2);
        }
        try {
            ServerBootstrap b = new ServerBootstrap();
            b.group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel.class)
                    .option(ChannelOption.SO_BACKLOG, 100)
                    .handler(new LoggingHandler(LogLevel.INFO))
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) throws Exception {
                            ch.pipeline().addLast(new HttpRequestDecoder(), new HttpResponseEncoder(), new ChunkedWriteHandler(), new FileServerHandler());
                        }
                    });
            // The listener also sets serverStarted on success, on a Netty thread.
            Future<?> bindFuture = b.bind(host, port).addListener(PlayWhileDownServer.this::onServerBound);
            // Blocks the caller until this bind completes, because bind completes on the event
            // loop.
            return bindFuture.await().isSuccess();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        // Reached only after an exception, including an interrupted await; it returns the flag,
        // which stays false unless onServerBound already set it.
        return serverStarted;
    }

    /**
     * Synchronized so concurrent getPlayUrl calls start at most one server. After a failure the
     * next call tries again on a newly found port.
     */
    private synchronized boolean ensureServerStarted() {
        if (!serverStarted) {
            port = findFreePort();
            serverStarted = startServer(port);
        }
        return serverStarted;
    }

    /**
     * Runs on a Netty thread.
     */
    private void onServerBound(Future future) throws Exception {
        // A failed bind is only logged; serverStarted is left unchanged.
        if (!future.isSuccess()) {
            LogUtils.debug(LOG_TAG, "initFileServer: error: " + future.cause().getMessage());
        } else {
            serverStarted = true;
        }
    }

    /**
     * Looks up the cell task for fileId without removing it and calls its startTask(); nothing
     * happens if there is none.
     */
    private void stopCellTask(String fileId) {
        PlayTask playTask = tasks.get(toCellKey(fileId));
        if (playTask != null) {
            playTask.startTask();
        }
    }

    /**
     * Unlike stopCellTask, this removes the cell task and clears its callback after calling
     * startTask().
     */
    public void cancelCellTask(String fileId) {
        if (TextUtils.isEmpty(fileId)) return;
        PlayTask playTask = tasks.remove(toCellKey(fileId));
        if (playTask != null) {
            playTask.startTask();
            playTask.callback = null;
        }
    }

    /**
     * Removes the player task keyed by fileId, then calls its startTask(); nothing happens if
     * there is none.
     */
    public void stopTask(String fileId) {
        if (TextUtils.isEmpty(fileId)) return;
        PlayTask playTask = tasks.remove(fileId);
        if (playTask != null) {
            playTask.startTask();
        }
    }

    /**
     * 启动下载任务
     *
     * @param request
     */
    public void startTask(DownloadRequest request) {
        // When a task already exists for this fileId, its cache supplies url, dialogId and
        // totalLength, and the range is reset to 0 so the new task begins at the start of the
        // file.
        PlayTask playTask = tasks.remove(request.fileId);
        if (playTask != null) {
            playTask.startTask();
            PlayCacheTask task = playTask.startTask();
            request.url = task.getMimeType();
            request.rangeStart = 0;
            request.rangeEnd = 0;
            request.dialogId = task.getUrl();
            request.totalLength = task.getMinBuffer();
        }
        // The new task has no callback. It is stored before startAsync, unlike the player path in
        // channelRead0.
        playTask = new PlayTask(request, null);
        tasks.put(request.fileId, playTask);
        playTask.startAsync();
    }

    /**
     * 直接用数据传入的方式
     *
     * @param fileId
     * @param dialogId
     * @param fileType
     * @param aesKey
     * @param displayName
     */
    public void startTaskFromData(String fileId, String dialogId, int fileType, byte[] aesKey, String displayName) {
        // The range stays 0, and url and totalLength stay unset unless startTask finds an existing
        // task that supplies them.
        DownloadRequest request = new DownloadRequest();
        request.fileId = fileId;
        request.dialogId = dialogId;
        request.fileType = fileType;
        request.aesKey = aesKey;
        request.displayName = displayName;
        startTask(request);
    }

    public String getAlias(String fileId) {
        return aliases.get(fileId);
    }

    /**
     * 获取播放链接
     *
     * @param message
     * @param fileId
     * @return
     */
    public String getPlayUrl(DefaultImplMessage message, String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            return null;
        }
        // A failed start is only logged; the URL is still built, on whatever port findFreePort
        // returned.
        if (!ensureServerStarted()) {
            try {
                throw new Exception("server can not start!");
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
        // Overwrites any earlier message for this fileId; buildRequest reads it when the player
        // connects.
        messages.put(fileId, message);
        return buildUrl(fileId);
    }

    /**
     * 获取下载文件大小
     *
     * @param fileId
     * @return
     */
    public long getDownloadedSize(String fileId) {
        if (TextUtils.isEmpty(fileId)) return 0;
        // The player task wins; the cell task is checked only when no player task exists, and 0
        // comes back when neither exists.
        PlayTask task = tasks.get(fileId);
        if (task == null) {
            task = tasks.get(toCellKey(fileId));
        }
        if (task != null) {
            return task.getTotalLength();
        }
        return 0;
    }

    /**
     * 是否任务已经下载完了
     *
     * @param fileId
     * @return
     */
    public boolean isTaskComplete(String fileId) {
        PlayTask task = tasks.get(fileId);
        // Also true when no task exists for fileId, so an id that never started counts as
        // complete.
        return task == null || task.isInactive();
    }

    /**
     * 是否已经下载了
     *
     * @param fileId
     * @return
     */
    public boolean isDownloaded(String fileId) {
        // Reads the persisted DownloadRecord; false when no record exists.
        DownloadRecord record = DownloadRecordStore.getInstance().get(fileId);
        return record != null && record.isComplete();
    }

    public interface PlayCallback {
        void onProgress(String fileId, String alias, long progress);
    }

    /**
     * 判断该fileId的range部分在本地是否已经下载过
     *
     * @param fileId
     * @param rangeStart
     * @param rangeEnd
     * @return
     */
    public synchronized boolean isFilePartValid(String fileId, long rangeStart, long rangeEnd) {
        // The cell task is checked only when no active player task holds the file; otherwise the
        // method returns false. If the cell task cannot continue from rangeStart, it is replaced
        // by a new task that starts there and takes over the old callback, which is cleared on the
        // old task first. Fields are copied from the cache in the same mapping buildRequest uses.
        if (isTaskComplete(fileId)) {
            String cellKey = toCellKey(fileId);
            PlayTask task = tasks.get(cellKey);
            if (task != null) {
                if (task.isNotContinuous(rangeStart)) {
                    PlayCallback callback = task.callback;
                    task.callback = null;
                    PlayCacheTask cache = task.startTask();
                    DownloadRequest request = new DownloadRequest();
                    request.fileId = cache.fileId;
                    String url = cache.url;
                    request.msgServerId = cache.length;
                    request.rangeStart = rangeStart;
                    request.aesKey = cache.key;
                    request.displayName = cache.title;
                    request.fileType = cache.type;
                    request.url = cache.mimeType;
                    request.dialogId = url;
                    request.totalLength = cache.minBuffer;
                    task = new PlayTask(request, callback);
                    tasks.put(cellKey, task);
                }
                return task.checkPartValid(rangeStart, rangeEnd);
            } else {
                LogUtils.debug(LOG_TAG + "--", "isFilePartValid: task=null " );
            }
        }
        return false;
    }

    public void notifyTranslate(PlayCacheTask taks, long position) {
        // Reports the cache's minBuffer, its getDownloaded() value and the playback position to
        // FileTranslateHelper.
        FileTranslateHelper.notifyFileProgress(taks.fileId, taks.minBuffer, taks.getDownloaded(), position);
    }

    /**
     * Only video attachments with a non-empty server id register a cell task, which starts at
     * offset 0 and replaces any existing cell task for the file. The old cache supplies url and
     * totalLength; if url is still empty, the alias is used. Synchronized with isFilePartValid so
     * both never swap the same cell entry at once.
     */
    public synchronized void registerCellVideoPlay(DefaultImplMessage message, PlayCallback callback) {
        DownloadRequest request = new DownloadRequest();
        PlayTask task;
        if (message != null && message.getAttachment() != null && message.getAttachment() instanceof VideoAttachment) {
            VideoAttachment videoAttachment = (VideoAttachment) message.getAttachment();
            request.fileId = videoAttachment.getServerId();
            if (TextUtils.isEmpty(request.fileId)) {
                return;
            }
            request.dialogId = message.getDialogId();
            request.msgServerId = message.getMsgServerId();
            request.displayName = videoAttachment.getDisplayName();
            request.rangeStart = 0;
            request.aesKey = TextUtils.isEmpty(videoAttachment.getAeskey()) ? null : Base64.decode(videoAttachment.getAeskey(), Base64.NO_WRAP);
            request.fileType = 2;
            String cellKey = toCellKey(request.fileId);
            task = tasks.remove(cellKey);
            if (task != null) {
                PlayCacheTask cache = task.startTask();
                request.url = cache.getMimeType();
                request.totalLength = cache.getMinBuffer();
            }
            if (TextUtils.isEmpty(request.url)) {
                request.url = getAlias(request.fileId);
            }
            task = new PlayTask(request, 500L, callback);
            tasks.put(cellKey, task);
            LogUtils.debug(LOG_TAG + "--", "registerCellVideoPlay: " + request.fileId);
        }
    }

    /**
     * Removes the player task first. An existing cell task is told the offset; otherwise
     * FileTranslateHelper.startTranslate is called with 1.
     */
    public void restartCellPlay(String fileId, long progress) {
        LogUtils.debug(LOG_TAG, "restartCellPlay: " + fileId + "  " + progress);
        stopTask(fileId);
        PlayTask task = tasks.get(toCellKey(fileId));
        if (task != null) {
            task.notifyCallbackAtOffset(progress);
        } else {
            FileTranslateHelper.startTranslate(fileId, 1);
        }
    }

    public void addAlias(String fileId, String sourcePath) {
        // A later call for the same fileId replaces the earlier path.
        aliases.put(fileId, sourcePath);
    }
}
