/*
 * Turns single chat messages into the pieces of a text export: a bracketed time stamp, a sender
 * prefix, a summary line, and numbered file names for attached media. All state is static and
 * shared. clearStaticCache rebuilds the locale-dependent bracket formatter and empties the sender
 * name cache, so it must run before formatTimestamp or formatMessageTime, and running it again
 * drops names resolved earlier. shouldDrop decides which messages are skipped. For kept messages a
 * caller pairs getSenderPrefix with getSummary, or buildFileName with buildAttachedText for
 * attachments. Sender resolution can block on a contact callback.
 */
package com.im.setting.export;

import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.StringUtils2;
import com.im.R;
import com.im.chat.chatwindow.list.modelview.SystemMessageFormatter;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.session.extension.StickerAttachment;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.model.message.ImContentData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.locale.MultiLanguageUtil;

/**
 * Single-message text summary and filename building, used during export.
 * Synchronous path intended for use off the main thread.
 */
class MessageSummary {

    /**
     * Fixed English pattern of digits and dashes, so generated file names do not change with the
     * user's language.
     */
    private static final SimpleDateFormat fileTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
    /**
     * Only assigned in clearStaticCache and null until then; it uses the app's resolved locale, so
     * the AM/PM marker follows the chosen language.
     */
    private static SimpleDateFormat bracketTimeFormat;
    /**
     * Maps sender user id to resolved name and holds up to 1000 entries; it is not keyed by
     * session, so one entry serves every session until cleared.
     */
    private static final LruCache<Long, String> nameCache = new LruCache<>(1000);
    /**
     * Filled once at class load with typeLabel for every MsgTypeEnum value, including null labels
     * for types without one.
     */
    private static final Map<MsgTypeEnum, String> typeLabels = new HashMap<>();

    static {
        for (MsgTypeEnum mte : MsgTypeEnum.values()) {
            typeLabels.put(mte, typeLabel(mte));
        }
    }

    static void clearStaticCache() {
        // Rebuilding the formatter here picks up whatever locale is current at this call.
        bracketTimeFormat = new SimpleDateFormat("[yyyy/MM/dd, hh:mm:ss a] ", MultiLanguageUtil.resolveLocale());
        nameCache.evictAll();
        LogUtils.verbose("BF109_" + MessageSummary.class.getSimpleName(), "clear static cache");
    }

    static String formatTimestamp(long timestamp) {
        return bracketTimeFormat.format(new Date(timestamp));
    }

    /**
     * Caption text from the message's local content bean. Null when absent.
     */
    @Nullable
    static String getCaptionContent(DefaultImplMessage message) {
        ImContentData.DataBean.MessagesBean bean = message.getLocalMsgContentBean();
        if (bean != null && bean.getCaptionBean() != null) {
            return bean.getCaptionBean().getContent();
        }
        return null;
    }

    /**
     * Build an export filename: {counter}-{TypeLabel}-{timestamp}.{ext} for media,
     * {counter}-{originalName} for plain files.
     */
    static String buildFileName(DefaultImplMessage message, int counter, String originalName) {
        MsgTypeEnum typeEnum = message.getMsgTypeEnum();
        // The cast requires every message passed here to carry a FileAttachment or a subclass such
        // as StickerAttachment.
        FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
        // Zero-padded to eight digits: counter 7 gives 00000007, so names sort in export order.
        String prefix = String.format(Locale.getDefault(), "%08d", counter);
        String name = originalName;
        // Plain files keep their original name, e.g. 00000007-notes.pdf. Media and music files get
        // a generated name: an image with extension JPG becomes 00000007-PHOTO-<time>.jpg. A music
        // file has type file, whose label is empty, so it becomes 00000007--<time>.mp3.
        if (typeEnum != MsgTypeEnum.file || message.isMusicFile()) {
            String typeLabel = typeLabels.get(typeEnum);
            String timestamp = fileTimeFormat.format(new Date(message.getTime()));
            String extension = fileAttachment.getExtension();
            if (TextUtils.isEmpty(extension) && fileAttachment instanceof StickerAttachment) {
                String stickerKey = getStickerFileKey((StickerAttachment) fileAttachment);
                if (!TextUtils.isEmpty(stickerKey)) {
                    // Takes the text after the last dot, so key abc.webp gives webp; with no dot
                    // lastIndexOf is -1 and the whole key is used.
                    extension = stickerKey.substring(stickerKey.lastIndexOf(".") + 1);
                }
            }
            if (TextUtils.isEmpty(extension)) {
                name = typeLabel + "-" + timestamp;
            } else {
                name = typeLabel + "-" + timestamp + "." + extension.toLowerCase(Locale.ROOT);
            }
        }
        return prefix + "-" + name;
    }

