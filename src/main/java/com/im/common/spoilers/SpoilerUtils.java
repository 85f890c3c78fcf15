/*
 * Turns the formatting entities attached to chat messages (spoilers, custom emoji and bold,
 * italic, monospace, strikethrough and underline) into offset-based style records and Android
 * spans, and hides spoiler text in plain strings. Entities are read from a message's own content
 * bean, its caption, or the pinned message inside a system message. parseEntityStyles sorts them
 * into the three lists of a MessageStyle, shifting each offset by a base position. buildStyledText
 * then lays spans over the displayed text. maskSpoilers swaps spoiler ranges for mask characters,
 * and getSpoilerDuration derives a time in milliseconds from how much text SpoilerSpans cover.
 */
package com.im.common.spoilers;

import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownSpanUtils;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageStyle;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.model.message.SystemMsgContent;

import im.content.TextEntity;

import java.util.ArrayList;
import java.util.List;

public class SpoilerUtils {

    /**
     * The four characters are tiled over each hidden range, so masked output is exactly as long as
     * the text it replaces and later offsets in the string stay valid.
     */
    private static final String SPOILER_MASK = "\u280c\u2862\u2891\u2828";

    /**
     * Appends exactly end - start characters: whole copies of the mask, then a prefix of it for
     * the remainder. For example, a 10-character range gives repeat 2 and remain 2, so the mask
     * appears twice followed by its first two characters. A negative count appends nothing.
     */
    private static void appendSpoilerMask(StringBuilder builder, int start, int end) {
        int count = end - start;
        int repeat = count / SPOILER_MASK.length();
        int remain = count % SPOILER_MASK.length();
        for (int i = 0; i < repeat; i++) {
            builder.append(SPOILER_MASK);
        }
        if (remain > 0) {
            builder.append(SPOILER_MASK.substring(0, remain));
        }
    }

