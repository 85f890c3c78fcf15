/*
 * Keeps one chat draft per conversation for each account, held in a memory cache backed by a
 * greenDAO table, and keeps bound input boxes, draft listeners and the server in step. Typing
 * flows from onInputChanged to the worker thread, where sendDraft encrypts the text through
 * SignalManager, stores the record via saveDraft and may upload it. Drafts pushed from elsewhere
 * arrive through onDraftReceived and are decrypted and saved the same way unless an input for that
 * conversation is bound. Each saveDraft call first passes isNewerThanStored, so a draft that is
 * not strictly newer is dropped. Records with flags 0 have not been acknowledged by the server and
 * are resent on every TCP connect. registerListeners loads the cache and subscribes to that event,
 * and unregisterListeners undoes it.
 */
package com.im.chat.chatwindow.helper.input;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.MessageDraft2;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowMessageDraftDao;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.base.ChatMessageItem;
import com.im.chat.chatwindow.controller.Depot;
import com.im.chat.chatwindow.helper.input.ait.AitHelper;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownResult;
import com.im.chat.chatwindow.helper.input.markdown.MarkdownSpanUtils;
import com.im.chat.chatwindow.helper.input.msg.MessageSender;
import com.im.chat.chatwindow.widgets.panels.ChatTimeUtils;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.signal.SignalManager;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;
import com.im.model.message.ImContentData;

import im.MessageDraft;
import im.content.Content;
import im.content.Text;
import im.content.TextEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 草稿管理器类，负责处理会话草稿的存储、发送与状态管理
 * <p>核心功能：</p>
 * <ul>
 *   <li>多账户隔离的草稿存储与读取</li>
 *   <li>草稿与UI输入框的双向绑定</li>
 *   <li>草稿的异步发送与本地持久化</li>
 *   <li>草稿状态变更的监听与通知</li>
 *   <li>临时面板消息的草稿恢复</li>
 * </ul>
 */
public class DraftManager {

    /** 日志标识 */
    static final String TAG = DraftManager.class.getSimpleName();
    /** 按用户ID区分的草稿管理器实例 */
    private final static ConcurrentHashMap<Long, DraftManager> instances = new ConcurrentHashMap<>();
    /** 用户ID */
    private long userId;
    /** 工作线程，用于处理草稿的异步操作 */
    private static HandlerThread workThread;
    /** 该对象订阅事件时使用的标识 */
    private final String logTag;
    /** 工作线程 Handler */
    final Handler workHandler;
    /** 主线程 Handler，用于在主线程更新UI */
    private final Handler mainHandler;

    /** 草稿缓存，键为会话ID，值为草稿消息对象 */
    private final Map<String, MessageDraft2> draftCache = new ConcurrentHashMap<>();
    /** 输入框监听器映射，键为输入框哈希值 */
    private final Map<Integer, DraftInput> listenerMap = new HashMap<>();
    /** 按会话ID分组的输入框监听器映射 */
    private final Map<String, Set<DraftInput>> listenersByDialog = new HashMap<>();
    /** 草稿状态监听器映射，使用线程安全的ConcurrentHashMap存储 */
    private final Map<DraftListener, Boolean> draftListeners = new ConcurrentHashMap<>();

    /**
     * 私有构造函数，初始化草稿管理器
     */
    private DraftManager(long userId) {
        this.userId = userId;
        // 初始化单例工作线程，用于草稿的异步操作
        if (workThread == null) {
            // One worker thread is shared by every user's manager; the first instance creates and
            // starts it and the shown code never quits it, so draft work for all accounts runs in
            // order on it.
            workThread = new HandlerThread(TAG);
            workThread.start();
        }
        workHandler = new Handler(workThread.getLooper());

        // 初始化主线程Handler，用于UI更新操作
        mainHandler = new Handler(Looper.getMainLooper());

        // Appending the hash code gives each instance its own subscriber key, so
        // unregisterListeners removes only this manager's TCP-CONNECTED subscription.
        logTag = EventBus.makeKey(DraftManager.class, TAG) + hashCode();
    }

