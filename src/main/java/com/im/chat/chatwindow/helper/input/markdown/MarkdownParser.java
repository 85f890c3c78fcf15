/*
 * Turns chat input text with simple markdown into a styled SpannableStringBuilder. parseMarkdown
 * copies the input, marks hashtag ranges with SearchSpan, then walks the text with findNextMarker,
 * pairing each marker with an earlier unclosed one of the same kind. A pair with non-blank content
 * has both markers deleted and a bold, italic, strikethrough or monospace span set through
 * MarkdownSpanUtils. The styled result then goes through parseLinks, which replaces [title](url)
 * with the title under a link span unless isInAit or isInCodeSpan reports an overlap or the URL
 * fails validation. All members are static and share no state between calls.
 */
package com.im.chat.chatwindow.helper.input.markdown;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.zenlenix.utils.LinkPatterns;
import com.im.chat.chatwindow.helper.input.ait.AitHelper;
import com.im.chat.chatwindow.widgets.span.SearchSpan;
import com.im.chat.message.ImMessageUtils;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkdownParser {

    /**
     * start is the index of the opening marker's first character and end the index of the closing
     * marker's last character; -1 means not yet set, and findNextMarker fills only start.
     */
    private static final class MarkdownMarker {
        private String marker;
        private int start = -1;
        private int end = -1;
    }

    /**
     * Each entity covers [offset, offset + length) and gets a SearchSpan holding its own text. The
     * first entity that falls outside the text or has a negative length ends the loop, so any
     * entities after it get no span.
     */
    private static void markInnerText(SpannableStringBuilder input, List<ImContentData.InnerTextEntity>  entities){
        if (input == null || entities == null || entities.size() <= 0) {
            return;
        }
        for (ImContentData.InnerTextEntity entity : entities) {
            int start = entity.offset;
            int end = entity.offset + entity.length;
            if (start < 0 || end > input.length() || entity.length < 0) {
                break;
            }
            CharSequence hashtag = input.subSequence(start, end);
            input.setSpan(new SearchSpan(hashtag.toString()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Returns the earliest of the five markers at or after idx, with a negative idx clamped to 0.
     * A later candidate replaces the current one only at a strictly smaller position, so at a
     * shared position the one checked first wins: for "```" the triple marker beats the single
     * backtick.
     */
    private static MarkdownMarker findNextMarker(String text, int idx) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (idx < 0) {
            idx = 0;
        }
        String foundMarker = null;
        int foundMarkerIdx = -1;
        int pos = text.indexOf(MARKER_STAR_BOLD, idx);
        if (pos >= 0) {
            foundMarker = MARKER_STAR_BOLD;
            foundMarkerIdx = pos;
        }
        pos = text.indexOf(MARKER_UNDERSCORE_BOLD, idx);
        if (pos >= 0 && (foundMarkerIdx < 0 || pos < foundMarkerIdx)) {
            foundMarker = MARKER_UNDERSCORE_BOLD;
            foundMarkerIdx = pos;
        }
        pos = text.indexOf(MARKER_STRIKE, idx);
        if (pos >= 0 && (foundMarkerIdx < 0 || pos < foundMarkerIdx)) {
            foundMarker = MARKER_STRIKE;
            foundMarkerIdx = pos;
        }
        pos = text.indexOf(MARKER_CODE_BLOCK, idx);
        if (pos >= 0 && (foundMarkerIdx < 0 || pos < foundMarkerIdx)) {
            foundMarker = MARKER_CODE_BLOCK;
            foundMarkerIdx = pos;
        }
        pos = text.indexOf(MARKER_CODE, idx);
        if (pos >= 0 && (foundMarkerIdx < 0 || pos < foundMarkerIdx)) {
            foundMarker = MARKER_CODE;
            foundMarkerIdx = pos;
        }
        if (foundMarker != null && foundMarkerIdx >= 0) {
            MarkdownMarker marker = new MarkdownMarker();
            marker.marker = foundMarker;
            marker.start = foundMarkerIdx;
            return marker;
        }
        return null;
    }

    /**
     * Overlap is inclusive at both ends, so ranges that only touch count: a link over 5..10 and a
     * mention over 10..14 give 5 <= 14 and 10 <= 10, which is true.
     */
    private static boolean isInAit(int start, int end, SpannableStringBuilder input) {
        if (input != null) {
            AitHelper.AitSpan[] aitSpans = input.getSpans(0, input.length(), AitHelper.AitSpan.class);
            if (aitSpans != null && aitSpans.length > 0) {
                for (AitHelper.AitSpan span : aitSpans) {
                    int aitStart = input.getSpanStart(span);
                    int aitEnd = input.getSpanEnd(span);
                    if (start <= aitEnd && aitStart <= end) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same inclusive overlap test as isInAit, but only MarkdownStyleSpan instances whose style
     * field equals 4 are considered.
     */
    private static boolean isInCodeSpan(int start, int end, SpannableStringBuilder input) {
        if (input != null) {
            MarkdownStyleSpan[] styleSpans = input.getSpans(0, input.length(), MarkdownStyleSpan.class);
            if (styleSpans != null && styleSpans.length > 0) {
                for (MarkdownStyleSpan span : styleSpans) {
                    if (span.style != 4) {
                        continue;
                    }
                    int spanStart = input.getSpanStart(span);
                    int spanEnd = input.getSpanEnd(span);
                    if (start <= spanEnd && spanStart <= end) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Group 1 is the whole [title](url) link, group 2 the title without surrounding spaces and
     * group 3 the URL up to whitespace. An optional quoted part follows, whose opening quote
     * (group 5) must be matched by the same closing quote through the \5 backreference.
     */
    private static final String LINK_PATTERN 		      = ".*?(\\[\\s*(.*?)\\s*]\\(\\s*(\\S*?)(\\s+(['\"])(.*?)\\5)?\\s*?\\))";

    /**
     * Builds a new builder from the gaps between matches plus either each link's literal text or
     * its title. Appending subSequences of input keeps their spans, so markdown styling survives,
     * while the title is appended as a String. For example "see [docs](u)" with a valid u becomes
     * "see docs" with a link span over 4..8.
     */
    private static SpannableStringBuilder parseLinks(SpannableStringBuilder input) {
        if (input == null) {
            return null;
        }
        SpannableStringBuilder output = new SpannableStringBuilder();
        String string = input.toString();
        Pattern pattern = Pattern.compile(LINK_PATTERN);
        Matcher matcher = pattern.matcher(string);
        int lastLinkIndex = 0;
        while (lastLinkIndex >= 0 && lastLinkIndex < string.length()) {
            if (!matcher.find()) {
                output.append(input.subSequence(lastLinkIndex, input.length()));
                break;
            }
            int linkStart = matcher.start(1);
            int linkEnd = matcher.end(1);
            String linkTitle = matcher.group(2);
            String linkUrl = matcher.group(3);
            output.append(input.subSequence(lastLinkIndex, linkStart));
            // Positions from the matcher index into input, which is why the mention and code
            // checks read input rather than output.
            if (isInAit(linkStart, linkEnd, input) || isInCodeSpan(linkStart, linkEnd, input) || !LinkPatterns.isValidUrl(linkUrl)) {
                output.append(input.subSequence(linkStart, linkEnd));
            } else {
                int start = output.length();
                output.append(linkTitle);
                int end = output.length();
                MarkdownSpanUtils.setLinkSpan(output, linkUrl, start, end, CurrentUser.getUserId());
            }
            lastLinkIndex = linkEnd;
        }
        return output;
    }

    /**
     * 逐个查找 Markdown 标记（**、__、~~、```、`），与之前未闭合的同类标记配对，
     * 配对标记之间内容不为空时删除两端标记并设置对应样式。
     * 当前位置处于 @ 或话题标签范围内时跳过该范围。最后解析链接。
     *
     * @param input 输入的字符串
     * @return 格式化好后的字符串，输入为空时返回 null
     */
    public static SpannableStringBuilder parseMarkdown(SpannableStringBuilder input) {
        if (input == null || TextUtils.isEmpty(input.toString())) {
            return null;
        }

        SpannableStringBuilder output = new SpannableStringBuilder(input);
        // The mention span objects are collected once, but their positions are read from output on
        // every pass, so they follow the deletions made below.
        AitHelper.AitSpan[] aitSpans = output.getSpans(0, output.length(), AitHelper.AitSpan.class);
        List<MarkdownMarker> currentMarkerList = new ArrayList<>();
        List<ImContentData.InnerTextEntity> entities = new ArrayList<>();
        ImMessageUtils.collectHashTagEntities(input.toString(), entities);
        markInnerText(output, entities);
        SearchSpan[] searchSpans = output.getSpans(0, output.length(), SearchSpan.class);
        int currentProcessingIdx = 0;
        while (currentProcessingIdx >= 0 && currentProcessingIdx < output.length()) {

            for (AitHelper.AitSpan aitSpan : aitSpans) {
                // Inclusive range. From inside or at the end of a mention, scanning jumps to its
                // end, so the character right after it is still checked.
                if (currentProcessingIdx >= output.getSpanStart(aitSpan) && currentProcessingIdx <= output.getSpanEnd(aitSpan)) {
                    currentProcessingIdx = output.getSpanEnd(aitSpan);
                    break;
                }
            }
            if (currentProcessingIdx >= output.length()) {
                break;
            }
            for (SearchSpan searchSpan : searchSpans) {
                if (currentProcessingIdx >= output.getSpanStart(searchSpan) && currentProcessingIdx <= output.getSpanEnd(searchSpan)) {
                    currentProcessingIdx = output.getSpanEnd(searchSpan);
                    break;
                }
            }
            if (currentProcessingIdx >= output.length()) {
                break;
            }
            MarkdownMarker marker = findNextMarker(output.toString(), currentProcessingIdx);
            if (marker == null) {
                break;
            }
            boolean currentMarkerCompleted = false;
            // Searches the open markers from the newest down for an equal string. A match also
            // discards every marker opened after it, so inner markers left unclosed stay plain
            // text.
            for (int i = currentMarkerList.size() - 1; i >= 0; --i) {
                MarkdownMarker prevMarker = currentMarkerList.get(i);
                if (prevMarker == null || !prevMarker.marker.equalsIgnoreCase(marker.marker)) {
                    continue;
                }
                for (int j = currentMarkerList.size() - 1; j >= i; --j) {
                    currentMarkerList.remove(j);
                }
                // end becomes the index of the closing marker's last character. For "a **b** c"
                // the closing ** starts at 5, so end = 5 + 2 - 1 = 6, and content is
                // subSequence(4, 5), which is "b".
                prevMarker.end = marker.start + prevMarker.marker.length() - 1;
                int markerLen = prevMarker.marker.length();
                CharSequence content = output.subSequence(prevMarker.start + markerLen, prevMarker.end - markerLen + 1);
                if (!TextUtils.isEmpty(content.toString().trim())) {
                    // The closing marker is deleted before the opening one so the opening marker's
                    // indices are still valid when it is removed. "a **b** c" becomes "a b c".
                    output.delete(prevMarker.end - markerLen + 1, prevMarker.end + 1);
                    output.delete(prevMarker.start, prevMarker.start + markerLen);
                    int spanStart = prevMarker.start;
                    // After both deletions the content's last character sits at end - 2 *
                    // markerLen, e.g. 6 - 4 = 2, so the span covers 2..3, the "b".
                    int spanEnd = prevMarker.end - markerLen * 2;
                    switch (prevMarker.marker) {
                        case MARKER_STAR_BOLD:
                            MarkdownSpanUtils.setBoldSpan(output, spanStart, spanEnd + 1);
                            break;
                        // A __ pair produces an italic span, not bold.
                        case MARKER_UNDERSCORE_BOLD:
                            MarkdownSpanUtils.setItalicSpan(output, spanStart, spanEnd + 1);
                            break;
                        case MARKER_STRIKE:
                            MarkdownSpanUtils.setStrikethroughSpan(output, spanStart, spanEnd + 1);
                            break;
                        case MARKER_CODE_BLOCK:
                            MarkdownSpanUtils.setMonospaceSpan(output, spanStart, spanEnd + 1);
                            break;
                        case MARKER_CODE:
                            MarkdownSpanUtils.setMonospaceSpan(output, spanStart, spanEnd + 1);
                            break;
                        default:
                            break;
                    }
                    // Scanning resumes right after the styled content, which now occupies the
                    // place where the closing marker was.
                    currentProcessingIdx = spanEnd + 1;
                    currentMarkerCompleted = true;
                    break;
                }
            }
            // An unpaired marker, or one whose paired content was blank, becomes a new opener, and
            // scanning continues after it.
            if (!currentMarkerCompleted) {
                currentMarkerList.add(marker);
                currentProcessingIdx = marker.start + marker.marker.length();
            }
        }
        return parseLinks(output);
    }

    /**
     * Searched in findNextMarker in this order: **, __, ~~, ```, `. That order decides which
     * marker wins when several start at the same index.
     */
    private static final String MARKER_STAR_BOLD    = "**";
    private static final String MARKER_UNDERSCORE_BOLD = "__";
    private static final String MARKER_STRIKE = "~~";
    private static final String MARKER_CODE_BLOCK = "```";
    private static final String MARKER_CODE         = "`";
}
