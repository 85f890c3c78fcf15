package com.zenlenix.utils;

import app.util.ClipboardUtil;

/** Copies text to the clipboard with the application context. */
public class ClipboardUtils {
    public static void copy(CharSequence text) {
        ClipboardUtil.copyText(ApplicationUtil.getContext(), text);
    }
}
