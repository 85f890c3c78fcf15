/*
 * Builds display text for messages in pin and preview views, and starts a pin request.
 * buildPinText and buildMsgPreview pick the text source by message type, then layer spoiler spans
 * and custom-emoji spans over it. applyCustomEmoji is the shared step that places the EmojiSpans.
 * buildPreviewText puts bracketed notices ahead of buildMsgPreview for NSFW-blocked conversations
 * and unread receipt messages. pinMessage sends the request through MsgManager and turns failure
 * codes into a dialog or a toast.
 */
package com.im.chat.message.pinMsg;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.MsgTypeTexts;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationManager;
import com.im.common.spoilers.SpoilerUtils;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.user.uinfo.UserAccountManager2;

import im.content.TextEntity;

import java.util.List;

public class PinMsgUtils2 {

    /**
     * Returns null for a null message or empty content. Text messages use their shown text, and
     * others use their caption. Keyword highlighting comes first, then spoiler spans, then custom
     * emoji, each span step running only when its entity list is non-empty. The emoji step uses
     * the current user's id, not a parameter.
     */
    public static CharSequence buildPinText(DefaultImplMessage message, String keyword, Paint.FontMetricsInt fmi) {
        if (message == null) {
            return null;
        }
        String content;
        if (message.getMsgTypeEnum() == MsgTypeEnum.text) {
            content = message.getRealShowText();
        } else {
            if (message.getCaptionBean() != null) {
                content = message.getCaptionBean().getContent();
            } else {
                content = "";
            }
        }
        if (!TextUtils.isEmpty(content)) {
            CharSequence showText = PinMsgUtils.highlightKeyword(keyword, content);
            List<ImContentData.InnerTextEntity> spoilerEntities = SpoilerUtils.getSpoilerEntities(message);

            List<ImContentData.InnerTextEntity> customEntities = SpoilerUtils.getCustomEmojiEntities(message);
            if (spoilerEntities != null && spoilerEntities.size() > 0) {
                showText = SpoilerUtils.applySpoilerSpans(spoilerEntities, showText);
            }
            if (customEntities != null && customEntities.size() > 0) {
                showText = applyCustomEmoji(CurrentUser.getUserId(), fmi, customEntities, showText);
            }
            return showText;
        }
        return null;
    }


