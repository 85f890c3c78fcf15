/*
 * Resolves per-user display data for one account's dialogs (names, app logic ids, certification,
 * user type and suspicious-until times) and pushes it to listeners registered per dialog id.
 * Lookups first answer synchronously from cached contacts, group members and the account's own
 * profile. Uids still unknown go to a database HandlerThread and then to a data HandlerThread,
 * which batches network requests, spaces them at least ten seconds apart and retries after errors
 * or a reconnect. Event-bus changes and fetched results are split by flag into separate maps and
 * delivered on the main thread. Work submitted before a thread's Looper exists is parked in a
 * pending map and run once that Looper is prepared.
 */
package com.im.chat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.mannotation.Logout;
import com.base.mannotation.Module;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.im.AppConfig2;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.chat.group.util.GroupLogUtil;
import com.im.chat.group.util.TeamUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.common.string.StringUtils2;
import com.im.common.util.WeakMonitorRef;
import com.im.contact.ContactManager;
import com.im.contact.GroupManager;
import com.im.contact.model.ContactBean;
import com.im.contact.model.ContactSnapshot;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserFlags2;
import com.im.user.uinfo.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按会话缓存并分发用户的名称、AppLogicId、认证状态等信息，
 * 缓存中缺失的UID依次从数据库和网络补全后回调给注册的监听者。
 */
@Module(moduleDef = 3)
public class UserInfoCacheManager {
    /**
     * Static and shared by every instance: each constructor call appends its own "-accountId"
     * suffix to this one value.
     */
    private static String TAG = "m";
    /**
     * Per-instance subscriber tag. registerEvents subscribes with it and onLogout unsubscribes
     * with the same tag, so the two must stay equal.
     */
    private String eventTag;
    private static final boolean DEBUG_ENABLED = false;


    private static final String DB_THREAD_NAME = UserInfoCacheManager.class.getSimpleName() + "_DB_Thread";
    private static final String DATA_THREAD_NAME = UserInfoCacheManager.class.getSimpleName() + "_Data_Thread";

    /**
     * Minimum gap between the end of one network batch and the start of the next. It is also the
     * delay before the next batch trigger and before a failed group member list request is
     * retried.
     */
    private static final long RETRY_DELAY_MS = 10 * 1000;
    /**
     * Delay used only when a member-list request fails with the too-many-requests error code,
     * instead of the normal ten seconds.
     */
    private static final long TOO_MANY_REQUESTS_DELAY_MS = 60 * 1000;

    /**
     * Account id. It keys every ContactManager and TcpClient lookup, filters bus events, and is
     * compared with int uids to detect the current user.
     */
    private long ownerId = -1;
    /**
     * Maps a dialog id to its weak listener list. Registration, unregistration, notification and
     * logout change it inside main-thread runnables, but the event handlers also iterate it
     * directly.
     */
    private final Map<String, MonitorHolder> monitorMap = new HashMap<>();
    /**
     * Keyed by listener hashCode. An entry marks a listener registered by the async single-name
     * lookup as one-shot: after its first non-empty name delivery, notifyDialogMonitors removes
     * both the flag and the listener.
     */
    private final Map<Integer, Boolean> monitorRegistered = new HashMap<>();

    /**
     * Uids waiting for the next network batch. Each uid carries the set of (group id, dialog id)
     * keys whose listeners must be told once the uid's info arrives.
     */
    private final Map<Integer, HashSet<DialogKey2>> uidToPendingDialogs = new ConcurrentHashMap<>();
    /**
     * True while one batch request is in flight. New requests then queue their dialogs, or are
     * dropped, instead of starting a second request.
     */
    private volatile boolean uidsDownloading;
    /**
     * Uids of the in-flight batch with their dialog keys. An entry is removed as its contact
     * arrives, so whatever remains marks uids not yet answered.
     */
    private final Map<Integer, HashSet<DialogKey2>> downloadingUids = new ConcurrentHashMap<>();
    /**
     * Elapsed-realtime stamp of the last batch that finished or failed. downloadUids compares
     * against it to enforce the minimum gap.
     */
    private volatile long lastDownloadTime;

    /**
     * Both handlers are assigned only inside onLooperPrepared on their own threads, so they are
     * null right after construction. Callers check for null and park their work instead.
     */
    private volatile Handler dbHandler;
    private volatile Handler dataHandler;

    /**
     * Keyed by dialog id, so a second task parked for the same dialog replaces the first before it
     * ever runs.
     */
    private final Map<String, Runnable> pendingDbTasks = new ConcurrentHashMap<>();
    /**
     * Parked data-thread work, also keyed by dialog id. Batch callbacks started by the handler use
     * an empty dialog id, so they all share one key.
     */
    private final Map<String, Runnable> pendingDataTasks = new ConcurrentHashMap<>();

    /**
     * Message codes that only dataHandler handles. Senders remove any queued copy before
     * re-sending, so at most one delayed trigger of each kind waits at a time.
     */
    private static final int WHAT_DOWNLOAD_UIDS = 100;
    private static final int WHAT_UPDATE_GROUP_MEMBER_LIST = 101;

    /**
     * Group ids whose member list still needs fetching from the server. The
     * WHAT_UPDATE_GROUP_MEMBER_LIST handler drains it and retries each group.
     */
    private final Map<Integer, Boolean> groupMemberRefreshPending = new ConcurrentHashMap<>();

    /**
     * Dispatch inputs with more than this many entries are built and delivered from the data
     * thread; smaller ones run on the caller's thread. For example, 81 members are posted and 80
     * run inline.
     */
    private static final int LARGE_BATCH_SIZE = 80;

    private HandlerThread dataThread;
    private HandlerThread dbThread;

    /**
     * Both threads are created and started here, but their handlers appear asynchronously when
     * each Looper is prepared. Calls made immediately after construction may therefore land in the
     * pending maps. Events are subscribed last, once all fields exist.
     */
    public UserInfoCacheManager(long accountId) {
        UserInfoCacheManager.TAG += "-" + accountId;
        eventTag = UserInfoCacheManager.class.getSimpleName() + "-" + accountId;
        ownerId = accountId;
        dataThread = createDataThread();
        dbThread = createDbThread();
        dataThread.start();
        dbThread.start();
        registerEvents();
    }

    /**
     * Splits the changed snapshots into contacts already in ContactManager's cache, which are
     * handled at once, and uids not cached, which are requested first. Both halves end in
     * dealWithContactNameChange with the same group id. A group id of -1 means the change is not
     * tied to a group.
     */
    private void dealWithAnyUserNameChange(int groupId, List<ContactSnapshot> nameBeanList) {
        if (nameBeanList == null || nameBeanList.isEmpty()) {
            LogUtils.error(TAG, "dealWithAnyUserNameChange: nameBeanList == null || nameBeanList.isEmpty()");
            return;
        }
        List<ContactBean> contactBeanWithinCacheLis = new ArrayList<>(nameBeanList.size());
        List<Integer> uidOutSideCacheLis = new ArrayList<>();
        for (ContactSnapshot contactNameBean : nameBeanList) {
            long uid = contactNameBean.contactId;
            ContactBean contactBean = ContactManager.getInstance(ownerId).getCachedContact(uid);
            if (contactBean != null) {
                contactBeanWithinCacheLis.add(contactBean);
            } else {
                // The long contact id is narrowed to int to match the int uid keys used everywhere
                // else in this class.
                uidOutSideCacheLis.add((int) contactNameBean.contactId);
            }
        }
        if (!contactBeanWithinCacheLis.isEmpty()) {
            dealWithContactNameChange(groupId, contactBeanWithinCacheLis);
        }
        if (!uidOutSideCacheLis.isEmpty()) {
            // Uncached uids are fetched in one request. The callback may arrive on another thread,
            // and its list goes down the same name-change path as the cached contacts. A failed
            // request is only logged, with no retry.
            ContactManager.getInstance(ownerId).requestContactInfoList(ownerId, uidOutSideCacheLis, null, false, true, false,
                    false, new ContactManager.ContactInfoListCallback() {
                        @Override
                        public void onGetContactInfoListError(String error, Object publisherExtraData) {
                            LogUtils.error(TAG, "dealWithAnyUserNameChange onGetContactInfoListError: " + error);
                        }

                        @Override
                        public void onGetContactInfoList(List<ContactBean> contactBeanList, Object publisherExtraData) {
                            dealWithContactNameChange(groupId, contactBeanList);
                        }
                    });
        }
    }

