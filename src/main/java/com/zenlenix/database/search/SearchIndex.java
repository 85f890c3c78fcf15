package com.zenlenix.database.search;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Turns what the user typed into search terms: the words (split at white space), case-insensitive
 * patterns that find them in a text, and the MATCH expression of the full-text index, where every
 * word has to occur, as a word or the start of one.
 */
public class SearchIndex {

    public static String[] splitKeywords(String keyword) {
        if (TextUtils.isEmpty(keyword) || keyword.trim().isEmpty()) {
            return new String[0];
        }
        return keyword.trim().split("\\s+");
    }

    public static Pattern[] buildPatterns(String keyword) {
        String[] words = splitKeywords(keyword);
        if (words.length == 0) {
            return null;
        }
        Pattern[] patterns = new Pattern[words.length];
        for (int i = 0; i < words.length; i++) {
            patterns[i] = Pattern.compile(Pattern.quote(words[i]), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        }
        return patterns;
    }

    public static Pattern[] createPatterns(String keyword) {
        return buildPatterns(keyword);
    }

    public static Pattern[] buildKeywordPatterns(String keyword) {
        return buildPatterns(keyword);
    }

    public static Pattern[] toSearchTerms(String keyword) {
        return buildPatterns(keyword);
    }

    /**
     * The MATCH expression, or null for an empty keyword: each word as a quoted prefix term, for
     * example hello wor gives "hello"* "wor"*.
     */
    public static String normalizeKeyword(String keyword) {
        String[] words = splitKeywords(keyword);
        if (words.length == 0) {
            return null;
        }
        List<String> terms = new ArrayList<>();
        for (String word : words) {
            terms.add("\"" + word.replace("\"", "\"\"") + "\"*");
        }
        return TextUtils.join(" ", terms);
    }

    public static String convertKeyword(String keyword) {
        return normalizeKeyword(keyword);
    }
}
