/*
 * Shows a panel in the chat screen for one chosen message (panelMsg) with its sender name, a text
 * summary, a preview image and, for view type 2, replace and image-edit actions. show(type, item)
 * runs setType, which makes the panel visible and themes the divider, then setContent, which
 * stores the message, picks the preview, registers for name updates and fills the views. hide
 * undoes this: it clears stored panel state and unregisters the monitors. The constructor
 * subscribes one listener to three EventBus topics, and handleEvent, reached through the static
 * dispatchEvent, uses them to refresh, restore or hide the panel. setDialogId must be called
 * before a draft event arrives, and unregisterEvents must be called when the panel is no longer
 * used.
 */
package com.im.chat.chatwindow.widgets.panels;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.ChatInfoNotifier;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chatwindow.ChatWindowFragment.ChatIntent;
import com.im.chat.chatwindow.base.ChatMessageItem;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.helper.ChatThemeUtils;
import com.im.chat.chatwindow.list.MessageItemModel;
import com.im.chat.chatwindow.widgets.BaseLayout;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.qiuckreply.engine.QRTargetDialogInfo;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.ConversationRouter;
import com.im.common.glide.GlideUtils;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.spoilers.mediaspoiler.SpoilerImageView;
import com.im.common.string.StringUtils2;
import com.im.common.util.ViewUtils;
import com.im.common.view.EmojiAppCompatTextView;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives name and user-info map changes from ChatInfoManager only while setContent has
 * registered a group or single-chat monitor for the current message; cancelRequest removes that
 * registration.
 */
public class ChatFrePanel extends ConstraintLayout implements ChatInfoManager.ChatInfoListener {
    private static final String TAG = "ChatFrePanel";

    private final ImageView paintIcon;
    private final View divider;
    private final EmojiAppCompatTextView titleView;
    private final EmojiAppCompatTextView contentView;
    private final ImageView cancelIcon;
    private final TextView replaceView;
    private final TextView imgEditView;
    private final SpoilerImageView imageView;
    /**
     * View type given to show; 0 selects the reply icon, 2 selects the replace/edit layout, and
     * hide resets it to -1.
     */
    private int type;
    /**
     * Set only by show and cleared only by hide; the event handlers read it to decide whether to
     * refresh or restore the panel.
     */
    private boolean shown;
    /**
     * Null whenever the panel is hidden; most private helpers dereference it and so require show
     * to have run first.
     */
    private ChatMessageItem panelMsg;
    /**
     * Read once at construction and cast to int for Depot and the theme color lookup.
     */
    private final long accountId = CurrentUser.getUserId();
    /**
     * Topic-independent subscriber tag; the constructor appends the instance hash so that several
     * panels do not share subscriptions.
     */
    private String eventTag = EventBus.makeKey(ChatFrePanel.class, accountId + "registerEventObserver");
    /**
     * Created lazily on the first download and then reused, so a later download success shows its
     * file in whatever message the panel holds at that moment.
     */
    private FileDownloadListener fileListener;

    /**
     * Kept for onReceiptRead, which reads the conversation from it.
     */
    private final ChatIntent panelConfig;

    public ChatFrePanel(@NonNull Context context, ChatIntent panelConfig) {
        this(context, null, panelConfig);
    }

    public ChatFrePanel(@NonNull Context context, @Nullable AttributeSet attrs, ChatIntent panelConfig) {
        super(context, attrs);
        this.panelConfig = panelConfig;
        LayoutInflater.from(context).inflate(R.layout.layout_chat_frepanel, this);
        ButterKnife.bind(this);

        paintIcon = findViewById(R.id.iv_paint);
        divider = findViewById(com.dorlalor.im.R.id.divider);
        titleView = findViewById(com.dorlalor.im.R.id.tv_title);
        contentView = findViewById(R.id.tv_content);
        cancelIcon = findViewById(R.id.iv_cancel);
        replaceView = findViewById(R.id.tv_replace);
        imgEditView = findViewById(R.id.tv_img_edit);
        imageView = findViewById(R.id.iv_show);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setCornersDp(8);
        ViewUtils.setFakeBold(titleView);
        shown = false;
        // The suffix has to be added before registerEvents runs so that subscribe and the later
        // unsubscribe use the same tag.
        eventTag = eventTag + "_" + this.hashCode();
        this.setOnClickListener(ChatFrePanel::ignoreClick);
        // The panel stays hidden until show is called.
        setVisibility(GONE);
        registerEvents(panelConfig);
    }

