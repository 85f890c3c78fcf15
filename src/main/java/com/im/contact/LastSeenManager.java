/*
 * Keeps an in-memory, per-account cache of users' last-seen status, fed from a local table, from
 * server list requests and from activity seen in open conversations. Ids to fetch collect in
 * pendingFetchIds and are sent by pollServer or directly by enqueueFetch. Responses are applied on
 * one handler thread by applyUpdates, which skips users marked active locally within the last 30
 * s. A 6 s tick flushes changed friend entries to the database and calls refreshAll every 11
 * ticks. TCP UI state events downgrade entries while disconnected and trigger a sync on reconnect;
 * activate and deactivate follow whether the account is the current user.
 */
package com.im.contact;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.database.Conversation;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.LastSeen;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowLastSeenDao;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.ExecutorsManager;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.R;
import com.im.chat.group.util.GroupMemberUtils;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.BaseUI;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.model.ContactBean;
import com.im.contact.model.ContactTag;
import com.im.contact.model.UserTypeInfo;
import com.im.contact.utils.ContactEventSender;
import com.im.contact.utils.ContactUtils;
import com.im.contact.utils.LastSeenTimeUtils;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.user.uinfo.UserAccountManager2;

import im.UserLastSeen;
import im.user.ListLastSeenResp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 管理联系人最新在线状态(单个联系人判断类型：在线用户、官方账号、机器人、普通用户)。
 * 我们在对方在线状态，结合部分行为判断对方真实状态，以及对方上次在线状态状态。
 */

public class LastSeenManager {

    /**
     * Queue name for database writes: the constructor sets its pool size to 1 and clearAll clears
     * its queued work.
     */
    private static final String DB_ACTION_TAG = "LastSeen-DbAction";

    /**
     * One looper thread shared by every instance and started by the first constructor call, so
     * handler work for all accounts, including applyUpdates and the tick, runs one item at a time.
     */
    private static HandlerThread handlerThread;

    /**
     * Runnable that carries two arguments into handle; used to post a response's entries and its
     * apply flag to the handler thread.
     */
    protected abstract static class ArgTask<A, B> implements Runnable {
        private final A a;
        private final B b;

        public ArgTask(A a, B b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void run() {
            handle(a, b);
        }

        protected abstract void handle(A a, B b);
    }

    /**
     * Receives query results. onContactsReady gets bots and certified or typed accounts as
     * ContactTag items whose tagType holds the user id and tagName the describeAccountType label.
     * onLastSeenReady gets server or cached entries, and onError4 and onMessage report failures.
     */
    public interface LastSeenCallback {
        void onError4(int i, String str, Object obj);

        void onMessage(String message, Object extraData);

        void onContactsReady(List<ContactTag> Contacts, Object extraData);

        void onLastSeenReady(List<UserLastSeen> entriesList, Object extraData);
    }

    /**
     * Notified by refreshAll: onConnectionChanged(false) on each periodic check,
     * onConnectionChanged(true) on an event-driven refresh while disconnected, and onRefresh
     * otherwise.
     */
    public interface RefreshListener {
        void onRefresh();

        void onConnectionChanged(boolean z);
    }

    /**
     * Tick period of 6000 ms for tickRunnable.
     */
    private static final int TICK_MILLIS = 2 * 3 * 1000;
    /**
     * 60000 ms. Once tickCount * TICK_MILLIS reaches it (tickCount 10), the tick calls
     * refreshAll(true); with the reset to -1 this happens every 11 ticks, about every 66 s.
     */
    private static final int MAX_WAIT_MILLIS = (3 * 1000) * 20;
    /**
     * A local activity mark in pendingTimestamps stays binding for 30000 ms, and isRecent compares
     * against it with a strict less-than.
     */
    private static final int ACTIVE_WINDOW_MILLIS = 30 * 1000;//最后上线时间在在线状态的窗口期

    /**
     * Cache of the latest status per user id. The getters read it; applyUpdates, initFromDb,
     * updateFromContact, onConversationOpened and refreshAll write it.
     */
    private final ConcurrentHashMap<Integer, UserLastSeen> dispatchEvent = new ConcurrentHashMap<>();
    /**
     * Maps a user id to the time the user was seen active locally (recordPending). While that time
     * is within ACTIVE_WINDOW_MILLIS of server time, applyUpdates ignores server results for the
     * id and queryLastSeenFromNet reports it as type value 1. removeExpiredPending later drops the
     * mark and requeues the id.
     */
    private final ConcurrentHashMap<Integer, Long> pendingTimestamps = new ConcurrentHashMap<>();
    /**
     * Ids waiting for a server fetch, used as a set whose values are always true. pollServer
     * resends all keys until applyUpdates removes each id on receipt through consumePending.
     */
    private final ConcurrentHashMap<Integer, Boolean> pendingFetchIds = new ConcurrentHashMap<>();
    /**
     * Keyed by hashCode, so two listeners with equal hash codes replace each other.
     */
    private final ConcurrentHashMap<Integer, RefreshListener> refreshListeners = new ConcurrentHashMap<>();

    /**
     * Friend entries changed since the last flush. Keying by user id means flushDirtyToDb writes
     * only the newest entry per user.
     */
    private final ConcurrentHashMap<Integer, UserLastSeen> dirtyLastSeen = new ConcurrentHashMap<>();