    /**
     * Looks in the memory cache first and falls back to a query by dialog id on the conversation
     * database; a row read from the database is returned but not added to the cache. Returns null
     * for an empty id, a missing session, no matching row or a query exception, which is logged.
     */
    private MessageDraft2 findDraft(String dialogId) {
        if (!TextUtils.isEmpty(dialogId)) {
            MessageDraft2 draft;
            if (draftCache.containsKey(dialogId)) {
                return draftCache.get(dialogId);
            } else {
                try {
                    DaoSession session = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.conversation.name());
                    if (session != null) {
                        draft = session.getRowMessageDraftDao().queryBuilder().where(RowMessageDraftDao.Properties.DialogId.eq(dialogId)).unique();
                        return draft;
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
        return null;
    }

    /**
     * 获取草稿管理器单例实例
     *
     * @return 草稿管理器实例
     */
    public static synchronized DraftManager getInstance(long userId) {
        // One manager exists per user ID; the shown code never removes entries, so an instance
        // lives as long as the process.
        if (!instances.containsKey(userId)) {
            synchronized (DraftManager.class) {
                if (!instances.containsKey(userId)) {
                    instances.put(userId, new DraftManager(userId));
                }
            }
        }
        return instances.get(userId);
    }

    /**
     * 从输入框获取会话ID
     *
     * @param input 草稿输入框接口
     * @return 会话ID
     */
    private String getDialogId(DraftInput input) {
        // Callers check that the intent and its conversation are non-null before calling this.
        ChatWindowFragment.ChatIntent intent = input.getChatIntent();
        return intent.conversation.getNormalizedDialogId();
    }

    /**
     * 处理接收到的草稿消息数据
     * 将加密的消息内容解密并解析为可显示的文本
     *
     * @param draft 接收到的草稿消息
     */
    private void handleReceiveData(MessageDraft2 draft) {
        // Null media or salt leaves the record untouched, flags included, whereas zero-length
        // arrays become an empty draft; in both cases receiveInternal still goes on to saveDraft.
        if (draft == null) {
            LogUtils.debug(TAG, "handleReceiveData_cancel");
            return;
        }

        byte[] data = draft.getMedia();
        byte[] salt = draft.getExtraData();
        if (data == null || salt == null) {
            LogUtils.debug(TAG, "handleReceiveData_empty");
            return;
        }

        String targetId;
        Content content;
        // Decryption runs only when both arrays hold bytes; a null Content from buildContent is
        // treated like an empty draft and stores empty text.
        if (data.length != 0 && salt.length != 0
                && (content = SignalManager.getInstance(userId).buildContent(draft.getMedia(), draft.getExtraData(), draft.getVersion())) != null) {
            targetId = content.getText().getText();
            int version = draft.getVersion();
            // Version 2 stores the text plus its entities as AitDraft JSON in targetId, the same
            // layout createDraftRecord writes, so received and typed drafts are read back alike.
            if (version == 2) {
                List<TextEntity> protobufEntityList = content.getText().getTextEntityList();
                List<ImContentData.InnerTextEntity> entityList = ImContentData.toInnerTextEntityList(protobufEntityList);
                AitDraft aitDraft = new AitDraft(targetId, entityList);
                targetId = GsonUtils.toJson(aitDraft);
            }
        } else {
            targetId = "";//草稿内容为空
        }

        draft.setTargetId(targetId);
        // Flags 1 marks the record as already known to the server, so checkLocalFailDrafts will
        // not upload it again.
        draft.setFlags(1);
    }

    /**
     * Builds the server-side MessageDraft for the given text: non-empty text is parsed for
     * markdown entities, wrapped in a protobuf Content and encrypted into content bytes plus a key
     * carried as salt. Empty or null text yields empty content and salt, which handleReceiveData
     * decodes as empty text. Returns null for an empty dialog id or when encryption gives no pair
     * or a null half.
     */
    private DraftResult buildDraftResult(String dialogId, int replyMsgId, CharSequence sequence) {
        if (TextUtils.isEmpty(dialogId)) {
            return null;
        }

        ByteString pbContent;
        ByteString salt;
        List<ImContentData.InnerTextEntity> entityList = null;
        if (!TextUtils.isEmpty(sequence)) {
            MarkdownResult markdownResult = MessageSender.parseMarkdownEntities(sequence, false);
            entityList = new ArrayList<>();
            if (markdownResult != null && markdownResult.entities != null && markdownResult.entities.size() > 0) {
                entityList.addAll(markdownResult.entities);
            }

            List<TextEntity> pbInnerEntityList = ImContentData.toPbTextEntityList(entityList);
            Text text = Text.newBuilder().setText(sequence.toString()).addAllTextEntity(pbInnerEntityList).build();
            Content content = Content.newBuilder().setText(text).build();

            SignalManager.MessageKeyPair pair = SignalManager.getInstance(userId).buildEncryptedContent(content);
            if (pair == null) {
                return null;
            }

            byte[] signalContent = pair.first;
            byte[] signalKey = pair.second;
            if (signalContent == null || signalKey == null) {
                return null;
            }

            pbContent = ByteString.copyFrom(signalContent);
            salt = ByteString.copyFrom(signalKey);
        } else {
            pbContent = ByteString.copyFrom("".getBytes());
            salt = ByteString.copyFrom("".getBytes());
        }

        // Timestamps come from the server clock, and isNewerThanStored orders drafts by this
        // value.
        long currentTime = TcpClient.getInstance(userId).getServerTime();
        MessageDraft authContent = MessageDraft.newBuilder()
                .setContent(pbContent).setDialogId(dialogId)
                .setReplyMessageId(replyMsgId < 0 ? 0 : replyMsgId)
                .setTimestamp(currentTime)
                .setSalt(salt).setFormatVer(2)
                .build();

        return new DraftResult(authContent, entityList);
    }

    /**
     * 检查动作草稿是否比存储的草稿更新
     *
     * @param actionDraft 要检查的草稿数据
     * @return 如果比存储的草稿更新或没有存储草稿则返回true，否则返回false
     */
    private boolean isNewerThanStored(MessageDraft2 actionDraft) {
        // Decides whether a record may be saved: the dialog id is read from the record's content
        // field, the stored copy comes from findDraft, and the record wins if nothing is stored,
        // if it is the very object stored, or if its draftTime is strictly greater. Example: with
        // a stored time of 100, a candidate at 100 is rejected and one at 101 is accepted. The
        // identity case lets SendDraftRunnable re-save the cached object after marking it
        // acknowledged.
        if (actionDraft == null)
            return false;

        String dialogId = actionDraft.getContent();
        if (TextUtils.isEmpty(dialogId)) {
            return false;
        }

        MessageDraft2 draft = findDraft(dialogId);
        // 没有存储草稿或是同一对象时直接返回true
        if (draft == null) {
            return true;
        }
        if (actionDraft == draft) {
            return true;
        }

        return actionDraft.getDraftTime() > draft.getDraftTime();
    }

    /**
     * 从数据库加载所有草稿到缓存中，并通知监听器
     */
    private void loadAllDrafts() {
        // Runs on the worker thread from registerListeners. Each row is cached directly, without
        // the newer-than check, and reported to the listeners registered at that moment; listeners
        // added later get no replay.
        DaoSession session = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.conversation.name());
        if (session == null) {
            return;
        }

        List<MessageDraft2> drafts = session.getRowMessageDraftDao().queryBuilder().list();
        if (drafts != null) {
            for (MessageDraft2 draft : drafts) {
                cacheDraft(draft);
                notifyDraftListeners(draft);
            }
        }
    }

    /**
     * 构建草稿消息数据库实体对象
     *
     * @param draftMessage      草稿消息内容
     * @param innerEntityList 消息实体列表，用于处理@所用
     * @param text              原始文本内容
     * @param sendStatus        发送状态
     * @return 构建好的草稿消息数据库实体，如果输入为null则返回null
     */
    private MessageDraft2 createDraftRecord(MessageDraft draftMessage, List<ImContentData.InnerTextEntity> innerEntityList, CharSequence text, int sendStatus, int flags) {
        // Maps the protobuf draft onto the MessageDraft2 columns: media holds the encrypted
        // content, extraData the salt, content the dialog id, messageType the reply message id,
        // draftTime the timestamp and version the format version, while sendStatus takes whatever
        // the caller passes. The plain text and its entities are stored unencrypted as AitDraft
        // JSON in targetId, or as an empty string when the text is empty.
        if (draftMessage == null) {
            return null;
        }

        MessageDraft2 dbMessageDraft = new MessageDraft2();
        ByteString saveContent = draftMessage.getContent();
        if (saveContent == null) {
            dbMessageDraft.setMedia(null);
        } else {
            dbMessageDraft.setMedia(saveContent.toByteArray());
        }

        String jsonAit = "";
        if (!TextUtils.isEmpty(text)) {
            AitDraft aitDraft = new AitDraft(text.toString(), innerEntityList);
            jsonAit = GsonUtils.toJson(aitDraft);
        }
        dbMessageDraft.setTargetId(jsonAit);
        dbMessageDraft.setContent(draftMessage.getDialogId());
        dbMessageDraft.setMessageType(draftMessage.getReplyMessageId());
        dbMessageDraft.setSendStatus(sendStatus);
        dbMessageDraft.setDraftTime(draftMessage.getTimestamp());
        dbMessageDraft.setVersion(draftMessage.getFormatVer());

        ByteString saltContent = draftMessage.getSalt();
        if (saltContent == null) {
            dbMessageDraft.setExtraData(null);
        } else {
            dbMessageDraft.setExtraData(saltContent.toByteArray());
        }
        dbMessageDraft.setFlags(flags);
        return dbMessageDraft;
    }

    /**
     * Serialized with Gson, so the field names content and ait are the JSON keys stored in
     * targetId; renaming them would stop existing rows from parsing back into text and entities.
     */
    private class AitDraft implements Serializable {
        private final String content;
        private final List<ImContentData.InnerTextEntity> ait;

        private AitDraft(String text, List<ImContentData.InnerTextEntity> entityList) {
            this.content = text;
            this.ait = entityList;
        }
    }

    /**
     * 通知所有监听器草稿已重置
     */
    private void notifyAllListenersReset() {
        // Passes the live cache map itself with time 0; unregisterListeners clears that map right
        // after this call, so a listener that keeps the reference sees it empty.
        for (DraftListener listener : draftListeners.keySet()) {
            listener.onDraftsReset(draftCache, 0L);
        }
    }

    /**
     * 通知监听器草稿已移除
     *
     * @param dialogId 被移除草稿的会话ID
     */
    private void notifyListenersDraftRemoved(String dialogId) {
        if (draftListeners == null || draftListeners.isEmpty()) {
            return;
        }

        // An uncached dialog reports time 0; listeners receive empty text and no entities for a
        // removal.
        MessageDraft2 draft = draftCache.get(dialogId);
        long draftTime = draft != null ? draft.getDraftTime() : 0L;

        for (DraftListener listener : draftListeners.keySet()) {
            listener.onDraftUpdated(dialogId, "", null, draftTime);
        }
    }

    // ---- 通知草稿变更 ----

    /**
     * 通知监听器草稿已更新
     *
     * @param draft 已更新的草稿消息
     */
    private void notifyDraftListeners(MessageDraft2 draft) {
        // Version 2 rows carry JSON in targetId and are unpacked into text and an entity list; if
        // parsing yields null, the raw targetId string is passed on as the text.
        if (draft == null || draftListeners == null || draftListeners.isEmpty()) {
            return;
        }

        String dialogId = draft.getContent();
        String text = draft.getTargetId();
        List<ImContentData.InnerTextEntity> atList = null;
        int version = draft.getVersion();
        if (version == 2) {
            AitDraft aitDraft = GsonUtils.fromJson(draft.getTargetId(), AitDraft.class);
            if (aitDraft != null) {
                text = aitDraft.content;
                atList = aitDraft.ait;
            }
        }

        int replyType = draft.getMessageType();

        // A draft with no text but a positive reply id is reported as DRAFT_ONLY_HEAD_MARKER, so
        // listeners still see a draft that holds only a reply.
        if (TextUtils.isEmpty(text) && replyType > 0) {
            text = Conversation.DRAFT_ONLY_HEAD_MARKER;
        }

        for (DraftListener listener : draftListeners.keySet()) {
            listener.onDraftUpdated(dialogId, text, atList, draft.getDraftTime());
        }
    }

    /**
     * 内部处理接收到的草稿数据
     * 工作线程中调用，进行草稿分发前的检查和预处理
     *
     * @param draft 接收到的草稿消息
     */
    private void receiveInternal(MessageDraft2 draft) {
        if (draft == null) {
            LogUtils.debug(TAG, "receiveInternal_cancel");
            return;
        }

        // Runs on the worker thread. If any input box is bound to this conversation, the incoming
        // draft is dropped so that text being edited is not overwritten; otherwise it is decoded
        // and saved with listener notification.
        Set<DraftInput> inputs = listenersByDialog.get(draft.getContent());
        if (inputs != null && !inputs.isEmpty()) {
            LogUtils.debug(TAG, "receiveInternal_cancel");
            return;
        }

        handleReceiveData(draft);
        saveDraft(draft, true);
    }

    /**
     * 将草稿添加到本地缓存
     *
     * @param draft 要缓存的草稿消息
     */
    private void cacheDraft(MessageDraft2 draft) {
        // Keyed by the dialog id held in the content field; a draft without one is never cached.
        if (draft == null) {
            return;
        }

        String dialogId = draft.getContent();
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }

        draftCache.put(dialogId, draft);
    }

    /**
     * 发送失败的草稿
     *
     * @param draft 要发送的失败草稿
     */
    private void sendFailDraft(MessageDraft2 draft) {
        // Called from checkLocalFailDrafts for unacknowledged cached records. It rebuilds the
        // protobuf request from the stored columns, the reverse of createDraftRecord, and uploads
        // it along with the same MessageDraft2 object, so a success re-saves that cached object
        // through the identity case in isNewerThanStored.
        if (draft == null) {
            LogUtils.debug(TAG, "sendFailDraft_cancel");
            return;
        }

        if (!isNewerThanStored(draft)) {
            LogUtils.debug(TAG, "sendFailDraft_cancel");
            return;
        }

        MessageDraft authContentNew = MessageDraft
                .newBuilder()
                .setContent(ByteString.copyFrom(draft.getMedia()))
                .setDialogId(draft.getContent())
                .setReplyMessageId(draft.getMessageType())
                .setTimestamp(draft.getDraftTime())
                .setSalt(ByteString.copyFrom(draft.getExtraData()))
                .setFormatVer(draft.getVersion())
                .build();


        sendServerDraft(authContentNew, draft);
    }

    /**
     * 发布草稿加载完成事件
     *
     * @param actionRootId 会话ID
     * @param msg          加载的消息
     */
    private void postLoadedEvent(String actionRootId, DefaultImplMessage msg) {
        // The target key is fixed per conversation while the topic is prefixed with the current
        // millis, giving each event its own topic; the event is posted only when something
        // subscribes to that key.
        final String key = "DRAFT_LOADED_FROM_DB-" + actionRootId;

        final EventBus.Event event = new EventBus.Event(userId);
        event.topic = System.currentTimeMillis() + key;
        event.target = key;
        event.payload = msg;

        if (EventBus.getInstance().hasSubscribers(key)) {
            EventBus.getInstance().post(event);
        }
    }

    /**
     * 发送草稿消息
     *
     * @param dialogId     会话ID
     * @param replyMsgId   回复消息ID
     * @param sendStatus   发送状态
     * @param text         文本内容
     * @param sendToServer 是否发送到服务器
     * @return 是否发送成功
     */
    private boolean sendDraft(String dialogId, int replyMsgId, int sendStatus, CharSequence text, boolean sendToServer) {
        // Drafts for muted conversations are neither saved nor uploaded here.
        if (TextUtils.isEmpty(dialogId) || ChatTimeUtils.isConversationMutedById(userId, dialogId)) {
            LogUtils.debug(TAG, "send_cancel");
            return false;
        }

        // Pipeline: build and encrypt the protobuf draft, turn it into a record, save it
        // (notifying listeners, subject to the newer-than check), then upload it if asked. Returns
        // true once the record is built, even when saveDraft then drops it as not newer.
        DraftResult draftResult = buildDraftResult(dialogId, replyMsgId, text);
        if (draftResult == null || draftResult.message == null) {
            return false;
        }

        // Flags 0 marks the record as unacknowledged; SendDraftRunnable sets 1 after the server
        // accepts it, and checkLocalFailDrafts resends the ones still at 0.
        MessageDraft2 draft = createDraftRecord(draftResult.message, draftResult.entities, text, sendStatus, 0);
        if (draft == null) {
            return false;
        }

        saveDraft(draft, true);
        if (sendToServer) {
            sendServerDraft(draftResult.message, draft);
        }

        return true;
    }

    /**
     * 向服务器发送草稿消息
     *
     * @param draft 认证后的草稿内容
     * @param draftMessage 对象版的草稿对象
     */
    private void sendServerDraft(MessageDraft draft, MessageDraft2 draftMessage) {
        if (draft == null || draftMessage == null) {
            LogUtils.debug(TAG, "sendServerDraft_cancel");
            return;
        }

        LogUtils.debug(TAG, "sendServerDraft");
        // The callback keeps the record so that a success can be applied on the worker thread
        // through SendDraftRunnable; no packet arguments are passed.
        ReqManager.getInstance(userId).updateMessageDraft(draft, new SendDraftCallback(this, false, new Object[]{}, draftMessage));
    }

    /**
     * 将草稿保存到本地数据库
     *
     * @param draftMessage 要保存的草稿消息
     */
    private void saveDraftToDb(MessageDraft2 draftMessage) {
        // Upserts by dialog id: it inserts the record when no row matches, otherwise copies the
        // draft fields onto the existing row and updates that row, so the passed object itself is
        // not stored in that case. Exceptions are logged and swallowed, and saveDraft still caches
        // the record afterwards.
        if (draftMessage == null) {
            return;
        }

        try {
            DaoSession session = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.conversation.name());
            if (session == null) {
                return;
            }

            AbstractDao<MessageDraft2, Long> dao = session.getRowMessageDraftDao();
            if (dao == null) {
                return;
            }

            QueryBuilder<MessageDraft2> queryBuilder = dao.queryBuilder();
            if (queryBuilder == null) {
                return;
            }

            MessageDraft2 dbMsg = queryBuilder.where(RowMessageDraftDao.Properties.DialogId.eq(draftMessage.getContent())).unique();
            if (dbMsg == null) {
                dao.insert(draftMessage);
            } else {
                dbMsg.setMedia(draftMessage.getMedia());
                dbMsg.setTargetId(draftMessage.getTargetId());
                dbMsg.setContent(draftMessage.getContent());
                dbMsg.setMessageType(draftMessage.getMessageType());
                dbMsg.setDraftTime(draftMessage.getDraftTime());
                dbMsg.setExtraData(draftMessage.getExtraData());
                dbMsg.setFlags(draftMessage.getFlags());
                dbMsg.setVersion(draftMessage.getVersion());
                dbMsg.setSendStatus(draftMessage.getSendStatus());

                dao.update(dbMsg);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 刷新消息状态
     *
     * @param draft 草稿消息
     */
    private void refreshMessageState(MessageDraft2 draft) {
        // Picks the message to refresh: the reply id if positive, else the id kept in sendStatus,
        // which onInputChanged fills with the reply-from id. Example: messageType 0 and sendStatus
        // 55 refresh message 55; when both are 0, nothing is refreshed.
        if (draft == null) {
            return;
        }

        int replyType = draft.getMessageType();
        if (replyType <= 0) {
            replyType = draft.getSendStatus();
        }

        if (replyType <= 0) {
            return;
        }

        ImMessageCache.getInstance(userId).refreshMsgInState(draft.getContent(), replyType);
    }

    /**
     * 显示临时面板消息内容
     *
     * @param aid       会话ID
     * @param isSend    是否为自己发送的消息
     * @param content   消息内容
     * @param oldPanel  原有面板消息项（可选）
     * @param msgFreKey 消息缓存Key
     */
    private void showFrePanelMessage(String aid, boolean isSend, DefaultImplMessage content, ChatMessageItem oldPanel, String msgFreKey) {
        // Builds the panel item for a loaded message, stores it under msgFreKey and then announces
        // it. The nickname comes from the group member record in group chats, from the "you"
        // string when the sender is the current user, or from the contact otherwise; it stays null
        // when no contact is found.
        if (content == null) {
            return;
        }

        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(aid, true);
        if (conversation == null) {
            return;
        }

        String nickName = null;
        if (conversation.isGroupChat()) {
            int groupId = TeamUtils.parseGroupId(aid);
            // This local userId is the message sender, while this.userId remains the account that
            // owns the manager.
            Long userId = Long.valueOf(content.getFromUserId());
            IMTeamMember groupMember = GroupManager.getInstance().getGroupMember(this.userId, (long) groupId, userId);
            nickName = TeamUtils.getMemberDisplayName(this.userId, groupMember);
        } else if (content.getFromUserId().equals(String.valueOf(CurrentUser.getUserId()))) {
            nickName = ApplicationUtil.getResString(R.string.you);
        } else {
            ContactBean contact = ContactManager.getInstance(userId).getContactWithDbRead(Long.parseLong(content.getFromUserId()));
            if (contact != null) {
                nickName = contact.getDisplayName();
            }
        }

        // View type 2 is used when isSend is true and 0 otherwise, matching how onInputChanged
        // reads a panel item back into reply ids.
        ChatMessageItem item = new ChatMessageItem(isSend ? 2 : 0, content, nickName);
        // Carries over the status of the panel item that was showing before the restore.
        if (oldPanel != null && oldPanel.getStatus() != null) {
            item.setStatus(oldPanel.getStatus());
        }
        Depot.getFreStorage((int) CurrentUser.getUserId()).saveFrePanelMsg(msgFreKey, item);
        postLoadedEvent(aid, content);
    }


    /**
     * Shared save path for typed, received and acknowledged drafts. The newer-than check reads the
     * cache, so cacheDraft must run after it, and records with an equal or older time are dropped
     * before any notification or write.
     */
    final void saveDraft(MessageDraft2 messageDraft, boolean isNotify) {
        if (!isNewerThanStored(messageDraft)) {
            LogUtils.debug(TAG, "isSetFalse");
            return;
        }

        // 第一步通知界面更新，就算之后的数据库操作中断也不影响回显
        if (isNotify) {
            notifyDraftListeners(messageDraft);
        }
        saveDraftToDb(messageDraft);
        cacheDraft(messageDraft);
    }

    private void checkLocalFailDrafts() {
        // Posted to the worker thread so the scan runs in order with the other draft writes and
        // saves.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "checkLocalFailDraft");

                // The cache is a ConcurrentHashMap, so removing through the iterator during the
                // scan is allowed.
                Iterator<Map.Entry<String, MessageDraft2>> iterator = draftCache.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, MessageDraft2> stringMessageDraft2Entry = iterator.next();

                    MessageDraft2 messageDraft2 = stringMessageDraft2Entry.getValue();
                    if (messageDraft2 == null) {
                        continue;
                    }

                    LogUtils.debug(TAG, messageDraft2.getFlags()+"");
                    // Only unacknowledged records are handled: those in muted conversations are
                    // removed from the cache and the database instead of being uploaded.
                    if (messageDraft2.getFlags() == 0) {
                        if (!ChatTimeUtils.isConversationMutedById(userId, messageDraft2.getContent())) {
                            sendFailDraft(messageDraft2);
                        } else {
                            iterator.remove();
                            deleteDraftFromDb(messageDraft2);
                        }
                    }
                }
            }
        });
    }

    /**
     * 按会话ID从数据库删除草稿
     *
     * @param draft 要删除的草稿
     */
    private void deleteDraftFromDb(MessageDraft2 draft) {
        // Deletes by dialog id with a bulk delete that does not detach entities already loaded in
        // the session.
        if (draft == null) {
            return;
        }

        try {
            DaoSession session = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.conversation.name());
            if (session != null) {
                session.getRowMessageDraftDao().queryBuilder()
                        .where(RowMessageDraftDao.Properties.DialogId.eq(draft.getContent()))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 注册监听器
     * 设置草稿加载和网络连接监听
     */
    public void registerListeners() {
        // 加载所有草稿到缓存
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Loading runs asynchronously on the worker thread, so only listeners added before
                // this post runs receive the loaded drafts.
                loadAllDrafts();
            }
        });

        // 网络连接事件处理
        EventBus.EventCallback connectStateCallback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                // TCP连接成功时检查本地未发送成功的草稿
                checkLocalFailDrafts();
            }

            @Override
            public void onObserverException(String msg) {
                LogUtils.debug(TAG, "network" + msg);
            }
        };

        EventBus.getInstance().subscribe("TCP-CONNECTED", logTag, true, connectStateCallback);
    }

    /**
     * 取消注册监听器
     * 清理资源和监听器引用
     */
    public void unregisterListeners() {
        // Teardown on the worker thread: it releases the panel-message storage, tells listeners to
        // reset, empties the cache and deletes every draft row in this user's database, so drafts
        // do not outlive unregistration. The TCP subscription below is dropped immediately, before
        // this post runs.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Depot.getFreStorage((int) CurrentUser.getUserId()).release();
                notifyAllListenersReset();
                draftCache.clear();
                deleteAllDrafts();
            }
        });

        EventBus.getInstance().unsubscribe("TCP-CONNECTED", logTag);
    }

