/*
 * Keeps one shared TrackCache per track id in a static synchronized map; getOrCreate returns the
 * stored instance for an id, or creates, stores and returns one.
 */
package media.mp4;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances are cached and shared per id.
 */
public class TrackCache implements com.mp4parser.streaming.SampleExtension {
    public static Map<Integer, TrackCache> instances = Collections.synchronizedMap(new HashMap<Integer, TrackCache>());


    private int trackId;

    public static TrackCache getOrCreate(int trackId) {
        // Repeated calls with one id return the same object.
        TrackCache track = instances.get(trackId);
        if (track == null) {
            track = new TrackCache();
            track.trackId = trackId;
            instances.put(trackId, track);
        }
        return track;
    }

    public int getTrackId() {
        return trackId;
    }
}
