/*
 * Loads web pages or local HTML files on background threads and extracts a PageInfo holding the
 * title, meta keywords and description, body text and an icon URL. load() builds a Task2 with one
 * Listener per callback and passes it to enqueueTask. enqueueTask queues it in pendingTasks and
 * starts a FetchThread while fewer than maxThreads are running. Each FetchThread takes tasks until
 * the queue is empty and reads the local or cached file or downloads the page. It then decodes the
 * bytes with the charset declared in the HTML or in the response header, parses them with jsoup,
 * and reports through notifySuccess or notifyError. A listener created on a thread with a Looper
 * is called back on that thread through CallbackHandler; any other listener is called directly on
 * the worker thread, and a task is cancelled by removing all of its listeners.
 */
package com.zenlenix.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * A single shared instance owns the pending queue, the map of in-progress tasks and the worker
 * set, and every worker reads and changes these same objects.
 */
public class PageLoader {
    /**
     * Holds the running FetchThreads and caps how many run at once. It is created on the first
     * enqueueTask, and a worker removes itself once it finds pendingTasks empty.
     */
    private ArrayBlockingQueue<FetchThread> workers;
    /**
     * Changed only through setMaxThreads, and enqueueTask checks it only when a task is queued, so
     * lowering it does not stop workers that are already running.
     */
    private int maxThreads = 2;        // 最大可分配的线程
    /**
     * fetchRemote sends this on the first request and on each redirect; the icon probes in
     * isUrlReachable do not set it.
     */
    private final String userAgent = "Mozilla/5.0 (Linux; U; Android 2.3.7; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    private final String defaultCharset = "UTF-8";
    /**
     * Captures an unquoted value up to the next double quote, so content="text/html; charset=gbk"
     * yields gbk.
     */
    private final String charsetPatternText = "charset=([^\\\"]*)\\\"";
    /**
     * Captures a quoted value such as charset="gbk". It is tried first because the unquoted
     * pattern would capture an empty string at the opening quote there.
     */
    private final String quotedCharsetPatternText = "charset=\\\"([^\\\"]*)\\\"";
    /**
     * Prefix of the line that fetchRemote appends after downloaded content to carry the header
     * charset; parseHtml looks for it when the HTML declares no charset.
     */
    private final String charsetMarker = "charset-from-connection-content=";
    private final Pattern charsetPattern = Pattern.compile(charsetPatternText);
    private final Pattern quotedCharsetPattern = Pattern.compile(quotedCharsetPatternText);

    /**
     * Capacity of pendingTasks and of each task's listener queue. enqueueTask's put blocks once
     * 256 tasks are waiting, and ArrayBlockingQueue.add throws IllegalStateException for a 257th
     * listener on one task.
     */
    private final int queueCapacity = 256;
    /**
     * setMaxThreads does not check against this; with maxThreads above 32, the 33rd workers.add
     * throws, the exception is logged and no thread starts.
     */
    private final int workerQueueCapacity = 32;
    private final int bufferSize = 1024;
    /**
     * trycnt starts at 1 and the loop needs trycnt < 4, so fetchRemote follows at most three
     * redirects.
     */
    private final int maxRedirects = 4;
    /**
     * Connect timeout for isUrlReachable, which parseHtml may call for several icon candidates per
     * page; the connect phase of each probe waits at most half a second.
     */
    private final int probeTimeoutMs = 500;
    private final int connectTimeoutMs = 5000;
    private final int readTimeoutMs = 10000;

    private static PageLoader instance;         // 静态实例

    /**
     * CallbackHandler dispatches on these codes: MSG_RESULT carries a PageInfo in obj, and
     * MSG_ERROR carries the exception's localized message.
     */
    private final int MSG_RESULT        = 37376;
    private final int MSG_ERROR         = 37632;
    /**
     * Tasks waiting for a worker; takeTask removes each one as a worker picks it up.
     */
    private final ArrayBlockingQueue<Task2> pendingTasks;
    /**
     * Holds tasks a worker has taken, keyed by URL. load merges a request only into a task found
     * here, so a second load for a URL that is still waiting in pendingTasks queues a separate
     * task.
     */
    private final ConcurrentHashMap<String, Task2> tasksByUrl;
    
