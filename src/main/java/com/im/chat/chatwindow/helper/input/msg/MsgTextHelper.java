/*
 * Static helpers for input and message text: copy text into a SpannableStringBuilder, take an
 * Editable's whole content as a CharSequence, and test or trim blank text without losing spans.
 */
package com.im.chat.chatwindow.helper.input.msg;

import android.text.Editable;
import android.text.SpannableStringBuilder;

/**
 * 输入框/消息文本的工具类
 */
public class MsgTextHelper {

    public static SpannableStringBuilder toSpannable(CharSequence text) {
        return new SpannableStringBuilder(text);
    }

    public static CharSequence toCharSequence(Editable editable) {
        return editable.subSequence(0, editable.length());
    }

    /**
     * null counts as blank. "  " is blank only when trim is true; with false it has length 2.
     */
    public static boolean isBlank(CharSequence str, boolean trim) {
        if (trim) {
            str = trim(str);
        }
        return str == null || str.length() <= 0;
    }

    /**
     * Strips characters up to ' ' (space and control characters) from both ends. " ab " gives
     * subSequence(1, 3) = "ab", all-whitespace gives an empty sequence, and the same object is
     * returned when nothing is stripped.
     */
    public static CharSequence trim(CharSequence s) {
        if (s == null) {
            return null;
        }
        int start = 0;
        int end = s.length();
        while (start < end && s.charAt(start) <= ' ') {
            start++;
        }
        while (start < end && s.charAt(end - 1) <= ' ') {
            end--;
        }
        return ((start > 0) || (end < s.length())) ? s.subSequence(start, end) : s;
    }

}
