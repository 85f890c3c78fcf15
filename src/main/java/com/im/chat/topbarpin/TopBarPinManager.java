/*
 * Keeps one instance per user that caches each dialog's pinned messages, keyed by server message
 * id in load order. A load takes the dialog's pinned ids, drops blacklisted and locally revoked
 * ones, loads those messages, removes locally deleted ones, and keeps at most five displayable
 * items, which are stored in the cache and passed to a callback. Pin, blacklist and read-receipt
 * events from the event bus, plus edit, revoke and delete callbacks from the message center, patch
 * the cache or force a reload. Reloads post a list-updated event, and in-place message changes
 * post a message-edited event.
 */
package com.im.chat.topbarpin;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.imMsgCenter.MsgCenter;
import com.im.chat.message.imMsgCenter.MsgManager;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.message.pinMsg.PinMsgManager;
import com.im.chat.message.pinMsg.PinMsgUtils;
import com.im.chat.message.pinMsg.blacklist.PinBlackListUtil;
import com.im.chat.message.pinMsg.blacklist.PinBlackManager;
import com.im.chat.message.pinMsg.pinlist.PinListItem;
import com.im.chat.topbarpin.ui.TopBarPinItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 顶部栏置顶消息管理类
 * 提供获取置顶信息的接口
 * 该类统一管理各个聊天对话框的置顶消息数据（PinListItem）
 * 统一查询、统一缓存
 */
public class TopBarPinManager {
    /**
     * The limit passed to fetchPinnedMessages, so a loaded dialog caches at most this many items.
     */
    public static final int maxListSize = 5;

    /**
     * 会话置顶列表更新事件的topic前缀
     */
    public static final String LIST_UPDATED_PREFIX = "DIALOG_TOPBAR_PIN_LIST_UPDATED_";
    /**
     * Used with the user and dialog id as an event's target, and with a timestamp as its topic.
     */
    public static final String MSG_EDITED_PREFIX = "DIALOG_TOPBAR_PIN_MSG_EDITED_";
    /**
     * Pool sizes for these two tags are set in the constructor: 2 threads for cache-miss loads and
     * 1 for revokes and forced reloads.
     */
    public static final String TOPBAR_POOL_TAG = "TOPBAR_PIN_THREADPOOL_TAG";
    public static final String REVOKED_POOL_TAG = "PIN_REVOKED_THREADPOOL_TAG";

    /**
     * Filled only by getInstance, which creates each user's instance once.
     */
    private static final ConcurrentHashMap<Long, TopBarPinManager> instances = new ConcurrentHashMap<>();

    private final long userId;
    // 各个dialogId的置顶消息列表[msgServerId, item]
    private final ConcurrentHashMap<String, LinkedHashMap<Long, PinListItem>> pinsByDialog;
    // 被撤回的msg缓存
    private final ConcurrentHashMap<String, List<Long>> revokedMsgIds;
    // 被删除的msg uuid缓存
    private final ConcurrentHashMap<String, List<String>> deletedMsgUuids;


    /**
     * 置顶消息加载回调
     */
    public interface PinListCallback {
        /**
         * This can run on a background thread; when the cache is hit, getPins calls it on the
         * caller's thread.
         */
        void onPinsLoaded(String dialogId, List<PinListItem> list);
        /**
         * The reason is "invalid params" for bad input, and the dialog id when loading fails.
         */
        void onLoadFailed(String reason);
    }

    /**
     * Also subscribes to events, so creating two instances for one user would register the
     * listeners twice.
     */
    private TopBarPinManager(long userId) {
        this.userId = userId;
        this.pinsByDialog = new ConcurrentHashMap<>();
        this.revokedMsgIds = new ConcurrentHashMap<>();
        this.deletedMsgUuids = new ConcurrentHashMap<>();
        TaskRunner.setPoolSize(TOPBAR_POOL_TAG, 2);
        TaskRunner.setPoolSize(REVOKED_POOL_TAG, 1);
        registerListeners();
    }

    /**
     * Returns null for a non-positive user id. The second check runs under the class lock so that
     * only one instance is ever constructed for a user.
     */
    public static TopBarPinManager getInstance(long userId) {
        if (userId <= 0) return null;
        if (!instances.containsKey(userId)) {
            synchronized (TopBarPinManager.class) {
                if (!instances.containsKey(userId)) {
                    instances.put(userId, new TopBarPinManager(userId));
                }
            }
        }
        return instances.get(userId);
    }

