/*
 * Marks highlighted parts of a string with open and close tags, and turns the tagged string back
 * into plain text plus highlight ranges. extractAll strips one tagged section per pass and records
 * where its inner text lands in the stripped text. highlight then turns those ranges into colour
 * spans. The remaining helpers wrap text, test for a tag, or replace or remove the first tagged
 * section.
 */
package com.im.chat.recent;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 高亮区域为{@code <c>text</c>}，自动解析为高亮范围
 */
public class TagHighlighter {

    /**
     * Compiled once from the tag strings when the class loads. The lazy ".*?" ends each match at
     * the nearest close tag, and "." does not cross line breaks.
     */
    private static Pattern tagPattern = Pattern.compile(
            TaggedRange.openTag + ".*?" + TaggedRange.closeTag);

    public static String wrap(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return TaggedRange.openTag + text + TaggedRange.closeTag;
    }

    public static boolean hasTag(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        return tagPattern.matcher(text).find();
    }

    /**
     * For "a<c>bc</c>d" the match is at 1 to 10, the returned text becomes "abcd", and the range
     * is 1 to 3 around "bc".
     */
    private static Pair<String, TaggedRange> extractFirst(String text) {
        TaggedRange range = null;
        Matcher matcher = tagPattern.matcher(text);
        if (matcher.find()) {
            int startPos = matcher.start();
            int endPos = matcher.end();
            range = new TaggedRange(text.substring(startPos, endPos));
            text = text.substring(0, startPos) + range.text + text.substring(endPos);
            range.setRange(startPos,
                    range.text.length() + startPos);
        }
        return new Pair<>(text, range);
    }

    /**
     * Each pass rescans the string with the tags already stripped, so the first remaining tag is
     * always the next one to the right. Later removals happen only after ranges already recorded,
     * so those ranges stay valid in the final text.
     */
    public static Pair<String, ArrayList<TaggedRange>> extractAll(String text) {
        ArrayList<TaggedRange> ranges = new ArrayList<>();
        Pair<String, TaggedRange> pair;
        do {
            pair = extractFirst(text);
            if (pair.second != null) {
                ranges.add(pair.second);
                text = pair.first;
            }
        } while (pair.second != null);
        return new Pair<>(text, ranges);
    }

    public static Pair<String, SpannableString> highlight(String text, int color) {
        if (TextUtils.isEmpty(text)) {
            return new Pair<>("", new SpannableString(""));
        }
        Pair<String, ArrayList<TaggedRange>> pair = extractAll(text);
        String plainText = pair.first;
        SpannableString span = new SpannableString(plainText);
        for (TaggedRange range : pair.second) {
            // INCLUSIVE_EXCLUSIVE means text inserted at a range's start takes the colour, but
            // text inserted at its end does not.
            span.setSpan(new ForegroundColorSpan(color),
                    range.start, range.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return new Pair<>(plainText, span);
    }

    /**
     * Keeps the tags and swaps only the first section's content. Text without a tag is returned
     * unchanged.
     */
    public static String replaceFirstTag(String text, String replaced) {
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = tagPattern.matcher(text);
            if (matcher.find()) {
                int startPos = matcher.start();
                int endPos = matcher.end();
                text = text.substring(0, startPos) +
                        TaggedRange.openTag + replaced +
                        TaggedRange.closeTag + text.substring(endPos);
            }
        }
        return text;
    }

    /**
     * Returns the first tag's inner text first and the string with that whole section removed
     * second. "x<c>y</c>z" gives ("y", "xz"), and untagged text gives ("", text).
     */
    public static Pair<String, String> extractFirstText(String text) {
        if (TextUtils.isEmpty(text)) {
            return new Pair<>("", "");
        }
        TaggedRange range = null;
        Matcher matcher = tagPattern.matcher(text);
        if (matcher.find()) {
            int startPos = matcher.start();
            int endPos = matcher.end();
            range = new TaggedRange(text.substring(startPos, endPos));
            text = text.substring(0, startPos) + text.substring(endPos);
            range.setRange(startPos, range.text.length() + startPos);
        }
        return new Pair<>(range != null ? range.getText() : "", text);
    }


    public static class TaggedRange {
        public static String openTag = "<c>";
        public static String closeTag = "</c>";
        public String text;
        public int start;
        public int end;

        /**
         * Stores only the inner text: the first open tag and every close tag are removed from the
         * matched section.
         */
        public TaggedRange(String text) {
            this.text = text.replaceFirst(openTag, "").
                    replace(closeTag, "");
        }

        public String getText() {
            return text;
        }

        public void setRange(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

}
