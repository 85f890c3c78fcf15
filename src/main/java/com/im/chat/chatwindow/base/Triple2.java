/*
 * Extends Pair2 with a third mutable value that also takes part in equality.
 */
package com.im.chat.chatwindow.base;

import java.util.Objects;

public class Triple2<F,S,T> extends Pair2<F, S> {

    /**
     * The inherited hashCode uses only first and second, yet equal triples still hash alike.
     */
    public T third;

    public Triple2() {

    }

    public static <F, S,T> Triple2<F, S, T> of(F f,S s,T t) {
        return new Triple2<F, S, T>(f, s, t);
    }

    @Override
    public boolean equals(@androidx.annotation.Nullable Object obj) {
        if (this == obj) return true;

        // Requires exactly the same runtime class, then compares first and second through Pair2,
        // and finally third.
        if (obj == null || getClass() != obj.getClass()) return false;

        if (!super.equals(obj)) return false;
        Triple2 another =  (Triple2) obj;
        return Objects.equals(third,another.third);
    }

    public Triple2(F first, S second, T third) {
        super(first, second);
        this.third = third;
    }
}
