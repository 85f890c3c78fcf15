/*
 * Tracks read receipts for one signed-in user: it keeps receipt rows in an LRU cache and the
 * database, merges server receipt data into them, and sends this user's own read receipts. Server
 * data comes in by paged sync at start and on reconnect, and by two TCP notifications; each is
 * handled on the receipt background thread and ends in saveReceiptToDb plus listener callbacks.
 * Receipt rows are read and changed under lock. When no row exists yet, the server receipt is
 * parked in the receipts map until a local message claims it. Outgoing read receipts are persisted
 * as JSON until acknowledged, so they survive restarts and disconnects. Listener sets are only
 * touched on the main thread.
 */
package com.im.chat.chatwindow.list.receipt;

import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.collection.LruCache;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.Receipt2;
import com.zenlenix.database.message.RowImMessage;
import com.zenlenix.greendaogen.RowReceiptDao;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.NetworkUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.gson.reflect.TypeToken;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.chatwindow.list.vote.VotePollManager;
import com.im.chat.message.imMsgCenter.ChatMsgLoader;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserSpManager;

import im.Receipt;
import im.chat.ListReceiptsResp;
import im.notif.NewAttendeeNotif;
import im.notif.ReceiptUpdatedNotif;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.greendao.AbstractDao;

public class ReceiptManager {

    /**
     * Log tag for every message written by this class.
     */
    private static final String TAG = ReceiptManager.class.getSimpleName();

    /**
     * Background work in this class is submitted to TaskRunner under this tag; the timestamp
     * suffix is fixed once, when the class loads.
     */
    public static final String THREAD_TAG = "TAG_THREAD_RECEIPT_" + System.currentTimeMillis();
    /**
     * Event target posted by postReadEvent; its payload is a list of (dialogId, server msgId)
     * pairs.
     */
    public static final String EVENT_RECEIPT_READ = "event.receipt_read";
    /**
     * Per-user preference key holding the paging offset from the last ListReceiptsResp, so sync
     * resumes where it stopped; it starts at 0.
     */
    private static final String RESULT_OFFSET_KEY = "sp_key_result_offset";
    /**
     * Per-user preference key holding the JSON form of pendingRequests.
     */
    private static final String PENDING_REQ_KEY = "sp_key_pending_receipt_req";

    /**
     * One manager per user id; entries are added but never removed here, so stop() leaves the
     * instance in place.
     */
    private static final ConcurrentHashMap<Long, ReceiptManager> INSTANCES = new ConcurrentHashMap<>();

    /**
     * Returns the shared manager for userId, creating it on first use; start() is not called here
     * and must be called by the caller.
     */
    public static synchronized ReceiptManager getInstance(long userId) {
        if (!INSTANCES.containsKey(userId)) {
            synchronized (VotePollManager.class) {
                if (!INSTANCES.containsKey(userId)) {
                    INSTANCES.put(userId, new ReceiptManager(userId));
                }
            }
        }
        // Read after the checks, so two callers for the same id get the same instance.
        return INSTANCES.get(userId);
    }


    /**
     * Callback for one message's receipt; every call is delivered on the main thread through the
     * main handler.
     */
    public interface ReceiptListener {
        /**
         * Called after a NewAttendeeNotif appended attendee to the row, which is passed already
         * updated.
         */
        void onAttendeeAdded(Receipt2 receipt2, Receipt2.Attendee2 attendee);

        /**
         * Called after server data was merged into the row, or after its server msgId was set on
         * send success.
         */
        void onReceiptChanged(Receipt2 receipt2);

        /**
         * Called when this user read the message, from markRead or from handleReadReceipts.
         */
        void onMessageRead();

        /**
         * Declared by listeners; none of the code shown here calls it.
         */
        String getKey();
    }


    /**
     * User id that scopes the database session, the preferences, the TCP client and the events
     * this manager accepts.
     */
    private final long ownerId;
    /**
     * Subscription key shared by all four EventBus subscriptions, so stop() can remove them by
     * event name.
     */
    private final String observerKey;
    /**
     * Guards receipt rows and the receipts map against concurrent changes by the public calls and
     * the background tasks.
     */
    private final Object lock = new Object();