    /**
     * Requires a current panelMsg: it marks the message expanded, tags it with an image bean for
     * the edited file, and shows that file as the new preview.
     */
    public void setImgEditPath(String path) {
        VideoImageBean imageBean = new VideoImageBean();
        imageBean.setFilePath(path);
        imageBean.setFileType(VideoImageBean.TYPE_IMAGE);
        panelMsg.setExpanded(true);
        panelMsg.setTag(imageBean);
        showImage(path);
    }

    public boolean isPanelShown() {
        return shown;
    }

    /**
     * Returns false for a null argument and true for any non-null argument while no message is
     * held; otherwise it compares with the held message's uuid.
     */
    public boolean matchesMessage(MessageItemModel uuid) {
        if (uuid == null) {
            return false;
        }
        if (panelMsg == null) {
            return true;
        }
        return uuid.equals(panelMsg.getUuid());
    }

    /**
     * Stricter than matchesMessage: it is false when no message is held.
     */
    public boolean isSameMessage(MessageItemModel uuid) {
        return uuid != null && panelMsg != null && uuid.equals(panelMsg.getUuid());
    }

    /**
     * When hasDiscuss is true, the stored panel message and its id under key are kept and only the
     * view is reset.
     */
    public void hide(String key, boolean hasDiscuss) {
        if (!hasDiscuss) {
            Depot.getFreStorage((int) accountId).clearFrePanelMsg(key);
            Depot.getFreStorage((int) accountId).clearFrePanelMsgId(key);
        }

        setVisibility(GONE);
        imageView.setImageDrawable(null);
        titleView.setText("");
        contentView.setText("");
        replaceView.setText("");
        // This must run before panelMsg is cleared, because cancelRequest needs the message's team
        // or dialog id to unregister the monitor.
        cancelRequest();
        panelMsg = null;
        type = -1;
        shown = false;
    }

    /**
     * setType must run before setContent so the panel is visible before its content is filled;
     * shown is set last.
     */
    public void show(int type, ChatMessageItem item) {
        setType(type);
        setContent(item);
        shown = true;
    }

    /**
     * The draft topic name is built from the dialogId field, so it matches the subscription made
     * in registerEvents only when setDialogId received the conversation's normalized dialog id.
     */
    public void unregisterEvents() {
        LogUtils.debug(TAG, "unRegisterEvent");
        List<String> list = new ArrayList<>();
        list.add("event.receipt_read");
        list.add("DRAFT_LOADED_FROM_DB-" + dialogId);
        list.add("EVENT_QR_CLOSE_FREPANEL");
        for (String event : list) {
            EventBus.getInstance().unsubscribe(event, eventTag);
        }
    }

    /**
     * Returns "" when there is nothing held; otherwise it returns the string form of the preview
     * set by showImage, which may be a path, a resource id or a thumbnail array.
     */
    public String getImagePath() {
        if (panelMsg == null || panelMsg.getPreview() == null) {
            return "";
        }
        return panelMsg.getPreview().toString();
    }


    /**
     * Returns -1 when no message is held.
     */
    public long getPanelId() {
        long result = -1L;
        if (panelMsg != null) {
            result = panelMsg.getServerMsgId();
        }

        return result;
    }

