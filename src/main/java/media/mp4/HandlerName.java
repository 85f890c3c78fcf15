package media.mp4;

import com.welsaza.streaming.i_2;

/**
 * Wrapper for a simple string.
 */
public class HandlerName implements i_2 {
    private String value;

    /**
     * Stores the given string as is, null included, with no checks.
     */
    public static HandlerName fromString(String value) {
        HandlerName handlerName = new HandlerName();
        handlerName.value = value;
        return handlerName;
    }

    public String getValue() {
        return value;
    }
}
