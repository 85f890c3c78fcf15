/*
 * Adds a fourth value, set at construction and read with getFourth, to ThreeValueRunnable;
 * subclasses still supply run.
 */
package com.util;

public abstract class FourValueRunnable<T, S, U, V> extends ThreeValueRunnable<T, S, U>{
    protected V fourth;

    public FourValueRunnable(T t, S s, U u, V v) {
        super(t, s, u);
        this.fourth = v;
    }

    public V getFourth() {
        return this.fourth;
    }
}
