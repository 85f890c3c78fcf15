package com.zenlenix.database.search;

import java.util.Locale;

/**
 * Keyword test used by the search screens: true when the text contains the keyword, ignoring case.
 * The text is also tried with its whitespace removed, so a keyword typed without spaces still
 * matches spaced text such as pinyin syllables.
 */
public final class SearchKeywordMatcher {

    private SearchKeywordMatcher() {
    }

    public static boolean matches(String keyword, String text) {
        if (keyword == null || text == null || keyword.isEmpty()) return false;
        String key = keyword.toLowerCase(Locale.ROOT);
        String lower = text.toLowerCase(Locale.ROOT);
        return lower.contains(key) || lower.replaceAll("\\s+", "").contains(key);
    }
}