    /**
     * 将已缓存的置顶消息标记为已读回执，并发送消息编辑事件
     */
    private void markSentReceipts(List<Pair<String, Long>> dialogMsgPairs) {
        if (dialogMsgPairs == null) {
            return;
        }
        for (Pair<String, Long> pair : dialogMsgPairs) {
            String dialogId = pair.first;
            long msgId = (Long) pair.second;

            LinkedHashMap<Long, PinListItem> pins = pinsByDialog.get(dialogId);
            // Only pins already in the cache are affected; the cached message is flagged in place
            // before the edit event is posted.
            if (pins != null && pins.containsKey(msgId)) {
                PinListItem pinListItem = pins.get(msgId);
                pinListItem.getMessage().setSentReceipt(true);
                postMsgEditedEvent(dialogId, TopBarPinHelper.toUiModel(pinListItem));
            }
        }
    }

    /**
     * True if any given id is a cached pin of the dialog; an empty dialog id, an empty id list or
     * an uncached dialog gives false.
     */
    private boolean containsPinnedMsg(String dialogId, List<Long> msgIds) {
        if (pinsByDialog != null && !TextUtils.isEmpty(dialogId)
                && msgIds != null && msgIds.size() > 0 && pinsByDialog.containsKey(dialogId))
            for (Long id : msgIds)
                if (pinsByDialog.get(dialogId).containsKey(id))
                    return true;
        return false;
    }

    private void fetchPinnedMessages(final String dialogId, final List<Long> messageIds, final int limit, final PinListCallback callback) {
        // An empty id list counts as "no pins": the caller gets an empty list and the dialog is
        // cached as empty. A null list or an empty dialog id counts as a failure, and nothing
        // happens at all when callback is null.
        if (TextUtils.isEmpty(dialogId) || messageIds == null || messageIds.size() <= 0) {
            if (callback != null) {
                if (messageIds != null && messageIds.size() == 0) {
                    callback.onPinsLoaded(dialogId, new ArrayList<>());
                    replacePins(dialogId, new ArrayList<>());
                } else callback.onLoadFailed("invalid params");
            }
            return;
        }

        // The result comes through onFailure, which gets the loaded messages, a throwable and a
        // long that is passed on to buildPinItems.
        MsgManager.getInstance(userId).loadMultiMsgs(dialogId, messageIds, new MsgCenter.ScheduleFailCallback() {
            @Override
            public void onFailure(List<DefaultImplMessage> list, Throwable throwable, long l) {

                List<PinListItem> items = new ArrayList<>();

                List<String> deletedUuids = deletedMsgUuids.get(dialogId);
                // Loaded messages whose uuid was recorded by deleteMsgSucc are removed before the
                // items are built.
                if (messageIds != null && deletedUuids != null && deletedUuids.size() > 0)
                    for (Iterator<DefaultImplMessage> iterator = list.iterator(); iterator.hasNext(); )
                        if (deletedUuids.contains(iterator.next().getUuid())) iterator.remove();

                List<PinListItem> pinListItems = PinMsgUtils.buildPinItems(dialogId, messageIds, list, l);
                if (pinListItems != null && pinListItems.size() > 0) {
                    for (PinListItem item : pinListItems) {
                        //过滤特殊消息类型
                        int viewType = item.viewType;
                        // Items with viewType -1, 101 or 102, or with no message, are skipped.
                        // Collection stops at limit, so with limit 5 and 8 usable items only the
                        // first 5 are kept.
                        if (viewType != -1 && viewType != 102 && viewType != 101 && item.getMessage() != null) {
                            items.add(item);
                            if (items.size() >= limit)
                                break;
                        }
                    }
                } else if (throwable != null) {
                    callback.onLoadFailed(dialogId);
                    return;
                }

                // The dialog's entry is removed before the callback runs and rebuilt afterwards by
                // replacePins, so a getPins call in between finds no cache and loads again.
                pinsByDialog.remove(dialogId);
                callback.onPinsLoaded(dialogId, items);
                replacePins(dialogId, items);   //更新置顶信息map
            }
        });
    }

