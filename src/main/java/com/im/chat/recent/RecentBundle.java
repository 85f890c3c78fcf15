/*
 * Turns one main message and its grouped messages into the preview shown for a recent
 * conversation: deletion state, a thumbnail list and a summary line. The constructor fills its
 * final fields in a fixed order, and later steps read the earlier ones. getDisplayText resets the
 * conversation's spoiler and custom emoji state and then picks deleted text, a media summary or
 * the conversation's default text. The comparison methods let a caller decide whether a newer
 * message or changed thumbnails call for rebuilding the bundle.
 */
package com.im.chat.recent;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.spoilers.SpoilerUtils;
import com.im.common.string.StringUtils2;
import com.im.user.uinfo.UserAccountManager2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RecentBundle {

    /**
     * The message whose type, caption, conversation and visibility rules decide the summary and
     * single-item thumbnail.
     */
    private final DefaultImplMessage mainMessage;
    /**
     * Every message in the bundle; with one entry the main message is used instead.
     */
    private final List<DefaultImplMessage> messages;
    private final boolean allDeleted;
    private final List<Conversation.Thumbnail> thumbnails;
    private final Conversation conversation;

    /**
     * allDeleted must be set before initThumbnails runs, because thumbnailBytes and
     * hasVisibleThumbnail read it. isThumbnailVisible fetches its own conversation because the
     * conversation field is only assigned on the last line.
     */
    public RecentBundle(DefaultImplMessage m, List<DefaultImplMessage> messages) {
        mainMessage = m;
        this.messages = messages;
        allDeleted = isAllDeleted();
        thumbnails = initThumbnails();
        conversation = ConversationRouter.getInstance(m.userId).getConversation(m.getDialogId(), false);
    }

    /**
     * When the whole bundle is deleted this yields null bytes, so thumbnails keep their metadata
     * but lose their image.
     */
    private byte[] thumbnailBytes(DefaultImplMessage msg) {
        return msg != null && !allDeleted ? msg.getThumbNail() : null;
    }

    /**
     * Bundle members always get a thumbnail; a single message gets one only when the main message
     * is a video, image or file. The one visibility flag from the main message is applied to every
     * item.
     */
    private Conversation.Thumbnail buildThumbnail(
            DefaultImplMessage msg, boolean visible, boolean isBundleMessage) {
        if (msg != null && (isBundleMessage || isMediaMessage(mainMessage))) {
            if (msg.getThumbNail() == null) {
                LogUtils.debug("BundleMessage", "bitmap byte is null:" + msg.getMsgServerId());
            }
            return new Conversation.Thumbnail(msg.getBundleId(), thumbnailBytes(msg),
                    msg.getMsgTypeEnum().getValue(), visible, msg.isSpoiler());
        }
        return null;
    }

    /**
     * With more than one message the text is a formatted item count, e.g. 3 messages give the
     * count_item string for 3. With a single video or image, a non-empty formatted caption wins
     * and its style is applied to the conversation; otherwise a type label is used.
     */
    private String buildSummaryText() {
        String text;
        int size = messages.size();
        if (size > 1) {
            text = ApplicationUtil.getResStringFormatted(R.string.count_item, size);
        } else {
            if (mainMessage.getMsgTypeEnum().getValue() == MsgTypeEnum.video.getValue() ||
                    mainMessage.getMsgTypeEnum().getValue() == MsgTypeEnum.image.getValue()) {
                // Stays empty when there is no caption bean, so the type label branches take over.
                String caption = "";
                if (mainMessage.getCaptionBean() != null) {
                    caption = StringUtils2.formatText(mainMessage.getCaptionBean().getContent());
                }
                if (!TextUtils.isEmpty(caption)) {
                    text = caption;
                    MessageStyle style = SpoilerUtils.
                            getCaptionStyleInfo(0, mainMessage);
                    MessageStyleHelper.applyMsgMessageStyle(conversation, style);
                }else if (mainMessage.getMsgTypeEnum().getValue() == MsgTypeEnum.video.getValue()) {
                    text = ApplicationUtil.getResString(R.string.local_file_type_video);
                } else if (mainMessage.getMsgTypeEnum().getValue() == MsgTypeEnum.image.getValue()) {
                    text = ApplicationUtil.getResString(R.string.local_file_type_iamge);
                } else {
                    ApplicationUtil.getResStringFormatted(R.string.count_item, 1);
                    text = caption;
                }
            } else {
                text = ConversationManager.getDisplayText(conversation,
                        mainMessage, 0).toString();
            }
        }
        return text;
    }

    /**
     * Thumbnails keep the order of the messages list.
     */
    private List<Conversation.Thumbnail> initThumbnails() {
        List<Conversation.Thumbnail> thumbnails = new ArrayList<>();
        boolean visible = hasVisibleThumbnail();
        if (messages.size() > 1) {
            for (int i = 0; i < messages.size(); i++) {
                Conversation.Thumbnail item = buildThumbnail(messages.get(i), visible, true);
                if (item != null) {
                    thumbnails.add(item);
                }
            }
        } else {
            Conversation.Thumbnail item = buildThumbnail(mainMessage, visible, false);
            if (item != null) {
                thumbnails.add(item);
            }
        }
        LogUtils.debug("BundleMessage", "initThumbnailList dialogId:" + mainMessage.getDialogId()
                + ",size:" + thumbnails.size() + ",msg status:" + mainMessage.getMsgStatusEnum());
        return thumbnails;
    }

    /**
     * A single message never counts as all deleted, even if it shows as deleted. With 3 messages
     * the result is true only if all 3 report showDeleted. The loop stops at the first one that
     * does not.
     */
    private boolean isAllDeleted() {
        boolean allDeleted = false;
        int size = messages.size();
        if (size > 1) {
            allDeleted = true;
            for (DefaultImplMessage message : messages) {
                if (!message.showDeleted()) {
                    allDeleted = false;
                    break;
                }
            }
        }
        return allDeleted;
    }

    private boolean isMediaMessage(DefaultImplMessage m) {
        return (m.getMsgTypeEnum().getValue() == MsgTypeEnum.video.getValue() ||
                m.getMsgTypeEnum().getValue() == MsgTypeEnum.image.getValue() ||
                m.getMsgTypeEnum().getValue() == MsgTypeEnum.file.getValue());
    }

    /**
     * Checks are applied in order, and the first match hides the thumbnail: a message with a TTL
     * in a one-to-one chat, a receipt message whose receipt has not been sent, or media the
     * account settings hide for this dialog. Otherwise the thumbnail is visible only when it has
     * at least one byte.
     */
    private boolean isThumbnailVisible(DefaultImplMessage m) {
        boolean visible;
        Conversation conversation =
                ConversationRouter.getInstance(m.userId).getConversation(m.getDialogId(), false);
        if (m.getTtl() > 0 && conversation != null && !conversation.isGroupChat()) {
            visible = false;
        } else if (m.isReceipt() && !m.sentReceipt()) {
            visible = false;
        } else if (UserAccountManager2.getInstance().shouldHideMedia(m.userId, m.getDialogId())) {
            visible = false;
        } else {
            visible = m.getThumbNail() != null && m.getThumbNail().length != 0;
        }
        return visible;
    }

    public String getDisplayText() {
        conversation.resetSpoilers();
        conversation.resetCustomEmojis();
        if (allDeleted) {
            return ApplicationUtil.getResString(R.string.delete_message);
        } else {
            if (hasVisibleThumbnail()) {
                return buildSummaryText();
            } else {
                return ConversationManager.getDisplayText(conversation,
                        getMainMessage(), 0).toString();
            }
        }
    }

    /**
     * The main message's id is the starting value, so it counts even if absent from the list. Main
     * 10 with members 8 and 12 gives 12.
     */
    public long getMaxServerId() {
        long maxId = mainMessage.getMsgServerId();
        if (messages != null && messages.size() != 0) {
            for (int i = 0; i < messages.size(); i++) {
                maxId = Math.max(maxId, messages.get(i).getMsgServerId());
            }
        }
        return maxId;
    }

    public DefaultImplMessage getMainMessage() {
        return mainMessage;
    }

    public int getThumbnailCount() {
        return thumbnails.size();
    }

    public List<Conversation.Thumbnail> getThumbnails() {
        return thumbnails;
    }

    /**
     * Returns false if m is the main message object itself. When the main message has the same
     * server id and sub id as m, the result comes from comparing edit ids. For example, edit id 3
     * against 2 gives true, and equal edit ids give false.
     */
    public boolean isNewerThan(DefaultImplMessage m) {
        RowImMessage main = mainMessage;
        if (main == m) {
            return false;
        }
        if ((main.getMsgServerId() == m.getMsgServerId()) &&
                (mainMessage.getSubId() == m.getSubId())) {
            return mainMessage.getEditMsgId() > m.getEditMsgId();
        }
        // Otherwise the members of a multi-message bundle are scanned, and the first one with a
        // matching server id and sub id decides by edit id.
        if (messages != null && messages.size() > 1) {
            Iterator<DefaultImplMessage> iterator = messages.iterator();
            while (iterator.hasNext()) {
                DefaultImplMessage im = iterator.next();
                if ((im.getMsgServerId() == m.getMsgServerId()) &&
                        (im.getSubId() == m.getSubId())) {
                    return im.getEditMsgId() > m.getEditMsgId();
                }
            }
        }
        return false;
    }

    /**
     * Rebuilds the message list that matches initThumbnails: bundle members, or the main message
     * alone if it is media. Thumbnail bytes are then compared index by index, with null matching
     * null. A null list counts as empty.
     */
    public boolean hasSameThumbnails(List<Conversation.Thumbnail> list) {
        List<DefaultImplMessage> messages;
        if (this.messages != null && !this.messages.isEmpty()) {
            messages = this.messages;
        } else {
            messages = new ArrayList<>();
            if (isMediaMessage(mainMessage)) {
                messages.add(mainMessage);
            }
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        if (messages.size() != list.size()) return false;
        for (int i = 0; i < messages.size(); i++) {
            if (thumbnailBytes(messages.get(i)) == null &&
                    list.get(i).getThumbnail() == null) continue;
            if (!Arrays.equals(thumbnailBytes(messages.get(i)), list.get(i).getThumbnail())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both getDisplayText and initThumbnails use this to decide between the media summary and the
     * plain text.
     */
    public boolean hasVisibleThumbnail() {
        return !allDeleted && isThumbnailVisible(mainMessage);
    }

}
