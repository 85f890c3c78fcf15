/*
 * Static helpers for the chat message list. They check a message's send, upload and selection
 * state, build preview and notification text by message type with spoiler and formatting entities,
 * find the on-screen bounds of a media item for the image browser, draw a half-scale snapshot of a
 * cell, and check group send permissions. findBrowseRect tries findMediaGroupBrowseRect or
 * getMediaBrowseRect, and catches the exception the latter throws when the media is off-screen.
 * getNotificationText delegates to getMessageSummary, and getMessageText delegates to
 * applyInnerEntities. createSnapshot shares ScalarView's static paint, which it resets before use.
 */
package com.im.chat.chatwindow.list.utilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.zenlenix.database.Conversation;
import com.google.common.reflect.TypeToken;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.listener.ImageBrowseRect;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.SpoilerOverlay;
import com.im.chat.chatwindow.helper.input.ait.AitHelper;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownSpanUtils;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.ChatMessageCell;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.modelview.AbstractFileModelView;
import com.im.chat.chatwindow.list.modelview.MessageInnerView;
import com.im.chat.chatwindow.list.modelview.ModelAttachmentView;
import com.im.chat.chatwindow.list.modelview.ModelDiceView;
import com.im.chat.chatwindow.list.modelview.ModelLinkView;
import com.im.chat.chatwindow.list.modelview.ModelTextView;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.chatwindow.widgets.panels.ChatCenterPanel;
import com.im.chat.group.GroupPermissionManager;
import com.im.chat.group.model.IMTeam;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.MsgTypeTexts;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.schedule.ScheduleHelper;
import com.im.chat.message.schedule.ScheduleMsgManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.util.ChatViewUtilities;
import com.im.common.widget.imageview.AvatarDrawable;
import com.im.contact.GroupManager;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.model.message.ImContentData;
import com.util.GsonHelper;
import com.lorrotor.components.ScalarView;

import im.content.TextEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 适用于聊天页消息相关的工具类。
 */
public class ChatMessageUtils {

    /**
     * 消息分组模式。
     */
    public static final int GROUPING_MODE_SINGLE = 1;
    /**
     * 消息快照绘制缩放比例。
     */
    public static final float THUMBNAIL_SCALE = (float) (1.0 / Math.pow(2, 1));

    /**
     * 判断发出的消息是否仍在发送中或发送失败，且附件尚未上传。
     *
     * @param item {@link DefaultImplMessage}
     * @return 是否处于待上传状态
     */
    public static boolean isPendingUpload(@Nullable DefaultImplMessage item) {
        // A null message is never pending.
        if (item == null) {
            return false;
        }
        // Incoming messages, messages whose status isMessageSent counts as sent (success, played
        // or read), and forwarded messages are never pending, whatever their attachment.
        if (item.getDirect() == MsgDirectionEnum.In.getValue()
                || isMessageSent(item)
                || item.isForward()) {
            return false;
        }
        // Only an outgoing message still sending, or one that failed, can be pending.
        boolean judgeCondition = item.getMsgStatusEnum() == MsgStatusEnum.sending
                || item.getMsgStatusEnum() == MsgStatusEnum.fail;
        // For video and image attachments the status alone is not enough: the attachment must also
        // have no server id yet. For example, a failed image that already has a server id returns
        // false, because only the send failed and not the upload.
        if (item.getAttachment() instanceof VideoAttachment) {
            return judgeCondition
                    ? TextUtils.isEmpty(((VideoAttachment) item.getAttachment()).getServerId())
                    : false;
        }
        if (item.getAttachment() instanceof ImageAttachment) {
            return judgeCondition
                    ? TextUtils.isEmpty(((ImageAttachment) item.getAttachment()).getServerId())
                    : false;
        }
        // Any other attachment type, or no attachment, is decided by the sending/fail status
        // alone.
        return judgeCondition;
    }

    /**
     * Returns the cell's info-visible flag, and false for any view that is not a ChatMessageCell.
     */
    public static boolean isMessageSelected(View view) {
        if (view instanceof ChatMessageCell) {
            return ((ChatMessageCell) view).isInfoVisible();
        }
        return false;
    }

    /**
     * Returns the cell's multi-select flag, and false for non-cell views.
     */
    public static boolean isMessageHighlighted(View view) {
        if (view instanceof ChatMessageCell) {
            return ((ChatMessageCell) view).isMultiSelectMode();
        }
        return false;
    }

    /**
     * Looks up the message's dialog in the router for the message's own user id; with no stored
     * conversation the answer is false, otherwise the conversation's group-interactive flag.
     */
    public static boolean isConversationTop(@NonNull DefaultImplMessage item) {
        Conversation conversation = ConversationRouter.getInstance(item.userId).getConversation(item.getDialogId(), false);
        if (conversation == null) {
            return false;
        }
        return conversation.isGroupInteractive();
    }

