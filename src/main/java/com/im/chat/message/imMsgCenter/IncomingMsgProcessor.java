package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UnknownFieldSet;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.lottery.LotteryHelper;
import com.im.chat.lottery.engine.LotteryManager;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.constant.MessageKeyRegistry;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.SignalEventHandle;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.schedule.ScheduleMsgManager;
import com.im.chat.signal.SignalManager;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.model.message.ImContentData;
import com.zenlenix.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import im.Command;
import im.Meeting;
import im.Message;
import im.chat.ExportMessagesReq;
import im.chat.ExportMessagesResp;
import im.chat.GetExportTaskStateResp;
import im.chat.ListMessagesByCountReq;
import im.chat.ListMessagesByCountResp;
import im.chat.ListMessagesReq;
import im.chat.ListMessagesResp;
import im.chat.SendMessageMultiReq;
import im.chat.SendMessageMultiResp;
import im.chat.SendMessageReq;
import im.chat.SendMessageResp;
import im.file.DuplicateFileReq;

/**
 * The message requests of one account: loading messages from the server and turning them into
 * local messages, sending encrypted messages, typing state and chat export.
 */
public class IncomingMsgProcessor {
    private static final String TAG = "IncomingMsgProcessor";
    private static final Map<Long, IncomingMsgProcessor> INSTANCES = new ConcurrentHashMap<>();
    final long userId;

    IncomingMsgProcessor(long userId) {
        this.userId = userId;
    }

    public static IncomingMsgProcessor getInstance(long userId) {
        IncomingMsgProcessor instance = INSTANCES.get(userId);
        if (instance == null) {
            synchronized (INSTANCES) {
                instance = INSTANCES.get(userId);
                if (instance == null) {
                    instance = new IncomingMsgProcessor(userId);
                    INSTANCES.put(userId, instance);
                }
            }
        }
        return instance;
    }

    // ------------------------------------------------------------------ server messages to local ones

    static String serverTypeOf(Message.Type type) {
        for (Map.Entry<String, Message.Type> e : MessageKeyRegistry.typeByKey.entrySet()) {
            if (e.getValue() == type && !MessageKeyRegistry.REPLY.equals(e.getKey())) {
                return e.getKey();
            }
        }
        return MessageKeyRegistry.NORMAL;
    }

