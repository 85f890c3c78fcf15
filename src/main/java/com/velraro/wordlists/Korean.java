/*
 * Korean word list, loaded once from korean.txt as a singleton.
 */
package com.velraro.wordlists;

public final class Korean extends BundledWordList {
    public static final Korean INSTANCE = new Korean();

    private Korean() {
        super("korean.txt");
    }
}
