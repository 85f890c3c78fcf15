/*
 * Turns markdown-style markers in chat input into styled text and into offset/length entities.
 * format copies a builder, converts [text](url) into a link span, then runs one pass per delimiter
 * (*, _, ~, `). Each pass sets a style span on each delimited body and tags the delimiters with
 * private marker spans, and stripMarkers then rebuilds the text without the tagged ranges.
 * extractEntities works on a one-element array: it turns existing MarkdownStyleSpan and
 * LinkClickSpan ranges into entities, then scans for doubled markers, removes them from
 * message[0], records their bodies as entities and shifts later offsets. The small helpers check
 * overlaps against the entities found so far and join or cut text while keeping spans where they
 * can.
 */
package com.im.chat.chatwindow.helper.input.markdown;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import com.im.chat.chatwindow.widgets.span.LinkClickSpan;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData.InnerTextEntity;

import im.content.TextEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkdownFormatter {
    private static final String ASTERISK             = "*";
    private static final String UNDERSCORE           = "_";
    private static final String TILDE                = "~";
    private static final String BACKTICK             = "`";
    /**
     * Each pattern matches a delimiter, a first body character that is not the delimiter, then the
     * shortest run up to the next same delimiter; `.` stops at line ends, so only the first body
     * character may be a newline. "*a*" matches, "**" alone does not.
     */
    private static final Pattern ASTERISK_PATTERN = Pattern.compile("([*])([^*].*?)\\1");
    private static final Pattern UNDERSCORE_PATTERN = Pattern.compile("([_])([^_].*?)\\1");
    private static final Pattern TILDE_PATTERN = Pattern.compile("([~])([^~].*?)\\1");
    private static final Pattern BACKTICK_PATTERN = Pattern.compile("([`])([^`].*?)\\1");
    /**
     * Both parts are lazy, so "[a](b) [c](d)" gives two matches; the next two patterns pick the
     * bracket and parenthesis parts back out of one match.
     */
    private static final Pattern LINK_PATTERN = Pattern.compile("\\[(.*?)]\\((.*?)\\)");
    private static final Pattern LINK_TEXT_PATTERN = Pattern.compile("\\[(.*?)]");
    private static final Pattern LINK_URL_PATTERN = Pattern.compile("\\((.*?)\\)");

    /**
     * True when offset lies in any entity's range [offset, offset+length). With exclusive set, the
     * entity's first position no longer counts, so a range ending exactly where an entity starts
     * is not seen as overlapping it. A null or empty list gives false.
     */
    private static boolean isOffsetInEntity(int offset, ArrayList<InnerTextEntity> entities, boolean exclusive) {
        if (entities != null && !entities.isEmpty()) {
            int size = entities.size();
            for (int i = 0; i < size; i++) {
                InnerTextEntity entityToSearch = entities.get(i);
                if ((!exclusive ? entityToSearch.offset <= offset : entityToSearch.offset < offset) && entityToSearch.offset + entityToSearch.length > offset) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when some entity starts strictly after start and ends at or before end, so the range
     * would wrap it; used to refuse a new style around an existing entity.
     */
    private static boolean isRangeInEntity(int start, int end, ArrayList<InnerTextEntity> entities) {
        if (entities != null && !entities.isEmpty()) {
            int size = entities.size();
            for (int i = 0; i < size; i++) {
                InnerTextEntity entityToSearch = entities.get(i);
                if (entityToSearch.offset > start && entityToSearch.offset + entityToSearch.length <= end) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If any part is Spanned the result is a SpannedString that keeps every part's spans and
     * writes null parts as the text "null"; otherwise it is a plain String. One part is returned
     * as is, and none gives an empty string.
     */
    public static CharSequence concat(CharSequence... text) {
        if (text.length == 0) {
            return "";
        }

        if (text.length == 1) {
            return text[0];
        }

        boolean spanned = false;
        for (CharSequence item : text) {
            if (item instanceof Spanned) {
                spanned = true;
                break;
            }
        }


        if (spanned) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            for (CharSequence currentText : text) {
                ssb.append(currentText == null ? "null" : currentText);
            }
            return new SpannedString(ssb);
        } else {
            StringBuilder sb = new StringBuilder();
            for (CharSequence currentText : text) {
                sb.append(currentText);
            }
            return sb.toString();
        }
    }

    /**
     * Spannable builders and spanned strings keep their spans through subSequence; any other
     * CharSequence becomes a plain String via TextUtils.substring, so spans of other types are
     * dropped.
     */
    public static CharSequence safeSubSequence(CharSequence text, int start, int end) {
        if (text instanceof SpannableStringBuilder ssb) {
            return ssb.subSequence(start, end);
        } else if (text instanceof SpannedString spannedString) {
            return spannedString.subSequence(start, end);
        } else {
            return TextUtils.substring(text, start, end);
        }
    }

    public static SpannableStringBuilder format(SpannableStringBuilder text) {
        // Works on a copy, so the caller's builder gets no spans from this method.
        SpannableStringBuilder formatted = new SpannableStringBuilder(text);
        // Links go first, so their URL, which is cut from the visible text here, is gone before
        // the delimiter passes could read a `_` or `*` in it as a style marker.
        formatted = applyLinks(formatted);

        final int NUM_TYPES = 4;
        // Each pass gets the previous pass's stripped output, so a body still holding another
        // delimiter is styled again later: "*_a_*" becomes bold "_a_", then bold-italic "a".
        for (int i = 0; i < NUM_TYPES; i++) {
            switch (i) {
                case 0: formatted = applyDelimiter(ASTERISK, formatted);   break;
                case 1: formatted = applyDelimiter(UNDERSCORE, formatted); break;
                case 2: formatted = applyDelimiter(TILDE, formatted);      break;
                case 3: formatted = applyDelimiter(BACKTICK, formatted);   break;
            }
        }

        // A null from any pass carries through the later passes, and then the unformatted input is
        // returned instead.
        return formatted != null ? formatted : text;
    }

    /**
     * Tags delimiter characters to drop; stripMarkers finds it by class, and it has no effect on
     * drawing.
     */
    private static class MarkdownMarkerSpan extends Object {
        public MarkdownMarkerSpan() {
            super();
        }
    }

    /**
     * Moves every entity that starts after startAfterOffset left by shiftBy, to match text just
     * removed; entities at or before that offset keep their place.
     */
    private static void shiftOffsets(int startAfterOffset, int shiftBy, ArrayList<InnerTextEntity> entities) {
        int size = entities.size();
        for (int i = 0; i < size; i++) {
            InnerTextEntity entity = entities.get(i);
            if (entity.offset > startAfterOffset) {
                entity.offset -= shiftBy;
            }
        }
    }

    /**
     * message is an in/out one-element array: message[0] may be replaced by text with markers
     * removed, and the entities found are returned, or null when no list was ever started.
     */
    public static List<InnerTextEntity> extractEntities(CharSequence[] message, boolean sendForward) {
        ArrayList<InnerTextEntity> entities = null;
        if (message != null && message[0] != null) {
            if (message[0] instanceof Spanned) {
                Spanned spanned = (Spanned) message[0];
                // Style codes map as 1 bold, 2 italic, 3 strikethrough, 4 monospace, 5 underline;
                // any other code adds no entity.
                MarkdownStyleSpan[] spans = spanned.getSpans(0, message[0].length(), MarkdownStyleSpan.class);
                if (spans != null && spans.length > 0) {
                    for (int i = 0; i < spans.length; i++) {
                        MarkdownStyleSpan span = spans[i];
                        int start = spanned.getSpanStart(span);
                        int end = spanned.getSpanEnd(span);

                        // A span is skipped when its start falls in an earlier entity, its end
                        // falls strictly inside one, or it would wrap one, so of overlapping spans
                        // the one met first is kept.
                        if (!isOffsetInEntity(start, entities, false) && !isOffsetInEntity(end, entities, true) && !isRangeInEntity(start, end, entities)) {
                            if (entities == null) {
                                entities = new ArrayList<>();
                            }
                            if (span.style == 1) {
                                InnerTextEntity entity = new InnerTextEntity();
                                entity.offset = start;
                                entity.length = end - start;
                                entity.type = TextEntity.Type.BOLD;
                                entities.add(entity);
                            } else if (span.style == 2) {
                                InnerTextEntity entity = new InnerTextEntity();
                                entity.offset = start;
                                entity.length = end - start;
                                entity.type = TextEntity.Type.ITALIC;
                                entities.add(entity);
                            } else if (span.style == 4) {
                                InnerTextEntity entity = new InnerTextEntity();
                                entity.offset = start;
                                entity.length = end - start;
                                entity.type = TextEntity.Type.MONOSPACE;
                                entities.add(entity);
                            } else if (span.style == 3) {
                                InnerTextEntity entity = new InnerTextEntity();
                                entity.offset = start;
                                entity.length = end - start;
                                entity.type = TextEntity.Type.STRIKETHROUGH;
                                entities.add(entity);
                            } else if (span.style == 5) {
                                InnerTextEntity entity = new InnerTextEntity();
                                entity.offset = start;
                                entity.length = end - start;
                                entity.type = TextEntity.Type.UNDERLINE;
                                entities.add(entity);
                            }
                        }
                    }
                }

                // Links are added with no overlap check.
                LinkClickSpan[] links = spanned.getSpans(0, message[0].length(), LinkClickSpan.class);
                if (links != null && links.length > 0) {
                    if (entities == null) {
                        entities = new ArrayList<>();
                    }
                    for (int i = 0; i < links.length; i++) {
                        InnerTextEntity entity = new InnerTextEntity();
                        entity.offset = spanned.getSpanStart(links[i]);
                        // The end is clamped to the text length before the length is taken.
                        entity.length = Math.min(spanned.getSpanEnd(links[i]), message[0].length()) - entity.offset;
                        entity.hyperlink = links[i].getURL();
                        entity.type = TextEntity.Type.HYPERLINK;
                        entities.add(entity);
                    }
                }
            }

            // Each marker kind is scanned in turn, and each sees the text as already shortened by
            // the kinds before it.
            for (int type = 0; type < 4; type++) {
                String checkingString;
                int checkingChar;
                switch (type) {
                    case 0: checkingString = "**"; checkingChar = '*'; break;
                    case 1: checkingString = "__"; checkingChar = '_'; break;
                    case 2: checkingString = "~~"; checkingChar = '~'; break;
                    default: checkingString = "```"; checkingChar = '`'; break;
                }

                int index = 0;
                int lastIndex = -1;
                // lastIndex is -1 while looking for an opening marker and holds its position once
                // one is accepted.
                while ((index = TextUtils.indexOf(message[0], checkingString, index)) != -1) {
                    if (lastIndex == -1) {
                        char prevChar = index == 0 ? ' ' : message[0].charAt(index - 1);
                        // An opening marker counts only at the start of the text or after a space
                        // or newline, and not inside an existing entity; accepted or not, the
                        // search resumes past it.
                        if (!isOffsetInEntity(index, entities, false) && (prevChar == ' ' || prevChar == '\n')) {
                            lastIndex = index;
                        }
                        index += 2;
                    } else {
                        // Absorb a run of extra marker characters into the closing marker
                        for (int runIndex = index + 2; runIndex < message[0].length() && message[0].charAt(runIndex) == checkingChar; runIndex++) {
                            index++;
                        }
                        // For "**bold***" the closing search finds index 6, the run loop moves it
                        // to 7, so the content becomes "bold*" and only the last two stars are
                        // removed.
                        int nextIndex = index + 2;

                        // Rejects a closing marker inside an entity, a pair that wraps an entity,
                        // and an empty pair such as "****"; in each case the opening is dropped
                        // and scanning goes on after the closing marker.
                        if (!isOffsetInEntity(index, entities, false) && !isRangeInEntity(lastIndex, index, entities) && lastIndex + 2 != index) {
                            if (entities == null) {
                                entities = new ArrayList<>();
                            }
                            try {
                                // Rebuilds the text as before-opening + content + after-closing,
                                // keeping spans through concat; if that throws, plain strings are
                                // joined and spans are lost.
                                message[0] = concat(safeSubSequence(message[0], 0, lastIndex), safeSubSequence(message[0], lastIndex + 2, index), safeSubSequence(message[0], nextIndex, message[0].length()));
                            } catch (Exception e) {
                                message[0] = safeSubSequence(message[0], 0, lastIndex).toString() + safeSubSequence(message[0], lastIndex + 2, index) + safeSubSequence(message[0], nextIndex, message[0].length());
                            }
                            InnerTextEntity entity = new InnerTextEntity();
                            if (type == 0) {
                                entity.type = TextEntity.Type.BOLD;
                            } else if (type == 1) {
                                entity.type = TextEntity.Type.ITALIC;
                            } else if (type == 2) {
                                entity.type = TextEntity.Type.STRIKETHROUGH;
                            } else if (type == 3) {
                                entity.type = TextEntity.Type.MONOSPACE;
                            }
                            // For "a **bold** c": opening at 2, closing at 8, text becomes "a bold
                            // c", offset 2 and length 8 - 2 - 2 = 4.
                            entity.offset = lastIndex;
                            entity.length = index - lastIndex - 2;
                            // The four removed marker characters move every entity starting after
                            // the content's end left by 4.
                            shiftOffsets(entity.offset + entity.length, 4, entities);
                            entities.add(entity);
                            // In the example nextIndex goes from 10 to 6, the same character in
                            // the shorter text.
                            nextIndex -= 4;
                        }
                        index = nextIndex;
                        lastIndex = -1;
                    }
                }
            }
        }
        return entities;
    }

    //---------------. APPLYING STYLE .---------------.
    private static void markRange(SpannableStringBuilder builder, int start, int stop) {
        // Exclusive at both ends, so text inserted at either edge of a marker does not join it.
        builder.setSpan(new MarkdownMarkerSpan(), start, stop, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The style span covers only the body and the two delimiters get marker spans; stripMarkers
     * then returns a new builder without them. Returns null for null input or a delimiter with no
     * pattern.
     */
    private static SpannableStringBuilder applyDelimiter(final String DELIMITER, SpannableStringBuilder text) {
        if (text == null) {
            return null;
        }

        Matcher m = null;
        switch (DELIMITER) {
            case ASTERISK:   m = ASTERISK_PATTERN.matcher(text);   break;
            case UNDERSCORE: m = UNDERSCORE_PATTERN.matcher(text); break;
            case TILDE:      m = TILDE_PATTERN.matcher(text);      break;
            case BACKTICK:   m = BACKTICK_PATTERN.matcher(text);   break;
        }
        if (m == null) {
            return null;
        }

        // Only spans are added inside the loop and no characters move, so the matcher's positions
        // stay valid until stripping.
        while (m.find()) {
            int startDelimiterStart = m.start();
            int startDelimiterEnd   = m.start() + DELIMITER.length();

            int endDelimiterStart = m.end() - DELIMITER.length();
            int endDelimiterEnd   = m.end();

            String startDelimiter = text.subSequence(startDelimiterStart, startDelimiterEnd).toString();
            String endDelimiter   = text.subSequence(endDelimiterStart, endDelimiterEnd).toString();
            if (!startDelimiter.equals(DELIMITER) || !endDelimiter.equals(DELIMITER)) {
                // Skip.
            }
            else {
                // Well-Formed, so let's apply the style and strip the delimiters.
                switch (DELIMITER) {
                    case ASTERISK:   MarkdownSpanUtils.setBoldSpan(text, startDelimiterEnd, endDelimiterStart);          break;
                    case UNDERSCORE: MarkdownSpanUtils.setItalicSpan(text, startDelimiterEnd, endDelimiterStart);        break;
                    case TILDE:      MarkdownSpanUtils.setStrikethroughSpan(text, startDelimiterEnd, endDelimiterStart); break;
                    case BACKTICK:   MarkdownSpanUtils.setMonospaceSpan(text, startDelimiterEnd, endDelimiterStart);       break;
                }

                markRange(text, startDelimiterStart, startDelimiterEnd);
                markRange(text, endDelimiterStart, endDelimiterEnd);
            }
        }

        return stripMarkers(text);
    }

    /**
     * For "[ab](cd)" at offset 4: link is "[ab](cd)", the text match is 0..4, so linkTextStart is
     * 1 and linkTextEnd is 3; url is "cd", the link span covers 5..7 and the markers cover 4..5
     * and 7..12.
     */
    private static SpannableStringBuilder applyLinks(SpannableStringBuilder text) {
        if (text == null) {
            return null;
        }

        Matcher m = LINK_PATTERN.matcher(text);
        while (m.find()) {
            int linkStart = m.start();
            int linkEnd = m.end();
            String link = text.subSequence(linkStart, linkEnd).toString();

            Matcher textMatcher = LINK_TEXT_PATTERN.matcher(link);
            textMatcher.find();
            // Offsets here are relative to link; the +1 and -1 step inside the brackets.
            int linkTextStart = textMatcher.start() + 1;
            int linkTextEnd = textMatcher.end() - 1;

            Matcher urlMatcher = LINK_URL_PATTERN.matcher(link);
            urlMatcher.find();
            String url = link.subSequence(urlMatcher.start() + 1, urlMatcher.end() - 1).toString();

            // Only the visible text gets the link span; the leading "[" and the trailing "](url)"
            // are tagged for removal.
            MarkdownSpanUtils.setLinkSpan(text, url, linkStart + linkTextStart, linkStart + linkTextEnd, CurrentUser.getUserId());
            markRange(text, linkStart, linkStart + linkTextStart);
            markRange(text, linkStart + linkTextEnd, linkEnd);
        }

        return stripMarkers(text);
    }

    private static SpannableStringBuilder stripMarkers(SpannableStringBuilder text) {
        if (text == null) {
            return null;
        }

        // Strip the markers. We want to delete the <Markdown Marker> spans, so we'll iterate through the markers and append the text that isn't annotated with them.
        SpannableStringBuilder stripped = new SpannableStringBuilder();
        // Copies the text outside all markers into a new builder, keeping the spans of the copied
        // pieces.
        MarkdownMarkerSpan[] markerSpans = text.getSpans(0, text.length(), MarkdownMarkerSpan.class);
        if (markerSpans != null && markerSpans.length > 0) {
            for (int i = 0; i < markerSpans.length; i++) {
                // Relies on markers coming back as opening/closing pairs in text order: even
                // indices append the gap since the previous pair ended (or from 0), and odd ones
                // append the body inside a pair. For "*a* b" with markers [0,1) and [2,3) this
                // appends "", then "a", then " b".
                if (i % 2 == 0) { // 0, 2, 4, 6, ...
                    int whereToStartSlicingFrom = (i != 0) ? text.getSpanEnd(markerSpans[i - 1]) : 0;
                    stripped.append(text.subSequence(whereToStartSlicingFrom, text.getSpanStart(markerSpans[i])));
                } else { // 1, 3, 5, 7, ...
                    stripped.append(text.subSequence(text.getSpanEnd(markerSpans[i - 1]), text.getSpanStart(markerSpans[i])));
                    boolean isLastMarker = (i == markerSpans.length - 1);
                    // Only after the final pair is the remaining tail appended.
                    if (isLastMarker) {
                        stripped.append(text.subSequence(text.getSpanEnd(markerSpans[i]), text.length()));
                    }
                }
            }
        } else {
            // With no markers nothing was matched, and the whole text is copied.
            stripped.append(text);
        }

        return stripped;
    }
}
