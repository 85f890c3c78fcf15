/*
 * Stand-in for the WebRTC Android library (libwebrtc, org.webrtc; native, needs a device). Only the
 * members that the call code uses. No media engine runs here: frames are plain bitmaps.
 */
package org.webrtc;

import android.graphics.Bitmap;

/** One frame: a bitmap with its rotation and capture time. */
public class VideoFrame {
    private final Bitmap bitmap;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Bitmap bitmap, int rotation, long timestampNs) {
        this.bitmap = bitmap;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    public int getRotatedWidth() {
        return bitmap == null ? 0 : (rotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight());
    }

    public int getRotatedHeight() {
        return bitmap == null ? 0 : (rotation % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth());
    }
}