//----------------------------------------草稿输入框的编辑和保存------------------------------------

    /**
     * 处理接收到的新草稿，用于更新本地草稿存储
     *
     * @param draft 接收到的草稿消息
     */
    public void onDraftReceived(MessageDraft2 draft) {
        // Storing runs on the worker thread while the message-state refresh runs on a separate
        // thread, so the two are not ordered relative to each other.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                receiveInternal(draft);
            }
        });
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                refreshMessageState(draft);
            }
        }.start();


    }

    /**
     * 清除草稿面板内容
     *
     * @param dialogId    会话ID
     * @param isNeedClean 是否需要清空输入框
     */
    public void clearDraftPanel(final String dialogId, boolean isNeedClean) {
        // Clears the bound input boxes on the main thread only when asked and when inputs exist,
        // then on the worker thread drops the panel message and the draft and notifies listeners
        // of the removal. The inputs set is the live set from listenersByDialog and is read when
        // the main-thread post runs.
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }

        final Set<DraftInput> inputs = listenersByDialog.get(dialogId);
        if (isNeedClean && inputs != null && !inputs.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DraftInput input : inputs) {
                        if (input == null) {
                            continue;
                        }
                        input.setInputText("");
                    }
                }
            });
        }

        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Panel messages are keyed by this prefix plus the dialog id; onInputChanged and
                // restoreFrePanelMessage build the same key.
                String msgFreKey = "com.im.chat.fre_panel_msg" + dialogId;
                Depot.getFreStorage((int) CurrentUser.getUserId()).clearFrePanelMsg(msgFreKey);
                removeDraft(dialogId, true);
            }
        });
    }


    /**
     * 移除草稿
     *
     * @param dialogId     会话ID
     * @param isNeedUpdate 是否需要更新UI
     */
    private void removeDraft(String dialogId, boolean isNeedUpdate) {
        // Listeners are notified before the cache entry is removed, because
        // notifyListenersDraftRemoved reads the cached draft's time.
        if (isNeedUpdate) {
            notifyListenersDraftRemoved(dialogId);
        }

        draftCache.remove(dialogId);
        deleteDraftRecord(dialogId);
    }

    /**
     * 从数据库删除草稿记录
     *
     * @param dialogId 会话ID
     */
    private void deleteDraftRecord(String dialogId) {
        // Deletes the single matching row through its entity; unique() throws when more than one
        // row matches, and that exception is logged with the rows left in place.
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }

        try {
            DaoSession session = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.conversation.name());
            if (session == null) {
                return;
            }

            AbstractDao<MessageDraft2, Long> dao = session.getRowMessageDraftDao();
            if (dao == null) {
                return;
            }

            QueryBuilder<MessageDraft2> queryBuilder = dao.queryBuilder();
            if (queryBuilder == null) {
                return;
            }

            MessageDraft2 dbMsg = queryBuilder.where(RowMessageDraftDao.Properties.DialogId.eq(dialogId)).unique();
            if (dbMsg != null) {
                dbMsg.delete();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * 删除所有草稿
     */
    private void deleteAllDrafts() {
        // Empties the whole draft table of this user's conversation database; only
        // unregisterListeners calls it.
        try {
            DaoSession session = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.conversation.name());
            if (session == null) {
                return;
            }

            AbstractDao<MessageDraft2, Long> dao = session.getRowMessageDraftDao();
            if (dao == null) {
                return;
            }

            dao.deleteAll();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * 当输入内容改变时调用
     *
     * @param input 草稿输入框接口
     */
    public void onInputChanged(final DraftInput input) {
        // Runs on the caller thread and reads the input text there, then hands saving to the
        // worker thread; inputs not registered through bindInput are ignored.
        if (input == null) {
            return;
        }

        if (!listenerMap.containsKey(input.hashCode())) {
            return;
        }

        ChatWindowFragment.ChatIntent intent = input.getChatIntent();
        if (intent == null || intent.conversation == null) {
            return;
        }

        final String dialogId = getDialogId(input);
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }

        Conversation conversation = ConversationRouter.getInstance(userId).getConversation(dialogId, false);
        // When the conversation reports that it has messages, the draft and its panel message are
        // cleared instead of saved.
        if (conversation != null && conversation.isHasMessage()) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    String msgFreKey = "com.im.chat.fre_panel_msg" + dialogId;
                    Depot.getFreStorage((int) CurrentUser.getUserId()).clearFrePanelMsg(msgFreKey);
                    removeDraft(dialogId, true);
                }
            });
            return;
        }


        ChatMessageItem panelItem = input.getDraftMessageItem();
        // The panel item's view type selects the ids. Type 0 gives a reply id, stored as
        // messageType, and the draft is uploaded; type 2 gives a reply-from id, stored in
        // sendStatus, and the draft stays local. Example: type 2 with server id 55 yields
        // replyMsgId 0, sendStatus 55 and sendToServer false; no panel item yields 0, 0 and true.
        boolean isSend = panelItem == null || panelItem.getViewType() != 2;

        int replyMsgId = panelItem != null && panelItem.getViewType() == 0 ? (int) panelItem.getServerMsgId() : 0;
        int replyFromMsgId = panelItem != null && panelItem.getViewType() == 2 ? (int) panelItem.getServerMsgId() : 0;
        final int finalReplyMsgId = replyMsgId;
        final int finalReplyFromMsgId = replyFromMsgId;
        final boolean finalIsSend = isSend;
        final CharSequence text = input.getInputText();
        // 同一会话有多个输入框时不保存
        if (listenersByDialog.get(dialogId) != null && listenersByDialog.get(dialogId).size() != 1) {
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                sendDraft(dialogId, finalReplyMsgId, finalReplyFromMsgId, text, finalIsSend);
            }
        });
    }

    /**
     * 添加草稿监听器
     *
     * @param listener 要添加的监听器
     */
    public void addDraftListener(DraftListener listener) {
        if (listener == null) {
            return;
        }

        // Listeners are map keys, so adding the same listener twice registers it once; current
        // drafts are not replayed to a new listener.
        if (!draftListeners.containsKey(listener)) {
            draftListeners.put(listener, true);
        }
    }


