/*
 * Holds one chat message prepared for list display. It keeps ids and the message type fixed from
 * the message given at construction, plus display text, time text, a thumbnail or preview, and
 * per-row flags stored in a MessageStatus. The constructor copies the ids and then calls
 * initFromMessage to derive the display fields. refresh reruns that derivation, while setMessage
 * swaps in a new message but redoes only the text, time text and checked flag. The selected flag
 * lives on the item itself; sent, checked, expanded, visible and the tag live in the status
 * object, and their getters and setters read and write through it.
 */
package com.im.chat.chatwindow.base;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.utils.AppFileUtils;
import com.im.R;
import com.im.chat.ChatInfoManager;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chatwindow.controller.message.UiMode;
import com.im.chat.chatwindow.list.modelview.SystemMessageFormatter;
import com.im.chat.chatwindow.list.utilities.ChatMessageUtils;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.main.CurrentUser;

import app.pdf.PdfSource;

public class ChatMessageItem {
    /**
     * Set only for image, video and file messages whose attachment supplies one; otherwise it
     * stays null.
     */
    private byte[] thumbnail;
    private int fileIconRes;
    /**
     * Holds different kinds of value depending on the file: a path String, the attachment's music
     * cover, an Integer drawable id, or a PdfSource, so callers must check its type.
     */
    private Object preview;
    /**
     * Transient fields are skipped by Java serialization, so a deserialized item has no text, time
     * text or message until setMessage is called.
     */
    private transient CharSequence text;
    private transient CharSequence timeText;
    private MessageStatus status;
    private boolean selected;
    private String dialogId;
    private String downloadUrl;
    /**
     * Final fields are set only in the constructor; setMessage does not change them, so they keep
     * describing the first message.
     */
    private final long serverMsgId;
    private final MsgTypeEnum msgType;
    private final SessionTypeEnum sessionType;
    private final int viewType;
    private final long remoteFileId;
    private String content;
    private final String localPath;
    private final String remoteUrl;
    private String fromUserId;
    /**
     * Filled only for Team sessions; it stays 0 for other session types.
     */
    private int teamId;
    private final String uuid;
    private transient DefaultImplMessage message;
    private transient boolean loaded = true;

    public ChatMessageItem(int viewType, DefaultImplMessage message, String downloadUrl) {
        this.serverMsgId = message.getMsgServerId();
        this.dialogId = message.getDialogId();
        this.sessionType = message.getSessionTypeEnum();
        // A Team session id is parsed as an integer, so a non-numeric session id throws
        // NumberFormatException here.
        if (this.sessionType == SessionTypeEnum.Team) {
            this.teamId = Integer.parseInt(message.getSessionId());
        }
        this.fromUserId = message.getFromUserId();
        this.msgType = message.getMsgTypeEnum();
        this.viewType = viewType;
        this.downloadUrl = downloadUrl;
        this.content = message.getContent();
        // The remote-file fields are fixed at -1 and null here, so hasRemoteFile returns false for
        // items built by this constructor.
        this.remoteFileId = -1 ;
        this.localPath = null;
        this.remoteUrl = null;
        this.uuid = message.getUuid();
        this.message = message;
        this.status = new MessageStatus();
        // Runs last because it reads msgType and viewType and writes into status, which must
        // already be set.
        initFromMessage(message);
    }


    private boolean isPdf(FileAttachment fileAttachment) {
        // Compares the extension case-insensitively, so PDF and pdf both match; a null attachment
        // or an empty extension gives false.
        return fileAttachment != null && !TextUtils.isEmpty(fileAttachment.getExtension()) &&
                fileAttachment.getExtension().equalsIgnoreCase("pdf");
    }

    public boolean hasRemoteFile() {
        return remoteFileId > 0 && (localPath != null || remoteUrl != null);
    }

