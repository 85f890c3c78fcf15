/*
 * Loads images and animations for ImageReceiver objects and caches the results. A request first
 * checks two LRU caches: memCache holds Glide targets and animMemCache holds animated drawables.
 * On a miss, work goes to imageLoadQueue, which merges receivers that ask for the same key into
 * one CacheImage and posts a single CacheOutTask to cacheOutQueue. The task decodes through Glide
 * or builds an animated drawable directly, then stores the result on the UI thread. The result
 * then returns to imageLoadQueue, and the UI thread hands it to every waiting receiver. Per-key
 * use counts keep a cache entry from being released while it is being handed out.
 */
package com.im.chat.chatwindow.controller.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.aimage.apng.ApngDrawables;
import com.aimage.frame.FrameDrawable;
import com.aimage.webp.WebpDrawables;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.im.common.glide.GlideRequest;
import com.im.common.glide.GlideUtils;
import com.im.common.glide.aimage.AImageDecoderOptions;
import com.lorrotor.ApplicationLoader;
import com.lorrotor.components.AnimatedFileDrawable;
import com.lorrotor.components.RLottieDrawable;
import com.lorrotor.utilities.BaseAndroidUtilities;
import com.lorrotor.utilities.BitmapsCache;
import com.lorrotor.utilities.DispatchQueue;
import com.lorrotor.utilities.DispatchQueuePriority;
import com.lorrotor.utilities.ImageUtilities;
import com.lorrotor.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ImageLoader {
    /**
     * Holds Glide targets and is sized in bytes through SimpleImageTarget.size(). An evicted
     * target is released only when its key has no use count.
     */
    private final LruCache<SimpleImageTarget> memCache;
    /**
     * Holds Lottie, frame-based and WebM-sticker drawables, sized by their intrinsic dimensions.
     * Each evicted drawable is recycled or stopped unless its key is still counted.
     */
    private final LruCache<Drawable> animMemCache;
    /**
     * Per-key reference counts, changed only through incrementUseCount and decrementUseCount. Both
     * assert that they run on the main thread.
     */
    private final Map<String, Integer> bitmapUseCounts = new java.util.HashMap<>();

    /**
     * In-flight loads keyed by cache key. Every read and write happens in tasks posted to
     * imageLoadQueue.
     */
    private final HashMap<String, CacheImage> imageLoadingByKeys = new HashMap<>();

    private final DispatchQueue imageLoadQueue = new DispatchQueue("image_loader_queue");
    /**
     * Runs the CacheOutTask decode jobs, each posted with its CacheImage's priority.
     */
    private final DispatchQueuePriority cacheOutQueue = new DispatchQueuePriority("cacheOutQueue");

    /**
     * Pairs a receiver with the guid of the request that attached it, so the result is delivered
     * with that same guid.
     */
    private class ImageReceiverCache {
        private ImageReceiver imageReceiver;
        private int guid;

        public ImageReceiverCache(ImageReceiver imageReceiver, int guid) {
            this.imageReceiver = imageReceiver;
            this.guid = guid;
        }
    }

    /**
     * One pending load for a single key, shared by every receiver that asked for that key while
     * the load was in flight.
     */
    private class CacheImage {
        private ImageLocation imageLocation;
        private String key;

        /**
         * runningTask is the handle returned by cacheOutQueue.postRunnable. outTask is the task
         * itself, kept so it can be cancelled after it starts.
         */
        private Runnable runningTask;
        private CacheOutTask outTask;
        private Map<ImageReceiver, ImageReceiverCache> imageReceivers = new java.util.HashMap<>();
        private int priority;
        private int type;

        public CacheImage(ImageLocation imageLocation) {
            this.imageLocation = imageLocation;
        }

        /**
         * A receiver that asks again for the same key is not added twice; only its guid is
         * replaced with the newer request's guid.
         */
        public void addImageReceiver(ImageReceiver imageReceiver, int guid) {
            ImageReceiverCache cache = imageReceivers.get(imageReceiver);
            if (cache == null) {
                imageReceivers.put(imageReceiver, new ImageReceiverCache(imageReceiver, guid));
            } else {
                cache.guid = guid;
            }
        }

        /**
         * Detaches one receiver. Only when no receiver is left does it cancel the decode and drop
         * the entry, so a later request for the key starts a fresh load.
         */
        public void removeImageReceiver(ImageReceiver imageReceiver) {
            imageReceivers.remove(imageReceiver);
            if (!imageReceivers.isEmpty()) {
                return;
            }
            // Both the queued entry and the task are cancelled. cancel() also interrupts a task
            // that is already running and clears its Glide target.
            if (outTask != null) {
                cacheOutQueue.cancelRunnable(outTask);
                cacheOutQueue.cancelRunnable(runningTask);

                outTask.cancel();
                outTask = null;
            }
            imageLoadingByKeys.remove(key);
        }

        /**
         * Finishes the load. The image is handed to every attached receiver on the UI thread, then
         * the entry is removed so the next request for the key checks the caches again. With a
         * null image, the receivers are dropped without being told.
         */
        public void setImageAndClear(Drawable image, String imageKey) {
            if (image != null) {
                // Copies the receivers before posting, because the map is cleared on this queue
                // right after, before the UI runnable runs.
                ArrayList<ImageReceiverCache> arrayList = new ArrayList<>(imageReceivers.values());
                Utilities.ui().post(() -> {
                    for (ImageReceiverCache imageReceiverCache : arrayList) {
                        imageReceiverCache.imageReceiver.setImageBitmapByKey(image, key, type, false, imageReceiverCache.guid);
                    }
                    // The decrement comes after all receivers are set. It balances the increment
                    // made in onPostExecute, so eviction cannot release the drawable while it is
                    // being delivered.
                    if (imageKey != null) {
                        decrementUseCount(imageKey);
                    }
                });
            }
            imageReceivers.clear();
            imageLoadingByKeys.remove(key);
        }
    }

    /**
     * A size-bounded map that evicts least-recently-accessed entries first. sizeOf defines the
     * unit; the default counts each entry as 1.
     */
    protected class LruCache<T> {
        private final LinkedHashMap<String, T> map;
        // Keys of the form "base@filter" are indexed by their base part
        private final LinkedHashMap<String, ArrayList<String>> mapFilters;

        /**
         * Running total of sizeOf over all entries, compared against maxSize in trimToSize.
         */
        private int size;

        private int maxSize;

        public LruCache(int maxSize) {
            if (maxSize <= 0) {
                throw new IllegalArgumentException("maxSize <= 0");
            }
            this.maxSize = maxSize;
            // The true argument makes the map keep access order. Iteration then starts at the
            // entry used least recently, which trimToSize evicts first.
            map = new LinkedHashMap<String, T>(0, 0.75f, true);
            mapFilters = new LinkedHashMap<String, ArrayList<String>>();
        }

        public boolean contains(String key) {
            return this.map.containsKey(key);
        }

        /**
         * Rejects a negative sizeOf result with IllegalStateException, so size can never be pushed
         * below its true total.
         */
        private int safeSizeOf(String key, T value) {
            int result = this.sizeOf(key, value);
            if (result >= 0) {
                return result;
            }
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }

        protected int sizeOf(String key, T value) {
            return 1;
        }

        public final T get(String key) {
            if (key == null) {
                throw new NullPointerException("key == null");
            }

            synchronized (this) {
                T value = this.map.get(key);
                if (value != null) {
                    return value;
                }
            }
            return null;
        }

        /**
         * Returns a copy of the filter suffixes recorded for a base key, or null when there are
         * none. Callers can change the copy freely.
         */
        public ArrayList<String> getFilterKeys(String file) {
            ArrayList<String> arrayList = mapFilters.get(file);
            if (arrayList != null) {
                return new ArrayList<>(arrayList);
            }
            return null;
        }

        /**
         * Adds or replaces an entry and returns the old value. The old value's size is subtracted
         * and entryRemoved is called with evicted=false.
         */
        public T put(String key, T value) {
            if (key == null || value == null) {
                throw new NullPointerException("key == null || value == null");
            }

            T previous;
            synchronized (this) {
                this.size += this.safeSizeOf(key, value);
                previous = this.map.put(key, value);
                if (previous != null) {
                    this.size -= this.safeSizeOf(key, previous);
                }
            }

            // Indexes a key by the part before "@". For example, "photo_12@100_100" records
            // "100_100" under "photo_12". Text after a second "@" is ignored.
            String[] args = key.split("@");
            if (args.length > 1) {
                ArrayList<String> arrayList = mapFilters.get(args[0]);
                if (arrayList == null) {
                    arrayList = new ArrayList<String>();
                    mapFilters.put(args[0], arrayList);
                }
                if (!arrayList.contains(args[1])) {
                    arrayList.add(args[1]);
                }
            }

            if (previous != null) {
                this.entryRemoved(false, key, previous, value);
            }

            // The key just stored is excluded from eviction. If its own size is above maxSize,
            // every other entry is evicted and it stays, leaving size over the limit.
            trimToSize(this.maxSize, key);
            return previous;
        }

        /**
         * Removing and reinserting puts the key at the most-recently-used end, so it is evicted
         * last. The size is unchanged and entryRemoved is not called.
         */
        public void moveToFront(String key) {
            T value = map.remove(key);
            if (value != null) {
                map.put(key, value);
            }
        }

        protected void entryRemoved(boolean evicted, String key, T oldValue, T newValue) {
        }

        /**
         * Passing -1 evicts everything, because size, never negative, cannot be at or below -1. No
         * key is excepted.
         */
        public final void evictAll() {
            trimToSize(-1, null);
        }

        /**
         * Walks entries from least to most recently used, evicting until size fits maxSize or the
         * map is empty. Each eviction updates the filter index and calls entryRemoved with
         * evicted=true.
         */
        private void trimToSize(int maxSize, String exceptKey) {
            synchronized (this) {
                Iterator<Map.Entry<String, T>> iterator = this.map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, T> toEvictEntry = iterator.next();
                    // The test comes after next(), so the loop stops before removing an entry once
                    // the limit is met.
                    if (this.size <= maxSize || this.map.isEmpty()) {
                        break;
                    }
                    String key = toEvictEntry.getKey();
                    if (exceptKey == null || !exceptKey.equals(key)) {
                        T value = toEvictEntry.getValue();
                        this.size -= this.safeSizeOf(key, value);

                        iterator.remove();

                        String[] args = key.split("@");
                        if (args.length > 1) {
                            ArrayList<String> arrayList = mapFilters.get(args[0]);
                            if (arrayList != null) {
                                arrayList.remove(args[1]);
                                if (arrayList.isEmpty()) {
                                    mapFilters.remove(args[0]);
                                }
                            }
                        }

                        this.entryRemoved(true, key, value, null);
                    }
                }
            }
        }

        /**
         * Removes one entry and updates size and the filter index. entryRemoved is called with
         * evicted=false only if the key was present.
         */
        public final T remove(String key) {
            if (key == null) {
                throw new NullPointerException("key == null");
            }

            T previous;
            synchronized (this) {
                previous = this.map.remove(key);
                if (previous != null) {
                    this.size -= this.safeSizeOf(key, previous);
                }
            }

            if (previous != null) {
                String[] args = key.split("@");
                if (args.length > 1) {
                    ArrayList<String> arrayList = mapFilters.get(args[0]);
                    if (arrayList != null) {
                        arrayList.remove(args[1]);
                        if (arrayList.isEmpty()) {
                            mapFilters.remove(args[0]);
                        }
                    }
                }
                this.entryRemoved(false, key, previous, null);
            }

            return previous;
        }

        public final synchronized Set<Map.Entry<String, T>> entrySet() {
            return this.map.entrySet();
        }

        public final synchronized int size() {
            return this.size;
        }

        public final synchronized int maxSize() {
            return this.maxSize;
        }
    }

    /**
     * Initialization-on-demand holder: the instance is created when Holder is first used, and the
     * JVM makes that creation thread-safe.
     */
    public static ImageLoader getInstance() {
        return ImageLoader.Holder.instance;
    }

    private static class Holder {
        private static final ImageLoader instance = new ImageLoader();
    }

    /**
     * Sizes memCache from the app's memory class in megabytes.
     */
    private ImageLoader() {
        int maxSize = 10;
        int memoryClass = ((ActivityManager) ApplicationLoader.applicationContext.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // For example, a memory class of 256 gives 256/7 = 36, capped at 10. A memory class of 48
        // gives 6. Below 7 the result is 0, which the LruCache constructor rejects.
        memoryClass = Math.min(maxSize, memoryClass / 7);

        // The byte limit is 80% of that many megabytes. For 10 that is 8,388,608 bytes; for 6 it
        // is 5,033,164 bytes.
        maxSize = (int) (memoryClass * 1024 * 1024 * 0.8f);
        memCache = new LruCache<SimpleImageTarget>(maxSize) {
            // A target still counted in bitmapUseCounts is left alone; otherwise Glide clears it
            // to free its resource. The check is skipped if the target is already recycled.
            @Override
            protected void entryRemoved(boolean evicted, String key, SimpleImageTarget oldValue, SimpleImageTarget newValue) {
                Integer count = bitmapUseCounts.get(key);
                if (count == null || count == 0) {
                    if (!oldValue.isRecycled()) {
                        GlideUtils.withAppContext(ApplicationLoader.getContext()).clear(oldValue);
                    }
                }
            }

            @Override
            protected int sizeOf(String key, SimpleImageTarget value) {
                return value.size();
            }
        };

        animMemCache = new LruCache<Drawable>(10 * 1024 * 1024) {
            // An uncounted drawable is recycled or stopped according to its type. A counted one is
            // only removed from the cache.
            @Override
            protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
                Integer count = bitmapUseCounts.get(key);
                if (count == null || count == 0) {
                    if (oldValue instanceof AnimatedFileDrawable) {
                        ((AnimatedFileDrawable) oldValue).recycle();
                    }
                    if (oldValue instanceof RLottieDrawable) {
                        ((RLottieDrawable) oldValue).recycle();
                    }
                    if (oldValue instanceof FrameDrawable) {
                        ((FrameDrawable) oldValue).stop();
                    }
                }
            }

            // Estimates the memory cost as width × height × 4 bytes × 2. A 512×512 drawable costs
            // 2,097,152 bytes, so the 10 MiB cache fits five of them.
            @Override
            protected int sizeOf(String key, Drawable value) {
                return value.getIntrinsicHeight() * value.getIntrinsicWidth() * 4 * 2;
            }
        };
    }

    /**
     * Returns a cached animation, first dropping any AnimatedFileDrawable that has already been
     * recycled so a dead drawable is never handed out.
     */
    private Drawable getFromLottieCache(String key) {
        Drawable drawable = animMemCache.get(key);
        if (drawable instanceof AnimatedFileDrawable && ((AnimatedFileDrawable) drawable).isRecycled()) {
            animMemCache.remove(key);
            drawable = null;
        }
        return drawable;
    }

    /**
     * A target whose drawable is gone is removed from the cache, and the call is treated as a
     * miss.
     */
    private Drawable getFromMemCache(String key) {
        SimpleImageTarget simpleImageTarget = memCache.get(key);
        if (simpleImageTarget == null) {
            return null;
        }
        Drawable drawable = simpleImageTarget.getDrawable();
        if (drawable == null) {
            memCache.remove(key);
            return null;
        }
        return drawable;
    }

    /**
     * Starts or joins a load for one key. The work runs on imageLoadQueue, so checking and
     * registering in imageLoadingByKeys cannot race with other queue tasks.
     */
    private void createLoadOperationForImageReceiver(ImageReceiver imageReceiver, String key, ImageLocation imageLocation, int type, int guid) {
        if (imageLocation == null || key == null || imageReceiver == null) {
            return;
        }

        Runnable runnable = () -> {
            CacheImage cacheImage = imageLoadingByKeys.get(key);
            if (cacheImage != null) {
                cacheImage.addImageReceiver(imageReceiver, guid);
            } else {
                cacheImage = new CacheImage(imageLocation);
                cacheImage.addImageReceiver(imageReceiver, guid);
                cacheImage.key = key;
                cacheImage.type = type;

                // Only the first receiver for a key creates a task. Later receivers are attached
                // to the existing CacheImage and share its result.
                cacheImage.outTask = new CacheOutTask(cacheImage);
                cacheImage.runningTask = cacheOutQueue.postRunnable(cacheImage.outTask, cacheImage.priority);
            }
        };

        imageLoadQueue.post(runnable);
        // Recording the runnable lets cancelLoadingForImageReceiver remove it from imageLoadQueue
        // if it has not run yet.
        imageReceiver.addLoadingImageRunnable(runnable);
    }

    /**
     * The cache is chosen only from the location's isAnimation flag.
     */
    private boolean useAnimMemCache(ImageLocation imageLocation, String key) {
        return imageLocation != null && imageLocation.isAnimation();
    }

    /**
     * Stops pending work for a receiver. Every queued load runnable is cancelled whatever
     * cancelAll is. The flag only decides whether the receiver is also detached from an in-flight
     * main-image load, besides the thumb load.
     */
    public void cancelLoadingForImageReceiver(final ImageReceiver imageReceiver, boolean cancelAll) {
        if (imageReceiver == null) {
            return;
        }

        ArrayList<Runnable> loadingOperations = imageReceiver.getLoadingOperations();
        if (!loadingOperations.isEmpty()) {
            for (int a = 0; a < loadingOperations.size(); a++) {
                imageLoadQueue.cancelRunnable(loadingOperations.get(a));
            }
            loadingOperations.clear();
        }

        imageReceiver.addLoadingImageRunnable(null);

        // postAtFront puts the detach ahead of load runnables already queued. Lookups use each
        // location's getKey().
        imageLoadQueue.postAtFront(() -> {
            ImageLocation imageLocation = imageReceiver.getThumbLocation();
            if (imageLocation != null) {
                String key = imageLocation.getKey();
                CacheImage cacheImage = imageLoadingByKeys.get(key);
                if (cacheImage != null) {
                    cacheImage.removeImageReceiver(imageReceiver);
                }
            }
            if (!cancelAll) {
                return;
            }
            imageLocation = imageReceiver.getImageLocation();
            if (imageLocation != null) {
                String key = imageLocation.getKey();
                CacheImage cacheImage = imageLoadingByKeys.get(key);
                if (cacheImage != null) {
                    cacheImage.removeImageReceiver(imageReceiver);
                }
            }
        });
    }

    /**
     * Returns true once the key has no count left, including when it was never counted. Otherwise
     * it lowers the count and returns false.
     */
    public boolean decrementUseCount(String key) {
        Utilities.assertMainThread();
        Integer count = bitmapUseCounts.get(key);
        if (count == null) {
            return true;
        }
        if (count == 1) {
            bitmapUseCounts.remove(key);
            return true;
        } else {
            bitmapUseCounts.put(key, count - 1);
        }
        return false;
    }

    public SimpleImageTarget getImageTarget(String key) {
        return memCache.get(key);
    }

    public void incrementUseCount(String key) {
        Utilities.assertMainThread();
        Integer count = bitmapUseCounts.get(key);
        if (count == null) {
            bitmapUseCounts.put(key, 1);
        } else {
            bitmapUseCounts.put(key, count + 1);
        }
    }

    public boolean isInMemCache(String key, boolean animated) {
        if (animated) {
            return getFromLottieCache(key) != null;
        } else {
            return getFromMemCache(key) != null;
        }
    }

    /**
     * Fills a receiver from the caches where possible and starts loads for the rest. The main
     * image is set as type 0 and the thumbnail as type 1.
     */
    public void loadImageForImageReceiver(ImageReceiver imageReceiver) {
        if (imageReceiver == null) {
            return;
        }

        boolean imageSet = false;
        boolean thumbSet = false;
        // A new guid is taken for each call and carried through any load started here. Results
        // therefore come back tagged with the request that asked for them.
        int guid = imageReceiver.getNewGuid();

        ImageLocation imageLocation = imageReceiver.getImageLocation();
        String imageKey = imageReceiver.getImageKey();
        if (imageKey != null) {
            Drawable drawable = useAnimMemCache(imageLocation, imageKey) ? getFromLottieCache(imageKey) : getFromMemCache(imageKey);
            if (drawable != null) {
                // A cached main image makes every pending load for this receiver unnecessary, so
                // all of them are cancelled before the image is set.
                cancelLoadingForImageReceiver(imageReceiver, true);
                imageReceiver.setImageBitmapByKey(drawable, imageKey, 0, true, guid);
                imageSet = true;
            }
        }

        String thumbKey = imageReceiver.getThumbKey();
        if (thumbKey != null) {
            Drawable drawable;
            drawable = useAnimMemCache(imageReceiver.getThumbLocation(), thumbKey) ? getFromLottieCache(thumbKey) : getFromMemCache(thumbKey);
            if (drawable != null) {
                imageReceiver.setImageBitmapByKey(drawable, thumbKey, 1, true, guid);
                thumbSet = true;
                // A thumb hit cancels queued loads and detaches only the thumb load. If the main
                // image was already set, the method ends here.
                cancelLoadingForImageReceiver(imageReceiver, false);
                if (imageSet) {
                    return;
                }
            }
        }

        // Loads are started only for misses. For example, a main-image hit with an uncached
        // thumbnail still starts a thumbnail load of type 1.
        imageLocation = imageReceiver.getImageLocation();
        if (!imageSet && imageKey != null) {
            createLoadOperationForImageReceiver(imageReceiver, imageKey, imageLocation, 0, guid);
        }

        imageLocation = imageReceiver.getThumbLocation();
        if (!thumbSet && thumbKey != null) {
            createLoadOperationForImageReceiver(imageReceiver, thumbKey, imageLocation, 1, guid);
        }
    }

    /**
     * Decodes one CacheImage off the UI thread and delivers the result. isCancelled and
     * runningThread are guarded by sync so cancel() and run() agree on the state.
     */
    public class CacheOutTask implements Runnable {
        private boolean isCancelled;
        private final Object sync = new Object();
        private SimpleImageTarget imageTarget;
        private Thread runningThread;
        private final CacheImage cacheImage;

        public CacheOutTask(CacheImage cacheImage) {
            this.cacheImage = cacheImage;
        }

        /**
         * Returns to imageLoadQueue, at the front, because CacheImage state and imageLoadingByKeys
         * are only touched there.
         */
        private void setImageAndClear(Drawable drawable, String useCountKey) {
            imageLoadQueue.postAtFront(() -> cacheImage.setImageAndClear(drawable, useCountKey));
        }

        /**
         * Decodes a static, downscaled image through Glide without disk caching. The target is
         * kept in imageTarget so cancel() can clear the request.
         */
        private void useGlide(Object object, boolean needBlur) {
            int size;
            // Decode size by device performance class: 2 gives 840 px, 1 gives 720 px, anything
            // else 540 px. override applies it to both sides.
            if (BaseAndroidUtilities.getDevicePerformanceClass() == 2) {
                size = 840;
            } else if (BaseAndroidUtilities.getDevicePerformanceClass() == 1) {
                size = 720;
            } else {
                size = 540;
            }

            GlideRequest<Drawable> requestBuilder = GlideUtils.withAppContext(ApplicationLoader.getContext()).asDrawable()
                    .dontAnimate()
                    .override(size, size)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .set(AImageDecoderOptions.disableAllAnimation, true)
                    .set(GifOptions.DISABLE_ANIMATION, true)
                    .load(object);
            // Blur is applied only when the source is a byte array, since BlurTransformation takes
            // those bytes.
            if (needBlur && object instanceof byte[]) {
                requestBuilder = requestBuilder.transform(new BlurTransformation((byte[]) object, false));
            }
            imageTarget = new SimpleImageTarget(this);
            requestBuilder.into(imageTarget);
        }

        public void cancel() {
            synchronized (sync) {
                try {
                    isCancelled = true;
                    if (runningThread != null) {
                        runningThread.interrupt();
                    }
                    if (imageTarget != null) {
                        GlideUtils.withAppContext(ApplicationLoader.getContext()).clear(imageTarget);
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * Runs on the UI thread. If another load already cached this key, the new target is
         * cleared and the cached drawable is used instead, so there is one target per key.
         */
        public void onPostExecute(SimpleImageTarget imageTarget) {
            Utilities.ui().post(() -> {
                Drawable drawable = getFromMemCache(cacheImage.key);
                if (drawable == null) {
                    memCache.put(cacheImage.key, imageTarget);
                    drawable = imageTarget.getDrawable();
                } else {
                    GlideUtils.withAppContext(ApplicationLoader.getContext()).clear(imageTarget);
                }
                String useCountKey = null;
                // The count is raised before delivery and lowered in CacheImage.setImageAndClear
                // after every receiver is set.
                if (drawable != null) {
                    incrementUseCount(cacheImage.key);
                    useCountKey = cacheImage.key;
                }
                setImageAndClear(drawable, useCountKey);
            });
        }

        @Override
        public void run() {
            // Records the worker thread so cancel() can interrupt it, and returns early if
            // cancel() already ran.
            synchronized (sync) {
                runningThread = Thread.currentThread();
                // Clears any interrupt flag left on this pooled thread by an earlier task, so this
                // decode is not cut short.
                Thread.interrupted();
                if (isCancelled) {
                    return;
                }
            }

            final ImageLocation imageLocation = cacheImage.imageLocation;
            // Image types 2, 3, 4, 8, 9 and 12 go through Glide with different source objects.
            // Type 1 delivers null. The animated types build their drawables here.
            switch (imageLocation.getImageType()) {
                case 1:
                    // The cast selects the Drawable overload. A null drawable matches no branch
                    // there, so the receivers are cleared without an image.
                    onPostExecute((Drawable) null);
                    break;
                case 3:
                    byte[] result = imageLocation.getBytes();
                    useGlide(result, imageLocation.isNeedBlur());
                    break;
                case 2:
                    useGlide(imageLocation.getPath(), imageLocation.isNeedBlur());
                    break;
                case 4:
                    useGlide(imageLocation.getPdfPath(), imageLocation.isNeedBlur());
                    break;
                case 8:
                    useGlide(imageLocation.getStickerInfo(), imageLocation.isNeedBlur());
                    break;
                case 12:
                    useGlide(imageLocation.getDrawableRes(), imageLocation.isNeedBlur());
                    break;
                case 9:
                    useGlide(imageLocation.getAttachment(), imageLocation.isNeedBlur());
                    break;
                case 5: {
                    File file = new File(imageLocation.getPath());
                    // A compressed Lottie file is decompressed with gzip before it is passed to
                    // RLottieDrawable.
                    boolean cache = ImageUtilities.isCompress(file);
                    BitmapsCache.CacheOptions options = null;
                    // Frame caching is set up only for precached, non-first-frame requests. A
                    // compress flag lowers the cache quality to 60.
                    if (imageLocation.isPrecache() && !imageLocation.isFirstFrame()) {
                        options = new BitmapsCache.CacheOptions();
                        if (imageLocation.isCompress()) {
                            options.compressQuality = 60;
                        }
                    }
                    RLottieDrawable animatedFileDrawable;
                    if (cache) {
                        animatedFileDrawable = new RLottieDrawable(file, ImageUtilities.decompressGzip(file), imageLocation.getWidth(), imageLocation.getHeight(), options, true, null, 3);
                    } else {
                        animatedFileDrawable = new RLottieDrawable(file, imageLocation.getWidth(), imageLocation.getHeight(), options, true);
                    }
                    animatedFileDrawable.setAutoRepeat(1);

                    onPostExecute(animatedFileDrawable);
                    break;
                }
                case 10:
                case 11:
                case 13: {
                    AnimatedFileDrawable animatedFileDrawable = new AnimatedFileDrawable(new File(imageLocation.getPath()), false, imageLocation.getVideoSize(), imageLocation.getStreamCallBack(), 0, 0, 0, false, imageLocation.getWidth(), imageLocation.getHeight(), null);
                    // The WebM-sticker flag is set here so onPostExecute can decide whether this
                    // drawable goes into animMemCache.
                    boolean isWebmSticker = ImageUtilities.isWebmSticker(imageLocation.getPath());
                    animatedFileDrawable.setIsWebmSticker(isWebmSticker);
                    onPostExecute(animatedFileDrawable);
                    break;
                }
                case 7:
                    onPostExecute(WebpDrawables.fromPath(imageLocation.getPath()));
                    break;
                case 6:
                    onPostExecute(ApngDrawables.fromPath(imageLocation.getPath()));
                    break;
                // Other types post no result. The CacheImage stays registered until its receivers
                // are removed through cancelLoadingForImageReceiver.
                default:
                    break;
            }
        }

        /**
         * Runs on the UI thread and puts animated results into animMemCache. If the key is already
         * cached, the new drawable is recycled or stopped and the cached one is delivered.
         */
        private void onPostExecute(final Drawable drawable) {
            Utilities.ui().post(() -> {
                Drawable toSetDrawable = null;
                String useCountKey = null;
                if (drawable instanceof RLottieDrawable) {
                    RLottieDrawable animatedFileDrawable = (RLottieDrawable) drawable;
                    Drawable image = animMemCache.get(cacheImage.key);
                    if (image == null) {
                        animMemCache.put(cacheImage.key, animatedFileDrawable);
                        image = animatedFileDrawable;
                    } else {
                        animatedFileDrawable.recycle();
                    }
                    if (image != null) {
                        incrementUseCount(cacheImage.key);
                        useCountKey = cacheImage.key;
                    }
                    toSetDrawable = image;
                } else if (drawable instanceof FrameDrawable) {
                    FrameDrawable frameDrawable = (FrameDrawable) drawable;
                    Drawable image = animMemCache.get(cacheImage.key);
                    if (image == null) {
                        animMemCache.put(cacheImage.key, frameDrawable);
                        image = frameDrawable;
                    } else {
                        frameDrawable.stop();
                    }
                    if (image != null) {
                        incrementUseCount(cacheImage.key);
                        useCountKey = cacheImage.key;
                    }
                    toSetDrawable = image;
                } else if (drawable instanceof AnimatedFileDrawable) {
                    AnimatedFileDrawable animatedFileDrawable = (AnimatedFileDrawable) drawable;
                    toSetDrawable = animatedFileDrawable;
                    if (animatedFileDrawable.isWebmSticker()) {
                        Drawable image = animMemCache.get(cacheImage.key);
                        if (image == null) {
                            animMemCache.put(cacheImage.key, animatedFileDrawable);
                            image = animatedFileDrawable;
                        } else {
                            animatedFileDrawable.recycle();
                        }
                        incrementUseCount(cacheImage.key);
                        useCountKey = cacheImage.key;
                        toSetDrawable = image;
                    }
                } else if (drawable instanceof BitmapDrawable) {
                }

                // useCountKey is non-null only when a count was raised above, so only that case is
                // decremented later.
                setImageAndClear(toSetDrawable, useCountKey);
            });
        }
    }
}