    /**
     * The local form of a server message, its content still encrypted (originServerContent).
     */
    DefaultImplMessage buildFromServer(Message m, MsgContext context) {
        DefaultImplMessage msg = new DefaultImplMessage(userId);
        msg.setDialogId(m.getDialogId());
        msg.setMsgServerId(m.getMessageId());
        msg.setOriginMsgId(m.getMessageId());
        if (TextUtils.isEmpty(m.getClientMessageId())) {
            MsgManager.getInstance(userId).assignUuid(msg, m.getMessageId(), 0);
        } else {
            msg.setUuid(m.getClientMessageId());
        }
        msg.setServerType(serverTypeOf(m.getType()));
        msg.setFromUserId(String.valueOf(m.getSender()));
        msg.setSenderDeviceId(m.getSenderDeviceId());
        msg.setIver(m.getSenderIkeyVer());
        msg.setDialogKeyVer(m.getKeyVer());
        msg.setDialogKeyIter(m.getKeyIter());
        msg.setTime(m.getTimestamp());
        msg.setContentFormatVer(m.getContentFormatVer());
        msg.setDiscussionId(m.getDiscussionId());
        msg.setDiscussionSeq(m.getDiscussionSeq());
        msg.setShowInDiscussionOnly(m.getShowInDiscussionOnly());
        msg.setTtl(m.getTtl());
        msg.setMute(m.getMute());
        msg.setReceipt(m.getNeedReceipt());
        msg.setSentReceipt(m.getReceiptSent());
        msg.setReplyOrignMsgId(m.getRepliedMessageId());
        if (m.getEditMessageId() > 0) {
            msg.setRelated_message_id(m.getEditMessageId());
        } else if (m.hasReferencedMessage()) {
            msg.setRelated_message_id(m.getReferencedMessage().getMessageId());
        }
        if (m.getScheduled() || context.scheduled) {
            msg.setScheduleState(context.scheduleState);
            msg.setScheduleTime(context.scheduleTime);
            msg.setScheduleClientId(context.scheduleClientId);
        } else {
            msg.setScheduleState(-1);
        }
        String selfId = SignalManager.getInstance(userId).getSelfUidForDialog(m.getDialogId());
        boolean out = m.getSender() == userId || TextUtils.equals(selfId, String.valueOf(m.getSender()));
        msg.setDirect(out ? MsgDirectionEnum.Out : MsgDirectionEnum.In);
        // Contexts made without the conversation (server fetches, sync) leave the peer to look up here.
        com.zenlenix.database.Conversation conversation = context.readTime != null ? null
                : com.im.chat.recent.ConversationRouter.getInstance(userId).getConversation(m.getDialogId(), false);
        msg.setSessionId(conversation != null ? String.valueOf(conversation.getReadTime()) : context.readTime);
        SessionTypeEnum type = context.sessionType != null ? context.sessionType
                : (m.getDialogId().startsWith("G-") ? SessionTypeEnum.Team : SessionTypeEnum.P2P);
        msg.setSessionTypeEnum(type);
        msg.setMsgStatusEnum(MsgStatusEnum.success);
        msg.setMsgSignalStateEnum(MsgSignalStateEnum.normal.getValue());
        msg.setReplyOrignmsgSignalStateEnum(MsgSignalStateEnum.normal.getValue());
        if (!m.getContent().isEmpty()) {
            msg.setOriginServerContent(Base64.encodeToString(m.getContent().toByteArray(), Base64.NO_WRAP));
        }
        if (!m.getSignature().isEmpty()) {
            msg.getExtendDataBean().signature = Base64.encodeToString(m.getSignature().toByteArray(), Base64.NO_WRAP);
        }
        msg.getExtendDataBean().mentionAll = m.getMentionAll();
        msg.updateExtendData(msg.getExtendDataBean());
        // A poll's id, owner and result come with the message (VotePollManager.createPollForMessage).
        if (m.hasPollInfo()) msg.pollInfo = m.getPollInfo();
        // A lottery's id comes with its message (LotteryManager.addLottery).
        if (!m.getLotteryId().isEmpty()) msg.setLotteryId(m.getLotteryId());
        msg.setCurrComeFromServer(true);
        return msg;
    }

