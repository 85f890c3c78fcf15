/*
 * Loads chat thumbnails from a per-type cache directory and downloads each one once when it is
 * missing. loadThumbnail first serves a file already on disk, then joins a download already
 * running for the same key, and otherwise registers a callback list and starts a TaskRunner
 * download. The key, built from the url's hash, links pendingCallbacks, thumbnailCache and the
 * cached file name. When a download ends, every waiting callback gets the file and bitmap, or an
 * error, and the key is dropped from pendingCallbacks.
 */
package com.im.common.media.file.fileupdownload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.zenlenix.utils.HttpUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.common.media.file.FilePathUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 管理文件传输
 */
public class FileUpDownloadManager {

    /**
     * 文件传输过程的类型
     */
    public enum FileType {
        /**
         * 图片类型
         */
        TYPE_PHOTO,
        /**
         * 文本文件
         */
        TYPE_DOCUMENT,
        /**
         * 音频文件
         */
        TYPE_AUDIO,
        /**
         * 视频文件
         */
        TYPE_VIDEO,
        /**
         * 头像文件
         */
        TYPE_AVATARS,
        /**
         * 其他类型文件 例如：.apk，.rar,.zip
         */
        TYPE_MISC,
        /**
         * 贴图
         */
        TYPE_STICKERS,
        /**
         * 背景音乐
         */
        TYPE_MUSIC
    }

    /**
     * Callbacks waiting on a download, by key. A key's presence means a download for it is under
     * way.
     */
    private static Map<String, List<ImageLoadCallback>> pendingCallbacks = new HashMap<>();
    /**
     * Holds at most 10 entries, since LruCache counts each entry as 1 by default. Soft references
     * let bitmaps be reclaimed, so a present entry can still yield null.
     */
    private static LruCache<String, SoftReference<Bitmap>> thumbnailCache = new LruCache<>(10);

    /**
     * 获取文件
     */
    private static String getCachePath(long type, String path) {

        // type selects the subdirectory from FilePathUtils, and path is the file name within it.
        return new File(FilePathUtils.getOrCreateTypeDir(3, type), path).getAbsolutePath();
    }

    /**
     * 加载本地缩略图
     */
    public static void loadThumbnail(final int chatId, String thumburl, final ImageLoadCallback callback) {
        // The key and the file name both come from the url's hash: a hash of 12345 gives key 12345
        // and file 12345.jpg. chatId picks the directory.
        String key = "" + thumburl.hashCode();
        String path = getCachePath(chatId, thumburl.hashCode() + ".jpg");
        File file = new File(path);
        // A non-empty file with no pending download is served right away. A file whose download is
        // still pending is not used.
        if (file.exists() && file.length() > 0) {
            if (!pendingCallbacks.containsKey(key)) {
                callback.onFileReady(path);
                // Decodes again when the entry is missing or its bitmap was reclaimed.
                if ((thumbnailCache.get(key) == null
                        || thumbnailCache.get(key).get() == null)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    thumbnailCache.put(key, new SoftReference<>(bitmap));
                }
                callback.onLoaded(path, thumbnailCache.get(key).get());
                return;
            }
        }
        //如果已经在下载了，则加载回调。
        if (pendingCallbacks.containsKey(key)) {
            // A later caller for the same key is only added to the list and is answered when the
            // running download ends.
            if (pendingCallbacks.get(key) != null) {
                pendingCallbacks.get(key).add(callback);
                return;
            }
        }
        List<ImageLoadCallback> lists = new ArrayList<>();
        lists.add(callback);
        // Registering before the task starts makes callers that arrive meanwhile join this
        // download instead of starting another.
        pendingCallbacks.put(key, lists);
        TaskRunner.TaskCallback taskCallback = new TaskRunner.TaskCallback(thumburl) {
            @Override
            public Object run(Object param) throws InterruptedException {
                if (!(param instanceof String)) {
                    return null;
                }
                String url = (String) param;
                // extraData1 and extraData2 hold the key and the target path, set just before the
                // task starts.
                String key1 = (String) this.extraData1;
                String path1 = (String) this.extraData2;
                Map<String, String> headers = new HashMap<>();
                // The only header sent is the default locale's language.
                headers.put("accept-language", Locale.getDefault().getLanguage());
                boolean ok = HttpUtils.downloadFileByGet(url, path1, headers);

                // Decoding errors turn into false; a failed download decodes nothing.
                try {
                    if (ok) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path1);
                        thumbnailCache.put(key1, new SoftReference<>(bitmap));
                    }
                    return ok;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public void onResult(Object result) {
                Boolean r = (Boolean) result;
                String imageUrl = (String) this.extraData1;
                String path1 = (String) this.extraData2;
                List<ImageLoadCallback> list = pendingCallbacks.get(imageUrl);
                if (list != null) {
                    if (r) {
                        // The bitmap cached in run is reused unless it was reclaimed, in which
                        // case the file is decoded again.
                        SoftReference<Bitmap> ref = thumbnailCache.get(imageUrl);
                        Bitmap bm = ref != null ? ref.get() : null;
                        if (bm == null) {
                            bm = BitmapFactory.decodeFile(path1);
                            thumbnailCache.put(imageUrl, new SoftReference<>(bm));
                        }
                        for (ImageLoadCallback cb : list) {
                            cb.onFileReady(path1);
                            cb.onLoaded(path1, bm);
                        }
                    } else {
                        for (ImageLoadCallback cb : list) {
                            // Every failure reports the ERROR_NO_URL message, which the map in
                            // FileError gives as the constant's name.
                            cb.onError(FileError.getErrorMessage(FileError.FileErrorCode.ERROR_NO_URL));
                        }
                    }
                }
                // Removing the key lets the next request check the disk again.
                pendingCallbacks.remove("" + imageUrl);
            }

            @Override
            public void onInterrupted(Object param) {

            }
        };
        taskCallback.extraData1 = key;
        taskCallback.extraData2 = path;
        TaskRunner.runTaskWithTag("FILE_UP_DOWNLOAD_THREAD_TAG", true, taskCallback);
    }

    /**
     * extraData lets a caller attach its own values to a callback. On success callers get
     * onFileReady before onLoaded; on failure they get only onError.
     */
    public abstract static class ImageLoadCallback {
        protected Object[] extraData;

        public ImageLoadCallback(Object... extraData) {
            this.extraData = extraData;
        }

        /**
         * 图片加载成功
         *
         * @param path 地址
         * @param bm   bitmap
         */
        public abstract void onLoaded(String path, Bitmap bm);

        /**
         * 图片加载异常
         *
         * @param error 错误信息
         */
        public abstract void onError(String error);

        /**
         * 图片加载完成
         *
         * @param path 文件本地路径
         */
        public abstract void onFileReady(String path);
    }
}
