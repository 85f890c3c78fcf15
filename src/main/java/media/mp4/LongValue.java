package media.mp4;

import com.welsaza.streaming.i_2;

/**
 * Only the constructor sets the value, and no setter exists.
 */
public class LongValue implements i_2 {
    private long value;

    public LongValue(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
