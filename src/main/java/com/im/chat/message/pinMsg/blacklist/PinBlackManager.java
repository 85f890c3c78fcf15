/*
 * Keeps, for each user, the message ids dismissed from each dialog's pin list in three places: an
 * in-memory map from dialogId to msgId-to-entity, a local database table, and a server shared
 * preference keyed by a prefix plus the dialogId. A local add or remove changes memory, then a
 * single-thread edit queue writes the database and uploads the dialog's whole list. A successful
 * upload stores the server's timestamp and marks the uploaded ids synced, in memory and through a
 * second single-thread query queue in the database. Pushed server updates that are newer replace
 * the dialog's synced rows, reload its cache from the database and post an update event. A TCP
 * reconnect re-uploads every dialog that still has unsynced ids, and leaving a group or an unpin
 * action removes ids.
 */
package com.im.chat.message.pinMsg.blacklist;

import android.text.TextUtils;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.PinBlackEntity;
import com.zenlenix.database.util.SpUtil;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowPinBlackEntityDao;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.group.model.GroupPushBean;
import com.im.chat.group.util.TeamUtils;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.main.CurrentUser;

import im.SharedPreference;
import im.misc.UpdateSharedPreferenceResp;
import im.notif.SharedPreferenceUpdatedNotif;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// PIN消息解绑记录表操作管理类（这里的“黑名单”指的是解绑记录）
public class PinBlackManager {

    /**
     * Listeners subscribe with this prefix plus the userId. event.payload is the dialog's map and
     * event.meta the dialogId.
     */
    public static final String DIALOG_PIN_BLACK_DATA_UPDATED_EVENT = "DIALOG_PIN_BLACK_DATA_UPDATED_EVENT_";
    /**
     * Posters put the dialogId in event.payload and the message id (Long) in event.meta.
     */
    public static String KActiveUnpinEvent = "KActiveUnpinEvent";

    /**
     * Server key prefix; the full key is this plus the dialogId. It is 21 characters long, which
     * is the offset handleNewSharepreferenceFromServer cuts at: the key "pinMessage_blacklist_abc"
     * yields dialog "abc". syncForbiddenList2Server writes the same text as a literal, so both
     * must change together.
     */
    public static final String REMOTE_SP_PREFIX = "pinMessage_blacklist_";


    /**
     * Owner of this instance; it picks the database session and TCP client, and event handlers
     * drop events whose delay field differs from it.
     */
    private long mUserId;

    private PinBlackDBOperator mDbOpeartor = null; // 本地数据库操作器
    /**
     * Both the outer and inner maps are concurrent because caller threads, the two queues and
     * network callbacks all read and write them. A dialog missing from the outer map means it has
     * not been loaded, not that it is empty, so the sync getter falls back to the database.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<Long, PinBlackEntity>> mBlackPinMemoMap; // 内存缓存：[dialogId: blackPinEntity]
    /**
     * One manager per userId, created on demand by getInstance; nothing in this class removes an
     * entry or unsubscribes its listeners.
     */
    private static final ConcurrentHashMap<Long, PinBlackManager> mInstanceMap = new ConcurrentHashMap<>();
    /**
     * Edit queue name; the constructor gives it one thread, so database writes and uploads from
     * adds and removes run one at a time in submission order.
     */
    private static final String PIN_BLACK_LIST_EDIT_THEAD_TAG = "PIN_BLACK_LIST_EDIT_THEAD_TAG"; // 用于在操作线程中维护顺序执行

    /**
     * Sizes the edit queue before anything is queued and creates the database operator, which
     * sizes the query queue. It then starts the asynchronous full load and subscribes the four
     * event listeners.
     */
    private PinBlackManager(long userId) {
        this.mUserId = userId;
        TaskRunner.setPoolSize(PIN_BLACK_LIST_EDIT_THEAD_TAG, 1);

        mDbOpeartor = new PinBlackDBOperator(mUserId);
        mBlackPinMemoMap = new ConcurrentHashMap<>();
        initAllBackInfoFromDb();

        registerNetworkEvent(); // 网络事件
        registerBeKickOutEvent(); // 踢出部落事件
        registerSPUpdatePushEvent(); // sp更新推送事件
        registerActiveUnpinSuccessEvent(); // 从PIN面板主动执行解绑事件

        PinBlackListUtil.log("PinBlackManager() constructor be called.");
    }

    /**
     * Double-checked creation: the constructor runs only inside the class lock, and the second
     * containsKey check stops a racing thread from building another manager. Each userId therefore
     * gets one instance and one set of subscriptions.
     */
    public static PinBlackManager getInstance(long userId) {
        if (!mInstanceMap.containsKey(userId)) {
            synchronized (PinBlackManager.class) {
                if (!mInstanceMap.containsKey(userId)) {
                    mInstanceMap.put(userId, new PinBlackManager(userId));
                }
            }
        }
        return mInstanceMap.get(userId);
    }


