/*
 * A Runnable that carries one value from construction, for subclasses to use in run.
 */
package com.util;

public abstract class ValueRunnable<T> implements Runnable {
    protected T value;

    public ValueRunnable(T t) {
        this.value = t;
    }

    public T getValue() {
        return this.value;
    }
}
