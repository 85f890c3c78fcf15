/*
 * An input filter that lets only as much of each edit through as fits the display-width limit. It
 * counts the width kept outside the replaced range, then takes the inserted code points in order
 * until the next one would overflow.
 */
package com.im.common.util;

import android.text.InputFilter;
import android.text.Spanned;

import com.im.common.string.StringUtils2;

/**
 * Limits an input to a number of display units, a wide (CJK) character counting two.
 */
public class LengthLimitFilter implements InputFilter {

    private final int maxLength;

    public LengthLimitFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // This is the width of the text that stays: everything except the range being replaced.
        int kept = StringUtils2.getDisplayWidth(dest.toString()) - StringUtils2.getDisplayWidth(dest.subSequence(dstart, dend).toString());
        int room = maxLength - kept;
        int i = start;
        while (i < end) {
            int cp = Character.codePointAt(source, i);
            int width = StringUtils2.getDisplayWidth(new String(Character.toChars(cp)));
            // With maxLength 10 and 4 units kept, pasting three wide characters and "x" keeps the
            // three wide characters and drops "x".
            if (width > room) {
                break;
            }
            room -= width;
            i += Character.charCount(cp);
        }
        // A null result means the whole edit is accepted unchanged. Otherwise the kept prefix
        // replaces it.
        return i == end ? null : source.subSequence(start, i);
    }
}
