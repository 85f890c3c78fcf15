package com.im.model.webTranspond;

/**
 * Common part of the data sent to the web side: the event type (an EventTypeEnum name).
 */
public class Data_common {
    private String eventType;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
