/*
 * Row holder for the pinned-message bar. Each row shows a sender name, a content preview and an
 * optional cover, and has a swipe menu with never-show and unpin buttons. bind() first takes the
 * sender name, either cached on the item or looked up asynchronously. It then picks the content
 * text and decides whether to load a cover, which loadCover builds on the main thread from
 * thumbnail bytes, a local file, a PDF source or a file-type icon. A file with no local copy
 * starts a download, and an update event is posted when it finishes. Clicks go through
 * ItemClickListener, which closes any open swipe rows and passes the row's layout position to
 * OnPinItemActionListener.
 */
package com.im.chat.message.pinMsg.pinlist.baseui.holders;

import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.FileUtil;
import com.zenlenix.utils.ResourceUtils;
import com.im.R;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chatwindow.MiniChatActivity;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.group.callback.NoDoubleClickListener;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgUtils2;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.pinMsg.pinlist.baseui.BaseViewHolder2;
import com.im.chat.recent.ConversationManager;
import com.im.chat.topbarpin.TopBarPinHelper;
import com.im.chat.topbarpin.ui.TopBarPinItem;
import com.im.common.glide.GlideLoader;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.media.file.fileupdownload.FileTranslateHelper;
import com.im.common.media.file.fileupdownload.listener.FileDownloadListener;
import com.im.common.util.AttachmentUtils;
import com.im.common.view.CoverImageView;
import com.im.common.view.SpoilerClickTextView;
import com.im.common.view.tintview.TintTextView;
import com.im.common.widget.SwipeItemManager;
import com.im.common.widget.SwipeLayout;
import com.im.contact.ContactManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.lorrotor.utilities.BaseAndroidUtilities;

import app.pdf.PdfSource;

public class TopBarPinItemHolder extends BaseViewHolder2<TopBarPinItem> {
    /**
     * Shared by all rows so that opening or closing one row's swipe menu can close the others.
     */
    private final SwipeItemManager swipeManager;
    private OnPinItemActionListener actionListener;
    CoverImageView coverImage;
    TintTextView userNameText;
    SpoilerClickTextView contentText;
    LinearLayout contentLayout;
    SwipeLayout swipeLayout;
    Button neverShowButton;
    Button unpinButton;
    ItemClickListener clickListener;
    /**
     * Item from the latest bind; asynchronous name callbacks compare against it so a late result
     * is not written onto a row that has been recycled for another item.
     */
    private TopBarPinItem boundItem;

    public TopBarPinItemHolder(View view, SwipeItemManager swipeManager, boolean canPin, OnPinItemActionListener actionListener) {
        super(view);
        this.swipeManager = swipeManager;
        this.actionListener = actionListener;
        coverImage = (CoverImageView) view.findViewById(R.id.topbar_pin_item_icon);
        userNameText = (TintTextView) view.findViewById(R.id.topbar_pin_item_username_tv);
        contentText = (SpoilerClickTextView) view.findViewById(R.id.topbar_pin_item_content_tv);
        contentLayout = (LinearLayout) view.findViewById(R.id.topbar_pin_item_content_layout);
        swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
        neverShowButton = (Button) view.findViewById(R.id.topbar_pin_item_menu_never_show);
        unpinButton = (Button) view.findViewById(R.id.topbar_pin_item_menu_unpin);
        // Registering with the shared manager lets closeAll() in the click handler close this row
        // as well.
        swipeLayout.setSwipeManager(swipeManager);
        clickListener = new ItemClickListener();
        unpinButton.setOnClickListener(clickListener);
        neverShowButton.setOnClickListener(clickListener);
        contentLayout.setOnClickListener(clickListener);
        // Swiping is turned off when the chat runs in mini mode, so the never-show and unpin
        // buttons cannot be reached there.
        swipeLayout.setDisabled(MiniChatActivity.isMiniMode(view.getContext()));
        // Only the initial state; bind() sets unpin visibility again from the listener each time.
        if (!canPin) {
            unpinButton.setVisibility(View.GONE);
        }
    }

