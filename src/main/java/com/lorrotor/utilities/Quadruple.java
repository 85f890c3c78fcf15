/*
 * Holds four values of independent types in public mutable fields; create lets the type arguments
 * be inferred from the values.
 */
package com.lorrotor.utilities;

public class Quadruple<F, S, T, FR> {

    public F first;
    public S second;
    public T third;
    public FR four;

    public Quadruple(F first, S second, T third, FR four) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.four = four;
    }

    public static <F, S, T, FR> Quadruple<F, S, T, FR> create(F first, S second, T third, FR four) {
        return new Quadruple<>(first, second, third, four);
    }

}
