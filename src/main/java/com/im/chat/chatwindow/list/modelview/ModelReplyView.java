/*
 * Builds and draws the quoted-reply strip shown inside a chat message: a colored vertical bar, an
 * optional 38dp thumbnail, a bold sender-name line and a preview of the quoted message. The
 * constructor lays out the preview from the ViewBinder's reply data and resolves the quoted
 * sender. onBindView then subscribes to that sender's UserObject so name changes relayout the name
 * line, and onUnbindView unsubscribes. bindMessage reparses the quoted content on the stage queue
 * and posts the relayout back to the UI thread. Measuring, positioning and drawing go through one
 * of three InternalMode renderers chosen from the UiMode layout mode, and a tap asks the message
 * list to jump to the quoted message.
 */
package com.im.chat.chatwindow.list.modelview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.core.util.Pair;

import app.pdf.PdfSource;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.controller.image.ImageLocation;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.controller.message.MessageListView;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.controller.message.ViewBinder;
import com.im.chat.chatwindow.controller.others.UserObject;
import com.im.chat.chatwindow.controller.others.UserListenerNotifier;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.helper.SpoilerOverlay;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.emoji.EmojiUpdateListener;
import com.im.chat.emot.emoji.EmojiUtils2;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgTypeTexts;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.main.MyApplication;
import com.im.model.message.ImContentData;
import com.im.model.message.SystemMsgContent;
import com.im.user.uinfo.UserAccountManager2;
import com.util.GsonHelper;
import com.lorrotor.components.ScalarView;
import com.lorrotor.utilities.ImageUtilities;
import com.lorrotor.utilities.Utilities;

import im.Message;

import java.util.Collections;

/**
 * Registers itself as an emoji listener in onBindView and removes itself in onUnbindView; as a
 * UserListener it is added to the resolved sender's UserObject over the same span.
 */
