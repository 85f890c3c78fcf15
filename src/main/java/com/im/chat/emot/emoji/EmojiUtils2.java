/*
 * Finds emoji sequences by scanning code points. emojiEndAt decides where a sequence that starts
 * at an index ends. Every range, count, length, delete and cut helper repeats that call, stepping
 * one code point on wherever no sequence starts. replaceEmoji puts an EmojiRenderSpan over each
 * found range, after EmojiCompat processing once its font has loaded. EmojiInputFilter and
 * EmojiTransformationMethod apply the same spans to typed and displayed text. Listeners added
 * under any of the alias names share one list and are called when EmojiCompat finishes
 * initialising.
 */
package com.im.chat.emot.emoji;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.TransformationMethod;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.TextView;

import androidx.emoji.text.EmojiCompat;

import com.zenlenix.utils.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Emoji in text: finding the emoji sequences (a base code point with its variation selectors,
 * skin tones, keycaps, flags and zero-width-joined parts), cutting text without splitting one,
 * counting them, and drawing each as one EmojiRenderSpan sized to the text. The glyphs come from
 * EmojiCompat once it has loaded its font; views that show emoji register to redraw then.
 */
public class EmojiUtils2 {
    /**
     * Only returned by getMaxEmojiLength. emojiEndAt does not limit a sequence's length by it.
     */
    private static final int MAX_EMOJI_LENGTH = 16;
    /**
     * Copy-on-write lets notifyUpdated iterate while a listener adds or removes itself from inside
     * its callback.
     */
    private static final List<EmojiUpdateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set only after registration succeeds. A call made before EmojiCompat is set up therefore
     * throws, is caught, and is tried again on the next add.
     */
    private static volatile boolean compatListening;

    // ---- listeners: told when the emoji font has loaded ----

    public static void addUpdateListener(EmojiUpdateListener listener) {
        // Null and duplicate listeners are not stored, but the call still goes on to try hooking
        // EmojiCompat.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Every add tries to hook EmojiCompat, so the first add after EmojiCompat is set up
        // registers the init callback exactly once.
        listenToCompat();
    }