    /**
     * Builds the local message and starts its decrypt (the context's future waits for it).
     * Returns null for messages that are never shown.
     */
    public DefaultImplMessage processServerMessage(MsgManager.GetMsgFromServerType fetchType, Message m, MsgContext context, boolean isTcpPush) {
        if (m == null || TextUtils.isEmpty(m.getDialogId())) {
            return null;
        }
        DefaultImplMessage msg = buildFromServer(m, context == null ? new MsgContext() : context);
        if (context != null && context.entries != null) {
            context.entries.add(msg);
        }
        if (ImMessageUtils.isContentValid(m) && m.getType() != Message.Type.COMBINED_MESSAGES) {
            boolean edit = m.getType() == Message.Type.EDIT;
            MsgManager.getInstance(userId).decryptMessage(false,
                    edit ? SignalEventHandle.DecriptTypeEnum.editContentDecript : SignalEventHandle.DecriptTypeEnum.normlDecript,
                    msg, edit ? msg.getRelated_message_id() : -1L, msg.getOriginServerContent(), msg.getFromUserId(),
                    msg.getExtendDataBean().signature, msg.getDialogKeyVer(), msg.getDialogKeyIter(), msg.getSenderDeviceId(),
                    msg.getIver(), fetchType == MsgManager.GetMsgFromServerType.syncAfterLoginMsg, false,
                    context == null ? null : context.decryptFuture);
        } else if (m.getType() == Message.Type.COMBINED_MESSAGES && m.getCombinedMessagesCount() > 0) {
            // A received bundle takes the shape that its sender gives it (MessageBuilder.attachCombinedMessages);
            // its inner messages go to the combined store, from which its cell and window read them.
            MessageBuilder.getInstance(userId).attachCombinedMessages(msg, null);
            MsgManager.getInstance(userId).handleCombinedMsg(msg, context == null ? null : context.decryptFuture, false, m.getCombinedMessagesList(), combined -> new com.zenlenix.utils.TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    if (combined.childDecryptedConvertedPair == null || combined.childDecryptedConvertedPair.first == null) return;
                    MessageBuilder.getInstance(userId).attachCombinedMessages(combined, combined.childDecryptedConvertedPair.first);
                    com.im.chat.combined.CombinedMsgManager.getInstance(userId).handleIncoming(combined, m.getCombinedMessagesList());
                    ImMessageCache.getInstance(userId).saveMsg(combined);
                    ChatMsgLoader.getInstance(userId).notifyMsgChanged(combined.getDialogId(), false, null, combined, null);
                }
            }.start(), null);
        }
        return msg;
    }

    private FetchResult toFetchResult(MsgManager.GetMsgParams params, ReqManager.ReqResult result, ListParser parser) {
        FetchResult fetch = new FetchResult(false);
        if (result.error != null || result.packet == null) {
            fetch.error = result.error != null ? result.error : new Exception("no response");
            return fetch;
        }
        try {
            MsgContext context = new MsgContext();
            context.decryptFuture = params.decryptFuture;
            for (Message m : parser.parse(result.packet.getContent())) {
                DefaultImplMessage msg = processServerMessage(params.fetchType, m, context, false);
                if (msg == null) continue;
                fetch.messages.add(msg);
                fetch.minSeq = fetch.minSeq < 0 ? m.getMessageId() : Math.min(fetch.minSeq, m.getMessageId());
                fetch.maxSeq = Math.max(fetch.maxSeq, m.getMessageId());
            }
            fetch.finished = true;
        } catch (InvalidProtocolBufferException e) {
            fetch.error = e;
        }
        return fetch;
    }

    interface ListParser {
        List<Message> parse(byte[] body) throws InvalidProtocolBufferException;
    }

    /**
     * Messages beginMsgId to endMsgId of a dialog.
     */
    public FetchResult getMsgFromServer(MsgManager.SessionKey sessionKey, MsgManager.GetMsgParams params) {
        long to = params.endMsgId > 0 ? params.endMsgId : params.beginTime;
        ListMessagesReq req = ListMessagesReq.newBuilder().setDialogId(sessionKey.dialogId)
                .setMessageIdFrom((int) params.beginMsgId).setMessageIdTo((int) to).build();
        ReqManager.ReqResult result = ReqManager.getInstance(userId).sendSync(new Packet((short) Command.LIST_MESSAGES_VALUE, req));
        return toFetchResult(params, result, body -> ListMessagesResp.parseFrom(body).getMessagesList());
    }

    /**
     * Messages of one discussion (thread): sequences limit to direction of discussion dialogMsgId.
     */
    public FetchResult listDiscussionMessages(MsgManager.SessionKey sessionKey, MsgManager.GetMsgParams params) {
        ListMessagesByCountReq req = ListMessagesByCountReq.newBuilder().setDialogId(sessionKey.dialogId)
                .setDiscussionId((int) params.dialogMsgId).setStartMessageId((int) params.limit)
                .setCountAfter((int) Math.max(0, params.direction - params.limit)).build();
        ReqManager.ReqResult result = ReqManager.getInstance(userId).sendSync(new Packet((short) Command.LIST_MESSAGES_BY_COUNT_VALUE, req));
        return toFetchResult(params, result, body -> ListMessagesByCountResp.parseFrom(body).getMessagesList());
    }

    // ------------------------------------------------------------------ sending

    private Message toSendMessage(DefaultImplMessage msg) {
        Message.Type type = MessageKeyRegistry.typeByKey.get(msg.getServerType());
        Message.Builder b = Message.newBuilder().setDialogId(msg.getDialogId()).setClientMessageId(msg.getUuid())
                .setType(type == null || type == Message.Type.UNRECOGNIZED ? Message.Type.NORMAL : type)
                .setKeyVer(msg.getDialogKeyVer()).setKeyIter(msg.getDialogKeyIter())
                .setSenderDeviceId((int) msg.getSenderDeviceId()).setContentFormatVer(msg.getContentFormatVer())
                .setDiscussionId((int) msg.getDiscussionId()).setShowInDiscussionOnly(msg.isShowInDiscussionOnly())
                .setTtl(msg.getTtl()).setMute(msg.isMute()).setNeedReceipt(msg.isReceipt())
                .setRepliedMessageId((int) msg.getReplyOrignMsgId()).setSecured(true);
        if (!TextUtils.isEmpty(msg.getOriginServerContent())) {
            b.setContent(ByteString.copyFrom(Base64.decode(msg.getOriginServerContent(), Base64.NO_WRAP)));
        }
        ImContentData data = msg.getImContentData();
        if (data != null && data.getSourceData() != null && !TextUtils.isEmpty(data.getSourceData().getCurrentSignature())) {
            b.setSignature(ByteString.copyFrom(Base64.decode(data.getSourceData().getCurrentSignature(), Base64.NO_WRAP)));
        }
        // A poll message carries its options count and modes; the server gives it its id.
        if (msg.pollInfo != null) b.setPollInfo(msg.pollInfo);
        if (msg.getRelated_message_id() > 0 && (type == Message.Type.EDIT || type == Message.Type.REVOKE)) {
            b.setEditMessageId((int) msg.getRelated_message_id());
            b.setReferencedMessage(Message.ReferenceId.newBuilder().setDialogId(msg.getDialogId()).setMessageId((int) msg.getRelated_message_id()));
        }
        // A call's meeting message carries the meeting that CallManager2 asks the server to create.
        if (msg.createMeeting != null) b.setMeeting(msg.createMeeting);
        return b.build();
    }

    private SendMessageReq toSendReq(DefaultImplMessage msg) {
        SendMessageReq.Builder req = SendMessageReq.newBuilder().setMessage(toSendMessage(msg)).setMentionAll(msg.getExtendDataBean().mentionAll);
        // A lottery or red envelope goes with its message; the server keeps it under an id.
        if (msg.lottery != null) req.setLottery(LotteryHelper.toProto(msg.lottery));
        // getAitList is null when the text mentions nobody.
        if (msg.getAitList() != null) {
            for (Long uid : msg.getAitList()) {
                req.addMentions(uid.intValue());
            }
        }
        return req.build();
    }

    /** The answer to a batch send: sent (then afterSent, if any), or failed with the server's code. */
    SendMsgCallback sendCallback(MsgManager.SendMsgData data, boolean notify, Runnable afterSent) {
        MsgManager manager = MsgManager.getInstance(userId);
        return new SendMsgCallback() {
            @Override
            public void onSuccess(Object resp) {
                manager.onSendSucceeded(data, new ArrayList<>());
                if (afterSent != null) afterSent.run();
            }

            @Override
            public void onSpecial(int code, byte[] extra) {
                manager.handleSendError(data, notify, true, code, null, null);
            }

            @Override
            public void onError(int code, Packet packet) {
                manager.handleSendError(data, notify, true, code, null, null);
            }

            @Override
            public void onException(Throwable e, boolean showToast) {
                manager.handleSendError(data, notify, true, -1, e == null ? null : e.getMessage(), e);
            }
        };
    }

    /**
     * Last step of a send: the encrypted messages go to the server; the answer marks them sent or
     * failed.
     */
    public void sendMessages(MsgManager.SendMsgData data, boolean notify) {
        List<DefaultImplMessage> msgs = data.msgs;
        MsgManager manager = MsgManager.getInstance(userId);
        if (data.getFirstMsg().isScheduleData()) {
            // A scheduled send goes to the server's schedule list, which sends it when it is due.
            SendMessageMultiReq.Builder scheduled = SendMessageMultiReq.newBuilder();
            for (DefaultImplMessage msg : msgs) {
                scheduled.addRequests(toSendReq(msg));
            }
            // The scheduled list reads the schedule store, which the message cache leaves alone: its rows are kept
            // as sent there (updateReplyContent stores a scheduled message as it is).
            ScheduleMsgManager.getInstance(userId).sendMultiSchedule(msgs, scheduled.build(), sendCallback(data, notify, () -> {
                for (DefaultImplMessage msg : msgs) ScheduleMsgManager.getInstance(userId).updateReplyContent(msg);
            }));
            return;
        }
        if (msgs.size() == 1) {
            // A call's meeting message creates the meeting (CREATE_MEETING); the call learns the result.
            Meeting meeting = msgs.get(0).createMeeting;
            short command = (short) (meeting != null ? Command.CREATE_MEETING_VALUE : Command.SEND_MESSAGE_VALUE);
            ReqManager.getInstance(userId).send(new Packet(command, toSendReq(msgs.get(0))), new TcpReqObserver<SendMessageResp>(false) {
                @Override
                public SendMessageResp parseFromPB(Packet pb) throws InvalidProtocolBufferException {
                    return SendMessageResp.parseFrom(pb.getContent());
                }

                @Override
                public void onSuccess(SendMessageResp resp) {
                    List<Pair<Long, Long>> ids = new ArrayList<>();
                    ids.add(new Pair<>((long) resp.getMessageId(), resp.getTimestamp()));
                    // The server gives a message without a timer the chat's self-destruct time.
                    if (resp.getTtl() > 0) msgs.get(0).setTtl(resp.getTtl());
                    // A sent lottery learns its id from the server; its row keeps it with the message id.
                    boolean lottery = msgs.get(0).lottery != null;
                    if (lottery) msgs.get(0).setLotteryId(resp.getMessage().getLotteryId());
                    // A comment under a message: the discussion as the server numbered it is kept before the chat hears of the comment.
                    if (resp.hasDiscussion()) {
                        msgs.get(0).setDiscussionSeq(resp.getDiscussionSeq());
                        DiscussionManager.getInstance(userId).updateFromServer(resp.getDiscussion().getDialogId(), resp.getDiscussion().getTopMessageId(),
                                resp.getDiscussionSeq(), resp.getMessageId(), resp.getTimestamp(), true);
                    }
                    manager.onSendSucceeded(data, ids);
                    if (lottery) LotteryManager.getInstance(userId).updateFromMessage(msgs.get(0));
                    // The meeting as the server made it: its id, its message and its attendees.
                    Meeting created = resp.getMessage().getMeeting();
                    if (meeting != null) MsgCenter.getInstance(userId, false).notifyAVCallEventWithMeeting(msgs.get(0), created.getMeetingId(), created.getDialogId(), created);
                }

                @Override
                public void onError(int code, Packet packet) {
                    if (repairKey(data, code, packet)) return;
                    manager.handleSendError(data, notify, true, code, null, null);
                    if (meeting != null) MsgCenter.getInstance(userId, false).notifyAVCallEvent(msgs.get(0), code);
                }

                @Override
                public void onException(Throwable e, boolean showToast) {
                    manager.handleSendError(data, notify, true, -1, e.getMessage(), e);
                    if (meeting != null) MsgCenter.getInstance(userId, false).notifyAVCallEvent(msgs.get(0), -1);
                }
            });
            return;
        }
        SendMessageMultiReq.Builder multi = SendMessageMultiReq.newBuilder();
        for (DefaultImplMessage msg : msgs) {
            multi.addRequests(toSendReq(msg));
        }
        ReqManager.getInstance(userId).send(new Packet((short) Command.SEND_MESSAGE_MULTI_VALUE, multi.build()), new TcpReqObserver<SendMessageMultiResp>(false) {
            @Override
            public SendMessageMultiResp parseFromPB(Packet pb) throws InvalidProtocolBufferException {
                return SendMessageMultiResp.parseFrom(pb.getContent());
            }

            @Override
            public void onSuccess(SendMessageMultiResp resp) {
                List<Pair<Long, Long>> ids = new ArrayList<>();
                for (SendMessageResp one : resp.getResponsesList()) {
                    ids.add(new Pair<>((long) one.getMessageId(), one.getTimestamp()));
                }
                manager.onSendSucceeded(data, ids);
            }

            @Override
            public void onError(int code, Packet packet) {
                if (repairKey(data, code, packet)) return;
                manager.handleSendError(data, notify, true, code, null, null);
            }

            @Override
            public void onException(Throwable e, boolean showToast) {
                manager.handleSendError(data, notify, true, -1, e.getMessage(), e);
            }
        });
    }

    /**
     * A send refused for the chat's key (a member joined or left since it was made) goes to the signal layer, which
     * renews or shares the key and has the batch sent again.
     */
    private boolean repairKey(MsgManager.SendMsgData data, int code, Packet packet) {
        if (!SignalManager.getInstance(userId).isKeyMessageType(code)) return false;
        Map<String, Object> extras = new java.util.HashMap<>();
        extras.put(SignalEventHandle.keySendMsgData, data);
        extras.put(SignalEventHandle.keyRelatedId, 0L);
        DefaultImplMessage first = data.getFirstMsg();
        com.im.chat.message.imMsgCenter.EventManage.AppEventPoster.postNamedEvent(userId, com.im.chat.signal.SignalEvents.msgErrorAction,
                new com.im.chat.signal.SignalEvents.MessageContext(first.getDialogId(), first.getSessionId(), first.getSessionTypeEnum(), packet, extras));
        return true;
    }

    /**
     * The signal layer repaired what made a send fail (missing keys): it is encrypted and sent
     * again.
     */
    public void handleSendData(MsgManager.SendMsgData data) {
        MsgManager.getInstance(userId).sendOrQueue(data);
    }

    // ------------------------------------------------------------------ typing, files, export

    /**
     * A request whose type the schema does not name yet: its fields by number.
     */
    static Packet fieldsRequest(int cmd, UnknownFieldSet fields) {
        byte[] body = fields.toByteArray();
        return new Packet((byte) 1, (short) cmd, 0, body.length, body);
    }

    static void setByName(com.google.protobuf.Message.Builder builder, String name, Object value) {
        Descriptors.FieldDescriptor field = builder.getDescriptorForType().findFieldByName(name);
        if (field == null) {
            LogUtils.warn(TAG, builder.getDescriptorForType().getName() + " has no field " + name);
            return;
        }
        if (field.isRepeated()) {
            for (Object item : (Collection<?>) value) builder.addRepeatedField(field, item);
        } else {
            builder.setField(field, value);
        }
    }

    /**
     * SET_TYPING: dialog_id (1) and the TypingAction (2), whose numbers follow MsgActionEnum.
     */
    public void sendTypingAction(String dialogId, MsgActionEnum action) {
        UnknownFieldSet fields = UnknownFieldSet.newBuilder()
                .addField(1, UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(dialogId)).build())
                .addField(2, UnknownFieldSet.Field.newBuilder().addVarint(action.ordinal()).build())
                .build();
        ReqManager.getInstance(userId).send(fieldsRequest(Command.SET_TYPING_VALUE, fields), null);
    }

    /**
     * Copies files on the server (a voice message reused as a ringtone); waits for the answer.
     */
    public NormalResp duplicateFile(String fileId) {
        DuplicateFileReq.Builder req = DuplicateFileReq.newBuilder();
        List<String> ids = new ArrayList<>();
        ids.add(fileId);
        setByName(req, "file_ids", ids);
        ReqManager.ReqResult result = ReqManager.getInstance(userId).sendSync(new Packet((short) Command.DUPLICATE_FILE_VALUE, req.build()));
        NormalResp resp = new NormalResp();
        resp.msgProtocol = result.packet;
        resp.throwable = result.error;
        return resp;
    }

    /**
     * EXPORT_MESSAGES: the server packs the given message ranges (1) for download; keep mode (2) and
     * keep option (3). The schema names none of these fields, so they go as numbered fields.
     */
    public void submitExport(List<ExportMessagesReq.MessageRange> ranges, long keepMode, long keepOption, boolean retryOnError, ExportMessagesCallback callback) {
        UnknownFieldSet.Field.Builder rangeField = UnknownFieldSet.Field.newBuilder();
        for (ExportMessagesReq.MessageRange range : ranges) rangeField.addLengthDelimited(range.toByteString());
        UnknownFieldSet fields = UnknownFieldSet.newBuilder().addField(1, rangeField.build())
                .addField(2, UnknownFieldSet.Field.newBuilder().addVarint(keepMode).build())
                .addField(3, UnknownFieldSet.Field.newBuilder().addVarint(keepOption).build())
                .build();
        ReqManager.getInstance(userId).send(fieldsRequest(Command.EXPORT_MESSAGES_VALUE, fields), callback);
    }

    /**
     * GET_EXPORT_TASK_STATE: task_id (1).
     */
    public void queryExportState(String taskId, TcpReqObserver<GetExportTaskStateResp> callback) {
        UnknownFieldSet fields = UnknownFieldSet.newBuilder()
                .addField(1, UnknownFieldSet.Field.newBuilder().addLengthDelimited(ByteString.copyFromUtf8(taskId)).build())
                .build();
        ReqManager.getInstance(userId).send(fieldsRequest(Command.GET_EXPORT_TASK_STATE_VALUE, fields), callback);
    }

    // ------------------------------------------------------------------ nested types

    /**
     * Where a server message is turned into a local one: the dialog's peer id (readTime) and
     * session type, the list that collects the messages, schedule data and the decrypt future.
     */
    public static class MsgContext {
        public String readTime;
        public SessionTypeEnum sessionType;
        public List<DefaultImplMessage> entries;
        public boolean scheduled;
        public long scheduleState = -1;
        public long scheduleTime = -1;
        public String scheduleClientId;
        public DecryptFuture decryptFuture;
    }

    /**
     * The raw answer of a blocking request.
     */
    public static class NormalResp {
        public Packet msgProtocol;
        public Throwable throwable;
    }

    public interface SendMsgCallback {
        void onSuccess(Object resp);

        void onSpecial(int code, byte[] extra);

        void onError(int code, Packet packet);

        void onException(Throwable e, boolean showToast);
    }

    public abstract static class DeleteFallbackCallback extends TcpReqObserver<Object> {
        public DeleteFallbackCallback() {
            super(false);
        }

        @Override
        public Object parseFromPB(Packet pb) {
            return pb;
        }
    }

    public abstract static class ExportMessagesCallback extends TcpReqObserver<ExportMessagesResp> {
        public ExportMessagesCallback(boolean showLoading) {
            super(showLoading);
        }

        @Override
        public ExportMessagesResp parseFromPB(Packet pb) throws InvalidProtocolBufferException {
            return ExportMessagesResp.parseFrom(pb.getContent());
        }
    }
}
