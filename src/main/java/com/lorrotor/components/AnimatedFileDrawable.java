/*
 * Plays a video file as a drawable by reading single frames with MediaMetadataRetriever. The
 * constructor queues open on a shared background decode queue, which reads the duration and the
 * first frame. start posts tick on the main thread; each tick moves the position 66 ms on,
 * wrapping at the duration, queues a decode of that frame and schedules itself again. Each decoded
 * bitmap goes into frame, and the drawable and every View parent are then invalidated on the main
 * thread. Removing the last parent stops playback, and recycle stops it and releases the
 * retriever.
 */
package com.lorrotor.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lorrotor.utilities.BitmapsCache;
import com.lorrotor.utilities.DispatchQueue;
import com.zenlenix.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A video file (a clip or a video sticker) played as a drawable: its frames are read with the
 * platform's media retriever on a background queue, about 15 a second, and drawn scaled to the bounds.
 */
public class AnimatedFileDrawable extends Drawable implements Animatable {
    /**
     * 1000 / 66 gives about 15 frames a second.
     */
    private static final long FRAME_MS = 66;
    /**
     * Every instance posts its opening, decoding and releasing here, so the retriever is never
     * touched on the main thread.
     */
    private static final DispatchQueue DECODE_QUEUE = new DispatchQueue("animated_file_decoder");

    /** Hears, while playing, how many seconds are left and whether this is the last run. */
    public interface AutoPlayListener {
        void onProgress(int secondsLeft, boolean last);
    }

    private final File file;
    private final int width;
    private final int height;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Any Object may be registered, but only those that are Views are invalidated; addParent
     * refuses duplicates.
     */
    private final List<Object> parents = new ArrayList<>();
    private MediaMetadataRetriever retriever;
    private long durationMs;
    /**
     * Playback position in ms, set by seekTo and advanced by tick.
     */
    private long positionMs;
    /**
     * Written on the decode queue and read by draw on the main thread.
     */
    private volatile Bitmap frame;
    private volatile boolean running;
    private boolean webmSticker;
    private boolean recycled;

    public AnimatedFileDrawable(File file, boolean seekToStart, long streamFileSize, AnimatedFileDrawableStream.StreamCallBack callBack,
                                int documentId, int account, int dcId, boolean preview, int width, int height,
                                BitmapsCache.CacheOptions cacheOptions) {
        this.file = file;
        this.width = width;
        this.height = height;
        // The constructor returns before the file is open. Until the first frame is decoded, draw
        // paints nothing and isLoadingStream is true.
        DECODE_QUEUE.post(this::open);
    }

    private void open() {
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(file.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // With no duration metadata this is 0, which makes tick hold the position at 0, so the
            // first frame repeats.
            durationMs = duration == null ? 0 : Long.parseLong(duration);
            decodeFrame();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void decodeFrame() {
        // Returns when there is nothing to read from or the drawable has been recycled.
        if (retriever == null || recycled) {
            return;
        }
        // getFrameAtTime takes microseconds, hence the factor of 1000. OPTION_CLOSEST asks for the
        // frame nearest that time, not only a key frame.
        Bitmap next = retriever.getFrameAtTime(positionMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
        if (next != null) {
            frame = next;
            // Views may only be invalidated on the main thread, so the call is sent back there.
            uiHandler.post(this::invalidateParents);
        }
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running || recycled) {
                return;
            }
            // This makes playback loop. For example, with a duration of 1000 and a position of
            // 990, the result is (990 + 66) % 1000 = 56.
            positionMs = durationMs > 0 ? (positionMs + FRAME_MS) % durationMs : 0;
            DECODE_QUEUE.post(AnimatedFileDrawable.this::decodeFrame);
            // The chain keeps going until stop removes it or running turns false.
            uiHandler.postDelayed(this, FRAME_MS);
        }
    };

    private void invalidateParents() {
        invalidateSelf();
        for (Object parent : parents) {
            if (parent instanceof View) {
                ((View) parent).invalidate();
            }
        }
    }

    public void addParent(Object parent) {
        if (!parents.contains(parent)) {
            parents.add(parent);
        }
    }

    public void removeParent(Object parent) {
        parents.remove(parent);
        // The retriever is kept, so start can resume playback later.
        if (parents.isEmpty()) {
            stop();
        }
    }

    public void setIsWebmSticker(boolean webmSticker) {
        this.webmSticker = webmSticker;
    }

    public boolean isWebmSticker() {
        return webmSticker;
    }

    public boolean isRecycled() {
        return recycled;
    }

    /** True until the first frame has been read from the file. */
    public boolean isLoadingStream() {
        return frame == null && !recycled;
    }

    /** Frames are read one at a time anyway, so a single frame is always allowed. */
    public void setAllowDecodeSingleFrame(boolean allow) {
    }

    public void seekTo(long ms, boolean precise) {
        // Negative values clamp to 0. The frame is decoded once even when the drawable is not
        // playing.
        positionMs = Math.max(0, ms);
        DECODE_QUEUE.post(this::decodeFrame);
    }

    @Override
    public void start() {
        // The check stops a second tick chain from being posted while one is already running.
        if (!running && !recycled) {
            running = true;
            uiHandler.post(tick);
        }
    }

    @Override
    public void stop() {
        running = false;
        // No further ticks fire, but a decode that is already queued still runs.
        uiHandler.removeCallbacks(tick);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public void recycle() {
        stop();
        // From here on, tick and decodeFrame return early.
        recycled = true;
        DECODE_QUEUE.post(() -> {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
                retriever = null;
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap current = frame;
        // The frame is scaled to the bounds and filtered by the paint.
        if (current != null && !current.isRecycled()) {
            Rect bounds = getBounds();
            canvas.drawBitmap(current, null, bounds, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
