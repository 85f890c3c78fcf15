/*
 * Moves rich-text formatting between three forms: the app's own spans (MarkdownStyleSpan with an
 * integer style code, SpoilerSpan, LinkClickSpan, EmojiSpan), Android platform spans used for
 * display, and ImContentData.InnerTextEntity lists used in message content. Most new app spans
 * come from the set*Span helpers at the end of the class. The conversion back from platform spans
 * and the range-editing methods call those helpers, and all of them share the style codes 1 bold,
 * 2 italic, 3 strikethrough, 4 monospace and 5 underline. Range methods remove each span that
 * meets a range and re-add only the parts outside it, while the has* methods test whether a range
 * is fully covered. No state is kept between calls.
 */
package com.im.chat.chatwindow.helper.input.markdown;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import androidx.annotation.NonNull;

import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.helper.input.bot.BotHelper;
import com.im.chat.chatwindow.widgets.span.LinkClickSpan;
import com.im.chat.chatwindow.widgets.span.SearchSpan;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.common.spoilers.SpoilerSpan;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.setting.dataManager.SettingsManager;

import im.content.TextEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields. Every method is static and works only on the text and ranges passed in, plus
 * the current user id and the markdown setting, which are read in a few places.
 */
public class MarkdownSpanUtils {
    /**
     * Builds a new SpannableStringBuilder from text and rewrites the app spans on it into platform
     * spans for display, leaving the caller's text as it was. Null or empty text, or any exception
     * during the rewrite, returns text itself. With linkClickable false, LinkClickSpans stay
     * untouched in the returned copy.
     */
    public static CharSequence convertToAndroidSpans(CharSequence text, boolean linkClickable) {
        if (text != null && text.length() > 0) {
            try {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                int len = spannableStringBuilder.length();
                // Both span lists are fetched before any edit, so the platform spans added inside
                // the loops are never revisited or converted twice.
                MarkdownStyleSpan[] markdownStyleSpans = spannableStringBuilder.getSpans(0, len, MarkdownStyleSpan.class);
                LinkClickSpan[] linkClickSpans = spannableStringBuilder.getSpans(0, len, LinkClickSpan.class);

                if (markdownStyleSpans != null && markdownStyleSpans.length > 0) {
                    for (MarkdownStyleSpan span : markdownStyleSpans) {
                        int start = spannableStringBuilder.getSpanStart(span);
                        int end = spannableStringBuilder.getSpanEnd(span);

                        // Style codes match the setters below: 1 bold, 2 italic, 3 strikethrough,
                        // 5 underline, 4 monospace. Any other code matches no branch, and that
                        // MarkdownStyleSpan stays on the copy.
                        if (span.style == 1) {
                            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // start and end were read before removal because a span no longer
                            // attached reports -1 for both. Removing after adding leaves only the
                            // platform span on the range.
                            spannableStringBuilder.removeSpan(span);
                        } else if (span.style == 2) {
                            spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStringBuilder.removeSpan(span);
                        } else if (span.style == 3) {
                            spannableStringBuilder.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStringBuilder.removeSpan(span);
                        } else if (span.style == 5) {
                            spannableStringBuilder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStringBuilder.removeSpan(span);
                        } else if (span.style == 4) {
                            spannableStringBuilder.setSpan(new TypefaceSpan("monospace"), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spannableStringBuilder.removeSpan(span);
                        }
                    }
                }

                // Links are converted only on request, so a caller wanting LinkClickSpan behaviour
                // passes false and keeps them.
                if (linkClickable && linkClickSpans != null && linkClickSpans.length > 0) {
                    for (LinkClickSpan span : linkClickSpans) {
                        int start = spannableStringBuilder.getSpanStart(span);
                        int end = spannableStringBuilder.getSpanEnd(span);
                        // The URL is carried over unchanged and the LinkClickSpan is dropped, so
                        // only a plain URLSpan remains on that range.
                        spannableStringBuilder.setSpan(new URLSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.removeSpan(span);
                    }
                }

                return spannableStringBuilder;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return text;
    }

    /**
     * Reverse of convertToAndroidSpans: turns platform spans back into app spans through the
     * set*Span helpers. Positions are read from a builder copy, but the removal and the new spans
     * go onto text itself, and text, not the builder, is returned. counterpartId goes to each new
     * LinkClickSpan. Null or empty text is returned as is. An exception is logged, and text is
     * returned with whatever edits were made before it.
     */
    public static CharSequence convertFromAndroidSpans(CharSequence text, long counterpartId) {
        if (text != null && text.length() > 0) {
            try {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
                int len = spannableStringBuilder.length();
                StyleSpan[] styleSpans = spannableStringBuilder.getSpans(0, len, StyleSpan.class);
                UnderlineSpan[] underlineSpans = spannableStringBuilder.getSpans(0, len, UnderlineSpan.class);
                StrikethroughSpan[] strikethroughSpans = spannableStringBuilder.getSpans(0, len, StrikethroughSpan.class);
                TypefaceSpan[] typefaceSpans = spannableStringBuilder.getSpans(0, len, TypefaceSpan.class);
                URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, len, URLSpan.class);

                if (styleSpans != null && styleSpans.length > 0) {
                    for (StyleSpan span : styleSpans) {
                        int start = spannableStringBuilder.getSpanStart(span);
                        int end = spannableStringBuilder.getSpanEnd(span);

                        // Only plain BOLD and ITALIC are converted. A StyleSpan of any other
                        // style, such as Typeface.BOLD_ITALIC, matches neither check and stays on
                        // the text.
                        if (span.getStyle() == Typeface.BOLD) {
                            ((Spannable) text).removeSpan(span);
                            // A setter returns a new object when given a non-Spannable, so text is
                            // reassigned after every call and later loops work on the latest
                            // object.
                            text = setBoldSpan(text, start, end);
                        }
                        if (span.getStyle() == Typeface.ITALIC) {
                            ((Spannable) text).removeSpan(span);
                            text = setItalicSpan(text, start, end);
                        }
                    }
                }
                if (underlineSpans != null && underlineSpans.length > 0) {
                    for (UnderlineSpan span : underlineSpans) {
                        int start = spannableStringBuilder.getSpanStart(span);
                        int end = spannableStringBuilder.getSpanEnd(span);

                        ((Spannable) text).removeSpan(span);
                        text = setUnderlineSpan(text, start, end);
                    }
                }
                if (strikethroughSpans != null && strikethroughSpans.length > 0) {
                    for (StrikethroughSpan span : strikethroughSpans) {
                        int start = spannableStringBuilder.getSpanStart(span);
                        int end = spannableStringBuilder.getSpanEnd(span);

                        ((Spannable) text).removeSpan(span);
                        text = setStrikethroughSpan(text, start, end);
                    }
                }
                if (typefaceSpans != null && typefaceSpans.length > 0) {
                    for (TypefaceSpan span : typefaceSpans) {
                        // Only the family name monospace counts. A TypefaceSpan with any other
                        // family stays as a platform span.
                        if (span.getFamily().equals("monospace")) {
                            int start = spannableStringBuilder.getSpanStart(span);
                            int end = spannableStringBuilder.getSpanEnd(span);

                            ((Spannable) text).removeSpan(span);
                            text = setMonospaceSpan(text, start, end);
                        }
                    }
                }
                if (urlSpans != null && urlSpans.length > 0) {
                    for (URLSpan span : urlSpans) {
                        int start = spannableStringBuilder.getSpanStart(span);
                        int end = spannableStringBuilder.getSpanEnd(span);
                        String url = span.getURL();
                        ((Spannable) text).removeSpan(span);
                        // setLinkSpan also cuts any other LinkClickSpan already overlapping this
                        // range, so a link added earlier in this loop can be split around this
                        // one.
                        text = setLinkSpan(text, span.getURL(), start, end, counterpartId);
                    }
                }

            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return text;
    }

    /**
     * Lists each EmojiSpan in text as a CUSTOM_EMOJI entity carrying its offset, length, pack id
     * and emoji id. Returns null for empty text and an empty list when there are no emoji spans,
     * so callers must handle both. No sorting is done here; the order is whatever getSpans gives.
     */
    public static List<ImContentData.InnerTextEntity> getCustomEmojiEntities(@NonNull SpannableStringBuilder text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        List<ImContentData.InnerTextEntity> result = new ArrayList<>();

        final int textLen = text.length();
        EmojiSpan[] emojiSpans = text.getSpans(0, textLen, EmojiSpan.class);
        if (emojiSpans != null && emojiSpans.length > 0) {
            for (EmojiSpan emojiSpan : emojiSpans) {
                int start = text.getSpanStart(emojiSpan);
                int end = text.getSpanEnd(emojiSpan);
                // A span with a negative position or no length is skipped, so no zero or
                // negative-length entity is produced. Example: a span on 4..6 becomes offset 4,
                // length 2.
                if (start < 0 || end < 0 || start >= end) {
                    continue;
                }

                ImContentData.InnerTextEntity textEntity = new ImContentData.InnerTextEntity();
                textEntity.offset = start;
                textEntity.length = end - start;
                textEntity.type = TextEntity.Type.CUSTOM_EMOJI;
                textEntity.custom_emoji_pack_id = (int) emojiSpan.packId;
                textEntity.custom_emoji_id = emojiSpan.emojiId;

                result.add(textEntity);
            }
        }

        return result;
    }

    /**
     * Turns MarkdownStyleSpans and LinkClickSpans into entities; spoilers and custom emojis are
     * gathered by the sibling methods. Style entities are added first, then hyperlinks, each in
     * getSpans order. Returns null for empty text and an empty list when neither span kind is
     * present.
     */
    public static List<ImContentData.InnerTextEntity> getFormattingEntities(@NonNull SpannableStringBuilder text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        List<ImContentData.InnerTextEntity> result = new ArrayList<>();

        final int textLen = text.length();
        MarkdownStyleSpan[] markdownStyleSpans = text.getSpans(0, textLen, MarkdownStyleSpan.class);
        if (markdownStyleSpans != null && markdownStyleSpans.length > 0) {
            for (MarkdownStyleSpan markdownStyleSpan : markdownStyleSpans) {
                int start = text.getSpanStart(markdownStyleSpan);
                int end = text.getSpanEnd(markdownStyleSpan);
                // Same guard as the emoji pass: spans with negative positions or empty ranges are
                // dropped.
                if (start < 0 || end < 0 || start >= end) {
                    continue;
                }

                ImContentData.InnerTextEntity textEntity = new ImContentData.InnerTextEntity();
                textEntity.offset = start;
                textEntity.length = end - start;
                // Same code table as convertToAndroidSpans. A style outside 1 to 5 still adds an
                // entity, with type left unassigned by this switch.
                switch (markdownStyleSpan.style) {
                    case 1:
                        textEntity.type = TextEntity.Type.BOLD;
                        break;
                    case 2:
                        textEntity.type = TextEntity.Type.ITALIC;
                        break;
                    case 3:
                        textEntity.type = TextEntity.Type.STRIKETHROUGH;
                        break;
                    case 5:
                        textEntity.type = TextEntity.Type.UNDERLINE;
                        break;
                    case 4:
                        textEntity.type = TextEntity.Type.MONOSPACE;
                        break;
                }
                result.add(textEntity);
            }
        }

        // Hyperlinks are listed after all style entities, so a link and a bold span on one range
        // give two entries.
        LinkClickSpan[] linkClickSpans = text.getSpans(0, text.length(), LinkClickSpan.class);
        if (linkClickSpans != null && linkClickSpans.length > 0) {
            // The loop variable is typed URLSpan, which compiles only because LinkClickSpan is a
            // URLSpan subclass; getURL supplies the hyperlink value.
            for (URLSpan urlSpan : linkClickSpans) {
                int start = text.getSpanStart(urlSpan);
                int end = text.getSpanEnd(urlSpan);
                if (start < 0 || end < 0 || start >= end) {
                    continue;
                }

                ImContentData.InnerTextEntity textEntity = new ImContentData.InnerTextEntity();
                textEntity.offset = start;
                textEntity.length = end - start;
                textEntity.type = TextEntity.Type.HYPERLINK;
                textEntity.hyperlink = urlSpan.getURL();

                result.add(textEntity);
            }
        }

        return result;
    }

    /**
     * Gives one SPOILER entity per SpoilerSpan, with offset and length only. Returns null for
     * empty text and an empty list when there are none.
     */
    public static List<ImContentData.InnerTextEntity> getSpoilerEntities(@NonNull SpannableStringBuilder text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }

        List<ImContentData.InnerTextEntity> result = new ArrayList<>();

        final int textLen = text.length();
        SpoilerSpan[] spoilerSpans = text.getSpans(0, textLen, SpoilerSpan.class);
        if (spoilerSpans != null && spoilerSpans.length > 0) {
            for (SpoilerSpan spoilerSpan : spoilerSpans) {
                int start = text.getSpanStart(spoilerSpan);
                int end = text.getSpanEnd(spoilerSpan);
                if (start < 0 || end < 0 || start >= end) {
                    continue;
                }

                ImContentData.InnerTextEntity textEntity = new ImContentData.InnerTextEntity();
                textEntity.offset = start;
                textEntity.length = end - start;
                textEntity.type = TextEntity.Type.SPOILER;

                result.add(textEntity);
            }
        }

        return result;
    }

    /**
     * Removes one style, given by its code, from rangeStart..rangeEnd, splitting each overlapping
     * span of that style so the parts outside the range keep it. Edits reach the caller only when
     * text is already Spannable; otherwise they go to a temporary SpannableString that is dropped,
     * since nothing is returned. Empty text or rangeEnd <= rangeStart does nothing.
     */
    public static void clearFormattingInRange(CharSequence text, int rangeStart, int rangeEnd, int style) {
        if (text == null || text.length() == 0 || rangeEnd <= rangeStart) {
            return;
        }

        Spannable spannable;
        if (text instanceof Spannable) {
            spannable = (Spannable) text;
        } else {
            spannable = SpannableString.valueOf(text);
        }

        // Spans are listed over the whole text, not just the range, and filtered below. The
        // overlap check also counts spans that merely touch the range.
        MarkdownStyleSpan[] markdownStyleSpans = spannable.getSpans(0, text.length(), MarkdownStyleSpan.class);
        if (markdownStyleSpans != null && markdownStyleSpans.length > 0) {
            for (MarkdownStyleSpan markdownStyleSpan : markdownStyleSpans) {
                int start = spannable.getSpanStart(markdownStyleSpan);
                int end = spannable.getSpanEnd(markdownStyleSpan);

                if (style != markdownStyleSpan.style) {
                    continue;
                }

                // A touching span is still handled: bold 0..4 with range 4..8 passes this check,
                // is removed, and the partial-overlap branch adds bold 0..4 back unchanged.
                if (!isRangeOverlapping(start, end, rangeStart, rangeEnd)) {
                    continue;
                }

                // The span is removed first and only its outside parts are re-added. Any leftover
                // of length zero is rejected by the setters' start >= end guard.
                spannable.removeSpan(markdownStyleSpan);

                switch (markdownStyleSpan.style) {
                    case 1: {
                        // Span covers the range, so both sides are kept. Example: bold 2..10 with
                        // range 4..6 gives bold 2..4 and 6..10. When the span equals the range,
                        // both calls get empty ranges and add nothing, so the style is gone there.
                        if (start <= rangeStart && end >= rangeEnd) {
                            setBoldSpan(spannable, start, rangeStart);
                            setBoldSpan(spannable, rangeEnd, end);
                        } else if (start < rangeStart || end > rangeEnd) {
                            if (start <= rangeStart && end <= rangeEnd) {
                                setBoldSpan(spannable, start, rangeStart);
                            } else if (start >= rangeStart && end >= rangeEnd) {
                                setBoldSpan(spannable, rangeEnd, end);
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (start <= rangeStart && end >= rangeEnd) {
                            setItalicSpan(spannable, start, rangeStart);
                            setItalicSpan(spannable, rangeEnd, end);
                        } else if (start < rangeStart || end > rangeEnd) {
                            if (start <= rangeStart && end <= rangeEnd) {
                                setItalicSpan(spannable, start, rangeStart);
                            } else if (start >= rangeStart && end >= rangeEnd) {
                                setItalicSpan(spannable, rangeEnd, end);
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (start <= rangeStart && end >= rangeEnd) {
                            setStrikethroughSpan(spannable, start, rangeStart);
                            setStrikethroughSpan(spannable, rangeEnd, end);
                        } else if (start < rangeStart || end > rangeEnd) {
                            if (start <= rangeStart && end <= rangeEnd) {
                                setStrikethroughSpan(spannable, start, rangeStart);
                            } else if (start >= rangeStart && end >= rangeEnd) {
                                setStrikethroughSpan(spannable, rangeEnd, end);
                            }
                        }
                        break;
                    }
                    case 5: {
                        if (start <= rangeStart && end >= rangeEnd) {
                            setUnderlineSpan(spannable, start, rangeStart);
                            setUnderlineSpan(spannable, rangeEnd, end);
                        } else if (start < rangeStart || end > rangeEnd) {
                            if (start <= rangeStart && end <= rangeEnd) {
                                setUnderlineSpan(spannable, start, rangeStart);
                            } else if (start >= rangeStart && end >= rangeEnd) {
                                setUnderlineSpan(spannable, rangeEnd, end);
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (start <= rangeStart && end >= rangeEnd) {
                            setMonospaceSpan(spannable, start, rangeStart);
                            setMonospaceSpan(spannable, rangeEnd, end);
                        } else if (start < rangeStart || end > rangeEnd) {
                            if (start <= rangeStart && end <= rangeEnd) {
                                setMonospaceSpan(spannable, start, rangeStart);
                            } else if (start >= rangeStart && end >= rangeEnd) {
                                setMonospaceSpan(spannable, rangeEnd, end);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Strips every formatting style, every spoiler and every link from rangeStart..rangeEnd, using
     * the same split-and-keep-outside steps as clearFormattingInRange but with no style filter.
     * Link pieces outside the range keep their URL and are rebuilt with counterpartId. As there,
     * edits reach the caller only when text is already Spannable, and an empty range does nothing.
     */
    public static void replaceFormattingInRange(CharSequence text, int rangeStart, int rangeEnd, long counterpartId) {
        if (text == null || text.length() == 0 || rangeEnd <= rangeStart) {
            return;
        }

        Spannable spannable;
        if (text instanceof Spannable) {
            spannable = (Spannable) text;
        } else {
            spannable = SpannableString.valueOf(text);
        }

        MarkdownStyleSpan[] markdownStyleSpans = spannable.getSpans(0, text.length(), MarkdownStyleSpan.class);
        if (markdownStyleSpans != null && markdownStyleSpans.length > 0) {
            for (MarkdownStyleSpan markdownStyleSpan : markdownStyleSpans) {
                int start = spannable.getSpanStart(markdownStyleSpan);
                int end = spannable.getSpanEnd(markdownStyleSpan);

                // No style filter here, unlike clearFormattingInRange: each MarkdownStyleSpan
                // overlapping or touching the range is split, whatever its code.
                if (!isRangeOverlapping(start, end, rangeStart, rangeEnd)) {
                    continue;
                }

                spannable.removeSpan(markdownStyleSpan);

                switch (markdownStyleSpan.style) {
                    case 1: {
                        if (start <= rangeStart && end >= rangeEnd) {
                            setBoldSpan(spannable, start, rangeStart);
                            setBoldSpan(spannable, rangeEnd, end);
                        } else if (start < rangeStart || end > rangeEnd) {
                            if (start <= rangeStart && end <= rangeEnd) {
                                setBoldSpan(spannable, start, rangeStart);
                            } else if (start >= rangeStart && end >= rangeEnd) {
                                setBoldSpan(spannable, rangeEnd, end);
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (start <= rangeStart && end >= rangeEnd) {
                            setItalicSpan(spannable, start, rangeStart);
                            setItalicSpan(spannable, rangeEnd, end);
                        } else if (start < rangeStart || end > rangeEnd) {
                            if (start <= rangeStart && end <= rangeEnd) {
                                setItalicSpan(spannable, start, rangeStart);
                            } else if (start >= rangeStart && end >= rangeEnd) {
                                setItalicSpan(spannable, rangeEnd, end);
                            }
                        }
                        break;
                    }
                    case 3: {
                        if (start <= rangeStart && end >= rangeEnd) {
                            setStrikethroughSpan(spannable, start, rangeStart);
                            setStrikethroughSpan(spannable, rangeEnd, end);
                        } else if (start < rangeStart || end > rangeEnd) {
                            if (start <= rangeStart && end <= rangeEnd) {
                                setStrikethroughSpan(spannable, start, rangeStart);
                            } else if (start >= rangeStart && end >= rangeEnd) {
                                setStrikethroughSpan(spannable, rangeEnd, end);
                            }
                        }
                        break;
                    }
                    case 5: {
                        if (start <= rangeStart && end >= rangeEnd) {
                            setUnderlineSpan(spannable, start, rangeStart);
                            setUnderlineSpan(spannable, rangeEnd, end);
                        } else if (start < rangeStart || end > rangeEnd) {
                            if (start <= rangeStart && end <= rangeEnd) {
                                setUnderlineSpan(spannable, start, rangeStart);
                            } else if (start >= rangeStart && end >= rangeEnd) {
                                setUnderlineSpan(spannable, rangeEnd, end);
                            }
                        }
                        break;
                    }
                    case 4: {
                        if (start <= rangeStart && end >= rangeEnd) {
                            setMonospaceSpan(spannable, start, rangeStart);
                            setMonospaceSpan(spannable, rangeEnd, end);
                        } else if (start < rangeStart || end > rangeEnd) {
                            if (start <= rangeStart && end <= rangeEnd) {
                                setMonospaceSpan(spannable, start, rangeStart);
                            } else if (start >= rangeStart && end >= rangeEnd) {
                                setMonospaceSpan(spannable, rangeEnd, end);
                            }
                        }
                        break;
                    }
                }
            }
        }

        // Spoilers are fetched after the style pass, which adds only MarkdownStyleSpans, so this
        // list still holds the spoilers that were there on entry.
        SpoilerSpan[] spoilerSpans = spannable.getSpans(0, text.length(), SpoilerSpan.class);
        if (spoilerSpans != null && spoilerSpans.length > 0) {
            for (SpoilerSpan spoilerSpan : spoilerSpans) {
                int start = spannable.getSpanStart(spoilerSpan);
                int end = spannable.getSpanEnd(spoilerSpan);

                if (!isRangeOverlapping(start, end, rangeStart, rangeEnd)) {
                    continue;
                }

                spannable.removeSpan(spoilerSpan);

                // every overlapping spoiler is handled
                if (start <= rangeStart && end >= rangeEnd) {
                    setSpoilerSpan(spannable, start, rangeStart);
                    setSpoilerSpan(spannable, rangeEnd, end);
                } else if (start < rangeStart || end > rangeEnd) {
                    if (start <= rangeStart && end <= rangeEnd) {
                        setSpoilerSpan(spannable, start, rangeStart);
                    } else if (start >= rangeStart && end >= rangeEnd) {
                        setSpoilerSpan(spannable, rangeEnd, end);
                    }
                } else {
                    // This spoiler lies wholly inside the range. It stays removed.
                }
            }
        }

        // Links are handled last. Their leftover pieces go through setLinkSpan, which can also cut
        // other links in the same stretch.
        LinkClickSpan[] linkClickSpans = spannable.getSpans(0, text.length(), LinkClickSpan.class);
        if (linkClickSpans != null && linkClickSpans.length > 0) {
            for (URLSpan linkClickSpan : linkClickSpans) {
                int start = spannable.getSpanStart(linkClickSpan);
                int end = spannable.getSpanEnd(linkClickSpan);
                String url = linkClickSpan.getURL();

                if (!isRangeOverlapping(start, end, rangeStart, rangeEnd)) {
                    continue;
                }

                spannable.removeSpan(linkClickSpan);

                // every overlapping link is handled
                if (start <= rangeStart && end >= rangeEnd) {
                    // Example: a link 0..10 with range 3..6 becomes two links with the same URL,
                    // on 0..3 and 6..10, both with this call's counterpartId.
                    setLinkSpan(spannable, url, start, rangeStart, counterpartId);
                    setLinkSpan(spannable, url, rangeEnd, end, counterpartId);
                } else if (start < rangeStart || end > rangeEnd) {
                    if (start <= rangeStart && end <= rangeEnd) {
                        setLinkSpan(spannable, url, start, rangeStart, counterpartId);
                    } else if (start >= rangeStart && end >= rangeEnd) {
                        setLinkSpan(spannable, url, rangeEnd, end, counterpartId);
                    }
                } else {
                    // This link lies wholly inside the range. It stays removed.
                }
            }
        }
    }

    /**
     * Spoiler-only form of range clearing. Each spoiler overlapping or touching
     * rangeStart..rangeEnd is removed, and its parts outside the range are re-added. Example:
     * spoiler 0..10 with range 3..6 leaves spoilers on 0..3 and 6..10. Changes reach the caller
     * only when text is already Spannable.
     */
    public static void clearSpoilersInRange(CharSequence text, int rangeStart, int rangeEnd) {
        if (text == null || text.length() == 0 || rangeEnd <= rangeStart) {
            return;
        }

        Spannable spannable;
        if (text instanceof Spannable) {
            spannable = (Spannable) text;
        } else {
            spannable = SpannableString.valueOf(text);
        }

        // As in the other range methods, a spoiler that only touches the range is removed and
        // re-added with the same bounds.
        SpoilerSpan[] spoilerSpans = spannable.getSpans(0, text.length(), SpoilerSpan.class);
        if (spoilerSpans != null && spoilerSpans.length > 0) {
            for (SpoilerSpan spoilerSpan : spoilerSpans) {
                int start = spannable.getSpanStart(spoilerSpan);
                int end = spannable.getSpanEnd(spoilerSpan);

                if (!isRangeOverlapping(start, end, rangeStart, rangeEnd)) {
                    continue;
                }

                spannable.removeSpan(spoilerSpan);

                if (start <= rangeStart && end >= rangeEnd) {
                    setSpoilerSpan(spannable, start, rangeStart);
                    setSpoilerSpan(spannable, rangeEnd, end);
                } else if (start < rangeStart || end > rangeEnd) {
                    if (start <= rangeStart && end <= rangeEnd) {
                        setSpoilerSpan(spannable, start, rangeStart);
                    } else if (start >= rangeStart && end >= rangeEnd) {
                        setSpoilerSpan(spannable, rangeEnd, end);
                    }
                }
            }
        }
    }

    /**
     * True when the two half-open ranges share a position or meet at an end. The clauses, in
     * order, cover: first contains second, second contains first, first starts before and ends
     * inside, first starts inside and ends after. Example: 0..4 against 4..8 is true by the third
     * clause, while 0..2 against 4..8 is false because 2 < 4.
     */
    private static boolean isRangeOverlapping(int start1, int end1, int start2, int end2) {
        return (start1 <= start2 && end1 >= end2) ||
                (start1 >= start2 && end1 <= end2) ||
                (start1 <= start2 && end1 >= start2 && end1 <= end2) ||
                (start1 >= start2 && start1 <= end2 && end1 >= end2);
    }

    /**
     * 比较两个CharSequence是否具有相同的span样式
     *
     * @param text1 要比较的第一个CharSequence
     * @param text2 要比较的第二个CharSequence
     * @return boolean 如果具有相同的span，则返回true；否则返回false。
     */
    public static boolean hasSameSpans(CharSequence text1, CharSequence text2) {
        if (text1 == null || text2 == null) {
            return false;
        }
        // Plain text must match exactly before spans are compared, so equal span offsets in both
        // texts refer to the same characters.
        if (!text1.toString().equals(text2.toString())) {
            return false;
        }

        SpannableStringBuilder spannable1 = new SpannableStringBuilder(text1);
        SpannableStringBuilder spannable2 = new SpannableStringBuilder(text2);
        // With markdown enabled, only text2 goes through MarkdownFormatter, so spans the formatter
        // produces on text2 are weighed against the spans text1 already carries. text1 is taken as
        // it is.
        boolean markdownEnabled = SettingsManager.getInstance().isMarkdownEnabled();

        if (markdownEnabled) {
            spannable2 = MarkdownFormatter.format(spannable2);
        }

        MarkdownStyleSpan[] spans1 = spannable1.getSpans(0, spannable1.length(), MarkdownStyleSpan.class);
        MarkdownStyleSpan[] spans2 = spannable2.getSpans(0, spannable2.length(), MarkdownStyleSpan.class);

        // Count check plus one-way search: each span of text1 needs a span in text2 with the same
        // style and range. Matches are not used up, so two identical spans in text1 can both pair
        // with one span in text2. The equal counts are the only check on duplicates, and the same
        // holds for the three passes below.
        if (spans1.length != spans2.length) {
            return false;
        }

        for (MarkdownStyleSpan span1 : spans1) {
            boolean foundMatch = false;

            for (MarkdownStyleSpan span2 : spans2) {
                if (span1.style == span2.style
                        && spannable1.getSpanStart(span1) == spannable2.getSpanStart(span2)
                        && spannable1.getSpanEnd(span1) == spannable2.getSpanEnd(span2)) {
                    foundMatch = true;
                    break;
                }
            }

            if (!foundMatch) {
                return false;
            }
        }

        // Spoilers are compared by range alone.
        SpoilerSpan[] spoilerSpans1 = spannable1.getSpans(0, spannable1.length(), SpoilerSpan.class);
        SpoilerSpan[] spoilerSpans2 = spannable2.getSpans(0, spannable2.length(), SpoilerSpan.class);

        if (spoilerSpans1.length != spoilerSpans2.length) {
            return false;
        }
        for (SpoilerSpan span1 : spoilerSpans1) {
            boolean foundMatch = false;
            for (SpoilerSpan span2 : spoilerSpans2) {
                if (spannable1.getSpanStart(span1) == spannable2.getSpanStart(span2)
                        && spannable1.getSpanEnd(span1) == spannable2.getSpanEnd(span2)) {
                    foundMatch = true;
                    break;
                }
            }
            if (!foundMatch) {
                return false;
            }
        }

        // Links must match both URL and range.
        LinkClickSpan[] linkClickSpans1 = spannable1.getSpans(0, spannable1.length(), LinkClickSpan.class);
        LinkClickSpan[] linkClickSpans2 = spannable2.getSpans(0, spannable2.length(), LinkClickSpan.class);

        if (linkClickSpans1.length != linkClickSpans2.length) {
            return false;
        }
        for (URLSpan span1 : linkClickSpans1) {
            boolean foundMatch = false;

            for (URLSpan span2 : linkClickSpans2) {
                if (span1.getURL().equals(span2.getURL())
                        && spannable1.getSpanStart(span1) == spannable2.getSpanStart(span2)
                        && spannable1.getSpanEnd(span1) == spannable2.getSpanEnd(span2)) {
                    foundMatch = true;
                    break;
                }
            }

            if (!foundMatch) {
                return false;
            }
        }

        // Custom emojis must match pack id, emoji id and range. Span types other than these four
        // kinds are not compared.
        EmojiSpan[] emojiSpans1 = spannable1.getSpans(0, spannable1.length(), EmojiSpan.class);
        EmojiSpan[] emojiSpans2 = spannable2.getSpans(0, spannable2.length(), EmojiSpan.class);

        if (emojiSpans1.length != emojiSpans2.length) {
            return false;
        }
        for (EmojiSpan span1 : emojiSpans1) {
            boolean foundMatch = false;
            for (EmojiSpan span2 : emojiSpans2) {
                if (span1.getPackId() == span2.getPackId()
                        && span1.getEmojiId() == span2.getEmojiId()
                        && spannable1.getSpanStart(span1) == spannable2.getSpanStart(span2)
                        && spannable1.getSpanEnd(span1) == spannable2.getSpanEnd(span2)) {
                    foundMatch = true;
                    break;
                }
            }
            if (!foundMatch) {
                return false;
            }
        }

        // Reached only when all four span kinds pass both the count check and the match search.
        return true;
    }

    /**
     * True when every character in start..end carries a MarkdownStyleSpan of the given style,
     * whether one span covers it all or several together. A single covering span returns at once.
     * Otherwise covered positions are flagged and checked one by one. Example: bold 0..3 and 3..6
     * with range 1..5 flags positions 0 to 5, so 1 to 4 are all covered and the result is true. An
     * empty range returns true, since the check loop runs zero times.
     */
    public static boolean hasFormattingInRange(Spannable spannable, int style, int start, int end) {
        MarkdownStyleSpan[] styleSpans = spannable.getSpans(start, end, MarkdownStyleSpan.class);

        // The flag array has one entry per character of the whole text, so start and end must lie
        // within 0..length. It is local and starts at all zeros each call.
        int[] boldA = new int[spannable.length()];

        for (MarkdownStyleSpan span : styleSpans) {
            if (span.style == style) {
                int spanStart = spannable.getSpanStart(span);
                int spanEnd = spannable.getSpanEnd(span);

                if (spanStart <= start && spanEnd >= end) {
                    return true;
                }

                // Flags spanStart through spanEnd - 1, matching the half-open span range.
                for (int i = spanStart; i < spanEnd; i++) {
                    boldA[i] = 1;
                }
            }
        }

        for (int i = start; i < end; i++) {
            if (boldA[i] < 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same coverage test as hasFormattingInRange, but for SpoilerSpans with no style filter.
     * Spoilers 2..5 and 5..9 together cover range 3..8, so the result is true; a gap at any
     * position returns false.
     */
    public static boolean hasSpoilerInRange(Spannable spannable, int start, int end) {
        SpoilerSpan[] spoilerSpans = spannable.getSpans(start, end, SpoilerSpan.class);
        int[] spoiler = new int[spannable.length()];

        for (SpoilerSpan span : spoilerSpans) {
            int spanStart = spannable.getSpanStart(span);
            int spanEnd = spannable.getSpanEnd(span);

            if (spanStart <= start && spanEnd >= end) {
                return true;
            }

            for (int i = spanStart; i < spanEnd; i++) {
                spoiler[i] = 1;
            }
        }

        for (int i = start; i < end; i++) {
            if (spoiler[i] < 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Marks start..end with a BotHelper.BotCommandSpan built from counterpartId. A non-Spannable
     * text is wrapped into a new SpannableString, so the caller must use the returned value. Null,
     * empty text or start >= end returns text unchanged.
     */
    public static CharSequence setBotCommandSpan(CharSequence text, int start, int end, int counterpartId) {
        if (text == null || text.length() == 0 || start >= end) {
            return text;
        }
        if (!(text instanceof Spannable)) {
            text = SpannableString.valueOf(text);
        }

        ((Spannable) text).setSpan(new BotHelper.BotCommandSpan(counterpartId), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    /**
     * Puts an EmojiSpan on start..end using the entity's pack and emoji ids, the current user id,
     * and the covered characters as its symbol text. Returns the spannable actually edited, which
     * is a new object when text was not Spannable.
     */
    public static CharSequence setCustomEmojiSpan(CharSequence text, int start, int end, ImContentData.InnerTextEntity textEntity) {
        if (text == null || text.length() == 0 || start >= end) {
            return text;
        }

        Spannable spannable;
        if (!(text instanceof Spannable)) {
            spannable = SpannableString.valueOf(text);
        } else {
            spannable = (Spannable) text;
        }

        String emojiText = text.subSequence(start, end).toString();
        // A fixed fallback symbol stands in when the covered text is empty.
        if (TextUtils.isEmpty(emojiText)) {
            emojiText = "\ud83d\ude00";
        }
        spannable.setSpan(new EmojiSpan((int) CurrentUser.getUserId(), textEntity.custom_emoji_pack_id, textEntity.custom_emoji_id, emojiText, null), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Adds a bold MarkdownStyleSpan, code 1, on start..end without merging it with existing bold
     * spans, so overlapping calls leave several spans. Null, empty text or start >= end return
     * text unchanged, which lets the range-splitting callers pass empty leftovers with no effect.
     * A non-Spannable input is wrapped, so callers must use the return value.
     */
    public static CharSequence setBoldSpan(CharSequence text, int start, int end) {
        if (text == null || text.length() == 0 || start >= end) {
            return text;
        }
        if (!(text instanceof Spannable)) {
            text = SpannableString.valueOf(text);
        }

        ((Spannable) text).setSpan(new MarkdownStyleSpan(1), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    /**
     * Italic counterpart of setBoldSpan with code 2; the same guard and return rules apply.
     */
    public static CharSequence setItalicSpan(CharSequence text, int start, int end) {
        if (text == null || text.length() == 0 || start >= end) {
            return text;
        }
        if (!(text instanceof Spannable)) {
            text = SpannableString.valueOf(text);
        }

        ((Spannable) text).setSpan(new MarkdownStyleSpan(2), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    /**
     * Monospace counterpart of setBoldSpan with code 4; the same guard and return rules apply.
     */
    public static CharSequence setMonospaceSpan(CharSequence text, int start, int end) {
        if (text == null || text.length() == 0 || start >= end) {
            return text;
        }
        if (!(text instanceof Spannable)) {
            text = SpannableString.valueOf(text);
        }

        ((Spannable) text).setSpan(new MarkdownStyleSpan(4), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    /**
     * Adds a new SpoilerSpan on start..end. Overlapping spoilers are not merged, and the guard and
     * return rules match setBoldSpan.
     */
    public static CharSequence setSpoilerSpan(CharSequence text, int start, int end) {
        if (text == null || text.length() == 0 || start >= end) {
            return text;
        }
        if (!(text instanceof Spannable)) {
            text = SpannableString.valueOf(text);
        }

        ((Spannable) text).setSpan(new SpoilerSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    /**
     * Strikethrough counterpart of setBoldSpan with code 3; the same guard and return rules apply.
     */
    public static CharSequence setStrikethroughSpan(CharSequence text, int start, int end) {
        if (text == null || text.length() == 0 || start >= end) {
            return text;
        }
        if (!(text instanceof Spannable)) {
            text = SpannableString.valueOf(text);
        }

        ((Spannable) text).setSpan(new MarkdownStyleSpan(3), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    /**
     * Adds a LinkClickSpan for url on start..end after cutting each existing link that overlaps
     * it. Example: link A on 0..10, then setLinkSpan with B on 3..6, leaves A on 0..3, B on 3..6
     * and A on 6..10. Leftover pieces are rebuilt with this call's counterpartId. The guard and
     * return rules match setBoldSpan.
     */
    public static CharSequence setLinkSpan(CharSequence text, String url, int start, int end, long counterpartId) {
        if (text == null || text.length() == 0 || start >= end) {
            return text;
        }
        if (!(text instanceof Spannable)) {
            text = SpannableString.valueOf(text);
        }

        Spannable spannable = (Spannable) text;

        // split existing links around the new one
        LinkClickSpan[] linkClickSpans = spannable.getSpans(start, end, LinkClickSpan.class);
        if (linkClickSpans != null && linkClickSpans.length > 0) {
            for (URLSpan linkClickSpan : linkClickSpans) {
                int spanStart = spannable.getSpanStart(linkClickSpan);
                int spanEnd = spannable.getSpanEnd(linkClickSpan);
                String spanUrl = linkClickSpan.getURL();
                // Spans with a negative or empty range are skipped here, so they stay on the text
                // unchanged.
                if (spanEnd <= 0 || spanStart < 0 || spanStart >= spanEnd) {
                    continue;
                }

                // Only the parts of the old link outside start..end are rebuilt; the part inside
                // goes to the new link.
                if (start > spanStart) {
                    spannable.setSpan(new LinkClickSpan(counterpartId, spanUrl, true), spanStart, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (spanEnd > end) {
                    spannable.setSpan(new LinkClickSpan(counterpartId, spanUrl, true), end, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The old span is removed after its outside pieces are added; its bounds and URL
                // were read beforehand.
                spannable.removeSpan(linkClickSpan);
            }
        }
        spannable.setSpan(new LinkClickSpan(counterpartId, url, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    /**
     * Underline counterpart of setBoldSpan with code 5; the same guard and return rules apply.
     */
    public static CharSequence setUnderlineSpan(CharSequence text, int start, int end) {
        if (text == null || text.length() == 0 || start >= end) {
            return text;
        }
        if (!(text instanceof Spannable)) {
            text = SpannableString.valueOf(text);
        }

        ((Spannable) text).setSpan(new MarkdownStyleSpan(5), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    /**
     * Adds a SearchSpan on start..end. The span is built from the string of the full text, not
     * just the covered part. Returns the edited spannable, which is a new object when text was not
     * Spannable.
     */
    public static CharSequence setTextBackedSpan(CharSequence text, int start, int end) {
        if (text == null || text.length() == 0 || start >= end) {
            return text;
        }
        Spannable spannable = (text instanceof Spannable) ? (Spannable) text : SpannableString.valueOf(text);

        spannable.setSpan(new SearchSpan(text.toString()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    /**
     * Restores spoiler and custom emoji entities onto spannable in place and returns the same
     * object. Entities of any other type are skipped, and an entity that falls outside the text is
     * skipped without notice. Example: offset 2 with length 3 on a 10-character text gives a span
     * on 2..5.
     */
    public static CharSequence applyEntities(Spannable spannable, @NonNull List<ImContentData.InnerTextEntity> entities) {
        for (ImContentData.InnerTextEntity entity : entities) {
            if (entity.type == TextEntity.Type.SPOILER) {
                int start = entity.offset;
                int end = entity.offset + entity.length;
                // end >= start also rejects an offset plus length that overflowed int into a
                // negative number.
                if (start >= 0 && entity.length >= 0 && end >= start && end <= spannable.length()) {
                    SpoilerSpan spoilerSpan = new SpoilerSpan();
                    spannable.setSpan(spoilerSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else if (entity.type == TextEntity.Type.CUSTOM_EMOJI) {
                int start = entity.offset;
                int end = entity.offset + entity.length;
                if (start >= 0 && end <= spannable.length() && entity.length >= 0) {
                    // The covered characters become the emoji's symbol text, as in
                    // setCustomEmojiSpan, with the same fallback when they are empty.
                    String symbol = spannable.subSequence(start, end).toString();
                    if (TextUtils.isEmpty(symbol)) {
                        symbol = "\ud83d\ude00";
                    }
                    // The current user id is cast to int for the EmojiSpan, the same as in
                    // setCustomEmojiSpan.
                    EmojiSpan span = new EmojiSpan((int) CurrentUser.getUserId(), entity.custom_emoji_pack_id, entity.custom_emoji_id, symbol, null);
                    spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }
}