    private void postMsgEditedEvent(String dialogId, TopBarPinItem item) {
        EventBus.Event evt = new EventBus.Event(userId);
        // The target holds the user and dialog id, so only that dialog's subscribers receive it;
        // the timestamped topic differs on each post.
        evt.target = MSG_EDITED_PREFIX + userId + "_" + dialogId;
        evt.payload = item;
        evt.meta = dialogId;
        evt.topic = MSG_EDITED_PREFIX + System.currentTimeMillis();
        EventBus.getInstance().post(evt);
    }

    private void postListUpdatedEvent(String dialogId, List<TopBarPinItem> items) {
        String topic = LIST_UPDATED_PREFIX + userId + "_" + dialogId;
        // The check uses the per-dialog target string, so an update is dropped when no one
        // subscribes to that dialog.
        if (EventBus.getInstance().hasSubscribers(topic)) {
            EventBus.Event evt = new EventBus.Event(userId);
            evt.target = topic;
            evt.payload = items;
            evt.meta = dialogId;
            evt.topic = LIST_UPDATED_PREFIX + System.currentTimeMillis();
            EventBus.getInstance().post(evt);
        }
    }

    /**
     * 订阅置顶、黑名单、已读回执事件以及消息中心的消息变化
     */
    private void registerListeners() {
        String tag = getClass().getSimpleName() + userId;
        EventBus.EventCallback eventCallback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event evt) throws InterruptedException {

                // Events whose delay field differs from this instance's user id are ignored. The
                // blacklist topic also carries the user id, and the other two topics are shared by
                // all instances.
                if (evt == null || evt.delay != userId) return;
                final String target = (String) evt.target;
                if ("PIN_INFO_UPDATE_EVENT".equalsIgnoreCase(target) && evt.delay == userId) {
                    // 重新获取置顶消息和黑名单，合并过滤之后更新全部置顶
                    forceReloadFromDb2((String) evt.payload);

                } else if (("DIALOG_PIN_BLACK_DATA_UPDATED_EVENT_" + userId).equalsIgnoreCase(target)) {
                    forceReloadFromDb2((String) evt.meta);

                } else if ("event.receipt_read".equalsIgnoreCase(target)) {
                    // The payload is expected to be a list of (dialog id, server message id)
                    // pairs.
                    markSentReceipts((List<Pair<String, Long>>) evt.payload);
                }
            }