    public static void removeUpdateListener(EmojiUpdateListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(EmojiUpdateListener listener) {
        addUpdateListener(listener);
    }

    public static void removeListener(EmojiUpdateListener listener) {
        removeUpdateListener(listener);
    }

    public static void addEmojiUpdateListener(EmojiUpdateListener listener) {
        addUpdateListener(listener);
    }

    public static void removeEmojiUpdateListener(EmojiUpdateListener listener) {
        removeUpdateListener(listener);
    }

    public static void addEmojiListener(EmojiUpdateListener listener) {
        addUpdateListener(listener);
    }

    public static void removeEmojiListener(EmojiUpdateListener listener) {
        removeUpdateListener(listener);
    }

    public static void register(EmojiUpdateListener listener) {
        addUpdateListener(listener);
    }

    public static void unregister(EmojiUpdateListener listener) {
        removeUpdateListener(listener);
    }

    public static void registerUpdateListener(EmojiUpdateListener listener) {
        addUpdateListener(listener);
    }

    public static void unregisterUpdateListener(EmojiUpdateListener listener) {
        removeUpdateListener(listener);
    }

    private static void listenToCompat() {
        if (compatListening) {
            return;
        }
        try {
            // EmojiCompat.get throws IllegalStateException until EmojiCompat has been initialised,
            // which is what the catch below handles.
            EmojiCompat.get().registerInitCallback(new EmojiCompat.InitCallback() {
                @Override
                public void onInitialized() {
                    // The init callback is forwarded through ApplicationUtil.runOnMain, since
                    // listeners redraw views.
                    ApplicationUtil.runOnMain(EmojiUtils2::notifyUpdated);
                }
            });
            compatListening = true;
        } catch (IllegalStateException notInitialized) {
            // EmojiCompat is set up at start; until then the system glyphs are used.
        }
    }

    private static void notifyUpdated() {
        // Called for every listener registered at the time of the notification.
        for (EmojiUpdateListener l : listeners) {
            l.onUpdate2();
        }
    }

    public static boolean useEmojiCompat() {
        try {
            // True only once the font has loaded successfully. While loading, after a failure, or
            // before setup, the system glyphs are used.
            return EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static boolean isSystemEmojiUsed() {
        return !useEmojiCompat();
    }

    public static boolean supportsColor() {
        return true;
    }

    // ---- finding emoji ----

    private static boolean isEmojiBase(int cp) {
        // Whole code point blocks are accepted, plus a few single code points. Any code point in
        // them starts a sequence, whether or not an emoji presentation selector follows.
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0x2190 && cp <= 0x21FF) || (cp >= 0x2300 && cp <= 0x23FF) || (cp >= 0x25A0 && cp <= 0x25FF)
                || cp == 0x00A9 || cp == 0x00AE || cp == 0x203C || cp == 0x2049 || cp == 0x2122 || cp == 0x2139
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299;
    }

    private static boolean isModifier(int cp) {
        // Code points that extend a sequence: the two variation selectors, the combining keycap,
        // the five skin tones and the tag characters.
        return cp == 0xFE0F || cp == 0xFE0E || cp == 0x20E3 || (cp >= 0x1F3FB && cp <= 0x1F3FF) || (cp >= 0xE0020 && cp <= 0xE007F);
    }

    private static boolean isRegional(int cp) {
        // The 26 regional indicator letters; two of them in a row form a flag.
        return cp >= 0x1F1E6 && cp <= 0x1F1FF;
    }

    /** End (exclusive) of the emoji that starts at index, or index when none starts there. */
    private static int emojiEndAt(CharSequence s, int index) {
        int len = s.length();
        if (index >= len) {
            return index;
        }
        int cp = Character.codePointAt(s, index);
        int i = index + Character.charCount(cp);
        // A digit, # or * counts only when followed, optionally after FE0F, by the combining
        // keycap. "1" FE0F 20E3 ends three chars on. A plain "1" returns index, so digits stay
        // ordinary text.
        boolean keycap = (cp >= '0' && cp <= '9') || cp == '#' || cp == '*';
        if (keycap) {
            int j = i;
            if (j < len && Character.codePointAt(s, j) == 0xFE0F) j++;
            return j < len && Character.codePointAt(s, j) == 0x20E3 ? j + 1 : index;
        }
        if (isRegional(cp)) {
            // Two regional indicators pair into one flag, and a lone one still counts as a range.
            // Three in a row give a four-char range followed by a two-char range.
            if (i < len && isRegional(Character.codePointAt(s, i))) {
                return i + Character.charCount(Character.codePointAt(s, i));
            }
            return i;
        }
        if (!isEmojiBase(cp)) {
            return index;
        }
        // Absorbs modifiers, and ZWJ-plus-base pairs, until some other code point is reached. A
        // ZWJ not followed by a base ends the sequence just before that ZWJ.
        while (i < len) {
            int next = Character.codePointAt(s, i);
            if (isModifier(next)) {
                i += Character.charCount(next);
            } else if (next == 0x200D && i + 1 < len && isEmojiBase(Character.codePointAt(s, i + 1))) {
                int joined = Character.codePointAt(s, i + 1);
                i += 1 + Character.charCount(joined);
            } else {
                break;
            }
        }
        return i;
    }

    public static ArrayList<EmojiRange> findEmojiRanges(CharSequence s) {
        return getEmojiRangeList(s, 0, s == null ? 0 : s.length());
    }

    /**
     * A null text gives an empty list. The bounds are clamped to the text. A sequence that starts
     * before end is returned whole even when it runs past end, because emojiEndAt looks up to the
     * text's length.
     */
    public static ArrayList<EmojiRange> getEmojiRangeList(CharSequence s, int start, int end) {
        ArrayList<EmojiRange> ranges = new ArrayList<>();
        if (s == null) {
            return ranges;
        }
        int i = Math.max(0, start);
        end = Math.min(end, s.length());
        while (i < end) {
            int e = emojiEndAt(s, i);
            if (e > i) {
                ranges.add(new EmojiRange(i, e, s.subSequence(i, e)));
                i = e;
            } else {
                // Non-emoji text is skipped a whole code point at a time, so a surrogate pair is
                // never split and a scan never starts in its second half.
                i += Character.charCount(Character.codePointAt(s, i));
            }
        }
        return ranges;
    }

    public static ArrayList<EmojiRange> parseEmojis(CharSequence s) {
        return findEmojiRanges(s);
    }

    public static boolean containsEmoji(CharSequence s, int start, int end) {
        if (s == null) return false;
        // Bounds are clamped, so out-of-range indexes give a result instead of throwing.
        return !getEmojiRangeList(s, Math.max(0, start), Math.min(s.length(), end)).isEmpty();
    }

    public static int getMaxEmojiLength() {
        return MAX_EMOJI_LENGTH;
    }

    /**
     * Counts the sequences that start before end, including one that runs past it.
     */
    public static int getEmojiCount(CharSequence s, int end) {
        return s == null ? 0 : getEmojiRangeList(s, 0, end).size();
    }

    public static int countEmoji(CharSequence s) {
        return getEmojiCount(s, s == null ? 0 : s.length());
    }

    // ---- lengths: an emoji counts as one ----

    /** Characters as a reader counts them: an emoji sequence or a code point is one. */
    public static int textLength(CharSequence s) {
        // Counts units the way a reader sees them. "a", thumbs-up with a skin tone, "b" has a
        // String length of 6 but gives 3 here.
        if (s == null) return 0;
        int count = 0;
        int i = 0;
        while (i < s.length()) {
            int e = emojiEndAt(s, i);
            i = e > i ? e : i + Character.charCount(Character.codePointAt(s, i));
            count++;
        }
        return count;
    }

    public static int codePointLength(CharSequence s) {
        return textLength(s);
    }

    public static int getLength(CharSequence s) {
        return textLength(s);
    }

    public static int countChars(CharSequence s) {
        return textLength(s);
    }

    public static int getBlockCount(CharSequence s) {
        return textLength(s);
    }

    public static int countCodePoints(CharSequence s) {
        // Unlike textLength, this counts raw code points, so the same text gives 4.
        return s == null ? 0 : Character.codePointCount(s, 0, s.length());
    }

    /** Java chars of the last reader character before end (what one delete takes away). */
    public static int countTrailingUnits(CharSequence s, int end) {
        // Walks from the text's start so boundaries match the other helpers, and keeps the width
        // of the last unit that begins before end. For "ab" plus a toned thumbs-up with end 6,
        // that is 4. If end falls inside an emoji, the whole emoji's width is returned.
        if (s == null || end <= 0) return 0;
        int last = 0;
        int i = 0;
        while (i < end) {
            int e = emojiEndAt(s, i);
            int next = e > i ? e : i + Character.charCount(Character.codePointAt(s, i));
            last = next - i;
            i = next;
        }
        return last;
    }

    public static int getEmojiLengthBefore(CharSequence s, int end) {
        return countTrailingUnits(s, end);
    }

    public static int getDeleteLength(CharSequence s, int end) {
        // Never below 1, even for null text or end 0, so a delete always removes at least one
        // char.
        return Math.max(1, countTrailingUnits(s, end));
    }

    /** End of the emoji that covers index, so a cut there does not split it. */
    public static int findEmojiEnd(CharSequence s, int index) {
        if (s == null) return index;
        for (EmojiRange r : findEmojiRanges(s)) {
            // Only an index strictly inside a range counts; an index on a boundary comes back
            // unchanged. Each call scans the whole text again.
            if (r.start < index && index < r.end) {
                return r.end;
            }
        }
        return index;
    }

    /** Chars of the emoji cut at index that lie before it (0 when no emoji is cut). */
    public static int getEmojiRemainder(CharSequence s, int index) {
        // With an emoji at 3..7 and index 5, 2 chars of it lie before the cut.
        return findEmojiEnd(s, index) == index ? 0 : index - startOfEmojiAt(s, index);
    }

    private static int startOfEmojiAt(CharSequence s, int index) {
        for (EmojiRange r : findEmojiRanges(s)) {
            if (r.start < index && index < r.end) {
                return r.start;
            }
        }
        return index;
    }

    // ---- cutting ----

    /** subSequence(start, end) widened so that no emoji is cut in two. */
    public static CharSequence safeSubSequence(CharSequence s, int start, int end) {
        if (s == null) return "";
        start = Math.max(0, Math.min(start, s.length()));
        end = Math.max(start, Math.min(end, s.length()));
        // A start inside an emoji moves back to that emoji's start, keeping it whole. An end
        // inside an emoji also moves back, leaving that emoji out. In "ab" plus a toned thumbs-up
        // plus "c" (emoji at 2..6), (3, 5) gives empty and (0, 4) gives "ab".
        int from = startOfEmojiAt(s, start);
        int to = end < s.length() && findEmojiEnd(s, end) != end ? startOfEmojiAt(s, end) : end;
        return s.subSequence(from, Math.max(from, to));
    }

    public static CharSequence safeSubstring(CharSequence s, int start, int end) {
        return safeSubSequence(s, start, end);
    }

    public static CharSequence substringSafe(CharSequence s, int start, int end) {
        return safeSubSequence(s, start, end);
    }

    public static CharSequence subSequenceSafely(CharSequence s, int start, int end) {
        return safeSubSequence(s, start, end);
    }

    public static CharSequence subSequence(CharSequence s, int start, int end) {
        return safeSubSequence(s, start, end);
    }

    public static String substring(CharSequence s, int start, int end) {
        return safeSubSequence(s, start, end).toString();
    }

    /** The reader characters from index start (inclusive) to end (exclusive). */
    public static CharSequence subSequenceByCount(CharSequence s, int start, int end) {
        if (s == null) return "";
        // from is set when the count reaches start, and the loop stops after end units. For "a"
        // plus a toned thumbs-up plus "b", (1, 2) covers chars 1..5. A start past the last unit
        // gives an empty result.
        int count = 0, i = 0, from = -1;
        while (i < s.length() && count < end) {
            if (count == start) from = i;
            int e = emojiEndAt(s, i);
            i = e > i ? e : i + Character.charCount(Character.codePointAt(s, i));
            count++;
        }
        if (from < 0) from = Math.min(i, s.length());
        return s.subSequence(from, Math.max(from, i));
    }

    // ---- drawing ----

    public static CharSequence replaceEmoji(CharSequence text, Paint paint) {
        // Only the paint's integer font metrics are kept. A null paint leaves each span to measure
        // with the paint it is drawn with.
        return replaceEmoji(text, paint == null ? null : paint.getFontMetricsInt(), false, null);
    }

    public static CharSequence replaceEmoji(CharSequence text, Paint paint, boolean big) {
        return replaceEmoji(text, paint == null ? null : paint.getFontMetricsInt(), big, null);
    }

    public static CharSequence replaceEmoji(CharSequence text, Paint paint, boolean big, boolean keepSpans) {
        return replaceEmoji(text, paint == null ? null : paint.getFontMetricsInt(), big, null);
    }

    /**
     * Each emoji becomes an EmojiRenderSpan over its chars. counter, when given, gets the number of
     * emoji in [0], and whether the text is nothing but emoji in [1] (1) or not (0).
     */
    public static CharSequence replaceEmoji(CharSequence text, Paint.FontMetricsInt fontMetrics, boolean big, int[] counter) {
        if (text == null) {
            return "";
        }
        ArrayList<EmojiRange> ranges = findEmojiRanges(text);
        if (counter != null && counter.length > 0) {
            counter[0] = ranges.size();
            if (counter.length > 1) {
                int covered = 0;
                for (EmojiRange r : ranges) covered += r.end - r.start;
                // Compares the chars covered by emoji with the trimmed text length. Two thumbs-ups
                // separated by a space cover 4 of 5 chars, so [1] is 0.
                counter[1] = covered == text.toString().trim().length() ? 1 : 0;
            }
        }
        if (ranges.isEmpty()) {
            return text;
        }
        CharSequence processed = text;
        if (useEmojiCompat()) {
            // Ranges are found on the original text and then applied to the processed one.
            // EmojiCompat marks emoji with its own spans without changing the characters, so the
            // indexes still fit.
            processed = EmojiCompat.get().process(text);
        }
        // A SpannableString result is used as it is. Any other CharSequence is copied, spans
        // included, into a new one.
        SpannableString result = processed instanceof SpannableString ? (SpannableString) processed : new SpannableString(processed);
        for (EmojiRange r : ranges) {
            // Ranges already covered by an EmojiRenderSpan are skipped, so running this again on
            // spanned text does not stack spans.
            if (result.getSpans(r.start, r.end, EmojiRenderSpan.class).length == 0) {
                result.setSpan(new EmojiRenderSpan(r.text.toString(), fontMetrics, big), r.start, r.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    public static CharSequence replaceEmojis(CharSequence text, Paint paint, boolean big) {
        return replaceEmoji(text, paint, big);
    }

    public static CharSequence replaceEmoticons(CharSequence text, Paint paint, boolean big) {
        return replaceEmoji(text, paint, big);
    }

    public static CharSequence parseEmoji(CharSequence text, Paint paint) {
        return replaceEmoji(text, paint);
    }

    public static CharSequence parseEmoji(CharSequence text, int size, Paint paint) {
        return replaceEmoji(text, paint);
    }

    public static CharSequence toEmojiText(CharSequence text, Paint paint) {
        return replaceEmoji(text, paint);
    }

    public static CharSequence buildEmojiText(CharSequence text, Paint paint) {
        return replaceEmoji(text, paint);
    }

    public static CharSequence applyEmojiSpans(CharSequence text, Paint paint) {
        return replaceEmoji(text, paint);
    }

    public static CharSequence filterInput(CharSequence text, Paint paint) {
        return replaceEmoji(text, paint);
    }

    public static CharSequence fitToPaint(CharSequence text, Paint paint) {
        return replaceEmoji(text, paint);
    }

    /** The emoji as a drawable, drawn from its glyph. */
    public static Drawable getEmojiDrawable(String emoji) {
        // Empty or null input gives no drawable.
        return TextUtils.isEmpty(emoji) ? null : new EmojiItem(emoji);
    }

    public static Drawable getEmojiImageDrawable(String emoji) {
        return getEmojiDrawable(emoji);
    }

    // ---- editing ----

    /** Adds the emoji filter in front of a view's filters (once). */
    public static InputFilter[] wrapFilters(InputFilter[] filters, TextView view) {
        // A filter array that already holds an EmojiInputFilter is returned unchanged. Otherwise a
        // new array is built with the filter placed last.
        if (filters != null) {
            for (InputFilter f : filters) {
                if (f instanceof EmojiInputFilter) {
                    return filters;
                }
            }
        }
        int n = filters == null ? 0 : filters.length;
        InputFilter[] result = new InputFilter[n + 1];
        if (n > 0) System.arraycopy(filters, 0, result, 0, n);
        result[n] = new EmojiInputFilter(view);
        return result;
    }

    public static TransformationMethod wrapTransformationMethod(TransformationMethod method) {
        // Already wrapped methods are returned as they are, so repeated calls do not nest
        // wrappers.
        return method instanceof EmojiTransformationMethod ? method : new EmojiTransformationMethod(method);
    }

    public static TransformationMethod wrapTransformation(TransformationMethod method) {
        return wrapTransformationMethod(method);
    }

    /** Draws the emoji of typed or pasted text the same way as shown text. */
    public static class EmojiInputFilter implements InputFilter {
        private final TextView view;
        /** Most emoji a piece may hold and still be replaced; -1: no limit. */
        private int emojiLimit = -1;

        public EmojiInputFilter(TextView view) {
            this.view = view;
        }

        public void setEmojiLimit(int emojiLimit) {
            this.emojiLimit = emojiLimit;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only the inserted piece is examined, never dest. Returning null keeps the source as
            // typed.
            CharSequence part = source.subSequence(start, end);
            if (!containsEmoji(part, 0, part.length())) {
                return null;
            }
            // A piece with more emoji than the limit is left as typed; the default of -1 means no
            // limit.
            if (emojiLimit >= 0 && countEmoji(part) > emojiLimit) {
                return null;
            }
            // The spans sit at offsets within part, which is the text the edit inserts in place of
            // the source.
            return replaceEmoji(part, view == null ? null : view.getPaint());
        }
    }

    private static class EmojiTransformationMethod implements TransformationMethod {
        private final TransformationMethod inner;

        EmojiTransformationMethod(TransformationMethod inner) {
            this.inner = inner;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // The inner transformation runs first, and the emoji spans are laid over its result.
            // Views that are not TextViews get no spans.
            CharSequence s = inner == null ? source : inner.getTransformation(source, view);
            return view instanceof TextView ? replaceEmoji(s, ((TextView) view).getPaint()) : s;
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
            // Focus changes go only to the inner method, because the emoji spans do not depend on
            // focus.
            if (inner != null) inner.onFocusChanged(view, sourceText, focused, direction, previouslyFocusedRect);
        }
    }

    /** Where an emoji is in a text. */
    public static class EmojiRange {
        public final int start;
        public final int end;
        public final CharSequence text;

        public EmojiRange(int start, int end, CharSequence text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public CharSequence getText() {
            return text;
        }
    }

    /** One emoji glyph as a square drawable. */
    public static class EmojiItem extends Drawable {
        private final String emoji;
        private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        public EmojiItem(String emoji) {
            this.emoji = emoji;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        public String getEmoji() {
            return emoji;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            // The glyph takes 80% of the height. The baseline is placed so that the
            // ascent-to-descent box is centred, since ascent is negative. Bounds 50 high give a
            // text size of 40.
            paint.setTextSize(b.height() * 0.8f);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(emoji, b.exactCenterX(), b.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Draws one emoji as a square of the line's height (larger when the message is only emoji),
     * with a background while highlighted or pressed.
     */
    public static class EmojiRenderSpan extends ReplacementSpan {
        private final String emoji;
        private Paint.FontMetricsInt fontMetrics;
        private boolean big;
        private boolean highlight;
        private int highlightColor;
        private boolean pressed;
        private boolean enlarged;

        public EmojiRenderSpan(String emoji, Paint.FontMetricsInt fontMetrics, boolean big) {
            this.emoji = emoji;
            this.fontMetrics = fontMetrics;
            this.big = big;
        }

        public int length() {
            return emoji.length();
        }

        public String getEmoji() {
            return emoji;
        }

        public void setHighlight(boolean highlight, int color) {
            this.highlight = highlight;
            this.highlightColor = color;
        }

        public void setPressed(boolean pressed) {
            this.pressed = pressed;
        }

        public void setEnlarged(boolean enlarged) {
            this.enlarged = enlarged;
        }

        public void updateFontMetrics(Paint.FontMetricsInt metrics, int size) {
            this.fontMetrics = metrics;
        }

        /**
         * Both big (an emoji-only message) and enlarged draw at 1.5 times the line size.
         */
        private float scale() {
            return big || enlarged ? 1.5f : 1f;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Metrics given at creation or by updateFontMetrics win over the drawing paint's.
            // Width is the line height times the scale: ascent -30 and descent 8 give 38, or 57
            // when big.
            Paint.FontMetricsInt m = fontMetrics != null ? fontMetrics : paint.getFontMetricsInt();
            if (fm != null) {
                // Filling fm makes the line grow to hold a scaled emoji.
                fm.ascent = (int) (m.ascent * scale());
                fm.descent = (int) (m.descent * scale());
                fm.top = (int) (m.top * scale());
                fm.bottom = (int) (m.bottom * scale());
            }
            return (int) ((m.descent - m.ascent) * scale());
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // The background spans the emoji's width and the line's full height.
            int size = getSize(paint, text, start, end, null);
            if (highlight || pressed) {
                int color = paint.getColor();
                // A highlight uses its own color; pressed alone uses a translucent dark fill. The
                // paint's color is restored afterwards because the paint is shared with the rest
                // of the line.
                paint.setColor(highlight ? highlightColor : 0x33000000);
                canvas.drawRect(x, top, x + size, bottom, paint);
                paint.setColor(color);
            }
            float textSize = paint.getTextSize();
            // The text size is scaled only for this glyph and put back, since the same paint draws
            // the text around it.
            paint.setTextSize(textSize * scale());
            canvas.drawText(text, start, end, x, y, paint);
            paint.setTextSize(textSize);
        }

        /**
         * The emoji as a drawable: drawn as text, centred and sized to the drawable's bounds.
         */
        public Drawable getDrawable() {
            return new Drawable() {
                private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                @Override
                public void draw(Canvas canvas) {
                    Rect bounds = getBounds();
                    // Nothing is drawn before the drawable has bounds.
                    if (bounds.isEmpty()) {
                        return;
                    }
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setTextSize(bounds.height() * 0.8f);
                    Paint.FontMetrics fm = textPaint.getFontMetrics();
                    // Same centring as EmojiItem: the middle of the ascent-to-descent box sits on
                    // the centre of the bounds.
                    float baseline = bounds.exactCenterY() - (fm.ascent + fm.descent) / 2f;
                    canvas.drawText(emoji, bounds.exactCenterX(), baseline, textPaint);
                }

                @Override
                public void setAlpha(int alpha) {
                    textPaint.setAlpha(alpha);
                }

                @Override
                public void setColorFilter(ColorFilter colorFilter) {
                    textPaint.setColorFilter(colorFilter);
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.TRANSLUCENT;
                }
            };
        }
    }
}
