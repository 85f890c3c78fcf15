/*
 * Stand-in for the mediasoup client library (org.mediasoup.droid; native, needs a device and a media
 * server). Only the members that the call code uses.
 */
package org.mediasoup.droid;

import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpParameters;

import java.util.List;
import java.util.UUID;

/** Makes producers for local tracks; closing it closes them. */
public class SendTransport {
    private final String id;
    private final java.util.List<Producer> producers = new java.util.concurrent.CopyOnWriteArrayList<>();
    private boolean closed;

    public SendTransport(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isClosed() {
        return closed;
    }

    public Producer produce(Producer.Listener listener, MediaStreamTrack track, List<RtpParameters.Encoding> encodings,
                            String codecOptions, String appData) throws MediasoupException {
        if (closed)
            throw new MediasoupException("transport closed");
        if (track == null)
            throw new MediasoupException("missing track");
        Producer producer = new Producer(UUID.randomUUID().toString(), track, listener, appData);
        producers.add(producer);
        return producer;
    }

    public void close() {
        closed = true;
        for (Producer producer : producers)
            producer.transportClosed();
        producers.clear();
    }
}
