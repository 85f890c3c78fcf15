/*
 * Portuguese word list, loaded once from portuguese.txt as a singleton.
 */
package com.velraro.wordlists;

public final class Portuguese extends BundledWordList {
    public static final Portuguese INSTANCE = new Portuguese();

    private Portuguese() {
        super("portuguese.txt");
    }
}
