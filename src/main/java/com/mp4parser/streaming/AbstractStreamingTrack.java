package com.welsaza.streaming;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.TrackHeaderBox;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public abstract class AbstractStreamingTrack implements StreamingTrack {
    /**
     * Bounded at 1000 samples; put blocks while the queue is full.
     */
    protected BlockingQueue<StreamingSample> a = new ArrayBlockingQueue<StreamingSample>(1000);
    /**
     * Keyed by runtime class, so at most one box per concrete class; adding another of the same
     * class replaces it.
     */
    protected HashMap<Class<? extends TrackExtension>, TrackExtension> d = new HashMap<Class<? extends TrackExtension> , TrackExtension>();
    protected TrackHeaderBox b;
    protected SampleDescriptionBox c;

    public AbstractStreamingTrack() {
        b = new TrackHeaderBox();
        b.setTrackId(1L);
    }

    @Override
    public void addTrackExtension(TrackExtension box) {
        d.put(box.getClass(), box);
    }

    @Override
    public void removeTrackExtension(Class<? extends TrackExtension> clazz) {
        d.remove(clazz);
    }

    @Override
    public <T extends TrackExtension> T getTrackExtension(Class<T> clazz) {
        // Exact-class lookup: subclasses of clazz are not found, and an absent class gives null.
        return (T) d.get(clazz);
    }


    @Override
    public BlockingQueue<StreamingSample> getSamples() {
        return a;
    }

    @Override
    public TrackHeaderBox getTrackHeaderBox() {
        return b;
    }

    @Override
    public SampleDescriptionBox getSampleDescriptionBox() {
        return c;
    }

    @Override
    public boolean isClosed() {
        return false;
    }
}
