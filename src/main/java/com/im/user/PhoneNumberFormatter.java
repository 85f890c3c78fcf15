/*
 * Inserts spaces into a phone number according to a pattern. calculateFormatIndex turns the
 * pattern into the positions of its spaces, formatPhone rebuilds the number with spaces at those
 * positions, and countSpaceOffset compares the text before formatting with that last result to
 * shift the cursor. formattedBuilder keeps the last result between calls, so all three depend on
 * call order.
 */
package com.im.user;

import android.text.TextUtils;

import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberFormatter {

    public static final String TAG = "d";

    private StringBuilder formattedBuilder;

    private List<Integer> formatIndexes;

    private boolean isFormatIndex(int index) {
        return formatIndexes.contains(index);
    }

    public PhoneNumberFormatter() {
        formattedBuilder = new StringBuilder();
    }

    /**
     * Records the index of every space in the pattern; "XXX XXX XXXX" gives [3, 7]. A null or
     * empty pattern leaves the list empty, and formatPhone then returns without formatting.
     */
    void calculateFormatIndex(String format) {
        if (formatIndexes == null) {
            formatIndexes = new ArrayList<>();
        }
        formatIndexes.clear();
        if (TextUtils.isEmpty(format)) {
            LogUtils.error(TAG, "calculateFormatIndex error,format is null");
            return;
        }
        LogUtils.debug(TAG, "start calculateFormatIndex " + format);
        int formatLen = format.length();
        for (int i = 0; i < formatLen; i++) {
            char key = format.charAt(i);
            if (key == ' ') {
                formatIndexes.add(i);
            }
        }
    }

    // Net cursor shift from spaces added or removed before currentIndex
    int countSpaceOffset(String format, int currentIndex) {
        int offset = 0;

        int formatLen = format.length();
        int newLen = formattedBuilder.length();
        int checkLen = formatLen > newLen ? newLen : formatLen;
        for (int i = 0; i < checkLen; i++) {
            // Only positions before the cursor count. Example: text "1234" with cursor 4, compared
            // with the result "123 4", has a space at index 3 only in the result, so the offset is
            // +1.
            if (i > currentIndex - 1) {
                break;
            }

            char f1 = format.charAt(i);
            char f2 = formattedBuilder.charAt(i);

            if ((f1 == ' ' && f2 != ' ')) {
                offset--;
            } else if ((f1 != ' ' && f2 == ' ')) {
                offset++;
            }
        }

        return offset;
    }

    public String formatPhone(String origin, boolean removeIfSame) {
        if (formatIndexes == null || formatIndexes.isEmpty()) {
            LogUtils.error(TAG, "format phone error,formatIndex is null");
            return removeIfSame ? "" : origin;
        } else if (TextUtils.equals(origin, formattedBuilder.toString())) {
            return removeIfSame ? "" : origin;
        }
        formattedBuilder.delete(0, formattedBuilder.length());

        int oldLen = origin.length();

        // Spaces in the input are dropped, and one space is appended whenever the rebuilt length
        // reaches a recorded index. With [3, 7], "123456" becomes "123 456 ", and the check below
        // then trims the trailing space.
        for (int j = 0; j < oldLen; j++) {
            char ch = origin.charAt(j);
            if (ch != ' ') {
                formattedBuilder.append(ch);
            }
            if (isFormatIndex(formattedBuilder.length())) {
                formattedBuilder.append(' ');
            }
        }

        if (formattedBuilder.length() > 22) {
            formattedBuilder.delete(22, formattedBuilder.length());
        }
        if (formattedBuilder.length() > 1) {
            char last = formattedBuilder.charAt(formattedBuilder.length() - 1);
            if (' ' == last) {
                formattedBuilder.delete(formattedBuilder.length() - 1, formattedBuilder.length());
            }
        }

        return formattedBuilder.toString();
    }
}
