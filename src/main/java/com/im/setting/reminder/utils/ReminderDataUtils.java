/*
 * Converts reminders between the in-memory ReminderData model, the protobuf Reminder sent to the
 * server, the ReminderRow database row and the SharedPreference sync record, and builds outgoing
 * image, video and file messages for reminder content. The write path runs ReminderData through
 * reminderData2Reminder, which wraps the Content and relative message into a ReminderContent and
 * passes those bytes with the stored salt to SignalManager; reminderData2RowReminder and
 * reminderData2Sp then Base64 the result. The read path runs in reverse through
 * reminder2ReminderData, which first tries a plain protobuf parse and falls back to SignalManager
 * decryption. updateReminderContent must run before a content change is written, because it
 * refreshes the salt that the write path derives keys from. Every method is static, and the class
 * keeps no state apart from its log tag.
 */
package com.im.setting.reminder.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zenlenix.database.ReminderRow;
import com.zenlenix.utils.AppFileUtils;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;
import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.chathistorycontent.manager.MusicInfo;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownResult;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.helper.input.msg.MsgTextHelper;
import com.im.chat.message.attachment.AudioAttachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgOptions;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.signal.SignalManager;
import com.im.common.media.GifUtils;
import com.im.common.media.MediaManager;
import com.im.common.media.file.BitmapUtils;
import com.im.common.media.file.FileUtil;
import com.im.common.media.file.fileupdownload.FileEventContent;
import com.im.common.network.tcp.TcpClient;
import com.im.common.string.StringUtils2;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.setting.reminder.data.ReminderData;
import com.util.GsonHelper;

import app.item.Item;
import chat.ReminderItem;
import im.SharedPreference;
import im.content.Content;
import im.content.Reminder;
import im.content.ReminderContent;
import im.content.ReminderRelative;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stateless helper class; every method logs and returns null, false or nothing instead of throwing
 * when an input is missing or a protobuf parse fails.
 */
public class ReminderDataUtils {
    private static final String TAG = "a";

    /**
     * Copies sourceData onto targetData in place. remind_id, version, supportRepeat and the
     * unknown-field string are not copied, so the target keeps its own values for them. With
     * update2Shortcut set, the target's local scheduling state is kept and some flags can only
     * move in one direction, as described below.
     */
    public static void copyReminderData(ReminderData sourceData, ReminderData targetData, boolean update2Shortcut) {
        if (sourceData == null || targetData == null) {
            LogUtils.error(TAG, "copyReminderData: error sourceData == null || targetData == null");
            return;
        }

        targetData.setLast_updated(sourceData.getLast_updated());
        targetData.setOrderTime(sourceData.getOrderTime());
        targetData.setRemind_time(sourceData.getRemind_time());
        targetData.setSalt(sourceData.getSalt());
        targetData.setContent(sourceData.getContent());
        targetData.setMessage_id(sourceData.getMessage_id());
        targetData.setDialog_id(sourceData.getDialog_id());
        targetData.setSender_id(sourceData.getSender_id());
        targetData.setRelative_content(sourceData.getRelative_content());
        // A full copy also takes the local notification bookkeeping (next repeat or snooze time,
        // remaining repeats, last notify times); a shortcut update leaves the target's own
        // schedule untouched.
        if (!update2Shortcut) {
            targetData.setReminded(sourceData.isReminded());
            targetData.setNextRepeatTime(sourceData.getNextRepeatTime());
            targetData.setNextSnoozeTime(sourceData.getNextSnoozeTime());
            targetData.setRemindType(sourceData.getRemindType());
            targetData.setRemainingRepeatCount(sourceData.getRemainingRepeatCount());
            targetData.setLastSnoozeNotifyTime(sourceData.getLastSnoozeNotifyTime());
            targetData.setLastNotifyTime(sourceData.getLastNotifyTime());
        } else {
            // Under a shortcut update, reminded can only be cleared, never set: a source with true
            // leaves a target with false still false, while a source with false resets it.
            if (!sourceData.isReminded()) {
                targetData.setReminded(sourceData.isReminded());
            }
        }
        // In the same way, a shortcut update can only mark the reminder as read (notifyUnRead
        // false); a source that is still unread never flips a target that has already been read
        // back to unread.
        if (!update2Shortcut || !sourceData.isNotifyUnRead()) {
            targetData.setNotifyUnRead(sourceData.isNotifyUnRead());
        }

        targetData.setDeleted(sourceData.isDeleted());
        targetData.setCompleted(sourceData.isCompleted());
        targetData.setNeedSync(sourceData.isNeedSync());
        targetData.setNeedWriteDb(sourceData.isNeedWriteDb());
        // Repeat settings travel with a shortcut update only when the source supports repeating;
        // otherwise the target keeps its existing pattern, end date, count, snooze and display
        // time.
        if (!update2Shortcut || sourceData.isSupportRepeat()) {
            targetData.setRepeatPattern(sourceData.getRepeatPattern());
            targetData.setEndDate(sourceData.getEndDate());
            targetData.setRepeatCount(sourceData.getRepeatCount());
            targetData.setSnooze(sourceData.getSnooze());
            targetData.setValidTime(sourceData.getValidTime());
            targetData.setShowReminderTime(sourceData.getShowReminderTime());
        }
    }

    /**
     * Copies the display fields of one list row onto another; it silently does nothing if either
     * row is null.
     */
    public static void copyRowFields(ReminderItem oldRow, ReminderItem newRow) {
        if (oldRow == null || newRow == null) {
            return;
        }
        newRow.setLabel(oldRow.getLabel());
        newRow.setTimestamp(oldRow.getTimestamp());
        newRow.setDetail(oldRow.getDetail());
        newRow.setReminderData(oldRow.getReminderData());
        newRow.setVisible(oldRow.isVisible());
        newRow.setEnabled(oldRow.isEnabled());
        newRow.setRead(oldRow.isRead());
    }