    public ChatMessageItem getPanelMsg() {
        return panelMsg;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onCertifiedMapChanged(String username, Map certifiedMap) {
        ChatInfoNotifier.notifyCertifiedMapChanged(this, username, certifiedMap);
    }

    @Override
    public void onUserTypeMapChanged(String username, Map userTypeMap) {
        ChatInfoNotifier.notifyUserTypeMapChanged(this, username, userTypeMap);
    }

    /**
     * Ignored while the panel is hidden; for the held message it rebuilds the item with a freshly
     * looked-up sender name and reruns show with the same view type.
     */
    public void onMessageUpdated(DefaultImplMessage message) {
        if (message == null) return;
        if (!isPanelShown()) return;

        ChatMessageItem updateable = getPanelMsg();
        if (TextUtils.equals(updateable.getUuid(), message.getUuid())) {
            int type = updateable.getViewType();
            String fromName;
            // Team sessions use the session id as the group id; both ids go through
            // Integer.parseInt, which throws on non-numeric ids.
            if (message.getSessionTypeEnum() == SessionTypeEnum.Team) {
                fromName = ChatInfoManager.getInstance().getSingleNameFromGroup(accountId, Integer.parseInt(message.getSessionId()),
                        Integer.parseInt(message.getFromUserId()), true);
            } else {
                fromName = ChatInfoManager.getInstance().getSingleNameFromSingleChat(accountId, message.getDialogId(),
                        Integer.parseInt(message.getFromUserId()), true);
            }

            ChatMessageItem refreshed = new ChatMessageItem(type, message, fromName);
            show(type, refreshed);
        }
    }

    @Override
    public void onAppLogicIdMapChanged(String depName, Map appLogicMap) {
        ChatInfoNotifier.notifyCertifiedMapChanged(this, depName, appLogicMap);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removes the chat-info monitor registered in setContent so that no name updates reach a
        // detached view.
        cancelRequest();

        if (panelMsg != null && !TextUtils.isEmpty(panelMsg.getLocalPath()) && fileListener != null) {
            FileTranslateHelper.attachListener(panelMsg.getLocalPath(), fileListener);
        }
    }

    @Override
    public void onNameMapChanged(@NonNull String s, @NonNull Map<Integer, String> map) {
        // Updates the title when the map holds a name for the sender, then re-derives the content
        // text when the message involves any user in the map.
        ChatMessageItem msgItem = this.panelMsg;
        if (msgItem == null) {
            return;
        }

        String name = map.get(StringUtils2.convert(msgItem.getFromUserId(), Integer.class));
        if (!TextUtils.isEmpty(name)) {
            setName(name);
        }
        for (Integer key : map.keySet()) {
            int id = key;

            DefaultImplMessage msg = msgItem.getMessage();
            if (msg != null && msg.containsUser(id)) {
                msgItem.initFromMessage(msgItem.getMessage());
                contentView.setText(msgItem.getText());
                // One re-initialization from the message picks up every changed name, so the loop
                // stops at the first match.
                break;
            }
        }
    }

    @Override
    public void onSuspiciousMapChanged(String depName, Map suspiciousMap) {
        ChatInfoNotifier.notifySuspiciousMapChanged(this, depName, suspiciousMap);
    }

    private String dialogId;

    /**
     * Must be set before a DRAFT_LOADED_FROM_DB event arrives, because handleEvent calls equals on
     * it.
     */
    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setImgEditOnClickListener(View.OnClickListener onClickListener) {
        imgEditView.setOnClickListener(onClickListener);
    }

    /**
     * Allows editing only for checked image messages whose attachment is not a gif; for example,
     * an extension of "GIF" returns false because the comparison ignores case.
     */
    private boolean canEditImage(final DefaultImplMessage msg) {

        if (!(msg.getAttachment() instanceof ImageAttachment)) {
            return false;
        }

        ImageAttachment attachment = (ImageAttachment) msg.getAttachment();
        if (panelMsg.isChecked() && msg.getMsgTypeEnum() == MsgTypeEnum.image
                && !attachment.isSndAndGif() && !"gif".equalsIgnoreCase(attachment.getExtension())) {
            return true;
        }
        return false;
    }

    /**
     * Requires panelMsg; every checked message except a business card can be replaced.
     */
    private boolean isReplaceable(DefaultImplMessage message) {
        return panelMsg.isChecked() && message.getMsgTypeEnum() != MsgTypeEnum.businessCard;
    }

    /**
     * Decides only whether the preview image is visible. Because && binds tighter than ||, the
     * music check applies only to files, so a checked text message shows the image view and an
     * unchecked one hides it.
     */
    private boolean shouldShowPanel() {
        DefaultImplMessage message = panelMsg.getMessage();

        return !message.isReceiptUnread() && !message.showDeleted() &&
                (isReplaceable(message)
                        || message.getMsgTypeEnum() == MsgTypeEnum.image
                        || message.getMsgTypeEnum() == MsgTypeEnum.video
                        || message.getMsgTypeEnum() == MsgTypeEnum.file && !message.isMusicFile());
    }

    /**
     * Walks up the view parents and returns null when the panel is not inside a ChatMainView.
     */
    private ChatMainView findChatMainView() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof ChatMainView) {
                return (ChatMainView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Runs later through post, so it checks panelMsg again in case hide ran in between.
     */
    private void loadImage(final Object url) {

        if (panelMsg == null) {
            return;
        }
        // Only string urls of spoiler messages go to the spoiler view; byte arrays and resource
        // ids always take the Glide path.
        if (url instanceof String &&
                panelMsg.getMessage() != null &&
                panelMsg.getMessage().isSpoiler()) {
            imageView.setSpoilerState(true);
            imageView.setImage((String) url);
        } else {
            imageView.setSpoilerState(false);
            // File messages fall back to the unknown-file icon and every other type to the media
            // error icon when loading fails.
            int error = panelMsg.getMessage().getMsgTypeEnum() == MsgTypeEnum.file ?
                    R.drawable.icon_file_unknown : R.drawable.ic_media_error;

            GlideUtils.withAppContext(MyApplication.getInstance4())
                    .load(url)
                    .transform(new RoundedCorners(BaseLayout.getDp8()))
                    .error(error)
                    .into(imageView);
        }
    }

    public void setName(final String fromUserName) {
        titleView.setText(fromUserName);
    }

    // Consumes clicks on the panel so they don't reach the views underneath.
    private static void ignoreClick(View v) {
    }

    /**
     * Called after the cancel icon is tapped and the monitors are unregistered; resetting the
     * panel is left to the implementer.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Events whose delay field differs from the conversation's getUserId are dropped; the rest are
     * dispatched on the string form of event.target.
     */
    private void handleEvent(final ChatIntent chatIntent, EventBus.Event event) throws InterruptedException {
        if (event.delay != chatIntent.conversation.getUserId()) {
            return;
        }

        String compte = String.valueOf(event.target);
        if ("event.receipt_read".equals(compte)) {
            // The payload is a list of (dialog id, server message id) pairs; an unchecked cast
            // means a payload of a different type fails on iteration.
            List<Pair<String, Long>> params = (List<Pair<String, Long>>) event.payload;
            if (params == null) {
                return;
            }
            for (Pair<String, Long> pair : params) {
                onReceiptRead(pair.first, pair.second);
            }
        } else if (compte.startsWith("DRAFT_LOADED_FROM_DB")) {
            DefaultImplMessage payload = (DefaultImplMessage) event.payload;

            LogUtils.debug(TAG, "KDraftLoadedFromDB, msg: " + payload);

            if (payload == null) {
                return;
            }

            // The topic already carries the dialog id, and this check also drops drafts of other
            // dialogs delivered under it.
            if (!dialogId.equals(payload.getDialogId())) {
                return;
            }

            // Same key format that the QR close branch passes to hide, so both operate on the same
            // stored entry.
            String key = "com.im.chat.fre_panel_msg" + dialogId;
            ChatMessageItem frePanelMsg = Depot.getFreStorage((int) accountId).getFrePanelMsg(key);
            // A stored message without a server id above 0 or a dialog id cannot be restored, so
            // nothing is shown.
            if (frePanelMsg == null || frePanelMsg.getServerMsgId() <= 0 || TextUtils.isEmpty(frePanelMsg.getDialogId())) {
                LogUtils.warn(TAG, "invalid frePanelMsg");
                return;
            }

            // A panel that is already open is not overwritten, and deleted messages are skipped
            // unless they are displayed as deleted.
            if (isPanelShown() || (payload.isDeleted() && !payload.showDeleted())) {
                LogUtils.warn(TAG, "ignore update");
                return;
            }
            // The stored item gets the freshly loaded message, and its download url is refreshed
            // before it is shown.
            frePanelMsg.setMessage(payload);
            frePanelMsg.refreshDownloadUrl();


            ChatMainView chatMainView = findChatMainView();

            LogUtils.debug(TAG, "update,  frePanelMsg: " + frePanelMsg
                    + " chatMainView: " + chatMainView);

            // In history mode the draft is never shown, even when a ChatMainView is found.
            if (chatMainView != null && !chatIntent.isHistoryMode) {
                chatMainView.showDraftPanel(frePanelMsg);
            }
        } else if (compte.equalsIgnoreCase("EVENT_QR_CLOSE_FREPANEL")) {
            QRTargetDialogInfo info = (QRTargetDialogInfo) event.payload;
            if (info == null) {
                return;
            }
            // Dialog ids are compared ignoring case; a null info dialog id returns here.
            if (!chatIntent.conversation.getNormalizedDialogId().equalsIgnoreCase(info.getDialogId())) {
                return;
            }
            if (chatIntent.getDiscussId() > 0) {
                //如果不是本话题进入的则不处理
                if (chatIntent.getDiscussId() != info.getDiscussionId()) {
                    return;
                }
            }
            // The key is built from the normalized dialog id, and hide keeps the stored entry when
            // the intent has a discussion.
            String key = "com.im.chat.fre_panel_msg" + chatIntent.conversation.getNormalizedDialogId();
            hide(key, chatIntent.hasDiscuss());
        }
    }

    /**
     * Static entry point for event delivery; any Throwable from handleEvent, including
     * InterruptedException, is rethrown unchanged without being wrapped.
     */
    public static void dispatchEvent(ChatFrePanel panel, ChatIntent chatIntent, EventBus.Event event) {
        try {
            panel.handleEvent(chatIntent, event);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast does nothing and the original throwable propagates;
        // the RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    /**
     * Unregisters the monitors first so the listener starts from a state where no further name
     * updates arrive.
     */
    private void cancelRequestAndNotify(CancelListener listener, View v) {
        cancelRequest();

        listener.onCancel();
    }

    private void prepareImage(final ChatMessageItem msgItem) {

        // Picks the first usable source: a non-empty thumbnail byte array, then the preview, then
        // a non-zero file icon resource, otherwise "". For example, with no thumbnail, a null
        // preview and icon 0, the url is "".
        Object url = msgItem.getThumbnail2() != null && msgItem.getThumbnail2().length > 0 ?
                msgItem.getThumbnail2() :
                msgItem.getPreview() != null ?
                        msgItem.getPreview() :
                        msgItem.getFileIconRes() != 0 ?
                                msgItem.getFileIconRes() :
                                "";

        DefaultImplMessage message = msgItem.getMessage();
        // For image attachments, a full file replaces the fallback: the local path if it exists,
        // else a finished download record with the same server id.
        if (message != null &&
                msgItem.getMsgType() == MsgTypeEnum.image &&
                message.getAttachment() instanceof ImageAttachment) {
            ImageAttachment attachment = (ImageAttachment) message.getAttachment();
            if (AppFileUtils.pathExists(attachment.getPath())) {
                url = attachment.getPath();
            } else if (!TextUtils.isEmpty(attachment.getServerId())) {
                DownloadTask task = FileTranslateHelper.findCurrentUserFileRecord(attachment.getServerId());
                if (task != null && AppFileUtils.pathExists(task.getSavePath())) {
                    url = task.getSavePath();
                } else {
                    // When neither file exists, a download is started, and the fallback url is
                    // shown until onSuccess swaps in the saved file.
                    if (fileListener == null) {
                        fileListener = new FileDownloadListener() {
                            @Override
                            public void onProgress(DownloadTask task, long countSizeHas, long totalSize, long speed) {
                            }

                            @Override
                            public void onSuccess(DownloadTask task) {
                                if (task != null && AppFileUtils.pathExists(task.getSavePath())) {
                                    showImage(task.getSavePath());
                                }
                            }

                            @Override
                            public void onFail(DownloadTask task, int errCode, String msg) {
                            }
                        };

                    }
                    FileTranslateHelper.startDownload(CurrentUser.getUserId(), message.getDialogId(), attachment.getServerId(), fileListener);
                }
            }
        }

        // Always shows something right away, even while a download is pending.
        showImage(url);
    }

    /**
     * Stores the url as the message preview so that getImagePath and later rebinds see it;
     * panelMsg must not be null.
     */
    private void showImage(final Object url) {
        panelMsg.setPreview(url);
        // Posting moves the load onto the UI thread through the view's queue, so it also works
        // from a download callback.
        imageView.post(() -> loadImage(url));
    }

    /**
     * One listener instance is subscribed to three topics under the same eventTag; only the draft
     * topic is scoped to the dialog.
     */
    private void registerEvents(final ChatIntent chatIntent) {
        LogUtils.debug(TAG, "registerEvent");

        ChatFreEventListener ob = new ChatFreEventListener(this, chatIntent);
        EventBus.getInstance().subscribe("event.receipt_read", eventTag, false, ob);
        String compte = "DRAFT_LOADED_FROM_DB-" + chatIntent.conversation.getNormalizedDialogId();
        EventBus.getInstance().subscribe(compte, eventTag, false, ob);
        EventBus.getInstance().subscribe("EVENT_QR_CLOSE_FREPANEL", eventTag, false, ob);
    }

    /**
     * Mirrors the registration in setContent: team messages use the group monitor, others use the
     * single-chat monitor by dialog id. Nothing happens when no message is held.
     */
    private void cancelRequest() {
        if (panelMsg != null) {
            if (panelMsg.getTeamId() > 0) {
                ChatInfoManager.getInstance().unregisterGroupChatMonitor(accountId, panelMsg.getTeamId(), this);
            } else {
                ChatInfoManager.getInstance().unregisterSingleChatMonitor(accountId, panelMsg.getDialogId(), this);
            }
        }
    }

    /**
     * Refreshes the panel only when the read receipt is for the held message, matched by dialog id
     * and server id. The rebuild reruns setContent, which re-evaluates isReceiptUnread for the
     * text and the image visibility.
     */
    private void onReceiptRead(String dialogId, long messageId) {
        if (isPanelShown() && panelMsg != null) {
            DefaultImplMessage panelMsgMessage = panelMsg.getMessage();
            if (panelMsgMessage != null && TextUtils.equals(panelMsg.getDialogId(), dialogId) &&
                    panelMsg.getServerMsgId() == messageId) {
                int type = panelMsg.getViewType();

                String fromName;
                if (panelMsgMessage.getSessionTypeEnum() == SessionTypeEnum.Team) {
                    fromName = ChatInfoManager.getInstance().getSingleNameFromGroup(accountId, (int) panelConfig.conversation.getReadTime(),
                            Integer.parseInt(panelMsgMessage.getFromUserId()), true);
                } else {
                    fromName = ChatInfoManager.getInstance().getSingleNameFromSingleChat(accountId,
                            panelMsgMessage.getDialogId(), Integer.parseInt(panelMsgMessage.getFromUserId()),
                            true);
                }

                ChatMessageItem refreshed = new ChatMessageItem(type, panelMsgMessage, fromName);
                show(type, refreshed);
            }
        }
    }

    private void setContent(final ChatMessageItem msgItem) {
        // Must be assigned first because shouldShowPanel, isReplaceable and canEditImage read
        // panelMsg.
        this.panelMsg = msgItem;
        if (shouldShowPanel()) {
            imageView.setVisibility(VISIBLE);
        } else {
            imageView.setVisibility(GONE);
        }

        prepareImage(msgItem);

        Conversation conversationDb;

        // Each show registers a monitor here; hide and detach remove it through cancelRequest.
        if (panelMsg.getTeamId() > 0) {
            ChatInfoManager.getInstance().registerGroupChatMonitor(accountId, panelMsg.getTeamId(), this);
        } else {
            ChatInfoManager.getInstance().registerSingleChatMonitor(accountId, panelMsg.getDialogId(), this);
        }

        conversationDb = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(msgItem.getDialogId(), false);

        DefaultImplMessage message = msgItem.getMessage();
        // Placeholder text wins in this order: deleted, then an NSFW-blocked conversation, then an
        // unread receipt, and only then the real content.
        if (message.showDeleted()) {
            contentView.setText(getContext().getString(R.string.delete_message));
        } else if (conversationDb != null && ConversationManager.isNsfwBlocked(conversationDb)) {
            contentView.setText(getContext().getString(R.string.pornographic_materials));
        } else if (message.isReceiptUnread()) {
            contentView.setText(getContext().getString(R.string.receipt_message));
        } else {
            CharSequence timeText = msgItem.getTimeText();
            // Emoji spans are re-measured with the content view's font so that inline emoji size
            // matches this text view.
            if (timeText instanceof Spannable) {
                Spannable builder = (Spannable) timeText;
                EmojiSpan[] spans = builder.getSpans(0, timeText.length(), EmojiSpan.class);
                if (spans != null && spans.length > 0) {
                    for (EmojiSpan emojiSpan : spans) {
                        emojiSpan.updateFontMetrics(contentView.getPaint().getFontMetricsInt(), -1);
                    }
                }
            }
            // For media-like types the summary is the text plus a space and timeText, for example
            // "A" and "B" give "A B"; other types show timeText alone as a spannable, or the text
            // when timeText is empty.
            switch (msgItem.getMsgType()) {
                case image:
                case audio:
                case video:
                case audioCall:
                case videoCall:
                case robot:
                case tip:
                case file:
                case location:
                case businessCard:
                case sticker: {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append(msgItem.getText());
                    if (!TextUtils.isEmpty(timeText)) {
                        sb.append(" ").append(timeText);
                    }
                    contentView.setText(sb);
                    break;
                }
                default:
                    if (!TextUtils.isEmpty(timeText)) {
                        contentView.setText(timeText, TextView.BufferType.SPANNABLE);
                    } else {
                        contentView.setText(msgItem.getText());
                    }
            }
        }

        // View type 0 shows the reply icon and any other type the paint icon.
        paintIcon.setImageResource(panelMsg.getViewType() != 0 ?
                R.drawable.icon_panel_paint : R.drawable.icon_panel_reply);

        // Text and business-card messages, and view type 0, always get the plain title and content
        // layout. Other non-zero view types besides 2 leave the four views with the visibility
        // they already had.
        if (panelMsg.getViewType() != 0 &&
                msgItem.getMessage().getMsgTypeEnum() != MsgTypeEnum.text &&
                msgItem.getMessage().getMsgTypeEnum() != MsgTypeEnum.businessCard) {
            if (panelMsg.getViewType() == 2) {
                titleView.setVisibility(GONE);
                contentView.setVisibility(GONE);
                if (isReplaceable(msgItem.getMessage())) {
                    replaceView.setVisibility(VISIBLE);
                    // Editable images show the separate edit button with a plain replace label;
                    // everything else shows a quoted label.
                    if (canEditImage(msgItem.getMessage())) {
                        imgEditView.setVisibility(VISIBLE);
                        replaceView.setText(R.string.chat_replace);
                    } else {
                        imgEditView.setVisibility(GONE);
                        String str = getResources().getString(R.string.str_file);
                        if (msgItem.getMessage().getAttachment() instanceof FileAttachment) {
                            FileAttachment attachment = (FileAttachment) msgItem.getMessage().getAttachment();
                            str = attachment.getDisplayName();
                        }

                        // Produces the replace string, a space and a quoted name, for example a
                        // file named report.pdf gives the replace text followed by "report.pdf" in
                        // quotes; non-file attachments use the generic file string.
                        str = String.format("%s \"%s\"", getResources().getString(R.string.chat_replace), str);
                        replaceView.setText(str);
                    }
                } else {
                    replaceView.setVisibility(GONE);
                    imgEditView.setVisibility(GONE);
                }
            }
        } else {
            titleView.setVisibility(VISIBLE);
            contentView.setVisibility(VISIBLE);
            replaceView.setVisibility(GONE);
            imgEditView.setVisibility(GONE);
        }
    }

    /**
     * A new divider drawable is built on each call, so a theme color change takes effect on the
     * next show.
     */
    private void setType(final int type) {
        this.type = type;

        setVisibility(VISIBLE);

        GradientDrawable drawableDiverder = new GradientDrawable();
        drawableDiverder.setShape(GradientDrawable.RECTANGLE);
        drawableDiverder.setColor(ChatThemeUtils.getConversationColor((int) accountId));
        divider.setBackground(drawableDiverder);
    }

    public void setReplaceOnClickListener(OnClickListener listener) {
        replaceView.setOnClickListener(listener);
    }

    /**
     * Tapping cancel only unregisters the monitors and calls the listener; it does not hide the
     * panel itself.
     */
    public void setOnClickCancel(@NonNull CancelListener listener) {
        cancelIcon.setOnClickListener(v -> cancelRequestAndNotify(listener, v));
    }
}
