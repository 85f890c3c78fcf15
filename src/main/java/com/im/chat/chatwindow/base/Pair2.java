/*
 * Mutable two-value holder with value-based equality; it can be built directly, from an
 * android.util.Pair, or through of.
 */
package com.im.chat.chatwindow.base;

import android.util.Pair;

import java.util.Objects;

public class Pair2<F,S> {
    public F first;
    public S second;

    public Pair2() {

    }

    public static <A,B> Pair2<A, B> fromPair(Pair<A, B> pair) {
        return new Pair2<A, B>(pair.first, pair.second);
    }

    public static <A,B> Pair2<A, B> of(A a,B b) {
        return new Pair2<A, B>(a, b);
    }

    @Override
    public boolean equals(@androidx.annotation.Nullable Object obj) {
        if (!(obj instanceof Pair2)) return false;
        Pair2<F, S> another = (Pair2<F, S>) obj;
        // The comparison is null-safe, so two pairs whose fields are both null are equal.
        return Objects.equals(another.first, this.first) && Objects.equals(another.second, this.second);
    }

    @Override
    public int hashCode() {
        // Derived from the mutable fields, so changing first or second while the pair sits in a
        // hash-based collection means it can no longer be found there.
        return Objects.hash(first, second);
    }

    public Pair2(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