    /**
     * Only the success, played and read statuses count as sent; sending, fail and every other
     * status count as not sent.
     */
    public static boolean isMessageSent(DefaultImplMessage item) {
        return item.getMsgStatus() == MsgStatusEnum.success.getValue() || item.getMsgStatus() == MsgStatusEnum.played.getValue() || item.getMsgStatus() == MsgStatusEnum.read.getValue();
    }

    /**
     * True only for a ChatMessageCell whose direct parent is a ChatListView or ChatCenterPanel in
     * select mode; any other parent gives false.
     */
    public static boolean isAutoScrolling(final View view) {
        if (!(view instanceof ChatMessageCell)) {
            return false;
        }
        if (view.getParent() instanceof ChatListView) {
            return ((ChatListView) view.getParent()).isInSelectMode();
        } else if (view.getParent() instanceof ChatCenterPanel) {
            return ((ChatCenterPanel) view.getParent()).isInSelectMode();
        } else {
            return false;
        }
    }

    /**
     * A non-positive time does nothing. The list must be non-empty and hold DefaultImplMessage
     * items, since the first one supplies the user id and schedule client id for rescheduling the
     * whole list.
     */
    private static void sendScheduled(List list, long time) {
        if (time <= 0) {
            return;
        }
        DefaultImplMessage data = (DefaultImplMessage) list.get(0);
        ScheduleMsgManager.getInstance(data.userId).rescheduleInternal(data.getScheduleClientId(), list, time);
    }

    /**
     * Shows the schedule dialog; the time it reports back is handed with the same list to
     * sendScheduled.
     */
    public static void scheduleMessages(@NonNull Activity activity, List<DefaultImplMessage> list) {
        ScheduleHelper.showScheduleDialog(activity, it -> sendScheduled(list, it));
    }

    /**
     * 在聊天历史和媒体视图上查找媒体请求成功且可见图片。
     *
     * @param view 消息条目
     * @param item 需要查找的消息
     * @return 图片区域信息
     */
    @Nullable
    public static ImageBrowseRect findBrowseRect(MessageItemModel view, @NonNull final DefaultImplMessage item) {
        // The cell's top view is read before the try block because the fallback search below also
        // needs it when no bound is found.
        View findView = view.getMediaBiv().getTopView();
        ImageBrowseRect bound = null;
        // Any exception, including the one getMediaBrowseRect throws for off-screen media, ends
        // the search at once and returns the bound held so far, which is null here.
        try {
            // 媒体组。
            if (view.isInMediaGroup()) {
                bound = findMediaGroupBrowseRect(view.getMediaBiv().getTopView(), item);
            } else {
                // Outside a media group the cell only matches when its own message has the same
                // server id as the requested message.
                if (view.getContent().getMsgServerId() == item.getMsgServerId()) {
                    bound = getMediaBrowseRect(view.getMediaBiv());
                }
            }
            if (bound != null) {
                return bound;
            }
        } catch (Exception e) {
            return bound;
        }
        // 从列表中查找该消息对应的其他条目。
        if (findView instanceof ChatMessageCell && findView.getParent() instanceof ChatListView) {
            // When this cell gave no rect, the list is asked for another model with the same
            // server id and sub id; only a model different from this one is searched, recursively,
            // by the same method.
            MessageItemModel peeked = ((ChatListView) findView.getParent()).tryToPeekModel(item.getMsgServerId(), item.getSubId());
            if (peeked != null && !peeked.equals(view)) {
                bound = findBrowseRect(peeked, item);
            }
        }
        return bound;
    }

    /**
     * 查找消息组中媒体消息。
     *
     * @return 图片区域信息
     */
    @Nullable
    public static ImageBrowseRect findMediaGroupBrowseRect(@Nullable final View view, @NonNull final DefaultImplMessage item) throws Exception {
        // A view that is not a message cell yields null.
        MessageItemModel cell = getModelFromView(view);
        if (cell == null) {
            return null;
        }
        // When the cell's link inner view belongs to a group, that group's cell is searched
        // instead of the cell itself.
        ModelLinkView inner = cell.getInnerView(ModelLinkView.class);
        if (inner != null && inner.getGroup() != null) {
            cell = inner.getGroup();
        }
        if (item != null && cell != null && cell.getMediaGroupView() != null) {
            // 媒体组浏览区域。
            ImageBrowseRect bound = null;
            // The first binder whose message server id matches and that has a media view supplies
            // the bound; binders without a media view are passed over.
            for (MessageItemModel v : cell.getMediaGroupView().getBinders()) {
                if (item.getMsgServerId() == v.getContent().getMsgServerId()) {
                    AbstractFileModelView fileView = v.getMediaBiv();
                    if (fileView != null) {
                        bound = getMediaBrowseRect(fileView);
                        break;
                    }
                }
            }
            // The media bound is relative to its binder, so it is shifted by a layout-mode padding
            // plus the link inner view's position. For example, in NORMAL mode with dp12 at 24 px
            // and inner.left() at 10, left grows by 34, and top grows by inner.top() plus the
            // inner content height.
            if (bound != null && inner != null) {
                // 累加偏移范围。
                int offsetX = 0;
                final UiMode.LayoutMode layoutMode = UiMode.layoutMode(cell.getAccountId());
                if (layoutMode == UiMode.LayoutMode.NORMAL) {
                    offsetX = BaseLayout.getDp12();
                } else if (layoutMode == UiMode.LayoutMode.CARD) {
                    offsetX = BaseLayout.getDp15() + BaseLayout.getDp8();
                } else {
                    // Layout modes other than NORMAL and CARD use dp8 alone.
                    offsetX += BaseLayout.getDp8();
                }
                bound.left += offsetX + inner.left();
                bound.top += inner.top() + inner.getContentHeight();
            } else {
                // Without a link inner view no offset can be applied, so a found bound is dropped
                // and null is returned.
                bound = null;
            }
            return bound;
        }
        return null;
    }

