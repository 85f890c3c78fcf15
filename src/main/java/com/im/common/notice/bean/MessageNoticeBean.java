/*
 * Notification entry for the latest message in a conversation. It turns a DefaultImplMessage, plus
 * the counts and sender data set through setters, into a title, body, thumbnail and
 * MessagingStyle. Callers set messageCount, senderName, attachmentPath, thumbnail and silenced
 * before reading any text, because the builders read those fields directly. shouldNotify and
 * isSuppressed gate content: when content is hidden, the title and body fall back to localized
 * hints and attachments, thumbnails and previews are withheld. Once messageCount exceeds 1,
 * counted texts replace the single-message text.
 */
package com.im.common.notice.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.IconCompat;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.chatwindow.widgets.span.CenteredImageSpan;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationManager;
import com.im.common.media.HeadImageManager;
import com.im.common.media.file.FileUtil;
import com.im.common.notice.util.NotificationHelper;
import com.im.common.util.BitmapUtil;
import com.im.main.CurrentUser;
import com.im.setting.notification.model.MessageNoticeSetting;
import com.im.user.uinfo.UserAccountManager2;

import java.io.File;

import org.jetbrains.annotations.NotNull;

public class MessageNoticeBean extends DialogNoticeBean {

    private final DefaultImplMessage message;
    /**
     * Number of messages folded into this notice. Values above 1 switch every text builder to its
     * counted form, while 0 or 1 means a single message.
     */
    private int messageCount;
    /**
     * When true, the subtext gets a fixed symbol prefix and the notice alerts only once.
     */
    private boolean silenced;
    private String senderName;
    private Bitmap thumbnail;
    /**
     * Local file path offered as attachment data in the messaging style. It is ignored unless the
     * file exists.
     */
    private String attachmentPath;

    public MessageNoticeBean(@NotNull Conversation conversation, @NotNull DefaultImplMessage message,
                             MessageNoticeSetting setting, boolean alertOn) {
        super(conversation, setting, alertOn);
        this.message = message;
    }

    /**
     * Chooses the hint shown when content is hidden, checking in order: a system message, then a
     * group chat (counted form when messageCount is above 1, otherwise a per-type hint), then a
     * one-to-one message with ttl above 0, then the counted one-to-one form, then a per-type
     * one-to-one hint. Example: a group chat with messageCount 3 yields the group count hint with
     * senderName and 3, whatever the message type.
     */
    private String buildHintText() {
        String hint = ApplicationUtil.getResString(R.string.notice_only_new_hint);

        if (message == null) return hint;

        if (ConversationManager.isSystemMessage(message)) {
            return hint;
        } else if (isGroupChat()) {
            if (messageCount > 1) {
                hint = ApplicationUtil.getResStringFormatted(R.string.notice_group_group_hint, senderName, messageCount);
            } else {
                hint = buildGroupHint(message);
            }
        } else if (message.getTtl() > 0) {
            hint = ApplicationUtil.getResString(R.string.notice_p2p_destructing_hint);
        } else if (messageCount > 1) {
            hint = ApplicationUtil.getContext().getString(
                    R.string.notice_p2p_group_hint,
                    messageCount);
        } else {
            hint = buildP2pHint(message);
        }
        return hint;
    }

    /**
     * Returns a MIME type and URI for an attachment shown inside the messaging style, or null. An
     * existing local file wins and is exposed through FileProvider; the authority must match a
     * provider declared in the manifest, or getUriForFile throws. Failing that, a file attachment
     * contributes its type icon as image/webp.
     */
    private Pair<String, Uri> buildAttachmentPair(Context context) {
        //隐藏预览
        if (isSuppressed()) return null;

        if (!TextUtils.isEmpty(attachmentPath) && new File(attachmentPath).exists()) {
            Uri uri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".generic.file.provider",
                    new File(attachmentPath));
            String mimeType = FileUtil.getMimeType(attachmentPath);
            // An unknown type defaults to image/jpeg, so a returned pair always carries a MIME
            // type.
            if (TextUtils.isEmpty(mimeType)) mimeType = "image/jpeg";
            return new Pair<>(mimeType, uri);
        }

