/*
 * Keeps one account's contacts in step across memory, a local greenDAO database and the server.
 * Friends and blocked users live in two concurrent maps, and deleted-account ids and remarks have
 * their own caches. Server replies and TCP push notifications become DbTask records on a bounded
 * deque that at most three worker threads drain. Each worker writes the database, patches the maps
 * and hands its result to a main-looper Handler, which calls the caller's callback or posts an app
 * event. initLoadLocal reads remarks, contacts, blacklist and requests from disk and then syncs
 * from the network; clean empties every cache and drops the event subscriptions.
 */
package com.im.contact;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.zenlenix.BuildConfig2;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Contact2;
import com.zenlenix.database.Conversation;
import com.zenlenix.database.DatabaseHelper;
import com.zenlenix.database.RowRequestInfoStore;
import com.zenlenix.database.RowUserRemark;
import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.RowContactDao;
import com.zenlenix.greendaogen.RowRequestInfoStoreDao;
import com.zenlenix.greendaogen.RowUserRemarkDao;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.im.chat.message.imMsgCenter.EventManage.AppEventPoster;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.signal.Callback2;
import com.im.chat.signal.RemarkCipher;
import com.im.chat.signal.SignalManager;
import com.im.common.media.PhotoUploadTask;
import com.im.common.media.file.FilePathUtils;
import com.im.common.media.file.fileupdownload.DownloadTask;
import com.im.common.network.tcp.ReqManager;
import com.im.common.pbManageCenter.PbRequestFactory;
import com.im.common.network.tcp.TcpClient;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;
import com.im.contact.model.ContactBean;
import com.im.contact.model.ContactSnapshot;
import com.im.contact.utils.ContactConverter;
import com.im.contact.utils.ContactEventSender;
import com.im.contact.utils.ContactMapper;
import com.im.contact.utils.ContactUtils;
import com.im.main.CurrentUser;
import com.im.main.MyApplication;
import com.im.search.SearchHelper;
import com.im.status.UpdateStatusManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserInfo;

import im.Contact;
import im.ContactRequest;
import im.Photo;
import im.PhotoSet;
import im.SharedPreference;
import im.User;
import im.UserLastSeen;
import im.chat.SyncHistoryMessagesReq;
import im.content.Remark;
import im.notif.ContactRequestUpdatedNotif;
import im.notif.ContactUpdatedNotif;
import im.notif.FocusStatusUpdatedNotif;
import im.notif.LastSeenUpdatedNotif;
import im.notif.UserBlockedNotif;
import im.notif.UserUnblockedNotif;
import im.notif.UserUpdatedNotif;
import im.user.DeleteContactRequestReq;
import im.user.GetFullUserReq;
import im.user.GetFullUserResp;
import im.user.HandleContactRequestResp;
import im.user.ListContactRequestsResp;
import im.user.ListContactsResp;
import im.user.SearchUserResp;
import im.user.SearchUserResultEntry;
import im.user.TryAddContactResp;
import im.user.UnblockUserResp;
import im.user.UpdateContactPhotoResp;
import im.user.UserRange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 联系人管理类：内存缓存、本地数据库任务队列以及与服务器的同步
 */
public class ContactManager {
    /**
     * Suffix appended to getPhotoPath's result to name the decrypted avatar file that
     * loadContactPhoto looks for. For example, contact 7 with file id "ab" gives photoDir +
     * "7-ab.dec".
     */
    public static final String DEC_SUFFIX = ".dec";
    /**
     * Minimum gap between two network syncs started by loadFromNet. A TCP-CONNECTED event 10 s
     * after the last sync (10000 < 15000) is ignored; one 20 s later starts a new sync.
     */
    private static final int MIN_INIT_INTERVAL_MS = 15000;
    /**
     * Maximum number of DB tasks that may wait. When this many are queued,
     * LinkedBlockingDeque.addFirst in enqueueDbTask throws IllegalStateException to the caller.
     */
    private static final int QUEUE_CAPACITY = 256;
    /**
     * Cap on DbTaskThread workers running at once. Beyond it, enqueueDbTask starts no new thread
     * and the task waits until a running worker's loop polls it.
     */
    private static final int MAX_DB_THREADS = 3;
    /**
     * Set once the deleted-account ids from the stranger store have been copied into deletedIds.
     * It is volatile because isUserDeleted reads it outside the lock in a double-checked pattern.
     */
    private volatile boolean membersLoaded;
    /**
     * Avatar directory, resolved lazily by ensurePhotoDir. It goes back to null when the directory
     * cannot be created, so the next call tries again.
     */
    private volatile String photoDir;
    /**
     * Wall-clock milliseconds at which loadFromNet last started a sync. clean resets it to zero so
     * the next connection syncs at once.
     */
    private volatile long lastNetInitTime;
    /**
     * Count of stored requests in state 0, set through setRequestCount. getTotalRequestCount adds
     * pendingRequestCount to it.
     */
    private volatile int requestCount;//好友请求数量
    /**
     * Second count, set only through setPendingRequestCount; it shares the CTT-REQ-COUNT event
     * name with requestCount.
     */
    private volatile int pendingRequestCount;
    /**
     * Integer-to-integer map created on first getStateMap call; putStateMapping writes into it.
     */
    private ConcurrentHashMap<Integer, Integer> stateMap;
    /**
     * True while a contact sync started by initLoadLocal or a reconnect is running. While it is
     * set, fetchContactsPage raises update status 4. The flag is cleared, with the status, on the
     * last page or on any error.
     */
    private volatile boolean contactsLoading;
    /**
     * Same as contactsLoading but for contact requests, driving update status 6 in
     * fetchContactRequests.
     */
    private volatile boolean requestsLoading;
    /**
     * Log tag; the constructor appends the owner id in brackets.
     */
    String tag = "BF109_" + ContactManager.class.getSimpleName();
    /**
     * Becomes true when notifyDbResult sees the first EReadContacts result. Until then the maps
     * may be empty, so getContactWithDbRead and convertNewestUserToContactBean read the contact
     * table directly and TCP code 51 is ignored.
     */
    private volatile boolean dbInitialized = false;
    /**
     * EventBus subscriber key for the seven TCP notification topics. The constructor suffixes the
     * owner id so that each account's manager has its own key and unsubscribing one leaves the
     * others.
     */
    private String tcpNotifyEventKey = EventBus.buildKey(ContactManager.class, "contact-TcpNotify");
    /**
     * Subscriber key for TCP-CONNECTED, suffixed with the owner id like tcpNotifyEventKey.
     */
    private String reconnectEventKey = EventBus.buildKey(ContactManager.class, "contact-TcpReconnection");
    /**
     * Subscriber key for EVENT_CURRENT_USER_CHANGED. It stays subscribed until clean, so listening
     * can resume after a user switch.
     */
    private String userChangeEventKey = EventBus.buildKey(ContactManager.class, "user-change");
    /**
     * Whether registerTcpListeners has run since the last unregisterTcpListeners. resumeListeners
     * checks it to avoid subscribing twice.
     */
    private boolean listening = false;
    /**
     * Account that owns this manager. A DbTask whose ownerUserId is 0 or differs from this value
     * is dropped by enqueueDbTask, the worker loop and the result handler.
     */
    final long ownerUserId;

    //好友
    private final ConcurrentHashMap<Long, ContactBean> friendsById;
    //黑名单
    private final ConcurrentHashMap<Long, ContactBean> blackList;

    /**
     * Set of deleted-account user ids, with every value TRUE. It is filled from TCP code 51, from
     * convertNewestUserToContactBean and, once, from the stranger store.
     */
    private final ConcurrentHashMap<Long, Boolean> deletedIds;//已注销用户 id

    /**
     * Maps a user id to the decrypted remark text, mirroring the remark table. loadRemarkCache
     * fills it and doUpdateRemarks keeps it in step.
     */
    private final ConcurrentHashMap<Long, String> remarkCache;

    /**
     * Receives last-seen pushes (code 44), last-seen requests for newly added contacts, and
     * removal of entries when contacts are deleted. It is cleared in clean.
     */
    private final LastSeenManager contactStore;

    //陌生人 cache
    private final StrangerManager contactCache;

    /**
     * Its checkSuspicious receives every bean put into or removed from friendsById and blackList
     * through the overridden put and remove. clean calls stop on it.
     */
    final ScamChecker contactRefresher;

    /**
     * Deque of pending DB work. Producers call addFirst and workers call pollLast, so the oldest
     * task leaves first.
     */
    private final LinkedBlockingDeque<DbTask> taskQueue;
    /**
     * Number of DbTaskThread workers started and not yet finished. It is incremented before start
     * and decremented in onDbThreadFinished or when start fails.
     */
    private final AtomicInteger activeThreads;

