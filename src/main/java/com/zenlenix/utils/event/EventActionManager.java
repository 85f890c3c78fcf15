/*
 * Routes typed events to registered observers along two paths. Events sent with sendEvent go
 * through a shared map keyed by event type. Sticky handlers are instead subscribed to EventBus
 * under the observer's hash code and get bus events through onEvent. An Observer collects handlers
 * with addHandler and addStickyHandler, and these must be added before register(), because
 * registration reads the type sets only once. sendEvent stamps the send time and passes each
 * observer of the type through matchEvent, which checks the user id and the handler's enabled
 * flag, and then through dispatchEvent. unregister undoes both registrations.
 */
package com.zenlenix.utils.event;

import android.text.TextUtils;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.LogUtils;
import com.im.common.util.ObservableParam;
import com.im.common.util.ObservablesMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

public class EventActionManager {
    private static final String TAG = "EventActionManager";

    /**
     * Shared by all observers; an Observer is stored once under each event type it handles, so one
     * with three handlers appears under three keys.
     */
    private static final ObservablesMap<Observer> observers = new ObservablesMap<>();

    /**
     * Filled by addObserverSticky when receiveOldEvents is true, and emptied per observer by
     * removeObserver.
     */
    private static final HashSet<Observer> stickyObservers = new HashSet<>();


    public static class Event {
        private static final String DEFAULT_KEY = "default_key";

        public static final String PUBLISHER_FINGERPRINT = "publisherFingerPrint";
        public static final String PUBLISHER_ATTACHED_DATA = "publisherAttachedData";
        public static final String PUBLISHER_EXTRA_DATA = "publisherExtraData";
        public static final String RECEIVER_EXTRA_DATA = "receiverExtraData";
        public static final String EVENT_OPTION = "eventOption";

        /**
         * Holds every value of the event; setData and getData use the DEFAULT_KEY slot, so
         * putExtra with that same key overwrites the data.
         */
        private final Map<String, Object> extras = new HashMap<>();
        private final String type;
        /**
         * Compared with the observer's userId in matchEvent to decide whether the event reaches
         * that observer.
         */
        private final long userId;
        /**
         * Stays 0 until sendEvent stamps it; events built in Observer.onEvent never get a send
         * time.
         */
        private long sendTime;

        public Event(long userId, String type) {
            this.userId = userId;
            this.type = type;
        }

        private void setSendTime(long sendTime) {
            this.sendTime = sendTime;
        }

        public Event setData(Object value) {
            return putExtra(DEFAULT_KEY, value);
        }

        public Event putExtra(String key, Object value) {
            extras.put(key, value);
            return this;
        }

        public Object getData() {
            return extras.get(DEFAULT_KEY);
        }

        public Object getExtra(String key) {
            return extras.get(key);
        }

        public String getType() {
            return this.type;
        }

        public long getSendTime() {
            return this.sendTime;
        }

        public long getUserId() {
            return userId;
        }
    }

    public static class Observer implements EventBus.EventCallback {

        /**
         * Sentinel id: an observer created with it matches events for every user in both
         * matchEvent and onEvent.
         */
        public static final long ANY_USER = Long.MIN_VALUE;


        /**
         * Mirrors the keys of handlers; registration iterates this set, so a second addHandler for
         * the same type replaces the handler without adding a key.
         */
        private final Set<String> eventTypes = new HashSet<>();
        private final Map<String, EventHandler> handlers = new HashMap<>();

        /**
         * Types whose handlers are subscribed to EventBus in replayOldEvents, kept apart from the
         * live handlers.
         */
        private final Set<String> stickyEventTypes = new HashSet<>();

        private final Map<String, EventHandler> stickyHandlers = new HashMap<>();

        private final long userId;

        public Observer() {
            this(ANY_USER);
        }

        public Observer(long userId) {
            this.userId = userId;
        }

        /**
         * An empty or null type or a null handler is silently ignored; the observer is returned
         * either way so calls can be chained.
         */
        public Observer addHandler(String eventType, EventHandler handler) {
            if (!TextUtils.isEmpty(eventType) && handler != null) {
                eventTypes.add(eventType);
                handlers.put(eventType, handler);
            }
            return this;
        }

        public Observer addStickyHandler(String eventType, EventHandler handler) {
            if (!TextUtils.isEmpty(eventType) && handler != null) {
                stickyEventTypes.add(eventType);
                stickyHandlers.put(eventType, handler);
            }
            return this;
        }

        Set<String> getEventTypes() {
            return this.eventTypes;
        }

        public long getUserId() {
            return this.userId;
        }

        /**
         * A type with no live handler counts as disabled, so matchEvent reports false for it.
         */
        public boolean isHandlerEnabled(String event) {
            EventHandler handler = handlers.get(event);
            if (handler == null) {
                return false;
            }
            return handler.getEnabled();
        }

        /**
         * Looks up only the live handler for the event type and does nothing when none exists;
         * user id and enabled checks are computed in matchEvent.
         */
        final void dispatch(Event event) {
            EventHandler handler = handlers.get(event.type);
            if (handler == null) return;
            handler.handle(event);
        }