            @Override
            public void onObserverException(String s) {

            }
        };
        EventBus.getInstance().subscribe("PIN_INFO_UPDATE_EVENT", tag, false, eventCallback);
        EventBus.getInstance().subscribe("DIALOG_PIN_BLACK_DATA_UPDATED_EVENT_" + userId, tag, false, eventCallback);
        EventBus.getInstance().subscribe("event.receipt_read", tag, true, eventCallback);

        MsgCenter.getInstance(userId, false).addOnMsgCenterListener(new MsgCenter.MsgCenterListener(null) {

            @Override
            public void editMsgSuccess(DefaultImplMessage defaultImplMessage) {
                updateEditedMsg(defaultImplMessage);
            }

            @Override
            public void onMsgEdited(DefaultImplMessage defaultImplMessage) {
                updateEditedMsg(defaultImplMessage);
            }

            @Override
            public void onMsgRevoked(String dialogId, List<Long> msgIds) {
                // Runs on the single-thread revoke pool. The ids are recorded first so the reload
                // filters them out, and a reload happens only when a revoked id is currently
                // pinned in the cache.
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        List<Long> revokedList = new ArrayList<>();
                        revokedList.addAll(msgIds);
                        addRevokedIds(dialogId, revokedList);
                        if (containsPinnedMsg(dialogId, msgIds))
                            forceReloadFromDb2(dialogId);
                    }
                }.setTag(REVOKED_POOL_TAG).start();
            }

            @Override
            public void needDeleteMsgBySender(long userId) {
                // The parameter shadows the field and is the sender's id.
                reloadDialogsFromUser(userId);
            }

            @Override
            public void deleteMsgSucc(String dialogId, List<String> msgUuids, boolean isGroup) {
                // Recorded before the reload so fetchPinnedMessages drops these messages.
                addDeletedUuids(dialogId, msgUuids);
                forceReloadFromDb2(dialogId);
            }
        });
    }

    /**
     * Empty input is ignored. Ids go into a CopyOnWriteArrayList for the dialog, duplicates are
     * skipped, and nothing in this class removes them.
     */
    private void addRevokedIds(String dialogId, List<Long> msgIds) {
        if (!TextUtils.isEmpty(dialogId) && msgIds != null && msgIds.size() > 0) {
            if (!revokedMsgIds.containsKey(dialogId)) {
                revokedMsgIds.put(dialogId, new CopyOnWriteArrayList<>());
            }

            List<Long> revokedList = revokedMsgIds.get(dialogId);
            for (Long id : msgIds) {
                long msgId = id;
                if (!revokedList.contains(msgId))
                    revokedList.add(msgId);
            }
        }
    }

    /**
     * Same as addRevokedIds but with a plain ArrayList, skipping duplicate uuids.
     */
    private void addDeletedUuids(String dialogId, List<String> uuids) {
        if (!TextUtils.isEmpty(dialogId) && uuids != null && uuids.size() > 0) {
            if (!deletedMsgUuids.containsKey(dialogId)) {
                deletedMsgUuids.put(dialogId, new ArrayList<>());
            }

            List<String> list = deletedMsgUuids.get(dialogId);
            for (String id : uuids) {
                if (!list.contains(id)) list.add(id);
            }
        }
    }

    /**
     * A null or empty list caches an empty map, which getPins treats as loaded with no pins rather
     * than not yet loaded. A repeated id keeps its first position but holds the later item.
     */
    private void replacePins(String dialogId, List<PinListItem> items) {
        LinkedHashMap<Long, PinListItem> pinListMap = new LinkedHashMap<>();
        if (items != null && items.size() > 0) {
            for (PinListItem item : items) {
                pinListMap.put(item.getMsgServerId(), item);
            }
        }
        pinsByDialog.remove(dialogId);
        pinsByDialog.put(dialogId, pinListMap);
    }

    /**
     * 重新加载会话的置顶信息，并通知置顶列表更新
     */
    private void forceReloadFromDb2(String dialogId) {
        // Empty dialog ids are ignored.
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        PinBlackListUtil.log("forceReloadFromDb(): reload datas from db for dialog:" + dialogId);

        // Always reloads through loadPinsAsync, whether or not the dialog is cached; a successful
        // reload posts the list-updated event, and failures are dropped.
        loadPinsAsync(dialogId, new PinListCallback() {
            @Override
            public void onPinsLoaded(String dialogId, List<PinListItem> list) {
                postListUpdatedEvent(dialogId, TopBarPinHelper.toUiModels(list));
            }

            @Override
            public void onLoadFailed(String reason) {

            }
        });
    }

    /**
     * Removes blacklisted and then revoked ids through the iterator of the list getPinnedIds
     * returned. For example, pins [1, 2, 3], blacklist [2] and revoked [3] give [1]. A null list
     * is returned as null, which later leads to "invalid params".
     */
    private List<Long> loadFilteredPinIds(String dialogId) {
        List<Long> list = PinMsgManager.getInstance(userId).getPinnedIds(dialogId);
        List<Long> pinBlackList = PinBlackManager.getInstance(userId).getDialogBlackPinListSync(dialogId);
        List<Long> revokedList = revokedMsgIds.get(dialogId);
        if (list != null) {
            for (Iterator<Long> itr = list.iterator(); itr.hasNext(); ) {
                long msgId = itr.next();
                if (pinBlackList != null && pinBlackList.contains(msgId)) {
                    itr.remove();
                }
            }
            for (Iterator<Long> itr = list.iterator(); itr.hasNext(); ) {
                long msgId = itr.next();
                if (revokedList != null && revokedList.contains(msgId))
                    itr.remove();
            }
        }
        return list;
    }

    private void reloadDialogsFromUser(long userId) {
        if (pinsByDialog == null) return;

        // Only cached dialogs are checked, and one matching message is enough to reload a dialog.
        for (Map.Entry<String, LinkedHashMap<Long, PinListItem>> entry : pinsByDialog.entrySet()) {
            LinkedHashMap<Long, PinListItem> map = entry.getValue();
            if (map != null && map.size() > 0) {
                for (Map.Entry<Long, PinListItem> item : map.entrySet()) {
                    // Long.valueOf is unboxed against the long parameter, so values are compared,
                    // not references.
                    if (Long.valueOf(item.getValue().getMessage().getFromUserId()) == userId) {
                        forceReloadFromDb2(entry.getKey());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only a message that is already a cached pin is replaced in its item, and only then is the
     * edited event posted.
     */
    private void updateEditedMsg(DefaultImplMessage defaultImplMessage) {
        if (defaultImplMessage != null) {
            String dialogId = defaultImplMessage.getDialogId();
            LinkedHashMap<Long, PinListItem> pins = pinsByDialog.get(dialogId);
            if (pins != null && pins.containsKey(defaultImplMessage.getMsgServerId())) {
                pins.get(defaultImplMessage.getMsgServerId()).setMessage(defaultImplMessage);
                postMsgEditedEvent(dialogId, TopBarPinHelper.toUiModel(pins.get(defaultImplMessage.getMsgServerId())));
            }
        }
    }

    /**
     * After this, each getPins call loads its dialog again on the worker pool.
     */
    public void clearPins() {
        pinsByDialog.clear();
    }

    /**
     * 获取会话的置顶消息
     *
     * @param dialogId 会话Id
     * @param callback 回调
     */
    public void getPins(final String dialogId, PinListCallback callback) {
        // 已有缓存则直接取
        if (pinsByDialog.containsKey(dialogId)) {
            // A cache hit with a null callback does nothing. Callers get a copy of the values in
            // insertion order, so changing the list does not change the cache.
            if (callback != null) {
                LinkedHashMap<Long, PinListItem> map = pinsByDialog.get(dialogId);
                if (map != null) {
                    if (map.size() > 0) {
                        callback.onPinsLoaded(dialogId, new ArrayList<>(map.values()));
                    } else {
                        callback.onPinsLoaded(dialogId, new ArrayList<>());
                    }
                    return;
                }
            }
        } else {
            // On a cache miss the load runs on the 2-thread pool and answers through callback,
            // whose null check happens only inside fetchPinnedMessages. The task's own result is
            // unused.
            TaskRunner.execute(TOPBAR_POOL_TAG, new TaskRunner.TaskCallback(null) {
                @Override
                public Object run(Object o) throws InterruptedException {
                    List<Long> list = loadFilteredPinIds(dialogId);
                    // An empty filtered list answers at once and caches "no pins"; a null or
                    // non-empty list goes to fetchPinnedMessages.
                    if (list != null && list.size() == 0) {
                        callback.onPinsLoaded(dialogId, new ArrayList<>());
                        replacePins(dialogId, null);
                    } else fetchPinnedMessages(dialogId, list, maxListSize, callback);
                    return null;
                }

                @Override
                public void onResult(Object o) {

                }

                @Override
                public void onInterrupted(Object o) {

                }
            });
        }
    }

    /**
     * Same loading steps as getPins' cache miss, but the cache is skipped and the load runs on the
     * single-thread revoke pool.
     */
    public void loadPinsAsync(final String dialogId, PinListCallback callback) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                List<Long> list = loadFilteredPinIds(dialogId);
                if (list != null && list.size() == 0) {
                    callback.onPinsLoaded(dialogId, new ArrayList<>());
                    replacePins(dialogId, null);
                } else fetchPinnedMessages(dialogId, list, maxListSize, callback);
            }
        }.setTag(REVOKED_POOL_TAG).start();
    }

    //黑名单相关操作=======================================================================

    /**
     * 把会话消息加入黑名单
     */
    public void addToBlackList(String dialogId, TopBarPinItem item) {
        if (TextUtils.isEmpty(dialogId) || item == null) {
            return;
        }

        // The id comes from the item's message rather than from the item itself.
        long msgId = item.getMessage().getMsgServerId();
        PinBlackManager.getInstance(userId).addMsgToPinBlack(dialogId, msgId);
        forceReloadFromDb2(dialogId);
    }

    public void blackListAllPins(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) return;

        // All pinned ids are blacklisted without filtering, and the reload then yields an empty
        // list for the dialog.
        List<Long> allPinIds = PinMsgManager.getInstance(userId).getPinnedIds(dialogId);
        PinBlackManager.getInstance(userId).addMsgToPinBlack(dialogId, allPinIds);
        forceReloadFromDb2(dialogId);
    }
}
