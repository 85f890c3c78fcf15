/*
 * Keeps the user's ordered list of pinned dialog ids and mirrors it in an id-to-position map. The
 * list and the per-user sync flags are persisted in shared preferences. Every local edit changes
 * the list and rebuilds the map. Pinning, moving and swapping also mark the list for upload, and
 * pinning and moving start syncPinnedDialogs, which sends the order through
 * PinnedOrderCallbackImpl with at most one request in flight. Server orders go through
 * updatePinnedDialogs, which replaces the list only when the timestamp is newer and the order came
 * from a different client sid. Pin changes are reported to ConversationManager2 as PIN events on
 * the "All" list.
 */
package com.im.chat.recent.pin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenlenix.BaseApplication;
import com.zenlenix.CallbackUtils;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PrefsUtils;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.ConversationManager2;
import com.im.chat.recent.net.DialogDataSource;
import com.im.chat.recent.observer.ChangeType;
import com.im.main.CurrentUser;
import com.im.user.uinfo.UserSpManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

// pin排序数据管理类
public class DialogPinManager {
    private static final String TAG = "DialogPinDataManager";
    /**
     * Supplies the user id for every preference key and receives the PIN change events.
     */
    private final ConversationManager2 dataSource;
    /**
     * Set when a sync is requested while one is in flight; onSyncFinished then runs one more sync
     * instead of finishing.
     */
    private boolean pendingSync;
    private final DialogDataSource.PinnedOrderCallback orderCallback = new PinnedOrderCallbackImpl(this);
    /**
     * Position of each pinned id in pinnedDialogIds, so isPinned and getPinnedPosition avoid
     * scanning the list.
     */
    private final Map<String, Integer> pinIndexMap = new HashMap<>();
    /**
     * setPinDialog inserts newly pinned ids at index 0, while moveToTop appends to the last index.
     */
    private final List<String> pinnedDialogIds = new ArrayList<>();

    /**
     * Holds one permit, so only one order upload runs at a time; syncPinnedDialogs takes it and
     * onSyncFinished releases it.
     */
    private final Semaphore syncSemaphore = new Semaphore(1);

