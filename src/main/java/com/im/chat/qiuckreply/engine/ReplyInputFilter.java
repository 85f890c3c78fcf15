/*
 * Length-limited input filter that also rejects any inserted text containing a newline or a tab,
 * and, when emoji are not allowed, any text containing an emoji found by EmojiUtils2. Text that
 * passes these checks goes on to the normal LengthFilter truncation.
 */
package com.im.chat.qiuckreply.engine;

import android.text.InputFilter;
import android.text.Spanned;

import com.im.chat.emot.emoji.EmojiUtils2;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ReplyInputFilter extends InputFilter.LengthFilter {
    private Pattern controlCharPattern = Pattern.compile("\n|\t");
    private boolean allowEmoji;

    public ReplyInputFilter(int max, boolean allowEmoji) {
        super(max);
        this.allowEmoji = allowEmoji;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        boolean hasEmoji = false;
        if (!allowEmoji) {
            ArrayList<EmojiUtils2.EmojiRange> emojis = EmojiUtils2.findEmojiRanges(source);
            hasEmoji = emojis != null && emojis.size() > 0;
        }
        // Returning an empty string drops the whole inserted chunk, not just the offending
        // characters. The scan covers all of source, not only the range from start to end.
        if (hasEmoji || controlCharPattern.matcher(source).find()) {
            return "";
        }

        return super.filter(source, start, end, dest, dstart, dend);
    }
}
