package com.im.common.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.StringRes;

import com.zenlenix.BaseApplication;
import com.im.chat.emot.emoji.EmojiTextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Formats a string resource with placeholders such as "%1$s", "%2$s" ... and sets a clickable
 * span on each inserted argument.
 * @see #format(int, SpanFactory, Pair, List[])
 */
public class ClickableSpanFormatter {

    /**
     * start begins as the placeholder's offset in the format string and is shifted to its offset
     * in the result. length is the placeholder's own length, 4 for "%1$s". pairs are the arguments
     * spanned at that position.
     */
    private static class SpanPosition {
        private int index;
        private int start;
        private int length;
        private List<Pair<Integer, String>> pairs;

        public SpanPosition(int start, int index, int length) {
            this.start = start;
            this.index = index;
            this.length = length;
        }
    }

    /**
     *
     * @param formatId R.string reference.
     * @param factory Span factory.
     * @param first The argument for the placeholder "%1$s", may be null.
     * @param lists The arguments for the following placeholders, the items of a list are joined
     * with ", ".
     * @return SpannableStringBuilder, Null if factory is null or the format string or the result is
     *         empty. The unformatted string if the placeholder count does not match the arguments.
     */
    public static SpannableStringBuilder format(@StringRes int formatId, SpanFactory factory,
            Pair<Integer, String> first, List<Pair<Integer, String>>... lists) {
        if (factory == null) {
            return null;
        }
        String formatString = BaseApplication.getInstance().getString(formatId);
        if (TextUtils.isEmpty(formatString)) {
            return null;
        }
        List<List<Pair<Integer, String>>> newList = new ArrayList<>();
        if (lists != null) {
            //remove empty lists;
            for (int i = 0; i < lists.length; i++) {
                List<Pair<Integer, String>> l = lists[i];
                if (l == null || l.isEmpty()) {
                    continue;
                }
                newList.add(lists[i]);
            }
        }
        // Only positional string placeholders are counted. Plain "%s" or "%d" are left to
        // String.format and are not spanned.
        Pattern pattern = Pattern.compile("%[1-9]\\d*\\$s");
        Matcher matcher = pattern.matcher(formatString);
        SparseArray<SpanPosition> matchs = new SparseArray<>();
        while (matcher.find()) {
            //group is not empty
            String sub = matcher.group();
            if (TextUtils.isEmpty(sub)) {
                continue;
            }
            //yes format string.
            int sIndex = sub.indexOf('$');
            if (sIndex == -1 || sIndex <= 1) {
                continue;
            }
            //integer is not empty
            String match = sub.substring(1, sIndex);
            int value = -1;
            try {
                // The digits always match the pattern, so only an overflowing number lands here.
                // It leaves -1, and the match is skipped.
                value = Integer.valueOf(match);
            } catch (NumberFormatException e) {
            }
            if (value == -1) {
                continue;
            }
            // indexOf finds the first occurrence, so a repeated placeholder keeps one entry, at
            // its first position.
            matchs.put(value, new SpanPosition(formatString.indexOf(sub), value, sub.length()));
        }
        //Placeholder count does not match the arguments, return the unformatted string.
        if ((first != null ? 1 : 0) + newList.size() != matchs.size()) {
            return new SpannableStringBuilder(formatString);
        }
        List<String> args = new ArrayList<>();
        //first.
        if (first != null) {
            SpanPosition shift = matchs.get(1);
            if (shift != null) {
                List<Pair<Integer, String>> shiftList = new ArrayList<>();
                shiftList.add(first);
                shift.pairs = shiftList;
                int length = TextUtils.isEmpty(first.second) ? 0 : first.second.length();
                // The shift is the argument length minus the placeholder length. Example: "Tom"
                // replacing "%1$s" moves later placeholders by 3 - 4 = -1.
                length -= shift.length;
                //replace the locations after shift.
                for (int j = 0; j < matchs.size(); j++) {
                    SpanPosition pos = matchs.valueAt(j);
                    // Only positions after this placeholder move, so this works whatever order the
                    // numbers appear in the text.
                    if (shift != pos && pos.start > shift.start) {
                        pos.start += length;
                    }
                }
                args.add(first.second);
            }
        }
        for (int i = 0; i < newList.size(); i++) {
            List<Pair<Integer, String>> list = newList.get(i);
            if (list == null) {
                continue;
            }
            // Lists fill the placeholders after first. With first they take %2$s, %3$s and so on;
            // without it they start at %1$s.
            int index = first != null ? i + 2 : i + 1;
            SpanPosition shift = matchs.get(index);
            if (shift == null) {
                continue;
            }
            shift.pairs = list;
            StringBuilder builder = new StringBuilder();
            int shiftLength = 0;
            for (int j = 0; j < list.size(); j++) {
                Pair<Integer, String> pair = list.get(j);
                // Each ", " separator adds 2. Example: Ann and Bob give 3 + 2 + 3 = 8, and minus 4
                // for "%2$s" the shift is 4.
                shiftLength += TextUtils.isEmpty(pair.second) ? 0 : pair.second.length();
                builder.append(pair.second);
                if (j != list.size() - 1) {
                    shiftLength += 2;
                    builder.append(", ");
                }
            }
            shiftLength -= shift.length;
            //replace the locations after shift.
            for (int j = 0; j < matchs.size(); j++) {
                SpanPosition pos = matchs.valueAt(j);
                if (shift != pos && pos.start > shift.start) {
                    pos.start += shiftLength;
                }
            }
            args.add(builder.toString());
        }
        String resultString = String.format(
                BaseApplication.getInstance().getString(formatId), args.toArray());
        if (TextUtils.isEmpty(resultString)) {
            return null;
        }
        // The offsets computed above refer to resultString. They hold in result only while its
        // text matches resultString character for character.
        SpannableStringBuilder result = EmojiTextHelper.buildEmojiSpannable(
                    resultString, Color.WHITE, 0.45f);
        for (int j = 0; j < matchs.size(); j++) {
            SpanPosition pos = matchs.valueAt(j);
            if (pos == null || pos.pairs == null) {
                continue;
            }
            int start = pos.start;
            for (Pair<Integer, String> pair : pos.pairs) {
                int end = start +
                        (TextUtils.isEmpty(pair.second) ? 0 : pair.second.length());
                result.setSpan(factory.createSpan(pair.first),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // end + 2 steps over ", " to the next joined name.
                start = end + 2;//skip the ", " separator
            }
        }
        return result;
    }

    /**
     * createSpan receives the Integer key of each argument pair.
     */
    public abstract static class SpanFactory {

        public abstract ClickableSpan createSpan(int from);
    }
}