    public DialogPinManager(ConversationManager2 dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Records a PIN event for every id whose pinned state differs between the old set and the new
     * map. The first loop reports ids found only in the new map and strips shared ids from the
     * passed set, so the ids left over were unpinned. Example: old {a, b} and new [b, c] report c,
     * then a.
     */
    private void notifyRemovedDialogs(Set<String> remainDialogs) {
        for (String dialogId : pinIndexMap.keySet()) {
            if (remainDialogs.contains(dialogId)) {
                remainDialogs.remove(dialogId);
            } else {
                dataSource.recordEvent(dialogId, "All", ChangeType.PIN);
            }
        }
        for (String dialogId : remainDialogs) {
            dataSource.recordEvent(dialogId, "All", ChangeType.PIN);
        }
    }

    private boolean needsUpload() {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("recentcontact", Context.MODE_PRIVATE);
        return sp.getBoolean(UserSpManager.userKey(dataSource.getUserId(), "need_upload"), false);
    }

    private synchronized void onSyncFinished(CallbackUtils.VoidCallback callback, boolean success) {
        // The permit is released first so that a queued re-run can take it. A re-run reuses this
        // callback and leaves need_upload untouched. Otherwise a success clears need_upload, a
        // failure keeps it set for a later attempt, and then the callback runs.
        syncSemaphore.release();
        if (pendingSync) {
            pendingSync = false;
            syncPinnedDialogs(callback);
        } else {
            saveNeedUpload(!success);
            CallbackUtils.callVoid(callback);
        }
    }

    //重建index
    private synchronized void rebuildIndex() {
        // Saving first means each index rebuild also persists the current order, so callers need
        // no separate save.
        savePinnedDialogs();
        pinIndexMap.clear();
        for (int i = 0, size = pinnedDialogIds.size(); i < size; i++) {
            pinIndexMap.put(pinnedDialogIds.get(i), i);
        }
        LogUtils.debug(TAG, "pareDialogIds:" + pinnedDialogIds);
    }

    // 保存置顶会话列表到本地
    private void savePinnedDialogs() {
        PrefsUtils.saveObject(UserSpManager.userKey(dataSource.getUserId(), "last_pin_data"), pinnedDialogIds);
    }

    public synchronized void syncPinnedDialogs(CallbackUtils.VoidCallback callback) {
        // When need_upload is clear, nothing is sent and the callback runs at once. If an upload
        // is running, only pendingSync is set; this call's callback is not kept, and the re-run
        // reports to the running request's callback.
        if (needsUpload()) {
            if (syncSemaphore.tryAcquire()) {
                // The upload sends the non-empty ids, with the stored reorder time as the
                // baseline.
                orderCallback.updatePinnedOrder(getLastReorderTime(), getValidPinnedDialogIds(), success -> onSyncFinished(callback, success));
            } else {
                pendingSync = true;
            }
        } else {
            CallbackUtils.callVoid(callback);
        }
    }

    //上下移置顶会话
    public synchronized void swapDialogs(String dialogId1, String dialogId2) {
        // Both ids must be pinned, because a missing one gives a null index and unboxing it throws
        // NullPointerException. The swap is flagged for upload but no sync starts here.
        Collections.swap(pinnedDialogIds, pinIndexMap.get(dialogId1), pinIndexMap.get(dialogId2));
        saveNeedUpload(true);
        rebuildIndex();
    }

    public long getLastReorderTime() {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("recentcontact", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing is stored, so any positive server timestamp counts as newer.
        return sp.getLong(UserSpManager.userKey(dataSource.getUserId(), "last_re_order_time"), 0L);
    }

    //返回目标会话的位置
    public synchronized int getPinnedPosition(String dialogId) {
        Integer result = pinIndexMap.get(dialogId);
        // -1 means the dialog is not pinned.
        return result != null ? result : -1;
    }

    /**
     * Drops null and empty entries so they are never uploaded; this method reads the list without
     * taking the lock.
     */
    public List<String> getValidPinnedDialogIds() {
        ArrayList<String> validPinnedDialogIds = new ArrayList<>();
        for (String dialogId : pinnedDialogIds) {
            if (TextUtils.isEmpty(dialogId)) {
                continue;
            }
            validPinnedDialogIds.add(dialogId);
        }
        return validPinnedDialogIds;
    }

    public long getUserId() {
        return dataSource.getUserId();
    }

    //获取本地数据存储的pin的会话列表
    public synchronized void loadPinnedDialogs() {
        // A null load leaves the list empty. The map is filled without saving again, since the
        // data was just read from storage.
        List<String> dialogIds = PrefsUtils.loadObject(UserSpManager.userKey(dataSource.getUserId(), "last_pin_data"), List.class);
        pinnedDialogIds.clear();
        if (dialogIds != null) pinnedDialogIds.addAll(dialogIds);
        for (int i = 0, size = pinnedDialogIds.size(); i < size; i++) {
            pinIndexMap.put(pinnedDialogIds.get(i), i);
        }
        LogUtils.debug(TAG, "initPinnedDialogIds:" + dialogIds);
    }

    public synchronized boolean isPinned(String dialogId) {
        return pinIndexMap.containsKey(dialogId);
    }

    //移到列表末尾
    public synchronized void moveToTop(String dialogId) {
        // Removing first keeps the id unique; it then sits at the last index, the opposite end
        // from where setPinDialog inserts.
        pinnedDialogIds.remove(dialogId);
        pinnedDialogIds.add(dialogId);
        saveNeedUpload(true);
        rebuildIndex();
        syncPinnedDialogs(null);
    }

    public synchronized void unpinDialog(String dialogId) {
        // The rebuild runs even when the id was not pinned, but the PIN event fires only on a real
        // removal. need_upload is not set and no sync starts.
        boolean removed = pinnedDialogIds.remove(dialogId);
        rebuildIndex();
        if (removed) dataSource.recordEvent(dialogId, "All", ChangeType.PIN);
    }

    public synchronized void clearPinnedDialogs() {
        // Besides emptying and saving the list, stores -1 as the reorder time, so the next server
        // order from another sid with any timestamp above -1 is accepted.
        pinnedDialogIds.clear();
        pinIndexMap.clear();
        savePinnedDialogs();
        saveLastReorderTime(-1);
        saveNeedUpload(false);
    }

    public void saveLastReorderTime(long time) {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("recentcontact", Context.MODE_PRIVATE);
        sp.edit().putLong(UserSpManager.userKey(dataSource.getUserId(), "last_re_order_time"), time).apply();
    }

    public void saveNeedUpload(boolean needUpload) {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("recentcontact", Context.MODE_PRIVATE);
        sp.edit().putBoolean(UserSpManager.userKey(dataSource.getUserId(), "need_upload"), needUpload).apply();
    }

    public synchronized void setPinDialog(String dialogId, boolean pin) {
        // Null or empty ids are ignored. Pinning an id that is already pinned moves it to index 0
        // instead of duplicating it.
        if (TextUtils.isEmpty(dialogId)) return;
        if (pin) {
            pinnedDialogIds.remove(dialogId);
            pinnedDialogIds.add(0, dialogId);
        } else {
            pinnedDialogIds.remove(dialogId);
        }
        saveNeedUpload(true);
        LogUtils.debug(TAG, "setPinDialog:" + pinnedDialogIds);
        rebuildIndex();
        syncPinnedDialogs(null);
        // The PIN event is recorded even when the pinned state did not change.
        dataSource.recordEvent(dialogId, "All", ChangeType.PIN);
    }

    public void applyPinnedOrder(PinnedOrder data) {
        // Null data is ignored; when the order is applied, the whole "All" list is told it
        // changed.
        if (data == null) return;
        if (updatePinnedDialogs(data.getClientSid(), data.getTimestamp(), data.getDialogIds())) {
            ConversationHelper.getRecentUpdater().onNamedChanged(dataSource.getUserId(), "All");
        }
    }

    public synchronized boolean updatePinnedDialogs(int clientSid, long timestamp, List<String> dialogIds) {
        // 更新置顶会话列表
        boolean otherDevice = (int) CurrentUser.getUserSid() != clientSid;
        // An older or equal timestamp is ignored. A newer one is stored even when the order comes
        // from this client.
        if (getLastReorderTime() < timestamp) {
            saveLastReorderTime(timestamp);
            if (otherDevice) {
                // The incoming order wins, so any unsent local change is dropped rather than
                // uploaded.
                saveNeedUpload(false);
                Set<String> remainDialogs = new HashSet<>();
                remainDialogs.addAll(pinnedDialogIds);
                pinnedDialogIds.clear();
                Set<String> dialogIdSet = new HashSet<>();
                // Duplicates keep their last position; for example, [a, b, a] removes the first a
                // when the second one arrives, giving [b, a].
                for (String dialogId : dialogIds) {
                    if (dialogIdSet.contains(dialogId)) {
                        pinnedDialogIds.remove(dialogId);
                        LogUtils.debug(TAG, "updatePinDialogs repeat dialog:" + dialogId);
                    } else {
                        dialogIdSet.add(dialogId);
                    }
                    pinnedDialogIds.add(dialogId);
                    dialogIdSet.add(dialogId);
                }
                rebuildIndex();
                notifyRemovedDialogs(remainDialogs);
                LogUtils.debug(TAG, "updatePinDialogs:" + pinnedDialogIds + "|" + timestamp);
                return true;
            }
        }
        // A rejected order or one from this client's own sid falls through here, which pushes the
        // local order if need_upload is set.
        syncPinnedDialogs(null);
        LogUtils.debug(TAG, "updatePinDialogs ignore:" + otherDevice + "|" + getLastReorderTime() + "|" + timestamp);
        return false;
    }
}