    public void refreshDownloadUrl() {
        boolean isGroup = sessionType == SessionTypeEnum.Team;
        if (isGroup) {
            // Both branches parse fromUserId as an int and look the value up for the current user;
            // groups use teamId and one-to-one chats use dialogId.
            downloadUrl = ChatInfoManager.getInstance().getSingleNameFromGroup(CurrentUser.getUserId(), teamId, Integer.parseInt(fromUserId), true);
        } else {
            downloadUrl = ChatInfoManager.getInstance().getSingleNameFromSingleChat(CurrentUser.getUserId(), dialogId, Integer.parseInt(fromUserId), true);
        }
    }

    public void setSent(boolean sent) {
        status.setSent(sent);
    }

    public void updateTimeText(DefaultImplMessage defaultImplMessage) {
        this.timeText = ChatMessageUtils.getMessageText(defaultImplMessage);

    }

    public void initFromMessage(@NonNull DefaultImplMessage model) {
        // System and tip messages get formatted text only; the thumbnail, preview, time text and
        // checked flag are left as they were.
        if (model.getMsgType() == MsgTypeEnum.system.getValue() || model.getMsgType() == MsgTypeEnum.tip.getValue()) {
            this.text = SystemMessageFormatter.createText(model.getDialogId(), ChatMessageUtils.getTeamSessionId(model), model.getSystemMsgContent(), (int) model.userId, false);
        } else {
            this.text = ImMessageUtils.getPreviewTextWithCaption(model, false);
            // This branch tests the msgType fixed at construction, not the model's type, so
            // refreshing with a message of another type still takes the original branch. Fields
            // are not cleared first, so a value set by an earlier call survives when this call's
            // branch does not overwrite it.
            if (this.msgType == MsgTypeEnum.image) {
                this.thumbnail = ((ImageAttachment) model.getAttachment()).getThumbnail();
            } else if (this.msgType == MsgTypeEnum.video) {
                this.thumbnail = ((VideoAttachment) model.getAttachment()).getThumbnail();
            } else if (this.msgType == MsgTypeEnum.file) {
                // An existing thumbnail comes first; after that the checks run image, video,
                // audio, PDF, then the generic icon. These steps call
                // getExtension().toLowerCase(), so the extension must be non-null whenever there
                // is no thumbnail.
                FileAttachment fileAttachment = ((FileAttachment) model.getAttachment());
                if (fileAttachment != null) {
                    if (fileAttachment.getThumbnail() != null) {
                        this.thumbnail = fileAttachment.getThumbnail();
                    } else if (FileOpenUtil.isSupportedType(fileAttachment.getExtension().toLowerCase(), FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_IMAGE)) {
                        this.preview = fileAttachment.getPath();
                    } else if (FileOpenUtil.isSupportedType(fileAttachment.getExtension().toLowerCase(), FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_VIDEO)) {
                        this.preview = fileAttachment.getPath();
                    } else if (FileOpenUtil.isSupportedType(fileAttachment.getExtension().toLowerCase(), FileOpenUtil.CHECK_SP_TYPE.CHECK_SP_AUDIO)) {
                        Object musicCover = fileAttachment.getMusicCover();
                        this.preview = musicCover;
                        // Falls back to the music icon resource id when there is no cover or its
                        // path does not exist, so preview then holds an Integer.
                        if (musicCover == null || !AppFileUtils.pathExists(musicCover.toString())) {
                            this.preview = R.drawable.icon_file_music;
                        }
                    } else if (isPdf(fileAttachment) && AppFileUtils.pathExists(fileAttachment.getPath())) {
                        this.preview = new PdfSource(fileAttachment.getPath());
                    } else {
                        this.fileIconRes = UiMode.getFileIcon(fileAttachment.getExtension());
                    }
                }
            }
            updateTimeText(model);
            // Checked is true only for file, image, video or business-card messages shown with
            // viewType 2; for example, an image at viewType 2 gives true, and the same image at
            // viewType 1 gives false.
            this.status.setChecked((model.getMsgTypeEnum() == MsgTypeEnum.file || model.getMsgTypeEnum() == MsgTypeEnum.image || model.getMsgTypeEnum() == MsgTypeEnum.video || model.getMsgTypeEnum() == MsgTypeEnum.businessCard) &&
                    this.viewType == 2);
        }
    }

