package com.im.common.string;

import android.text.TextUtils;

/**
 * Checks on user ids and country codes kept as text.
 */
public class StringUtil {

    /**
     * A user id that is empty or not a positive number.
     */
    public static boolean isInvalid(String userId) {
        return TextUtils.isEmpty(userId) || StringUtils2.toLong(userId) <= 0;
    }

    public static String formatCountryCode(String code) {
        return StringUtils2.normalizeCountryCode(code);
    }
}