public  class ModelReplyView extends MessageInnerView
        implements UserObject.UserListener, EmojiUpdateListener, Cloneable {


    /**
     * Null until a non-empty sender name reaches layoutName, and reset to null by showDeleted;
     * measureSize, drawReply and onDrawBitmap skip the name line while it is null.
     */
    @Nullable
    protected Layout nameLayout;
    /**
     * Built by layoutContent in the constructor and again after bindMessage reparses, or replaced
     * by showDeleted; it is also returned as the content and emoji layout.
     */
    @Nullable
    protected Layout contentLayout;

    /**
     * Non-null only while the quoted message is non-text and carries thumbnail bytes. Its presence
     * alone widens offsets in layout, measure and draw, which is why layoutContent calls
     * buildReplyText before computing its offset.
     */
    private ImageReceiver thumbnailReceiver;
    /**
     * Created lazily once and reused for every download of fileId; on success it swaps the
     * embedded thumbnail for the downloaded file.
     */
    private FileDownloadListener downloadListener;
    /**
     * File id of the quoted media, taken from the reply data; an empty value makes loadThumbnail
     * return without doing anything.
     */
    private String fileId;
    private UserObject userObject;
    /**
     * Set when the chosen sender has no positive user id but does have a nickname; the name is
     * then drawn in the prompt color instead of the conversation color, and no UserObject is
     * looked up.
     */
    private boolean useNickOnly = false;

    /**
     * Content is laid out at construction so the view can be measured before binding. The
     * UserObject that resolveUser returns here is not kept; its nickname-only branch still lays
     * out the name, and onBindView resolves the sender again to subscribe.
     */
    public ModelReplyView(final @NonNull ViewBinder binder) {
        super(binder, binder.getAccountId());
        layoutContent(binder.getDialogId(), binder.getGroupId(), binder.getSystemMsgContent(), binder.getReplyContentData(), binder.getContent().getReplyOriginMsgPb());
        resolveUser(binder);
    }

    /**
     * Ellipsizes the name on the shared ScalarView paint at 14sp, passing nameIndent to dpTextMax
     * as the reserved offset, plus 12dp when this is the topmost inner view of a pinned message,
     * then builds the layout at that same width. An empty name leaves the previous nameLayout in
     * place.
     */
    private void layoutName(final int nameIndent, @Nullable final CharSequence name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        final boolean pin = binder.isTopmost(this) && binder.isPin();
        final int maxWidth = UiMode.layoutMode(binder).dpTextMax(binder.isForLink(), nameIndent + (pin ? BaseLayout.getDp12() : 0));
        // The shared paint's text size must equal the layout's text size, otherwise the ellipsize
        // measurement would not match what the layout renders.
        ScalarView.getPaint().setTextSize(BaseLayout.getSp14());
        @ColorInt
        int color = useNickOnly ? getColor2(R.color.prompt_text) : ChatThemeUtils.getConversationColor(position);
        CharSequence ellipsized = TextUtils.ellipsize(name, ScalarView.getPaint(), maxWidth, TextUtils.TruncateAt.END);
        nameLayout = newTextLayoutBuilder()
                .setTextSize(BaseLayout.getSp14())
                .setText(ellipsized)
                .setTextColor(color)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setWidth(maxWidth, 2)
                .build();
    }

    /**
     * Returns the horizontal offset reserved for bar, gap and any thumbnail: 2+8+12 = 22dp without
     * a thumbnail, 22+38+8 = 68dp with one. Emoji replacement runs before ellipsizing, so the cut
     * point is measured on the replaced text.
     */
    private int layoutContent(String dialogId, String teamId,
                              SystemMsgContent systemMsgContent,
                              ImContentData contentData,
                              byte[] replyOriginMsgPb
    ) {
        final CharSequence text = buildReplyText(dialogId, teamId, systemMsgContent, contentData, replyOriginMsgPb);
        int offset = BaseLayout.getDp2() + BaseLayout.getDp8() + BaseLayout.getDp12() + (hasThumbnail() ? BaseLayout.getDp38() + BaseLayout.getDp8() : 0);
        UiMode.LayoutMode layoutMode = UiMode.layoutMode(binder);
        int replyMessageFontSize = ChatThemeUtils.getThemeBackgroundColor(position);
        ScalarView.getPaint().setTextSize(replyMessageFontSize);
        CharSequence ellipsized = TextUtils.ellipsize(EmojiUtils2.replaceEmoji(text, ScalarView.getPaint(), false, false), ScalarView.getPaint(), layoutMode.dpTextMax(binder.isForLink(), offset), TextUtils.TruncateAt.END);
        contentLayout = newTextLayoutBuilder()
                .setTextSize(replyMessageFontSize)
                .setText(ellipsized)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setTextColor(getColor2(isSelectionActive() ? R.color.prompt_text : R.color.title_font_main))
                .setWidth(layoutMode.dpTextMax(binder.isForLink(), offset), 2)
                .build();
        return offset;
    }

    /**
     * Picks the preview by precedence: blocked placeholder, system message text, deleted
     * placeholder, unsent-receipt placeholder, then a text or media summary. Only the first
     * content entry is used. For non-text messages it also creates or drops thumbnailReceiver and
     * sets fileId as a side effect.
     */
    private CharSequence buildReplyText(String dialogId, String teamId, SystemMsgContent systemMsgContent, ImContentData contentData, byte[] replyOriginMsgPb) {
        if (isBlocked()) {
            return getLocalizedString(R.string.pornographic_materials);
        }
        if (systemMsgContent != null) {
            return SystemMessageFormatter.createText(dialogId, teamId, systemMsgContent, binder.getAccountId(), false);
        }
        if (isMessageDeleted(contentData)) {
            setSelectionActive(true);
            return getLocalizedString(R.string.delete_message);
        }
        // The receipt placeholder applies only when the quoted sender is not the current account,
        // the original asks for a receipt and none has been sent; a parse failure is logged and
        // falls through to the normal preview.
        if (null != replyOriginMsgPb && replyOriginMsgPb.length > 0) {
            try {
                Message message = Message.parseFrom(replyOriginMsgPb);
                if (binder.getReplyOriginUserId() != binder.getAccountId() && null != message)
                    if (message.getNeedReceipt() && !message.getReceiptSent()) {
                        return getLocalizedString(R.string.receipt_message);
                    }
            } catch (InvalidProtocolBufferException e) {
                LogUtils.logException(e);
            }
        }
        // Reaching here means isMessageDeleted returned false, which guarantees contentData, its
        // data and at least one content entry exist.
        ImContentData.DataBean.MessagesBean messagesBean = contentData.getData().getContent().get(0);
        if (messagesBean.getType().equals("text")) {
            return SpoilerOverlay.applySpoilerEntities(binder.getAccountId(), messagesBean.getContent(), messagesBean.getInnerTextEntityList());
        } else {
            if (messagesBean.getThumb_nail() != null && messagesBean.getThumb_nail().length > 0) {
                // Created once and attached to every view already bound to the binder, so views
                // bound before the receiver existed get it too; onBindView attaches it to views
                // bound later.
                if (thumbnailReceiver == null) {
                    thumbnailReceiver = new ImageReceiver();
                    if (messagesBean.isSpoilerMedia()) {
                        thumbnailReceiver.enableMediaSpoiler();
                    }
                    for (View view : Utilities.getSnapshot(binder.getViews())) {
                        thumbnailReceiver.onAttachedToWindow(view);
                    }
                }
                // The embedded thumbnail bytes show at once; spoiler media stops there, while
                // other media goes on to download the full file, which replaces the thumbnail on
                // success.
                thumbnailReceiver.setImage(null, ImageLocation.fromBytes(messagesBean.getThumb_nail(), messagesBean.isSpoilerMedia()));
                fileId = messagesBean.getFileId();
                if (!messagesBean.isSpoilerMedia()) {
                    loadThumbnail();
                }
            } else {
                // Media without thumbnail bytes drops the receiver, so hasThumbnail turns false
                // and the layout offsets shrink back.
                if (thumbnailReceiver != null) {
                    thumbnailReceiver.clearImage();
                }
                thumbnailReceiver = null;
            }

            String cacheValue;
            String thumbTxt;
            // Builds a type label; for example a file message named report.pdf yields the file
            // string resource followed directly by report.pdf. Unknown types yield an empty label
            // that falls back to the generic type text below.
            switch (messagesBean.getType()) {
                case "image":
                case "video":
                    // Falls back to the raw type key when no label text is registered for it.
                    thumbTxt = MsgTypeTexts.getTypeTextByKey(messagesBean.getType());
                    if (TextUtils.isEmpty(thumbTxt)) {
                        thumbTxt = messagesBean.getType();
                    }
                    break;
                case "music":
                    thumbTxt = MyApplication.getInstance4().getString(R.string.str_music) + messagesBean.getFileName();
                    break;
                case "file":
                    thumbTxt = MyApplication.getInstance4().getString(R.string.str_file) + messagesBean.getFileName();
                    break;
                case "poll":
                    thumbTxt = "\uD83D\uDCCA " + messagesBean.getDesc();
                    break;
                case "lottery":
                    if (messagesBean.getPrizeOptions() != null && !messagesBean.getPrizeOptions().isEmpty()) {
                        thumbTxt = MyApplication.getInstance4().getString(R.string.lottery_message_name) + messagesBean.getLotteryTitle();
                    } else {
                        thumbTxt = MyApplication.getInstance4().getString(R.string.message_q_lottery) + messagesBean.getLotteryTitle();
                    }
                    break;
                case "combined":
                    // With sourceData reporting 3 merged messages the label is the bracketed
                    // chat-history string followed by the messages string formatted with 3; a
                    // missing sourceData or a count of 0 gives the bracketed string alone.
                    int count = contentData.getSourceData() == null ? 0 : contentData.getSourceData().getCombinedCount();
                    if (count > 0) {
                        thumbTxt = "[" + MyApplication.getInstance4().getString(R.string.chat_history) + "] " + BaseLayout.formatStringRes(R.string.privacy_messages, count);
                    } else {
                        thumbTxt = "[" + MyApplication.getInstance4().getString(R.string.chat_history) + "]";
                    }
                    break;
                default:
                    thumbTxt = "";
                    break;
            }

            // An empty label, as from the default branch, falls back to the generic type text for
            // that key.
            if (TextUtils.isEmpty(thumbTxt)) {
                cacheValue = MsgTypeTexts.getTypeTextByKey(messagesBean.getType());
            } else {
                cacheValue = thumbTxt;
            }

            // A non-empty caption is appended directly after the label with no separator, with its
            // spoiler entities applied.
            if (messagesBean.getCaptionBean() != null && !TextUtils.isEmpty(
                    messagesBean.getCaptionBean().getContent())) {
                return new SpannableStringBuilder(cacheValue).append(SpoilerOverlay.applySpoilerEntities(binder.getAccountId(),
                        messagesBean.getCaptionBean().getContent(),
                        messagesBean.getCaptionBean().getInnerTextEntityList()));
            } else {
                return cacheValue;
            }

        }

    }

    /**
     * Needs both a receiver and a fileId. The download starts only while attached, so onBindView
     * calls this again once a view is bound.
     */
    private void loadThumbnail() {
        if (thumbnailReceiver == null || TextUtils.isEmpty(fileId)) {
            return;
        }
        if (downloadListener == null) {
            downloadListener = new FileDownloadListener() {
                @Override
                public void onSuccess(DownloadTask downloadTask) {
                    // The receiver may have been dropped by showDeleted or by a new non-media
                    // quote before the download finishes, hence the null check. PDF files go
                    // through PdfSource; other files are loaded from their path.
                    if (thumbnailReceiver != null && AppFileUtils.pathExists(downloadTask.getSavePath())) {
                        if (isPdf(downloadTask.getSavePath())) {
                            thumbnailReceiver.setImage(ImageLocation.fromPdf(new PdfSource(downloadTask.getSavePath())), null);
                        } else {
                            thumbnailReceiver.setImage(ImageLocation.fromPath(downloadTask.getSavePath(), 2), null);
                        }

                    }
                }

                // Progress and failures are ignored, so the embedded thumbnail bytes stay on
                // screen when a download fails.
                @Override
                public void onProgress(DownloadTask downloadTask, long currentSize, long totalSize, long speed) {
                }

                @Override
                public void onFail(DownloadTask downloadTask, int errorCode, String errorMsg) {
                }
            };
        }
        if (isAttachedToWindow2())
            FileTranslateHelper.startDownload(binder.getAccountId(), binder.getDialogId(), fileId, downloadListener);
    }

    /**
     * Chooses the sender to name: for combined views the mediating forwarder when the source has
     * one, else the source sender; for forwarded replies whose source type is 2 the source sender;
     * otherwise the reply's origin user. A chosen sender with no positive id but a nickname gets
     * the nickname laid out directly and null returned. In groups the session id is passed as a
     * string, else an empty string.
     */
    private UserObject resolveUser(@NonNull final ViewBinder binder) {
        if (binder.isForCombined() && binder.getReplyContentData()!=null && binder.getReplyContentData().getSourceData() != null) {
            if(binder.getReplyContentData().getSourceData().isHasMediateForwarder()){
                int userId = binder.getReplyContentData().getSourceData().getCombinedMediaterUserId();
                String userNick = binder.getReplyContentData().getSourceData().getCombinedMediaterNick();
                if(userId<=0 && !TextUtils.isEmpty(userNick)){
                    useNickOnly = true;
                    onUpdateName(0, userNick);
                }else{
                    String sId = "";
                    if(binder.isGroup()){
                        sId = "" + binder.getSessionId();
                    }
                    return Depot.getUserObject(binder.getAccountId(),
                            binder.getDialogId(), userId ,sId, BaseLayout.getDp15());
                }
            }else{

                int userId = binder.getReplyContentData().getSourceData().getUserId();
                String userNick = binder.getReplyContentData().getSourceData().getUserNick();
                if(userId<=0 && !TextUtils.isEmpty(userNick)){
                    useNickOnly = true;
                    onUpdateName(0, userNick);
                }else{
                    String sId = "";
                    if(binder.isGroup()){
                        sId = "" + binder.getSessionId();
                    }
                    return Depot.getUserObject(binder.getAccountId(),
                            binder.getDialogId(), userId ,sId, BaseLayout.getDp15());
                }
            }
        }else if(binder.getReplyContentData()!=null && binder.getReplyContentData().getSourceData() != null && binder.getReplyContentData().getSourceData().getType() == 2 && binder.isForward()){
            int userId = binder.getReplyContentData().getSourceData().getUserId();
            String userNick = binder.getReplyContentData().getSourceData().getUserNick();
            if(userId<=0 && !TextUtils.isEmpty(userNick)){
                useNickOnly = true;
                onUpdateName(0, userNick);
            }else{
                String sId = "";
                if(binder.isGroup()){
                    sId = "" + binder.getSessionId();
                }
                return Depot.getUserObject(binder.getAccountId(),
                        binder.getDialogId(), userId ,sId, BaseLayout.getDp15());
            }
        }
        else{
            String sId = "";
            if(binder.isGroup()){
                sId = "" + binder.getSessionId();
            }
            return Depot.getUserObject(binder.getAccountId(),
                    binder.getDialogId(), binder.getReplyOriginUserId(),sId, BaseLayout.getDp15());
        }
        // Reached only by the nickname-only branches above.
        return null;
    }

    private boolean hasThumbnail() {
        return null != thumbnailReceiver;
    }

    /**
     * For in-conversation replies and mention views the referenced conversation is checked first:
     * a missing one counts as blocked, and so does one with the NSFW flag when the message is not
     * a system one. Otherwise the current dialog's NSFW flag decides.
     */
    private boolean isBlocked() {
        if (binder.isInConversationReply() || binder.isForMentions()) {
            final Conversation conv = ConversationRouter.getInstance(binder.getAccountId())
                    .findConversation(binder.getContent().getReferenceDialogId(), false);
            if (null == conv || ConversationManager.isNsfwBlocked(conv) && !binder.isSystem()) {
                return true;
            }
        }
        return ConversationManager.isNsfwBlocked(
                ConversationRouter.getInstance(binder.getAccountId()).getConversation(binder.getDialogId(), false));
    }

    /**
     * For in-conversation replies and mentions with a referenced dialog, the quote counts as
     * deleted when that conversation is missing, reports isHasMessage, or the quoted id is below
     * its next message id, e.g. quoted id 40 with next id 41. Otherwise only a missing content
     * entry counts as deleted.
     */
    private boolean isMessageDeleted(ImContentData contentData) {
        if (binder.isInConversationReply() || binder.isForMentions()) {
            if (!TextUtils.isEmpty(binder.getContent().getReferenceDialogId())) {
                Conversation conv = ConversationRouter.getInstance(binder.getAccountId()).getConversation(binder.getContent().getReferenceDialogId(), false);
                if (null == conv) return true;
                if (conv.isHasMessage()) return true;
                if (binder.getContent().getReplyOrignMsgId() < conv.getNextMessageId()) return true;
            }
        }
        return null == contentData || null == contentData.getData() || contentData.getData().getContent().size() <= 0;
    }


    /**
     * Records the tapped cell's id, sub-id and pixel top in the dialog's Depot entry, only after a
     * successful jump and never in discussion views.
     */
    private void onJumpResult(MessageItemModel m, int top, Boolean success) {
        if (!binder.isForDiscussion() && success) {
            Depot.getAs(
                    binder.getAccountId(), binder.getDialogId()
            ).setJumpRecord(m.getId(), m.getSubId(), top);
        }
    }

    /**
     * Only content that starts with "{" and whose signal state is normal is reparsed: first as
     * ImContentData, then as SystemMsgContent when that throws or has no data. If the second parse
     * throws, nothing is changed.
     */
    private void loadReplyOrigin(final DefaultImplMessage message) {
        final String replyOrignContent = message.getReplyOrignContent();
        if (!TextUtils.isEmpty(replyOrignContent) && replyOrignContent.startsWith("{") && message.getReplyOrignmsgSignalStateEnum() == MsgSignalStateEnum.normal.getValue()) {
            ImContentData imContentData = null;
            SystemMsgContent systemMsgContent = null;
            try {
                imContentData = GsonHelper.getInstance().fromJson(replyOrignContent, ImContentData.class);
            } catch (Exception e) {
                try {
                    systemMsgContent = GsonHelper.getInstance().fromJson(replyOrignContent, SystemMsgContent.class);
                } catch (Exception e2) {
                    LogUtils.logException(e2);
                }
            }
            if (imContentData == null || imContentData.getData() == null) {
                try {
                    systemMsgContent = GsonHelper.getInstance().fromJson(replyOrignContent, SystemMsgContent.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // layoutContent runs before binder.setContent, so the layout is built from the freshly
            // parsed parts. bindMessage runs this on the stage queue, so the layout and relayout
            // are posted back to the UI thread.
            final ImContentData parsedContentData = imContentData;
            final SystemMsgContent parsedSystemMsgContent = systemMsgContent;
            Utilities.ui().post(() -> {
                layoutContent(message.getDialogId(), ChatMessageUtils.getTeamSessionId(message), parsedSystemMsgContent, parsedContentData, message.getReplyOriginMsgPb());
                binder.setContent(message, false);
                requestRelayout();
            });
        }
    }

    /**
     * Re-lays out only the name line for the new mode, and only while attached with a resolved
     * sender.
     */
    @Override
    public void onModeChanged(@NonNull final UiMode.LayoutMode mode) {
        if (isAttachedToWindow2()) {
            if (null != userObject) {
                onUpdateName(0, userObject.getName());
            }
        }
    }

    @NonNull
    @Override
    public ViewBinder.TypeApply getTypeApply() {
        return ViewBinder.InnerType.REPLY;
    }

    @Override
    public Layout getContentLayout() {
        return contentLayout;
    }

    @Override
    protected boolean hasReactionHelper() {
        return true;
    }

    /**
     * Any mode other than NORMAL or CARD uses SIMPLE.
     */
    @NonNull
    @Override
    protected InnerRenderer<ModelReplyView> getRenderer(@NonNull final UiMode.LayoutMode mode) {
        if (UiMode.LayoutMode.NORMAL == mode) {
            return InternalMode.NORMAL;
        } else if (UiMode.LayoutMode.CARD == mode) {
            return InternalMode.CARD;
        } else {
            return InternalMode.SIMPLE;
        }
    }

    /**
     * Width is the wider of the content and name lines plus the 10dp bar gap, plus 24dp, plus 8dp
     * and the text-block height with a thumbnail; height stacks both lines, raised to at least
     * 38dp when a name exists. Example: content 100×20dp, name 80×16dp, no thumbnail, unpinned
     * gives 110+24 = 134dp wide and 38dp plus padding tall. Pinned adds 16dp width.
     */
    @NonNull
    private Pair<Integer, Integer> measureSize(final int paddingTop, final int paddingBottom) {
        int totalWidth = 0, totalHeight = 0;
        final int arrowWidth = BaseLayout.getDp12() * 2;
        if (this.contentLayout != null) {
            totalWidth = BaseLayout.getDp2() + BaseLayout.getDp8() + this.contentLayout.getWidth();
            totalHeight += this.contentLayout.getHeight();
        }
        if (this.nameLayout != null) {
            totalWidth = Math.max(totalWidth, BaseLayout.getDp2() + BaseLayout.getDp8() + this.nameLayout.getWidth());
            totalHeight += this.nameLayout.getHeight();
        }
        if (this.nameLayout != null) {
            totalHeight = Math.max(BaseLayout.getDp38(), totalHeight);
        }

        // the thumbnail is a square as tall as the text block
        if (hasThumbnail()) {
            totalWidth += arrowWidth + BaseLayout.getDp8() + totalHeight;
        } else {
            totalWidth += arrowWidth;
        }

        setSize(totalWidth + (binder.isPin() ? BaseLayout.getDp16()
                        : 0),
                paddingTop + totalHeight + paddingBottom);
        return Pair.create(width(), height());
    }

    /**
     * Parsing runs on the stage queue; the rebuilt layout arrives later on the UI thread, so the
     * current layout stays visible until then.
     */
    @Override
    public void bindMessage(DefaultImplMessage message) {
        Utilities.stage().post(() -> loadReplyOrigin(message));
    }

    @Override
    protected boolean hasEmojiSupport() {
        return true;
    }


    /**
     * Draws only a mosaic over the name line into the screenshot bitmap, shifted past the bar and,
     * with a thumbnail, by the view height plus 8dp; the canvas state is restored afterwards.
     */
    @Override
    public void onDrawBitmap(final Canvas canvas, Bitmap messageBitmap) {
        canvas.save();
        final InnerRenderer<ModelReplyView> renderer = getRenderer(UiMode.layoutMode(binder));
        canvas.translate(offsetX() + BaseLayout.getDp12() +BaseLayout.getDp8() +  BaseLayout.getDp4(), offsetY() + renderer.paddingTop(this, UiMode.layoutMode(binder)));
        if (null != this.thumbnailReceiver) {
            canvas.translate(height() + BaseLayout.getDp8(), 0);
        }
        if (null != this.nameLayout) {
            ImageUtilities.drawMosaic(canvas, this.nameLayout, getScreenshotBackgroundColor());
        }
        canvas.restore();
    }

    /**
     * The three renderers differ only in padding and the bar's x offset: NORMAL uses 12dp (0 for
     * link previews, which also drop padding), SIMPLE 0 with no bottom padding, CARD 15dp. All
     * measure via measureSize and place the view at dt under the back view's x.
     */
    private enum InternalMode implements InnerRenderer<ModelReplyView> {
        NORMAL {

            @Override
            public int paddingTop(@NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode) {
                if (view.binder.isForLink()) {
                    return 0;
                }
                // 6dp top padding when this is the first inner view and no avatar is shown,
                // otherwise 3dp.
                return view.binder.isFirstInner(view) && !view.binder.canShowAvatar() ? BaseLayout.getDp6() : BaseLayout.getDp3();
            }

            @Override
            public int paddingBottom(@NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode) {
                if (view.binder.isForLink()) {
                    return 0;
                }
                return view.binder.isLastInner(view) ? BaseLayout.getDp6() : 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode) {
                return view.measureSize(paddingTop(view, mode), paddingBottom(view, mode));
            }

            @Override
            public int layout(@NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode, int dt) {
                // Places the view at the back view's x and at dt, returning the y where the next
                // inner view starts.
                view.offset(view.binder.getBackView().offsetX(), dt);
                return dt + view.height();
            }

            @Override
            public void draw(@NonNull final Canvas canvas, @NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode) {
                drawReply(canvas, view, mode, paddingTop(view, mode), paddingBottom(view, mode), !view.binder.isForLink() ? BaseLayout.getDp12() : 0);
            }

        },
        SIMPLE {

            @Override
            public int paddingTop(@NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode) {
                return view.binder.isFirstInner(view) && !view.binder.canShowAvatar() ? 0 : BaseLayout.getDp3();
            }

            @Override
            public int paddingBottom(@NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode) {
                return 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode) {
                return view.measureSize(paddingTop(view, mode), paddingBottom(view, mode));
            }

            @Override
            public int layout(@NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode, int dt) {
                view.offset(view.binder.getBackView().offsetX(), dt);
                return dt + view.height();
            }

            @Override
            public void draw(@NonNull final Canvas canvas, @NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode) {
                drawReply(canvas, view, mode, paddingTop(view, mode), paddingBottom(view, mode), 0);
            }

        },
        CARD {

            @Override
            public int paddingTop(@NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode) {
                return view.binder.isFirstInner(view) && !view.binder.canShowAvatar() ? BaseLayout.getDp6() : BaseLayout.getDp3();
            }

            @Override
            public int paddingBottom(@NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode) {
                return view.binder.isLastInner(view) ? BaseLayout.getDp6() : 0;
            }

            @Override
            public Pair<Integer, Integer> measure(@NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode) {
                return view.measureSize(paddingTop(view, mode), paddingBottom(view, mode));
            }

            @Override
            public int layout(@NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode, int dt) {
                view.offset(view.binder.getBackView().offsetX(), dt);
                return dt + view.height();
            }

            @Override
            public void draw(@NonNull final Canvas canvas, @NonNull final ModelReplyView view, @NonNull final UiMode.LayoutMode mode) {
                drawReply(canvas, view, mode, paddingTop(view, mode), paddingBottom(view, mode), BaseLayout.getDp15());
            }

        };

        /**
         * Draws the 2dp bar in the conversation color across the padded height, then the thumbnail
         * or its placeholder, then the name at the top and the content bottom-aligned, drawn
         * through the reaction helper.
         */
        private static void drawReply(@NonNull final Canvas canvas, @NonNull final ModelReplyView view,
                                      @NonNull final UiMode.LayoutMode mode, final int paddingTop,
                                      final int paddingBottom, final int offsetX
        ) {
            ScalarView.resetPaint();
            ScalarView.getPaint().setStrokeWidth(BaseLayout.getDp2());
            ScalarView.getPaint().setColor(ChatThemeUtils.getConversationColor(view.binder.getAccountId()));

            canvas.drawLine(
                    view.offsetX() + offsetX + BaseLayout.getDp2(),
                    view.offsetY() + paddingTop,
                    view.offsetX() + offsetX + BaseLayout.getDp2(),
                    view.bottom() - paddingBottom,
                    ScalarView.getPaint()
            );
            int startX = view.offsetX() + offsetX + BaseLayout.getDp8() + BaseLayout.getDp2();
            int startY = view.offsetY() + paddingTop;
            canvas.save();
            // Without a loaded image or thumb, a 38dp rounded rectangle in the prompt color with a
            // 24dp icon inset by 8dp stands in; either way the text is shifted right by 46dp.
            if (null != view.thumbnailReceiver) {
                if (view.thumbnailReceiver.hasImage() || view.thumbnailReceiver.hasThumb()) {
                    view.thumbnailReceiver.setBounds(startX, startY, BaseLayout.getDp38() + startX, BaseLayout.getDp38() + startY);
                    view.thumbnailReceiver.setRectangle(true);
                    view.thumbnailReceiver.setRoundRadius(BaseLayout.getDp8());
                    view.thumbnailReceiver.draw(canvas);
                } else {
                    Drawable drawable = view.getDrawable2(R.drawable.no_image_default);
                    ScalarView.getPaint().setColor(view.getColor2(R.color.prompt_text));
                    canvas.drawRoundRect(startX, startY, startX + BaseLayout.getDp38(),
                            startY + BaseLayout.getDp38(), BaseLayout.getDp8(), BaseLayout.getDp8(),
                            ScalarView.getPaint());
                    drawable.setBounds(startX + BaseLayout.getDp8(), startY + BaseLayout.getDp8(),
                            startX + BaseLayout.getDp8() + BaseLayout.getDp24(),
                            startY + BaseLayout.getDp8() + BaseLayout.getDp24());
                    drawable.draw(canvas);
                }
                canvas.translate(BaseLayout.getDp38() + BaseLayout.getDp8(), 0);
            }
            // Adds to the thumbnail shift above, putting the text origin at the bar offset plus
            // 8dp and at the top padding.
            canvas.translate(view.offsetX() + offsetX + BaseLayout.getDp8(),
                    view.offsetY() + paddingTop);
            if (null != view.nameLayout) {
                // Bold is set on the layout's own paint on every draw.
                view.nameLayout.getPaint().setFakeBoldText(true);
                view.nameLayout.draw(canvas);
                if (view.binder.canDrawMosaic(view.getTopView())) {
                    ImageUtilities.drawMosaic(canvas, view.nameLayout, view.getScreenshotBackgroundColor());
                }
            }
            if (null != view.contentLayout) {
                // Moving down by the inner height minus the content height bottom-aligns the
                // content; e.g. height 50 with paddings 3 and 6 and content height 20 moves it 21
                // below the name origin.
                canvas.translate(0,
                        view.height() - paddingTop - paddingBottom - view.contentLayout.getHeight());
                view.getReactionHelper()
                        .draw(canvas, view.getContentLayout(), view.emojiHolder, view.width(), view.height(),
                                ChatThemeUtils.getConversationColor(view.binder.getAccountId())
                        );
            }
            canvas.restore();
        }

    }


    /**
     * Case-insensitive match on the extension derived from the file name and path; an empty
     * extension is not a PDF.
     */
    public boolean isPdf(@NonNull String savePath) {
        String fileExtension = FileOpenUtil.getExtension(FileOpenUtil.getFileName(savePath), savePath);
        if (!TextUtils.isEmpty(fileExtension) && TextUtils.equals(fileExtension.toLowerCase(), "pdf")) {
            return true;
        }
        return false;
    }


    /**
     * While selection is not active, i.e. the quote is not marked deleted, resolves and subscribes
     * to the sender, lays out its name at once, attaches the thumbnail receiver and restarts its
     * download unless it is a spoiler. Emoji listening is always registered, and content that
     * still needs decryption is queued for a retry under the current user.
     */
    @Override
    public void onBindView(@NonNull final View view) {
        super.onBindView(view);
        if (!isSelectionActive()) {
            userObject = resolveUser(binder);
            if (null != userObject) {
                userObject.addListener(this);
                onUpdateName(userObject.getUserId(), userObject.getName());
            }
            if (thumbnailReceiver != null) {
                thumbnailReceiver.onAttachedToWindow(view);
                if (!thumbnailReceiver.isEnableMediaSpoiler()) {
                    loadThumbnail();
                }
            }
        }
        EmojiUtils2.addListener(this);
        if (binder.getContent().needReDecrypt()) {
            MsgManager.getInstance(UserAccountManager2.getInstance().getUserId4()).retryDecryptMessages(Collections.singletonList((DefaultImplMessage) binder.getContent()));
        }

    }


    /**
     * Every touch inside the bounds is consumed, even when no jump can run. The cell's top is
     * captured before the asynchronous jump so the result callback records it. Reply and mention
     * views jump in the referenced dialog and skip the jump when the content has no extend data.
     */
    @Override
    public boolean containsTouch(final MotionEvent event) {
        if (!super.containsTouch(event)) {
            return false;
        }
        long msgId = binder.getContent().getReplyOrignMsgId();
        MessageListView chatListView = getChatListView();
        MessageItemModel messageCell = getMessageCell().getModel();
        int top = getMessageCell().getTop();
        if (null != chatListView && null != messageCell) {
            String dialogId = binder.getDialogId();
            if (binder.isInConversationReply() || binder.isForMentions()) {
                if (binder.getContent().getExtendDataBean() == null) return true;
                dialogId = binder.getContent().getReferenceDialogId();
            }
            chatListView.jumpToMsg(dialogId, msgId, 0L,
                    true,
                    new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) {
                            onJumpResult(messageCell, top, aBoolean);
                        }
                    }
            );
        }
        return true;
    }


    /**
     * Drops the UserObject so the next bind resolves it again, detaches the thumbnail receiver,
     * passes the existing download listener to attachListener for fileId, and stops emoji updates.
     */
    @Override
    public void onUnbindView(@NonNull final View view) {
        super.onUnbindView(view);
        if (null != userObject) {
            userObject.removeListener(this);
        }
        userObject = null;
        if (null != thumbnailReceiver) {
            thumbnailReceiver.onDetachedFromWindow(view);
            if (downloadListener != null && !TextUtils.isEmpty(fileId)) {
                FileTranslateHelper.attachListener(fileId, downloadListener);
            }
        }
        EmojiUtils2.removeListener(this);
    }

    @Override
    public void onUpdateHead(int accountId) {
        // Avatar changes only trigger a redraw when the binder shows avatars.
        if (binder.canShowAvatar()) {
            invalidateView();
        }
    }

    @Override
    public void onUpdateIdentityId(int accountId, String identityId) {
        UserListenerNotifier.notifyUserIdentity(this, accountId, identityId);
    }

    /**
     * The name indent is 10dp plus 46dp with a thumbnail, without the extra 12dp that
     * layoutContent reserves; e.g. 56dp with a thumbnail. Empty names are ignored so the previous
     * name stays.
     */
    @Override
    public void onUpdateName(int accountId, CharSequence name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        int offset = BaseLayout.getDp2() + BaseLayout.getDp8() + (hasThumbnail() ? BaseLayout.getDp38() + BaseLayout.getDp8() : 0);
        layoutName(offset, name);
        requestRelayout();
    }

    @Override
    public void onUpdateNickName(int accountId, CharSequence nickname) {
        UserListenerNotifier.notifyUserNote(this, accountId, nickname);
    }

    /**
     * Re-lays out the name from the cached sender, if one is subscribed.
     */
    @Override
    public void onUpdate2() {
        if (null != userObject) {
            onUpdateName(0, userObject.getName());
        }
    }

    /**
     * Returns true without changes when there is system content or the chat is not a group, unless
     * useMessage is set. Otherwise it marks the quote deleted, drops thumbnail and name, and
     * rebuilds the content as the single-line prompt-colored deleted text at the 22dp offset,
     * returning false.
     */
    public boolean showDeleted(boolean useMessage) {
        if ((binder.getSystemMsgContent() != null || !binder.isGroup()) && !useMessage) {
            return true;
        }
        setSelectionActive(true);
        if (thumbnailReceiver != null) {
            thumbnailReceiver.clearImage();
            thumbnailReceiver = null;
        }
        nameLayout = null;
        int offset = BaseLayout.getDp2() + BaseLayout.getDp8() + BaseLayout.getDp12();
        final UiMode.LayoutMode layoutMode = UiMode.layoutMode(binder);
        contentLayout = newTextLayoutBuilder()
                .setTextSize(ChatThemeUtils.getThemeBackgroundColor(position))
                .setText(getLocalizedString(R.string.delete_message))
                .setMaxLines(1)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setTextSpacingMultiplier(1.0f)
                .setTextSpacingExtra(0.0f)
                .setIncludeFontPadding(false)
                .setTextColor(getColor2(R.color.prompt_text))
                .setWidth(layoutMode.dpTextMax(binder.isForLink(), offset), 2)
                .build();
        return false;
    }

    @NonNull
    public String getReferenceDialogId2() {
        // Empty outside in-conversation reply and mention views.
        return binder.isInConversationReply() || binder.isForMentions() ? binder.getContent().getReferenceDialogId() : "";
    }

    @Override
    public Layout getEmojiLayout() {
        // Emoji updates act on the same layout as the content.
        return contentLayout;
    }

}