    /**
     * Builds a one-message ImContentData describing a local file, choosing image, video, music or
     * plain file from the extension. The second element of the returned pair is the music
     * metadata, and it is null for every type other than music or when reading that metadata
     * fails.
     */
    public static Pair<ImContentData, MusicInfo> buildImContentFromFile(FileEventContent event, String filePath) {
        // The object is freshly created, so these guards simply ensure there is a data bean
        // holding exactly one MessagesBean at index 0, which the code below fills.
        ImContentData rootData = new ImContentData();
        if (rootData.getData() == null) {
            rootData.setData(new ImContentData.DataBean());
        }
        if (rootData.getData().getContent() == null) {
            rootData.getData().setContent(new ArrayList<>());
        }
        if (rootData.getData().getContent().size() == 0) {
            rootData.getData().getContent().add(new ImContentData.DataBean.MessagesBean());
        }

        ImContentData.DataBean.MessagesBean msg = rootData.getData().getContent().get(0);
        String extension = FileTypeUtils.getFileExtension(filePath);
        MusicInfo musicInfo = null;

        // Image files only get their type here; no dimensions or thumbnail are filled in for them.
        if (FileTypeUtils.isImage(extension)) {
            msg.setType("image");
        } else if (FileTypeUtils.isVideo(extension)) {
            msg.setType("video");
            // The video thumbnail is blurred and stored as inline bytes, along with its width and
            // height. If no thumbnail path comes back, the message is still built without one.
            BitmapUtils.ThumbnailInfo thumbInfo = BitmapUtils.getVideoThumbInfo(filePath, null, 0, 0, false);
            if (thumbInfo != null && !TextUtils.isEmpty(thumbInfo.path)) {
                msg.setThumbWidth(thumbInfo.width);
                msg.setThumbHeight(thumbInfo.height);
                msg.setThumb_nail(ChatImageUtils.getBlurredImageBytes(thumbInfo.path));
            } else {
                LogUtils.error(TAG, "file2ImContentData: video thumbOut == null || TextUtils.isEmpty(thumbOut.thumbPath), filePath: " + filePath);
            }

            // Duration and pixel size come from FileOpenUtil; a missing path or failed probe only
            // logs, and leaves those fields at their defaults.
            if (!TextUtils.isEmpty(filePath)) {
                FileOpenUtil.VideoInfo videoSize = FileOpenUtil.getVideoInfo(filePath);
                if (videoSize != null) {
                    msg.setDuration(videoSize.duration);
                    msg.setW(videoSize.width);
                    msg.setH(videoSize.height);
                } else {
                    LogUtils.error(TAG, "file2ImContentData: videoSize == null");
                }
            } else {
                LogUtils.error(TAG, "file2ImContentData: video TextUtils.isEmpty(filePath)");
            }
        } else if (FileTypeUtils.isMusic(extension)) {
            msg.setType("music");
            if (!TextUtils.isEmpty(filePath)) {
                musicInfo = FileOpenUtil.getMusicInfo(filePath, true);
                if (musicInfo != null) {
                    msg.setTitle(musicInfo.title);
                    msg.setAuthors(musicInfo.author);
                    msg.setDuration(musicInfo.duration);
                } else {
                    LogUtils.error(TAG, "file2ImContentData: musicInfo == null");
                }
            } else {
                LogUtils.error(TAG, "file2ImContentData: music filepath empty");
            }
        } else {
            msg.setType("file");
        }

        // When an upload event is present, the server file id, key, MD5, name and byte count come
        // from it. Without one, only the local file name and on-disk size are filled in.
        if (event != null) {
            msg.setFileId(event.fileID);
            msg.setAesKey(event.fileKey);
            msg.setFileMd5(event.fileMD5);
            msg.setFileName(event.fileName);
            msg.setSize(event.curTotalLength);
        } else {
            msg.setFileName(FileUtil.getFileName(filePath));
            msg.setSize(AppFileUtils.getFileSize(filePath));
        }

        return new Pair<>(rootData, musicInfo);
    }

    /**
     * Returns the parsed Content to show for a reminder, preferring the reminder's own content
     * bytes. The relative (quoted message) content is parsed only when the own content is null. It
     * returns null when both are absent or the chosen bytes fail to parse; it does not fall back
     * to the other field.
     */
    public static Content filterContent(@NonNull ReminderData reminderData) {
        Content content = null;
        if (reminderData == null || (reminderData.getRelative_content() == null && reminderData.getContent() == null)) {
            LogUtils.error(TAG, "filterContent: error data == null || (data.getRelative_content() == null && data.getContent() == null)");
            return content;
        }

        if (reminderData.getContent() != null) {
            try {
                content = Content.parseFrom(reminderData.getContent());
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error(TAG, "filterContent: error Content.parseFrom(data.getContent()) " + e.getMessage());
            }
        } else {
            try {
                content = Content.parseFrom(reminderData.getRelative_content());
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error(TAG, "filterContent: error Content.parseFrom(data.getRelative_content()) " + e.getMessage());
            }
        }

        return content;
    }

    /**
     * Rebuilds a ReminderRelative from the flattened dialog id, message id, sender id and relative
     * content fields. It returns null when there is no relative content or when it fails to parse,
     * so callers treat a broken relative the same as none.
     */
    public static ReminderRelative filterRelative(@NonNull ReminderData reminderData) {
        if (reminderData == null || reminderData.getRelative_content() == null) {
            LogUtils.warn(TAG, "filterRelative: warning data == null || data.getRelative_content() == null");
            return null;
        }

        ReminderRelative.Builder relativeBuilder = ReminderRelative.newBuilder();
        relativeBuilder.setDialogId(reminderData.getDialog_id());
        relativeBuilder.setMessageId(reminderData.getMessage_id());
        relativeBuilder.setSenderId((int) reminderData.getSender_id());
        try {
            relativeBuilder.setContent(Content.parseFrom(reminderData.getRelative_content()));
        } catch (InvalidProtocolBufferException e) {
            LogUtils.error(TAG, "filterRelative: Content.parseFrom(data.getRelative_content()) error " + e.getMessage());
            return null;
        }
        return relativeBuilder.build();
    }

