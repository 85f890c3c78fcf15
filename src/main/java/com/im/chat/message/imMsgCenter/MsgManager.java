/*
 * Keeps one message engine per account id, created lazily in a static map and removed again by
 * release. Server messages go through IncomingMsgProcessor, share one DecryptFuture per batch, are
 * saved through ImMessageCache and announced through ChatMsgLoader and MsgCenter. An outgoing
 * batch passes through prepareAndSend, then file uploads where an attachment has no server id,
 * then sendOrQueue, which hands it to SignalManager for encryption or parks it in waitNetQueue
 * until flushSendMsgQueue. Results return through onSendSucceeded or handleSendError, and both end
 * in onSendFinished. The uuid-keyed maps of sending, failed and upload-waiting messages are shared
 * by all of these steps. Lookups read the local store first and fall back to synchronous server
 * requests made with sendSync.
 */
package com.im.chat.message.imMsgCenter;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.constant.MessageKeyRegistry;
import com.im.chat.message.constant.MsgDirectionEnum;
import com.im.chat.message.constant.MsgSignalStateEnum;
import com.im.chat.message.constant.MsgStatusEnum;
import com.im.chat.message.constant.MsgTypeEnum;
import com.im.chat.message.constant.MsgTypeKeys;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.message.imMsgCenter.EventManage.SignalEventHandle;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.schedule.ScheduleMsgManager;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.signal.SignalEvents;
import com.im.chat.signal.SignalManager;
import com.im.common.media.file.fileupdownload.FileEventContent;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;
import com.util.GsonHelper;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import im.Message;
import im.MessageId;
import im.chat.GetMultiMessagesResp;
import im.chat.ListMessagesByCountReq;
import im.chat.ListMessagesByCountResp;
import im.chat.ReadMessageContentReq;
import im.chat.SearchMessageMultiReq;
import im.chat.SearchMessageReq;
import im.content.Content;
import im.notif.DeviceMessageCreatedNotif;
import im.notif.MessageAckNotif;
import im.notif.MessageCheckedNotif;
import im.notif.MessageReadNotif;
import im.notif.TypingUpdatedNotif;

/**
 * The message engine of one account: it turns server messages into local ones (decrypt, store,
 * notify), sends the outgoing ones (store, encrypt, send, acknowledge or fail), keeps the queues of
 * messages waiting for the network and answers the chat window's lookups. One instance per user id.
 */
public class MsgManager {
    public static final String TAG = "MsgManager";
    /**
     * Content format versions up to this one can be shown; newer ones get an "update the app" text.
     */
    public static final int MAX_FORMAT_VERSION = 7;
    /**
     * One engine per account id. Reads go straight to the concurrent map, and only the creation of
     * a missing engine takes the map's monitor (see getInstance).
     */
    private static final Map<Long, MsgManager> INSTANCES = new ConcurrentHashMap<>();

    /**
     * The account this engine serves. Every ImMessageCache, ChatMsgLoader, MsgCenter,
     * SignalManager and ReqManager call in this class is routed by it.
     */
    final long userId;
    /**
     * The thread names and the task tag carry the account id, so work queued for two accounts
     * never shares a name. moveSyncMsgThreadTag is the tag given to the task in
     * runMoveSyncMsgAsync.
     */
    public final String insertMsgThreadName;
    public final String insertReplyMsgThreadName;
    public final String confirmFrequentlyThreadName;
    public final String moveSyncMsgThreadTag;
    /**
     * Send futures of messages whose attachments are still uploading, by uuid.
     */
    public final Map<String, WaitSendMsgFuture> waitSendFutures = new ConcurrentHashMap<>();
    /**
     * Batches that must reach the server in order, by SendMsgData.orderedId.
     */
    public final Map<Long, List<SendMsgData>> orderedBatches = new ConcurrentHashMap<>();
    /**
     * Sends that wait for the link to come back, by dialog id.
     */
    private final Map<String, List<SendMsgData>> waitNetQueue = new LinkedHashMap<>();
    /**
     * Messages between prepareAndSend and their send result, keyed by uuid. containsPendingMsg
     * reads this map with waitSendFutures, so a message already on its way is not prepared twice.
     */
    private final Map<String, DefaultImplMessage> sendingMsgs = new ConcurrentHashMap<>();
    /**
     * Messages whose last send failed, keyed by uuid. handleSendError fills it, resendMsgData and
     * onSendSucceeded remove entries, and findResendPair reads it.
     */
    private final Map<String, DefaultImplMessage> sendFailMsgs = new ConcurrentHashMap<>();
    /**
     * DecryptFutures per dialog id. saveDecryptFuture keeps each set in step with ChatMsgLoader's
     * own copy.
     */
    private final Map<String, Set<DecryptFuture>> decryptFutures = new ConcurrentHashMap<>();
    /**
     * Highest message id seen per dialog. notifyMsgAdded only ever raises it, while saveLastMsgId
     * overwrites it with any value.
     */
    private final Map<String, Long> lastMsgIds = new ConcurrentHashMap<>();
    /**
     * Insert times keyed as "dialogId_msgId", written by recordInsertMsgTime and emptied by
     * flushCache and clearCache.
     */
    private final Map<String, Long> insertTimes = new ConcurrentHashMap<>();
    /**
     * Keys of the form "dialogId_msgId" or "dialogId_msgId_subId". finishSyncMsg and
     * notifyMsgIdAdded remove them, and flushThreadsCache and clearCache empty the set.
     */
    private final Set<String> syncingMsgs = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Messages waiting for a retried decrypt. flushMoveSyncMsgs2 copies and empties the list under
     * its own lock, then retries the copy.
     */
    private final List<DefaultImplMessage> pendingRetryDecrypt = Collections.synchronizedList(new ArrayList<>());
    /**
     * Message ids kept as strings, whatever type the caller's list held; flushMessageIds empties
     * the list.
     */
    private final List<String> cachedMessageIds = Collections.synchronizedList(new ArrayList<>());
    /**
     * Pairs of dialog id and message id whose read request is still owed; flushPendingSignals
     * drains them.
     */
    private final List<Pair<String, Long>> pendingReadRequests = Collections.synchronizedList(new ArrayList<>());

    /**
     * The constructor is package-private, so code outside the package obtains an engine only
     * through getInstance, which creates at most one per account id.
     */
    MsgManager(long userId) {
        this.userId = userId;
        insertMsgThreadName = "INSERT_MSG_THREAD" + userId;
        insertReplyMsgThreadName = "INSERT_REPLY_MSG_THREAD" + userId;
        confirmFrequentlyThreadName = "CONFIRM_FREQUENTLY_THREAD" + userId;
        moveSyncMsgThreadTag = "MOVE_SYNC_MSG_THREAD" + userId;
    }

    /**
     * Double-checked creation: the common path is one lock-free map read, and the monitor is taken
     * only when no engine exists yet.
     */
    public static MsgManager getInstance(long userId) {
        MsgManager instance = INSTANCES.get(userId);
        if (instance == null) {
            synchronized (INSTANCES) {
                // The second read inside the lock covers two threads that both saw null. Only the
                // first of them creates and stores the engine, and the second returns it.
                instance = INSTANCES.get(userId);
                if (instance == null) {
                    instance = new MsgManager(userId);
                    INSTANCES.put(userId, instance);
                }
            }
        }
        return instance;
    }

    /**
     * After removal, the next getInstance for this id builds a fresh engine with empty queues.
     * Code still holding the old instance keeps using that old one.
     */
    public static void removeInstance(long userId) {
        INSTANCES.remove(userId);
    }

    public long getUserId() {
        return userId;
    }

    // ------------------------------------------------------------------ static helpers

    public static boolean isFormatVersionSupported(DefaultImplMessage message) {
        // A null message counts as supported. With MAX_FORMAT_VERSION 7, a message of format 7
        // passes and one of format 8 does not.
        return message == null || message.getContentFormatVer() <= MAX_FORMAT_VERSION;
    }

    /**
     * Scheduled messages carry ids above the int range; the self dialog uses such ids for its own
     * messages. These messages belong to the secondary MsgCenter.
     */
    public static boolean isOversizedMsgId(String dialogId, long msgId) {
        // The limit is Integer.MAX_VALUE (2147483647). Id 2147483648 in "C-9-1" is oversized, the
        // same id in "C-5-" plus the current user id is not, and id 100 never is.
        return msgId > Integer.MAX_VALUE && !TextUtils.equals("C-5-" + CurrentUser.getUserId(), dialogId);
    }

    /**
     * The same test as isOversizedMsgId. Its result is what this class passes to
     * MsgCenter.getInstance to choose the message center.
     */
    public static boolean getCenterType(String dialogId, long msgId) {
        return isOversizedMsgId(dialogId, msgId);
    }

    /**
     * Again the same test as isOversizedMsgId, under the scheduled-message name.
     */
    public static boolean isScheduleMsg(String dialogId, long msgId) {
        return isOversizedMsgId(dialogId, msgId);
    }

