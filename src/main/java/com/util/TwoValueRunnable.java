/*
 * Adds a second value, set at construction and read with getSecond, to ValueRunnable.
 */
package com.util;

public abstract class TwoValueRunnable<T, S> extends ValueRunnable<T>{
    protected S second;

    public TwoValueRunnable(T t, S s) {
        super(t);
        this.second = s;
    }

    public S getSecond() {
        return this.second;
    }
}