//----------------------------------------草稿输入框的资源创建和释放------------------------------------

    /**
     * 绑定输入框
     * 将输入框与草稿系统关联，并在必要时恢复草稿状态
     *
     * @param input 要绑定的草稿输入框
     */
    public void bindInput(DraftInput input) {
        // Registers the input under its hash code and under its conversation, then fills it from
        // any stored draft and restores the panel message from the draft's reply id (messageType)
        // and reply-from id (sendStatus). Runs on the caller thread, and the lookup can query the
        // database when the cache misses.
        if (input == null) {
            return;
        }

        ChatWindowFragment.ChatIntent intent = input.getChatIntent();
        if (intent == null || intent.conversation == null) {
            return;
        }

        String dialogId = getDialogId(input);
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }

        // 分别以输入框哈希值和dialogId建立映射
        listenerMap.put(input.hashCode(), input);
        Set<DraftInput> draftInputs = listenersByDialog.get(dialogId);
        if (draftInputs == null) { // 该会话首次新建集合
            draftInputs = new HashSet<>();
            listenersByDialog.put(dialogId, draftInputs);
        }

        draftInputs.add(input);

        MessageDraft2 draft = findDraft(dialogId);
        if (draft == null) {
            return;
        }
        input.setInputText(buildDisplayText(draft));
        restoreFrePanelMessage(draft.getContent(), draft.getMessageType(), draft.getSendStatus());
    }

    /**
     * 构建显示文本（包含格式）
     *
     * @param draft 草稿消息
     * @return 显示用的CharSequence，可能包含格式化标记
     */
    private CharSequence buildDisplayText(MessageDraft2 draft) {
        // Formats other than version 2 return the stored targetId as is. Version 2 rebuilds a
        // styled SpannableStringBuilder from the AitDraft text, falling back to the raw stored
        // string when the JSON yields no object or empty text.
        CharSequence text = draft.getTargetId();

        int version = draft.getVersion();
        if (version == 2) {
            AitDraft allEntity = GsonUtils.fromJson(draft.getTargetId(), AitDraft.class);
            SpannableStringBuilder authorContent = null;

            if (allEntity != null) {
                String content = allEntity.content;
                if (!TextUtils.isEmpty(content)) {
                    authorContent = new SpannableStringBuilder(content);
                    List<ImContentData.InnerTextEntity> atEntityList = allEntity.ait;
                    if (atEntityList != null && !atEntityList.isEmpty()) {
                        for (ImContentData.InnerTextEntity entity : atEntityList) {
                            int offset = entity.offset;
                            int len = entity.length + offset;

                            // Entities that reach past the text are skipped: with text length 5,
                            // offset 3 and length 4 the end is 7, so that entity is ignored, while
                            // offset 2 and length 3 (end 5) is styled.
                            if (offset > content.length() || len > content.length()) {
                                continue;
                            }

                            TextEntity.Type type = entity.type;
                            if (type == TextEntity.Type.MENTION_NAME) {
                                // Mentions become an AitSpan carrying the mentioned user id; the
                                // other listed types get styling spans over offset to end, and
                                // types not listed are left unstyled.
                                AitHelper.AitSpan aitSpan = new AitHelper.AitSpan(entity.mention_user_id);
                                authorContent.setSpan(aitSpan, entity.offset, entity.offset + entity.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (type == TextEntity.Type.BOLD) {
                                // 设置加粗样式
                                MarkdownSpanUtils.setBoldSpan(authorContent, offset, len);
                            } else if (type == TextEntity.Type.UNDERLINE) {
                                // 设置下划线样式
                                MarkdownSpanUtils.setUnderlineSpan(authorContent, offset, len);
                            } else if (type == TextEntity.Type.ITALIC) {
                                // 设置斜体样式
                                MarkdownSpanUtils.setItalicSpan(authorContent, offset, len);
                            } else if (type == TextEntity.Type.MONOSPACE) {
                                // 设置等宽字体
                                MarkdownSpanUtils.setMonospaceSpan(authorContent, offset, len);
                            } else if (type == TextEntity.Type.STRIKETHROUGH) {
                                // 设置删除线
                                MarkdownSpanUtils.setStrikethroughSpan(authorContent, offset, len);
                            } else if (type == TextEntity.Type.HYPERLINK) {
                                // 设置超链接
                                // 对于超链接类型，使用hyperlink字段作为URL
                                MarkdownSpanUtils.setLinkSpan(authorContent, entity.hyperlink, offset, len, userId);
                            } else if (type == TextEntity.Type.BOT_COMMAND) {
                                // 设置机器人命令（使用链接格式）
                                MarkdownSpanUtils.setLinkSpan(authorContent, entity.hyperlink, offset, len, userId);
                            } else if (type == TextEntity.Type.SPOILER) {
                                // 设置剧透样式
                                MarkdownSpanUtils.setSpoilerSpan(authorContent, offset, len);
                            } else if (type == TextEntity.Type.CUSTOM_EMOJI) {
                                // 设置Markdown自定义表情样式
                                MarkdownSpanUtils.setCustomEmojiSpan(authorContent, offset, len, entity);
                            }
                        }
                    }
                }
            }
            if (authorContent != null) {
                text = authorContent;
            }
        }
        return text;
    }

    /**
     * 恢复面板临时消息
     * 在临时panel中显示当前会话的临时消息
     *
     * @param dialogId  会话ID
     * @param replyMsgId  回复消息ID
     * @param fromMsgId 来自的消息ID
     */
    private void restoreFrePanelMessage(final String dialogId, int replyMsgId, int fromMsgId) {
        // The old panel item is read and cleared before anything else, so the panel is emptied
        // even when nothing is restored; afterwards the item is used only for its status.
        final String msgFreKey = "com.im.chat.fre_panel_msg" + dialogId;
        final ChatMessageItem oldItem = Depot.getFreStorage((int) CurrentUser.getUserId()).getFrePanelMsg(msgFreKey);
        Depot.getFreStorage((int) CurrentUser.getUserId()).clearFrePanelMsg(msgFreKey);

        if (TextUtils.isEmpty(dialogId)) {
            return;
        }

        // A positive reply id wins and gives isSend false (view type 0); otherwise the reply-from
        // id is used with isSend true (view type 2). Example: reply 0 and from 55 load message 55
        // as type 2, matching what onInputChanged saved for a type 2 item.
        boolean isSend = replyMsgId <= 0;
        int messageId = replyMsgId > 0 ? replyMsgId : fromMsgId;

        if (messageId <= 0) {
            return;
        }

        loadMessageAsync(dialogId, messageId, new MessageCallback() {
            @Override
            public void onMessageLoaded(DefaultImplMessage content) {
                showFrePanelMessage(dialogId, isSend, content, oldItem, msgFreKey);
            }

            @Override
            public void onFailed() {
                // 消息加载失败，不做处理
            }
        });
    }

    /**
     * Tries the first bound input, then the in-memory message cache, and calls back synchronously
     * on a hit; otherwise it queries cache or database on a background thread and calls back
     * there. onFailed only follows an exception, and a null result from the background lookup
     * calls neither method.
     */
    private void loadMessageAsync(final String dialogId, final int messageId, final MessageCallback callback) {
        if (TextUtils.isEmpty(dialogId) || messageId <= 0 || callback == null) {
            return;
        }

        Set<DraftInput> inputs = listenersByDialog.get(dialogId);
        DraftInput listener = inputs != null && !inputs.isEmpty() ? inputs.iterator().next() : null;
        DefaultImplMessage msg = listener != null ? listener.getMessageById(messageId) : null;
        if (msg == null) {
            msg = ImMessageCache.getInstance(userId).getMsgByServerId(dialogId, messageId);
        }
        if (msg != null) {
            callback.onMessageLoaded(msg);
        } else {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    try {
                        DefaultImplMessage content = ImMessageCache.getInstance(userId).getMsgByServerIdOrDb(dialogId, messageId);
                        if (content != null) {
                            callback.onMessageLoaded(content);
                            ImMessageCache.getInstance(userId).refreshMsgInState(dialogId, messageId);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        callback.onFailed();
                    }
                }
            }.start();
        }
    }

    /**
     * 移除草稿监听器
     *
     * @param listener 要移除的监听器
     */
    public void removeDraftListener(DraftListener listener) {
        if (listener == null) {
            return;
        }

        draftListeners.remove(listener);
    }

    /**
     * 解绑输入框
     * 移除输入框与草稿系统的关联
     *
     * @param input 要解绑的草稿输入框
     */
    public void unbindInput(DraftInput input) {
        // The conversation's set is kept even when it becomes empty; once its hash code leaves
        // listenerMap, onInputChanged ignores this input.
        if (input == null) {
            return;
        }

        ChatWindowFragment.ChatIntent intent = input.getChatIntent();
        if (intent == null || intent.conversation == null) {
            return;
        }

        final String dialogId = getDialogId(input);
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }

        Set<DraftInput> listeners = listenersByDialog.get(dialogId);
        if (listeners != null && !listeners.isEmpty()) {
            listeners.remove(input);
        }
        listenerMap.remove(input.hashCode());
    }

    /**
     * 草稿状态监听器接口，用于观察草稿状态变化
     */
    public interface DraftListener {
        /**
         * 当单个草稿更新时的回调
         *
         * @param actionRootId 会话ID
         * @param draftInfo    草稿信息
         * @param atList       @消息列表
         * @param timestamp    时间戳
         */
        void onDraftUpdated(String actionRootId, String draftInfo, List<ImContentData.InnerTextEntity> atList, long timestamp);

        /**
         * 当所有草稿需要重置时的回调
         *
         * @param draftMap  草稿映射表
         * @param timestamp 时间戳
         */
        void onDraftsReset(Map<String, MessageDraft2> draftMap, long timestamp);
    }

    /**
     * 输入框监听对象，跟草稿对应
     */
    public interface DraftInput {

        /**
         * Queried by loadMessageAsync on the first input bound to a conversation; returning null
         * makes it fall back to the message cache.
         */
        DefaultImplMessage getMessageById(long messageId);

        /**
         * 获取聊天窗口信息，包含会话等必要信息
         */
        ChatWindowFragment.ChatIntent getChatIntent();

        /**
         * 获取输入框消息记录对象
         *
         * @return 输入框消息对象
         */
        ChatMessageItem getDraftMessageItem();

        CharSequence getInputText();

        /**
         * Called on the main thread by clearDraftPanel and on the binding thread by bindInput.
         */
        void setInputText(CharSequence text);
    }

    /**
     * Pairs the protobuf draft with its markdown entity list, which is null for empty text, so
     * createDraftRecord can store the entities alongside the plain text.
     */
    private class DraftResult {
        public MessageDraft message;
        List<ImContentData.InnerTextEntity> entities;

        public DraftResult(MessageDraft draftMessage, List<ImContentData.InnerTextEntity> entityList) {
            message = draftMessage;
            entities = entityList;
        }
    }

    /**
     * 消息加载回调接口
     * 用于处理异步消息加载的结果
     */
    public interface MessageCallback {
        /**
         * 消息加载成功时的回调
         *
         * @param message 加载到的消息
         */
        void onMessageLoaded(DefaultImplMessage message);

        /**
         * 消息加载失败时的回调
         */
        void onFailed();
    }

}
