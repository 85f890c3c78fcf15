package com.zenlenix.utils;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Registered observers in the order they came, safe to walk while an observer adds or removes itself.
 */
public class ObserverList<T> extends CopyOnWriteArrayList<T> {

    /** Hands each observer to the action. */
    public void dispatch(Consumer<T> action) {
        forEach(action);
    }
}
