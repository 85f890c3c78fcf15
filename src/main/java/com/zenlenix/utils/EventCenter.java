package com.zenlenix.utils;

/** The app's event bus under the name some callers use: the same single bus, events and callbacks. */
public class EventCenter extends EventBus {
    private EventCenter() {
    }
}
