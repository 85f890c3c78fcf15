/*
 * Base for a streaming track. Producers fill a bounded sample queue, and consumers read it through
 * getSamples. Extensions are stored and looked up by exact class, and the header starts at track
 * id 1.
 */
package com.mp4parser.streaming;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.TrackHeaderBox;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public abstract class AbstractStreamingTrack implements StreamingTrack {
    /**
     * Holds at most 1000 samples; put then blocks the producer until a consumer takes one.
     */
    protected BlockingQueue<StreamingSample> samples = new ArrayBlockingQueue<StreamingSample>(1000);
    protected HashMap<Class<? extends TrackExtension>, TrackExtension> trackExtensions = new HashMap<Class<? extends TrackExtension> , TrackExtension>();
    protected TrackHeaderBox tkhd;
    protected SampleDescriptionBox stsd;

    public AbstractStreamingTrack() {
        tkhd = new TrackHeaderBox();
        tkhd.setTrackId(1L);
    }

    @Override
    public void addTrackExtension(TrackExtension box) {
        // Keyed by the runtime class, so a second extension of that class replaces the first, and
        // a lookup by a superclass finds nothing.
        trackExtensions.put(box.getClass(), box);
    }

    @Override
    public void removeTrackExtension(Class<? extends TrackExtension> clazz) {
        trackExtensions.remove(clazz);
    }

    @Override
    public <T extends TrackExtension> T getTrackExtension(Class<T> clazz) {
        return (T) trackExtensions.get(clazz);
    }


    @Override
    public BlockingQueue<StreamingSample> getSamples() {
        return samples;
    }

    @Override
    public TrackHeaderBox getTrackHeaderBox() {
        return tkhd;
    }

    @Override
    public SampleDescriptionBox getSampleDescriptionBox() {
        return stsd;
    }

    @Override
    public boolean hasMoreSamples() {
        return false;
    }
}
