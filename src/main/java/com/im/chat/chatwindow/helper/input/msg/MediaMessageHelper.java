/*
 * Builds outgoing image and video chat messages from picked media beans, then completes their
 * attachments before upload. The build methods prefer the edited file over the original, set the
 * message type and ttl, attach a markdown-parsed caption, and fill an attachment with paths,
 * quality, spoiler flag and dimensions. The fill methods later add compressed files, thumbnails
 * and sizes, but only when the attachment has no server id, no usable local file and no recorded
 * upload file id. Each step's elapsed time is logged through a chained timer, and a caught
 * exception is logged and turned into a null or false result.
 */
package com.im.chat.chatwindow.helper.input.msg;

import android.os.Build;
import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownResult;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.AttachStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.media.GifUtils;
import com.im.common.media.MediaManager;
import com.im.common.media.file.BitmapUtils;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;

import app.item.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: Image/video/GIF message building and media attachment preparation.
 */

public class MediaMessageHelper {

    /**
     * Maps the numeric attach type 0 to 7 onto message types in a fixed order, e.g. 2 is image and
     * 6 is video; any other value returns null.
     */
    public static MsgTypeEnum toMsgType(int attachType) {
        switch (attachType) {
            case 0:
                return MsgTypeEnum.businessCard;
            case 1:
                return MsgTypeEnum.file;
            case 2:
                return MsgTypeEnum.image;
            case 3:
                return MsgTypeEnum.location;
            case 4:
                return  MsgTypeEnum.sticker;
            case 5:
                return MsgTypeEnum.text;
            case 6:
                return MsgTypeEnum.video;
            case 7:
                return MsgTypeEnum.audio;
            default:
                break;
        }
        return null;
    }