    private PageLoader() {
        pendingTasks = new ArrayBlockingQueue<Task2>(queueCapacity);
        tasksByUrl = new ConcurrentHashMap<String, Task2>(queueCapacity);
    }

    /**
     * The object onPageLoaded receives. description falls back to fullText when the page has no
     * meta description, and icon may be null.
     */
    public static class PageInfo {
        public String title;        // 页标题 title
        public String keywords;     // 页关键词 keywords
        public String description;  // 页简介 meta description
        /**
         * Body text with line breaks removed, or the whole decoded HTML when the body has no text.
         */
        public String fullText;     // 页全文信息
        /**
         * Absolute URL of an image or favicon chosen by parseHtml, or null when no candidate
         * qualified.
         */
        public String icon;         // 页图标
    }

    /**
     * Creates the one instance lazily. The second null check inside the lock stops two threads
     * that both saw null from each creating an instance.
     */
    public static PageLoader getInstance() {
        if (instance == null) {
            synchronized(PageLoader.class) {
                if (instance == null) {
                    instance = new PageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 创建一个绑定当前线程 Looper 的 CallbackHandler，当前线程没有 Looper 时返回 null
     */
    private CallbackHandler createCallbackHandler() {
        Looper looper = Looper.myLooper() ;
        if (looper == null) {
            return null;
        }

        return new CallbackHandler(looper);
    }


    /**
     * One page request, shared by every callback that asked for the same URL while the request was
     * in progress.
     */
    private class Task2 {
        public String url;
        /**
         * fetchRemote writes the download here. readLocalFile reads this file when fromLocal is
         * set and the URL is not itself a path.
         */
        public String localPath; // local file
        /**
         * Emptying this queue cancels the task: the read loops and parseHtml check its size
         * between steps.
         */
        public ArrayBlockingQueue<Listener> listeners;
        /**
         * load sets this when the URL is an existing file path or the cache file exists; the
         * worker then tries readLocalFile before downloading.
         */
        public boolean fromLocal;
    };

    /**
     * handler is null when load ran on a thread without a Looper, and the callback then runs on
     * the worker thread.
     */
    private class Listener {
        public Object tag;
        public Callback2 callback;
        public CallbackHandler handler;
    };

    /**
     * Drops the task from the in-progress map without notifying anyone; it is used once no
     * listener is left.
     */
    private void removeTask(Task2 task) {
        if (task == null) {
            return;
        }

        if (tasksByUrl != null) {
            tasksByUrl.remove(task.url);
        }
    }

    /**
     * 通知所有监听者加载失败
     */
    private void notifyError(Task2 task, Exception ex) {
        if (task == null) {
            return;
        }

        if (ex == null) {
            return ;
        }

        // remove from task map
        if (tasksByUrl != null) {
            // The task leaves the map before listeners are told, so a load arriving now starts a
            // new task instead of joining this finished one.
            tasksByUrl.remove(task.url);
        }

        ArrayBlockingQueue<Listener> listeners = task.listeners;
        if (listeners == null || listeners.size() <= 0) {
            return;
        }

        for (Listener listener : task.listeners) {
            if (listener == null) {
                break;
            }

            CallbackHandler handler = listener.handler;
            if (handler != null) {
                // The message is handled on the Looper thread that created this handler, where
                // handleMessage turns it into onLoadFailed.
                Message msg = handler.obtainMessage();
                msg.what = MSG_ERROR;
                msg.obj = (Object)ex.getLocalizedMessage();
                handler.sendMessage(msg);
            }
            else if (listener.callback != null) {
                // Each callback exception is caught and printed, so one failing listener does not
                // keep the rest from being notified.
                try {
                    listener.callback.onLoadFailed(task.url, listener.tag, ex.getLocalizedMessage());
                }
                catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * 通知所有监听者加载成功
     */
    private void notifySuccess(Task2 task, PageInfo pageInfo) {
        if (task == null) {
            return;
        }

        if (pageInfo == null) {
            return ;
        }

        // remove from task map
        if (tasksByUrl != null) {
            // As in notifyError, the task is removed from the map first so later loads start
            // fresh.
            tasksByUrl.remove(task.url);
        }

        ArrayBlockingQueue<Listener> listeners = task.listeners;
        if (listeners == null || listeners.size() <= 0) {
            return;
        }

        for (Listener listener : task.listeners) {
            if (listener == null) {
                break;
            }

            CallbackHandler handler = listener.handler;
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = MSG_RESULT;
                // Every listener receives the same PageInfo object.
                msg.obj = (Object)pageInfo;
                handler.sendMessage(msg);
            }
            else if (listener.callback != null) {
                try {
                    listener.callback.onPageLoaded(task.url, listener.tag, pageInfo);
                }
                catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }
    }

    /**
     * obj in each method receives the tag that was passed to load for that callback.
     */
    public interface Callback2 {
        public void onPageLoaded(final String url, final Object obj, final PageInfo page);
        public void onLoadFailed(final String url, final Object obj, final String errmsg);
        public void onWarning(final String url, final Object obj, final String warning);
    };
    
    // 这个类用于在Handler取出数据后回调指定的类
    private class CallbackHandler extends Handler {
        public CallbackHandler(Looper looper) {
            super(looper);
        }
        
        /**
         * load sets these fields right after construction. handleMessage ignores a message while
         * listener or its callback is null, which is how removeCallback stops results that were
         * already posted.
         */
        public Listener listener;   // 回调监听器
        public String url;          // 保存页面 url
        
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            if (listener == null) {
                return;
            }

            if (listener.callback == null) {
                return;
            }

            if (msg.what == MSG_RESULT) {
                PageInfo pageInfo = (PageInfo)msg.obj;

                try {
                    listener.callback.onPageLoaded(url, listener.tag, pageInfo);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (msg.what == MSG_ERROR) {
                String errmsg = (String)msg.obj;

                try {
                    listener.callback.onLoadFailed(url, listener.tag, errmsg);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    /**
     * Takes tasks from pendingTasks until none is left, then removes itself from workers and
     * re-queues any task that arrived during its exit.
     */
    private class FetchThread extends Thread {
    	/**
    	 * Returns a matcher that has already found a match, so group(1) holds the declared
    	 * charset, or returns null when neither pattern matches.
    	 */
    	private Matcher findCharsetMatcher(String html) {
    		Matcher matcher = quotedCharsetPattern.matcher(html);
    		if (matcher.find()) {
    			return matcher;
    		}

    		matcher = charsetPattern.matcher(html);
    		if (matcher.find()) {
    			return matcher;
    		}

    		return null;
    	}

        private byte[] readLocalFile(Task2 task) {
            if (task == null) {
                return null;
            }

            FileInputStream fstream = null;
            try {
                // A URL that is itself an absolute path is read directly; otherwise the cache file
                // at localPath is read.
                if (task.url != null && task.url.startsWith("/")) {
                    fstream = new FileInputStream(task.url);
                }
                else if (task.localPath != null) {
                    fstream = new FileInputStream(task.localPath);
                }
                else {
                    return null;
                }


                byte[] buffer = new byte[bufferSize];
                int bytesRead = 0;
                List<byte[]> buffers = new ArrayList<byte[]>();
                int total = 0;
                // The read stops early once all listeners are gone, and the bytes read so far are
                // returned; run then sees no listeners and drops the task.
                while (task.listeners != null && task.listeners.size() > 0) {
                    bytesRead = fstream.read(buffer);
                    if (bytesRead > 0) {
                        // Each chunk is copied because the next read reuses buffer.
                        byte[] tmp = new byte[bytesRead];
                        System.arraycopy(buffer, 0, tmp, 0, bytesRead);
                        buffers.add(tmp);
                        total += bytesRead;
                    }
                    else {
                        break;
                    }
                }

                byte[] result = null;
                // An empty file gives null here, so run falls back to fetchRemote.
                if (buffers.size() > 0) {
                    result = new byte[total];

                    int offset = 0;
                    for (byte[] buf : buffers) {
                        System.arraycopy(buf, 0, result, offset, buf.length);
                        offset += buf.length;
                    }

                    return result;
                }
            } catch (OutOfMemoryError ex) {
                LogUtils.logException(ex);
                notifyError(task, new Exception(ex.getLocalizedMessage()));
            } catch (Exception ex) {
                LogUtils.logException(ex);
                notifyError(task, ex);
            } finally {
                if (fstream != null) {
                    try {
                        fstream.close();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }

            return null;
        }

        private byte[] fetchRemote(Task2 task) {
            if (task == null || task.url == null) {
                return null;
            }

            byte[] result = null;
            File file = null;
            HttpURLConnection connection = null;
            InputStream stream = null;
            FileOutputStream fstream = null;
            try {
                connection = (HttpURLConnection) new URL(task.url).openConnection();

                connection.setRequestMethod("GET");
                connection.setRequestProperty("User-Agent", userAgent);
                connection.setConnectTimeout(connectTimeoutMs);
                connection.setReadTimeout(readTimeoutMs);

                // 重定向由下面的循环手动处理
                connection.setInstanceFollowRedirects(false);
                int httpCode = connection.getResponseCode();
                int trycnt = 1;
                // httpCode % 300 selects 3xx codes: 301 gives 1, which is below 100, so the loop
                // continues, while 200 gives 200, which stops it. The loop also stops when all
                // listeners have gone.
                while (trycnt < maxRedirects && task.listeners != null && task.listeners.size() > 0 && httpCode % 300 < 100) {
                    String location = connection.getHeaderField("Location");
                    if (location != null && location.length() > 0) {
                        connection.disconnect();

                        // Location is resolved against the current connection's URL, so a relative
                        // target such as /next works.
                        connection = (HttpURLConnection) new URL(connection.getURL(), location).openConnection();

                        connection.setRequestMethod("GET");
                        connection.setRequestProperty("User-Agent", userAgent);

                        connection.setConnectTimeout(connectTimeoutMs);
                        connection.setReadTimeout(readTimeoutMs);

                        httpCode = connection.getResponseCode();
                        trycnt++;
                    } else {
                        // A 3xx response without a Location header ends the load as an error
                        // through the catch below.
                        throw new Exception("redirect location empty");
                    }
                }

                String contentType = connection.getContentType();

                stream = connection.getInputStream();

                // The cache file is optional: if it cannot be opened, the download continues in
                // memory only.
                if (task.localPath != null) {
                    file = new File(task.localPath);

                    try {
                        fstream = new FileOutputStream(task.localPath);
                    } catch (Exception zex) {
                        LogUtils.logException(zex);
                    }
                }

                byte[] buffer = new byte[bufferSize];
                int bytesRead = 0;
                int total = 0;
                List<byte[]> buffers = new ArrayList<byte[]>();
                // Same cancellation check as the local read. A cancelled download deletes its
                // truncated cache file below.
                while (task.listeners != null && task.listeners.size() > 0) {
                    bytesRead = stream.read(buffer);
                    if (bytesRead > 0) {
                        byte[] tmp = new byte[bytesRead];
                        System.arraycopy(buffer, 0, tmp, 0, bytesRead);
                        buffers.add(tmp);
                        total += bytesRead;

                        // Each chunk is written and flushed to the cache as it arrives.
                        if (fstream != null) {
                            fstream.write(buffer, 0, bytesRead);
                            fstream.flush();
                        }
                    }
                    else {
                        break;
                    }
                }

                if (file != null && (task.listeners == null || task.listeners.size() <= 0)) {
                    file.delete();
                }

                // 把响应头中的 charset 作为标记追加到内容末尾
                byte[] magicMarker = null;
                if (contentType != null) {
                    // For a content type of text/html; charset=GBK, p points at charset=GBK. The
                    // marker becomes a newline followed by charset-from-connection-content=GBK.
                    int p = contentType.indexOf("charset");
                    if (p >= 0) {
                        String s = "\n" + charsetMarker + contentType.substring(p).replace("charset=", "");
                        magicMarker = s.getBytes();
                    }
                }

                if (magicMarker != null) {
                    if (fstream != null) {
                        fstream.write(magicMarker);
                        fstream.flush();
                    }

                    // total includes the marker, so result has room for it after the body bytes.
                    total += magicMarker.length;
                }

                // With no body bytes, result stays null even when a marker exists, and run reports
                // the content as empty.
                if (buffers.size() > 0) {
                    result = new byte[total];

                    int offset = 0;
                    for (byte[] buf : buffers) {
                        System.arraycopy(buf, 0, result, offset, buf.length);
                        offset += buf.length;
                    }

                    if (magicMarker != null) {
                        System.arraycopy(magicMarker, 0, result, offset, magicMarker.length);
                    }

                    return result;
                }
            } catch (OutOfMemoryError ex) {
                LogUtils.logException(ex);
                // delete local file
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                notifyError(task, new Exception(ex.getLocalizedMessage()));
            } catch (Exception ex) {
                LogUtils.logException(ex);
                // delete local file
                if (file != null) {
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                notifyError(task, ex);
            } finally {
                if (fstream != null) {
                    try {
                        fstream.close();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }

                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }

            return null;
        }

        private boolean isUrlReachable(String url) {
            if (url == null || url.length() <= 0) {
                return false;
            }

            boolean result = false;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();

                conn.setRequestMethod("GET");
                conn.setConnectTimeout(probeTimeoutMs);
                conn.setReadTimeout(readTimeoutMs);
                int httpCode = conn.getResponseCode();
                // A 200 response gives 0 and passes. A 302 gives 102 here and goes to the redirect
                // branch below, where 302 - 300 is 2.
                if (httpCode - 200 < 100) {
                    result = true;
                }
                else if (httpCode - 300 < 100) {
                    // Only one redirect is followed, and the second response must itself be a
                    // success.
                    String location = conn.getHeaderField("Location");
                    if (location != null && location.length() > 0) {
                        conn.disconnect();
                        conn = (HttpURLConnection) new URL(conn.getURL(), location).openConnection();

                        conn.setRequestMethod("GET");
                        conn.setConnectTimeout(probeTimeoutMs);
                        conn.setReadTimeout(readTimeoutMs);

                        httpCode = conn.getResponseCode();
                        if (httpCode - 200 < 100) {
                            return true;
                        }
                    } else {
                        throw new Exception("redirect location empty");
                    }
                }
            }
            catch (Exception ex) {
                // Any failure, including a timeout, leaves the result false.
                LogUtils.logException(ex);
            }
            finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return result;
        }

        // 截取到第三个 '/' 之前，得到 scheme://host 部分
        private String getSiteRoot(String url) {
            if (url == null || url.length() <= 0) {
                return null;
            }

            String result = null;
            int pos = 0;
            int count = 0;
            while(pos < url.length()) {
                if (url.charAt(pos) == '/') {
                    count++;
                    if (count == 3) {
                        break;
                    }
                }
                pos++;
            }

            if (pos > 0) {
                result = url.substring(0, pos);
            }
            else {
                result = url;
            }
            return result;
        }

        /**
         * Lets enqueueTask start a replacement worker once a task is queued again.
         */
        private void removeWorker(FetchThread thread) {
            if (thread == null) {
                return;
            }

            if (workers != null && workers.isEmpty() == false) {
                workers.remove(thread);
            }
        }

        private void parseHtml(Task2 task, byte[] buffer, boolean fromLocal) {
            if (task == null) {
                return;
            }

            if (buffer == null) {
                return;
            }

            if (buffer.length <= 0) {
                return;
            }

            String html = null;
            try {
                // This first decode as UTF-8 only serves to find a charset declaration, whose
                // ASCII characters UTF-8 decodes unchanged for ASCII-compatible page encodings.
                html = new String(buffer, defaultCharset);

                String charset = null;
                int markerBytes = 0;
                Matcher matcher = findCharsetMatcher(html);
		    	if (matcher != null) {
			    	charset = matcher.group(1);
                }

                // When neither pattern matches or a pattern matched with an empty value, the
                // header marker is read.
                if (charset == null || charset.trim().length() <= 0) {
                    // lastIndexOf finds the marker fetchRemote appended. For a tail of
                    // charset-from-connection-content=GBK, charset becomes GBK, markerBytes counts
                    // those bytes so the re-decode below leaves them out, and the marker text is
                    // removed from html.
                    int p = html.lastIndexOf(charsetMarker);
					if (p >= 0) {
			            String s = html.substring(p);
                        charset = s.replace(charsetMarker, "");
                        markerBytes = s.getBytes(defaultCharset).length;
                        html = html.replace(s, "");
	                }
                }

                if (charset == null || charset.trim().length() <= 0) {
                    // With no declaration and no header marker, the page is treated as UTF-8.
                    charset = defaultCharset;
                }

                if (charset != null && charset.equalsIgnoreCase(defaultCharset) == false) {
			        // Decodes the original bytes before any header marker again with the declared
			        // charset. An unsupported name throws, which is caught below and reported
			        // through notifyError.
			        html = new String(buffer, 0, buffer.length - markerBytes, charset);
                }

                // parse html data
                Document doc = org.jsoup.Jsoup.parse(html);

                // Listeners may have gone during the download, and a cancelled task is dropped
                // without any callback.
                ArrayBlockingQueue<Listener> listeners = task.listeners;
                if (listeners == null || listeners.size() <= 0) {
                    // no listeners
                    // clear task
                    removeTask(task);
                    return;
                }

                PageInfo pageInfo = new PageInfo();
                pageInfo.title = doc.title();

                // head section
                Element head = doc.head();
                // body section
                Element body = doc.body();

                // meta's keywords && meta description
                Elements metas = head.select("meta");
                boolean hasKeywords = false;
                boolean hasDesp = false;
                String attrKeywords = null;
                String attrDesp = null;
                // jsoup's attr returns an empty string for a missing attribute, which matches
                // neither name. The loop stops as soon as both values have been seen.
                for (int i = 0; i < metas.size(); i++) {
                    Node meta = metas.get(i);
                    String name = meta.attr("name");
                    String content = meta.attr("content");
                    if (name.equalsIgnoreCase("keywords")) {
                        hasKeywords = true;
                        attrKeywords = content;
                    }
                    else if (name.equalsIgnoreCase("description")) {
                        hasDesp = true;
                        attrDesp = content;
                    }

                    if (hasKeywords && hasDesp) {
                        break;
                    }
                }

                pageInfo.keywords = attrKeywords; // keywords
                String fullText = body.text(); // full text
                if (fullText.length() > 0) {
                    fullText = fullText.replace("\n", "").replace("\r", "");
                } else {
                    fullText = html.replace("\n","").replace("\r", "");
                }

                pageInfo.fullText = fullText;

                pageInfo.description = attrDesp;
                if (pageInfo.description == null) {
                    pageInfo.description = fullText;
                }

                // images
                Elements pics = doc.select("img[src]");
                String icon = null;
                String siteroot = getSiteRoot(task.url);
                if (siteroot != null && pics != null) {
                    // First candidate source: img tags whose src is root-relative, such as
                    // /img/logo.png, joined to the site root and probed in page order.
                    // Protocol-relative and relative sources are skipped.
                    for (int i = 0; i < pics.size(); i++) {
                        Element neighbor = pics.get(i);
                        String suffix = neighbor.attr("src");
                        if (!suffix.startsWith("/") || suffix.startsWith("//")) {
                            continue;
                        }

                        icon = siteroot + suffix;

                        // For local content, an image is never kept or probed.
                        if (fromLocal) {
                            icon = null;
                            break;
                        }

                        if (isUrlReachable(icon)) {
                            break;
                        }
                        else {
                            icon = null;
                        }

                    }
                }

                if (siteroot != null && (icon == null || icon.length() <= 0)) {
                    // Second candidate source: for local content this favicon path is kept without
                    // probing. A local page therefore always ends with a non-null icon here, and
                    // the link search below runs only for downloads.
                    icon = siteroot + "/favicon.ico";
                    if (fromLocal == false && isUrlReachable(icon) == false) {
                        icon = null;
                    }
                }

                if (siteroot != null && (icon == null || icon.length() <= 0)) {
                    // Third candidate source: head link tags with a protocol-relative href ending
                    // in .ico, .jpg or .png, prefixed with the site root's scheme and probed in
                    // order.
                    Elements links = head.select("link");
                    if (links != null) {
                        String prefix = null;
                        String lowerCase = siteroot.toLowerCase();
                        if (lowerCase.startsWith("http://")) {
                            prefix = "http:";
                        } else if (lowerCase.startsWith("https://")) {
                            prefix = "https:";
                        }

                        for (int k = 0; k < links.size(); k++) {
                            Node link = links.get(k);

                            if (link.hasAttr("href")) {
                                String href = link.attr("href");
                                if (href != null && (href.endsWith(".ico") || href.endsWith(".jpg") || href.endsWith(".png")) && href.startsWith("//")) {
                                    String urlx = prefix + href;
                                    if (fromLocal) {
                                        break;
                                    }

                                    if (isUrlReachable(urlx)) {
                                        icon = urlx;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                pageInfo.icon = icon;

                // listeners may have been removed meanwhile
                listeners = task.listeners;
                if (listeners == null || listeners.size() <= 0) {
                    // clear task
                    removeTask(task);
                    return;
                }

                notifySuccess(task, pageInfo);
            } catch (OutOfMemoryError ex) {
                LogUtils.logException(ex);
                notifyError(task, new Exception(ex.getLocalizedMessage()));
            } catch (Exception ex) {
                LogUtils.logException(ex);
                notifyError(task, ex);
            }
        }

        @Override
        public void run() {
            byte[] buffer = null;
            while (true) {
                // takeTask returns null once pendingTasks is empty, which ends this worker.
                Task2 task = takeTask();
                if (task == null) {
                    break;
                }

                boolean fromLocal = false;

                buffer = null;
                if (task.fromLocal) {
                    buffer = readLocalFile(task);
                }

                // If the local read produced nothing, or the task was not local, the page is
                // downloaded.
                if (buffer == null) {
                    fromLocal = false;
                    buffer = fetchRemote(task);
                }
                else {
                    fromLocal = true;
                }

                if (buffer == null || buffer.length <= 0) {
                    // Empty content is reported through notifyError as a NullPointerException
                    // carrying this message.
                    notifyError(task, new NullPointerException("html content null or empty"));
                }
                else {
                    if (task.listeners != null && task.listeners.size() > 0) {
                        parseHtml(task, buffer, fromLocal);
                    }
                    else {
                        // 监听者已全部取消，直接清除此任务
                        removeTask(task);
                    }
                }
            }

            removeWorker(this);

            // A task queued while this worker was leaving goes through enqueueTask again, which
            // starts a worker for it.
            Task2 next = pendingTasks.poll();
            if (next != null) {
                enqueueTask(next);
            }
        }
    };

    public void setMaxThreads(int threads) {
        // Values below 1 are raised to 1, so at least one worker can always start.
        if (threads <= 0) {
            threads = 1;
        }

        maxThreads = threads;
    }

    private Task2 takeTask() {
        if (pendingTasks == null) {
            return null;
        }

        try {
            // Checking emptiness first means take() returns at once instead of blocking; a worker
            // never waits for new tasks.
            if (pendingTasks.isEmpty()) {
                return null; // 已退出
            }

            Task2 task = pendingTasks.take();
            if (task != null && tasksByUrl != null) {
                // Registering the task when it is taken lets load merge later requests for this
                // URL into the running task.
                tasksByUrl.put(task.url, task);
            }

            return task;
        }
        catch (InterruptedException zex) {
            LogUtils.logException(zex);
            return null;
        }
    }

    private synchronized void enqueueTask(Task2 task) {
        if (pendingTasks == null) {
            return;
        }

        try {
            // put blocks the caller while 256 tasks are already waiting.
            pendingTasks.put(task);

            if (workers == null) {
                workers = new ArrayBlockingQueue<FetchThread>(workerQueueCapacity);
            }

            // 线程数未达上限时，新建一个线程
            boolean needCreateThread = workers.size() < maxThreads ? true : false;

            if (needCreateThread) {
                try {
                    FetchThread thread = new FetchThread();
                    workers.add(thread);
                    thread.start();
                } catch (OutOfMemoryError ex) {
                    LogUtils.logException(ex);
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        }
        catch (OutOfMemoryError ex) {
            LogUtils.logException(ex);
        }
        catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * 清除所有任务
     */
    public void clearTasks() {
        // Pending tasks are dropped without any callback. A running worker keeps its current task
        // and still notifies that task's listeners, even though the task is no longer in
        // tasksByUrl.
        if (pendingTasks != null) {
            pendingTasks.clear();
        }

        if (tasksByUrl != null) {
            tasksByUrl.clear();
        }
    }

    public boolean removeCallback(String url, Callback2 callback) {
        if (url == null || url.length() <= 0) {
            return false;
        }

        if (callback == null) {
            return false;
        }

        if (tasksByUrl == null) {
            return false;
        }

        // Only tasks a worker has taken can be found here, so a callback on a task still in
        // pendingTasks is not removed.
        Task2 task = tasksByUrl.get(url);
        if (task == null) {
            return false;
        }

        for (Listener listener : task.listeners) {
            if (listener.callback == callback) {
                // Clearing the fields makes handleMessage ignore messages already posted to this
                // listener's handler.
                listener.handler = null;
                listener.callback = null;
                task.listeners.remove(listener); // remove listener
                break;
            }
        }
        
        // Once the last listener is gone, the worker sees the empty queue and stops reading or
        // skips notification.
        if (task.listeners == null || task.listeners.size() <= 0) {
        	tasksByUrl.remove(url);
        }

        // Returns true whenever the task exists, even if the callback was not among its listeners.
        return true;
    }

    public boolean load(String url, String path, Object tag, Callback2 callback) {
        if (url == null || url.length() <= 0) {
            return false;
        }

        if (callback == null) {
            return false;
        }
        
        boolean fromLocal = false;

        // A leading slash marks a local file; it must exist and be a regular file, otherwise load
        // returns false.
        if (url.startsWith("/")) {
            File file = new File(url);
            if (!file.exists() || file.isFile() == false) {
                return false;
            }

            fromLocal = true;
        }
        else {
            // check url prefix
            String lowerCase = url.toLowerCase();
            if (!lowerCase.startsWith("http://") && !lowerCase.startsWith("https://")) {
                url = "http://" + url;
            }

            if (path != null) {
                File file = new File(path);
                // An existing cache file at path makes the worker read it instead of downloading.
                fromLocal = file.exists() && file.isFile() ? true : false;
            }
            else {
                fromLocal = false;
            }
        }

        if (tasksByUrl != null) {
            Task2 t = tasksByUrl.get(url);
            if (t != null) {
                Listener listener = null;
                for (Listener l : t.listeners) {
                    // The same callback registered twice on a running task only gets its tag
                    // replaced, so it is called once.
                    if (l.callback == callback) {
                        listener = l;
                        break;
                    }
                }

                if (listener != null) {
                    listener.tag = tag;
                } else {
                    listener = new Listener();
                    listener.tag = tag;
                    listener.callback = callback;
                    // The handler binds to the calling thread's Looper, so that thread receives
                    // the callbacks; it is null on a thread without one.
                    listener.handler = createCallbackHandler();
                    if (listener.handler != null) {
                        listener.handler.url = t.url;
                        listener.handler.listener = listener;
                    }

                    if (t.listeners == null) {
                        t.listeners = new ArrayBlockingQueue<Listener>(queueCapacity);
                    }

                    t.listeners.add(listener);
                }

                return true;
            }
        }

        // No running task exists for this URL, so a new task with this single listener is queued.
        Task2 task = new Task2();
        task.url = url;
        task.localPath = path;

        Listener listener = new Listener();
        listener.tag = tag;
        listener.callback = callback;
        listener.handler = createCallbackHandler();
        if (listener.handler != null) {
            listener.handler.url = task.url;
            listener.handler.listener = listener;
        }

        task.listeners = new ArrayBlockingQueue<Listener>(queueCapacity);
        task.listeners.add(listener);

        task.fromLocal = fromLocal;

        // enqueue task
        enqueueTask(task);

        // True means the request was queued or merged, not that the page loaded; the outcome
        // arrives through the callback.
        return true;
    }
}
