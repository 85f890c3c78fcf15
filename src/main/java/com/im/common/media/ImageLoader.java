/*
 * Loads local image files into ImageViews or LoadListener callbacks through one shared singleton.
 * A load call is first parked as a PendingRequest for 200 ms, keyed by the view's or listener's
 * hashCode, so a repeated call for the same target and path is absorbed. When the delay ends, an
 * ImageRequest is registered under a pathKey, and the loader either delivers a cached bitmap pair
 * or queues a DecodeTask that all callers of that key share. At most two DecodeThreads take tasks
 * newest-first, decode and optionally blur them, keep the result in recentBitmaps and post a
 * ResultNotifier that updates every registered target on the main thread. When the last request
 * for a key is released, its bitmaps move to a timed cache that a main-thread task empties after
 * 30 seconds without use; valid GIFs requested with asGif and a view go to ViewImageLoader or
 * Glide instead.
 */
package com.im.common.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.common.glide.GlideUtils;
import com.im.common.util.OverlayPermissionHelper;
import com.im.main.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ImageLoader {
    private static final String TAG = "t";

    private static ImageLoader instance;
    /**
     * Longest side, in pixels, that blurBitmap shrinks a source to before blurring; the worked
     * example is at blurBitmap.
     */
    private static final int THUMB_SIZE = 96;

    /**
     * Most PendingRequest objects kept for reuse; recyclePendingRequest simply does not keep any
     * beyond this count.
     */
    private static final int POOL_SIZE = 100;
    /**
     * Upper bound on DecodeThreads counted as running, enforced by tryAcquireDecoder through the
     * activeDecoders counter.
     */
    private static final int MAX_THREADS = 2;
    /**
     * Pixel bound for thumbnail and circle decodes: it sets their sample size, and decodeCircle
     * caps the circle diameter at this value.
     */
    private static final int MAX_SIZE = 320;
    /**
     * Default and upper bound for the longest side of a full-size decode; a positive maxSize below
     * it lowers the bound for that task.
     */
    private static final int LARGE_SIZE = 2048;

    /**
     * Milliseconds an entry may sit unused in expiringCache before cleanupTask drops it, and also
     * the delay between cleanup runs.
     */
    private static final long CACHE_INTERVAL = 30 * 1000;
    /**
     * Milliseconds loadRequest waits before loading, during which a repeated call for the same
     * target either joins the waiting request or replaces it.
     */
    private static final long DELAY_INTERVAL = 200;
    private static final String SUFFIX = "_Thumb";
    private static final String CIRCLE_SUFFIX = "_Circle_Thumb";

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper. Under the read lock it collects entries idle for at least
     * CACHE_INTERVAL, then removes each one through removeFromCache, which takes the write lock.
     * The removals wait until the read lock is released because a ReentrantReadWriteLock cannot
     * upgrade a held read lock to a write lock. cleanupScheduled is cleared first so that the
     * repost check at the end, or releaseRequests, can post the next run.
     */
    private final Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            cleanupScheduled = false;
            if (expiringCache.size() <= 0) {
                return;
            }
            cacheLock.readLock().lock();
            List<TimedBitmapPair> overdue = null;
            try {
                long now = System.currentTimeMillis();
                for (Map.Entry<String, TimedBitmapPair> entry : expiringCache.entrySet()) {
                    if (entry == null || entry.getValue() == null) {
                        continue;
                    }
                    TimedBitmapPair item = entry.getValue();
                    // An entry stamped at t=0 is dropped by a run at t=30000 ms or later; because
                    // runs are 30 s apart, an entry stamped just after a run can stay for nearly
                    // two intervals.
                    if (now - item.lastAccess >= CACHE_INTERVAL) {
                        if (overdue == null) {
                            overdue = new ArrayList<>();
                        }
                        overdue.add(item);
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                cacheLock.readLock().unlock();
            }
            if (overdue != null) {
                for (TimedBitmapPair item : overdue) {
                    removeFromCache(expiringCache, cacheLock, item.pathKey);
                }
            }
            // The task reposts itself only while entries remain; an empty cache ends the chain
            // until releaseRequests adds an entry and posts it again.
            if (expiringCache.size() > 0 && !cleanupScheduled) {
                cleanupScheduled = true;
                uiHandler.postDelayed(cleanupTask, CACHE_INTERVAL);
            }
        }
    };

    /**
     * Debounce stage: maps a caller key (view or listener hashCode) to the PendingRequest that is
     * waiting out DELAY_INTERVAL.
     */
    private final Map<Integer, PendingRequest> pendingRequests = new ConcurrentHashMap<Integer, PendingRequest>();
    /**
     * Maps each pathKey to one DecodeTask shared by every queued request for that key;
     * releaseRequests removes the entry when the key's last request goes.
     */
    private final Map<String, DecodeTask> decodeTasks = new ConcurrentHashMap<String, DecodeTask>();
    /**
     * Maps a caller key to its current ImageRequest; a caller holds at most one, and a load for
     * another pathKey releases the old one first.
     */
    private final Map<Integer, ImageRequest> requestsByViewHash = new ConcurrentHashMap<Integer, ImageRequest>();
    /**
     * Maps each pathKey to the requests waiting on it, keyed by caller; ResultNotifier walks this
     * map to deliver one decoded result to all of them.
     */
    private final Map<String, Map<Integer, ImageRequest>> requestsByPath = new ConcurrentHashMap<String, Map<Integer, ImageRequest>>();
    /**
     * Holds bitmap pairs for pathKeys that still have requests; an entry moves to expiringCache
     * when the last request is released and moves back on the next load of that key.
     */
    private final Map<String, BitmapPair> recentBitmaps = new ConcurrentHashMap<String, BitmapPair>();

    /**
     * LinkedList is not thread-safe, so each use of decodeQueue, by loaders and by DecodeThreads
     * alike, happens while taskLock is held.
     */
    private final ReentrantLock taskLock = new ReentrantLock();
    private final LinkedList<DecodeTask> decodeQueue = new LinkedList<DecodeTask>();

    /**
     * Guards the plain HashMap of released bitmaps: adds and removals take the write lock, and
     * lookups and the cleanup scan take the read lock.
     */
    private final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
    private final Map<String, TimedBitmapPair> expiringCache = new HashMap<String, TimedBitmapPair>();

    /**
     * Guards requestPool, which is used from the load, cancel and delayed-task paths.
     */
    private final ReentrantLock poolLock = new ReentrantLock();
    private final LinkedList<PendingRequest> requestPool = new LinkedList<PendingRequest>();

    /**
     * True while a cleanupTask run is posted; it is checked before posting so that runs do not
     * stack up on the handler.
     */
    private boolean cleanupScheduled;
    /**
     * Count of DecodeThreads holding a slot: tryAcquireDecoder raises it, and it drops when a
     * thread exits or fails to start.
     */
    private final AtomicInteger activeDecoders = new AtomicInteger(0);

    /**
     * The constructor is private, so callers obtain the shared loader through getInstance.
     */
    private ImageLoader() {
    }

    /**
     * Creates the loader lazily; the second null check inside the class lock keeps two racing
     * first callers from each creating a loader.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the fixed radius 25, the largest radius ScriptIntrinsicBlur accepts.
     */
    public static Bitmap blur(Context context, Bitmap sourceBitmap){
        return blurBitmap(context,sourceBitmap,25);
    }

    /**
     * The blurred copy for a decoder thread, or null when blurring fails or runs out of memory.
     */
    private static Bitmap blurOrNull(Bitmap bitmap) {
        try {
            return blur(MyApplication.getInstance4().getApplicationContext(), bitmap);
        } catch (OutOfMemoryError e) {
            LogUtils.logException(e);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * Shrinks the source so that its longer side is at most THUMB_SIZE, blurs that small copy with
     * RenderScript and returns the copy. With a null context, or a null or recycled source, it
     * returns the source itself. For 400x300, both sides exceed 96 and the width is longer, so the
     * ratio 96/400 = 0.24 gives 96x72.
     */
    public static Bitmap blurBitmap(Context context, Bitmap sourceBitmap, int radius) {
        if (context != null && sourceBitmap != null && !sourceBitmap.isRecycled()) {
            // A factor of 1 leaves the new dimensions equal to the source's; the branches below do
            // all the shrinking.
            float scaleFactor = 1;

            int newWidth = Math.round(sourceBitmap.getWidth() * scaleFactor);
            int newHeight = Math.round(sourceBitmap.getHeight() * scaleFactor);
            int width = newWidth;
            int height = newHeight;
            // When only one side exceeds 96, that side becomes 96 and the other keeps the ratio:
            // 50x200 gives a ratio of 96/200 = 0.48 and a result of 24x96.
            if (width > THUMB_SIZE && height <= THUMB_SIZE) {
                float ratio = THUMB_SIZE / (float) width;
                width = THUMB_SIZE;
                height = (int) (ratio * height);
            } else if (height > THUMB_SIZE && width <= THUMB_SIZE) {
                float ratio = THUMB_SIZE / (float) height;
                height = THUMB_SIZE;
                width = (int) (ratio * width);
            } else if (width > THUMB_SIZE && height > THUMB_SIZE) {
                if (width >= height) {
                    float ratio = THUMB_SIZE / (float) width;
                    width = THUMB_SIZE;
                    height = (int) (ratio * height);
                } else if (height >= width) {
                    float ratio = THUMB_SIZE / (float) height;
                    height = THUMB_SIZE;
                    width = (int) (ratio * width);
                }
            } else {
                // When neither side exceeds 96, the height is kept and the width grows by one, so
                // 80x60 is scaled to 81x60.
                ++width;
            }

            // Truncation can turn a thin side into zero, which createScaledBitmap rejects: 1000x5
            // gives a ratio of 0.096 and a height of (int) 0.48 = 0, which is raised here to 1.
            if (width == 0) {
                width = 1;
            }
            if (height == 0) {
                height = 1;
            }

            // The blur writes into output, which is then copied back over the scaled bitmap, so
            // the returned bitmap is that scaled copy. The RenderScript context is destroyed
            // afterwards, and any exception from these calls reaches the caller; blurOrNull
            // catches such exceptions.
            Bitmap blurredBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height,false);
            RenderScript renderScript = RenderScript.create(context.getApplicationContext());
            Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap);
            Allocation output = Allocation.createTyped(renderScript, input.getType());
            ScriptIntrinsicBlur rsBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            rsBlur.setInput(input);
            rsBlur.setRadius((float) radius);
            rsBlur.forEach(output);
            output.copyTo(blurredBitmap);
            renderScript.destroy();
            return blurredBitmap;
        } else {
            return sourceBitmap;
        }
    }

    /**
     * 判断两个图片路径是否相同
     */
    private boolean pathEquals(String localPath, String localPathExist) {
        // Null and empty count as the same value, so null and "" match; otherwise both values must
        // be non-null and compare equal. Because && binds tighter than ||, the expression splits
        // into exactly those two cases.
        return (localPath == null || localPath.length() <= 0)
                && (localPathExist == null || localPathExist.length() <= 0)
                || (localPath != null && localPathExist != null
                && localPath.compareTo(localPathExist) == 0);
    }

    /**
     * These wrappers fix the remaining loadRequest arguments. A resource id of -1 means none,
     * since only positive ids are ever applied to a view.
     */
    public boolean loadWithGif(String path, ImageView view, int placeholder, int error, boolean asGif, boolean thumbnail) {
        return loadImage(path, view, placeholder, error, asGif, thumbnail, false, null, null);
    }

    /**
     * maxSize only affects full-size decodes; thumbnail and circle decodes are always bounded by
     * MAX_SIZE instead.
     */
    public boolean loadWithMaxSize(String path, ImageView view, int placeholder, int error, boolean thumbnail, boolean circle, Object tag, int maxSize, LoadListener listener) {
        return loadRequest(path, view, placeholder, error, false, thumbnail, circle, false, tag, maxSize, listener);
    }

    public boolean loadCircleWithListener(String path, ImageView view, int placeholder, int error, boolean thumbnail, boolean circle, Object tag, LoadListener listener) {
        return loadWithMaxSize(path, view, placeholder, error, thumbnail, circle, tag, 0, listener);
    }

    public boolean loadImage(String path, ImageView view, int placeholder, int error, boolean asGif, boolean thumbnail, boolean circle, Object tag, LoadListener listener) {
        return loadRequest(path, view, placeholder, error, asGif, thumbnail, circle, false, tag, 0, listener);
    }

    /**
     * The caller key is the view's hashCode, or the listener's hashCode when there is no view. If
     * a request for the same key and path is still waiting, this call does nothing and returns
     * true. A waiting request for another path is cancelled and returned to the pool. Returns
     * false when both targets are null, or after the cleanup below when the path is null.
     */
    public boolean loadRequest(final String path, final ImageView view, final int placeholder, final int error, final boolean asGif, final boolean thumbnail, final boolean circle, final boolean blur, final Object tag, int maxSize, final LoadListener listener) {
        if (view == null && listener == null) {
            return false;
        }

        int key = 0;
        if (view != null) {
            key = view.hashCode();
        } else if (listener != null) {
            key = listener.hashCode();
        }

        final PendingRequest waiting = pendingRequests.get(key);
        if (waiting != null) {
            if (pathEquals(waiting.path, path)) {
                return true;
            } else {
                pendingRequests.remove(key);
                waiting.handler.removeCallbacks(waiting.delayedTask);
                recyclePendingRequest(waiting);
            }
        }

        // This runs before the null-path check, so a load with a null path still clears whatever
        // the target was loading and releases its bitmap.
        ViewImageLoader.getInstance().cancelView(view);
        releaseRequests(key);
        // setImageResource is only called on the main thread; a call from another thread shows no
        // placeholder until loadImageInternal runs on the main looper and misses the cache.
        if (view != null && placeholder > 0 && Looper.myLooper() == Looper.getMainLooper()) {
            view.setImageResource(placeholder);
        }
        if (path == null) {
            return false;
        }

        // A pooled PendingRequest keeps its Handler and DelayedLoadTask; a fresh one gets both
        // created here, with the Handler bound to the main looper so that the delayed load runs on
        // the UI thread.
        PendingRequest pending = pollPendingRequest();
        if (pending == null) {
            pending = new PendingRequest();
            pending.handler = new Handler(Looper.getMainLooper());
            pending.delayedTask = new DelayedLoadTask();
        }

        pending.path = path;
        pending.view = view;
        pending.placeholderResId = placeholder;
        pending.errorResId = error;
        pending.asGif = asGif;
        pending.thumbnail = thumbnail;
        pending.circle = circle;
        pending.blur = blur;
        pending.tag = tag;
        pending.listener = listener;
        // The task carries the caller key, so that when it runs it takes its own request out of
        // pendingRequests by that key.
        pending.delayedTask.viewHash = key;
        pending.maxSize = maxSize;
        pendingRequests.put(key, pending);
        pending.handler.postDelayed(pending.delayedTask, DELAY_INTERVAL);
        return true;
    }

    public boolean loadWithBlur(String path, ImageView view, int placeholder, int error, boolean asGif, boolean thumbnail, boolean circle, boolean blur, Object tag, LoadListener listener) {
        return loadRequest(path, view, placeholder, error, asGif, thumbnail, circle, blur, tag, 0, listener);
    }

    public boolean loadWithPlaceholder(String path, ImageView view, int placeholder, boolean thumbnail, Object tag) {
        return loadCircleWithListener(path, view, placeholder, -1, thumbnail, false, tag, null);
    }

    public boolean loadGifWithPlaceholder(String path, ImageView view, int placeholder, boolean asGif, boolean thumbnail, Object tag) {
        return loadImage(path, view, placeholder, -1, asGif, thumbnail, false, tag, null);
    }

    public boolean loadInto(String path, ImageView view, boolean thumbnail) {
        return loadImage(path, view, -1, -1, false, thumbnail, false, null, null);
    }

    public boolean loadGifInto(String path, ImageView view, boolean asGif, boolean thumbnail) {
        return loadImage(path, view, -1, -1, asGif, thumbnail, false, null, null);
    }

    /**
     * Listener-only load: with no view, the caller key is the listener's hashCode, and results
     * arrive only through the listener's callbacks.
     */
    public boolean loadForListener(String path, boolean thumbnail, Object tag, LoadListener listener) {
        return loadCircleWithListener(path, null, -1, -1, thumbnail, false, tag, listener);
    }

    public boolean loadCircleForListener(String path, boolean thumbnail, boolean circle, Object tag, LoadListener listener) {
        return loadImage(path, null, -1, -1, false, thumbnail, circle, tag, listener);
    }

    /**
     * Uses the same key rules as loadRequest. It drops a request that is still waiting out the
     * delay, then releases the caller's active ImageRequest. When no other caller needs that
     * pathKey, the release also cancels the shared decode and moves its bitmap to expiringCache.
     */
    public void cancel(View view, LoadListener listener) {
        if (view == null && listener == null) {
            return;
        }

        int key = 0;
        if (view != null) {
            key = view.hashCode();
        } else if (listener != null) {
            key = listener.hashCode();
        }

        PendingRequest waiting = pendingRequests.get(key);
        if (waiting != null) {
            pendingRequests.remove(key);
            waiting.handler.removeCallbacks(waiting.delayedTask);
            recyclePendingRequest(waiting);
        }

        ViewImageLoader.getInstance().cancelView(view);
        releaseRequests(key);
    }

    public boolean loadWithError(String path, ImageView view, int placeholder, int error, boolean thumbnail) {
        return loadImage(path, view, placeholder, error, false, thumbnail, false, null, null);
    }

    public boolean loadWithListener(String path, ImageView view, int placeholder, int error, boolean thumbnail, Object tag, LoadListener listener) {
        return loadImage(path, view, placeholder, error, false, thumbnail, false, tag, listener);
    }

    /**
     * 加载图片
     * @param localPath     文件路径
     * @param view          视图
     * @param placeholder   占位图
     * @param error         错误提示图
     * @param asGif         是否作为gif处理
     * @param thumbnail     是否缩略
     * @param circle        是否圆形缩略
     * @param blur          是否模糊
     * @param tag           目标标识
     * @param listener      完成监听
     * @param maxSize       支持最大尺寸
     * @return              是否加载成功
     */
    private boolean loadImageInternal(String localPath, ImageView view, int placeholder, int error, boolean asGif, boolean thumbnail, boolean circle, boolean blur, Object tag
            , LoadListener listener, int maxSize) {
        // Runs on the main looper from DelayedLoadTask. Errors about the path are reported to the
        // listener synchronously, while images go out through ResultNotifier messages or a queued
        // decode.
        String pathKey;
        if (localPath == null) {
            //如文件为空，提示
            if (listener != null) {
                try {
                    listener.onError(null, "path empty", tag);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
            Log.e(TAG, "loadImageInternal localPath error");
            return false;
        } else if (view == null && listener == null) {
            Log.e(TAG, "loadImageInternal view or listener error");
            return false;
        } else {
            Log.d(TAG, "start loadImageInternal localPath = " + localPath + "  isAsGif = " + asGif);
            // The GIF branch is taken only when asGif is set, a view exists and
            // GifUtils.isValidGif accepts the file. Everything else, including listener-only GIF
            // requests, is decoded as a still bitmap.
            if (!asGif || view == null || !GifUtils.isValidGif(localPath)) {
                //先重置该视图的标记，方便停止被此视图指定的所有加载额请求加载显示
                ViewImageLoader.getInstance().cancelView(view);
                String localPathNew = localPath.replace("file://", "");
                File file = new File(localPathNew);
                if (file.exists() && file.isFile()) {
                    //判断是否为缩略图
                    if (thumbnail || circle) {
                        // Suffixes keep variants of one file apart: "/a.jpg" for full size,
                        // "/a.jpg_Thumb" and "/a.jpg_Circle_Thumb". A circle request without
                        // thumbnail shares the circle key.
                        if (circle) {
                            pathKey = localPath + CIRCLE_SUFFIX;
                        } else {
                            pathKey = localPath + SUFFIX;
                        }
                    } else {
                        pathKey = localPath;
                    }

                    // callerHash matches the key that loadRequest used, so pendingRequests,
                    // requestsByViewHash and requestsByPath all index a caller the same way; the 0
                    // case cannot be reached because of the earlier return.
                    boolean workForView;
                    int callerHash;
                    if (view != null) {
                        callerHash = view.hashCode();
                        workForView = true;
                    } else {
                        workForView = false;
                        if (listener != null) {
                            callerHash = listener.hashCode();
                        } else {
                            callerHash = 0;
                        }
                    }

                    // A caller switching to another pathKey drops its old request first, which may
                    // cancel that key's decode and retire its bitmap; a repeat load of the same
                    // key keeps the existing request.
                    ImageRequest existing = requestsByViewHash.get(callerHash);
                    if (existing != null) {
                        String existingKey = existing.pathKey;
                        if (existingKey != null && !existingKey.equals(pathKey)) {
                            releaseRequests(existing.viewHash);
                        }
                    }

                    BitmapPair pair;
                    // The expiring cache is checked first and its entry removed, then the pair is
                    // promoted into recentBitmaps because a request is about to hold it. A blur
                    // request only counts as a hit when the blurred copy exists too; otherwise the
                    // removed entry is not put back, and a decode follows.
                    TimedBitmapPair cachedPair = removeFromCache(expiringCache, cacheLock, pathKey);
                    //检查是否在缓存
                    if (cachedPair != null) {
                        if (!blur) {
                            if (cachedPair.bitmap != null) {
                                recentBitmaps.put(pathKey, cachedPair);
                                pair = cachedPair;
                            } else {
                                pair = null;
                            }
                        } else if (cachedPair.bitmap != null && cachedPair.blurredBitmap != null) {
                            recentBitmaps.put(pathKey, cachedPair);
                            pair = cachedPair;
                        } else {
                            pair = null;
                        }
                    } else {
                        pair = null;
                    }

                    // recentBitmaps holds keys that other callers are still showing, so a second
                    // view on the same image gets the bitmap here without decoding.
                    if (pair == null) {
                        pair = recentBitmaps.get(pathKey);
                        if (pair != null) {
                            if (!blur) {
                                if (pair.bitmap == null) {
                                    pair = null;
                                }
                            } else if (pair.bitmap == null || pair.blurredBitmap == null) {
                                pair = null;
                            }
                        }
                    }

                    //渲染图片
                    if (pair != null) {
                        // On a hit, the task object only serves the path checks in ResultNotifier;
                        // when none exists, one is built here but is neither stored in decodeTasks
                        // nor queued.
                        DecodeTask decodeTask = decodeTasks.get(pathKey);
                        if (decodeTask == null) {
                            decodeTask = new DecodeTask();
                            decodeTask.options = new LoadOptions();
                            decodeTask.cancelled = new AtomicBoolean(false);
                            decodeTask.path = localPath;
                            LoadOptions decodeOptions = decodeTask.options;
                            decodeOptions.thumbnail = thumbnail;
                            decodeOptions.circle = circle;
                            decodeOptions.blur = blur;
                            decodeOptions.maxSize = maxSize;
                            if (!thumbnail && !circle) {
                                decodeOptions.fullSize = true;
                            }
                            decodeTask.pathKey = pathKey;
                        } else {
                            decodeTask.cancelled.getAndSet(false);
                            if (blur) {
                                decodeTask.options.blur = true;
                            }
                        }

                        Map<Integer, ImageRequest> pathRequests = requestsByPath.get(pathKey);
                        if (pathRequests == null) {
                            pathRequests = new ConcurrentHashMap<Integer, ImageRequest>();
                            requestsByPath.put(pathKey, pathRequests);
                        }

                        ImageRequest request = pathRequests.get(callerHash);
                        if (request == null) {
                            request = new ImageRequest();
                            request.options = new LoadOptions();
                            request.cancelled = new AtomicBoolean(false);
                            request.path = localPath;
                            LoadOptions requestOptions = request.options;
                            requestOptions.thumbnail = thumbnail;
                            requestOptions.circle = circle;
                            requestOptions.blur = blur;
                            request.pathKey = pathKey;
                            request.viewHash = callerHash;
                            request.listener = listener;
                            request.isViewTarget = workForView;
                            request.placeholderResId = placeholder;
                            request.errorResId = error;
                            request.tag = tag;
                            pathRequests.put(callerHash, request);
                        } else {
                            request.cancelled.getAndSet(false);
                            if (blur) {
                                request.options.blur = true;
                            }
                        }

                        // The view is stored only while it is attached to a window; a detached
                        // view gets no image now, and attachListener picks it up when it attaches.
                        requestsByViewHash.put(callerHash, request);
                        if (view != null && view.getWindowToken() != null) {
                            request.view = view;
                        }

                        watchViewAttach(view);
                        // The cached result is posted to the main looper instead of being set
                        // inline, so it arrives after this call returns and goes through
                        // notifySingleTarget because request is set.
                        if (request.view != null || request.listener != null) {
                            ResultNotifier notifier = new ResultNotifier(Looper.getMainLooper());
                            notifier.filePath = localPath;
                            notifier.task = decodeTask;
                            notifier.request = request;
                            notifier.bitmap = pair.bitmap;
                            notifier.blurredBitmap = pair.blurredBitmap;
                            notifier.sendEmptyMessage(4136);
                        }
                        return true;
                    } else {
                        //如不存在缓存中，先显示站位图
                        if (view != null && placeholder > 0 && Looper.myLooper() == Looper.getMainLooper()) {
                            // On a miss, the placeholder is shown at once, but only on the main
                            // thread, as in loadRequest.
                            view.setImageResource(placeholder);
                        }

                        Map<Integer, ImageRequest> pathRequests = requestsByPath.get(pathKey);
                        if (pathRequests == null) {
                            pathRequests = new ConcurrentHashMap<Integer, ImageRequest>();
                            requestsByPath.put(pathKey, pathRequests);
                        }

                        ImageRequest request = pathRequests.get(callerHash);
                        if (request == null) {
                            request = new ImageRequest();
                            request.options = new LoadOptions();
                            request.cancelled = new AtomicBoolean(false);
                            request.path = localPath;
                            LoadOptions requestOptions = request.options;
                            requestOptions.thumbnail = thumbnail;
                            requestOptions.circle = circle;
                            requestOptions.blur = blur;
                            request.pathKey = pathKey;
                            request.viewHash = callerHash;
                            request.listener = listener;
                            request.isViewTarget = workForView;
                            request.placeholderResId = placeholder;
                            request.errorResId = error;
                            request.tag = tag;
                            pathRequests.put(callerHash, request);
                        } else {
                            request.cancelled.getAndSet(false);
                            if (blur) {
                                request.options.blur = true;
                            }
                        }

                        requestsByViewHash.put(callerHash, request);
                        // Decoding is queued only when someone can receive the result now: a
                        // listener, or a view that is already attached. Otherwise the registered
                        // request waits for attachListener, whose restoreRequest queues the task.
                        boolean notify = listener != null;
                        if (view != null) {
                            watchViewAttach(view);
                            if (view.getWindowToken() != null) {
                                request.view = view;
                                notify = true;
                            }
                        }

                        // Callers of the same pathKey join one task. A later blur request turns
                        // blur on for the task, and a cancelled task comes back to life when its
                        // flag is cleared.
                        DecodeTask decodeTask = decodeTasks.get(pathKey);
                        if (decodeTask == null) {
                            decodeTask = new DecodeTask();
                            decodeTask.options = new LoadOptions();
                            decodeTask.cancelled = new AtomicBoolean(false);
                            decodeTask.path = localPath;

                            LoadOptions decodeOptions = decodeTask.options;
                            decodeOptions.thumbnail = thumbnail;
                            decodeOptions.circle = circle;
                            decodeOptions.blur = blur;
                            decodeOptions.maxSize = maxSize;
                            if (!thumbnail && !circle) {
                                decodeOptions.fullSize = true;
                            }

                            decodeTask.pathKey = pathKey;
                            decodeTasks.put(pathKey, decodeTask);
                        } else {
                            decodeTask.cancelled.getAndSet(false);
                            if (blur) {
                                decodeTask.options.blur = true;
                            }
                        }

                        if (notify) {
                            // A task that is already queued may be added again; the second run
                            // finds the bitmap in recentBitmaps and only notifies again.
                            enqueueDecode(decodeTask);
                        }
                        return true;
                    }
                } else {
                    //文件不存在，提示
                    if (listener != null) {
                        // A missing file or a directory is reported to the listener as "path
                        // illegal"; the view keeps the placeholder or its previous image.
                        try {
                            listener.onError(localPath, "path illegal", tag);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                    Log.e(TAG, "loadImageInternal load image fail,file error");
                    return false;
                }
            } else {
                //加载显示gif
                if (placeholder > 0) {
                    view.setImageResource(placeholder);
                }
                // Only the bounds are read, so no pixels are decoded. GIFs under 100 pixels on
                // both sides, such as 64x64, go to ViewImageLoader, and the rest go to Glide. An
                // unreadable file leaves -1 in both bounds and also takes the first route.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(localPath, opts);
                boolean showOriginal = opts.outWidth < 100 && opts.outHeight < 100;
                if (showOriginal) {
                    // The listener and tag travel as the result object so that the anonymous
                    // callback can forward them. onStart is reported to the listener as a success
                    // with no bitmaps, and onFinish does nothing.
                    Pair<LoadListener, Object> transfer = new Pair<LoadListener, Object>(listener, tag);
                    ViewImageLoader.getInstance().display(localPath, view, transfer, new ViewImageLoader.LoadListener() {
                        @Override
                        public void onStart(String path, Object result) {
                            if (result != null && result instanceof Pair) {
                                Pair<LoadListener, Object> pair = (Pair<LoadListener, Object>) result;
                                LoadListener inner = pair.first;
                                Object transferTag = pair.second;
                                if (inner != null) {
                                    try {
                                        inner.onSuccess(path, null, null, transferTag);
                                    } catch (Exception e) {
                                        LogUtils.logException(e);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFinish(String path, Object result) {
                        }

                        @Override
                        public void onError(String path, String error, Object result) {
                            if (result != null && result instanceof Pair) {
                                Pair<LoadListener, Object> pair = (Pair<LoadListener, Object>) result;
                                LoadListener inner = pair.first;
                                Object transferTag = pair.second;
                                if (inner != null) {
                                    try {
                                        inner.onError(path, error, transferTag);
                                    } catch (Exception e) {
                                        LogUtils.logException(e);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // Glide is skipped when OverlayPermissionHelper reports the view's Activity as
                    // finished or destroyed; the listener gets no callback on this route.
                    boolean allow = true;
                    if (view.getContext() != null && view.getContext() instanceof Activity) {
                        allow = !OverlayPermissionHelper.isActivityFinishedOrDestroyed((Activity) view.getContext());
                    }
                    if (allow) {
                        GlideUtils.withView(view).load(localPath).into(view);
                    }
                }
                return true;
            }
        }
    }

    /**
     * 重启
     */
    private void restoreRequest(ImageRequest request) {
        // Registers the request again under its pathKey, reuses or recreates the shared
        // DecodeTask, clears both cancel flags and queues the task, so a view that attached after
        // its load call still gets decoded. A request without a path or pathKey is ignored.
        if (request != null && request.path != null && request.pathKey != null) {
            String path = request.path;
            String pathKey = request.pathKey;
            request.cancelled.getAndSet(false);

            Map<Integer, ImageRequest> pathRequests = requestsByPath.get(pathKey);
            if (pathRequests == null) {
                pathRequests = new ConcurrentHashMap<Integer, ImageRequest>();
                requestsByPath.put(pathKey, pathRequests);
            }
            pathRequests.put(request.viewHash, request);

            LoadOptions reqOptions = request.options;
            DecodeTask decodeTask = decodeTasks.get(pathKey);
            if (decodeTask == null) {
                decodeTask = new DecodeTask();
                decodeTask.options = new LoadOptions();
                decodeTask.cancelled = new AtomicBoolean(false);
                decodeTask.path = path;
                LoadOptions decodeOptions = decodeTask.options;
                decodeOptions.thumbnail = reqOptions.thumbnail;
                decodeOptions.circle = reqOptions.circle;
                decodeOptions.fullSize = !reqOptions.thumbnail && !reqOptions.circle;
                decodeOptions.blur = reqOptions.blur;
                decodeTask.pathKey = pathKey;
                decodeTasks.put(pathKey, decodeTask);
            } else {
                decodeTask.cancelled.getAndSet(false);
                if (reqOptions.blur) {
                    decodeTask.options.blur = true;
                }
            }

            enqueueDecode(decodeTask);
        }
    }

    /**
     * 监听View附加到Window的行为
     */
    private void watchViewAttach(View view) {
        if (view == null) {
            return;
        }
        // Removing the listener before adding it keeps the one shared listener from being added
        // twice to the same view, so each attach or detach event is handled once.
        view.removeOnAttachStateChangeListener(attachListener);
        view.addOnAttachStateChangeListener(attachListener);
    }

    /**
     * A single listener is shared by all views; it finds the request through the view's hashCode,
     * the same key used at load time.
     */
    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (v == null) {
                    return;
                }
                ImageRequest req = requestsByViewHash.get(v.hashCode());
                if (req == null) {
                    return;
                }
                // The cast holds because only ImageViews are passed to watchViewAttach.
                // releaseRequests drops the map entry on detach, so this lookup finds requests
                // that were registered while the view was not yet attached.
                req.view = (ImageView) v;
                restoreRequest(req);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (v == null) {
                    return;
                }
                ImageRequest req = requestsByViewHash.get(v.hashCode());
                if (req == null) {
                    return;
                }
                // Detaching clears the view and releases the request; if it was the last user of
                // its key, its decode is cancelled and its bitmap goes to expiringCache.
                req.view = null;
                releaseRequests(req.viewHash);
            }
        };

    /**
     * 释放某个请求
     */
    private void releaseRequests(int viewHash) {
        // Drops a caller's request and marks it cancelled, so queued notifications skip it. When
        // it was the last request on its pathKey, the shared task is cancelled and removed from
        // the queue. The bitmap pair then moves from recentBitmaps into expiringCache, stamped
        // with the current time, and cleanup is posted if none is pending. Keys of zero or below
        // return at once.
        if (viewHash <= 0) {
            return;
        }
        ImageRequest detached = requestsByViewHash.remove(viewHash);
        if (detached == null) {
            return;
        }
        detached.cancelled.getAndSet(true);

        String pathKey = detached.pathKey;
        if (pathKey == null) {
            return;
        }

        Map<Integer, ImageRequest> pathRequests = requestsByPath.get(pathKey);
        if (pathRequests == null || pathRequests.size() <= 0) {
            return;
        }

        pathRequests.remove(viewHash);
        if (pathRequests.size() <= 0) {
            DecodeTask decodeTask = decodeTasks.remove(pathKey);
            if (decodeTask != null) {
                decodeTask.cancelled.getAndSet(true);
            }

            taskLock.lock();
            try {
                // A DecodeThread may already hold the task; processTask checks the cancelled flag
                // only at its start, so a decode already past that check still completes.
                decodeQueue.remove(decodeTask);
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                taskLock.unlock();
            }

            BitmapPair pair = recentBitmaps.remove(pathKey);
            if (pair != null) {
                // An existing entry is reused and overwritten, which keeps one entry per pathKey.
                TimedBitmapPair cachePair = getFromCache(expiringCache, cacheLock, pathKey);
                if (cachePair == null) {
                    cachePair = new TimedBitmapPair();
                    cachePair.pathKey = pathKey;
                    putCache(expiringCache, cacheLock, pathKey, cachePair);
                    if (expiringCache.size() > 0 && !cleanupScheduled) {
                        cleanupScheduled = true;
                        uiHandler.postDelayed(cleanupTask, CACHE_INTERVAL);
                    }
                }
                cachePair.bitmap = pair.bitmap;
                cachePair.blurredBitmap = pair.blurredBitmap;
                cachePair.lastAccess = System.currentTimeMillis();
            }
        }
    }

    /**
     * 获取缓存来源
     */
    private TimedBitmapPair getFromCache(Map<String, TimedBitmapPair> cache, ReentrantReadWriteLock lock, String key) {
        // Each of these helpers takes the map and lock as arguments and tolerates null arguments.
        // Lookups take the shared read lock, changes take the exclusive write lock, and exceptions
        // are logged and reported as null.
        if (cache == null || lock == null || key == null) {
            return null;
        }
        lock.readLock().lock();
        try {
            return cache.get(key);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 加入缓存来源
     */
    private void putCache(Map<String, TimedBitmapPair> cache, ReentrantReadWriteLock lock, String key, TimedBitmapPair pair) {
        if (cache == null || lock == null || key == null || pair == null) {
            return;
        }
        lock.writeLock().lock();
        try {
            cache.put(key, pair);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 删除缓存来源
     */
    private TimedBitmapPair removeFromCache(Map<String, TimedBitmapPair> cache, ReentrantReadWriteLock lock, String key) {
        // Removal also serves as the lookup on the load and decode paths: a found entry is handed
        // to recentBitmaps instead of staying in the timed cache.
        if (cache == null || lock == null || key == null) {
            return null;
        }
        lock.writeLock().lock();
        try {
            return cache.remove(key);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 从缓存池获取
     */
    private PendingRequest pollPendingRequest() {
        // Returns the most recently pooled object, or null when the pool is empty so that the
        // caller builds a new one.
        poolLock.lock();
        try {
            if (requestPool.size() > 0) {
                return requestPool.removeLast();
            }
            return null;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            poolLock.unlock();
        }
    }

    /**
     * 加入缓存池
     */
    private void recyclePendingRequest(PendingRequest pending) {
        // Clearing the references keeps pooled objects from holding views, listeners or tags. Once
        // the pool holds POOL_SIZE objects, the object is simply not kept. The handler and
        // delayedTask stay attached for reuse.
        if (pending == null) {
            return;
        }
        poolLock.lock();
        try {
            if (requestPool.size() < POOL_SIZE) {
                pending.path = null;
                pending.view = null;
                pending.placeholderResId = -1;
                pending.errorResId = -1;
                pending.asGif = false;
                pending.thumbnail = false;
                pending.circle = false;
                pending.blur = false;
                pending.tag = null;
                pending.listener = null;
                DelayedLoadTask task = pending.delayedTask;
                if (task != null) {
                    task.viewHash = -1;
                }
                requestPool.addLast(pending);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            poolLock.unlock();
        }
    }

    /**
     * 任务去解码
     */
    private void enqueueDecode(DecodeTask task) {
        // Appends the task, then starts a DecodeThread only if a slot is free under MAX_THREADS;
        // otherwise a running thread picks the task up. If starting the thread throws, the slot
        // taken by tryAcquireDecoder is given back.
        if (task == null) {
            return;
        }
        taskLock.lock();
        try {
            decodeQueue.addLast(task);
        } catch (OutOfMemoryError e) {
            LogUtils.logException(e);
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            taskLock.unlock();
        }

        if (!tryAcquireDecoder()) {
            return;
        }
        try {
            DecodeThread thread = new DecodeThread();
            thread.start();
        } catch (OutOfMemoryError e) {
            activeDecoders.decrementAndGet();
            LogUtils.logException(e);
        } catch (Exception e) {
            activeDecoders.decrementAndGet();
            LogUtils.logException(e);
        }
    }

    /**
     * 任务完成
     */
    private void onDecoderFinished() {
        // Called by a thread that found the queue empty. After giving up its slot, it checks the
        // queue again: a task added between that empty poll and the decrement found no free slot
        // in enqueueDecode and would otherwise wait for the next enqueue.
        activeDecoders.decrementAndGet();
        if (hasQueuedTask() && tryAcquireDecoder()) {
            try {
                DecodeThread thread = new DecodeThread();
                thread.start();
            } catch (OutOfMemoryError e) {
                activeDecoders.decrementAndGet();
                LogUtils.logException(e);
            } catch (Exception e) {
                activeDecoders.decrementAndGet();
                LogUtils.logException(e);
            }
        }
    }

    private boolean hasQueuedTask() {
        taskLock.lock();
        try {
            return !decodeQueue.isEmpty();
        } finally {
            taskLock.unlock();
        }
    }

    /**
     * Compare-and-set loop: with a count of 1 it swaps to 2 and returns true, and with a count of
     * 2 it returns false at once. A failed swap means another thread changed the count, so the
     * loop rereads it and tries again.
     */
    private boolean tryAcquireDecoder() {
        int count;
        do {
            count = activeDecoders.get();
            if (count >= MAX_THREADS) {
                return false;
            }
        } while (!activeDecoders.compareAndSet(count, count + 1));
        return true;
    }

    /**
     * 获取最后一个待执行任务
     */
    private DecodeTask pollDecodeTask() {
        // Takes tasks from the tail, so the task queued last is decoded first.
        taskLock.lock();
        try {
            if (decodeQueue.isEmpty()) {
                return null;
            }
            return decodeQueue.removeLast();
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        } finally {
            taskLock.unlock();
        }
    }

    /**
     * Path errors are reported directly from loadImageInternal; decode results arrive on the main
     * thread through ResultNotifier, and blurredBitmap is passed only to requests that asked for
     * blur. A request's listener is cleared after its first result.
     */
    public interface LoadListener {
        void onSuccess(String path, Bitmap bitmap, Bitmap blurredBitmap, Object tag);

        void onError(String path, String error, Object tag);
    }

    /**
     * Runs on the main looper after DELAY_INTERVAL. Because it takes its request out of
     * pendingRequests first, a cancel or a newer load that already removed the request turns this
     * run into a no-op. The object goes back to the pool only after loadImageInternal has read its
     * fields.
     */
    private class DelayedLoadTask implements Runnable {
        private int viewHash;

        @Override
        public void run() {
            PendingRequest request = pendingRequests.remove(viewHash);
            if (request == null) {
                return;
            }
            loadImageInternal(request.path, request.view, request.placeholderResId, request.errorResId, request.asGif, request.thumbnail, request.circle, request.blur, request.tag, request.listener, request.maxSize);
            recyclePendingRequest(request);
        }
    }

    /**
     * One-shot Handler on the main looper: the poster fills in the fields and then sends a
     * message, and handleMessage updates views on the main thread. A set request means a cache hit
     * for one caller; otherwise a decode result goes to every caller of the task's pathKey.
     */
    private class ResultNotifier extends Handler {
        private String filePath;
        private ImageRequest request;
        private DecodeTask task;
        private Bitmap bitmap;
        private Bitmap blurredBitmap;
        private boolean isError;
        private String errorMessage;

        public ResultNotifier(Looper looper) {
            super(looper);
        }

        /**
         * 消息更新
         */
        @Override
        public void handleMessage(Message msg) {
            if (request != null) {
                notifySingleTarget();
            } else {
                notifyAllTargets();
            }
        }

        /**
         * 通知所有人
         */
        private void notifyAllTargets() {
            // The notified path must equal the task's path; notifyResult sets filePath from
            // task.path so that this check passes.
            if (filePath == null || task == null || task.path == null || !task.path.equals(filePath)) {
                Log.e(TAG, "doAllNotify filePath error ");
                return;
            }

            String pathKey = task.pathKey;
            if (pathKey == null) {
                Log.e(TAG, "doAllNotify pathKey error ");
                return;
            }

            // Every request for this pathKey gets this one result, and the caller map stays
            // registered so releaseRequests can find it. Cancelled requests and requests whose
            // pathKey no longer matches are skipped.
            Map<Integer, ImageRequest> pathRequests = requestsByPath.get(pathKey);
            if (pathRequests == null || pathRequests.size() <= 0) {
                Log.e(TAG, "doAllNotify callerTargetContextMap error ");
                return;
            }

            for (ImageRequest item : pathRequests.values()) {
                if (item == null || item.cancelled.get()) {
                    continue;
                }

                if (item.pathKey == null || !item.pathKey.equals(pathKey)) {
                    continue;
                }

                ImageView view = item.view;
                // Only attached views are touched. A missing bitmap falls back to the error image
                // and then the placeholder; an error with no error image clears the view.
                if (view != null && view.getWindowToken() != null) {
                    if (!isError) {
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        } else if (item.errorResId > 0) {
                            view.setImageResource(item.errorResId);
                        } else if (item.placeholderResId > 0) {
                            view.setImageResource(item.placeholderResId);
                        }
                    } else if (item.errorResId > 0) {
                        view.setImageResource(item.errorResId);
                    } else {
                        view.setImageDrawable(null);
                    }
                }

                LoadListener listener = item.listener;
                if (listener != null) {
                    try {
                        if (bitmap != null) {
                            if (item.options != null && item.options.blur) {
                                listener.onSuccess(filePath, bitmap, blurredBitmap, item.tag);
                            } else {
                                listener.onSuccess(filePath, bitmap, null, item.tag);
                            }
                        } else {
                            listener.onError(filePath, errorMessage, item.tag);
                        }
                        // The listener is dropped after one call. A listener-only request also
                        // leaves the path map, since it has nothing left to receive, while a view
                        // request stays registered.
                        item.listener = null;
                        if (!item.isViewTarget) {
                            pathRequests.remove(item.viewHash);
                        }
                    } catch (OutOfMemoryError e) {
                        LogUtils.logException(e);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        }

        /**
         * 通知当前标记人
         */
        private void notifySingleTarget() {
            // Delivers a cached pair to one request. It still checks that the request is live and
            // that its pathKey matches the task's, because the caller may have switched keys
            // before this message ran.
            if (filePath == null || task == null || task.path == null || !task.path.equals(filePath)) {
                Log.e(TAG, "doSingleNotify filePath error ");
                return;
            }

            if ((request.view != null || request.listener != null) && !request.cancelled.get()) {
                if (task.pathKey != null && request.pathKey != null && task.pathKey.equals(request.pathKey)) {
                    try {
                        ImageRequest currentRequest = request;
                        String pathKey = currentRequest.pathKey;
                        ImageView view;
                        LoadListener listener;
                        if (!isError) {
                            view = currentRequest.view;
                            if (view != null && view.getWindowToken() != null) {
                                if (bitmap != null) {
                                    view.setImageBitmap(bitmap);
                                } else if (currentRequest.errorResId > 0) {
                                    view.setImageResource(currentRequest.errorResId);
                                } else if (currentRequest.placeholderResId > 0) {
                                    view.setImageResource(currentRequest.placeholderResId);
                                }
                            }
                            currentRequest = request;
                            listener = currentRequest.listener;
                            if (listener != null) {
                                if (currentRequest.options != null && currentRequest.options.blur) {
                                    listener.onSuccess(filePath, bitmap, blurredBitmap, currentRequest.tag);
                                } else {
                                    listener.onSuccess(filePath, bitmap, null, currentRequest.tag);
                                }
                                currentRequest.listener = null;
                            }
                        } else {
                            view = currentRequest.view;
                            // On error the view changes only when an error image is set, and a
                            // listener-only request leaves the path map after its callback.
                            if (view != null && view.getWindowToken() != null && currentRequest.errorResId > 0) {
                                view.setImageResource(currentRequest.errorResId);
                            }
                            currentRequest = request;
                            listener = currentRequest.listener;
                            if (listener != null) {
                                listener.onError(filePath, errorMessage, currentRequest.tag);
                                currentRequest.listener = null;
                                if (!currentRequest.isViewTarget) {
                                    Map<Integer, ImageRequest> pathRequests = requestsByPath.get(pathKey);
                                    if (pathRequests != null) {
                                        pathRequests.remove(currentRequest.viewHash);
                                    }
                                }
                            }
                        }
                        return;
                    } catch (OutOfMemoryError e) {
                        LogUtils.logException(e);
                        return;
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        return;
                    }
                }
            }
            // Reached when the request was cancelled, has no target, or now waits on another
            // pathKey.
            Log.e(TAG, "doSingleNotify key error ");
        }
    }

    private class DecodeThread extends Thread {
        @Override
        public void run() {
            // Takes tasks until the queue is empty, then hands off through onDecoderFinished,
            // which releases this thread's slot.
            while (true) {
                DecodeTask task = pollDecodeTask();
                if (task == null) {
                    onDecoderFinished();
                    return;
                }
                processTask(task);
            }
        }

        /**
         * 获取任务执行
         */
        private void processTask(DecodeTask task) {
            // Cancelled tasks and files that no longer exist are skipped, and in neither case is
            // anyone notified.
            if (task == null || task.cancelled.get()) {
                return;
            }

            String pathKey = task.pathKey;
            String localPath = task.path;
            if (localPath == null || pathKey == null) {
                return;
            }

            localPath = localPath.replace("file://", "");
            File file = new File(localPath);
            if (!file.exists() || !file.isFile()) {
                return;
            }

            // The caches are checked again because another run may have produced this key's bitmap
            // since the task was queued; all three branches do the same lookup.
            BitmapPair pair;
            //先从缓存获取
            if (task.options.circle) {
                pair = removeFromCache(expiringCache, cacheLock, pathKey);
                if (pair != null && pair.bitmap != null) {
                    recentBitmaps.put(pathKey, pair);
                } else {
                    pair = null;
                }

                if (pair == null) {
                    pair = recentBitmaps.get(pathKey);
                }
            } else if (task.options.thumbnail) {
                pair = removeFromCache(expiringCache, cacheLock, pathKey);
                if (pair != null && pair.bitmap != null) {
                    recentBitmaps.put(pathKey, pair);
                } else {
                    pair = null;
                }

                if (pair == null) {
                    pair = recentBitmaps.get(pathKey);
                }
            } else {
                pair = removeFromCache(expiringCache, cacheLock, pathKey);
                if (pair != null && pair.bitmap != null) {
                    recentBitmaps.put(pathKey, pair);
                } else {
                    pair = null;
                }

                if (pair == null) {
                    pair = recentBitmaps.get(pathKey);
                }
            }

            int sampleSize = 1;
            int width = -1;
            int height = -1;

            // Reads the bounds only. On failure, width and height stay -1 and the sample size
            // stays 1, so the file is decoded at full resolution.
            try {
                BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                boundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                boundsOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(localPath, boundsOptions);
                width = boundsOptions.outWidth;
                height = boundsOptions.outHeight;
            } catch (OutOfMemoryError e) {
                LogUtils.logException(e);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            //按类型解码
            if (task.options.circle) {
                if (pair == null) {
                    // The shorter side sets the sample size, since the circle diameter comes from
                    // it: 1280x960 gives round(960/320) = 3, while 1000x200 stays at 1 because its
                    // shorter side is within MAX_SIZE.
                    if (width > 0 && height > 0 && (width > MAX_SIZE || height > MAX_SIZE)) {
                        if (width >= height) {
                            if (height > MAX_SIZE) {
                                sampleSize = Math.round(height / (float) MAX_SIZE);
                            }
                        } else if (width > MAX_SIZE) {
                            sampleSize = Math.round(width / (float) MAX_SIZE);
                        }
                    }
                    pair = new BitmapPair();

                    try {
                        pair.bitmap = decodeCircle(localPath, sampleSize);
                    } catch (OutOfMemoryError e) {
                        LogUtils.logException(e);
                        notifyResult(localPath, task, null, e.getLocalizedMessage());
                        return;
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        notifyResult(localPath, task, null, e.getLocalizedMessage());
                        return;
                    }
                }

                // Blur is added lazily, so a pair decoded for a non-blur request gains its blurred
                // copy when a blur request reuses it. If blurring fails, blurredBitmap stays null,
                // and the sharp bitmap is still sent as a success.
                if (pair.blurredBitmap == null && pair.bitmap != null && task.options.blur) {
                    pair.blurredBitmap = blurOrNull(pair.bitmap);
                }

                // The pair is cached only when decoding produced a bitmap; a null bitmap is still
                // passed on, and notifyResult turns it into an error.
                if (pair.bitmap != null) {
                    recentBitmaps.put(pathKey, pair);
                }
                notifyResult(localPath, task, pair, null);
            } else if (task.options.thumbnail) {
                if (pair == null) {
                    // The longer side sets the sample size: 1280x960 gives round(1280/320) = 4,
                    // and 480x200 gives round(1.5) = 2.
                    if (width > 0 && height > 0 && (width > MAX_SIZE || height > MAX_SIZE)) {
                        if (width > height) {
                            sampleSize = Math.round(width / (float) MAX_SIZE);
                        } else {
                            sampleSize = Math.round(height / (float) MAX_SIZE);
                        }
                    }

                    pair = new BitmapPair();
                    try {
                        pair.bitmap = decodeScaled(localPath, sampleSize);
                    } catch (OutOfMemoryError e) {
                        LogUtils.logException(e);
                        notifyResult(localPath, task, null, e.getLocalizedMessage());
                        return;
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        notifyResult(localPath, task, null, e.getLocalizedMessage());
                        return;
                    }
                }

                if (pair.blurredBitmap == null && pair.bitmap != null && task.options.blur) {
                    pair.blurredBitmap = blurOrNull(pair.bitmap);
                }
                if (pair.bitmap != null) {
                    recentBitmaps.put(pathKey, pair);
                }
                notifyResult(localPath, task, pair, null);
            } else if (task.options.fullSize) {
                if (pair == null) {
                    LoadOptions options = task.options;
                    // A positive maxSize below LARGE_SIZE becomes the bound, and any other value
                    // means 2048. With maxSize 1000, a 3000x2000 file is sampled by 3; with
                    // maxSize 0, 4096x3072 is sampled by 2 and 2000x1500 by 1.
                    int target = options.maxSize > 0 && options.maxSize < LARGE_SIZE ? options.maxSize : LARGE_SIZE;
                    if (width > 0 && height > 0 && (width > target || height > target)) {
                        if (width > height) {
                            sampleSize = Math.round(width / (float) target);
                        } else {
                            sampleSize = Math.round(height / (float) target);
                        }
                    }

                    pair = new BitmapPair();
                    try {
                        pair.bitmap = decodeScaled(localPath, sampleSize);
                    } catch (OutOfMemoryError e) {
                        LogUtils.logException(e);
                        notifyResult(localPath, task, null, e.getLocalizedMessage());
                        return;
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        notifyResult(localPath, task, null, e.getLocalizedMessage());
                        return;
                    }
                }

                if (pair.blurredBitmap == null && pair.bitmap != null && task.options.blur) {
                    pair.blurredBitmap = blurOrNull(pair.bitmap);
                }
                if (pair.bitmap != null) {
                    recentBitmaps.put(pathKey, pair);
                }
                notifyResult(localPath, task, pair, null);
            }
        }

        /**
         * 解码并裁剪为圆形图片
         */
        private Bitmap decodeCircle(String path, int sampleSize) {
            // Decodes with the given sample size, draws the bitmap scaled to cover a square the
            // size of its shorter side, keeps only the pixels inside the circle, and then applies
            // the EXIF rotation. Returns null when BitmapFactory cannot decode the file.
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            decodeOptions.inPurgeable = true;
            decodeOptions.inInputShareable = true;
            decodeOptions.inDither = false;
            decodeOptions.inSampleSize = sampleSize;

            Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions);
            Bitmap output;
            if (bitmap != null) {
                int width = bitmap.getWidth(); // 图片宽
                int height = bitmap.getHeight(); // 图片高
                // 取两个值中较小的作为图片最短边，作为直径
                int radius = (width < height ? width : height) / 2;
                int length = radius * 2;
                // The diameter is capped at MAX_SIZE: a 700x500 decode gives a radius of 250,
                // which is cut to 160, with a diameter of 320.
                if (length > MAX_SIZE) {
                    radius = MAX_SIZE / 2;
                    length = MAX_SIZE;
                }

                // 创建一个空位图
                output = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint p = new Paint();
                p.setAntiAlias(true);

                Paint paint = new Paint();
                // SRC_IN keeps image pixels only where the circle drawn first is opaque, which
                // produces the round crop.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                paint.setAntiAlias(true);

                canvas.drawARGB(0, 0, 0, 0);
                canvas.drawCircle(radius, radius, radius, p);

                float oldLength = width / (float) height;
                float oldALength = height / (float) width;

                // The image is scaled so that its shorter side equals the diameter, then centred.
                // For 700x500 with a diameter of 320, the width becomes (int)(320 * 1.4) = 448 and
                // left = 160 - 224 = -64, so 64 pixels on each side fall outside the square.
                if (width >= height) {
                    if (width != length) {
                        width = (int) (length * oldLength);
                        height = length;
                    }
                } else if (width != length) {
                    height = (int) (length * oldALength);
                    width = length;
                }

                int left = radius - width / 2;
                int top = radius - height / 2;

                // 矩形
                Rect newRect = new Rect();
                newRect.set(left, top, width + left, height + top);

                canvas.drawBitmap(bitmap, null, newRect, paint);
            } else {
                output = bitmap;
            }
            if (output != null) {
                // When ChatImageUtils reports a nonzero angle, the rotation is applied after the
                // crop and produces a new bitmap.
                int rotate = ChatImageUtils.readExifRotation(path);
                if (rotate != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotate, output.getWidth(), output.getHeight());
                    output = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), matrix, true);
                }
            }
            return output;
        }

        /**
         * 按采样率解码图片
         */
        private Bitmap decodeScaled(String path, int sampleSize) {
            // Uses the same decode settings as decodeCircle without the crop. It returns null when
            // the file cannot be decoded, and notifyResult reports that null as an error.
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            decodeOptions.inPurgeable = true;
            decodeOptions.inInputShareable = true;
            decodeOptions.inDither = false;
            decodeOptions.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, decodeOptions);
            if (bitmap != null) {
                int rotate = ChatImageUtils.readExifRotation(path);
                if (rotate != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotate, bitmap.getWidth(), bitmap.getHeight());
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            }
            return bitmap;
        }

        /**
         * 通知结果
         */
        private void notifyResult(String filePath, DecodeTask task, BitmapPair pair, String errorMessage) {
            if (filePath == null || task == null || task.path == null || !task.path.replace("file://", "").equals(filePath)) {
                return;
            }

            ResultNotifier notifier = new ResultNotifier(Looper.getMainLooper());
            notifier.filePath = task.path;
            notifier.task = task;
            if (pair != null) {
                notifier.bitmap = pair.bitmap;
                notifier.blurredBitmap = pair.blurredBitmap;
            }

            if (pair == null || pair.bitmap == null) {
                notifier.isError = true;
                notifier.errorMessage = errorMessage;
            }

            Log.d(TAG, "doResultNotify filePath = " + filePath + "  image isErrorNotify = " + notifier.isError + "  error message = " + errorMessage);
            notifier.sendEmptyMessage(4136);
        }
    }

    /**
     * Decode settings held by both tasks and requests. fullSize is set when neither thumbnail nor
     * circle is, and maxSize only matters in that case.
     */
    private class LoadOptions {
        public boolean thumbnail;
        public boolean circle;
        public boolean fullSize;
        public boolean blur;
        public int maxSize;
    }

    /**
     * A decoded bitmap and its optional blurred copy, passed together through the caches and the
     * notifications.
     */
    private class BitmapPair {
        public Bitmap bitmap;
        public Bitmap blurredBitmap;
    }

    /**
     * Entry of expiringCache. It carries its own key so that cleanupTask can remove it, plus the
     * time releaseRequests stored it, which cleanupTask compares against CACHE_INTERVAL.
     */
    private class TimedBitmapPair extends BitmapPair {
        public String pathKey;
        public long lastAccess;
    }

    /**
     * Unit of decode work for one pathKey, shared by all requests on that key. cancelled is set
     * when the last request goes and cleared when a request joins again.
     */
    private class DecodeTask {
        public String path;
        public String pathKey;
        public LoadOptions options;
        public AtomicBoolean cancelled;
    }

    /**
     * Holds all arguments of a load call during the debounce delay, plus the Handler and Runnable
     * that stay with the object when it is pooled.
     */
    private class PendingRequest {
        public String path;
        public ImageView view;
        public int placeholderResId;
        public int errorResId;
        public boolean asGif;
        public boolean thumbnail;
        public boolean circle;
        public boolean blur;
        public Object tag;
        public LoadListener listener;
        public Handler handler;
        public DelayedLoadTask delayedTask;
        public int maxSize;
    }

    /**
     * One caller's registration on a pathKey. viewHash is the caller key, and view is set only
     * while the view is attached. isViewTarget decides whether the request stays in the path map
     * after its listener has been called.
     */
    private class ImageRequest {
        public String path;
        public LoadOptions options;
        public ImageView view;
        public LoadListener listener;
        public int placeholderResId;
        public int errorResId;
        public int viewHash;
        public String pathKey;
        public Object tag;
        public AtomicBoolean cancelled;
        public boolean isViewTarget;
    }
}