    /**
     * Copies the text into a SpannableStringBuilder, so spans already on it are kept. Each
     * CUSTOM_EMOJI range [offset, offset + length) gets an EmojiSpan built from the covered text.
     * Null entities, other types and out-of-range entries are skipped: offset 4 with length 2 on a
     * 5-character text gives end 6, past 5. Empty lists or empty text come back unchanged.
     */
    public static CharSequence applyCustomEmoji(long userId, Paint.FontMetricsInt fmi, List<ImContentData.InnerTextEntity> customEmoji, CharSequence showText) {
        if (customEmoji == null || customEmoji.size() == 0 || TextUtils.isEmpty(showText)) {
            return showText;
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder(showText);
        for (ImContentData.InnerTextEntity emoji : customEmoji) {
            if (emoji == null || emoji.type == null) {
                continue;
            }
            if (emoji.type == TextEntity.Type.CUSTOM_EMOJI) {
                int offset = emoji.offset;
                int end = emoji.offset + emoji.length;
                if (offset >= 0 && end <= showText.length() && emoji.length >= 0) {
                    EmojiSpan emojiSpan = new EmojiSpan((int) userId, emoji.custom_emoji_pack_id, emoji.custom_emoji_id, ssb.subSequence(offset, end).toString(), fmi);
                    ssb.setSpan(emojiSpan, offset, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return ssb;
    }

    /**
     * The NSFW check runs first, so a blocked conversation shows its notice even for an unread
     * receipt message. A null message gives an empty string, and a null conversation skips the
     * NSFW check.
     */
    public static CharSequence buildPreviewText(long userId, Paint.FontMetricsInt fmi, Conversation conversation, DefaultImplMessage message) {
        CharSequence text = "";
        if (message == null) {
            return text;
        }
        if (conversation != null && ConversationManager.isNsfwBlocked(conversation)) {
            return "[" + ApplicationUtil.getResString(R.string.pornographic_materials) + "]";
        } else if (message.isReceiptUnread()) {
            return "[" + ApplicationUtil.getResString(R.string.receipt_message) + "]";
        } else {
            text = buildMsgPreview(userId, fmi, message);
            return text;
        }
    }

    /**
     * Returns null for a null message. Text messages get spans only when the local content bean
     * has an entity list. Image and video put the type label before the spanned caption. Poll,
     * lottery and combined are delegated to ImMessageUtils, and other types show only the label.
     */
    public static CharSequence buildMsgPreview(long userId, Paint.FontMetricsInt fmi, DefaultImplMessage message) {
        if (message != null) {
            String previewText = null;
            MsgTypeEnum messageType = message.getMsgTypeEnum();
            switch (messageType) {
                case text:
                    CharSequence showText = message.getRealShowText();//获取真实文本
                    if (message.getLocalMsgContentBean() != null && message.getLocalMsgContentBean().getInnerTextEntityList() != null) {
                        showText = SpoilerUtils.applySpoilerSpans(message.getLocalMsgContentBean().getInnerTextEntityList(), message.getRealShowText());
                        return applyCustomEmoji(userId, fmi, message.getLocalMsgContentBean().getInnerTextEntityList(), showText);
                    }
                    return showText;
                case image:
                case video:

                    if (message.hasCaption() && message.getCaptionBean() != null) {
                        // Spoiler entities come from the caption bean, but emoji entities come
                        // from the local content bean's caption, so that bean has to be present
                        // too.
                        CharSequence showText2 = SpoilerUtils.applySpoilerSpans(message.getCaptionBean().getInnerTextEntityList(), message.getCaptionBean().getContent());
                        showText2 = applyCustomEmoji(userId, fmi, message.getLocalMsgContentBean().getCaptionBean().getInnerTextEntityList(), showText2);
                        SpannableStringBuilder prev = new SpannableStringBuilder(MsgTypeTexts.getTypeText(messageType));
                        return prev.append(showText2);
                    } else {
                        return MsgTypeTexts.getTypeText(messageType);
                    }
                case file:
                    String callType = message.isMusicFile() ? ApplicationUtil.getResources2().getString(R.string.str_music) : MsgTypeTexts.getTypeText(messageType);
                    // The label is the music string for music files and the type text otherwise,
                    // followed by the attachment's display name. With no caption content, this
                    // plain string is returned through the break below.
                    previewText = callType + ((FileAttachment) message.getAttachment()).getDisplayName();
                    if (message.getCaptionBean() != null && !TextUtils.isEmpty(message.getCaptionBean().getContent())) {
                        CharSequence captionSequence = SpoilerUtils.applySpoilerSpans(message.getCaptionBean().getInnerTextEntityList(), message.getCaptionBean().getContent());
                        captionSequence = applyCustomEmoji(userId, fmi, message.getLocalMsgContentBean().getCaptionBean().getInnerTextEntityList(), captionSequence);
                        captionSequence = new SpannableStringBuilder(previewText).append(captionSequence);
                        return captionSequence;
                    }
                    break;
                case businessCard:
                    String cardText = message.getCaptionBean().getContent();
                    if (TextUtils.isEmpty(cardText)) {
                        return MsgTypeTexts.getTypeText(messageType);
                    }
                    // String concatenation gives plain text, so the card preview carries no spans.
                    CharSequence prev = MsgTypeTexts.getTypeText(messageType) + cardText;
                    return prev;
                case poll:
                    return ImMessageUtils.getPreviewTextWithCaption(message, false);
                case lottery:
                    return ImMessageUtils.getPreviewTextWithCaption(message, false);
                case combined:
                    return ImMessageUtils.getPreviewTextWithCaption(message, false);
                default:
                    return MsgTypeTexts.getTypeText(messageType);
            }
            return previewText;
        }
        return null;
    }

    /**
     * Shows the loading dialog, then sends the request with the pinned flag for the current user.
     * On failure, code 1 opens PinMoreDialog, 0 shows the pin_request toast and any other code
     * shows the fail toast. Both callbacks dismiss the loading dialog.
     */
    public static void pinMessage(Context context, final DefaultImplMessage message, final boolean pinned) {
        PopTipUtils.showDefaultLoadingDialog();
        MsgManager.getInstance(UserAccountManager2.getInstance().getUserId4()).uploadWithCallback(message, pinned, false, new MsgManager.SendCallback() {
            public void onFailed(int pinType) {
                if (pinType == 1) {
                    new PinMoreDialog().showMorePinDialog(context, message, pinned).show();
                } else if (pinType == 0) {
                    PopTipUtils.showShortToastRes(R.string.pin_request);
                } else {
                    PopTipUtils.showShortToastRes(R.string.fail);
                }
                PopTipUtils.dismissCurrentDialog();
            }

            public void onSuccess() {
                PopTipUtils.dismissCurrentDialog();
            }
        });
    }
}