    /**
     * Fills the given message as an image message and returns it, or returns null when either
     * argument is null, the chosen file is not a valid image, dimensions cannot be found, or
     * something inside the try throws.
     */
    public static DefaultImplMessage buildImageMessage(long userid, DefaultImplMessage message, VideoImageBean videoImageBean, Item item) {
        if (message != null && videoImageBean != null) {
            try {
                File file;
                int imageQuality;
                // An edited copy, when its path is set, replaces the original file for every step
                // that follows.
                if (!TextUtils.isEmpty(videoImageBean.getmEditImagePath())) {
                    file = new File(videoImageBean.getmEditImagePath());
                } else {
                    file = new File(videoImageBean.getFilePath());
                }
                if (!ChatImageUtils.isValidImageFile(file)) {
                    return null;
                }
                String imagePath = file.getAbsolutePath();
                // Starts the chained timer: each logStepCost call logs the time since the previous
                // mark and returns the new mark.
                long timeCalc = System.currentTimeMillis();
                message.setMsgType(MsgTypeEnum.image.getValue());
                applyTtl(userid, message, videoImageBean.getTtl());
                long timeCalc2 = logStepCost(file, "111", timeCalc);
                // A caption is attached only when the comment is not blank; its content starts as
                // the trimmed comment and is replaced by the markdown-rendered text, with its
                // parsed entities, when parsing gives them.
                if (!MsgTextHelper.isBlank(videoImageBean.getmComments(), true)) {
                    CharSequence text = MsgTextHelper.trim(videoImageBean.getmComments());
                    ImContentData.CaptionBean captionBean = new ImContentData.CaptionBean();
                    captionBean.setContent(text.toString());
                    MarkdownResult renderResult = MessageSender.parseMarkdown(text);
                    if (renderResult != null) {
                        List<ImContentData.InnerTextEntity> textEntityList = renderResult.entities;
                        if (textEntityList != null) {
                            captionBean.setInnerTextEntityList(textEntityList);
                        }
                        if (renderResult.text != null) {
                            // Once the rendered text is taken into the caption, the bean's comment
                            // is cleared.
                            videoImageBean.setmComments("");
                            captionBean.setContent(renderResult.text.toString());
                        }
                    }
                    message.setCaptionBean(captionBean);
                    message.setLinkPreViewInfo(videoImageBean.getLinkPreviewInfo());
                }

                timeCalc2 = logStepCost(file, "222", timeCalc2);
                imageQuality = videoImageBean.getImageQuality();
                // A GIF is sent as the original file, so the original path also becomes its send
                // path; other images get a compressed send file further down.
                boolean isGif = GifUtils.isValidGif(file.getPath());
                ImageAttachment imageAttachment = new ImageAttachment();
                imageAttachment.setSpoiler(item.flagged);
                imageAttachment.setMediaQuality(imageQuality);
                imageAttachment.setOriginPath(imagePath);
                if (isGif) {
                    imageAttachment.setPath(imagePath);
                }
                imageAttachment.setSndAndGif(isGif);
                imageAttachment.setDisplayName(file.getName());
                imageAttachment.setExtension(ImMessageUtils.getFileExtension(file.getName(), null));
                // Bean dimensions are copied only for an unedited image, since an edited file may
                // have a different size; otherwise the size is measured from the file later.
                if (videoImageBean.getWidth() > 0 && videoImageBean.getHeight() > 0) {
                    if (TextUtils.isEmpty(videoImageBean.getmEditImagePath())) {
                        imageAttachment.setWidth(videoImageBean.getWidth());
                        imageAttachment.setHeight(videoImageBean.getHeight());
                    }
                }
                timeCalc2 = logStepCost(file, "333", timeCalc2);
                int imageHeight;
                int imageWidth;
                int[] size;
                if (isGif) {
                    // Missing dimensions are read from the GIF itself; a GIF with no readable
                    // positive width and height aborts the build with null.
                    if (imageAttachment.getWidth() <= 0 || imageAttachment.getHeight() <= 0) {
                        GifUtils.GifInfo gifInfo = GifUtils.readInfo(file.getAbsolutePath());
                        imageWidth = 0;
                        imageHeight = 0;
                        if (gifInfo != null) {
                            imageWidth = gifInfo.width;
                            imageHeight = gifInfo.height;
                        }
                        if (imageWidth <= 0 || imageHeight <= 0) {
                            return null;
                        }
                        imageAttachment.setWidth(imageWidth);
                        imageAttachment.setHeight(imageHeight);
                    }
                    imageAttachment.setSize(file.length());
                    logStepCost(file, "444", timeCalc2);
                } else {
                    // The send file is derived from the original path at the chosen quality; when
                    // it is valid it supplies the send path, byte size and blurred preview bytes,
                    // otherwise these fields stay unset.
                    File sendImageFile = ChatImageUtils.getSendImageFile(userid, imagePath, imageQuality);
                    if (ChatImageUtils.isValidImageFile(sendImageFile)) {
                        imageAttachment.setPath(sendImageFile.getAbsolutePath());
                        imageAttachment.setSize(sendImageFile.length());
                        imageAttachment.setThumbnail(ChatImageUtils.getBlurredImageBytes(sendImageFile.getPath()));
                    }
                    timeCalc2 = logStepCost(file, "444", timeCalc2);
                    if (message.getTtl() <= 0) { //阅后即焚的消息不生成缩略图
                        File thumbnailFile = ChatImageUtils.getThumbnailFileByPath(imagePath);
                        if (ChatImageUtils.isValidImageFile(thumbnailFile)) {
                            imageAttachment.setThumbPath(thumbnailFile.getAbsolutePath());
                            imageAttachment.setThumbSize(thumbnailFile.length());
                        }
                    }

                    timeCalc2 = logStepCost(file, "555", timeCalc2);
                    // Width and height still unset are measured from the chosen file, using
                    // ChatImageUtils on Google-brand devices with release 10 or above and
                    // MediaManager elsewhere; a non-positive result aborts with null.
                    if (imageAttachment.getWidth() <= 0
                                    || imageAttachment.getHeight() <= 0) {
                        if (!TextUtils.isEmpty(imagePath)) {
                            if (Build.BRAND.toLowerCase().contains("google") && Integer.valueOf(Build.VERSION.RELEASE) >= 10) {
                                size = ChatImageUtils.getImageSize(new File(imagePath));
                            } else {
                                size = MediaManager.INSTANCE.getImageSize(imagePath);
                            }
                            imageWidth = 0;
                            imageHeight = 0;
                            if (size != null) {
                                imageWidth = size[0];
                                imageHeight = size[1];
                            }

                            if (imageWidth <= 0 || imageHeight <= 0) {
                                return null;
                            }
                            imageAttachment.setWidth(imageWidth);
                            imageAttachment.setHeight(imageHeight);
                        }
                    }
                    logStepCost(file, "666", timeCalc2);
                }
                // The attach status is set to its default value only after the attachment is
                // complete.
                message.setAttachment(imageAttachment);
                message.setAttachStatus(AttachStatusEnum.def.getValue());
                return message;
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Follows the same flow as the image build, for a video: returns the filled message, or null
     * on null arguments, an invalid file or an exception inside the try.
     */
    public static DefaultImplMessage buildVideoMessage(long userid, DefaultImplMessage message, VideoImageBean videoImageBean, Item item) {
        if (message != null && videoImageBean != null) {
            try {
                File file;
                if (!TextUtils.isEmpty(videoImageBean.getmEditImagePath())) {
                    file = new File(videoImageBean.getmEditImagePath());
                } else {
                    file = new File(videoImageBean.getFilePath());
                }
                if (!ChatImageUtils.isValidImageFile(file)) {
                    return null;
                }
                long timeCalc = System.currentTimeMillis();
                message.setMsgType(MsgTypeEnum.video.getValue());
                applyTtl(userid, message, videoImageBean.getTtl());
                long timeCalc2 = logStepCost(file, "111", timeCalc);
                if (!MsgTextHelper.isBlank(videoImageBean.getmComments(), true)) {
                    CharSequence text = MsgTextHelper.trim(videoImageBean.getmComments());
                    List<ImContentData.InnerTextEntity> textEntityList;
                    String content;
                    ImContentData.CaptionBean captionBean = new ImContentData.CaptionBean();
                    captionBean.setContent(text.toString());
                    MarkdownResult renderResult = MessageSender.parseMarkdown(text);
                    if (renderResult != null) {
                        textEntityList = renderResult.entities;
                        if (textEntityList != null) {
                            captionBean.setInnerTextEntityList(textEntityList);
                        }
                        CharSequence renderedText = renderResult.text;
                        if (renderedText != null) {
                            // Unlike the image path, the rendered text is stored back on the bean
                            // instead of clearing its comment.
                            videoImageBean.setmComments(renderedText);
                            captionBean.setContent(renderResult.text.toString());
                        }
                    }
                    // Timestamps are parsed from the rendered text when there is one, else from
                    // the trimmed comment, and written into the caption's entity list, which is
                    // created empty first so the parser has a list to add to.
                    content = text.toString();
                    if (renderResult != null && renderResult.text != null) {
                        content = renderResult.text.toString();
                    }
                    textEntityList = captionBean.getInnerTextEntityList();
                    if (textEntityList == null) {
                        textEntityList = new ArrayList<>();
                        captionBean.setInnerTextEntityList(textEntityList);
                    }
                    VideoUtil.parseTextTimestamps(videoImageBean, content, textEntityList);
                    message.setCaptionBean(captionBean);
                    message.setLinkPreViewInfo(videoImageBean.getLinkPreviewInfo());
                }

                long timeCalc3 = logStepCost(file, "222", timeCalc2);
                // Clip info is resolved from the file and the bean's own clip settings at the
                // chosen quality; its JSON form, or null when nothing resolves, is stored on the
                // message for the later fill step.
                VideoClipInfoBean sourceClipInfo = videoImageBean.getmClipInfoBean();
                VideoClipInfoBean clipInfoBean = VideoUtil.resolveClipInfo(file.getAbsolutePath(), sourceClipInfo, videoImageBean.getImageQuality(), false);
                String sendClipString = null;
                if (clipInfoBean != null) {
                    sendClipString = clipInfoBean.getJsonString();
                }
                message.setClipInfo(sendClipString);

                timeCalc3 = logStepCost(file, "333", timeCalc3);
                VideoAttachment videoAttachment;
                // An attachment already on the message is reused and must be a VideoAttachment;
                // any other type throws and the catch returns null.
                if (message.getAttachment() != null) {
                    videoAttachment = (VideoAttachment) message.getAttachment();
                } else {
                    videoAttachment = new VideoAttachment();
                }
                videoAttachment.setSpoiler(item.flagged);
                videoAttachment.setMediaQuality(videoImageBean.getImageQuality());
                videoAttachment.setOriginPath(file.getAbsolutePath());
                // Duration is the clip length when both clip ends are set and end exceeds start,
                // e.g. start 2000 and end 7000 give 5000; otherwise the bean's full duration is
                // used.
                videoAttachment.setDuration((clipInfoBean != null && clipInfoBean.getmClipStartTime() != null && clipInfoBean.getmClipEndTime() != null && clipInfoBean.getmClipEndTime() - clipInfoBean.getmClipStartTime() > 0)
                        ? clipInfoBean.getmClipEndTime() - clipInfoBean.getmClipStartTime() : videoImageBean.getDuration());
                videoAttachment.setDisplayName(file.getName());
                videoAttachment.setExtension(ImMessageUtils.getFileExtension(file.getName(), null));
                // Unlike images, bean dimensions are copied here even when an edited file was
                // chosen.
                if (videoImageBean.getWidth() > 0 && videoImageBean.getHeight() > 0) {
                    videoAttachment.setWidth(videoImageBean.getWidth());
                    videoAttachment.setHeight(videoImageBean.getHeight());
                }
                message.setAttachment(videoAttachment);

                message.setAttachStatus(AttachStatusEnum.def.getValue());
                logStepCost(file, "444", timeCalc3);
                return message;
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Completes an image attachment before upload with a three-way result: true when it was
     * filled; false when the message, attachment, source file or measured size is missing or the
     * try block throws; null when nothing needs doing because a server id exists, the send path
     * already holds a valid image, or the local content records an upload file id.
     */
    public static Boolean fillImageAttachment(long userid, DefaultImplMessage message) {
        if (message == null || message.getAttachment() == null) {
            return false;
        }
        ImageAttachment imageAttachment = (ImageAttachment) message.getAttachment();
        String originPath = imageAttachment.getOriginPath();
        if (TextUtils.isEmpty(imageAttachment.getServerId())) {
            if (TextUtils.isEmpty(imageAttachment.getPath())
                    || !ChatImageUtils.isValidImageFile(new File(imageAttachment.getPath()))) {
                if (message.getLocalMsgContentBean() == null
                        || TextUtils.isEmpty(message.getLocalMsgContentBean().getFileId())) { // 没上传过图片
                    if (TextUtils.isEmpty(originPath)
                            || !ChatImageUtils.isValidImageFile(new File(originPath))) {
                        return false;
                    }

                    int[] size;
                    int imageWidth, imageHeight;
                    File sendFile = null;
                    int mediaQuality = imageAttachment.getMediaQuality();
                    try {
                        // A GIF keeps the origin file as its send path and only has its dimensions
                        // read; unreadable dimensions give false.
                        if (imageAttachment.isSndAndGif()) {
                            GifUtils.GifInfo gifInfo = GifUtils.readInfo(originPath);
                            imageAttachment.setPath(originPath);
                            imageWidth = 0;
                            imageHeight = 0;
                            if (gifInfo != null) {
                                imageWidth = gifInfo.width;
                                imageHeight = gifInfo.height;
                            }

                            if (imageWidth <= 0 || imageHeight <= 0) {
                                return false;
                            }
                            imageAttachment.setWidth(imageWidth);
                            imageAttachment.setHeight(imageHeight);
                        } else {
                            if (!TextUtils.isEmpty(imageAttachment.getPath())
                                    && ChatImageUtils.isValidImageFile(new File(imageAttachment.getPath()))) {
                                sendFile = new File(imageAttachment.getPath());
                            }
                            // Without a usable send path the original is compressed at the stored
                            // quality for the current user; the compressed file supplies the path,
                            // size and blurred preview, and an invalid result gives false.
                            if (sendFile == null) {
                                sendFile = ChatImageUtils.compressImageFileAtLevel(CurrentUser.getUserId(), originPath, mediaQuality);
                                if (!ChatImageUtils.isValidImageFile(sendFile)) {
                                    return false;
                                }
                                imageAttachment.setPath(sendFile.getAbsolutePath());
                                imageAttachment.setSize(sendFile.length());

                                imageAttachment.setThumbnail(ChatImageUtils.getBlurredImageBytes(sendFile.getPath()));
                            }
                            if (message.getTtl() <= 0) { //阅后即焚的消息不生成缩略图
                                // A missing or invalid thumbnail is replaced from the cache for
                                // this user and origin path, and stays unset if that file is not
                                // valid.
                                if (TextUtils.isEmpty(imageAttachment.getThumbPath())
                                        || !ChatImageUtils.isValidImageFile(new File(imageAttachment.getThumbPath()))) {
                                    File thumbnailFile = ChatImageUtils.getCachedThumbnail(userid, originPath);
                                    if (ChatImageUtils.isValidImageFile(thumbnailFile)) {
                                        imageAttachment.setThumbPath(thumbnailFile.getAbsolutePath());
                                        imageAttachment.setThumbSize(thumbnailFile.length());
                                    }
                                }
                            }

                            // On this branch the dimensions are re-measured from the send file and
                            // overwrite any stored values, with the same device-based choice of
                            // measuring helper as the build; a non-positive size gives false.
                            if (Build.BRAND.toLowerCase().contains("google") && Integer.valueOf(Build.VERSION.RELEASE) >= 10) {
                                size = ChatImageUtils.getImageSize(sendFile);
                            } else {
                                size = MediaManager.INSTANCE.getImageSize(sendFile.getAbsolutePath());
                            }
                            imageWidth = 0;
                            imageHeight = 0;
                            if (size != null) {
                                imageWidth = size[0];
                                imageHeight = size[1];
                            }
                            if (imageWidth <= 0 || imageHeight <= 0) {
                                return false;
                            }
                            imageAttachment.setWidth(imageWidth);
                            imageAttachment.setHeight(imageHeight);
                        }

                        message.setAttachment(imageAttachment);
                        return true;
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        return false;
                    }
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        // Reached when the local content already holds a file id; null tells the caller that no
        // preparation was done.
        return null;
    }

    /**
     * Completes a video attachment before upload with the same three-way result as the image fill:
     * null when a server id, a valid thumbnail or an upload file id already exists, false when the
     * origin file is invalid or the try block throws, and true once filled.
     */
    public static Boolean fillVideoAttachment(DefaultImplMessage message) {
        if (message == null || message.getAttachment() == null) {
            return false;
        }
        try {
            VideoAttachment videoAttachment = (VideoAttachment) message.getAttachment();
            String originPath = videoAttachment.getOriginPath();
            if (TextUtils.isEmpty(videoAttachment.getServerId())) {
                if (TextUtils.isEmpty(videoAttachment.getThumbPath())
                        || !ChatImageUtils.isValidImageFile(new File(videoAttachment.getThumbPath()))) {
                    if (message.getLocalMsgContentBean() == null
                            || TextUtils.isEmpty(message.getLocalMsgContentBean().getFileId())) { // 没上传过图片
                        // A valid origin file lets control continue past this block; an empty or
                        // invalid one gives false.
                        if (!TextUtils.isEmpty(originPath)
                                && ChatImageUtils.isValidImageFile(new File(originPath))) {
                        } else {
                            return false;
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }

            // The origin file is preferred as the source; the stored path is used only when the
            // origin path is empty.
            File sendFile = null;
            if (!TextUtils.isEmpty(videoAttachment.getOriginPath())) {
                sendFile = new File(videoAttachment.getOriginPath());
            } else {
                sendFile = new File(videoAttachment.getPath());
            }
            // Clip info saved by the build step is parsed back from the message's JSON, resolved
            // again against the source file, and the refreshed JSON replaces it.
            VideoClipInfoBean clipInfoBean = VideoClipInfoBean.getObject(message.getClipInfo());
            clipInfoBean = VideoUtil.resolveClipInfo(sendFile.getAbsolutePath(), clipInfoBean, videoAttachment.getMediaQuality(), true);
            message.setClipInfo(clipInfoBean.getJsonString());

            // The file sent is the one that the upload reads, as for images.
            videoAttachment.setPath(sendFile.getAbsolutePath());
            // A positive size estimate from the clip is preferred, otherwise the file length is
            // used, e.g. an estimate of 0 for a 5 MB file records the 5 MB length.
            long size = VideoUtil.getEstimatedSize(sendFile.getPath(), clipInfoBean);
            videoAttachment.setSize(size > 0 ? size : sendFile.length());
            // Dimensions still unset are taken from the clip's resolution when it has one.
            if (videoAttachment.getWidth() <= 0
                    || videoAttachment.getHeight() <= 0) {
                if (clipInfoBean.getmResolution() != null) {
                    videoAttachment.setWidth(clipInfoBean.getmResolution().getWidth());
                    videoAttachment.setHeight(clipInfoBean.getmResolution().getHeight());
                }
            }

            // 缩略图最长边不超过 640
            float scale = Math.max(Math.max(videoAttachment.getWidth(), videoAttachment.getHeight()) * 1f / 640, 1);
            // Dividing both sides by the scale makes the longer side fit 640 while smaller videos
            // keep their size, e.g. 1920x1080 gives scale 3 and a 640x360 thumbnail, and 320x240
            // gives scale 1; the frame is taken at the clip start only when that start is
            // positive.
            BitmapUtils.ThumbnailInfo videoThumbInfo = BitmapUtils.getVideoThumbInfo(sendFile.getPath(),
                    clipInfoBean.getmClipStartTime() != null && clipInfoBean.getmClipStartTime() > 0 ? clipInfoBean.getmClipStartTime() : null,
                    (int) (videoAttachment.getWidth() * 1f / scale), (int) (videoAttachment.getHeight() * 1f / scale), false);
            // The blurred preview bytes are set for any message that got a thumbnail; the
            // thumbnail path and size follow the ttl rule below.
            if (videoThumbInfo != null) {
                videoAttachment.setThumbnail(ChatImageUtils.getBlurredImageBytes(videoThumbInfo.path));

                if (message.getTtl() <= 0) { //阅后即焚的消息不生成缩略图
                    videoAttachment.setThumbPath(videoThumbInfo.path);
                    if (!TextUtils.isEmpty(videoThumbInfo.path)) {
                        File file = new File(videoThumbInfo.path);
                        if (file.exists())
                            videoAttachment.setThumbSize(file.length());
                    }
                }
            }

            message.setAttachment(videoAttachment);
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }


    /**
     * Logs the milliseconds since start under the tag sendMediaTime with the file name and step
     * label, and returns the current time so the next step measures from here, e.g. start 1000 and
     * now 1030 log cost 30 and return 1030.
     */
    private static long logStepCost(File file, String stepName, long start) {
        long now = System.currentTimeMillis();
        LogUtils.error("sendMediaTime", file.getName() + ": " + stepName + " cost: " + (now - start));
        return now;
    }

    /**
     * Sets the message ttl: scheduled messages are left untouched, a positive requested ttl is
     * used as given, and otherwise a value is taken from the conversation found by dialog id, or
     * the non-positive ttl itself is kept when no conversation is found.
     */
    private static void applyTtl(long userid, DefaultImplMessage message, int ttl) {
        if (message.isScheduleData()) {
            // 定时消息保持原有 ttl 设置
            return;
        }
        if (ttl > 0) {
            message.setTtl(ttl);
            return;
        }

        Conversation conversation = ConversationRouter.getInstance(userid).getConversation(message.getDialogId(), false);
        if (conversation != null) {
            message.setTtl(conversation.getUnreadMentionCount());
        } else {
            message.setTtl(ttl);
        }
    }
}
