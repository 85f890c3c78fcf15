/*
 * Builds DefaultImplMessage objects for sending. createMessageWithOptions makes the base message:
 * dialog, sender, direction, flag bits and content format version. Each build* method then sets
 * one message type by filling its type code, attachment or serialized ImContentData JSON, and
 * returns the same instance. Builders are cached one per user id through getInstance, and sender
 * and conversation lookups go through SignalManager and ConversationRouter for that user. Forward,
 * copy and scheduled-copy start from message.copy() and reset id, status, time and reply data, so
 * the result is sent as a new outgoing message.
 */
package com.im.chat.message.imMsgCenter;

import android.text.Spanned;
import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.RowLottery;
import com.zenlenix.utils.LogUtils;
import com.google.protobuf.ByteString;
import com.im.chat.chathistorycontent.bean.VideoClipInfoBean;
import com.im.chat.chathistorycontent.imagebrowse.util.VideoUtil;
import com.im.chat.chathistorycontent.manager.FileOpenUtil;
import com.im.chat.chathistorycontent.manager.FileTypeUtils;
import com.im.chat.chathistorycontent.manager.MsgForwardHelper;
import com.im.chat.chathistorycontent.manager.MusicInfo;
import com.im.chat.chatwindow.helper.input.ChatImageUtils;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownResult;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.helper.input.msg.MsgTextHelper;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.widget.emoji.EmojiSpan;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.ImageSizeUtils;
import com.im.chat.message.attachment.Attachment;
import com.im.chat.message.attachment.AudioAttachment;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.attachment.ImageAttachment;
import com.im.chat.message.attachment.LocationAttachment;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.constant.AttachStatusEnum;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.session.extension.StickerAttachment;
import com.im.chat.signal.SignalManager;
import com.im.chat.signal.SignalPollCrypto;
import com.im.common.media.file.BitmapUtils;
import com.im.contact.GroupManager;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.im.model.message.SystemMsgContent;
import com.im.user.uinfo.UserAccountManager2;
import com.util.GsonHelper;

import im.PollInfo;
import im.content.TextEntity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 负责构建可供收发的消息对象所需要的字段，每个用户一个实例
 */
public class MessageBuilder {

    /**
     * Builder cache keyed by user id. Only getInstance reads or fills it, and it maps every
     * non-positive id to the single key -1. No method here removes entries.
     */
    static HashMap<Long, MessageBuilder> instances = new HashMap<Long, MessageBuilder>();

    /**
     * Binds the builder to one user. That id owns every message it creates and is the key for the
     * SignalManager and ConversationRouter lookups in the builders.
     */
    public MessageBuilder(long userId) {
        this.userId = userId;
    }


    /**
     * Input for buildFileMessage and buildCloudFileMessage. The top-level fields are copied onto a
     * FileAttachment as given, with no defaults or fallbacks. The two nested groups are optional
     * and are applied only when non-null.
     */
    public static class FileMsgInfoBean implements Serializable {
        /**
         * Thumbnail data for the file. When the bean's mediaAndPdfInfo is set, buildFileMessage
         * copies all six fields to the attachment's thumbnail setters. When it is null, no
         * thumbnail field is touched.
         */
        public static class MediaAndPdfInfo {
            public byte[] thumbnail;
            public String thumbPath;
            public String thumbServerId;
            public String thumbAesKey;
            public String thumbMd5;
            public long thumbSize;
        }

        /**
         * Music metadata for buildFileMessage. A non-null musicInfo flags the message as a music
         * file and fills title, singer, duration and cover. It is a separate type from the
         * imported MusicInfo that buildLocalFileMessage reads from the file itself.
         */
        public static class MusicInfo {
            public String title;
            public String singer;
            public long duration;
            public String cover;
        }

        public MediaAndPdfInfo mediaAndPdfInfo;
        public MusicInfo musicInfo;

        /**
         * Caption text. It may carry spans and is trimmed and markdown-parsed in buildFileMessage.
         * It is ignored when MsgTextHelper.isBlank reports it blank.
         */
        public CharSequence comments;
        public String displayName;
        public String fileExtension;
        public String filePath;
        public long fileSize;
        public String serverFileId;
        public String md5;
        public String aeskey;
    }
    /**
     * Owner id set once in the constructor. For builders from getInstance it is either a positive
     * id or -1.
     */
    long userId;

    // 构建视频消息的时候，应用视频裁切等相关信息
    private void applyVideoClipInfo(String pathName, VideoAttachment videoAttachment, VideoClipInfoBean clipInfo) {
        // With null clip info nothing changes. Otherwise the clip's resolution and trimmed
        // duration replace values already on the attachment. A negative rotation from
        // VideoUtil.getRotation, or a missing resolution, skips only the size step.
        if (clipInfo != null) {
            VideoUtil.Resolution resolution = clipInfo.getmResolution();
            int rotation = VideoUtil.getRotation(pathName);
            if (rotation >= 0 && resolution != null) {
                // Both tests pass for any multiple of 180, so 0 and 180 keep the resolution as is.
                // Other angles swap it: a 1280x720 clip rotated 90 becomes width 720, height 1280.
                if (rotation % 360 == 0 || rotation % 180 == 0) {
                    // 没有旋转或者旋转角度是180的倍数
                    videoAttachment.setWidth(resolution.getWidth());
                    videoAttachment.setHeight(resolution.getHeight());
                } else {
                    videoAttachment.setWidth(resolution.getHeight());
                    videoAttachment.setHeight(resolution.getWidth());
                }
            }
            // Duration is end minus start, clamped to zero. Start 2000 and end 5000 give 3000. An
            // end before the start gives 0 rather than a negative value. If either bound is null,
            // the duration is left unchanged.
            if (clipInfo.getmClipEndTime() != null && clipInfo.getmClipStartTime() != null) {
                long duration = clipInfo.getmClipEndTime() - clipInfo.getmClipStartTime();
                if (duration <= 0) {
                    duration = 0;
                }
                videoAttachment.setDuration(duration);
            }
        }
    }

    /**
     * Static, so it uses CurrentUser for the source data instead of a builder's userId. The
     * meeting code goes both into the message nonce and into the single "meeting" content entry,
     * with the caption as its key. The content format is fixed at 4.
     */
    public static DefaultImplMessage buildMeetingMessage(DefaultImplMessage message, String caption, String meetingCode) {
        message.setMsgType(MsgTypeEnum.meeting.getValue());
        message.setServerType("meeting");
        message.nonce = meetingCode;
        message.setContentFormatVer(4);
        ImContentData.SourceDataBean sourceDataBean = new ImContentData.SourceDataBean();
        sourceDataBean.setType(0);
        sourceDataBean.setDialogId(message.getDialogId());
        sourceDataBean.setUserId((int) CurrentUser.getUserId());
        sourceDataBean.setIv(CurrentUser.getUserOrgId());
        ImContentData imContentData = new ImContentData();
        imContentData.setSourceData(sourceDataBean);
        ImContentData.DataBean dataBean = new ImContentData.DataBean();
        imContentData.setData(dataBean);
        List<ImContentData.DataBean.MessagesBean> messagesBeans = new ArrayList<>();
        ImContentData.DataBean.MessagesBean messagesBean = new ImContentData.DataBean.MessagesBean();
        messagesBean.setType("meeting");
        messagesBean.setKey(caption);
        messagesBean.setNonce(meetingCode);
        messagesBeans.add(messagesBean);
        dataBean.setContent(messagesBeans);
        imContentData.setData(dataBean);
        message.setContent(GsonHelper.getInstance().toJson(imContentData));
        return message;
    }

    /**
     * Returns one builder per user id, creating it on first request. Ids of zero or below are
     * logged and collapsed to -1: getInstance(0) and getInstance(-5) return the same builder. The
     * method is synchronized, so lookups and inserts on the shared map are serialized.
     */
    public static synchronized MessageBuilder getInstance(long userId) {
        if (userId <= 0) {
            LogUtils.error("userid <= 0");
            userId = -1;
        }
        if (instances.get(userId) == null) {
            synchronized (MessageBuilder.class) {
                if (instances.get(userId) == null) {
                    MessageBuilder messageBuilder = new MessageBuilder(userId);
                    instances.put(userId, messageBuilder);
                }
            }
        }
        return instances.get(userId);
    }

    /**
     * Shortcut with empty options: flags 0 and no schedule time. The result is not muted, has no
     * receipt, is not discussion-only, is not scheduled and uses content format 2.
     */
    public DefaultImplMessage createMessage(String docCid, String fromId, String toId, SessionTypeEnum sessionType, String serverType, boolean isOut) {
        return createMessageWithOptions(docCid, fromId, toId, sessionType, serverType, isOut, new MsgOptions.MsgOptionsBuilder(0, null));
    }

