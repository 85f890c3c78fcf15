package com.im.chat.recent.folder;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.userjson.ServerJsonCopy;

import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.event.EventHandler;
import com.zenlenix.utils.event.EventActionManager;
import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.zenlenix.utils.ToastUtils;
import com.google.gson.reflect.TypeToken;
import com.im.R;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.ConversationItem;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.ConversationUtils;
import com.im.setting.constant.SettingShareSync;
import com.im.setting.manager.SettingManager;

import im.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FolderManager implements FolderMenu.OnFolderChangedListener {
    private final long userId;
    private final FolderNotifier refresher = new FolderNotifier();
    private final DialogMenuDataProvider dataProvider;
    private final EventActionManager.Observer eventListener;
    private final FolderConfigStore folderSettings;
    private boolean released;

    public FolderManager(long userId) {
        this.userId = userId;
        dataProvider = new DialogMenuDataProvider(this, this::postRefreshAll);
        folderSettings = new FolderConfigStore(userId);
        eventListener = new EventActionManager.Observer(userId)
                .addHandler("action_label_detail_change", new EventHandler(false) {
                    @Override
                    protected void handle(EventActionManager.Event event) {
                        if (released) return;
                        HashSet<String> labels = (HashSet<String>) event.getData();
                        applyTagChange(labels);
                    }
                });
        EventActionManager.addObserver(eventListener);
    }

    public void destroy() {
        this.released = true;
        dataProvider.clearAll();
        EventActionManager.removeObserver(eventListener);
    }

    public boolean isReleased() {
        return this.released;
    }

    private Map<String, FolderData> mergeServerData(List<String> list, Map<String, SharedPreference> serverData) {
        Map<String, FolderData> serverFolders = new HashMap<>();
        Iterator<SharedPreference> iterator = serverData.values().iterator();
        StringBuilder logBuilder = new StringBuilder();
        boolean requestSync = false;

        logBuilder.append("folder mergeServerData SharedPreference size:" + serverData.keySet().size());
        while (iterator.hasNext()) {
            logBuilder.append("\n");
            SharedPreference pref = iterator.next();
            long serverModifiedTime = pref.getLastUpdated();
            String prefKey = pref.getKey();
            if (pref.getTypeValue() == 8
                    && !TextUtils.equals("dialog_folder_order", prefKey)) {
                if (dataProvider.getChangeTime(prefKey) > 0) {
                    if (dataProvider.getChangeTime(prefKey) <= serverModifiedTime) {
                        if (dataProvider.isDeleted(prefKey)) {
                            dataProvider.cancelDelete(prefKey);
                        } else {
                            dataProvider.cancelFolderUpdate(prefKey);
                        }
                    } else {
                        if (dataProvider.isDeleted(prefKey)) {
                            list.remove(prefKey);
                            iterator.remove();
                            logBuilder.append(prefKey + " - ignore: local delete");
                            continue;
                        } else {
                            logBuilder.append(" -ignore: local change");
                            continue;
                        }
                    }
                }
                ServerJsonCopy jsonCopy = new ServerJsonCopy(userId);
                FolderData serverMenu = GsonUtils.fromJson(pref.getValue(), FolderData.class);
                if (serverMenu == null) {
                    logBuilder.append(serverData.get(prefKey).getKey() + " - server delete");
                    jsonCopy.removeJson(prefKey);
                } else {
                    Pair<Boolean, String> result = jsonCopy.mergeBaseJson(serverMenu.getFolderId(), pref.getValue());
                    serverMenu = GsonUtils.fromJson(result.second, FolderData.class);
                    jsonCopy.saveJson(prefKey, result.second);
                    if (result.first) {
                        requestSync = true;
                        dataProvider.createFolder(serverMenu);
                    }
                    FolderMenu localFolder = dataProvider.findFolder(serverMenu.getFolderId());
                    logBuilder.append(serverData.get(prefKey).getKey() + (localFolder == null ? " - server new" : " - server update"));
                }
                serverFolders.put(prefKey, serverMenu);
            } else {
                logBuilder.append("order - " + serverData.get(prefKey).getValue());
            }
        }
        if (requestSync) {
            dataProvider.syncToServer();
        }
        LogUtils.debug("folder_tag", logBuilder.toString());
        return serverFolders;
    }

    private List<String> readFolderOrder(Map<String, SharedPreference> serverData) {
        String json = serverData.get("dialog_folder_order").getValue();
        List<String> outList = GsonUtils.fromJsonType(json, new TypeToken<List<String>>() {
        }.getType());
        if (outList == null) {
            return new ArrayList<>();
        }
        return outList;
    }

    private boolean isMembershipChanged(String conversationId, FolderData oldMenu, FolderData newMenu) {
        if (newMenu == null) {
            return true;
        }
        if (oldMenu.getIncludeList().contains(conversationId) != newMenu.getIncludeList().contains(conversationId)) {
            return true;
        }
        if (oldMenu.getExcludeList().contains(conversationId) != newMenu.getExcludeList().contains(conversationId)) {
            return true;
        }
        return oldMenu.getPinList().contains(conversationId) != newMenu.getPinList().contains(conversationId);
    }

    private static void buildFolderItems(FolderMenu folder, CallbackUtils.Callback2<ArrayList<ConversationItem>> callback, List<Conversation> pgOrServer) {
        ArrayList<ConversationItem> items = new ArrayList<>();
        for (Conversation conversation : pgOrServer) {
            if (ConversationUtils.isUnread(conversation)) {
                ConversationItem item = new ConversationItem(folder.getFolderId());
                item.bind(conversation, false);
                items.add(item);
            }
        }
        ConversationUtils.sortItems(items);
        CallbackUtils.call(callback, items);
    }

    private static void appendConversations(ArrayList<Conversation> conversations, CallbackUtils.Callback2<List<Conversation>> callback, List<Conversation> finalPgOrServer) {
        conversations.addAll(finalPgOrServer);
        ConversationUtils.sortAllConversations(conversations);
        CallbackUtils.postCallback(false, callback, conversations);
    }

    private void postRefreshAll() {
        refresher.postFoldersChanged();
    }

    private static void resetFolder(FolderMenu folder) {
        folder.updateCounts();
    }

    private void resetAndNotify(FolderMenu folder) {
        folder.updateCounts();
        refresher.postKeyedRefresh(folder.getFolderId());
    }

    private void notifyTypeChanged(int oldUnce, FolderMenu folder) {
        if (oldUnce != folder.getConversationCount()) {
            if (oldUnce == 0 || folder.getConversationCount() == 0) {
                refresher.postFoldersChanged();
            } else {
                refresher.postKeyedReset(folder.getFolderId());
            }
        }
    }

    private void applyServerFolders(List<String> order, Map<String, FolderData> folders) {
        boolean ordered = dataProvider.mergeFolders(order, folders);
        if (ordered) {
            refresher.postFoldersChanged();
        } else {
            for (String id : folders.keySet()) {
                FolderMenu folder = getFolder(id);
                if (folder == null) {
                    continue;
                }
                refreshFolder(folder);
                ConversationHelper.getRecentUpdater().onNamedChanged(userId, id);
            }
        }
        refresher.refreshActivity();
    }

    private void notifyRefresh() {
        refresher.postFoldersChanged();
    }

    private void applyTagChange(HashSet<String> labels) {
        List<FolderData> foldersIncludeLabel = new ArrayList<>();
        List<FolderData> managedFolderList = dataProvider.getFolderDataList();
        for (FolderData folder : managedFolderList) {
            if (folder.includeTag(labels)) {
                foldersIncludeLabel.add(folder);
                break;
            }
        }
        for (FolderData f : foldersIncludeLabel) {
            FolderMenu folder = dataProvider.findFolder(f.getFolderId());
            refreshFolder(folder);
            ConversationHelper.getRecentUpdater().onNamedChanged(userId, f.getFolderId());
        }
    }

    private void applyConfigChange() {
        Pair<Boolean, Boolean> changeStatus = folderSettings.syncDisplayState();
        if (changeStatus.first) {
            refresher.postScrollToFirst();
        }
        if (changeStatus.second) {
            refresher.postFoldersChanged();
            refresher.postSnoozeState(shouldShowTab());
        }
    }

    private ArrayList<FolderData> insertFolderInOrder(FolderData newMenu, ArrayList<FolderData> folders) {
        if (newMenu == null) {
            return folders;
        }
        for (FolderData f : folders) {
            if (TextUtils.equals(f.getFolderId(), dataProvider.getSnoozeFolder().getFolderId())) {
                return folders;
            }
        }
        List<FolderMenu> allFolders = getFoldersByType(1);
        FolderData snoozeFolder = dataProvider.getSnoozeFolder().getFolder();
        // Insert the snooze folder next to its neighbours from the full folder order
        for (int i = 0; i < allFolders.size(); i++) {
            FolderMenu folder = allFolders.get(i);
            if (!TextUtils.equals(folder.getFolderId(), snoozeFolder.getFolderId())) {
                continue;
            }
            if (i == 0) {
                folders.add(0, snoozeFolder);
                return folders;
            } else if (i == allFolders.size() - 1) {
                folders.add(snoozeFolder);
                return folders;
            } else {
                FolderMenu preFolder = allFolders.get(i - 1);
                String preFolderId = preFolder.getFolderId();
                FolderMenu nextFolder = allFolders.get(i + 1);
                String nextFolderId = nextFolder.getFolderId();
                if (TextUtils.equals(newMenu.getFolderId(), preFolderId)) {
                    for (int k = 0; k < folders.size(); k++) {
                        if (TextUtils.equals(nextFolderId, folders.get(k).getFolderId())) {
                            folders.add(k, snoozeFolder);
                            return folders;
                        }
                    }
                } else {
                    for (int k = 0; k < folders.size(); k++) {
                        if (TextUtils.equals(preFolderId, folders.get(k).getFolderId())) {
                            int insertIndex = k + 1;
                            if (insertIndex >= folders.size()) {
                                folders.add(snoozeFolder);
                            } else {
                                folders.add(insertIndex, snoozeFolder);
                            }
                            return folders;
                        }
                    }
                }
            }
        }
        folders.add(snoozeFolder);
        return folders;
    }

    public List<FolderMenu> getAllFolders() {
        return getFoldersByType(0);
    }

    public List<FolderMenu> getFoldersByType(int type) {
        return dataProvider.getMenus(type);
    }

    public List<FolderData> getFolderDataList() {
        return dataProvider.getFolderDataList();
    }

    public FolderMenu getFolder(String id) {
        return dataProvider.findFolder(id);
    }

    public int getFolderCount() {
        return dataProvider.getFolderCount();
    }

    public FolderNotifier getRefresher() {
        return refresher;
    }

    public List<FolderData> getFolderDataFor(String folderId) {
        return dataProvider.getFoldersExcluding(folderId);
    }

    public int getCountOf(String folderId, String tag) {
        return dataProvider.getPinOrder2(folderId, tag);
    }

    public void getFolderItems(String folderId, @NonNull CallbackUtils.Callback2<ArrayList<ConversationItem>> callback) {
        FolderMenu folder = dataProvider.findFolder(folderId);
        if (folder == null) {
            ArrayList<ConversationItem> emptyList = new ArrayList<>();
            callback.onCallBack(emptyList);
            return;
        }
        folder.fetchConversations(pgOrServer -> buildFolderItems(folder, callback, pgOrServer));
    }

    public long getUserId() {
        return userId;
    }

    public void getFolderConversations(String folderId, @NonNull CallbackUtils.Callback2<List<Conversation>> callback) {
        ArrayList<Conversation> conversations = new ArrayList<>();
        FolderMenu folder = dataProvider.findFolder(folderId);
        if (folder == null) {
            callback.onCallBack(conversations);
            return;
        }
        folder.fetchConversations(finalPgOrServer -> appendConversations(conversations, callback, finalPgOrServer));
    }

    public boolean isTabShown() {
        return folderSettings.getConfig().isShowTab();
    }

    public boolean isFolderAffected(String conversationId, Map<String, FolderData> serverFolders) {
        List<FolderData> folderDataList = dataProvider.getFolderDataList();
        for (FolderData folder : folderDataList) {
            if (!serverFolders.containsKey(folder.getFolderId())) {
                if (folder.getIncludeList().contains(conversationId)) {
                    return true;
                }
                if (folder.getExcludeList().contains(conversationId)) {
                    return true;
                }
                continue;
            }
            FolderData tempMenu = serverFolders.get(folder.getFolderId());
            if (isMembershipChanged(conversationId, folder, tempMenu)) {
                return true;
            }
        }
        return false;
    }

    public boolean isFolderTabEnabled() {
        return SettingManager.getInstance(userId).getStorage().getBoolean2(FolderConstants.EMPTY_VIEW_SHOWED, false);
    }

    public boolean isIconOnly() {
        return folderSettings.getConfig().isIconOnly();
    }

    public boolean isInFolder(String folderId, String tag) {
        return dataProvider.isPinned(folderId, tag);
    }

    public boolean shouldShowTab() {
        return getAllFolders().size() > 1 && isTabShown();
    }

    public boolean isUnreadBadge2() {
        return folderSettings.getConfig().isUnreadBadge();
    }

    @Override
    public void onChanged(String key) {
        refresher.postKeyedReset(key);
    }

    // ==================================
    // ↓↓↓↓↓↓↓↓↓↓↓ Actions ↓↓↓↓↓↓↓↓↓↓↓↓
    // ==================================

    public void mergeServerFolders(Map<String, SharedPreference> serverData) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                SharedPreference folderData = serverData.get("dialog_folder_order");
                List<String> list = new ArrayList<>();
                if (folderData != null) {
                    if (folderData.getLastUpdated() == dataProvider.getServerTime()) {
                        LogUtils.debug("folder_tag", "mergeServerData serverTime isInvalid:" + folderData.getLastUpdated() + "|" + dataProvider.getServerTime());
                        return;
                    }
                    dataProvider.setServerTime(folderData.getLastUpdated());
                    list = readFolderOrder(serverData);
                }
                Map<String, FolderData> serverFolders = mergeServerData(list, serverData);
                String currentKey = refresher.getCurrentKey();

                boolean affected = false;
                if (!TextUtils.isEmpty(currentKey)) {
                    affected = isFolderAffected(currentKey, serverFolders);
                }
                applyServerFolders(list, serverFolders);
                if (affected) {
                    refresher.notifyFolderChange();
                }
            }
        }.setTag("folder_tag").start();
    }

    public void onConversationUpdated(Conversation conversation) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                List<FolderMenu> folders = getFoldersByType(1);
                for (FolderMenu folder : folders) {
                    if (folder.isSnoozeMenu()) {
                        int oldUnce = folder.getConversationCount();
                        folder.onConversationUpdated(conversation);
                        if (oldUnce != folder.getConversationCount()) {
                            if (oldUnce == 0 || folder.getConversationCount() == 0) {
                                refresher.postFoldersChanged();
                            } else {
                                refresher.postKeyedReset(folder.getFolderId());
                            }
                        }
                        continue;
                    }
                    folder.onConversationUpdated(conversation);
                }
            }
        }.setTag("folder_tag").start();
    }

    public void refreshFolder(FolderMenu folder) {
        if (folder == null) {
            return;
        }
        folder.load(() -> resetAndNotify(folder));
    }

    public void refreshFolders(boolean isSys) {
        List<FolderMenu> folders = getFoldersByType(isSys ? 1 : 2);
        for (FolderMenu folder : folders) {
            if (folder.isSnoozeMenu()) {
                refreshDefaultFolder();
                continue;
            }
            folder.load(() -> resetFolder(folder));
        }
    }

    /** The unread mode changed: every folder counts its chats again. */
    public void updateCounts() {
        refreshFolders(true);
        refreshFolders(false);
    }

    public void refreshDefaultFolder() {
        FolderMenu snoozeFolder = dataProvider.getSnoozeFolder();
        int oldUnce = snoozeFolder.getConversationCount();
        snoozeFolder.load(() -> notifyTypeChanged(oldUnce, snoozeFolder));
    }

    public void insertFolder(FolderData newFolder, ArrayList<FolderData> folders) {
        ArrayList<FolderData> syncList = insertFolderInOrder(newFolder, folders);
        saveFolderList(syncList);
    }

    public void saveFolderList(List<FolderData> syncList) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                dataProvider.replaceFolders(syncList);
                refresher.postFoldersChanged();
                refresher.refreshActivity();
            }
        }.setTag("folder_tag").start();
    }

    public void setTabVisible(boolean visible) {
        if (folderSettings.updateShowTab(visible, true)) {
            refresher.postSnoozeState(shouldShowTab());
        }
    }

    public void enableFolderTab() {
        SettingManager.getInstance(userId).getStorage().putBoolean(FolderConstants.EMPTY_VIEW_SHOWED, true);
    }

    public void setFolderIconOnly(boolean isOnlyIcon) {
        if (folderSettings.updateIconOnly(isOnlyIcon, true)) {
            refresher.postScrollToFirst();
        }
    }

    public void setUnreadBadge(boolean unreadBadge2) {
        if (folderSettings.updateUnreadBadge(unreadBadge2, true)) {
            refresher.postScrollToFirst();
        }
    }

    public void recalcFolders() {
        dataProvider.syncToServer();
    }

    public void addConversationToInclude(String folderId, Conversation conversation) {
        if (dataProvider.findFolder(folderId).getFolder().isIncludeFull()) {
            ToastUtils.showShortToast(ApplicationUtil.getContext(), ApplicationUtil.getResStringFormatted(R.string.chat_folder_limit_tip, 200));
            return;
        }
        if (dataProvider.addDialogToFolder(folderId, conversation.getNormalizedDialogId())) { // 添加dialog成功
            ConversationRouter.getInstance(userId).setUnreadCount(conversation, 11);
            refresher.notifyFolderChange();
        }
    }

    public void saveFolder(FolderData newMenu) {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                Pair<Boolean, FolderMenu> pair = dataProvider.createFolder(newMenu);
                if (pair == null) return;
                if (pair.first) {
                    refresher.postFoldersChanged();
                } else {
                    refreshFolder(pair.second);
                    ConversationHelper.getRecentUpdater().onNamedChanged(userId, pair.second.getFolderId());
                }
                refresher.refreshActivity();
            }
        }.setTag("folder_tag").start();
    }

    public void clearAllFolderUnread() {
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                List<FolderMenu> allFolders = getFoldersByType(0);
                for (FolderMenu folder : allFolders) {
                    folder.updateCounts();
                }
            }
        }.setTag("folder_tag").start();
    }

    public void removeConversationFromFolder(String folderId, Conversation convo) {
        FolderMenu folder = dataProvider.findFolder(folderId);
        if (folder == null) {
            return;
        }
        if (dataProvider.changePin2(folder, convo.getNormalizedDialogId())) {
            ConversationHelper.getRecentUpdater().onNamedChanged(folder.getAccountId(), folder.getFolderId());
            ConversationRouter.getConversationStore(userId).syncFolderMember(convo.getNormalizedDialogId(), folderId, 5);
        }
    }

    void syncFolderConversations(String folderId, List<String> old, List<String> current) {
        List<String> needSync = new ArrayList<>();
        Set<String> oldSet = new HashSet<>(old);
        for (String id : current) {
            if (oldSet.contains(id)) {
                oldSet.remove(id);
            } else {
                needSync.add(id);
            }
        }
        needSync.addAll(oldSet);
        for (String id : needSync) {
            ConversationRouter.getConversationStore(userId).syncFolderMember(id, folderId, 5);
        }
    }

    public void updateFolderTag(String folderId, String oldTag, String newTag) {
        dataProvider.swapPin2(folderId, oldTag, newTag);
    }

    public void addConversationToExclude(String folderId, Conversation conversation) {
        if (dataProvider.findFolder(folderId).getFolder().isExcludeFull()) {
            ToastUtils.showShortToast(ApplicationUtil.getContext(), ApplicationUtil.getResStringFormatted(R.string.folder_limit_tip, 200));
            return;
        }
        if (dataProvider.excludeDialog2(folderId, conversation.getNormalizedDialogId())) {
            ConversationRouter.getInstance(userId).setUnreadCount(conversation, 11);
            refresher.notifyFolderChange();
        }
    }

    // ==================================
    // ↑↑↑↑↑↑↑↑↑↑↑ Actions ↑↑↑↑↑↑↑↑↑↑↑↑
    // ==================================

    public static final class FolderSyncHandler {

        @SettingShareSync(value = "dialog_folder_order_extern", types = 21, multiResult = true)
        public static void onFolderOrderExternSync(long userId, Map<String, SharedPreference> spMap) {
            if (ConversationHelper.getFolderManager(userId).isReleased()) return;
            for (String key : spMap.keySet()) {
                if (TextUtils.equals(key, "dialog_folder_order_extern")) {
                    if (SettingManager.getInstance(userId).saveSharedPreference(spMap.get(key))) {
                        ConversationHelper.getFolderManager(userId).notifyRefresh();
                    }
                }
            }
        }

        @SettingShareSync(value = "dialog_folder_config", types = 11)
        public static void onFolderConfigSync(long userId, SharedPreference sp) {
            if (sp == null) return;
            if (ConversationHelper.getFolderManager(userId).isReleased()) return;
            if (SettingManager.getInstance(userId).saveSharedPreference(sp)) {
                ConversationHelper.getFolderManager(userId).applyConfigChange();
            }
        }

        @SettingShareSync(value = "folder_tag", keys = "dialog_folder_order", types = {10, 8}, multiResult = true)
        public static void onFolderOrderSync(long userId, Map<String, SharedPreference> spMap) {
            if (ConversationHelper.getFolderManager(userId).isReleased()) return;
            ConversationHelper.getFolderManager(userId).mergeServerFolders(spMap);
        }
    }
}
