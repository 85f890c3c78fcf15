/*
 * Downloads files over pooled Netty HTTP channels and uploads multipart files over
 * HttpURLConnection, both fed by a FileTaskSource that must be set through setTaskSource before
 * either starts. For downloads, scheduleDownload runs start10 on a cached pool; start10 reserves
 * one of ten slots, takes a task, and either reuses a pooled channel for the same host and port or
 * connects a new one. Per-transfer state (task, URI, reassembly buffer, last flush time) lives in
 * channel attributes, and every finishing path goes through onTaskFinished, which frees the slot
 * and schedules the next start10. For uploads, startUpload starts up to eight worker threads that
 * drain takeUploadTask and stream each part, optionally AES-CTR encrypted. Each part's MD5 is
 * checked against a response header, and a whole-file MD5 is handed to the task once all parts are
 * done. A proxy listener clears the channel pools and closes the channels in use, so later
 * connections are built with the new proxy settings.
 */
package com.im.common.media.file.fileupdownload;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.zenlenix.database.ProxyAddressBean;
import com.zenlenix.utils.AesUtils;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.common.network.tcp.proxy.ProxyChangeListener;
import com.im.common.network.tcp.proxy.ProxyManager;
import com.im.common.util.NetworkHelper;
import com.im.setting.dataManager.TrafficStatsManager;

import im.file.UploadMultipartFileResp;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.DefaultEventLoop;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpContent;
import io.netty.handler.codec.http.DefaultHttpRequest;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.DefaultLastHttpContent;
import io.netty.handler.codec.http.HttpContent;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMessage;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObject;
import io.netty.handler.codec.http.HttpRequestEncoder;
import io.netty.handler.codec.http.HttpResponseDecoder;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.proxy.HttpProxyHandler;
import io.netty.handler.proxy.Socks5ProxyHandler;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.EventExecutorGroup;
import io.netty.util.concurrent.Future;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import app.util.NetworkUtil;

/**
 * 用于文件下载，上传
 */

public class NettyFileManager {
    private static final String TAG = "fileManager";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile NettyFileManager instance;
    //正在下载的任务数量，超出就等待
    public static final int MAX_DOWNLOAD_TASKS = 10;
    /**
     * 读取超时时间
     */
    private static final int READ_TIMEOUT_MS = 30000;
    /**
     * 连接超时
     */
    private static final int CONNECT_TIMEOUT_MS = 30000;
    /**
     * 下载无数据时间
     */
    private static final int IDLE_TIMEOUT_MS = 60000;

    /**
     * Attribute keys carry per-channel transfer state. bindChannel sets them and clearAttributes
     * wipes them, so a pooled channel never keeps a previous task.
     */
    private static final AttributeKey<URI> URI_KEY = AttributeKey.newInstance("KEY_URI");
    private static final AttributeKey<FileTransfer> FILE_KEY = AttributeKey.newInstance("KEY_FILE");
    /**
     * Reassembly buffer for response bodies, allocated at maxBufferSize for new channels and kept
     * when a channel is returned to the pool.
     */
    private static final AttributeKey<ByteBuffer> BUFFER_KEY = AttributeKey.newInstance("KEY_BUFFER");
    /**
     * Elapsed-realtime of the last flush to the task; 0 means no flush yet, and the one-second
     * stall check skips that case.
     */
    private static final AttributeKey<Long> UPDATE_TIME_KEY = AttributeKey.newInstance("KEY_UPDATE_TIME");
    /**
     * Single-method hook that scheduleDownload submits to starterExecutor; each run tries to start
     * one download.
     */
    private interface TaskStarter {
        void start10();
    }

    /**
     * 用于Http 请求执行器
     */
    private NioEventLoopGroup eventLoopGroup;
    /**
     * Template bootstrap; start10 clones it per connection so the URI attribute set on a clone
     * does not leak into later connections.
     */
    private Bootstrap bootstrap;
    /**
     * Null until setTaskSource is called; start10 and startUpload both dereference it.
     */
    private FileTaskSource taskSource;
    //上传任务 执行器
    private final String executorName = "nettyUtil_upload";
    // ==== UPLOAD ====
    private final int bufferSize = 32 * 1024;
    /**
     * 64 KiB, used as the initial download buffer size and as the upper bound returned by
     * nextPowerOfTwo.
     */
    private final int maxBufferSize = 2 * 32 * 1024;
    /**
     * Incremented only inside start10 under a lock on itself, so the check against
     * MAX_DOWNLOAD_TASKS and the increment are atomic; decremented by onTaskFinished or when no
     * task is available.
     */
    private final AtomicInteger downloadingCount = new AtomicInteger(); // 已经在开始任务缓存里的数量
    //管道 缓存,降低连接建立延时
    private final ConcurrentHashMap<String, LinkedBlockingQueue<Channel>> channelPools = new ConcurrentHashMap<>(8);
    //当前正在传输文件的管道
    private final ConcurrentHashMap<String, Channel> channelsByFileId = new ConcurrentHashMap<>(MAX_DOWNLOAD_TASKS);
    //下载失败的文件Id
    private final HashSet<String> failedFileIds = new HashSet<>(MAX_DOWNLOAD_TASKS);
    //用于接收，处理下载文件
    private final EventExecutorGroup handlerGroup = new DefaultEventLoop();
    //上传任务的正在执行数量
    private final AtomicInteger uploadingCount = new AtomicInteger();
    /**
     * Upper bound on concurrent upload worker threads started by startUpload, enforced through
     * uploadingCount.
     */
    private static final int MAX_UPLOAD_TASKS = 8;
    //用于扫描下载任务，由download线程进行创建下载文件的http管道
    private final TaskStarter starter = new DownloadStarter();
    //start10 may sleep, so it runs off the network threads
    private final ExecutorService starterExecutor = Executors.newCachedThreadPool();

