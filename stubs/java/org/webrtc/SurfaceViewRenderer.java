/*
 * Stand-in for the WebRTC Android library (libwebrtc, org.webrtc; native, needs a device). Only the
 * members that the call code uses. No media engine runs here: frames are plain bitmaps.
 */
package org.webrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/** Draws each frame's bitmap on the surface (scaled to fit, mirrored when asked). */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
    private final Object lock = new Object();
    private final List<FrameListener> frameListeners = new ArrayList<>();
    private RendererCommon.RendererEvents rendererEvents;
    private FrameSizeListener frameSizeListener;
    private boolean mirror;
    private boolean initialized;
    private boolean firstFrame = true;
    private int lastWidth;
    private int lastHeight;

    /** Told when the size or rotation of the rendered frames changes. */
    public interface FrameSizeListener {
        void onFrameSizeChanged(int width, int height, float rotation);
    }

    private static class FrameListener {
        final EglRenderer.FrameListener listener;
        final float scale;

        FrameListener(EglRenderer.FrameListener listener, float scale) {
            this.listener = listener;
            this.scale = scale;
        }
    }

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        init(sharedContext, rendererEvents, null, null);
    }

    /**
     * The shared EGL context, config attributes and drawer are all ignored here, since nothing is
     * rendered through EGL.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        synchronized (lock) {
            this.rendererEvents = rendererEvents;
            initialized = true;
            firstFrame = true;
        }
    }

    public void release() {
        synchronized (lock) {
            initialized = false;
            rendererEvents = null;
            frameListeners.clear();
        }
    }

    public void setFrameSizeListener(FrameSizeListener listener) {
        this.frameSizeListener = listener;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * The flag is ignored and the surface size is always reset; the library fixes the surface to
     * the frame size only when the flag is true.
     */
    public void setEnableHardwareScaler(boolean enabled) {
        getHolder().setFixedSize(0, 0);
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        synchronized (lock) {
            frameListeners.add(new FrameListener(listener, scale));
        }
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        synchronized (lock) {
            for (int i = frameListeners.size() - 1; i >= 0; i--) {
                if (frameListeners.get(i).listener == listener)
                    frameListeners.remove(i);
            }
        }
    }

    /** Paints the surface black. */
    public void clearImage() {
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.getSurface() != null && holder.getSurface().isValid() ? holder.lockCanvas() : null;
        if (canvas != null) {
            canvas.drawColor(Color.BLACK);
            holder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        // Frames are drawn from their bitmap onto a Canvas on the calling thread, whereas the
        // library hands each frame to an EGL render thread.
        Bitmap bitmap = frame == null ? null : frame.getBitmap();
        if (bitmap == null)
            return;
        RendererCommon.RendererEvents events;
        List<FrameListener> listeners;
        synchronized (lock) {
            if (!initialized)
                return;
            events = rendererEvents;
            listeners = new ArrayList<>(frameListeners);
            frameListeners.clear();
        }
        for (FrameListener l : listeners) {
            int w = Math.max(1, (int) (bitmap.getWidth() * l.scale));
            int h = Math.max(1, (int) (bitmap.getHeight() * l.scale));
            l.listener.onFrame(Bitmap.createScaledBitmap(bitmap, w, h, true));
        }
        if (events != null) {
            if (firstFrame) {
                firstFrame = false;
                events.onFirstFrameRendered();
            }
            if (lastWidth != frame.getRotatedWidth() || lastHeight != frame.getRotatedHeight())
                events.onFrameResolutionChanged(bitmap.getWidth(), bitmap.getHeight(), frame.getRotation());
        }
        if (lastWidth != frame.getRotatedWidth() || lastHeight != frame.getRotatedHeight()) {
            lastWidth = frame.getRotatedWidth();
            lastHeight = frame.getRotatedHeight();
            FrameSizeListener sizeListener = frameSizeListener;
            if (sizeListener != null)
                sizeListener.onFrameSizeChanged(bitmap.getWidth(), bitmap.getHeight(), frame.getRotation());
        }
        SurfaceHolder holder = getHolder();
        if (holder.getSurface() == null || !holder.getSurface().isValid())
            return;
        Canvas canvas = holder.lockCanvas();
        if (canvas == null)
            return;
        canvas.drawColor(Color.BLACK);
        Matrix matrix = new Matrix();
        matrix.postRotate(frame.getRotation(), bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        float scale = Math.min(canvas.getWidth() / (float) Math.max(1, frame.getRotatedWidth()),
                canvas.getHeight() / (float) Math.max(1, frame.getRotatedHeight()));
        matrix.postScale(mirror ? -scale : scale, scale, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate(canvas.getWidth() / 2f - bitmap.getWidth() / 2f, canvas.getHeight() / 2f - bitmap.getHeight() / 2f);
        canvas.drawBitmap(bitmap, matrix, null);
        holder.unlockCanvasAndPost(canvas);
    }
}
