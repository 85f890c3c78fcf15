package com.im.common.string;

import android.util.Patterns;

/**
 * Tells whether a text is a web link.
 */
public class LinkChecker {

    public static boolean isLink(String text) {
        return text != null && Patterns.WEB_URL.matcher(text).matches();
    }
}
