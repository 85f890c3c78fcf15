/*
 * Serves as the static entry point for per-account conversation services. Two concurrent maps
 * cache a ConversationRouter and a FolderManager for each account id. Both are created lazily
 * under a lock and cached only while that account's session is online. loadRecentList reads the
 * archive folder straight from the conversation store and hands every other folder to the
 * FolderManager. clearUser releases the account's managers and drops both cache entries, and the
 * remaining helpers write the saved dialogs offset through ConversationUtils.
 */
package com.im.chat.recent;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PrefsUtils;
import com.im.chat.combined.CombinedMsgManager;
import com.im.chat.discussion.DiscussionManager;
import com.im.chat.label.LabelManger;
import com.im.chat.recent.folder.FolderManager;
import com.im.common.notice.BadgeManager;
import com.im.common.notice.NoticeManager3;
import com.im.status.UpdateStatusManager;
import com.im.user.uinfo.UserAccountManager;
import com.im.user.uinfo.UserAccountManager2;
import com.im.user.uinfo.UserSpManager;

import app.history.HistoryStackManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConversationHelper {

    protected static final String TAG = "ConversationGlobHelper";
    /**
     * onLegacyVersion compares saved client versions against this: 2200 is below it and resets the
     * offset, while 2295 and above leave the offset alone.
     */
    final static int VERSION_THRESHOLD = 2295;
    private static final boolean DEBUG = false;
    /**
     * Entries exist only for accounts that were online when their manager was built; clearUser
     * removes them.
     */
    private static final Map<Long, ConversationRouter> conversationManagers = new ConcurrentHashMap<>();
    private static final Map<Long, FolderManager> folderManagers = new ConcurrentHashMap<>();

    private static final RecentUpdater recentUpdater = new RecentUpdater();

    public static void init() {
        HomeUiModel.registerObservers();
        HomeUiModel.registerPinObserver();
    }

    /**
     * Passes six keys, each with its value type, to UserSpManager.migrateKey for this account:
     * three from the recentcontact file and three from the PrefsUtils.PREFS_NAME file.
     */
    public static void clearPreferences(long account) {
        SharedPreferences recentPrefs = ApplicationUtil.getContext().getSharedPreferences("recentcontact", Context.MODE_PRIVATE);
        SharedPreferences prefs = ApplicationUtil.getContext().getSharedPreferences(PrefsUtils.PREFS_NAME, Context.MODE_PRIVATE);

        UserSpManager.migrateKey(account, recentPrefs, "dialogs_offset", Long.class);
        UserSpManager.migrateKey(account, recentPrefs, "last_re_order_time", Long.class);

        UserSpManager.migrateKey(account, prefs, "last_pin_data", String.class);
        UserSpManager.migrateKey(account, recentPrefs, "need_upload", Boolean.class);
        UserSpManager.migrateKey(account, prefs, "local_archive_data", String.class);
        UserSpManager.migrateKey(account, prefs, "local_mute_data_v2", String.class);
    }

    public static ConversationRouter getConversationManager(long accountId) {
        // An invalid id is only logged with a stack trace; execution continues and a router is
        // still built for it.
        if (accountId <= 0) {
            LogUtils.errorWithStack(TAG, "getConversationManager invalid userId");
        }
        ConversationRouter manager = conversationManagers.get(accountId);
        // The first check runs without a lock; the map is read again inside the lock so two racing
        // threads do not both build a router. A stale router counts as absent and is replaced.
        if (manager == null || manager.isStale()) {
            synchronized (conversationManagers) {
                manager = conversationManagers.get(accountId);
                if (manager == null || manager.isStale()) {
                    manager = new ConversationRouter(accountId);
                    // 只有当前账号的操作才缓存起来
                    if (UserAccountManager2.getInstance().isSessionOnlineById(accountId)) {
                        conversationManagers.put(accountId, manager);
                    }
                }
            }
        }
        // initStore runs on every return, both for cached routers and for new ones.
        return manager.initStore();
    }

    public static FolderManager getFolderManager(long accountId) {
        FolderManager manager = folderManagers.get(accountId);
        // Follows the same double-checked pattern as getConversationManager, with released
        // managers replaced. There is no id check and no store initialisation here.
        if (manager == null || manager.isReleased()) {
            synchronized (folderManagers) {
                manager = folderManagers.get(accountId);
                if (manager == null || manager.isReleased()) {
                    manager = new FolderManager(accountId);
                    // 只有当前账号的操作才缓存起来
                    if (UserAccountManager2.getInstance().isSessionOnlineById(accountId)) {
                        folderManagers.put(accountId, manager);
                    }
                }
            }
        }
        return manager;
    }

    /**
     * 加载对应userId账号的menuId文件夹的会话列表
     *
     * @param accountId 加载数据的账号userId
     * @param menuId    加载的文件夹
     * @param callback  加载结果回调
     */
    public static void loadRecentList(long accountId, String menuId, @NonNull final CallbackUtils.Callback2<ArrayList<ConversationItem>> callback) {
        final ArrayList<ConversationItem> conversationItemList = new ArrayList<>();
        // A non-positive id gets an empty list, delivered at once on the caller's thread.
        if (accountId <= 0) {
            callback.onCallBack(conversationItemList);
            return;
        }
        // 加载归档文件夹
        if (TextUtils.equals(menuId, "Archive_menu")) {
            // The archive branch binds each stored conversation with visible false, sorts the
            // items and calls back synchronously. Other folders answer later through
            // deliverCallback.
            List<Conversation> conversationList = ConversationRouter.getConversationStore(accountId).getArchivedConversations();

            for (Conversation conversation : conversationList) {
                ConversationItem item = new ConversationItem(menuId);
                item.bind(conversation, false);
                conversationItemList.add(item);
            }
            ConversationUtils.sortItems(conversationItemList);
            callback.onCallBack(conversationItemList);
            return;
        }
        // 加载普通文件夹
        FolderManager manager = getFolderManager(accountId);
        manager.getFolderItems(menuId, conversationItems -> deliverCallback(callback, conversationItems));
    }

    public static RecentUpdater getRecentUpdater() {
        return recentUpdater;
    }

    public static boolean hasPendingUpdates(long uid) {
        // True when the account's conversation store reports archived conversations.
        return ConversationRouter.getConversationStore(uid).hasArchives();
    }

    private static void deliverCallback(CallbackUtils.Callback2 callback, ArrayList data) {
        CallbackUtils.postCallback(true, callback, data);
    }

    public static void clearUser(long uid) {
        // getFolderManager(uid) below builds and, if the session is online, caches a new manager
        // when none exists, just so it can be destroyed. The two remove calls at the end make the
        // next getter call build fresh managers.
        ConversationRouter.getInstance(uid).release();
        UpdateStatusManager.release(uid);
        getFolderManager(uid).destroy();
        CombinedMsgManager.removeInstance(uid);
        DiscussionManager.getInstance(uid).release();
        NoticeManager3.release(uid);
        LabelManger.destroy(uid);
        HistoryStackManager.getHistoryManager(uid).clearStacks();
        conversationManagers.remove(uid);
        folderManagers.remove(uid);

        // The badge is reset only once no accounts remain.
        if (UserAccountManager.getInstance().getAccountCount() <= 0) {
            BadgeManager.getInstance().reset();
        }
    }


    public static void onLegacyVersion(long userId, int savedClientVersion, int clientVersion) {
        if (savedClientVersion < VERSION_THRESHOLD) {
            ConversationUtils.saveDialogsOffset(userId, -1L);
        }
    }

    /**
     * A null set is ignored; every account id in the set gets its dialogs offset set to 1.
     */
    public static void markOrdered(Set<Long> set) {
        if (set == null) {
            return;
        }
        for (Long uid : set) {
            ConversationUtils.saveDialogsOffset(uid, 1L);
        }
    }
}
