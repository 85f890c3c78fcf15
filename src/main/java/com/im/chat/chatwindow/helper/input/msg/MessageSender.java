/*
 * Turns chat input (contact cards, local, cloud and captioned files, images, videos, locations,
 * stickers and text) into outgoing messages for one session and hands them to a SessionHost.
 * Callers create SendItem values with the static factories, then call sendItems or sendBatches,
 * which run buildMessages on a TaskRunner thread. buildMessages first saves edited images to the
 * conversation, then blurs faces in group images when the group asks for it, then dispatches each
 * item by type to a builder that starts from createBaseMessage. setSession must be called before
 * sending, because the builders read the session id, target and type from it.
 * parseMarkdownEntities produces the final text and entity list used by link messages and
 * captions.
 */
package com.im.chat.chatwindow.helper.input.msg;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import app.item.BinaryItem;
import app.item.Item;
import app.item.LinkItem;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.chathistorycontent.bean.VideoImageBean;
import com.im.chat.chathistorycontent.imagebrowse.imageeffect.BitmapUtils2;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageEditHelper;
import com.im.chat.chathistorycontent.imagebrowse.util.ImageFileHelper;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.helper.input.ait.AitHelper;
import com.im.chat.chatwindow.helper.input.bot.BotHelper;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownParser;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownResult;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownSpanUtils;
import com.im.chat.emot.sticker.GlobalStickerLoader;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.MessageBuilder;
import com.im.chat.message.imMsgCenter.MsgOptions;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.common.facedetect.FaceDetectHelper;
import com.im.common.facedetect.FaceDetectUtils;
import com.im.common.location.LocationClient;
import com.im.common.media.GifUtils;
import com.im.common.media.file.FilePathUtils;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.setting.dataManager.SettingsManager;
import com.im.user.uinfo.UserAccountManager2;

import im.content.TextEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 处理各种类型的消息（文件、图片、表情等）的发送逻辑
 */
public class MessageSender {
    /**
     * 不是消息类型
     */
    public final static int TYPE_NONE = -1;
    /**
     * 消息类型：名片消息
     */
    public final static int TYPE_TEXT = 0;
    /**
     * 消息类型：文件消息
     */
    public final static int TYPE_FILE = 1;
    /**
     * 消息类型：图片
     */
    public final static int TYPE_IMAGE = 2;
    /**
     * 消息类型：位置消息
     */
    public final static int TYPE_LOCATION = 3;
    /**
     * 消息类型：表情
     */
    public final static int TYPE_STICKER = 4;
    /**
     * 消息类型：链接消息
     */
    public final static int TYPE_LINK = 5;
    /**
     * 消息类型：媒体消息
     */
    public final static int TYPE_MEDIA = 6;
    /**
     * 消息类型：本地文件路径消息
     */
    public final static int TYPE_FILE_PATH = 7;

    /**
     * 消息发送模式
     */
    public final static int MODE_FORWARD = 8;
    /**
     * 消息发送模式
     */
    public final static int MODE_SEND = 9;
    /**
     * 消息发送模式
     */
    public final static int MODE_RESEND = 10;

    /**
     * Tag under which the send tasks run and the debug logs are written; sendItems and sendBatches
     * both start their tasks with it, so they share the pool sized below.
     */
    private final static String TAG = "d";

    static {
        // This registers a four-thread pool under the send task tag once, when the class is
        // loaded.
        TaskRunner.setPoolSize(TAG, 4);
    }

    /**
     * Supplies the session id, target, type and secret flag, and receives the built messages. It
     * is set only through setSession, not by the constructor, so it must be assigned before either
     * send method runs.
     */
    private SessionHost session;
    /**
     * Account whose conversation, group, contact and message-builder instances are used for
     * session lookups and base messages. The per-type builders mostly go through the current user
     * id instead.
     */
    private long ownerId;