    /**
     * Builds an outgoing video message from a picked or edited video. It creates a blank base
     * message, attaches the caption if there is one, and then lets MessageBuilder attach the file
     * with clip info, metadata and the bean's TTL. It returns null when the bean is null, the file
     * fails validation, or base message creation fails.
     */
    public static DefaultImplMessage getVideoDefaultMsg(long ownerUid, VideoImageBean videoImageBean, boolean isSecretMsg) {
        if (videoImageBean == null) {
            LogUtils.error(TAG, "getVideoDefaultMsg: error videoImageBean == null");
            return null;
        }

        // Falls back to the original path only when the file path is null, not when it is empty.
        String originPath = videoImageBean.getFilePath() == null ? videoImageBean.getOriginalPath() : videoImageBean.getFilePath();
        File file = new File(originPath);
        if (!ChatImageUtils.isValidImageFile(file)) {
            LogUtils.error(TAG, "getVideoDefaultMsg: error !MediaUtils.checkFile(file)");
            return null;
        }

        // The base message has empty session fields and SessionTypeEnum.None; its options are
        // taken from an Item built with 1 when isSecretMsg is true and 0 otherwise.
        Item secureItem = new Item(isSecretMsg ? 1 : 0);
        DefaultImplMessage defaultMessage = MessageBuilder.getInstance(ownerUid).createMessageWithOptions(
                "",
                String.valueOf(CurrentUser.getUserId()),
                "",
                SessionTypeEnum.None, "Normal",
                true,
                new MsgOptions.MsgOptionsBuilder(secureItem.index, secureItem.timestamp));
        if (defaultMessage == null) {
            LogUtils.error(TAG, "getVideoDefaultMsg: error defaultMessage == null");
            return null;
        }

        // A caption is added only when the comment is not blank. The trimmed text is stored first,
        // and then replaced by the markdown-stripped text and its entities when parsing returns
        // them.
        if (!MsgTextHelper.isBlank(videoImageBean.getmComments(), true)) {
            final CharSequence trim = MsgTextHelper.trim(videoImageBean.getmComments());
            ImContentData.CaptionBean captionBean = new ImContentData.CaptionBean();
            captionBean.setContent(trim.toString());
            MarkdownResult markdown = MessageSender.parseMarkdown(trim);
            if (markdown != null) {
                final List<ImContentData.InnerTextEntity> entities = markdown.entities;
                if (entities != null) {
                    captionBean.setInnerTextEntityList(entities);
                }
                if (markdown.text != null) {
                    // Writes the markdown-processed text back into the bean, so the caller's
                    // comment field changes as a side effect.
                    videoImageBean.setmComments(markdown.text);
                    captionBean.setContent(markdown.text.toString());
                }
            }
            defaultMessage.setCaptionBean(captionBean);
        }

        VideoClipInfoBean videoClipInfoBean = videoImageBean.getmClipInfoBean();
        // Clip info is recomputed for the bean's chosen quality level from the absolute file path,
        // replacing whatever clip info the bean carried.
        videoClipInfoBean = VideoUtil.getClipInfoForLevel(file.getAbsolutePath(), videoClipInfoBean, videoImageBean.getImageQuality());
        // The metadata array is read by index and passed on as elements 2, 0 and 1 in that order;
        // element 0 and element 1 are narrowed to int.
        long[] videoDurationWH = ChatImageUtils.getVideoMetadata(ApplicationUtil.getContext(), file);
        return MessageBuilder.getInstance(ownerUid).buildVideoMessageWithTtl(
                defaultMessage,
                file,
                videoClipInfoBean,
                videoDurationWH[2],
                (int) videoDurationWH[0],
                (int) videoDurationWH[1],
                file.getName(),
                "",
                "", "",
                "",
                -1,
                "",
                "",
                "",
                -1,
                videoImageBean.getTtl());
    }

    /**
     * Convenience overload that uses the logged-in user as the owner.
     */
    public static DefaultImplMessage getVideoDefaultMsgForCurrentUser(VideoImageBean videoImageBean, boolean isSecretMsg) {
        return getVideoDefaultMsg(CurrentUser.getUserId(), videoImageBean, isSecretMsg);
    }

