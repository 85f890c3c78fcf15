/*
 * English word list, loaded once from english.txt as a singleton.
 */
package com.velraro.wordlists;

public final class English extends BundledWordList {
    public static final English INSTANCE = new English();

    private English() {
        super("english.txt");
    }
}
