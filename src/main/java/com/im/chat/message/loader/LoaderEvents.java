/*
 * Subscribes to EventBus for every code in its handler map under one observer key and routes each
 * received event to the handler for its code. Construction registers the subscriptions; unregister
 * removes them and empties the map, so the map must be filled before the subscribe loop runs.
 */
package com.im.chat.message.loader;

import androidx.annotation.WorkerThread;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;

import java.util.HashMap;

class LoaderEvents implements EventBus.EventCallback {
    private static final String TAG = LoaderEvents.class.getSimpleName();
    private static final String EVENT_OBSERVER_KEY_PREFIX = EventBus.makeKey(LoaderService.class, LoaderEvents.class.getSimpleName());
    /**
     * Event code to handler; its keys are exactly the codes subscribed and unsubscribed.
     */
    private final HashMap<String, EventHandler> events;

    private interface EventHandler<T, K, V> {
        void handle(T target, K payload, V meta);
    }

    @SuppressWarnings("WeakerAccess")
    LoaderEvents() {
        // Filled by an initializer block on an anonymous subclass; only TCP-CONNECTED is mapped.
        events = new HashMap<String, EventHandler>() {
            {
                put("TCP-CONNECTED", new TcpConnectedHandler());
            }
        };

        for (String code : events.keySet()) {
            EventBus.getInstance().subscribe(code, EVENT_OBSERVER_KEY_PREFIX, true, this);
        }
    }

    @SuppressWarnings("WeakerAccess")
    void unregister() {
        for (String code : events.keySet()) {
            EventBus.getInstance().unsubscribe(code, EVENT_OBSERVER_KEY_PREFIX);
        }
        // Clearing the map makes a second call do nothing and leaves onEvent unable to find any
        // handler.
        events.clear();
    }

    @Override
    public void onEvent(EventBus.Event event) throws InterruptedException {
        // Events without a string target cannot be routed, since the target is the event code.
        if (event == null || !(event.target instanceof String)) {
            LogUtils.error(TAG, "Not support event.");
            return;
        }
        String eventCode = (String) event.target;

        @SuppressWarnings("unchecked")
        EventHandler<Object, Object, Object> handler = events.get(eventCode);
        if (handler == null) {
            LogUtils.error(TAG, "Not support event type.");
            return;
        }

        try {
            // Arguments shift by one: the event's payload becomes the handler's target, meta its
            // payload and ref its meta. Exceptions are logged here instead of reaching EventBus.
            handler.handle(event.payload, event.meta, event.ref);
        } catch (Exception e) {
            LogUtils.logException(TAG, e);
        }
    }

    @Override
    public void onObserverException(String eventCode) {
        LogUtils.error(TAG, "Deal failed: " + eventCode);
    }

    class FileEventHandler implements EventHandler<MessageEventData.FileUploadTask, Object, Object>{
        @Override
        public void handle(MessageEventData.FileUploadTask target, Object payload, Object meta) {

        }
    }

    @WorkerThread
    class WorkerEventHandler implements EventHandler<MessageEventData.ListGroup, Object, Object>{
        @Override
        public void handle(MessageEventData.ListGroup target, Object payload, Object meta) {

        }
    }

    class MessageEventHandler implements EventHandler<MessageEventData.FileTransferInfo, Object, Object>{
        @Override
        public void handle(MessageEventData.FileTransferInfo target, Object payload, Object meta) {

        }
    }

    class TcpConnectedHandler implements EventHandler<Object, Object, Object> {
        @Override
        public void handle(Object target, Object payload, Object meta) {

        }
    }
}
