/*
 * TrackExtension holding one string set by fromString; an instance made with the default
 * constructor returns null from getValue.
 */
package media.mp4;

import com.mp4parser.streaming.TrackExtension;

/**
 * Wrapper for a simple string.
 */
public class HandlerName implements TrackExtension {
    private String value;

    public static HandlerName fromString(String value) {
        HandlerName handlerName = new HandlerName();
        handlerName.value = value;
        return handlerName;
    }

    public String getValue() {
        return value;
    }
}
