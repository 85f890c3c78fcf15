package com.im.common.string;

import android.text.TextUtils;

/**
 * Shows a user handle as "@handle".
 */
public class IdFormatter {

    public static String format(String handle) {
        if (TextUtils.isEmpty(handle)) {
            return "";
        }
        return handle.startsWith("@") ? handle : "@" + handle;
    }
}