    /**
     * Build the text content line for a file message inside the txt export.
     */
    static String buildAttachedText(DefaultImplMessage message, String exportFileName, String senderPrefix) {
        // Both branches use this marker, but only plain files get the sender prefix in front;
        // media markers stand alone.
        String attached = String.format("<attached: %s>", exportFileName);
        if (message.getMsgTypeEnum() == MsgTypeEnum.file && !message.isMusicFile()) {
            return senderPrefix + " " + attached;
        }
        return attached;
    }

    /**
     * Returns null for any type not listed, which hasTypeLabel reads as no label; file maps to an
     * empty string, which still counts as a label.
     */
    @Nullable
    private static String typeLabel(MsgTypeEnum msgTypeEnum) {
        switch (msgTypeEnum) {
            case image: return "PHOTO";
            case video: return "VIDEO";
            case audio:
            case audioCall: return "AUDIO";
            case sticker: return "STICKER";
            case file: return "";
        }
        return null;
    }

    /**
     * Single-message summary text.
     */
    @NonNull
    static String getSummary(DefaultImplMessage message) {
        // Text goes through getTextSummary, which handles unread receipts and unsupported formats
        // before the type switch.
        if (message.getMsgTypeEnum() == MsgTypeEnum.text) {
            return getTextSummary(message);
        }
        switch (message.getMsgTypeEnum()) {
            case tip:
            case system: {
                // The session id must parse as an int, and the team flag comes from comparing
                // session type values.
                return SystemMessageFormatter.formatSystemMessage(
                        message.userId,
                        message.getDialogId(),
                        message.getSessionTypeEnum().getValue() == SessionTypeEnum.Team.getValue(),
                        Integer.parseInt(message.getSessionId()),
                        message.getSystemMsgContent()
                ).toString();
            }
            case businessCard:
                return ApplicationUtil.getResString(R.string.pin_msg_type_business_card) + message.getCardNick();
            // A poll with no local content or an empty description breaks out of the switch to the
            // generic preview below.
            case poll: {
                if (message.getLocalMsgContentBean() != null) {
                    String pollDesc = message.getLocalMsgContentBean().getDesc();
                    if (!TextUtils.isEmpty(pollDesc)) {
                        return ApplicationUtil.getResString(R.string.pin_msg_type_poll) + pollDesc;
                    }
                }
                break;
            }
        }

        // Fallback for all other types, including polls without a description.
        return ImMessageUtils.getPreviewTextWithCaption(message, false);
    }

    /**
     * Synchronous sender prefix used only to compose export text.
     * Resolution is best-effort: group nick -> contact remark/displayName
     * -> blocking fetch -> "Unknown". Resolved names are cached.
     */
    static String getSenderPrefix(DefaultImplMessage message, ExportTaskConfig cfg) {
        switch (message.getMsgTypeEnum()) {
            case tip:
            case system:
                return "";
        }
        // The sender id must be a numeric string, because Long.parseLong throws otherwise.
        long senderUserId = Long.parseLong(message.getFromUserId());
        String name = nameCache.get(senderUserId);
        if (TextUtils.isEmpty(name)) {
            if (cfg.isGroup) {
                IMTeamMember teamMember = GroupManager.getInstance().getGroupMemberWithOption(cfg.sessionId, cfg.refId, senderUserId, true);
                if (teamMember != null) {
                    name = teamMember.getTeamNick();
                }
            }
            ContactManager contactManager = ContactManager.getInstance(cfg.sessionId);
            if (TextUtils.isEmpty(name)) {
                name = contactManager.getRemark(senderUserId);
            }
            if (TextUtils.isEmpty(name)) {
                // Tries the in-memory lookup first and reads the database only when that returns
                // null.
                ContactBean contactBean = contactManager.findContact(senderUserId, true);
                if (contactBean == null) {
                    contactBean = contactManager.getContactWithDbRead(senderUserId);
                }
                if (contactBean != null) {
                    name = contactBean.getDisplayName();
                }
            }
            if (TextUtils.isEmpty(name)) {
                name = fetchDisplayNameBlocking(senderUserId, cfg.sessionId);
            }
            if (TextUtils.isEmpty(name)) {
                name = "Unknown";
            }
            // Unknown is cached as well, so a sender that failed once is not looked up again until
            // clearStaticCache.
            nameCache.put(senderUserId, name);
        }
        return name + ": ";
    }