    /**
     * The source is chosen by message type. Image and video messages use their thumbnail bytes.
     * File messages go by extension, in this order: image, video, audio, a type with a file cover,
     * and finally any other type. With a null view or message, nothing happens.
     */
    private void loadCover(CoverImageView view, DefaultImplMessage message) {
        if (view != null && message != null) {
            view.setVisibility(View.VISIBLE);
            Object imageSource = null;
            byte[] thumbnail;
            if (message.getMsgTypeEnum() != MsgTypeEnum.image && message.getMsgTypeEnum() != MsgTypeEnum.video) {
                thumbnail = null;
            } else {
                // The attachment of image and video messages is cast to FileAttachment for its
                // thumbnail.
                thumbnail = ((FileAttachment) message.getAttachment()).getThumbnail();
                if (thumbnail != null && thumbnail.length > 0) {
                    Bitmap bitmap = TopBarPinHelper.decodeBitmap(thumbnail);
                    view.setSpoilerState(message.isSpoiler());
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                    }
                    // Returns even if decoding fails, so the file branch below is skipped once
                    // thumbnail bytes exist.
                    return;
                }
            }
            if (message.getMsgTypeEnum() == MsgTypeEnum.file) {
                view.setSpoilerState(false);
                FileAttachment attachment = (FileAttachment) message.getAttachment();
                int iconRes = -1;
                if (attachment != null) {
                    // The extension is lowercased before each type check, so an extension such as
                    // "JPG" matches like "jpg".
                    if (FileOpenUtil.isSupportedType(attachment.getExtension().toLowerCase(),
                            FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_IMAGE)) {
                        imageSource = attachment.getPath();
                        thumbnail = attachment.getThumbnail();
                    } else if (FileOpenUtil.isSupportedType(attachment.getExtension().toLowerCase(),
                            FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_VIDEO)) {
                        imageSource = attachment.getPath();
                        thumbnail = attachment.getThumbnail();
                    } else if (FileOpenUtil.isSupportedType(attachment.getExtension().toLowerCase(),
                            FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_AUDIO)) {
                        String musicCover = attachment.getMusicCover();
                        imageSource = musicCover;
                        // fall back to the audio file itself when there is no cover file
                        if (!FileUtil.exists(musicCover)) {
                            imageSource = attachment.getPath();
                        }
                    } else if (AttachmentUtils.hasFileCover(attachment)) {
                        // This may start a download and return null; the row then falls back to
                        // the thumbnail bytes or the file icon until a later bind.
                        String localPath = getLocalFilePath(attachment, message);
                        if (TextUtils.isEmpty(localPath)) {
                            thumbnail = attachment.getThumbnail();
                            if (thumbnail == null || thumbnail.length <= 0) {
                                iconRes = UiMode.getFileIcon(attachment.getExtension());
                            }
                        } else {
                            // A local copy that exists is wrapped in a PdfSource so Glide can
                            // render a cover from it.
                            imageSource = new PdfSource(localPath);
                        }
                    } else {
                        iconRes = UiMode.getFileIcon(attachment.getExtension());
                    }
                }
                // && binds tighter than ||, so a string path loads only if the file exists, while
                // a PdfSource always loads. For example, an image file whose path is missing on
                // disk falls through to its thumbnail bytes.
                if (imageSource instanceof String && FileUtil.exists((String) imageSource) || imageSource instanceof PdfSource) {
                    // Inside this branch the message type is always file, so the placeholder is
                    // the icon for the attachment's extension.
                    int placeholder = message.getMsgTypeEnum() == MsgTypeEnum.file ? UiMode.getFileIcon(attachment.getExtension())
                            : R.drawable.icon_file_unknown;
                    GlideLoader.with(MyApplication.getAppContext()).load(imageSource).placeholder(placeholder).into(view);
                } else {
                    if (thumbnail != null && thumbnail.length > 0) {
                        Bitmap bitmap = TopBarPinHelper.decodeBitmap(thumbnail);
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                        return;
                    }
                    // iconRes starts at -1, which means no icon was chosen; with no thumbnail and
                    // no icon, the cover is hidden.
                    if (iconRes > 0) {
                        GlideLoader.with(MyApplication.getAppContext()).load(iconRes).into(view);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Returns the local path of the attachment, or a finished download's path.
     * Otherwise starts the download and returns null.
     */
    private String getLocalFilePath(FileAttachment attachment, DefaultImplMessage message) {
        String path = attachment.getPath();
        if (TextUtils.isEmpty(path)) {
            String serverId = attachment.getServerId();
            if (!TextUtils.isEmpty(serverId)) {
                DownloadTask task = FileTranslateHelper.findCurrentUserFileRecord(serverId);
                // A download record is used only if its state equals 3 and it has a save path.
                if (task != null && task.getState() == 3 && !TextUtils.isEmpty(task.getSavePath())) {
                    return task.getSavePath();
                }
                FileTranslateHelper.fetchFileIfAbsent(message, new FileDownloadListener() {
                    @Override
                    public void onFail(DownloadTask failedTask, int code, String reason) {}

                    @Override
                    public void onProgress(DownloadTask runningTask, long current, long total, long speed) {}

                    @Override
                    public void onSuccess(DownloadTask finishedTask) {
                        // The same check guards the success callback. On success an update event
                        // is posted for the message's dialog and user, and no path is returned
                        // directly.
                        if (finishedTask.getState() == 3 && !TextUtils.isEmpty(finishedTask.getSavePath())) {
                            TopBarPinHelper.postNeedUpdateEvent(message.getDialogId(), message.userId);
                        }
                    }
                }, serverId);
            }
            return null;
        }
        return path;
    }

    /**
     * loadCover touches views, so it runs directly on the main thread and is otherwise posted
     * there.
     */
    private void loadCoverOnUiThread(CoverImageView view, DefaultImplMessage message) {
        // The null check covers threads that have no Looper.
        if (Looper.myLooper() != null && Looper.getMainLooper() == Looper.myLooper()) {
            loadCover(view, message);
        } else {
            BaseAndroidUtilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TopBarPinItemHolder.this.loadCover(view, message);
                }
            });
        }
    }

    @Override
    public void bind(TopBarPinItem item) {
        // Stored before any asynchronous lookup starts, so callbacks can tell whether this holder
        // has since been rebound.
        boundItem = item;
        int msgType = item.getMessage().getMsgTypeEnum().getValue();
        this.coverImage.setVisibility(View.VISIBLE);
        // The conversation is needed both for the forwarded-sender rule and for the NSFW check
        // below.
        Conversation conversation = ConversationManager.getInstance(CurrentUser.getUserId()).getConversation(item.getDialogId(), false);
        if (TextUtils.isEmpty(item.senderName)) {
            String fromUserId = item.getMessage().getFromUserId();
            String sourceNick = "";
            String senderId = "" + fromUserId;
            // forwarded messages show their original sender
            if (conversation != null && CurrentUser.getUserId() == conversation.getCreatorUid() && !conversation.isGroup()
                    && item.getMessage().isForward()) {
                int sourceUserId = item.getMessage().getImContentData().getSourceData().getUserId();
                // A positive source user id replaces the sender id. Otherwise a non-empty source
                // nickname is used, and the id becomes "0" to mark a name-only sender.
                if (sourceUserId > 0) {
                    senderId = String.valueOf(sourceUserId);
                } else {
                    sourceNick = item.getMessage().getImContentData().getSourceData().getUserNick();
                    if (!TextUtils.isEmpty(sourceNick)) {
                        senderId = "0";
                    }
                }
            }
            // For "0" the nickname is shown with no lookup. If fromUserId is itself "0",
            // sourceNick is still "", so the name shows empty.
            if ("0".equalsIgnoreCase(senderId)) {
                this.userNameText.setText(sourceNick);
            } else {
                // A copy of the id that the anonymous callbacks below can capture.
                String lookupUserId = senderId;
                PinMsgUtils.resolveSenderName(item.getDialogId(), senderId, new PinMsgUtils.PinCallback() {
                    @Override
                    public void onFailed() {
                        // The raw sender id is shown at once, then the contact's display name
                        // replaces it if one loads.
                        TopBarPinItemHolder.this.userNameText.setText(item.getMessage().getFromUserId());
                        PinMsgUtils.loadContactInfo(Long.valueOf(lookupUserId), new ContactManager.ContactLoadCallback() {
                            @Override
                            public void onError(String error) {}

                            @Override
                            public void onLoaded(ContactBean bean, Object extra) {
                                String displayName = bean.getDisplayName();
                                if (!TextUtils.isEmpty(displayName)) {
                                    // Set directly when already on the main thread; otherwise
                                    // posted to it.
                                    if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
                                        TopBarPinItemHolder.this.userNameText.setText(displayName);
                                    } else {
                                        BaseAndroidUtilities.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                TopBarPinItemHolder.this.userNameText.setText(displayName);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onNameResolved(String userName) {
                        // The result is always posted to the main thread and applied only while
                        // this holder still shows the same item.
                        BaseAndroidUtilities.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (boundItem == item) {
                                    TopBarPinItemHolder.this.userNameText.setText(userName);
                                }
                            }
                        });
                    }
                });
            }
        } else {
            // A name already on the item skips every lookup.
            this.userNameText.setText(item.senderName);
        }
        // Content is chosen by priority: first a fixed notice when the conversation is
        // NSFW-blocked, then a receipt label for an unread receipt message, then the message
        // preview. The first two also hide the cover.
        if (conversation != null && ConversationManager.isNsfwBlocked(conversation)) {
            contentText.setText(ResourceUtils.getString(R.string.pornographic_materials));
            this.coverImage.setVisibility(View.GONE);
        } else if (item.getMessage().isReceiptUnread()) {
            contentText.setText("[" + ResourceUtils.getString(R.string.receipt_message) + "]");
            this.coverImage.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(item.contentText)) {
                // The preview is built once and cached on the item, so later binds reuse it.
                item.contentText = PinMsgUtils2.buildMsgPreview(CurrentUser.getUserId(), contentText.getPaint().getFontMetricsInt(), item.getMessage());
            }
            contentText.setText(item.contentText, TextView.BufferType.SPANNABLE);
            // The cover is shown only for image, video and non-music file messages. For example, a
            // music file hides it, while any other file type loads a cover.
            if (msgType != MsgTypeEnum.image.getValue() && msgType != MsgTypeEnum.video.getValue()
                    && (msgType != MsgTypeEnum.file.getValue() || item.getMessage().isMusicFile())) {
                this.coverImage.setVisibility(View.GONE);
            } else {
                this.coverImage.setVisibility(View.VISIBLE);
                loadCoverOnUiThread(this.coverImage, item.getMessage());
            }
        }
        // Set on every bind, so a recycled row follows the listener's current pin permission.
        if (!actionListener.getPinPermission()) {
            unpinButton.setVisibility(View.GONE);
        } else {
            unpinButton.setVisibility(View.VISIBLE);
        }
        // Resets the swipe layout so a recycled row does not appear with its menu open.
        swipeLayout.resetState();
    }

    /**
     * Shared by the three clickable views and told apart by view id; the list adapter is never
     * asked directly.
     */
    private class ItemClickListener extends NoDoubleClickListener {
        @Override
        protected void onNoDoubleClick(View view) {
            // An open row first closes every swipe row through the shared manager, with animation,
            // and the click still goes through.
            if (TopBarPinItemHolder.this.swipeLayout.isOpened()) {
                TopBarPinItemHolder.this.swipeManager.setCloseWithAnim(true);
                TopBarPinItemHolder.this.swipeManager.closeAll();
            }
            if (TopBarPinItemHolder.this.actionListener != null) {
                // Read when the click happens, so it reflects the row's current place in the list
                // rather than its place at bind time.
                int layoutPosition = TopBarPinItemHolder.this.getLayoutPosition();
                if (view.getId() == R.id.topbar_pin_item_menu_never_show) {
                    TopBarPinItemHolder.this.actionListener.onNeverShow(layoutPosition);
                } else if (view.getId() == R.id.topbar_pin_item_menu_unpin) {
                    TopBarPinItemHolder.this.actionListener.onUnpin(layoutPosition);
                } else if (view.getId() == R.id.topbar_pin_item_content_layout) {
                    TopBarPinItemHolder.this.actionListener.onItemClick(layoutPosition);
                }
            }
        }
    }

    /**
     * Callbacks get the row's layout position. getPinPermission() is read on every bind to show or
     * hide the unpin button.
     */
    public interface OnPinItemActionListener {
        void onItemLongClick(int position);

        void onItemClick(int position);

        void onNeverShow(int position);

        void onUnpin(int position);

        boolean getPinPermission();
    }
}
