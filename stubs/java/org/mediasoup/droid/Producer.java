/*
 * Stand-in for the mediasoup client library (org.mediasoup.droid; native, needs a device and a media
 * server). Only the members that the call code uses.
 */
package org.mediasoup.droid;

import org.webrtc.MediaStreamTrack;

import org.json.JSONObject;

/** A sending track; pause and resume switch the track, stats describe it as JSON. */
public class Producer {
    public interface Listener {
        void onTransportClose(Producer producer);

        void onAudioLevel(int volume);
    }

    private final String id;
    private final MediaStreamTrack track;
    private final Listener listener;
    private final String appData;
    private boolean closed;
    private boolean paused;
    private int maxSpatialLayer = -1;

    public Producer(String id, MediaStreamTrack track, Listener listener, String appData) {
        this.id = id;
        this.track = track;
        this.listener = listener;
        this.appData = appData;
    }

    public String getId() {
        return id;
    }

    public String getKind() {
        return track == null ? null : track.kind();
    }

    public MediaStreamTrack getTrack() {
        return track;
    }

    public String getAppData() {
        return appData;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isPaused() {
        return paused;
    }

    public void pause() {
        paused = true;
        if (track != null)
            track.setEnabled(false);
    }

    public void resume() {
        paused = false;
        if (track != null)
            track.setEnabled(true);
    }

    /**
     * Only records the value, which getStats then reports; the library also applies the limit to
     * the encodings the sender transmits.
     */
    public void setMaxSpatialLayer(int spatialLayer) throws MediasoupException {
        if (closed)
            throw new MediasoupException("producer closed");
        maxSpatialLayer = spatialLayer;
    }

    public String getStats() throws MediasoupException {
        if (closed)
            throw new MediasoupException("producer closed");
        try {
            // Reports only this stub's own fields, unlike the library, which returns the WebRTC
            // sender statistics as JSON.
            return new JSONObject().put("id", id).put("kind", getKind()).put("paused", paused)
                    .put("maxSpatialLayer", maxSpatialLayer).toString();
        } catch (Exception e) {
            throw new MediasoupException(e.getMessage());
        }
    }

    public void close() {
        closed = true;
    }

    void transportClosed() {
        if (closed)
            return;
        closed = true;
        if (listener != null)
            listener.onTransportClose(this);
    }
}