    /**
     * @return 指定样式展示的内容文本
     */
    @NonNull
    @UiThread
    public static CharSequence getDisplayText(@NonNull MessageItemModel item) {
        // Inner views are scanned in order and the first text or dice view decides. A text view
        // returns the text of its original layout, and a dice view returns the message's real show
        // text.
        for (int i = 0; i < item.getInners().size(); i++) {
            final MessageInnerView v = item.getInners().get(i);
            if (v instanceof ModelTextView) {
                return ((ModelTextView) v).getOriginalLayout().getText();
            }
            if (v instanceof ModelDiceView) {
                return item.getContent().getRealShowText();
            }
        }
        // With neither inner view present, a layout is built from the show text and its text
        // returned; an empty show text or a null layout falls through to an empty string.
        if (!TextUtils.isEmpty(item.getShowText())) {
            Layout layout = ModelTextView.createLayoutPair(item).first;
            if (layout != null) {
                return layout.getText();
            }
        }
        return "";
    }

    public static DefaultImplMessage getItemMessage(MessageItemModel item) {
        return item.getContent();
    }

    /**
     * The message is wrapped in Collections.singletonList, so the resulting msgs list is immutable
     * and holds exactly one item.
     */
    public static MsgManager.SendMsgData singleSendData(@NonNull final DefaultImplMessage item) {
        final MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
        sendMsgData.msgs = Collections.singletonList(item);
        return sendMsgData;
    }

    /**
     * The given list is stored directly in msgs; later changes to it are visible through the send
     * data.
     */
    public static MsgManager.SendMsgData toSendData(List<DefaultImplMessage> itemList) {
        final MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();
        sendMsgData.msgs = itemList;
        return sendMsgData;
    }


    /**
     * Text messages return their real show text with spoiler entities from the local content bean
     * applied. When replaceBreak is set, each newline becomes a space, so "a\nb" is previewed as
     * "a b".
     */
    public static CharSequence buildPreviewText(@NonNull final DefaultImplMessage item, boolean replaceBreak, boolean includeContent) {
        if (item.getMsgTypeEnum() == MsgTypeEnum.text) {
            String showText;
            if (replaceBreak) {
                showText = item.getRealShowText().replace("\n", " ");
            } else {
                showText = item.getRealShowText();
            }
            return SpoilerOverlay.applySpoilerEntities((int) item.userId,
                    showText, item.getLocalMsgContentBean().getInnerTextEntityList());
        } else {
            ImContentData.DataBean.MessagesBean messagesBean = item.getLocalMsgContentBean();
            String text = "";
            // Other types start from a per-type label. Types not in the switch leave the text
            // empty and get the generic label below.
            switch (messagesBean.getType()) {
                case "file":
                    text = MyApplication.getInstance4().getString(R.string.str_file);
                    // includeContent appends the file name directly after the file label, with no
                    // separator added here.
                    if (includeContent) {
                        text += messagesBean.getFileName();
                    }
                    break;
                case "music":
                    text = MyApplication.getInstance4().getString(R.string.str_music);
                    if (includeContent) {
                        text += messagesBean.getFileName();
                    }
                    break;
                // Image and video use the type-text label; the raw type string replaces an empty
                // label only when includeContent is set, otherwise the fallback below applies.
                case "image":
                case "video":
                    text = MsgTypeTexts.getTypeTextByKey(messagesBean.getType());
                    if (includeContent && TextUtils.isEmpty(text)) {
                        text = messagesBean.getType();
                    }
                    break;
                // A lottery with no prize options uses the question label, one with options uses
                // the lottery name label, and either is followed by the lottery title.
                case "lottery":
                    if (messagesBean.getPrizeOptions() == null || messagesBean.getPrizeOptions().isEmpty()) {
                        text = MyApplication.getInstance4().getString(R.string.message_q_lottery) + messagesBean.getLotteryTitle();
                    } else {
                        text = MyApplication.getInstance4().getString(R.string.lottery_message_name) + messagesBean.getLotteryTitle();
                    }
                    break;
                case "poll":
                    text = "📊 " + messagesBean.getDesc();
                    break;
            }
            // An empty label from any branch falls back to the MsgTypeTexts label for the type
            // key.
            if (TextUtils.isEmpty(text)) {
                text = MsgTypeTexts.getTypeTextByKey(messagesBean.getType());
            }
            // A non-empty caption is added only when includeContent is set. It is joined after a
            // space with its own spoiler entities applied, so the result becomes a
            // SpannableStringBuilder instead of a plain String.
            if (includeContent && messagesBean.getCaptionBean() != null &&
                    !TextUtils.isEmpty(messagesBean.getCaptionBean().getContent())) {
                CharSequence textChars = SpoilerOverlay.applySpoilerEntities((int) item.userId,
                        messagesBean.getCaptionBean().getContent(), messagesBean.getCaptionBean().getInnerTextEntityList());
                return new SpannableStringBuilder(text).append(" ").append(textChars);
            } else {
                return text;
            }
        }
    }

