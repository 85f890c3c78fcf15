/*
 * Stand-in for the WebRTC Android library (libwebrtc, org.webrtc; native, needs a device). Only the
 * members that the call code uses. No media engine runs here: frames are plain bitmaps.
 */
package org.webrtc;

import android.content.Context;

/**
 * A camera capturer without a capture engine: it keeps the chosen camera and facing, switches
 * between the enumerator's cameras, and reports that no frames can be captured.
 */
class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String cameraName;
    private CapturerObserver observer;
    private boolean capturing;

    CameraCapturer(String cameraName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
        this.enumerator = enumerator;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        this.observer = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        if (eventsHandler != null)
            eventsHandler.onCameraOpening(cameraName);
        capturing = false;
        if (eventsHandler != null)
            eventsHandler.onCameraError("No capture engine for camera " + cameraName);
        if (observer != null)
            observer.onCapturerStarted(false);
    }

    @Override
    public void stopCapture() {
        if (observer != null)
            observer.onCapturerStopped();
        if (capturing && eventsHandler != null)
            eventsHandler.onCameraClosed();
        capturing = false;
    }

    @Override
    public void dispose() {
        observer = null;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null)
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            return;
        }
        int index = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(cameraName))
                index = i;
        }
        cameraName = names[(index + 1) % names.length];
        if (switchEventsHandler != null)
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(cameraName));
    }
}