    /**
     * Creates the base message every type builder starts from. Null options are replaced by a
     * default builder. Outgoing messages take the sender id SignalManager gives for this dialog,
     * the sending status and the current time. Incoming ones keep fromId.
     */
    public DefaultImplMessage createMessageWithOptions(String docCid, String fromId, String toId, SessionTypeEnum sessionType, String serverType, boolean isOut, MsgOptions.MsgOptionsBuilder msgOptions) {
        if (msgOptions == null) {
            msgOptions = new MsgOptions.MsgOptionsBuilder();
        }
        // The bits of flags are independent switches: 0x1 mute, 0x10 read receipt, 0x100
        // discussion-only, and 0x1000 schedule, which applies to outgoing only. For example, flags
        // 0x1011 on an outgoing message give muted, receipt, scheduled at scheduleTime and format
        // version 6.
        int extFlag = msgOptions.flags;
        DefaultImplMessage message = new DefaultImplMessage(userId);
        message.setDialogId(docCid);
        message.setSessionId(toId);
        { // 静默发送
            boolean isMute = ((extFlag & 0x1) != 0);
            message.setMute(isMute);
        }

        { // 已读回执
            boolean isReceipt = ((extFlag & 0x10) != 0);
            message.setReceipt(isReceipt);
        }

        { // 是否仅讨论组内显示
            boolean isDiscussionOnly = ((extFlag & 0x100) != 0);
            message.setShowInDiscussionOnly(isDiscussionOnly);
        }

        if (isOut) {
            String fromUserId = SignalManager.getInstance(this.userId).getSelfUidForDialog(docCid);
            message.setFromUserId(fromUserId);
            message.setDirect(MsgDirectionEnum.Out);
            message.setMsgStatusEnum(MsgStatusEnum.sending);
            message.setTime(System.currentTimeMillis());
            // 定时发送
            if ((extFlag & 0x1000) != 0) {
                message.setScheduleTime(msgOptions.scheduleTime);
                message.setScheduleState(0L);
            }
        } else {
            message.setFromUserId(fromId);
            // An incoming message from an id that SignalManager reports as identity-verified is
            // given direction Out. A non-empty fromId must be numeric, or Long.parseLong throws.
            // An empty fromId skips the check and yields In.
            boolean isIdentity = !TextUtils.isEmpty(fromId) && SignalManager.getInstance(this.userId).isIdentityVerified(Long.parseLong(fromId));
            message.setDirect(isIdentity ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
        }
        message.setSessionTypeEnum(sessionType);
        message.setServerType(serverType);
        message.setMsgSignalStateEnum(MsgSignalStateEnum.normal.getValue());
        message.setReplyOrignmsgSignalStateEnum(MsgSignalStateEnum.normal.getValue());

        // The receipt bit alone chooses the version: 6 with a receipt, else 2. Type builders
        // called later may change it, as meeting, poll and lottery do.
        if (message.isReceipt()) {
            message.setContentFormatVer(6);
        } else {
            message.setContentFormatVer(2);
        }

        return message;
    }

    /**
     * Builds an outgoing combined message for the conversation with the given child messages and
     * wraps it in SendMsgData. Group chats use Team, others P2P. The remark argument is not read.
     * Any exception, such as a non-numeric sender id, is logged and yields null.
     */
    public MsgManager.SendMsgData buildSendMsgData(Conversation conversation, List<DefaultImplMessage> combinedChildDatas, String remark, MsgOptions.MsgOptionsBuilder options) {
        try {
            DefaultImplMessage m = createMessageWithOptions(
                    conversation.getNormalizedDialogId(),
                    userId + "",
                    conversation.getReadTime() + "",
                    conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P,
                    "Normal",
                    true,
                    options);
            m = attachCombinedMessages(m, combinedChildDatas);
            MsgManager.SendMsgData sendMsgData = new MsgManager.SendMsgData();

            List<DefaultImplMessage> msgList = new ArrayList<>(1);
            msgList.add(m);
            sendMsgData.msgs = msgList;
            // Children are stored as clones, so later edits to the caller's list entries do not
            // reach the send data. A null or empty list leaves combinedChildDatas unset.
            if (combinedChildDatas != null && combinedChildDatas.size() > 0) {
                sendMsgData.combinedChildDatas = new ArrayList<DefaultImplMessage>();
                for (DefaultImplMessage mm : combinedChildDatas) {
                    sendMsgData.combinedChildDatas.add(mm.clone());
                }
            }
            return sendMsgData;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }


    /**
     * 构建组合消息，不带子消息
     *
     * @param m
     * @return
     */
    public DefaultImplMessage buildCombinedMessage(DefaultImplMessage m) {
        // With null, attachCombinedMessages only sets the combined type. Content, source data and
        // the combined count stay as they were on m.
        return attachCombinedMessages(m, null);
    }



    /**
     * 消息转发——生成一个新的消息给指定conversation，会尝试引用之前的消息
     *
     * @param message
     * @param dialogId
     * @param sessionId
     * @param sessionType
     * @param needClearSourceData
     * @return
     */
    public DefaultImplMessage buildForwardMessage(DefaultImplMessage message, String dialogId, String sessionId, SessionTypeEnum sessionType, boolean needClearSourceData) {
        // Forwards a copy of message into another dialog as a new outgoing message. If copy()
        // returns null, null is returned. Parsing the origin's session and sender ids as numbers
        // can throw NumberFormatException, which is not caught here.
        DefaultImplMessage messageForward = message.copy();
        if (messageForward != null) {
            messageForward.setId(-1L);
            messageForward.setDialogId(dialogId);
            messageForward.setSessionId(sessionId);
            messageForward.setSessionTypeEnum(sessionType);
            String fromUserId = SignalManager.getInstance(this.userId).getSelfUidForDialog(dialogId);
            messageForward.setFromUserId(fromUserId);
            messageForward.setDirect(MsgDirectionEnum.Out);
            messageForward.setMsgStatusEnum(MsgStatusEnum.sending);
            messageForward.setTime(System.currentTimeMillis());

            // Read count, deleted flag, edit id and related system ids belong to the original and
            // are reset so the copy starts clean.
            messageForward.setRemoteReadNum(0);
            messageForward.setDeleted(false);
            messageForward.setEditMsgId(0);
            // 清除相关消息
            messageForward.setRelatedSystemIds("");

            if ("Reply".equals(message.getServerType())) {
                // 被转发的回复消息，作为普通消息转发
                messageForward.setServerType("Normal");
            } else {
                messageForward.setServerType(message.getServerType());
            }
            ImContentData.SourceDataBean sourceDataBean = null;
            // Content that cannot be read is swallowed and treated like missing source data, so a
            // fresh empty source bean is used instead.
            try {
                sourceDataBean = messageForward.getImContentData().getSourceData();
            } catch (Exception e) {
            }
            if (sourceDataBean == null) {
                sourceDataBean = new ImContentData.SourceDataBean();
            }

            // A message already marked forwarded (type 2) keeps its existing source, so it still
            // points at the first origin rather than the intermediate forwarder. When
            // needClearSourceData is true, no origin time, user, nick, dialog or message id is
            // written.
            if (sourceDataBean.getType() != 2 && (!needClearSourceData)) {
                // 标记为转发，记录原消息的来源
                sourceDataBean.setType(2);
                sourceDataBean.setOriginMsgTime(message.getTime());
                GroupManager.getInstance().getGroup(message.userId, Long.parseLong(message.getSessionId()));
                sourceDataBean.setUserId(Integer.parseInt(message.getFromUserId()));
                // The nick is looked up in the origin's dialog, as a group contact when the origin
                // was a Team session. An empty result leaves any existing nick in place.
                String userNick = ContactUtils.getContactNick(userId, message.getSessionTypeEnum() == SessionTypeEnum.Team, message.getDialogId(), Long.parseLong(message.getFromUserId()));
                if (!TextUtils.isEmpty(userNick)) {
                    sourceDataBean.setUserNick(userNick);
                }
                sourceDataBean.setDialogId(message.getDialogId());
                sourceDataBean.setMessageId(message.getMsgServerId());
            }

            // Content JSON is rewritten only when the copy has parsed content data. Otherwise the
            // source bean built above is discarded.
            ImContentData imContentData = messageForward.getImContentData();
            if (imContentData != null) {
                imContentData.setSourceData(sourceDataBean);
                messageForward.setContent(GsonHelper.getInstance().toJson(imContentData));
            }

            // Only file-type attachments get their status reset. Other attachment kinds keep
            // whatever status the copy carried.
            Attachment attachment = messageForward.getAttachment();
            if (attachment != null && attachment instanceof FileAttachment) {
                // 文件类消息，附件状态重置为默认
                messageForward.setAttachStatus(AttachStatusEnum.def.getValue());
            }
        }
        return messageForward;
    }

    /**
     * copy一条消息，生成一条由自己发出的新消息
     *
     * @param messageOrigin
     * @param dialogId
     * @param sessionId
     * @param sessionType
     * @return
     */
    public DefaultImplMessage buildCopyMessage(DefaultImplMessage messageOrigin, String dialogId, String sessionId, SessionTypeEnum sessionType) {
        // Unlike buildForwardMessage, the copy is always re-sent as a Normal message from this
        // user, with a fresh type-0 source. All reply and discussion links are cleared, so it does
        // not reference the original. A null copy() result would throw here.
        DefaultImplMessage messageCopy = messageOrigin.copy();
        messageCopy.setId(-1L);
        messageCopy.setDialogId(dialogId);
        messageCopy.setSessionId(sessionId);
        messageCopy.setSessionTypeEnum(sessionType);
        String fromUserId = SignalManager.getInstance(this.userId).getSelfUidForDialog(dialogId);
        messageCopy.setFromUserId(fromUserId);
        messageCopy.setDirect(MsgDirectionEnum.Out);
        messageCopy.setMsgStatusEnum(MsgStatusEnum.sending);
        messageCopy.setTime(System.currentTimeMillis());

        messageCopy.setRemoteReadNum(0);
        messageCopy.setDeleted(false);
        messageCopy.setRelatedSystemIds("");
        messageCopy.setEditMsgId(0);
        // copy时，不需要origin的相关状态
        messageCopy.setServerType("Normal");
        messageCopy.setReplyOrignMsgId(0);
        messageCopy.setDiscussionId(0);
        messageCopy.setReplyOrignUserId(0);
        messageCopy.setReplyOrignContent("");
        messageCopy.setReplyOriginMsgPb(null);
        // Writes the extend bean back through updateExtendData after the reply fields are cleared.
        // The later file branch repeats this after changing copy flags.
        messageCopy.updateExtendData(messageCopy.getExtendDataBean());
        // The new source names this builder's user, with the current nick and the value
        // UserAccountManager2 returns for this id as its iv. It is attached only if the copy has
        // content data.
        ImContentData.SourceDataBean sourceDataBean = new ImContentData.SourceDataBean();
        sourceDataBean.setType(0);
        sourceDataBean.setDialogId(dialogId);
        sourceDataBean.setUserId((int) this.userId);
        sourceDataBean.setUserNick(CurrentUser.getUserNick());
        sourceDataBean.setIv(UserAccountManager2.getInstance().getIvById(this.userId));

        // 只复制选中的文本实体；涉及匿名会话时去掉提及
        if (messageOrigin.getTextSelectEntityList() != null && messageOrigin.getTextSelectEntityList().size() > 0) {
            messageCopy.setTextEntityList(messageOrigin.getTextSelectEntityList());
            Conversation selConversation = ConversationRouter.getInstance(this.userId).getConversation(dialogId, false);
            Conversation oriConversation = ConversationRouter.getInstance(this.userId).getConversation(messageOrigin.getDialogId(), false);

            // A mention from or into an anonymous conversation is dropped. Either side being
            // anonymous is enough.
            if ((MsgForwardHelper.isAnonymousConversation(selConversation) || MsgForwardHelper.isAnonymousConversation(oriConversation)) && messageCopy.getTextEntityList() != null) {
                // Iterates from the end so remove(i) does not shift entries not yet visited. A
                // forward loop would skip the element after each removal.
                for (int i = messageCopy.getTextEntityList().size() - 1; i >= 0; i--) {
                    ImContentData.InnerTextEntity innerTextEntity = (ImContentData.InnerTextEntity) messageCopy.getTextEntityList().get(i);
                    if (innerTextEntity != null && innerTextEntity.type == TextEntity.Type.MENTION_NAME) {
                        messageCopy.getTextEntityList().remove(i);
                    }
                }
            }
        }

        // A second pass strips mentions from the inner entity list of the local content bean,
        // which is separate from the message's text entity list above. The content is then
        // re-serialized so the new source and the pruned entities reach the JSON.
        if (messageCopy.getImContentData() != null) {
            Conversation selConversation = ConversationRouter.getInstance(this.userId).getConversation(dialogId, false);
            Conversation sroConversation = ConversationRouter.getInstance(this.userId).getConversation(messageOrigin.getDialogId(), false);

            if (MsgForwardHelper.isAnonymousConversation(selConversation) || MsgForwardHelper.isAnonymousConversation(sroConversation)) {
                ImContentData.DataBean.MessagesBean dataBean = messageCopy.getLocalMsgContentBean();
                if (dataBean != null) {
                    List<ImContentData.InnerTextEntity> innerTextEntitys = dataBean.getInnerTextEntityList();
                    if (innerTextEntitys != null && innerTextEntitys.size() > 0) {
                        for (int i = innerTextEntitys.size() - 1; i >= 0; i--) {
                            ImContentData.InnerTextEntity innerTextEntity = innerTextEntitys.get(i);
                            if (innerTextEntity != null && innerTextEntity.type == TextEntity.Type.MENTION_NAME) {
                                innerTextEntitys.remove(i);
                            }
                        }
                    }
                }
            }
            messageCopy.getImContentData().setSourceData(sourceDataBean);
            messageCopy.setContent(GsonHelper.getInstance().toJson(messageCopy.getImContentData()));
        }

        // Stickers are excluded. For other file attachments, a non-empty file id or thumbnail id
        // marks the file or thumbnail for copying. The matching server id is cleared, so the copy
        // needs its own upload rather than reusing the original's server reference.
        if (messageCopy.getAttachment() instanceof FileAttachment && !(messageCopy.getAttachment() instanceof StickerAttachment)) {
            // 需要copy的文件
            ImContentData.DataBean.MessagesBean messagesBean = messageCopy.getLocalMsgContentBean();
            if (messagesBean != null) {
                messageCopy.getExtendDataBean().isNeedCopyFileForClone = !TextUtils.isEmpty(messagesBean.getFileId());
                messageCopy.getExtendDataBean().isNeedCopyThumbFileForClone = !TextUtils.isEmpty(messagesBean.getThumbnailId());
                if (messageCopy.getExtendDataBean().isNeedCopyFileForClone) {
                    // 清空serverID
                    ((FileAttachment) (messageCopy.getAttachment())).setServerId(null);
                    // Only the main-file branch sets duplicate. A message whose only copied part
                    // is the thumbnail keeps duplicate unchanged.
                    messageCopy.getExtendDataBean().duplicate = true;
                }
                if (messageCopy.getExtendDataBean().isNeedCopyThumbFileForClone) {
                    Attachment attachment = messageCopy.getAttachment();
                    if (attachment instanceof FileAttachment) {
                        // 清空缩略图的serverID
                        ((FileAttachment) attachment).setThumbServerId(null);
                    }
                }
                messageCopy.updateExtendData(messageCopy.getExtendDataBean());
            }
        }
        return messageCopy;
    }

    /**
     * Returns message.copy() unchanged: same id, dialog, sender and status.
     */
    public DefaultImplMessage copyMessage(DefaultImplMessage message) {
        return message.copy();
    }

    /**
     * Makes a new outgoing message from a scheduled message, keeping its dialog, session, schedule
     * time, schedule state and schedule client id. Edit and reply data are dropped, and the
     * original's uuid is stored in editedScheduleOriginUUid.
     */
    public DefaultImplMessage buildScheduledCopy(DefaultImplMessage message) {
        DefaultImplMessage messageClone = message.copy();
        // 清空id，作为一条新消息
        messageClone.setId(-1L);

        messageClone.setDialogId(message.getDialogId());
        messageClone.setSessionId(message.getSessionId());

        String fromUserId = SignalManager.getInstance(this.userId).getSelfUidForDialog(message.getDialogId());
        messageClone.setFromUserId(fromUserId);
        messageClone.setSessionTypeEnum(message.getSessionTypeEnum());
        messageClone.setDirect(MsgDirectionEnum.Out);
        messageClone.setMsgStatusEnum(MsgStatusEnum.sending);
        messageClone.setTime(System.currentTimeMillis());

        // read等数据，需要重新处理
        messageClone.setRemoteReadNum(0);
        messageClone.setDeleted(false);
        // 清除相关系统消息
        messageClone.setRelatedSystemIds("");
        // 清除编辑、回复等标签
        messageClone.setEditMsgId(0);
        messageClone.setServerType("Normal");
        messageClone.setReplyOrignMsgId(0);
        messageClone.setDiscussionId(0);
        messageClone.setReplyOrignUserId(0);
        messageClone.setReplyOrignContent("");
        messageClone.setReplyOriginMsgPb(null);
        // The schedule fields are copied after the reply fields are cleared, so the clone keeps
        // its send time and state.
        messageClone.setScheduleTime(message.scheduleTime);
        messageClone.setScheduleState(message.getScheduleState());

        messageClone.setScheduleClientId(message.scheduleClientId);

        // 记录原消息的UUID
        messageClone.editedScheduleOriginUUid = message.getUuid();

        // duplicate is set on the extend bean and written back at once through updateExtendData.
        messageClone.getExtendDataBean().duplicate = true;
        messageClone.updateExtendData(messageClone.getExtendDataBean());
        // 重建来源信息
        ImContentData.SourceDataBean sourceDataBean = new ImContentData.SourceDataBean();
        // Same source shape as buildCopyMessage: type 0, this user, current nick and iv. It is set
        // only on the content data object when one exists.
        sourceDataBean.setType(0);
        sourceDataBean.setDialogId(message.getDialogId());
        sourceDataBean.setUserId((int) this.userId);
        sourceDataBean.setUserNick(CurrentUser.getUserNick());
        sourceDataBean.setIv(UserAccountManager2.getInstance().getIvById(this.userId));

        if (messageClone.getImContentData() != null) {
            messageClone.getImContentData().setSourceData(sourceDataBean);
        }
        return messageClone;
    }

    /**
     * Only the type changes. No attachment or content is set.
     */
    public DefaultImplMessage buildAudioCallMessage(DefaultImplMessage message) {
        message.setMsgType(MsgTypeEnum.audioCall.getValue());
        return message;
    }

    /**
     * Builds an audio attachment. A local file gives path and size from File.length(); without a
     * file, a positive fileSize is used instead. Server id, key, md5, duration and waveform are
     * set only when non-empty or positive, so earlier defaults stay for missing inputs.
     */
    public DefaultImplMessage buildAudioMessage(DefaultImplMessage message, File audioFile,String audioServerUrl,
                                                String audioAesKey, String md5,String audioFileName, String extension,
                                                long audioDuration, long fileSize, byte[] amplitude) {
        message.setMsgType(MsgTypeEnum.audio.getValue());
        AudioAttachment attachment = new AudioAttachment();
        if (audioFile != null) {
            attachment.setPath(audioFile.getPath());
            attachment.setSize(audioFile.length());
        } else if (fileSize > 0) {
            attachment.setSize(fileSize);
        }

        if (amplitude != null && amplitude.length > 0) {
            attachment.setWaveform(amplitude);
        }
        attachment.setDisplayName(audioFileName);
        // An empty extension is derived from the display name via ImMessageUtils.getFileExtension,
        // with no path hint.
        attachment.setExtension(TextUtils.isEmpty(extension) ? ImMessageUtils.getFileExtension(audioFileName, null) : extension);
        if (audioDuration > 0) {
            attachment.setDuration(audioDuration);
        }

        if (!TextUtils.isEmpty(audioServerUrl)) {
            attachment.setServerId(audioServerUrl);
        }
        if (!TextUtils.isEmpty(audioAesKey)) {
            attachment.setAeskey(audioAesKey);
        }
        if (!TextUtils.isEmpty(md5)) {
            attachment.setMd5(md5);
        }
        message.setAttachment(attachment);
        message.setAttachStatus(AttachStatusEnum.def.getValue()); // 未上传
        return message;
    }

    /**
     * Alias that delegates to buildBusinessCardMessage with the same arguments.
     */
    public DefaultImplMessage buildContactCardMessage(DefaultImplMessage message, String name, String headPicServerId, String uid, String extStr, CharSequence captionStr) {
        return buildBusinessCardMessage(message, name, headPicServerId, uid, extStr, captionStr);
    }

    /**
     * 构建名片消息体
     *
     * @param message
     * @param name            名字
     * @param headPicServerId 头像的serverid
     * @param uid             用户ID
     * @param extStr          名片的IM ID
     * @param captionStr      附言
     * @return
     */
    public DefaultImplMessage buildBusinessCardMessage(DefaultImplMessage message, String name, String headPicServerId, String uid, String extStr, CharSequence captionStr) {
        // Fills the card nick, portrait id, uid and extStr. A caption is attached only when
        // captionStr is non-empty.
        message.setMsgType(MsgTypeEnum.businessCard.getValue());
        message.setCardNick(name);
        message.setCardPortrait(headPicServerId);
        message.setCardUid(uid);
        message.setCardImId(extStr);

        if (!TextUtils.isEmpty(captionStr)) {
            List<ImContentData.InnerTextEntity> innerTextEntityList = null;
            // Only a Spanned caption can carry EmojiSpans. Plain text gets a caption bean with a
            // null entity list.
            if (captionStr instanceof Spanned) {
                EmojiSpan[] emojiSpans = ((Spanned) captionStr).getSpans(0, captionStr.length(), EmojiSpan.class);
                // 自定义表情的范围
                if (emojiSpans != null && emojiSpans.length > 0) {
                    innerTextEntityList = new ArrayList<>();
                    for (EmojiSpan emoji : emojiSpans) {
                        int start = ((Spanned) captionStr).getSpanStart(emoji);
                        int end = ((Spanned) captionStr).getSpanEnd(emoji);
                        // Each span becomes an entity with offset and length. A span from 3 to 5
                        // gives offset 3, length 2, tagged CUSTOM_EMOJI with the span's pack and
                        // emoji ids.
                        ImContentData.InnerTextEntity entity = ImContentData.InnerTextEntity.getEntity(start, end - start, TextEntity.Type.CUSTOM_EMOJI);
                        entity.custom_emoji_pack_id = (int) emoji.packId;
                        entity.custom_emoji_id = emoji.emojiId;
                        innerTextEntityList.add(entity);
                    }
                }
            }
            message.setCaptionBean(
                    new ImContentData.CaptionBean(captionStr.toString(), innerTextEntityList)
            );
        }
        return message;
    }


    /**
     * Always sets the combined type. With a list, it also builds content holding one "combined"
     * entry, a source carrying the child count, and combinedTotalCount on the extend bean. The
     * sender id must be numeric for Integer.parseInt. The message is modified in place and
     * returned.
     */
    public DefaultImplMessage attachCombinedMessages(DefaultImplMessage m, List<DefaultImplMessage> combinedMessages) {
        m.setMsgType(MsgTypeEnum.combined.getValue());
        if (combinedMessages != null) {
            ImContentData.SourceDataBean sourceDataBean = new ImContentData.SourceDataBean();
            sourceDataBean.setType(0);
            sourceDataBean.setDialogId(m.getDialogId());
            sourceDataBean.setUserId(Integer.parseInt(m.getFromUserId()));
            sourceDataBean.setIv(CurrentUser.getUserOrgId());
            sourceDataBean.setCombinedCount(combinedMessages.size());
            ImContentData imContentData = new ImContentData();
            imContentData.setSourceData(sourceDataBean);
            ImContentData.DataBean dataBean = new ImContentData.DataBean();
            imContentData.setData(dataBean);
            List<ImContentData.DataBean.MessagesBean> messagesBeens = new ArrayList<>();
            ImContentData.DataBean.MessagesBean messagesBean = new ImContentData.DataBean.MessagesBean();
            messagesBean.setType("combined");
            messagesBeens.add(messagesBean);
            dataBean.setContent(messagesBeens);
            imContentData.setData(dataBean);
            m.setContent(GsonHelper.getInstance().toJson(imContentData));
            // combinedTotalCount records the same size as the source's combined count. An empty
            // list gives 0 in both.
            m.getExtendDataBean().combinedTotalCount = combinedMessages.size();

        }
        return m;
    }

    /**
     * Alias; cloud files use the same path as buildFileMessage.
     */
    public DefaultImplMessage buildCloudFileMessage(DefaultImplMessage message, FileMsgInfoBean infoBean) {
        return buildFileMessage(message, infoBean);
    }

    /**
     * Copies the bean onto a new FileAttachment and marks it not yet transferred. infoBean must be
     * non-null. Unlike buildLocalFileMessage, it reads nothing from disk, and no conversation
     * check guards the thumbnail.
     */
    public DefaultImplMessage buildFileMessage(DefaultImplMessage message, FileMsgInfoBean infoBean) {
        message.setMsgType(MsgTypeEnum.file.getValue());
        FileAttachment attachment = new FileAttachment();
        attachment.setDisplayName(infoBean.displayName);
        attachment.setExtension(infoBean.fileExtension);
        attachment.setPath(infoBean.filePath);
        attachment.setSize(infoBean.fileSize);
        attachment.setServerId(infoBean.serverFileId);
        attachment.setAeskey(infoBean.aeskey);
        attachment.setMd5(infoBean.md5);

        FileMsgInfoBean.MediaAndPdfInfo mediaAndPdfInfo = infoBean.mediaAndPdfInfo;
        if (mediaAndPdfInfo != null) {
            attachment.setThumbnail(mediaAndPdfInfo.thumbnail);
            attachment.setThumbPath(infoBean.mediaAndPdfInfo.thumbPath);
            attachment.setThumbServerId(infoBean.mediaAndPdfInfo.thumbServerId);
            attachment.setThumbnailAesKey(infoBean.mediaAndPdfInfo.thumbAesKey);
            attachment.setThumbMd5(infoBean.mediaAndPdfInfo.thumbMd5);
            attachment.setThumbSize(infoBean.mediaAndPdfInfo.thumbSize);
        }

        FileMsgInfoBean.MusicInfo musicInfo = infoBean.musicInfo;
        if (musicInfo != null) {
            message.setMusicFile(true);
            attachment.setMusicTitle(infoBean.musicInfo.title);
            attachment.setSinger(infoBean.musicInfo.singer);
            attachment.setDuration(infoBean.musicInfo.duration);
            attachment.setMusicCover(infoBean.musicInfo.cover);
        }

        if (!MsgTextHelper.isBlank(infoBean.comments, true)) {
            // 文件的附言
            CharSequence msgText = MsgTextHelper.trim(infoBean.comments);
            ImContentData.CaptionBean captionBean = new ImContentData.CaptionBean();
            captionBean.setContent(msgText.toString());
            // If markdown parsing yields at least one entity, the caption uses the parsed text and
            // those entities. Otherwise the trimmed raw text stays with no entities. A null result
            // text becomes an empty string.
            MarkdownResult result = MessageSender.parseMarkdown(msgText);
            if (result != null) {
                List<ImContentData.InnerTextEntity> innerTextEntityList = result.entities;
                if (innerTextEntityList != null && innerTextEntityList.size() > 0) {
                    captionBean.setInnerTextEntityList(result.entities);
                    captionBean.setContent(result.text != null ? result.text.toString() : "");
                }
            }
            message.setCaptionBean(captionBean);
        }

        message.setAttachment(attachment);
        message.setAttachStatus(AttachStatusEnum.def.getValue());

        return message;
    }

    /**
     * 构建文件消息体
     *
     * @param message
     * @param filepath          本地文件
     * @param fileServerId
     * @param fileSize
     * @param fileAeskey
     * @param fileMd5
     * @param fileName          名字
     * @param fileExtension     后缀
     * @param thumbnailServerId
     * @param thumbAesKey
     * @param thumbFileMd5
     * @param thumbFileSize
     * @param musicTitle
     * @param singer
     * @param musicLength
     * @return
     */
    public DefaultImplMessage buildLocalFileMessage(DefaultImplMessage message, File filepath, String fileServerId, long fileSize,
                                                    String fileAeskey, String fileMd5, String fileName, String fileExtension,
                                                    String thumbnailServerId, String thumbAesKey, String thumbFileMd5, long thumbFileSize,
                                                    String musicTitle, String singer, long musicLength) {
        // Builds a file attachment from a local file or from server data. Explicit server id,
        // size, key and md5 arguments override values derived from the file.
        message.setMsgType(MsgTypeEnum.file.getValue());
        FileAttachment attachment = new FileAttachment();
        attachment.setDisplayName(fileName);
        // An empty extension is derived from the name, with the file's absolute path as a hint
        // when a file is given.
        attachment.setExtension(TextUtils.isEmpty(fileExtension) ? ImMessageUtils.getFileExtension(fileName, filepath != null ? filepath.getAbsolutePath() : null) : fileExtension);
        // 会话中有未读的提及时不设置缩略图
        boolean hasUnreadMentionMine = false;
        // A conversation with unread mentions suppresses the thumbnail path, size and server
        // thumbnail fields below. Thumbnail bytes from a local file are still stored.
        if (message.getDialogId() != null) {
            Conversation conversation = ConversationRouter.getInstance(this.userId).getConversation(message.getDialogId(), false);
            if (conversation != null && conversation.getUnreadMentionCount() > 0) {
                hasUnreadMentionMine = true;
            }
        }

        if (filepath != null) {
            attachment.setPath(filepath.getPath());
            attachment.setSize(filepath.length());

            String thumbPath = null;
            // The thumbnail source depends on the file name. Video takes a frame, image uses the
            // file itself, and PDF renders a page. Any other type gets no thumbnail, so thumbPath
            // stays null.
            if (FileTypeUtils.isVideoPath(filepath.getName())) {
                BitmapUtils.ThumbnailInfo thumbnailInfo = BitmapUtils.getVideoThumbInfo(filepath.getPath(), null, 0, 0, true);
                if (thumbnailInfo != null) {
                    byte[] thumb = ChatImageUtils.getImageThumbnailBytes(thumbnailInfo.path);
                    attachment.setThumbnail(thumb);
                    thumbPath = ChatImageUtils.getThumbnailPath(CurrentUser.getUserId(), thumbnailInfo.path);
                }
            } else if (FileTypeUtils.isImagePath(filepath.getName())) {
                byte[] thumb = ChatImageUtils.getImageThumbnailBytes(filepath.getPath());
                attachment.setThumbnail(thumb);
                thumbPath = ChatImageUtils.getThumbnailPath(CurrentUser.getUserId(), filepath.getPath());
            } else if (FileTypeUtils.isPdfPath(filepath.getName())) {
                BitmapUtils.ThumbnailInfo thumbnailInfo = BitmapUtils.getPdfThumbInfo(filepath.getPath(), 0, 0);
                if (thumbnailInfo != null) {
                    byte[] thumb = ChatImageUtils.getImageThumbnailBytes(thumbnailInfo.path);
                    attachment.setThumbnail(thumb);
                    // The PDF thumbnail path is used as returned. Video and image paths go through
                    // ChatImageUtils.getThumbnailPath for the current user.
                    thumbPath = thumbnailInfo.path;
                }
            }
            if (!hasUnreadMentionMine) {
                // 只有不包含未读提及我才设置
                attachment.setThumbPath(thumbPath);
                if (!TextUtils.isEmpty(thumbPath)) {
                    File _f = new File(thumbPath);
                    if (_f.exists()) {
                        attachment.setThumbSize(_f.length());
                    }
                }
            }
        } else {
            // 没有文件路径
            if (!hasUnreadMentionMine) {
                if (!TextUtils.isEmpty(thumbnailServerId)) {
                    attachment.setThumbServerId(thumbnailServerId);
                }
                if (!TextUtils.isEmpty(thumbAesKey)) {
                    attachment.setThumbnailAesKey(thumbAesKey);
                }
                if (!TextUtils.isEmpty(thumbFileMd5)) {
                    attachment.setThumbMd5(thumbFileMd5);
                }
                if (thumbFileSize > 0) {
                    attachment.setThumbSize(thumbFileSize);
                }
            }
        }

        if (!TextUtils.isEmpty(fileServerId)) {
            attachment.setServerId(fileServerId);
        }
        // A positive fileSize replaces the size read from the local file.
        if (fileSize > 0) {
            attachment.setSize(fileSize);
        }
        if (!TextUtils.isEmpty(fileAeskey)) {
            attachment.setAeskey(fileAeskey);
        }
        if (!TextUtils.isEmpty(fileMd5)) {
            attachment.setMd5(fileMd5);
        }
        // Music fields are always set from the arguments first, even null or zero. For a readable
        // local music file they are then replaced by the file's own metadata.
        attachment.setMusicTitle(musicTitle);
        attachment.setSinger(singer);
        attachment.setDuration(musicLength);

        if (FileOpenUtil.isMusicFile(attachment.getPath(), attachment.getExtension())) {
            message.setMusicFile(true);
            if (!TextUtils.isEmpty(attachment.getPath()) && new File(attachment.getPath()).exists()) {
                MusicInfo musicInfo = FileOpenUtil.getMusicInfo(attachment.getPath(), true);
                if (musicInfo != null) {
                    String title;
                    if (TextUtils.isEmpty(musicInfo.title) && !TextUtils.isEmpty(fileName)) {
                        // 没有标题时用去掉后缀的文件名
                        int extIndex = fileName.lastIndexOf(".");
                        // Strips the last extension only when the dot is neither first nor last.
                        // "song.mp3" gives "song". ".mp3", "song." or a name without a dot gives
                        // an empty title.
                        if (extIndex > 0 && extIndex < fileName.length() - 1) {
                            title = fileName.substring(0, extIndex);
                        } else {
                            title = "";
                        }
                    } else {
                        title = musicInfo.title;
                    }

                    attachment.setMusicTitle(title);
                    attachment.setSinger(musicInfo.artist);
                    attachment.setDuration(musicInfo.duration);
                    attachment.setMusicCover(musicInfo.coverPic);
                }
            }
        }
        message.setAttachment(attachment);
        message.setAttachStatus(AttachStatusEnum.def.getValue());

        return message;
    }


    /**
     * Delegates with isBlurLabel false.
     */
    public DefaultImplMessage buildImageMessage(DefaultImplMessage message, boolean isGFIF,
                                                File sourcePathFile, String sourceServerId, String sourceAesKey, String sourceFileMd5,
                                                File thumbFile, String thumbnailServerId, String thumbAesKey, String thumbFileMd5, long thumbSize, String originPath,
                                                int width, int height,
                                                String fileName, String fileExtension, long ioFileSize) {
        return buildImageMessageDetailed(message, isGFIF, sourcePathFile, sourceServerId, sourceAesKey, sourceFileMd5, thumbFile, thumbnailServerId, thumbAesKey, thumbFileMd5, thumbSize, originPath, width, height, fileName, fileExtension, ioFileSize, false);
    }

    // 构建图片消息，isBlurLabel 为是否模糊显示
    public DefaultImplMessage buildImageMessageDetailed(DefaultImplMessage message, boolean isGFIF, File sourcePathFile, String sourceServerId, String sourceAesKey, String sourceFileMd5, File thumbFile, String thumbnailServerId, String thumbAesKey, String thumbFileMd5, long thumbSize, String originPath, int width, int height, String fileName, String fileExtension, long ioFileSize, boolean isBlurLabel) {
        try {
            message.setMsgType(MsgTypeEnum.image.getValue());
            ImageAttachment attachment = null;
            // An existing attachment is reused and cast to ImageAttachment. A different type
            // throws, and the exception ends in the catch block below, which returns null.
            if (message.getAttachment() == null) {
                attachment = new ImageAttachment();
            } else {
                attachment = (ImageAttachment) message.getAttachment();
            }
            // Width and height are written only when positive, so a reused attachment keeps its
            // earlier size for zero input.
            if (width > 0) {
                attachment.setWidth(width);
            }
            if (height > 0) {
                attachment.setHeight(height);
            }
            attachment.setSndAndGif(isGFIF);
            attachment.setSpoiler(isBlurLabel);
            attachment.setDisplayName(fileName);
            attachment.setExtension(TextUtils.isEmpty(fileExtension) ? ImMessageUtils.getFileExtension(fileName, null) : fileExtension);
            message.setAttachStatus(AttachStatusEnum.def.getValue());
            if (sourcePathFile != null) {
                /**--------------塞本地文件路径 大小 和 模糊图片 到 attachment中-------------*/
                attachment.setPath(sourcePathFile.getPath());
                attachment.setSize(sourcePathFile.length());
                // With a local file, the inline thumbnail is a blurred image made from the source.
                // Without one, a positive ioFileSize gives the size.
                byte[] thumbs = ChatImageUtils.getBlurredImageBytes(sourcePathFile.getPath());
                attachment.setThumbnail(thumbs);
            } else {
                if (ioFileSize > 0) {
                    attachment.setSize(ioFileSize);
                }
            }

            if (!TextUtils.isEmpty(sourceServerId)) {
                attachment.setServerId(sourceServerId);
            }
            if (!TextUtils.isEmpty(sourceAesKey)) {
                attachment.setAeskey(sourceAesKey);
            }
            if (!TextUtils.isEmpty(sourceFileMd5)) {
                attachment.setMd5(sourceFileMd5);
            }

            // 会话中有未读的提及时不设置缩略图
            boolean hasUnreadMentionMine = false;
            if (message.getDialogId() != null) {
                Conversation conversation = ConversationRouter.getInstance(this.userId).getConversation(message.getDialogId(), false);
                if (conversation != null && conversation.getUnreadMentionCount() > 0) {
                    hasUnreadMentionMine = true;
                }
            }
            // Under unread mentions, none of the thumbnail path, size, server id, key or md5 is
            // set. The blurred inline bytes from the source remain.
            if (!hasUnreadMentionMine) {
                if (thumbFile != null) {
                    attachment.setThumbPath(thumbFile.getPath());
                    if (thumbFile.exists()) {
                        attachment.setThumbSize(thumbFile.length());
                    }
                } else {
                    // A positive thumbSize is used only when no local thumbnail file is given.
                    // With a file, its length is used if the file exists.
                    if (thumbSize > 0) {
                        // 本地没有缩略图，但有大小信息
                        attachment.setThumbSize(thumbSize);
                    }
                }

                // 服务端的缩略图信息
                if (!TextUtils.isEmpty(thumbnailServerId)) {
                    attachment.setThumbServerId(thumbnailServerId);
                }

                if (!TextUtils.isEmpty(thumbAesKey)) {
                    attachment.setThumbnailAesKey(thumbAesKey);
                }

                if (!TextUtils.isEmpty(thumbFileMd5)) {
                    attachment.setThumbMd5(thumbFileMd5);
                }
            }
            if (!TextUtils.isEmpty(originPath)) {
                attachment.setOriginPath(originPath);
            }
            message.setAttachment(attachment);
            return message;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }


    // 构建一个地图地理位置的消息体
    public DefaultImplMessage buildLocationMessage(DefaultImplMessage message, double longitude, double latitude, String title, String address) {
        // The attachment carries only coordinates, place and address. The status is set to
        // transferred, not the def used by the file-based builders.
        message.setMsgType(MsgTypeEnum.location.getValue());
        LocationAttachment attachment = new LocationAttachment();
        attachment.setLongitude(longitude);
        attachment.setLatitude(latitude);
        attachment.setPlace(title);
        attachment.setAddress(address);
        message.setAttachment(attachment);
        message.setAttachStatus(AttachStatusEnum.transferred.getValue());
        return message;
    }

    /**
     * 抽奖红包的初始化
     *
     * @param message
     * @param lottery
     * @return
     */
    public DefaultImplMessage buildLotteryMessage(DefaultImplMessage message, RowLottery lottery) {
        // The sender id must be numeric, or Integer.valueOf throws. The source's iv comes from
        // CurrentUser's org id.
        ImContentData.SourceDataBean sourceDataBean = new ImContentData.SourceDataBean();
        sourceDataBean.setType(0);
        sourceDataBean.setDialogId(message.getDialogId());
        sourceDataBean.setUserId(Integer.valueOf(message.getFromUserId()));
        sourceDataBean.setIv(CurrentUser.getUserOrgId());

        // Lottery content uses format version 7, set before the type and content.
        message.setContentFormatVer(7);
        // 数据Data
        List<ImContentData.DataBean.MessagesBean> contents = new ArrayList<>();
        ImContentData.DataBean.MessagesBean lotteryData = new ImContentData.DataBean.MessagesBean();
        lotteryData.setType("lottery");
        // 抽奖红包消息, 需要把标题带出来
        lotteryData.setLotteryTitle(lottery.getTitle());
        // 抽奖红包的奖品内容
        if (lottery.getPrize() != null) {
            lotteryData.setPrizeOptions(lottery.getPrize().optionList);
        }
        contents.add(lotteryData);

        ImContentData.DataBean data = new ImContentData.DataBean();
        data.setContent(contents);

        ImContentData imContentData = new ImContentData();
        imContentData.setSourceData(sourceDataBean);
        imContentData.setData(data);

        message.setMsgType(MsgTypeEnum.lottery.getValue());
        message.setServerType("lottery");
        // 抽奖公共结构
        message.lottery = lottery;
        message.setContent(GsonHelper.getInstance().toJson(imContentData));
        return message;
    }


    /**
     * 投票/考试
     *
     * @param message
     * @param desc                  投票标题
     * @param options               选项
     * @param allowMultipleAnswers  多选题
     * @param anonymousVotingEnable 不公开投票人
     * @param quizModeEnable        测验模式
     * @param expectedAnswers       标准答案，多选时可有多个元素
     * @param explanation           answer comment，答案解释
     * @return
     */
    public DefaultImplMessage buildPollMessage(DefaultImplMessage message, String desc, List<String> options,
                                               boolean allowMultipleAnswers, boolean anonymousVotingEnable, boolean quizModeEnable,
                                               List<Integer> expectedAnswers, String explanation) {
        // The content version is raised to at least 5 but never lowered. A receipt message's 6
        // stays 6.
        message.setMsgType(MsgTypeEnum.poll.getValue());
        if (message.getContentFormatVer() < 5) {
            message.setContentFormatVer(5);
        }

        ImContentData.SourceDataBean sourceDataBean = new ImContentData.SourceDataBean();
        sourceDataBean.setType(0);
        sourceDataBean.setDialogId(message.getDialogId());
        sourceDataBean.setUserId((int) CurrentUser.getUserId());
        sourceDataBean.setIv(CurrentUser.getUserOrgId());

        ImContentData imContentData = new ImContentData();
        imContentData.setSourceData(sourceDataBean);

        ImContentData.DataBean dataBean = new ImContentData.DataBean();
        imContentData.setData(dataBean);

        List<ImContentData.DataBean.MessagesBean> messagesBeens = new ArrayList<>();
        ImContentData.DataBean.MessagesBean messagesBean = new ImContentData.DataBean.MessagesBean();
        messagesBean.setType("poll");
        messagesBean.setDesc(desc);
        messagesBean.setOptions(options);

        // The poll id is set to an empty string, and the option count comes from options.size(),
        // so options must be non-null.
        PollInfo.Builder builder = PollInfo.newBuilder()
                .setPollId("")
                .setMultiple(allowMultipleAnswers)
                .setAnonymous(anonymousVotingEnable)
                .setOptionsCount(options.size());

        // quiz mode
        if (quizModeEnable) {
            builder.setQuizMode(true);
            // In quiz mode a null expectedAnswers throws NullPointerException before anything else
            // is added. Outside quiz mode the argument is ignored.
            Objects.requireNonNull(expectedAnswers);
            builder.addAllExpectedAnswers(expectedAnswers);

            // 测验模式可以有解释信息
            message.quizComment = explanation;

            // comment部分加密
            if (!TextUtils.isEmpty(explanation)) {
                // A random key is generated and stored on the content bean, and the explanation is
                // encrypted with it into the poll comment.
                messagesBean.setCommentKey(SignalPollCrypto.generateRandomBytes());
                byte[] comment = SignalPollCrypto.encryptPollComment(explanation, messagesBean.getCommentKey());
                // A failed encryption yields an empty comment rather than aborting the build.
                if (comment == null) {
                    comment = new byte[]{};
                }
                builder.setComment(ByteString.copyFrom(comment));
            }
        }

        messagesBeens.add(messagesBean);
        dataBean.setContent(messagesBeens);
        imContentData.setData(dataBean);

        message.setContent(GsonHelper.getInstance().toJson(imContentData));
        // The PollInfo is built only after all quiz settings are applied. The content JSON is
        // written just before, so both reflect the same options.
        message.pollInfo = builder.build();
        return message;
    }

    /**
     * Sets the rich-text type and uses content as the raw content string, with no parsing.
     */
    public DefaultImplMessage buildRichTextMessage(DefaultImplMessage m, String content) {
        m.setMsgType(MsgTypeEnum.richtext.getValue());
        m.setContent(content);
        return m;
    }

    /**
     * 构建表情类的消息
     *
     * @param message
     * @param path       文件路径
     * @param stickerMsg 表情信息
     * @param filename   文件名
     */
    public DefaultImplMessage buildStickerMessage(DefaultImplMessage message, File path, StickerInfo stickerMsg, String filename) {
        // Builds a sticker attachment from an optional local file and sticker info. Any exception
        // is logged and null is returned.
        try {
            message.setMsgType(MsgTypeEnum.sticker.getValue());
            StickerAttachment attachment = new StickerAttachment();
            if (path != null) {
                attachment.setPath(path.getPath());
                attachment.setSize(path.length());
            }

            attachment.setDisplayName(filename);
            // The extension from the file name is a fallback. A non-empty sticker file type
            // replaces it.
            attachment.setExtension(ImMessageUtils.getFileExtension(filename, null));

            if (stickerMsg != null) {
                if (stickerMsg.getPid() > 0) {
                    attachment.setPid(stickerMsg.getPid());
                }
                if (stickerMsg.getFileId() != null) {
                    attachment.setFileId(stickerMsg.getFileId());
                }
                if (!TextUtils.isEmpty(stickerMsg.getFileDecryptKey())) {
                    attachment.setAeskey(stickerMsg.getFileDecryptKey());
                }
                if (stickerMsg.getThumbId() != null) {
                    attachment.setThumbId(stickerMsg.getThumbId());
                }
                if (!TextUtils.isEmpty(stickerMsg.getFileType())) {
                    attachment.setExtension(stickerMsg.getFileType());
                }
                attachment.setShortcut(stickerMsg.getShortCut());
                attachment.setHint(stickerMsg.getHint());
                attachment.setWidth(stickerMsg.getWidth());
                attachment.setHeight(stickerMsg.getHeight());
                // Animated fields are copied only when the animated part has a non-empty file id.
                // Otherwise the static fields alone are set.
                if (stickerMsg.getAnimatedSticker() != null && !TextUtils.isEmpty(stickerMsg.getAnimatedSticker().getFileId())) {
                    // 动态表情
                    attachment.setAnimFileId(stickerMsg.getAnimatedSticker().getFileId());
                    attachment.setAnimFileType(stickerMsg.getAnimatedSticker().getFileType());
                    attachment.setAnimAesKey(stickerMsg.getAnimatedSticker().getAesKey());
                    attachment.setAnimWidth(stickerMsg.getAnimatedSticker().getWidth());
                    attachment.setAnimHeight(stickerMsg.getAnimatedSticker().getHeight());
                    attachment.setAnimSize(stickerMsg.getAnimatedSticker().getSize());
                    attachment.setAnimPath(stickerMsg.getAnimPath());
                    attachment.setAnimCheckSum(stickerMsg.getAnimatedSticker().getCheckSum());
                }
            }
            message.setAttachment(attachment);
            return message;
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Parses the JSON into SystemMsgContent and stores the raw string as content. If parsing
     * throws, the exception is logged and the message returns with only its type set. A null parse
     * result makes getOperator throw, which is logged the same way.
     */
    public DefaultImplMessage buildSystemMessage(DefaultImplMessage message, String systemMsgContent) {
        try {
            message.setMsgType(MsgTypeEnum.system.getValue());
            SystemMsgContent msgContent = GsonHelper.getInstance().fromJson(systemMsgContent, SystemMsgContent.class);
            message.setContent(systemMsgContent);

            // The sender is replaced only when it is empty or "0". A positive operator becomes the
            // sender; otherwise this builder's user id is used. For example, with sender "0" and
            // operator 0, the sender becomes userId.
            if (TextUtils.isEmpty(message.getFromUserId()) || "0".equals(message.getFromUserId())) {
                if (msgContent.getOperator() > 0) {
                    message.setFromUserId(String.valueOf(msgContent.getOperator()));
                } else {
                    message.setFromUserId(String.valueOf(this.userId));
                }
            }
            message.setSystemMsgContent(msgContent);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return message;
    }

    /**
     * Sets the text type and stores content unchanged.
     */
    public DefaultImplMessage buildTextMessage(DefaultImplMessage message, String content) {
        message.setMsgType(MsgTypeEnum.text.getValue());
        message.setContent(content);
        return message;
    }

    /**
     * Only the type changes.
     */
    public DefaultImplMessage buildTipMessage(DefaultImplMessage message) {
        message.setMsgType(MsgTypeEnum.tip.getValue());
        return message;
    }


    /**
     * 构建视频消息格式
     *
     * @param message
     * @param clipVideoPath
     * @param videoClipInfoBean     视频剪辑信息
     * @param duration
     * @param width
     * @param height
     * @param fileName
     * @param extension
     * @param serverFileId
     * @param serverFileFileAesKey
     * @param serverFileMd5
     * @param ioFileSize
     * @param serverThumbFileId
     * @param serverThumbFileAesKey
     * @param serverThumbFileMd5
     * @param ioThumbSize
     * @return
     */
    public DefaultImplMessage buildVideoMessage(DefaultImplMessage message, File clipVideoPath, VideoClipInfoBean videoClipInfoBean,
                                                long duration, int width, int height, String fileName, String extension,
                                                String serverFileId, String serverFileFileAesKey, String serverFileMd5, long ioFileSize,
                                                String serverThumbFileId, String serverThumbFileAesKey, String serverThumbFileMd5, long ioThumbSize) {
        // Delegates with _ttl 0, which leaves the message's ttl unset.
        return buildVideoMessageWithTtl(message, clipVideoPath, videoClipInfoBean, duration, width, height, fileName, extension, serverFileId, serverFileFileAesKey, serverFileMd5, ioFileSize, serverThumbFileId, serverThumbFileAesKey, serverThumbFileMd5, ioThumbSize, 0);
    }

    /**
     * 构建视频消息格式, 可指定ttl
     *
     * @param message
     * @param clipVideoPath
     * @param videoClipInfoBean
     * @param duration
     * @param width
     * @param height
     * @param fileName
     * @param extension
     * @param serverFileId
     * @param serverFileFileAesKey
     * @param serverFileMd5
     * @param ioFileSize
     * @param serverThumbFileId
     * @param serverThumbFileAesKey
     * @param serverThumbFileMd5
     * @param ioThumbSize
     * @param _ttl
     * @return
     */
    public DefaultImplMessage buildVideoMessageWithTtl(DefaultImplMessage message, File clipVideoPath, VideoClipInfoBean videoClipInfoBean,
                                                       long duration, int width, int height, String fileName, String extension,
                                                       String serverFileId, String serverFileFileAesKey, String serverFileMd5, long ioFileSize,
                                                       String serverThumbFileId, String serverThumbFileAesKey, String serverThumbFileMd5, long ioThumbSize, int _ttl) {
        // Delegates with the blur flag false.
        return buildVideoMessageDetailed(message, clipVideoPath, videoClipInfoBean, duration, width, height, fileName, extension, serverFileId, serverFileFileAesKey, serverFileMd5, ioFileSize, serverThumbFileId, serverThumbFileAesKey, serverThumbFileMd5, ioThumbSize, _ttl, false);
    }

    /**
     * 构建视频消息格式, 能指定ttl和是否模糊
     *
     * @param message
     * @param clipVideoPath
     * @param videoClipInfoBean
     * @param duration
     * @param width
     * @param height
     * @param fileName
     * @param extension
     * @param serverFileId
     * @param serverFileFileAesKey
     * @param serverFileMd5
     * @param ioFileSize
     * @param serverThumbFileId
     * @param serverThumbFileAesKey
     * @param serverThumbFileMd5
     * @param ioThumbSize
     * @param _ttl
     * @param isTBlurVideoPicFlag
     * @return
     */
    public DefaultImplMessage buildVideoMessageDetailed(DefaultImplMessage message, File clipVideoPath, VideoClipInfoBean videoClipInfoBean,
                                                        long duration, int width, int height, String fileName, String extension,
                                                        String serverFileId, String serverFileFileAesKey, String serverFileMd5, long ioFileSize,
                                                        String serverThumbFileId, String serverThumbFileAesKey, String serverThumbFileMd5, long ioThumbSize, int _ttl,
                                                        boolean isTBlurVideoPicFlag) {
        // Builds a video attachment, reusing an existing one by cast. A non-video attachment
        // throws ClassCastException, which is not caught here. With a local file, size, dimensions
        // and thumbnail come from the file. Without one, the server thumbnail data and ioFileSize
        // are used.
        message.setMsgType(MsgTypeEnum.video.getValue());
        VideoAttachment attachment = null;
        if (message.getAttachment() != null) {
            attachment = (VideoAttachment) message.getAttachment();
        } else {
            attachment = new VideoAttachment();
        }
        // Duration is set from the argument first. applyVideoClipInfo may replace it with the clip
        // length.
        attachment.setDuration(duration);
        attachment.setSpoiler(isTBlurVideoPicFlag);
        if (width > 0) {
            attachment.setWidth(width);
        }
        if (height > 0) {
            attachment.setHeight(height);
        }
        // A conversation with unread mentions suppresses the thumbnail path, size and server
        // thumbnail fields. The inline blurred thumbnail bytes are still set.
        boolean hasUnreadMentionMine = false;
        if (message.getDialogId() != null) {
            Conversation conversation = ConversationRouter.getInstance(this.userId).getConversation(message.getDialogId(), false);
            if (conversation != null && conversation.getUnreadMentionCount() > 0) {
                hasUnreadMentionMine = true;
            }
        }
        if (clipVideoPath != null) {
            attachment.setPath(clipVideoPath.getPath());

            long estimatedSize1 = 0;
            if (videoClipInfoBean != null) {
                estimatedSize1 = VideoUtil.getEstimatedSize(clipVideoPath.getPath(), videoClipInfoBean);
            }
            // The clip's estimated size is preferred. A zero or negative estimate, or null clip
            // info, falls back to the file length.
            attachment.setSize(estimatedSize1 <= 0 ? clipVideoPath.length() : estimatedSize1);

            // Runs after the width and height arguments are applied, so a clip resolution
            // overrides them.
            applyVideoClipInfo(clipVideoPath.getPath(), attachment, videoClipInfoBean);

            // The check uses the arguments, not the attachment. If either argument is
            // non-positive, the measured file size replaces any resolution set by
            // applyVideoClipInfo.
            if (width <= 0 || height <= 0) {
                int[] imageSize = ImageSizeUtils.getImageSize(clipVideoPath);
                attachment.setWidth(imageSize[0]);
                attachment.setHeight(imageSize[1]);
            }
            // 缩略图最长边不超过640
            float scale = (float) Math.max(attachment.getWidth(), attachment.getHeight()) / (float) 640;
            // Scale shrinks the longest side to 640 but never enlarges. For 1920x1080 the scale is
            // 3, so the thumbnail is requested at 640x360. For 480x320 the scale 0.75 is clamped
            // to 1, giving 480x320.
            if (scale < 1) {
                scale = 1;
            }

            // 本地视频，从视频生成缩略图
            Long inFrameTime = null;
            // A positive clip start time picks the thumbnail frame. Otherwise null is passed and
            // BitmapUtils chooses the frame.
            if (videoClipInfoBean != null && videoClipInfoBean.getmClipStartTime() != null && videoClipInfoBean.getmClipStartTime() > 0) {
                inFrameTime = videoClipInfoBean.getmClipStartTime();
            }
            BitmapUtils.ThumbnailInfo thumbnailInfo = BitmapUtils.getVideoThumbInfo(clipVideoPath.getPath(), inFrameTime, (int) (attachment.getWidth() * 1f / scale), (int) (attachment.getHeight() * 1f / scale), false);
            if (thumbnailInfo != null) {
                // The inline thumbnail is a blurred copy of the generated frame.
                byte[] thumb = ChatImageUtils.getBlurredImageBytes(thumbnailInfo.path);
                attachment.setThumbnail(thumb);

                // 只有不包含未读提及我才设置
                if (!hasUnreadMentionMine) {
                    attachment.setThumbPath(thumbnailInfo.path);
                    if (!TextUtils.isEmpty(thumbnailInfo.path)) {
                        File _f = new File(thumbnailInfo.path);
                        if (_f.exists()) {
                            attachment.setThumbSize(_f.length());
                        }
                    }
                }
            }
        } else {
            // 没有文件路径
            // 不包含未读提及我的消息
            if (!hasUnreadMentionMine) {
                if (!TextUtils.isEmpty(serverThumbFileId)) {
                    attachment.setThumbServerId(serverThumbFileId);
                }
                if (!TextUtils.isEmpty(serverThumbFileAesKey)) {
                    attachment.setThumbnailAesKey(serverThumbFileAesKey);
                }
                if (!TextUtils.isEmpty(serverThumbFileMd5)) {
                    attachment.setThumbMd5(serverThumbFileMd5);
                }

                if (ioThumbSize > 0) {
                    attachment.setThumbSize(ioThumbSize);
                }
            }
            // Without a local file, size comes only from a positive ioFileSize.
            if (ioFileSize > 0) {
                attachment.setSize(ioFileSize);
            }
        }


        attachment.setDisplayName(fileName);
        // An empty extension is derived from the display name.
        attachment.setExtension(TextUtils.isEmpty(extension) ? ImMessageUtils.getFileExtension(fileName, null) : extension);
        if (!TextUtils.isEmpty(serverFileId)) {
            attachment.setServerId(serverFileId);
        }
        if (!TextUtils.isEmpty(serverFileFileAesKey)) {
            attachment.setAeskey(serverFileFileAesKey);
        }
        if (!TextUtils.isEmpty(serverFileMd5)) {
            attachment.setMd5(serverFileMd5);
        }

        message.setAttachment(attachment);
        message.setAttachStatus(AttachStatusEnum.def.getValue());

        // The clip info is stored as JSON, or as null when none is given, replacing any earlier
        // value.
        String videoClipInfoBeanJsonString = videoClipInfoBean != null ? videoClipInfoBean.getJsonString() : null;
        message.setClipInfo(videoClipInfoBeanJsonString);

        // Only a positive _ttl is applied. Zero or negative leaves the message's ttl unchanged.
        if (_ttl > 0) {
            message.setTtl(_ttl);
        }

        return message;
    }
}
