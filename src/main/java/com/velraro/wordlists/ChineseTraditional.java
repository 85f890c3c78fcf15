/*
 * Traditional Chinese word list, loaded once from chinese_traditional.txt as a shared singleton.
 */
package com.velraro.wordlists;

public final class ChineseTraditional extends BundledWordList {
    public static final ChineseTraditional INSTANCE = new ChineseTraditional();

    private ChineseTraditional() {
        super("chinese_traditional.txt");
    }
}