        /**
         * Goes through addObserver, so receiveOldEvents is false for observers registered this
         * way.
         */
        public Observer register() {
            addObserver(this);
            return this;
        }

        public void unregister() {
            removeObserver(this);
        }

        @Override
        public final void onEvent(EventBus.Event event) throws InterruptedException {
            // The bus event's target must be a String event type, and its delay field must equal
            // this observer's userId unless the observer uses ANY_USER.
            if (event.target instanceof String && (event.delay == userId || userId == ANY_USER)/*match userId*/) {
                final String eventType = (String) event.target;
                // Only sticky handlers are reached here; live handlers are reached only through
                // sendEvent.
                EventHandler handler = stickyHandlers.get(eventType);
                if (handler != null) {
                    LogUtils.debug(TAG, "on old Event:" + eventType + ",userId:" + userId);
                    // Repacks the bus event: payload becomes the data, and topic, tag, meta, ref
                    // and timing go under the five key constants. The new Event carries the
                    // observer's own id, so an ANY_USER observer sees Long.MIN_VALUE.
                    handler.handle(new Event(userId, eventType).setData(event.payload)
                            .putExtra(Event.PUBLISHER_FINGERPRINT, event.topic)
                            .putExtra(Event.PUBLISHER_ATTACHED_DATA, event.tag)
                            .putExtra(Event.PUBLISHER_EXTRA_DATA, event.meta)
                            .putExtra(Event.RECEIVER_EXTRA_DATA, event.ref)
                            .putExtra(Event.EVENT_OPTION, event.timing));
                }
            }
        }

        @Override
        public void onObserverException(String message) {
            EventUtils.onObserverException(this, message);
        }

        @Override
        public String toString() {
            return "Observer{" +
                    "eventTypes=" + eventTypes +
                    ", userId=" + userId +
                    ", hashCode=" + hashCode() +
                    '}';
        }
    }

    public static void addObserver(Observer ob) {
        addObserverSticky(ob, false);
    }

    /**
     * A null observer is ignored. Types whose handlers are added after this call are never put
     * into the map.
     */
    public static void addObserverSticky(Observer ob, boolean receiveOldEvents) {
        if (ob == null) return;
        LogUtils.debug(TAG, "addEventObserver: " + ob);
        for (String eventType : ob.getEventTypes()) {
            observers.put(eventType, ob);
        }
        replayOldEvents(ob);

        if (receiveOldEvents) {
            stickyObservers.add(ob);
        }
    }

    private static void replayOldEvents(Observer observer) {
        for (String event : observer.stickyEventTypes) {
            LogUtils.debug(TAG, "addOldEvent " + event);
            // The subscriber id is the observer's hashCode as a string, and removeOldEvents must
            // build the same string to unsubscribe. The third argument is the negated enabled flag
            // of the sticky handler, which always exists here because addStickyHandler fills both
            // collections together.
            EventBus.getInstance().subscribe(event, observer.hashCode() + "", !observer.stickyHandlers.get(event).getEnabled(),observer);
        }
    }


    /**
     * The first value is true when the observer uses ANY_USER or the ids are equal; an observer
     * for user 42 and an event for user 7 gives false. The second value is the enabled flag of
     * that type's live handler.
     */
    private static ObservableParam matchEvent(Event event, Observer observer) {
        boolean matched = observer.getUserId() == Observer.ANY_USER ||
                observer.getUserId() == event.getUserId();
        boolean opS = observer.isHandlerEnabled(event.getType());
        return new ObservableParam(matched, opS);
    }

    private static Unit dispatchEvent(Event event, Observer observer) {
        observer.dispatch(event);
        // Null stands in for Kotlin's Unit result, which the notify callback's type requires.
        return null;
    }


    /**
     * A null observer is ignored; otherwise it is removed from the map under each of its types,
     * its EventBus subscriptions are dropped, and it leaves the sticky set.
     */
    public static void removeObserver(Observer ob) {
        if (ob == null) return;

        for (String eventType : ob.getEventTypes()) {
            removeObserverForEvent(ob, eventType);
        }
        removeOldEvents(ob);

        stickyObservers.remove(ob);

    }

    public static void removeObserverForEvent(Observer ob, String eventType) {
        if (ob == null) return;
        LogUtils.debug(TAG, "removeEventObserver: " + ob + "|" + eventType);
        // Removes the observer only under this one type; its other types stay registered.
        observers.remove(eventType, ob);
    }

    private static void removeOldEvents(Observer observer) {
        for (String event : observer.stickyEventTypes) {
            LogUtils.debug(TAG, "removeOldEvent " + event);
            EventBus.getInstance().unsubscribe(event, observer.hashCode() + "");
        }
    }

    public static void sendEvent(Event event) {
        if (event == null) {
            return;
        }
        // Wall-clock milliseconds, set before any observer is notified so handlers can read it.
        event.setSendTime(System.currentTimeMillis());
        LogUtils.debug(TAG, "sendEvent: " + event.userId + "|" + event.type);

        observers.notify(event.getType(),
                observer -> matchEvent(event, observer),
                observer -> dispatchEvent(event, observer));
    }

}
