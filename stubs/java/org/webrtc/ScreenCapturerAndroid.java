/*
 * Stand-in for the WebRTC Android library (libwebrtc, org.webrtc; native, needs a device). Only the
 * members that the call code uses. No media engine runs here: frames are plain bitmaps.
 */
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

/** A screen capturer without a capture engine: it reports that no frames can be captured. */
public class ScreenCapturerAndroid implements VideoCapturer {
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private CapturerObserver observer;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    @Override
    public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (observer != null)
            observer.onCapturerStarted(false);
    }

    @Override
    public synchronized void stopCapture() {
        if (observer != null)
            observer.onCapturerStopped();
    }

    @Override
    public synchronized void dispose() {
        observer = null;
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
