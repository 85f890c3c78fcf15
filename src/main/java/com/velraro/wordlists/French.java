/*
 * French word list, loaded once from french.txt as a singleton.
 */
package com.velraro.wordlists;

public final class French extends BundledWordList {
    public static final French INSTANCE = new French();

    private French() {
        super("french.txt");
    }
}
