/*
 * A host drives the view in two layers: startCamera and stopCamera own the preview, startSpot and
 * stopSpot own the decode thread and whether frames are decoded. The camera opens only when it is
 * wanted and the surface exists, whichever of the two comes second. Each frame comes from a
 * one-shot callback, is measured for brightness and decoded on the worker, and its outcome is
 * handled on the main thread, which re-arms the callback after a miss but not after a success.
 */
package com.im.common.qrcode.core;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.zenlenix.utils.LogUtils;

/**
 * Camera preview that decodes its frames one at a time on a worker thread while spotting is on.
 * Subclasses turn a frame into text; each decoded text, a change between dark and lit frames and a
 * camera that cannot be opened go to the delegate on the main thread.
 */
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "QRCodeView";
    /**
     * Mean luma below this counts as a dark frame.
     */
    private static final int DARK_LUMA = 60;

    public interface ScanDelegate {
        void onScanQRCodeSuccess(String result);

        void onBrightnessChanged(boolean isDark);

        void onScanCameraError();
    }

    private final SurfaceView surfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ScanDelegate delegate;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private boolean surfaceReady;
    /**
     * openCamera runs only when this and surfaceReady are both true.
     */
    private boolean cameraWanted;
    private volatile boolean spotting;
    private volatile boolean decoding;
    /**
     * Null until the first frame, so the first brightness is always reported; read and written
     * only on the main thread.
     */
    private Boolean lastDark;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    /**
     * @return the text in the frame, or null when there is none
     */
    protected abstract String decode(byte[] data, int width, int height);

    public void setDelegate(ScanDelegate delegate) {
        this.delegate = delegate;
    }

    public void startCamera() {
        cameraWanted = true;
        if (surfaceReady) {
            openCamera(surfaceView.getHolder());
        }
    }

    public void stopCamera() {
        cameraWanted = false;
        // Spotting is switched off too, so a later startCamera shows the preview without decoding
        // until startSpot is called again.
        stopSpot();
        closeCamera();
    }

    public void startSpot() {
        spotting = true;
        // The thread is created lazily and kept across repeated startSpot calls until stopSpot
        // quits it.
        if (decodeThread == null) {
            decodeThread = new HandlerThread(TAG);
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        }
        // With no camera yet, openCamera arms the callback itself when spotting is on.
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    public void stopSpot() {
        spotting = false;
        if (decodeThread != null) {
            // quitSafely lets a decode already queued finish; its main-thread step clears
            // decoding.
            decodeThread.quitSafely();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    public void destroy() {
        stopCamera();
        // Cleared after stopCamera so any main-thread post still pending returns early instead of
        // calling out.
        delegate = null;
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                notifyCameraError();
                return;
            }
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            if (spotting) {
                camera.setOneShotPreviewCallback(this);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "open camera failed: " + e.getMessage());
            closeCamera();
            notifyCameraError();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void notifyCameraError() {
        if (delegate != null) {
            delegate.onScanCameraError();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // Read once into a local because stopSpot may null the field on the main thread.
        Handler handler = decodeHandler;
        if (data == null || handler == null || decoding || !spotting || camera == null) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        decoding = true;
        handler.post(() -> decodeFrame(data, size.width, size.height));
    }

    private void decodeFrame(byte[] data, int width, int height) {
        // Brightness is measured for every decoded frame, even when decode throws or finds
        // nothing.
        boolean dark = isDark(data, width, height);
        String text = null;
        try {
            text = decode(data, width, height);
        } catch (Exception e) {
            LogUtils.error(TAG, "decode failed: " + e.getMessage());
        }
        final String result = text;
        mainHandler.post(() -> {
            decoding = false;
            if (delegate == null || camera == null) {
                return;
            }
            // Only changes are reported: dark, dark, lit gives two calls, the first and the third.
            if (lastDark == null || lastDark != dark) {
                lastDark = dark;
                delegate.onBrightnessChanged(dark);
            }
            // After a success the callback is not re-armed; the host calls startSpot again to scan
            // another code.
            if (result != null) {
                delegate.onScanQRCodeSuccess(result);
            } else if (spotting) {
                camera.setOneShotPreviewCallback(this);
            }
        });
    }

    /**
     * Samples the luma plane, which fills the first width * height bytes of an NV21 frame.
     */
    private static boolean isDark(byte[] data, int width, int height) {
        // Caps the count at the buffer length so a short buffer is not read past its end.
        int pixels = Math.min(width * height, data.length);
        if (pixels <= 0) {
            return false;
        }
        long sum = 0;
        int count = 0;
        // Every tenth byte is sampled: a 640 by 480 frame has 307200 luma bytes and gives 30720
        // samples.
        for (int i = 0; i < pixels; i += 10) {
            // Masks the signed byte to its unsigned value, so bright pixels are not counted as
            // negative.
            sum += data[i] & 0xFF;
            count++;
        }
        // Integer division: a sum of 1800000 over 30720 samples gives 58, which is below 60 and so
        // dark.
        return sum / count < DARK_LUMA;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (cameraWanted) {
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        closeCamera();
    }
}
