/*
 * Czech word list, loaded once from czech.txt as a singleton.
 */
package com.velraro.wordlists;

public final class Czech extends BundledWordList {
    public static final Czech INSTANCE = new Czech();

    private Czech() {
        super("czech.txt");
    }
}
