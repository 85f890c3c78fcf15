package com.im.chat.emot.emoji;

import android.text.TextUtils;

import java.util.List;

/**
 * Takes the emoji out of a text, for uses that read letters only (the pinyin of a name).
 */
public class EmojiTextCleaner {

    /** The text without its emoji sequences; null or empty input comes back as it is. */
    public static String clean(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        List<EmojiUtils2.EmojiRange> ranges = EmojiUtils2.findEmojiRanges(text);
        if (ranges.isEmpty()) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int last = 0;
        for (EmojiUtils2.EmojiRange range : ranges) {
            sb.append(text, last, range.start);
            last = range.end;
        }
        sb.append(text, last, text.length());
        return sb.toString();
    }
}
