package com.im.common.string;

import java.util.Locale;

/**
 * Comparing texts as typed by the user.
 */
public class StringUtils {

    public static boolean isEqual(Object a, Object b) {
        return StringUtils2.isEqual(a, b);
    }

    /**
     * The text trimmed and in lower case, so "  A@B.com " matches "a@b.com".
     */
    public static String normalize(String text) {
        return text == null ? null : text.trim().toLowerCase(Locale.ROOT);
    }
}
