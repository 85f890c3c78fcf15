/*
 * Adds a third value, set at construction and read with getThird, to TwoValueRunnable.
 */
package com.util;

public abstract class ThreeValueRunnable<T, S, U> extends TwoValueRunnable<T, S>{
    protected U third;

    public ThreeValueRunnable(T t, S s, U u) {
        super(t, s);
        this.third = u;
    }

    public U getThird() {
        return this.third;
    }
}
