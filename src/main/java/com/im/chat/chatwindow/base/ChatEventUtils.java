package com.im.chat.chatwindow.base;

import java.util.Map;

/**
 * Chat event management utilities.
 *
 * Provides event bus lifecycle management for the chat module.
 */
public final class ChatEventUtils {

    /**
     * Always returns "", whatever the arguments.
     */
    public static String getEventPrefix(ChatEventHost eventHost, String eventType) {
        return "";
    }

    /**
     * The lookup runs first without a lock. Creation rechecks under one class-wide lock so
     * concurrent callers for the same busId share one bus.
     */
    public static ChatEventBus getOrCreateBus(ChatEventHost eventHost, int busId) {
        Map<Integer, ChatEventBus> busMap = ChatEventHost.busMap;
        ChatEventBus bus = busMap.get(busId);

        if (bus == null) {
            synchronized (ChatEventBus.class) {
                bus = busMap.get(busId);

                if (bus == null) {
                    bus = new ChatEventBus(busId);
                    busMap.put(busId, bus);
                }
            }
        }

        return bus;
    }

    /**
     * Register event host to a specific bus.
     */
    public static void register(ChatEventHost eventHost, int busId) {
        // The bus comes from the host's getEventBus. unregister must resolve the same instance for
        // the subscriptions to be removed.
        ChatEventBus bus = eventHost.getEventBus(busId);
        bus.register(eventHost);
    }

    /**
     * Unregister event host from a specific bus.
     */
    public static void unregister(ChatEventHost eventHost, int busId) {
        ChatEventBus bus = eventHost.getEventBus(busId);
        bus.unregister(eventHost);
    }
}
