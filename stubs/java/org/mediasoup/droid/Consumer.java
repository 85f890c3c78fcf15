/*
 * Stand-in for the mediasoup client library (org.mediasoup.droid; native, needs a device and a media
 * server). Only the members that the call code uses.
 */
package org.mediasoup.droid;

import org.webrtc.MediaStreamTrack;

import org.json.JSONObject;

/** A received track; pause and resume switch the track, stats describe it as JSON. */
public class Consumer {
    private final String id;
    private final String producerId;
    private final MediaStreamTrack track;
    private final String appData;
    private boolean closed;
    private boolean paused;

    public Consumer(String id, String producerId, MediaStreamTrack track, String appData) {
        this.id = id;
        this.producerId = producerId;
        this.track = track;
        this.appData = appData;
    }

    public String getId() {
        return id;
    }

    public String getProducerId() {
        return producerId;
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

    public String getStats() throws MediasoupException {
        if (closed)
            throw new MediasoupException("consumer closed");
        try {
            return new JSONObject().put("id", id).put("producerId", producerId).put("kind", getKind())
                    .put("paused", paused).toString();
        } catch (Exception e) {
            throw new MediasoupException(e.getMessage());
        }
    }

    public void close() {
        closed = true;
    }
}
