/*
 * TrackExtension wrapping one long set in the constructor; no method changes it afterwards.
 */
package media.mp4;

import com.mp4parser.streaming.TrackExtension;

public class LongValue implements TrackExtension {
    private long value;

    public LongValue(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