    // =========================================== public ===============================================
    // 清除DIALOG对应的所有解绑id
    public void clearAllPinBlackDatas(final String dialogId) {

        // Moved off the caller's thread because reading the list may query the database
        // synchronously; the removal is then queued again on the edit queue. An empty dialogId or
        // a dialog with no stored ids does nothing.
        ApplicationUtil.postToBg(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(dialogId)) {
                    List<Long> blackList = getDialogBlackPinListSync(dialogId);
                    removeMsgFromPinBlack(dialogId, blackList);
                }
            }
        });
    }

    /**
     * Only empties the memory cache; database rows stay, and each dialog is reloaded from the
     * database the next time a getter misses it.
     */
    public void init() {
        // 置空内存
        mBlackPinMemoMap.clear();
    }

    // 添加消息id到解绑黑名单, 单个消息
    public void addMsgToPinBlack(final String dialogId, final long msgId) {
        // 修改内存
        PinBlackEntity blackEntity = PinBlackListUtil.generateBlackEntity(dialogId, msgId, false);
        // Memory changes synchronously on the caller thread, so readers see the dismissed id at
        // once, before the database write and upload queued below.
        ConcurrentHashMap<Long, PinBlackEntity> curDialogBlackMsgMap = mBlackPinMemoMap.get(dialogId);
        if (curDialogBlackMsgMap != null) {
            // Replacing the entry makes it a fresh unsynced entity, so re-adding an id that was
            // already synced puts it back among the ids the next upload marks and the reconnect
            // retry selects.
            curDialogBlackMsgMap.remove(msgId); // 先移除再放入
            curDialogBlackMsgMap.put(msgId, blackEntity);
        } else {
            curDialogBlackMsgMap = new ConcurrentHashMap<>();
            curDialogBlackMsgMap.put(msgId, blackEntity);
            mBlackPinMemoMap.put(dialogId, curDialogBlackMsgMap);
        }
        // 修改数据库
        TaskRunner.execute(PIN_BLACK_LIST_EDIT_THEAD_TAG, new TaskRunner.TaskCallback(null) {
            @Override
            public Object run(Object param) throws InterruptedException {
                // Runs on the edit queue. The row is stored as unsynced, then the dialog's whole
                // current map is uploaded, including entries other calls added since. Only the
                // unsynced ids captured at send time are later marked synced.
                mDbOpeartor.insertBlackPinId2Db(dialogId, msgId, false);
                // 同步服务端
                syncForbiddenList2Server(dialogId, mBlackPinMemoMap.get(dialogId));
                return null;
            }

            @Override
            public void onResult(Object result) {
            }

            @Override
            public void onInterrupted(Object reason) {
                // Only logs; the memory entry added above is kept.
                PinBlackListUtil.log("addMsgToPinBlack() failed. reason:" + reason.toString());
            }
        });
    }

    // 添加消息id到解绑黑名单, 多个消息
    public void addMsgToPinBlack(final String dialogId, final List<Long> msgIdList) {
        // An empty dialogId or list returns before touching memory, so nothing is queued.
        if (TextUtils.isEmpty(dialogId) || msgIdList == null || msgIdList.size() == 0) {
            return;
        }
        // 修改内存
        ConcurrentHashMap<Long, PinBlackEntity> curDialogBlackMsgMap = mBlackPinMemoMap.get(dialogId);
        // When the dialog had no map, the first id creates and registers one and the later ids
        // reuse it through the same local variable. For example, ids [5, 7] for a new dialog give
        // one map holding both, each unsynced.
        for (long msgId : msgIdList) {
            PinBlackEntity blackEntity = PinBlackListUtil.generateBlackEntity(dialogId, msgId, false);
            if (curDialogBlackMsgMap != null) {
                curDialogBlackMsgMap.remove(msgId); // 先移除再放入
                curDialogBlackMsgMap.put(msgId, blackEntity);
            } else {
                curDialogBlackMsgMap = new ConcurrentHashMap<>();
                curDialogBlackMsgMap.put(msgId, blackEntity);
                mBlackPinMemoMap.put(dialogId, curDialogBlackMsgMap);
            }
        }
        // 修改数据库
        TaskRunner.execute(PIN_BLACK_LIST_EDIT_THEAD_TAG, new TaskRunner.TaskCallback(null) {
            @Override
            public Object run(Object param) throws InterruptedException {
                // All ids go to the database in one transaction through the map-based overload,
                // and the dialog is then uploaded once rather than once per id.
                mDbOpeartor.insertBlackPinId2Db(dialogId, msgIdList, false);
                // 同步服务端
                syncForbiddenList2Server(dialogId, mBlackPinMemoMap.get(dialogId));
                return null;
            }

            @Override
            public void onResult(Object result) {
            }

            @Override
            public void onInterrupted(Object reason) {
                PinBlackListUtil.log("addMsgToPinBlack(all) failed. reason:" + reason.toString());
            }
        });
    }

    // 从解绑黑名单移除
    public void removeMsgFromPinBlack(final String dialogId, final List<Long> msgIdList) {
        // Unlike the adds, memory is not touched on the caller thread: the lookup, the removals
        // and the upload all run inside the queued task, after any edits queued earlier.
        if (TextUtils.isEmpty(dialogId) || msgIdList == null || msgIdList.size() == 0) {
            return;
        }

        // 修改数据库
        TaskRunner.execute(PIN_BLACK_LIST_EDIT_THEAD_TAG, new TaskRunner.TaskCallback(null) {
            @Override
            public Object run(Object param) throws InterruptedException {
                // 先修改内存
                List<Long> curBlackInfo = getDialogBlackPinListSync(dialogId);
                // A null or empty current list means there is nothing to remove, and no upload is
                // sent.
                if (curBlackInfo != null && curBlackInfo.size() > 0) {
                    List<Long> removedIdList = new ArrayList<>();
                    for (long id : msgIdList) {
                        if (curBlackInfo.contains(id)) {
                            // The dialog's map is in the cache here because
                            // getDialogBlackPinListSync returns a list only after putting that map
                            // there.
                            ConcurrentHashMap<Long, PinBlackEntity> curDialogDic = mBlackPinMemoMap.get(dialogId);
                            curDialogDic.remove(id);
                            removedIdList.add(id);

                            // Each id is deleted from memory and the database one at a time, and
                            // ids not in the current list are skipped. Example: stored [3, 4] and
                            // request [4, 9] removes only 4.
                            mDbOpeartor.removeItemFromDb(dialogId, id);
                        }
                    }
                    // The upload carries the remaining map, which may be empty, so removing the
                    // last id still sends an update for the empty list; nothing is sent when no id
                    // matched.
                    if (removedIdList.size() > 0) {
                        // 同步服务端
                        syncForbiddenList2Server(dialogId, mBlackPinMemoMap.get(dialogId));
                    }
                }

                return null;
            }

            @Override
            public void onResult(Object result) {
            }

            @Override
            public void onInterrupted(Object reason) {
            }
        });
    }

    // 遍历所有hasSynced=false的项，重新请求
    public void tryResendBlackFailRequest() {
        // A dialog is chosen if any entity's isPinned flag is false. That flag is set false by
        // local adds and set true by updateHasSyncedStatus after a successful upload. The live
        // inner map is collected rather than a copy, so the upload sends its contents at send
        // time.
        ConcurrentHashMap<String, ConcurrentHashMap<Long, PinBlackEntity>> failSyncBlackDatas = new ConcurrentHashMap<>();
        for (ConcurrentHashMap.Entry<String, ConcurrentHashMap<Long, PinBlackEntity>> entry : mBlackPinMemoMap.entrySet()) {
            ConcurrentHashMap<Long, PinBlackEntity> dialogBlackMsgs = entry.getValue();
            if (dialogBlackMsgs != null) {
                for (ConcurrentHashMap.Entry<Long, PinBlackEntity> dialogBlackEntity : dialogBlackMsgs.entrySet()) {
                    PinBlackEntity pinBlackEntity = dialogBlackEntity.getValue();
                    if (!pinBlackEntity.isPinned()) {
                        // 有一项没同步，需要重新同步该dialog, 则停止循环
                        failSyncBlackDatas.put(entry.getKey(), dialogBlackMsgs);
                        break;
                    }
                }
            }
        }
        PinBlackListUtil.log("tryResendBlackFailRequest(). " + failSyncBlackDatas.size() + " dialogs will retry sync.  Total memo dialogs:" + mBlackPinMemoMap.size());

        // Each chosen dialog is uploaded with its full map; on success only the ids that were
        // unsynced at send time are marked synced.
        if (failSyncBlackDatas.size() > 0) {
            for (Map.Entry<String, ConcurrentHashMap<Long, PinBlackEntity>> entry : failSyncBlackDatas.entrySet()) {
                syncForbiddenList2Server(entry.getKey(), entry.getValue());
            }
        }
    }

    // ****** query ******
    public interface IPinBlackListQueryListener {
        void onSuccess(ConcurrentHashMap<Long, PinBlackEntity> list);

        void onFail(String errmsg);
    }
    /**
     * A cache hit calls onSuccess at once on the caller thread with the live cached map. A miss
     * queries the database on the query queue, stores the result in the cache and calls back from
     * that thread. An empty dialogId calls onFail immediately.
     */
    public void getDialogBlackPinListAsync(final String dialogId, final IPinBlackListQueryListener listQueryListener) {
        if (TextUtils.isEmpty(dialogId)) {
            listQueryListener.onFail("invalid param");
            return;
        }
        if (mBlackPinMemoMap.containsKey(dialogId)) {
            ConcurrentHashMap<Long, PinBlackEntity> pinMemoList = mBlackPinMemoMap.get(dialogId);
            listQueryListener.onSuccess(pinMemoList);
            PinBlackListUtil.log("queryDialogBlackPinList() Success from memo");
        } else {
            mDbOpeartor.queryDialogBlackPinListAsync(dialogId, new PinBlackDBOperator.IPinBlackListDbQueryListener() {
                @Override
                public void onSuccess(Map<String, ConcurrentHashMap<Long, PinBlackEntity>> blackPinMemoMap) {
                    mBlackPinMemoMap.remove(dialogId);
                    mBlackPinMemoMap.put(dialogId, blackPinMemoMap.get(dialogId));
                    listQueryListener.onSuccess(blackPinMemoMap.get(dialogId));
                    PinBlackListUtil.log("queryDialogBlackPinList() Success from Db");
                }

                @Override
                public void onFail(String err) {
                    listQueryListener.onFail(err);
                }
            });
        }
    }
    /**
     * Returns a new list of the dialog's message ids, so changing it does not touch the cache. On
     * a miss it queries the database on the calling thread and caches the map, and it returns null
     * when the database has nothing for the dialog. Because of that read, the callers here run it
     * on the edit queue, a background post or an event callback.
     */
    public List<Long> getDialogBlackPinListSync(String dialogId) {

        if (mBlackPinMemoMap.containsKey(dialogId)) {
            if (mBlackPinMemoMap.containsKey(dialogId)) {
                return new ArrayList<>(mBlackPinMemoMap.get(dialogId).keySet());
            }
            PinBlackListUtil.log("getDialogBlackPinListSync() Success from memo");
        } else {
            // 从数据库获取并缓存
            ConcurrentHashMap<Long, PinBlackEntity> blackDatas = mDbOpeartor.queryDialogBlackPinListSync(dialogId);
            // A null result leaves the dialog uncached, so the next call queries the database
            // again.
            if (blackDatas != null) {
                mBlackPinMemoMap.remove(dialogId);
                mBlackPinMemoMap.put(dialogId, blackDatas); // blackPinEntity
                PinBlackListUtil.log("getDialogBlackPinListSync() Success from Db, size=" + blackDatas.size());
                return new ArrayList<>(blackDatas.keySet());
            }
        }
        return null;
    }

    // 收到服务端推送
    public void handleNewBlackListFromServer(final String dialogId, ServerDialogBlackPinEntity newServerBlackEntity) {
        // object -> map
        final ConcurrentHashMap<Long, PinBlackEntity> blackDatas = PinBlackListUtil.convertServerBlackEntity2Map(newServerBlackEntity);
        // Called with the dialog id taken from the pushed JSON. The database step runs on the
        // caller's thread: the dialog's synced rows are replaced by the server list while unsynced
        // local rows stay, so the reload below yields the server list plus ids not yet uploaded. A
        // null conversion result changes nothing.
        if (blackDatas != null) {
            // 去重入库
            mDbOpeartor.replaceDialogAllList2Db(dialogId, new ArrayList<>(blackDatas.values()));

            // The reload is queued on the query queue behind any pending sync-flag updates there.
            // Its onSuccess replaces the dialog's cache entry and notifies listeners.
            mDbOpeartor.queryDialogBlackPinListAsync(dialogId, new PinBlackDBOperator.IPinBlackListDbQueryListener() {
                @Override
                public void onSuccess(Map<String, ConcurrentHashMap<Long, PinBlackEntity>> newBlackPinMemoMap) {
                    // 更新内存缓存
                    ConcurrentHashMap<Long, PinBlackEntity> dialogBlackMap = new ConcurrentHashMap<>();
                    // If the database holds nothing for the dialog, an empty map is cached and
                    // posted, so listeners are told the list is now empty.
                    if (newBlackPinMemoMap != null && newBlackPinMemoMap.containsKey(dialogId)) {
                        dialogBlackMap = newBlackPinMemoMap.get(dialogId);
                    }
                    mBlackPinMemoMap.remove(dialogId);
                    mBlackPinMemoMap.put(dialogId, dialogBlackMap);
                    PinBlackListUtil.log("handleNewBlackListFromServer() done, now Dialog " + dialogId + " black list size=" + dialogBlackMap.size());
                    // 发事件通知上层更新页面
                    sendPinBlackListUpdatedEvent(dialogId, dialogBlackMap);
                }

                @Override
                public void onFail(String err) {
                }
            });
        }
    }
    // =========================================== public end ============================================

    private void initAllBackInfoFromDb() {
        // 从数据库获取并缓存
        mDbOpeartor.queryAllBlackPinList(new PinBlackDBOperator.IPinBlackListDbQueryListener() {
            @Override
            public void onSuccess(Map<String, ConcurrentHashMap<Long, PinBlackEntity>> blackPinMemoMap) {
                if (blackPinMemoMap != null && blackPinMemoMap.size() > 0) {
                    // Database rows are merged into the current map; entries already in memory
                    // are kept. This runs on the query thread after the constructor has
                    // returned, so early calls can see an empty cache.
                    for (Map.Entry<String, ConcurrentHashMap<Long, PinBlackEntity>> entry : blackPinMemoMap.entrySet()) {
                        // putIfAbsent returns the map already cached for the dialog, if there is
                        // one; only database ids missing from that map are then copied in.
                        ConcurrentHashMap<Long, PinBlackEntity> curMap = mBlackPinMemoMap.putIfAbsent(entry.getKey(), entry.getValue());
                        if (curMap != null) {
                            for (Map.Entry<Long, PinBlackEntity> item : entry.getValue().entrySet()) {
                                curMap.putIfAbsent(item.getKey(), item.getValue());
                            }
                        }
                    }
                }
                PinBlackListUtil.log("initAllBackInfoFromDb() done, mBlackPinMemoMap size=" + mBlackPinMemoMap.size());
            }

            @Override
            public void onFail(String err) {
            }
        });
    }

    /**
     * Takes the unpinned message out of the dialog's dismissed list through the queued removal, so
     * the database and server list are updated too.
     */
    private void registerActiveUnpinSuccessEvent() {
        EventBus.getInstance().subscribe(KActiveUnpinEvent, PinBlackManager.class.getName() + mUserId, true,
                new EventBus.EventCallback() {

                    @Override
                    public void onEvent(EventBus.Event event) throws InterruptedException {
                        // One event bus instance serves every user's manager and all subscriptions
                        // share this manager's subscriber id, so each handler first drops events
                        // whose delay field is not this manager's userId.
                        if (event == null) return;
                        // 是否是当前的id
                        if (event.delay != mUserId) {
                            return;
                        }

                        String dialogId = (String) event.payload;
                        // event.meta must be a Long message id and event.payload a String dialog id;
                        // a null extra fails at unboxing.
                        long mesId = (Long) event.meta;
                        List<Long> mesIds = new ArrayList<>();
                        mesIds.add(mesId);
                        removeMsgFromPinBlack(dialogId, mesIds);
                    }

                    @Override
                    public void onObserverException(String msg) {

                    }
                });
    }

    /**
     * On leaving a group, the group id from the GroupPushBean becomes its dialog id and every id
     * stored for that dialog is removed from memory, the database and the server list. The id list
     * is read on this callback's thread, possibly from the database, and a null list makes the
     * removal do nothing.
     */
    private void registerBeKickOutEvent() {
        EventBus.getInstance().subscribe("GROUP-PUSH-LEAVED", PinBlackManager.class.getName() + mUserId, true,
                new EventBus.EventCallback() {

                    @Override
                    public void onEvent(EventBus.Event event) throws InterruptedException {
                        if (event == null) return;
                        // 是否是当前的id
                        if (event.delay != mUserId) {
                            return;
                        }

                        GroupPushBean bean = (GroupPushBean) event.payload;
                        if (bean != null) {
                            String dialogId = TeamUtils.buildGroupDialogId(bean.getGroupId().intValue());
                            if (!TextUtils.isEmpty(dialogId)) {
                                // 清除该dialogId的黑名单
                                removeMsgFromPinBlack(dialogId, getDialogBlackPinListSync(dialogId));
                            }
                        }
                    }

                    @Override
                    public void onObserverException(String msg) {

                    }
                });
    }

    /**
     * On a TCP connection event for this user, re-uploads every dialog that has unsynced ids. This
     * happens only when a user is logged in and this user's database is ready, because a
     * successful upload also rewrites database rows.
     */
    private void registerNetworkEvent() {
        EventBus.getInstance().subscribe("TCP-CONNECTED", PinBlackManager.class.getName() + mUserId, true,
                new EventBus.EventCallback() {
                    @Override
                    public void onEvent(EventBus.Event event) throws InterruptedException {
                        if (event == null) return;
                        // 是否是当前的id
                        if (event.delay != mUserId) {
                            return;
                        }
                        String cate = (String) event.target;
                        if (TextUtils.equals(cate, "TCP-CONNECTED") && CurrentUser.isLoggedIn() && DatabaseHelper.isUserReady(mUserId)) {
                            // 重连，再次发送解绑黑名单列表
                            tryResendBlackFailRequest();
                        }
                    }

                    @Override
                    public void onObserverException(String msg) {

                    }
                });
    }

    /**
     * Parses the pushed packet content as a SharedPreferenceUpdatedNotif and passes on its
     * preference when one is present. Keys without the prefix are filtered out later, and a
     * malformed packet is logged and dropped.
     */
    private void registerSPUpdatePushEvent() {
        EventBus.getInstance().subscribe("TCP_NTF_RS_93", PinBlackManager.class.getName() + mUserId, true,
                new EventBus.EventCallback() {
                    @Override
                    public void onEvent(EventBus.Event event) throws InterruptedException {
                        if (event == null) return;
                        if (event.delay != mUserId) return;

                        // 处理push
                        Packet packet = (Packet) event.payload;
                        try {
                            SharedPreferenceUpdatedNotif notif = SharedPreferenceUpdatedNotif.parseFrom(packet.getContent());
                            if (notif.hasPreference()) {
                                SharedPreference newPreferenceFromServer = notif.getPreference();

                                // 处理server端sp更新
                                PinBlackListUtil.log("registerSPUpdatePushEvent(): got new push sp, value=" + newPreferenceFromServer.getValue());
                                handleNewSharepreferenceFromServer(newPreferenceFromServer);
                            }
                        } catch (InvalidProtocolBufferException e) {
                            LogUtils.logException(e);
                        }
                    }

                    @Override
                    public void onObserverException(String s) {

                    }
                });
    }

    /**
     * Applies a pushed preference only if its key starts with the prefix and its lastUpdated is
     * greater than the time stored for this user and dialog. The stored time is also written after
     * this client's own uploads, so a push carrying that same time is skipped. Example: with 1000
     * stored, a push at 1000 is ignored, and a push at 1005 is applied and stores 1005.
     */
    private void handleNewSharepreferenceFromServer(SharedPreference newPreferenceFromServer) {
        // 解析, key = pinMessage_blacklist_ + dialogId

        String newKey = newPreferenceFromServer.getKey();
        if (TextUtils.isEmpty(newKey)) {
            return;
        }
        boolean keyValid = newKey.startsWith(REMOTE_SP_PREFIX);
        if (!keyValid) {
            return;
        }
        String dialogId = newKey.substring(21);
        long newSharePreferencesTime = newPreferenceFromServer.getLastUpdated();
        String valueJson = newPreferenceFromServer.getValue();
        if (!TextUtils.isEmpty(dialogId) && !TextUtils.isEmpty(valueJson)) {
            // The stored time is read and written under CurrentUser.getUserId(), as in the write
            // after an upload, not under mUserId.
            long curDialogPinSPUpdateTime = SpUtil.getBlackPinLastUpdateTime(CurrentUser.getUserId(), dialogId);
            if (newSharePreferencesTime > curDialogPinSPUpdateTime) {
                try {
                    ServerDialogBlackPinEntity newServerBlackEntity = PinBlackListUtil.parseServerJsonToEntity(valueJson);
                    if (newServerBlackEntity !=null) {
                        PinBlackListUtil.log("handleServerSharePreference(): now server black list size=" + newServerBlackEntity.message_ids.size());
                        // The dialog passed on comes from inside the JSON, while the stored time
                        // is keyed by the dialog from the preference key. The time is saved only
                        // after handleNewBlackListFromServer returns without throwing, so after a
                        // failure the old time stays and a later push with the same time is still
                        // applied.
                        handleNewBlackListFromServer(newServerBlackEntity.dialog_id, newServerBlackEntity);
                        // 更新本地kv
                        SpUtil.setBlackPinLastUpdateTime(CurrentUser.getUserId(), dialogId, newSharePreferencesTime);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    // 同步黑名单列表到服务端
    private void syncForbiddenList2Server(final String dialogId,
                                          final ConcurrentHashMap<Long, PinBlackEntity> curDialogBlackMsgMap) {
        // Uploads the dialog's full map as JSON under the prefix key, with type
        // DISMISSED_PIN_MESSAGE and the client's server-clock time. An empty dialogId sends
        // nothing.
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        String key = "pinMessage_blacklist_" + dialogId;
        // Captured before sending, so success marks only the ids that were unsynced when this
        // request went out. Ids added later stay unsynced until their own upload or the reconnect
        // retry.
        final List<Long> hasNotSyncedIdList = PinBlackListUtil.getHasNotSyncedIdList(curDialogBlackMsgMap); // 未同步或需要重新更新
        String value = PinBlackListUtil.getServerJsonFromMap(dialogId, curDialogBlackMsgMap);
        ReqManager.getInstance(mUserId).updateSharedPreference(SharedPreference.Type.DISMISSED_PIN_MESSAGE,
                key, value, TcpClient.getInstance(mUserId).getServerTime(), new TcpReqObserver<UpdateSharedPreferenceResp>(false) {
                    @Override
                    public UpdateSharedPreferenceResp parseFromPB(Packet rsPacket) throws InvalidProtocolBufferException {
                        return UpdateSharedPreferenceResp.parseFrom(rsPacket.getContent());
                    }

                    // The server's lastUpdated is stored first, so a later push carrying the same
                    // time compares equal and is ignored; then the captured ids are flagged synced
                    // in memory and in the database.
                    @Override
                    public void onSuccess(UpdateSharedPreferenceResp updateSharedPreferenceResp) {
                        // 记录sp更新时间（用于pushsp对比使用）
                        SpUtil.setBlackPinLastUpdateTime(CurrentUser.getUserId(), dialogId, updateSharedPreferenceResp.getLastUpdated());
                        // 更新同步状态
                        updateHasSyncedStatus(dialogId, hasNotSyncedIdList, true); // 服务端已更新
                        PinBlackListUtil.log("setUpdateSharedPreferencesValue() Success.");

                    }

                    @Override
                    public void onError(int code, Packet rsPacket) {
                        // Failures only run the base handling, so the entries stay unsynced and
                        // are sent again by tryResendBlackFailRequest on the next TCP connection.
                        super.onError(code, rsPacket);
                    }

                    @Override
                    public void onException(final Throwable e, boolean sessionParseOk) {
                        super.onException(e, sessionParseOk);
                    }
                });
    }

    /**
     * The memory flag changes on the calling thread, while the database change is queued on the
     * query queue. An empty dialogId or an empty id list does nothing.
     */
    private void updateHasSyncedStatus(String dialogId, List<Long> ids, boolean hasSynced) {
        if (!TextUtils.isEmpty(dialogId) && ids != null && ids.size() > 0) {
            ConcurrentHashMap<Long, PinBlackEntity> curMap = mBlackPinMemoMap.get(dialogId);
            if (curMap != null) {
                for (long id : ids) {
                    PinBlackEntity entity = curMap.get(id);
                    if (entity != null) {
                        entity.setPinned(hasSynced);
                    }
                }
            }

            mDbOpeartor.updateDbSync2ServerStatus(dialogId, ids, hasSynced);
        }
    }
    /**
     * Posts the dialog's map to listeners of the per-user event name. The topic adds the current
     * time in milliseconds, so posts made in different milliseconds carry different topics.
     */
    private void sendPinBlackListUpdatedEvent(String dialogId, ConcurrentHashMap<Long, PinBlackEntity> blackPinMap) {
        EventBus.Event event = new EventBus.Event(mUserId);
        event.target = DIALOG_PIN_BLACK_DATA_UPDATED_EVENT + mUserId;
        event.payload = blackPinMap;
        event.meta = dialogId;
        event.topic = DIALOG_PIN_BLACK_DATA_UPDATED_EVENT + mUserId + System.currentTimeMillis();
        EventBus.getInstance().post(event);
    }
    // =========================================== private ================================================

    // =====================
    private static class PinBlackDBOperator {
        /**
         * Database access for one user's rows in the RowPinBlackEntity table. Some operations run
         * synchronously on the caller's thread, and others are queued on the query queue, whose
         * single thread runs queued reads and flag rewrites in order.
         */
        private long mUserId = 0;
        private static final String PIN_BLACK_LIST_QUERY_THEAD_TAG = "PIN_BLACK_LIST_QUERY_THEAD_TAG"; // 用于在操作线程中维护顺序执行

        public PinBlackDBOperator(long userId) {
            mUserId = userId;
            TaskRunner.setPoolSize(PIN_BLACK_LIST_QUERY_THEAD_TAG, 1);
        }

        // **** get dao operator****
        private DaoSession getDaoSession() {
            // Each call fetches the session from DatabaseHelper for this userId and the sticker
            // category; nothing is kept here.
            return DatabaseHelper.getUserSession(mUserId, DatabaseHelper.DBCategory.sticker.name());
        }

        private void insertOrUpdate2Db(List<PinBlackEntity> data) {
            if (data != null && data.size() > 0) {
                getDaoSession().getRowPinBlackEntityDao().insertOrReplaceInTx(data);
                PinBlackListUtil.log("insertOrUpdate2Db() success. insertOrUpdate size:" + data.size());
            }
        }


        // ** insert pin item **
        private void insertBlackPinId2Db(String dialogId, Long msgId, boolean hasSynced) {
            // A single id is wrapped into a list and then into a one-entry map, so every insert
            // goes through the map overload.
            List<Long> list = new ArrayList<>();
            list.add(msgId);
            insertBlackPinId2Db(dialogId, list, hasSynced);
        }

        private void insertBlackPinId2Db(String dialogId, List<Long> newMsgList, boolean hasSynced) {
            Map<String, List<Long>> embededMap = new HashMap<>();
            embededMap.put(dialogId, newMsgList);
            insertBlackPinId2Db(embededMap, hasSynced);
        }

        private void replaceDialogAllList2Db(String dialogId, List<PinBlackEntity> data) {
            // A null list does nothing, but an empty list still deletes every synced row of the
            // dialog and inserts none.
            if (data != null) {
                // 删除原来同步过的数据, 这个dialogId可能没同步本地数据
                getDaoSession().getRowPinBlackEntityDao().queryBuilder()
                        .where(RowPinBlackEntityDao.Properties.DialogId.eq(dialogId), RowPinBlackEntityDao.Properties.HasSynced.eq(true))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
                // 保存新的服务端数据列表
                getDaoSession().getRowPinBlackEntityDao().insertOrReplaceInTx(data);
                PinBlackListUtil.log("insertOrUpdate2Db() success. insertOrUpdate size:" + data.size());
            }
        }
        /**
         * Entities are built by getPinBlackListFromMap with the given flag and written in one
         * transaction; an existing row with the same key is replaced.
         */
        private void insertBlackPinId2Db(Map<String, List<Long>> blackPinData, boolean hasSynced) {
            List<PinBlackEntity> targetList = PinBlackListUtil.getPinBlackListFromMap(blackPinData, hasSynced);
            getDaoSession().getRowPinBlackEntityDao().insertOrReplaceInTx(targetList);
            PinBlackListUtil.log("addBlackPinId2Db() success. inserted size:" + (targetList == null ? 0 : targetList.size()));
        }

        // delete
        public void removeItemFromDb(String dialogId, Long msgId) {
            // Empty dialog ids and non-positive message ids are skipped; the delete matches on
            // both dialogId and msgId.
            if (!TextUtils.isEmpty(dialogId) && msgId > 0) {
                getDaoSession().getRowPinBlackEntityDao().queryBuilder()
                        .where(RowPinBlackEntityDao.Properties.DialogId.eq(dialogId), RowPinBlackEntityDao.Properties.MsgId.eq(msgId))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }

        /**
         * Skipped when dialogId or the list is empty. The existence check and the rewrite happen
         * in one transaction on the query queue, so a row deleted before this runs is not written
         * back.
         */
        private void updateDbSync2ServerStatus(String dialogId, List<Long> msgidList, boolean hasSynced) {
            if (!TextUtils.isEmpty(dialogId) && msgidList != null && msgidList.size() > 0) {
                // 修改数据库
                TaskRunner.execute(PIN_BLACK_LIST_QUERY_THEAD_TAG, new TaskRunner.TaskCallback(null) {
                    @Override
                    public Object run(Object param) throws InterruptedException {
                        getDaoSession().runInTx(new Runnable() {
                            @Override
                            public void run() {
                                List<PinBlackEntity> entityIdList = new ArrayList<>();
                                for (Long mId : msgidList) {
                                    // Each row that still exists is rewritten as a fresh entity
                                    // carrying only dialogId, msgId and the flag.
                                    if (getDaoSession().getRowPinBlackEntityDao().queryBuilder()
                                            .where(RowPinBlackEntityDao.Properties.DialogId.eq(dialogId), RowPinBlackEntityDao.Properties.MsgId.eq(mId))
                                            .count() > 0) {
                                        entityIdList.add(PinBlackListUtil.generateBlackEntity(dialogId, mId, hasSynced));
                                    }
                                }
                                getDaoSession().getRowPinBlackEntityDao().insertOrReplaceInTx(entityIdList);
                            }
                        });
                        return null;
                    }

                    @Override
                    public void onResult(Object result) {
                    }

                    @Override
                    public void onInterrupted(Object reason) {
                    }
                });
            }
        }

        // ** 查询数据 **
        public interface IPinBlackListDbQueryListener {
            void onSuccess(Map<String, ConcurrentHashMap<Long, PinBlackEntity>> blackPinMemoMap);

            void onFail(String err);
        }

        /**
         * Loads every row of the table, groups the rows by dialog with getMapFromPinBlackList and
         * calls the listener on the query thread. An interrupted task calls onFail with the text
         * of the reason.
         */
        private void queryAllBlackPinList(final IPinBlackListDbQueryListener listQueryListener) {
            // 查询数据库
            TaskRunner.execute(PIN_BLACK_LIST_QUERY_THEAD_TAG, new TaskRunner.TaskCallback(null) {
                @Override
                public Object run(Object param) throws InterruptedException {
                    List<PinBlackEntity> dbResult = getDaoSession().getRowPinBlackEntityDao().queryBuilder().list();
                    PinBlackListUtil.log("queryAllBlackPin() success. size:" + (dbResult == null ? 0 : dbResult.size()));
                    Map<String, ConcurrentHashMap<Long, PinBlackEntity>> blackMap = PinBlackListUtil.getMapFromPinBlackList(dbResult);
                    if (listQueryListener != null) {
                        listQueryListener.onSuccess(blackMap);
                    }
                    return null;
                }

                @Override
                public void onResult(Object result) {

                }

                @Override
                public void onInterrupted(Object reason) {
                    PinBlackListUtil.log("queryAllBlackPinList() failed. reason:" + reason.toString());
                    if (listQueryListener != null) {
                        listQueryListener.onFail(reason.toString());
                    }
                }
            });
        }

        /**
         * Works like the full load but filters by dialogId; the listener gets the grouped map, and
         * callers index it by dialogId themselves.
         */
        private void queryDialogBlackPinListAsync(final String dialogId, final IPinBlackListDbQueryListener listQueryListener) {
            // 查询数据库
            TaskRunner.execute(PIN_BLACK_LIST_QUERY_THEAD_TAG, new TaskRunner.TaskCallback(null) {
                @Override
                public Object run(Object param) throws InterruptedException {
                    List<PinBlackEntity> dbResult = getDaoSession().getRowPinBlackEntityDao().queryBuilder()
                            .where(RowPinBlackEntityDao.Properties.DialogId.eq(dialogId))
                            .list();
                    PinBlackListUtil.log("queryDialogBlackPinList() success. size:" + (dbResult == null ? 0 : dbResult.size()));

                    Map<String, ConcurrentHashMap<Long, PinBlackEntity>> blackMap = PinBlackListUtil.getMapFromPinBlackList(dbResult);
                    if (listQueryListener != null) {
                        listQueryListener.onSuccess(blackMap);
                    }
                    return null;
                }

                @Override
                public void onResult(Object result) {

                }

                @Override
                public void onInterrupted(Object reason) {
                    PinBlackListUtil.log("queryDialogBlackPinListAsync() failed. reason:" + reason.toString());
                    if (listQueryListener != null) {
                        listQueryListener.onFail(reason.toString());
                    }
                }
            });
        }

        /**
         * Runs on the caller's thread and returns the dialog's map from the grouped result, or
         * null when that result has no entry for the dialog.
         */
        private ConcurrentHashMap<Long, PinBlackEntity> queryDialogBlackPinListSync(final String dialogId) {
            List<PinBlackEntity> dbResult = getDaoSession().getRowPinBlackEntityDao().queryBuilder()
                    .where(RowPinBlackEntityDao.Properties.DialogId.eq(dialogId))
                    .list();
            PinBlackListUtil.log("queryDialogBlackPinListSync() success. size:" + (dbResult == null ? 0 : dbResult.size()));

            Map<String, ConcurrentHashMap<Long, PinBlackEntity>> blackMap = PinBlackListUtil.getMapFromPinBlackList(dbResult);
            if (blackMap != null && blackMap.containsKey(dialogId)) {
                return blackMap.get(dialogId);
            }
            return null;
        }
    }
    // =====================

}
