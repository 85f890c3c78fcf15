/*
 * Caches cropped MP4 clips of one source video, keyed by source, trim range and resolution level,
 * and reports their progress to a CropListener. obtainCrop stores the requested range and drops
 * all entries when that range changes. For an unseen key it adds a CropEntry and starts its
 * CropTask on a background thread tagged TAG. Task callbacks mark the entry done on success or
 * remove it on failure, and getState and getCroppedPath read that back. Output files sit in a
 * per-instance directory named after createdAt, which close and release delete.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import android.util.Log;

import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.imagebrowse.mediaprocessor.CropTask;
import com.im.common.media.file.FilePathUtils;
import com.im.common.string.PathHasher;
import com.im.main.CurrentUser;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CropCacheManager implements Closeable {

    private static final String TAG = "VIDEO_RESOLUTION_CONTROLLER_TAG";
    public static final int STATE_MISSING = 0;
    public static final int STATE_IN_PROGRESS = 1;
    public static final int STATE_READY = 2;
    /**
     * Longest clip length in milliseconds; startCrop shortens any longer range to this.
     */
    private static final long WINDOW_MS = 5000;

    static {
        ExecutorsManager.preloadExecutor(TAG, 2);
    }

    /**
     * Part of every key and of the cache directory name, so two managers on the same source never
     * share keys or files.
     */
    private final long createdAt = System.currentTimeMillis();
    private final String sourcePath;
    /**
     * Concurrent map because task callbacks and the start thread in obtainCrop add and remove
     * entries off the calling thread.
     */
    private final Map<String, CropEntry> entries = new ConcurrentHashMap<>();
    private final CropListener callback;

    /**
     * Range of the last obtainCrop call; -1 means no range has been set, as after clearEntries.
     */
    private long startTime = -1;
    private long endTime = -1;

    public CropCacheManager(String mediaFile, CropListener listener) {
        sourcePath = mediaFile;
        callback = listener;
    }

    private void clearEntries() {
        startTime = -1;
        endTime = -1;

        // Only unfinished tasks are cancelled; finished entries just leave the map, and their
        // files stay until the directory is deleted.
        for (Map.Entry<String, CropEntry> entry : entries.entrySet()) {
            CropEntry value = entry.getValue();
            if (!value.done && value.task != null) {
                value.task.cancel();
            }
        }
        entries.clear();
    }

    private String buildKey(long start, long end, VideoUtil.Resolution resolution) {
        // Example: start 1000, end 9000 and level 2 give "<hash>-<createdAt>-1000-9000-2";
        // getState, getCroppedPath and obtainCrop find an entry only when built from the same
        // arguments.
        return PathHasher.hash(sourcePath) + "-" + createdAt + "-" + start + "-" + end + "-" + resolution.getLevel();
    }

    private String cacheDir() {
        return FilePathUtils.getOrCreateTypeDir(11, CurrentUser.getUserId()) + createdAt + File.separator;
    }

    private String prepareOutputFile(long start, long end, VideoUtil.Resolution resolution) {
        String path = cacheDir() + buildKey(start, end, resolution) + ".mp4";
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return path;
    }

    private CropTask startCrop(String key, String output, VideoUtil.Resolution target, boolean mergeAudio) {
        final long start = System.currentTimeMillis();
        final String outPath = output;

        // Works on the range stored by obtainCrop. Example: start 2000 and end 9000 clamp to end
        // 7000, so the clip covers only the first five seconds while its key still carries 9000.
        long endTime = this.endTime;
        // 当前范围，前置对齐
        if (endTime > startTime + WINDOW_MS) {
            endTime = startTime + WINDOW_MS;
        }

        return VideoUtil.createCropTask(sourcePath, outPath, startTime, endTime, target, mergeAudio, new CropTask.CropTaskListener() {

            @Override
            public void onCompleted() {
                Log.d("videoCrop", "onCompleted(), cost time:" + (System.currentTimeMillis() - start));
                if (callback != null) {
                    callback.onComplete(key, target.getLevel(), outPath);
                }

                // The entry may have been removed by clearEntries meanwhile, so it is null-checked
                // before being marked done.
                CropEntry entry = entries.get(key);
                if (entry != null) {
                    entry.done = true;
                }
            }

            @Override
            public void onFailed(Exception exc2) {
                Log.d("videoCrop", "onStateConvertFailed()");
                if (callback != null) {
                    callback.onError(key, target.getLevel(), exc2);
                }
                // Removing the entry lets a later obtainCrop with the same key start a new task
                // instead of finding the failed one.
                entries.remove(key);
            }

            @Override
            public void onProgress(double value) {
                Log.d("videoCrop", "onProgress = " + value);
            }
        });
    }

    /**
     * Returns STATE_MISSING for keys never requested, cleared by a range change, or removed after
     * a failure.
     */
    public int getState(VideoUtil.Resolution target, long start, long end) {
        String key = buildKey(start, end, target);
        if (entries.containsKey(key)) {
            return entries.get(key).done ? STATE_READY : STATE_IN_PROGRESS;
        }

        return STATE_MISSING;
    }

    /**
     * Returns null for unknown keys and until onCompleted has marked the entry done.
     */
    public String getCroppedPath(long startTime, long endTime, VideoUtil.Resolution target) {
        String key = buildKey(startTime, endTime, target);
        if (entries.containsKey(key)) {
            CropEntry entry = entries.get(key);
            if (entry.done) {
                return entry.path;
            }
        }

        return null;
    }

    @Override
    public void close() throws IOException {
        clearEntries();
        AppFileUtils.deleteRecursively(new File(cacheDir()));
    }

    /**
     * A change in either range bound clears every entry before the new range is stored. The entry
     * is put into the map before its task starts, so a failure on the start thread can remove it
     * at once. Returns the key for getState and getCroppedPath.
     */
    public String obtainCrop(long newStartTime, long newEndTime, VideoUtil.Resolution target, boolean save) {
        // 裁剪范围变化时，清空旧任务
        if (this.startTime != -1 && this.startTime != newStartTime) {
            clearEntries();
        }

        if (this.endTime != -1 && this.endTime != newEndTime) {
            clearEntries();
        }

        this.startTime = newStartTime;
        this.endTime = newEndTime;

        String key = buildKey(this.startTime, this.endTime, target);
        // Keeps the entry made here so the callbacks below still use it if the start thread has
        // already removed it from the map.
        CropEntry created = null;
        if (!entries.containsKey(key)) {
            String output = prepareOutputFile(startTime, endTime, target);
            CropEntry entry = new CropEntry(false, output, startCrop(key, output, target, save), target.getLevel());
            entries.put(key, entry);
            created = entry;

            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    try {
                        entry.task.start();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        if (callback != null) {
                            callback.onError(key, target.getLevel(), e);
                        }
                        entries.remove(key);
                    }
                }
            }.setTag(TAG).start();
        }

        CropEntry entry = created != null ? created : entries.get(key);

        // Each call reports onStart, then onComplete with the path if the entry is done, otherwise
        // onBegin.
        if (callback != null) {
            callback.onStart(key);
            if (entry.done) {
                callback.onComplete(key, target.getLevel(), entry.path);
            } else {
                callback.onBegin(key, target.getLevel());
            }
        }
        return key;
    }

    public void release() {
        // Returns before the files are gone, since deletion runs on a TAG thread.
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                clearEntries();
                AppFileUtils.deleteRecursively(new File(cacheDir()));
            }
        }.setTag(TAG).start();
    }

    public void clearCacheDir() {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // Deletes the whole per-user type directory, including other managers' createdAt
                // folders.
                AppFileUtils.deleteRecursively(new File(FilePathUtils.getOrCreateTypeDir(11, CurrentUser.getUserId())));
            }
        }.setTag(TAG).start();
    }

    public interface CropListener {
        void onStart(String key);

        void onBegin(String key, int resolution);

        void onComplete(String key, int resolution, String cropPath);

        void onError(String key, int resolution, Exception exc);

        void onProgress2(String key, int resolution, double progress);
    }

    public static class CropEntry {
        /**
         * Holds the resolution level from target.getLevel().
         */
        public int sizeHash;
        public boolean done;
        public String path;
        public CropTask task;

        public CropEntry(boolean done, String path, CropTask task, int sizeHash) {
            this.done = done;
            this.path = path;
            this.task = task;
            this.sizeHash = sizeHash;
        }
    }
}
