/*
 * Wraps a MediaMetadataRetriever opened on one existing file to read duration, size and rotation
 * and to grab evenly spaced thumbnails. extractThumbnails queues a ThumbnailTask on the TAG pool,
 * which pulls frames in the background and posts each to the main thread through ThumbnailPoster.
 * The volatile released flag, set by release, stops the frame loop and makes pending posts drop
 * their frames.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

import java.io.File;
import java.io.IOException;

public class VideoMetadataReader {

    private static final String TAG = "METADATA_TASK_TAG";

    static {
        TaskRunner.setPoolSize(TAG, 3);
    }

    final MediaMetadataRetriever retriever;
    /**
     * Written by release on any thread and read by the frame loop and main-thread posters, hence
     * volatile.
     */
    volatile boolean released = false;

    public VideoMetadataReader(String path) {
        // Fails before any retriever is created when the path is empty or missing.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            throw new RuntimeException("bad praram");
        }
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
        } catch (RuntimeException e) {
            try {
                retriever.release();
            } catch (IOException ioe) {
                LogUtils.logException(ioe);
            }
            throw e;
        }
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public int getDuration() {
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Milliseconds from metadata, or 0 when absent, in which case ThumbnailTask produces no
        // frames.
        return !TextUtils.isEmpty(duration) ? Integer.valueOf(duration) : 0;
    }

    public VideoUtil.Resolution getResolution() {
        try {
            // A missing or non-numeric width or height falls to the catch and yields null.
            int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            return new VideoUtil.Resolution(width, height);
        } catch (Exception e) {
            Log.e("videoUtil", "Resolution fetch failed");
        }

        return null;
    }

    public int getRotation() {
        try {
            return Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (Exception e) {
            Log.e("videoUtil", "Rotation fetch failed");
        }

        return -1;
    }

    public void extractThumbnails(int frameCount, int width, int height, ThumbnailListener thumbnailListener) {
        // Invalid counts, sizes or a null listener are ignored with no callback.
        if (frameCount <= 0 || width <= 0 || height <= 0 || thumbnailListener == null) {
            return;
        }

        TaskRunner.execute(TAG, new ThumbnailTask(this, null, frameCount, width, height, thumbnailListener));
    }

    public void release() {
        // Set before releasing the retriever so the frame loop stops at its next check and queued
        // posts drop their frames.
        this.released = true;
        if (this.retriever != null) {
            try {
                this.retriever.release();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
        }
    }

    public interface ThumbnailListener {
        void onThumbnail(int index, Bitmap thumbnail);
    }

    class ThumbnailTask extends TaskRunner.TaskCallback {
        final VideoMetadataReader reader;
        final int count, width, height;
        final ThumbnailListener listener;
        /**
         * Next index given to the listener; advanced only on the main thread by ThumbnailPoster.
         */
        int frameIndex = 0;

        ThumbnailTask(VideoMetadataReader reader, Object tag, int count, int _width, int _height, ThumbnailListener thumbnailListener) {
            super(tag);
            this.reader = reader;
            this.count = count;
            this.width = _width;
            this.height = _height;
            this.listener = thumbnailListener;
        }

        @Override
        public Object run(Object input) throws InterruptedException {
            try {
                int duration = this.reader.getDuration();
                // Example: duration 10000 and count 4 give interval 2500.
                int frameInterval = duration / this.count;
                // A zero interval would never advance the loop
                if (frameInterval <= 0) {
                    return null;
                }
                // Samples the middle of each slice: 1250, 3750, 6250 and 8750 ms in the example,
                // stopping at 11250, which exceeds the duration.
                for (int frameTime = frameInterval / 2; duration >= frameTime && !this.reader.released; frameTime += frameInterval) {
                    LogUtils.debug("videoCrop", "thumbs time = " + frameTime + "/" + duration);
                    Bitmap result = null;
                    if (Build.VERSION.SDK_INT >= 27) {
                        // Times are milliseconds times 1000 for the retriever's microseconds; API
                        // 27 and above scales during extraction, older versions scale a full frame
                        // afterwards.
                        result = this.reader.retriever.getScaledFrameAtTime(((long) frameTime) * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
                    } else {
                        Bitmap bitmap = this.reader.retriever.getFrameAtTime(((long) frameTime) * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (bitmap != null) {
                            result = Bitmap.createScaledBitmap(bitmap, this.width, this.height, true);
                        }
                    }


                    // Null frames are posted too, but ThumbnailPoster skips them without using an
                    // index, so indexes stay consecutive over delivered thumbnails.
                    postToMain(new ThumbnailPoster(this, result));
                }
                return null;
            } catch (Exception e) {
                // Any exception ends extraction after logging; frames posted before it are still
                // delivered unless released.
                LogUtils.logException(e);
            }
            return null;
        }

        @Override
        public void onResult(Object result) {

        }

        @Override
        public void onInterrupted(Object tag) {

        }

        class ThumbnailPoster implements Runnable {
            final ThumbnailTask task;
            final Bitmap frame;

            ThumbnailPoster(ThumbnailTask task, Bitmap frame) {
                this.task = task;
                this.frame = frame;
            }

            @Override
            public void run() {
                // Checked again on the main thread because release may have run after this frame
                // was posted.
                if (task.listener != null && !ThumbnailTask.this.reader.released && this.frame != null) {
                    task.listener.onThumbnail(task.frameIndex++, this.frame);
                }
            }
        }
    }
}