    /**
     * 判断当前用户在该群中是否拥有发送消息及回执消息的权限
     */
    public static boolean isGroupAccessible(String groupId) {
        // An empty group id fails at once. The conversation must exist, be a group chat and be
        // secured before any team or permission check runs.
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        long userId = CurrentUser.getUserId();
        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(groupId, false);
        if (conversation == null || !conversation.isGroupChat() || !conversation.isSecured()) {
            return false;
        }
        // The conversation's getReadTime() value is what is passed as the group key to
        // GroupManager and, cast to int, to every permission check below. An unknown team skips
        // the anonymous and hidden-member checks.
        IMTeam team = GroupManager.getInstance().getGroup(userId, conversation.getReadTime());
        if (team != null) {
            if (team.isAnonymous()) {
                return false;
            }
            // In groups that hide members, only the creator or a manager gets past this point.
            if (team.isHideMembers()) {
                if (!GroupPermissionManager.getInstance().isCreatorOrManagerInGroup(userId, (int) conversation.getReadTime())) {
                    return false;
                }
            }
        }
        // Both the send permission and the receipt permission are required; either one missing
        // gives false.
        return GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(userId, (int) conversation.getReadTime()) &&
                GroupPermissionManager.getInstance().hasSendReceiptMsgPermissionInGroup(userId, (int) conversation.getReadTime());
    }

