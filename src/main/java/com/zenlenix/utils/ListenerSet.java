package com.zenlenix.utils;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

/** Registered listeners, each once, safe to walk while a listener adds or removes itself. */
public class ListenerSet<T> extends CopyOnWriteArraySet<T> {

    public void dispatch(Consumer<T> action) {
        forEach(action);
    }
}