    /**
     * Builds the caches and the queue and scopes the log tag and event keys to ownerUserId. TCP
     * listeners are registered only if this account is accessible now. The user-switch
     * subscription is made in every case, so an account that becomes current later can start
     * listening.
     */
    public ContactManager(long ownerUserId) {
        this.ownerUserId = ownerUserId;
        // Both maps override put and remove so that each single-entry change to the friend or
        // blocked set passes through contactRefresher.checkSuspicious.
        friendsById = new ConcurrentHashMap<Long, ContactBean>() {
            @Nullable
            @Override
            public ContactBean put(@NonNull Long key, @NonNull ContactBean contactBean) {
                // Runs before insertion. contactRefresher is assigned further down in this
                // constructor, so nothing may be put into these maps before that assignment.
                ContactManager.this.contactRefresher.checkSuspicious(contactBean);
                return super.put(key, contactBean);
            }

            @Nullable
            @Override
            public ContactBean remove(@NonNull Object key) {
                // For an absent key super.remove returns null, and that null is still passed to
                // checkSuspicious.
                ContactBean contactBean = super.remove(key);
                ContactManager.this.contactRefresher.checkSuspicious(contactBean);
                return contactBean;
            }
        };
        // Same hooks as friendsById, for blocked users.
        blackList = new ConcurrentHashMap<Long, ContactBean>() {
            @Nullable
            @Override
            public ContactBean put(@NonNull Long key, @NonNull ContactBean contactBean) {
                ContactManager.this.contactRefresher.checkSuspicious(contactBean);
                return super.put(key, contactBean);
            }

            @Nullable
            @Override
            public ContactBean remove(@NonNull Object key) {
                ContactBean contactBean = super.remove(key);
                ContactManager.this.contactRefresher.checkSuspicious(contactBean);
                return contactBean;
            }
        };

        deletedIds = new ConcurrentHashMap<>();
        remarkCache = new ConcurrentHashMap<>();
        contactStore = new LastSeenManager(ownerUserId);
        contactCache = new StrangerManager(ownerUserId);
        contactRefresher = new ScamChecker(ownerUserId);
        taskQueue = new LinkedBlockingDeque<>(QUEUE_CAPACITY);
        activeThreads = new AtomicInteger(0);

        // For example, owner 1001 turns the tag into "BF109_ContactManager[1001]".
        tag = tag + "[" + ownerUserId + "]";

        tcpNotifyEventKey = tcpNotifyEventKey + ownerUserId;
        reconnectEventKey = reconnectEventKey + ownerUserId;
        userChangeEventKey = userChangeEventKey + ownerUserId;

        // Only an accessible account listens for TCP notifications here; any other account starts
        // listening later through onUserChanged.
        if (CurrentUser.isUserAccessible(ownerUserId)) {
            registerTcpListeners();
        }
        //监听切换用户，重新监听TCP事件
        EventBus.getInstance().subscribe("EVENT_CURRENT_USER_CHANGED", userChangeEventKey, false, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                // onUserChanged registers listeners only when none are active and this owner has
                // become the current user.
                onUserChanged(ContactManager.this, event);
            }

            @Override
            public void onObserverException(String message) {
            }
        });
    }

    /**
     * Called by each worker as it exits. If it was the last active worker but tasks remain, for
     * example one enqueued while three workers were busy and they then exited, a new worker is
     * started so the task does not wait for the next enqueue.
     */
    private void onDbThreadFinished() {
        activeThreads.decrementAndGet();
        if (activeThreads.get() <= 0 && !taskQueue.isEmpty()) {
            activeThreads.incrementAndGet();
            try {
                new DbTaskThread().start();
            } catch (OutOfMemoryError | Exception e) {
                activeThreads.decrementAndGet();
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Queues the server blacklist, keyed by user id, for onlineBlackListCompare. That method diffs
     * it against the rows flagged IsInBlackList and removes matched entries from this same map.
     */
    final void postOnlineBlackListLoaded(long ownerId, HashMap<Long, ContactBean> onlineBlackList) {
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = onlineBlackList;
        task.actionType = EDBActionType.EOnlineBlackListLoaded;
        enqueueDbTask(task);
    }

    /**
     * Queues one page of the server contact list for onlineContactsCompare. The callback and
     * extraArg travel in the task and reach the caller after the page is merged and the table
     * re-read.
     */
    private void postContactsOffset(long ownerId, ListContactsResp contactsResp, Object extraArg, ContactPageCallback callback) {
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = contactsResp;
        task.callback = callback;
        task.callbackArg = extraArg;
        task.actionType = EDBActionType.EOnlineContactsOffsetLocalCompare;
        enqueueDbTask(task);
    }

    /**
     * Queues a page of server requests for doCompareContactRequests. After merging, that method
     * queues EGetListContactRequests with the same callback, so the callback sees the whole stored
     * list rather than the raw reply.
     */
    private void postContactRequestsCompare(long ownerId, ListContactRequestsResp resp, Object extraArg, RequestsCallback callback) {
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = resp;
        task.actionType = EDBActionType.EOnlineContactRequestsLocalCompare;
        task.callback = callback;
        task.callbackArg = extraArg;
        enqueueDbTask(task);
    }

    /**
     * Returns null both when the queue is empty and when pollLast fails. Callers treat null as "no
     * more work", so the worker exits.
     */
    private DbTask pollDbTask() {
        if (taskQueue != null && !taskQueue.isEmpty()) {
            try {
                // isEmpty and pollLast are not atomic. If another worker takes the last task in
                // between, pollLast returns null rather than blocking.
                return taskQueue.pollLast();
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Tasks are added at the head and taken from the tail (pollLast), so the queue is first-in,
     * first-out. Up to MAX_DB_THREADS (3) threads drain it at once, so two tasks queued back to
     * back can run in parallel and finish in either order.
     */
    private void enqueueDbTask(DbTask task) {
        // Tasks are dropped silently while this account is not accessible, for example after a
        // user switch.
        if (!CurrentUser.isUserAccessible(ownerUserId)) return;
        if (task == null) {
            return;
        }
        // A task with owner 0 or another account's id is logged and dropped; the same check is
        // repeated in the worker loop and in DbResultHandler.
        if (task.ownerUserId != 0L && task.ownerUserId == ownerUserId) {
            // Adds at the head while workers take from the tail. When 256 tasks are already
            // waiting, addFirst throws IllegalStateException and the exception reaches the caller.
            taskQueue.addFirst(task);
            // At the cap the task is already queued; a running worker will poll it.
            if (activeThreads.get() >= MAX_DB_THREADS) {
                return;
            }

            activeThreads.incrementAndGet();
            try {
                new DbTaskThread().start();
            } catch (OutOfMemoryError | Exception e) {
                activeThreads.decrementAndGet();
                LogUtils.logException(e);
            }
            return;
        }
        LogUtils.debug(tag, "pushDBActionTask: taskData.ownerUserID == 0 || taskData.ownerUserID != ACCOUNT_ID," +
                "taskData.ownerUserID = " + task.ownerUserId);
    }

    /**
     * Fetches one user from the server through fetchContactsFromServer with notifyChange and
     * needCancelLogic both true, and reports the first bean of the reply. Ids below 1 fail at once
     * with a message. The id is sent as an int, so it must fit in 32 bits.
     */
    final void loadContactById(long ownerId, long contactUserId, Object extraArg, boolean showLoadingDialog,
                               boolean updateLocal, final ContactLoadCallback<?> callback) {
        if (contactUserId < 1L) {
            if (callback != null) {
                try {
                    callback.onError("error: userId < 1");
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
            return;
        }

        ArrayList<Integer> userIdList = new ArrayList<>(1);
        userIdList.add((int) contactUserId);
        // The single id is wrapped in a one-element list because listUsers takes a batch;
        // updateLocal decides whether the reply is stored.
        fetchContactsFromServer(ownerId, userIdList, extraArg, showLoadingDialog, updateLocal, true, true, new ContactBatchCallback() {
            @Override
            public void onError(String errMsg, Object extra) {
                if (callback == null) return;
                try {
                    callback.onError(errMsg);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onResult(List<ContactBean> fullContacts, Object extra) {
                // A null callback is allowed; each branch then does nothing.
                if (callback == null) return;
                try {
                    if (fullContacts != null && fullContacts.size() > 0) {
                        callback.onLoaded(fullContacts.get(0), extra);
                    } else {
                        // An empty or null reply is reported as onError(null), so callers see no
                        // separate not-found case.
                        callback.onError(null);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onComplete(Object extra) {
                ContactNotifier.onContactRemoved(this, extra);
            }

            @Override
            public void onCanceled() {
                if (callback == null) return;
                try {
                    callback.onCanceled();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * One listener handles seven notification topics, choosing a branch from the numeric suffix of
     * event.target. A second listener starts a network sync on each TCP-CONNECTED. The method is
     * synchronized, like unregisterTcpListeners, so a subscribe and an unsubscribe of the same
     * keys cannot interleave.
     */
    private synchronized void registerTcpListeners() {
        EventBus.EventCallback tcpNotifyListener = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                //只处理当前用户数据
                if (event.delay != ownerUserId || !CurrentUser.isUserAccessible(ownerUserId)) return;
                // event.delay carries the owner id in these events; only notifications addressed
                // to this owner and arriving while it is accessible get past the check above.
                String target = String.valueOf(event.target);
                Packet packet = (Packet) event.payload;
                if (!target.startsWith("TCP_NTF_RS_")) return;
                // "TCP_NTF_RS_" is 11 characters, so substring(11) of "TCP_NTF_RS_51" yields "51".
                // A non-numeric suffix throws NumberFormatException, which the catch at the bottom
                // logs.
                String code = target.substring(11);
                try {
                    switch (Integer.parseInt(code)) {
                        // Code 41, a user profile changed. The owner's own profile goes to
                        // UserAccountManager2. Another user is handled only if already a friend or
                        // blocked, and the new bean is stored only when the change mask is
                        // positive.
                        case 41: {
                            UserUpdatedNotif userUpdatedNotif = UserUpdatedNotif.parseFrom(packet.getContent());
                            if (!userUpdatedNotif.hasUser()) return;
                            User user = userUpdatedNotif.getUser();
                            LogUtils.verbose("ContactEvent", "user updated: " + user.getUserId());
                            if (user.getUserId() == ownerUserId) {
                                UserAccountManager2.getInstance().onUserUpdated(userUpdatedNotif);
                                break;
                            }
                            //更新用户好友信息
                            ContactBean tempBean = getAnyContact(user.getUserId());
                            // Unknown users and updates without a name are ignored, so strangers
                            // never enter the maps on this path.
                            if (tempBean == null || TextUtils.isEmpty(user.getName())) {
                                return;
                            }
                            //比较用户信息是否变化
                            int change = ContactUpdateComparator.getUserChangeMask(user, tempBean);
                            // The bean is rebuilt from the pushed user over the existing one even
                            // when nothing changed; it is queued only when change > 0.
                            ContactBean newBean = ContactMapper.toContactBean(user, ownerUserId, false, null, tempBean);
                            if (change > 0) {
                                // notifyContactsUpdated queues EUpdateContact with notification
                                // on, so the comparator fires change events in the worker.
                                notifyContactsUpdated(ownerUserId, Collections.singletonList(newBean));
                            }
                            break;
                        }
                        // Code 42, a user was blocked. The user is fetched from the server without
                        // storing, and the result is moved to the blacklist.
                        case 42: {
                            int contactId = UserBlockedNotif.parseFrom(packet.getContent()).getUserId();
                            final long currentOwnerId = ownerUserId;
                            // The blocked id rides in the callback's value so that onError can
                            // recover it. currentOwnerId is captured so both callbacks queue work
                            // for this owner.
                            loadContactById(currentOwnerId, contactId, null, false, false, new ContactLoadCallback<Integer>(contactId) {
                                @Override
                                public void onError(String msg) {
                                    // If the server lookup fails, the cached bean, or a
                                    // placeholder with contact type 2, is blocked instead. A
                                    // second lookup with updateLocal true and no callback is then
                                    // started for the same id.
                                    Integer blockedId = getValue();
                                    List<ContactBean> contactList = new ArrayList<>();
                                    ContactBean newBean = getContact(blockedId.intValue());
                                    if (newBean == null) {
                                        newBean = new ContactBean(ownerUserId);
                                        newBean.setContactId(blockedId.intValue());
                                        newBean.setContactType(2);
                                    }
                                    newBean.setInBlackList(true);
                                    contactList.add(newBean);
                                    postAddToBlackList(currentOwnerId, contactList);
                                    loadContactWithCallback(currentOwnerId, blockedId.intValue(), null, false, null);
                                }

                                @Override
                                public void onLoaded(ContactBean bean, @Nullable Object extra) {
                                    // On success a null bean blocks nothing.
                                    if (bean != null) {
                                        List<ContactBean> contactList = new ArrayList<>();
                                        contactList.add(bean);
                                        postAddToBlackList(currentOwnerId, contactList);
                                    }
                                }
                            });
                            break;
                        }
                        // Code 43, a user was unblocked. Only the id is known, so the id-list form
                        // of EDeleteFromBlackList is used.
                        case 43: {
                            int unblockedId = UserUnblockedNotif.parseFrom(packet.getContent()).getUserId();
                            List<Long> contactIdList = new ArrayList<>();
                            contactIdList.add((long) unblockedId);
                            postDeleteFromBlackListIds(ownerUserId, contactIdList);
                            break;
                        }
                        // Code 44, a last-seen change, is handed to contactStore only when the
                        // notification carries one.
                        case 44: {
                            LastSeenUpdatedNotif lastSeenUpdatedNotif = LastSeenUpdatedNotif.parseFrom(packet.getContent());
                            if (lastSeenUpdatedNotif.hasLastSeen()) {
                                UserLastSeen lastSeen = lastSeenUpdatedNotif.getLastSeen();
                                contactStore.updateFromContact(lastSeen.getUid(), lastSeen);
                            }
                            break;
                        }
                        // Code 46, a focus status change. Only a known friend or blocked user
                        // whose focus-until value differs is changed and re-saved with
                        // notification on.
                        case 46: {
                            FocusStatusUpdatedNotif focusStatusUpdatedNotif = FocusStatusUpdatedNotif.parseFrom(packet.getContent());
                            if (focusStatusUpdatedNotif == null) return;

                            int userId = focusStatusUpdatedNotif.getUserId();
                            ContactBean contactBean = getAnyContact(userId);
                            if (contactBean != null && contactBean.getFocusUntil() != focusStatusUpdatedNotif.getFocusUntil()) {
                                contactBean.setFocusUntil(focusStatusUpdatedNotif.getFocusUntil());
                                postUpdateContacts(ownerUserId, Collections.singletonList(contactBean), true);
                            }
                            break;
                        }
                        // Code 51, a contact record changed. It is ignored until the first local
                        // read has finished, so that the maps reflect the database before being
                        // patched.
                        case 51: {
                            if (!isDbReady()) {
                                return;
                            }
                            ContactUpdatedNotif contactUpdatedNotif = ContactUpdatedNotif.parseFrom(packet.getContent());
                            if (contactUpdatedNotif.hasContact()) {
                                Contact contact = contactUpdatedNotif.getContact();
                                if (!contact.hasUser()) return;
                                long userId = contact.getUser().getUserId();
                                LogUtils.verbose("ContactEvent", "contact updated: " + userId);

                                // Deleted contact. A blocked user stays blocked and is re-saved
                                // with click time 0. Anyone else is removed from the friend table
                                // and cached as a stranger built with type 2 and update time -1.
                                if (contact.getDeleted()) {
                                    ContactBean contactBean = getAnyContact(userId);
                                    if (contactBean != null && contactBean.isInBlackList()) {
                                        ContactBean newContact = ContactUtils.toContactBean(ownerUserId, contactUpdatedNotif.getContact());
                                        newContact.setClickTime(0L);
                                        List<ContactBean> tempContacts = new ArrayList<>();
                                        tempContacts.add(newContact);
                                        notifyContactsUpdated(ownerUserId, tempContacts);
                                    } else {
                                        deleteContactTask(ownerUserId, userId);
                                        //缓存到陌生人表
                                        ContactBean tempBean = ContactUtils.fillContactBean(ownerUserId, contactBean, contactUpdatedNotif.getContact(), 2);
                                        tempBean.setUpdateTime(-1L);
                                        contactCache.addStranger(tempBean);
                                    }
                                } else {
                                    //如果是本地联系人则更新本地联系人，否则按新联系人添加
                                    ContactBean tempContact = getContactInMemory(userId);
                                    // Friend already in memory. Only the first differing field
                                    // decides the event: a changed alias sends a name update,
                                    // otherwise a changed low-res photo id sends a photo update,
                                    // otherwise a plain update is queued.
                                    if (tempContact != null) {
                                        ContactBean tempNewContact = ContactUtils.fillContactBean(ownerUserId, tempContact, contact, 1);
                                        if (!TextUtils.equals(contact.getAlias(), tempContact.getLocalNoteName())) {
                                            updateContactName(ownerUserId, tempNewContact);
                                        } else if (!TextUtils.equals(contact.getUser().getPhotoSet().getLoRes().getFileId(), tempContact.getPhotoFileId())) {
                                            updateContactPhoto(ownerUserId, tempNewContact);
                                        } else {
                                            List<ContactBean> beanList = new ArrayList<>();
                                            beanList.add(tempNewContact);
                                            notifyContactsUpdated(ownerUserId, beanList);
                                        }
                                    } else {
                                        // Not a friend in memory: the contact is stored as a new
                                        // friend. Last-seen is requested only for users whose type
                                        // is not 1 and who are not certified.
                                        ContactBean addBean = ContactUtils.toContactBeanWithType(ownerUserId, contactUpdatedNotif.getContact(), 1);
                                        addContactLocal(ownerUserId, addBean);

                                        if (addBean.getUserType() != 1 && !addBean.isCertified()) {
                                            contactStore.requestLastSeen(contactUpdatedNotif.getContact().getUser().getUserId());
                                        }
                                    }
                                }
                                //注销用户
                                if (contact.getUser().getDeleted()) {
                                    // The user's account itself is deleted. Photo and id events
                                    // are sent, the user is cached as a stranger and recorded in
                                    // deletedIds, and CTT-USER-DEL is posted with the id. This
                                    // runs after, and independently of, the add or update branch
                                    // above.
                                    ContactBean tempContact = ContactUtils.toContactBean(ownerUserId, contactUpdatedNotif.getContact());
                                    List<ContactBean> tempBeans = new ArrayList<>(1);
                                    tempBeans.add(tempContact);
                                    ContactEventSender.sendContactEvent(ownerUserId, tempBeans, "-CTT-UPDT-PHOTO");
                                    ContactEventSender.sendContactEvent(ownerUserId, tempBeans, "CTT-UPDT-ID");
                                    contactCache.addStranger(tempContact);
                                    deletedIds.put(tempContact.getContactIdL(), Boolean.TRUE);
                                    ContactEventSender.sendContactEvent(ownerUserId, Collections.singletonList(tempContact.getContactIdL()), "CTT-USER-DEL");
                                }
                            }
                            break;
                        }
                        // Code 52, a contact request changed. State 1 also cancels the request
                        // notification, state 5 deletes the stored row, states 0, 2, 3 and 4 store
                        // it, and any other state is ignored.
                        case 52: {
                            ContactRequest contactRequest = ContactRequestUpdatedNotif.parseFrom(packet.getContent()).getContactRequest();
                            if (!contactRequest.hasSender()) return;
                            int stateValue = contactRequest.getStateValue();
                            if (stateValue == 1) {
                                postHandleContactRequest(ownerUserId, contactRequest, false);
                                ContactUtils.cancelRequestNotification(ownerUserId, contactRequest.getSender().getUserId());
                            } else if (stateValue == 5) {
                                postHandleContactRequest(ownerUserId, contactRequest, true);
                            } else if (stateValue == 0 || stateValue == 2 || stateValue == 3 || stateValue == 4) {
                                postHandleContactRequest(ownerUserId, contactRequest, false);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any parse failure or runtime error inside the switch is logged and the
                    // notification dropped.
                    LogUtils.logException(tag, e);
                }
            }

            @Override
            public void onObserverException(String msg) {
            }
        };

        EventBus eventBus = EventBus.getInstance();
        // The same listener and key serve all seven topics; unregisterTcpListeners must name the
        // same topics to remove them.
        eventBus.subscribe("TCP_NTF_RS_51", tcpNotifyEventKey, true, tcpNotifyListener);
        eventBus.subscribe("TCP_NTF_RS_52", tcpNotifyEventKey, true, tcpNotifyListener);
        eventBus.subscribe("TCP_NTF_RS_41", tcpNotifyEventKey, true, tcpNotifyListener);
        eventBus.subscribe("TCP_NTF_RS_44", tcpNotifyEventKey, true, tcpNotifyListener);
        eventBus.subscribe("TCP_NTF_RS_42", tcpNotifyEventKey, true, tcpNotifyListener);
        eventBus.subscribe("TCP_NTF_RS_43", tcpNotifyEventKey, true, tcpNotifyListener);
        eventBus.subscribe("TCP_NTF_RS_46", tcpNotifyEventKey, true, tcpNotifyListener);

        //重新连接，初始化数据
        EventBus.EventCallback reConnCallback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                if (event.delay == ownerUserId && CurrentUser.isUserAccessible(ownerUserId)
                        && TextUtils.equals((String) event.target, "TCP-CONNECTED")) {
                    // Both loading flags are raised before loadFromNet so the page and request
                    // fetches show their update status.
                    contactsLoading = true;
                    requestsLoading = true;
                    loadFromNet();
                }
            }

            @Override
            public void onObserverException(String msg) {
                LogUtils.debug("onObserverException");
            }
        };
        eventBus.subscribe("TCP-CONNECTED", reconnectEventKey, true, reConnCallback);
        // Set last, after every subscription is in place.
        listening = true;
    }

    /**
     * Reads the given ids straight from the contact table and also caches them. Rows with the
     * starred flag go into blackList and rows whose unread count is 1 go into friendsById, both
     * keyed by seq; other rows are returned but not cached. Returns null for null or empty input,
     * for a missing session, and when no row matches, so a non-null result is never empty.
     */
    private List<ContactBean> getContactDirectInDB(List<Integer> contactIdList) {
        List<ContactBean> contacts = null;
        if (contactIdList != null && !contactIdList.isEmpty()) {
            DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
            if (userDaoSession == null) {
                LogUtils.error(tag, "getContactDirectInDB: error userDaoSession == null");
                return null;
            }
            List<Contact2> rows = userDaoSession.getRowContactDao().queryBuilder()
                    .where(RowContactDao.Properties.ContactId.in(contactIdList)).list();
            if (ContactConverter.isCollectionEmpty(rows)) {
                return null;
            }
            contacts = new ArrayList<>(rows.size());
            for (Contact2 row : rows) {
                ContactBean bean = ContactConverter.rowToContactBean(ownerUserId, row);
                if (row.getStarred()) {
                    blackList.put(row.getSeq(), bean);
                } else if (row.getUnreadCount() == 1) {
                    friendsById.put(row.getSeq(), bean);
                }
                contacts.add(bean);
            }
        }
        return contacts;
    }

    //联系人搜索--》查询本地
    private void postSearchContacts(long ownerId, String text, Object extraArg, ContactSearchCallback callback) {
        // The result reaches the callback on the main thread, split by DbResultHandler into
        // friends, strangers and blocked users.
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = text;
        task.actionType = EDBActionType.ESearchContacts;
        task.callbackArg = extraArg;
        task.callback = callback;
        enqueueDbTask(task);
    }

    //联系人获取请求--》查询本地
    private void postSearchContactRequest(long ownerId, int userId, RequestSearchCallback callback) {
        // The request row is looked up by sender id; the callback gets null when there is none.
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = userId;
        task.actionType = EDBActionType.ESearchContactRequest;
        task.callbackArg = null;
        task.callback = callback;
        enqueueDbTask(task);
    }

    /**
     * Only the first result entry is used. A user not known as a friend or blocked is built from
     * the entry and cached as a stranger. The referer's related id becomes the hash tag, and its
     * type number is turned into a source name. A reply with no entries gives onSearchFail(false,
     * 404); an entry without a user calls neither callback.
     */
    private void searchUserOnServer(String searchText, boolean showLoadingDialog, final UserSearchCallback userSearchCallback) {
        if (TextUtils.isEmpty(searchText) || userSearchCallback == null) {
            return;
        }
        ReqManager.getInstance(ownerUserId).searchUser(searchText, new TcpReqObserver<SearchUserResp>(showLoadingDialog) {
            @Override
            public void onSuccess(SearchUserResp searchUserResp) {
                if (searchUserResp != null && searchUserResp.getEntriesCount() > 0) {
                    SearchUserResultEntry resultEntry = searchUserResp.getEntries(0);
                    if (resultEntry.hasUser()) {
                        User userInfo = resultEntry.getUser();
                        int userId = userInfo.getUserId();
                        String hashTag = "" + resultEntry.getReferer().getRelatedId();
                        String shareUserId = ContactSourceHelper.toSourceName(resultEntry.getReferer().getType().getNumber());

                        ContactBean contactBean = getAnyContact(userId);
                        if (contactBean == null) {
                            Contact contact = Contact.newBuilder().setUser(userInfo)
                                    .setReferer(resultEntry.getReferer()).build();
                            contactBean = ContactUtils.toContactBean(ownerUserId, contact);
                            contactCache.addStranger(contactBean);
                        }

                        userSearchCallback.onSearchSuccess(contactBean, hashTag, shareUserId);
                    }
                } else {
                    userSearchCallback.onSearchFail(false, 404);
                }
            }

            @Override
            public SearchUserResp parseFromPB(Packet serverPacket) throws InvalidProtocolBufferException {
                return SearchUserResp.parseFrom(serverPacket.getContent());
            }

            @Override
            public void onError(int errCode, Packet serverPacket) {
                // A server error code is passed through with netError false.
                userSearchCallback.onSearchFail(false, errCode);
            }

            @Override
            public void onException(Throwable e, boolean netError) {
                // Exceptions report code 0, with the netError flag telling network failures apart.
                userSearchCallback.onSearchFail(netError, 0);
            }
        });
    }

    /**
     * 增加好友后，保存之
     */
    private void addContactLocal(long ownerId, ContactBean contactBean) {
        // Queues EAddContact, then loads the conversation with this user so its messages are
        // re-queried, and cancels any request notification from the user.
        List<ContactBean> contacts = new ArrayList<>();
        contacts.add(contactBean);

        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = contacts;
        task.actionType = EDBActionType.EAddContact;
        enqueueDbTask(task);

        // updateLastReadTime does nothing when no conversation exists.
        ConversationRouter.getInstance(ownerUserId).loadConversationById(contactBean.getContactIdL(), false,
                conversation -> updateLastReadTime(conversation));

        ContactUtils.cancelRequestNotification(ownerUserId, (int) contactBean.getContactIdL());
    }

    /**
     * Must name the same topics as registerTcpListeners. The user-switch subscription is kept, so
     * resumeListeners can register again later.
     */
    private synchronized void unregisterTcpListeners() {
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_51", tcpNotifyEventKey);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_52", tcpNotifyEventKey);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_41", tcpNotifyEventKey);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_44", tcpNotifyEventKey);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_42", tcpNotifyEventKey);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_43", tcpNotifyEventKey);
        EventBus.getInstance().unsubscribe("TCP_NTF_RS_46", tcpNotifyEventKey);
        EventBus.getInstance().unsubscribe("TCP-CONNECTED", reconnectEventKey);
        listening = false;
    }

    public static ContactManager getInstance(long ownerUserId) {
        // One manager per owner id, looked up or created by ContactManagerRegistry.
        return ContactManagerRegistry.getOrCreateManager(ownerUserId);
    }

    /**
     * Same as postUpdateContacts with notification on; a null list is ignored.
     */
    private void notifyContactsUpdated(long ownerId, List<ContactBean> contacts) {
        if (contacts == null) {
            return;
        }
        postUpdateContacts(ownerId, contacts, true);
    }

    /**
     * Queues EAddToBlackList. The worker marks each bean blocked, type 2, click time 0 and empty
     * note, and moves it from friendsById to blackList.
     */
    final void postAddToBlackList(long ownerId, List<ContactBean> contacts) {
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = contacts;
        task.actionType = EDBActionType.EAddToBlackList;
        enqueueDbTask(task);
    }

    /**
     * silent is the inverse of notify. Silent updates skip the change comparator, the status event
     * and the result delivery.
     */
    private void postUpdateContacts(long ownerId, List<ContactBean> contacts, boolean notify) {
        if (contacts == null) {
            return;
        }
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = contacts;
        task.actionType = EDBActionType.EUpdateContact;
        task.silent = !notify;
        enqueueDbTask(task);
    }

    /**
     * Anything thrown by resumeListeners is rethrown through sneakyThrow, so the checked
     * InterruptedException needs no declaration in the EventBus callback.
     */
    public static void onUserChanged(ContactManager manager, EventBus.Event event) {
        try {
            manager.resumeListeners(event);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Reads all request rows from disk for the callback. A non-null resp serves as a template for
     * the response's other fields; its own request list is replaced by the stored rows.
     */
    private void postContactRequestsList(ListContactRequestsResp resp, RequestsCallback callback) {
        DbTask task = new DbTask();
        task.ownerUserId = ownerUserId;
        task.sourceData = resp;
        task.actionType = EDBActionType.EGetListContactRequests;
        task.callback = callback;
        enqueueDbTask(task);
    }

    /**
     * Queues a non-silent EUpdateContact for one bean, so the row is written and the comparator
     * fires change events.
     */
    private void updateContactName(long ownerId, ContactBean contactBean) {
        List<ContactBean> contacts = new ArrayList<>();
        contacts.add(contactBean);
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = contacts;
        task.actionType = EDBActionType.EUpdateContact;
        task.extraData = "-CTT-UPDT-NAME";
        enqueueDbTask(task);
    }

    /**
     * Sends the new photo set to the server. On success the returned contact, rebuilt as type 1,
     * replaces the friend in memory and is stored, and the callback gets the user id. A reply
     * without a contact fails with an empty message. Error toasts are turned off, so the callback
     * is the only error report.
     */
    private void requestUpdateContactPhoto(final int contactId, PhotoSet photoSet, boolean showLoadingDialog,
                                           final Object extraArg, final ContactPhotoCallback callback) {
        ReqManager.getInstance(ownerUserId).updateContactPhoto(contactId, photoSet, new TcpReqObserver<UpdateContactPhotoResp>(showLoadingDialog) {
            @Override
            public void onSuccess(UpdateContactPhotoResp resp) {
                if (resp != null && resp.hasContact()) {
                    Contact contact = resp.getContact();
                    int userId = contact.getUser().getUserId();
                    ContactBean bean = ContactUtils.toContactBeanWithType(ownerUserId, contact, 1);
                    updateContactPhoto(ownerUserId, bean);
                    if (callback != null) {
                        callback.onSuccess(userId, extraArg);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail(contactId, extraArg, "");
                    }
                }
            }

            @Override
            public UpdateContactPhotoResp parseFromPB(Packet serverPacket) throws InvalidProtocolBufferException {
                return UpdateContactPhotoResp.parseFrom(serverPacket.getContent());
            }

            @Override
            public void onError(int errCode, Packet serverPacket) {
                super.onError(errCode, serverPacket);
                if (callback != null) {
                    callback.onFail(contactId, extraArg, ContactUtils.getErrorMessage(errCode));
                }
            }

            @Override
            public void onException(Throwable e, boolean netError) {
                super.onException(e, netError);
                if (callback != null) {
                    callback.onFail(contactId, extraArg, ContactUtils.getRequestErrorMessage(e, netError));
                }
            }
        }.setShowErrorToast(false));
    }

    /**
     * The bean is put into friendsById right away, before the worker writes the row, so reads
     * right after see the new photo.
     */
    private void updateContactPhoto(long ownerId, ContactBean contactBean) {
        friendsById.put(contactBean.getContactIdL(), contactBean);
        List<ContactBean> contacts = new ArrayList<>();
        contacts.add(contactBean);
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = contacts;
        task.actionType = EDBActionType.EUpdateContact;
        task.extraData = "-CTT-UPDT-PHOTO";
        enqueueDbTask(task);
    }

    /**
     * 获取本地数据库联系人黑名单列表
     */
    final void getBlackListLocal(BlackListReadCallback callback) {
        // callback may be null, as in initLoadLocal; the read then only fills blackList.
        DbTask task = new DbTask();
        task.ownerUserId = ownerUserId;
        task.actionType = EDBActionType.EReadBlackList;
        task.callback = callback;
        enqueueDbTask(task);
    }

    /**
     * 保存或更新联系人最新的备注
     **/
    private void saveRemarkTask(Map<String, SharedPreference> preferences, Pair<Long, String> remark, Object callback) {
        // Normally only one of preferences (a server sync) or remark (a single local edit) is set;
        // doUpdateRemarks handles either. The callback is a Callback2<Boolean> that gets TRUE when
        // the worker finishes.
        DbTask task = new DbTask();
        task.ownerUserId = ownerUserId;
        task.sourceData = preferences;
        task.extraData = remark;
        task.actionType = EDBActionType.EUpdateRemark;
        task.callback = callback;
        enqueueDbTask(task);
    }

    private void deleteContactTask(long ownerId, long contactId) {
        // Queues EDeleteContact for one id. removeContact demotes a cached friend to type 2 and
        // deletes its row.
        List<Long> userIds = new ArrayList<>();
        userIds.add(contactId);
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = userIds;
        task.actionType = EDBActionType.EDeleteContact;
        enqueueDbTask(task);
    }

    private void deleteContactsTask(long ownerId, List<Long> contactIds) {
        // Batch form of deleteContactTask; a null list is ignored.
        if (contactIds == null) {
            return;
        }
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = contactIds;
        task.actionType = EDBActionType.EDeleteContact;
        enqueueDbTask(task);
    }

    private void postHandleContactRequest(long ownerId, ContactRequest contactRequest, boolean isCancelled) {
        // isCancelled is stored in extraData; when true, doHandleContactRequests deletes the row
        // instead of storing it.
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = contactRequest;
        task.extraData = isCancelled;
        task.actionType = EDBActionType.EHandleContactRequests;
        enqueueDbTask(task);
    }

    private void postDeleteFromBlackList(long ownerId, ContactBean contact) {
        // Single-bean form. The worker clears the blocked flag, puts the bean into friendsById and
        // rewrites its row.
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = contact;
        task.actionType = EDBActionType.EDeleteFromBlackList;
        enqueueDbTask(task);
    }

    //批量移出黑名单
    final void postDeleteFromBlackListIds(long ownerId, List<Long> contactIds) {
        // Id-list form. Blocked beans are dropped from blackList and cached as strangers, and rows
        // for these ids with the starred flag are deleted.
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = contactIds;
        task.actionType = EDBActionType.EDeleteFromBlackList;
        enqueueDbTask(task);
    }

    /**
     * Starts three network syncs: contacts from the saved offset, the blacklist, and contact
     * requests. It runs only when connected, when the account is accessible, and at least 15 s
     * after the previous run.
     */
    private void loadFromNet() {
        if (TcpClient.getInstance(ownerUserId).getConnectState() != TcpClient.ConnectState.connected) {
            return;
        }
        if (!CurrentUser.isUserAccessible(ownerUserId)) {
            return;
        }
        if (System.currentTimeMillis() - lastNetInitTime < MIN_INIT_INTERVAL_MS) {
            return;
        }

        LogUtils.verbose(tag, "init data from net");
        // Stamped before the requests go out, so a reconnect during a sync is throttled too.
        lastNetInitTime = System.currentTimeMillis();
        fetchContactsPage(ContactUtils.getContactsOffset(ownerUserId), ownerUserId, false, false, null, new ContactPageCallback() {
            @Override
            public void onPage(List<ContactBean> contacts, long contactsOffset, Object extraArg) {
                // contactStore is refreshed on every call of this callback, even when no contact
                // list came back; the init-data event is posted only when contacts is non-null.
                contactStore.initFromNet();
                if (contacts == null) return;

                AppEventPoster.postNamedEvent(ownerUserId, "CTT-TCP-CONN-INIT-DATA", contactsOffset);
            }

            @Override
            public void onError(String msg) {
            }
        });

        // No callback: the result is handled only inside BlockedListRequest.
        loadBlackListFromServer(ownerUserId, null, false, false, null);

        loadContactRequests();
    }

    private void postDeleteContactRequests(long ownerId, DeleteContactRequestReq.Type type) {
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.sourceData = type;
        task.actionType = EDBActionType.EDeleteFromContactRequests;
        task.silent = true;
        enqueueDbTask(task);
    }

    private void ensurePhotoDir() {
        // Resolved once. If the directory is missing and mkdirs fails, photoDir goes back to null
        // and getPhotoPath returns "".
        if (photoDir == null) {
            photoDir = FilePathUtils.getOrCreateTypeDir(5, ownerUserId);
            if (photoDir != null) {
                File dir = new File(photoDir);
                if ((!dir.exists() || !dir.isDirectory()) && !dir.mkdirs()) {
                    photoDir = null;
                }
            }
        }
    }

    /**
     * Runs on a worker after the server has deleted requests. Only types 0 and 2 reset the request
     * count, because type 1 leaves the state-0 rows in place.
     */
    private void doDeleteContactRequests(DbTask task) {
        DeleteContactRequestReq.Type type = (DeleteContactRequestReq.Type) task.sourceData;
        if (type == null) return;

        DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(tag, "doDeleteFromContactRequest: error userDaoSession == null");
            return;
        }

        QueryBuilder<RowRequestInfoStore> qb = userDaoSession.getRowRequestInfoStoreDao().queryBuilder();
        // 0：删除所有请求；1：删除已处理的请求；2：删除待处理的请求
        if (type.getNumber() == 0) {
            userDaoSession.getRowRequestInfoStoreDao().deleteAll();
            setRequestCount(0);
        } else if (type.getNumber() == 1) {
            Property state = RowRequestInfoStoreDao.Properties.State;
            // executeDeleteWithoutDetachingEntities leaves already loaded entities in greenDAO's
            // identity scope.
            qb.where(qb.or(state.eq(2), state.eq(3), state.eq(4))).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
        } else if (type.getNumber() == 2) {
            Property state = RowRequestInfoStoreDao.Properties.State;
            qb.where(qb.or(state.eq(0), state.eq(1))).buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            setRequestCount(0);
        }
    }

    /**
     * Fills remarkCache from every remark row. It runs on the calling thread inside initLoadLocal,
     * before any queued task, and only adds entries.
     */
    private void loadRemarkCache() {
        DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) return;
        for (RowUserRemark remark : userDaoSession.getRowUserRemarkDao().queryBuilder().list()) {
            remarkCache.put(remark.getUserId(), remark.getRemark());
        }
    }

    /**
     * Builds a response from all stored request rows, newest update first; rows with status 0 also
     * go into the pending list. With no rows the callback gets null for both values.
     */
    private void doGetContactRequests(DbTask task) {
        DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(tag, "doGetListContactRequest: error userDaoSession == null");
            return;
        }

        List<RowRequestInfoStore> rowRequestInfoStores = userDaoSession.getRowRequestInfoStoreDao().queryBuilder()
                .orderDesc(RowRequestInfoStoreDao.Properties.Update_time).list();
        if (ContactConverter.isCollectionEmpty(rowRequestInfoStores)) {
            notifyDbResult(task, null);
            return;
        }

        ListContactRequestsResp listContactRequestsResp = (ListContactRequestsResp) task.sourceData;
        ListContactRequestsResp.Builder respBuilder;
        if (listContactRequestsResp != null) {
            respBuilder = ListContactRequestsResp.newBuilder(listContactRequestsResp);
            if (respBuilder.getRequestsCount() > 0) {
                respBuilder.clearRequests();
            }
        } else {
            respBuilder = ListContactRequestsResp.newBuilder();
        }
        List<ContactRequest> validRequests = new ArrayList<>();
        for (RowRequestInfoStore rowRequestInfoStore : rowRequestInfoStores) {
            ContactRequest requestInfo = ContactConverter.rowToContactRequest(rowRequestInfoStore);
            respBuilder.addRequests(requestInfo);
            // Status 0 rows are the pending ones counted by callers, for example setRequestCount
            // in initLoadLocal.
            if (rowRequestInfoStore.getStatus() == 0) {
                validRequests.add(requestInfo);
            }
        }
        // Silent tasks build the result but report nothing.
        if (!task.silent) {
            notifyDbResult(task, new Pair<>(respBuilder.build(), validRequests));
        }
    }

    /**
     * Merges one server page into the request table. State 5 deletes the sender's row; any other
     * state inserts or replaces it through requestToRow. Each write stops if the account is no
     * longer accessible. A callback then triggers a full read so that it sees the merged table.
     */
    private void doCompareContactRequests(DbTask task) {
        ListContactRequestsResp resp = (ListContactRequestsResp) task.sourceData;
        if (resp == null) {
            return;
        }

        DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(tag, "doOnlineContactRequestsLocalCompare: error userDaoSession == null");
            return;
        }

        List<ContactRequest> contactRequestList = resp.getRequestsList();
        List<RowRequestInfoStore> storeList = new ArrayList<>();
        List<RowRequestInfoStore> deleteList = new ArrayList<>();
        for (ContactRequest contactRequest : contactRequestList) {
            if (!CurrentUser.isUserAccessible(ownerUserId)) return;
            // One query per request. unique() expects at most one row per sender and throws
            // DaoException if there are more.
            RowRequestInfoStore store = userDaoSession.getRowRequestInfoStoreDao().queryBuilder()
                    .where(RowRequestInfoStoreDao.Properties.User_id.eq(contactRequest.getSender().getUserId())).unique();

            if (contactRequest.getStateValue() == 5) {
                if (store != null) {
                    deleteList.add(store);
                }
                continue;
            }
            storeList.add(ContactConverter.requestToRow(task.ownerUserId, store, contactRequest));
        }
        if (deleteList.size() > 0) {
            if (!CurrentUser.isUserAccessible(ownerUserId)) return;
            userDaoSession.getRowRequestInfoStoreDao().deleteInTx(deleteList);
        }
        if (storeList.size() > 0) {
            if (!CurrentUser.isUserAccessible(ownerUserId)) return;
            userDaoSession.getRowRequestInfoStoreDao().insertOrReplaceInTx(storeList);
        }
        if (!CurrentUser.isUserAccessible(ownerUserId)) return;
        if (task.callback instanceof RequestsCallback) {
            postContactRequestsList(resp, (RequestsCallback) task.callback);
        }
    }

    private void doSearchContactRequest(DbTask task) {
        int userId = (Integer) task.sourceData;
        DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(tag, "doSearchContactRequest: error userDaoSession == null");
            return;
        }

        RowRequestInfoStore requestInfoStore = userDaoSession.getRowRequestInfoStoreDao().queryBuilder()
                .where(RowRequestInfoStoreDao.Properties.User_id.eq(userId)).unique();
        if (requestInfoStore == null) {
            notifyDbResult(task, null);
            return;
        }
        notifyDbResult(task, ContactConverter.rowToContactRequest(requestInfoStore));
    }

    private void doMarkRequestsRead() {
        DaoSession dao = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
        if (dao == null) {
            LogUtils.error(tag, "doUpdateContactRequestPendingStateToRead: error userDaoSession == null");
            return;
        }
        // Marks every pending request (state 0) as read (state 1) in one SQL statement that
        // bypasses the DAO.
        dao.getDatabase().execSQL("update request_info_store set STATE = ? where STATE = ?", new Integer[]{1, 0});
        // Because the raw update bypasses greenDAO, cached entities are detached; otherwise they
        // would still report state 0.
        dao.getRowRequestInfoStoreDao().detachAll();
        // No row has state 0 afterwards, so the count becomes zero and an empty pending list is
        // posted.
        setRequestCount(0);
        AppEventPoster.postNamedEvent(ownerUserId, "CTT-RFS-REQ-PENDING-DATA", new ArrayList<ContactRequest>());
    }

    /**
     * Copies a contact's photo pair, nickname, user name and deleted flag into that user's stored
     * request row, if one exists. A missing photo pair clears both the photo id and the url.
     */
    private void doUpdateRequestPhotoAndName(DbTask task) {
        ContactBean contactBean = (ContactBean) task.sourceData;
        if (contactBean == null) return;

        DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(tag, "doUpdateContactRequestPhotoAndName: error userDaoSession == null");
            return;
        }
        RowRequestInfoStore requestInfoStore = userDaoSession.getRowRequestInfoStoreDao().queryBuilder()
                .where(RowRequestInfoStoreDao.Properties.User_id.eq(contactBean.getContactIdL())).unique();
        if (requestInfoStore == null) return;

        Pair<String, String> keyPair = ContactUtils.getContactPhotoPair(contactBean);
        if (keyPair == null) {
            requestInfoStore.setPhotoId(null);
            requestInfoStore.setUrl(null);
        } else {
            requestInfoStore.setPhotoId(keyPair.first);
            requestInfoStore.setUrl(keyPair.second);
        }

        // Setter names aside, the row receives the nick, the user name and the deleted flag in
        // that order.
        requestInfoStore.setSenderId(contactBean.getNick());
        requestInfoStore.setRequestId(contactBean.getUserName());
        requestInfoStore.setRead(contactBean.isUserDeleted());
        userDaoSession.getRowRequestInfoStoreDao().update(requestInfoStore);
    }

    /**
     * Static so it can be passed as a conversation callback; dialog is null when no conversation
     * exists.
     */
    private static void updateLastReadTime(Conversation dialog) {
        if (dialog != null) {
            ConversationRouter.getInstance(dialog.getUserIdL())
                    .queryMessagesBy(dialog.getNormalizedDialogId(), false, null);
        }
    }

    /**
     * Stores or deletes one request and keeps the pending count right. When the new or the old
     * state is 0, the count is recomputed from the table; for example, accepting a pending request
     * (0 to 2) drops it by one.
     */
    private void doHandleContactRequests(DbTask task) {
        ContactRequest contactRequest = (ContactRequest) task.sourceData;
        if (contactRequest == null) return;
        DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(tag, "doUpdateListContactRequest: error userDaoSession == null");
            return;
        }

        QueryBuilder<RowRequestInfoStore> qb = userDaoSession.getRowRequestInfoStoreDao().queryBuilder();
        WhereCondition condition = RowRequestInfoStoreDao.Properties.User_id.eq(contactRequest.getSender().getUserId());
        RowRequestInfoStore rowRequestInfoStore = qb.where(condition).unique();

        int oldState;
        Object delete = task.extraData;
        // extraData is the isCancelled flag from postHandleContactRequest.
        if (delete != null && (Boolean) delete) {
            if (rowRequestInfoStore != null) {
                oldState = rowRequestInfoStore.getStatus();
                qb.where(condition).buildDelete().executeDeleteWithoutDetachingEntities();
            } else {
                // -1 marks that no previous row existed, so the count is recomputed only if the
                // new state is 0.
                oldState = -1;
            }
        } else {
            if (rowRequestInfoStore == null) {
                rowRequestInfoStore = new RowRequestInfoStore();
            } else {
                long oldTime = rowRequestInfoStore.getUpdateTime();
                // Out-of-order push: a stored row with a later update time wins and the incoming
                // request is dropped.
                if (contactRequest.getUpdateTime() < oldTime) {
                    return;
                }
                //重复的请求信息
                if (contactRequest.getUpdateTime() == oldTime
                        && contactRequest.getStateValue() == 0
                        && rowRequestInfoStore.getStatus() == 0) {
                    // The same pending request seen again raises no second notification and no
                    // count change.
                    return;
                }
            }
            oldState = rowRequestInfoStore.getStatus();
            RowRequestInfoStore requestInfoStore = ContactConverter.requestToRow(task.ownerUserId, rowRequestInfoStore, contactRequest);
            // Only a request arriving in state 0 notifies the user.
            if (contactRequest.getStateValue() == 0) {
                //发送新好友请求通知
                ContactUtils.notifyContactRequest(ownerUserId, contactRequest, ownerUserId);
            }
            userDaoSession.getRowRequestInfoStoreDao().insertOrReplace(requestInfoStore);
        }
        // The result is posted as CTT-REQ-HANDLE on the main thread unless the task is silent.
        if (!task.silent) {
            notifyDbResult(task, contactRequest);
        }
        if (contactRequest.getStateValue() == 0 || oldState == 0) {
            List<RowRequestInfoStore> rs = userDaoSession.getRowRequestInfoStoreDao().queryBuilder()
                    .where(RowRequestInfoStoreDao.Properties.State.eq(0)).list();
            if (rs != null) {
                setRequestCount(rs.size());
            }
        }
    }

    /**
     * Stores the request as accepted (state value 2) unless it already is. addContactAndNotify
     * uses it after a contact is added from the server so the matching request shows as accepted.
     */
    private void autoAcceptRequest(long ownerId, ContactRequest contactRequest, Object extraArg) {
        if (contactRequest != null && contactRequest.hasSender()) {
            if (contactRequest.getState() != ContactRequest.State.ACCEPTED) {
                postHandleContactRequest(ownerId, ContactRequest.newBuilder(contactRequest)
                        .setState(ContactRequest.State.ACCEPTED)
                        .setStateValue(2).build(), false);
            }
        }
    }

    /**
     * Compares incoming remarks with remarkCache and splits them. A user without a cached remark
     * and with a non-empty new one goes to addMap, which inserts a row; any other difference goes
     * to saveMap, which updates an existing row. For example, cache {5:"Bo"} with incoming 5=""
     * and 6="Al" gives saveMap {5:""} and addMap {6:"Al"}.
     */
    private void doUpdateRemarks(DbTask task) {
        Map<String, SharedPreference> remarkMap = (Map<String, SharedPreference>) task.sourceData;
        Pair<Long, String> record;
        if (remarkMap == null) {
            record = (Pair<Long, String>) task.extraData;
            if (record == null) return;
        } else {
            record = null;
        }

        Map<Long, String> saveMap = new HashMap<>();
        Map<Long, String> addMap = new HashMap<>();
        if (remarkMap != null) {
            for (SharedPreference preference : remarkMap.values()) {
                try {
                    // Each value is Base64 of a Remark protobuf whose content and salt are
                    // decrypted with the owner's key. Only InvalidProtocolBufferException is
                    // caught here; any other failure ends the whole task in the worker's catch.
                    Remark remarkProto = Remark.parseFrom(Base64.decode(preference.getValue(), Base64.NO_WRAP));
                    String remarkValue = RemarkCipher.decryptRemarkContent(ownerUserId, remarkProto.getContent().toByteArray(), remarkProto.getSalt().toByteArray());
                    long userId = remarkProto.getTargetId();
                    String value = remarkCache.get(userId);
                    if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(remarkValue)) {
                        addMap.put(userId, remarkValue);
                        continue;
                    }
                    if (!TextUtils.equals(value, remarkValue)) {
                        saveMap.put(userId, remarkValue);
                    }
                } catch (InvalidProtocolBufferException e) {
                    LogUtils.logException(e);
                }
            }
        }
        // A single local edit from saveRemark uses the same add-or-save rule as the synced values.
        if (record != null) {
            long remarkContactId = record.first;
            String remark = record.second;
            String value = remarkCache.get(remarkContactId);
            if (TextUtils.isEmpty(value) && !TextUtils.isEmpty(remark)) {
                addMap.put(remarkContactId, remark);
            } else if (!TextUtils.equals(value, remark)) {
                saveMap.put(remarkContactId, remark);
            }
        }
        DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
        if (userDaoSession == null) {
            LogUtils.error(tag, "doSearchContactRequest: error userDaoSession == null");
            return;
        }
        List<RowUserRemark> removeList = new ArrayList<>();
        List<RowUserRemark> remarks = new ArrayList<>();
        List<ContactSnapshot> updateNames = new ArrayList<>();
        // Only saveMap users that already have a remark row are touched. A saveMap entry without a
        // row is not written, and its cache entry is left unchanged.
        List<RowUserRemark> userRemarks = userDaoSession.getRowUserRemarkDao().queryBuilder()
                .where(RowUserRemarkDao.Properties.UserId.in(saveMap.keySet())).list();
        for (RowUserRemark remark2 : userRemarks) {
            long userId = remark2.getUserId();
            String value = saveMap.get(userId);
            if (!TextUtils.equals(remark2.getRemark(), value)) {
                // A bean in memory gets the new note name, and a name event is queued for it.
                ContactBean bean = getContact(userId);
                if (bean != null) {
                    bean.setLocalNoteName(value);
                    updateNames.add(ContactSnapshot.of(userId, null, value));
                }
                remark2.setRemark(value);
                // An empty remark removes both the row and the cache entry instead of storing "".
                if (TextUtils.isEmpty(value)) {
                    remarkCache.remove(userId);
                    removeList.add(remark2);
                    continue;
                }
                if (value != null) {
                    remarkCache.put(userId, value);
                    remarks.add(remark2);
                }
            }
        }
        for (Map.Entry<Long, String> entry : addMap.entrySet()) {
            long userId = entry.getKey();
            String remark2 = entry.getValue();
            remarkCache.put(userId, remark2);
            RowUserRemark remark3 = new RowUserRemark();
            remark3.setUserId(userId);
            remark3.setRemark(remark2);
            updateNames.add(ContactSnapshot.of(userId, null, remark2));
            remarks.add(remark3);
        }
        // New and changed rows are written in one transaction, emptied ones deleted in another.
        userDaoSession.getRowUserRemarkDao().insertOrReplaceInTx(remarks);
        userDaoSession.getRowUserRemarkDao().deleteInTx(removeList);

        // New remarks from addMap are always announced; changed ones only when the bean was in
        // memory.
        if (!updateNames.isEmpty()) {
            ContactEventSender.sendContactEvent(ownerUserId, updateNames, "-CTT-UPDT-NAME");
        }

        // Always reports completion, so saveRemark's callback gets TRUE even when nothing changed.
        notifyDbResult(task, null);
    }

    /**
     * Called off the main thread by isUserDeletedCached; isUserDeleted performs the one-time load.
     */
    private void loadDeletedIds(long userId) {
        isUserDeleted(userId);
    }

    /**
     * If the owner's own id sits in friendsById, it is deleted from the friend table, but only
     * while MyApplication's lastStatus lies between 1 and 2142.
     */
    private void removeSelfFromFriends() {
        if (MyApplication.getInstance4().lastStatus > 0 && MyApplication.getInstance4().lastStatus <= 2142) {
            long selfId = ownerUserId;
            if (friendsById.containsKey(selfId)) {
                deleteContactTask(selfId, selfId);
            }
        }
    }

    /**
     * Registers listeners after a user switch only when none are active and this owner is now the
     * current user. Nothing is unregistered here when another user becomes current.
     */
    private void resumeListeners(EventBus.Event event) throws InterruptedException {
        if (!listening && UserAccountManager2.getInstance().isCurrentUser(ownerUserId)) {
            registerTcpListeners();
        }
    }

    /**
     * Hands a worker's result to the main thread through a new DbResultHandler that carries the
     * task and result in its fields. Types not listed below, such as the compare, pending-to-read,
     * request-user-info and delete-requests tasks, get no main-thread step.
     */
    private void notifyDbResult(DbTask task, Object result) {
        if (task == null) return;
        try {
            EDBActionType actionType = task.actionType;
            if (actionType == EDBActionType.EReadContacts) {
                // The first local contact read marks the database ready. The flag is set before
                // CTT-DATABASE_INIT is posted, so listeners of that event already see isDbReady()
                // true.
                if (!dbInitialized) {
                    String topic = EventBus.buildKey(ContactManager.class, "ContactDatabaseInitialized");
                    dbInitialized = true;
                    EventBus.Event event = new EventBus.Event(ownerUserId);
                    event.target = "CTT-DATABASE_INIT";
                    event.topic = topic;
                    EventBus.getInstance().post(event);
                    LogUtils.info(tag, "database initialized,friends cached in memory:" +
                            ((listFriends() != null) ? listFriends().size() : 0));
                }
                DbResultHandler resultHandler = new DbResultHandler(Looper.getMainLooper());
                resultHandler.task = task;
                resultHandler.result = result;
                resultHandler.sendMessage(Message.obtain());
            } else if (actionType == EDBActionType.EReadBlackList) {
                DbResultHandler resultHandler = new DbResultHandler(Looper.getMainLooper());
                resultHandler.task = task;
                resultHandler.result = result;
                resultHandler.sendMessage(Message.obtain());
            } else if (actionType == EDBActionType.ESearchContacts) {
                DbResultHandler resultHandler = new DbResultHandler(Looper.getMainLooper());
                resultHandler.task = task;
                resultHandler.result = result;
                resultHandler.sendMessage(Message.obtain());
            } else if (actionType == EDBActionType.EGetListContactRequests) {
                DbResultHandler resultHandler = new DbResultHandler(Looper.getMainLooper());
                resultHandler.task = task;
                resultHandler.result = result;
                resultHandler.sendMessage(Message.obtain());
            } else if (actionType == EDBActionType.ESearchContactRequest) {
                // A request search without a callback has nothing to deliver and is dropped here.
                if (task.callback == null) {
                    return;
                }
                DbResultHandler resultHandler = new DbResultHandler(Looper.getMainLooper());
                resultHandler.task = task;
                resultHandler.result = result;
                resultHandler.sendMessage(Message.obtain());
            } else if (actionType == EDBActionType.EAddContact
                    || actionType == EDBActionType.EUpdateContact
                    || actionType == EDBActionType.EDeleteContact
                    || actionType == EDBActionType.EAddToBlackList
                    || actionType == EDBActionType.EDeleteFromBlackList
                    || actionType == EDBActionType.EHandleContactRequests
                    || actionType == EDBActionType.EUpdateRemark) {
                DbResultHandler resultHandler = new DbResultHandler(Looper.getMainLooper());
                resultHandler.task = task;
                resultHandler.result = result;
                resultHandler.sendMessage(Message.obtain());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Lookup order: the owner (only when includeSelf is set, as a new bean each call), then
     * friends, then blocked users, then contactCache.getStranger. No database read happens here.
     */
    public ContactBean findContact(long userId, boolean includeSelf) {
        if (includeSelf && userId == ownerUserId) {
            return ContactUtils.createSelfContactBean(ownerUserId);
        }
        ContactBean ret = friendsById.get(userId);
        if (ret == null) {
            ret = blackList.get(userId);
        }
        //查找陌生人
        return ret == null ? contactCache.getStranger(userId) : ret;
    }

    public void loadBlackListFromServer(long ownerId, Object arg, boolean showLoadingDialog, boolean isCancelObserverByUser, BlackListReadCallback callback) {
        // ReqManager is chosen by ownerUserId while ownerId travels with the request. All
        // arguments are packed into the array that BlockedListRequest receives.
        ReqManager.getInstance(ownerUserId).listBlockedUsers(new BlockedListRequest(this, isCancelObserverByUser,
                new Object[]{callback, arg, showLoadingDialog, isCancelObserverByUser, ownerId}, ownerId));
    }

    /**
     * A friend or blacklisted contact held in memory; null for others.
     */
    public ContactBean getCachedContact(long userId) {
        return getAnyContact(userId);
    }

    @Nullable
    public List<ContactBean> listCachedContacts() {
        if (ContactConverter.isMapEmpty(blackList)) {
            return null;
        }
        return new ArrayList<>(blackList.values());
    }

    /**
     * For an id in both maps the friend entry wins; strangers are not searched.
     */
    public ContactBean getAnyContact(long userId) {
        ContactBean contact = friendsById.get(userId);
        return contact == null ? blackList.get(userId) : contact;
    }

    public void loadContactWithCallback(long ownerId, long userId, Object extraArg, boolean showLoadingDialog, ContactLoadCallback<?> callback) {
        loadContactById(ownerId, userId, extraArg, showLoadingDialog, true, callback);
    }

    public void putStateMapping(Integer key, Integer value) {
        getStateMap().put(key, value);
    }

    /**
     * 按用户id从本地或网络获取联系人
     */
    public void getContactAsync(final int userId, final CallbackUtils.Callback2<ContactBean> callback) {
        ContactBean contact = getContact(userId);
        if (contact != null) {
            CallbackUtils.call(callback, contact);
            return;
        }
        TaskRunner.execute(ApplicationUtil.isMainThread(), new TaskRunner.TaskCallback(null) {
            @Override
            public void onInterrupted(Object data) {
                LogUtils.error(tag, "getContactByDBAndNet() --> onInterrupted() :userId = " + userId);
            }

            @Override
            public void onResult(Object data) {
                // Any ContactBean from the database read, friend or stranger, ends the lookup
                // without a server request.
                if (data instanceof ContactBean) {
                    CallbackUtils.call(callback, (ContactBean) data);
                    return;
                }
                fetchContactsFromServer(ownerUserId, Collections.singletonList(userId),
                        null, false, true, true, false, new ContactBatchCallback() {
                            @Override
                            public void onError(String errMsg, Object extra) {
                                CallbackUtils.call(callback, null);
                            }

                            @Override
                            public void onResult(List<ContactBean> contacts, Object extra) {
                                if (contacts != null && contacts.size() > 0) {
                                    CallbackUtils.call(callback, contacts.get(0));
                                } else {
                                    CallbackUtils.call(callback, null);
                                }
                            }

                            @Override
                            public void onComplete(Object extra) {
                                ContactNotifier.onContactRemoved(this, extra);
                            }

                            @Override
                            public void onCanceled() {
                                ContactNotifier.onContactUpdated(this);
                            }
                        });
            }

            @Override
            public Object run(Object data) {
                return getContactWithDbRead(userId);
            }
        });
    }

    /**
     * 确认收到新来的联系人请求
     */
    public void markRequestsRead(List<Integer> requestIdList) {
        if (requestIdList == null || requestIdList.isEmpty()) return;

        ReqManager.getInstance(ownerUserId).readContactRequests(requestIdList, new TcpReqObserver<Object>(false) {
            @Override
            public void onError(int errCode, Packet serverPacket) {
                LogUtils.debug(tag, "readContactRequests onError errCode ==" + errCode);
            }

            @Override
            public void onException(Throwable e, boolean netError) {
                LogUtils.debug(tag, "readContactRequests onException netError ==" + netError);
            }

            @Override
            public void onSuccess(Object parseFromPB) {
                DbTask task = new DbTask();
                task.ownerUserId = ownerUserId;
                task.sourceData = null;
                task.actionType = EDBActionType.EUpdateContactRequestPendingStateToRead;
                task.callback = null;
                task.callbackArg = null;
                enqueueDbTask(task);
            }

            @Override
            public Object parseFromPB(Packet serverPacket) {
                return null;
            }
        });
    }

    public void verifyContacts(List<Integer> entityId, CallbackUtils.Callback2<Boolean> callback) {
        // With ids, verification runs through verifyContactsOnServer. With a null or empty list
        // the callback is called directly with null, so it must not be null then.
        if (entityId != null && !entityId.isEmpty()) {
            verifyContactsOnServer(entityId, callback);
            return;
        }
        callback.onCallBack(null);
    }

    /**
     * 设置一个联系人的点击时间，将其排到联系人列表最前面
     */
    public void markContactClicked(long userId) {
        // Only friends are marked. The update is silent, so the click time is stored without
        // change events or a result callback.
        ContactBean contact = friendsById.get(userId);
        if (contact == null) {
            return;
        }
        contact.setClickTime(System.currentTimeMillis());
        postUpdateContacts(ownerUserId, Collections.singletonList(contact), false);
    }

    /**
     * 将 用户 id --> ContactBean：先查内存，再查本地数据库
     */
    @WorkerThread
    public ArrayList<ContactBean> resolveContacts(List<Integer> contactIdList, CallbackUtils.Callback2<List<ContactBean>> callback) {
        ArrayList<ContactBean> ret = new ArrayList<>();
        if (ContactConverter.isCollectionEmpty(contactIdList)) {
            CallbackUtils.call(callback, ret);
            return ret;
        }
        ArrayList<Integer> contactIdLost = new ArrayList<>();
        for (Integer id : contactIdList) {
            int contactId = id;
            ContactBean room = findContact(contactId, true);
            if (room == null) {
                contactIdLost.add(contactId);
                continue;
            }
            ret.add(room);
        }

        if (contactIdLost.isEmpty()) {
            CallbackUtils.call(callback, ret);
        } else {
            //从数据库读取联系人信息
            List<ContactBean> contacts = getContactsFromDB(contactIdLost);
            if (contacts != null && contacts.size() > 0) {
                ret.addAll(contacts);
            }
            CallbackUtils.call(callback, ret);
        }
        return ret;
    }

    public int getFriendCount() {
        ConcurrentHashMap<Long, ContactBean> friends = friendsById;
        if (friends == null) {
            return 0;
        }
        return friends.size();
    }

    /**
     * The first parameter is used as the owner id for the local tasks (slot 3); the blocked user's
     * id comes from contactBean. If the reply carries a contact with a user, that contact is
     * unblocked as a type-1 bean and reported with hasContact true. Otherwise only the id is
     * unblocked and reported with false.
     */
    public void unblockUser(long userId, ContactBean contactBean, Object extraArg, boolean showLoadingDialog, UnblockCallback callback) {
        if (contactBean == null) {
            return;
        }
        ReqManager.getInstance(ownerUserId).unblockUser((int) contactBean.getContactIdL(),
                new TcpReqObserver<UnblockUserResp>(showLoadingDialog, new Object[]{callback, extraArg, contactBean, userId}) {
            @Override
            public void onSuccess(UnblockUserResp parseFromPB) {
                UnblockCallback baseCallback = (UnblockCallback) extraDataArray[0];
                long ownerId = (Long) extraDataArray[3];
                try {
                    if (parseFromPB != null && parseFromPB.hasContact()) {
                        Contact contact = parseFromPB.getContact();
                        if (contact.hasUser()) {
                            ContactBean newBean = ContactUtils.toContactBeanWithType(ownerUserId, contact, 1);
                            postDeleteFromBlackList(ownerId, newBean);
                            if (baseCallback != null) {
                                try {
                                    baseCallback.onUnblocked(newBean.getContactIdL(), true, extraDataArray[1]);
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }
                            }
                            return;
                        }
                    }
                    List<Long> contactIdList = new ArrayList<>();
                    long contactId = ((ContactBean) extraDataArray[2]).getContactIdL();
                    contactIdList.add(contactId);
                    postDeleteFromBlackListIds(ownerId, contactIdList);
                    if (baseCallback != null) {
                        try {
                            baseCallback.onUnblocked(contactId, false, extraDataArray[1]);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                } catch (Exception e) {
                    // A failure while handling the reply reports onError(null) and logs the
                    // exception.
                    if (baseCallback != null) {
                        try {
                            baseCallback.onError(null);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    LogUtils.logException(tag, e);
                }
            }

            @Override
            public UnblockUserResp parseFromPB(Packet serverPacket) throws InvalidProtocolBufferException {
                return UnblockUserResp.parseFrom(serverPacket.getContent());
            }

            @Override
            public void onError(int errCode, Packet serverPacket) {
                UnblockCallback baseCallback = (UnblockCallback) extraDataArray[0];
                if (baseCallback != null) {
                    try {
                        baseCallback.onError(ContactUtils.getErrorMessage(errCode));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public void onException(Throwable e, boolean netError) {
                UnblockCallback baseCallback = (UnblockCallback) extraDataArray[0];
                if (baseCallback != null) {
                    try {
                        baseCallback.onError(ContactUtils.getRequestErrorMessage(e, netError));
                    } catch (Exception e2) {
                        LogUtils.logException(e2);
                    }
                }
            }
        });
    }

    public void queryContactStatus(long ownerId, long contactId, boolean showLoadingDialog, FinishCallback callback) {
        // Sends a reportSpam request whose ContactLookupRequest observer gets the callback and
        // contact id in its argument array.
        ReqManager.getInstance(ownerUserId).reportSpam((int) contactId, new ContactLookupRequest(this,
                showLoadingDialog, new Object[]{callback, contactId}, ownerId));
    }

    public void loadContactsByIds(long ownerId, List<Integer> contactIdList, Object extraArg, boolean showLoadingDialog, ContactBatchCallback callback) {
        // Convenience form with updateLocal, notifyChange and needCancelLogic all true.
        fetchContactsFromServer(ownerId, contactIdList, extraArg, showLoadingDialog, true, true, true, callback);
    }

    public void requestContactInfoList(long ownerId, List<Integer> contactIdList, Object extraArg, boolean showLoadingDialog,
                                       boolean updateLocal, boolean notifyChange, boolean needCancelLogic, ContactInfoListCallback callback) {
        // Passes every flag through unchanged; ContactInfoListCallback adapts the batch callbacks
        // to its own names.
        fetchContactsFromServer(ownerId, contactIdList, extraArg, showLoadingDialog, updateLocal, notifyChange, needCancelLogic, callback);
    }

    public void searchContacts(long ownerId, String textName, Object extraArg, ContactSearchCallback userSearchCallback) {
        postSearchContacts(ownerId, textName, extraArg, userSearchCallback);
    }

    /**
     * 从 Server 获取联系人列表
     */
    public void fetchContactsFromServer(long ownerId, List<Integer> contactIdList, Object extraArg, boolean showLoadingDialog,
                                        boolean updateLocal, boolean notifyChange, boolean needCancelLogic, ContactBatchCallback callback) {
        // Without a connection the callback gets a network error message at once, on the caller's
        // thread. Otherwise ReqManager is chosen by ownerUserId while ownerId goes into the
        // request.
        if (TcpClient.getInstance(ownerId).getConnectState() != TcpClient.ConnectState.connected) {
            if (callback != null) {
                callback.onError(ContactUtils.getRequestErrorMessage(null, true), extraArg);
            }
            return;
        }
        // The calling thread is recorded, and ContactInfoListRequest receives it in its argument array.
        boolean onMainThread = Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper();
        ReqManager.getInstance(ownerUserId).listUsers(contactIdList,
                new ContactInfoListRequest(this, showLoadingDialog, new Object[]{callback, extraArg, onMainThread}, ownerId,
                        updateLocal, notifyChange).setNeedCancelLogic(needCancelLogic));
    }

    public void searchContactsInMemory(String searchText, final boolean friendsWanted, boolean async, final ContactsResultCallback callback) {
        // A null callback ends the call at once. Empty text, or no friends, gives onResult(null).
        // Otherwise SearchHelper searches a snapshot copy of the friends through TaskRunner;
        // blocked users are never searched.
        if (callback == null) return;
        if (TextUtils.isEmpty(searchText)) {
            callback.onResult(null);
            return;
        }

        ConcurrentHashMap<Long, ContactBean> friends = friendsById;
        if (friends != null && !friends.isEmpty()) {
            TaskRunner.execute(async, new TaskRunner.TaskCallback(searchText) {
                @Override
                public void onInterrupted(Object data) {
                    LogUtils.error(tag, "searchContactsInMemory() onInterrupted; data =" + data);
                }

                @Override
                public Object run(Object data) {
                    Collection<ContactBean> beans = friendsById.values();
                    String str = (String) getInputData();
                    return SearchHelper.searchContacts(new ArrayList<>(beans), str, friendsWanted);
                }

                @Override
                public void onResult(Object data) {
                    callback.onResult((List<ContactBean>) data);
                }
            });
            return;
        }
        callback.onResult(null);
    }

    public ConcurrentHashMap<Integer, Integer> getStateMap() {
        if (stateMap == null) {
            stateMap = new ConcurrentHashMap<>();
        }
        return stateMap;
    }

    public void loadContactPhoto(long ownerId, long peerUserId, boolean forceUpdate, Object extraArg, ContactLoadCallback<?> callback) {
        ContactBean found = getAnyContact(peerUserId);
        // Unknown users are fetched from the server. The caller's callback is stored as the
        // wrapper's tag by the three-argument ContactLoadCallback constructor.
        if (found == null) {
            //没有联系人则从服务器获取联系人信息
            loadContactWithCallback(ownerId, peerUserId, extraArg, false, new ContactLoadCallback<Object>(ownerId, forceUpdate, callback) {
                @Override
                public void onError(String msg) {
                    // Here tag is the ContactLoadCallback field holding the caller's callback, not
                    // the manager's log tag: the inherited field hides the outer one inside this
                    // anonymous class.
                    if (tag == null) return;
                    try {
                        ((ContactLoadCallback) tag).onError(msg);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                @Override
                public void onLoaded(ContactBean contact, @Nullable Object extra) {
                    if (contact == null) {
                        if (tag != null) {
                            try {
                                ((ContactLoadCallback) tag).onError(null);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                        return;
                    }

                    if (tag != null) {
                        try {
                            ((ContactLoadCallback) tag).onLoaded(contact, extra);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            });
            return;
        }
        // getPhotoPath returns "" when the directory is unavailable, which leaves just ".dec", a
        // relative path that normally does not exist.
        String fullPath = getPhotoPath(found.getContactIdL(), found.getPhotoFileId()) + DEC_SUFFIX;

        // Without a file id and a decryption key, the bean is returned unchanged below.
        if (found.getPhotoFileId() != null && found.getPhotoFileDecryptKey() != null) {
            File decFile = new File(fullPath);
            if (decFile.exists() && decFile.isFile()) {
                found.setNewPhotoFilePath(ownerUserId, null);
                // 头像文件存在，就立即显示之
                found.setPhotoFilePath(fullPath);
            } else {
                // When no decrypted file exists yet, the photo file path is not set.
                found.setNewPhotoFilePath(ownerUserId, null);
            }
            if (callback != null) {
                try {
                    callback.onLoaded(found, extraArg);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
            return;
        }
        if (callback != null) {
            try {
                callback.onLoaded(found, extraArg);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    public int getTotalRequestCount() {
        // Sum of both request counters; each counter posts its own CTT-REQ-COUNT event, not this
        // total.
        return requestCount + pendingRequestCount;
    }

    /**
     * 按用户名称不区分大小写搜索：先自己，再好友，再黑名单，最后服务器
     */
    public void searchContactByName(String textName, boolean showLoadingDialog, UserSearchCallback userSearchCallback) {
        if (TextUtils.isEmpty(textName)) {
            return;
        }

        //先判断是否是自己
        UserInfo user = UserAccountManager2.getInstance().getCachedUserInfo();
        // The owner is matched on the app id, ignoring case. A match builds a bean from the cached
        // profile instead of using any contact entry.
        ContactBean found;
        if (user != null && user.getAppId() != null && user.getAppId().equalsIgnoreCase(textName)) {
            found = new ContactBean(ownerUserId);
            found.setContactId(user.getUserId());
            found.setUserName(user.getUserName());
            found.setPhotoFileId(user.photoFileId);
            found.setPhotoFilePath(user.photoPath);
            found.setPhotoFileDecryptKey(user.photoFileDecryptKey);
            found.setPhotoFileType(user.photoFileType);
            found.setNick(user.getNick());
            found.setBio(user.getBio());
        } else {
            found = null;
        }

        if (found == null) {
            // Then friends, then blocked users, are matched on user name, ignoring case; the first
            // match wins. A local match is reported with referer type "imid" and no hash tag, and
            // the server is not asked.
            List<ContactBean> list = listFriends();
            if (list != null) {
                for (ContactBean contact : list) {
                    if (contact.getUserName().equalsIgnoreCase(textName)) {
                        found = contact;
                        break;
                    }
                }
            }
        }

        if (found == null) {
            List<ContactBean> list = listCachedContacts();
            if (list != null) {
                for (ContactBean contact : list) {
                    if (contact.getUserName().equalsIgnoreCase(textName)) {
                        found = contact;
                        break;
                    }
                }
            }
        }

        if (found != null) {
            if (userSearchCallback != null) {
                userSearchCallback.onSearchSuccess(found, null, "imid");
            }
            return;
        }
        // Only when nothing local matches is the server searched; empty text returned earlier
        // without calling back.
        searchUserOnServer(textName, showLoadingDialog, userSearchCallback);
    }

    @WorkerThread
    public ContactBean getContactWithDbRead(long userId) {
        // Debug builds only warn about database access on the main thread; the read still happens.
        if (BuildConfig2.DEBUG && Looper.myLooper() == Looper.getMainLooper()) {
            LogUtils.warn(tag, "getContactWithReadFromDB: warning operate db from main thread!\nstack ");
        }
        ContactBean bean = friendsById.get(userId);
        if (bean == null) {
            bean = blackList.get(userId);
        }
        // Before the database is ready the maps may be incomplete, so the contact table is read
        // directly, which also fills the maps.
        if (bean == null && !dbInitialized) {
            ArrayList<Integer> ids = new ArrayList<>(1);
            ids.add((int) userId);
            List<ContactBean> contacts = getContactDirectInDB(ids);
            if (contacts != null) {
                // getContactDirectInDB returns null rather than an empty list, so a non-null
                // result has an element at index 0.
                bean = contacts.get(0);
            }
        }
        // Anything still missing falls back to the stranger table.
        return bean == null ? contactCache.getStrangerFromDB(userId) : bean;
    }

    /**
     * Returns only friends. Blocked-only ids are skipped and unknown ids add nothing. For example,
     * friend 1, blocked 2 and unknown 3 give [bean1]; [2] alone gives null; [3] alone gives an
     * empty list, because the list is created before the lookup fails.
     */
    public List<ContactBean> getContactsByIds(List<Long> contactIds) {
        List<ContactBean> contacts = null;
        if (contactIds != null && contactIds.size() > 0) {
            for (Long id : contactIds) {
                long contactId = id;
                if (!friendsById.containsKey(contactId) && blackList.containsKey(contactId)) {
                    continue;
                }
                if (contacts == null) {
                    contacts = new ArrayList<>();
                }
                ContactBean bean = friendsById.get(contactId);
                if (bean == null) {
                    bean = blackList.get(contactId);
                }
                if (bean != null) {
                    contacts.add(bean);
                }
            }
        }
        return contacts;
    }

    public void setRequestCount(int count) {
        // The event fires only on change and carries this counter's new value.
        if (requestCount != count) {
            requestCount = count;
            AppEventPoster.postNamedEvent(ownerUserId, "CTT-REQ-COUNT", count);
        }
    }

    /**
     * 通过联系人偏移号（offset）分页拉取联系人
     */
    public void fetchContactsPage(long offset, final long ownerId, boolean useLocal, boolean showLoadingDialog,
                                  Object extraArg, ContactPageCallback callback) {
        if (contactsLoading) {
            UpdateStatusManager.setUpdateStatus(ownerUserId, 4, true);
        }
        LogUtils.verbose(tag, "get contacts, offset:" + offset);

        ReqManager.getInstance(ownerUserId).listContacts(offset,
                new TcpReqObserver<ListContactsResp>(showLoadingDialog, new Object[]{extraArg, useLocal, callback, ownerId}) {
                    @Override
                    public void onSuccess(ListContactsResp listContactsResp) {
                        try {
                            // Loading status is cleared on the last page, before the owner check,
                            // so it is also cleared for a stale reply.
                            if (!listContactsResp.getHasRemaining() && contactsLoading) {
                                contactsLoading = false;
                                UpdateStatusManager.setUpdateStatus(ownerUserId, 4, false);
                            }
                            if (!CurrentUser.isUserAccessible(ownerUserId) || ownerId != ownerUserId) {
                                LogUtils.debug(tag, "getContacts() --> !AppCache.isLogin() || ownerUserID != ACCOUNT_ID");
                                return;
                            }
                            ContactPageCallback cb = (ContactPageCallback) extraDataArray[2];
                            if (listContactsResp.getHasRemaining()) {
                                LogUtils.verbose(tag, "getContacts() --> listContactsResp.getHasRemaining() " +
                                        "istContactsResp.getOffset()=" + listContactsResp.getOffset()
                                        + " size:" + listContactsResp.getContactsCount());
                                // isShowLoadDialog is this observer's own setting, so every
                                // chained page uses the first page's loading-dialog choice.
                                fetchContactsPage(listContactsResp.getOffset(), (Long) extraDataArray[3],
                                        (Boolean) extraDataArray[1], isShowLoadDialog, extraDataArray[0], cb);
                            }
                            // For example, with saved offset 120, a reply at offset 120 with 5
                            // contacts is treated as known and only reaches the callback path; a
                            // reply at offset 130 is queued for comparison.
                            if (listContactsResp.getContactsList().size() <= 0
                                    || listContactsResp.getOffset() <= ContactUtils.getContactsOffset(ownerUserId)) {
                                if (cb != null) {
                                    if ((Boolean) extraDataArray[1]) {
                                        //本地获取联系人
                                        readContactsLocal((Long) extraDataArray[3], extraDataArray[0], cb);
                                    } else {
                                        cb.onPage(null, listContactsResp.getOffset(), extraDataArray[0]);
                                    }
                                }
                                return;
                            }
                            postContactsOffset(ownerId, listContactsResp, extraDataArray[0], cb);
                        } catch (Exception e) {
                            // Any exception while handling the reply falls back to a local read
                            // when useLocal is set, otherwise onError(null).
                            ContactPageCallback cb = (ContactPageCallback) extraDataArray[2];
                            if (cb != null) {
                                if ((Boolean) extraDataArray[1]) {
                                    readContactsLocal((Long) extraDataArray[3], extraDataArray[0], cb);
                                } else {
                                    cb.onError(null);
                                }
                            }
                        }
                    }

                    @Override
                    public ListContactsResp parseFromPB(Packet serverPacket) throws InvalidProtocolBufferException {
                        return ListContactsResp.parseFrom(serverPacket.getContent());
                    }

                    @Override
                    public void onError(int errCode, Packet serverPacket) {
                        LogUtils.debug(tag, "getContacts onError: errCode == " + errCode);
                        // Errors clear the loading status and fall back the same way as the
                        // exception path above.
                        if (contactsLoading) {
                            contactsLoading = false;
                            UpdateStatusManager.setUpdateStatus(ownerUserId, 4, false);
                        }
                        ContactPageCallback cb = (ContactPageCallback) extraDataArray[2];
                        if (cb != null) {
                            if ((Boolean) extraDataArray[1]) {
                                readContactsLocal((Long) extraDataArray[3], extraDataArray[0], cb);
                            } else {
                                cb.onError(ContactUtils.getErrorMessage(errCode));
                            }
                        }
                    }

                    @Override
                    public void onException(Throwable e, boolean netError) {
                        LogUtils.debug(tag, "getContacts onError: netError == " + netError + " Throwable:" + (e != null ? e.getMessage() : ""));
                        if (contactsLoading) {
                            contactsLoading = false;
                            UpdateStatusManager.setUpdateStatus(ownerUserId, 4, false);
                        }
                        ContactPageCallback cb = (ContactPageCallback) extraDataArray[2];
                        if (cb != null) {
                            if ((Boolean) extraDataArray[1]) {
                                readContactsLocal((Long) extraDataArray[3], extraDataArray[0], cb);
                            } else {
                                cb.onError(ContactUtils.getRequestErrorMessage(e, netError));
                            }
                        }
                    }
                });
    }

    public void setPendingRequestCount(int count) {
        // Posts the same event name as setRequestCount but with only this counter's value, and
        // only on change.
        if (pendingRequestCount != count) {
            pendingRequestCount = count;
            AppEventPoster.postNamedEvent(ownerUserId, "CTT-REQ-COUNT", count);
        }
    }

    /**
     * 从本地数据库读取指定联系人，找不到的再从陌生人表读取
     */
    @WorkerThread
    public List<ContactBean> getContactsFromDB(List<Integer> contactIdList) {
        // Contact table first, then the stranger table for the ids it lacks. For example, ids [1,
        // 2, 3] with only 1 in the contact table read strangers for [2, 3]. Returns null for empty
        // input, and may return null when neither table has any of the ids.
        if (contactIdList != null && !contactIdList.isEmpty()) {
            if (BuildConfig2.DEBUG && Looper.myLooper() == Looper.getMainLooper()) {
                LogUtils.warn(tag, "getContactsFromDB: warning operate db from main thread!\nstack ");
            }
            ArrayList<Integer> ids = new ArrayList<>(contactIdList);
            List<ContactBean> contacts = getContactDirectInDB(ids);
            if (contacts == null) {
                contacts = contactCache.getStrangersFromDB(ids);
            } else if (contacts.size() != ids.size()) {
                for (ContactBean bean : contacts) {
                    // Integer.valueOf forces List.remove(Object); a plain int would call
                    // remove(int index) instead.
                    ids.remove(Integer.valueOf((int) bean.getContactIdL()));
                }
                List<ContactBean> strangers = contactCache.getStrangersFromDB(ids);
                if (strangers != null) {
                    contacts.addAll(strangers);
                }
            }
            return contacts;
        }
        return null;
    }

    public void refreshContacts(List<Integer> contactIdList) {
        // Verification without a callback.
        verifyContactsOnServer(contactIdList, null);
    }

    public void readContactsLocal(long ownerId, Object extraArg, ContactPageCallback callback) {
        // sourceData stays null, so DbResultHandler reports offset 0 for this plain read.
        DbTask task = new DbTask();
        task.ownerUserId = ownerId;
        task.actionType = EDBActionType.EReadContacts;
        task.callback = callback;
        task.callbackArg = extraArg;
        enqueueDbTask(task);
    }

    /**
     * 和服务器同步联系人信息
     */
    public void verifyContactsOnServer(List<Integer> contactIdList, CallbackUtils.Callback2<Boolean> callback) {
        // A null or empty list, or an inaccessible account, returns without calling the callback.
        if (ContactConverter.isCollectionEmpty(contactIdList)) {
            return;
        }

        if (!CurrentUser.isUserAccessible(ownerUserId)) return;

        //去重复
        HashSet<Integer> hashSet = new HashSet<>(contactIdList);
        // Duplicates are dropped through a HashSet, which does not keep order; [3, 1, 3] becomes
        // two ids. The work runs in SyncContactTask, which is told whether the caller was on the
        // main thread.
        ArrayList<Integer> idList = new ArrayList<>(hashSet);
        boolean onMainThread = ApplicationUtil.isMainThread();
        TaskRunner.execute(false, new SyncContactTask(this, idList, callback, onMainThread));
    }

    public void addContact(long ownerId, long userId, String textName, String sharerId, boolean showLoadingDialog, Object extraArg, AddContactCallback callback) {
        // sharerId is parsed as an int after trimming; an empty or unparsable value gives 0 and is
        // logged.
        int shareID;
        if (!TextUtils.isEmpty(sharerId)) {
            try {
                shareID = Integer.parseInt(sharerId.trim());
            } catch (Exception e) {
                LogUtils.error(tag, "addContact parameter error :" + e.getMessage());
                shareID = 0;
            }
        } else {
            shareID = 0;
        }

        // An empty name, "none" or "unrecognized" is replaced by "imid".
        String tempName = !TextUtils.isEmpty(textName) && !TextUtils.equals(textName, "none") && !TextUtils.equals(textName, "unrecognized")
                ? textName : "imid";

        ReqManager.getInstance(ownerUserId).tryAddContact(userId, tempName, shareID, null,
                new TcpReqObserver<TryAddContactResp>(showLoadingDialog, new Object[]{userId, callback, extraArg, ownerId}) {
            @Override
            public void onSuccess(TryAddContactResp addContactResp) {
                try {
                    AddContactCallback baseCallBack = (AddContactCallback) extraDataArray[1];
                    // A reply without a contact, or one not marked successful, reports onError(0,
                    // null, false, extraArg), with requestFailed false because the request itself
                    // went through.
                    if (addContactResp == null || !addContactResp.hasContact()) {
                        if (baseCallBack != null) {
                            try {
                                baseCallBack.onError(0, null, false, extraDataArray[2]);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                        return;
                    }

                    if (!addContactResp.getSucc()) {
                        if (baseCallBack != null) {
                            try {
                                baseCallBack.onError(0, null, false, extraDataArray[2]);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                        return;
                    }

                    Contact contact = addContactResp.getContact();
                    // Stores the new friend and auto-accepts any stored request from this user.
                    addContactFromServer((Long) extraDataArray[3], contact);

                    if (baseCallBack != null) {
                        try {
                            baseCallBack.onSuccess(ContactUtils.toContactBeanWithType(ownerUserId, contact, 1), addContactResp.getDifferentRegion());
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                } catch (Exception e) {
                    // An exception while handling the reply is reported through onException with
                    // netError false, giving onError(-1, ...).
                    onException(e, false);
                }
            }

            @Override
            public TryAddContactResp parseFromPB(Packet serverPacket) throws InvalidProtocolBufferException {
                return TryAddContactResp.parseFrom(serverPacket.getContent());
            }

            @Override
            public void onError(int errCode, Packet serverPacket) {
                LogUtils.debug(tag, "addContact onError errCode == " + errCode);
                AddContactCallback baseCallBack = (AddContactCallback) extraDataArray[1];
                if (baseCallBack != null) {
                    try {
                        baseCallBack.onError(errCode, ContactUtils.getErrorMessage(errCode), true, extraDataArray[2]);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public void onException(Throwable e, boolean netError) {
                LogUtils.debug(tag, "addContact onException netError == " + netError);
                AddContactCallback baseCallBack = (AddContactCallback) extraDataArray[1];
                if (baseCallBack != null) {
                    try {
                        baseCallBack.onError(-1, ContactUtils.getRequestErrorMessage(e, netError), true, extraDataArray[2]);
                    } catch (Exception e2) {
                        LogUtils.logException(e2);
                    }
                }
            }
        });
    }

    public ContactBean getContactInMemory(long userId) {
        // Friends only; blocked users and strangers give null.
        return friendsById.get(userId);
    }

    public void removeSpecialListFromContacts(@Nullable UserRange toBlockList, @Nullable UserRange toKeepList) {
        // Re-fetches the union of both user ranges from the server with updateLocal and
        // notifyChange on and no callback; the local update follows from the stored reply. If both
        // ranges are null or empty, nothing is sent.
        Set<Integer> contacts = new HashSet<>();
        if (toKeepList != null) {
            contacts.addAll(toKeepList.getSpecialListList());
        }
        if (toBlockList != null) {
            contacts.addAll(toBlockList.getSpecialListList());
        }

        if (contacts.isEmpty()) return;

        fetchContactsFromServer(ownerUserId, new ArrayList<>(contacts), null, false, true, true, false, null);
    }

    // 提供当前用户所有好友
    @Nullable
    public List<ContactBean> listFriends() {
        // A copied list of friends; null rather than empty when there are none.
        if (ContactConverter.isMapEmpty(friendsById)) {
            return null;
        }
        return new ArrayList<>(friendsById.values());
    }

    /**
     * Fetches group key material for the sender's device, then asks the server to sync the
     * dialog's history. Without a bundle the request carries only the dialog and target id; with
     * one it also carries timestamp 1, the key version and iteration (narrowed to int) and the
     * device messages. callback2 gets TRUE on success and FALSE on either failure.
     */
    public void syncHistoryMessages(final String imId, long seq, final long senderUserId,
                                    final CallbackUtils.Callback2<Boolean> callback2) {
        List<Long> devices = Collections.singletonList(senderUserId);
        SignalManager.getInstance(ownerUserId).fetchGroupKeys(devices, imId, seq, 0L, new Callback2<SignalManager.DeviceMessageBundle>() {
            @Override
            public void onSuccess(SignalManager.DeviceMessageBundle paramBundle) {
                SyncHistoryMessagesReq syncHistoryMessagesReq = paramBundle == null
                        ? SyncHistoryMessagesReq.newBuilder().setDialogId(imId)
                        .addTargetUserIds((int) senderUserId)
                        .build()
                        : SyncHistoryMessagesReq.newBuilder().setDialogId(imId)
                        .setSyncHistoryMessageFromTimestamp(1L)
                        .setKeyVer((int) paramBundle.keyVer)
                        .setKeyIter((int) paramBundle.keyIter)
                        .addTargetUserIds((int) senderUserId)
                        .addAllDeviceMessages(paramBundle.deviceMessages)
                        .build();

                ReqManager.getInstance(ownerUserId).syncHistoryMessages(syncHistoryMessagesReq, new TcpReqObserver<Object>(false) {
                    @Override
                    public void onError(int errCode, Packet serverPacket) {
                        LogUtils.error(tag, "syncHistoryMessages() -> " +
                                "ReqManager.syncHistoryMessages onError() errCode:" + errCode);
                        if (callback2 != null) {
                            callback2.onCallBack(Boolean.FALSE);
                        }
                    }

                    @Override
                    public void onSuccess(Object parseFromPB) {
                        if (callback2 != null) {
                            callback2.onCallBack(Boolean.TRUE);
                        }
                    }

                    @Override
                    public Object parseFromPB(Packet serverPacket) {
                        return null;
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                LogUtils.error(tag, "syncHistoryMessages() -> " +
                        "SignalManager.shareSecureMsg onError() errorCode:" + errorCode);
                if (callback2 != null) {
                    callback2.onCallBack(Boolean.FALSE);
                }
            }
        });
    }

    /**
     * On success the passed bean itself is changed: blocked, type 2, click time 0. A non-empty
     * note is cleared and a name event sent first. The bean is then stored, the recent contact is
     * updated, and the callback gets a one-element list.
     */
    public void addToBlackListNet(final long ownerId, ContactBean contactBean, Object extraArg, boolean showLoadingDialog, BlackListCallback callBack) {
        if (contactBean == null) {
            return;
        }
        ReqManager.getInstance(ownerUserId).blockUser((int) contactBean.getContactIdL(),
                new TcpReqObserver<Object>(showLoadingDialog, new Object[]{callBack, extraArg, contactBean, ownerId}) {
            @Override
            public void onError(int errCode, Packet serverPacket) {
                BlackListCallback baseCallBack = (BlackListCallback) extraDataArray[0];
                if (baseCallBack != null) {
                    try {
                        baseCallBack.onFail(ContactUtils.getErrorMessage(errCode));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public void onException(Throwable e, boolean netError) {
                BlackListCallback baseCallBack = (BlackListCallback) extraDataArray[0];
                if (baseCallBack != null) {
                    try {
                        baseCallBack.onFail(ContactUtils.getRequestErrorMessage(e, netError));
                    } catch (Exception e2) {
                        LogUtils.logException(e2);
                    }
                }
            }

            @Override
            public void onSuccess(Object parseFromPB) {
                BlackListCallback baseCallBack = (BlackListCallback) extraDataArray[0];
                ArrayList<ContactBean> list = new ArrayList<>(1);
                ContactBean blockedBean = (ContactBean) extraDataArray[2];
                list.add(blockedBean);
                blockedBean.setInBlackList(true);
                blockedBean.setContactType(2);
                blockedBean.setClickTime(0L);
                if (!TextUtils.isEmpty(blockedBean.getLocalNoteName())) {
                    blockedBean.setLocalNoteName("");
                    ContactEventSender.sendContactEvent(ownerUserId, Collections.singletonList(ContactSnapshot.fromBean(blockedBean)), "-CTT-UPDT-NAME");
                }
                postAddToBlackList(ownerId, list);

                ContactUtils.updateRecentContact(ownerUserId, blockedBean.getContactIdL());

                if (baseCallBack != null) {
                    try {
                        baseCallBack.onSuccess(list, extraDataArray[1]);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public Object parseFromPB(Packet serverPacket) {
                return null;
            }
        });
    }

    public List<Long> getFriendIds() {
        // A copied list of friend ids.
        return new ArrayList<>(friendsById.keySet());
    }

    public void clearContactRequest(long contactId, boolean showLoadingDialog, FinishCallback callback) {
        // Sends hideSpamBar for the contact. No local state changes; the callback, when given,
        // gets success or an error message.
        ReqManager.getInstance(ownerUserId).hideSpamBar((int) contactId,
                new TcpReqObserver<Object>(showLoadingDialog, new Object[]{callback}) {
            @Override
            public void onError(int errCode, Packet serverPacket) {
                FinishCallback baseCallback = (FinishCallback) extraDataArray[0];
                if (baseCallback != null) {
                    baseCallback.onError(ContactUtils.getErrorMessage(errCode));
                }
            }

            @Override
            public void onException(Throwable e, boolean netError) {
                FinishCallback baseCallback = (FinishCallback) extraDataArray[0];
                if (baseCallback != null) {
                    baseCallback.onError(ContactUtils.getRequestErrorMessage(e, netError));
                }
            }

            @Override
            public void onSuccess(Object parseFromPB) {
                FinishCallback baseCallback = (FinishCallback) extraDataArray[0];
                if (baseCallback != null) {
                    baseCallback.onSuccess();
                }
            }

            @Override
            public Object parseFromPB(Packet serverPacket) {
                return null;
            }
        });
    }

    public void addContactFromServer(long ownerId, Contact contact) {
        // isAddFriendRequest is true, so the stored request from this user is marked accepted.
        addContactAndNotify(ownerId, contact, true);
    }

    /**
     * Builds photoDir + "<contactId>-<fileId>" with no separator added, so photoDir is expected to
     * end with one. For example, 42 and "f9" give photoDir + "42-f9", and a null file id gives
     * "42-null". Returns "" when the directory is unavailable or anything throws.
     */
    public String getPhotoPath(long contactId, String photoFileId) {
        try {
            ensurePhotoDir();
            if (photoDir == null) {
                return "";
            }
            String fileName = String.format(Locale.getDefault(), "%d-%s", contactId, photoFileId);
            return photoDir + fileName;
        } catch (Exception e) {
            return "";
        }
    }

    public void addContactAndNotify(final long ownerId, Contact contact, boolean isAddFriendRequest) {
        if (contact != null && contact.hasUser()) {
            // The bean goes into friendsById at once, before the worker writes the row, so readers
            // see the new friend immediately.
            ContactBean bean = ContactUtils.toContactBeanWithType(ownerUserId, contact, 1);
            //先添加本地好友
            friendsById.put(bean.getContactIdL(), bean);
            addContactLocal(ownerId, bean);

            // Last-seen is requested only for users whose type is not 1 and who are not certified,
            // matching TCP code 51.
            if (bean.getUserType() != 1 && !bean.isCertified()) {
                contactStore.requestLastSeen((int) bean.getContactIdL());
            }

            //查询出对应的好友请求对象，并改变状态
            if (isAddFriendRequest) {
                // The stored request from this user, if any, is looked up on a worker, and
                // autoAcceptRequest marks it accepted.
                postSearchContactRequest(ownerId, contact.getUser().getUserId(),
                        (contactRequest, extraArg) -> autoAcceptRequest(ownerId, contactRequest, extraArg));
            }
        }
    }

    public LastSeenManager getSyncStore() {
        return contactStore;
    }

    /**
     * 上报用户
     */
    public void reportContact(long contactId, boolean showLoadingDialog, final CallbackUtils.Callback2<Boolean> callback) {
        // callback gets TRUE on success and FALSE on error or exception; the error toast is shown
        // as well.
        ReqManager.getInstance(ownerUserId).reportSpam((int) contactId, new TcpReqObserver<Object>(showLoadingDialog) {
            @Override
            public void onError(int errCode, Packet serverPacket) {
                super.onError(errCode, serverPacket);
                if (callback != null) {
                    callback.onCallBack(Boolean.FALSE);
                }
            }

            @Override
            public void onException(Throwable e, boolean netError) {
                super.onException(e, netError);
                if (callback != null) {
                    callback.onCallBack(Boolean.FALSE);
                }
            }

            @Override
            public void onSuccess(Object parseFromPB) {
                if (callback != null) {
                    callback.onCallBack(Boolean.TRUE);
                }
            }

            @Override
            public Object parseFromPB(Packet serverPacket) {
                return null;
            }
        }.setShowErrorToast(true));
    }

    /**
     * 读取联系人请求列表
     */
    public void fetchContactRequests(final long ownerId, long offset, boolean showLoadingDialog, Object extraArg, RequestsCallback callback) {
        // Fetches one page of requests, with no chaining. Argument slots: 0 callback, 1 extraArg.
        // Errors and failures fall back to reporting the stored list.
        if (requestsLoading) {
            UpdateStatusManager.setUpdateStatus(ownerUserId, 6, true);
        }

        ReqManager.getInstance(ownerUserId).listContactRequests(offset,
                new TcpReqObserver<ListContactRequestsResp>(showLoadingDialog, new Object[]{callback, extraArg}) {
            @Override
            public void onSuccess(ListContactRequestsResp listContactRequestsResp) {
                RequestsCallback baseCallback = (RequestsCallback) extraDataArray[0];
                if (requestsLoading) {
                    requestsLoading = false;
                    UpdateStatusManager.setUpdateStatus(ownerUserId, 6, false);
                }
                try {
                    if (!CurrentUser.isUserAccessible(ownerUserId)) return;
                    // A null or empty reply is still passed as the template, so the stored rows
                    // are reported.
                    if (listContactRequestsResp == null || listContactRequestsResp.getRequestsCount() <= 0) {
                        if (baseCallback != null) {
                            postContactRequestsList(listContactRequestsResp, baseCallback);
                        }
                        return;
                    }

                    //表明本地保存了所有好友请求
                    if (listContactRequestsResp.getOffset() <= ContactUtils.getContactRequestOffset(ownerUserId)) {
                        if (baseCallback != null) {
                            postContactRequestsList(null, baseCallback);
                        }
                        return;
                    }
                    // Reached only when the reply's offset is beyond the saved one; for example,
                    // with saved 50 a reply at 50 returns above with a plain local read, while one
                    // at 57 is merged first.
                    postContactRequestsCompare(ownerId, listContactRequestsResp, extraDataArray[1], baseCallback);
                } catch (Exception e) {
                    LogUtils.logException(tag, e);
                    if (baseCallback != null) {
                        postContactRequestsList(null, baseCallback);
                    }
                }
            }

            @Override
            public ListContactRequestsResp parseFromPB(Packet serverPacket) throws InvalidProtocolBufferException {
                return ListContactRequestsResp.parseFrom(serverPacket.getContent());
            }

            @Override
            public void onError(int errCode, Packet serverPacket) {
                LogUtils.debug(tag, "getListContactRequests onError errCode ==" + errCode);
                if (requestsLoading) {
                    requestsLoading = false;
                    UpdateStatusManager.setUpdateStatus(ownerUserId, 6, false);
                }
                RequestsCallback baseCallback = (RequestsCallback) extraDataArray[0];
                if (baseCallback == null) {
                    return;
                }
                postContactRequestsList(null, baseCallback);
            }

            @Override
            public void onException(Throwable e, boolean netError) {
                LogUtils.error(tag, "getListContactRequests onException netError ==" + netError);
                if (requestsLoading) {
                    requestsLoading = false;
                    UpdateStatusManager.setUpdateStatus(ownerUserId, 6, false);
                }
                RequestsCallback baseCallback = (RequestsCallback) extraDataArray[0];
                if (baseCallback == null) {
                    return;
                }
                postContactRequestsList(null, baseCallback);
            }
        });
    }

    /**
     * 设置联系人头像：路径为空时清除头像，否则先上传再更新
     */
    public void setContactPhoto(final long contactId, String photoFilePath, final boolean showLoadingDialog,
                                final String extraArg, final ContactPhotoCallback callback) {
        // An empty path clears the photo by sending an empty PhotoSet.
        if (TextUtils.isEmpty(photoFilePath)) {
            requestUpdateContactPhoto((int) contactId, PhotoSet.newBuilder().build(), showLoadingDialog, extraArg, callback);
        } else {
            new PhotoUploadTask(ownerUserId, photoFilePath, new PhotoUploadTask.UploadCallback() {
                @Override
                public void onSuccess9(DownloadTask hiResFile, DownloadTask loResFile, String hiResPath, String loResPath) {
                    // Both sizes must have uploaded; a missing result for either one fails with an
                    // empty message.
                    if (hiResFile != null && loResFile != null) {
                        Photo.Builder loResBuilder = Photo.newBuilder();
                        loResBuilder.setFileId(loResFile.getFileId());
                        if (loResFile.getKey() != null) {
                            loResBuilder.setKey(ByteString.copyFrom(loResFile.getKey()));
                        }
                        // Both photos carry type "5" and their encryption key, when the upload
                        // produced one.
                        loResBuilder.setType(String.valueOf(5));
                        Photo.Builder hiResBuilder = Photo.newBuilder();
                        hiResBuilder.setFileId(hiResFile.getFileId());
                        if (hiResFile.getKey() != null) {
                            hiResBuilder.setKey(ByteString.copyFrom(hiResFile.getKey()));
                        }
                        hiResBuilder.setType(String.valueOf(5));
                        PhotoSet photoSet = PhotoSet.newBuilder().setLoRes(loResBuilder.build()).setHiRes(hiResBuilder.build())
                                .build();
                        requestUpdateContactPhoto((int) contactId, photoSet, showLoadingDialog, extraArg, callback);
                    } else {
                        onFail2("");
                    }
                }

                @Override
                public void onFail2(String errMsg) {
                    LogUtils.error(tag, "update user photo error " + errMsg);
                    if (callback != null) {
                        callback.onFail(contactId, extraArg, errMsg);
                    }
                }
            }).upload();
        }
    }

    /**
     * Unsubscribes from user switches, drops pending DB tasks without callbacks, empties every
     * cache, resets the sync throttle, offsets and ready flag, and removes the TCP listeners.
     * Workers already inside a task finish that task.
     */
    public void clean() {
        LogUtils.debug(tag, ownerUserId + " clean()");
        EventBus.getInstance().unsubscribe("EVENT_CURRENT_USER_CHANGED", userChangeEventKey);

        if (taskQueue != null)
            taskQueue.clear();
        if (friendsById != null)
            friendsById.clear();
        if (blackList != null) {
            blackList.clear();
        }
        if (deletedIds != null)
            deletedIds.clear();
        if (contactCache != null)
            contactCache.clear();

        if (contactStore != null)
            contactStore.clearAll();

        if (contactRefresher != null)
            contactRefresher.stop();

        lastNetInitTime = 0L;
        // Removing the saved offsets makes the next sync fetch contacts and requests from the
        // start.
        ContactUtils.removeContactOffsets(ownerUserId);
        dbInitialized = false;
        unregisterTcpListeners();
    }

    public void postRequestUserInfo(ContactBean contactBean) {
        if (contactBean == null) return;

        // The worker copies this contact's photo and names into the sender's stored request row.
        DbTask task = new DbTask();
        task.ownerUserId = ownerUserId;
        task.sourceData = contactBean;
        task.actionType = EDBActionType.EUpdateContactRequestUserInfo;
        enqueueDbTask(task);
    }

    public void clearClickTimes() {
        // Only friends with a click time above 0 are reset; they are saved with notification on.
        List<ContactBean> friends = listFriends();
        if (ContactConverter.isCollectionEmpty(friends)) return;
        List<ContactBean> needClears = new ArrayList<>();
        for (ContactBean contactBean : friends) {
            if (contactBean.getClickTime() > 0L) {
                contactBean.setClickTime(0L);
                needClears.add(contactBean);
            }
        }

        if (!needClears.isEmpty()) {
            notifyContactsUpdated(ownerUserId, needClears);
        }
    }

    @WorkerThread
    public ContactBean getNotFriendContactFromDB(long contactId) {
        if (BuildConfig2.DEBUG && Looper.myLooper() == Looper.getMainLooper()) {
            LogUtils.warn(tag, "getNotFriendContactWithFromDB: warning operate db from main thread!\nstack ");
        }
        return contactCache.getStrangerFromDB(contactId);
    }

    public List<ContactBean> convertNewestUserToContactBean(long ownerId, List<User> users, boolean save, boolean notify) {
        // Overload with blocked null.
        return convertNewestUserToContactBean(ownerId, users, save, notify, null);
    }

    public StrangerManager getContactCache() {
        return contactCache;
    }

    /**
     * Builds a fresh bean for each user over the known one and returns them in input order; a null
     * or empty list returns null. The known bean comes from memory once the database is ready,
     * otherwise from a direct table read. With save false nothing is stored, though deletedIds is
     * still updated.
     */
    public List<ContactBean> convertNewestUserToContactBean(long ownerId, List<User> users, boolean save, boolean notify, Boolean blocked) {
        if (users != null && !users.isEmpty()) {
            List<ContactBean> strangers = new ArrayList<>();
            List<ContactBean> updates = new ArrayList<>();
            List<ContactBean> result = new ArrayList<>();
            for (User user : users) {
                ContactBean bean;
                if (isDbReady()) {
                    bean = getAnyContact(user.getUserId());
                } else {
                    List<ContactBean> dbBeans = getContactDirectInDB(Collections.singletonList(user.getUserId()));
                    if (!ContactConverter.isCollectionEmpty(dbBeans)) {
                        bean = dbBeans.get(0);
                    } else {
                        bean = null;
                    }
                }
                ContactBean newBean = ContactConverter.userToContactBean(ownerUserId, blocked, bean, user);
                result.add(newBean);
                // A known contact is queued for update when its update time is older than the
                // user's, when it lacks bot commands that the user now has, or when the comparator
                // sees a change; a user not known before is never added here.
                if (bean != null && (bean.getUpdateTime() < user.getUpdateTime()
                        || bean.getBotCommands() == null && user.hasCommands() || ContactUpdateComparator.isUserChanged(user, bean))) {
                    updates.add(newBean);
                }
                // Non-blocked type-2 beans are written to the stranger store.
                if (newBean.getContactType() == 2 && !newBean.isInBlackList()) {
                    strangers.add(newBean);
                }
                if (newBean.isUserDeleted()) {
                    deletedIds.put(newBean.getContactIdL(), Boolean.TRUE);
                }
            }
            if (save) {
                if (!updates.isEmpty()) {
                    postUpdateContacts(ownerId, updates, notify);
                }
                if (!strangers.isEmpty()) {
                    contactCache.addStrangerToDBAsync(strangers, notify);
                }
            }
            return result;
        }
        LogUtils.error(tag, "convertNewestUserToContactBean : users == null || users.isEmpty()");
        return null;
    }

    /**
     * 获取个人信息
     */
    public void getUserInfo(long userId, boolean showLoadingDialog, final ContactLoadCallback<?> callback) {
        GetFullUserReq req = GetFullUserReq.newBuilder().setUserId((int) userId).build();
        ReqManager.getInstance(ownerUserId).getFullUser(req, new TcpReqObserver<GetFullUserResp>(showLoadingDialog) {
            @Override
            public void onSuccess(GetFullUserResp resp) {
                if (resp != null && resp.hasUser()) {
                    List<User> users = new ArrayList<>(1);
                    users.add(resp.getUser());
                    List<ContactBean> contactList = convertNewestUserToContactBean(ownerUserId, users, true, true, resp.getBlocked());
                    if (callback == null) {
                        return;
                    }
                    ContactRequest request = resp.hasPendingContactRequest() ? resp.getPendingContactRequest() : null;
                    callback.onLoaded(contactList.get(0), request);
                }
            }

            @Override
            public GetFullUserResp parseFromPB(Packet serverPacket) throws InvalidProtocolBufferException {
                return GetFullUserResp.parseFrom(serverPacket.getContent());
            }

            @Override
            public void onError(int errCode, Packet serverPacket) {
                LogUtils.error(tag, "getUserInfo onError: errCode == " + errCode);
                if (callback == null) {
                    return;
                }
                try {
                    callback.onError(ContactUtils.getErrorMessage(errCode));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onException(Throwable e, boolean netError) {
                LogUtils.error(tag, "getUserInfo onException: netError == " + netError
                        + " Throwable:" + (e != null ? e.getMessage() : ""));
                if (callback == null) {
                    return;
                }
                try {
                    callback.onError(ContactUtils.getRequestErrorMessage(e, netError));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        });
    }

    public void getListContactRequestsLocal(RequestsCallback callback) {
        // Reads the stored requests with no template response.
        postContactRequestsList(null, callback);
    }

    public void followContact(long ownerId, long followUserId, boolean isFollowOrNot, Object extraArg,
                              boolean showLoadingDialog, ContactActionCallback callback) {
        // Sends the request built by PbRequestFactory.deleteContact with the follow flag. On
        // success the contact's local row is deleted and the recent contact updated. Argument
        // slots: 0 followUserId, 1 extraArg, 2 callback, 3 ownerId.
        ReqManager.getInstance(ownerUserId).send(PbRequestFactory.getInstance().deleteContact((int) followUserId, isFollowOrNot),
                new TcpReqObserver<Object>(showLoadingDialog, new Object[]{followUserId, extraArg, callback, ownerId}) {
            @Override
            public void onError(int errCode, Packet serverPacket) {
                ContactActionCallback baseCallback = (ContactActionCallback) extraDataArray[2];
                if (baseCallback != null) {
                    try {
                        baseCallback.onError(ContactUtils.getErrorMessage(errCode));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public void onException(Throwable e, boolean netError) {
                ContactActionCallback baseCallback = (ContactActionCallback) extraDataArray[2];
                if (baseCallback != null) {
                    try {
                        baseCallback.onError(ContactUtils.getRequestErrorMessage(e, netError));
                    } catch (Exception e2) {
                        LogUtils.logException(e2);
                    }
                }
            }

            @Override
            public void onSuccess(Object parseFromPB) {
                //删除本地联系人表信息
                deleteContactTask((Long) extraDataArray[3], (Long) extraDataArray[0]);
                long contactId = (Long) extraDataArray[0];
                ContactUtils.updateRecentContact(ownerUserId, contactId);
                ContactActionCallback baseCallback = (ContactActionCallback) extraDataArray[2];
                if (baseCallback != null) {
                    try {
                        baseCallback.onSuccess(contactId, extraDataArray[1]);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public Object parseFromPB(Packet serverPacket) {
                return null;
            }
        });
    }

    /**
     * 获取备注
     */
    public String getRemark(long contactId) {
        // Cache only; null when the user has no remark.
        return remarkCache.get(contactId);
    }

    /**
     * 处理联系人请求
     */
    public void handleContactRequest(final long ownerId, final ContactRequest request, ContactRequest.State state, int differentRegion,
                                     boolean showLoadingDialog, ContactRequestCallback callback, Object extraArg) {
        // Needs a state and a request with a sender; otherwise nothing happens and no callback is
        // called.
        if (state != null && request != null && request.hasSender()) {
            //删除好友请求
            if (state.getNumber() == 5) {
                // State 5 means delete, which goes through rejectContactRequest instead.
                rejectContactRequest(ownerId, request, showLoadingDialog, callback, extraArg);
                return;
            }

            ReqManager.getInstance(ownerUserId).handleContactRequest(request.getSender().getUserId(), state, differentRegion,
                    new TcpReqObserver<HandleContactRequestResp>(showLoadingDialog, new Object[]{callback, extraArg, state, request}) {
                        @Override
                        public void onSuccess(HandleContactRequestResp response) {
                            ContactRequest.State newState = (ContactRequest.State) extraDataArray[2];
                            // When accepting (state 2), the reply must carry the new contact,
                            // which is stored as a friend. Without it the call ends with no
                            // callback and no local change.
                            if (newState.getNumber() == 2) {
                                if (response == null || !response.hasContact()) {
                                    return;
                                }
                                Contact contact = response.getContact();
                                addContactAndNotify(ownerId, contact, false);
                            }
                            ContactRequestCallback baseCallback = (ContactRequestCallback) extraDataArray[0];
                            ContactRequest oldRequest = (ContactRequest) extraDataArray[3];
                            // The stored request keeps its other fields and gets the new state and
                            // state value.
                            ContactRequest newRequest = ContactRequest.newBuilder(oldRequest)
                                    .setState(newState).setStateValue(newState.getNumber()).setDifferentRegion(oldRequest.getDifferentRegion())
                                    .build();
                            postHandleContactRequest(ownerId, newRequest, false);

                            if (baseCallback == null) {
                                return;
                            }
                            try {
                                baseCallback.onSuccess(newRequest, extraDataArray[1]);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }

                        @Override
                        public HandleContactRequestResp parseFromPB(Packet serverPacket) throws InvalidProtocolBufferException {
                            return HandleContactRequestResp.parseFrom(serverPacket.getContent());
                        }

                        @Override
                        public void onError(int errCode, Packet serverPacket) {
                            ContactRequestCallback baseCallback = (ContactRequestCallback) extraDataArray[0];
                            if (baseCallback == null) {
                                return;
                            }
                            try {
                                // The error message is built with the sender's name.
                                baseCallback.onFail(ContactUtils.getAddErrorMessage(request.getSender().getName(), errCode, true), extraDataArray[1]);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }

                        @Override
                        public void onException(Throwable e, boolean netError) {
                            ContactRequestCallback baseCallback = (ContactRequestCallback) extraDataArray[0];
                            if (baseCallback == null) {
                                return;
                            }
                            try {
                                baseCallback.onFail(ContactUtils.getRequestErrorMessage(e, netError), e);
                            } catch (Exception e2) {
                                LogUtils.logException(e2);
                            }
                        }
                    });
        }
    }

    /**
     * Encrypts the UTF-8 remark with the owner's key, wraps content and salt in a Remark,
     * Base64-encodes it into a USER_REMARK preference stamped with server time, and sends it. An
     * empty name sends a Remark with only the target id; locally that removes the stored remark.
     * After the server accepts, the table and cache are updated on a worker, and callback2 gets
     * TRUE from there.
     */
    public void saveRemark(final long contactId, final String remarkName, boolean showLoadingDialog, final CallbackUtils.Callback2<Boolean> callback2) {
        Remark.Builder remarkProto = Remark.newBuilder().setTargetId(contactId);
        SignalManager.RootKeyPair encryptResult = null;
        if (!TextUtils.isEmpty(remarkName)) {
            encryptResult = RemarkCipher.encryptRemarkContent(ownerUserId, remarkName.getBytes(StandardCharsets.UTF_8), null);
        }
        if (encryptResult != null) {
            remarkProto.setContent(ByteString.copyFrom(encryptResult.first))
                    .setSalt(ByteString.copyFrom(encryptResult.second));
        }
        Remark remark = remarkProto.build();
        SharedPreference.Builder sharedPreferenceBuilder = SharedPreference.newBuilder();
        sharedPreferenceBuilder.setLastUpdated(TcpClient.getInstance(ownerUserId).getServerTime());
        sharedPreferenceBuilder.setKey(ContactUtils.getRemarkKey(contactId));
        sharedPreferenceBuilder.setType(SharedPreference.Type.USER_REMARK);
        // NO_WRAP keeps the Base64 value on one line; doUpdateRemarks decodes it with the same
        // flag.
        sharedPreferenceBuilder.setValue(Base64.encodeToString(remark.toByteArray(), Base64.NO_WRAP));
        //更新备注
        ReqManager.getInstance(ownerUserId).updateSharedPreferencesBatch(Collections.singletonList(sharedPreferenceBuilder.build()),
                new TcpReqObserver<Object>(showLoadingDialog) {
            @Override
            public void onSuccess(Object parseFromPB) {
                saveRemarkTask(null, Pair.create(contactId, remarkName), callback2);
            }

            @Override
            public void onError(int errCode, Packet serverPacket) {
                LogUtils.error(tag, "updateGroupRemark onError " + errCode);
                if (callback2 == null) {
                    return;
                }
                try {
                    callback2.onCallBack(Boolean.FALSE);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public void onException(Throwable e, boolean netError) {
                LogUtils.logException(e);
                if (callback2 == null) {
                    return;
                }
                try {
                    callback2.onCallBack(Boolean.FALSE);
                } catch (Exception e2) {
                    LogUtils.logException(e2);
                }
            }

            @Override
            public Object parseFromPB(Packet serverPacket) {
                return null;
            }
        });
    }

    /**
     * 删除好友请求
     *
     * @param type 0：删除所有请求；1：删除已处理的请求；2：删除待处理的请求
     */
    public void deleteContactRequests(DeleteContactRequestReq.Type type, boolean showLoadingDialog, Object arg, DeleteRequestCallback callback) {
        // A null type sends nothing. On success the callback runs first, then CTT-REQ-DELETE-ALL
        // is posted, then the local delete is queued as silent.
        if (type == null) return;
        ReqManager.getInstance(ownerUserId).deleteContactRequests(type,
                new TcpReqObserver<Object>(showLoadingDialog, new Object[]{callback, arg, type}) {
            @Override
            public void onException(Throwable e, boolean netError) {
                DeleteRequestCallback baseCallback = (DeleteRequestCallback) extraDataArray[0];
                if (baseCallback == null) {
                    return;
                }
                try {
                    baseCallback.onFail(ContactUtils.getRequestErrorMessage(e, netError), extraDataArray[1]);
                } catch (Exception e2) {
                    LogUtils.logException(e2);
                }
            }

            @Override
            public void onSuccess(Object parseFromPB) {
                DeleteRequestCallback baseCallback = (DeleteRequestCallback) extraDataArray[0];
                DeleteContactRequestReq.Type deleteType = (DeleteContactRequestReq.Type) extraDataArray[2];
                if (baseCallback != null) {
                    try {
                        baseCallback.onSuccess(deleteType, extraDataArray[1]);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                if (deleteType == null) return;
                AppEventPoster.postNamedEvent(ownerUserId, "CTT-REQ-DELETE-ALL", deleteType);
                postDeleteContactRequests(ownerUserId, deleteType);
            }

            @Override
            public Object parseFromPB(Packet serverPacket) {
                return null;
            }
        });
    }

    public void rejectContactRequest(final long ownerId, ContactRequest request, boolean showLoadingDialog, ContactRequestCallback callback, Object extraArg) {
        // Sends DELETED for the sender. On success the callback runs first, and then the stored
        // row is deleted.
        if (request != null && request.hasSender()) {
            int senderId = request.getSender().getUserId();
            ReqManager.getInstance(ownerUserId).handleContactRequest(senderId, ContactRequest.State.DELETED, 0,
                    new TcpReqObserver<Object>(showLoadingDialog, new Object[]{callback, extraArg, request}) {
                        @Override
                        public void onError(int errCode, Packet serverPacket) {
                            ContactRequestCallback baseCallback = (ContactRequestCallback) extraDataArray[0];
                            if (baseCallback == null) {
                                return;
                            }
                            try {
                                baseCallback.onFail(ContactUtils.getErrorMessage(errCode), extraDataArray[1]);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }

                        @Override
                        public void onException(Throwable e, boolean netError) {
                            ContactRequestCallback baseCallback = (ContactRequestCallback) extraDataArray[0];
                            if (baseCallback == null) {
                                return;
                            }
                            try {
                                baseCallback.onFail(ContactUtils.getRequestErrorMessage(e, netError), extraDataArray[1]);
                            } catch (Exception e2) {
                                LogUtils.logException(e2);
                            }
                        }

                        @Override
                        public void onSuccess(Object parseFromPB) {
                            ContactRequestCallback baseCallback = (ContactRequestCallback) extraDataArray[0];
                            ContactRequest newRequest = ContactRequest.newBuilder((ContactRequest) extraDataArray[2])
                                    .setState(ContactRequest.State.DELETED).setStateValue(5).build();
                            if (baseCallback != null) {
                                try {
                                    baseCallback.onSuccess(newRequest, extraDataArray[1]);
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }
                            }
                            if (!newRequest.hasSender()) {
                                return;
                            }
                            postHandleContactRequest(ownerId, newRequest, true);
                        }

                        @Override
                        public Object parseFromPB(Packet serverPacket) {
                            return null;
                        }
                    });
        }
    }

    public void applyRemarks(Map<String, SharedPreference> remarkMap) {
        // Remarks synced from the server's shared preferences; no callback.
        if (remarkMap != null && !remarkMap.isEmpty()) {
            saveRemarkTask(remarkMap, null, null);
        }
    }

    public void clearClickTime(long contactId) {
        // Friends only; the reset click time is saved with notification on.
        ContactBean contactBean = friendsById.get(contactId);
        if (contactBean == null) {
            return;
        }
        contactBean.setClickTime(0L);
        notifyContactsUpdated(ownerUserId, Collections.singletonList(contactBean));
    }

    /**
     * 从本地加载备注、联系人、黑名单和好友请求，然后从网络同步
     */
    public void initLoadLocal() {
        // Loads the remark cache synchronously on the caller's thread, then queues the contact
        // read, blacklist read and request read. Up to three workers run those, so their
        // completion order is not fixed. Finally the network sync starts.
        LogUtils.debug(tag, "initLoadLocal");
        loadRemarkCache();
        readContactsLocal(ownerUserId, null, new ContactPageCallback() {
            @Override
            public void onPage(List<ContactBean> contacts, long contactsOffset, Object extraArg) {
                AppEventPoster.postNamedEvent(ownerUserId, "CTT-TCP-CONN-INIT-DATA", contactsOffset);
                // Runs after the read has filled friendsById, so the self check sees the stored
                // friends.
                removeSelfFromFriends();
            }

            @Override
            public void onError(String msg) {
            }
        });
        contactStore.initFromDb();
        getBlackListLocal(null);
        postContactRequestsList(null, new RequestsCallback() {
            @Override
            public void onFail(String errMsg) {
            }

            @Override
            public void onLoaded(ListContactRequestsResp reqsResp, List<ContactRequest> reqs, Object extraArg) {
                // A null pending list counts as zero.
                if (reqs == null) {
                    reqs = Collections.emptyList();
                }
                setRequestCount(reqs.size());
                AppEventPoster.postNamedEvent(ownerUserId, "CTT-RFS-REQ-PENDING-DATA", reqs);
            }
        });
        contactsLoading = true;
        requestsLoading = true;
        loadFromNet();
    }

    /**
     * The first call loads the deleted ids from the stranger store under a lock on deletedIds,
     * which may read the database; later calls only check the set.
     */
    public boolean isUserDeleted(long userId) {
        if (!membersLoaded) {
            synchronized (deletedIds) {
                if (!membersLoaded) {
                    List<Long> ids = contactCache.loadDeletedContacts();
                    if (ids != null && !ids.isEmpty()) {
                        for (Long id : ids) {
                            deletedIds.put(id, Boolean.TRUE);
                        }
                    }
                    membersLoaded = true;
                }
            }
        }
        return deletedIds.containsKey(userId);
    }

    /**
     * Never blocks. Before the one-time load it answers from what is already known and starts the
     * load in the background, so the first call for a user known deleted only on disk returns
     * false.
     */
    public boolean isUserDeletedCached(long userId) {
        if (!membersLoaded) {
            ApplicationUtil.runInBackground(() -> loadDeletedIds(userId));
        }
        return deletedIds.containsKey(userId);
    }

    public boolean isFriend(long userId) {
        return friendsById.containsKey(userId);
    }

    public boolean isDbReady() {
        return dbInitialized;
    }

    protected long getOwnerUserId() {
        return ownerUserId;
    }

    public void loadContactRequests() {
        // Starts from the saved request offset. The callback saves a larger offset from the reply
        // and refreshes the count and the pending list.
        long offset = ContactUtils.getContactRequestOffset(ownerUserId);
        fetchContactRequests(ownerUserId, offset, false, null, new RequestsCallback() {
            @Override
            public void onFail(String errMsg) {
            }

            @Override
            public void onLoaded(ListContactRequestsResp reqsResp, List<ContactRequest> reqs, Object extraArg) {
                long localOffset = ContactUtils.getContactRequestOffset(ownerUserId);
                if (reqsResp != null && reqsResp.getOffset() > localOffset) {
                    ContactUtils.saveContactRequestOffset(ownerUserId, reqsResp.getOffset());
                }
                if (reqs != null) {
                    setRequestCount(reqs.size());
                    AppEventPoster.postNamedEvent(ownerUserId, "CTT-RFS-REQ-PENDING-DATA", reqs);
                }
            }
        });
    }

    public ContactBean getContact(long userId) {
        return findContact(userId, false);
    }

    public ContactBean getContactByUserId(long userId) {
        return getContact(userId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Worker thread that polls tasks until the queue is empty and runs each task's handler on this
     * thread. An exception in one task is logged and the loop goes on.
     */
    private class DbTaskThread extends Thread {

        /**
         * Clears the blocked flag and moves each bean into friendsById, out of blackList and out
         * of the stranger store. Its row is written over any existing one for the same contact id.
         * The result is reported as CTT-ADD-FRIEND unless the task is silent.
         */
        private void addContact(DbTask task) {
            DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
            if (userDaoSession == null) {
                LogUtils.error(tag, "doAddContact: error userDaoSession == null");
                return;
            }
            // An account switch between queueing and running stops the write.
            if (!CurrentUser.isUserAccessible(ownerUserId)) return;

            List<ContactBean> beanList = (List<ContactBean>) task.sourceData;
            if (ContactConverter.isCollectionEmpty(beanList)) return;
            for (ContactBean contactBean : beanList) {
                contactBean.setInBlackList(false);
                friendsById.put(contactBean.getContactIdL(), contactBean);
                blackList.remove(contactBean.getContactIdL());
                contactCache.deleteStrangerFromDBAsync(contactBean.getContactIdL());
                Contact2 oldContact = userDaoSession.getRowContactDao().queryBuilder()
                        .where(RowContactDao.Properties.ContactId.eq(contactBean.getContactId())).unique();
                Contact2 rowContact = ContactConverter.beanToRow(task.ownerUserId, oldContact, contactBean);
                userDaoSession.getRowContactDao().insertOrReplace(rowContact);
            }
            if (!task.silent) {
                notifyDbResult(task, beanList);
            }
        }

        /**
         * 添加到黑名单
         */
        private void addToBlackList(DbTask task) {
            List<ContactBean> contacts = (List<ContactBean>) task.sourceData;
            if (contacts == null) return;

            DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
            if (userDaoSession == null) {
                LogUtils.error(tag, "doAddToBlackList: error userDaoSession == null");
                return;
            }

            // Each bean is forced into the blocked shape regardless of its previous state, and any
            // note name is cleared.
            for (ContactBean contactBean : contacts) {
                contactBean.setInBlackList(true);
                contactBean.setContactType(2);
                contactBean.setClickTime(0L);
                contactBean.setLocalNoteName("");

                friendsById.remove(contactBean.getContactIdL());
                blackList.put(contactBean.getContactIdL(), contactBean);
                contactCache.deleteStrangerFromDBAsync(contactBean.getContactIdL());

                Contact2 oldContact = userDaoSession.getRowContactDao().queryBuilder()
                        .where(RowContactDao.Properties.ContactId.eq(contactBean.getContactId())).unique();
                Contact2 rowContact = ContactConverter.beanToRow(task.ownerUserId, oldContact, contactBean);
                userDaoSession.getRowContactDao().insertOrReplace(rowContact);
            }

            if (!task.silent) {
                notifyDbResult(task, contacts);
            }
        }

        /**
         * Diffs the server blacklist against the rows flagged IsInBlackList. Local-only rows are
         * unblocked, server-only entries are added, and entries in both are updated silently. The
         * three steps run directly on this worker rather than through the queue. Server keys are
         * matched against each row's seq.
         */
        private void onlineBlackListCompare(DbTask task) {
            HashMap<Long, ContactBean> onlineContactBeans = (HashMap<Long, ContactBean>) task.sourceData;
            if (onlineContactBeans == null) return;
            List<ContactBean> addContacts = new ArrayList<>();
            List<ContactBean> updateContacts = new ArrayList<>();
            List<Long> deleteContacts = new ArrayList<>();

            DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
            if (userDaoSession == null) {
                LogUtils.error(tag, "doOnlineBlackListLocalCompare: error userDaoSession == null");
                return;
            }

            List<Contact2> contacts = userDaoSession.getRowContactDao().queryBuilder()
                    .where(RowContactDao.Properties.IsInBlackList.eq(Boolean.TRUE)).list();
            // An empty server list unblocks every local blocked row; an empty local list adds
            // every server entry.
            if (onlineContactBeans.isEmpty() && !ContactConverter.isCollectionEmpty(contacts)) {
                for (Contact2 contact : contacts) {
                    deleteContacts.add(contact.getSeq());
                }
            } else if (!onlineContactBeans.isEmpty() && ContactConverter.isCollectionEmpty(contacts)) {
                addContacts.addAll(onlineContactBeans.values());
            } else {
                for (Contact2 contact : contacts) {
                    ContactBean newBean = onlineContactBeans.get(contact.getSeq());
                    if (newBean == null) {
                        deleteContacts.add(contact.getSeq());
                        continue;
                    }
                    // Removing matched entries leaves only server-only users in the map for the
                    // add step; the map passed in is changed.
                    onlineContactBeans.remove(contact.getSeq());
                    updateContacts.add(newBean);
                }
                addContacts.addAll(onlineContactBeans.values());
            }

            if (!ContactConverter.isCollectionEmpty(deleteContacts)) {
                DbTask newTask = new DbTask();
                newTask.ownerUserId = task.ownerUserId;
                newTask.sourceData = deleteContacts;
                newTask.actionType = EDBActionType.EDeleteFromBlackList;
                removeFromBlackList(newTask);
            }

            if (!ContactConverter.isCollectionEmpty(addContacts)) {
                DbTask newTask = new DbTask();
                newTask.ownerUserId = task.ownerUserId;
                newTask.sourceData = addContacts;
                newTask.actionType = EDBActionType.EAddToBlackList;
                addToBlackList(newTask);
            }

            if (!ContactConverter.isCollectionEmpty(updateContacts)) {
                DbTask newTask = new DbTask();
                newTask.ownerUserId = task.ownerUserId;
                newTask.sourceData = updateContacts;
                newTask.actionType = EDBActionType.EUpdateContact;
                newTask.silent = true;
                updateContact(newTask);
            }
        }

        /**
         * Merges one server page into the contact table and friendsById, then saves the page
         * offset and reads the table back for the callback.
         */
        private void onlineContactsCompare(DbTask task) {
            ListContactsResp contactsResp = (ListContactsResp) task.sourceData;
            List<Contact> newContacts = contactsResp.getContactsList();
            List<Contact2> updateContacts = new ArrayList<>();
            List<Contact2> deleteContacts = new ArrayList<>();
            List<ContactBean> deleteBeanList = new ArrayList<>();

            DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
            if (userDaoSession == null) {
                LogUtils.error(tag, "doOnlineContactsOffsetLocalCompare: error userDaoSession == null");
                return;
            }
            ContactUpdateComparator comparator = new ContactUpdateComparator(ownerUserId);
            for (Contact newC : newContacts) {
                if (!CurrentUser.isUserAccessible(ownerUserId)) return;
                if (!newC.hasUser()) {
                    continue;
                }
                User user = newC.getUser();
                Contact2 oldContact = userDaoSession.getRowContactDao().queryBuilder()
                        .where(RowContactDao.Properties.ContactId.eq(user.getUserId())).unique();
                // A row whose create-time stamp is at or past the newer of the user and contact
                // update times is skipped; for example, user 500 and contact 700 skip a row
                // stamped 700.
                long upTime = Math.max(user.getUpdateTime(), newC.getUpdateTime());
                if (oldContact != null && oldContact.getCreateTime() >= upTime) {
                    continue;
                }

                // A starred row for a contact the server deleted is kept and rewritten unchanged.
                if (oldContact != null && oldContact.getStarred() && newC.getDeleted()) {
                    updateContacts.add(oldContact);
                    continue;
                }

                ContactBean newContact = ContactUtils.toContactBeanWithType(ownerUserId, newC, 2);
                comparator.applyDbChanges(oldContact, newContact);
                // A deleted contact that had a row is removed from memory and the table; one
                // without a row is ignored.
                if (newC.getDeleted()) {
                    if (oldContact != null) {
                        deleteContacts.add(oldContact);
                        friendsById.remove((long) newC.getUser().getUserId());
                        deleteBeanList.add(newContact);
                    }
                    continue;
                }
                friendsById.put((long) user.getUserId(), newContact);
                updateContacts.add(ContactConverter.contactToRow(task.ownerUserId, oldContact, newC));
            }
            // Change events are dispatched once, after the whole page.
            comparator.dispatchEvents();
            ContactDbHelper.syncContactCache(ContactManager.this, deleteContacts, deleteBeanList);
            if (updateContacts.size() > 0) {
                if (!CurrentUser.isUserAccessible(ownerUserId)) return;
                userDaoSession.getRowContactDao().insertOrReplaceInTx(updateContacts);
            }

            // The offset is saved only after the writes, so a failing write does not advance it
            // and the page is fetched again next time.
            if (!CurrentUser.isUserAccessible(ownerUserId)) return;
            //保存新的联系人列表偏移量
            ContactUtils.saveContactsOffset(ownerUserId, contactsResp.getOffset());

            //从本地读取联系人并回调调用者
            if (task.callback instanceof ContactPageCallback) {
                // The page offset goes into sourceData, which DbResultHandler reports to the
                // callback.
                DbTask readTask = new DbTask();
                readTask.ownerUserId = ownerUserId;
                readTask.actionType = EDBActionType.EReadContacts;
                readTask.callback = task.callback;
                readTask.callbackArg = task.callbackArg;
                readTask.sourceData = contactsResp.getOffset();
                readTask.extraData = task.extraData;
                readTask.silent = task.silent;
                readContacts(readTask);
            }
        }

        /**
         * Reads every blocked row into blackList and reports the beans; with none it reports null.
         */
        private void readBlackList(DbTask task) {
            DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
            if (userDaoSession == null) {
                LogUtils.error(tag, "doReadBlackList: error userDaoSession == null");
                return;
            }

            List<Contact2> contacts = userDaoSession.getRowContactDao().queryBuilder()
                    .where(RowContactDao.Properties.IsInBlackList.eq(Boolean.TRUE)).list();
            if (ContactConverter.isCollectionEmpty(contacts)) {
                notifyDbResult(task, null);
                return;
            }

            List<ContactBean> blackListBeans = new ArrayList<>();
            for (Contact2 contact : contacts) {
                ContactBean contactBean = ContactConverter.rowToContactBean(ownerUserId, contact);
                blackListBeans.add(contactBean);
                blackList.put(contact.getSeq(), contactBean);
            }

            notifyDbResult(task, blackListBeans);
        }

        /**
         * Reads the whole contact table into the maps. Blocked rows go into blackList; type-1 rows
         * go into friendsById and are returned. Rows that are neither are read but neither cached
         * nor returned.
         */
        private void readContacts(DbTask task) {
            LogUtils.info(tag, "start do read contacts");
            long begin = System.currentTimeMillis();

            DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
            if (userDaoSession == null) {
                LogUtils.error(tag, "failed do read contacts: error userDaoSession == null");
                return;
            }

            List<Contact2> result = userDaoSession.getRowContactDao().queryBuilder().list();
            LogUtils.info(tag, "read row contacts:" + (result != null ? result.size() : 0));

            if (ContactConverter.isCollectionEmpty(result)) {
                notifyDbResult(task, null);
                return;
            }
            List<Contact2> deleteContacts = new ArrayList<>();
            List<ContactBean> deleteBeanList = new ArrayList<>();
            List<ContactBean> contactBeans = new ArrayList<>();
            for (Contact2 contact : result) {
                ContactBean contactBean = ContactConverter.rowToContactBean(ownerUserId, contact);
                if (contact.getStarred() || contact.getUnreadCount() != 1) {
                    contactBean.setNewPhotoFilePath(ownerUserId, null);
                }
                // Rows with the verified flag are removed from both maps and handed, with their
                // beans, to ContactDbHelper.syncContactCache.
                if (contact.getVerified()) {
                    deleteContacts.add(contact);
                    deleteBeanList.add(contactBean);
                    long contactId = contactBean.getContactIdL();
                    blackList.remove(contactId);
                    friendsById.remove(contactId);
                    continue;
                }
                if (contactBean.isInBlackList()) {
                    blackList.put(contact.getSeq(), contactBean);
                    continue;
                }
                if (contactBean.getContactType() == 1) {
                    friendsById.put(contactBean.getContactIdL(), contactBean);
                    contactBeans.add(contactBean);
                }
            }
            // The first result of this read marks the database ready in notifyDbResult.
            ContactDbHelper.syncContactCache(ContactManager.this, deleteContacts, deleteBeanList);

            LogUtils.info(tag, "finish do read contacts:" + contactBeans.size()
                    + ", cost:" + (System.currentTimeMillis() - begin) + " ms");
            notifyDbResult(task, contactBeans);
        }

        /**
         * A friend is demoted (empty note, click time 0, type 2, update time -1), its row is
         * deleted and it is reported as CTT-DEL-FRIEND. A non-friend's row is deleted unless
         * starred. Last-seen entries for all ids are removed.
         */
        private void removeContact(DbTask task) {
            List<Long> contactIdList = (List<Long>) task.sourceData;
            if (contactIdList == null) {
                LogUtils.error(tag, "doRemoveContact: error List<Long>) taskData.sourceData == null");
                return;
            }

            DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
            if (userDaoSession == null) {
                LogUtils.error(tag, "doRemoveContact: error userDaoSession == null");
                return;
            }

            List<ContactBean> contactList = new ArrayList<>();
            List<Integer> removeId = new ArrayList<>();
            for (Long id : contactIdList) {
                long contactId = id;
                ContactBean contactBean = friendsById.remove(contactId);
                removeId.add((int) contactId);
                if (contactBean != null) {
                    contactBean.setLocalNoteName("");
                    contactBean.setClickTime(0L);
                    contactBean.setContactType(2);
                    contactBean.setUpdateTime(-1L);
                    contactList.add(contactBean);

                    Contact2 contact = userDaoSession.getRowContactDao().queryBuilder()
                            .where(RowContactDao.Properties.ContactId.eq(contactId)).unique();
                    if (contact != null) {
                        userDaoSession.getRowContactDao().delete(contact);
                    }
                    continue;
                }
                QueryBuilder<Contact2> qb = userDaoSession.getRowContactDao().queryBuilder();
                WhereCondition condition = RowContactDao.Properties.ContactId.eq(contactId);
                Contact2 contact = qb.where(condition).unique();
                if (contact != null && !contact.getStarred()) {
                    qb.where(condition).buildDelete().executeDeleteWithoutDetachingEntities();
                }
            }
            contactStore.removeContacts(removeId);

            if (!task.silent) {
                notifyDbResult(task, contactList);
            }
        }

        /**
         * sourceData is either one ContactBean, which is unblocked and becomes a friend, or a list
         * of ids, which are dropped from blackList and cached as strangers.
         */
        private void removeFromBlackList(DbTask task) {
            DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
            if (userDaoSession == null) {
                LogUtils.error(tag, "doRemoveFromBlackList: error userDaoSession == null");
                return;
            }

            Object data = task.sourceData;
            if (data instanceof ContactBean) {
                ContactBean contact = (ContactBean) data;
                contact.setInBlackList(false);
                blackList.remove(contact.getContactIdL());
                friendsById.put(contact.getContactIdL(), contact);

                Contact2 oldContact = userDaoSession.getRowContactDao().queryBuilder()
                        .where(RowContactDao.Properties.ContactId.eq(contact.getContactId())).unique();
                Contact2 rowContact = ContactConverter.beanToRow(task.ownerUserId, oldContact, contact);
                userDaoSession.getRowContactDao().insertOrReplace(rowContact);

                if (!task.silent) {
                    List<ContactBean> beans = new ArrayList<>();
                    beans.add(contact);
                    notifyDbResult(task, beans);
                }
                return;
            }

            List<Long> contactIdList = (List<Long>) data;
            List<ContactBean> unBlacks = new ArrayList<>();
            List<Contact2> deletes = new ArrayList<>();
            for (Long id : contactIdList) {
                long contactId = id;
                ContactBean oldContact = blackList.remove(contactId);
                if (oldContact != null) {
                    oldContact.setInBlackList(false);
                    unBlacks.add(oldContact);
                }
                contactCache.addStranger(oldContact);

                Contact2 rowContact = userDaoSession.getRowContactDao().queryBuilder()
                        .where(RowContactDao.Properties.ContactId.eq(contactId)).unique();
                // Only rows with the starred flag are deleted; other rows for the id remain.
                if (rowContact != null && rowContact.getStarred()) {
                    deletes.add(rowContact);
                }
            }
            if (!deletes.isEmpty()) {
                userDaoSession.getRowContactDao().deleteInTx(deletes);
            }

            if (!task.silent) {
                notifyDbResult(task, unBlacks);
            }
        }

        /**
         * Matches user name, note name or nickname with LIKE "%text%" over the whole table, so
         * blocked users and other stored rows appear too. % or _ typed by the user act as LIKE
         * wildcards.
         */
        private void searchContacts(DbTask task) {
            DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
            if (userDaoSession == null) {
                LogUtils.error(tag, "doSearchContacts: error userDaoSession == null");
                return;
            }
            String key = "%" + task.sourceData + "%";
            QueryBuilder<Contact2> qb = userDaoSession.getRowContactDao().queryBuilder();
            List<Contact2> result = qb.where(qb.or(RowContactDao.Properties.UserName.like(key),
                    RowContactDao.Properties.LocalNoteName.like(key),
                    RowContactDao.Properties.Nick.like(key))).list();

            if (ContactConverter.isCollectionEmpty(result)) {
                notifyDbResult(task, null);
                return;
            }
            List<ContactBean> beans = new ArrayList<>();
            for (Contact2 contact : result) {
                beans.add(ContactConverter.rowToContactBean(ownerUserId, contact));
            }
            notifyDbResult(task, beans);
        }

        /**
         * Routes each bean by state. A blocked bean goes into blackList. A bean that is not type 1
         * is dropped from both maps, cached as a stranger and not written. A type-1 bean becomes a
         * friend. Rows are then written unless they carry a newer stamp.
         */
        private void updateContact(DbTask task) {
            List<ContactBean> contacts = (List<ContactBean>) task.sourceData;
            if (ContactConverter.isCollectionEmpty(contacts)) return;
            DaoSession userDaoSession = ContactDbHelper.getDbByName(ownerUserId, DatabaseHelper.DBCategory.contact.name());
            if (userDaoSession == null) {
                LogUtils.error(tag, "doUpdateContact: error userDaoSession == null");
                return;
            }

            List<Contact2> updateContacts = new ArrayList<>();
            ContactUpdateComparator comparator = new ContactUpdateComparator(ownerUserId);
            for (ContactBean contactBean : contacts) {
                if (contactBean.isInBlackList()) {
                    blackList.put(contactBean.getContactIdL(), contactBean);
                    friendsById.remove(contactBean.getContactIdL());
                    contactCache.deleteStrangerFromDBAsync(contactBean.getContactIdL());
                } else {
                    if (contactBean.getContactType() != 1) {
                        friendsById.remove(contactBean.getContactIdL());
                        blackList.remove(contactBean.getContactIdL());
                        contactCache.addStranger(contactBean);
                        continue;
                    }
                    friendsById.put(contactBean.getContactIdL(), contactBean);
                    blackList.remove(contactBean.getContactIdL());
                    contactCache.deleteStrangerFromDBAsync(contactBean.getContactIdL());
                }

                Contact2 rowContact = userDaoSession.getRowContactDao().queryBuilder()
                        .where(RowContactDao.Properties.ContactId.eq(contactBean.getContactId())).unique();
                // For example, a row stamped 900 and a bean with update time 800 are not written,
                // though the maps were already updated above.
                if (rowContact != null && contactBean.getUpdateTime() < rowContact.getCreateTime()) {
                    continue;
                }
                if (rowContact == null) {
                    rowContact = new Contact2();
                }
                updateContacts.add(rowContact);
                if (!task.silent) {
                    // The comparator runs only for non-silent tasks. A status change posts a
                    // per-contact status event only while this owner is the current user.
                    int change = comparator.applyDbChanges(rowContact, contactBean);
                    if (CurrentUser.getUserId() == ownerUserId
                            && ContactUpdateComparator.hasField(change, ContactUpdateComparator.Field.Status)) {
                        AppEventPoster.postNamedEvent(ownerUserId, contactBean.getContactIdL() + "-CTT-UPDT-USER-STATUS", contactBean);
                        UserStatusCache.refreshStatus(contactBean.getContactIdL());
                    }
                }
                // beanToRow fills the row already added to updateContacts, so the batch write
                // below includes the new values.
                ContactConverter.beanToRow(task.ownerUserId, rowContact, contactBean);
            }
            comparator.dispatchEvents();
            if (updateContacts.size() > 0) {
                userDaoSession.getRowContactDao().insertOrReplaceInTx(updateContacts);
            }

            if (!task.silent) {
                notifyDbResult(task, contacts);
            }
        }

        @Override
        public void run() {
            DbTask task;
            while (true) {
                task = pollDbTask();
                if (task == null) {
                    onDbThreadFinished();
                    return;
                }
                // enqueueDbTask already drops foreign tasks, so this break is a last guard; the
                // worker then ends.
                if (task.ownerUserId == 0L || task.ownerUserId != ownerUserId) {
                    break;
                }

                try {
                    EDBActionType type = task.actionType;
                    if (type == EDBActionType.EReadContacts) {
                        readContacts(task);
                    } else if (type == EDBActionType.ESearchContacts) {
                        searchContacts(task);
                    } else if (type == EDBActionType.EOnlineContactsOffsetLocalCompare) {
                        onlineContactsCompare(task);
                    } else if (type == EDBActionType.EAddContact) {
                        addContact(task);
                    } else if (type == EDBActionType.EUpdateContact) {
                        updateContact(task);
                    } else if (type == EDBActionType.EDeleteContact) {
                        removeContact(task);
                    } else if (type == EDBActionType.EOnlineBlackListLoaded) {
                        onlineBlackListCompare(task);
                    } else if (type == EDBActionType.EReadBlackList) {
                        readBlackList(task);
                    } else if (type == EDBActionType.EAddToBlackList) {
                        addToBlackList(task);
                    } else if (type == EDBActionType.EDeleteFromBlackList) {
                        removeFromBlackList(task);
                    } else if (type == EDBActionType.EGetListContactRequests) {
                        doGetContactRequests(task);
                    } else if (type == EDBActionType.EOnlineContactRequestsLocalCompare) {
                        doCompareContactRequests(task);
                    } else if (type == EDBActionType.EHandleContactRequests) {
                        doHandleContactRequests(task);
                    } else if (type == EDBActionType.EDeleteFromContactRequests) {
                        doDeleteContactRequests(task);
                    } else if (type == EDBActionType.EUpdateContactRequestPendingStateToRead) {
                        doMarkRequestsRead();
                    } else if (type == EDBActionType.EUpdateContactRequestUserInfo) {
                        doUpdateRequestPhotoAndName(task);
                    } else if (type == EDBActionType.ESearchContactRequest) {
                        doSearchContactRequest(task);
                    } else if (type == EDBActionType.EUpdateRemark) {
                        doUpdateRemarks(task);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
            onDbThreadFinished();
            LogUtils.debug(tag, "DBActionThread run: taskData.ownerUserID == 0 || taskData.ownerUserID != ACCOUNT_ID," +
                    "taskData.ownerUserID = " + task.ownerUserId);
        }
    }

    /**
     * One instance per result. task and result are set before sendMessage, so handleMessage on the
     * main thread reads them.
     */
    private class DbResultHandler extends Handler {
        private DbTask task;
        private Object result;

        public DbResultHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (task == null || msg == null) return;
            // Results for another owner, for example after a switch, are dropped.
            if (task.ownerUserId == 0L || task.ownerUserId != ownerUserId) {
                LogUtils.debug(tag, "DBActionResultHandler  handleMessage: taskData.ownerUserID == 0 " +
                        "|| taskData.ownerUserID != ACCOUNT_ID,taskData.ownerUserID = " + task.ownerUserId);
                return;
            }

            try {
                EDBActionType actionType = task.actionType;
                if (actionType == EDBActionType.EReadContacts) {
                    if (!(task.callback instanceof ContactPageCallback)) return;
                    ContactPageCallback callback = (ContactPageCallback) task.callback;
                    long offset = 0L;
                    // The page offset arrives in sourceData; a plain local read leaves it null and
                    // 0 is reported.
                    if (task.sourceData != null) {
                        offset = (Long) task.sourceData;
                    }
                    if (result == null) {
                        callback.onPage(null, offset, task.callbackArg);
                    } else {
                        callback.onPage((List<ContactBean>) result, offset, task.callbackArg);
                    }
                } else if (actionType == EDBActionType.EReadBlackList) {
                    if (!(task.callback instanceof BlackListReadCallback)) return;
                    BlackListReadCallback callback = (BlackListReadCallback) task.callback;
                    if (result == null) {
                        callback.onResult(null, task.callbackArg);
                    } else {
                        callback.onResult((List<ContactBean>) result, task.callbackArg);
                    }
                } else if (actionType == EDBActionType.EGetListContactRequests) {
                    if (!(task.callback instanceof RequestsCallback)) return;
                    RequestsCallback callback = (RequestsCallback) task.callback;
                    Pair<ListContactRequestsResp, List<ContactRequest>> results = (Pair<ListContactRequestsResp, List<ContactRequest>>) result;
                    if (results == null) {
                        callback.onLoaded(null, null, task.callbackArg);
                    } else {
                        callback.onLoaded(results.first, results.second, task.callbackArg);
                    }
                } else if (actionType == EDBActionType.ESearchContacts) {
                    if (!(task.callback instanceof ContactSearchCallback)) return;
                    ContactSearchCallback callback = (ContactSearchCallback) task.callback;
                    if (result == null) {
                        callback.onResult(null, null, null, task.callbackArg);
                    } else {
                        List<ContactBean> beans = (List<ContactBean>) result;
                        List<ContactBean> friends = new ArrayList<>();
                        List<ContactBean> strangers = new ArrayList<>();
                        List<ContactBean> interceptBlackList = new ArrayList<>();
                        // Each bean goes to exactly one list: blocked first, then friends (type
                        // 1), then strangers.
                        for (ContactBean contactBean : beans) {
                            if (contactBean.isInBlackList()) {
                                interceptBlackList.add(contactBean);
                            } else if (contactBean.getContactType() == 1) {
                                friends.add(contactBean);
                            } else {
                                strangers.add(contactBean);
                            }
                        }

                        callback.onResult(friends, strangers, interceptBlackList, task.callbackArg);
                    }
                } else if (actionType == EDBActionType.ESearchContactRequest) {
                    RequestSearchCallback callback = (RequestSearchCallback) task.callback;
                    if (callback != null) {
                        callback.onResult((ContactRequest) result, task.callbackArg);
                    }
                } else if (actionType == EDBActionType.EAddContact
                        || actionType == EDBActionType.EUpdateContact
                        || actionType == EDBActionType.EDeleteContact
                        || actionType == EDBActionType.EAddToBlackList
                        || actionType == EDBActionType.EDeleteFromBlackList) {
                    if (task.callback != null) {
                        if (actionType == EDBActionType.EUpdateContact) {
                            // Only EUpdateContact invokes its callback, once per bean or once with
                            // null for an empty result; other callbacks are discarded.
                            ContactUpdateCallback callback = (ContactUpdateCallback) task.callback;
                            List<ContactBean> contacts = (List<ContactBean>) result;
                            try {
                                if (contacts != null && contacts.size() > 0) {
                                    for (ContactBean contact : contacts) {
                                        callback.onUpdated(contact, task.callbackArg);
                                    }
                                } else {
                                    callback.onUpdated(null, task.callbackArg);
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                        task.callback = null;
                    }

                    // Add, delete and blacklist results become app events; EUpdateContact sends
                    // none here, since the worker's comparator already dispatched its events.
                    if (task.actionType == EDBActionType.EAddContact) {
                        ContactEventSender.sendContactEvent(ownerUserId, (List<ContactBean>) result, "CTT-ADD-FRIEND");
                    } else if (task.actionType == EDBActionType.EDeleteContact) {
                        ContactEventSender.sendContactEvent(ownerUserId, (List<ContactBean>) result, "CTT-DEL-FRIEND");
                    } else if (task.actionType == EDBActionType.EAddToBlackList) {
                        ContactEventSender.sendContactEvent(ownerUserId, (List<ContactBean>) result, "CTT-ADD-BLL");
                    } else if (task.actionType == EDBActionType.EDeleteFromBlackList) {
                        ContactEventSender.sendContactEvent(ownerUserId, (List<ContactBean>) result, "CTT-DEL-BLL");
                    }
                } else if (actionType == EDBActionType.EHandleContactRequests) {
                    ContactRequest contactRequest = (ContactRequest) result;
                    AppEventPoster.postNamedEvent(ownerUserId, "CTT-REQ-HANDLE", contactRequest);
                } else if (actionType == EDBActionType.EUpdateRemark) {
                    CallbackUtils.Callback2<Boolean> cb = (CallbackUtils.Callback2<Boolean>) task.callback;
                    if (cb != null) {
                        try {
                            cb.onCallBack(Boolean.TRUE);
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    public interface ContactPhotoCallback {
        void onFail(long contactId, Object extraArg, String errMsg);

        void onSuccess(long contactId, Object extraArg);
    }

    public interface RequestSearchCallback {
        void onResult(ContactRequest request, Object extraArg);
    }

    public interface DeleteRequestCallback {
        void onFail(String errMsg, Object extraArg);

        void onSuccess(DeleteContactRequestReq.Type type, Object extraArg);
    }

    public interface ContactRequestCallback {
        void onSuccess(ContactRequest request, Object extraArg);

        void onFail(String errMsg, Object extraArg);
    }

    public interface ContactActionCallback {
        void onError(String errMsg);

        void onSuccess(long contactId, Object extraArg);
    }

    public interface ContactUpdateCallback {
        void onFail(String errMsg);

        void onUpdated(ContactBean contact, Object extraArg);
    }

    /**
     * The constructors fill different fields. (T) sets value, (ownerId, flag, tag) sets those
     * three, and (ownerId, flag) stores ownerId in userArg and flag in extraArg. loadContactPhoto
     * relies on tag holding the caller's callback.
     */
    public abstract static class ContactLoadCallback<T> {
        public Object userArg;
        public Object extraArg;
        public long ownerId;
        public boolean flag;
        public Object tag;
        private T value;

        public ContactLoadCallback() {
        }

        public T getValue() {
            return value;
        }

        public void onCanceled() {
        }

        public ContactLoadCallback(T value) {
            this.value = value;
        }

        public ContactLoadCallback(long ownerId, boolean flag, Object tag) {
            this.ownerId = ownerId;
            this.flag = flag;
            this.tag = tag;
        }

        public ContactLoadCallback(long ownerId, boolean flag) {
            this.userArg = ownerId;
            this.extraArg = flag;
        }

        public abstract void onError(String msg);

        public abstract void onLoaded(ContactBean contact, @Nullable Object extra);
    }

    public interface UnblockCallback {
        void onUnblocked(long contactId, boolean hasContact, Object extraArg);

        void onError(String errMsg);
    }

    public interface BlackListCallback {
        void onFail(String errMsg);

        void onSuccess(List<ContactBean> contacts, Object extraArg);
    }

    public interface AddContactCallback {
        void onError(int errCode, String errMsg, boolean requestFailed, Object extraArg);

        void onSuccess(ContactBean contact, Object differentRegion);
    }

    public interface UserSearchCallback {
        void onSearchFail(boolean netError, int errCode);

        void onSearchSuccess(ContactBean contact, String hashTag, String refererType);
    }

    public interface ContactsResultCallback {
        void onResult(List<ContactBean> contacts);
    }

    public interface ContactSearchCallback {
        void onResult(List<ContactBean> friends, List<ContactBean> strangers, List<ContactBean> blackList, Object extraArg);
    }

    public abstract static class BlackListReadCallback {
        public abstract void onResult(List<ContactBean> contacts, Object extraArg);

        public abstract void onError(String errMsg);
    }

    public interface FinishCallback {
        void onError(String errMsg);

        void onSuccess();
    }

    /**
     * pendingRequests are the stored requests with status 0.
     */
    public interface RequestsCallback {
        void onFail(String errMsg);

        void onLoaded(ListContactRequestsResp resp, List<ContactRequest> pendingRequests, Object extraArg);
    }

    /**
     * Results of a user-list fetch. onResult gets the beans; onError gets a message, and
     * onCanceled follows a cancelled request.
     */
    public interface ContactBatchCallback {
        void onError(String errMsg, Object extraArg);

        void onResult(List<ContactBean> contacts, Object extraArg);

        /**
         * A response that held no users.
         */
        default void onComplete(Object extraArg) {
        }

        default void onCanceled() {
        }
    }

    /**
     * The user-list callback under the names that the chat info cache implements.
     */
    public interface ContactInfoListCallback extends ContactBatchCallback {
        void onGetContactInfoListError(String error, Object extraArg);

        void onGetContactInfoList(List<ContactBean> contacts, Object extraArg);

        default void onGetContactInfoListRespDataIsNull(Object extraArg) {
        }

        /**
         * The defaults route the batch callbacks to the list-named methods, so implementers
         * override only those.
         */
        @Override
        default void onError(String errMsg, Object extraArg) {
            onGetContactInfoListError(errMsg, extraArg);
        }

        @Override
        default void onResult(List<ContactBean> contacts, Object extraArg) {
            onGetContactInfoList(contacts, extraArg);
        }

        @Override
        default void onComplete(Object extraArg) {
            onGetContactInfoListRespDataIsNull(extraArg);
        }
    }

    /**
     * contactsOffset is the page offset after a merge, or 0 for a plain local read.
     */
    public interface ContactPageCallback {
        void onPage(List<ContactBean> contacts, long contactsOffset, Object extraArg);

        void onError(String msg);
    }

    /**
     * One unit of DB work. sourceData is the main input and its type depends on actionType, for
     * example List<ContactBean> for EAddContact, List<Long> for EDeleteContact or ListContactsResp
     * for the page compare. extraData is a second input. callback and callbackArg go back to the
     * caller on the main thread, and silent suppresses that delivery.
     */
    private static class DbTask {
        public long ownerUserId;
        public Object sourceData;
        public Object extraData;
        public EDBActionType actionType;
        public Object callback;
        public Object callbackArg;
        public boolean silent;
    }

    /**
     * Each value selects one handler in DbTaskThread.run; a value added here needs a branch there
     * and, to reach a caller, one in notifyDbResult and DbResultHandler.
     */
    private enum EDBActionType {
        EReadContacts,
        ESearchContacts,
        EReadBlackList,
        EOnlineContactsOffsetLocalCompare,
        EOnlineBlackListLoaded,
        EAddContact,
        EUpdateContact,
        EDeleteContact,
        EAddToBlackList,
        EDeleteFromBlackList,
        EGetListContactRequests,
        EHandleContactRequests,
        EDeleteFromContactRequests,
        EOnlineContactRequestsLocalCompare,
        EUpdateContactRequestPendingStateToRead,
        EUpdateContactRequestUserInfo,
        ESearchContactRequest,
        EUpdateRemark
    }
}