    /**
     * The group id comes from the event meta, with -1 when absent. For a group, all contacts go in
     * one map to the group dialog. Otherwise each contact is sent alone to the dialog of its
     * one-to-one conversation, if one exists.
     */
    private void dealWithContactAppLogicIdChange(int groupId, List<ContactBean> contactBeanList) {
        if (contactBeanList == null || contactBeanList.isEmpty()) {
            LogUtils.error(TAG, "dealWithContactAppLogicIdChange: error contactBeanList == null || contactBeanList.isEmpty()");
            return;
        }
        if (groupId != -1) {
            Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = new HashMap<>();
            for (ContactBean contactBean : contactBeanList) {
                ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean, false);
                // The hidden flag is what makes notifyDialogMonitors copy the app logic id into
                // the map passed to onAppLogicIdMapChanged; no name is delivered for these
                // entries.
                userSimpleInfo.setHidden(true);
                userSimpleInfoMap.put((int) contactBean.getContactIdL(), userSimpleInfo);
            }
            notifyDialogMonitors(TeamUtils.buildGroupDialogId(groupId), userSimpleInfoMap);
        } else {
            Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = new HashMap<>(1);
            for (ContactBean contactBean : contactBeanList) {
                boolean isSpecial = false;
                // Contacts without a one-to-one conversation are skipped, so nobody is notified
                // for them.
                Conversation conversation = ConversationRouter.getInstance(ownerId).findConversationById(contactBean.getContactIdL(), isSpecial);
                if (conversation != null) {
                    ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean, false);
                    userSimpleInfo.setHidden(true);
                    userSimpleInfoMap.clear();
                    userSimpleInfoMap.put((int) contactBean.getContactIdL(), userSimpleInfo);
                    notifyDialogMonitors(conversation.getNormalizedDialogId(), userSimpleInfoMap);
                }
            }
        }
    }


    /**
     * 如果是群就从群成员中查找，不是群从会话中查找
     *
     * @param contactBeanList 好友列表
     */
    private void dealWithContactNameChange(int groupId, List<ContactBean> contactBeanList) {
        if (contactBeanList == null || contactBeanList.isEmpty()) {
            LogUtils.error(TAG, "dealWithContactNameChange: error contactBeanList == null || contactBeanList.isEmpty()");
            return;
        }
        // 从群里找到对应的数据 进行修改名字
        if (groupId == -1) {
            // With no group given, this flag limits the one-to-one conversation pass to once per
            // call, however many non-group dialogs are monitored. Each monitored group dialog
            // still gets its own notifyGroupContacts. If monitorMap is empty, nothing is notified
            // at all.
            boolean fang = false;
            for (Map.Entry<String, MonitorHolder> dialogInfoCallbackEntry : monitorMap.entrySet()) {
                Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = null;
                String dialogId = dialogInfoCallbackEntry.getKey();
                int gId = TeamUtils.parseGroupId(dialogId);
                IMTeam imTeam = null;
                // Only positive parsed ids are looked up as groups. Any other dialog leaves imTeam
                // null and takes the one-to-one branch.
                if (TeamUtils.isPositiveId(gId)) {
                    imTeam = GroupManager.getInstance().getGroupWithOption(ownerId, gId, true);
                }
                if (imTeam == null) {
                    if (fang) {
                        continue;
                    }
                    userSimpleInfoMap = new HashMap<>(1);
                    for (ContactBean contactBean : contactBeanList) {
                        boolean isSpecial2 = false;
                        Conversation conversation = ConversationRouter.getInstance(ownerId).findConversationById(contactBean.getContactIdL(), isSpecial2);
                        if (conversation != null) {
                            ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean, false);
                            // The special flag routes the entry's name into the name map delivered
                            // through onNameMapChanged.
                            userSimpleInfo.setSpecial(true);
                            userSimpleInfoMap.clear();
                            userSimpleInfoMap.put((int) contactBean.getContactIdL(), userSimpleInfo);
                            notifyDialogMonitors(conversation.getNormalizedDialogId(), userSimpleInfoMap);
                        }
                    }
                    fang = true;
                } else {
                    // 好友信息修改了
                    notifyGroupContacts(dialogId, imTeam, contactBeanList);
                }
            }
        } else {
            IMTeam imTeam = null;
            if (TeamUtils.isPositiveId(groupId)) {
                imTeam = GroupManager.getInstance().getGroupWithOption(ownerId, groupId, true);
            }
            // If the group is not in GroupManager, the change is only logged and no listener hears
            // about it.
            if (imTeam != null) {
                String dialogId = TeamUtils.buildGroupDialogId(groupId);
                notifyGroupContacts(dialogId, imTeam, contactBeanList);
            } else {
                LogUtils.warn(TAG, "dealWithContactNameChange: warning can't find imTeam, groupId = " + groupId);
            }
        }
    }

    /**
     * Builds one name entry per contact for one group dialog and sends them in a single notify.
     * Deleted users keep contact-derived info. For everyone else, the remark is used if present,
     * the contact's own name if not, and a non-empty group nickname overrides both. All entries
     * are marked special so the names are delivered.
     */
    private void notifyGroupContacts(String dialogId, IMTeam imTeam, List<ContactBean> contactBeanList) {
        Map<Long, IMTeamMember> imTeamMemberMap = null;
        if (imTeam != null) {
            imTeamMemberMap = imTeam.getMembers();
        }
        Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = new HashMap<>();
        for (ContactBean contactBean : contactBeanList) {
            ChatInfoManager.UserSimpleInfo userSimpleInfo;
            // Deleted users skip both the group nickname override and the member nick update
            // below.
            if (contactBean.isUserDeleted()) {
                userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean, false);
                userSimpleInfo.setSpecial(true);
                userSimpleInfoMap.put((int) contactBean.getContactIdL(), userSimpleInfo);
                continue;
            }
            if (!TextUtils.isEmpty(contactBean.getRemark())) {
                userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean, contactBean.getRemark(), false);
                userSimpleInfo.setSpecial(true);
            } else {
                userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean, false);
                userSimpleInfo.setSpecial(true);
            }
            if (imTeamMemberMap != null) {
                IMTeamMember imTeamMember = imTeamMemberMap.get(contactBean.getContactIdL());
                if (imTeamMember != null) {
                    // Writes the contact's nick into the IMTeamMember held by the group object, so
                    // later member lookups see the new nick too.
                    if (!TextUtils.isEmpty(contactBean.getNick()) && !StringUtils2.isEqual(contactBean.getNick(), imTeamMember.getNick())) {
                        imTeamMember.setNick(contactBean.getNick());
                    }
                    // A non-empty group nickname wins over the remark and the contact's own name
                    // in this dialog.
                    if (!TextUtils.isEmpty(imTeamMember.getTeamNick())) {
                        userSimpleInfo.setName(imTeamMember.getTeamNick());
                    }
                }
            }
            userSimpleInfoMap.put((int) contactBean.getContactIdL(), userSimpleInfo);
        }
        notifyDialogMonitors(dialogId, userSimpleInfoMap);
    }


    /**
     * Same routing as the app logic id handler, but entries carry the official flag.
     * notifyDialogMonitors then delivers getSuspiciousUntil through onSuspiciousMapChanged. A
     * group id of -1 sends each contact to its one-to-one conversation.
     */
    private void dealWithContactSuspiciousChange(int groupId, List<ContactBean> contactBeanList) {
        if (contactBeanList == null || contactBeanList.isEmpty()) {
            LogUtils.error(TAG, "dealWithContactSuspiciousChange: error contactBeanList == null || contactBeanList.isEmpty()");
            return;
        }
        if (groupId != -1) {
            Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = new HashMap<>();
            for (ContactBean contactBean : contactBeanList) {
                ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean, false);
                userSimpleInfo.setOfficial(true);
                userSimpleInfoMap.put((int) contactBean.getContactIdL(), userSimpleInfo);
            }
            notifyDialogMonitors(TeamUtils.buildGroupDialogId(groupId), userSimpleInfoMap);
        } else {
            Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = new HashMap<>(1);
            for (ContactBean contactBean : contactBeanList) {
                boolean isSpecial = false;
                Conversation conversation = ConversationRouter.getInstance(ownerId).findConversationById(contactBean.getContactIdL(), isSpecial);
                if (conversation != null) {
                    ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean, false);
                    userSimpleInfo.setOfficial(true);
                    userSimpleInfoMap.clear();
                    userSimpleInfoMap.put((int) contactBean.getContactIdL(), userSimpleInfo);
                    notifyDialogMonitors(conversation.getNormalizedDialogId(), userSimpleInfoMap);
                }
            }
        }
    }

    /**
     * Builds one entry for the logged-in user from the cached profile and sends it to every
     * monitored dialog that resolves to a known group. One-to-one dialogs are not notified. Null
     * flags or a missing cached profile end the call silently or with a log line.
     */
    private void dealWithSelfInfoChanged(UserFlags2 flags) {
        if (flags == null) {
            return;
        }
        UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
        if (userInfo == null) {
            LogUtils.error(TAG, "dealWithSelfInfoChanged: error userInfo == null");
            return;
        }
        // Argument order follows the member-based calls elsewhere: name, certified, user type, app
        // logic id, then zero. The user is reported as not certified with user type 0.
        ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(userInfo.getNick(), false, 0, userInfo.getAppId(), 0);
        userSimpleInfo.setHidden(flags.hidden);
        // flags.hidden decides whether the app logic id is delivered, and flags.enabled decides
        // whether the nick is delivered.
        userSimpleInfo.setSpecial(flags.enabled);
        Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = new HashMap<>(1);
        userSimpleInfoMap.put((int) userInfo.getUserId(), userSimpleInfo);
        for (Map.Entry<String, MonitorHolder> dialogInfoCallbackEntry : monitorMap.entrySet()) {
            int gId = TeamUtils.parseGroupId(dialogInfoCallbackEntry.getKey());
            IMTeam imTeam = null;
            if (TeamUtils.isPositiveId(gId)) {
                imTeam = GroupManager.getInstance().getGroupWithOption(ownerId, gId, true);
            }
            if (imTeam == null) {
                continue;
            }
            notifyDialogMonitors(dialogInfoCallbackEntry.getKey(), userSimpleInfoMap);
        }
    }


    /**
     * 从网络中获取uid信息，正在请求或距上次请求过近时先挂起，稍后由 WHAT_DOWNLOAD_UIDS 重新触发
     */
    private void downloadUids(final List<Integer> uids, final String dialogId, final int type, final boolean queueWhileBusy) {
        // Runs entirely on the data thread. The uids list is extended with queued uids before the
        // request, so callers must pass a mutable list they do not reuse.
        if (uids.isEmpty()) {
            return;
        }
        Runnable downloadUidsRun = new Runnable() {
            @Override
            public void run() {
                // While a batch is in flight, the caller's dialog key is queued per uid only when
                // queueWhileBusy is true. Handler-triggered calls pass false, and their uids are
                // already queued with their own keys.
                if (uidsDownloading) {
                    // 有新的唯一键检索需求
                    if (queueWhileBusy) {
                        // 告诉当前正在请求的最新的指定要请求的键和需求
                        for (Integer uid : uids) {
                            HashSet<DialogKey2> dialogSet =
                                    uidToPendingDialogs.get(uid);
                            if (dialogSet == null) {
                                dialogSet = new HashSet<>(32);
                                dialogSet.add(new DialogKey2(type, dialogId));
                                uidToPendingDialogs.put(uid, dialogSet);
                            } else {
                                dialogSet.add(new DialogKey2(type, dialogId));
                            }
                        }
                    }
                    return;
                }
                // Without a live TCP connection the request is dropped without queuing. The
                // TCP-CONNECTED event later retries only what is already pending.
                if (TcpClient.getInstance(ownerId).getConnectState() != TcpClient.ConnectState.connected) {
                    LogUtils.error(TAG, "downloadUidsFromeNet: error tcp is not connected state is: " + TcpClient.getInstance(ownerId).getConnectState());
                    return;
                }
                // Throttle: within ten seconds of the last finished or failed batch, the uids are
                // queued with their dialog key and the handler trigger is rescheduled instead of
                // sending now.
                long thisDownloadInterval = SystemClock.elapsedRealtime() - lastDownloadTime;
                if (thisDownloadInterval < RETRY_DELAY_MS) {
                    for (Integer uid : uids) {
                        HashSet<DialogKey2> dialogSet = uidToPendingDialogs.get(uid);
                        if (dialogSet == null) {
                            dialogSet = new HashSet<>(32);
                            dialogSet.add(new DialogKey2(type, dialogId));
                            uidToPendingDialogs.put(uid, dialogSet);
                        } else {
                            dialogSet.add(new DialogKey2(type, dialogId));
                        }
                    }
                    // Replacing any queued trigger keeps at most one WHAT_DOWNLOAD_UIDS message
                    // waiting.
                    dataHandler.removeMessages(WHAT_DOWNLOAD_UIDS);
                    long delayInterval = Math.min(thisDownloadInterval, 10);
                    dataHandler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_UIDS, delayInterval);
                    return;
                }
                // Starts a batch. Every queued uid moves to downloadingUids and is appended to
                // this request's list, so one network call covers the caller's uids plus
                // everything queued. The pending map is emptied for requests that arrive
                // meanwhile.
                uidsDownloading = true;
                downloadingUids.clear();
                downloadingUids.putAll(uidToPendingDialogs);
                uidToPendingDialogs.clear();
                for (Integer uid : downloadingUids.keySet()) {
                    if (!uids.contains(uid)) {
                        uids.add(uid);
                    }
                }
                // The caller's (type, dialogId) is added to any dialog set moved in from the
                // pending map for the same uid, so those dialogs are still notified in this round.
                // The handler-triggered call passes false because its uids already came from the
                // pending map with their own sets.
                if (queueWhileBusy) {
                    for (Integer uid : uids) {
                        HashSet<DialogKey2> dialogSet = downloadingUids.get(uid);
                        if (dialogSet == null) {
                            dialogSet = new HashSet<>(32);
                            downloadingUids.put(uid, dialogSet);
                        }
                        dialogSet.add(new DialogKey2(type, dialogId));
                    }
                }
                // Both result paths post back only while dataHandler still runs on the Looper
                // captured here. After logout recreates the threads, the result is parked in
                // pendingDataTasks instead, and the new thread runs it when its Looper is ready.
                final Looper beforeLooper = Looper.myLooper(); // 如果在这个期间的子线程被销毁，那么这个looper对象也会被销毁
                ContactManager.getInstance(ownerId).requestContactInfoList(ownerId, uids, null, false,
                        true, false, false, new ContactManager.ContactInfoListCallback() {
                            @Override
                            public void onGetContactInfoListError(final String error, Object publisherExtraData) {
                                LogUtils.error(TAG, "downloadUidsFromeNet onResult onGetContactInfoListError: error " + error);
                                Runnable onGetContactListErrorRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Error path: clears the busy flag and stamps the time
                                        // first, so the throttle counts from the failure. If still
                                        // connected, every in-flight uid returns to the pending
                                        // map and a retry is scheduled ten seconds out. If
                                        // disconnected, the in-flight entries stay until the next
                                        // batch clears them.
                                        uidsDownloading = false;
                                        lastDownloadTime = SystemClock.elapsedRealtime();
                                        if (TcpClient.getInstance(ownerId).getConnectState() != TcpClient.ConnectState.connected) {
                                            LogUtils.error(TAG, "downloadUidsFromeNet: onResult onGetContactInfoListError error tcp is not connected state is: " + TcpClient.getInstance(ownerId).getConnectState());
                                            return;
                                        }
                                        uidToPendingDialogs.putAll(downloadingUids);
                                        downloadingUids.clear();
                                        dataHandler.removeMessages(WHAT_DOWNLOAD_UIDS);
                                        dataHandler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_UIDS, RETRY_DELAY_MS);
                                    }
                                };
                                if (dataHandler != null && dataHandler.getLooper() == beforeLooper) {
                                    dataHandler.post(onGetContactListErrorRunnable);
                                } else {
                                    LogUtils.error(TAG, "downloadUidsFromNet onGetContactInfoListError: error dataThreadHandler == null || dataThreadHandler.getLooper() != beforeLooper");
                                    // Parked under the caller's dialog id. For handler-triggered
                                    // batches that id is empty, so a newer parked result replaces
                                    // an older one.
                                    pendingDataTasks.put(dialogId, onGetContactListErrorRunnable);
                                }
                            }

                            @Override
                            public void onGetContactInfoList(List<ContactBean> contactBeanList, Object publisherExtraData) {
                                Runnable addDownloadUidsInfoRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty or null response skips delivery and requeueing,
                                        // and only resets the flag, time and trigger. Otherwise
                                        // each returned contact removes its uid from copyUids,
                                        // which leaves only uids requested but not returned.
                                        if (contactBeanList != null && !contactBeanList.isEmpty()) {
                                            Map<String, Map<Integer, ChatInfoManager.UserSimpleInfo>> groupDialogMap = new HashMap<>(32);
                                            List<Integer> copyUids = new ArrayList<>(uids);
                                            for (ContactBean contactBean : contactBeanList) {
                                                int uid = (int) contactBean.getContactIdL();
                                                // Wrapping in Integer selects List.remove(Object). A
                                                // bare int would remove by index instead of by
                                                // value.
                                                copyUids.remove(new Integer(uid));
                                                ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean);
                                                // 唯一 ID 在回调中返回 存入的是DialogKey
                                                HashSet<DialogKey2> dialogSet = downloadingUids.remove(uid);
                                                if (dialogSet == null || dialogSet.isEmpty()) {
                                                    continue;
                                                }
                                                for (DialogKey2 dialogKey : dialogSet) {
                                                    // The key's type holds the group id, or -1 for
                                                    // one-to-one dialogs. Group dialogs resolve the user
                                                    // against that group's members, so a group nickname
                                                    // wins for that dialog.
                                                    int gId = dialogKey.getType();
                                                    boolean isGroup = TeamUtils.isPositiveId(gId);
                                                    IMTeam imTeam = null;
                                                    if (isGroup) {
                                                        imTeam = GroupManager.getInstance().getGroup(ownerId, dialogKey.getType());
                                                    }
                                                    ChatInfoManager.UserSimpleInfo userSimpleInfo2 = resolveUserInfo(uid, ((imTeam != null) ? imTeam.getMembers() : null));
                                                    // When the local caches still yield nothing, the
                                                    // entry built from the fetched contact is used.
                                                    if (userSimpleInfo2 == null) {
                                                        userSimpleInfo2 = userSimpleInfo;
                                                    }
                                                    // Results are grouped per dialog id, so each dialog
                                                    // gets one notification carrying all its users
                                                    // rather than one per uid.
                                                    Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = groupDialogMap.get(dialogKey.getDialogId());
                                                    if (userSimpleInfoMap == null) {
                                                        userSimpleInfoMap = new HashMap<>();
                                                        groupDialogMap.put(dialogKey.getDialogId(), userSimpleInfoMap);
                                                    }
                                                    userSimpleInfoMap.put(uid, userSimpleInfo2);
                                                }
                                            }
                                            if (!groupDialogMap.isEmpty()) {
                                                for (Map.Entry<String, Map<Integer, ChatInfoManager.UserSimpleInfo>> groupDialogEntry : groupDialogMap.entrySet()) {
                                                    notifyDialogMonitors(groupDialogEntry.getKey(), groupDialogEntry.getValue());
                                                }
                                            }
                                            uidToPendingDialogs.putAll(downloadingUids);
                                            // 请求了但没有返回的UID不再挂起等待下载
                                            for (Integer uid : copyUids) {
                                                uidToPendingDialogs.remove(uid);
                                            }
                                        }
                                        // Success path: after delivery, the flag is cleared, the
                                        // time stamped and a trigger scheduled ten seconds out.
                                        // That trigger picks up uids queued while this batch was
                                        // running.
                                        uidsDownloading = false;
                                        lastDownloadTime = SystemClock.elapsedRealtime();
                                        dataHandler.removeMessages(WHAT_DOWNLOAD_UIDS);
                                        dataHandler.sendEmptyMessageDelayed(WHAT_DOWNLOAD_UIDS, RETRY_DELAY_MS);
                                    }
                                };
                                if (dataHandler != null && dataHandler.getLooper() == beforeLooper) {
                                    dataHandler.post(addDownloadUidsInfoRunnable);
                                } else {
                                    LogUtils.error(TAG, "downloadUidsFromNet onGetContactInfoList: error dataThreadHandler == null || dataThreadHandler.getLooper() != beforeLooper");
                                    pendingDataTasks.put(dialogId, addDownloadUidsInfoRunnable);
                                }
                            }

                            @Override
                            public void onGetContactInfoListRespDataIsNull(Object publisherExtraData) {
                                // A null response resets the state directly on the callback's
                                // thread and schedules no retry, so these uids are requested again
                                // only if someone asks for them.
                                LogUtils.error(TAG, "onGetContactInfoListRespDataIsNull: uids are not exists " + uids);
                                downloadingUids.clear();
                                lastDownloadTime = SystemClock.elapsedRealtime();
                                uidsDownloading = false;
                            }
                        });
            }
        };
        // Before the data thread is ready, the whole request is parked under the dialog id and
        // runs when the Looper is prepared.
        if (dataHandler == null) {
            LogUtils.error(TAG, "downloadUidsFromeNet: error not ready, dataThreadHandler == null");
            pendingDataTasks.put(dialogId, downloadUidsRun);
            return;
        }
        dataHandler.post(downloadUidsRun);
    }

    /**
     * Looks up one uid through the group path, which may start database and network fills that
     * notify the group dialog later. For uid 42 with nothing found and isDefault true, the fetch
     * itself inserts a "42" placeholder, so "42" is returned; with isDefault false the result is
     * "".
     */
    private String getNameFromGroup(int groupId, int destUid, boolean isDefault) {
        List<Integer> uidsLis = new ArrayList<>(1);
        uidsLis.add(destUid);
        ChatInfoManager.UserSimpleInfo userSimpleInfo =
                fetchUserInfoMapFromGroup(groupId, uidsLis,
                        isDefault).get(destUid);
        LogUtils.debug(TAG, "getNameFromGroup: groupId " + groupId + " uid " + destUid + " UserSimpleInfo " + userSimpleInfo);
        return userSimpleInfo != null ? userSimpleInfo.name : (isDefault ? destUid + "" : "");
    }

    /**
     * Returns a name immediately. Group dialogs must parse to a positive id; otherwise the default
     * is returned without any lookup. The one-to-one path always gets a non-null info object back.
     */
    private String resolveSingleName(@NonNull String dialogId, boolean isGroup, int destUid, boolean needDefault) {
        if (isGroup) {
            int groupId = TeamUtils.parseGroupId(dialogId);
            if (!TeamUtils.isPositiveId(groupId)) {
                LogUtils.error(TAG, "getSingleNameFromChat invalid groupId: " + groupId + ", dialogId: " + dialogId + ", stack:\n" + GroupLogUtil.currentStack());
                return needDefault ? destUid + "" : "";
            }
            return getNameFromGroup(groupId, destUid, needDefault);
        }
        ChatInfoManager.UserSimpleInfo userSimpleInfo = getUserInfoFromSingleChat(dialogId, destUid, needDefault);
        LogUtils.debug(TAG, "getSingleNameFromChat: dialogid " + dialogId + " uid " + destUid + " info.name " + userSimpleInfo.getName());
        return userSimpleInfo.getName();
    }

    /**
     * Tries a synchronous lookup with no default, so an empty result means the name is unknown for
     * now. That lookup has already started the database or network fill for this dialog id. The
     * listener is registered one-shot on that id, so the filled name reaches it once and then it
     * is removed.
     */
    private void getSingleNameFromChatAsync(String dialogId, int destUid, boolean isGroup,
                                            @NonNull ChatInfoManager.ChatInfoListener listener) {
        String workingDialogId = dialogId;
        if (TextUtils.isEmpty(dialogId)) {
            // An empty dialog id becomes "dialog-<uid>", for example "dialog-7" for uid 7. Lookups
            // and the listener registration then share that key.
            workingDialogId = "dialog-" + destUid;
        }
        String name = resolveSingleName(workingDialogId, isGroup, destUid, false);
        if (!TextUtils.isEmpty(name)) {
            Map<Integer, String> nameMap = new HashMap<>(1);
            nameMap.put(destUid, name);
            listener.onNameMapChanged(workingDialogId, nameMap);
            return;
        }
        final String key = workingDialogId;
        // 名称暂不可用时注册一次性监听，拿到名称后自动移除
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                MonitorHolder holder = monitorMap.get(key);
                if (holder == null) {
                    holder = new MonitorHolder();
                    monitorMap.put(key, holder);
                }
                WeakMonitorRef<ChatInfoManager.ChatInfoListener> monitorRef = new WeakMonitorRef<>(listener);
                holder.getMonitors().add(monitorRef);
                // The one-shot mark is keyed by hashCode, so two distinct listeners with equal
                // hash codes share one mark.
                monitorRegistered.put(listener.hashCode(), true);
            }
        });
    }

    /**
     * Returns the best local name or null, without touching the database or network. The current
     * user takes the cached profile. A cached deleted contact returns at once, skipping group
     * data. For other cached contacts, a non-empty display name replaces the remark-based result.
     * Uncached users only get their stored remark. Among group members, a non-empty group nickname
     * always wins, then that remark, and the member's show name fills in only when nothing else
     * was found.
     */
    private ChatInfoManager.UserSimpleInfo resolveUserInfo(int destUid, Map<Long, IMTeamMember> imTeamMemberMap) {
        ChatInfoManager.UserSimpleInfo userSimpleInfo = null;
        String userRemark = null;
        // The int uid is widened to long for comparison with the account id.
        if (destUid == ownerId) {
            UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
            if (userInfo != null) {
                userSimpleInfo = new ChatInfoManager.UserSimpleInfo(userInfo.getNick(), false, 0, userInfo.getAppId(), 0);
            }
        } else {
            ContactBean contactBean = ContactManager.getInstance(ownerId).getCachedContact(destUid);
            if (contactBean == null) {
                userRemark = ContactManager.getInstance(ownerId).getRemark(destUid);
            } else {
                if (contactBean.isUserDeleted()) {
                    return new ChatInfoManager.UserSimpleInfo(contactBean, contactBean.getDisplayName());
                }
                if (!TextUtils.isEmpty(contactBean.getRemark())) {
                    userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean, contactBean.getRemark());
                }
                if (!TextUtils.isEmpty(contactBean.getDisplayName())) {
                    userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean);
                }
            }
        }
        if (imTeamMemberMap != null && !imTeamMemberMap.isEmpty()) {
            // The member map is keyed by long, so the uid must be widened before the lookup or it
            // would miss.
            IMTeamMember imTeamMember = imTeamMemberMap.get((long) destUid);
            if (imTeamMember != null) {
                if (!TextUtils.isEmpty(imTeamMember.getTeamNick())) {
                    userSimpleInfo = new ChatInfoManager.UserSimpleInfo(imTeamMember.getTeamNick(), imTeamMember.isCertified(),
                            imTeamMember.getUserType(), imTeamMember.getAppLogicId(), 0);
                } else if (!TextUtils.isEmpty(userRemark)) {
                    userSimpleInfo = new ChatInfoManager.UserSimpleInfo(userRemark, imTeamMember.isCertified(),
                            imTeamMember.getUserType(), imTeamMember.getAppLogicId(), 0);
                } else if (userSimpleInfo == null) {
                    String showName = imTeamMember.getShowName();
                    if (!TextUtils.isEmpty(showName)) {
                        userSimpleInfo = new ChatInfoManager
                                .UserSimpleInfo(showName,
                                imTeamMember.isCertified(), imTeamMember.getUserType(),
                                imTeamMember.getAppLogicId(), 0);
                    }
                }
            }
        }
        return userSimpleInfo;
    }


    /**
     * Returns at once with what local caches hold, then fills the rest asynchronously and notifies
     * the group dialog. The stages are: group members through resolveUserInfo, cached contacts,
     * the current user, and optional uid-string placeholders. Uids still unresolved go to the
     * database thread and then to download. An empty list or a non-positive group id returns an
     * empty map with no async work.
     */
    private Map<Integer, ChatInfoManager.UserSimpleInfo> fetchUserInfoMapFromGroup(int groupId, @NonNull List<Integer> uids, final boolean needDefault) {
        Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = new HashMap<>(uids.size());
        if (uids.isEmpty()) {
            LogUtils.error(TAG, "getUserInfoMapFromGroup uids.isEmpty(), groupId: " + groupId);
            return userSimpleInfoMap;
        }
        if (!TeamUtils.isPositiveId(groupId)) {
            LogUtils.error(TAG, "getUserInfoMapFromGroup groupId is invalid: " + groupId + ", stack:\n" + GroupLogUtil.currentStack());
            return userSimpleInfoMap;
        }
        // Holds the uids not yet resolved. The database runnable below captures and mutates this
        // same list after this method returns.
        final List<Integer> destUids = new ArrayList<>(uids);
        final String dialogId = TeamUtils.buildGroupDialogId(groupId);
        final int finalGroupId = groupId;
        IMTeam imTeam = null;
        if (TeamUtils.isPositiveId(groupId)) {
            imTeam = GroupManager.getInstance().getGroupWithOption(ownerId, groupId, true);
        }
        boolean shouldRefresh = false;
        Map<Long, IMTeamMember> imTeamMemberMap = null;
        if (imTeam != null) {
            imTeamMemberMap = imTeam.getMembers();
            // Only a group whose member offsets and left time are both non-positive has its member
            // list fetched. Any other group clears its retry mark.
            if (imTeam.getMemberOffsets() <= 0 && imTeam.getLeftTime() <= 0) {
                shouldRefresh = true;
            }
        }
        for (int uid : uids) {
            ChatInfoManager.UserSimpleInfo userSimpleInfo = resolveUserInfo(uid, imTeamMemberMap);
            if (userSimpleInfo != null) {
                // Marks the entry so every category map in notifyDialogMonitors can receive it,
                // not only names.
                userSimpleInfo.enableAllFlags();
                userSimpleInfoMap.put(uid, userSimpleInfo);
                destUids.remove(new Integer(uid));
            }
        }
        if (shouldRefresh) {
            // 群成员列表尚未加载过，向服务器拉取；失败时记录下来延迟重试
            GroupManager.getInstance().getMemberListFromTcp(ownerId, imTeam, new GroupManager.GroupInfoCallback() {
                @Override
                public void onGroupInfoGetSuccess(IMTeam imTeam, Object imTeamMemberList) {
                    groupMemberRefreshPending.remove(groupId);
                }

                @Override
                public void onGroupInfoGetError(String error) {
                }

                @Override
                public void onGroupInfoGetError(int code, String error) {
                    super.onGroupInfoGetError(code, error);
                    LogUtils.warn(TAG, "onGroupInfoGetError: groupid " + groupId + " error " + error + " will wait to re-request");
                    groupMemberRefreshPending.put(groupId, Boolean.TRUE);
                    dataHandler.removeMessages(WHAT_UPDATE_GROUP_MEMBER_LIST);
                    // Any failure removes the queued trigger and schedules one. The delay is 60 s
                    // when the code equals the too-many-requests error and 10 s otherwise. The
                    // group stays marked until a later fetch succeeds.
                    long delayMs = code == im.Error.TOO_MANY_REQUESTS.getNumber() ? TOO_MANY_REQUESTS_DELAY_MS : RETRY_DELAY_MS;
                    dataHandler.sendEmptyMessageDelayed(WHAT_UPDATE_GROUP_MEMBER_LIST, delayMs);
                }
            });
        } else {
            groupMemberRefreshPending.remove(groupId);
        }
        if (destUids.isEmpty()) {
            // 直接返回需要的数据就行了
            return userSimpleInfoMap;
        }
        List<Integer> destUidsCopy = new ArrayList<>(destUids);
        for (Integer uid : destUidsCopy) {
            ContactBean contactBean = ContactManager.getInstance(ownerId).getCachedContact(uid);
            if (contactBean != null) {
                ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean, contactBean.getDisplayName(), true);
                userSimpleInfoMap.put(uid, userSimpleInfo);
                destUids.remove(new Integer(uid));
            }
        }
        if (destUids.isEmpty()) {
            // 直接返回需要的数据就行了
            return userSimpleInfoMap;
        }
        // 判断自己是不是 成员里面的
        int ownerUid = (int) ownerId;
        // Only the first match is handled. The current user stays in destUids, so the database and
        // network stages still run for that uid.
        for (Integer uid : destUids) {
            if (uid == ownerUid) {
                UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
                ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(UserAccountManager2.getInstance().getNickById(ownerId), false, 0, userInfo != null ? userInfo.getAppId() : "", 0);
                userSimpleInfoMap.put(uid, userSimpleInfo);
                break;
            }
        }
        // Placeholders use the uid as name, user type -1 and an empty app logic id. Their uids
        // stay in destUids, so the async fill can replace them later through a notification.
        if (needDefault) {
            for (Integer uid : destUids) {
                ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(uid + "", false, -1, "", 0);
                userSimpleInfoMap.put(uid, userSimpleInfo);
            }
        }

        // Runs on the database thread. It builds a separate map, so the map already returned to
        // the caller never changes; updates arrive only through listeners.
        final Runnable getUserInfoMapFormGroupRunnable = new Runnable() {
            @Override
            public void run() {
                Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = new HashMap<>();
                List<ContactBean> contactBeanList = ContactManager.getInstance(ownerId).getContactsFromDB(destUids);
                if (contactBeanList != null && !contactBeanList.isEmpty()) {
                    for (ContactBean contactBean : contactBeanList) {
                        // Each uid found in the database leaves destUids, so the cache pass and
                        // the download see only what is still missing.
                        destUids.remove(new Integer((int) contactBean.getContactIdL()));
                        ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean);
                        userSimpleInfo.enableAllFlags();
                        userSimpleInfoMap.put((int) contactBean.getContactIdL(), userSimpleInfo);
                    }
                }
                List<Integer> saveUids = new ArrayList<>(destUids);
                // Iterates a copy because matching uids are removed from destUids during the loop.
                // This catches contacts that reached the cache while the database read ran.
                for (Integer uid : saveUids) {
                    ContactBean contactBean = ContactManager.getInstance(ownerId).getCachedContact(uid);
                    if (contactBean != null) {
                        ChatInfoManager.UserSimpleInfo userSimpleInfo = new ChatInfoManager.UserSimpleInfo(contactBean);
                        userSimpleInfo.enableAllFlags();
                        userSimpleInfoMap.put(uid, userSimpleInfo);
                        destUids.remove(new Integer(uid));
                    }
                }
                if (!userSimpleInfoMap.isEmpty()) {
                    notifyDialogMonitors(dialogId, userSimpleInfoMap);
                }
                if (!destUids.isEmpty()) {
                    // Passing the group id as the key type lets download results resolve names
                    // against this group's members.
                    downloadUids(destUids, dialogId, finalGroupId, true);
                }
            }
        };
        if (dbHandler != null) {
            dbHandler.post(getUserInfoMapFormGroupRunnable);
        } else {
            LogUtils.error(TAG, "getNameMapFromGroup: error noteready, dbThreadHandler == null");
            pendingDbTasks.put(dialogId, getUserInfoMapFormGroupRunnable);
        }
        return userSimpleInfoMap;
    }


    /**
     * Builds one entry per member from cached contacts, the stored remark and member fields, and
     * copies a cached contact's non-empty nick into the member. Priority: deleted contact, group
     * nickname, contact remark, stored remark for uncached users, then member nick. A non-empty
     * contact remark implies the contact was cached, so the remark constructor always receives a
     * non-null contact.
     */
    private Map<Integer, ChatInfoManager.UserSimpleInfo> buildUserInfoMapFromMembers(int noCheckGroupId, @NonNull Map<Long, IMTeamMember> sender) {
        Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = new HashMap<>();
        for (Map.Entry<Long, IMTeamMember> imTeamMemberEntry : sender.entrySet()) {
            int uid = imTeamMemberEntry.getKey().intValue();
            IMTeamMember imTeamMember = imTeamMemberEntry.getValue();
            String userTeamRemark = null;
            String remark = null;
            boolean isDelete = false;
            ContactBean contactBean = ContactManager.getInstance(ownerId).getCachedContact(uid);
            if (contactBean != null) {
                isDelete = contactBean.isUserDeleted();
                String nick = contactBean.getNick();
                remark = contactBean.getRemark();
                if (!TextUtils.isEmpty(nick)) {
                    if (TextUtils.isEmpty(imTeamMember.getNick()) || !imTeamMember.getNick().equals(nick)) {
                        imTeamMember.setNick(nick);
                    }
                }
            } else {
                userTeamRemark = ContactManager.getInstance(ownerId).getRemark(uid);
            }
            ChatInfoManager.UserSimpleInfo userSimpleInfo = isDelete ? new ChatInfoManager.UserSimpleInfo(contactBean) :
                    !TextUtils.isEmpty(imTeamMember.getTeamNick()) ? new ChatInfoManager
                            .UserSimpleInfo(imTeamMember.getTeamNick(),
                            imTeamMember.isCertified(),
                            imTeamMember.getUserType(), imTeamMember.getAppLogicId(), 0) :
                            !TextUtils.isEmpty(remark) ? new ChatInfoManager
                                    .UserSimpleInfo(contactBean, remark) :
                                    !TextUtils.isEmpty(userTeamRemark) ? new ChatInfoManager
                                            .UserSimpleInfo(userTeamRemark, imTeamMember.isCertified(),
                                            imTeamMember.getUserType(), imTeamMember.getAppLogicId(), 0) :
                                            // 在群成员列表的时候不在好友列表中 直接昵称就好
                                            new ChatInfoManager
                                                    .UserSimpleInfo(imTeamMember.getNick(),
                                                    imTeamMember.isCertified(),
                                                    imTeamMember.getUserType(), imTeamMember.getAppLogicId(), 0);
            userSimpleInfoMap.put(imTeamMemberEntry.getKey().intValue(), userSimpleInfo);
        }
        return userSimpleInfoMap;
    }

    /**
     * Notifies the group dialog's listeners directly; the map's flags decide which callbacks fire.
     */
    private void applyGroupUserInfo(int groupId, @NonNull Map<Integer, ChatInfoManager.UserSimpleInfo> userInfoMap) {
        notifyDialogMonitors(TeamUtils.buildGroupDialogId(groupId), userInfoMap);
    }

    /**
     * Same priority order as the map-based builder, reading the uid from each member. The nick is
     * copied only when the contact's nick is non-empty and differs from the member's.
     */
    private Map<Integer, ChatInfoManager.UserSimpleInfo> buildUserInfoMapFromList(int noCheckGroupId, @NonNull List<IMTeamMember> sender) {
        Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = new HashMap<>();
        for (IMTeamMember imTeamMember : sender) {
            int uid = (int) imTeamMember.getUid();
            String remark = null;
            String userTeamRemark = null;
            boolean isDelete = false;
            ContactBean contactBean = ContactManager.getInstance(ownerId).getCachedContact(uid);
            if (contactBean != null) {
                isDelete = contactBean.isUserDeleted();
                String nick = contactBean.getNick();
                remark = contactBean.getRemark();
                if (TextUtils.isEmpty(imTeamMember.getNick()) || !imTeamMember.getNick().equals(nick)) {
                    if (!TextUtils.isEmpty(nick)) {
                        imTeamMember.setNick(nick);
                    }
                }
            } else {
                userTeamRemark = ContactManager.getInstance(ownerId).getRemark(uid);
            }
            ChatInfoManager.UserSimpleInfo userSimpleInfo = isDelete ? new ChatInfoManager.UserSimpleInfo(contactBean) :
                    !TextUtils.isEmpty(imTeamMember.getTeamNick()) ? new ChatInfoManager
                            .UserSimpleInfo(imTeamMember.getTeamNick(),
                            imTeamMember.isCertified(),
                            imTeamMember.getUserType(), imTeamMember.getAppLogicId(), 0) :
                            !TextUtils.isEmpty(remark) ? new ChatInfoManager
                                    .UserSimpleInfo(contactBean, remark) :
                                    !TextUtils.isEmpty(userTeamRemark) ? new ChatInfoManager
                                            .UserSimpleInfo(userTeamRemark, imTeamMember.isCertified(),
                                            imTeamMember.getUserType(), imTeamMember.getAppLogicId(), 0) :
                                            // 在群成员列表的时候不在好友列表中 直接昵称就好
                                            new ChatInfoManager
                                                    .UserSimpleInfo(imTeamMember.getNick(),
                                                    imTeamMember.isCertified(),
                                                    imTeamMember.getUserType(),
                                                    imTeamMember.getAppLogicId(), 0);
            userSimpleInfoMap.put(uid, userSimpleInfo);
        }
        return userSimpleInfoMap;
    }

    /**
     * 在主线程中把变化的信息按类别拆分后回调给该会话的监听者，并清理已回收或一次性的监听
     */
    private void notifyDialogMonitors(@NonNull final String dialogId,
                                      @NonNull final Map<Integer, ChatInfoManager.UserSimpleInfo> userInfoMap) {
        // An empty map returns before posting, so listeners never receive empty callbacks.
        if (userInfoMap.isEmpty()) {
            return;
        }
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                final long beginTime = System.currentTimeMillis();
                MonitorHolder monitorData = monitorMap.get(dialogId);
                if (monitorData != null && !monitorData.getMonitors().isEmpty()) {
                    // Iterating a copy keeps the holder's own list intact until the removals are
                    // applied together after the loop.
                    List<WeakMonitorRef<ChatInfoManager.ChatInfoListener>> monitors = new LinkedList<>(monitorData.getMonitors());

                    Map<Integer, String> nameMap = new HashMap<>(userInfoMap.size());
                    Map<Integer, String> identityMap = new HashMap<>();
                    Map<Integer, Boolean> certifiedMap = new HashMap<>();
                    Map<Integer, Integer> userTypeMap = new HashMap<>();
                    Map<Integer, Long> suspiciousUntilMap = new HashMap<>();

                    // Each entry's flags pick the maps it joins: special for names, friend for
                    // certification, hidden for app logic ids, blocked for user type, and official
                    // for suspicious-until. One entry can join several maps.
                    for (Map.Entry<Integer, ChatInfoManager.UserSimpleInfo> entry : userInfoMap.entrySet()) {
                        ChatInfoManager.UserSimpleInfo userSimpleInfo = entry.getValue();
                        int contactLongId = entry.getKey();
                        if (userSimpleInfo.isSpecial()) {
                            nameMap.put(contactLongId, userSimpleInfo.name);
                        }
                        if (userSimpleInfo.isFriend()) {
                            certifiedMap.put(contactLongId, userSimpleInfo.isCertified());
                        }
                        if (userSimpleInfo.isHidden()) {
                            identityMap.put(contactLongId, userSimpleInfo.getAppLogicId());
                        }
                        if (userSimpleInfo.isBlocked()) {
                            userTypeMap.put(contactLongId, userSimpleInfo.getUserType());
                        }
                        if (userSimpleInfo.isOfficial()) {
                            suspiciousUntilMap.put(contactLongId, userSimpleInfo.getSuspiciousUntil());
                        }
                    }

                    List<WeakMonitorRef<ChatInfoManager.ChatInfoListener>> monitorRemove = new ArrayList<>();
                    Iterator<WeakMonitorRef<ChatInfoManager.ChatInfoListener>> iterator = monitors.iterator();
                    while (iterator.hasNext()) {
                        WeakMonitorRef<ChatInfoManager.ChatInfoListener> monitorRef = iterator.next();
                        ChatInfoManager.ChatInfoListener listener = monitorRef.get();
                        // A cleared weak reference means the listener was collected. Its entry is
                        // removed after the pass.
                        if (listener == null) {
                            monitorRemove.add(monitorRef);
                        } else {
                            if (!nameMap.isEmpty()) {
                                listener.onNameMapChanged(dialogId, nameMap);
                                // A one-shot listener is removed only after it has received a
                                // non-empty name map. It still gets the other maps in this same
                                // pass.
                                if (monitorRegistered.get(listener.hashCode()) != null) {
                                    monitorRegistered.remove(listener.hashCode());
                                    monitorRemove.add(monitorRef);
                                }
                            }
                            if (!identityMap.isEmpty()) {
                                listener.onAppLogicIdMapChanged(dialogId, identityMap);
                            }
                            if (!suspiciousUntilMap.isEmpty()) {
                                listener.onSuspiciousMapChanged(dialogId, suspiciousUntilMap);
                            }
                            if (!certifiedMap.isEmpty()) {
                                listener.onCertifiedMapChanged(dialogId, certifiedMap);
                            }
                            if (!userTypeMap.isEmpty()) {
                                listener.onUserTypeMapChanged(dialogId, userTypeMap);
                            }
                        }
                    }
                    // Removals apply to the live list. A dialog left with no listeners is dropped
                    // from monitorMap, and its next registration creates a fresh holder.
                    if (!monitorRemove.isEmpty()) {
                        monitorData.getMonitors().removeAll(monitorRemove);
                        if (monitorData.getMonitors().isEmpty()) {
                            monitorMap.remove(dialogId);
                        }
                        monitorRemove.clear();
                    }
                }
                // Logs a warning when this main-thread pass takes more than 16 ms.
                long endTime = System.currentTimeMillis() - beginTime;
                if (endTime > 16) {
                    LogUtils.warn(TAG, "notifyUserInfoDialogMonitor warning over time " + endTime);
                }
            }
        });
    }


    /**
     * onLooperPrepared runs on the new thread before it handles any message. It publishes
     * dbHandler, then runs parked tasks inline, repeating until the map stays empty. remove(key,
     * value) runs a task only if it is still the one mapped, so a task replaced under the same key
     * is skipped.
     */
    private HandlerThread createDbThread() {
        HandlerThread thread = new HandlerThread(DB_THREAD_NAME) {

            // Looper 就绪后创建 Handler 并执行此前挂起的任务
            @Override
            protected void onLooperPrepared() {
                super.onLooperPrepared();
                dbHandler = new Handler(Looper.myLooper());
                while (!pendingDbTasks.isEmpty()) {
                    for (Map.Entry<String, Runnable> pendingTaskEntry : pendingDbTasks.entrySet()) {
                        if (pendingDbTasks.remove(pendingTaskEntry.getKey(), pendingTaskEntry.getValue())) {
                            pendingTaskEntry.getValue().run();
                        }
                    }
                }
            }
        };
        return thread;
    }


    /**
     * Same start-up pattern as the database thread. The handler also serves the two retry
     * triggers, and both are skipped while disconnected or when the account is not accessible.
     */
    private HandlerThread createDataThread() {
        HandlerThread thread = new HandlerThread(DATA_THREAD_NAME) {

            // Looper 就绪后创建 Handler 并执行此前挂起的任务
            @Override
            protected void onLooperPrepared() {
                super.onLooperPrepared();
                dataHandler = new Handler(Looper.myLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case WHAT_DOWNLOAD_UIDS:
                                if (TcpClient.getInstance(ownerId).getConnectState() != TcpClient.ConnectState.connected
                                        || !CurrentUser.isUserAccessible(ownerId)) {
                                    LogUtils.error(TAG, "HANDLER_WHAT_DOWNLOAD_UIDS handleMessage error: tcp not connected || !AppCache.isLogin()");
                                    return;
                                }
                                // Snapshots the pending uids. An empty dialog id with type -1 and
                                // queueWhileBusy false is passed, because each pending uid already
                                // carries its own dialog keys.
                                final List<Integer> uids = new LinkedList<>();
                                for (Integer id : uidToPendingDialogs.keySet()) {
                                    uids.add(id);
                                }
                                downloadUids(uids, "", -1, false);
                                break;
                            case WHAT_UPDATE_GROUP_MEMBER_LIST:
                                if (TcpClient.getInstance(ownerId).getConnectState() != TcpClient.ConnectState.connected
                                        || !CurrentUser.isUserAccessible(ownerId)) {
                                    LogUtils.error(TAG, "HANDLER_WHAT_UPDATE_GROUP_MEMBER_LIST handleMessage error: tcp not connected || !AppCache.isLogin()");
                                    return;
                                }
                                if (groupMemberRefreshPending.size() == 0) {
                                    LogUtils.warn(TAG, "handleMessage: warning HANDLER_WHAT_UPDATE_GROUP_MEMBER_LIST no need to update");
                                    return;
                                }
                                // Copying and clearing first lets failures during this pass
                                // re-mark their groups for a later trigger. No new trigger is
                                // scheduled here, so the next attempt waits for another failure or
                                // a reconnect.
                                Map<Integer, Boolean> tempMap = new HashMap<>();
                                tempMap.putAll(groupMemberRefreshPending);
                                groupMemberRefreshPending.clear();
                                for (final Integer groupId : tempMap.keySet()) {
                                    IMTeam imTeam = null;
                                    if (TeamUtils.isPositiveId(groupId)) {
                                        imTeam = GroupManager.getInstance().getGroupWithOption(ownerId, groupId, true);
                                    }
                                    if (imTeam == null) {
                                        continue;
                                    }
                                    boolean shouldRefresh = true;
                                    // A group that has loaded members or a left time since it was
                                    // marked is dropped from the retry set.
                                    if (imTeam.getMemberOffsets() > 0 || imTeam.getLeftTime() > 0) {
                                        shouldRefresh = false;
                                    }
                                    if (!shouldRefresh) {
                                        groupMemberRefreshPending.remove(groupId);
                                        continue;
                                    } else {
                                        GroupManager.getInstance().getMemberListFromTcp(ownerId, imTeam, new GroupManager.GroupInfoCallback() {
                                            @Override
                                            public void onGroupInfoGetSuccess(IMTeam imTeam, Object imTeamMemberList) {
                                                groupMemberRefreshPending.remove(groupId);
                                            }

                                            @Override
                                            public void onGroupInfoGetError(String error) {
                                                LogUtils.error(TAG, "onGroupInfoGetError: groupid " + groupId + " error " + error);
                                                groupMemberRefreshPending.put(groupId, Boolean.TRUE);
                                            }
                                        });
                                    }
                                }
                                break;
                        }
                    }
                };
                // Parked data-thread tasks, including batch results from before a logout, run
                // inline here before the handler processes messages.
                while (!pendingDataTasks.isEmpty()) {
                    for (Map.Entry<String, Runnable> pendingTaskEntry : pendingDataTasks.entrySet()) {
                        if (pendingDataTasks.remove(pendingTaskEntry.getKey(), pendingTaskEntry.getValue())) {
                            pendingTaskEntry.getValue().run();
                        }
                    }
                }
            }
        };
        return thread;
    }

    /**
     * Listeners are held through weak references, so a collected listener disappears on the next
     * notification for its dialog. Registration is done on the main thread, and an empty dialog id
     * is logged and ignored.
     */
    private void addDialogMonitor(@NonNull final String dialogId,
                                  @NonNull final ChatInfoManager.ChatInfoListener listener) {
        if (TextUtils.isEmpty(dialogId)) {
            LogUtils.error(TAG, "registerDialogMonitor TextUtils.isEmpty(dialogId), stack:\n" + GroupLogUtil.currentStack());
            return;
        }
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                MonitorHolder monitorData = monitorMap.get(dialogId);
                if (monitorData == null) {
                    monitorData = new MonitorHolder();
                    monitorMap.put(dialogId, monitorData);
                }
                WeakMonitorRef<ChatInfoManager.ChatInfoListener> monitorRef = new WeakMonitorRef<>(listener);
                monitorData.getMonitors().add(monitorRef);
            }
        });
    }

    /**
     * One callback serves five topics. Events whose delay field differs from ownerId are ignored.
     * For the three contact topics, an Integer meta is the group id and -1 means no group;
     * payloads that are not Lists are ignored.
     */
    private void registerEvents() {
        EventBus.EventCallback callback = new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) throws InterruptedException {
                if (event.delay != ownerId) {
                    return;
                }
                String target = String.valueOf(event.target);
                switch (target) {
                    case "ANY-CTT-UPDT-NAME":
                        if (event.payload != null && event.payload instanceof List) {
                            int nameGroupId = -1;
                            if (event.meta != null && event.meta instanceof Integer) {
                                nameGroupId = (int) event.meta;
                            }
                            dealWithAnyUserNameChange(nameGroupId, (List<ContactSnapshot>) event.payload);
                        }
                        break;
                    case "CTT-UPDT-ID":
                        if (event.payload != null && event.payload instanceof List) {
                            int contactId = -1;
                            if (event.meta != null && event.meta instanceof Integer) {
                                contactId = (int) event.meta;
                            }
                            dealWithContactAppLogicIdChange(contactId, (List<ContactBean>) event.payload);
                        }
                        break;
                    case "ANY-CTT-UPDT-SCAM":
                        if (event.payload != null && event.payload instanceof List) {
                            int contactId2 = -1;
                            if (event.meta != null && event.meta instanceof Integer) {
                                contactId2 = (int) event.meta;
                            }
                            dealWithContactSuspiciousChange(contactId2, (List<ContactBean>) event.payload);
                        }
                        break;
                    case "user_info_updated":
                        // The self-info topic requires a UserFlags2 meta; anything else is logged
                        // and dropped.
                        if (event.meta == null || !(event.meta instanceof UserFlags2)) {
                            LogUtils.warn(TAG, "Constant.KUserInfoUpdated onEvent: warning event.publisherExtraData == null || !(event.publisherExtraData instanceof UserInfoDescribe)");
                            return;
                        }
                        UserFlags2 userInfoDescribe = (UserFlags2) event.meta;
                        dealWithSelfInfoChanged(userInfoDescribe);
                        break;

                    case "TCP-CONNECTED":
                        // A reconnect retries both pending downloads and pending member-list
                        // fetches, but only when the account is accessible and the data thread is
                        // ready.
                        if (!CurrentUser.isUserAccessible(ownerId)) {
                            LogUtils.error(TAG, "registerEvents onEvent: Constant.KTcpConnected error !AppCache.isLogin()");
                            return;
                        }
                        // 连接恢复后重新触发挂起的UID下载和群成员列表刷新
                        if (dataHandler != null) {
                            dataHandler.sendEmptyMessage(WHAT_DOWNLOAD_UIDS);
                            dataHandler.sendEmptyMessage(WHAT_UPDATE_GROUP_MEMBER_LIST);
                        }
                        break;
                    default:
                        LogUtils.error(TAG, "registerEvents onEvent: no support event " + target);
                        break;
                }
            }

            @Override
            public void onObserverException(String errorMsg) {
                LogUtils.error(TAG, "registerEvents onObserverException: " + errorMsg);
            }
        };
        EventBus.getInstance().subscribe("ANY-CTT-UPDT-NAME", eventTag, false, callback);
        EventBus.getInstance().subscribe("ANY-CTT-UPDT-SCAM", eventTag, false, callback);
        EventBus.getInstance().subscribe("TCP-CONNECTED", eventTag, false, callback);
        EventBus.getInstance().subscribe("CTT-UPDT-ID", eventTag, false, callback);
        EventBus.getInstance().subscribe("user_info_updated", eventTag, false, callback);
    }

    /**
     * Runs on the main thread. The fresh wrapper finds the registered one only through the
     * equality WeakMonitorRef defines. The one-shot mark is cleared too, and an emptied dialog is
     * dropped.
     */
    private void removeDialogMonitor(@NonNull final String dialogId,
                                     @NonNull final ChatInfoManager.ChatInfoListener listener) {
        if (TextUtils.isEmpty(dialogId)) {
            LogUtils.error(TAG, "unRegisterDialogMonitor TextUtils.isEmpty(dialogId), stack:\n" + GroupLogUtil.currentStack());
            return;
        }
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                MonitorHolder monitorData = monitorMap.get(dialogId);
                if (monitorData == null) {
                    LogUtils.warn(TAG, "unRegisterDialogMonitor: warning monitorData == null dialogId " + dialogId + " monitor " + listener);
                    return;
                }
                List<WeakMonitorRef<ChatInfoManager.ChatInfoListener>> monitors = monitorData.getMonitors();
                monitors.remove(new WeakMonitorRef<ChatInfoManager.ChatInfoListener>(listener));
                monitorRegistered.remove(listener.hashCode());
                if (monitors.isEmpty()) {
                    monitorMap.remove(dialogId);
                }
            }
        });
    }

    /**
     * A non-positive group id throws in debug builds. In other builds it returns the uid string or
     * "", depending on needDefault.
     */
    public String getSingleNameFromGroup(int groupId, final int uid, boolean needDefault) {
        if (!TeamUtils.isPositiveId(groupId)) {
            if (AppConfig2.DEBUG) {
                throw new IllegalArgumentException("getSingleNameFromGroup groupId invalid: " + groupId);
            }
            LogUtils.error(TAG, "getSingleNameFromGroup error invalid groupId: " + groupId + ", stack:\n" + GroupLogUtil.currentStack());
            return needDefault ? uid + "" : "";
        }
        final String dialogId = TeamUtils.buildGroupDialogId(groupId);
        return resolveSingleName(dialogId, true, uid, needDefault);
    }

    /**
     * Invalid ids throw in debug builds and are otherwise ignored, so the listener never hears
     * back.
     */
    public void getSingleNameFromGroupAsync(int groupId, final int uid, @NonNull ChatInfoManager.ChatInfoListener listener) {
        if (!TeamUtils.isPositiveId(groupId)) {
            if (AppConfig2.DEBUG) {
                throw new IllegalArgumentException("getSingleNameFromGroupAsync groupId invalid: " + groupId);
            }
            LogUtils.error(TAG, "getSingleNameFromGroupAsync: error invalid groupId: " + groupId + ", stack:\n" + GroupLogUtil.currentStack());
            return;
        }
        final String dialogId = TeamUtils.buildGroupDialogId(groupId);
        getSingleNameFromChatAsync(dialogId, uid, true, listener);
    }

    public String getSingleNameFromChat(@NonNull String dialogId, int destUid, boolean needDefault) {
        return resolveSingleName(dialogId, false, destUid, needDefault);
    }

    /**
     * Empty ids are mapped to "dialog-<uid>" here and again in the private overload, so both paths
     * use the same key.
     */
    public void getSingleNameFromChatAsync(String dialogId, int destUid, @NonNull ChatInfoManager.ChatInfoListener listener) {
        String workingDialogId = TextUtils.isEmpty(dialogId) ? "dialog-" + destUid : dialogId;
        getSingleNameFromChatAsync(workingDialogId, destUid, false, listener);
    }

    /**
     * Never returns null. The current user, a missing dialog id or a cached contact is answered at
     * once. Otherwise a placeholder is returned and a database read is posted, followed by a
     * network download if needed, which notifies this dialog's listeners. For example, uncached
     * uid 7 with needDefault true returns name "7" with user type -1.
     */
    public ChatInfoManager.UserSimpleInfo getUserInfoFromSingleChat(@NonNull String dialogId, final int destUid, boolean needDefault) {
        if (destUid == ownerId) {
            UserInfo userInfo = UserAccountManager2.getInstance().getCachedUserInfo();
            return new ChatInfoManager.UserSimpleInfo(UserAccountManager2.getInstance().getNickById(ownerId), false, 0, userInfo != null ? userInfo.getAppId() : "", 0);
        }
        if (TextUtils.isEmpty(dialogId)) {
            LogUtils.error(TAG, "getUserInfoFromSingleChat error TextUtils.isEmpty(dialogId)");
            final String name = needDefault ? destUid + "" : "";
            return new ChatInfoManager.UserSimpleInfo(name, false, -1, "", 0);
        }
        ContactBean contactBean = ContactManager.getInstance(ownerId).getCachedContact(destUid);
        if (contactBean != null) {
            return new ChatInfoManager.UserSimpleInfo(contactBean);
        }
        final Runnable getUserInfoMapRunnable = new Runnable() {
            @Override
            public void run() {
                ContactBean contactBean = ContactManager.getInstance(ownerId).getContactWithDbRead(destUid);
                if (contactBean != null) {
                    Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = new HashMap<>(1);
                    userSimpleInfoMap.put(destUid, new ChatInfoManager.UserSimpleInfo(contactBean));
                    notifyDialogMonitors(dialogId, userSimpleInfoMap);
                } else {
                    // 数据库中也没有，交给网络下载
                    List<Integer> downloadUids = new ArrayList<>();
                    downloadUids.add(destUid);
                    downloadUids(downloadUids, dialogId, -1, true);
                }
            }
        };
        if (dbHandler != null) {
            dbHandler.post(getUserInfoMapRunnable);
        } else {
            LogUtils.error(TAG, "getUserInfoFromSingleChat: error not ready, dbThreadHandler == null");
            // Parked by dialog id, so a second uncached lookup in the same dialog before the
            // thread is ready replaces this one.
            pendingDbTasks.put(dialogId, getUserInfoMapRunnable);
        }
        String name = needDefault ? destUid + "" : "";
        return new ChatInfoManager.UserSimpleInfo(name, false, -1, "", 0);
    }

    /**
     * Returns null for an invalid group id outside debug builds. Otherwise it returns the uid's
     * entry from the group lookup, which is null when nothing was found and needDefault is false.
     */
    public ChatInfoManager.UserSimpleInfo getUserInfoFromGroup(int groupId, final int destUid, boolean needDefault) {
        if (!TeamUtils.isPositiveId(groupId)) {
            if (AppConfig2.DEBUG) {
                throw new IllegalArgumentException("getUserInfoMapFromGroup groupId invalid: " + groupId);
            }
            LogUtils.error(TAG, "getUserInfoMapFromGroup error invalid groupId: " + groupId + ", stack:\n" + GroupLogUtil.currentStack());
            return null;
        }
        List<Integer> uids = new ArrayList<>(1);
        uids.add(destUid);
        Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = fetchUserInfoMapFromGroup(groupId, uids, needDefault);
        if (userSimpleInfoMap != null) {
            return userSimpleInfoMap.get(Integer.valueOf(destUid));
        }
        return new ChatInfoManager.UserSimpleInfo(destUid + "", false, -1, "", 0);
    }

    /**
     * Unsubscribes from all five topics at once. On the main thread it then clears every cache and
     * queue and replaces both worker threads, so this instance can serve a new session. Results
     * from old requests see a different Looper and are parked for the new data thread.
     */
    @Logout
    public void onLogout() {
        EventBus.getInstance().unsubscribe("ANY-CTT-UPDT-NAME", eventTag);
        EventBus.getInstance().unsubscribe("ANY-CTT-UPDT-SCAM", eventTag);
        EventBus.getInstance().unsubscribe("TCP-CONNECTED", eventTag);
        EventBus.getInstance().unsubscribe("CTT-UPDT-ID", eventTag);
        EventBus.getInstance().unsubscribe("user_info_updated", eventTag);
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                monitorMap.clear();
                uidToPendingDialogs.clear();
                downloadingUids.clear();
                pendingDbTasks.clear();
                pendingDataTasks.clear();
                groupMemberRefreshPending.clear();
                uidsDownloading = false;
                // 退出两个工作线程并重新创建
                try {
                    // quit stops the old Looper, dropping its queued messages. The finally block
                    // starts a replacement even if quitting throws.
                    dataThread.quit();
                } catch (Exception e1) {

                } finally {
                    dataThread = createDataThread();
                    dataThread.start();
                }
                try {
                    dbThread.quit();
                } catch (Exception e1) {

                } finally {
                    dbThread = createDbThread();
                    dbThread.start();
                }
            }
        });
    }

    /**
     * Larger maps are handed to the data thread when it is ready. Either way, delivery to
     * listeners happens on the main thread through notifyDialogMonitors.
     */
    public void dispatchUserInfoMap(final int groupId, @NonNull final Map<Integer, ChatInfoManager.UserSimpleInfo> userInfoMap) {
        if (userInfoMap.isEmpty()) {
            return;
        }
        if (userInfoMap.size() > LARGE_BATCH_SIZE && dataHandler != null) {
            dataHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyGroupUserInfo(groupId, userInfoMap);
                }
            });
        } else {
            applyGroupUserInfo(groupId, userInfoMap);
        }
    }

    /**
     * Building the map reads ContactManager once per member, so groups over the batch size build
     * on the data thread and dispatch from there.
     */
    public void dispatchUserInfoMapFromTeam(final int groupId, @NonNull final Map<Long, IMTeamMember> sender) {
        if (sender.isEmpty()) {
            return;
        }
        if (sender.size() > LARGE_BATCH_SIZE && dataHandler != null) {
            dataHandler.post(new Runnable() {
                @Override
                public void run() {
                    Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = buildUserInfoMapFromMembers(groupId, sender);
                    dispatchUserInfoMap(groupId, userSimpleInfoMap);
                }
            });
        } else {
            Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = buildUserInfoMapFromMembers(groupId, sender);
            dispatchUserInfoMap(groupId, userSimpleInfoMap);
        }
    }

    /**
     * List-based variant of the team dispatch, with the same threshold and threading.
     */
    public void dispatchUserInfoMapFromList(final int groupId, @NonNull final List<IMTeamMember> sender) {
        if (sender.isEmpty()) {
            return;
        }
        if (sender.size() > LARGE_BATCH_SIZE && dataHandler != null) {
            dataHandler.post(new Runnable() {
                @Override
                public void run() {
                    Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = buildUserInfoMapFromList(groupId, sender);
                    dispatchUserInfoMap(groupId, userSimpleInfoMap);
                }
            });
        } else {
            Map<Integer, ChatInfoManager.UserSimpleInfo> userSimpleInfoMap = buildUserInfoMapFromList(groupId, sender);
            dispatchUserInfoMap(groupId, userSimpleInfoMap);
        }
    }

    /**
     * Listeners for a group are stored under the dialog id built from its group id, the same key
     * that group notifications use.
     */
    public void registerGroupChatMonitor(int groupId, @NonNull ChatInfoManager.ChatInfoListener listener) {
        if (!TeamUtils.isPositiveId(groupId)) {
            if (AppConfig2.DEBUG) {
                throw new IllegalArgumentException("registerGroupChatMonitor groupId invalid: " + groupId);
            }
            LogUtils.error(TAG, "registerGroupChatMonitor groupId invalid: " + groupId + ", stack:\n" + GroupLogUtil.currentStack());
            return;
        }
        final String dialogId = TeamUtils.buildGroupDialogId(groupId);
        addDialogMonitor(dialogId, listener);
    }

    public void registerDialogMonitor(@NonNull String dialogId, @NonNull ChatInfoManager.ChatInfoListener listener) {
        addDialogMonitor(dialogId, listener);
    }

    /**
     * Invalid ids are only logged here, with no debug-build exception, unlike registration.
     */
    public void unRegisterGroupChatMonitor(int groupId, @NonNull ChatInfoManager.ChatInfoListener listener) {
        if (!TeamUtils.isPositiveId(groupId)) {
            LogUtils.error(TAG, "unRegisterGroupChatMonitor: error invalid groupId: " + groupId + ", stack:\n" + GroupLogUtil.currentStack());
            return;
        }
        final String dialogId = TeamUtils.buildGroupDialogId(groupId);
        removeDialogMonitor(dialogId, listener);
    }

    public void unRegisterDialogMonitor(@NonNull String dialogId, @NonNull ChatInfoManager.ChatInfoListener listener) {
        removeDialogMonitor(dialogId, listener);
    }

    /**
     * Holds one dialog's listeners in an unsynchronized ArrayList, changed only from main-thread
     * runnables.
     */
    private static class MonitorHolder {
        private final List<WeakMonitorRef<ChatInfoManager.ChatInfoListener>> monitors = new ArrayList<>();

        public List<WeakMonitorRef<ChatInfoManager.ChatInfoListener>> getMonitors() {
            return monitors;
        }

    }

    /**
     * Value key pairing a group id (-1 for one-to-one) with a dialog id. equals and hashCode let
     * the HashSets dedupe repeats, so queuing uid 9 twice for (5, same id) keeps one key. hashCode
     * needs a non-null dialog id; handler paths pass "" rather than null.
     */
    private static class DialogKey2 {

        private final int type;
        private final String dialogId;

        public DialogKey2(int type, String dialogId) {
            this.type = type;
            this.dialogId = dialogId;
        }

        public String getDialogId() {
            return dialogId;
        }

        public int getType() {
            return type;
        }
        @Override
        public boolean equals(@Nullable Object obj) {
            if (obj instanceof DialogKey2) {
                DialogKey2 key2 = (DialogKey2) obj;
                return this.type == key2.type && StringUtils2.isEqual(dialogId, key2.dialogId);
            }
            return false;
        }
        @Override
        public int hashCode() {
            return type + dialogId.hashCode();
        }
    }


}