    /**
     * Needs a stored group-chat conversation whose subscribe state is not 2, plus the send
     * permission; the getReadTime() value again serves as the group key, cast to int.
     */
    public static boolean isSupportedConversation(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return false;
        }
        long userId = CurrentUser.getUserId();
        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(groupId, false);
        return conversation != null && conversation.isGroupChat() &&
                conversation.getSubscribeState() != 2 &&
                GroupPermissionManager.getInstance().hasSendMsgPermissionInGroup(userId, (int) conversation.getReadTime());

    }

    /**
     * Resets a bound item's media state. It detaches the first inner view from the reaction
     * listener, applies restoreSpoiler to the media group's multi-select flag, and hides revealed
     * media spoilers when restoreSpoiler is set. Highlights are cleared from each spannable inner
     * text layout in either case.
     */
    @UiThread
    public static void resetMediaView(@NonNull ViewBinder v, boolean restoreSpoiler) {
        if (v.getReaction() != null) {
            v.getReaction().removeListener(v.firstInner());
        }
        if (v.getMediaGroupView() != null) {
            v.getMediaGroupView().setAllMultiSelect(restoreSpoiler);
        }
        // 处理文本部分标识。
        for (MessageInnerView inner : v.getInners()) {
            // Only attachment views have an image receiver whose spoiler reveal state can be
            // reset.
            if (inner instanceof ModelAttachmentView) {
                // 恢复遮罩时清除显示状态。
                if (restoreSpoiler) {
                    final ModelAttachmentView attachmentView = (ModelAttachmentView) inner;
                    if (attachmentView.getImageReceiver() != null) {
                        attachmentView.getImageReceiver().setMediaSpoilersRevealed(false);
                    }
                }
            }
            // 若文本为 Spannable，则将标识清空。
            if (inner.getTextLayout() != null && inner.getTextLayout().getText() instanceof Spannable) {
                // Highlights are cleared from every inner view with spannable layout text,
                // attachment view or not; plain non-spannable text is left alone.
                inner.clearHighlights((Spannable) inner.getTextLayout().getText());
            }
        }
    }


    /**
     * @return 格式化处理后的结果, 包含已设置形式的文本格式。 {@link SpannableStringBuilder}
     */
    @Nullable
    public static SpannableStringBuilder applyInnerEntities(final List<ImContentData.InnerTextEntity> list, final CharSequence content, long accountId) {
        // Empty or null content returns null rather than an empty builder. The entity list must
        // not be null.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        SpannableStringBuilder result = new SpannableStringBuilder(content);
        for (int j = 0; j < list.size(); j++) {
            ImContentData.InnerTextEntity entity = list.get(j);
            // An entity whose end runs past the content is skipped, and so is one of any type not
            // handled below. For example, with content length 5, offset 3 and length 4 the end is
            // 7 and no span is set.
            int start = entity.offset, end = entity.offset + entity.length;
            if (start <= content.length() && end <= content.length()) {
                // 为 At 内部相关属性赋值。
                if (entity.type == TextEntity.Type.MENTION_NAME) {
                    // Mention spans keep the mentioned user id and use SPAN_EXCLUSIVE_EXCLUSIVE,
                    // so text inserted at either edge is not taken into the mention.
                    AitHelper.AitSpan aitSpan = new AitHelper.AitSpan(entity.mention_user_id);
                    result.setSpan(aitSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (entity.type == TextEntity.Type.BOLD) {
                    MarkdownSpanUtils.setBoldSpan(result, start, end);
                } else if (entity.type == TextEntity.Type.ITALIC) {
                    MarkdownSpanUtils.setItalicSpan(result, start, end);
                } else if (entity.type == TextEntity.Type.STRIKETHROUGH) {
                    MarkdownSpanUtils.setStrikethroughSpan(result, start, end);
                } else if (entity.type == TextEntity.Type.UNDERLINE) {
                    MarkdownSpanUtils.setUnderlineSpan(result, start, end);
                } else if (entity.type == TextEntity.Type.HYPERLINK) {
                    // Links are the only spans that need the hyperlink target and the account id.
                    MarkdownSpanUtils.setLinkSpan(result, entity.hyperlink, start, end, accountId);
                } else if (entity.type == TextEntity.Type.MONOSPACE) {
                    MarkdownSpanUtils.setMonospaceSpan(result, start, end);
                } else if (entity.type == TextEntity.Type.SPOILER) {
                    MarkdownSpanUtils.setSpoilerSpan(result, start, end);
                } else if (entity.type == TextEntity.Type.HASH_TAG) {
                    MarkdownSpanUtils.setTextBackedSpan(result, start, end);
                } else if (entity.type == TextEntity.Type.CUSTOM_EMOJI) {
                    // Custom emoji spans get the whole entity, not just its range.
                    MarkdownSpanUtils.setCustomEmojiSpan(result, start, end, entity);
                }
            }
        }
        return result;
    }

    public static Drawable getDefaultAvatar() {
        return ChatThemeUtils.getDrawable(R.drawable.im_avatar_default);
    }

    public static Drawable getDeletedUserAvatar() {
        return ChatThemeUtils.getDrawable(R.drawable.delete_user_in_discussion);
    }

    /**
     * Posts the message, tagged with its editingRelatedLocalId, as an object event for the
     * message's own user id.
     */
    public static void postEditEvent(DefaultImplMessage editItem) {
        AppEventPoster.postObjectEvent(editItem.userId, new MessageEventData.TaggedMessage(editItem, editItem.editingRelatedLocalId));
    }

    @NonNull
    public static Bitmap createSnapshot(MessageItemModel item, @NonNull ChatMessageCell view) {
        // The bitmap holds half the cell height plus half of the time view with dp4 padding above
        // and below it. For example, a 400 px cell, a 30 px time view and dp4 = 8 give 200 + (30 +
        // 16) / 2 = 223 px. The width is half of the cell width.
        int effectiveHeight = view.getHeight() >> 1;
        if (item.getTimeView() != null) {
            effectiveHeight += ((item.getTimeView().height() + 2 * BaseLayout.getDp4()) / 2);
        }
        // RGB_565 has no alpha channel, so the background rectangle drawn next fills the bitmap
        // before any content is drawn.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth() / 2, effectiveHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);

        // The paint is shared static state on ScalarView, so it is reset before its color is set
        // for the background fill.
        ScalarView.resetPaint();
        // The background color comes from one of two color resources, chosen by whether the cell's
        // account uses a custom theme.
        if (ChatThemeUtils.isCustomTheme(view.getModel().getAccountId())) {
            ScalarView.getPaint().setColor(view.getContext().getResources().getColor(R.color.color_fff2f2f2_ff121212));
        } else {
            ScalarView.getPaint().setColor(view.getContext().getResources().getColor(R.color.color_ffffffff_ff333333));
        }
        canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), ScalarView.getPaint());
        // THUMBNAIL_SCALE is 1 / 2^1 = 0.5, so content drawn at full cell size fits the half-size
        // bitmap; the background was drawn before the scale, in bitmap pixels.
        canvas.scale(THUMBNAIL_SCALE, THUMBNAIL_SCALE);

        // The avatar is drawn in unscaled cell coordinates, at dp15 from the left and dp2 from the
        // top as a dp31 square, and before the cell content so the cell draws over it.
        Drawable avatar = getGroupingAvatar(item);
        if (avatar != null) {
            avatar.setBounds(BaseLayout.getDp15(), BaseLayout.getDp2(),
                    BaseLayout.getDp15() + BaseLayout.getDp31(), BaseLayout.getDp2() + BaseLayout.getDp31());
            avatar.draw(canvas);
        }
        view.drawSnapshot(canvas);
        return bitmap;
    }

    /**
     * 获取媒体查看浏览区域，并定位到实际图片资源位置。
     *
     * @param v 媒体视图
     * @return 区域信息
     */
    public static ImageBrowseRect getMediaBrowseRect(AbstractFileModelView<?> v) throws Exception {
        // Returns null when the media's top view is missing, is not a ChatMessageCell inside a
        // ChatListView, or its message status is not success. It throws instead when the media is
        // not visible.
        View itemView = v.getTopView();
        if (itemView == null || !(itemView.getParent() instanceof ChatListView)
                || !(itemView instanceof ChatMessageCell)
                || v.getBinder().getContent().getMsgStatus() != MsgStatusEnum.success.getValue()) {
            return null;
        }
        // 判定对应媒体可见。
        final Rect rect = new Rect();
        // The list's global visible rect sets the vertical range that counts as visible.
        View listView = (View) itemView.getParent();
        listView.getGlobalVisibleRect(rect);

        final int[] loc = new int[2];
        // The window y of the cell plus the media's y offset gives the media top; left comes from
        // the media's content offset inside the cell.
        itemView.getLocationInWindow(loc);
        int left = v.getContentOffsetX((ChatMessageCell) itemView);
        int top = loc[1] + v.offsetY();
        final Rect bound = v.getMediaBounds();
        // Throws when there are no media bounds, or when the media lies wholly above or below the
        // visible list rect. For example, with the list visible from 100 to 1800, a top of 1900
        // throws.
        if (bound == null || top > rect.bottom || top + bound.height() < rect.top) {
            throw new Exception("invisible view");
        }
        int width = bound.width();
        int height = bound.height();

        // 根据渲染范围调整区域。
        Rect renderBound = v.copyImageBounds();
        // When the rendered image is smaller than the media bounds, the rect is narrowed and
        // centered on it. For example, bounds 300 wide with a render 200 wide move left by 50 and
        // set the width to 200; each axis is adjusted on its own.
        if (renderBound != null && renderBound.width() > 0 && renderBound.height() > 0) {
            if (bound.width() > renderBound.width()) {
                left += (bound.width() - renderBound.width()) / 2;
                width = renderBound.width();
            }
            if (bound.height() > renderBound.height()) {
                top += (bound.height() - renderBound.height()) / 2;
                height = renderBound.height();
            }
        }
        return new ImageBrowseRect(left, top, width, height);
    }

    /**
     * Returns null when the message has no extend data, otherwise a list that may be empty.
     */
    public static List<CombinedSimpleData> parseCombinedChildren(@NonNull DefaultImplMessage item) {
        if (item.getExtendDataBean() == null) {
            return null;
        }
        List<CombinedSimpleData> cacheList = new ArrayList<>();
        // Each child preview string is parsed as a JSON list of CombinedSimpleData and the list
        // wrapped in one new CombinedSimpleData. Empty strings and null or empty parse results add
        // nothing, so output indexes need not match the child indexes.
        for (int i = 0; i < item.getExtendDataBean().getCombinedChildPreviewDatas().size(); i++) {
            String str = item.getExtendDataBean().getCombinedChildPreviewDatas().get(i).previewInfo;
            if (!TextUtils.isEmpty(str)) {
                List messageSimpleBeanList = GsonHelper.getInstance().fromJsonType(str, new TypeToken<List<CombinedSimpleData>>() {
                }.getType());
                if (messageSimpleBeanList != null && !messageSimpleBeanList.isEmpty()) {
                    cacheList.add(new CombinedSimpleData(messageSimpleBeanList));
                }
            }
        }
        return cacheList;
    }

    @Nullable
    public static String getSenderName(@NonNull MessageItemModel item) {
        // Resolves the sender through Depot using the item's account, dialog, sender id and group
        // id, with dp12 passed as the last argument.
        UserObject object = Depot.getUserObject(item.getAccountId(), item.getDialogId(), item.getFromUserIdL(), item.getGroupId(), BaseLayout.getDp12());
        // An empty name becomes null rather than an empty string.
        return TextUtils.isEmpty(object.getName()) ? null : object.getName().toString();
    }


    /**
     * Only team sessions yield a session id; every other session type returns null.
     */
    public static String getTeamSessionId(DefaultImplMessage item) {
        return item.getSessionTypeEnum() == SessionTypeEnum.Team ? item.getSessionId() : null;
    }

    /**
     * 获取当前消息，内容文本。
     */
    public static CharSequence getMessageText(DefaultImplMessage item) {
        // A null message gives an empty string.
        if (item == null) {
            return "";
        }
        // Text messages return their real show text, plain when there are no entities and
        // otherwise with all inner entities applied through applyInnerEntities.
        if (item.getMsgTypeEnum().equals(MsgTypeEnum.text)) {
            String displayText = item.getRealShowText();
            if (TextUtils.isEmpty(displayText)) {
                return "";
            } else {

                List<ImContentData.InnerTextEntity> list = item.getLocalMsgContentBean() == null ? null : item.getLocalMsgContentBean().getInnerTextEntityList();
                if (list == null || list.isEmpty()) {
                    return displayText;
                } else {
                    return new SpannableStringBuilder(applyInnerEntities(list, displayText, item.userId));
                }
            }
        } else {
            // Non-text messages use the caption content with the caption's own entities; no
            // caption gives an empty string.
            if (item.getCaptionBean() != null) {
                List<ImContentData.InnerTextEntity> list = item.getCaptionBean() == null ? null : item.getCaptionBean().getInnerTextEntityList();
                if (list == null || list.isEmpty()) {
                    return item.getCaptionBean().getContent();
                } else {
                    return new SpannableStringBuilder(applyInnerEntities(list, item.getCaptionBean().getContent(), item.userId));
                }
            } else {
                return "";
            }
        }
    }

    /**
     * Builds the preview line for one child of a combined message, following the same labels as
     * buildPreviewText. It also handles nested combined children and text children, which return
     * their text with spoiler entities applied.
     */
    public static CharSequence getCombinedPreviewText(@NonNull final CombinedSimpleData item) {
        String text = "";
        switch (item.getType()) {
            case "file":
                text = MyApplication.getInstance4().getString(R.string.str_file) + item.getFileName();
                break;
            case "music":
                text = MyApplication.getInstance4().getString(R.string.str_music) + item.getFileName();
                break;
            case "image":
            case "video":
                text = MsgTypeTexts.getTypeTextByKey(item.getType());
                if (TextUtils.isEmpty(text)) {
                    text = item.getType();
                }
                break;
            // A nested combined child shows the chat-history label and the privacy_messages
            // string, formatted here without a count argument.
            case "combined":
                text = "[" + MyApplication.getInstance4().getString(R.string.chat_history) + "] " + BaseLayout.formatStringRes(R.string.privacy_messages);
                break;
            case "lottery":
                if (item.isPrize()) {
                    text = MyApplication.getInstance4().getString(R.string.lottery_message_name) + item.getLotteryTitle();
                } else {
                    text = MyApplication.getInstance4().getString(R.string.message_q_lottery) + item.getLotteryTitle();
                }
                break;
            case "poll":
                text = "📊 " + item.getPollDesc();
                break;
            case "text":
                return SpoilerOverlay.applySpoilerEntities(item.getUserId(), item.getText(), item.getTextEntities());
        }
        // An empty label, or a type missing from the switch, falls back to the MsgTypeTexts label.
        if (TextUtils.isEmpty(text)) {
            text = MsgTypeTexts.getTypeTextByKey(item.getType());
        }
        if (!TextUtils.isEmpty(item.getCaption())) {
            // A caption without entities is joined after a space. With entities, the formatted
            // caption is also appended after a space.
            if (item.getTextEntities() == null || item.getTextEntities().isEmpty()) {
                // The same text-entity list is used for the caption: with no entities the caption
                // is joined as plain text, with entities it is appended as a spoiler-formatted
                // span.
                text = text + " " + item.getCaption();
            } else {
                CharSequence textChars = SpoilerOverlay.applySpoilerEntities(item.getUserId(), item.getCaption(), item.getTextEntities());
                return new SpannableStringBuilder(text).append(" ").append(textChars);
            }
        }
        return text;
    }

    /**
     * Checks run in this order: unread receipt message, deleted message, positive time-to-live,
     * then a summary of the content. Missing content data or data bean gives an empty string.
     */
    public static String getNotificationText(@NonNull final DefaultImplMessage item) {
        if (item.isReceiptUnread()) {
            return ChatThemeUtils.getString2(R.string.receipt_message);
        } else if (item.isDeleted()) {
            return ChatThemeUtils.getString2(R.string.delete_message);
        } else if (item.getTtl() > 0) {
            return ChatThemeUtils.getString2(R.string.str_conversation_self_destruct_msg);
        } else {
            ImContentData contentData = item.getImContentData();
            if (contentData == null) {
                return "";
            }
            ImContentData.DataBean dataBean = contentData.getData();
            if (dataBean == null) {
                return "";
            }
            // Only the first content entry is summarised. A combined message also passes the
            // combined total count from its extend data, which getMessageSummary needs.
            if (item.getMsgTypeEnum() == MsgTypeEnum.combined) {
                return ChatMessageUtils.getMessageSummary(dataBean.getContent().get(0), item.getExtendDataBean().combinedTotalCount);
            } else {
                return ChatMessageUtils.getMessageSummary(dataBean.getContent().get(0));
            }
        }

    }

    /**
     * Text entries return their raw content with no entity formatting. Other types are labelled as
     * in buildPreviewText, except that file and music names are always appended.
     */
    public static String getMessageSummary(@NonNull final ImContentData.DataBean.MessagesBean messagesBean, int... extra) {
        if (messagesBean.getType().equals("text")) {
            return messagesBean.getContent();
        }
        String text = "";
        switch (messagesBean.getType()) {
            case "file":
                text = MyApplication.getInstance4().getString(R.string.str_file) + messagesBean.getFileName();
                break;
            case "music":
                text = MyApplication.getInstance4().getString(R.string.str_music) + messagesBean.getFileName();
                break;
            case "image":
            case "video":
                text = MsgTypeTexts.getTypeTextByKey(messagesBean.getType());
                if (TextUtils.isEmpty(text)) {
                    text = messagesBean.getType();
                }
                break;
            case "combined":
                // Combined entries read extra[0] as the count formatted into privacy_messages, so
                // callers must pass at least one extra value for this type.
                text = "[" + MyApplication.getInstance4().getString(R.string.chat_history) + "] " + BaseLayout.formatStringRes(R.string.privacy_messages, extra[0]);
                break;
            case "lottery":
                if (messagesBean.getPrizeOptions() == null || messagesBean.getPrizeOptions().isEmpty()) {
                    text = MyApplication.getInstance4().getString(R.string.message_q_lottery) + messagesBean.getLotteryTitle();
                } else {
                    text = MyApplication.getInstance4().getString(R.string.lottery_message_name) + messagesBean.getLotteryTitle();
                }
                break;
            case "poll":
                text = "📊 " + messagesBean.getDesc();
                break;
        }
        if (TextUtils.isEmpty(text)) {
            text = MsgTypeTexts.getTypeTextByKey(messagesBean.getType());
        }
        // A plain caption and a caption bean's content are each appended after a space when
        // present, so both can appear in one summary.
        if (!TextUtils.isEmpty(messagesBean.getCaption())) {
            text = text + " " + messagesBean.getCaption();
        }
        if (messagesBean.getCaptionBean() != null && !TextUtils.isEmpty(messagesBean.getCaptionBean().getContent())) {
            text = text + " " + messagesBean.getCaptionBean().getContent();
        }
        return text;
    }

    /**
     * Returns the cell's model, or null for a null or non-cell view.
     */
    @Nullable
    public static MessageItemModel getModelFromView(@Nullable final View view) {
        if (!(view instanceof ChatMessageCell)) {
            return null;
        }
        return ((ChatMessageCell) view).getModel();
    }

    @Nullable
    public static Drawable getGroupingAvatar(@NonNull MessageItemModel item) {
        // No user view, or no head drawable for the message's side, gives null.
        if (item.getUserView() == null || item.getUserView().getHeadDrawable(item.isDirectRight()) == null) {
            return null;
        }
        // Grouping modes 0, 1 (GROUPING_MODE_SINGLE) and 2 show the head drawable; every other
        // mode returns null.
        if (item.groupingMode() == GROUPING_MODE_SINGLE || item.groupingMode() == 2 || item.groupingMode() == 0) {
            return item.getUserView().getHeadDrawable(item.isDirectRight());
        }
        return null;
    }

    /**
     * Packs three flags into separate bits: 0x1 for incoming, 0x10 for bubble and 0x1000 for seq.
     * For example, incoming with seq and no bubble gives 0x1001, which is 4097.
     */
    public static int buildFlags(boolean incoming, boolean bubble, boolean seq) {
        int cla = 0;
        cla |= incoming ? 1 : 0;
        cla |= bubble ? 0x10 : 0;
        cla |= seq ? 0x1000 : 0;
        return cla;
    }

    /**
     * Builds a new AvatarDrawable on each call from the name, size and drawable type, always
     * passing false as its third argument.
     */
    public static Drawable createImageDrawable(String showName, int avatarSize, int drawableType) {
        return new AvatarDrawable(showName, avatarSize, false, drawableType);
    }
}
