/*
 * Italian word list, loaded once from italian.txt as a singleton.
 */
package com.velraro.wordlists;

public final class Italian extends BundledWordList {
    public static final Italian INSTANCE = new Italian();

    private Italian() {
        super("italian.txt");
    }
}