    /**
     * Bound to the shared handlerThread; network results, the tick and syncRunnable are posted
     * here.
     */
    private final Handler handler;//消息线程
    private Runnable tickRunnable;//定时器线程r
    /**
     * Also serves as the active flag: activate and deactivate test it for null, and scheduleSync
     * and initFromNet post it only when it is set.
     */
    private Runnable syncRunnable;//拉取状态更新线程r
    /**
     * Counts ticks since the last refreshAll(true); it is reset to -1 and incremented back to 0 in
     * the same run.
     */
    private final AtomicInteger tickCount;//定时器计数
    private final String logTag;
    /**
     * Package-visible so ContactLoadTask can reach this account's ContactManager.
     */
    final long accountId;
    /**
     * Entry for currentUid; onConversationOpened, applyUpdates and removeExpiredPending keep it in
     * step with the cache.
     */
    private volatile UserLastSeen currentLastSeen;
    private volatile int currentUid;//当前查看屏顶部显示在线状态的用户id
    /**
     * A plain HashSet, so every access happens inside synchronized (focusedIds). It is filled with
     * ids of type-value-1 entries when the UI state turns waitConnect and cleared on reconnect.
     */
    private final Collection<Integer> focusedIds = new HashSet();//断线时处于在线状态的用户id
    /**
     * Set by the first waitConnect event so that later ones do not refresh again; cleared after
     * the refresh on reconnect.
     */
    private volatile boolean waitingReconnect = false;//等待重连中
    /**
     * Set by initFromDb so the table is read once; clearAll resets it.
     */
    private volatile boolean initialized = false;

    @Deprecated
    public String getStatusText(int userId) {
        // Bots and certified or otherwise typed accounts get a fixed label. For other users, the
        // cached entry, or an empty one when none exists, is formatted by LastSeenTimeUtils.
        ContactBean bean = ContactManager.getInstance(accountId).getContactByUserId(userId);
        if (bean != null && (bean.getUserType() != 0 || bean.isCertified())) {
            return describeAccountType(bean);
        }
        UserLastSeen lastSeen = getOrEmpty(userId);
        return LastSeenTimeUtils.getLastSeenText(lastSeen.getLastSeenTimestamp(), lastSeen.getType());
    }

    /**
     * userType 1 is checked before certification, so a certified account with userType 1 gets the
     * bot label. A null argument, or any other combination such as userType 2 without
     * certification, gets the time_unknown string.
     */
    public static String describeAccountType(UserTypeInfo userTypeInfo) {
        if (userTypeInfo != null) {
            if (userTypeInfo.getUserType() == 1) {
                return MyApplication.getInstance().getResources().getString(R.string.bot_account);
            }
            if (userTypeInfo.isCertified()) {
                return MyApplication.getInstance().getResources().getString(R.string.official_account);
            }
        }
        return MyApplication.getInstance().getResources().getString(R.string.time_unknown);
    }

    public String getStatusText(ContactBean bean, boolean isEmptyWhenNoRecord) {
        // getOrEmpty never returns null, so the no-record branch applies only when bean is null. A
        // null bean then gives "" when isEmptyWhenNoRecord is true, and otherwise the text for an
        // empty entry.
        if (bean != null && (bean.getUserType() != 0 || bean.isCertified())) {
            return describeAccountType(bean);
        }
        UserLastSeen lastSeen = null;
        if (bean != null) {
            lastSeen = getOrEmpty((int) bean.getContactIdL());
        }
        if (lastSeen == null) {
            if (isEmptyWhenNoRecord) {
                return "";
            }
            lastSeen = LastSeenManager.emptyLastSeen();
        }
        return LastSeenTimeUtils.getLastSeenText(lastSeen.getLastSeenTimestamp(), lastSeen.getType());
    }

    /**
     * Key shared by both EventBus subscriptions; deactivate and clearAll unsubscribe with it, so
     * it must not change during the instance's life.
     */
    private String buildEventKey() {
        return logTag + "_" + accountId;
    }

    /**
     * ContactManager owns one instance per account and returns it through getSyncStore; the
     * constructor is protected.
     */
    public static LastSeenManager getInstance(final long accountId) {
        return ContactManager.getInstance(accountId).getSyncStore();
    }

    protected LastSeenManager(long accountId) {
        this.accountId = accountId;
        logTag = "BF109_" + LastSeenManager.class.getSimpleName() + "[" + accountId + "]";
        // The first instance starts the shared thread, and later instances reuse its looper.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("last-seen-thread");
            handlerThread.start();
        }
        handler = new Handler(handlerThread.getLooper());
        TaskRunner.setPoolSize(DB_ACTION_TAG, 1);
        tickCount = new AtomicInteger(0);
        // Only the current user's account starts the tick and the connection listener; other
        // accounts stay inactive.
        if (UserAccountManager2.getInstance().isCurrentUser(accountId)) {
            activate();
        }
        // The user-change listener is registered for every account, current or not, under the same
        // key that clearAll unsubscribes.
        EventBus.getInstance().subscribe("EVENT_CURRENT_USER_CHANGED", buildEventKey(), false, new ContactEventListener(this));
    }

    private boolean isRecent(long now, long lastSeen) {
        // Example: lastSeen 90000 is recent at now 119999 and no longer recent at 120000; a
        // lastSeen later than now always counts as recent.
        return now - lastSeen < ACTIVE_WINDOW_MILLIS;
    }

    private boolean isPending(long now, int lai) {
        // Example: a mark recorded at 97000 is pending at server time 120000 (23000 ms old) but
        // not at 130000 (33000 ms old). The stored Long is read back through toString and
        // parseLong.
        Object val = pendingTimestamps.get(lai);
        return val != null && isRecent(now, Long.parseLong(val.toString()));
    }

    private boolean consumePending(int lai) {
        // Removes the id from the fetch queue and reports whether it was queued, which tells
        // applyUpdates that the entry was explicitly requested.
        return pendingFetchIds.size() > 0 && pendingFetchIds.remove(lai) != null;
    }