    public void setText(String s) {
        text =s;
    }

    public void setDialogId(String s) {
        dialogId=s;
    }

    /**
     * Passing null makes every status-backed getter and setter here throw NullPointerException
     * until setMessage creates a new status.
     */
    public void setStatus(MessageStatus status) {
        this.status=status;
    }

    public void setPreview(Object preview) {
        this.preview=preview;
    }

    public void setTag(Object arrStrings) {
        status.setTag(arrStrings);
    }

    public void setExpanded(boolean hasMore) {
        status.setExpanded(hasMore);
    }

    public void setVisible(boolean visible) {
        status.setVisible(visible);
    }

    /**
     * Unlike initFromMessage, this also sets the time text for system and tip messages, leaves the
     * thumbnail and preview untouched, and leaves businessCard out of the checked rule.
     */
    public void setMessage(DefaultImplMessage msg) {
        this.message = msg;
        // A new status is created only when none exists, so an existing tag and the sent, expanded
        // and visible flags survive.
        if (this.status == null) {
            this.status = new MessageStatus();
        }
        if (message.getMsgType() == MsgTypeEnum.system.getValue() || message.getMsgType() == MsgTypeEnum.tip.getValue()) {
            this.text = SystemMessageFormatter.createText(message.getDialogId(), ChatMessageUtils.getTeamSessionId(message), message.getSystemMsgContent(), (int) message.userId, false);
        } else {
            this.text = ImMessageUtils.getPreviewTextWithCaption(message, false);
        }

        updateTimeText(message);
        this.status.setChecked((message.getMsgTypeEnum() == MsgTypeEnum.file || message.getMsgTypeEnum() == MsgTypeEnum.image ||
                message.getMsgTypeEnum() == MsgTypeEnum.video) && viewType == 2);
    }

    public void setDownloadUrl(String s) {
        this.downloadUrl=s;
    }

    public void setSelected(boolean b) {
        this.selected=b;
    }

    public void setContent(String msgContent) {
        this.content=msgContent;
    }

    public void setFromUserId(String fromUserId2) {
        this.fromUserId=fromUserId2;
    }

    public CharSequence getTimeText() {
        return timeText;
    }

    public CharSequence getText() {
        return text;
    }

    public String getDialogId() {
        return dialogId;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getTeamId() {
        return teamId;
    }

    public int getFileIconRes() {
        return fileIconRes;
    }

    public Object getPreview() {
        return preview;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this item.
     */
    public byte[] getThumbnail2() {
        return thumbnail;
    }

    public Object getTag() {
        return status.getTag();
    }

    public DefaultImplMessage getMessage() {
        return message;
    }

    public long getServerMsgId() {
        return serverMsgId;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    /**
     * Returns the same value as getMsgType.
     */
    public MsgTypeEnum getType() {
        return msgType;
    }

    /**
     * Returns the same value as getServerMsgId.
     */
    public long getMessageId() {
        return serverMsgId;
    }

    public boolean hasMessage() {
        return message != null;
    }

    public boolean isMedia() {
        return msgType == MsgTypeEnum.image || msgType == MsgTypeEnum.video;
    }

    public boolean isFile() {
        return msgType == MsgTypeEnum.file;
    }

    /** Re-derives the shown text, thumbnail and preview from the message set last. */
    public void refresh() {
        // Does nothing when message is null, which is the case after deserialization because the
        // field is transient.
        if (message != null) {
            initFromMessage(message);
        }
    }

    /** Marks whether the message behind this item is loaded; false while it is fetched again. */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getViewType() {
        return viewType;
    }

    public long getRemoteFileId() {
        return remoteFileId;
    }

    public String getContent() {
        return content;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Status-backed getters like this one delegate to the MessageStatus object; see setStatus for
     * the null case.
     */
    public boolean isSent() {
        return status.isSent();
    }

    public boolean isChecked() {
        return status.isChecked();
    }

    public boolean isExpanded() {
        return status.isExpanded();
    }

    public boolean isVisible() {
        return status.isVisible();
    }

    public boolean isSelected() {
        return selected;
    }
}
