/*
 * Keeps decoded bitmaps in one process-wide, size-bounded in-memory LRU cache keyed by the MD5 hex
 * of a caller string. get treats that string as a file path: it checks memory, decodes the file on
 * a miss, then stores the result. put stores a bitmap the caller already has, and loadAsync runs
 * get through TaskRunner and passes a non-null bitmap to a callback. Every cache read or write
 * goes through one read-write lock, and the shared instance comes from getInstance.
 */
package com.zenlenix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BitmapCache {
    private final static int KILOBYTE = 1024;

    /**
     * Heap limit in kilobytes, used only to size the cache.
     */
    private int maxMemoryKb = 0;
    private int cacheSize = 0;

    /**
     * Holds bitmaps under hashed keys, never under the raw path.
     */
    private LruBitmapCache memoryCache = null;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private static volatile BitmapCache instance;

    /**
     * Measures entries in kilobytes so sizes match the kilobyte budget passed to the constructor.
     */
    private static class LruBitmapCache extends LruCache<String, Bitmap> {
        public LruBitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    }

    private BitmapCache() {
        // maxMemory is a long in bytes, so it is clamped to int after dividing. Example: a 256 MB
        // heap gives 262144 KB.
        maxMemoryKb = (int) Math.min(Runtime.getRuntime().maxMemory() / KILOBYTE, Integer.MAX_VALUE);
        // One eighth of the heap, e.g. 262144 KB / 8 = 32768 KB of bitmaps before the least
        // recently used entries are evicted.
        cacheSize = maxMemoryKb / 8;
        memoryCache = new LruBitmapCache(cacheSize);
    }

    /**
     * Stores nothing if the key is already cached, so a second put with the same key keeps the
     * first bitmap. The lookup and the insert are separate lock sections.
     */
    private void putBitmapToMemory(String key, Bitmap bitmap) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        Bitmap bitmap2 = getFromMemory(key);
        if (null != bitmap2) {
            return;
        }

        // Hashed after the lookup because getFromMemory hashes the raw key itself.
        key = md5Key(key);

        try {
            lock.writeLock().lock();
            memoryCache.put(key, bitmap);
        } catch (Exception e) {
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Each byte becomes two lowercase hex digits. Example: 0x0A gives "a", which is padded to
     * "0a", and -1 & 0xFF gives "ff". A 16-byte MD5 digest gives 32 characters.
     */
    private String bytesToHex(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(hex);
        }

        return stringBuilder.toString();
    }

    /**
     * Maps any string to a fixed-length key. key.getBytes uses the platform default charset. If
     * MD5 is unavailable, the decimal hashCode is used instead.
     */
    private String md5Key(String key) {
        String md5Key;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            md5Key = bytesToHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            md5Key = String.valueOf(key.hashCode());
        }

        return md5Key;
    }

    /**
     * Returns null for an empty path, a missing file, or any decode or IO failure. The stream is
     * always closed.
     */
    private Bitmap decodeFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Bitmap bitmap = null;
        FileInputStream fis = null;

        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }

            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (Exception e) {
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (Exception e1) {
                }

                fis = null;
            }
        }

        return bitmap;
    }

    /**
     * Takes the raw key and hashes it, so callers never pass an already hashed key. Readers share
     * the read lock.
     */
    private Bitmap getFromMemory(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        key = md5Key(key);

        Bitmap bitmap = null;
        try {
            lock.readLock().lock();
            bitmap = memoryCache.get(key);
        } catch (Exception e) {
            bitmap = null;
        } finally {
            lock.readLock().unlock();
        }

        return bitmap;
    }

    //单层缓存
    public Bitmap get(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        Bitmap bitmap = getFromMemory(path);
        if (null == bitmap) {
            bitmap = decodeFile(path);
            if (null != bitmap) {
                putBitmapToMemory(path, bitmap);
            }
        }

        return bitmap;
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * The path is handed to TaskRunner as the task input. The callback is not called when loading
     * yields null.
     */
    public void loadAsync(final String path, final BitmapCallback callback) {
        TaskRunner.execute(true, new TaskRunner.TaskCallback(path) {
            @Override
            public Object run(Object input) throws InterruptedException {
                // Reference comparison: the task goes on only when it gets back the very String
                // object passed to the TaskCallback constructor.
                if (null == input || input != path) {
                    return null;
                }

                return get(path);
            }

            @Override
            public void onResult(Object result) {
                if (null == result) {
                    return;
                }

                Bitmap bitmap = (Bitmap) result;
                if (null != callback) {
                    callback.onBitmapLoaded(bitmap);
                }
            }

            @Override
            public void onInterrupted(Object o) {
            }
        });
    }

    /**
     * Double-checked locking. The volatile field stops another thread from seeing a partly built
     * instance.
     */
    public static BitmapCache getInstance() {
        if (null == instance) {
            synchronized (BitmapCache.class) {
                if (null == instance) {
                    instance = new BitmapCache();
                }
            }
        }

        return instance;
    }

    //以key-value的方式缓存bitmap
    public void put(String key, Bitmap bitmap) {
        if (TextUtils.isEmpty(key) || null == bitmap) {
            return;
        }

        putBitmapToMemory(key, bitmap);
    }
}
