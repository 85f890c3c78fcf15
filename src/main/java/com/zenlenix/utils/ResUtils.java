package com.zenlenix.utils;

/** The resource lookups of ApplicationUtil under the name some callers use. */
public class ResUtils extends ApplicationUtil {
    public static String getStringResource(int id) {
        return getResString(id);
    }
}
