/*
 * Samples evenly spaced frames from a local video and delivers them one by one to a FrameCallback
 * on the main thread. When TaskRunner executes it, run reads the duration and steps through it at
 * duration/frameCount milliseconds, starting half a step in. At each point it takes the nearest
 * sync frame scaled to width x height and posts a FrameDispatchRunnable for it. Those runnables
 * read callback and increase frameIndex on the main thread, so positions follow posting order.
 */
package com.im.chat.chathistorycontent.imagebrowse.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

import java.io.IOException;

class FrameExtractTask extends TaskRunner.Task {

    /**
     * Changed only by FrameDispatchRunnable on the main thread; it counts frames already
     * delivered.
     */
    int frameIndex = 0;

    final int frameCount;

    final int width;

    final int height;

    final VideoUtil.FrameCallback callback;

    FrameExtractTask(Object input, int frameCount, int width, int height, VideoUtil.FrameCallback callback) {
        super(input);
        this.frameCount = frameCount;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    @Override
    public Object run(Object input) throws InterruptedException {
        MediaMetadataRetriever retriever = null;
        String filePath = (String) input;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);

            int duration = VideoUtil.readDuration(retriever, filePath) ;

            // Example: 10000 ms and 10 frames give a 1000 ms step, so frames are taken at 500,
            // 1500, … 9500 ms and 10500 ends the loop; frameCount above duration makes this
            // division 0.
            int interval = duration / frameCount;
            if (interval <= 0) { // 时长不足时避免死循环
                interval = 1;
            }
            int current = interval / 2;// 取中间位置
            while (current <= duration) {
                LogUtils.debug("videoCrop", "thumbs time = " + current + "/" + duration);
                Bitmap bitmap;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    // Positions are in milliseconds, so they are multiplied by 1000 for the
                    // retriever's microsecond argument.
                    bitmap = retriever.getScaledFrameAtTime(current * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, width, height);
                } else {
                    bitmap = retriever.getFrameAtTime(current * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    if (bitmap != null) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                }
                // 回调在主线程处理
                FrameDispatchRunnable frameDispatchRunnable = new FrameDispatchRunnable(this, bitmap);
                // The bitmap is posted even when it is null, so the callback can receive null for
                // a frame that could not be read.
                VideoUtil.runOnMainThread(frameDispatchRunnable);
                current += interval;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
            }
        }
        return null;
    }

    @Override
    public void onResult(Object output) {

    }

    @Override
    public void onInterrupted(Object input) {

    }
}
