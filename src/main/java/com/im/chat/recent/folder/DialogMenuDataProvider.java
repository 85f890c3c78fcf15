/*
 * Keeps one account's user folders in display order, stores them locally and sends pending changes
 * to the server. The constructor subscribes to TCP-CONNECTED and loads the stored record on a
 * background thread before running the completion callback. State is shared through orderList (ids
 * in order, locked on itself) and folderMap (id to menu). Each edit runs through persistChange and
 * syncToServer, with onSyncResult clearing or retrying. Server merges (mergeFolders) and user
 * reorders (replaceFolders) both end in applyOrder. The "All" and snooze menus are built on demand
 * and only placed into lists by getMenus, at positions read from the stored extern order.
 */
package com.im.chat.recent.folder;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.zenlenix.BuildConfig2;
import com.zenlenix.CallbackUtils;
import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.TaskRunner;
import com.im.R;
import com.im.chat.recent.ConversationRouter;
import com.im.common.network.tcp.TcpClient;
import com.im.common.util.FileValidator;
import com.im.setting.bean.SPData;
import com.im.setting.manager.SettingManager;
import com.im.user.util.JsonUtils;

import app.userjson.ServerJsonCopy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DialogMenuDataProvider {
    /**
     * Source of the user id and folder lookup, and the target for pin updates and the
     * tab-visibility check.
     */
    private FolderManager account;
    /**
     * Key, built from the user id and "menu_data", under which FolderRecord is saved, read and
     * cleared.
     */
    private final String storageKey;
    private final EventBus.EventCallback tcpListener;

    /**
     * Every collection is created before the subscription and the load thread start, because
     * loadFromStorage fills orderList and folderMap. onLoadCompleted runs on the task thread after
     * loading, and until then callers see empty lists.
     */
    public DialogMenuDataProvider(FolderManager folderManager,
                                  CallbackUtils.VoidCallback onLoadCompleted) {
        this.tcpListener = new DialogMenuDataEventListener(this);
        this.orderList = new ArrayList();
        this.folderMap = new ConcurrentHashMap<>();
        this.syncing = new AtomicBoolean();
        this.account = folderManager;
        this.storageKey = FolderConstants.buildKeyForId(folderManager.getUserId(), "menu_data");
        this.changeRecord = new ChangeRecord(folderManager.getUserId());
        // The subscriber key joins "folder" with this object's hash code.
        EventBus.getInstance()
                .subscribe("TCP-CONNECTED", "folder" + hashCode(), true, tcpListener);
        new TaskRunner.ThreadTask() {
            @Override
            public void run() {
                loadFromStorage();
                onLoadCompleted.run2();
            }
        }.setTag("folder_tag").start();
    }

    /**
     * Holds pending changes and their version for upload, plus per-dialog delete flags and change
     * times.
     */
    private final ChangeRecord changeRecord;
    /**
     * True while an upload is in flight. syncToServer claims it by compare-and-set so only one
     * request runs at a time, and onSyncResult releases it.
     */
    private final AtomicBoolean syncing;
    private long serverTime;
    /**
     * Ids of user folders in display order. replaceFolders leaves out the "All" and snooze ids.
     * Writers lock on this list, and readers copy it through snapshotOrder.
     */
    private final List<String> orderList;
    /**
     * Menus by folder id. Only ids also present in orderList are returned by the list and map
     * getters.
     */
    private final Map<String, FolderMenu> folderMap;
    private FolderMenu snoozeFolder;
    private FolderMenu allFolder;

    /**
     * When All comes before snooze, All is inserted first so snooze's index counts it. Otherwise
     * snooze goes in first for the same reason. With the default (0,1) and snooze shown, All lands
     * at 0 and snooze at 1.
     */
    private void insertSpecialMenus(
            List<FolderMenu> menuList, boolean snooze) {
        FolderOrderExtern folders = getExternOrder();
        int allPosition = folders.component1();
        int snoozePosition = folders.component2();
        if (allPosition < snoozePosition) {
            insertAt(allPosition, getAllFolder(), menuList);
            if (snooze) {
                insertAt(snoozePosition, getSnoozeFolder(), menuList);
            }
        } else {
            if (snooze) {
                insertAt(snoozePosition, getSnoozeFolder(), menuList);
            }
            // Without snooze, All moves up one slot because the snooze slot before it is missing.
            // For example, all=3 and snooze=1 puts All at index 2.
            insertAt(!snooze ? allPosition - 1 : allPosition, getAllFolder(), menuList);
        }
    }

    /**
     * Reacts only to TCP-CONNECTED events whose delay field equals this account's user id. The
     * upload then runs on a new thread after 500 ms.
     */
    private void onTcpConnected(EventBus.Event event)
            throws InterruptedException {
        if (TextUtils.equals(((String) event.target), "TCP-CONNECTED")) {
            if (event.delay == account.getUserId()) {
                new TaskRunner.ThreadTask() {
                    @Override
                    public void run() {
                        syncToServer();
                    }
                }.delayStart(500L);
            }
        }
    }

    /**
     * The callback for an upload started by syncToServer. version is the change version captured
     * when the request was sent.
     */
    private void onSyncResult(long accountId, int version, Map
            map, long serverTime, Boolean status) {
        // Released first so the retrying syncToServer calls below can claim the flag again.
        syncing.compareAndSet(true, false);
        if (status) {
            LogUtils.debug("folder_tag", "sync2Server success " + accountId + ":" + version + "," +
                    map);
            // An unchanged version means no edit arrived during the request, so the pending data
            // is cleared and the server time is stored. A newer version is uploaded again right
            // away.
            if (version == changeRecord.getVersion()) {
                changeRecord.clearData();
                setServerTime(serverTime);
                saveRecord();
            } else {
                syncToServer();
            }
        } else {
            LogUtils.debug("folder_tag", "sync2Server fail " + accountId + ":" + version + "," +
                    map);
            //检查服务器存储失败的情况
            if (version != changeRecord.getVersion()) {
                // A failure with an unchanged version leaves the data pending until the next
                // syncToServer call.
                syncToServer();
            }
        }
    }

    /**
     * Changes the incoming order in place. First it appends local ids it lacks, in local order,
     * then ids from dataMap with non-null data. For example, order [a,b], local [b,c] and dataMap
     * {d: data, e: null} give [a,b,c,d]. Local ids that the server deleted stay in, but applyOrder
     * drops them later because they have no menu.
     */
    private List<String> mergeOrder(List<String> order, Map<String, FolderData> dataMap) {
        List orderList = snapshotOrder();
        Set<String> folderSet = new HashSet(order);
        for (String folderId : (List<String>) orderList) {
            if (!folderSet.contains(folderId)) {
                folderSet.add(folderId);
                order.add(folderId);
            }
        }
        for (String folderId : dataMap.keySet()) {
            if (!folderSet.contains(folderId)) {
                if (dataMap.get(folderId) != null) {
                    order.add(folderId);
                }
            }
        }
        return order;
    }

    /**
     * Writes serverTime, a copy of the order and the user folders' data.
     */
    private void saveRecord() {
        new FolderRecord(serverTime, snapshotOrder(), getFolderDataList()).save(storageKey);
    }

    /**
     * Saves locally before recording the change with the current order. sync=false leaves the
     * change pending in changeRecord.
     */
    private void persistChange(FolderData folderData, boolean sync) {
        saveRecord();
        changeRecord.add2ChangeMap(snapshotOrder(), folderData);
        if (sync) {
            syncToServer();
        }
    }

    private void applyOrder(List<String> order, Map<String, FolderMenu> menuMap) {
        // Walks backwards so that removing an index does not shift entries not yet checked. Ids
        // without a menu are dropped.
        for (int index = order.size() - 1; index >= 0; index--) {
            if (!menuMap.containsKey(order.get(index))) {
                order.remove(index);
            }
        }
        if (BuildConfig2.DEBUG_BOXED) {
            StringBuilder builder = new StringBuilder();
            builder.append("setData menu:");
            for (String folderId : order) {
                // Each remaining id has a menu after the trim above.
                builder.append(menuMap.get(folderId).getTitle()).append(" ");
            }
            LogUtils.debug("folder_tag", builder.toString());
        }
        // Order, map, changeRecord and the stored record are all replaced from the same trimmed
        // order.
        synchronized (orderList) {
            orderList.clear();
            orderList.addAll(order);
        }
        folderMap.clear();
        folderMap.putAll(menuMap);
        changeRecord.updateOrderList(order);
        saveRecord();
    }

    /**
     * A negative position is clamped to 0, and a position past the end appends. For example,
     * position 5 in a list of size 2 adds at index 2.
     */
    private void insertAt(int position, FolderMenu folderMenu, List<FolderMenu> menuList) {
        if (position < 0) {
            position = 0;
        }
        if (position < menuList.size()) {
            menuList.add(position, folderMenu);
        } else {
            menuList.add(folderMenu);
        }
    }

    /**
     * Copies under the lock so callers can iterate without holding it or racing with writers.
     */
    private List<String> snapshotOrder() {
        synchronized (orderList) {
            return new ArrayList<>(orderList);
        }
    }

    /**
     * A static entry point for the event listener. The InterruptedException declared by
     * onTcpConnected is rethrown unchecked.
     */
    public static void dispatchTcpEvent(
            DialogMenuDataProvider folderMenuDataProvider, EventBus.Event event) {
        try {
            folderMenuDataProvider.onTcpConnected(event);
        } catch (Throwable throwable) {
            // sneakyThrow never returns. The throw keyword only satisfies the compiler.
            throw sneakyThrow(throwable);
        }
    }

    public boolean isDeleted(String dialogId) {
        return changeRecord.isDelete(dialogId);
    }

    /**
     * Returns false when no menu has that id.
     */
    public boolean isPinned(String folderId, String dialogId) {
        FolderMenu folderMenu = folderMap.get(folderId);
        if (folderMenu == null) {
            return false;
        }
        return folderMenu.getFolder().isPin(dialogId);
    }

    /**
     * Applies server data in which a null value means the folder was removed. The result is true
     * only when the order differs from the local one or a folder was removed. Added or updated
     * folders alone return false unless the order also differs. Entries with an empty folder id
     * are skipped.
     */
    public boolean mergeFolders(List<String> order, Map<String, FolderData> dataMap) {
        boolean isChange = !FolderHelper.isSameList(order, snapshotOrder());
        if (isChange) {
            // mergeOrder edits order in place, so its return value is not needed.
            mergeOrder(order, dataMap);
        }
        // The copy limits removals to the new map. Updates still change the shared FolderMenu
        // objects.
        Map<String, FolderMenu> menuMap = new HashMap<>(folderMap);
        for (String folderId : dataMap.keySet()) {
            FolderData folderData = dataMap.get(folderId);
            if (folderData == null) {
                menuMap.remove(folderId);
                isChange = true;
                continue;
            }
            if (TextUtils.isEmpty(folderData.getFolderId())) {
                continue;
            }
            FolderMenu folderMenu = menuMap.get(folderData.getFolderId());
            if (folderMenu == null) {
                menuMap.put(folderData.getFolderId(), new FolderMenu(account.getUserId(),
                        folderData, account));
            } else {
                // Old pins are taken before updateFolder replaces them, so the account can compare
                // the old and new pin lists.
                List<String> oldPins = folderMenu.getFolder().getPinList();
                folderMenu.updateFolder(folderData);
                account.syncFolderConversations(folderMenu.getFolderId(), oldPins, folderData
                        .getPinList());
            }
        }
        applyOrder(order, menuMap);
        return isChange;
    }

    /**
     * Takes the full UI list, including the special entries. Their indexes become the extern
     * order, with -1 when absent, and the rest become the new order. For example, [F1, All, F2]
     * gives extern (1,-1) and order [F1,F2]. Returns the ids that were in the old order but not
     * the new one.
     */
    public synchronized List<String> replaceFolders(List<FolderData> replaceDataList) {
        List<String> idList = new ArrayList<>();
        Map<String, FolderMenu> menuMap = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        FolderOrderExtern folders = new FolderOrderExtern(-1, -1);
        for (int i = 0; i < replaceDataList.size(); i++) {
            FolderData folderData = replaceDataList.get(i);
            builder.append(" i:").append(folderData.getTitle()).append(", ");
            if (TextUtils.equals(folderData.getFolderId(), "All")) {
                folders.setAllChat(i);
            } else if (TextUtils.equals(folderData.getFolderId(), "snooze_menu")) {
                folders.setLaterChat(i);
            } else {
                idList.add(folderData.getFolderId());
                FolderMenu folderMenu = folderMap.get(folderData.getFolderId());
                if (folderMenu == null) {
                    folderMenu = new FolderMenu(account.getUserId(), folderData, account);
                } else {
                    folderMenu.updateFolder(folderData);
                }
                menuMap.put(folderData.getFolderId(), folderMenu);
            }
        }
        LogUtils.debug("TEMP", "replaceFolder:" + builder);
        List<String> removedList = new ArrayList<>();
        for (String folderId : snapshotOrder()) {
            if (!menuMap.containsKey(folderId)) {
                removedList.add(folderId);
            }
        }
        saveExternOrder(folders);
        // A removal alone also counts as a change even when the remaining order matches.
        boolean replaceList = !FileValidator.isSameList(orderList, idList) || removedList.size() != 0;
        if (replaceList) {
            applyOrder(idList, menuMap);
            // changeRecord gets the new order and the removed ids before the upload.
            changeRecord.replaceFolder(idList, removedList);
            syncToServer();
        }
        return removedList;
    }

    /**
     * Writes only when the value differs from the stored one, and -1 fields take the stored value.
     * For example, input (-1,4) with stored (0,1) is saved as (0,4), stamped with the TCP client's
     * server time.
     */
    public void saveExternOrder(FolderOrderExtern folderOrderExtern) {
        FolderOrderExtern extern = getExternOrder();
        if (folderOrderExtern.component1() != extern.component1() ||
                folderOrderExtern.component2() != extern.component2()) {
            if (folderOrderExtern.component1() == -1) {
                folderOrderExtern.setAllChat(extern.component1());
            }
            if (folderOrderExtern.component2() == -1) {
                folderOrderExtern.setLaterChat(extern.component2());
            }
            long userId = account.getUserId();
            SPData data = FolderOrderExternSpDataKt.toSpData(folderOrderExtern, TcpClient
                    .getInstance(userId).getServerTime());
            SettingManager.getInstance(userId).saveSPData(data, true);
        }
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * Returns early when nothing is pending or a request is already running. The version and map
     * are read before claiming the flag so the callback can tell whether edits arrived while the
     * request was out.
     */
    public void syncToServer() {
        if (!changeRecord.isNeedSync()) {
            return;
        }
        int version = changeRecord.getVersion();
        Map changeMap = changeRecord.getChangeDataMap();
        if (!syncing.compareAndSet(false, true)) {
            return;
        }
        LogUtils.debug("folder_tag", "sync2Server:" + changeMap);
        // The "dialog_folder_order" entry's second element is the time that onSyncResult stores on
        // success.
        long serverTime = (Long) ((Pair) changeMap.get("dialog_folder_order")).second;
        long accountId = account.getUserId();
        FolderPreferenceSync.syncFolders(accountId, changeMap, (result) -> onSyncResult(accountId,
                version, changeMap, serverTime, result));
    }

    /**
     * Returns false for an unknown folder, or when addDialog reports no change. Only an actual
     * addition is persisted and uploaded.
     */
    public synchronized boolean addDialogToFolder(String folderId, String dialogId) {
        FolderMenu folderMenu = folderMap.get(folderId);
        if (folderMenu == null) {
            return false;
        }
        boolean add = folderMenu.getFolder().addDialog(dialogId);
        if (add) {
            persistChange(folderMenu.getFolder(), true);
        }
        return add;
    }

    /**
     * Looks up through the account, not folderMap. A blank or unknown id gets a new 32-character
     * id, a UUID with its four dashes removed, and is appended to the end of the order. Returns
     * whether a folder was created along with its menu. Both paths persist and upload.
     */
    public synchronized Pair<Boolean, FolderMenu> createFolder(@NonNull FolderData folderData) {
        boolean isNew = false;
        FolderMenu folderMenu = null;
        if (!TextUtils.isEmpty(folderData.getFolderId())) {
            folderMenu = account.getFolder(folderData.getFolderId());
        }
        if (folderMenu == null) {
            isNew = true;
            folderData.setFolderId(java.util.UUID.randomUUID().toString().replaceAll("-", ""));
            synchronized (orderList) {
                orderList.add(folderData.getFolderId());
            }
            folderMenu = new FolderMenu(account.getUserId(), folderData, account);
            folderMap.put(folderData.getFolderId(), folderMenu);
        } else {
            folderMenu.updateFolder(folderData);
        }
        persistChange(folderMenu.getFolder(), true);
        return new Pair<>(isNew, folderMenu);
    }

    /**
     * Returns false for an unknown folder or when addTag reports no change, and persists only a
     * change.
     */
    public synchronized boolean addTagToFolder(String folderId, String tag) {
        FolderMenu folderMenu = folderMap.get(folderId);
        if (folderMenu == null) {
            return false;
        }
        boolean add = folderMenu.getFolder().addTag(tag);
        if (add) {
            persistChange(folderMenu.getFolder(), true);
        }
        return add;
    }

    public void cancelDelete(String dialogId) {
        changeRecord.cancelDelete(dialogId);
    }

    public void cancelFolderUpdate(String folderId) {
        changeRecord.cancelFolderUpdate(folderId);
    }

    /**
     * Persists and uploads only when changePin returns true, and returns that result. The menu is
     * passed in rather than looked up.
     */
    public boolean changePin2(FolderMenu folderMenu, String dialogId) {
        boolean isPinned = folderMenu.getFolder().changePin(dialogId);
        if (isPinned) {
            persistChange(folderMenu.getFolder(), true);
        }
        return isPinned;
    }

    /**
     * Removes each folder's ServerJsonCopy entry, then empties memory, pending changes and the
     * stored record, and resets the server time to 0.
     */
    public synchronized void clearAll() {
        setServerTime(0L);
        synchronized (orderList) {
            for (String folderId : orderList) {
                new ServerJsonCopy(account.getUserId()).removeJson(folderId);
            }
            orderList.clear();
        }
        folderMap.clear();
        changeRecord.clearData();
        FolderRecord.clear(storageKey);
    }

    /**
     * Saved locally without uploading. The swap stays pending until the next syncToServer call.
     */
    public void swapPin2(String folderId, String dialogId1, String dialogId2) {
        FolderMenu folderMenu = folderMap.get(folderId);
        if (folderMenu == null) {
            return;
        }
        folderMenu.getFolder().swapPin(dialogId1, dialogId2);
        persistChange(folderMenu.getFolder(), false);
    }

    /**
     * Returns false for an unknown folder, and persists and uploads only when excludeDialog
     * reports a change.
     */
    public boolean excludeDialog2(String folderId, String dialogId) {
        FolderMenu folderMenu = folderMap.get(folderId);
        if (folderMenu == null) {
            return false;
        }
        boolean exclude = folderMenu.getFolder().excludeDialog(dialogId);
        if (exclude) {
            persistChange(folderMenu.getFolder(), true);
        }
        return exclude;
    }

    /**
     * Same pattern as excludeDialog2, for tags.
     */
    public boolean excludeTag2(String folderId, String tag) {
        FolderMenu folderMenu = folderMap.get(folderId);
        if (folderMenu == null) {
            return false;
        }
        boolean exclude = folderMenu.getFolder().excludeTag(tag);
        if (exclude) {
            persistChange(folderMenu.getFolder(), true);
        }
        return exclude;
    }

    public long getChangeTime(String dialogId) {
        return changeRecord.getChangeTime(dialogId);
    }

    /**
     * Created on first use without a lock and with no FolderManager. It lists every stored
     * conversation and counts them. Shown and total counts are 0, updateCounts returns false,
     * updates are ignored and it matches only non-silent conversations. The title is read from
     * resources on each call.
     */
    public FolderMenu getAllFolder() {
        if (allFolder == null) {
            FolderData folderData = new FolderData("All", "") {
                @Override
                public String getTitle() {
                    return ApplicationUtil.getResString(R.string.folder_all);
                }
            };
            allFolder = new FolderMenu(account.getUserId(), folderData, null) {
                @Override
                public synchronized List<Conversation> loadConversations() {
                    return ConversationRouter.getConversationStore(getAccountId()).getAllConversations();
                }

                @Override
                public int getConversationCount() {
                    return loadConversations().size();
                }

                @Override
                public boolean updateCounts() {
                    return false;
                }

                @Override
                public int getShownCount() {
                    return 0;
                }

                @Override
                public int getTotalCount() {
                    return 0;
                }

                @Override
                public boolean matchesFolder(Conversation conversation) {
                    return !conversation.isSilent();
                }

                @Override
                public boolean isLabelsReady() {
                    return true;
                }

                @Override
                public synchronized void onConversationUpdated(Conversation conversation) {
                }
            };
        }
        return allFolder;
    }

    /**
     * INCLUDE_SNOOZE always adds the snooze menu, and AUTO adds it only when it holds
     * conversations. Any other value leaves it out. With the tab hidden, All goes at 0 and snooze
     * at 1, otherwise at the stored positions. Ids without a menu are skipped.
     */
    public List<FolderMenu> getMenus(int hasSnoozeFolder) {
        List<FolderMenu> menuList = new ArrayList<>();
        for (String folderId : snapshotOrder()) {
            FolderMenu folderMenu = folderMap.get(folderId);
            if (folderMenu == null) {
                continue;
            }
            menuList.add(folderMenu);
        }
        boolean snooze = false;
        if (hasSnoozeFolder == MenusFlag.INCLUDE_SNOOZE || (hasSnoozeFolder == MenusFlag.AUTO &&
                getSnoozeFolder().getConversationCount() > 0)) {
            snooze = true;
        }
        if (!account.isTabShown()) {
            menuList.add(0, getAllFolder());
            if (snooze) {
                menuList.add(1, getSnoozeFolder());
            }
        } else {
            insertSpecialMenus(menuList, snooze);
        }
        return menuList;
    }

    /**
     * Returns folders in display order, skipping ids without a menu and All-folder menus.
     * saveRecord stores this list.
     */
    public List<FolderData> getFolderDataList() {
        List<FolderData> folderDataList = new ArrayList<>();
        for (String folderId : snapshotOrder()) {
            FolderMenu folderMenu = folderMap.get(folderId);
            if (folderMenu != null && !folderMenu.isAllFolder()) {
                folderDataList.add(folderMenu.getFolder());
            }
        }
        return folderDataList;
    }

    /**
     * Null or empty ids return null. The two special ids map to the menus built on demand, which
     * never appear in folderMap.
     */
    public FolderMenu findFolder(String folderId) {
        if (TextUtils.isEmpty(folderId)) {
            return null;
        } else if (TextUtils.equals("snooze_menu", folderId)) {
            return getSnoozeFolder();
        } else if (TextUtils.equals("All", folderId)) {
            return getAllFolder();
        } else {
            return folderMap.get(folderId);
        }
    }

    /**
     * The extra one counts the All folder, and the snooze menu is not counted.
     */
    public int getFolderCount() {
        return orderList.size() + 1;
    }

    /**
     * Builds a fresh map from the ordered ids only, leaving out All-folder menus.
     */
    public Map<String, FolderMenu> getFolderMap() {
        Map<String, FolderMenu> menuMap = new HashMap<>();
        for (String folderId : snapshotOrder()) {
            FolderMenu folderMenu = folderMap.get(folderId);
            if (folderMenu != null && !folderMenu.isAllFolder()) {
                menuMap.put(folderMenu.getFolderId(), folderMenu);
            }
        }
        return menuMap;
    }

    /**
     * Keeps the folders, in order, whose include list does not contain the dialog.
     */
    public List<FolderData> getFoldersExcluding(String dialogId) {
        List<FolderData> folderDataList = new ArrayList<>();
        for (String folderId : snapshotOrder()) {
            FolderMenu folderMenu = folderMap.get(folderId);
            if (folderMenu != null &&
                    !folderMenu.isAllFolder() &&
                    !folderMenu.getFolder().getIncludeList().contains(dialogId)) {
                folderDataList.add(folderMenu.getFolder());
            }
        }
        return folderDataList;
    }

    /**
     * Falls back to (0,1), All first and snooze second, when the setting is absent or JSON parsing
     * returns null.
     */
    public FolderOrderExtern getExternOrder() {
        SPData data = SettingManager.getInstance(account.getUserId()).getSPData
                ("dialog_folder_order_extern");
        FolderOrderExtern folders = null;
        if (data != null) {
            folders = JsonUtils.fromJson(data.getData(), FolderOrderExtern.class);
        }
        if (folders == null) {
            folders = new FolderOrderExtern(0, 1);
        }
        return folders;
    }

    public long getServerTime() {
        return serverTime;
    }

    /**
     * Returns Integer.MAX_VALUE when no menu has that id.
     */
    public int getPinOrder2(String folderId, String dialogId) {
        FolderMenu folderMenu = folderMap.get(folderId);
        if (folderMenu == null) {
            return Integer.MAX_VALUE;
        }
        return folderMenu.getFolder().getPinOrder(dialogId);
    }

    /**
     * Created on first use without a lock. It matches conversations whose hasFlagBit1024 is true,
     * and its shown count equals its conversation count.
     */
    public FolderMenu getSnoozeFolder() {
        if (snoozeFolder == null) {
            FolderData folderData = new FolderData("snooze_menu", "") {
                @Override
                public int getIconDrawableRes() {
                    return R.drawable.snooze_folder;
                }

                @Override
                public String getTitle() {
                    return ApplicationUtil.getResString(R.string.chat_marked);
                }
            };
            snoozeFolder = new FolderMenu(account.getUserId(), folderData, null) {
                @Override
                public int getShownCount() {
                    return getConversationCount();
                }

                @Override
                public boolean matchesFolder(Conversation conversation) {
                    return conversation.hasFlagBit1024();
                }

                @Override
                public boolean isLabelsReady() {
                    return true;
                }
            };
        }
        return snoozeFolder;
    }

    /**
     * Without a record or its order list, the state stays empty. Entries are added to the current
     * contents rather than replacing them.
     */
    public void loadFromStorage() {
        FolderRecord record = FolderRecord.getData(storageKey);
        if (record == null || record.orderList == null) {
            return;
        }
        synchronized (orderList) {
            orderList.addAll(record.orderList);
        }
        setServerTime(record.orderServerTime);
        for (FolderData folderData : record.folderList) {
            folderMap.put(folderData.getFolderId(), new FolderMenu(account.getUserId(), folderData,
                    account));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Allowed int values for getMenus' argument. The annotation is kept only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MenusFlag {
        int AUTO = 0;
        int INCLUDE_SNOOZE = 1;
        int EXCLUDE_SNOOZE = 2;
    }
}