    /**
     * Synchronously resolve a contact's display name.
     * Blocks the calling thread until the callback fires.
     */
    private static String fetchDisplayNameBlocking(long senderUserId, long sessionId) {
        // The one-element array lets the callback, which can only capture effectively final
        // locals, hand the name back.
        final String[] holder = new String[1];
        final CountDownLatch latch = new CountDownLatch(1);
        ContactManager.getInstance(sessionId).getUserInfo(
                senderUserId, false, new ContactManager.ContactLoadCallback<Object>() {
                    @Override
                    public void onLoaded(ContactBean contactBean, Object relation) {
                        // A deleted user leaves the holder null, so the caller falls through to
                        // Unknown.
                        if (contactBean != null && !contactBean.isUserDeleted()) {
                            holder[0] = contactBean.getDisplayName();
                        }
                        // Counting down on both success and error is what releases the await
                        // below.
                        latch.countDown();
                    }

                    @Override
                    public void onError(String errorMsg) {
                        latch.countDown();
                    }
                });
        try {
            // There is no timeout; the thread waits until one callback runs or it is interrupted.
            latch.await();
        } catch (InterruptedException ignored) {
            // On interrupt the result is null and the interrupt status is kept.
            Thread.currentThread().interrupt();
            return null;
        }
        return holder[0];
    }

    private static String getStickerFileKey(StickerAttachment stickerAttachment) {
        // Prefers the file id and falls back to the thumbnail id when that is empty; either may
        // still be empty, which buildFileName checks.
        String fileId = stickerAttachment.getFileId();
        if (TextUtils.isEmpty(fileId)) {
            fileId = stickerAttachment.getThumbId();
        }
        return fileId;
    }

    private static String getTextSummary(DefaultImplMessage message) {
        // An unread receipt message shows a fixed placeholder instead of its text.
        if (message.isReceiptUnread()) {
            return ApplicationUtil.getResString(R.string.receipt_message);
        }
        String text = message.getRealShowText();
        // Replaced only when the text is empty and the format version is unsupported; empty text
        // with a supported format is returned as is.
        if (TextUtils.isEmpty(text) && !MsgManager.isFormatVersionSupported(message)) {
            text = String.format(
                    StringUtils2.getStringResource(R.string.unknown_msg_type),
                    StringUtils2.getStringResource(R.string.app_name)
            );
        }
        return text;
    }

    static String formatMessageTime(DefaultImplMessage message) {
        return formatTimestamp(message.getTime());
    }

    /**
     * True for image, video, audio, audioCall, sticker and file; false for every type typeLabel
     * maps to null.
     */
    static boolean hasTypeLabel(MsgTypeEnum type) {
        return typeLabels.get(type) != null;
    }

    static boolean shouldDrop(DefaultImplMessage message, ExportTaskConfig cfg) {
        // drop failed messages
        if (message.getMsgStatusEnum() == MsgStatusEnum.fail) {
            return true;
        }
        // if disappear on, filter deleted msg
        if (message.getTtl() > 0) {
            if (message.isDeleted()) {
                return true;
            }
            // With ttl above 0, a one-to-one photo is dropped but the same photo in a group is
            // kept; text has no label and is kept.
            if (!cfg.isGroup && hasTypeLabel(message.getMsgTypeEnum())) {
                // drop one-to-one messages that have a type label
                return true;
            }
        }
        return false;
    }
}
