/*
 * Simplified Chinese word list, loaded once from chinese_simplified.txt as a shared singleton.
 */
package com.velraro.wordlists;

public final class ChineseSimplified extends BundledWordList {
    public static final ChineseSimplified INSTANCE = new ChineseSimplified();

    private ChineseSimplified() {
        super("chinese_simplified.txt");
    }
}
