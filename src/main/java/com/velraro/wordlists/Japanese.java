/*
 * Japanese word list, loaded once from japanese.txt as a singleton.
 */
package com.velraro.wordlists;

public final class Japanese extends BundledWordList {
    public static final Japanese INSTANCE = new Japanese();

    private Japanese() {
        super("japanese.txt");
    }
}
