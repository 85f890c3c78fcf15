package com.zenlenix.utils;

/** The link patterns under the name some callers use. */
public class UrlUtils extends LinkPatterns {
    public static boolean isUrl(String text) {
        return isValidUrl(text);
    }
}