    /**
     * 服务端回执在本地回执行尚不存在时暂存于此，key : dialogId-msgId
     */
    private final ArrayMap<String, Receipt> receipts = new ArrayMap<>(10);
    /**
     * Read receipts sent but not yet acknowledged, keyed dialogId-uuid; it is mirrored to
     * preferences by persistPendingRequests after every change.
     */
    private final Map<String, PendingSendReceiptReq> pendingRequests = new ConcurrentHashMap<>();

    /**
     * key : dialogId-uuid
     * 内存缓存，避免每次都查询数据库
     */
    private final LruCache<String, Receipt2> receiptCache = new LruCache<>(100);

    /**
     * Listener sets keyed dialogId-uuid; ArrayMap is not thread-safe, so every access is posted to
     * the main handler.
     */
    private final ArrayMap<String, Set<ReceiptListener>> observers = new ArrayMap<>();

    private ReceiptManager(long ownerId) {
        this.ownerId = ownerId;
        // The key embeds ownerId, so managers for different users keep separate subscriptions.
        observerKey = EventBus.makeKey(ReceiptManager.class, ownerId + "registerEventObserver");
    }

    /**
     * 启动接收回执数据
     */
    public void start() {
        // Subscribes before syncing, so a TCP-CONNECTED event that comes later triggers a resync
        // and a resend.
        registerEventObservers();
        /**
         * 获取回执列表
         */
        syncReceipts(UserSpManager.getInstance().getUserLong(ownerId + "", RESULT_OFFSET_KEY, 0L));
        // Loading the saved JSON and resending run on the receipt thread, away from the caller.
        TaskRunner.execute(THREAD_TAG, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                String pendingReceipt = UserSpManager.getInstance().getUserString(ownerId + "", PENDING_REQ_KEY, "");
                // An empty or unparsable string is expected to give null, which the next check
                // skips.
                Map<String, PendingSendReceiptReq> requestMap = (Map<String, PendingSendReceiptReq>) GsonUtils.fromJsonType(pendingReceipt, new TypeToken<Map<String, PendingSendReceiptReq>>() {
                }.getType());
                // Loaded entries are merged into what is already pending, then all are resent; a
                // saved key already present is replaced.
                if (requestMap != null && !requestMap.isEmpty()) {
                    pendingRequests.putAll(requestMap);
                    resendPendingRequests();
                }
            }
        });
    }

    /**
     * Removes exactly the four subscriptions made in registerEventObservers; caches and pending
     * requests stay in memory.
     */
    public void stop() {
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_77", observerKey);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_80", observerKey);
        EventBus.getInstance().unsubscribe(MessageEventData.MutedUserList.class.getName(), observerKey);
        EventBus.getInstance().unsubscribe("TCP-CONNECTED", observerKey);
    }

    /**
     * Builds one callback for all four events and dispatches on the event name.
     */
    private void registerEventObservers() {
        EventBus.EventCallback eventCallback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                // Events whose delay field does not match ownerId belong to another user's manager
                // and are dropped.
                if (event.delay != ownerId) {
                    return;
                }
                String eventName = String.valueOf(event.target);
                if (eventName.startsWith("TCP_NTF_RS_")) {
                    Packet packet = (Packet) event.payload;
                    // The suffix after the prefix is the notification type, e.g. "TCP_NTF_RS_77"
                    // gives "77".
                    String eventType = eventName.substring("TCP_NTF_RS_".length());
                    if (TextUtils.isEmpty(eventType)) {
                        LogUtils.error(TAG, "onEvent error eventType == null");
                        return;
                    }
                    // A non-numeric suffix would throw here; only 77 and 80 are subscribed to.
                    int type = Integer.parseInt(eventType);
                    if (type == 77) {
                        try {
                            ReceiptUpdatedNotif notify = ReceiptUpdatedNotif.parseFrom(packet.getContent());
                            // create is false: a receipt update for a message without a local row
                            // is only parked in receipts, not written as a new row.
                            setReceipt2(notify.getReceipt(), false);
                        } catch (Exception e) {
                            LogUtils.logException(TAG, e);
                        }
                    } else if (type == 80) {
                        try {
                            NewAttendeeNotif notify = NewAttendeeNotif.parseFrom(packet.getContent());
                            // A parse failure is logged and the notification is dropped.
                            handleNewAttendee(notify);
                        } catch (Exception e) {
                            LogUtils.logException(TAG, e);
                        }
                    }
                } else if ("TCP-CONNECTED".equals(eventName)) {
                    // After a reconnect, fetches receipts changed since the saved offset and
                    // retries every unacknowledged read receipt.
                    syncReceipts(UserSpManager.getInstance().getUserLong(ownerId + "", RESULT_OFFSET_KEY, 0L));
                    resendPendingRequests();
                } else if (MessageEventData.MutedUserList.class.getName().equals(eventName)) {
                    // Entries from this event are (dialogId, server msgId) pairs of messages to
                    // mark as read locally.
                    MessageEventData.MutedUserList data = (MessageEventData.MutedUserList) event.payload;
                    if (data != null) {
                        handleReadReceipts(data.entries);
                    }
                }
            }

            @Override
            public void onObserverException(String eventName) {
                // Exceptions thrown by the callback are only logged here.
                LogUtils.debug(TAG, "onObserverException(), error: " + eventName);
            }
        };
        // The third argument is passed as true for all four subscriptions; its effect is defined
        // by EventBus.
        EventBus.getInstance().subscribe("TCP_NTF_RS_77", observerKey, true, eventCallback);
        EventBus.getInstance().subscribe("TCP_NTF_RS_80", observerKey, true, eventCallback);
        EventBus.getInstance().subscribe(MessageEventData.MutedUserList.class.getName(), observerKey, true, eventCallback);
        EventBus.getInstance().subscribe("TCP-CONNECTED", observerKey, true, eventCallback);
    }

    /**
     * Fetches one page of receipts starting at offset and keeps requesting pages while the server
     * says more remain.
     */
    private void syncReceipts(long offset) {
        ReqManager.getInstance(ownerId).listReceipts(offset, new TcpReqObserver<ListReceiptsResp>(false) {
            @Override
            public void onSuccess(ListReceiptsResp data) {
                if (null == data) return;
                // The new offset is saved before the page is applied, so the next sync starts
                // after this page even if a later step fails.
                UserSpManager.getInstance().setUserLong(ownerId + "", RESULT_OFFSET_KEY, data.getOffset());
                for (Receipt r : data.getReceiptsList()) {
                    // create is true here, so receipts for messages with no local row still get a
                    // row keyed by a uuid from the message or buildFallbackUuid.
                    setReceipt2(r, true);
                }
                // Example: a page with offset 50 and hasRemaining true requests from 50 next; the
                // chain ends on the first page with hasRemaining false.
                if (data.getHasRemaining()) {
                    syncReceipts(data.getOffset());
                }
            }

            @Override
            public ListReceiptsResp parseFromPB(Packet packet) throws InvalidProtocolBufferException {
                return ListReceiptsResp.parseFrom(packet.getContent());
            }
        });
    }

    /**
     * 发送已读回执
     */
    public void markRead(final String uuid, final String dialogId, final long msgId) {
        // A receipt already pending for this dialogId-uuid is not queued again, and no local state
        // or event is produced either.
        if (pendingRequests.containsKey(buildKey(dialogId, uuid))) {
            LogUtils.warn(TAG, "readReceipt(), ignore");
            return;
        }
        // Queued and persisted first, then sent only if the connection is up; otherwise it waits
        // for the next TCP-CONNECTED.
        queueReadReceipt(uuid, dialogId, msgId);
        TaskRunner.execute(THREAD_TAG, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                DefaultImplMessage realityMessage = ImMessageCache.getInstance(ownerId).getMsgByServerIdOrDb(dialogId, msgId);
                if (realityMessage != null) {
                    // Marks the local message as having sent its receipt; the FTS flag goes with
                    // it, and the message is saved and related views refreshed.
                    realityMessage.setSentReceipt(true);
                    realityMessage.needInsertFtsWhenReceiptSent = true;
                    ImMessageCache.getInstance(ownerId).saveMsg(realityMessage);
                    MsgManager.getInstance(ownerId).refreshRelatedSystemMessages(realityMessage);
                    MsgManager.getInstance(ownerId).markReceiptSent(realityMessage.getServerDialogId(), realityMessage.getMsgServerId());
                    ChatMsgLoader.getInstance(ownerId).notifyMsgChanged(realityMessage.getServerDialogId(), true, realityMessage, null, null);
                }
            }
        });
        // The event and the listener call are issued right away, before the background message
        // update has run.
        postReadEvent(Collections.singletonList(new Pair<>(dialogId, msgId)));
        notifyMessageRead(dialogId, uuid);
    }

    /**
     * 为消息创建回执，写入内存缓存与数据库
     *
     * @param msg 目标消息，用于获得dialogId与uuid
     * @see #updateReceiptOnSendSuccess(DefaultImplMessage)
     */
    public void addReceipt2(DefaultImplMessage msg) {
        // Null messages are ignored so callers need no check.
        if (msg == null) return;
        Receipt2 row = createReceiptRow(msg);
        // Lookup and insert share one lock, so two calls for the same message create one row; the
        // second only logs and returns.
        synchronized (lock) {
            LogUtils.debug(TAG, "addReceipt(), receipt: " + row);
            Receipt2 internalReceipt = getReceipt2(msg.getServerDialogId(), msg.getUuid());
            if (internalReceipt != null) {
                LogUtils.warn(TAG, "addReceipt(), ignore");
                return;
            }
            // Absentees from a server receipt that arrived before this row existed are copied in
            // and the parked entry is dropped.
            applyAbsentees(msg, row);
            receiptCache.put(buildKey(row.getDialogId(), row.getUuid()), row);
        }
        // Written outside the lock; if called on the main thread the write moves to the receipt
        // thread.
        saveReceiptToDb(row);
    }

    /**
     * 根据dialogId与uuid获取回执，依次查询内存缓存、数据库，最后按uuid中的msgId查询
     */
    public Receipt2 getReceipt2(String dialogId, String localId) {
        // Key format is dialogId-uuid, e.g. dialog "d1" and uuid "u9" give "d1-u9".
        String targetKey = buildKey(dialogId, localId);
        Receipt2 receipt = receiptCache.get(targetKey);
        if (null != receipt) return receipt;

        // A null DAO skips the database step and goes straight to the msgId fallback.
        AbstractDao dao = DatabaseHelper.getUserSession(ownerId, DatabaseHelper.DBCategory.user.name()).getRowReceiptDao();
        if (dao != null) {
            receipt = (Receipt2) dao.queryBuilder()
                    .where(RowReceiptDao.Properties.DialogId.eq(dialogId))
                    .where(RowReceiptDao.Properties.Uuid.eq(localId))
                    .limit(1)
                    .unique();
        }

        if (receipt == null) {
            try {
                // Expects at least four underscore-separated fields: "7_9_123_0" gives msgId 123
                // and subId 0, the format buildFallbackUuid produces.
                String[] fields = localId.split("_");
                long msgId = Long.parseLong(fields[2]);
                long subId = Long.parseLong(fields[3]);
                // Only main messages with a server id (subId 0) fall back to a msgId lookup; a too
                // short or non-numeric uuid throws and is logged, leaving null.
                if (msgId > 0 && subId == 0) {
                    receipt = findReceiptByMsgId(dialogId, msgId);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "getReceipt(), err: " + e);
            }
        }

        // A row found by any path is cached under the requested key, even if it was found by msgId
        // and stores a different uuid.
        if (receipt != null) {
            receiptCache.put(targetKey, receipt);
        }
        return receipt;
    }

    /**
     * 按msgId查询receipt，先查内存缓存，再查数据库
     */
    public Receipt2 findReceiptByMsgId(String dialogId, long msgId) {
        // An empty dialogId or non-positive msgId cannot match a server message, so null is
        // returned without searching.
        if (TextUtils.isEmpty(dialogId) || msgId <= 0) return null;

        //first from memory cache by msgId.
        Collection<Receipt2> receipt2s = receiptCache.snapshot().values();
        // The snapshot is a copy of the cache, so this linear scan over at most 100 rows is
        // unaffected by concurrent puts.
        for (Receipt2 r : receipt2s) {
            if (TextUtils.equals(dialogId, r.getDialogId()) && msgId == r.getMsgId()) {
                return r;
            }
        }

        //second from database by msgId.
        AbstractDao dao = DatabaseHelper.getUserSession(ownerId, DatabaseHelper.DBCategory.user.name()).getRowReceiptDao();
        // A row found here is not cached by this method; getReceipt2 caches it under its own key.
        if (dao != null) {
            return (Receipt2) dao.queryBuilder()
                    .where(RowReceiptDao.Properties.DialogId.eq(dialogId))
                    .where(RowReceiptDao.Properties.MsgId.eq(msgId))
                    .limit(1)
                    .unique();
        }
        return null;
    }

    /**
     * 更新回执内容，服务端receipt和本地做同步
     */
    public void setReceipt2(final Receipt receipt, final boolean create) {
        // Null server receipts are ignored; the rest of the work runs on the receipt thread.
        if (null == receipt) return;
        TaskRunner.execute(THREAD_TAG, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                AbstractDao dao = DatabaseHelper.getUserSession(ownerId, DatabaseHelper.DBCategory.user.name()).getRowReceiptDao();
                if (dao == null) return;

                // The local uuid comes from the stored message; with no local message a uuid is
                // synthesized from ownerId, the user sid and the server msgId.
                RowImMessage msg = ImMessageCache.getInstance(ownerId).getMsgByServerIdOrDb(receipt.getDialogId(), receipt.getMessageId());
                String key;

                if (null != msg) {
                    key = msg.getUuid();
                } else {
                    // With the fallback uuid, getReceipt2 can still reach a row by msgId through
                    // its split of the uuid.
                    key = buildFallbackUuid(receipt.getMessageId());
                }

                // Lookup, merge and parking run under lock so they cannot interleave with
                // addReceipt2 or updateReceiptOnSendSuccess.
                synchronized (lock) {
                    Receipt2 internalReceipt = getReceipt2(receipt.getDialogId(), key);
                    if (internalReceipt != null) {
                        LogUtils.debug(TAG, "setReceipt(), updateRowReceipt: " + receipt);
                        // Server fields replace the row's time, deleted flag, absentees and
                        // attendees; the updated row is saved and listeners notified.
                        fillReceiptRow(receipt, internalReceipt);
                        saveReceiptToDb(internalReceipt);
                        notifyReceiptChanged(internalReceipt);
                    } else {
                        LogUtils.debug(TAG, "setReceipt(), add receipt: " + receipt);
                        // Parked under dialogId-msgId so applyAbsentees can find it once a local
                        // row appears for that message.
                        String msgServerKey = buildDialogMsgKey(receipt.getDialogId(), receipt.getMessageId());
                        receipts.put(msgServerKey, receipt);
                        // Only sync passes create as true; the new row is saved but not put in the
                        // cache, and it is not passed to listeners.
                        if (create) {
                            Receipt2 newReceipt = new Receipt2();
                            newReceipt.setDialogId(receipt.getDialogId());
                            newReceipt.setUuid(key);
                            newReceipt.setMsgId(receipt.getMessageId());
                            fillReceiptRow(receipt, newReceipt);
                            saveReceiptToDb(newReceipt);
                        }
                    }
                }
            }
        });
    }

    /**
     * only for sendSuccess
     */
    public void updateReceiptOnSendSuccess(final DefaultImplMessage msg) {
        // Null messages are ignored; the update runs on the receipt thread under lock.
        if (null == msg) return;
        TaskRunner.execute(THREAD_TAG, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    Receipt2 receipt2 = getReceipt2(msg.getServerDialogId(), msg.getUuid());
                    if (null != receipt2) {
                        // The row was created before the server id existed, so the server msgId is
                        // filled in now, letting msgId lookups find it.
                        receipt2.setMsgId(msg.getMsgServerId());
                        LogUtils.warn(TAG, "updateReceiptWhenSendSuccess(), uuid: " + receipt2.getUuid() + " msgId: " + receipt2.getMsgId());
                        // Picks up absentees from a server receipt parked while the message was
                        // still sending.
                        applyAbsentees(msg, receipt2);
                        notifyReceiptChanged(receipt2);
                        saveReceiptToDb(receipt2);
                    } else {
                        LogUtils.warn(TAG, "no receipt");
                    }
                }
            }
        });
    }

    /**
     * 注册监听事件
     */
    public void addObserver(final DefaultImplMessage msg, final ReceiptListener listener) {
        // Posted to the main thread because observers is only touched there; msg and listener must
        // be non-null when it runs.
        ApplicationUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String key = buildKey(msg.getServerDialogId(), msg.getUuid());
                Set<ReceiptListener> list = observers.get(key);
                // A set is created on first use per key; emptied sets are left in the map.
                if (list == null) {
                    list = new ArraySet<>();
                    observers.put(key, list);
                }
                list.add(listener);
            }
        });

    }

    /**
     * 移除监听事件
     */
    public void removeObserver(final DefaultImplMessage msg, final ReceiptListener listener) {
        // Also posted to the main thread, so it runs after any addObserver posted earlier.
        ApplicationUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String key = buildKey(msg.getServerDialogId(), msg.getUuid());
                Set<ReceiptListener> list = observers.get(key);
                if (list != null) {
                    list.remove(listener);
                }
            }
        });
    }

    /**
     * Marks server messages as read locally; null or empty input does nothing.
     */
    public void handleReadReceipts(final List<Pair<String, Long>> entries) {
        if (entries == null || entries.isEmpty()) return;
        TaskRunner.execute(THREAD_TAG, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                // Pairs whose message is not found locally get no listener callback but are still
                // in the posted event.
                for (Pair<String, Long> entry : entries) {
                    RowImMessage message = ImMessageCache.getInstance(ownerId).getMsgByServerIdOrDb(entry.first, entry.second);
                    if (message != null) {
                        notifyMessageRead(message.getServerDialogId(), message.getUuid());
                    }
                }
                // One event for the whole batch, posted after all listener calls were queued.
                postReadEvent(entries);
            }
        });
    }

    /**
     * Broadcasts the read pairs to EventBus subscribers; it may be called from any thread.
     */
    public void postReadEvent(List<Pair<String, Long>> entries) {
        EventBus.Event event = new EventBus.Event(ownerId);
        event.target = EVENT_RECEIPT_READ;
        event.payload = entries;
        // The topic is the current time in milliseconds as a string.
        event.topic = System.currentTimeMillis() + "";
        EventBus.getInstance().post(event);
    }

    /**
     * Calls onMessageRead on every listener registered for dialogId-uuid, on the main thread.
     */
    public void notifyMessageRead(final String dialogId, final String uuid) {
        ApplicationUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String key = buildKey(dialogId, uuid);
                Set<ReceiptListener> listeners = observers.get(key);
                if (listeners != null) {
                    for (ReceiptListener rl : listeners) {
                        rl.onMessageRead();
                    }
                }
            }
        });

    }

    /**
     * 处理新的参与者
     */
    private void handleNewAttendee(final NewAttendeeNotif notif) {
        // Null notifications are ignored; the rest runs on the receipt thread.
        if (notif == null) return;
        TaskRunner.execute(THREAD_TAG, new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                RowImMessage message = ImMessageCache.getInstance(ownerId).getMsgByServerIdOrDb(notif.getDialogId(), notif.getMessageId());
                if (null != message) {
                    Receipt2 rowReceipt = getReceipt2(message.getServerDialogId(), message.getUuid());
                    LogUtils.debug(TAG, "updateReceipt(), rowReceipt: " + rowReceipt + " notify: " + notif);
                    if (rowReceipt != null) {
                        // The new attendee is appended to the row; a repeated notification for the
                        // same user appends it again.
                        Receipt2.Attendee2 attendee2 = new Receipt2.Attendee2(notif.getAttendee(), notif.getCreateTime());
                        rowReceipt.getAttendees().add(attendee2);
                        // The cast to Object selects the remove(Object) overload, so the user id
                        // is matched as a value and not used as a list index.
                        rowReceipt.getAbsentees().remove((Object) notif.getAttendee());
                        // Re-cached under the message's key before listeners are told and the row
                        // is saved.
                        receiptCache.put(buildKey(message.getServerDialogId(), message.getUuid()), rowReceipt);
                        notifyAttendeeAdded(rowReceipt, attendee2);
                        saveReceiptToDb(rowReceipt);
                    }
                } else {
                    LogUtils.debug(TAG, "updateReceipt, message is null");
                }
            }
        });
    }

    /**
     * Calls onAttendeeAdded on every listener for the row's dialogId-uuid, on the main thread.
     */
    public void notifyAttendeeAdded(final Receipt2 receipt2, final Receipt2.Attendee2 newA) {
        ApplicationUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String key = buildKey(receipt2.getDialogId(), receipt2.getUuid());
                Set<ReceiptListener> listeners = observers.get(key);
                if (listeners != null) {
                    for (ReceiptListener rl : listeners) {
                        rl.onAttendeeAdded(receipt2, newA);
                    }
                }
            }
        });
    }

    /**
     * Calls onReceiptChanged on every listener for the row's dialogId-uuid, on the main thread.
     */
    public void notifyReceiptChanged(final Receipt2 receipt2) {
        ApplicationUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String key = buildKey(receipt2.getDialogId(), receipt2.getUuid());
                Set<ReceiptListener> listeners = observers.get(key);
                if (listeners != null) {
                    for (ReceiptListener rl : listeners) {
                        rl.onReceiptChanged(receipt2);
                    }
                }
            }
        });
    }

    /**
     * 将服务端回执的内容写入本地回执行
     */
    private void fillReceiptRow(Receipt receipt, Receipt2 rowReceipt) {
        // The server's last-updated time becomes the row's receipt time.
        rowReceipt.setReceiptTime(receipt.getLastUpdated());
        // The server's deleted flag is stored as the row's delivered flag, which saveReceiptToDb
        // treats as a request to delete the row.
        rowReceipt.setDelivered(receipt.getDeleted());
        rowReceipt.setAbsentees(receipt.getAbsenteesList());
        // Attendees are rebuilt from the server list, replacing any appended by handleNewAttendee.
        List<Receipt2.Attendee2> attendees = new ArrayList<>();
        for (Receipt.Attendee attendee : receipt.getAttendeesList()) {
            attendees.add(new Receipt2.Attendee2(attendee.getUserId(), attendee.getCreateTime()));
        }
        rowReceipt.setAttendees(attendees);
    }

    /**
     * 保存回执到数据库，已删除的回执则从缓存与数据库中移除；在主线程调用时转到回执线程执行
     */
    private void saveReceiptToDb(@NonNull final Receipt2 receipt) {
        // On the main thread the call re-posts itself to the receipt thread and returns, so
        // database work never blocks the UI.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            TaskRunner.execute(THREAD_TAG, new TaskRunner.ThreadTask() {
                @Override
                public void run() {
                    saveReceiptToDb(receipt);
                }
            });
            return;
        }
        // A null DAO means nothing is written.
        AbstractDao dao = DatabaseHelper.getUserSession(ownerId, DatabaseHelper.DBCategory.user.name()).getRowReceiptDao();
        if (dao == null) return;
        LogUtils.debug(TAG, "updateToDB(), receipt: " + receipt);
        // Delivered rows are dropped from the cache and deleted by dialogId and uuid.
        if (receipt.isDelivered()) {
            receiptCache.remove(buildKey(receipt.getDialogId(), receipt.getUuid()));
            dao.queryBuilder()
                    .where(RowReceiptDao.Properties.DialogId.eq(receipt.getDialogId()))
                    .where(RowReceiptDao.Properties.Uuid.eq(receipt.getUuid()))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } else {
            // Otherwise the row is inserted, or replaces the existing one.
            dao.insertOrReplace(receipt);
        }
    }

    /**
     * 若已暂存该消息的服务端回执，则用其Absentees填充回执行
     *
     * @param msg 用于获得dialogId与msgServerId
     */
    private void applyAbsentees(DefaultImplMessage msg, Receipt2 rowReceipt) {
        // Must be called under lock, because it reads and removes from the receipts map.
        LogUtils.debug(TAG, "setAbsentees(), uuid: " + rowReceipt.getUuid());
        String key = buildDialogMsgKey(msg.getServerDialogId(), msg.getMsgServerId());
        Receipt internalReceipt = receipts.get(key);
        if (internalReceipt != null) {
            // The parked entry is consumed once; a second call for the same message finds nothing.
            receipts.remove(key);
            rowReceipt.setAbsentees(internalReceipt.getAbsenteesList());
        }
    }

    /**
     * Shared key builder for receiptCache, observers and pendingRequests; the second argument is a
     * uuid despite its name.
     */
    private String buildKey(String dialogId, String msgId) {
        return dialogId + "-" + msgId;
    }

    /**
     * 初始化回执对象
     */
    private Receipt2 createReceiptRow(DefaultImplMessage msg) {
        // Builds an unsaved row for msg; it is cached and saved by addReceipt2.
        Receipt2 rowReceipt = new Receipt2();
        rowReceipt.setDialogId(msg.getServerDialogId());
        rowReceipt.setUuid(msg.getUuid());
        // Messages without a server id, or with a non-zero subId, leave msgId unset until
        // updateReceiptOnSendSuccess sets it.
        if (msg.getMsgServerId() > 0 && msg.getSubId() == 0) {
            rowReceipt.setMsgId(msg.getMsgServerId());
        }
        // Receipt time starts at 0 until server data fills it.
        rowReceipt.setReceiptTime(0L);
        return rowReceipt;
    }

    /**
     * 本地找不到消息时使用的uuid
     */
    private String buildFallbackUuid(long msgId) {
        // ownerId_userSid_msgId_0
        return ownerId + "_" + CurrentUser.getUserSid() + "_" + msgId + "_0";
    }

    /**
     * Key for the receipts map; with msgId 42 and dialog "d1" it gives "d1-42".
     */
    private String buildDialogMsgKey(String dialogId, long msgId) {
        return dialogId + "-" + msgId;
    }

    /**
     * Records the request, persists it, and sends it only when both the network and the TCP client
     * report connected.
     */
    private void queueReadReceipt(String uuid, final String dialogId, final long msgId) {
        final String key = buildKey(dialogId, uuid);
        // Any existing entry with the same key is replaced, which resendPendingRequests relies on.
        pendingRequests.put(key, new PendingSendReceiptReq(dialogId, msgId, uuid));
        persistPendingRequests();
        // When disconnected the request stays pending until the TCP-CONNECTED handler or the next
        // start resends it.
        if (NetworkUtils.isConnected() && TcpClient.getInstance(ownerId).getConnectState() == TcpClient.ConnectState.connected) {
            ReqManager.getInstance(ownerId).sendReceipt(dialogId, msgId, new TcpReqObserver(false) {
                @Override
                public void onSuccess(Object data) {
                    LogUtils.debug(TAG, "readReceiptInternal(), sendReceipt success");
                    // Only an acknowledged send removes and re-persists the entry; a failed send
                    // leaves it pending.
                    pendingRequests.remove(key);
                    persistPendingRequests();
                }

                @Override
                public Object parseFromPB(Packet packet) {
                    return null;
                }
            });
        }
    }

    /**
     * Retries every pending request; each retry goes through queueReadReceipt, which persists
     * again and sends when connected.
     */
    private void resendPendingRequests() {
        // Iterates a copy, because queueReadReceipt puts into pendingRequests and success
        // callbacks remove from it.
        Map<String, PendingSendReceiptReq> olds = new HashMap<>(pendingRequests);
        for (PendingSendReceiptReq req : olds.values()) {
            queueReadReceipt(req.uuid, req.dialogId, req.msgId);
        }
    }

    /**
     * Writes the whole pending map as JSON to per-user preferences.
     */
    private void persistPendingRequests() {
        // Locking the map makes concurrent callers write their JSON snapshots one at a time.
        synchronized (pendingRequests) {
            String json = GsonUtils.toJson(pendingRequests);
            UserSpManager.getInstance().setUserString(ownerId + "", PENDING_REQ_KEY, json);
        }
    }

    /**
     * One unacknowledged read receipt; plain public fields let Gson round-trip it through
     * PENDING_REQ_KEY.
     */
    public static class PendingSendReceiptReq implements Serializable {
        public String dialogId;
        public long msgId;
        public String uuid;

        public PendingSendReceiptReq(String dialogId, long msgId, String uuid) {
            this.dialogId = dialogId;
            this.msgId = msgId;
            this.uuid = uuid;
        }
    }
}
