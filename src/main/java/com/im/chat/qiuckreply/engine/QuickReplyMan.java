/*
 * Keeps one manager per user ID that mirrors quick reply categories, keywords and reply messages
 * between the server and the local repository, and tells registered listeners about changes. On
 * creation it subscribes to the TCP-connected event and to the quick reply notification event,
 * then pulls the changes since the stored offset. Both the pull and the notification feed
 * handleServerList, which sorts the incoming rows and applies keywords, then categories, then
 * hands reply messages to MsgManager. Saves, deletes and queries run as background tasks tagged
 * TASK_TAG, with network work going through requestOperator and storage through dbOperator.
 * ListenerHub posts listener callbacks to the main thread, and release drops the subscriptions,
 * listeners and cached dialogs.
 */
package com.im.chat.qiuckreply.engine;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.DeletableRow;
import com.zenlenix.database.QrReplyMessage;
import com.zenlenix.database.RowQRCategory;
import com.zenlenix.database.RowQRKeyword;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.EventUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.event.EventActionManager;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.message.ImMessageUtils;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.IncomingMsgProcessor;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.qiuckreply.QuickReplyHelper;
import com.im.chat.signal.SignalMessageCodec;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.main.CurrentUser;

import im.QuickReply;
import im.chat.CreateGroupedReplyResp;
import im.chat.CreateOrUpdateQuickReplyResp;
import im.content.Content;
import im.notif.QuickReplyUpdatedNotif;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/**
 * Business logic manager for quick reply functionality.
 *
 * <p>Call {@link #getInstance(long)} to obtain an instance bound to a specific user.</p>
 */
public class QuickReplyMan {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_ADDED = 1;
    public static final int STATUS_UPDATED = 2;
    public static final int STATUS_DELETED = 3;
    public static final int STATUS_SYNCED = 4;
    public static final int STATUS_FAILED = 5;

    /**
     * Tag given to every background task started here and by the delete tasks; the constructor
     * sets the pool size for this tag.
     */
    public static final String TASK_TAG = "quick_reply_tp";
    private static final int RETRY_LIMIT = 2;

    /**
     * One manager per user ID; getInstance adds entries, and release or releaseInstance removes
     * them.
     */
    private static final ConcurrentHashMap<Long, QuickReplyMan> INSTANCES = new ConcurrentHashMap<>();

    /**
     * Package-private, like requestOperator and listeners, so the delete tasks and their callbacks
     * reach them through their outer field.
     */
    QuickReplyRepository dbOperator;
    QuickReplyNetworkClient requestOperator;
    private long userId;
    /**
     * Key under which both event subscriptions are made; removeObservers needs the same value to
     * unsubscribe them.
     */
    private String observerTag;
    private String notifyEventName;
    private final DialogCache dialogCache;
    final ListenerHub listeners;


    // ---------- Listener interfaces ----------

    public interface BaseListener {
    }

    public interface CategoryListener extends BaseListener {
        void onCategorySaved(RowQRCategory category);

        void onCategoryDeleted(RowQRCategory category);

        void onCategoriesChanged(List<RowQRCategory> categories);
    }

    public interface KeywordListener extends BaseListener {
        void onKeywordDeleted(RowQRKeyword keyword);

        void onKeywordsLoaded(String categoryId, List<RowQRKeyword> keywords);

        String getCategoryId();

        void onKeywordCountChanged(String keywordId, int count);

        void onKeywordChanged(String categoryId, RowQRKeyword keyword);
    }

    public interface ListCallback<T> {
        void onSuccess(List<T> result);