    public MessageSender(long ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * 对图片类型的消息项，若存在已编辑的图片文件，则交由 ImageFileHelper 保存。
     *
     * @param items 待发送的消息项列表
     */
    private void saveEditedImages(List<SendItem> items) {
        // Runs before face blur in buildMessages, so the copy stored for the conversation is the
        // user's edited image, not the blurred one.
        if (items == null || items.size() <= 0)
            return;

        // Each image item is handled on its own; a failure in one is logged and the loop moves on
        // to the next.
        for (SendItem item : items) {
            // 1. 过滤：只处理图片类型（Type = 2）
            if (item.type == TYPE_IMAGE && item.payload != null) {
                try {
                    // Image items are assumed to carry a VideoImageBean; a wrong payload type
                    // throws ClassCastException, which the catch below logs.
                    VideoImageBean imageBean = (VideoImageBean) item.payload;

                    // 2. 获取会话 ID
                    String sessionId = session.getSessionId();
                    // Read inside the loop, so with no session id every image is skipped and
                    // nothing is saved.
                    if (TextUtils.isEmpty(sessionId)) {
                        continue;
                    }

                    // 3. 过滤：只处理 fileType == 2 的文件
                    if (imageBean.getFileType() == VideoImageBean.TYPE_IMAGE) {
                        String editImagePath = imageBean.getmEditImagePath();
                        if (TextUtils.isEmpty(editImagePath)) {
                            continue;
                        }

                        // Only an existing edited file is saved; items whose edit path is empty or
                        // missing on disk are left alone.
                        File imageFile = new File(editImagePath);
                        if (!imageFile.exists()) {
                            continue;
                        }

                        // A positive ttl on the bean wins. For example, a ttl of 0 falls back to
                        // the conversation's message ttl, and stays 0 if the conversation lookup
                        // returns null.
                        int ttl = imageBean.getTtl();
                        if (ttl <= 0) {
                            // 未携带 ttl 时取会话的 ttl
                            Conversation conversation = ConversationRouter
                                    .getInstance(ownerId).getConversation(sessionId, true);
                            if (conversation != null) {
                                ttl = conversation.getMsgTtl();
                            }
                        }

                        // Hands the edited file to ImageFileHelper under the conversation id and
                        // resolved ttl.
                        ImageFileHelper.saveImageForConversation(sessionId, ownerId, ttl, imageFile, 1);
                    }
                } catch (Exception e) {

                    // Any failure is logged only, so the item is still built and sent afterwards.
                    LogUtils.logException(e);
                }
            }
        }
    }

    /**
     * 对含人脸的图片进行模糊处理（面具模式），并更新消息项中的图片路径。
     * <p>
     * 仅当群开启人脸模糊、图片非 GIF 且存在人脸时生效，
     * 输出文件保存至发送/下载目录。
     *
     * @param items 待处理的消息项列表
     */
    private void applyFaceBlur(List<SendItem> items) {
        // Changes only the edit path of qualifying images, so buildImageMessage, which prefers
        // that path, picks up the blurred file. When anything is skipped or fails, the items keep
        // their paths.
        if (items == null || items.size() <= 0) {
            return;
        }

        try {
            // The conversation is looked up with the same flag as in saveEditedImages; an
            // exception here is caught by the outer handler and no image is blurred.
            String sessionId = session.getSessionId();
            // 1. 只处理群聊会话
            if (ConversationRouter.getInstance(ownerId).getConversation(sessionId, true).isGroup()) {

                // 2. 群聊：只在群开启人脸模糊时生效
                IMTeam team = GroupManager
                        .getInstance()
                        .getGroup(ownerId, TeamUtils.getTeamId(sessionId));
                // A missing group, or a group without face blur enabled, ends the method before
                // any image is decoded.
                if (team == null || !team.isFaceBlur()) {
                    return;
                }

                // 3. 只处理图片类型消息
                List<VideoImageBean> lisItem = new ArrayList<>();
                // First pass: collect non-GIF image beans with a usable path, preferring the edit
                // path over the file path.
                for (SendItem item : items) {
                    if (item.type == TYPE_IMAGE) {
                        VideoImageBean file = (VideoImageBean) item.payload;
                        if (file != null) {
                            // The edited image wins so that blur is applied on top of the user's
                            // edits.
                            String path = TextUtils.isEmpty(file.getmEditImagePath())
                                    ? file.getFilePath() :
                                    file.getmEditImagePath();
                            if (!TextUtils.isEmpty(path)) {
                                // 4. 动图跳过人脸处理（不处理gif）
                                boolean isGif = GifUtils.isValidGif(path);
                                // Animated GIFs are left out because blurring would replace them
                                // with a single still frame saved as JPEG or PNG.
                                if (!isGif) {
                                    lisItem.add(file);
                                }
                            }
                        }
                    }
                }

                // 5. 同步检测图片中人脸
                int size = lisItem.size();
                // The latch starts at the number of collected images; each one must count down
                // once for the wait to end early.
                if (size > 0) {
                    CountDownLatch countDownLatch =
                            new CountDownLatch(size);
                    for (VideoImageBean file : lisItem) {
                        String path = TextUtils.isEmpty(file.getmEditImagePath())
                                ? file.getFilePath() : file.getmEditImagePath();
                        // The path is checked again so that a bean whose path no longer qualifies
                        // still releases its share of the latch.
                        if (TextUtils.isEmpty(path) || GifUtils.isValidGif(path)) {
                            countDownLatch.countDown();
                            continue;
                        }
                        detectFacesInImage(countDownLatch, path, file);
                    }
                    try {
                        // Blocks the sending thread for at most five minutes; on timeout or
                        // interrupt the items go on with whatever paths were updated by then.
                        countDownLatch.await(5, TimeUnit.MINUTES);
                    } catch (InterruptedException e) {
                        LogUtils.logException(e);
                    }
                }
            }
        } catch (Exception e) {
            // Covers the conversation and group lookups and the collection pass; on failure the
            // items are sent unchanged.
            LogUtils.logException(e);
        }
    }

    /**
     * Detects faces in one image and, when any are found, writes a blurred copy and points the
     * bean's edit path at it. Each outcome shown counts the latch down once: a missing or empty
     * file, a decode or detector exception, no faces, a detector error, or a finished save.
     */
    private void detectFacesInImage(CountDownLatch mSyncFaceDetectLatch,
                                    String path, VideoImageBean file) {
        File src = new File(path);
        final String[] outputPath = {null};
        // Rejects directories, missing files and zero-length files before decoding.
        if (src.exists() && src.isFile() && src.length() > 0) {
            try {
                // 先解码成 Bitmap
                Bitmap source = BitmapUtils2.decodeSampled(path, 1280);

                // The decoded bitmap is kept for the callback, which blurs the same pixels that
                // detection examined.
                FaceDetectHelper.getInstance()
                        .detectFaces(source, new FaceDetectUtils.FaceBlurResultListener() {
                            @Override
                            public void onSuccess(String inputPath,
                                                        List<Rect> faceRectList) {
                                // 检测到人脸就处理
                                if (faceRectList != null &&
                                        faceRectList.size() > 0) {
                                    try {
                                        // Builds the masked bitmap from the detected rectangles; a
                                        // failure here or in saving is logged and the original
                                        // path is kept.
                                        Bitmap mask = FaceDetectUtils.blurFaces(source, faceRectList,
                                                false, true);

                                        // 输出目录
                                        String fileUrl;
                                        // The output folder depends on the public-directory
                                        // setting; both branches are built from the current user's
                                        // id.
                                        if (SettingsManager.getInstance().isSaveToPublicDir()) {
                                            fileUrl = FilePathUtils.getOrCreateTypeDir(10,
                                                    CurrentUser.getUserId()) + "image" + File.separator;
                                        } else {
                                            fileUrl = FilePathUtils.getOrCreateTypeDir(3,
                                                    CurrentUser.getUserId());
                                        }

                                        // 文件名
                                        String fileName = "facemask-" + System.currentTimeMillis() + ".jpg";
                                        // JPEG is the default. It switches to PNG, with a matching
                                        // extension, when the source is detected as PNG.
                                        Bitmap.CompressFormat fmt = Bitmap.CompressFormat.JPEG;
                                        // The type check reads the source path, not the blurred
                                        // bitmap.
                                        if ("PNG".equalsIgnoreCase(ImageEditHelper.getImageType(path))) {
                                            fmt = Bitmap.CompressFormat.PNG;
                                            fileName = "facemask-" + System.currentTimeMillis() + ".png";
                                        }

                                        // 保存面具后的图片
                                        boolean ok = ImageEditHelper.saveBitmapToFile(mask, fileUrl, fileName, true, fmt);
                                        // The bean's path is replaced only after a successful
                                        // save; if writing fails, the unblurred image is still
                                        // sent.
                                        if (ok) {
                                            outputPath[0] = fileUrl + fileName;
                                            if (!TextUtils.isEmpty(outputPath[0])) {
                                                // 替换掉原图片
                                                file.setmEditImagePath(outputPath[0]);
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtils.logException(e);
                                    }
                                    // Counted down after the try block so that the waiting thread
                                    // is released whether saving succeeded or threw.
                                    mSyncFaceDetectLatch.countDown();
                                } else {
                                    // 没有人脸 → 不处理
                                    mSyncFaceDetectLatch.countDown();
                                }
                            }

                            // A detector failure leaves the image unchanged and only releases the
                            // latch.
                            @Override
                            public void onError(Exception exception) {
                                // 检测失败 → 不处理
                                mSyncFaceDetectLatch.countDown();
                            }
                        });
            } catch (Exception e) {
                // Covers decoding and starting detection; counting down here stops the wait from
                // hanging until the timeout.
                LogUtils.logException(e);
                mSyncFaceDetectLatch.countDown();
            }
        } else {
            // Unusable files are skipped, but still count down.
            mSyncFaceDetectLatch.countDown();
        }
    }

    /**
     * Shows a tip for the type of an item whose builder threw. Types not listed, such as
     * TYPE_NONE, show nothing.
     */
    private void reportSendError(int type) {
        switch (type) {
            case TYPE_FILE:
                PopTipUtils.showTip("");
                break;
            case TYPE_TEXT:
                PopTipUtils.showTip("");
                break;
            case TYPE_FILE_PATH:
                PopTipUtils.showTip("");
                break;
            case TYPE_IMAGE:
                PopTipUtils.showTip("");
                break;
            case TYPE_LOCATION:
                PopTipUtils.showTip("");
                break;
            case TYPE_STICKER:
                PopTipUtils.showTip("");
                break;
            case TYPE_MEDIA:
                PopTipUtils.showTip("");
                break;
            case TYPE_LINK:
                PopTipUtils.showTip("");
                break;
        }
    }

    /**
     * Accepts a BinaryItem whose name is a non-empty path and whose size is not negative;
     * otherwise returns null. buildLocalFileMessage later opens the name as a file.
     */
    public static SendItem newFilePathItem(BinaryItem data) {
        if (data != null && !TextUtils.isEmpty(data.name) && data.size >= 0) {
            SendItem item = new SendItem();
            item.type = TYPE_FILE_PATH;
            item.payload = data;
            return item;
        }
        return null;
    }

    /**
     * @param text      名片联系人的用户 ID
     * @param options   发送选项
     * @param animation 附加内容
     * @return {@link SendItem}
     */
    public static SendItem newTextItem(String text, Item options, CharSequence animation) {
        // The text is a contact user id: buildTextMessage parses it as a long and sends a contact
        // card for that user, with the animation passed through.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SendItem item = new SendItem();
        item.type = TYPE_TEXT;
        item.payload = text;
        item.options = options;
        item.animation = animation;
        return item;
    }

    /**
     * Stored as TYPE_FILE with a VideoImageBean payload, which buildMessage routes to
     * buildCaptionedMediaMessage rather than to the image or video builders.
     */
    public static SendItem newVideoFileItem(VideoImageBean data, Item options) {
        if (data == null) {
            return null;
        }
        SendItem item = new SendItem();
        item.type = TYPE_FILE;
        item.payload = data;
        item.options = options;
        return item;
    }

    /**
     * TYPE_FILE with a cloud file payload; buildMessage picks the cloud builder from the payload's
     * runtime type.
     */
    public static SendItem newCloudFileItem(MessageBuilder.FileMsgInfoBean info, Item options) {
        if (info == null) {
            return null;
        }
        SendItem item = new SendItem();
        item.type = TYPE_FILE;
        item.payload = info;  // 这里存的是云文件信息，而不是本地路径
        item.options = options;
        return item;
    }

    /**
     * 创建一个文件消息项。
     *
     * @param filePath 文件本地路径，不能为空
     * @param options  发送选项，可为 null
     * @return {@link SendItem} 文件消息项，参数不合法时返回 null
     */
    public static SendItem newFileItem(String filePath, Item options) {
        // TYPE_FILE with a String payload is read as a local path by buildFileMessageFromPath.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        SendItem item = new SendItem();
        item.type = TYPE_FILE;
        item.payload = filePath;
        item.options = options;
        return item;
    }

    /**
     * @param data    图片数据对象
     * @param options 发送选项
     * @return {@link SendItem}
     */
    public static SendItem newImageItem(VideoImageBean data, Item options) {
        // Built messages prefer the bean's edit path, which applyFaceBlur may replace before
        // building.
        if (data == null) {
            return null;
        }
        SendItem item = new SendItem();
        item.type = TYPE_IMAGE;
        item.payload = data;
        item.options = options;
        return item;
    }

    /**
     * @param data 位置数据对象
     * @return {@link SendItem}
     */
    public static SendItem newLocationItem(LocationClient.LocationInfo data) {
        // Supplies a fresh Item so that location messages always carry options.
        return newLocationItemFrom(data, new Item(0, null));
    }

    /**
     * @param data    位置数据对象
     * @param options 发送选项
     * @return {@link SendItem}
     */
    public static SendItem newLocationItemFrom(LocationClient.LocationInfo data, Item options) {
        // The payload's latitude, longitude, address and name go straight into the location
        // message.
        if (data == null) {
            return null;
        }
        SendItem item = new SendItem();
        item.type = TYPE_LOCATION;
        item.payload = data;
        item.options = options;
        return item;
    }

    /**
     * @param data    表情信息
     * @param options 发送选项
     * @return {@link SendItem}
     */
    public static SendItem newStickerItem(StickerInfo data, Item options) {
        // The StickerInfo is passed as is; buildStickerMessage may fill in its decrypt key.
        if (data == null) {
            return null;
        }
        SendItem item = new SendItem();
        item.type = TYPE_STICKER;
        item.payload = data;
        item.options = options;
        return item;
    }

    /**
     * @param data 链接消息数据
     * @return {@link SendItem}
     */
    public static SendItem newLinkItem(LinkItem data) {
        // No options are stored: buildLinkMessage passes the LinkItem itself to createBaseMessage
        // as the options.
        if (data == null || data.text == null) {
            return null;
        }
        SendItem item = new SendItem();
        item.type = TYPE_LINK;
        item.payload = data;
        return item;
    }

    /**
     * TYPE_MEDIA items are built as video messages from the bean's file path.
     */
    public static SendItem newMediaItem(VideoImageBean mVideoImageBean, Item options) {
        if (mVideoImageBean == null) {
            return null;
        }
        SendItem item = new SendItem();
        item.type = TYPE_MEDIA;
        item.payload = mVideoImageBean;
        item.options = options;
        return item;
    }


    /**
     * Shared first step of every builder. It returns null when the session lacks an id, a target
     * or a type, and creates a message from the current user to the target with the options' index
     * and timestamp.
     */
    private DefaultImplMessage createBaseMessage(Item options) {
        String sessionId = session.getSessionId();
        String userId = session.getTargetId();
        SessionTypeEnum sessionType = session.getSessionType();
        // This check is the only guard against an incomplete session; every caller returns null
        // when it fails.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(userId) || sessionType == null) {
            return null;
        }
        // A null options value becomes a default Item so that index and timestamp can be read.
        if (options == null) {
            options = new Item();
        }
        // In secret sessions the caller's Item is changed in place. For example, index 2 becomes 2
        // | 0x100 = 258; repeating this leaves 258, because OR does not change a bit that is
        // already set.
        int messageType = options.index;
        // 私密会话时置上 0x100 标记位
        options.index = session.isSecret() ?
                options.index | 0x100 : messageType;
        // Sender is the current user id as a string, receiver the session target; the message
        // options are built from the possibly flagged index.
        return MessageBuilder.getInstance(ownerId).createMessageWithOptions(sessionId, "" + CurrentUser.getUserId(), userId, sessionType, "Normal", true, new MsgOptions.MsgOptionsBuilder(options.index, options.timestamp));
    }

    /**
     * 解析文本中的 Markdown 及各类 span 实体。
     *
     * @param text 待解析的文本
     * @return 解析结果，若输入为空则返回 null
     */
    public static MarkdownResult parseMarkdown(CharSequence text) {
        // Markdown parsing is requested here, but it still applies only when the markdown setting
        // is on.
        return parseMarkdownEntities(text, true);
    }


    /**
     * The entity offsets point into the returned text, which may differ from the input after
     * markdown parsing, so senders must use result.text together with result.entities.
     */
    public static MarkdownResult parseMarkdownEntities(CharSequence text, boolean isMdSwitch) {
        // Blank input returns null; callers then fall back to the raw text or send no caption.
        if (MsgTextHelper.isBlank(text, true)) {
            return null;
        }
        // All span lookups below run on this builder, so spans already in the input text
        // (mentions, bot commands) are read from it.
        SpannableStringBuilder wrapper = MsgTextHelper.toSpannable(text);

        List<ImContentData.InnerTextEntity> innerTextEntityList = new ArrayList<>();
        // Markdown is parsed only when the caller asks for it and the user setting allows it;
        // otherwise formatting stays literal.
        if (isMdSwitch && SettingsManager.getInstance().isMarkdownEnabled()) {
            wrapper = MarkdownParser.parseMarkdown(wrapper);
        }

        //超链接
        List<ImContentData.InnerTextEntity> entityLinkList =
                MarkdownSpanUtils.getFormattingEntities(wrapper);
        // Formatting entities from the markdown pass come first in the list; the pattern
        // collectors later check against everything already collected.
        if (entityLinkList != null && entityLinkList.size() > 0) {
            innerTextEntityList.addAll(entityLinkList);
        }

        //@AitSpan
        AitHelper.AitSpan[] aitSpans = AitHelper.getAitSpans(wrapper);
        // Each mention span becomes an entity carrying the user id.
        if (aitSpans != null && aitSpans.length > 0) {
            LogUtils.debug(TAG, "aitSpans" + aitSpans.length);
            for (AitHelper.AitSpan aitSpan : aitSpans) {
                //获取长度
                int start = wrapper.getSpanStart(aitSpan);
                int end = wrapper.getSpanEnd(aitSpan);
                // Spans that are detached (negative positions) or empty are skipped.
                if ((start < 0) || (end < 0) || (start >= end)) {
                    continue;
                }

                ImContentData.InnerTextEntity entity = new ImContentData.InnerTextEntity();
                // Offsets are character positions in the span builder. For example, a span from 6
                // to 11 gives offset 6 and length 5.
                entity.offset = start;
                entity.length = end - start;
                entity.mention_user_id = aitSpan.userId;
                entity.type = TextEntity.Type.MENTION_NAME;
                innerTextEntityList.add(entity);
            }
        }

        // BotCommandSpan：机器人指令
        BotHelper.BotCommandSpan[] botCommandSpans = BotHelper.getCommandSpans(wrapper);
        // Bot command spans are handled like mentions, but the bot id goes into mention_user_id
        // and the type is BOT_COMMAND.
        if (botCommandSpans !=
                null && botCommandSpans.length > 0) {
            LogUtils.debug(TAG, "botSpans: " + botCommandSpans.length);
            BotHelper.BotCommandSpan botCommandSpan;
            for (BotHelper.BotCommandSpan item :
                    botCommandSpans) {
                botCommandSpan = item;
                int start =
                        wrapper.getSpanStart(botCommandSpan);
                int end = wrapper.getSpanEnd(botCommandSpan);
                wrapper.subSequence(start, end);
                if ((start < 0) || (end < 0) || (start >= end)) {
                    continue;
                }

                ImContentData.InnerTextEntity entity = new ImContentData.InnerTextEntity();
                entity.offset = start;
                entity.length = end - start;
                entity.mention_user_id = botCommandSpan.botId;
                entity.type = TextEntity.Type.BOT_COMMAND;
                innerTextEntityList.add(entity);

            }
        }

        //MarkdownSpoilerSpan
        List<ImContentData.InnerTextEntity> entityItemsSpoilerSpan =
                MarkdownSpanUtils.getSpoilerEntities(wrapper);
        // Spoiler and custom emoji entities are appended after mentions and bot commands, so the
        // list follows collection order, not text order.
        if (entityItemsSpoilerSpan != null && entityItemsSpoilerSpan.size() > 0) {
            innerTextEntityList.addAll(entityItemsSpoilerSpan);
        }

        //EmojiSpan

        List<ImContentData.InnerTextEntity> entityItemsEmojiSpan =
                MarkdownSpanUtils.getCustomEmojiEntities(wrapper);
        if (entityItemsEmojiSpan != null && entityItemsEmojiSpan.size() > 0) {
            innerTextEntityList.addAll(entityItemsEmojiSpan);
        }

        // Emails, typed ids, web links, phone numbers and hash tags in the plain text; each
        // collector skips what the entities found before it cover.
        String plainText = wrapper.toString();
        ImMessageUtils.collectEmailEntities(plainText, innerTextEntityList);
        ImMessageUtils.collectMentionImIdEntities(plainText, innerTextEntityList);
        ImMessageUtils.collectUrlEntities(plainText, innerTextEntityList);
        ImMessageUtils.collectPhoneNumberEntities(plainText, innerTextEntityList);
        ImMessageUtils.collectHashTagEntities(plainText, innerTextEntityList);
        ImMessageUtils.removeEntitiesInsideMonospace(innerTextEntityList);

        // The builder is returned as the text, so spans survive for callers that need them.
        MarkdownResult result = new MarkdownResult();
        result.entities = innerTextEntityList;
        result.text = wrapper;
        return result;
    }

    /**
     * Builds a file message from a BinaryItem path, using the BinaryItem itself as options. It
     * returns null without a session, for an invalid item, or when the path is a directory or does
     * not exist.
     */
    private DefaultImplMessage buildLocalFileMessage(BinaryItem data) {
        if (session == null) {
            return null;
        }
        if (data == null || TextUtils.isEmpty(data.name) ||
                data.size < 0) {
            return null;
        }
        File file = new File(data.name);
        if (file.isDirectory() || !file.exists()) {
            return null;
        }
        // The BinaryItem acts as the Item options, so its index and timestamp drive the base
        // message.
        DefaultImplMessage message =
                createBaseMessage(data);
        if (message == null) {
            return null;
        }
        // Passes the item's size and data along with the file and its name; the empty strings and
        // -1 are passed as given.
        return MessageBuilder
                .getInstance(UserAccountManager2.getInstance().getCurrentUserId())
                .buildAudioMessage(message, file, "", "", "", file.getName(),
                        "", data.size, -1, data.data);
    }

    /**
     * Dispatches on item.type to a builder. A builder that throws is logged and reported with a
     * tip, and null is returned; an unknown type or an unmatched file payload also returns null,
     * with no tip.
     */
    private DefaultImplMessage buildMessage(SendItem item) {
        DefaultImplMessage message = null;
        if (item == null) {
            return null;
        }

        switch (item.type) {
            case MessageSender.TYPE_TEXT:
                CharSequence animation;
                try {
                    // A non-CharSequence animation or a non-String payload throws
                    // ClassCastException here and is reported as a text failure.
                    animation = (CharSequence) item.animation;
                    message =
                            buildTextMessage((String) item.payload,
                                    (Item) item.options, animation);
                } catch (Exception e) {
                    LogUtils.logException(e);
                    reportSendError(item.type);
                    break;
                }
                break;
            case MessageSender.TYPE_MEDIA:
                try {
                    message =
                            buildMediaMessage((VideoImageBean) item.payload,
                                    (Item) item.options);
                } catch (Exception e) {
                    LogUtils.logException(e);
                    reportSendError(item.type);
                }
                break;
            case MessageSender.TYPE_FILE:
                try {
                    Object payload = item.payload;
                    // The payload's runtime type picks the file builder: a String is a local path,
                    // a VideoImageBean a captioned media file, a FileMsgInfoBean a cloud file.
                    if (payload instanceof String) {
                        // 本地文件路径
                        message = buildFileMessageFromPath((String) payload, (Item) item.options);
                    } else if (payload instanceof VideoImageBean) {
                        // VideoImageBean
                        message = buildCaptionedMediaMessage((VideoImageBean) payload, (Item) item.options);
                    } else if (payload instanceof MessageBuilder.FileMsgInfoBean) {
                        message =
                                buildCloudFileMessage((MessageBuilder.FileMsgInfoBean) payload,
                                        (Item) item.options);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    reportSendError(item.type);
                }
                break;
            case MessageSender.TYPE_IMAGE:
                try {
                    message =
                            buildImageMessage((VideoImageBean) item.payload,
                                    (Item) item.options);
                } catch (Exception e) {
                    LogUtils.logException(e);
                    reportSendError(item.type);
                }
                break;
            case MessageSender.TYPE_LOCATION:
                try {
                    message =
                            buildLocationMessage((LocationClient.LocationInfo) item.payload,
                                    (Item) item.options);
                } catch (Exception e) {
                    LogUtils.logException(e);
                    reportSendError(item.type);
                }
                break;
            case MessageSender.TYPE_STICKER:
                try {
                    message =
                            buildStickerMessage((StickerInfo) item.payload, (Item) item.options);
                    Object sendAnimation = item.animation;
                    // Send animation data is attached only to stickers and only when the item
                    // carries that type.
                    if (sendAnimation instanceof DefaultImplMessage.SendAnimationData) {
                        message.setSendAnimationData((DefaultImplMessage.SendAnimationData)
                                sendAnimation);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    reportSendError(item.type);
                }
                break;
            case MessageSender.TYPE_LINK:
                try {
                    message =
                            buildLinkMessage((LinkItem) item.payload);
                } catch (Exception e) {
                    LogUtils.logException(e);
                    reportSendError(item.type);
                }
                break;
            case MessageSender.TYPE_FILE_PATH:
                try {
                    message =
                            buildLocalFileMessage((BinaryItem) item.payload);
                } catch (Exception e) {
                    LogUtils.logException(e);
                    reportSendError(item.type);
                }
                break;
        }
        // Null means the item is dropped from the batch by buildMessages.
        return message;
    }

    /**
     * Despite the name, builds a contact card: the string is parsed as a long contact id, so
     * non-numeric text throws, and buildMessage catches it.
     */
    private DefaultImplMessage buildTextMessage(String userId, Item options, CharSequence animation) {
        if (session == null) {
            return null;
        }
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        DefaultImplMessage message =
                createBaseMessage(options);
        if (message == null) {
            return null;
        }
        // 获取联系人信息
        ContactBean conversation =
                ContactManager.getInstance(ownerId).findContact(Long.valueOf(userId),
                        true);
        // An unknown contact yields no message and no tip.
        if (conversation == null) {
            return null;
        }
        return MessageBuilder
                .getInstance(UserAccountManager2.getInstance().getCurrentUserId())
                .buildContactCardMessage(message, conversation.getNick(),
                        conversation.getPhotoFileId(), userId, conversation.getUserName(), animation);
    }

    /**
     * Sends a VideoImageBean as a plain file with an optional caption. It returns null without a
     * session, for a null bean, or when the chosen path is missing or a directory.
     */
    private DefaultImplMessage buildCaptionedMediaMessage(
            VideoImageBean videoImageBean,
            Item item) {
        if (session == null) {
            return null;
        }
        if (videoImageBean == null) {
            return null;
        }
        String path;
        // Images prefer edit path, then file path, then original path; videos prefer file path,
        // then original; other types use getPath.
        if (videoImageBean.getFileType() == VideoImageBean.TYPE_IMAGE) {
            path = videoImageBean.getmEditImagePath() != null ? videoImageBean.getmEditImagePath() :
                    videoImageBean.getFilePath() != null ? videoImageBean.getFilePath() : videoImageBean.getOriginalPath();
        } else if (videoImageBean.getFileType() == VideoImageBean.TYPE_VIDEO) {
            path = videoImageBean.getFilePath() != null ? videoImageBean.getFilePath() : videoImageBean.getOriginalPath();
        } else {
            path = videoImageBean.getPath();
        }
        // A null chosen path makes new File throw NullPointerException, which buildMessage reports
        // as a file failure.
        File file = new File(path);
        if (file.isDirectory() || !file.exists()) {
            return null;
        }

        DefaultImplMessage message = createBaseMessage(item);
        if (message == null) {
            return null;
        }

        // 3) 如果有评论内容，则添加 CaptionBean 到消息中
        if (!MsgTextHelper.isBlank(videoImageBean.getmComments(), true)) {
            // Comments are trimmed, and the raw trimmed text is the caption unless markdown
            // parsing finds entities.
            CharSequence content =
                    MsgTextHelper.trim(videoImageBean.getmComments());

            ImContentData.CaptionBean captionBean = new ImContentData.CaptionBean();
            captionBean.setContent(content.toString());

            // Parsed text replaces the caption only when entities exist, so plain comments keep
            // their original characters.
            MarkdownResult markdownResult = parseMarkdown(content);
            if (markdownResult != null) {
                if (markdownResult.entities != null && markdownResult.entities.size() > 0) {
                    captionBean.setInnerTextEntityList(markdownResult.entities);
                    captionBean.setContent(markdownResult.text != null ?
                            markdownResult.text.toString() : "");
                }
            }

            message.setCaptionBean(captionBean);
        }
        // 4) 文件名优先取编辑后的名称
        String fileName = videoImageBean.getEditName();
        // Name precedence is edit name, then bean name, then the name of the file on disk.
        if (TextUtils.isEmpty(fileName)) {
            fileName = videoImageBean.getName();
        }

        // 5) 补全真实文件名（防止空名）
        if (TextUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }
        // The path is passed as both arguments of the extension lookup.
        String fileExtension = FileOpenUtil.getFileExtension(path, path);

        // When the extension lookup gives mp4 for a path ending in heic, the extension sent is
        // jpg.
        if ("mp4".equalsIgnoreCase(fileExtension)) {
            if (path.toLowerCase().endsWith("heic")) {
                fileExtension = "jpg";
            }
        }

        // Sent as a local file message with the chosen name and extension; the other arguments are
        // empty or zero as shown.
        return MessageBuilder
                .getInstance(UserAccountManager2.getInstance().getCurrentUserId())
                .buildLocalFileMessage(message, file, "", -1,
                        "", "", fileName, fileExtension,
                        "", "", "", 0, "", "", 0);

    }

    /**
     * 构建云文件消息
     *
     * @param cloudFileInfo 云文件信息（MessageBuilder.FileMsgInfoBean）
     * @param item          消息选项
     * @return DefaultImplMessage 消息对象
     */
    private DefaultImplMessage buildCloudFileMessage(MessageBuilder.FileMsgInfoBean cloudFileInfo, Item item) {
        // Unlike the other builders, this one does not check session; createBaseMessage reads it
        // directly.
        if (cloudFileInfo == null) {
            return null;
        }

        // A null base message, for an incomplete session, is passed on to the builder as is.
        DefaultImplMessage message = MessageBuilder.getInstance(UserAccountManager2.getInstance().getCurrentUserId()).buildCloudFileMessage(createBaseMessage(item), cloudFileInfo);
        
        // Marks the message as a cloud-disk file; the flag is set only when the builder returned a
        // message.
        if (message != null) {
            // 标记：本次消息的文件来自云盘
            message.isSendFileFromCloudDisk = true;
        }
        
        return message;
    }

    /**
     * 从本地文件路径构建文件消息
     *
     * @param filePath 文件路径
     * @param item     消息选项
     * @return DefaultImplMessage 消息对象
     */
    private DefaultImplMessage buildFileMessageFromPath(String filePath, Item item) {
        // Builds a local file message from a path, sent under the file's own name and the
        // extension taken from the path.
        if (session == null) {
            return null;
        }
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (file.isDirectory() || !file.exists()) {
            return null;
        }
        // Built only after the file check, so no base message is created for a missing file.
        DefaultImplMessage message = createBaseMessage(item);
        if (message == null) {
            return null;
        }
        return MessageBuilder
                .getInstance(UserAccountManager2.getInstance().getCurrentUserId())
                .buildLocalFileMessage(message, file, "", -1,
                        "", "", file.getName(), FileOpenUtil.getFileExtension(filePath, filePath),
                        "", "", "", 0, "", "", 0);
    }

    /**
     * Builds an image message from the edited, file or original path, in that order, so a blurred
     * copy set by applyFaceBlur takes priority.
     */
    private DefaultImplMessage buildImageMessage(VideoImageBean data, Item options) {
        if (session == null) {
            return null;
        }
        if (data == null) {
            return null;
        }
        String filepath;
        filepath =
                data.getmEditImagePath() != null ? data.getmEditImagePath() : data.getFilePath() != null ? data.getFilePath() : data.getOriginalPath();
        // A null result from all three getters makes new File throw; buildMessage catches it and
        // reports an image failure.
        File file = new File(filepath);
        // Files that ChatImageUtils rejects return null without a tip.
        if (!ChatImageUtils.isValidImageFile(file)) {
            return null;
        }
        // The base message is passed to MediaMessageHelper even if it is null.
        DefaultImplMessage base = createBaseMessage(options);
        return MediaMessageHelper.buildImageMessage(ownerId, base, data, options);
    }

    /**
     * Builds a video message from the file path, or the original path when it is null; the edit
     * path is not used here.
     */
    private DefaultImplMessage buildMediaMessage(VideoImageBean data, Item options) {
        if (session == null || data == null) {
            return null;
        }
        String filepath;
        // The chosen path must pass ChatImageUtils.isValidImageFile before a message is built.
        filepath = data.getFilePath() != null ? data.getFilePath() : data.getOriginalPath();
        File file = new File(filepath);
        if (!ChatImageUtils.isValidImageFile(file)) {
            return null;
        }
        // Video building is delegated to MediaMessageHelper with the owner id and the same
        // options.
        DefaultImplMessage base = createBaseMessage(options);
        return MediaMessageHelper.buildVideoMessage(ownerId, base, data, options);
    }

    /**
     * Copies coordinates, address and name into a location message.
     */
    private DefaultImplMessage buildLocationMessage(LocationClient.LocationInfo data, Item options) {
        if (session == null) {
            return null;
        }
        if (data == null) {
            return null;
        }
        DefaultImplMessage message = createBaseMessage(options);
        if (message == null) {
            return null;
        }
        return MessageBuilder
                .getInstance(UserAccountManager2.getInstance().getCurrentUserId())
                .buildLocationMessage(message, data.latitude, data.longitude, data.address, data.name);
    }

    /**
     * Builds a sticker message from the sticker's local path and the StickerInfo itself.
     */
    private DefaultImplMessage buildStickerMessage(StickerInfo data, Item options) {
        if (session == null) {
            return null;
        }
        if (data == null) {
            return null;
        }
        // A missing decrypt key is looked up from the pack, file and thumb ids and stored on the
        // StickerInfo, so later sends of the same object reuse it.
        if (TextUtils.isEmpty(data.getFileDecryptKey())) {
            String key = GlobalStickerLoader.getFileDecryptKey(data.getPid(), data.getFileId(),
                    data.getThumbId());
            data.setFileDecryptKey(key);
        }
        // The file's existence is not checked here; its name becomes the sticker file name.
        File file = new File(data.getPath());
        DefaultImplMessage base =
                createBaseMessage(options);
        if (base == null) {
            return null;
        }
        return MessageBuilder
                .getInstance(UserAccountManager2.getInstance().getCurrentUserId())
                .buildStickerMessage(base, file, data, file.getName());
    }

    /**
     * Builds every batch on a pool thread and hands the results to saveMessageBatches rather than
     * sendMsgList. Each batch keeps its own mode.
     */
    public void sendBatches(List<SendBatch> batches) {
        if (batches == null || batches.isEmpty()) {
            return;
        }
        TaskRunner.ThreadTask task = new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // Batches whose items all fail to build are dropped, so the list passed on may be
                // shorter than the input, or empty.
                List<MessageBatch> buffer = new ArrayList<>();
                for (SendBatch batch : batches) {
                    List<DefaultImplMessage> temp = buildMessages(batch.items);
                    // A batch is kept only if at least one of its items produced a message.
                    if (temp != null && temp.size() > 0) {
                        buffer.add(new MessageBatch(temp, batch.mode));
                    }
                }
                // Runs on the task thread, so the session host must accept calls off the main
                // thread.
                session.saveMessageBatches(buffer);
            }
        };
        task.setTag(TAG).start();
    }

    /**
     * Builds the items on a pool thread and sends them in one sendMsgList call with the given
     * mode.
     */
    public void sendItems(List<SendItem> items, int mode) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // Modes other than send, resend and forward return without doing anything.
        if (mode == MODE_SEND || mode == MODE_RESEND || mode == MODE_FORWARD) {
            TaskRunner.ThreadTask task = new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    List<DefaultImplMessage> temp = buildMessages(items);
                    // Called even when every item failed to build, in which case the list is
                    // empty.
                    session.sendMsgList(temp, mode);
                }
            };
            task.setTag(TAG).start();
        }
    }

    /**
     * Must be called before building; buildMessages reads the session through each builder.
     */
    public void setSession(SessionHost session) {
        this.session = session;
    }

    /**
     * Order matters: edited images are saved before face blur replaces their paths, and blur must
     * finish, or time out, before the builders read those paths. It can block for up to five
     * minutes, so call it off the main thread.
     */
    public List<DefaultImplMessage> buildMessages(List<SendItem> items) {
        saveEditedImages(items);
        applyFaceBlur(items);
        List<DefaultImplMessage> buffer = new ArrayList<>();
        Iterator<SendItem> iterator = items.iterator();
        // Items that build to null are skipped, so the result can be shorter than the input and
        // its positions need not match.
        while (iterator != null && iterator.hasNext()) {
            SendItem item = iterator.next();
            DefaultImplMessage temp = buildMessage(item);
            if (temp != null) {
                buffer.add(temp);
            }
        }
        return buffer;
    }

    /**
     * Sends a LinkItem as a text message whose markdown entities and preview are attached. It
     * returns null without a session or for blank text.
     */
    public DefaultImplMessage buildLinkMessage(LinkItem data) {
        if (session == null) {
            return null;
        }
        if (MsgTextHelper.isBlank(data.text, true)) {
            return null;
        }
        // The LinkItem serves as the options; a null base from an incomplete session leads to an
        // exception that buildMessage reports as a link failure.
        DefaultImplMessage msg = createBaseMessage(data);
        msg.setLinkPreViewInfo(data.preview);
        // Effect level is applied only when set.
        Integer level = data.level;
        if (level != null) {
            msg.setMsgEffect(level);
        }
        // Entities are attached before the text is chosen, so they refer to the parsed text
        // returned below.
        MarkdownResult result = parseMarkdown(data.text);
        if (result != null) {
            if (result.entities != null) {
                msg.setTextEntityList(result.entities);
            }
            // The parsed text is sent so that the entity offsets match it; this branch takes the
            // builder for the message's user id.
            if (result.text != null) {
                return MessageBuilder
                        .getInstance(msg.userId)
                        .buildTextMessage(msg, result.text.toString());
            }
        }
        // Reached only when parsing returned null, which means the text was blank; the raw text is
        // sent with no entities.
        return MessageBuilder
                .getInstance(UserAccountManager2.getInstance().getCurrentUserId())
                .buildTextMessage(msg, data.text.toString());
    }

    /**
     * Session context that the builders read from and the send methods deliver to.
     */
    public interface SessionHost {
        String getSessionId();

        String getTargetId();

        SessionTypeEnum getSessionType();

        boolean isSecret();

        Long getDiscussionId();

        /**
         * 批量发送消息
         *
         * @param list_msg 消息列表
         * @param retry    发送模式
         */
        boolean sendMsgList(List<DefaultImplMessage> list_msg, int retry);

        /**
         * Receives the result of sendBatches: one MessageBatch per batch that built at least one
         * message.
         */
        boolean saveMessageBatches(List<MessageBatch> batches);
    }

    /**
     * 表示单条待发送消息的构造参数项。
     */
    public static class SendItem {
        /**
         * 消息类型，定义于 {@link MessageSender} 常量。
         */
        public int type;
        /**
         * 消息载荷，类型根据 {@link #type} 而定。
         */
        public Object payload;
        /**
         * 发送选项。
         */
        public Object options;
        /**
         * 附加数据，如动画数据等。
         */
        public Object animation;
        public Object extra;
    }

    /**
     * 表示多条待发送消息的批次构造参数项。
     */
    public static class SendBatch {
        /**
         * 待发送的消息项列表。
         */
        public List<SendItem> items;
        /**
         * 发送模式，定义于 {@link MessageSender} 常量。
         */
        public int mode;

        /**
         * Pairs the items with the mode that sendBatches copies onto the resulting MessageBatch.
         */
        public SendBatch(List<SendItem> items, int mode) {
            this.items = items;
            this.mode = mode;
        }
    }

    /**
     * Output of sendBatches: the built messages of one SendBatch, in item order, with their mode.
     */
    public static class MessageBatch {
        public List<DefaultImplMessage> messages;
        public int mode;

        public MessageBatch(List<DefaultImplMessage> messages, int mode) {
            this.messages = messages;
            this.mode = mode;
        }
    }
}
