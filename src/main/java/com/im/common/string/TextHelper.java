package com.im.common.string;

/**
 * Puts a text on one trimmed line.
 */
public class TextHelper {

    public static String normalize(String text) {
        return text == null ? null : StringUtils2.formatText(text).trim();
    }
}
