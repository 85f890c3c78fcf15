package com.zenlenix.utils;

/** The app's single event bus as the connection code reaches it: it posts to EventBus. */
public class AppEventCenter {
    private static final AppEventCenter INSTANCE = new AppEventCenter();

    public static AppEventCenter getInstance() {
        return INSTANCE;
    }

    public boolean hasSubscribers(Object eventKey) {
        return EventBus.getInstance().hasSubscribers(eventKey);
    }

    public boolean post(EventBus.Event event) {
        return EventBus.getInstance().post(event);
    }

    public static class Event extends EventBus.Event {
        public Event(long delay) {
            super(delay);
        }
    }
}