    /**
     * Builds the Netty client, preloads the upload executor with four threads under executorName,
     * and registers for proxy changes.
     */
    private NettyFileManager() {
        //下载任务 执行器
        initBootstrap();
        //启动上传任务的执行器
        ExecutorsManager.preloadExecutor(executorName, 4);

        // Proxy handlers are added only when a channel is first initialized, so after a proxy
        // change the pooled channels are dropped and transferring channels are closed.
        ProxyManager.INSTANCE.addListener(new ProxyChangeListener(){

            /**
             * 新代理设置
             *
             * @param selectedProxy 更新后的最新代理
             */
            @Override
            public void onProxySet(@Nullable ProxyAddressBean selectedProxy) {
               try{
                   //下载管道关闭
                   channelPools.clear();
                   // Copies the values first because closeChannel removes entries from
                   // channelsByFileId while the loop runs.
                   List<Channel> channels = new ArrayList<>(channelsByFileId.values()) ;
                   for (Channel channel : channels){
                       closeChannel(channel);
                   }

               }catch (Exception e){
                   LogUtils.error(TAG,"onProxyChange: "+e.getMessage());
               }
            }

            /**
             * 原代理删除
             *
             * @param selectedProxy 被删除的原代理
             */
            @Override
            public void onProxyCleared(@Nullable ProxyAddressBean selectedProxy) {

            }
        });
    }

