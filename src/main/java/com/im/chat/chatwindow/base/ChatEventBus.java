/*
 * Connects annotated handler methods on ChatEventHost objects to the global EventBus singleton,
 * scoped by an integer bus id. register scans a host's public methods for @ChatSubscribe. Each
 * match becomes a Subscriber whose constructor immediately subscribes to the topic formed from the
 * prefix plus eventType. When an event arrives, the Subscriber checks that it belongs to this bus
 * and names its topic, then calls the handler reflectively with as many of payload, meta and ref
 * as the handler declares. Subscribers are kept per host in a synchronized multimap, so unregister
 * can remove and unsubscribe all of a host's handlers at once.
 */
package com.im.chat.chatwindow.base;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.lorrotor.utilities.Utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Event bus for chat module with subscriber management.
 */
public final class ChatEventBus {

    /**
     * Maps each host to its Subscribers. Subscriber does not override equals, so registering a
     * host twice stores and subscribes a second set instead of replacing the first.
     */
    private final Multimap<ChatEventHost, Subscriber> subscribers;
    /**
     * Compared with event.delay in onEvent so that events meant for other buses sharing the global
     * EventBus are dropped.
     */
    private final int busId;

    public ChatEventBus(int busId) {
        this.subscribers = Multimaps.synchronizedMultimap(HashMultimap.create());
        this.busId = busId;
    }

    // ==================== Registration ====================

    private void registerMethod(@NonNull ChatEventHost target, @NonNull Method method) {
        ChatSubscribe annotation = method.getAnnotation(ChatSubscribe.class);
        if (annotation == null) {
            return;
        }

        // With needPrefix, the host supplies the prefix for this event type; for example, prefix
        // chat_ and eventType send give the topic chat_send. Otherwise the topic is the bare
        // eventType.
        String prefix = annotation.needPrefix()
                ? target.getEventTypePrefix(annotation.eventType())
                : "";

        // Construction already subscribes to the global EventBus; the put only records the
        // subscriber so unregister can find it later.
        Subscriber subscriber = new Subscriber(target, annotation, method, prefix);
        subscribers.put(target, subscriber);
    }

    /**
     * Register all methods of the target that are annotated with @ChatSubscribe.
     */
    public void register(@Nullable ChatEventHost target) {
        if (target == null) {
            return;
        }

        // getMethods returns only public methods, inherited ones included, so an annotated handler
        // that is not public is never registered.
        for (Method method : target.getClass().getMethods()) {
            if (!method.isAnnotationPresent(ChatSubscribe.class)) {
                continue;
            }
            // Skip synthetic methods (compiler-generated bridge methods)
            if (!method.isSynthetic()) {
                registerMethod(target, method);
            }
        }
    }

    /**
     * Unregister all subscriptions for the given target.
     */
    public void unregister(@NonNull ChatEventHost target) {
        // removeAll returns the removed subscribers, so each can be unsubscribed after the map no
        // longer holds it; for a host that was never registered the collection is empty and
        // nothing happens.
        Collection<Subscriber> toRemove = subscribers.removeAll(target);
        for (Subscriber subscriber : toRemove) {
            subscriber.unsubscribe();
        }
    }

    // ==================== Inner Subscriber ====================

    private class Subscriber implements EventBus.EventCallback {
        private final ChatEventHost target;
        public final String eventType;
        public final ChatSubscribe annotation;
        public final Method method;
        private final String prefix;
        private final String subscriberKey;

        public Subscriber(ChatEventHost target, ChatSubscribe annotation,
                          @NonNull Method method, String prefix) {
            this.target = target;
            this.eventType = annotation.eventType();
            this.annotation = annotation;
            this.method = method;
            this.prefix = prefix;
            // The key is busId, an underscore, the host class name and the current time in
            // milliseconds; bus 3 with class com.a.Foo at time 1000 gives 3_com.a.Foo1000.
            // unsubscribe passes this same key together with the same topic.
            this.subscriberKey = busId + "_" + target.getClass().getName() + System.currentTimeMillis();

            EventBus.getInstance().subscribe(
                    prefix + eventType,
                    subscriberKey,
                    true,
                    this
            );
        }

        /**
         * Invoke handler with compatible parameters.
         * Supports: 0 params, 1 param (payload), 2 params (payload, meta), 3 params.
         */
        private void invokeHandler(Object payload, Object meta, Object ref)
                throws InvocationTargetException, IllegalAccessException {

            // A handler with more than three parameters matches no branch and is never called.
            // isInstance is false for a null argument and for a primitive parameter type, so such
            // a handler is skipped without any error.
            Class<?>[] paramTypes = method.getParameterTypes();

            // No parameters
            if (paramTypes.length == 0) {
                method.invoke(target);
                return;
            }

            // One parameter (payload)
            if (1 == paramTypes.length) {
                if (!paramTypes[0].isInstance(payload)) {
                    return;
                }
                method.invoke(target, payload);
                return;
            }

            // Two parameters (payload, meta)
            if (2 == paramTypes.length) {
                if (paramTypes[0].isInstance(payload) && paramTypes[1].isInstance(meta)) {
                    method.invoke(target, payload, meta);
                }
                return;
            }

            // Three parameters (payload, meta, ref)
            if (3 == paramTypes.length &&
                    paramTypes[0].isInstance(payload) &&
                    paramTypes[1].isInstance(meta) &&
                    paramTypes[2].isInstance(ref)) {
                method.invoke(target, payload, meta, ref);
            }
        }

        /**
         * Unsubscribe from EventBus.
         */
        public void unsubscribe() {
            EventBus.getInstance().unsubscribe(prefix + eventType, subscriberKey);
        }

        @Override
        public void onEvent(EventBus.Event event) throws InterruptedException {
            // The event's delay field carries the bus id here; events for another bus are ignored
            // even when the topic matches.
            if (event.delay != busId) {
                return;
            }

            if (event.target instanceof String &&
                    TextUtils.equals(prefix + eventType, (String) event.target)) {
                // Any failure, including an InvocationTargetException wrapping the handler's own
                // exception, goes to Utilities.e instead of propagating back into the EventBus.
                try {
                    invokeHandler(event.payload, event.meta, event.ref);

                } catch (Exception e) {
                    Utilities.e(e);
                }
            }
        }

        @Override
        public void onObserverException(String message) {
            // Passes the message on to EventUtils.onEvent along with this subscriber.
            EventUtils.onEvent(this, message);
        }
    }
}