        Attachment attachment = message.getAttachment();
        if (attachment != null && attachment instanceof FileAttachment) {
            String ext = ((FileAttachment) attachment).getExtension();
            Uri iconUri = FileTypeUtils.getIconUri(ext);
            if (iconUri != null) {
                return new Pair<>("image/webp", iconUri);
            }
        }
        return null;
    }

    /**
     * Starts from the generic group hint with senderName and overrides it for the listed types;
     * any other type keeps the generic hint. The file case splits on isMusicFile.
     */
    private String buildGroupHint(DefaultImplMessage message) {
        String hint = ApplicationUtil.getResStringFormatted(R.string.notice_group_normal_hint, senderName);
        switch (message.getMsgTypeEnum()) {
            case image:
                hint = ApplicationUtil.getResStringFormatted(R.string.notice_group_photo_hint, senderName);
                break;
            case audio:
                hint = ApplicationUtil.getResStringFormatted(R.string.notice_group_voice_hint, senderName);
                break;
            case video:
                hint = ApplicationUtil.getResStringFormatted(R.string.notice_group_video_hint, senderName);
                break;
            case location:
                hint = ApplicationUtil.getResStringFormatted(R.string.notice_group_location_hint, senderName);
                break;
            case file:
                if (message.isMusicFile()) {
                    hint = ApplicationUtil.getResStringFormatted(R.string.notice_group_music_hint, senderName);
                } else {
                    hint = ApplicationUtil.getResStringFormatted(R.string.notice_group_file_hint, senderName);
                }
                break;
            case sticker:
                hint = ApplicationUtil.getResStringFormatted(R.string.notice_group_sticker_hint, senderName);
        }

        return hint;
    }

    /**
     * mode reaches ConversationManager.getDisplayText only for a single message, and the counted
     * forms ignore it. buildSummary passes 1 and buildText passes 2.
     */
    private CharSequence buildPreviewText(int mode) {
        CharSequence result;
        if (messageCount > 1) {
            if (isGroupChat())
                result = ApplicationUtil.getResStringFormatted(R.string.notice_group_normal_group_hint, senderName, messageCount);
            else
                result = ApplicationUtil.getResStringFormatted(R.string.notice_p2p_normal_group_hint, messageCount);
        } else {
            result = ConversationManager.getDisplayText(conversation, message, mode);
        }
        return result;
    }


    /**
     * Builds the title in this order: a fixed symbol when scheduleState is 0 or more, a plural
     * count when notifyNumber exceeds 1, the recipient's display name for a scheduled outgoing
     * message, then the preview text. notifyNumber picks the plural form while nickName is the
     * capped text, so 150 unread picks the form for 150 but prints 99+.
     */
    private String buildSummary(int notifyNumber, String nickName) {
        StringBuilder sb = new StringBuilder();
        if (message.getScheduleState() >= 0) {
            sb.append("\uD83D\uDCC5");
        }
        if (notifyNumber > 1) {
            sb.append(ApplicationUtil.getResources2().getQuantityString(R.plurals.notice_number, notifyNumber, nickName));
        }

        if (NotificationHelper.isScheduledOutgoing(message)) {
            sb.append(NotificationHelper.getDisplayName(getConversationId()));
            sb.append(": ");
        }

        sb.append(buildPreviewText(1));
        return sb.toString();
    }

    /**
     * One-to-one counterpart of buildGroupHint, without sender names. Unlisted types keep the
     * generic hint.
     */
    private String buildP2pHint(DefaultImplMessage message) {
        String hint = ApplicationUtil.getResString(R.string.notice_p2p_normal_hint);
        switch (message.getMsgTypeEnum()) {
            case image:
                hint = ApplicationUtil.getResString(R.string.notice_p2p_photo_hint);
                break;
            case audio:
                hint = ApplicationUtil.getResString(R.string.notice_p2p_voice_hint);
                break;
            case video:
                hint = ApplicationUtil.getResString(R.string.notice_p2p_video_hint);
                break;
            case location:
                hint = ApplicationUtil.getResString(R.string.notice_p2p_location_hint);
                break;
            case file:
                if (message.isMusicFile()) {
                    hint = ApplicationUtil.getResString(R.string.notice_p2p_music_hint);
                } else {
                    hint = ApplicationUtil.getResString(R.string.notice_p2p_file_hint);
                }
                break;
            case sticker:
                hint = ApplicationUtil.getResString(R.string.notice_p2p_sticker_hint);
        }
        return hint;
    }

    /**
     * True when content must stay hidden: the notice is in hint mode, a one-to-one message has ttl
     * above 0, or the dialog is blocked for this account. The ttl rule does not apply to group
     * chats.
     */
    private boolean isSuppressed() {
        return shouldNotify()
                || !isGroupChat() && message.getTtl() > 0
                || UserAccountManager2.getInstance().isDialogBlocked(getConversationId(), getDisplayName());
    }

    /**
     * True only when the message is at or after the conversation's next message id and newer than
     * the last read one. Example: next id 100, last read 95 and message 100 give true, while last
     * read 100 gives false.
     */
    @Override
    public boolean hasUnreadMessage() {
        return conversation != null
                && conversation.getNextMessageId() <= message.getMsgServerId()
                && conversation.getLastReadInMessageIdAdjusted() < message.getMsgServerId();
    }

    /**
     * Hint mode returns plain hint text with no icon; otherwise the preview text in mode 2 is
     * used.
     */
    @Override
    public CharSequence buildText(float bigTitleSize) {
        if (shouldNotify()) {
            return buildHintText();
        }

        CharSequence text = buildPreviewText(2);

        if (message.isForward()) {
            // A leading space is inserted so that the image span over index 0 to 1 draws the
            // forward icon in its place. The icon is a square of bigTitleSize, truncated to int,
            // so 18.7 gives 18 by 18 bounds.
            SpannableStringBuilder builder = new SpannableStringBuilder(" ").append(text);
            Drawable forwardDrawable = ContextCompat.getDrawable(ApplicationUtil.getContext(), R.drawable.forward_item);
            forwardDrawable.setBounds(0, 0, (int) bigTitleSize, (int) bigTitleSize);
            builder.setSpan(new CenteredImageSpan(forwardDrawable), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = builder;
        }
        return text;
    }

    @Override
    public long getMessageId() {
        // Always 0, so getContentIntent passes message id 0.
        return 0L;
    }

    public boolean canShowPreview() {
        if (message == null) {
            return false;
        }
        if (isSuppressed()) return false;
        // Only image and video messages that are not suppressed allow a preview, and the types are
        // compared by their numeric values.
        return message.getMsgTypeEnum().getValue() == MsgTypeEnum.image.getValue()
                || message.getMsgTypeEnum().getValue() == MsgTypeEnum.video.getValue();
    }

    public int getMessageCount() {
        return messageCount;
    }

    @Override
    public String getContentTitle() {
        if (shouldNotify()) {
            return buildHintText();
        }
        // Counts above 99 are shown as 99+, but the raw count still chooses the plural form in
        // buildSummary.
        int notifyNumber = getNumber();
        String number = notifyNumber > 99 ? "99+" : notifyNumber + "";
        return buildSummary(notifyNumber, number);
    }

    public Bitmap getThumbnailBitmap() {
        if (!isSuppressed() && message.getThumbNail() != null) {
            Bitmap scaledBitmap = BitmapUtil.scaleBitmap(message.getThumbNail(), null);
            return scaledBitmap;
        }
        return null;
    }

    public DefaultImplMessage getMessage() {
        return message;
    }

    public NotificationCompat.Style buildNotification(Context context) {
        // The self person uses the cached head image for conversationId and the account's nick, or
        // an empty name when the nick is null.
        IconCompat icon = IconCompat.createWithBitmap(BitmapUtil.drawableToBitmap(
                HeadImageManager.getInstance().getUserHeadDrawableInCache(conversationId, (int) conversationId,
                        CurrentUser.getUserAddress())));
        String nick = UserAccountManager2.getInstance().getNick2();
        Person self = new Person.Builder()
                .setIcon(icon)
                .setName(nick != null ? nick : "")
                .build();

        NotificationCompat.MessagingStyle builder = new NotificationCompat.MessagingStyle(self);
        builder.setGroupConversation(isGroupChat());
        // getSubText here includes the silenced prefix.
        builder.setConversationTitle(getSubText());

        // The sender icon prefers the bitmap given to setThumbnail, then the base large icon.
        // IconCompat.createWithBitmap needs a non-null bitmap, so one of them must be set.
        IconCompat senderIcon = IconCompat.createWithBitmap(thumbnail != null ? thumbnail : getLargeIcon());

        Person sender = new Person.Builder()
                .setIcon(senderIcon)
                .setName(getSenderName())
                .build();

        Pair<String, Uri> attachmentPair = buildAttachmentPair(context);
        // The attachment is added as its own empty-text message before the title message, so it
        // sits above the text. Both messages use getWhen.
        if (attachmentPair != null) {
            NotificationCompat.MessagingStyle.Message messagingStyle = new NotificationCompat.MessagingStyle.Message("", getWhen(), sender);
            messagingStyle.setData(attachmentPair.first, attachmentPair.second);
            builder.addMessage(messagingStyle);
        }

        builder.addMessage(getContentTitle(), getWhen(), sender);

        return builder;
    }

    public String getSenderName() {
        return senderName;
    }

    public boolean isSpoiler(){
        return message.isSpoiler();
    }

    @Override
    public String getSubText() {
        if (silenced) {
            // Silenced notices get a fixed symbol in front of the base subtext.
            return "\ud83d\udd15" + super.getSubText();
        }
        return super.getSubText();
    }

    public MessageNoticeBean setMessageCount(int messageCount) {
        this.messageCount = messageCount;
        return this;
    }

    public void setAttachmentPath(String newPath){
        this.attachmentPath = newPath;
    }

    public MessageNoticeBean setSilenced(boolean silenced) {
        this.silenced = silenced;
        return this;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public boolean isOnlyAlertOnce() {
        // Silenced takes precedence over the ringtone checks in DialogNoticeBean.
        if (silenced) return true;
        return super.isOnlyAlertOnce();
    }

    public MessageNoticeBean setSenderName(String senderName) {
        this.senderName = senderName;
        return this;
    }

    public boolean canUseMessagingStyle() {
        // Allowed only on API 24 (N) and later, and never in hint mode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && !shouldNotify();
    }

}
