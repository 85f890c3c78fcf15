/*
 * Routes observer-exception reports through onEvent, passing the message as the event name.
 */
package com.zenlenix.utils;

public final class EventUtils {

    public static void onEvent(EventBus.EventCallback cb, String eventName) {
    }

    public static void onObserverException(EventBus.EventCallback cb, String message) {
        onEvent(cb, message);
    }
}
