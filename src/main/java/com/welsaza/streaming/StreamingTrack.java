package com.welsaza.streaming;

import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.TrackHeaderBox;

import java.util.concurrent.BlockingQueue;

/** A track whose samples arrive while it is written: its queue of samples, header boxes and extensions. */
public interface StreamingTrack {
    BlockingQueue<StreamingSample> getSamples();

    TrackHeaderBox getTrackHeaderBox();

    SampleDescriptionBox getSampleDescriptionBox();

    boolean isClosed();

    <T extends TrackExtension> T getTrackExtension(Class<T> clazz);

    void addTrackExtension(TrackExtension extension);

    void removeTrackExtension(Class<? extends TrackExtension> clazz);
}
