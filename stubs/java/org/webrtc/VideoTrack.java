/*
 * Stand-in for the WebRTC Android library (libwebrtc, org.webrtc; native, needs a device). Only the
 * members that the call code uses. No media engine runs here: frames are plain bitmaps.
 */
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

/** Hands each frame of its source to the sinks while enabled. */
public class VideoTrack extends MediaStreamTrack implements VideoSink {
    private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();

    public VideoTrack(String id) {
        super(id, VIDEO_TRACK_KIND);
    }

    public void addSink(VideoSink sink) {
        if (sink != null && !sinks.contains(sink))
            sinks.add(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!enabled())
            return;
        for (VideoSink sink : sinks)
            sink.onFrame(frame);
    }

    @Override
    public void dispose() {
        sinks.clear();
        super.dispose();
    }
}