    /**
     * Body of syncRunnable. It resends every queued id, but only while the TCP connection is up,
     * and discards the queue for an inaccessible account. Ids stay queued until their answers
     * arrive, so an id left unanswered is sent again on the next call.
     */
    private void pollServer() {
        if (TcpClient.getInstance(accountId).getConnectState() != TcpClient.ConnectState.connected) {
            return;
        }
        if (pendingFetchIds.isEmpty()) {
            return;
        } else if (!CurrentUser.isUserAccessible(accountId)) {
            pendingFetchIds.clear();
            return;
        }
        Set<Integer> keySet = pendingFetchIds.keySet();
        // The keys are copied so the request list does not change while other threads add or
        // remove ids.
        List<Integer> pendingLais = new ArrayList(keySet);
        if (pendingLais.isEmpty()) {
            return;
        }
        fetchFromServer(pendingLais);
    }

    /**
     * Entry point for user-change events. Anything thrown by onUserChanged, including the checked
     * InterruptedException, reaches the caller unwrapped.
     */
    public static void dispatchUserChanged(LastSeenManager manager, EventBus.Event event) {
        try {
            manager.onUserChanged(event);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T lets the compiler treat the throw as unchecked; at runtime the original
        // Throwable is thrown, and nothing is ever returned.
        throw (T) thrown;
    }

    private void onUserChanged(EventBus.Event event) throws InterruptedException {
        // Order matters. activate starts the tick and creates syncRunnable, initFromDb fills the
        // cache from disk, and initFromNet then queues friend ids and posts syncRunnable, which
        // exists only after activate.
        if (UserAccountManager2.getInstance().isCurrentUser(accountId)) {
            activate();
            initFromDb();
            initFromNet();
        } else {
            deactivate();
        }
    }

    public void onConversationOpened(int dialogId, long activeOn, Conversation conversation) {
        UserLastSeen lei;
        // A repeated dialogId reuses currentLastSeen; a new one becomes currentUid and takes its
        // entry from the cache, possibly null.
        if (dialogId == currentUid) {
            lei = currentLastSeen;
        } else {
            currentUid = dialogId;
            lei = dispatchEvent.get(dialogId);
            currentLastSeen = lei;
        }
        // Promotes only when the cached timestamp is not newer than activeOn and activeOn is at
        // most 5000 ms behind server time; entries of type value 1 with no timestamp are skipped.
        // Example: server time 100000 and activeOn 97000 pass (3000 ms), but a cached timestamp of
        // 98000 blocks the promotion.
        if (lei != null && (lei.getTypeValue() != 1 || lei.getLastSeenTimestamp() > 0) && lei.getLastSeenTimestamp() <= activeOn
                && TcpClient.getInstance(accountId).getServerTime() - activeOn <= 5000) {

            UserLastSeen ulse_update = lei.toBuilder().setTypeValue(1)
                    .setLastSeenTimestamp(activeOn)
                    .build();
            currentLastSeen = ulse_update;
            dispatchEvent.put(ulse_update.getUid(), ulse_update);
            // Recording the mark keeps server results from overwriting this entry for
            // ACTIVE_WINDOW_MILLIS. The entry is then broadcast and queued for the database if the
            // user is a friend.
            recordPending(ulse_update);
            ContactEventSender.sendContactEvent(accountId, Collections.singletonList(ulse_update), "-CTT-UPDT-OL-STATE");
            cacheIfContact(ulse_update);
        }
        // For group chats, the member's online state is also pushed to the group, together with
        // whether that chat is open in the UI.
        if (conversation != null && conversation.isGroupChat() && !TextUtils.isEmpty(conversation.getNormalizedDialogId())) {
            boolean opened = BaseUI.isChatOpened(conversation.getNormalizedDialogId());
            List<Integer> mids = new ArrayList<>(1);
            mids.add(dialogId);
            int teamId = TeamUtils.parseGroupId(conversation.getNormalizedDialogId());
            GroupMemberUtils.updateMembersOnline(accountId, teamId, mids, opened);
        }
    }

    /**
     * Shared by the tick (requestNetworking true) and by connection events (false).
     */
    private void refreshAll(boolean requestNetworking) {
        if (!CurrentUser.isUserAccessible(accountId)) {
            return;
        }
        boolean curr_offline = TcpClient.getInstance(accountId).getConnectState() != TcpClient.ConnectState.connected;
        // Connection state and server time are read once, so every entry rewritten in this pass
        // gets the same timestamp.
        long activeOn = TcpClient.getInstance(accountId).getServerTime();
        if (curr_offline) {
            // While disconnected, every cached entry of type value 1 is rewritten in the cache as
            // type value 2 with the current server time. Only entries whose ids are in focusedIds
            // are broadcast and queued for the database.
            List<UserLastSeen> batch = new ArrayList<>();
            //focusedIds,简单理解判断某个用户id是否需要更新状态的集合
            synchronized (focusedIds) {
                for (ConcurrentHashMap.Entry<Integer, UserLastSeen> entry : dispatchEvent.entrySet()) {
                    UserLastSeen lei = entry.getValue();
                    if (lei.getTypeValue() == 1) {
                        lei = UserLastSeen.newBuilder(lei).setTypeValue(2)
                                .setLastSeenTimestamp(activeOn)//此时意味着当前时间即最上次活跃时间
                                .build();
                        dispatchEvent.put(lei.getUid(), lei);
                    }
                    if (focusedIds.contains(lei.getUid())) {
                        batch.add(lei);
                    }
                }
            }
            //如果source里有更改的内容，异步通知到view
            if (batch.size() > 0) {
                ContactEventSender.sendContactEvent(accountId, batch, "-CTT-UPDT-OL-STATE");
                cacheAll(batch);
            }
        }
        // Runs whether connected or not, so every call drops expired local marks and requeues
        // their ids.
        removeExpiredPending();
        if (refreshListeners.size() <= 0) {
            return;
        }
        // A tick call always reports onConnectionChanged(false), whatever the connection state;
        // only event-driven calls distinguish offline (true) from online (onRefresh).
        for (ConcurrentHashMap.Entry<Integer, RefreshListener> entry : refreshListeners.entrySet()) {
            RefreshListener listener = entry.getValue();
            if (listener == null) {
                continue;
            }
            if (requestNetworking) {//定时check最新状态
                listener.onConnectionChanged(false);
            } else if (curr_offline) {//如果当前未连接
                listener.onConnectionChanged(true);
            } else {
                listener.onRefresh();
            }
        }
    }


    /**
     * Queues a fetch only for ordinary users (userType 0 and not certified); null contacts and
     * certified or typed accounts are ignored. Package-visible for ContactLoadTask and
     * ContactFetchCallback.
     */
    final void onContactLoaded(int contactId, ContactBean contactBean) {
        if (contactBean == null || contactBean.isCertified()) {
            return;
        }
        if (contactBean.getUserType() == 0) {
            enqueueFetch(Collections.singletonList(contactId), true);
        }
    }

    public void requestLastSeen(int contactId) {
        // Known contacts are handled at once. Unknown ones are first loaded by a ContactLoadTask,
        // which calls onContactLoaded when the contact is found.
        ContactBean bean = ContactManager.getInstance(accountId).getContactByUserId(contactId);
        if (bean == null) {
            TaskRunner.execute(true, new ContactLoadTask(this, null, contactId));
        } else {
            onContactLoaded(contactId, bean);
        }
    }

    /**
     * Plain network query with applyUp false: non-friends without a cached entry are reported but
     * not added to the cache.
     */
    public void queryLastSeen(boolean isSilent, @Nullable List<Integer> ids, @Nullable Object extraData, @NonNull LastSeenCallback callback) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        queryLastSeenFromNet(isSilent, ids, extraData, callback, false);
    }

