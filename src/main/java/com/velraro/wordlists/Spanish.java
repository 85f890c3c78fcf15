/*
 * Spanish word list, loaded once from spanish.txt as a singleton.
 */
package com.velraro.wordlists;

public final class Spanish extends BundledWordList {
    public static final Spanish INSTANCE = new Spanish();

    private Spanish() {
        super("spanish.txt");
    }
}