    /**
     * Starts at 3000 and adds one second per whole five characters covered. Spans covering 7 and 6
     * characters give total 13, 13 / 5 = 2, so 5000. Each span is measured on its own, so
     * overlapping spans count their shared characters more than once. Any exception is logged and
     * the base 3000 is returned.
     */
    public static long getSpoilerDuration(SpannableString content) {
        try {
            long time = 3000;
            if (content == null || content.length() <= 0) return time;
            SpoilerSpan[] spoilerSpans = content.getSpans(0, content.length(), SpoilerSpan.class);
            if (spoilerSpans!=null && spoilerSpans.length > 0) {
                int total = 0;
                for (SpoilerSpan spoilerSpan : spoilerSpans) {
                    total += content.getSpanEnd(spoilerSpan) - content.getSpanStart(spoilerSpan);
                }
                // The integer division happens before the multiply, so a total under five adds
                // nothing.
                time += (total / 5) * 1000L;
            }
            return time;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return 3000;
    }
    //拿到这条消息中的的所有自定义表情的offset并返回
    public static List<ImContentData.InnerTextEntity> getCustomEmojiEntities(DefaultImplMessage message) {
        // Text messages keep entities on the content bean itself, while other types read them from
        // its caption bean. The result is null when the message, bean or entity list is null;
        // otherwise it is a new list, possibly empty.
        List<ImContentData.InnerTextEntity> innerTextEntityList = null;
        if (message != null) {
            ImContentData.DataBean.MessagesBean localMsgContentBean = message.getLocalMsgContentBean();
            if (localMsgContentBean != null) {
                if (message.getMsgTypeEnum() == MsgTypeEnum.text) {
                    innerTextEntityList = localMsgContentBean.getInnerTextEntityList();
                } else {
                    innerTextEntityList = localMsgContentBean.getCaptionBean().getInnerTextEntityList();
                }
            }
            if (innerTextEntityList != null) {
                List<ImContentData.InnerTextEntity> result = new ArrayList<>();
                for (ImContentData.InnerTextEntity entity : innerTextEntityList) {
                    if (entity.type == TextEntity.Type.CUSTOM_EMOJI) {
                        result.add(entity);
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * total is added to every caption entity offset, so captions drawn after other text keep their
     * ranges aligned. A message without a caption yields the default style.
     */
    public static MessageStyle getCaptionStyleInfo(int total, DefaultImplMessage message) {
        if(message.getCaptionBean() == null) {
            return MessageStyle.getDefault();
        } else {
            List<ImContentData.InnerTextEntity> innerTextEntityList = message.getCaptionBean().getInnerTextEntityList();
            return parseEntityStyles(total, innerTextEntityList);
        }
    }

    /**
     * Each offset is shifted by total, while the length is kept. With total 6, a spoiler at offset
     * 2 with length 3 becomes Spoiler(8, 3). A null or empty list gives a new MessageStyle with
     * three empty lists, not getDefault(). Null items, null types and other entity types are
     * skipped. Text styles store the type's numeric value so buildStyledText can match it later.
     */
    public static MessageStyle parseEntityStyles(int total, List<ImContentData.InnerTextEntity> innerTextEntityList) {
        List<Conversation.Spoiler> spoilerList = new ArrayList<>();
        List<Conversation.CustomEmoji> customEmojiList = new ArrayList<>();
        List<Conversation.TextStyle> textStyleList = new ArrayList<>();
        if (innerTextEntityList == null || innerTextEntityList.size() == 0) {
            return new MessageStyle(spoilerList, customEmojiList, textStyleList);
        }
        for (ImContentData.InnerTextEntity item : innerTextEntityList) {
            if (item != null && item.type != null) {
                if (item.type == TextEntity.Type.SPOILER)
                    spoilerList.add(new Conversation.Spoiler(item.offset + total, item.length));

                if (item.type == TextEntity.Type.CUSTOM_EMOJI) {
                    customEmojiList.add(new Conversation.CustomEmoji(item.offset + total, item.length, item.custom_emoji_pack_id, item.custom_emoji_id));
                }
                if (item.type == TextEntity.Type.BOLD || item.type == TextEntity.Type.ITALIC || item.type == TextEntity.Type.MONOSPACE
                        || item.type == TextEntity.Type.STRIKETHROUGH || item.type == TextEntity.Type.UNDERLINE) {
                    textStyleList.add(new Conversation.TextStyle(item.type.getNumber(), item.offset + total, item.length));
                }
            }

        }

        return new MessageStyle(spoilerList, customEmojiList, textStyleList);
    }


    /**
     * Walks the spoilers in list order. It copies the text between ranges and masks each range,
     * and countOffset marks where the last masked range ended. For "hello world" with spoiler (6,
     * 5), the result is "hello " followed by five mask characters. Any exception returns content
     * unchanged.
     */
    public static String maskSpoilers(List<Conversation.Spoiler> spoilerList, String content) {
        try {
            if (spoilerList == null || spoilerList.size() == 0 || TextUtils.isEmpty(content)) {
                return content;
            }
            StringBuilder stringBuilder = new StringBuilder();
            int countOffset = 0;
            for (Conversation.Spoiler spoiler : spoilerList) {
                int startIndex = spoiler.getOffset();
                int endIndex = spoiler.getOffset() + spoiler.getLength();
                // Ranges with a negative start, an end before the start, or an end past the text
                // are dropped, and masking continues with the next spoiler.
                if (startIndex < 0 || endIndex < startIndex) continue;
                if (endIndex > content.length()) continue;
                // A range that starts before the previous one ended is skipped. Because of this,
                // overlapping or out-of-order spoilers are left unmasked, and the list must be
                // sorted by offset for all of them to be hidden.
                if (countOffset > startIndex) continue;
                if (spoiler.getLength() < 0) continue;
                stringBuilder.append(content.substring(countOffset, startIndex));
                appendSpoilerMask(stringBuilder, startIndex, endIndex);
                countOffset = endIndex;
            }
            // Copies whatever follows the last masked range. When the final spoiler reaches the
            // end of the string, nothing is appended here.
            if (countOffset < content.length()) {
                stringBuilder.append(content.substring(countOffset));
            }
            return stringBuilder.toString();
        } catch (Exception ex) {
            return content;
        }
    }

    /**
     * Only pinned image, video or file messages get caption styles. Every other type, a missing
     * caption or a missing caption bean yields the default style.
     */
    public static MessageStyle getPinRelatedCaptionStyleInfo(SystemMsgContent systemMsgContent, String originalContent) {
        if (systemMsgContent == null) return MessageStyle.getDefault();
        systemMsgContent.getCaptionBean();
        if (systemMsgContent.getCaption() == null) return MessageStyle.getDefault();
        if (systemMsgContent.getPinRelatedMsgType() == MsgTypeEnum.image ||
                systemMsgContent.getPinRelatedMsgType() == MsgTypeEnum.video ||
                systemMsgContent.getPinRelatedMsgType() == MsgTypeEnum.file) {
            ImContentData.CaptionBean captionBean1 = systemMsgContent.getCaptionBean();
            if (captionBean1 == null) return MessageStyle.getDefault();
            List<ImContentData.InnerTextEntity> innerTextEntityList = captionBean1.getInnerTextEntityList();
            // The base offset places the caption at the tail of originalContent, after one extra
            // character. With a 20-character originalContent and an 8-character caption, the base
            // is 20 - 8 - 1 = 11.
            return parseEntityStyles(originalContent.length() - systemMsgContent.getCaption().length() - 1, innerTextEntityList);
        } else
            return MessageStyle.getDefault();
    }

    /**
     * Works like the caption variant, but reads entities from the pinned message's content bean.
     * Its base is originalContent.length() - showText.length() - 1, so a 15-character original
     * with 9-character show text starts entities at 5.
     */
    public static MessageStyle getPinRelatedTextStyleInfo(SystemMsgContent systemMsgContent, String originalContent) {
        if (systemMsgContent == null) return MessageStyle.getDefault();
        ImContentData.DataBean.MessagesBean pinRelatedMsgContentBean = systemMsgContent.getPinRelatedMsgContentBean();
        if (pinRelatedMsgContentBean == null) return MessageStyle.getDefault();
        List<ImContentData.InnerTextEntity> innerTextEntityList = pinRelatedMsgContentBean.getInnerTextEntityList();
        return parseEntityStyles(originalContent.length() - systemMsgContent.getPinRelatedMsgShowText().length() - 1, innerTextEntityList);
    }

    /**
     * Same lookup as getCustomEmojiEntities, but it keeps only SPOILER entities. It returns null
     * when the message, bean or list is null.
     */
    public static List<ImContentData.InnerTextEntity> getSpoilerEntities(DefaultImplMessage message) {
        List<ImContentData.InnerTextEntity> innerTextEntityList = null;
        if (message != null) {
            ImContentData.DataBean.MessagesBean localMsgContentBean = message.getLocalMsgContentBean();
            if (localMsgContentBean != null) {
                if (message.getMsgTypeEnum() == MsgTypeEnum.text) {
                    innerTextEntityList = localMsgContentBean.getInnerTextEntityList();
                } else {
                    innerTextEntityList = localMsgContentBean.getCaptionBean().getInnerTextEntityList();
                }
            }
            if (innerTextEntityList != null) {
                List<ImContentData.InnerTextEntity> result = new ArrayList<>();
                for (ImContentData.InnerTextEntity entity : innerTextEntityList) {
                    if (entity.type == TextEntity.Type.SPOILER) {
                        result.add(entity);
                    }
                }
                return result;
            }
        }
        return null;
    }

    /**
     * Offsets are used as given, with no base shift. The source is returned untouched when there
     * is nothing to apply. Otherwise a new builder is returned even if every range was rejected.
     * Ranges with a negative start, a negative length or an end past the text get no span.
     */
    public static CharSequence applySpoilerSpans(List<ImContentData.InnerTextEntity> innerTextEntityList, CharSequence sourceText) {
        if (innerTextEntityList == null || innerTextEntityList.size() == 0 || TextUtils.isEmpty(sourceText))
            return sourceText;
        SpannableStringBuilder builder = new SpannableStringBuilder(sourceText);
        for (ImContentData.InnerTextEntity item : innerTextEntityList) {
            if (item == null || item.type == null) continue;
            if (item.type == TextEntity.Type.SPOILER) {
                int start = item.offset;
                int end = item.offset + item.length;
                if (start < 0 || end > sourceText.length()) continue;
                if (item.length < 0) continue;
                SpoilerSpan spoilerSpan = new SpoilerSpan();
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range outside the
                // spoiler span.
                builder.setSpan(spoilerSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Applies spoilers first, then custom emoji, then text styles, all against raw's length. Empty
     * raw gives an empty builder, and an empty style gives an unstyled copy. If any setSpan or
     * helper call throws, the error is logged and a plain copy of raw is returned, so none of the
     * styles survive.
     */
    public static SpannableStringBuilder buildStyledText(MessageStyle messageStyle, CharSequence raw, Paint.FontMetricsInt metricsInt) {
        if (TextUtils.isEmpty(raw))
            return new SpannableStringBuilder();
        if (messageStyle.isEmpty())
            return new SpannableStringBuilder(raw);
        try {
            SpannableStringBuilder builder = new SpannableStringBuilder(raw);
            for (Conversation.Spoiler spoiler : messageStyle.getSpoilerList()) {
                int startIndex = spoiler.getOffset();
                int endIndex = spoiler.getOffset() + spoiler.getLength();
                // Spoiler and emoji ranges are clamped to the text on both sides. A range whose
                // start still exceeds its end makes setSpan throw, which reaches the catch below.
                startIndex = startIndex < 0 ? 0 : startIndex;
                endIndex = endIndex > raw.length() ? raw.length() : endIndex;
                SpoilerSpan spoilerSpan = new SpoilerSpan();
                builder.setSpan(spoilerSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (Conversation.CustomEmoji emoji : messageStyle.getEmojiList()) {
                int startIndex = emoji.getOffset();
                int endIndex = emoji.getOffset() + emoji.getLength();
                startIndex = startIndex < 0 ? 0 : startIndex;
                endIndex = endIndex > raw.length() ? raw.length() : endIndex;
                // Each emoji span gets the current user id (narrowed to int), the pack and emoji
                // ids, the exact characters it covers and the font metrics passed in.
                EmojiSpan emojiSpan = new EmojiSpan((int) CurrentUser.getUserId(),
                        emoji.getPackId(), emoji.getEmojiId(), raw.subSequence(startIndex, endIndex).toString(), metricsInt);
                builder.setSpan(emojiSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            for (Conversation.TextStyle textStyle : messageStyle.getStyleList()) {
                int startIndex = textStyle.getOffset();
                int endIndex = textStyle.getOffset() + textStyle.getLength();
                // Text styles clamp only the end, so their start offset is passed to the markdown
                // helpers exactly as stored.
                endIndex = endIndex > raw.length() ? raw.length() : endIndex;
                if (textStyle.getType() == TextEntity.Type.BOLD.getNumber())
                    MarkdownSpanUtils.setBoldSpan(builder, startIndex, endIndex);
                if (textStyle.getType() == TextEntity.Type.ITALIC.getNumber())
                    MarkdownSpanUtils.setItalicSpan(builder, startIndex, endIndex);
                if (textStyle.getType() == TextEntity.Type.MONOSPACE.getNumber())
                    MarkdownSpanUtils.setMonospaceSpan(builder, startIndex, endIndex);
                if (textStyle.getType() == TextEntity.Type.STRIKETHROUGH.getNumber())
                    MarkdownSpanUtils.setStrikethroughSpan(builder, startIndex, endIndex);
                if (textStyle.getType() == TextEntity.Type.UNDERLINE.getNumber())
                    MarkdownSpanUtils.setUnderlineSpan(builder, startIndex, endIndex);
            }
            return builder;
        } catch (Exception ex) {
            LogUtils.logException(ex);
            return new SpannableStringBuilder(raw);
        }
    }

    /**
     * Uses base 0 because these entities index the message's own text directly. A missing content
     * bean yields the default style.
     */
    public static MessageStyle getLocalTextStyleInfo(DefaultImplMessage message) {
        ImContentData.DataBean.MessagesBean localMsgContentBean = message.getLocalMsgContentBean();
        if (localMsgContentBean == null) {
            return MessageStyle.getDefault();
        } else {
            List<ImContentData.InnerTextEntity> innerTextEntityList = localMsgContentBean.getInnerTextEntityList();
            return parseEntityStyles(0, innerTextEntityList);
        }
    }
}
