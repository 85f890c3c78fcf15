/*
 * Keeps each user's pinned message ids per dialog, stored as one database row per dialog and
 * mirrored in pinnedListCache. In a row's id string every id is prefixed with '@', so ids 5 and 3
 * become "@5@3". getInstance makes one manager per positive user id and subscribes it to filter
 * events that clear pins for listed dialogs. addPin, removePin and replacePinnedList lock the
 * manager, write through saveRecord, which updates the cache before the row, and post a per-dialog
 * update event. syncPinnedLists does the same for many dialogs in one transaction. Reads try the
 * cache first and fall back to the database.
 */
package com.im.chat.message.pinMsg;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowDialogPinMsg;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowDialogPinMsgDao;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.chat.message.imMsgCenter.EventManage.MessageEventData;
import com.im.chat.message.pinMsg.blacklist.PinBlackManager;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PinMsgManager {
    public static final String EVENT_PIN_INFO_UPDATE = "PIN_INFO_UPDATE_EVENT";
    public static final String TAG_FETCH_PINED_LIST = "TAG_FETCH_PINED_LIST_PT";
    private static final int ONE_THREAD = 1;

    private static final ConcurrentHashMap<Long, PinMsgManager> INSTANCES = new ConcurrentHashMap<>();

    static {
        TaskRunner.setPoolSize(TAG_FETCH_PINED_LIST, ONE_THREAD);
    }

    /**
     * Maps a dialog id to its parsed pin ids. A present key with an empty list means no pins,
     * while a missing key means not loaded yet. The map is package-visible so FetchPinListThread
     * can refill it; syncPinnedLists stores the caller's own lists here.
     */
    final ConcurrentHashMap<String, List<Long>> pinnedListCache = new ConcurrentHashMap<>();
    private final long userId;

    private PinMsgManager(long userId) {
        this.userId = userId;
    }

    /**
     * Returns the current ids, from the cache or the database, that are absent from newList; a
     * null newList counts every current id as removed. Old [1, 2, 3] and new [3, 4] give [1, 2].
     * This must run before the cache takes the new list.
     */
    private List<Long> findRemovedPins(String dialogId, List<Long> newList) {
        List<Long> removed = new ArrayList<>();
        List<Long> oldList = getPinnedIds(dialogId);
        if (oldList != null) {
            for (Long id : oldList) {
                if (newList == null || !newList.contains(id)) {
                    removed.add(id);
                }
            }
        }
        return removed;
    }

    /**
     * Refreshes the cache from the record's id string before writing, so the cache already holds
     * the new list even if the write throws. Returns the row id from insertOrReplace, and callers
     * count a value above 0 as saved.
     */
    private long saveRecord(RowDialogPinMsg dialogPinMsgs) {
        DaoSession daoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.conversation.name());

        String dialogId = dialogPinMsgs.getDialogId();
        if (pinnedListCache.containsKey(dialogId)) {
            pinnedListCache.remove(dialogId);
            pinnedListCache.put(dialogId, parsePinIds(dialogPinMsgs.getMessageId()));
        } else {
            pinnedListCache.put(dialogId, parsePinIds(dialogPinMsgs.getMessageId()));
        }
        return daoSession.getRowDialogPinMsgDao().insertOrReplace(dialogPinMsgs);
    }

    private RowDialogPinMsg encodeRecord(String dialogId, List<Long> pinList) {
        StringBuffer sb = new StringBuffer();
        for (Long pinId : pinList) {
            sb.append("@" + pinId);
        }
        return new RowDialogPinMsg(dialogId, sb.toString());
    }

    private List<Long> getCachedPins(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return null;
        }
        List<Long> cached = pinnedListCache.get(dialogId);
        if (cached == null) {
            return null;
        }
        ArrayList copy = new ArrayList();
        copy.addAll(cached);
        return copy;
    }

    /**
     * Returns the single row for the dialog, or null for an empty id, for no row, or for any
     * exception, which is logged.
     */
    final RowDialogPinMsg queryRecord(String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return null;
        }

        try {
            DaoSession daoSession = DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.conversation.name());
            return daoSession.getRowDialogPinMsgDao().queryBuilder()
                    .where(RowDialogPinMsgDao.Properties.DialogId.eq(dialogId)).unique();
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Returns null for user ids of 0 or less. The second containsKey check inside the class lock
     * stops two racing callers from both subscribing and creating a manager; the subscription is
     * made before the manager is stored.
     */
    public static PinMsgManager getInstance(long userId) {
        if (userId <= 0) {
            LogUtils.error("pinmsg", "UserId is" + userId);
            return null;
        }
        if (!INSTANCES.containsKey(Long.valueOf(userId))) {
            synchronized (PinMsgManager.class) {
                if (!INSTANCES.containsKey(Long.valueOf(userId))) {
                    EventBus.getInstance().subscribe(MessageEventData.FilterSpec.class.getName(), EventBus.makeKey(PinMsgManager.class, "PinMsgManager") + userId, true, new EventBus.EventCallback() {
                        @Override
                        public void onObserverException(String message) {

                        }

                        @Override
                        public void onEvent(EventBus.Event event) throws InterruptedException {
                            // Only events whose delay field equals this user id are handled. For a
                            // negated filter with items, each listed dialog's pins are replaced
                            // with an empty list, which posts unpin changes for all of them.
                            if ((event != null) && event.delay == userId) {
                                MessageEventData.FilterSpec payload = (MessageEventData.FilterSpec) event.payload;
                                if (event.target.equals(MessageEventData.FilterSpec.class.getName()) && payload.items != null && payload.items.size() > 0) {
                                    if (payload.negated) {
                                        for (String dialogId : payload.items) {
                                            if (PinMsgManager.getInstance(event.delay) != null) {
                                                PinMsgManager.getInstance(event.delay).replacePinnedList(dialogId, new ArrayList<>());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                    INSTANCES.put(Long.valueOf(userId), new PinMsgManager(userId));
                }
            }
        }
        return INSTANCES.get(Long.valueOf(userId));
    }

    final List<Long> parsePinIds(String encodedIds) {
        ArrayList pinIds = new ArrayList();
        if (!TextUtils.isEmpty(encodedIds)) {
            try {
                String[] split = encodedIds.split("@");
                if (split != null && split.length > 0) {
                    for (int i = 1; i < split.length; i++) {
                        pinIds.add(Long.valueOf(split[i]));
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return pinIds;
    }

    /**
     * Posts a pinned=true change for every id in pinnedIds, which is the whole new list rather
     * than only the additions, then a pinned=false change for each removed id.
     */
    private void notifyPinChanges(String dialogId, List<Long> pinnedIds, List<Long> unpinnedIds) {
        if (TextUtils.isEmpty(dialogId)) {
            return;
        }
        if (pinnedIds != null) {
            for (Long pinId : pinnedIds) {
                postPinChange(dialogId, new Pair(Long.valueOf(pinId), true));
            }
        }
        if (unpinnedIds != null) {
            Iterator<Long> it = unpinnedIds.iterator();
            while (it.hasNext()) {
                postPinChange(dialogId, new Pair(Long.valueOf(it.next().longValue()), false));
            }
        }
    }

    private void postUpdateEvent(String dialogId) {
        if (!TextUtils.isEmpty(dialogId)) {
            EventBus.Event event = new EventBus.Event(userId);
            event.target = EVENT_PIN_INFO_UPDATE;
            event.payload = dialogId;
            event.topic = EventBus.makeKey(PinMsgManager.class, dialogId);
            EventBus.getInstance().post(event);
        }
    }

    private void postUpdateEvents(Map<String, List<Long>> pinnedLists) {
        for (String dialogId : pinnedLists.keySet()) {
            postUpdateEvent(dialogId);
        }
    }

    /**
     * Returns false when there is no row or its id string is empty, and posts no per-message
     * change. The id is not looked up first, so an unpinned id still rewrites the row and returns
     * true if the save succeeds.
     */
    public synchronized boolean removePin(String dialogId, long msgId) {
        boolean saved = false;
        try {
            RowDialogPinMsg dialogPinMsgs = queryRecord(dialogId);
            if (dialogPinMsgs != null && !TextUtils.isEmpty(dialogPinMsgs.getMessageId())) {
                // match whole ids only, so that removing 12 leaves 123 intact
                String ids = (dialogPinMsgs.getMessageId() + "@").replace("@" + msgId + "@", "@");
                // The appended '@' puts a delimiter after the last id too: removing 4 from "@4@9"
                // gives "@4@9@", then "@9@", and dropping the last character leaves "@9". Removing
                // the only id turns "@5" into "@" and then an empty string.
                dialogPinMsgs.setMessageId(ids.substring(0, ids.length() - 1));
                if (saveRecord(dialogPinMsgs) > 0) {
                    saved = true;
                }
                if (saved) {
                    postUpdateEvent(dialogId);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return saved;
    }

    public synchronized boolean addPin(String dialogId, long msgId) {
        boolean saved = false;
        try {
            if (!TextUtils.isEmpty(dialogId) && msgId > 0) {
                String msgIds = null;
                List<Long> pinIds = null;
                RowDialogPinMsg dialogPinMsgs = queryRecord(dialogId);
                if (dialogPinMsgs != null) {
                    msgIds = dialogPinMsgs.getMessageId();
                    if (!TextUtils.isEmpty(msgIds)) {
                        String[] split = msgIds.split("@");
                        if (split != null && split.length > 0) {
                            for (int i = 1; i < split.length; i++) {
                                if (Long.valueOf(split[i]).longValue() == msgId) {
                                    return true;
                                }
                            }
                        }
                    }
                    if (msgIds == null) {
                        msgIds = "";
                    }
                    dialogPinMsgs.setMessageId("@" + msgId + msgIds);
                    pinIds = parsePinIds(dialogPinMsgs.getMessageId());
                } else {
                    dialogPinMsgs = new RowDialogPinMsg(dialogId, "@" + msgId);
                    pinIds = null;
                }
                // With more than 100 ids, every id from index 100 on, the oldest pins, is dropped
                // from the end with a pinned=false change each. The string is then rebuilt from
                // the remaining 100. A new row holds one id, so it never reaches this step.
                if (pinIds != null && pinIds.size() > 100) {
                    for (int i = pinIds.size() - 1; i >= 100; i--) {
                        long droppedId = pinIds.remove(i).longValue();
                        postPinChange(dialogId, new Pair(Long.valueOf(droppedId), false));
                    }
                    StringBuffer sb = new StringBuffer();
                    for (Long pinId : pinIds) {
                        sb.append("@" + pinId.longValue());
                    }
                    dialogPinMsgs.setMessageId(sb.toString());
                }
                if (saveRecord(dialogPinMsgs) > 0) {
                    saved = true;
                }
                if (saved) {
                    postUpdateEvent(dialogId);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return saved;
    }

    /**
     * Overwrites the dialog's pins with pinList, and an empty list clears them. It does nothing
     * and returns false for an empty dialog id or a null list. Events are posted even when the row
     * id is not above 0, but only a row id above 0 returns true.
     */
    public synchronized boolean replacePinnedList(String dialogId, List<Long> pinList) {
        long rowId;
        boolean saved = false;
        try {
            if (!TextUtils.isEmpty(dialogId) && pinList != null) {
                // Taken before saveRecord replaces the cache, so the diff is against the old list.
                List<Long> removedPins = findRemovedPins(dialogId, pinList);
                rowId = saveRecord(encodeRecord(dialogId, pinList));
                PinBlackManager.getInstance(userId).removeMsgFromPinBlack(dialogId, removedPins);
                notifyPinChanges(dialogId, pinList, removedPins);
                postUpdateEvent(dialogId);
                if (rowId > 0) {
                    saved = true;
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return saved;
    }

    /**
     * Returns at once, and the work runs on a task tagged TAG_FETCH_PINED_LIST while holding this
     * manager's lock, so it does not interleave with the synchronized writers. For each dialog it
     * diffs, posts changes and caches the caller's list. It then writes all rows in one
     * transaction and posts an update event per dialog. A null or empty map does nothing.
     */
    public void syncPinnedLists(Map<String, List<Long>> pinnedLists) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                synchronized (PinMsgManager.this) {
                try {
                    if (pinnedLists != null && pinnedLists.size() > 0) {
                        List<RowDialogPinMsg> records = new ArrayList<>();
                        for (Map.Entry<String, List<Long>> entry : pinnedLists.entrySet()) {
                            String dialogId = entry.getKey();
                            List<Long> pinList = entry.getValue();
                            List<Long> removedPins = PinMsgManager.this.findRemovedPins(dialogId, pinList);
                            PinMsgManager.this.notifyPinChanges(dialogId, pinList, removedPins);
                            // A null list for any dialog throws in encodeRecord and ends the
                            // batch. Earlier dialogs are already cached and notified, but no row
                            // is written.
                            records.add(PinMsgManager.this.encodeRecord(dialogId, pinList));
                            if (PinMsgManager.this.pinnedListCache.containsKey(entry.getKey())) {
                                PinMsgManager.this.pinnedListCache.remove(entry.getKey());
                                PinMsgManager.this.pinnedListCache.put(entry.getKey(), entry.getValue());
                            } else {
                                PinMsgManager.this.pinnedListCache.put(entry.getKey(), entry.getValue());
                            }
                        }
                        // The cache is already updated, so if this transaction throws the cache
                        // keeps the new lists and no update events are posted.
                        DatabaseHelper.getUserSession(userId, DatabaseHelper.DBCategory.conversation.name())
                                .getRowDialogPinMsgDao().insertOrReplaceInTx(records);
                        PinMsgManager.this.postUpdateEvents(pinnedLists);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                }
            }
        }.setTag(TAG_FETCH_PINED_LIST).start();
    }

    public void clearCache() {
        pinnedListCache.clear();
    }

    /**
     * Returns a copy of the dialog's ids, filling the cache from the database on a miss. Returns
     * null for an empty id, no row, or an exception. A dialog with no row is not cached, so each
     * call queries again.
     */
    public List<Long> getPinnedIds(String dialogId) {
        List<Long> pinIds;
        if (!TextUtils.isEmpty(dialogId)) {
            try {
                if (pinnedListCache.containsKey(dialogId)) {
                    return getCachedPins(dialogId);
                } else {
                    RowDialogPinMsg record = queryRecord(dialogId);
                    if (record != null) {
                        pinIds = parsePinIds(record.getMessageId());
                        pinnedListCache.remove(dialogId);
                        pinnedListCache.put(dialogId, pinIds);
                        return getCachedPins(dialogId);
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return null;
    }

    /**
     * A cached dialog's count is posted to the UI thread at once, 0 if the cached value is null;
     * otherwise a new FetchPinListThread loads it. An empty dialog id calls onError directly on
     * the calling thread. If an exception occurs it is only logged, and the listener hears
     * nothing.
     */
    public void fetchPinCount(final String dialogId, final PinCountListener pinCountListener) {
        if (!TextUtils.isEmpty(dialogId)) {
            try {
                if (pinnedListCache.containsKey(dialogId)) {
                    final List cachedPins = pinnedListCache.get(dialogId);
                    if (pinCountListener != null) {
                        BaseAndroidUtilities.runOnUiThread(new Runnable() {
                            public void run() {
                                pinCountListener.onCount(dialogId, cachedPins == null ? 0 : cachedPins.size());
                            }
                        });
                        return;
                    }
                    return;
                }
                new FetchPinListThread(this, dialogId, pinCountListener).start();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else if (pinCountListener != null) {
            pinCountListener.onError();
        }
    }

    public boolean isPinned(String dialogId, long msgId) {
        boolean pinned = false;
        try {
            if (!TextUtils.isEmpty(dialogId) && msgId > 0) {
                List<Long> ids = getPinnedIds(dialogId);
                if (ids != null) {
                    Iterator<Long> it = ids.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (it.next().longValue() == msgId) {
                            pinned = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return pinned;
    }

    /**
     * Posts one message-level change whose payload pairs the message id with true for pinned or
     * false for unpinned. Its target is dialogId + "-UI-MSG-PIN" and its topic is the one
     * postUpdateEvent uses for that dialog. The dialog id is not checked here.
     */
    public void postPinChange(final String dialogId, Pair<Long, Boolean> pinChange) {
        EventBus.Event event = new EventBus.Event(this.userId);
        event.payload = pinChange;
        event.target = dialogId + "-UI-MSG-PIN";
        event.topic = EventBus.makeKey(PinMsgManager.class, dialogId);
        EventBus.getInstance().post(event);
    }

    public interface PinCountListener {
        void onCount(String dialogId, int count);

        void onError();
    }

    public interface PinListListener {
        void onError();

        void onLoaded(List<RowDialogPinMsg> records);
    }
}