    /**
     * Writes upload results from event into both a new ImContentData and the message's attachment,
     * then stores the JSON of that content on the message. event must be non-null for the image,
     * audio, video and file types, because each of those branches reads it directly. Any other
     * message type leaves the message content untouched, but still returns a content object
     * holding only source data and an empty MessagesBean.
     */
    public static ImContentData fillMessageContent(DefaultImplMessage defaultMessage,
                                                   FileEventContent event,
                                                   boolean isThumbOnly,
                                                   boolean isHighQuality) {
        ImContentData rootData = new ImContentData();
        // Source data is copied from the message so the serialized JSON carries the original
        // message's identity along with the file fields.
        rootData.setSourceData(defaultMessage.getSourceDataBeanFromMsgField());
        if (rootData.getData() == null) {
            rootData.setData(new ImContentData.DataBean());
        }
        if (rootData.getData().getContent() == null) {
            rootData.getData().setContent(new ArrayList<>());
        }
        if (rootData.getData().getContent().size() == 0) {
            rootData.getData().getContent().add(new ImContentData.DataBean.MessagesBean());
        }

        ImContentData.DataBean.MessagesBean msg = rootData.getData().getContent().get(0);
        // The caption is attached before the type switch so it is part of every JSON string
        // written below.
        if (defaultMessage.hasCaption()) {
            ImContentData.CaptionBean captionBean = defaultMessage.getCaptionBean();
            msg.setCaptionBean(captionBean);
        }
        switch (defaultMessage.getMsgTypeEnum()) {
            case image: {
                ImageAttachment imageAttachment = (ImageAttachment) defaultMessage.getAttachment();
                msg.setType("image");
                // For images, the two flags combine: thumbOnly=true fills only the thumbnail ids,
                // and thumbOnly=false with highQuality=true fills both the thumbnail and the main
                // file ids from the same event. When both flags are false, only the main ids are
                // filled.
                if (isThumbOnly || isHighQuality) {
                    msg.setThumbnailId(event.fileID);
                    msg.setThumbnailAesKey(event.fileKey);
                    msg.setThumbnailMd5(event.fileMD5);
                    imageAttachment.setThumbServerId(event.fileID);
                    imageAttachment.setThumbnailAesKey(event.fileKey);
                    imageAttachment.setThumbMd5(event.fileMD5);
                }
                if (!isThumbOnly) {
                    msg.setFileId(event.fileID);
                    msg.setAesKey(event.fileKey);
                    msg.setFileMd5(event.fileMD5);
                    // The inline thumbnail bytes are added only when the main image is recorded.
                    msg.setThumb_nail(imageAttachment.getThumbnail());
                    imageAttachment.setServerId(event.fileID);
                    imageAttachment.setAeskey(event.fileKey);
                    imageAttachment.setMd5(event.fileMD5);
                }
                msg.setFileName(imageAttachment.getDisplayName());
                msg.setSize(imageAttachment.getSize());

                msg.setW(imageAttachment.getWidth());
                msg.setH(imageAttachment.getHeight());
                msg.setThumbSize(imageAttachment.getThumbSize());
                // Serialization runs last in each case, after every field is set, so the JSON
                // snapshot includes all of them.
                defaultMessage.setContent(GsonHelper.getInstance().toJson(rootData));
                break;
            }
            // Audio has no thumbnail stage, so the event always fills the main file ids, and
            // duration and waveform come from the attachment.
            case audio: {
                AudioAttachment audioAttachment = (AudioAttachment) defaultMessage.getAttachment();
                msg.setType("audio");
                msg.setFileId(event.fileID);
                msg.setAesKey(event.fileKey);
                msg.setFileMd5(event.fileMD5);
                audioAttachment.setServerId(event.fileID);
                audioAttachment.setAeskey(event.fileKey);
                audioAttachment.setMd5(event.fileMD5);
                msg.setFileName(audioAttachment.getDisplayName());
                msg.setSize(audioAttachment.getSize());

                msg.setDuration(audioAttachment.getDuration());
                msg.setWaveform(audioAttachment.getWaveform());
                defaultMessage.setContent(GsonHelper.getInstance().toJson(rootData));
                break;
            }
            case video: {
                VideoAttachment videoAttachment = (VideoAttachment) defaultMessage.getAttachment();
                msg.setType("video");
                // Unlike images, a video upload fills either the thumbnail ids or the main file
                // ids, never both in one call.
                if (isThumbOnly) {
                    msg.setThumbnailId(event.fileID);
                    msg.setThumbnailAesKey(event.fileKey);
                    msg.setThumbnailMd5(event.fileMD5);
                    videoAttachment.setThumbServerId(event.fileID);
                    videoAttachment.setThumbnailAesKey(event.fileKey);
                    videoAttachment.setThumbMd5(event.fileMD5);
                } else {
                    msg.setFileId(event.fileID);
                    msg.setAesKey(event.fileKey);
                    msg.setFileMd5(event.fileMD5);
                    msg.setThumb_nail(videoAttachment.getThumbnail());
                    videoAttachment.setServerId(event.fileID);
                    videoAttachment.setAeskey(event.fileKey);
                    videoAttachment.setMd5(event.fileMD5);
                }
                msg.setFileName(videoAttachment.getDisplayName());
                msg.setSize(videoAttachment.getSize());

                msg.setDuration(videoAttachment.getDuration());
                msg.setW(videoAttachment.getWidth());
                msg.setH(videoAttachment.getHeight());
                msg.setThumbSize(videoAttachment.getThumbSize());
                defaultMessage.setContent(GsonHelper.getInstance().toJson(rootData));
                break;
            }
            // A file attachment flagged as music is sent with type music and its title, singer and
            // duration; any other file is sent as type file. Both use the event's ids as the main
            // file.
            case file: {
                FileAttachment fileAttachment = (FileAttachment) defaultMessage.getAttachment();
                if (defaultMessage.isMusicFile()) {
                    msg.setType("music");
                    msg.setTitle(fileAttachment.getMusicTitle());
                    msg.setAuthors(fileAttachment.getSinger());
                    msg.setDuration(fileAttachment.getDuration());
                } else {
                    msg.setType("file");
                }
                msg.setFileId(event.fileID);
                msg.setAesKey(event.fileKey);
                msg.setFileMd5(event.fileMD5);
                msg.setThumb_nail(fileAttachment.getThumbnail());
                fileAttachment.setServerId(event.fileID);
                fileAttachment.setAeskey(event.fileKey);
                fileAttachment.setMd5(event.fileMD5);
                msg.setFileName(fileAttachment.getDisplayName());
                msg.setSize(fileAttachment.getSize());

                msg.setThumbSize(fileAttachment.getThumbSize());
                defaultMessage.setContent(GsonHelper.getInstance().toJson(rootData));
                break;
            }
            default:
                break;
        }
        return rootData;
    }

    /**
     * Builds an image message from a GIF without compressing it. The original file is passed in
     * with the boolean flag set to true and with no thumbnail file. It returns null when the file
     * is a directory or empty, or when the GIF header yields no positive width and height.
     */
    private static DefaultImplMessage handleGif(long ownerUid, File file, DefaultImplMessage defaultMessage) {
        if (file == null || defaultMessage == null) {
            LogUtils.error(TAG, "handleGif: error file == null || defaultMessage == null");
            return null;
        }
        if (file.isDirectory() || file.length() == 0) {
            LogUtils.error(TAG, "handleGif: error file.isDirectory() || file.length() == 0");
            return null;
        }

        final String filepath = file.getPath();
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }

