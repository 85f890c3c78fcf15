/*
 * Finds links in text with fixed regular expressions, some taken from Android's Patterns. The
 * match methods hand back an unused Matcher, so callers must run find() themselves, and they
 * return null instead when the text is empty. isValidUrl instead tests that the whole string is
 * one web address.
 */
package com.zenlenix.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The patterns that find links in text: web addresses, schemes, mails, phone numbers, hash tags,
 * mentioned user ids and group join links. Each match method returns null for empty text.
 */
public class LinkPatterns {
    public static final Pattern URL_PATTERN = Patterns.WEB_URL;
    public static final Pattern SCHEME_PATTERN = Pattern.compile("^[a-z][a-z0-9+.\\-]*://");
    public static final Pattern schemePattern = SCHEME_PATTERN;
    public static final Pattern PHONE_PATTERN = Patterns.PHONE;
    private static final Pattern HASH_TAG_PATTERN = Pattern.compile("#[\\p{L}\\p{N}_]+");
    /** A user id: a letter, then 5 to 19 letters, digits, '_' or '-'. */
    private static final Pattern USER_ID_PATTERN = Pattern.compile("[a-zA-Z][a-zA-Z0-9_\\-]{5,19}");
    private static final Pattern MENTION_PATTERN = Pattern.compile("@" + USER_ID_PATTERN.pattern());
    private static final Pattern JOIN_LINK_PATTERN = Pattern.compile("(https?://)?[\\w.\\-]+/(joinchat|join)/[\\w\\-]+");

    private static Matcher match(Pattern pattern, String text) {
        return TextUtils.isEmpty(text) ? null : pattern.matcher(text);
    }

    public static Matcher matchUrls(String text) {
        return match(URL_PATTERN, text);
    }

    public static Matcher matchEmail(String text) {
        return match(Patterns.EMAIL_ADDRESS, text);
    }

    public static Matcher matchMails(String text) {
        return matchEmail(text);
    }

    public static Matcher matchHashTag(String text) {
        return match(HASH_TAG_PATTERN, text);
    }

    public static Matcher matchTopics(String text) {
        return match(HASH_TAG_PATTERN, text);
    }

    public static Matcher matchMentionImId(String text) {
        return match(MENTION_PATTERN, text);
    }

    public static Matcher userIdMatcher(String text) {
        return match(USER_ID_PATTERN, text);
    }

    public static Matcher matchJoinLink(String text) {
        return match(JOIN_LINK_PATTERN, text);
    }

    public static boolean isValidUrl(String url) {
        // matches() needs the whole string to be an address.
        return !TextUtils.isEmpty(url) && URL_PATTERN.matcher(url).matches();
    }

    public static boolean isValidWebLink(String url) {
        return isValidUrl(url);
    }
}
