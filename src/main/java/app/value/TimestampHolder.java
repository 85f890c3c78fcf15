package app.value;

/**
 * Stores one long timestamp given at construction.
 */
public class TimestampHolder {
    private long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }
}