        GifUtils.GifInfo gifInfo = GifUtils.readInfo(filepath);
        int width = 0;
        int height = 0;
        if (gifInfo != null) {
            width = gifInfo.width;
            height = gifInfo.height;
        }
        // Both dimensions must be positive; for example, a GIF read as 0 by 200 produces no
        // message.
        if (width > 0 && height > 0) {
            return MessageBuilder.getInstance(ownerUid).buildImageMessage(
                    defaultMessage,
                    true,
                    file,
                    "",
                    "", "",
                    null,
                    "",
                    "",
                    "",
                    -1,
                    filepath,
                    width,
                    height,
                    file.getName(),
                    "",
                    -1);
        }
        return null;
    }

    /**
     * Builds an image message from a still image at the given compression quality. The compressed
     * copy is sent when compression produces one, otherwise the original file is sent. Width and
     * height are always read from the original path, and a null size array or any non-positive
     * dimension returns null.
     */
    private static DefaultImplMessage handleImage(long ownerUid, File file, DefaultImplMessage defaultMessage, int quality) {
        if (file == null || defaultMessage == null) {
            LogUtils.error(TAG, "handleImage: error file == null || defaultMessage == null");
            return null;
        }
        if (file.isDirectory() || file.length() == 0) {
            LogUtils.error(TAG, "handleImage: error file.isDirectory() || file.length() == 0");
            return null;
        }

        final String filepath = file.getPath();
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }

        final long currentUid = CurrentUser.getUserId();
        File compressedFile = ChatImageUtils.compressImageFileAtLevel(currentUid, filepath, quality);
        int width = 0;
        int height = 0;
        int[] wh = MediaManager.INSTANCE.getImageSize(filepath);
        if (wh != null) {
            width = wh[0];
            height = wh[1];
        }
        if (width > 0 && height > 0) {
            File thumnailFile = null;
            // A cached thumbnail is attached only for messages without a TTL (ttl of zero or
            // less); messages with a TTL are built with no thumbnail file.
            if (defaultMessage.getTtl() <= 0) {
                thumnailFile = ChatImageUtils.getCachedThumbnail(currentUid, filepath);
            }
            return MessageBuilder.getInstance(ownerUid).buildImageMessage(
                    defaultMessage,
                    false,
                    null == compressedFile ? file : compressedFile,
                    "",
                    "", "",
                    thumnailFile,
                    "",
                    "",
                    "",
                    -1,
                    filepath,
                    width,
                    height,
                    file.getName(),
                    "",
                    -1);
        }
        return null;
    }

    /**
     * Routes a validated, non-empty file to the GIF path or the still-image path based on the GIF
     * check, and passes the quality value on only to the still-image path.
     */
    private static DefaultImplMessage handleImageMsg(long ownerUid, File file, DefaultImplMessage defaultMessage, int quality) {
        if (file == null || defaultMessage == null) {
            LogUtils.error(TAG, "handleImageMsg: error file == null || defaultMessage == null");
            return null;
        }
        if (file.isDirectory() || file.length() == 0) {
            LogUtils.error(TAG, "handleImageMsg: error file.isDirectory() || file.length() == 0");
            return null;
        }

        if (GifUtils.isValidGif(file.getPath())) {
            return handleGif(ownerUid, file, defaultMessage);
        } else {
            return handleImage(ownerUid, file, defaultMessage, quality);
        }
    }

    /**
     * Reports whether the visible text of a reminder differs between two versions. Checks run in
     * order: a dialog id change, then content present in only one version, then the rendered
     * content text when both have content. Relative content is checked only when neither version
     * has content, and then only for whether it is present, not for its bytes. A content parse
     * failure reports no change.
     */
    public static boolean isShowContentChanged(@NonNull ReminderData oldReminderData, @NonNull ReminderData newReminderData) {
        if (oldReminderData == null || newReminderData == null) {
            return false;
        }

        if (!StringUtils2.isEqual(oldReminderData.getDialog_id(), newReminderData.getDialog_id())) {
            return true;
        }

        if ((oldReminderData.getContent() == null && newReminderData.getContent() != null)
                || (oldReminderData.getContent() != null
                && newReminderData.getContent() == null)) {
            return true;
        }

        if (oldReminderData.getContent() != null && newReminderData.getContent() != null) {
            try {
                Content oldContent = Content.parseFrom(oldReminderData.getContent());
                Content newContent = Content.parseFrom(newReminderData.getContent());
                // Only the text rendered with the false flag is compared, so edits that leave this
                // text the same count as unchanged.
                String oldContentText = ReminderUtils.obtainContentStr(false, oldContent);
                String newContentText = ReminderUtils.obtainContentStr(false, newContent);
                return !StringUtils2.isEqual(oldContentText, newContentText);
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error(TAG, "isShowContentChanged: error Content.parseFrom(data.getContent()) " + e.getMessage());
                return false;
            }
        }

        if ((oldReminderData.getRelative_content() == null && newReminderData.getRelative_content() != null)
                || (oldReminderData.getRelative_content() != null
                && newReminderData.getRelative_content() == null)) {
            return true;
        }

        return false;
    }

    /**
     * Wraps an optional relative and a list of contents into one ReminderContent, serializes it,
     * and asks SignalManager to derive a key pair from those bytes. It returns null without
     * calling SignalManager when there is neither a relative nor a non-empty list.
     */
    public static SignalManager.ChainKeyPair obtainEncryptContent(long ownerUid,
                                                                  ReminderRelative relative,
                                                                  List<Content> contentList) {
        SignalManager.ChainKeyPair chainKeyPair = null;
        if (relative == null && (contentList == null || contentList.isEmpty())) {
            LogUtils.error(TAG, "obtainEncryptContent: error relative == null && (contents == null || contents.isEmpty())");
            return chainKeyPair;
        }
        ReminderContent.Builder reminderContentBuilder = ReminderContent.newBuilder();
        if (relative != null) {
            reminderContentBuilder.setRelative(relative);
        }
        if (contentList != null && !contentList.isEmpty()) {
            reminderContentBuilder.addAllContent(contentList);
        }

        byte[] chainData = reminderContentBuilder.build().toByteArray();
        chainKeyPair = SignalManager.getInstance(ownerUid).hashKeys(ownerUid, chainData);
        return chainKeyPair;
    }

    /**
     * Builds an outgoing image message from a picked image. The path is chosen as the edited image
     * first, then the file path, then the original path, each tried only if the previous one is
     * empty. The caption is handled as in the video builder, and it writes the markdown text back
     * into the bean.
     */
    public static DefaultImplMessage obtainImageDefaultMsg(long ownerUid,
                                                           VideoImageBean videoImageBean,
                                                           boolean isSecretMsg) {
        if (videoImageBean == null) {
            LogUtils.error(TAG, "obtainImageDefaultMsg: error videoImageBean == null");
            return null;
        }

        String originPath = videoImageBean.getmEditImagePath();
        if (TextUtils.isEmpty(originPath)) {
            originPath = videoImageBean.getFilePath();
        }
        if (TextUtils.isEmpty(originPath)) {
            originPath = videoImageBean.getOriginalPath();
        }
        File file = new File(originPath);
        if (!ChatImageUtils.isValidImageFile(file)) {
            LogUtils.error(TAG, "obtainImageDefaultMsg: error !MediaUtils.checkFile(file)");
            return null;
        }

        Item secureItem = new Item(isSecretMsg ? 1 : 0);
        DefaultImplMessage defaultMessage = MessageBuilder.getInstance(ownerUid).createMessageWithOptions(
                "",
                String.valueOf(CurrentUser.getUserId()),
                "",
                SessionTypeEnum.None, "Normal",
                true,
                new MsgOptions.MsgOptionsBuilder(secureItem.index, secureItem.timestamp));
        if (defaultMessage == null) {
            LogUtils.error(TAG, "obtainImageDefaultMsg: error defaultMessage == null");
            return null;
        }

        if (!MsgTextHelper.isBlank(videoImageBean.getmComments(), true)) {
            final CharSequence trim = MsgTextHelper.trim(videoImageBean.getmComments());
            ImContentData.CaptionBean captionBean = new ImContentData.CaptionBean();
            captionBean.setContent(trim.toString());
            MarkdownResult markdown = MessageSender.parseMarkdown(trim);
            if (markdown != null) {
                final List<ImContentData.InnerTextEntity> entities = markdown.entities;
                if (entities != null) {
                    captionBean.setInnerTextEntityList(entities);
                }
                if (markdown.text != null) {
                    videoImageBean.setmComments(markdown.text);
                    captionBean.setContent(markdown.text.toString());
                }
            }
            defaultMessage.setCaptionBean(captionBean);
        }

        // The TTL is applied after the image message is built, and only when positive, so the
        // thumbnail choice in handleImage sees the base message's TTL, not the bean's.
        DefaultImplMessage result = handleImageMsg(ownerUid, file, defaultMessage, videoImageBean.getImageQuality());
        if (result != null && videoImageBean.getTtl() > 0) {
            result.setTtl(videoImageBean.getTtl());
        }
        return result;
    }

    /**
     * Uses the logged-in user as the owner and forwards its boolean as the isSecretMsg argument.
     */
    public static DefaultImplMessage obtainImageDefaultMsgForCurrentUser(VideoImageBean videoImageBean, boolean isHighQuality) {
        return obtainImageDefaultMsg(CurrentUser.getUserId(), videoImageBean, isHighQuality);
    }

    /**
     * Fills a ReminderData from a server Reminder. When oldReminderData is non-null it is updated
     * in place and returned, which rowReminder2ReminderData relies on, because it ignores the
     * return value. A new object is created, with only remind_id set, when oldReminderData is
     * null. If the content can be neither parsed nor decrypted, the object is returned with just
     * that id and any earlier values.
     */
    private static ReminderData reminder2ReminderData(long ownerUid, Reminder reminder, ReminderData oldReminderData) {
        if (reminder == null) {
            LogUtils.error(TAG, "reminder2ReminderData: error reminder == null, ownerUid: " + ownerUid);
            return oldReminderData;
        }
        ReminderData newReminderData = oldReminderData;
        if (oldReminderData == null) {
            newReminderData = new ReminderData();
            newReminderData.setRemind_id(reminder.getRemindId());
        }
        ReminderContent reminderContent = null;
        try {
            reminderContent = ReminderContent.parseFrom(reminder.getContent().toByteArray());
        } catch (InvalidProtocolBufferException e) {
            LogUtils.warn(TAG, "reminder2ReminderData: warning ReminderContent.parseFrom"
                    + ", id: " + reminder.getRemindId()
                    + ", ownderUid: " + ownerUid
                    + ", exception: " + e.getMessage());
            // Not plain protobuf: let the signal manager restore it using the reminder's salt
            reminderContent = SignalManager.getInstance(ownerUid).decryptReminderContent(
                    ownerUid,
                    reminder.getContent().toByteArray(),
                    reminder.getSalt().toByteArray());
        }
        // Stopping here means none of the reminder's time, state or repeat fields are applied when
        // its content is unreadable.
        if (reminderContent == null) {
            LogUtils.error(TAG, "reminder2ReminderData: error reminderContent == null, ownerUid: " + ownerUid
                    + ", id: " + reminder.getRemindId());
            return newReminderData;
        }

        newReminderData.setRemind_time(reminder.getRemindTime());
        newReminderData.setReminded(reminder.getReminded());
        newReminderData.setCompleted(reminder.getCompleted());
        newReminderData.setDeleted(reminder.getDeleted());
        newReminderData.setLast_updated(reminder.getLastUpdated());

        // A zero or negative order time falls back to the last-updated time; for example,
        // orderTime 0 with lastUpdated 1700 stores 1700.
        long orderTime = (reminder.getOrderTime() > 0) ? reminder.getOrderTime() : reminder.getLastUpdated();
        newReminderData.setOrderTime(orderTime);
        // The server's read flag is stored inverted as notifyUnRead, and reminderData2Reminder
        // inverts it back.
        newReminderData.setNotifyUnRead(!reminder.getRead());
        // Only the first Content entry is kept; any further entries in the ReminderContent are
        // dropped.
        if (reminderContent.getContentCount() > 0) {
            newReminderData.setContent(reminderContent.getContent(0).toByteArray());
        }
        if (reminder.getSalt() != null) {
            newReminderData.setSalt(reminder.getSalt().toByteArray());
        }
        newReminderData.setVersion(reminder.getVersion());

        // Relative fields are cleared before the relative is read, so reusing an old object cannot
        // leave a stale quoted message when the new reminder has none, or has one without content.
        newReminderData.setMessage_id(0);
        newReminderData.setDialog_id("");
        newReminderData.setSender_id(0);
        newReminderData.setRelative_content(null);
        if (reminderContent.hasRelative()) {
            ReminderRelative reminderRelative = reminderContent.getRelative();
            if (reminderRelative != null && reminderRelative.hasContent()) {
                newReminderData.setMessage_id(reminderRelative.getMessageId());
                newReminderData.setDialog_id(reminderRelative.getDialogId());
                newReminderData.setSender_id(reminderRelative.getSenderId());
                newReminderData.setRelative_content(reminderRelative.getContent().toByteArray());
            }
        }
        newReminderData.setRepeatPattern(reminder.getPattern());
        newReminderData.setEndDate(reminder.getEndDate());
        newReminderData.setRepeatCount(reminder.getRepeatCount());
        newReminderData.setSnooze(reminder.getSnooze());
        newReminderData.setValidTime(reminder.getValidTime());
        newReminderData.setSupportRepeat(reminder.getSupportRepeat());
        newReminderData.setShowReminderTime(reminder.getShowRemindTime());
        // Protobuf fields this code does not map are kept as a Base64 string, so
        // reminderData2Reminder can attach them again and send them back unchanged.
        if (reminder.getUnknownFields() != null) {
            try {
                newReminderData.setUnknownFieldSetStr(Base64.encodeToString(reminder.getUnknownFields().toByteArray(), Base64.NO_WRAP));
            } catch (Exception e) {
                Log.e(TAG, "reminder2ReminderData: error " + e.getMessage());
            }
        } else {
            newReminderData.setUnknownFieldSetStr(null);
        }
        return newReminderData;
    }

    /**
     * Builds the server Reminder from a ReminderData. The relative is built only when dialog_id is
     * non-empty. The relative and content are packed into a ReminderContent, passed with the
     * stored salt to deriveKeysWithSalt, and the pair's first element becomes the reminder's
     * content bytes. It returns null when that derivation yields nothing.
     */
    public static Reminder reminderData2Reminder(long ownerUid, @NonNull ReminderData reminderData) {
        if (reminderData == null) {
            LogUtils.error(TAG, "reminderData2Reminder: error reminderData == null");
            return null;
        }
        Reminder.Builder reminderBuilder = Reminder.newBuilder();
        ReminderRelative.Builder relativeBuilder = null;
        if (!TextUtils.isEmpty(reminderData.getDialog_id())) {
            relativeBuilder = ReminderRelative.newBuilder();
            relativeBuilder.setMessageId(reminderData.getMessage_id());
            relativeBuilder.setDialogId(reminderData.getDialog_id());
            relativeBuilder.setSenderId((int) reminderData.getSender_id());
            // An empty or unparsable relative content leaves the relative with ids only; a parse
            // failure is logged and does not abort.
            if (null != reminderData.getRelative_content() && reminderData.getRelative_content().length > 0) {
                try {
                    relativeBuilder.setContent(Content.parseFrom(reminderData.getRelative_content()));
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.error(TAG, "reminderData2RowReminder: Content.parseFrom(reminderData.getRelative_content()) error " + e.getMessage());
                }
            }
        }
        reminderBuilder.setRemindId(reminderData.getRemind_id());
        reminderBuilder.setRemindTime(reminderData.getRemind_time());
        reminderBuilder.setLastUpdated(reminderData.getLast_updated());
        reminderBuilder.setVersion(reminderData.getVersion());
        // The salt is sent alongside the content so the reading side can pass it to
        // decryptReminderContent.
        reminderBuilder.setSalt(ByteString.copyFrom(reminderData.getSalt()));
        reminderBuilder.setReminded(reminderData.isReminded());
        reminderBuilder.setDeleted(reminderData.isDeleted());
        reminderBuilder.setCompleted(reminderData.isCompleted());
        reminderBuilder.setOrderTime(reminderData.getOrderTime());
        reminderBuilder.setRead(!reminderData.isNotifyUnRead());

        ReminderContent.Builder reminderContentBuilder = ReminderContent.newBuilder();
        if (relativeBuilder != null) {
            ReminderRelative reminderRelative = relativeBuilder.build();
            reminderContentBuilder.setRelative(reminderRelative);
        }

        Content content = null;
        if (reminderData.getContent() != null && reminderData.getContent().length > 0) {
            try {
                content = Content.parseFrom(reminderData.getContent());
                reminderContentBuilder.addContent(content);
            } catch (InvalidProtocolBufferException e) {
                LogUtils.error(TAG, "reminderData2RowReminder: error parse 2 " + e.getMessage());
            }
        }

        ReminderContent reminderContent = reminderContentBuilder.build();
        // The same stored salt is used each time, so the salt must be the one produced by
        // updateReminderContent for the current content.
        SignalManager.ChainKeyPair encryptChainKeyPair = SignalManager.getInstance(ownerUid).deriveKeysWithSalt(ownerUid, reminderContent.toByteArray(), reminderData.getSalt());
        if (encryptChainKeyPair == null || encryptChainKeyPair.first == null) {
            LogUtils.error(TAG, "reminderData2Reminder: error encryptReminderContent reminder == null || reminder.content == null");
            return null;
        }
        reminderBuilder.setContent(ByteString.copyFrom(encryptChainKeyPair.first));

        // The pattern is set only when non-null, because protobuf builder setters reject null
        // values.
        if (reminderData.getRepeatPattern() != null) {
            reminderBuilder.setPattern(reminderData.getRepeatPattern());
        }
        reminderBuilder.setEndDate(reminderData.getEndDate());
        reminderBuilder.setRepeatCount(reminderData.getRepeatCount());
        reminderBuilder.setSnooze(reminderData.getSnooze());
        reminderBuilder.setValidTime(reminderData.getValidTime());
        reminderBuilder.setSupportRepeat(reminderData.isSupportRepeat());
        reminderBuilder.setShowRemindTime(reminderData.getShowReminderTime());
        // Attaches again the unknown fields captured in reminder2ReminderData; a decode or parse
        // failure only drops them.
        if (!TextUtils.isEmpty(reminderData.getUnknownFieldSetStr())) {
            try {
                reminderBuilder.setUnknownFields(UnknownFieldSet.parseFrom(Base64.decode(reminderData.getUnknownFieldSetStr(), Base64.NO_WRAP)));
            } catch (Exception e) {
                Log.e(TAG, "reminderData2Reminder: UnknownFieldSet error: " + e.getMessage());
            }
        }
        return reminderBuilder.build();
    }

    /**
     * Stores a reminder in a database row. Row columns are reused: title holds the remind id,
     * repeating holds needSync, remindAt and snoozedUntil hold the next repeat and snooze times,
     * and createdAt and updatedAt hold the last snooze and notify times. The serialized Reminder
     * is stored Base64-encoded in content. rowReminder2ReminderData reads the same columns back,
     * so the two mappings must stay mirrored.
     */
    public static void reminderData2RowReminder(long ownerUid, @NonNull ReminderData reminderData, @NonNull ReminderRow rowReminder) {
        // A missing or empty salt stops the write before any column is touched, because the
        // content cannot be derived without it.
        if (reminderData == null || rowReminder == null || reminderData.getSalt() == null || reminderData.getSalt().length == 0) {
            LogUtils.error(TAG, "reminderData2RowReminder: error reminderData == null || rowReminder == null || reminderData.getSalt() == null || reminderData.getSalt().length == 0");
            return;
        }
        rowReminder.setTitle(reminderData.getRemind_id());
        rowReminder.setRepeating(reminderData.isNeedSync());
        rowReminder.setRemindAt(reminderData.getNextRepeatTime());
        rowReminder.setSnoozedUntil(reminderData.getNextSnoozeTime());
        rowReminder.setCreatedAt(reminderData.getLastSnoozeNotifyTime());
        rowReminder.setUpdatedAt(reminderData.getLastNotifyTime());
        // Column values set above stay on the row even when building the Reminder fails and
        // content is left unchanged.
        Reminder reminder = reminderData2Reminder(ownerUid, reminderData);
        if (reminder == null) {
            LogUtils.error(TAG, "reminderData2RowReminder: error reminder == null");
            return;
        }
        rowReminder.setContent(Base64.encodeToString(reminder.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * Builds the REMINDER-type SharedPreference used for sync, keyed by remind id and stamped with
     * the TCP client's server time. A deleted reminder is sent with an empty value, but only after
     * the Reminder has been built, so a build failure returns null even for a deletion.
     */
    public static SharedPreference reminderData2Sp(long ownerUid, @NonNull ReminderData reminderData) {
        if (reminderData == null) {
            LogUtils.error(TAG, "reminderData2Sp: error data == null");
            return null;
        }

        Reminder reminder = reminderData2Reminder(ownerUid, reminderData);
        if (reminder == null) {
            LogUtils.error(TAG, "reminderData2Sp: error reminder == null");
            return null;
        }

        SharedPreference.Builder spBuilder = SharedPreference.newBuilder();
        spBuilder.setLastUpdated(TcpClient.getInstance(ownerUid).getServerTime());
        spBuilder.setKey(reminderData.getRemind_id());
        spBuilder.setType(SharedPreference.Type.REMINDER);
        if (reminderData.isDeleted()) {
            spBuilder.setValue("");
        } else {
            spBuilder.setValue(Base64.encodeToString(reminder.toByteArray(), Base64.NO_WRAP));
        }
        return spBuilder.build();
    }

    /**
     * Reads a database row back into reminderData, mirroring the column mapping of
     * reminderData2RowReminder, and then updates the same object in place from the decoded
     * Reminder. An empty content column stops the read before any field is set.
     */
    public static void rowReminder2ReminderData(long ownerUid, @NonNull ReminderRow rowReminder, @NonNull ReminderData reminderData) {
        if (rowReminder == null || reminderData == null || TextUtils.isEmpty(rowReminder.getContent())) {
            LogUtils.error(TAG, "rowReminder2ReminderData: error rowReminder == null || reminderData == null || TextUtils.isEmpty(rowReminder.getContent())");
            return;
        }

        reminderData.setRemind_id(rowReminder.getTitle());
        reminderData.setNeedSync(rowReminder.getRepeating());
        reminderData.setNextRepeatTime(rowReminder.getRemindAt());
        reminderData.setNextSnoozeTime(rowReminder.getSnoozedUntil());
        reminderData.setLastSnoozeNotifyTime(rowReminder.getCreatedAt());
        reminderData.setLastNotifyTime(rowReminder.getUpdatedAt());
        try {
            Reminder reminder = Reminder.parseFrom(Base64.decode(rowReminder.getContent(), Base64.NO_WRAP));
            // The return value is not needed, because reminder2ReminderData writes into the passed
            // object when it is non-null.
            reminder2ReminderData(ownerUid, reminder, reminderData);
        } catch (InvalidProtocolBufferException e) {
            LogUtils.error(TAG, "rowReminder2ReminderData: parse content error " + e.getMessage());
        }
    }

    /**
     * Turns a synced SharedPreference back into a new ReminderData. It returns null for a
     * different preference type or an empty value, so a deleted reminder, written with an empty
     * value by reminderData2Sp, reads back as null.
     */
    public static ReminderData sp2ReminderData(long ownerUid, SharedPreference sharedPreference) {
        if (sharedPreference == null || sharedPreference.getType() != SharedPreference.Type.REMINDER || TextUtils.isEmpty(sharedPreference.getValue())) {
            LogUtils.error(TAG, "sp2ReminderData: error sharedPreference == null || sharedPreference.getType() != SharedPreference.Type.REMINDER|| TextUtils.isEmpty(sharedPreference.getValue())");
            return null;
        }

        byte[] data = Base64.decode(sharedPreference.getValue(), Base64.NO_WRAP);
        if (data == null || data.length == 0) {
            LogUtils.error(TAG, "sp2ReminderData: error data == null || data.length == 0");
            return null;
        }

        try {
            Reminder reminder = Reminder.parseFrom(data);
            ReminderData reminderData = reminder2ReminderData(ownerUid, reminder, null);
            return reminderData;
        } catch (InvalidProtocolBufferException e) {
            LogUtils.error(TAG, "sp2ReminderData: error parse " + e.getMessage());
        }
        return null;
    }

    /**
     * Replaces a reminder's content and refreshes its salt. Key derivation runs over the current
     * relative plus the new content, and only when both halves of the pair come back are the
     * content bytes and the new salt (the pair's second element) stored. The content is kept
     * unencrypted; reminderData2Reminder later derives again from it with this salt. Passing null
     * content clears the content and still refreshes the salt, as long as a relative exists.
     */
    public static boolean updateReminderContent(long ownerUid, @NonNull ReminderData reminderData, Content content) {
        if (reminderData == null) {
            LogUtils.error(TAG, "updateReminderContent: data == null");
            return false;
        }

        ReminderRelative relative = filterRelative(reminderData);

        // With null content and no readable relative, obtainEncryptContent returns null and the
        // method returns false, leaving reminderData unchanged.
        SignalManager.ChainKeyPair chainKeys = obtainEncryptContent(ownerUid, relative, content == null ? null : Arrays.asList(content));
        if (chainKeys == null || chainKeys.first == null || chainKeys.second == null) {
            LogUtils.error(TAG, "updateReminderContent: error reminder == null || reminder.content == null || reminder.salt == null");
            return false;
        }

        if (content != null) {
            reminderData.setContent(content.toByteArray());
        } else {
            reminderData.setContent(null);
        }
        reminderData.setSalt(chainKeys.second);
        return true;
    }
}
