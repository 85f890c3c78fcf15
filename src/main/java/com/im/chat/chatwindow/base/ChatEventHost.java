package com.im.chat.chatwindow.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event host interface for chat participants.
 */
public interface ChatEventHost {

    /**
     * Static map of event buses by busId.
     */
    Map<Integer, ChatEventBus> busMap = new ConcurrentHashMap<>();

    /**
     * The busMap above is an interface constant: one map shared by every host and by
     * ChatEventUtils.getOrCreateBus.
     */
    void onOpen(int busId);

    void onClose(int busId);

    /**
     * Get the event bus for given busId.
     */
    public ChatEventBus getEventBus(int busId);

    /**
     * Returns the prefix for the given event type.
     */
    String getEventTypePrefix(String eventType);
}