    /**
     * Unmaps the channel from its file id, clears task attributes but keeps the buffer, and pools
     * it under its remote host and port. If the pool is full (add throws on a full bounded queue)
     * or the address cast fails, the channel is closed instead.
     */
    private synchronized void returnChannel(Channel channel) {
        removeChannelMapping(channel);
        if (channel != null && channel.isActive()) {
            clearAttributes(channel, false);
            try {
                LinkedBlockingQueue<Channel> pool = getChannelPool(((InetSocketAddress) channel.remoteAddress()).getHostName(), ((InetSocketAddress) channel.remoteAddress()).getPort());
                pool.add(channel);
            } catch (Exception e) {
                try {
                    channel.close();
                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * 消费取消标记
     *
     * @return true：已取消，false：未取消，可继续执行
     */
    private boolean consumeCancel(FileTransfer task) {
        // The paused flag doubles as a cancel request; clearing it here means one pause cancels
        // exactly one attempt, and a later restart of the same task is not treated as cancelled.
        if (task.isPaused()) {
            task.setPaused(false);
            return true;
        }
        return false;
    }

    /**
     * Pass false to keep the reassembly buffer when the channel goes back to the pool for reuse.
     */
    private void clearAttributes(Channel channel, boolean clearBuffer) {
        if (channel != null) {
            channel.attr(FILE_KEY).set(null);
            channel.attr(URI_KEY).set(null);
            channel.attr(UPDATE_TIME_KEY).set(null);
            if (clearBuffer)
                channel.attr(BUFFER_KEY).set(null);
        }
    }

    private void closeChannel(Channel channel) {
        finishChannel(channel, false);
    }

    /**
     * Removes the channel from the pool and the file-id map before closing it, so no start10 can
     * pick it up. The task is read before the attributes are cleared because clearAttributes nulls
     * it. The slot is released only when a task was bound; the later channelInactive call finds no
     * task and does not decrement a second time. A failure callback is sent only for multipart
     * tasks, and only when neither a user cancel nor a pending pause explains the close.
     */
    private void finishChannel(Channel channel, boolean cancelByUser) {
        if (channel == null)
            return;
        LogUtils.debug(TAG, "finishChannel: " + channel);

        removeChannelFromCache(channel);
        removeChannelMapping(channel);
        FileTransfer task = channel.attr(FILE_KEY).get();
        clearAttributes(channel, true);
        if (channel.isActive())
            channel.close();

        if (task == null)
            return;
        if (!cancelByUser && !consumeCancel(task)) {
            if (task.isMultipart()) {
                task.reset();
                task.onUploaded(task.getFileId(), false);
            }
        }
        onTaskFinished();
    }

    private LinkedBlockingQueue<Channel> getChannelPool(String host, int port) {
        // Key is host and port concatenated, e.g. host "files.example" and port 443 give
        // "files.example443"; callers that touch pools are synchronized on this instance, so the
        // get-then-put is not raced among them.
        String key = (host + port).intern();
        LinkedBlockingQueue<Channel> pool = channelPools.get(key);
        if (pool == null) {
            pool = new LinkedBlockingQueue<>(MAX_DOWNLOAD_TASKS);
            channelPools.put(key, pool);
        }

        return pool;
    }

    /**
     * Drops inactive or non-writable channels from the pool, without closing them, until a usable
     * one is found or the pool is empty (returns null).
     */
    private synchronized Channel pollChannel(String host, int port) {
        LinkedBlockingQueue<Channel> pool = getChannelPool(host, port);
        do {
            Channel channel = pool.poll();
            if (channel == null) {
                return null;
            } else if (channel.isActive() && channel.isWritable()) {
                return channel;
            }
        } while (true);
    }

    public static NettyFileManager getInstance() {
        if (instance == null) {
            synchronized (NettyFileManager.class) {
                if (instance == null)
                    instance = new NettyFileManager();
            }
        }
        return instance;
    }

    /**
     * Only http and https are accepted; any other scheme throws, which start10 catches and reports
     * as a failed task.
     */
    private int getDefaultPort(URI uri) throws Exception {
        if (uri.getScheme().equalsIgnoreCase("http")) {
            return 80;
        } else if (uri.getScheme().equalsIgnoreCase("https")) {
            return 443;
        } else {
            throw new Exception("invalid url,must be http/https ! ");
        }
    }

    /**
     * Two NIO threads serve all download connections; response handling is moved to handlerGroup
     * in the pipeline.
     */
    private void initBootstrap() {
        // This two-thread group runs the connections.
        eventLoopGroup = new NioEventLoopGroup(2);
        bootstrap = new Bootstrap();
        // TCP_NODELAY false keeps Nagle's algorithm on for these connections.
        bootstrap.option(ChannelOption.TCP_NODELAY, Boolean.FALSE);
        bootstrap.option(ChannelOption.SO_KEEPALIVE, Boolean.TRUE);
        bootstrap.option(ChannelOption.AUTO_READ, Boolean.TRUE);
        bootstrap.option(ChannelOption.SO_TIMEOUT, 60 * 1000);
        bootstrap.option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT);
        bootstrap.group(eventLoopGroup).channel(NioSocketChannel.class);
        bootstrap.handler(new PipelineInitializer());
    }

    /**
     * Runs once per new channel. Proxy handlers go first in the pipeline so they see raw bytes
     * ahead of TLS; the response handler runs on handlerGroup, a single-thread DefaultEventLoop,
     * so task writes do not block the NIO threads.
     */
    private class PipelineInitializer extends ChannelInitializer<SocketChannel> {
        @Override
        protected void initChannel(SocketChannel ch) throws Exception {
            ChannelPipeline p = ch.pipeline();
            // Channels for https URLs get a TLS handler, with a context built per channel.
            URI uri = ch.attr(URI_KEY).get();
            // A missing URI also gets a TLS handler; start10 always sets the URI attribute on the
            // cloned bootstrap before connecting.
            if (uri == null || "https".equalsIgnoreCase(uri.getScheme()))
                p.addLast("tsl", SslContextBuilder.forClient().build().newHandler(ch.alloc()));
            ProxyManager proxyManager = ProxyManager.INSTANCE;
            if(proxyManager.isProxySwitchOn()){
                ProxyAddressBean proxy = proxyManager.getSelectedProxy();
                if (proxy!=null) {
                    // Proxy credentials come straight from the selected proxy entry; the username
                    // and password may be whatever the bean holds.
                    InetSocketAddress address = new InetSocketAddress(proxy.getProxyIp(), proxy.getProxyPort());
                    // 类型0为socks5代理
                    if(proxy.getType() == 0){
                        Socks5ProxyHandler proxyHandler = new Socks5ProxyHandler(address,
                                proxy.getUsername(), proxy.getPassword());
                        p.addFirst(proxyHandler);
                    }else {
                        HttpProxyHandler httpProxyHandler = new HttpProxyHandler(address,
                                proxy.getUsername(), proxy.getPassword());
                        p.addFirst(httpProxyHandler);
                    }
                }
            }
            p.addLast("decoder", new HttpResponseDecoder());
            p.addLast("encoder", new HttpRequestEncoder());
            // No inbound data for 60 s raises a timeout exception, which reaches exceptionCaught
            // and closes the channel.
            p.addLast("readTimeOut", new ReadTimeoutHandler(IDLE_TIMEOUT_MS, TimeUnit.MILLISECONDS));
            p.addLast(handlerGroup, new ResponseHandler());
        }
    }

    /**
     * Handles every inbound HTTP object for a bound download: headers go to onResponseHeaders, and
     * body chunks are batched in the channel buffer before being written to the task.
     */
    private class ResponseHandler extends SimpleChannelInboundHandler<HttpObject> {

        ResponseHandler() {
            // With auto-release on, each ByteBuf is released after channelRead0 returns, so body
            // bytes must be copied out during the call, which getBytes does.
            super(true);
        }

        @Override
        public boolean acceptInboundMessage(Object msg) throws Exception {
            // Accepts every message; the HttpResponseDecoder upstream emits HttpObject instances.
            return true;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, HttpObject msg) {
            // A missing task or a pause closes the channel; finishChannel then consumes the pause
            // through consumeCancel, so no failure callback is sent.
            FileTransfer task = ctx.channel().attr(FILE_KEY).get();
            if (task == null || task.isPaused()) {
                if (task != null)
                    removeFailedFileId(task.getFileId());
                closeChannel(ctx.channel());
                return;
            }

            if (msg instanceof DefaultHttpResponse) {
                DefaultHttpResponse response = (DefaultHttpResponse) msg;
                int code = response.status().code();
                LogUtils.debug(TAG, "channelRead0: statusCode:" + code);
                // Flattens the headers into a name-to-values map so repeated headers such as
                // several Set-Cookie lines keep all their values.
                Map<String, List<String>> headers = new HashMap<>();
                List<Map.Entry<String, String>> entries = response.headers().entries();
                for (Map.Entry<String, String> entry : entries) {
                    List<String> list = headers.get(entry.getKey());
                    if (list == null)
                        list = new ArrayList<>();
                    list.add(entry.getValue());
                    headers.put(entry.getKey(), list);
                }
                // A false return from onResponseHeaders means the task rejected the response, e.g.
                // an unexpected status code, and the transfer is dropped.
                if (!task.onResponseHeaders(code, headers)) {
                    removeFailedFileId(task.getFileId());
                    closeChannel(ctx.channel());
                }
            } else if (msg instanceof HttpContent) {
                boolean isLastPacket = msg instanceof LastHttpContent;
                HttpContent content = (HttpContent) msg;
                ByteBuf buf = content.content();
                if (buf.hasArray()) {
                    ByteBuffer buffer = ctx.channel().attr(BUFFER_KEY).get();
                    int packetSize = buf.readableBytes();
                    // Grows the buffer to the next power of two of the packet size, capped at
                    // maxBufferSize, and carries existing data over.
                    if (buffer.capacity() < packetSize) {
                        // 扩容
                        ByteBuffer temp = ByteBuffer.allocate(nextPowerOfTwo(packetSize));
                        temp.put(buffer);
                        buffer = temp;
                        ctx.channel().attr(BUFFER_KEY).set(buffer);
                    }
                    // Flushes before appending when the packet would not fit, e.g. capacity 65536,
                    // position 60000 and packet 8192 leave 5536 free, so the 60000 buffered bytes
                    // are written first.
                    boolean isBufferFull = (buffer.capacity() - buffer.position()) < packetSize;
                    if (isBufferFull && buffer.position() > 0) {
                        // A false return from writeData is handled like a user cancel: the slot is
                        // freed without the multipart failure callback.
                        if (!task.writeData(buffer.array(), 0, buffer.position())) {
                            finishChannel(ctx.channel(), true);
                            return;
                        }
                        buffer.clear();

                        // Stall check between flushes: if more than 1000 ms passed and this is not
                        // the last packet, the first stall for a file id closes the channel, and
                        // markFileFailed returns false afterwards so a second stall is tolerated.
                        long updateTime = ctx.channel().attr(UPDATE_TIME_KEY).get();
                        long currentTime = SystemClock.elapsedRealtime();
                        if (!isLastPacket && updateTime != 0 && (currentTime - updateTime) > 1000) {
                            // 不是最后一个包，且距离上一次写数据已经超过1s，首次出现时关闭管道
                            if (markFileFailed(task.getFileId())) {
                                closeChannel(ctx.channel());
                                return;
                            }
                        }
                        ctx.channel().attr(UPDATE_TIME_KEY).set(currentTime);
                    }
                    // Copies without moving the reader index, which is acceptable because the
                    // ByteBuf is released after this call anyway.
                    buf.getBytes(buf.readerIndex(), buffer.array(), buffer.position(), packetSize);
                    buffer.position(buffer.position() + packetSize);
                    if (!isLastPacket)
                        return;

                    // Writes whatever remains buffered before reporting completion, so the final
                    // partial batch is not lost.
                    if (buffer.position() > 0) {
                        if (!task.writeData(buffer.array(), 0, buffer.position())) {
                            finishChannel(ctx.channel(), true);
                            return;
                        }
                        buffer.clear();
                    }

                    task.onFinish();
                    // The channel is pooled before onTaskFinished schedules the next start10, so
                    // that run can reuse this keep-alive connection.
                    ctx.channel().writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT);
                    returnChannel(ctx.channel());
                    onTaskFinished();
                    removeFailedFileId(task.getFileId());
                }
            } else {
                LogUtils.debug(TAG, "channelRead: else " + task.getFileId() + "--" + msg.getClass().getName());

                onTaskFinished();
                removeFailedFileId(task.getFileId());
            }
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            LogUtils.debug(TAG, "channelActive: ");
            sendDownloadRequest(ctx.channel());
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            LogUtils.debug(TAG, "channelInactive: ");
            closeChannel(ctx.channel());
        }

        @Override
        public void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
            super.channelReadComplete(ctx);
        }

        @Override
        public void channelWritabilityChanged(ChannelHandlerContext ctx) throws Exception {
            super.channelWritabilityChanged(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            super.exceptionCaught(ctx, cause);
            closeChannel(ctx.channel());
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            super.userEventTriggered(ctx, evt);
        }
    }

    /**
     * Listener result for the GET write; on failure a connect failure is reported only when the
     * device has network, and closing the channel frees the slot.
     */
    private void onRequestWritten(final FileTransfer task, Channel channel, Future future) throws Exception {
        if (!future.isSuccess()) {
            LogUtils.error(TAG, "startDownloadImp:writeAndFlush error: " + task.getFileId() + "--" + future.cause().getMessage());
            if (NetworkUtils.isAvailable())
                NetworkHelper.getInstance().reportConnectFailure(false);
            closeChannel(channel);
        } else {
            LogUtils.debug(TAG, "startDownloadImp:writeAndFlush success: " + task.getFileId());
        }
    }

    /**
     * Each finished download frees one slot and triggers one new start10, which is how the task
     * queue keeps draining after the first schedule.
     */
    private void onTaskFinished() {
        synchronized (downloadingCount) {
            downloadingCount.decrementAndGet();
        }
        scheduleDownload();
    }

    /**
     * The close helpers ignore null and swallow IOException, so they can be called repeatedly on
     * the same stream during cleanup.
     */
    private void closeInputStream(InputStream stream) {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {

        }
    }

    private void closeOutputStream(OutputStream stream) {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {

        }
    }

    private void closeRandomAccessFile(RandomAccessFile file) {
        try {
            if (file != null)
                file.close();
        } catch (IOException e) {

        }
    }

    /**
     * Both methods return null when nothing is pending; callers treat null as the signal to stop.
     */
    public interface FileTaskSource {
        FileTransfer takeUploadTask();
        FileTransfer takeDownloadTask();
    }

    /**
     * Linear scan over the in-flight map; the two-argument remove only deletes the entry if it
     * still maps to this channel.
     */
    private void removeChannelMapping(Channel channel) {
        if (channel == null)
            return;
        for (Map.Entry entry : channelsByFileId.entrySet()) {
            if (entry.getValue() == channel) {
                channelsByFileId.remove(entry.getKey(), entry.getValue());
                break;
            }
        }
    }

    /**
     * Removes the channel from its host-and-port pool; channels with no remote address or an empty
     * host name are skipped.
     */
    private synchronized void removeChannelFromCache(Channel channel) {
        if (channel == null) {
            return;
        }
        try {
            InetSocketAddress address = ((InetSocketAddress) channel.remoteAddress());
            if (address == null)
                return;
            String host = address.getHostName();
            int port = address.getPort();
            if (TextUtils.isEmpty(host)) {
                return;
            }
            LinkedBlockingQueue<Channel> pool = getChannelPool(host, port);
            pool.remove(channel);
        } catch (Exception e) {
            LogUtils.error(TAG,"NettyUtil->removeChannelFromCache: "+e.getMessage());
        }
    }

    private void removeFailedFileId(String fileId) {
        synchronized (failedFileIds) {
            failedFileIds.remove(fileId);
        }
    }

    /**
     * Smears the highest set bit of number-1 into all lower bits, then adds one. E.g. 20000 gives
     * 19999, smeared to 32767, so the result is 32768; 70000 smears to 131071, which is capped at
     * 65536; 0 gives n = -1 and a result of 1.
     */
    private int nextPowerOfTwo(int number) {
        int n = number - 1;
        n |= n >>> 1;
        n |= n >>> 2;
        n |= n >>> 4;
        n |= n >>> 8;
        n |= n >>> 16;
        return (n < 0) ? 1 : (n >= maxBufferSize) ? maxBufferSize : n + 1;
    }

    /**
     * Returns true only the first time a file id is marked, so the stall check closes a channel at
     * most once per id until removeFailedFileId clears it.
     */
    private boolean markFileFailed(String fileId) {
        synchronized (failedFileIds) {
            boolean success = !failedFileIds.contains(fileId);
            if (success)
                failedFileIds.add(fileId);
            return success;
        }
    }

    /**
     * Builds and sends a ranged GET for the task bound to the channel. A missing task or URI, or a
     * consumed cancel, returns the channel to the pool and frees the slot.
     */
    private void sendDownloadRequest(Channel channel) {
        FileTransfer task = channel.attr(FILE_KEY).get();
        URI uri = channel.attr(URI_KEY).get();
        if (task == null || uri == null || consumeCancel(task)) {
            returnChannel(channel);
            onTaskFinished();
            return;
        }
        task.setPaused(false);
        Pair<Long, Long> range = task.getProgressRange();

        // Uses the raw path and query so percent-encoding in the URL is sent unchanged.
        StringBuilder path = new StringBuilder(uri.getRawPath());
        if (!TextUtils.isEmpty(uri.getRawQuery()))
            path.append("?").append(uri.getRawQuery());
        HttpMessage request = new DefaultHttpRequest(HttpVersion.HTTP_1_1, HttpMethod.GET, path.toString());
        HttpHeaders headers = request.headers();
        // Host carries only the host name, without a non-default port.
        headers.set(HttpHeaderNames.HOST, uri.getHost());
        headers.set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
        headers.set(HttpHeaderNames.ACCEPT, HttpHeaderValues.APPLICATION_OCTET_STREAM);
        // An end of 0 leaves the range open, e.g. range (1024, 0) gives "bytes=1024-" and (0,
        // 4095) gives "bytes=0-4095".
        headers.set(HttpHeaderNames.RANGE, HttpHeaderValues.BYTES + "=" + range.first + "-" + (range.second == 0 ? "" : range.second));

        // A reused channel that became inactive or unwritable is closed, which also frees the slot
        // because the task is already bound.
        if (channel.isActive() && channel.isWritable())
            channel.writeAndFlush(request).addListener(future -> {
                onRequestWritten(task, channel, future);
            });
        else
            closeChannel(channel);
    }

    /**
     * Runs one download start per call: it reserves a slot, takes a task, waits for network if
     * needed, then binds the task to a pooled or new channel.
     */
    private class DownloadStarter implements TaskStarter {

        /**
         * Binding happens before the request is sent so the response handler and finishChannel can
         * find the task; newBuffer is true only for fresh channels.
         */
        private void bindChannel(Channel channel, FileTransfer task, URI uri, boolean newBuffer) {
            channel.attr(FILE_KEY).set(task);
            channel.attr(URI_KEY).set(uri);
            channel.attr(UPDATE_TIME_KEY).set(0L);
            if (newBuffer)
                channel.attr(BUFFER_KEY).set(ByteBuffer.allocate(maxBufferSize));
            channelsByFileId.put(task.getFileId(), channel);
        }

        // Called when the channel is created
        private void onConnected(Channel channel, Future future) throws Exception {
            if (!future.isSuccess()) {
                LogUtils.debug(TAG, "connect: connect error " + future.cause().getMessage());
                closeChannel(channel);
                if (NetworkUtils.isAvailable())
                    NetworkHelper.getInstance().reportConnectFailure(false);
            } else {
                LogUtils.debug(TAG, "startDownloadImp: connect success");
            }
        }

        @Override
        public void start10() {
            // Check and increment happen under one lock so concurrent start10 runs cannot exceed
            // MAX_DOWNLOAD_TASKS.
            synchronized (downloadingCount) {
                if (downloadingCount.get() >= MAX_DOWNLOAD_TASKS) {
                    LogUtils.debug(TAG, "startDownloadImp: downloading tasks count is max: " + downloadingCount.get());
                    return;
                }
                downloadingCount.incrementAndGet();
            }

            // With no task available, the reservation is undone without scheduling again, so the
            // chain of start10 calls stops here.
            FileTransfer task = taskSource.takeDownloadTask();
            if (task == null) {
                synchronized (downloadingCount) {
                    downloadingCount.decrementAndGet();
                }
                return;
            }
            // Without network, non-multipart tasks fail at once with code 15, while multipart
            // tasks poll every 10 s, reporting code 15 each pass if resumable, until network
            // returns or the task is paused.
            while (!NetworkUtils.isAvailable()) {// 有网络才执行下载，否则需要等待
                if (consumeCancel(task)) {
                    onTaskFinished();
                    return;
                } else if (!task.isMultipart()) {
                    task.onError(task.getFileId(), 15);
                    onTaskFinished();
                    return;
                } else {
                    if (task.isResumable()) {
                        task.onError(task.getFileId(), 15);
                    }
                    LogUtils.debug(TAG, "waiting for net!" + Thread.currentThread().getName());
                    try {
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            if (consumeCancel(task)) {
                onTaskFinished();
                return;
            }
            if (!task.isCancelled()) {
                onTaskFinished();
                return;
            }
            // Tasks already marked started wait 5 s on this starter thread before connecting.
            if (task.isStarted()) {
                try {
                    Thread.sleep(5 * 1000);
                } catch (InterruptedException ignored) {
                }
            }

            try {
                // The URL passes through resolveUrl before parsing; the port falls back to 80 or
                // 443 by scheme.
                URI uri = new URI(NetworkHelper.getInstance().resolveUrl(task.getUrl()));
                int port = uri.getPort() > 0 ? uri.getPort() : getDefaultPort(uri);
                Channel channel = pollChannel(uri.getHost(), port);

                if (channel == null) { // 没有可复用的管道，新建连接
                    // Start the connection attempt.
                    LogUtils.debug(TAG, "netty startDownloadImp:  start connect ");

                    // The URI is set on the cloned bootstrap so initChannel can choose TLS, and
                    // the task is bound before the connect completes so channelActive finds it.
                    ChannelFuture future = bootstrap.clone().attr(URI_KEY, uri).connect(uri.getHost(), port);
                    final Channel newChannel = future.channel();
                    bindChannel(newChannel, task, uri, true);
                    future.addListener(f -> onConnected(newChannel, f));
                } else { // 有就直接拿过来用
                    bindChannel(channel, task, uri, false);
                    sendDownloadRequest(channel);
                }
            } catch (Exception e) {
                // Any failure here (bad URI, unsupported scheme, bootstrap error) reports the task
                // as failed and frees the slot.
                task.setPaused(false);
                task.onUploaded(task.getFileId(), false);
                onTaskFinished();
            }
        }
    }

    /**
     * Removes the mapping first, then finishes the channel as a user cancel, so no failure
     * callback is sent; an unknown id yields a null channel and nothing happens.
     */
    void cancelFile(String fileId) {
        if (TextUtils.isEmpty(fileId))
            return;
        Channel channel = channelsByFileId.remove(fileId);
        finishChannel(channel, true);
    }

    void setTaskSource(FileTaskSource taskSource) {
        this.taskSource = taskSource;
    }

    /**
     * This runs start10 on the starter executor, and each call starts at most one download.
     */
    void scheduleDownload() {
        starterExecutor.execute(starter::start10);
    }

    /**
     * 扫描上传任务的 执行器
     */
    void startUpload() {
        // Reserves one of MAX_UPLOAD_TASKS worker slots; when all are taken, the running workers
        // pick up queued tasks anyway.
        synchronized (uploadingCount) {
            if (uploadingCount.get() >= MAX_UPLOAD_TASKS) {
                return;
            }
            uploadingCount.incrementAndGet();
        }

        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // Each worker drains the task source; continue uploadFile abandons the current
                // task and takes the next, skipping the final whole-file digest.
                uploadFile:
                while (true) {
                    FileTransfer task = NettyFileManager.this.taskSource.takeUploadTask();
                    if (task == null) {
                        synchronized (uploadingCount) {
                            uploadingCount.decrementAndGet();
                        }
                        return;
                    }

                    // Tasks without part URLs, file name or a readable file are reported with
                    // error codes and skipped; the missing-parts error is not reported for paused
                    // tasks.
                    if (task.getPartUrls() == null) {
                        if (!task.isPaused())
                            task.onError(task.getLocalPath(), 10);
                        continue;
                    }
                    if (TextUtils.isEmpty(task.getFileName2())) {
                        task.onError(task.getLocalPath(), 8);
                        continue;
                    }
                    File file = new File(task.getFileName2());
                    if (!file.exists() || !file.isFile()) {
                        task.onError(task.getLocalPath(), 8);
                        continue;
                    }
                    // Plain and encrypted buffers are allocated per task; bufferEnc receives the
                    // cipher output so the plaintext buffer can still be hashed.
                    byte[] buffer = new byte[bufferSize];
                    byte[] bufferEnc = new byte[bufferSize];
                    List<UploadMultipartFileResp.PartUrl> partUrls = new ArrayList<>(task.getPartUrls());
                    InputStream inputStream;
                    OutputStream outputStream;
                    RandomAccessFile fis;
                    // Cipher and whole-file digest persist across the parts of one task and are
                    // rebuilt only after a restart sets them back to null.
                    Cipher cipher = null;
                    MessageDigest digestAll = null;
                    for (int i = 0; i < partUrls.size(); i++) {
                        inputStream = null;
                        outputStream = null;
                        fis = null;
                        // Without network, non-multipart and paused tasks are abandoned, while
                        // multipart tasks wait in 5 s steps.
                        while (!NetworkUtils.isAvailable()) {
                            if (!task.isMultipart()) {
                                task.onError(task.getLocalPath(), 15);
                                continue uploadFile;
                            } else if (task.isPaused()) {
                                continue uploadFile;
                            } else {
                                if (task.isResumable()) {
                                    task.onError(task.getLocalPath(), 15);
                                }
                                LogUtils.debug(TAG, "waiting for net!" + task.getLocalPath());
                                try {
                                    Thread.sleep(5 * 1000);
                                } catch (InterruptedException ignored) {
                                }
                            }
                        }
                        // Tasks already marked started wait 5 s before each part.
                        if (task.isStarted()) {
                            try {
                                Thread.sleep(5 * 1000);
                            } catch (InterruptedException ignored) {
                            }
                        }
                        UploadMultipartFileResp.PartUrl url = partUrls.get(i);
                        HttpURLConnection connection = null;
                        MessageDigest messageDigest = null;
                        try {
                            long offset = url.getPos();
                            task.setOffset(offset);

                            long size = url.getSize();// 需要上传的切片大小
                            // 检查文件存在性
                            try {
                                fis = new RandomAccessFile(task.getFileName2(), "r");
                            } catch (Exception openError) {
                                if (!task.isPaused()) {
                                    task.onError(task.getLocalPath(), 2);
                                }
                                continue uploadFile;
                            }
                            // The local file must hold the whole part, i.e. at least offset + size
                            // bytes, or the task fails with code 9.
                            if (fis.length() < (offset + size)) {//本地数据不足，异常处理
                                inputStream = null;
                                if (!task.isPaused()) {
                                    task.onError(task.getLocalPath(), 9);
                                }
                                closeRandomAccessFile(fis);
                                closeOutputStream(outputStream);
                                closeInputStream(inputStream);
                                continue uploadFile;
                            }


                            // 仅初始化一次
                            byte[] key = task.getKey2();
                            // The keystream is advanced by feeding offset bytes through the
                            // cipher, so the first encrypted byte matches the file position. E.g.
                            // offset 70000 with a 32768-byte buffer gives two full updates plus
                            // 4464 bytes.
                            if (key != null && cipher == null) {
                                try {
                                    cipher = AesUtils.getCtrEncryptCipher(key);
                                    // 加密要跳过已经上传的offset
                                    if (offset > 0) {
                                        int count = 0;
                                        while (count < (offset / bufferSize)) {
                                            cipher.update(buffer);
                                            count++;
                                        }
                                        cipher.update(buffer, 0, (int) (offset % bufferSize));
                                    }
                                } catch (Throwable keyError) {
                                    LogUtils.debug(TAG, "netty startUpload: key error");
                                    task.onError(task.getLocalPath(), 12);
                                    closeRandomAccessFile(fis);
                                    closeOutputStream(outputStream);
                                    closeInputStream(inputStream);
                                    continue uploadFile;
                                }
                            }
                            // 仅初始化一次
                            if (digestAll == null) {
                                // The whole-file MD5 must cover the bytes before offset too, so
                                // those bytes are read from the start of the freshly opened file.
                                // E.g. offset 40000 hashes one full 32768-byte read and then 7232
                                // bytes of the next read.
                                digestAll = MessageDigest.getInstance("MD5");
                                if (offset > 0) {
                                    // 分块位移要与digestAll位移匹配
                                    long digestAllLen = offset;
                                    while (true) {
                                        int readLen = fis.read(buffer);
                                        // 读到文件末尾
                                        if (readLen == -1)
                                            break;

                                        if (digestAllLen >= readLen) {
                                            digestAll.update(buffer, 0, readLen);
                                            digestAllLen -= readLen;
                                        } else {
                                            digestAll.update(buffer, 0, (int) digestAllLen);
                                            digestAllLen = 0;
                                        }

                                        if (digestAllLen == 0)
                                            break;
                                    }
                                }
                            }

                            inputStream = null;
                            URL networkUrl = new URL(NetworkHelper.getInstance().resolveUrl(url.getUrl()));
                            connection = (HttpURLConnection) ProxyUrlConnector.openConnection(networkUrl);
                            connection.setRequestMethod(task.getMethod());
                            // Chunked streaming sends the body in bufferSize chunks instead of
                            // buffering the whole part in memory.
                            connection.setChunkedStreamingMode(bufferSize);
                            connection.setDoOutput(true); // 设置是否输出
                            connection.setDoInput(true); // 设置是是否读入

                            Map<String, String> headers = url.getHeadersMap();
                            if (headers != null && headers.size() > 0) {
                                for (Map.Entry<String, String> entry : headers.entrySet()) {
                                    connection.addRequestProperty(entry.getKey(), entry.getValue());
                                }
                            }

                            connection.setReadTimeout(READ_TIMEOUT_MS);
                            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                            // 建立TCP连接
                            connection.connect();
                            outputStream = connection.getOutputStream();
                            // Seeking is needed because the digest pre-read may have moved the
                            // file position.
                            fis.seek(offset);// seek offset
                            messageDigest = MessageDigest.getInstance("MD5");

                            int length;
                            int bufferLen;
                            do {
                                //读buffer文件，可能读取失败
                                bufferLen = (int) Math.min(bufferSize, size);

                                if (file.exists() && file.isFile()) {
                                    // Pause is checked before every chunk, so a paused upload
                                    // stops within one buffer.
                                    if (task.isPaused()) {
                                        LogUtils.debug(TAG, "startUpload: stop and break error--" + task.getLocalPath());
                                        continue uploadFile;
                                    }
                                    length = fis.read(buffer, 0, bufferLen);

                                    //文件大小不足，进行异常处理
                                    if (length == -1) {
                                        if (bufferLen > 0) {
                                            inputStream = null;
                                            task.onError(task.getLocalPath(), 9);
                                            closeRandomAccessFile(fis);
                                            closeOutputStream(outputStream);
                                            closeInputStream(inputStream);
                                            continue uploadFile;
                                        }
                                    } else if (length != bufferLen) {
                                        task.onError(task.getLocalPath(), 9);
                                        continue uploadFile;
                                    }
                                } else {
                                    task.onError(task.getLocalPath(), 8);
                                    continue uploadFile;
                                }
                                TrafficStatsManager.getInstance().addSentBytes(task.getTaskId(), NetworkUtil.getWifiState(), task.getRetryCount(), length);
                                // 计算全部地址md5值
                                digestAll.update(buffer, 0, length);
                                if (cipher != null) {
                                    length = cipher.update(buffer, 0, length, bufferEnc, 0);
                                    outputStream.write(bufferEnc, 0, length); // 输出
                                    messageDigest.update(bufferEnc, 0, length); // 计算分片md5
                                } else {
                                    // 未加密
                                    outputStream.write(buffer, 0, length);
                                    // 计算md5
                                    messageDigest.update(buffer, 0, length);
                                }
                                task.setPriority(length);
                                size -= length;
                                // Closing the output stream finishes the request body so
                                // getResponseCode can read the reply.
                                if (size <= 0) {
                                    outputStream.flush();
                                    outputStream.close();
                                }
                            } while (size > 0);
                            int respcode = connection.getResponseCode();

                            LogUtils.debug(TAG, "startUpload: " + task.getLocalPath() + "--" + respcode + "--" + (i + 1) + "/" + partUrls.size());
                            // On 2xx the part digest is compared with the Base64 text after the
                            // first '=' in the hash header; a missing header counts as a match.
                            if (respcode >= 200 && respcode < 300) {
                                inputStream = connection.getInputStream();
                                // 对比MD5值
                                String hashStr = connection.getHeaderField("x-goog-hash");
                                boolean success = TextUtils.isEmpty(hashStr);
                                if (!success) {
                                    hashStr = hashStr.substring(hashStr.indexOf("=") + 1);
                                    success = hashStr.equals(Base64.encodeToString(messageDigest.digest(), Base64.NO_WRAP));
                                }
                                if (success) {
                                    task.addPartUrl(url);
                                } else {
                                    // 重传，重头开始
                                    i--;
                                    cipher = null;
                                    digestAll = null;
                                    closeRandomAccessFile(fis);
                                    closeOutputStream(outputStream);
                                    closeInputStream(inputStream);
                                    continue;
                                }
                            } else {
                                // A non-2xx status fails the task with code 10 and moves on to the
                                // next task.
                                task.onError(task.getLocalPath(), 10);
                                closeRandomAccessFile(fis);
                                continue uploadFile;
                            }
                        } catch (Exception e) {
                            LogUtils.debug(TAG, "http  startUpload error: " + task.getLocalPath() + "--" + e.getMessage());
                            // Paused tasks are dropped silently, and non-multipart tasks fail with
                            // code 15.
                            if (task.isPaused()) {
                                continue uploadFile;
                            }
                            if (!task.isMultipart()) {
                                task.onError(task.getLocalPath(), 15);
                                continue uploadFile;
                            }
                            if (task.isResumable()) {
                                task.onError(task.getLocalPath(), 15);
                            }
                            if (NetworkUtils.isAvailable())
                                NetworkHelper.getInstance().reportConnectFailure(false);
                            // 重传，重头开始
                            i--;
                            task.reset();
                            cipher = null;
                            digestAll = null;
                            closeRandomAccessFile(fis);
                            closeOutputStream(outputStream);
                            closeInputStream(inputStream);
                        } finally {
                            // Always closes the part's resources; streams already closed above are
                            // closed again harmlessly because the helpers swallow IOException.
                            closeRandomAccessFile(fis);
                            closeOutputStream(outputStream);
                            closeInputStream(inputStream);
                        }
                    }

                    // Reached only after every part succeeded, when the digest has seen the whole
                    // file from byte 0.
                    if (digestAll != null) {
                        task.onDataReceived(digestAll.digest());
                    }
                }
            }
        }.setTag(executorName).setName("upload").start();
    }
}