    /**
     * Bots and certified accounts found among in-memory strangers are answered at once as tags;
     * the remaining ids go to the server with applyUp true. With a null callback the server
     * response is not applied at all, because onSuccess returns early.
     */
    public void queryLastSeenWithCache(boolean isSilent, @Nullable List<Integer> ids, Object extraData, @Nullable LastSeenCallback callback) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        List<Integer> queryIds = new ArrayList<>();
        List<ContactTag> cachedTags = new ArrayList<>();
        for (Integer id : ids) {
            ContactBean bean = StrangerManager.getInstance(accountId).getStrangerFromMemory(id);
            if (bean != null && (bean.getUserType() != 0 || bean.isCertified())) {
                ContactTag tag = new ContactTag();
                tag.tagType = (int) bean.getContactIdL();
                tag.tagName = describeAccountType(bean);
                cachedTags.add(tag);
            } else {
                queryIds.add(id);
            }
        }
        if (!cachedTags.isEmpty() && callback != null) {
            try {
                callback.onContactsReady(cachedTags, extraData);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        if (!queryIds.isEmpty()) {
            queryLastSeenFromNet(isSilent, queryIds, extraData, callback, true);
        }
    }

    public void queryLastSeenFromNet(boolean isSilent, List<Integer> ids, Object extraData, LastSeenCallback callback, boolean applyUp) {
        // The callback, extraData and applyUp travel in the observer's extraDataArray in that
        // order, and the handlers below read them back by index.
        ReqManager.getInstance(accountId).listLastSeen(ids, new TcpReqObserver<ListLastSeenResp>(isSilent, new Object[]{callback, extraData, applyUp}) {
            @Override
            public void onSuccess(ListLastSeenResp gusr) {
                LastSeenCallback callback = (LastSeenCallback) extraDataArray[0];
                if (callback == null) {
                    return;
                }
                // A null response still answers the callback with an empty list. An empty entry
                // list returns without calling the callback or updating the cache.
                if (gusr == null) {
                    try {
                        callback.onLastSeenReady(new ArrayList<>(), extraDataArray[1]);
                    } catch (Exception e5) {
                        LogUtils.logException(e5);
                    }
                    return;
                }
                List<UserLastSeen> entries = gusr.getEntriesList();
                if (entries == null || entries.isEmpty()) {
                    return;
                } else {
                    try {
                        List<UserLastSeen> correctEntries = new ArrayList<>();
                        long now = TcpClient.getInstance(accountId).getServerTime();
                        // The callback sees the current user as online and users still marked
                        // locally (isPending) as type value 1. applyUpdates gets the raw entries
                        // and skips the pending ones itself.
                        for (UserLastSeen user : entries) {
                            UserLastSeen fixed = normalizeSelfStatus(user);
                            if (fixed == null) {
                                continue;
                            }
                            if (isPending(now, fixed.getUid())) {
                                correctEntries.add(fixed.toBuilder().setTypeValue(1).build());
                            } else {
                                correctEntries.add(fixed);
                            }
                        }
                        callback.onLastSeenReady(correctEntries, extraDataArray[1]);
                    } catch (Exception e2) {
                        LogUtils.logException(e2);
                    }
                    // 应用最新值，易主协程
                    boolean applyUp = (boolean) extraDataArray[2];
                    // Cache updates run on the handler thread, after the callback has returned.
                    handler.post(new ArgTask<List<UserLastSeen>, Boolean>(entries, applyUp) {
                        @Override
                        protected void handle(List<UserLastSeen> a, Boolean aBoolean) {
                            applyUpdates(a, aBoolean);
                        }
                    });
                }
            }

            @Override
            public ListLastSeenResp parseFromPB(Packet p) throws InvalidProtocolBufferException {
                return ListLastSeenResp.parseFrom(p.getContent());
            }

            @Override
            public void onError(int errCode, Packet p) {
                LastSeenCallback callback = (LastSeenCallback) extraDataArray[0];
                if (callback == null) {
                    return;
                }
                String err = ContactUtils.getErrorMessage(errCode);
                try {
                    // An error code reaches the callback twice: first as onError4 with the code,
                    // then as onMessage with the same text.
                    callback.onError4(errCode, err, extraDataArray[1]);
                    callback.onMessage(err, extraDataArray[1]);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onException(Throwable e, boolean isIgnoreError) {
                LastSeenCallback callback = (LastSeenCallback) extraDataArray[0];
                if (callback == null) {
                    return;
                }
                // Transport exceptions produce only onMessage.
                String errmsg = ContactUtils.getRequestErrorMessage(e, isIgnoreError);
                try {
                    callback.onMessage(errmsg, extraDataArray[1]);
                } catch (Exception e1) {
                    LogUtils.logException(e1);
                }
            }
        });
    }

    public UserLastSeen getFriendLastSeen(int contactId) {
        // Returns the cached entry only for friends; a non-friend gets null even when an entry is
        // cached.
        return !ContactManager.getInstance(accountId).isFriend(contactId) ? null : dispatchEvent.get(contactId);
    }

    public UserLastSeen getOrEmpty(int contactId) {
        // Never null: a missing entry yields a default entry whose uid and timestamp are zero.
        UserLastSeen userLastSeen = dispatchEvent.get(contactId);
        return userLastSeen != null ? userLastSeen : emptyLastSeen();
    }

    public void queryOrFetch(boolean isSilent, int contactId, UserTypeInfo contactInfo, Object extraData, @NonNull LastSeenManager.LastSeenCallback callback) {
        // Answers in this order: the current user at once as online, outside any try, so a
        // throwing callback propagates; bots and certified or typed accounts as a tag; a cached
        // entry; and only then a server query with applyUp true.
        if (contactId == CurrentUser.getUserId()) {
            callback.onLastSeenReady(Collections.singletonList(onlineStatus(contactId)), extraData);
            return;
        }
        if (contactInfo == null) {
            // Without contactInfo, the account type comes from ContactManager; an unknown contact
            // falls through to the status lookup.
            ContactBean bean = ContactManager.getInstance(accountId).getContactByUserId(contactId);
            if (bean != null && (bean.isCertified() || bean.getUserType() != 0)) {
                ContactTag tag = new ContactTag();
                tag.tagName = describeAccountType(bean);
                // tagType carries the user id here, as in queryLastSeenWithCache.
                tag.tagType = contactId;
                try {
                    callback.onContactsReady(Collections.singletonList(tag), extraData);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return;
            }
        } else if (contactInfo.isCertified() || (contactInfo.getUserType() != 0)) {
            ContactTag tag = new ContactTag();
            tag.tagName = describeAccountType(contactInfo);
            tag.tagType = contactId;
            try {
                callback.onContactsReady(Collections.singletonList(tag), extraData);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            return;
        }
        UserLastSeen cached = dispatchEvent.get(contactId);
        if (cached != null) {
            List<UserLastSeen> _cached = new ArrayList<>(1);
            _cached.add(cached);
            try {
                callback.onLastSeenReady(_cached, extraData);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } else {
            List<Integer> queryIds = new ArrayList<>(1);
            queryIds.add(contactId);
            queryLastSeenFromNet(isSilent, queryIds, extraData, callback, true);
        }
    }

    public void removeContacts(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // In-memory removal skips friends, but the rows of every given id, friends included, are
        // deleted from the table on the calling thread.
        for (Integer id : ids) {
            removeContact(id);
        }
        deleteFromDb(ids);
    }

    public void removeContact(int contactId) {
        // Friends are kept. For other users, the id leaves the fetch queue, the local marks and
        // the cache; dirtyLastSeen is not touched.
        ContactManager contactManager = ContactManager.getInstance(accountId);
        if (contactManager.isFriend(contactId)) {
            return;
        }
        pendingFetchIds.remove(contactId);
        pendingTimestamps.remove(contactId);
        dispatchEvent.remove(contactId);
    }

    public void updateFromContact(int contactId, UserLastSeen userLastSeen) {
        // Applies a status carried by contact data. Unknown contacts, certified accounts and
        // userType 1 are ignored, and an entry with the same type value and timestamp as the
        // cached one sends no event.
        if (userLastSeen == null) {
            return;
        }
        ContactBean bean = ContactManager.getInstance(accountId).getContactByUserId(contactId);
        if (bean == null || bean.isCertified() || bean.getUserType() == 1) {
            return;
        }
        UserLastSeen cached = dispatchEvent.get(contactId);
        if (cached == null || userLastSeen.getTypeValue() != cached.getTypeValue()
                || userLastSeen.getLastSeenTimestamp() != cached.getLastSeenTimestamp()) {
            dispatchEvent.put(contactId, userLastSeen);
            ContactEventSender.sendContactEvent(accountId, Collections.singletonList(userLastSeen), "-CTT-UPDT-OL-STATE");
            cacheIfContact(userLastSeen);
        }
    }

    /**
     * Returns a new default instance on each call, for callers that need a non-null entry.
     */
    public static UserLastSeen emptyLastSeen() {
        return UserLastSeen.newBuilder().build();
    }

    @Nullable
    private static UserLastSeen normalizeSelfStatus(@Nullable UserLastSeen userLastSeen) {
        if (userLastSeen == null) {
            return null;
        } else if (userLastSeen.getUid() != CurrentUser.getUserId()) {
            return userLastSeen;
        }
        // 当前用户自己始终视为在线
        return onlineStatus(userLastSeen.getUid());
    }

    @NonNull
    private static UserLastSeen onlineStatus(int userId) {
        // Only uid and the ONLINE type are set; the timestamp stays 0.
        return UserLastSeen.newBuilder().setUid(userId).setType(UserLastSeen.Type.ONLINE).build();
    }

    /**
     * Marks only entries of type value 1 with a positive timestamp; anything else leaves
     * pendingTimestamps as it is.
     */
    private void recordPending(UserLastSeen lei) {
        if (lei == null) {
            return;
        } else if (lei.getTypeValue() == 1 && lei.getLastSeenTimestamp() > 0) {
            pendingTimestamps.put(lei.getUid(), lei.getLastSeenTimestamp());
        }
    }

    /**
     * If the viewed user's mark has expired, currentLastSeen is downgraded to type value 2, while
     * the cache keeps its entry until the requeued fetch answers.
     */
    private void removeExpiredPending() {
        if (pendingTimestamps.isEmpty()) {
            return;
        }
        Iterator<ConcurrentHashMap.Entry<Integer, Long>> itr = pendingTimestamps.entrySet().iterator();
        List<Integer> expiredFetchIds = new ArrayList<>();
        long now = TcpClient.getInstance(accountId).getServerTime();
        while (itr.hasNext()) {
            ConcurrentHashMap.Entry<Integer, Long> next = itr.next();
            if (!isRecent(now, next.getValue())) {
                int findId = next.getKey();
                if (currentUid == findId && currentLastSeen != null) {
                    synchronized (this) {
                        currentLastSeen = currentLastSeen.toBuilder().setTypeValue(2).build();
                    }
                }
                expiredFetchIds.add(findId);
            }
        }
        // Removal must come before enqueueFetch, which skips ids that are still in
        // pendingTimestamps.
        for (Integer expiredId : expiredFetchIds) {
            pendingTimestamps.remove(expiredId);
        }
        enqueueFetch(expiredFetchIds, true);
    }

    /**
     * Queues ids, except those with a live local mark. Without a request, the ids wait for
     * pollServer.
     */
    private void enqueueFetch(List<Integer> userIds, boolean requesting) {
        if (userIds == null) {
            return;
        }
        if (pendingTimestamps.isEmpty()) {
            for (Integer id : userIds) {
                pendingFetchIds.put(id, true);
            }
        } else {
            for (Integer id : userIds) {
                if (pendingTimestamps.containsKey(id)) {
                    continue;
                }
                pendingFetchIds.put(id, true);
            }
        }
        // With requesting set and the connection up, the whole list is requested at once,
        // including ids skipped above; an empty list sends nothing.
        if (requesting && TcpClient.getInstance(accountId).getConnectState() == TcpClient.ConnectState.connected) {
            fetchFromServer(userIds);
        }
    }

    /**
     * Background request for queued ids. Answers are applied with addNew true, so new entries are
     * always cached.
     */
    private void fetchFromServer(List<Integer> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return;
        }
        // 请求最新值
        ReqManager.getInstance(accountId).listLastSeen(userIds, new TcpReqObserver<ListLastSeenResp>(false) {
            @Override
            public void onSuccess(final ListLastSeenResp gusr) {
                if (gusr == null) {
                    return;
                }
                // 应用最新值，易主协程
                List<UserLastSeen> entries = gusr.getEntriesList();
                if (entries != null && entries.size() > 0) {
                    handler.post(new ArgTask<List<UserLastSeen>, Boolean>(entries, Boolean.TRUE) {
                        @Override
                        protected void handle(List<UserLastSeen> a, Boolean aBoolean) {
                            applyUpdates(a, aBoolean);
                        }
                    });
                }
                // 应用焦点状态
                List<ListLastSeenResp.FocusStatus> focusStatusList = gusr.getFocusStatusList();
                // A focus status whose focusUntil differs from that of the locally known contact
                // triggers a contact refresh from the server; unknown contacts are skipped.
                if (focusStatusList.isEmpty()) {
                    return;
                }
                ContactManager contactManager = ContactManager.getInstance(accountId);
                List<Integer> modifiedIds = new ArrayList<>();
                for (ListLastSeenResp.FocusStatus entry : focusStatusList) {
                    //校验焦点状态(是否需要从服务器拉取最新的联系人数据)
                    ContactBean bean = contactManager.getContactByUserId(entry.getUserId());
                    if (bean == null || (bean.getFocusUntil() == entry.getFocusUntil())) {
                        continue;
                    }
                    modifiedIds.add(entry.getUserId());
                }
                if (!modifiedIds.isEmpty()) {
                    LogUtils.info(logTag, "require update contacts for focus until, size=" + modifiedIds.size());
                    contactManager.fetchContactsFromServer(accountId, modifiedIds, null, false, true, true, false, null);
                }
            }

            @Override
            public void onError(int errCode, Packet p) {
                LogUtils.error(logTag, "handlerMustObtainLastSeens onError: code:" + errCode);
            }

            @Override
            public void onException(Throwable e, boolean isIgnoreError) {
                //调用log记录当前错误堆栈
                LogUtils.errorWithThrowable(logTag, "handlerMustObtainLastSeens onException, net error:" + isIgnoreError, e);
                // Unless the error is to be ignored, syncRunnable is retried 2 s later, resending
                // every id still queued.
                if (isIgnoreError) {
                    return;
                }
                scheduleSync();
            }

            @Override
            public ListLastSeenResp parseFromPB(Packet p) throws InvalidProtocolBufferException {
                return ListLastSeenResp.parseFrom(p.getContent());
            }
        });
    }

    /**
     * For each entry: a queued id is dequeued first, an id with a live local mark is skipped so
     * the local state wins, and the viewed user's currentLastSeen follows the new value.
     */
    private void applyUpdates(List<UserLastSeen> source, boolean addNew) {
        List<UserLastSeen> ies_event = new ArrayList<>();
        long activeOn = TcpClient.getInstance(accountId).getServerTime();
        for (UserLastSeen lei : source) {
            int detectId = lei.getUid();
            boolean consumed = consumePending(detectId);
            boolean addEntry = addNew;
            if (consumed) {
                addEntry = true;
            }
            if (isPending(activeOn, detectId)) {
                continue;
            }
            if (detectId == currentUid) {
                currentLastSeen = lei;
            }
            ContactManager contactManager = ContactManager.getInstance(accountId);
            // Friends and explicitly queued ids are always stored and broadcast. For other users,
            // a first-seen entry is stored only when addNew is set but is broadcast either way,
            // and a known entry is replaced and broadcast only if its type value or timestamp
            // changed. In this branch the id was not queued, so addEntry equals addNew.
            if (!contactManager.isFriend(detectId) && !consumed) {
                UserLastSeen lei_cur = dispatchEvent.get(detectId);
                if (lei_cur == null) {
                    if (addEntry) {
                        dispatchEvent.put(detectId, lei);
                    }
                    ies_event.add(lei);
                } else if (lei.getTypeValue() != lei_cur.getTypeValue()
                        || lei.getLastSeenTimestamp() != lei_cur.getLastSeenTimestamp()) {
                    dispatchEvent.put(detectId, lei);
                    ies_event.add(lei);
                }
            } else {
                dispatchEvent.put(detectId, lei);
                ies_event.add(lei);
            }
        }
        // sendContactEvent is called even with an empty list; only friends reach dirtyLastSeen.
        ContactEventSender.sendContactEvent(accountId, ies_event, "-CTT-UPDT-OL-STATE");
        cacheAll(ies_event);
    }

    public void initFromDb() {
        // Reads the table once per initialization. The flag is set before the database is opened,
        // so a missing session is not retried until clearAll resets it. Every stored row
        // overwrites the cache entry for its uid.
        if (!CurrentUser.isUserAccessible(accountId)) {
            return;
        } else if (initialized) {
            return;
        }
        initialized = true;
        final DaoSession userDaoSession = ContactDbHelper.getDbByName(accountId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(logTag, "initLocalLastSeen: error userDaoSession == null");
            return;
        }
        List<LastSeen> cached = userDaoSession.getRowLastSeenDao().queryBuilder().list();
        if (cached == null || cached.isEmpty()) {
            return;
        }
        List<UserLastSeen> seens = toUserLastSeenList(cached);
        // 应用最新值
        if (seens != null && !seens.isEmpty()) {
            for (UserLastSeen seen : seens) {
                dispatchEvent.put(seen.getUid(), seen);
            }
            ContactEventSender.sendContactEvent(accountId, seens, "-CTT-UPDT-OL-STATE");
        }
    }

    public void initFromNet() {
        // Queues every friend id without requesting. If the manager is active, it then reposts
        // syncRunnable at once so pollServer sends them in a single request; otherwise the ids
        // wait in the queue. Ids are narrowed from Long with intValue.
        ContactManager contactManager = ContactManager.getInstance(accountId);
        List<Long> friendIds = contactManager.getFriendIds();
        LogUtils.info(logTag, "init last seen from net, must obtain friend ids size:" + friendIds.size());
        if (friendIds.size() <= 0) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (Long fi : friendIds) {
            ids.add(fi.intValue());
        }
        enqueueFetch(ids, false);
        if (syncRunnable != null) {
            handler.removeCallbacks(syncRunnable);
            handler.post(syncRunnable);
        }
    }

    private void cacheIfContact(UserLastSeen userLastSeen) {
        // Only friends are persisted, and a newer entry for the same user replaces the older one
        // before the flush.
        if (userLastSeen == null) {
            return;
        }
        if (ContactManager.getInstance(accountId).isFriend(userLastSeen.getUid())) {
            dirtyLastSeen.put(userLastSeen.getUid(), userLastSeen);
        }
    }

    private void cacheAll(List<UserLastSeen> seens) {
        if (seens == null || seens.isEmpty()) {
            return;
        }
        for (UserLastSeen seen : seens) {
            cacheIfContact(seen);
        }
    }

    private void flushDirtyToDb() {
        // Called on every tick and on the first disconnect; the write runs on the DB_ACTION_TAG
        // queue.
        if (dirtyLastSeen.isEmpty()) {
            return;
        }
        // 数据库IO在子线程执行
        TaskRunner.executeInQueue(DB_ACTION_TAG, false, new TaskRunner.TaskCallback(null) {
            @Override
            public void onInterrupted(Object result) {
                // 任务被中断
            }

            @Override
            public void onResult(Object result) {
                // 数据库更新完毕
            }

            @Override
            public Object run(Object arg) {
                if (!CurrentUser.isUserAccessible(accountId)) {
                    return null;
                }
                List<UserLastSeen> cleanBatch = new ArrayList<>();
                List<LastSeen> flushBatch = new ArrayList<>();
                for (UserLastSeen seen : dirtyLastSeen.values()) {
                    if (!ContactManager.getInstance(accountId).isFriend(seen.getUid())) {
                        continue;
                    }
                    LastSeen lastSeen = new LastSeen();
                    lastSeen.setVisits(seen.getUid());
                    lastSeen.setSource(seen.getTypeValue());
                    lastSeen.setTimestamp(seen.getLastSeenTimestamp());
                    flushBatch.add(lastSeen);
                    cleanBatch.add(seen);
                }
                // remove(key, value) drops an entry only if it is still the one written, so a
                // status replaced during the flush stays dirty for the next tick. Non-friends are
                // not written and stay in the map.
                for (UserLastSeen dirtySeen : cleanBatch) {
                    dirtyLastSeen.remove(dirtySeen.getUid(), dirtySeen);
                }
                final DaoSession userDaoSession = ContactDbHelper.getDbByName(accountId, DatabaseHelper.DBCategory.contact.name());
                if (userDaoSession == null) {
                    LogUtils.error(logTag, "addLastSeenToDB: error userDaoSession == null");
                    return null;
                }
                // The whole batch is written in one transaction.
                userDaoSession.getRowLastSeenDao().insertOrReplaceInTx(flushBatch);
                return null;
            }
        });
    }

    private List<UserLastSeen> toUserLastSeenList(List<LastSeen> lastSeens) {
        // Maps stored rows back to entries, the reverse of flushDirtyToDb: visits is the uid,
        // source the type value and timestamp the last-seen time. Returns null for empty input.
        if (lastSeens == null || lastSeens.isEmpty()) {
            return null;
        }
        List<UserLastSeen> seens = new ArrayList<>(lastSeens.size());
        for (LastSeen lastSeen : lastSeens) {
            UserLastSeen seen = UserLastSeen.newBuilder()
                    .setUid(lastSeen.getVisits())
                    .setTypeValue(lastSeen.getSource())
                    .setLastSeenTimestamp(lastSeen.getTimestamp()).build();
            seens.add(seen);
        }
        return seens;
    }

    private void deleteFromDb(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // Runs on the calling thread, not on the DB_ACTION_TAG queue.
        final DaoSession userDaoSession = ContactDbHelper.getDbByName(accountId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(logTag, "removeLastSeenFromDB: error userDaoSession == null");
            return;
        }
        userDaoSession.getRowLastSeenDao()
                .queryBuilder()
                .where(RowLastSeenDao.Properties.UserId.in(ids))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    private void scheduleSync() {
        // Does nothing while inactive. Any pending run is removed first, so repeated calls within
        // 2000 ms (400 * 5) keep pushing a single run back.
        if (syncRunnable == null) {
            return;
        }
        // 节流处理：2秒后调度
        handler.removeCallbacks(syncRunnable);
        handler.postDelayed(syncRunnable, 400 * 5);
    }

    public void addRefreshLastSeenListener(RefreshListener listener) {
        // Removal must pass an object with the same hash code, because listeners are keyed by it.
        if (listener == null) {
            return;
        }
        refreshListeners.put(listener.hashCode(), listener);
    }

    public void removeRefreshLastSeenListener(RefreshListener listener) {
        if (listener == null) {
            return;
        }
        refreshListeners.remove(listener.hashCode());
    }

    private void activate() {
        // syncRunnable doubles as the active flag, so repeated calls do nothing. Creates the sync
        // and tick runnables, starts the tick after TICK_MILLIS and subscribes to TCP UI state
        // changes.
        if (syncRunnable != null) {
            return;
        }
        LogUtils.debug(logTag, "active");
        syncRunnable = this::pollServer;
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                // Rescheduling before doing the work keeps exactly one tick pending, and the tick
                // keeps running even if the work below throws.
                handler.removeCallbacks(tickRunnable);
                handler.postDelayed(this, TICK_MILLIS);
                if (tickCount.get() * TICK_MILLIS >= MAX_WAIT_MILLIS) {
                    tickCount.set(-1);
                    refreshAll(true);
                }
                flushDirtyToDb();
                tickCount.incrementAndGet();
            }
        };
        handler.postDelayed(tickRunnable, TICK_MILLIS);
        EventBus.EventCallback eventCallback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                // Handles only events for this account, for an accessible user and targeting
                // TCP-UI_ST_CHANGE; the account is compared through the event's delay field.
                if (event.delay != accountId) {
                    return;
                } else if (!CurrentUser.isUserAccessible(accountId)) {
                    return;
                }
                if (!TextUtils.equals(String.valueOf(event.target), "TCP-UI_ST_CHANGE")) {
                    return;
                }
                TcpClient.UIDisplayState connectState = TcpClient.getInstance(accountId).getUiState();
                LogUtils.verbose(logTag, connectState.toString());
                // On reconnect, focusedIds is cleared, a refresh runs once if a disconnect was
                // seen, and a sync is scheduled to resend queued ids.
                if (connectState == TcpClient.UIDisplayState.connected) {
                    synchronized (focusedIds) {
                        focusedIds.clear();
                    }
                    if (waitingReconnect) {
                        refreshAll(false);
                        waitingReconnect = false;
                    }
                    scheduleSync();
                } else if (connectState == TcpClient.UIDisplayState.waitConnect) {
                    // On disconnect, ids of type-value-1 entries are remembered in focusedIds.
                    // Only the first such event refreshes, which downgrades them, and flushes to
                    // the database.
                    synchronized (focusedIds) {
                        Iterator<ConcurrentHashMap.Entry<Integer, UserLastSeen>> itr = dispatchEvent.entrySet().iterator();
                        while (itr.hasNext()) {
                            ConcurrentHashMap.Entry<Integer, UserLastSeen> entry = itr.next();
                            UserLastSeen lei = entry.getValue();
                            if (lei.getTypeValue() == 1) {
                                focusedIds.add(lei.getUid());
                            }
                        }
                    }
                    if (waitingReconnect) {
                        return;
                    }
                    waitingReconnect = true;
                    refreshAll(false);
                    flushDirtyToDb();
                }
            }

            @Override
            public void onObserverException(String errorMsg) {
                LogUtils.debug(logTag, "registerEvent - onObserverException:" + errorMsg);
            }
        };
        EventBus.getInstance().subscribe("TCP-UI_ST_CHANGE", buildEventKey(), true, eventCallback);
    }

    private void deactivate() {
        // Stops the tick and any pending sync and drops the connection subscription. The
        // user-change subscription stays, so activate can run again later.
        if (syncRunnable == null) {
            return;
        }
        LogUtils.debug(logTag, "inactive");
        handler.removeCallbacks(syncRunnable);
        handler.removeCallbacks(tickRunnable);
        tickRunnable = null;
        syncRunnable = null;
        EventBus.getInstance().unsubscribe("TCP-UI_ST_CHANGE", buildEventKey());
    }

    public void clearAll() {
        // Full reset: clears the database queue, the cache, the listeners and both queues, then
        // deactivates. It also drops the user-change subscription, so the instance stops reacting
        // to account switches.
        initialized = false;
        ExecutorsManager.clearQueue(DB_ACTION_TAG);
        dispatchEvent.clear();
        refreshListeners.clear();
        pendingTimestamps.clear();
        pendingFetchIds.clear();
        deactivate();
        EventBus.getInstance().unsubscribe("EVENT_CURRENT_USER_CHANGED", buildEventKey());
    }

}