    /**
     * Only text starting with "{" is parsed as JSON. Anything else, including null or empty text,
     * returns the message's current parsed data, or null when no message is given. JSON that Gson
     * rejects is logged and yields null.
     */
    public static ImContentData parseContentData(DefaultImplMessage message, String content) {
        if (TextUtils.isEmpty(content) || !content.startsWith("{")) {
            return message == null ? null : message.getImContentData();
        }
        try {
            return GsonHelper.getInstance().fromJson(content, ImContentData.class);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Builds a message from the decrypted content of an origin (quoted or referenced) message.
     */
    public static DefaultImplMessage parseOriginMsg(DefaultImplMessage base, String content) {
        // Passing null as the message means non-JSON content gives null here, so no origin message
        // is built from it.
        ImContentData data = parseContentData(null, content);
        if (data == null) {
            return null;
        }
        // Cloning leaves the base message untouched. Without a base, the new message belongs to
        // the current user.
        DefaultImplMessage msg = base != null ? base.clone() : new DefaultImplMessage(CurrentUser.getUserId());
        applyContentData(msg, data, content);
        return msg;
    }

    public static String getRandomMsgContent(String dialogId, long msgId) {
        // A name-based UUID from "dialogId_msgId", built with the platform's default charset. The
        // same dialog and id always give the same string; "d1" with 5 hashes the bytes of "d1_5".
        return UUID.nameUUIDFromBytes((dialogId + "_" + msgId).getBytes()).toString();
    }

    /**
     * Clears both the decrypted and the server copy of the quoted origin and its id, and sets its
     * state back to normal, so the message shows no quote.
     */
    public static void clearReplyContent(DefaultImplMessage msg) {
        msg.setReplyOrignContent(null);
        msg.setReplyOriginServerContent(null);
        msg.setReplyOrignMsgId(0);
        msg.setReplyOrignmsgSignalStateEnum(MsgSignalStateEnum.normal.getValue());
    }

    public static void resetReplyOrigin(DefaultImplMessage msg) {
        // Only a decrypt still running is turned into a failure. Normal and already-failed states
        // are left as they are.
        if (msg.getReplyOrignmsgSignalStateEnum() == MsgSignalStateEnum.decrypting.getValue()) {
            msg.setReplyOrignmsgSignalStateEnum(MsgSignalStateEnum.decryptFail.getValue());
        }
    }

    /**
     * Settings that lived in the shared preferences of the first account move to the per-account
     * file once.
     */
    public static void migrateUserData(long userId) {
        // The move itself is done by SpUtil.checkMigrationData for this account id.
        SpUtil.checkMigrationData(userId);
    }

    /**
     * Null maps to undef, and any key not listed maps to text. FILE and MUSIC both map to file, so
     * a music part is shown as a file.
     */
    static MsgTypeEnum typeOfKey(String key) {
        if (key == null) return MsgTypeEnum.undef;
        switch (key) {
            case MsgTypeKeys.TEXT: return MsgTypeEnum.text;
            case MsgTypeKeys.IMAGE: return MsgTypeEnum.image;
            case MsgTypeKeys.AUDIO: return MsgTypeEnum.audio;
            case MsgTypeKeys.VIDEO: return MsgTypeEnum.video;
            case MsgTypeKeys.FILE:
            case MsgTypeKeys.MUSIC: return MsgTypeEnum.file;
            case MsgTypeKeys.LOCATION: return MsgTypeEnum.location;
            case MsgTypeKeys.CARD: return MsgTypeEnum.businessCard;
            case MsgTypeKeys.STICKER: return MsgTypeEnum.sticker;
            case MsgTypeKeys.AUDIO_CALL: return MsgTypeEnum.audioCall;
            case MsgTypeKeys.VIDEO_CALL: return MsgTypeEnum.videoCall;
            case MsgTypeKeys.MEETING: return MsgTypeEnum.meeting;
            case MsgTypeKeys.POLL: return MsgTypeEnum.poll;
            case MsgTypeKeys.LOTTERY: return MsgTypeEnum.lottery;
            case MsgTypeKeys.COMBINED: return MsgTypeEnum.combined;
            default: return MsgTypeEnum.text;
        }
    }

    /**
     * Writes decrypted content into a message: the JSON, the parsed object and the message type of
     * its first part. System messages keep their type.
     */
    static void applyContentData(DefaultImplMessage msg, ImContentData data, String json) {
        msg.setContent(json);
        msg.setImContentData(data);
        // A message whose server type is "System" becomes a system message whatever its parts
        // hold, and no attachment is built for it.
        if ("System".equals(msg.getServerType())) {
            msg.setMsgType(MsgTypeEnum.system.getValue());
        } else if (data.getData() != null && data.getData().getContent() != null && data.getData().getContent().size() > 0) {
            // Only the first part decides the type: a content whose parts are an image and then a
            // text makes an image message.
            msg.setMsgType(typeOfKey(data.getData().getContent().get(0).getType()).getValue());
            ImContentData.DataBean.MessagesBean bean = data.getData().getContent().get(0);
            // a received file, voice, photo, video or sticker has no local copy yet: its attachment points at the server's file
            if (msg.getMsgType() == MsgTypeEnum.audio.getValue() && msg.getAttachment() == null) {
                // Each builder call fills the message from the part's server fields. Local paths
                // are passed as null, since nothing is downloaded yet.
                MessageBuilder.getInstance(msg.userId).buildAudioMessage(msg, null, bean.getFileId(), bean.getAesKey(), bean.getFileMd5(), bean.getFileName(), null,
                        bean.getDuration(), bean.getSize(), bean.getWaveform());
            } else if (msg.getMsgType() == MsgTypeEnum.file.getValue() && msg.getAttachment() == null) {
                MessageBuilder.getInstance(msg.userId).buildLocalFileMessage(msg, null, bean.getFileId(), bean.getSize(), bean.getAesKey(),
                        bean.getFileMd5(), bean.getFileName(), null, bean.getThumbnailId(), bean.getThumbnailAesKey(), bean.getThumbnailMd5(),
                        bean.getThumbSize(), bean.getTitle(), bean.getAuthors(), bean.getDuration());
            } else if (msg.getMsgType() == MsgTypeEnum.location.getValue() && msg.getAttachment() == null) {
                MessageBuilder.getInstance(msg.userId).buildLocationMessage(msg, bean.getLongitude(), bean.getLatitude(), bean.getPlace(), bean.getAddress());
            } else if (msg.getMsgType() == MsgTypeEnum.image.getValue() && msg.getAttachment() == null) {
                MessageBuilder.getInstance(msg.userId).buildImageMessageDetailed(msg, false, null, bean.getFileId(), bean.getAesKey(), bean.getFileMd5(), null,
                        bean.getThumbnailId(), bean.getThumbnailAesKey(), bean.getThumbnailMd5(), bean.getThumbSize(), null, bean.getW(), bean.getH(),
                        bean.getFileName(), null, bean.getSize(), bean.isSpoilerMedia());
            } else if (msg.getMsgType() == MsgTypeEnum.video.getValue() && msg.getAttachment() == null) {
                MessageBuilder.getInstance(msg.userId).buildVideoMessageDetailed(msg, null, null, bean.getDuration(), bean.getW(), bean.getH(), bean.getFileName(), null,
                        bean.getFileId(), bean.getAesKey(), bean.getFileMd5(), bean.getSize(), bean.getThumbnailId(), bean.getThumbnailAesKey(),
                        bean.getThumbnailMd5(), bean.getThumbSize(), 0, bean.isSpoilerMedia());
            } else if (msg.getMsgType() == MsgTypeEnum.sticker.getValue() && msg.getAttachment() == null) {
                com.im.chat.emot.sticker.StickerInfo sticker = new com.im.chat.emot.sticker.StickerInfo(bean.getPid(), bean.getFileId(), bean.getThumbnailId(), bean.getAesKey(), bean.getW(), bean.getH());
                sticker.setShortCut(bean.getShortcut());
                sticker.setHint(bean.getHint());
                // An animated version is attached only when the part carries an animation file id.
                // Otherwise the sticker keeps only its still image.
                if (!TextUtils.isEmpty(bean.getAnimFileId())) {
                    sticker.setAnimatedSticker(new com.zenlenix.database.AnimatedSticker(bean.getAnimFileId(), bean.getAnimFileType(), bean.getAnimAesKey(),
                            bean.getAnimWidth(), bean.getAnimHeight(), bean.getAnimSize(), bean.getAnimCheckSum()));
                }
                MessageBuilder.getInstance(msg.userId).buildStickerMessage(msg, null, sticker, bean.getFileName());
            }
        }
        // Every path ends in the normal state, including a system message and a message with no
        // parts.
        msg.setMsgSignalStateEnum(MsgSignalStateEnum.normal.getValue());
    }

    // ------------------------------------------------------------------ incoming

    /**
     * New messages pushed by the server: each becomes a local message that waits for its decrypt,
     * is stored and shown. Extra messages (the edited or quoted originals) are stored as well.
     */
    public void handleIncomingMsgs(boolean isTcpPush, List<Message> messages, List<Message> extraMessages, boolean silent, long silentUntil) {
        // Extra messages alone are never processed: an empty main list returns before the extras
        // are merged in.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Extras are appended after the main messages, so each dialog's list keeps the main ones
        // first.
        List<Message> all = new ArrayList<>(messages);
        if (extraMessages != null) {
            all.addAll(extraMessages);
        }
        Map<String, List<DefaultImplMessage>> byDialog = new LinkedHashMap<>();
        // One future is shared by every message of the batch. The background task below waits on
        // it before the second save.
        DecryptFuture decrypted = new DecryptFuture(userId, null, null, GetMsgFromServerType.common);
        for (Message m : all) {
            IncomingMsgProcessor.MsgContext context = new IncomingMsgProcessor.MsgContext();
            context.decryptFuture = decrypted;
            // When the conversation is not known locally, the context keeps its defaults for read
            // time and session type.
            Conversation conversation = ConversationRouter.getInstance(userId).getConversation(m.getDialogId(), false);
            if (conversation != null) {
                context.readTime = String.valueOf(conversation.getReadTime());
                context.sessionType = conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
            }
            DefaultImplMessage msg = IncomingMsgProcessor.getInstance(userId).processServerMessage(GetMsgFromServerType.common, m, context, isTcpPush);
            // A message the processor rejects is dropped here: it gets no flags, no unread count
            // and no entry in the dialog lists.
            if (msg == null) {
                continue;
            }
            msg.setComeFromPush(isTcpPush);
            // Only the messages from the main list count as the dialog's new messages, and only
            // they may add unread counts and discussion updates below.
            msg.isHandleDialogLastMsg = messages.contains(m);
            // A new comment under a message: its discussion counts it as the server numbered it.
            if (msg.isHandleDialogLastMsg && m.getDiscussionId() > 0) {
                com.im.chat.discussion.DiscussionManager.getInstance(userId).updateFromServer(m.getDialogId(), m.getDiscussionId(),
                        m.getDiscussionSeq(), m.getMessageId(), m.getTimestamp(), msg.getDirectEnum() == MsgDirectionEnum.Out);
            }
            if (silent) {
                msg.setMute(true);
            }
            // A silentUntil of 0 or less means no delayed notice is queued.
            if (silentUntil > 0) {
                // its notice waits until this server time (DelayNoticeManager)
                com.im.common.notice.NoticeManager3.getInstance(userId).addMessage(msg, silentUntil);
            }
            List<DefaultImplMessage> list = byDialog.get(msg.getDialogId());
            if (list == null) {
                list = new ArrayList<>();
                byDialog.put(msg.getDialogId(), list);
            }
            list.add(msg);
        }
        // isHandleDialogLastMsg keeps a message's own save after its decrypt out (ImMessageCache.saveMsgInternal),
        // so the rows stored below, maybe still undecrypted, are stored again once all are decrypted.
        decrypted.finishCountDecrptNum();
        // Waits up to 20 s for every decrypt of the batch, then saves each dialog's list again
        // with its decrypted content. An interrupt skips this second save.
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                try {
                    decrypted.get(20, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
                for (List<DefaultImplMessage> list : byDialog.values()) ImMessageCache.getInstance(userId).saveMsgs(list, false, false);
            }
        }.setNeedCheckUser(true).start();
        // The first save happens at once, so the chat can show the rows before decryption
        // finishes. The dialog order is that of first arrival, kept by the LinkedHashMap.
        for (Map.Entry<String, List<DefaultImplMessage>> entry : byDialog.entrySet()) {
            List<DefaultImplMessage> list = entry.getValue();
            ImMessageCache.getInstance(userId).saveMsgs(list, false, true);
            for (DefaultImplMessage msg : list) {
                // Unread counts grow only for incoming, visible main messages. The user's own
                // messages from other devices and the extras add nothing.
                if (msg.isHandleDialogLastMsg && msg.getDirectEnum() == MsgDirectionEnum.In && !msg.isNotVisible(false)) {
                    com.im.chat.recent.unread.UnreadManager.getInstance(userId).addUnread(msg.getDialogId(), msg.getMsgServerId());
                }
            }
            // Each dialog list holds at least one message, since a list is created only when a
            // message is added to it. Its last entry is reported as the newest.
            DefaultImplMessage last = list.get(list.size() - 1);
            ChatMsgLoader.getInstance(userId).notifyMsgChanged(entry.getKey(), true, last, null, list);
        }
    }

    /**
     * Decrypts one piece of stored ciphertext. The result comes back as a "signal_decrypt_result"
     * event that SignalEventHandle applies according to type; the future, when given, waits for it.
     */
    public void decryptMessage(boolean redecrypt, SignalEventHandle.DecriptTypeEnum type, DefaultImplMessage msg, long relatedId,
                               String content, String fromUserId, String signature, int keyVer, int keyIter,
                               long senderDeviceId, long iver, boolean isSync, boolean lowPriority, DecryptFuture future) {
        // Nothing is queued, and no state changes, for a null message or empty ciphertext.
        if (msg == null || TextUtils.isEmpty(content)) {
            return;
        }
        // The reply-origin type marks only the quote as decrypting, while the normal and edit
        // types mark the body. Any other type leaves both states alone.
        if (type == SignalEventHandle.DecriptTypeEnum.replyOriginContentDecript) {
            msg.setReplyOrignmsgSignalStateEnum(MsgSignalStateEnum.decrypting.getValue());
        } else if (type == SignalEventHandle.DecriptTypeEnum.normlDecript || type == SignalEventHandle.DecriptTypeEnum.editContentDecript) {
            msg.setMsgSignalStateEnum(MsgSignalStateEnum.decrypting.getValue());
        }
        // The future is attached to the message before queueing, so the result event can find it
        // however quickly it comes back.
        if (future != null) {
            msg.addDecryptFuture(future, type);
        }
        // SignalEventHandle reads these keys from the result event to know what to apply and to
        // which message.
        Map<String, Object> extras = new HashMap<>();
        extras.put(SignalEventHandle.keyDecryptType, type);
        extras.put(SignalEventHandle.keyRecvMsgData, msg);
        extras.put(SignalEventHandle.keyRelatedId, relatedId);
        extras.put(SignalEventHandle.keySyncMsg, isSync);
        extras.put(SignalEventHandle.keyRedecrypt, redecrypt);
        extras.put(SignalEventHandle.keyServertype, msg.getServerType());
        // A sender id that is empty or not a number becomes 0, and the second case is logged:
        // "abc" gives 0, "42" gives 42.
        long sender = 0;
        try {
            sender = TextUtils.isEmpty(fromUserId) ? 0 : Long.parseLong(fromUserId);
        } catch (NumberFormatException e) {
            LogUtils.logException(e);
        }
        // The last argument is true unless the message is flagged as a decrypt failure that cannot
        // be recovered.
        SignalEvents.SignalMessageHolder holder = new SignalEvents.SignalMessageHolder(msg.getDialogId(), keyVer, keyIter, sender,
                senderDeviceId, iver, msg.getTime(), msg.getMsgServerId(), msg.getContentFormatVer(), content, signature, null,
                extras, !msg.getExtendDataBean().unableRecoveredDecryptFail);
        holder.isSync = isSync;
        holder.lowPriority = lowPriority;
        SignalManager.getInstance(userId).enqueueDecrypt(holder);
    }

    /**
     * Same parameters and behaviour as decryptMessage, which it calls unchanged.
     */
    public void decryptMsg(boolean redecrypt, SignalEventHandle.DecriptTypeEnum type, DefaultImplMessage msg, long relatedId,
                           String content, String fromUserId, String signature, int keyVer, int keyIter,
                           long senderDeviceId, long iver, boolean isSync, boolean lowPriority, DecryptFuture future) {
        decryptMessage(redecrypt, type, msg, relatedId, content, fromUserId, signature, keyVer, keyIter, senderDeviceId, iver, isSync, lowPriority, future);
    }

    /**
     * Decrypts the messages again whose decrypt failed or never finished: the body and the quoted
     * origin separately.
     */
    public void retryDecryptMessages(List<DefaultImplMessage> messages) {
        // Deleted messages are skipped. Messages whose decrypt finished are skipped unless their
        // quote still needs one.
        if (messages == null) {
            return;
        }
        for (DefaultImplMessage msg : messages) {
            if (msg == null || msg.isDeleted()) {
                continue;
            }
            int state = msg.getMsgSignalStateEnum();
            if (state == MsgSignalStateEnum.decryptFail.getValue() || state == MsgSignalStateEnum.decrypting.getValue()) {
                // An "Edit" message is re-decrypted as an edit with its related message id, and
                // any other as a normal message with relatedId -1.
                SignalEventHandle.DecriptTypeEnum type = "Edit".equals(msg.getServerType())
                        ? SignalEventHandle.DecriptTypeEnum.editContentDecript : SignalEventHandle.DecriptTypeEnum.normlDecript;
                decryptMessage(true, type, msg, "Edit".equals(msg.getServerType()) ? msg.getRelated_message_id() : -1L,
                        msg.getOriginServerContent(), msg.getFromUserId(), msg.getExtendDataBean().signature, msg.getDialogKeyVer(),
                        msg.getDialogKeyIter(), msg.getSenderDeviceId(), msg.getIver(), false, false, null);
            }
            // The quote is checked apart from the body, so one message may queue two decrypts: one
            // for its body and one for its quoted origin.
            int replyState = msg.getReplyOrignmsgSignalStateEnum();
            if (replyState == MsgSignalStateEnum.decryptFail.getValue() || replyState == MsgSignalStateEnum.decrypting.getValue()) {
                decryptMessage(true, SignalEventHandle.DecriptTypeEnum.replyOriginContentDecript, msg, -1L, msg.getReplyOriginServerContent(),
                        String.valueOf(msg.getReplyOrignUserId()), msg.getExtendDataBean().replySignature, msg.getReplyOrignDialogKeyVer(),
                        msg.getReplyOrignDialogKeyIter(), msg.getReplyOrignSenderDeviceId(), msg.getReplyOrignIver(), false, false, null);
            }
        }
    }

    /**
     * Decrypts a server message that is not stored (a call's origin message); the callback gets
     * the decrypted content or null.
     */
    public void decryptOriginPbMsg(Message message, DecryptCallback callback) {
        // A null message or empty content answers the callback at once with two nulls, and nothing
        // is queued.
        if (message == null || message.getContent().isEmpty()) {
            if (callback != null) callback.onDecrypted(null, null);
            return;
        }
        SignalManager.getInstance(userId).enqueueDecrypt(SignalEvents.SignalMessageHolder.create(message, false, result -> {
            // The result is always handed on, but the content only when the decrypt succeeded.
            if (callback != null) callback.onDecrypted(result, result != null && result.isSuccess ? result.content : null);
        }));
    }

    /**
     * Turns a batch of decrypted server messages into local ones. The set holds the ids whose
     * decrypt failed.
     */
    public Pair<List<DefaultImplMessage>, Set<Long>> convert2DefaultMsg(LinkedHashMap<Message, SignalEvents.DecryptResult> decrypted,
                                                                        Map<Message, LinkedHashMap<Message, SignalEvents.DecryptResult>> children) {
        // The output follows the LinkedHashMap's insertion order. Failed ids are collected in
        // order without duplicates.
        List<DefaultImplMessage> list = new ArrayList<>();
        Set<Long> failed = new LinkedHashSet<>();
        for (Map.Entry<Message, SignalEvents.DecryptResult> entry : decrypted.entrySet()) {
            DefaultImplMessage msg = convertOne(entry.getKey(), entry.getValue(), failed);
            if (msg == null) {
                continue;
            }
            // Children are looked up by the parent's server message. A parent with none keeps
            // childDecryptedConvertedPair unset.
            LinkedHashMap<Message, SignalEvents.DecryptResult> childMap = children == null ? null : children.get(entry.getKey());
            if (childMap != null && !childMap.isEmpty()) {
                msg.childDecryptedConvertedPair = convertCombinedChild2DefaultMsg(entry.getKey().getDialogId(), childMap);
            }
            list.add(msg);
        }
        return new Pair<>(list, failed);
    }

    public Pair<List<DefaultImplMessage>, Set<Long>> convertCombinedChild2DefaultMsg(String dialogId, LinkedHashMap<Message, SignalEvents.DecryptResult> decrypted) {
        List<DefaultImplMessage> list = new ArrayList<>();
        Set<Long> failed = new LinkedHashSet<>();
        for (Map.Entry<Message, SignalEvents.DecryptResult> entry : decrypted.entrySet()) {
            DefaultImplMessage msg = convertOne(entry.getKey(), entry.getValue(), failed);
            if (msg != null) {
                // Each child is flagged as an inner message of a combined message, as the chat
                // expects for such rows.
                msg.setCombinedInnerMessage(true);
                list.add(msg);
            }
        }
        return new Pair<>(list, failed);
    }

    /**
     * Builds the local message from the server fields with an empty context. There are three
     * outcomes: decrypted content is applied; valid ciphertext that did not decrypt is marked
     * failed and its id recorded; any other message is returned as it was built.
     */
    private DefaultImplMessage convertOne(Message message, SignalEvents.DecryptResult result, Set<Long> failed) {
        DefaultImplMessage msg = IncomingMsgProcessor.getInstance(userId).buildFromServer(message, new IncomingMsgProcessor.MsgContext());
        if (result != null && result.isSuccess && result.content != null) {
            applyContentData(msg, result.content, GsonHelper.getInstance().toJson(result.content));
        } else if (ImMessageUtils.isContentValid(message)) {
            msg.setMsgSignalStateEnum(MsgSignalStateEnum.decryptFail.getValue());
            failed.add((long) message.getMessageId());
        }
        return msg;
    }

    /**
     * Applies decrypted content to a copy of the message; the stored message is left as it is.
     */
    public DefaultImplMessage parseDecryptedMsg(DefaultImplMessage orig, DefaultImplMessage base, String content) {
        // Returns null when the content is neither JSON nor backed by the message's current data
        // (see parseContentData).
        ImContentData data = parseContentData(orig, content);
        if (data == null) {
            return null;
        }
        applyContentData(orig, data, content);
        return orig;
    }

    /**
     * With data given, it is serialized and applied. Without it, the message's stored content is
     * parsed again, and nothing changes when that yields null.
     */
    public void applyContent(DefaultImplMessage msg, ImContentData data, String dialogId) {
        ImContentData content = data != null ? data : parseContentData(msg, msg.getContent());
        if (content != null) {
            applyContentData(msg, content, data != null ? GsonHelper.getInstance().toJson(data) : msg.getContent());
        }
    }

    /**
     * A decrypted edit replaces the content of the message it edits. Returns that message, or null
     * when it is not stored.
     */
    public DefaultImplMessage applyEditDecryptResult(DefaultImplMessage edit, Boolean syncMsg) {
        // The edit names its target through related_message_id. That target is looked up in memory
        // or the database, never fetched from the server.
        DefaultImplMessage origin = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(edit.getDialogId(), edit.getRelated_message_id());
        if (origin == null) {
            return null;
        }
        // The edited content goes onto the stored origin, which is saved and then announced twice:
        // once to MsgCenter as an edit, once to ChatMsgLoader as a changed row.
        ImMessageCache.getInstance(userId).applyEditedMsg(origin, edit, origin.getDialogId(), origin.getMsgServerId(), origin.isMsgSucc());
        ImMessageCache.getInstance(userId).saveMsg(origin);
        MsgCenter.getInstance(userId, origin.isScheduleData()).notifyEditMsgSuccess(origin.getDialogId(), origin);
        ChatMsgLoader.getInstance(userId).notifyMsgChanged(origin.getDialogId(), false, null, origin, null);
        return origin;
    }

    public void applyReplyDecryptResult(MsgInsertParams params, boolean redecrypt) {
        if (params == null || params.message == null) {
            return;
        }
        // The quote's decrypted content goes into the cache. Only a re-decrypt is announced, since
        // a first decrypt is shown with the message's own save.
        ImMessageCache.getInstance(userId).setReplyNormal(params.message, params.content);
        if (redecrypt) {
            MsgCenter.getInstance(userId, params.message.isScheduleData()).notifyReDecryptSucc(params.message.getDialogId(), params.message);
        }
    }

    /**
     * A decrypted system message that refers to another message (a pin, a revoke) gets that
     * message's text for its line.
     */
    public void handleSystemMsgRelate(DefaultImplMessage systemMsg, String content) {
        // The cache returns the updated message, or null when nothing was changed. Only a non-null
        // result is announced.
        DefaultImplMessage pinned = ImMessageCache.getInstance(userId).setPinInfoAfterDecrypt(systemMsg.getDialogId(), systemMsg.getMsgServerId(), content);
        if (pinned != null) {
            MsgCenter.getInstance(userId, pinned.isScheduleData()).notifySystemPinContentUpdate(pinned.getDialogId(), pinned);
        }
    }

    /**
     * Every system message recorded against this message (through addRelatedSystemId) is told
     * again, so pin lines pick up the new text. Ids no longer stored are skipped.
     */
    public void refreshRelatedSystemMessages(DefaultImplMessage msg) {
        for (Long sysId : ImMessageCache.getInstance(userId).getRelatedSystemIds(msg.getDialogId(), msg.getMsgServerId())) {
            DefaultImplMessage sys = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(msg.getDialogId(), sysId);
            if (sys != null) {
                MsgCenter.getInstance(userId, sys.isScheduleData()).notifySystemPinContentUpdate(sys.getDialogId(), sys);
            }
        }
    }

    /**
     * A forwarded message carries its quoted origin in its own content, so nothing is decrypted.
     */
    public void fillReplyOrigin(DefaultImplMessage msg) {
        // Applies only when the content carries source data and the message already has quote
        // text. The quote is then marked normal and saved without a decrypt.
        ImContentData data = msg.getImContentData();
        if (data != null && data.getSourceData() != null && !TextUtils.isEmpty(msg.getReplyOrignContent())) {
            msg.setReplyOrignmsgSignalStateEnum(MsgSignalStateEnum.normal.getValue());
            ImMessageCache.getInstance(userId).saveMsg(msg);
        }
    }

    /**
     * A stored message whose content was lost is given the content of its edit again.
     */
    public void linkRelatedMessages(DefaultImplMessage msg, DefaultImplMessage edit, boolean notify) {
        // The message takes the edit's id and content and is saved at once. With notify false, the
        // chat is not told until something else reports the change.
        msg.setEditMsgId(edit.getMsgServerId());
        msg.setContent(edit.getContent());
        ImMessageCache.getInstance(userId).saveMsg(msg);
        if (notify) {
            ChatMsgLoader.getInstance(userId).notifyMsgChanged(msg.getDialogId(), false, null, msg, null);
        }
    }

    /**
     * A combined message gets its children decrypted and attached.
     */
    public void handleCombinedMsg(DefaultImplMessage msg, DecryptFuture future, boolean decryptFailed, List<Message> children,
                                  CallbackUtils.Callback2<DefaultImplMessage> callback, Object unused) {
        // Without children there is nothing to decrypt, and the callback is not called at all.
        if (children == null || children.isEmpty()) {
            return;
        }
        // The children are decrypted as a batch. The callback is called once on success and once
        // on error, with the same parent message.
        SignalManager.getInstance(userId).decryptMessages(children, new com.im.chat.signal.Callback2<Pair<List<DefaultImplMessage>, Set<Long>>>() {
            @Override
            public void onSuccess(Pair<List<DefaultImplMessage>, Set<Long>> result) {
                if (result != null) {
                    msg.childDecryptedConvertedPair = result;
                    // A parent whose own decrypt failed keeps its children in memory only, so its
                    // failed state is not saved over.
                    if (!decryptFailed) {
                        ImMessageCache.getInstance(userId).saveMsg(msg);
                    }
                }
                if (callback != null) callback.onCallBack(msg);
            }

            @Override
            public void onError(int code) {
                if (callback != null) callback.onCallBack(msg);
            }
        });
    }

    /**
     * Builds the child previews of a combined message from its stored inner messages (the first
     * four, as the combined store decrypts them first), writes them into the stored message's
     * extend data and hands them to the callback on the main thread. A failed load or no usable
     * child reports nothing.
     */
    public void loadCombinedPreviewsAndSave(String dialogId, long msgServerId, String uuid, DefaultImplMessage.ExtendDataBean extendDataBean,
                                            CallbackUtils.Callback2<List<DefaultImplMessage.CombinedChildPreviewData>> callback) {
        // Nothing is loaded without extend data or a uuid, and the callback is not called.
        if (extendDataBean == null || TextUtils.isEmpty(uuid)) {
            return;
        }
        com.im.chat.combined.CombinedMsgManager.getInstance(userId).loadMessages(dialogId, uuid, result -> {
            if (result == null || !result.isSuccess() || result.getMessages() == null) {
                return;
            }
            List<DefaultImplMessage.CombinedChildPreviewData> previews = new ArrayList<>();
            for (DefaultImplMessage child : result.getMessages()) {
                // At most four previews are built. A child without parsed content is skipped, and
                // later children may still fill its place.
                if (previews.size() >= 4) {
                    break;
                }
                try {
                    ImContentData data = child.getImContentData();
                    if (data != null) {
                        previews.add(new DefaultImplMessage.CombinedChildPreviewData(
                                com.im.chat.chatwindow.list.utilities.CombinedSimpleData.obtain(Collections.singletonList(data))));
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
            if (previews.isEmpty()) {
                return;
            }
            // The stored copy is updated only when the cache finds it by uuid. The callback still
            // receives the previews when it does not.
            DefaultImplMessage stored = ImMessageCache.getInstance(userId).getMsgByUuid(dialogId, msgServerId, uuid);
            if (stored != null) {
                stored.getExtendDataBean().setCombinedChildPreviewDatas(previews);
                stored.updateExtendData();
                ImMessageCache.getInstance(userId).saveMsg(stored);
            }
            // Posted through CallbackUtils.postCallback with true, so the callback runs on the
            // main thread (see the method comment).
            CallbackUtils.postCallback(true, callback, previews);
        });
    }

    /**
     * A pin system message gets the text of the pinned message; the pinned message is fetched when
     * it is not stored.
     */
    public void handlePinMessage(DefaultImplMessage systemMsg, DefaultImplMessage pinned, boolean visitor, DecryptFuture future,
                                 GetMsgFromServerType type, boolean fetch) {
        // A system message without parsed system content has no pin id to follow, so nothing is
        // done.
        if (systemMsg.getSystemMsgContent() == null) {
            return;
        }
        long pinnedId = systemMsg.getSystemMsgContent().getPinMessageId();
        // A pinned message passed in by the caller wins over a lookup in the store.
        DefaultImplMessage target = pinned != null ? pinned : ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(systemMsg.getDialogId(), pinnedId);
        // The server is asked only when fetch is set and the viewer is not a visitor. That request
        // blocks this thread (fetchMessageFromServer).
        if (target == null && fetch && !visitor) {
            target = fetchMessageFromServer(systemMsg.getDialogId(), pinnedId, future, type);
        }
        if (target != null) {
            // The pin line is recorded against the pinned id, so refreshRelatedSystemMessages can
            // update it later.
            ImMessageCache.getInstance(userId).addRelatedSystemId(systemMsg.getDialogId(), pinnedId, systemMsg.getMsgServerId());
            handleSystemMsgRelate(systemMsg, target.getContent());
        }
    }

    /**
     * Binds records of the history sync store (server messages saved by an export, with their
     * decrypt result) to messages: each becomes a local message carrying its sync id; those without
     * decrypted content are decrypted now. Returns the messages and the ids of the records they
     * replace.
     */
    public Pair<List<DefaultImplMessage>, List<Long>> bindSyncDataToMsgs(Conversation conversation, List<com.zenlenix.database.commonseparatetable.MsgRecord> records,
                                                                        DecryptFuture future, boolean isSync, boolean lowPriority) {
        List<DefaultImplMessage> messages = new ArrayList<>();
        List<Long> consumed = new ArrayList<>();
        // An empty or null list returns two empty lists. Otherwise the conversation must be
        // non-null, since its read time and type are read before the loop.
        if (records == null || records.isEmpty()) {
            return new Pair<>(messages, consumed);
        }
        IncomingMsgProcessor.MsgContext context = new IncomingMsgProcessor.MsgContext();
        context.readTime = String.valueOf(conversation.getReadTime());
        context.sessionType = conversation.isGroupChat() ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
        for (com.zenlenix.database.commonseparatetable.MsgRecord record : records) {
            Message m;
            try {
                // A record that does not parse is logged and skipped. It is also left out of
                // consumed, so it stays in the sync store.
                m = Message.parseFrom(record.getMessage());
            } catch (Exception e) {
                LogUtils.logException(e);
                continue;
            }
            DefaultImplMessage msg = IncomingMsgProcessor.getInstance(userId).buildFromServer(m, context);
            msg.setSyncMsgId(record.getId());
            SignalEvents.DecryptResult stored = null;
            try {
                // The stored decrypt result is optional: empty or unparseable JSON counts as no
                // result.
                stored = TextUtils.isEmpty(record.getContent()) ? null : GsonHelper.getInstance().fromJson(record.getContent(), SignalEvents.DecryptResult.class);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // A stored result is applied directly. Otherwise the ciphertext is decrypted now, and
            // the message is added to the future's list, so whoever waits on the future can reach
            // it.
            if (stored != null && stored.content != null) {
                applyContentData(msg, stored.content, GsonHelper.getInstance().toJson(stored.content));
            } else if (!TextUtils.isEmpty(msg.getOriginServerContent())) {
                decryptMessage(false, SignalEventHandle.DecriptTypeEnum.normlDecript, msg, -1L, msg.getOriginServerContent(), msg.getFromUserId(),
                        msg.getExtendDataBean().signature, msg.getDialogKeyVer(), msg.getDialogKeyIter(), msg.getSenderDeviceId(), msg.getIver(),
                        isSync, lowPriority, future);
                if (future != null) future.relatedMsgList.add(msg);
            }
            messages.add(msg);
            consumed.add(record.getId());
        }
        return new Pair<>(messages, consumed);
    }

    /**
     * A null future changes nothing. Adding and removing also update ChatMsgLoader's copy, so both
     * views stay the same.
     */
    public void saveDecryptFuture(String dialogId, DecryptFuture future, boolean add) {
        if (future == null) {
            return;
        }
        Set<DecryptFuture> set = decryptFutures.get(dialogId);
        if (add) {
            if (set == null) {
                // computeIfAbsent settles the race of two threads adding the first future of a
                // dialog, so neither set is lost.
                set = decryptFutures.computeIfAbsent(dialogId, k -> Collections.newSetFromMap(new ConcurrentHashMap<>()));
            }
            set.add(future);
            ChatMsgLoader.getInstance(userId).addDecryptFuture(dialogId, future);
        } else {
            if (set != null) {
                set.remove(future);
            }
            ChatMsgLoader.getInstance(userId).removeDecryptFuture(dialogId, future);
        }
    }

    /**
     * Messages of the discussions (threads) that arrived with a sync are stored.
     */
    public void saveDiscussionMsgs(List<Message> messages) {
        // Messages are processed as a sync after login, each with an empty context. Rejected ones
        // are dropped, and the rest are saved in one call.
        List<DefaultImplMessage> list = new ArrayList<>();
        for (Message m : messages) {
            DefaultImplMessage msg = IncomingMsgProcessor.getInstance(userId).processServerMessage(GetMsgFromServerType.syncAfterLoginMsg, m, new IncomingMsgProcessor.MsgContext(), false);
            if (msg != null) list.add(msg);
        }
        if (!list.isEmpty()) {
            ImMessageCache.getInstance(userId).saveMsgs(list, false, true);
        }
    }

    /**
     * Another device of this account has messages this one lacks; SignalManager handles the keys
     * it carries, and the conversations are checked for new messages.
     */
    public void handleDeviceMessage(DeviceMessageCreatedNotif notif, boolean isTcpPush) {
        // The notification's contents are not read here. Its arrival only starts a check of the
        // conversations.
        startSync();
    }

    // ------------------------------------------------------------------ notifications from the server

    /**
     * A field of a push by its schema name, or the default when the schema lacks it.
     */
    static Object field(com.google.protobuf.Message message, String name, Object dflt) {
        // The field is read through the protobuf descriptor by its schema name. A schema without
        // that field yields the default instead of an error.
        com.google.protobuf.Descriptors.FieldDescriptor f = message.getDescriptorForType().findFieldByName(name);
        return f == null ? dflt : message.getField(f);
    }

    /**
     * The peer received the message: it is marked acknowledged and the chat is told.
     */
    public void onMessageAckWithConversation(MessageAckNotif notif, boolean isTcpPush) {
        // A missing dialog id gives "". A missing message id gives 0, read as a Number because
        // int32 fields come back as Integer and int64 fields as Long.
        String dialogId = (String) field(notif, "dialog_id", "");
        long msgId = ((Number) field(notif, "message_id", 0)).longValue();
        ImMessageCache.getInstance(userId).markAckByPeer(dialogId, msgId);
        // The ack goes to the center chosen by the same id test as the rest of the class:
        // oversized ids go to the other center.
        MsgCenter.getInstance(userId, isOversizedMsgId(dialogId, msgId)).notifyMessageAcked(dialogId, msgId);
    }

    public void onTypingUpdated(TypingUpdatedNotif notif, boolean isTcpPush) {
        com.im.chat.typing.TypingManager.getInstance(userId).onTypingNotif(notif);
    }

    /**
     * The peer read up to a message: the conversation's outgoing read mark moves, and the
     * self-destruct countdowns of the messages read start (ChatMsgLoader.markConversationRead).
     */
    public void onMessageRead(MessageReadNotif notif, boolean isTcpPush) {
        // Fields are read by name, with "" and 0 as defaults, as in onMessageAckWithConversation.
        String dialogId = (String) field(notif, "dialog_id", "");
        long msgId = ((Number) field(notif, "message_id", 0)).longValue();
        ChatMsgLoader.getInstance(userId).markConversationRead(dialogId, msgId);
    }

    /**
     * Another device of this account read up to a message: the incoming read mark moves.
     */
    public void onMessageChecked(MessageCheckedNotif notif, boolean isTcpPush) {
        // This always goes to the primary center (false), whatever the message id.
        String dialogId = (String) field(notif, "dialog_id", "");
        long msgId = ((Number) field(notif, "message_id", 0)).longValue();
        MsgCenter.getInstance(userId, false).notifyLastInReadMsgUpdate(dialogId, msgId);
    }

    public void handleReadMsgIds(List<MessageId> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // The read time is the server's clock as TcpClient knows it, not the device clock.
        ReadMessageContentReq req = ReadMessageContentReq.newBuilder().addAllMessageIds(ids).setReadTime(TcpClient.getInstance(userId).getServerTime()).build();
        // The request is sent with no observer, so a failure is not reported back to this class.
        ReqManager.getInstance(userId).send(new Packet((short) im.Command.READ_MESSAGE_CONTENT_VALUE, req), null);
    }

    /**
     * Tells the server that the content of a message (a voice, a self-destructing message) was
     * read.
     */
    public void requestMessageRead(String dialogId, long msgId) {
        // An empty dialog or a non-positive id sends nothing.
        if (TextUtils.isEmpty(dialogId) || msgId <= 0) {
            return;
        }
        // The id is narrowed to int, as the MessageId message takes it.
        handleReadMsgIds(Collections.singletonList(MessageId.newBuilder().setDialogId(dialogId).addMessageId((int) msgId).build()));
    }

    // ------------------------------------------------------------------ local state

    public void notifyMsgAdded(String dialogId, long msgId) {
        // The stored id only grows: with 10 recorded, id 8 changes nothing and id 12 is stored and
        // announced.
        Long last = lastMsgIds.get(dialogId);
        if (last == null || msgId > last) {
            lastMsgIds.put(dialogId, msgId);
            MsgCenter.getInstance(userId, isOversizedMsgId(dialogId, msgId)).notifyLastMsgIdIncrease(dialogId, msgId);
        }
    }

    public void notifyMsgIdAdded(String dialogId, long msgId, long subId) {
        // The key has three parts, "dialogId_msgId_subId"; finishSyncMsg uses the two-part form.
        syncingMsgs.remove(dialogId + "_" + msgId + "_" + subId);
    }

    public void finishSyncMsg(String dialogId, long msgId) {
        syncingMsgs.remove(dialogId + "_" + msgId);
    }

    public void saveLastMsgId(String dialogId, long msgId) {
        lastMsgIds.put(dialogId, msgId);
    }

    public void recordInsertMsgTime(String dialogId, long msgId, long time, int retryCount) {
        // A later insert of the same dialog and id overwrites the earlier time. A retry count
        // above 0 is only logged.
        insertTimes.put(dialogId + "_" + msgId, time);
        if (retryCount > 0) {
            LogUtils.debug(TAG, "insert retried " + retryCount + " times: " + dialogId + "," + msgId);
        }
    }

    public void cacheMessageIds(List messageIds) {
        if (messageIds != null) {
            // Entries are stored as String.valueOf, so a Long 5 and the text "5" become the same
            // entry.
            for (Object id : messageIds) cachedMessageIds.add(String.valueOf(id));
        }
    }

    public void flushMessageIds() {
        cachedMessageIds.clear();
    }

    /**
     * Empties only the insert times. clearCache also empties the last ids, the futures and the
     * syncing keys.
     */
    public void flushCache() {
        insertTimes.clear();
    }

    public void clearCache() {
        lastMsgIds.clear();
        insertTimes.clear();
        decryptFutures.clear();
        syncingMsgs.clear();
    }

    /**
     * Empties every queue and map, then unregisters the engine. Batches waiting for the network or
     * uploads are forgotten, not failed.
     */
    public void release() {
        clearCache();
        // The wait queue is a plain LinkedHashMap, so it is emptied under its own monitor like
        // every other access to it.
        synchronized (waitNetQueue) {
            waitNetQueue.clear();
        }
        sendingMsgs.clear();
        sendFailMsgs.clear();
        waitSendFutures.clear();
        orderedBatches.clear();
        removeInstance(userId);
    }

    public void updateDialogMsgVersion(String dialogId, long msgId, long subId) {
        // Only the dialog id is used: the cache recomputes that dialog's maximum id itself.
        ImMessageCache.getInstance(userId).updateDialogMaxId(dialogId);
    }

    public void onConversationChanged(Conversation conversation) {
        if (conversation != null) {
            // Uses the normalized dialog id, the form under which the cache keys its dialogs.
            ImMessageCache.getInstance(userId).updateDialogMaxId(conversation.getNormalizedDialogId());
        }
    }

    public void updateConversationUnread(String dialogId, int upToMsgId) {
        // Goes to the primary center, like onMessageChecked, with the id widened from int.
        MsgCenter.getInstance(userId, false).notifyLastInReadMsgUpdate(dialogId, upToMsgId);
    }

    public DefaultImplMessage getLastVisibleMsg(String dialogId) {
        return ImMessageCache.getInstance(userId).getLatestVisibleMsg(dialogId);
    }

    /**
     * The local copy is marked as receipt sent.
     */
    public void markReceiptSent(String dialogId, long msgId) {
        DefaultImplMessage msg = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(dialogId, msgId);
        // A message that is missing or already marked is left alone, so repeated calls save
        // nothing more.
        if (msg != null && !msg.sentReceipt()) {
            msg.setSentReceipt(true);
            ImMessageCache.getInstance(userId).saveMsg(msg);
        }
    }

    /**
     * Elements that are not DefaultImplMessage are skipped. Each message is saved on its own and,
     * with notify, announced on its own.
     */
    public void saveReceiptItems(List messages, boolean notify) {
        if (messages == null) {
            return;
        }
        for (Object o : messages) {
            if (o instanceof DefaultImplMessage) {
                DefaultImplMessage msg = (DefaultImplMessage) o;
                ImMessageCache.getInstance(userId).saveMsg(msg);
                if (notify) {
                    ChatMsgLoader.getInstance(userId).notifyMsgChanged(msg.getDialogId(), false, null, msg, null);
                }
            }
        }
    }

    public void assignUuid(DefaultImplMessage msg, long msgId, long subId) {
        // The origin ids are always replaced. An existing uuid is kept, so a message's row key
        // does not change on a resend.
        msg.setOriginMsgId(msgId);
        msg.setOriginSubId(subId);
        if (TextUtils.isEmpty(msg.getUuid())) {
            // userId_deviceId_msgId_subId, the form the list keys its rows by (MessageResource.combine).
            msg.setUuid(userId + "_" + CurrentUser.getUserSid() + "_" + msgId + "_" + subId);
        }
    }

    public boolean containsPendingMsg(DefaultImplMessage message) {
        // A null message is never pending. The uuid must be present in either the sending map or
        // the upload map.
        return message != null && (sendingMsgs.containsKey(message.getUuid()) || waitSendFutures.containsKey(message.getUuid()));
    }

    public void removeSendingMsg(DefaultImplMessage msg) {
        sendingMsgs.remove(msg.getUuid());
        // Both the sent time and the creation time are passed as msg.getTime(); SendingMsgManager
        // identifies the entry by the dialog and uuid.
        SendingMsgManager.getInstance(userId).removeSendingMessage(msg.getDialogId(), msg.getUuid(), msg.getTime(), msg.getTime());
    }

    public void removeSendFailMessage(DefaultImplMessage msg) {
        sendFailMsgs.remove(msg.getUuid());
    }

    public void recordSendFailMsg(DefaultImplMessage msg) {
        sendFailMsgs.put(msg.getUuid(), msg);
    }

    /**
     * Deleting a file message stops its transfer.
     */
    public void onFileMsgDeleted(DefaultImplMessage msg) {
        // The future is removed from the map first, so a later upload result for this uuid finds
        // no future to act on.
        WaitSendMsgFuture future = waitSendFutures.remove(msg.getUuid());
        if (future != null) {
            future.removeSendMsg(msg);
        }
    }

    public void dispatchFileTransferEvent(DefaultImplMessage msg, FileEventContent task) {
        ChatMsgLoader.getInstance(userId).notifyMsgChanged(msg.getDialogId(), false, null, msg, null);
    }

    public void onThumbTransferEvent(DefaultImplMessage msg, FileEventContent task) {
        ImMessageCache.getInstance(userId).saveMsg(msg);
        MsgCenter.getInstance(userId, msg.isScheduleData()).notifyGeneratedMediaMsgExtraInfo(msg);
    }

    /**
     * An attachment finished uploading: its send future may now send the batch.
     */
    public void onFileUploadFinished(DefaultImplMessage msg, FileEventContent task) {
        WaitSendMsgFuture future = waitSendFutures.get(msg.getUuid());
        // A failed upload reports the error to the batch's future and stops. The attachment is
        // left as it was.
        if (!task.isSuccess) {
            if (future != null) future.appearError(false, new Throwable(task.error), false);
            return;
        }
        com.im.chat.message.attachment.FileAttachment attachment = (com.im.chat.message.attachment.FileAttachment) msg.getAttachment();
        // A photo's or video's thumbnail goes up first (see startUpload); the file itself follows.
        if (Boolean.TRUE.equals(task.identifyMap.get(FileEventContent.IS_THUMB_KEY))) {
            attachment.setThumbServerId(task.fileID);
            attachment.setThumbnailAesKey(task.fileKey);
            attachment.setThumbMd5(task.fileMD5);
            startUpload(msg);
            return;
        }
        attachment.setServerId(task.fileID);
        attachment.setAeskey(task.fileKey);
        attachment.setMd5(task.fileMD5);
        // The content is rebuilt with the server file id and key, so the stored row and the
        // encrypted message both carry them.
        msg.setContent(GsonHelper.getInstance().toJson(fileContentData(msg, attachment)));
        ImMessageCache.getInstance(userId).saveMsg(msg);
        if (future != null) {
            // Counts this message as ready. The batch waits on the same future until all of its
            // messages are counted.
            future.reduceSurplus(msg);
        }
    }

    public void releaseUploadIds(DefaultImplMessage msg, boolean notify) {
        // The message leaves the upload map and its future, so the batch no longer waits on it.
        WaitSendMsgFuture future = waitSendFutures.remove(msg.getUuid());
        if (future != null) {
            future.removeSendMsg(msg);
        }
        if (notify) {
            ChatMsgLoader.getInstance(userId).notifyMsgChanged(msg.getDialogId(), false, null, msg, null);
        }
    }

    public void pauseUpload(DefaultImplMessage msg, boolean pause) {
        if (pause) {
            // A pause drops the message from its batch's future and refreshes its row.
            releaseUploadIds(msg, true);
        } else {
            // A resume sends the message again as a new one-message batch, from the prepare step.
            resendMsgData(dataOf(msg), false);
        }
    }

    /**
     * Downloads the attachment of a received file message, when it was read or asked for.
     */
    public void startFileDownload(DefaultImplMessage msg, boolean read, boolean deleted) {
        // A null or deleted message starts nothing, and sends no read mark.
        if (msg == null || deleted) {
            return;
        }
        // The read mark goes out before the row is refreshed.
        if (read) {
            requestMessageRead(msg.getDialogId(), msg.getMsgServerId());
        }
        ChatMsgLoader.getInstance(userId).notifyMsgChanged(msg.getDialogId(), false, null, msg, null);
    }

    /**
     * Messages of the given dialogs are removed from memory and the database.
     */
    public void removeDialogs(List<String> dialogIds) {
        // A null list removes nothing. Each dialog's messages and its remembered last id go
        // together.
        if (dialogIds == null) return;
        for (String dialogId : dialogIds) {
            ImMessageCache.getInstance(userId).deleteDialogMsgs(dialogId);
            lastMsgIds.remove(dialogId);
        }
    }

    /**
     * Clears the history of chats: the given dialogs, all but the given ones (exclusive), or, with
     * negated, only the local copies.
     */
    public void clearDialogMsgs(List<String> dialogIds, boolean exclusive, boolean negated) {
        List<String> targets = new ArrayList<>();
        // Exclusive mode walks every local conversation and keeps those not named. A null list
        // then means every conversation.
        if (exclusive) {
            for (Conversation c : ConversationRouter.getInstance(userId).getAllConversations()) {
                if (dialogIds == null || !dialogIds.contains(c.getNormalizedDialogId())) targets.add(c.getNormalizedDialogId());
            }
        } else if (dialogIds != null) {
            targets.addAll(dialogIds);
        }
        for (String dialogId : targets) {
            // The last message is read before the delete, as its ids are what the clear notice
            // reports. A dialog with no messages is cleared without a notice.
            DefaultImplMessage last = ImMessageCache.getInstance(userId).getLatestMsg(dialogId);
            ImMessageCache.getInstance(userId).deleteDialogMsgs(dialogId);
            if (last != null) {
                MsgCenter.getInstance(userId, false).notifyClearMsgs(dialogId, last.getMsgServerId(), last.getSubId(), true);
            }
        }
    }

    /**
     * Revokes messages for everyone (the server deletes them too), or deletes them here only. The
     * posters' flag is true for everyone (MsgSyncRequest names it fromLocal: asked for on this device).
     */
    public void recallOrDeleteMsgs(boolean forAll, List<DefaultImplMessage> messages, boolean silent) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // All messages are assumed to be in one dialog: the first one's dialog is used for the
        // server request and the notice.
        String dialogId = messages.get(0).getDialogId();
        List<String> uuids = new ArrayList<>();
        List<Long> serverIds = new ArrayList<>();
        for (DefaultImplMessage msg : messages) {
            uuids.add(msg.getUuid());
            // A message still waiting for uploads leaves its batch first, so the batch does not
            // send it after the delete.
            WaitSendMsgFuture future = waitSendFutures.remove(msg.getUuid());
            if (future != null) future.removeSendMsg(msg);
            // Only sent messages with a server id are deleted on the server. Unsent or failed ones
            // exist only here.
            if (msg.getMsgServerId() > 0 && msg.getMsgStatusEnum() == MsgStatusEnum.success) {
                serverIds.add(msg.getMsgServerId());
            }
            ImMessageCache.getInstance(userId).deleteMsg(msg, forAll ? 2 : 1, true, 0, true, true);
        }
        if (forAll) {
            for (Long id : serverIds) {
                // Each id is sent as its own one-id range (from id to id), with no observer.
                ReqManager.getInstance(userId).deleteMessagesForDialog(dialogId, id, id, true, null);
            }
        }
        if (!silent) {
            MsgCenter.getInstance(userId, messages.get(0).isScheduleData()).notifyDeleteMsgSucc(dialogId, uuids, false);
        }
    }

    /**
     * A message was deleted on the server (revoked, self-destructed): the local copy goes too.
     */
    public boolean handleMsgDeleted(String dialogId, long msgId, boolean sendTtlRead, boolean notify) {
        // A message that is not stored counts as done, and no read mark is sent.
        DefaultImplMessage msg = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(dialogId, msgId);
        if (msg == null) {
            return true;
        }
        if (sendTtlRead) {
            requestMessageRead(dialogId, msgId);
        }
        // Code 3 is the mode passed for server-side deletions. The notice goes out only when the
        // cache reports the delete done.
        boolean done = ImMessageCache.getInstance(userId).deleteMsg(msg, 3, true, 0, true, true);
        if (notify && done) {
            // The chat's list takes the uuids as an ArrayList only.
            MsgCenter.getInstance(userId, msg.isScheduleData()).notifyDeleteMsgSucc(dialogId, new ArrayList<>(Collections.singletonList(msg.getUuid())), false);
        }
        return done;
    }

    // ------------------------------------------------------------------ sending

    static SendMsgData dataOf(DefaultImplMessage msg) {
        // A one-message batch with the default fields: not ordered, not in a discussion, not
        // merged.
        SendMsgData data = new SendMsgData();
        data.msgs.add(msg);
        return data;
    }

    /**
     * First step of a send: each message gets its uuid, time and dialog data, is stored and shown
     * as sending; the batch then goes to the encrypt step, or waits for its uploads.
     */
    public void prepareAndSend(SendMsgData data, long discussionId, long panelId, int type, String text, byte[] payload, int order) {
        // An empty batch does nothing: no uuid, no store, no future.
        if (data == null || data.msgs == null || data.msgs.isEmpty()) {
            return;
        }
        // Any other list class, subclasses included, is copied into a plain ArrayList, so the
        // batch owns a list it can change (as getClass is compared exactly).
        if (data.msgs.getClass() != ArrayList.class) {
            data.msgs = new ArrayList<>(data.msgs);
        }
        // One server time for the whole batch, so every message of it shares the same uuid time
        // and default message time.
        long now = TcpClient.getInstance(userId).getServerTime();
        for (int i = 0; i < data.msgs.size(); i++) {
            DefaultImplMessage msg = data.msgs.get(i);
            // userId_deviceId_time_index: the four-part form that the list keys its rows by. Its
            // ids are the message's own until the server numbers it, so that the messages of one
            // batch stay apart where they are keyed (the encryption's results).
            if (TextUtils.isEmpty(msg.getUuid())) {
                // The index is 1-based: the first message of a batch sent at 5000 gets sub id 1,
                // the second sub id 2.
                assignUuid(msg, now, i + 1);
            }
            // Several messages sent in one request are one bundle (an album): the chat shows them
            // together under the first one's uuid, as ScheduleMsgConverter bundles a multi-request.
            if (data.msgs.size() > 1 && TextUtils.isEmpty(msg.getBundleId())) {
                msg.setBundleId(data.msgs.get(0).getUuid());
            }
            // A new message is placed after the chat's last one: that message's id and the next sub id under it. A quick
            // reply's chat with none yet (last id 0, under which getMaxSubId counts nothing) places them under id 1.
            Conversation chat = ConversationRouter.getInstance(userId).getConversation(msg.getDialogId(), false);
            // Only unsent, non-scheduled messages of a known chat are placed. Scheduled messages
            // and messages already holding a server id keep their ids.
            if (msg.getMsgServerId() <= 0 && chat != null && !msg.isScheduleData()) {
                long last = chat.getLastMsgServerId();
                if (com.im.chat.qiuckreply.QuickReplyHelper.isDialogTag(msg.getDialogId())) last = Math.max(1, last);
                msg.setMsgServerId(last);
                // The maximum sub id is read once per message, while nothing of this batch is
                // stored yet, so the index keeps messages apart: under last id 100 with maximum
                // sub id 2, the first gets 3 and the second 4.
                msg.setSubId(ImMessageCache.getInstance(userId).getMaxSubId(msg.getDialogId(), last) + 1 + i);
            }
            // A lottery's row is kept under its message (LotteryManager.findByMessage), for the card that shows it sending.
            if (msg.lottery != null && msg.lottery.getMessage_uuid() == null) {
                msg.lottery.setMessage_uuid(msg.getUuid());
                com.im.chat.lottery.engine.LotteryManager.getInstance(userId).saveLottery(msg.lottery);
            }
            // A message with a time set before (for instance on a resend) keeps it.
            if (msg.getTime() <= 0) {
                msg.setTime(now);
            }
            // The discussion id is applied only when the batch is marked for a discussion.
            if (discussionId > 0 && data.sendInDicussion) {
                msg.setDiscussionId(discussionId);
            }
            // A reply: the reply panel's message id, its sender (type), text and serialized message.
            if (type > 0 && panelId > 0) {
                msg.setReplyOrignMsgId(panelId);
                msg.setReplyOrignUserId(type);
                msg.setReplyOrignContent(text);
                msg.setReplyOriginMsgPb(payload);
            }
            // An edit refers to the message in the edit panel (its id comes as panelId).
            if (MessageKeyRegistry.EDIT.equals(msg.getServerType()) && panelId > 0) {
                msg.setRelated_message_id(panelId);
            }
            // A text message is built with its plain text; it is stored and encrypted as content data.
            if (msg.getMsgType() == MsgTypeEnum.text.getValue() && msg.getImContentData() == null) {
                msg.setContent(GsonHelper.getInstance().toJson(textContentData(msg)));
            } else if (msg.getMsgType() == MsgTypeEnum.businessCard.getValue() && msg.getImContentData() == null) {
                msg.setContent(GsonHelper.getInstance().toJson(cardContentData(msg)));
            } else if (msg.getMsgType() == MsgTypeEnum.location.getValue() && msg.getImContentData() == null) {
                msg.setContent(GsonHelper.getInstance().toJson(locationContentData(msg)));
            } else if (msg.getMsgType() == MsgTypeEnum.file.getValue() && msg.getImContentData() == null && !needsUpload(msg)) {
                // a file that is on the server already (sent from the drive) has no upload to build it after
                msg.setContent(GsonHelper.getInstance().toJson(fileContentData(msg, (com.im.chat.message.attachment.FileAttachment) msg.getAttachment())));
            } else if (msg.getMsgType() == MsgTypeEnum.sticker.getValue() && msg.getImContentData() == null) {
                msg.setContent(GsonHelper.getInstance().toJson(stickerContentData(msg, (com.im.chat.session.extension.StickerAttachment) msg.getAttachment())));
            }
            // All messages are marked sending and outgoing before storage, so the first stored row
            // already shows them as sending.
            msg.setMsgStatusEnum(MsgStatusEnum.sending);
            msg.setDirect(MsgDirectionEnum.Out);
            sendingMsgs.put(msg.getUuid(), msg);
            SendingMsgManager.getInstance(userId).addSendingMessage(msg.getDialogId(), msg.getUuid(), msg.getTime(), now, msg.getContent());
        }
        // A negative order means unordered. Otherwise the batch joins the list under that order
        // and is removed again by onSendFinished.
        if (order >= 0) {
            data.orderedId = order;
            List<SendMsgData> batches = orderedBatches.get((long) order);
            if (batches == null) {
                batches = Collections.synchronizedList(new ArrayList<>());
                orderedBatches.put((long) order, batches);
            }
            batches.add(data);
        }
        // The first message decides for the batch: scheduled batches go to ScheduleMsgManager
        // instead of the chat store.
        if (!data.getFirstMsg().isScheduleData()) {
            ImMessageCache.getInstance(userId).saveMsgs(data.msgs, false, true);
            DefaultImplMessage last = data.msgs.get(data.msgs.size() - 1);
            ChatMsgLoader.getInstance(userId).notifyMsgChanged(last.getDialogId(), true, last, null, data.msgs);
        } else {
            ScheduleMsgManager.getInstance(userId).addScheduleAsync(data.msgs, null);
        }
        MsgCenter.getInstance(userId, data.getFirstMsg().isScheduleData()).notifySendMsgs(data.getFirstMsg().getDialogId(), data.msgs);
        // One future per batch, shared by all its messages and reachable by each uuid. The upload
        // callbacks find it there.
        WaitSendMsgFuture future = new WaitSendMsgFuture(userId, data);
        for (DefaultImplMessage msg : data.msgs) {
            msg.waitSendMsgFuture = future;
            waitSendFutures.put(msg.getUuid(), future);
        }
        // endSend2 is set before any message is counted, so a batch without uploads can complete
        // inside the loop below.
        future.endSend2 = true;
        for (DefaultImplMessage msg : data.msgs) {
            // Messages with nothing to upload are counted at once. The others are counted in
            // onFileUploadFinished after their upload.
            if (!needsUpload(msg)) {
                future.reduceSurplus(msg);
            } else {
                startUpload(msg);
            }
        }
    }

    /**
     * The attachment's file goes to the file dispatcher, which uploads it and answers with
     * FILE_UPLOAD_FINISH (see onFileUploadFinished).
     */
    private void startUpload(DefaultImplMessage msg) {
        // A photo or video is first made ready to send: its compressed copy, thumbnail and size.
        Boolean filled = msg.getMsgType() == MsgTypeEnum.image.getValue() ? com.im.chat.chatwindow.helper.input.msg.MediaMessageHelper.fillImageAttachment(userId, msg)
                : msg.getMsgType() == MsgTypeEnum.video.getValue() ? com.im.chat.chatwindow.helper.input.msg.MediaMessageHelper.fillVideoAttachment(msg) : null;
        // Only an explicit FALSE from the fill step fails the batch. Non-media messages get null
        // and go on to upload.
        if (Boolean.FALSE.equals(filled)) {
            WaitSendMsgFuture future = waitSendFutures.get(msg.getUuid());
            if (future != null) future.appearError(false, new Throwable("the attachment can't be sent"), false);
            return;
        }
        com.im.chat.message.attachment.FileAttachment attachment = (com.im.chat.message.attachment.FileAttachment) msg.getAttachment();
        // The thumbnail goes first only for a photo or video with a local thumbnail that has no
        // server id yet. The second pass after the thumbnail result uploads the main file.
        boolean thumb = (msg.getMsgType() == MsgTypeEnum.image.getValue() || msg.getMsgType() == MsgTypeEnum.video.getValue())
                && !TextUtils.isEmpty(attachment.getThumbPath()) && TextUtils.isEmpty(attachment.getThumbServerId());
        // The identify map comes back with the upload result. onFileUploadFinished reads
        // IS_THUMB_KEY from it to tell the two passes apart.
        Map<String, Object> identify = new HashMap<>();
        identify.put(FileEventContent.IS_THUMB_KEY, thumb);
        identify.put(FileEventContent.MSG_DIALOGID_KEY, msg.getDialogId());
        identify.put(FileEventContent.MSG_UUID_KEY, msg.getUuid());
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put(com.im.chat.message.imMsgCenter.EventManage.FileEventHandle.KEY_MSG, msg);
        // Uploads the thumbnail path on the first pass and the file path otherwise, with the
        // file's display name.
        com.im.common.media.file.fileupdownload.FileUpDownloadDispatcher.dispatchEvent(userId, com.im.common.media.file.fileupdownload.FileUpDownloadEvents.FILE_UPLOAD_START,
                new FileEventContent(dataMap, false, null, null, msg.getMsgType(), null, true, thumb ? attachment.getThumbPath() : attachment.getPath(), null, identify, attachment.getDisplayName(), msg.getDialogId()));
    }

    /**
     * The content data of a text message that this user sends: its text and entities.
     */
    private ImContentData textContentData(DefaultImplMessage msg) {
        // Source type 0 with the dialog and the sender's id narrowed to int. The other builders
        // start from this base and rewrite its one part.
        ImContentData.SourceDataBean source = new ImContentData.SourceDataBean();
        source.setType(0);
        source.setDialogId(msg.getDialogId());
        source.setUserId((int) userId);
        source.setIv(CurrentUser.getUserOrgId());
        ImContentData.DataBean.MessagesBean text = new ImContentData.DataBean.MessagesBean();
        text.setType("text");
        // Takes the message's current content as the text, so it must still be plain text when
        // this runs.
        text.setContent(msg.getContent());
        text.setInnerTextEntityList(msg.getTextEntityList());
        ImContentData data = new ImContentData();
        data.setSourceData(source);
        data.setData(new ImContentData.DataBean());
        // A one-element ArrayList, so the other builders can fetch and change its first part.
        data.getData().setContent(new ArrayList<>(Collections.singletonList(text)));
        return data;
    }

    /**
     * The content data of a contact card that this user sends: the contact's name, id, IM id and
     * avatar file id as MessageBuilder set them on the message, and its caption.
     */
    private ImContentData cardContentData(DefaultImplMessage msg) {
        ImContentData data = textContentData(msg);
        ImContentData.DataBean.MessagesBean card = data.getData().getContent().get(0);
        card.setType(MsgTypeKeys.CARD);
        card.setContent("");
        card.setNike(msg.getCardNick());
        card.setIMId(msg.getLocalCardImId());
        // The card's user id must be a decimal int string; anything else throws
        // NumberFormatException.
        card.setUserId(Integer.parseInt(msg.getCardUid()));
        card.setPhotoId(msg.getCardPortrait());
        card.setCaptionBean(msg.getCaptionBean());
        return data;
    }

    /**
     * The content data of a location that this user sends: the point, its place and address as
     * MessageBuilder set them on the message's attachment.
     */
    private ImContentData locationContentData(DefaultImplMessage msg) {
        ImContentData data = textContentData(msg);
        ImContentData.DataBean.MessagesBean location = data.getData().getContent().get(0);
        // The attachment must be a LocationAttachment; the cast fails otherwise.
        com.im.chat.message.attachment.LocationAttachment attachment = (com.im.chat.message.attachment.LocationAttachment) msg.getAttachment();
        location.setType(MsgTypeKeys.LOCATION);
        location.setContent("");
        location.setLongitude(attachment.getLongitude());
        location.setLatitude(attachment.getLatitude());
        location.setPlace(attachment.getPlace());
        location.setAddress(attachment.getAddress());
        return data;
    }

    /**
     * The content data of an uploaded file that this user sends: the file's id, key, checksum, name
     * and size as toProtoContent reads them, and its caption. A photo or video also carries its
     * size, its uploaded thumbnail and the small inline one; a voice message its length and waveform.
     */
    private ImContentData fileContentData(DefaultImplMessage msg, com.im.chat.message.attachment.FileAttachment attachment) {
        ImContentData data = textContentData(msg);
        ImContentData.DataBean.MessagesBean file = data.getData().getContent().get(0);
        // Starts as a generic file. Image, video and audio attachments then replace the type and
        // add their own fields.
        file.setType(MsgTypeKeys.FILE);
        file.setContent("");
        file.setFileId(attachment.getServerId());
        file.setAesKey(attachment.getAeskey());
        file.setFileMd5(attachment.getMd5());
        file.setFileName(attachment.getDisplayName());
        file.setSize(attachment.getSize());
        // A missing caption is sent as an empty caption rather than left out.
        file.setCaptionBean(msg.getCaptionBean() != null ? msg.getCaptionBean() : new ImContentData.CaptionBean());
        if (attachment instanceof com.im.chat.message.attachment.ImageAttachment || attachment instanceof com.im.chat.message.attachment.VideoAttachment) {
            boolean image = attachment instanceof com.im.chat.message.attachment.ImageAttachment;
            file.setType(image ? MsgTypeKeys.IMAGE : MsgTypeKeys.VIDEO);
            file.setW(image ? ((com.im.chat.message.attachment.ImageAttachment) attachment).getWidth() : ((com.im.chat.message.attachment.VideoAttachment) attachment).getWidth());
            file.setH(image ? ((com.im.chat.message.attachment.ImageAttachment) attachment).getHeight() : ((com.im.chat.message.attachment.VideoAttachment) attachment).getHeight());
            file.setDuration(attachment.getDuration());
            file.setSpoilerMedia(attachment.isSpoiler());
            file.setThumbnailId(attachment.getThumbServerId());
            file.setThumbnailAesKey(attachment.getThumbnailAesKey());
            file.setThumbnailMd5(attachment.getThumbMd5());
            file.setThumbSize(attachment.getThumbSize());
            // Without a local thumbnail the size is 0 by 0. A negative size from getImageSize is
            // stored as 0.
            int[] thumbDims = TextUtils.isEmpty(attachment.getThumbPath()) ? new int[]{0, 0} : com.im.chat.message.ImageSizeUtils.getImageSize(new java.io.File(attachment.getThumbPath()));
            file.setThumbWidth(Math.max(thumbDims[0], 0));
            file.setThumbHeight(Math.max(thumbDims[1], 0));
            // A missing inline thumbnail is sent as an empty byte array.
            file.setThumb_nail(attachment.getThumbnail() != null ? attachment.getThumbnail() : new byte[0]);
        } else if (attachment instanceof com.im.chat.message.attachment.AudioAttachment) {
            file.setType(MsgTypeKeys.AUDIO);
            file.setDuration(attachment.getDuration());
            byte[] waveform = ((com.im.chat.message.attachment.AudioAttachment) attachment).getWaveform();
            // A missing waveform is sent as an empty byte array.
            file.setWaveform(waveform != null ? waveform : new byte[0]);
        }
        return data;
    }

    /**
     * The content data of a sticker that this user sends: its pack's file, which is on the server already.
     */
    private ImContentData stickerContentData(DefaultImplMessage msg, com.im.chat.session.extension.StickerAttachment sticker) {
        ImContentData data = textContentData(msg);
        ImContentData.DataBean.MessagesBean bean = data.getData().getContent().get(0);
        bean.setType(MsgTypeKeys.STICKER);
        bean.setContent("");
        // Missing sticker fields are sent as "" through Objects.toString, never as null.
        bean.setFileId(java.util.Objects.toString(sticker.getFileId(), ""));
        bean.setAesKey(java.util.Objects.toString(sticker.getAeskey(), ""));
        bean.setThumbnailId(java.util.Objects.toString(sticker.getThumbId(), ""));
        bean.setFileName(java.util.Objects.toString(sticker.getDisplayName(), ""));
        bean.setW(sticker.getWidth());
        bean.setH(sticker.getHeight());
        bean.setPid(sticker.getPid());
        bean.setShortcut(java.util.Objects.toString(sticker.getShortcut(), ""));
        bean.setHint(java.util.Objects.toString(sticker.getHint(), ""));
        // Animation fields are added only when an animation file id exists.
        if (!TextUtils.isEmpty(sticker.getAnimFileId())) {
            bean.setAnimFileId(sticker.getAnimFileId());
            bean.setAnimFileType(java.util.Objects.toString(sticker.getAnimFileType(), ""));
            bean.setAnimAesKey(java.util.Objects.toString(sticker.getAnimAesKey(), ""));
            bean.setAnimCheckSum(java.util.Objects.toString(sticker.getAnimCheckSum(), ""));
            bean.setAnimWidth(sticker.getAnimWidth());
            bean.setAnimHeight(sticker.getAnimHeight());
            bean.setAnimSize(sticker.getAnimSize());
        }
        return data;
    }

    private boolean needsUpload(DefaultImplMessage msg) {
        // True only for a file attachment that is not a sticker and has no server id yet. A
        // sticker, or a file already on the server, needs no upload.
        return msg.getAttachment() instanceof com.im.chat.message.attachment.FileAttachment && !(msg.getAttachment() instanceof com.im.chat.session.extension.StickerAttachment)
                && TextUtils.isEmpty(((com.im.chat.message.attachment.FileAttachment) msg.getAttachment()).getServerId());
    }

    public void sendBatch(List<SendMsgData> batch, long sequence, long timestamp, int type, String text, byte[] payload, int order) {
        if (batch == null) return;
        // Each batch is prepared on its own, with the same trailing arguments passed to every one.
        for (SendMsgData data : batch) {
            prepareAndSend(data, sequence, timestamp, type, text, payload, order);
        }
    }

    public void sendMergedMessages(List<SendMsgData> sendDataList, List<DefaultImplMessage> messages, String chatId, String peerId,
                                   SessionTypeEnum sessionType, long timestamp, app.item.Item callback) {
        // A merged send is a forward with no id range (-1, -1).
        forwardMessages(sendDataList, messages, chatId, peerId, sessionType, -1, -1, timestamp, callback);
    }

    /**
     * Forwards messages into a chat: each is copied into the target dialog and sent.
     */
    public void forwardMessages(List<SendMsgData> sendDataList, List<DefaultImplMessage> messages, String chatId, String peerId,
                                SessionTypeEnum sessionType, long startId, long endId, long timestamp, app.item.Item callback) {
        List<SendMsgData> batches = new ArrayList<>();
        if (sendDataList != null) {
            for (SendMsgData data : sendDataList) {
                // Messages picked in a chat (the server holds them) go as forwarded copies; the originals stay.
                if (data.getFirstMsg() != null && data.getFirstMsg().getMsgServerId() > 0) {
                    SendMsgData copy = new SendMsgData();
                    for (DefaultImplMessage msg : data.msgs) {
                        copy.msgs.add(MessageBuilder.getInstance(userId).buildForwardMessage(msg, chatId, peerId, sessionType, false));
                    }
                    data = copy;
                }
                batches.add(data);
            }
        }
        if (messages != null) {
            for (DefaultImplMessage msg : messages) {
                // Loose messages become one-message batches of forwarded copies.
                batches.add(dataOf(MessageBuilder.getInstance(userId).buildForwardMessage(msg, chatId, peerId, sessionType, false)));
            }
        }
        for (SendMsgData data : batches) {
            for (DefaultImplMessage msg : data.msgs) {
                // Empty target values leave the message's own dialog, peer or session type as they
                // are.
                if (!TextUtils.isEmpty(chatId)) msg.setDialogId(chatId);
                // Shared messages are built with no target: they go to this chat's peer (the encryption reads it).
                if (!TextUtils.isEmpty(peerId)) msg.setSessionId(peerId);
                if (sessionType != null) msg.setSessionTypeEnum(sessionType);
            }
            // Sent without reply, edit panel, discussion or order arguments (all -1 or null).
            prepareAndSend(data, -1, -1, -1, null, null, -1);
        }
    }

    /**
     * Second step: the batch is encrypted when the link is up, else it waits for the network.
     */
    public void sendOrQueue(SendMsgData data) {
        // A batch deleted while sending, or an empty one, goes no further.
        if (data == null || data.msgs == null || data.msgs.isEmpty() || data.deletedWhenSending) {
            return;
        }
        DefaultImplMessage first = data.getFirstMsg();
        // The flag is set before the link check, so a batch parked in the queue already counts as
        // having reached this step.
        if (first.waitSendMsgFuture != null) {
            first.waitSendMsgFuture.startSend2Step = true;
        }
        // Any state other than connected parks the batch under its dialog. flushSendMsgQueue
        // retries it.
        if (TcpClient.getInstance(userId).getConnectState() != TcpClient.ConnectState.connected) {
            addToWaitNetQueue(first.getDialogId(), data);
            return;
        }
        // A quick reply's template messages go to their keyword (QuickReplyMan encrypts them itself), not through a chat's key.
        if (com.im.chat.qiuckreply.QuickReplyHelper.isDialogTag(first.getDialogId())) {
            com.im.chat.qiuckreply.engine.QuickReplyMan.getInstance(userId).createReplyFromMessages(data.msgs, IncomingMsgProcessor.getInstance(userId).sendCallback(data, true, null));
            return;
        }
        // SignalEventHandle reads the batch and the encrypt type from these extras once the
        // encryption finishes.
        Map<String, Object> extras = new HashMap<>();
        extras.put(SignalEventHandle.keySendMsgData, data);
        extras.put(SignalEventHandle.keyEncryptType, SignalEventHandle.EncryptTypeEnum.sendCommonMsgNeed);
        SignalManager.getInstance(userId).encryptMsg(new SignalEvents.EncryptEvent(first.getDialogId(), first.getSessionTypeEnum(), first.getSessionId(), extras));
    }

    public void sendMessage(DefaultImplMessage msg) {
        // The store's first write of a message that prepareAndSend is sending: it is on its way already.
        if (containsPendingMsg(msg)) return;
        // Sent as a one-message batch, keeping the message's own discussion id.
        prepareAndSend(dataOf(msg), msg.getDiscussionId(), -1, -1, null, null, -1);
    }

    public void resend(SendMsgData data, boolean immediately) {
        // Immediately skips the prepare step and goes straight to encryption. Otherwise the batch
        // is prepared again.
        if (immediately) {
            sendOrQueue(data);
        } else {
            resendMsgData(data, false);
        }
    }

    public void retrySendMsg(SendMsgData data, boolean silent) {
        resendMsgData(data, silent);
    }

    /**
     * A failed batch is sent again from the start.
     */
    public void resendMsgData(SendMsgData data, boolean silent) {
        if (data == null || data.msgs == null) {
            return;
        }
        for (DefaultImplMessage msg : data.msgs) {
            // The messages leave the failed map before being prepared again, so a resend is not
            // counted as failed until it fails anew.
            sendFailMsgs.remove(msg.getUuid());
        }
        // Because uuids and server ids are already set, the prepare step keeps them and the row is
        // updated in place.
        prepareAndSend(data, data.getFirstMsg() == null ? -1 : data.getFirstMsg().getDiscussionId(), -1, -1, null, null, -1);
    }

    public void resendScheduledMessages(List<DefaultImplMessage> messages) {
        if (messages == null || messages.isEmpty()) return;
        // The messages skip the prepare step and go straight to encryption as one batch.
        SendMsgData data = new SendMsgData();
        data.msgs.addAll(messages);
        sendOrQueue(data);
    }

    /**
     * After a restart: messages still marked failed stay failed until the user resends them; those
     * queued while offline go out now.
     */
    public void resendPendingMessages() {
        flushSendMsgQueue();
    }

    /**
     * An empty dialog id or a null batch is refused with false, and nothing is queued.
     */
    public boolean addToWaitNetQueue(String dialogId, SendMsgData data) {
        if (TextUtils.isEmpty(dialogId) || data == null) {
            return false;
        }
        synchronized (waitNetQueue) {
            List<SendMsgData> list = waitNetQueue.get(dialogId);
            if (list == null) {
                list = new ArrayList<>();
                waitNetQueue.put(dialogId, list);
            }
            // The same batch object is queued once per dialog, however often the link drops.
            if (!list.contains(data)) list.add(data);
        }
        return true;
    }

    public void flushSendMsgQueue() {
        List<SendMsgData> all = new ArrayList<>();
        // The queue is copied and cleared under the lock. Sending happens outside it, so a batch
        // that still finds no link can be queued again without blocking.
        synchronized (waitNetQueue) {
            for (List<SendMsgData> list : waitNetQueue.values()) all.addAll(list);
            waitNetQueue.clear();
        }
        // Batches go out in dialog order of first queueing, then in their order within each
        // dialog.
        for (SendMsgData data : all) {
            sendOrQueue(data);
        }
    }

    public void flushMoveSyncMsgs() {
        // Runs the conversation check and the export move on a background task.
        runMoveSyncMsgAsync();
    }

    public void flushMoveSyncMsgs2() {
        List<DefaultImplMessage> retry;
        synchronized (pendingRetryDecrypt) {
            // The list is copied and cleared under its lock, so messages added during the retry
            // wait for the next flush.
            retry = new ArrayList<>(pendingRetryDecrypt);
            pendingRetryDecrypt.clear();
        }
        retryDecryptMessages(retry);
    }

    public void runMoveSyncMsgAsync() {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // The conversation check is started before the export move, both on the same
                // tagged task.
                startSync();
                moveSyncMsgs();
            }
        }.setTag(moveSyncMsgThreadTag).setNeedCheckUser(true).start();
    }

    /**
     * Messages of a history export, stored apart as they were decrypted (MsgFileUtil), go into their
     * chats page by page and leave the export store; once it is empty the move stops.
     */
    private void moveSyncMsgs() {
        // Pages of 200 are taken until the store returns null or an empty page. Each page is
        // removed before the next query, so the loop advances.
        for (List<com.zenlenix.database.commonseparatetable.MsgRecord> page; (page = com.im.chat.message.loader.LoaderService.queryPage(userId, 200)) != null && !page.isEmpty(); ) {
            LinkedHashMap<Message, SignalEvents.DecryptResult> decrypted = new LinkedHashMap<>();
            Map<String, List<Long>> moved = new HashMap<>();
            for (com.zenlenix.database.commonseparatetable.MsgRecord record : page) {
                try {
                    // A record that does not parse is logged and left out of the save. Its id is
                    // still listed for removal below, so the loop cannot meet it again.
                    decrypted.put(Message.parseFrom(record.getMessage()), GsonHelper.getInstance().fromJson(record.getContent(), SignalEvents.DecryptResult.class));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                moved.computeIfAbsent(record.getDialogId(), k -> new ArrayList<>()).add(record.getMsgId());
            }
            // The page is converted and saved together, without children.
            ImMessageCache.getInstance(userId).saveMsgs(convert2DefaultMsg(decrypted, null).first, false, true);
            for (Map.Entry<String, List<Long>> entry : moved.entrySet()) {
                com.im.chat.message.loader.LoaderService.removeDialogs(userId, entry.getKey(), entry.getValue());
            }
        }
        // Called after the last page, including when the store was empty from the start.
        com.im.chat.message.loader.LoaderService.stopMoveSyncMsgs2DB(userId);
    }

    /**
     * Read marks that could not be sent while offline go out now.
     */
    public void flushPendingSignals() {
        List<Pair<String, Long>> reads;
        // Copied and cleared under the lock, then each pair is sent through requestMessageRead.
        synchronized (pendingReadRequests) {
            reads = new ArrayList<>(pendingReadRequests);
            pendingReadRequests.clear();
        }
        for (Pair<String, Long> p : reads) requestMessageRead(p.first, p.second);
    }

    public void flushThreadsCache() {
        syncingMsgs.clear();
    }

    /**
     * Checks the conversations for messages newer than the local ones.
     */
    public void startSync() {
        // The check is run by ChatMsgLoader.refreshUpdatedConversations.
        ChatMsgLoader.getInstance(userId).refreshUpdatedConversations();
    }

    public void requestDialogSync(String dialogId, List<Integer> ids) {
        // Only the span from the lowest to the highest id is fetched: ids 7, 3 and 12 load 3
        // through 12, ten ids including those not asked for.
        if (ids == null || ids.isEmpty()) return;
        long min = Long.MAX_VALUE, max = 0;
        for (Integer id : ids) {
            min = Math.min(min, id);
            max = Math.max(max, id);
        }
        loadRange(dialogId, min, max);
    }

    private List<DefaultImplMessage> loadRange(String dialogId, long from, long to) {
        // The key carries only the dialog id. The session id and type stay null.
        MsgManager.SessionKey key = new SessionKey();
        key.dialogId = dialogId;
        GetMsgParams params = new GetMsgParams();
        params.fetchType = GetMsgFromServerType.common;
        params.beginMsgId = from;
        params.endMsgId = to;
        FetchResult result = IncomingMsgProcessor.getInstance(userId).getMsgFromServer(key, params);
        // A non-empty result is saved at once. The caller gets an empty list when nothing came
        // back.
        if (result != null && !result.messages.isEmpty()) {
            ImMessageCache.getInstance(userId).saveMsgs(result.messages, false, true);
        }
        return result == null ? new ArrayList<>() : result.messages;
    }

    public void cancelSend(String dialogId, SendMsgData data, int reason) {
        // Each message leaves the upload map and the sending lists before the batch is finished
        // with the given reason.
        for (DefaultImplMessage msg : data.msgs) {
            waitSendFutures.remove(msg.getUuid());
            removeSendingMsg(msg);
        }
        onSendFinished(dialogId, data, reason);
    }

    public void onSendFinished(String dialogId, SendMsgData data, int reason) {
        // Unordered batches (orderedId -1) are skipped. An ordered batch leaves its order's list,
        // and the list itself stays even when empty.
        if (data.orderedId >= 0) {
            List<SendMsgData> batches = orderedBatches.get(data.orderedId);
            if (batches != null) batches.remove(data);
        }
        // The upload-map entries go whether the batch succeeded, failed or was stopped.
        for (DefaultImplMessage msg : data.msgs) {
            waitSendFutures.remove(msg.getUuid());
        }
    }

    /**
     * The server accepted the batch: ids and time come from the response; the messages are stored
     * as sent and the chat is told.
     */
    public void onSendSucceeded(SendMsgData data, List<Pair<Long, Long>> idsAndTimes) {
        List<DefaultImplMessage> msgs = data.msgs;
        for (int i = 0; i < msgs.size(); i++) {
            DefaultImplMessage msg = msgs.get(i);
            // Response entries match messages by position. A message without one keeps its local
            // ids but is still marked sent.
            if (i < idsAndTimes.size()) {
                msg.setMsgServerId(idsAndTimes.get(i).first);
                // Keyed now as the server's copy of it is (its id, sub id 0).
                msg.setSubId(0);
                msg.setOriginMsgId(idsAndTimes.get(i).first);
                msg.setOriginSubId(0);
                // A server time of 0 or less keeps the local time.
                if (idsAndTimes.get(i).second > 0) msg.setTime(idsAndTimes.get(i).second);
            }
            msg.setMsgStatusEnum(MsgStatusEnum.success);
            removeSendingMsg(msg);
            sendFailMsgs.remove(msg.getUuid());
        }
        // Saved after the ids change, so the stored rows move from the local key to the server
        // key.
        ImMessageCache.getInstance(userId).saveMsgs(msgs, false, true);
        DefaultImplMessage first = data.getFirstMsg();
        // The last argument tells the center whether more than one message went out.
        MsgCenter.getInstance(userId, first.isScheduleData()).notifySendMsgSuccess(first.getDialogId(), msgs, msgs.size() > 1);
        // An accepted edit rewrites the message that it edits, as an edit from elsewhere does.
        for (DefaultImplMessage msg : msgs) {
            // An accepted edit rewrites the message it edits through the same path as a decrypted
            // edit.
            if (MessageKeyRegistry.EDIT.equals(msg.getServerType())) applyEditDecryptResult(msg, false);
        }
        DefaultImplMessage last = msgs.get(msgs.size() - 1);
        ChatMsgLoader.getInstance(userId).notifyMsgChanged(last.getDialogId(), true, last, null, msgs);
        // Finished with reason 0. The failure path uses 1 and a user stop uses 2.
        onSendFinished(first.getDialogId(), data, 0);
    }

    public void markSendFailed(SendMsgData data, boolean notify, Throwable error) {
        // A failure with code -1 and the error's message, saved as failed.
        handleSendError(data, notify, true, -1, error == null ? null : error.getMessage(), error);
    }

    /**
     * The batch could not be sent: its messages are stored as failed and the chat is told.
     */
    public void handleSendError(SendMsgData data, boolean notify, boolean save, int errCode, String errMsg, Throwable error) {
        // An empty batch is ignored, so getFirstMsg below is never null.
        if (data == null || data.msgs == null || data.msgs.isEmpty()) {
            return;
        }
        for (DefaultImplMessage msg : data.msgs) {
            msg.setMsgStatusEnum(MsgStatusEnum.fail);
            removeSendingMsg(msg);
            recordSendFailMsg(msg);
        }
        // With save false, the failed state stays in memory only.
        if (save) {
            ImMessageCache.getInstance(userId).saveMsgs(data.msgs, false, true);
        }
        if (notify) {
            DefaultImplMessage first = data.getFirstMsg();
            MsgCenter.getInstance(userId, first.isScheduleData()).notifySendMsgFail(first.getDialogId(), data.msgs, errCode, errMsg);
        }
        // Finished with reason 1, after any notice.
        onSendFinished(data.getFirstMsg().getDialogId(), data, 1);
    }

    public void onSendExceptionChecked(SendMsgData data, boolean fileDeleted, Throwable error, boolean directCallback) {
        // With the file deleted, the failed state is not saved, as there is nothing left to
        // resend.
        handleSendError(data, true, !fileDeleted, -1, error == null ? null : error.getMessage(), error);
    }

    public void notifySendResult(SendMsgData data, boolean userStop, boolean notify) {
        // A user stop only clears the sending state and finishes with reason 2. The messages are
        // neither marked failed nor saved.
        if (userStop) {
            for (DefaultImplMessage msg : data.msgs) removeSendingMsg(msg);
            onSendFinished(data.getFirstMsg() == null ? null : data.getFirstMsg().getDialogId(), data, 2);
        } else {
            handleSendError(data, notify, true, -1, null, null);
        }
    }

    /**
     * Failed sends of a dialog with the given reason code, for the chat settings' resend offer.
     */
    public List<DefaultImplMessage> findResendPair(String dialogId, int limit) {
        List<DefaultImplMessage> list = new ArrayList<>();
        for (DefaultImplMessage msg : sendFailMsgs.values()) {
            // Failed messages of the dialog are taken in the map's iteration order until limit is
            // reached. A limit of 0 gives an empty list.
            if (TextUtils.equals(dialogId, msg.getDialogId()) && list.size() < limit) list.add(msg);
        }
        return list;
    }

    /**
     * Quick-reply messages synced from the server: stored in, or removed from, their reply dialog.
     */
    public void runCommonMsgTask(Map<String, List<PendingMsg>> pending, boolean isNtf, long offset) {
        for (Map.Entry<String, List<PendingMsg>> entry : pending.entrySet()) {
            String dialogId = entry.getKey();
            List<DefaultImplMessage> save = new ArrayList<>();
            for (PendingMsg pm : entry.getValue()) {
                // The record's type value serves as the message's server id in the reply dialog.
                DefaultImplMessage existing = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(dialogId, pm.type);
                // Status 2 deletes the stored message if there is one. Nothing is saved for it.
                if (pm.status == 2) {
                    if (existing != null) ImMessageCache.getInstance(userId).deleteMsg(existing, 1, true, 0, true, false);
                    continue;
                }
                // A record for an id already stored updates that message in place, and keeps its
                // uuid.
                DefaultImplMessage msg = existing != null ? existing : new DefaultImplMessage(userId);
                msg.setDialogId(dialogId);
                msg.setMsgServerId(pm.type);
                msg.setOriginMsgId(pm.type);
                // The reply time wins when positive; otherwise the update time is used.
                msg.setTime(pm.replyTime > 0 ? pm.replyTime : pm.updatedTime);
                msg.setServerType("Normal");
                msg.setMsgStatusEnum(MsgStatusEnum.success);
                msg.setDirect(MsgDirectionEnum.Out);
                assignUuid(msg, pm.type, 0);
                // Without a payload, the content is left as it was.
                ImContentData data = pm.payload == null ? null : ImMessageUtils.fromProtoContent(pm.payload, null, null);
                if (data != null) {
                    applyContentData(msg, data, GsonHelper.getInstance().toJson(data));
                }
                save.add(msg);
            }
            if (!save.isEmpty()) {
                ImMessageCache.getInstance(userId).saveMsgs(save, false, true);
            }
            // The center is told for every dialog, even when all its records were deletions.
            MsgCenter.getInstance(userId, false).notifyQuickReplyUpdate(dialogId);
        }
        // The offset is remembered only for a sync, not for a notification, and only when
        // positive.
        if (!isNtf && offset > 0) {
            SpUtil.setQuickReplyOffset(userId, offset);
        }
    }

    // ------------------------------------------------------------------ pins

    /**
     * Pins or unpins a message on the server (removeOldest replaces the oldest pin when full).
     */
    public void uploadWithCallback(DefaultImplMessage message, boolean pinForAll, boolean removeOldest, SendCallback callback) {
        // Pins (true), with the option to drop the oldest pin when the list is full.
        ReqManager.getInstance(userId).pinMessage(message.getDialogId(), message.getMsgServerId(), true, pinForAll, removeOldest, pinObserver(message.getDialogId(), message.getMsgServerId(), true, callback));
    }

    public void sendMessage(DefaultImplMessage message, boolean pinForAll, SendCallback callback) {
        // Passes false: despite the name, this unpins the message.
        ReqManager.getInstance(userId).pinMessage(message.getDialogId(), message.getMsgServerId(), false, pinForAll, pinObserver(message.getDialogId(), message.getMsgServerId(), false, callback));
    }

    public void updateMessageState(String dialogId, long msgId, boolean pin, SendCallback callback) {
        // Pins or unpins by id alone, without pinForAll or removeOldest.
        ReqManager.getInstance(userId).pinMessage(dialogId, msgId, pin, pinObserver(dialogId, msgId, pin, callback));
    }

    private TcpReqObserver<Object> pinObserver(String dialogId, long msgId, boolean pin, SendCallback callback) {
        // SendResultCallback keeps the pin, tells the open chat's row and hands on the server's codes as the pin dialogs read them (1: list full)
        return new SendResultCallback(this, false, null, pin, dialogId, msgId, callback);
    }

    // ------------------------------------------------------------------ lookups

    /**
     * The message from the local store, else from the server.
     */
    public DefaultImplMessage findMessage(String dialogId, long msgId, DecryptFuture future, GetMsgFromServerType type) {
        // The local copy wins. The server is asked only when none is stored, and that blocks the
        // calling thread.
        DefaultImplMessage msg = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(dialogId, msgId);
        return msg != null ? msg : fetchMessageFromServer(dialogId, msgId, future, type);
    }

    /**
     * Same as findMessage.
     */
    public DefaultImplMessage fetchMessageOrLocal(String dialogId, long msgId, DecryptFuture future, GetMsgFromServerType type) {
        return findMessage(dialogId, msgId, future, type);
    }

    /**
     * Same as findMessage.
     */
    public DefaultImplMessage getMessage(String dialogId, long msgId, DecryptFuture future, GetMsgFromServerType type) {
        return findMessage(dialogId, msgId, future, type);
    }

    /**
     * Skips the local lookup.
     */
    public DefaultImplMessage getMsgFromServer(String dialogId, long msgId, DecryptFuture future, GetMsgFromServerType type) {
        return fetchMessageFromServer(dialogId, msgId, future, type);
    }

    /**
     * Loads one message from the server, stores it and waits up to 10 s for its decrypt.
     */
    public DefaultImplMessage fetchMessageFromServer(String dialogId, long msgId, DecryptFuture future, GetMsgFromServerType type) {
        // An empty dialog or a non-positive id returns null, and nothing is sent.
        if (TextUtils.isEmpty(dialogId) || msgId <= 0) {
            return null;
        }
        // Without a caller's future, an own one is created, and this method waits on it below.
        DecryptFuture wait = future != null ? future : new DecryptFuture(userId, dialogId, new LinkedHashSet<>(), type);
        SessionKey key = new SessionKey();
        key.dialogId = dialogId;
        GetMsgParams params = new GetMsgParams();
        params.fetchType = type;
        // A one-id range, from msgId to msgId.
        params.beginMsgId = msgId;
        params.endMsgId = msgId;
        params.decryptFuture = wait;
        FetchResult result = IncomingMsgProcessor.getInstance(userId).getMsgFromServer(key, params);
        if (result == null || result.messages.isEmpty()) {
            return null;
        }
        // Saved before the decrypt finishes. The caller may get a message that is still decrypting
        // once the wait ends.
        ImMessageCache.getInstance(userId).saveMsgs(result.messages, false, false);
        // A caller's own future is left open, so the caller decides when to close it and wait.
        // Only the own future is closed and waited on here.
        if (future == null) {
            wait.finishCountDecrptNum();
            try {
                wait.get(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LogUtils.logException(e);
            }
        }
        // Only the first returned message is handed back, though every returned message was saved.
        return result.messages.get(0);
    }

    /**
     * Messages by id: the stored ones first, the rest from the server. The callback gets them all.
     */
    public void loadMultiMsgs(String dialogId, List<Long> ids, MsgCenter.ScheduleFailCallback callback) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                List<DefaultImplMessage> found = new ArrayList<>();
                Throwable error = null;
                if (ids != null) {
                    for (Long id : ids) {
                        // Each id is looked up in the store, then on the server, one by one on
                        // this background task. Ids not found are left out.
                        DefaultImplMessage msg = findMessage(dialogId, id, null, GetMsgFromServerType.common);
                        if (msg != null) found.add(msg);
                    }
                }
                // onFailure receives every found message, a null error and the number asked for,
                // so the caller can compare it with the found count.
                if (callback != null) callback.onFailure(found, error, ids == null ? 0 : ids.size());
            }
        }.setNeedCheckUser(true).start();
    }

    /**
     * The time of the first message of a chat the server still has (0 none, -1 error).
     */
    public void loadFirstMsgTime(Conversation conversation, IdCallback callback) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // The conversation must be non-null. Asking for one message after id 1 returns the
                // oldest message the server still keeps.
                ListMessagesByCountReq req = ListMessagesByCountReq.newBuilder().setDialogId(conversation.getNormalizedDialogId())
                        .setStartMessageId(1).setCountAfter(1).build();
                ReqManager.ReqResult result = ReqManager.getInstance(userId).sendSync(new Packet((short) im.Command.LIST_MESSAGES_BY_COUNT_VALUE, req));
                long time = -1;
                if (result.error == null && result.packet != null) {
                    try {
                        ListMessagesByCountResp resp = ListMessagesByCountResp.parseFrom(result.packet.getContent());
                        // An empty answer gives 0. A failed request or an unparsable answer leaves
                        // -1.
                        time = resp.getMessagesCount() > 0 ? resp.getMessages(0).getTimestamp() : 0;
                    } catch (InvalidProtocolBufferException e) {
                        LogUtils.logException(e);
                    }
                }
                // The callback runs on the background task's thread.
                callback.onId(time);
            }
        }.setNeedCheckUser(true).start();
    }

    /**
     * The referenced message and a few of those around it, for a report.
     */
    public Pair<Message, List<Message>> getMessagesAround(Conversation conversation, long msgId, int before, int after, boolean inDiscussion) {
        ListMessagesByCountReq req = ListMessagesByCountReq.newBuilder().setDialogId(conversation.getNormalizedDialogId())
                .setStartMessageId((int) msgId).setCountBefore(before).setCountAfter(after).build();
        ReqManager.ReqResult result = ReqManager.getInstance(userId).sendSync(new Packet((short) im.Command.LIST_MESSAGES_BY_COUNT_VALUE, req));
        if (result.error != null || result.packet == null) {
            return null;
        }
        try {
            List<Message> messages = ListMessagesByCountResp.parseFrom(result.packet.getContent()).getMessagesList();
            Message target = null;
            for (Message m : messages) {
                // The target is null when the server did not return that id. The neighbours are
                // still returned.
                if (m.getMessageId() == msgId) target = m;
            }
            return new Pair<>(target, messages);
        } catch (InvalidProtocolBufferException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Searches the messages of one chat on the server (chats whose history is not kept locally).
     */
    public TaskRunner.TaskCallback querySuperGroupMessages(MessageQuery.QueryParam param, CallbackUtils.Callback2<MessageQuery.QueryResult> callback) {
        SearchMessageReq.Builder req = SearchMessageReq.newBuilder().setDialogId(param.getDialogId()).setText(param.getText())
                .setEndMessageId(param.getTargetMessageId()).addAllFilters(param.getFilters()).setSender(param.getSender())
                .setStartTime(param.getStartTime()).setEndTime(param.getEndTime()).setCountBefore(param.getCountBefore()).setCountAfter(param.getCountAfter());
        // Success and the network-error flag are opposites here. On errors the failed set is null
        // and the list is empty.
        return runSearch(new Packet((short) im.Command.SEARCH_MESSAGE_VALUE, req.build()), (messages, failed, error) -> {
            MessageQuery.QueryResult result = new MessageQuery.QueryResult().setSuccess(error == null).setNetError(error != null)
                    .setDecodeFailMsgIds(failed).setMessageList(messages);
            callback.onCallBack(result);
        });
    }

    public TaskRunner.TaskCallback querySuperGroupMessagesMulti(MessageKeys.SearchParam param, CallbackUtils.Callback2<MessageKeys.SearchResponse> callback) {
        return runSearch(new Packet((short) im.Command.SEARCH_MESSAGE_MULTI_VALUE, searchMultiReq(param)), (messages, failed, error) -> {
            MessageKeys.SearchResponse result = new MessageKeys.SearchResponse(param);
            // More results are assumed only when a full page came back for a positive count: count
            // 20 with 20 messages gives true, 19 gives false, count 0 always false.
            result.setSuccess(error == null).setNetError(error != null).setDecodeFailMsgIds(failed).setMessages(messages)
                    .setHasRemaining(messages.size() >= param.getCount() && param.getCount() > 0);
            // The last message's time becomes the cursor for the next page.
            if (!messages.isEmpty()) result.setCursor(messages.get(messages.size() - 1).getTime());
            callback.onCallBack(result);
        });
    }

    /**
     * Searches several chats on the server and returns the raw hits, one list for all chats.
     */
    public TaskRunner.TaskCallback querySuperGroupMessagesByDialog(MessageKeys.SearchParam param, CallbackUtils.Callback2<List<Message>> callback) {
        // Sets byDialog on the caller's own param object before the request.
        param.setByDialog(true);
        TaskRunner.TaskCallback task = new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                ReqManager.ReqResult result = ReqManager.getInstance(userId).sendSync(new Packet((short) im.Command.SEARCH_MESSAGE_MULTI_VALUE, searchMultiReq(param)));
                List<Message> messages = new ArrayList<>();
                if (result.error == null && result.packet != null) {
                    try {
                        // The hits are not decrypted. A failed request or an unparsable answer
                        // gives an empty list.
                        messages.addAll(GetMultiMessagesResp.parseFrom(result.packet.getContent()).getMessagesList());
                    } catch (InvalidProtocolBufferException e) {
                        LogUtils.logException(e);
                    }
                }
                callback.onCallBack(messages);
            }
        };
        ((TaskRunner.ThreadTask) task).start();
        return task;
    }

    private SearchMessageMultiReq searchMultiReq(MessageKeys.SearchParam param) {
        SearchMessageMultiReq.Builder req = SearchMessageMultiReq.newBuilder().addAllDialogIds(param.getDialogIds()).setText(param.getText())
                .addAllFilters(param.getFilters()).setStartTime(param.getStartTime()).setEndTime(param.getEndTime())
                .setCount(param.getCount()).setByDialog(param.isByDialog());
        // The sender ids and mentioned ids are added one by one.
        for (Integer s : param.getSenders()) req.addSender(s);
        for (Integer m : param.getMentionedUids()) req.addMentionedUids(m);
        return req.build();
    }

    /**
     * Receives the decrypted messages, the ids whose decrypt failed and an error; the error is
     * null only when the search succeeded.
     */
    interface SearchDone {
        void onDone(List<DefaultImplMessage> messages, Set<Long> failed, Throwable error);
    }

    private TaskRunner.TaskCallback runSearch(Packet packet, SearchDone done) {
        TaskRunner.ThreadTask task = new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                ReqManager.ReqResult result = ReqManager.getInstance(userId).sendSync(packet);
                // A missing answer with no error becomes an error named "no response".
                if (result.error != null || result.packet == null) {
                    done.onDone(new ArrayList<>(), null, result.error != null ? result.error : new Exception("no response"));
                    return;
                }
                List<Message> messages;
                try {
                    messages = GetMultiMessagesResp.parseFrom(result.packet.getContent()).getMessagesList();
                } catch (InvalidProtocolBufferException e) {
                    done.onDone(new ArrayList<>(), null, e);
                    return;
                }
                // The messages are decrypted before they are handed on. A null pair counts as
                // success with no messages.
                SignalManager.getInstance(userId).decryptMessages(messages, new com.im.chat.signal.Callback2<Pair<List<DefaultImplMessage>, Set<Long>>>() {
                    @Override
                    public void onSuccess(Pair<List<DefaultImplMessage>, Set<Long>> pair) {
                        if (pair == null) {
                            done.onDone(new ArrayList<>(), null, null);
                        } else {
                            done.onDone(pair.first, pair.second, null);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        // A decrypt error becomes an exception that carries its code.
                        done.onDone(new ArrayList<>(), null, new Exception("decrypt error " + code));
                    }
                });
            }
        };
        task.start();
        // The started task is returned, so the caller holds it as a TaskCallback.
        return task;
    }

    // ------------------------------------------------------------------ nested types

    public enum GetMsgFromServerType {
        /**
         * A plain server load.
         */
        common,
        /**
         * Messages loaded as a sync after login.
         */
        syncAfterLoginMsg,
        /**
         * Messages loaded for an export of a chat's history.
         */
        exportChatRecords
    }

    /**
     * One send: the messages that go out together, with the children of a combined (merged
     * forward) message.
     */
    public static class SendMsgData implements Serializable {
        /**
         * Always a plain ArrayList once prepareAndSend has run (see the copy there).
         */
        public List<DefaultImplMessage> msgs = new ArrayList<>();
        public List<DefaultImplMessage> combinedChildDatas;
        public boolean combinedNonAssociated;
        public boolean cloudDiskSend2Chat;
        public boolean sendInDicussion;
        public boolean deletedWhenSending;
        /**
         * -1 means unordered. prepareAndSend sets the order here, and onSendFinished reads it.
         */
        public long orderedId = -1;
        /**
         * Further batches that were sent in the same request as this one.
         */
        public List<SendMsgData> mergedDatas;

        public DefaultImplMessage getFirstMsg() {
            // Null for a null or empty list, so callers that pass the emptiness check first can
            // use the result directly.
            return msgs == null || msgs.isEmpty() ? null : msgs.get(0);
        }

        public List<SendMsgData> getAllRequestedMsgDatas() {
            // This batch comes first, followed by the merged ones.
            List<SendMsgData> all = new ArrayList<>();
            all.add(this);
            if (mergedDatas != null) all.addAll(mergedDatas);
            return all;
        }
    }

    public interface SendCallback {
        /**
         * Called when the server accepted the request.
         */
        void onSuccess();

        /**
         * Called with the server's code when it did not.
         */
        void onFailed(int code);
    }

    /**
     * Identifies what to load. The loaders in this class set only dialogId.
     */
    public static class SessionKey {
        public String dialogId;
        public String sessionId;
        public SessionTypeEnum sessionType;
    }

    /**
     * What to load from the server: a message id range (beginMsgId to endMsgId), or for a
     * discussion the sequence range limit to direction of discussion dialogMsgId.
     */
    public static class GetMsgParams {
        /**
         * Defaults to a plain load.
         */
        public GetMsgFromServerType fetchType = GetMsgFromServerType.common;
        public long beginMsgId;
        public long endMsgId;
        public long beginTime;
        public long dialogMsgId;
        public long limit;
        public long direction;
        /**
         * When set, the loader registers the decrypts of the loaded messages on this future (see
         * fetchMessageFromServer).
         */
        public DecryptFuture decryptFuture;
    }

    /**
     * Receives an id or a time. loadFirstMsgTime passes 0 for none and -1 for an error.
     */
    public interface IdCallback {
        void onId(long id);
    }

    /**
     * The message and the decrypted text of its quoted origin, applied by applyReplyDecryptResult.
     */
    public static class MsgInsertParams {
        public DefaultImplMessage message;
        public String content;
    }

    /**
     * Receives the decrypt result and, only on success, its content. Both are null for an empty
     * message.
     */
    public interface DecryptCallback {
        void onDecrypted(SignalEvents.DecryptResult result, ImContentData content);
    }

    /**
     * A quick reply synced from the server; status 0 new, 1 changed, 2 deleted.
     */
    public static class PendingMsg {
        /**
         * The reply dialog the record belongs to.
         */
        public final String dialogId;
        /**
         * Used by runCommonMsgTask as the message's server and origin id.
         */
        public final long type;
        /**
         * The time used when replyTime is 0 or less.
         */
        public final long updatedTime;
        /**
         * The time the message takes when positive.
         */
        public final long replyTime;
        /**
         * The content in protobuf form. Null leaves the message's content unchanged.
         */
        public final Content payload;
        /**
         * 2 deletes the stored message. Any other value stores or updates it.
         */
        public final int status;

        public PendingMsg(String dialogId, long type, long updatedTime, long replyTime, Content payload, int status) {
            this.dialogId = dialogId;
            this.type = type;
            this.updatedTime = updatedTime;
            this.replyTime = replyTime;
            this.payload = payload;
            this.status = status;
        }
    }
}
