package com.zenlenix;

import android.util.Pair;

/**
 * 继承Pair，增加第三个参数
 */
public class Triple2<F, S, T> extends Pair<F, S> {
    /**
     * Mutable third value. Pair's equals and hashCode ignore it.
     */
    public T extra;

    /**
     * Constructor for a Pair.
     *
     * @param first  the first object in the Pair
     * @param second the second object in the pair
     */
    public Triple2(F first, S second, T extra) {
        super(first, second);
        this.extra = extra;
    }
}
