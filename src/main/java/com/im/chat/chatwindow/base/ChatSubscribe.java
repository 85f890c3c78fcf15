package com.im.chat.chatwindow.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for chat event subscription methods.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ChatSubscribe {

    /**
     * Event type to subscribe to.
     */
    String eventType();

    /**
     * Whether to prepend a prefix to the event type.
     */
    boolean needPrefix() default false;
}
