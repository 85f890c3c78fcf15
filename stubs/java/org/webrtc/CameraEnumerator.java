/*
 * Stand-in for the WebRTC Android library (libwebrtc, org.webrtc; native, needs a device). Only the
 * members that the call code uses. No media engine runs here: frames are plain bitmaps.
 */
package org.webrtc;

public interface CameraEnumerator {
    String[] getDeviceNames();

    boolean isFrontFacing(String deviceName);

    boolean isBackFacing(String deviceName);

    CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler);
}