        void onFailed();
    }

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailed(boolean shouldRetry);
    }


    /**
     * The operators must exist before registerObservers and requestListFromServer, because both
     * the event callbacks and the first pull use requestOperator and dbOperator.
     */
    private QuickReplyMan(long userId) {
        this.userId = userId;
        // Sets the pool size for tasks tagged TASK_TAG to RETRY_LIMIT, which is 2.
        TaskRunner.setPoolSize(TASK_TAG, RETRY_LIMIT);

        listeners = new ListenerHub();
        dialogCache = new DialogCache();

        // In a freshly built instance both fields are still null, so each check passes and each
        // operator is created exactly once here.
        if (dbOperator == null) {
            dbOperator = new QuickReplyRepository(userId);
            log("DBOperator created");
        }
        if (requestOperator == null) {
            requestOperator = new QuickReplyNetworkClient(userId);
            log("RequestOperator created");
        }

        // Subscriptions come before the first pull, so a connect event that arrives while the pull
        // is starting also triggers a pull.
        registerObservers();
        requestListFromServer();
    }

    private void removeObservers() {
        EventBus.getInstance().unsubscribe("TCP-CONNECTED", observerTag);
        EventBus.getInstance().unsubscribe(notifyEventName, observerTag);
    }

    /**
     * Returns null for a user ID of zero or below. containsKey is checked once without the lock as
     * a fast path and again inside it, so two threads asking for a new user cannot both run the
     * constructor, which would register observers and start a pull twice.
     */
    public static QuickReplyMan getInstance(long userId) {
        if (userId <= 0) {
            LogUtils.error("QuickReplyMan", "UserId is:" + userId);
            return null;
        } else if (!INSTANCES.containsKey(userId)) {
            synchronized (QuickReplyMan.class) {
                if (!INSTANCES.containsKey(userId)) {
                    INSTANCES.put(userId, new QuickReplyMan(userId));
                }
            }
        }
        return INSTANCES.get(userId);
    }

    /**
     * Returns true when a non-empty batch was applied; returns false for a null or empty list,
     * when deleting categories reports false, or when any step throws. The whole method holds this
     * instance's lock, so a pulled batch and a notification batch are never applied at the same
     * time.
     */
    private boolean handleServerList(List<QuickReply> items, boolean isNtf, long offsetToSet) {
        synchronized (this) {
            if (items != null && items.size() > 0) {
                log("handleServerList: ....start.... ");

                try {
                    List<DeletableRow> combinedRows = QuickReplyHelper.toDatabaseRows(items);

                    List<RowQRCategory> saveCategories = new ArrayList<>();
                    List<RowQRCategory> delCategories = new ArrayList<>();
                    List<RowQRKeyword> saveKeywords = new ArrayList<>();
                    List<RowQRKeyword> delKeywords = new ArrayList<>();

                    // Reply messages are grouped by dialog tag, giving MsgManager one list per
                    // keyword dialog.
                    Map<String, List<MsgManager.PendingMsg>> pendingMsgHashMap = new ConcurrentHashMap<>();
                    for (DeletableRow row : combinedRows) {
                        if (row instanceof RowQRCategory) {
                            if (row.deleted) {
                                delCategories.add((RowQRCategory) row);
                            } else {
                                saveCategories.add((RowQRCategory) row);
                            }
                        } else if (row instanceof RowQRKeyword) {
                            if (row.deleted) {
                                delKeywords.add((RowQRKeyword) row);
                            } else {
                                saveKeywords.add((RowQRKeyword) row);
                            }
                        } else if (row instanceof QrReplyMessage) {
                            QrReplyMessage msgRow = (QrReplyMessage) row;
                            // Looks up the stored reply with the same keyword ID and type, which
                            // decides below whether the incoming one is new, newer or stale.
                            DeletableRow existingMsg = dbOperator.getReplyMessage(msgRow.keywordId, msgRow.type);
                            // True only for a notification when no stored reply exists,
                            // replyContent passes ImMessageUtils.isOwnDialogKey, and the message
                            // cache already holds a message with that value under the keyword's
                            // dialog tag; such rows are skipped.
                            boolean isUuidExists = isNtf && existingMsg == null && ImMessageUtils.isOwnDialogKey(msgRow.replyContent) &&
                                    ImMessageCache.getInstance(userId).getMsgByUuid(QuickReplyHelper.toDialogTag(msgRow.keywordId),
                                            msgRow.type, msgRow.replyContent) != null;
                            // A stored reply is replaced only by a strictly newer one: stored
                            // updatedTime 100 and incoming 120 queues it, incoming 100 or 90 drops
                            // it.
                            if (!isUuidExists && (existingMsg == null || existingMsg.updatedTime < msgRow.updatedTime)) {
                                String dialogId = QuickReplyHelper.toDialogTag(msgRow.keywordId);
                                Content payload = SignalMessageCodec.decryptContent(userId, msgRow.thumbnail, msgRow.replyImage, 2);
                                // Status passed to MsgManager: 2 for a deleted row, 0 when nothing
                                // was stored, 1 when it replaces a stored reply; a deleted row
                                // with no stored reply still gets 2.
                                int status = ((QrReplyMessage) row).deleted ? 2 : (existingMsg == null ? 0 : 1);
                                MsgManager.PendingMsg pm = new MsgManager.PendingMsg(dialogId, msgRow.type, msgRow.updatedTime, (int) msgRow.replyTime, payload, status);
                                // Rows whose dialog tag comes out empty are dropped.
                                if (!TextUtils.isEmpty(pm.dialogId)) {
                                    List<MsgManager.PendingMsg> list = pendingMsgHashMap.get(pm.dialogId);
                                    if (list == null) {
                                        list = new ArrayList<>();
                                        pendingMsgHashMap.put(pm.dialogId, list);
                                    }
                                    list.add(pm);
                                }
                            }
                        }
                    }

                    // 1. Keywords
                    log("handleServerList: ....handle QR start.... ");
                    // Keywords are applied before categories, and within keywords the deletions
                    // come before the saves.
                    if (delKeywords.size() > 0 || saveKeywords.size() > 0) {
                        dbOperator.deleteKeywords(delKeywords);
                        listeners.deleteKeywords(delKeywords);

                        // Collects every category whose keyword list changed: those of deleted
                        // keywords, the new category of each saved keyword, and the old category
                        // of a keyword that moved. Moving keyword K from A to B reloads both A and
                        // B.
                        List<String> categories = new ArrayList<>();
                        for (RowQRKeyword keyword : delKeywords) {
                            if (!categories.contains(keyword.getCategoryId())) {
                                categories.add(keyword.getCategoryId());
                            }
                        }

                        for (RowQRKeyword keyword : saveKeywords) {
                            if (!categories.contains(keyword.categoryId)) {
                                categories.add(keyword.categoryId);
                            }
                            // Read before saveKeywords below, while the stored row still carries
                            // the old category ID.
                            RowQRKeyword oldKeyword = dbOperator.getKeyword(keyword.keywordId);
                            if (oldKeyword != null &&
                                    !oldKeyword.categoryId.equalsIgnoreCase(keyword.categoryId) &&
                                    !categories.contains(oldKeyword.categoryId)) {
                                categories.add(oldKeyword.categoryId);
                            }
                        }
                        dbOperator.saveKeywords(saveKeywords);
                        // Reloads each affected category from storage and fills msgCount for
                        // keywords not marked deleted before telling listeners.
                        for (String catId : categories) {
                            List<RowQRKeyword> saved = dbOperator.getKeywordsByCategory(catId);
                            for (RowQRKeyword keyword : saved) {
                                if (!keyword.deleted) {
                                    keyword.msgCount = getMsgCount(keyword.keywordId);
                                }
                            }
                            listeners.notifyKeywordsLoaded(catId, saved);
                        }
                        log("handleServerList: ....handle keyword end.... delSize=" + delKeywords.size() + ", updateSize=" + saveKeywords.size());
                    }

                    // 2. Categories
                    if (delCategories.size() > 0 || saveCategories.size() > 0) {
                        // A false result from deleting categories returns false at once, so
                        // category saves, reply messages and the offset update are skipped;
                        // keyword changes already made remain.
                        if (!dbOperator.deleteCategories(delCategories))
                            return false;
                        dbOperator.saveCategories(saveCategories);
                        listeners.deleteCategories(delCategories);
                        // Listeners receive the full stored category list after the saves, not
                        // only the changed rows.
                        listeners.notifyCategoriesChanged(dbOperator.getAllCategories());
                        log("handleServerList: ....handle category end.... delSize=" + delCategories.size() + ", updateSize=" + saveCategories.size());
                    }

                    // 3. QR messages
                    if (pendingMsgHashMap.size() > 0) {
                        // The offset is passed along with the messages here instead of being
                        // stored directly.
                        MsgManager.getInstance(userId).runCommonMsgTask(pendingMsgHashMap, isNtf, offsetToSet);
                        log("handleServerList: ....handle replyMsg end.... size=" + pendingMsgHashMap.size());
                    } else if (!isNtf && offsetToSet > 0L) {
                        SpUtil.setQuickReplyOffset(userId, offsetToSet);
                    }


                    log("handleServerList: \n"
                            + " category updateList.size=" + saveCategories.size() + ", category deleteList.size=" + delCategories.size() + "\n"
                            + "keyword updateList.size=" + saveKeywords.size() + ", keyword deleteList.size=" + delKeywords.size() + "\n");

                    log("handleServerList: ....all end, return true.... ");
                    return true;
                } catch (Exception e) {
                    LogUtils.logException(e);
                    log("handleServerList: ....all end, return false.... ");
                    return false;
                }
            }

            return false;
        }
    }

    /**
     * Forwards the message to QuickReplyHelper.doNothing.
     */
    private void log(String msg) {
        QuickReplyHelper.doNothing(msg);
    }

    private void registerObservers() {
        // Built once per instance from the simple class name and hashCode, for example
        // "QuickReplyMan@1a2b3c", so each manager unsubscribes only its own callbacks.
        if (TextUtils.isEmpty(observerTag)) {
            observerTag = QuickReplyMan.class.getSimpleName() + "@" + this.hashCode();
        }

        EventBus.EventCallback onLogin = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                // The event's delay field carries the user ID; events for other users are ignored.
                if (event.delay == userId) {
                    // Pulls again only once the user's database is ready.
                    if (event.target == "TCP-CONNECTED" && DatabaseHelper.isUserReady(userId)) {
                        requestListFromServer();
                    }
                }
            }

            @Override
            public void onObserverException(String errMsg) {
                EventUtils.onEvent(this, errMsg);
            }
        };
        EventBus.getInstance().subscribe("TCP-CONNECTED", observerTag, true, onLogin);

        notifyEventName = "TCP_NTF_RS_190";
        // Subscribes to the quick reply notification event and applies each notification as an
        // incremental batch.
        EventBus.getInstance().subscribe(notifyEventName, observerTag, true, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                try {
                    if (event.delay != userId)
                        return;
                    // A payload that is not a Packet or does not parse fails here and is caught
                    // and logged below.
                    Packet pk = (Packet) event.payload;
                    QuickReplyUpdatedNotif notif = QuickReplyUpdatedNotif.parseFrom(pk.getContent());
                    if (notif != null && notif.getItemsCount() > 0) {
                        // isNtf true turns on the duplicate-uuid check, and offset 0 leaves the
                        // stored offset alone.
                        handleServerList(notif.getItemsList(), true, 0);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onObserverException(String errMsg) {

            }
        });
    }


    /**
     * Remove and clean up the QuickReplyMan for the given userId.
     */
    public static void releaseInstance(long userId) {
        // Removes first so later getInstance calls build a new manager; release removes the same
        // key again with no effect.
        QuickReplyMan item = INSTANCES.remove(userId);
        if (item != null)
            item.release();
    }

    /**
     * Delete a QR category on the server, then locally.
     *
     * @param cat      category to delete
     * @param callback result callback
     */
    public void saveCategoryLocally(RowQRCategory cat, ResultCallback<RowQRCategory> callback) {
        // Runs SaveCategoryTask, which deletes the category on the server and then locally.
        // Success reaches the callback on the background persist task; server failure shows a
        // toast and calls onFailed on the main thread, with shouldRetry true only for code 2.
        new SaveCategoryTask(QuickReplyMan.this, cat, callback).setTag(TASK_TAG).start();
    }

    /**
     * Delete a QR keyword on the server, then locally.
     *
     * @param keyword  keyword to delete
     * @param callback result callback
     */
    public void saveKeywordLocally(RowQRKeyword keyword, ResultCallback<RowQRKeyword> callback) {
        // Runs SaveKeywordTask; here success is delivered on the main thread, while a server
        // failure calls onFailed on the network callback's thread with no toast.
        new SaveKeywordTask(QuickReplyMan.this, keyword, callback).setTag(TASK_TAG).start();
    }

    /**
     * Send QR reply messages marked as deleted to the server.
     *
     * @param dialogTag      dialog tag of the reply
     * @param messageTypeIds list of message type IDs to remove
     * @param callback       server callback
     */
    public void deleteRepliesOnServer(final String dialogTag, final List<Integer> messageTypeIds, final IncomingMsgProcessor.DeleteFallbackCallback callback) {
        // An empty tag or a null or empty type list starts nothing and never calls the callback.
        if (!TextUtils.isEmpty(dialogTag) && messageTypeIds != null && messageTypeIds.size() > 0) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    try {
                        String keywordId = QuickReplyHelper.fromDialogTag(dialogTag);
                        List<QrReplyMessage> replies = new ArrayList<>();
                        // Builds one row per message type, each flagged deleted and tied to the
                        // keyword decoded from the dialog tag, and sends them all in a single
                        // syncReplies call.
                        for (int type : messageTypeIds) {
                            QrReplyMessage row = new QrReplyMessage();
                            row.keywordId = keywordId;
                            row.type = type;
                            row.deleted = true;
                            replies.add(row);
                        }
                        requestOperator.syncReplies(replies, callback);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }.setTag(TASK_TAG).start();
        }
    }

    /**
     * Fetch quick reply list from server using the stored offset.
     */
    public void requestListFromServer() {
        // Pulls only when the user's database is ready and either the device reports no network or
        // the user's TCP client is connected.
        if (DatabaseHelper.isUserReady(userId) && (!NetworkUtils.isConnected() || TcpClient.getInstance(userId).getConnectState() == TcpClient.ConnectState.connected)) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    // The offset is read when the task runs, so it reflects any offset stored by a
                    // batch applied before then.
                    long offset = SpUtil.getQuickReplyOffset(userId);
                    log("requestListFromServer() offset=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(offset));
                    requestOperator.listReplies(offset, new QuickReplyNetworkClient.PagedCallback<QuickReply>() {
                        @Override
                        public void onSuccess6(final long newOffset, final List<QuickReply> items) {
                            // An empty or null result starts no task and leaves the stored offset
                            // unchanged.
                            if (items != null && items.size() > 0) {
                                new TaskRunner.ThreadTask() {
                                    @Override
                                    public void run() {
                                        // Applied on its own TASK_TAG task with the server's new
                                        // offset.
                                        handleServerList(items, false, newOffset);
                                        log("requestListFromServer() success, newOffset=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(newOffset));
                                    }
                                }.setTag(TASK_TAG).start();
                            }
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            // A failed pull is only logged; the next TCP-connected event for this
                            // user pulls again.
                            log("requestList failed, reason=" + errorCode);
                            log(LogUtils.getCurrentStackTrace());
                        }
                    });
                }
            }.setTag(TASK_TAG).start();
        }
    }

    /**
     * Persist a category both on server and locally.
     *
     * @param cat      category to save
     * @param callback server/db callback
     */
    public void saveCategory(final RowQRCategory cat, final ResultCallback<RowQRCategory> callback) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                requestOperator.saveReply(cat, new QuickReplyNetworkClient.ValueCallback2<RowQRCategory>() {
                    @Override
                    public void onSuccess(final RowQRCategory saved) {
                        log("saveCategory server done");
                        // Listeners are posted before the database write, but they run later on
                        // the main thread.
                        listeners.notifyCategorySaved(saved);
                        dbOperator.saveCategory(saved);
                        log("saveCategory db done. name=" + saved.name + ", order=" + saved.order);
                        // Success is reported on the network callback's thread, not the main
                        // thread.
                        callback.onSuccess(saved);
                    }

                    @Override
                    public void onFailed(final int i) {
                        // Failures show a toast and call onFailed on the main thread; shouldRetry
                        // is true only for code 2.
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                PopTipUtils.showShortToastRes(R.string.fail);
                                callback.onFailed(i == 2);
                            }
                        });
                    }
                });
            }
        }.setTag(TASK_TAG).start();
    }

    /**
     * Save a keyword on the server.
     *
     * @param keyword  keyword to save
     * @param callback server callback
     */
    public void saveKeyword(final RowQRKeyword keyword, final ResultCallback callback) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                requestOperator.saveReply(keyword, new QuickReplyNetworkClient.ValueCallback2<RowQRKeyword>() {
                    @Override
                    public void onSuccess(RowQRKeyword saved) {
                        log("saveKeyword server done");
                        // The saved keyword is kept and listed here (the server tells only the other devices).
                        RowQRKeyword old = dbOperator.getKeyword(saved.keywordId);
                        // The stored row was read just before this save, so it still holds the
                        // previous category.
                        dbOperator.saveKeyword(saved);
                        // Listeners get the previous category ID: a keyword moved from A to B is
                        // announced as onKeywordChanged("A", saved); a new keyword uses its own
                        // category.
                        listeners.notifyKeywordChanged(old != null ? old.categoryId : saved.categoryId, saved);
                        log("saveKeyword db done");
                        callback.onSuccess(saved);
                    }

                    @Override
                    public void onFailed(final int i) {
                        ApplicationUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // Code 3 shows the keyword-exists tip; every other code shows the
                                // generic failure toast.
                                if (i == 3) {
                                    PopTipUtils.showShortToastRes(R.string.quick_reply_keyword_exists_tip);
                                } else {
                                    PopTipUtils.showShortToastRes(R.string.fail);
                                }
                                callback.onFailed(i == 2);
                            }
                        });
                    }
                });

            }
        }.setTag(TASK_TAG).start();
    }

    /**
     * Convert chat messages into QR reply messages and publish to server.
     *
     * @param messages list of messages to convert
     * @param callback send result callback
     */
    public void createReplyFromMessages(final List<DefaultImplMessage> messages, final IncomingMsgProcessor.SendMsgCallback callback) {
        if (messages != null && messages.size() > 0) {
            new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    try {
                        List<QrReplyMessage> replyList = new ArrayList<>();
                        // An "Edit" batch updates one stored reply found by the first message's
                        // keyword ID and related message ID; if none is stored, onException is
                        // called and nothing is sent.
                        if ("Edit".equals(messages.get(0).getServerType())) {
                            QrReplyMessage reply = dbOperator.getReplyMessage(messages.get(0).getQRKeywordId(), messages.get(0).getRelated_message_id());
                            if (reply == null) {
                                callback.onException(new Throwable("Didn't find current ReplyMsg object"), false);
                                return;
                            }
                            // The first message's content is re-encrypted, then the salt goes into
                            // replyImage, the encrypted content into thumbnail and the message
                            // uuid into replyContent.
                            SignalMessageCodec.EncryptedPayload encrypted = SignalMessageCodec.encryptContent(userId, ImMessageUtils.toProtoContent(messages.get(0).getImContentData()));
                            reply.replyImage = encrypted.getSalt();
                            reply.thumbnail = encrypted.getContent();
                            reply.replyContent = messages.get(0).getUuid();
                            replyList.add(reply);
                        } else {
                            for (DefaultImplMessage message : messages) {
                                // Messages for which buildReplyFromMessage returns null are
                                // skipped.
                                QrReplyMessage reply = QuickReplyHelper.buildReplyFromMessage(userId, message);
                                if (reply != null) {
                                    replyList.add(reply);
                                }
                            }
                        }
                        // One reply uses the single submit call and more than one the grouped
                        // call; if every message was skipped, nothing is sent and the callback is
                        // never called.
                        if (replyList.size() == 1) {
                            requestOperator.submitReply(replyList.get(0), new TcpReqObserver<CreateOrUpdateQuickReplyResp>(false) {
                                @Override
                                public void onSuccess(CreateOrUpdateQuickReplyResp resp) {
                                    callback.onSuccess(resp);
                                }

                                @Override
                                public CreateOrUpdateQuickReplyResp parseFromPB(Packet pk) throws InvalidProtocolBufferException {
                                    return CreateOrUpdateQuickReplyResp.parseFrom(pk.getContent());
                                }

                                @Override
                                public void onError(int code, Packet pk) {
                                    super.onError(code, pk);
                                    // Code 403 shows the quick-reply-full tip, only on the
                                    // single-reply path, before the error is passed on.
                                    if (code == 403) {
                                        ApplicationUtil.runOnMain(new Runnable() {
                                            @Override
                                            public void run() {
                                                PopTipUtils.showShortToastRes(R.string.quick_reply_full_tip);
                                            }
                                        });
                                    }
                                    callback.onError(code, pk);
                                }

                                @Override
                                public void onException(Throwable t, boolean isNet) {
                                    super.onException(t, isNet);
                                    callback.onException(t, isNet);
                                }

                                @Override
                                public void onSpecial(int type, byte[] data) {
                                    super.onSpecial(type, data);
                                    callback.onSpecial(type, data);
                                }
                            });
                        } else if (replyList.size() > 1) {
                            requestOperator.submitReplies(replyList, new TcpReqObserver<CreateGroupedReplyResp>(false) {
                                @Override
                                public void onSuccess(CreateGroupedReplyResp resp) {
                                    callback.onSuccess(resp);
                                }

                                @Override
                                public CreateGroupedReplyResp parseFromPB(Packet pk) throws InvalidProtocolBufferException {
                                    return CreateGroupedReplyResp.parseFrom(pk.getContent());
                                }

                                @Override
                                public void onError(int code, Packet pk) {
                                    super.onError(code, pk);
                                    callback.onError(code, pk);
                                }

                                @Override
                                public void onException(Throwable t, boolean isNet) {
                                    super.onException(t, isNet);
                                    callback.onException(t, isNet);
                                }

                                @Override
                                public void onSpecial(int type, byte[] data) {
                                    super.onSpecial(type, data);
                                    callback.onSpecial(type, data);
                                }
                            });
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                        // The callback receives the exception itself.
                        callback.onException(e, false);
                    }
                }
            }.setTag(TASK_TAG).start();
        } else {
            // A null or empty list is reported at once on the caller's thread.
            callback.onException(new Throwable("bad params"), false);
        }
    }

    /**
     * Search local entries matching the given string.
     *
     * @param keyword search string
     * @return matching entries
     */
    public List<QuickReplyDraft> getReplyMessages(String keyword) {
        // Runs the search on the calling thread.
        return dbOperator.searchKeywords(keyword);
    }

    public void removeCategoryListener(CategoryListener listener) {
        listeners.unregisterCategoryListener(listener);
    }

    public void removeKeywordListener(KeywordListener listener) {
        listeners.unregisterKeywordListener(listener);
    }

    /**
     * Get or create a synthetic Conversation for a QR dialog tag.
     */
    public Conversation getDialog(@Nullable String dialogTag) {
        // Returns null unless the tag has the quick reply dialog prefix checked in DialogCache.
        return dialogCache.getOrCreateDialog(dialogTag);
    }

    /**
     * Persist a new sync offset to shared preferences.
     *
     * @param offset sync offset timestamp
     * @return true if saved; false if invalid
     */
    public boolean setOffset(long offset) {
        // Zero or negative offsets are not stored.
        if (offset > 0) {
            SpUtil.setQuickReplyOffset(userId, offset);
            return true;
        }
        return false;
    }

    /**
     * Delete the given reply messages from the local database.
     */
    public boolean updateReplies(List<QrReplyMessage> replies) {
        // Deletes the given replies locally, then sends each distinct keyword's new reply count to
        // keyword listeners.
        if (replies != null && replies.size() > 0) {
            try {
                dbOperator.deleteReplyMessages(replies);
                List<String> keywordIds = new ArrayList<>();
                for (QrReplyMessage reply : replies) {
                    if (!keywordIds.contains(reply.keywordId)) {
                        keywordIds.add(reply.keywordId);
                    }
                }
                for (String keywordId : keywordIds) {
                    listeners.notifyKeywordCountChanged(keywordId, (int) dbOperator.countReplyMessages(keywordId));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            // Returns true for any non-empty list, including when the deletion or counting threw.
            return true;
        }
        return false;
    }

    /**
     * Save the given reply messages to the local database.
     */
    public boolean removeReplies(List<QrReplyMessage> replies) {
        // Stores the given replies locally, then sends each distinct keyword's new reply count to
        // keyword listeners; an empty list returns true with no notifications.
        if (replies != null) {
            try {
                dbOperator.saveReplyMessages(replies);
                List<String> keywordIds = new ArrayList<>();
                for (QrReplyMessage reply : replies) {
                    if (!keywordIds.contains(reply.keywordId)) {
                        keywordIds.add(reply.keywordId);
                    }
                }
                for (String keywordId : keywordIds) {
                    listeners.notifyKeywordCountChanged(keywordId, (int) dbOperator.countReplyMessages(keywordId));
                }
                return true;
            } catch (Exception e) {
                // A failure during the save or counting returns false.
                LogUtils.logException(e);
            }
        }
        return false;
    }

    /**
     * Save a single reply message to the local database.
     */
    public boolean removeReply(QrReplyMessage reply) {
        if (reply != null) {
            List<QrReplyMessage> replies = new ArrayList<>();
            replies.add(reply);
            // Wraps the single reply in a list and stores it through removeReplies.
            return removeReplies(replies);
        }
        return false;
    }


    /**
     * Get all reply IDs for a keyword.
     */
    public List<Long> getReplyIds(String keywordId) {
        return dbOperator.getReplyIdsByKeyword(keywordId);
    }

    /**
     * Always returns null.
     */
    public List<QrReplyMessage> getReplies(String dialogTag) {
        return null;
    }

    /**
     * Get the message count for a keyword.
     */
    public long getMsgCount(String keywordId) {
        // Counts the stored replies for the keyword on the calling thread.
        return dbOperator.countReplyMessages(keywordId);
    }

    /**
     * Get a category by ID.
     */
    public RowQRCategory getCategory(String categoryId) {
        return dbOperator.getCategory(categoryId);
    }

    /**
     * Query all local categories on a background task.
     */
    public void queryCategories(final ListCallback<RowQRCategory> callback) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // The list is handed to the callback on the main thread; onFailed is never called,
                // and the list is passed as the repository returns it.
                final List<RowQRCategory> records = dbOperator.getAllCategories();
                log("query categoryList done, size=" + (records != null ? records.size() : 0));
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(records);
                    }
                });
            }
        }.setTag(TASK_TAG).start();
    }

    /**
     * Query a keyword by ID on a background task.
     */
    public void queryKeywordById(final String keywordId, final ListCallback<RowQRKeyword> callback) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // The callback gets an empty list when the ID is not found, otherwise a single row
                // with msgCount filled in.
                RowQRKeyword row = dbOperator.getKeyword(keywordId);
                final List<RowQRKeyword> records = new ArrayList<>();
                if (row != null) {
                    row.msgCount = dbOperator.countReplyMessages(row.keywordId);
                    records.add(row);
                }
                log("query keyword by Id done, size=" + records.size());
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(records);
                    }
                });
            }
        }.setTag(TASK_TAG).start();
    }

    /**
     * Query keywords for a category on a background task.
     */
    public void queryKeywords(final String categoryId, final ListCallback<RowQRKeyword> callback) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // A null result skips the count step and is passed to the callback as null.
                final List<RowQRKeyword> records = dbOperator.getKeywordsByCategory(categoryId);
                if (records != null) {
                    for (RowQRKeyword row : records) {
                        row.msgCount = dbOperator.countReplyMessages(row.keywordId);
                    }
                }
                log("query keywordList done, size=" + (records != null ? records.size() : 0));
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(records);
                    }
                });
            }
        }.setTag(TASK_TAG).start();
    }


    public void addCategoryListener(CategoryListener listener) {
        listeners.addCategoryListener(listener);
    }

    public void addKeywordListener(KeywordListener listener) {
        listeners.addKeywordListener(listener);
    }

    /**
     * Clears storage, listeners and cached dialogs, drops both subscriptions and removes this
     * user's entry, so the next getInstance for this user builds a new manager.
     */
    public void release() {
        if (dbOperator != null)
            dbOperator.clear();
        listeners.clearListeners();
        dialogCache.clear();
        removeObservers();
        observerTag = null;
        INSTANCES.remove(userId);
        log("release() called.");
    }

    /**
     * Manages listeners for category and keyword data changes.
     * Dispatches callbacks on the main thread.
     */
    public class ListenerHub {
        /**
         * Listeners are keyed by hashCode, so two listeners with the same hashCode cannot both be
         * registered.
         */
        private final Map<Integer, CategoryListener> categoryListeners = new ConcurrentHashMap<>();
        private final Map<Integer, KeywordListener> keywordListeners = new ConcurrentHashMap<>();

        private void unregisterCategoryListener(CategoryListener listener) {
            if (listener != null) {
                categoryListeners.remove(listener.hashCode());
            }
        }

        private void unregisterKeywordListener(KeywordListener listener) {
            if (listener != null) {
                keywordListeners.remove(listener.hashCode());
            }
        }

        private void clearListeners() {
            categoryListeners.clear();
            keywordListeners.clear();
        }

        private void notifyCategorySaved(final RowQRCategory category) {
            if (category != null) {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        for (CategoryListener listener : categoryListeners.values()) {
                            listener.onCategorySaved(category);
                        }
                    }
                });
            }
        }

        /**
         * Posts onCategoryDeleted to the main thread, and also sends an EVENT_QR_CATEGORY_DELETE
         * event with the category ID right away on the caller's thread.
         */
        final void notifyCategoryDeleted(final RowQRCategory category) {
            if (category != null) {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        for (CategoryListener listener : categoryListeners.values()) {
                            listener.onCategoryDeleted(category);
                        }
                    }
                });
                // The event is built with CurrentUser.getUserId(), not this manager's userId.
                EventActionManager.Event event = new EventActionManager.Event(CurrentUser.getUserId(), "EVENT_QR_CATEGORY_DELETE");
                event.setData(category.categoryId);
                EventActionManager.sendEvent(event);
            }
        }

        private void notifyCategoriesChanged(final List<RowQRCategory> categories) {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (CategoryListener listener : categoryListeners.values()) {
                        listener.onCategoriesChanged(categories);
                    }
                }
            });
        }

        private void deleteCategories(List<RowQRCategory> categories) {
            if (categories != null) {
                for (RowQRCategory category : categories) {
                    notifyCategoryDeleted(category);
                }
            }
        }

        private void notifyKeywordChanged(final String categoryId, final RowQRKeyword keyword) {
            if (keyword != null) {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        for (KeywordListener listener : keywordListeners.values()) {
                            listener.onKeywordChanged(categoryId, keyword);
                        }
                    }
                });
            }
        }

        /**
         * Like notifyCategoryDeleted: the listener calls are posted to the main thread, and an
         * EVENT_QR_KEYWORD_DELETE event with the keyword ID is sent at once on the caller's
         * thread.
         */
        final void notifyKeywordDeleted(final RowQRKeyword keyword) {
            if (keyword != null) {
                ApplicationUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        for (KeywordListener listener : keywordListeners.values()) {
                            listener.onKeywordDeleted(keyword);
                        }
                    }
                });
                EventActionManager.Event event = new EventActionManager.Event(CurrentUser.getUserId(), "EVENT_QR_KEYWORD_DELETE");
                event.setData(keyword.keywordId);
                EventActionManager.sendEvent(event);
            }
        }

        private void notifyKeywordsLoaded(final String categoryId, final List<RowQRKeyword> keywords) {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (KeywordListener listener : keywordListeners.values()) {
                        // Only listeners whose category matches, ignoring case, receive the
                        // reloaded list.
                        if (listener.getCategoryId().equalsIgnoreCase(categoryId)) {
                            listener.onKeywordsLoaded(categoryId, keywords);
                        }
                    }
                }
            });
        }

        private void deleteKeywords(List<RowQRKeyword> keywords) {
            if (keywords != null) {
                for (RowQRKeyword keyword : keywords) {
                    notifyKeywordDeleted(keyword);
                }
            }
        }

        public void notifyKeywordCountChanged(final String keywordId, final int count) {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    for (KeywordListener listener : keywordListeners.values()) {
                        listener.onKeywordCountChanged(keywordId, count);
                    }
                }
            });
        }

        private void addCategoryListener(CategoryListener listener) {
            // A listener whose hashCode is already present is ignored, so adding the same listener
            // twice keeps one entry.
            if (listener != null && !categoryListeners.containsKey(listener.hashCode())) {
                categoryListeners.put(listener.hashCode(), listener);
            }
        }

        private void addKeywordListener(KeywordListener listener) {
            if (listener != null && !keywordListeners.containsKey(listener.hashCode())) {
                keywordListeners.put(listener.hashCode(), listener);
            }
        }
    }


    /**
     * Caches synthetic Conversation objects for QR dialog tags.
     */
    public class DialogCache {
        Map<String, Conversation> dialogs = new ConcurrentHashMap<>();

        public void clear() {
            dialogs.clear();
        }

        public Conversation getOrCreateDialog(String dialogId) {
            // Only non-empty tags starting with "quick_reply_dialogid_" get a dialog; any other
            // tag returns null.
            if (!TextUtils.isEmpty(dialogId) && dialogId.startsWith("quick_reply_dialogid_")) {
                if (dialogs.containsKey(dialogId))
                    return dialogs.get(dialogId);

                Conversation dialogEntry = new Conversation();
                dialogEntry.setDialogId(dialogId);
                // Each new dialog starts with begin message ID 1 and last message ID 2, belongs to
                // this manager's user and is cached for later calls with the same tag.
                dialogEntry.setBeginMsgId(1);
                dialogEntry.updateLastMessageId(2);
                dialogEntry.setUserId(userId);
                dialogs.put(dialogId, dialogEntry);
                return dialogEntry;
            }
            return null;
        }
    }
}
