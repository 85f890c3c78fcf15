/*
 * Keeps one user's pending folder edits (the folder order, changed folder data, deleted folder ids
 * and a change time per key) and writes the whole object to preferences under a per-user key,
 * reloading it in the constructor. Edits through add2ChangeMap and replaceFolder bump the version,
 * set needSync and persist. getChangeDataMap turns the record into key-to-(json, time) pairs for
 * syncing, and clearData wipes it and drops the stored copy.
 */
package com.im.chat.recent.folder;

import android.text.TextUtils;
import android.util.Pair;

import com.zenlenix.utils.GsonUtils;
import com.zenlenix.utils.PrefsUtils;
import com.im.common.network.tcp.TcpClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import app.userjson.ServerJsonCopy;

public class ChangeRecord implements Serializable {

    private final AtomicInteger version = new AtomicInteger();
    private final List<String> orderList = new ArrayList<>();
    private final Map<String, FolderData> changeMap = new HashMap<>();
    private final Map<String, Long> changeTime = new HashMap<>();
    private final Set<String> deleteSet = new HashSet<>();
    /**
     * initData never copies these from the stored record; both come from the constructor, and the
     * preference key depends on the user id.
     */
    private final transient long mUserId;
    private final transient String mChangeMenuKey;
    // 本地有改变尚未同步
    private boolean needSync = false;

    public ChangeRecord(long userId) {
        mUserId = userId;
        mChangeMenuKey = FolderConstants.buildKeyForId(userId, "changed_menu_data");
        initData();
    }

    private void initData() {
        // Each collection of the loaded copy is null-checked, so a stored record lacking one
        // leaves the matching field empty instead of failing.
        ChangeRecord changeRecord = PrefsUtils.getObject(mChangeMenuKey, ChangeRecord.class);
        if (changeRecord != null) {
            if (changeRecord.version != null) {
                this.version.set(changeRecord.version.get());
            }
            if (changeRecord.orderList != null) {
                this.setOrderList(changeRecord.orderList);
            }
            deleteSet.clear();
            if (changeRecord.deleteSet != null) {
                deleteSet.addAll(changeRecord.deleteSet);
            }
            changeMap.clear();
            if (changeRecord.changeMap != null) {
                changeMap.putAll(changeRecord.changeMap);
            }
            changeTime.clear();
            if (changeRecord.changeTime != null) {
                changeTime.putAll(changeRecord.changeTime);
            }
            needSync = changeRecord.needSync;
        }
    }

    private void saveData() {
        PrefsUtils.putObject(mChangeMenuKey, this);
    }

    private void setOrderList(List<String> orderList) {
        this.orderList.clear();
        if (orderList == null) return;
        this.orderList.addAll(orderList);
    }

    /**
     * With server time 5000 and key f1, f1 gets 5000 and the order entry gets 5001; passing the
     * order key itself only sets it to 5001.
     */
    private void updateChangeTime(String key) {
        long serverTime = TcpClient.getInstance(mUserId).getServerTime();
        if (!TextUtils.equals(key, "dialog_folder_order")) {
            changeTime.put(key, serverTime);
        }
        // the order entry is always stamped after any folder change
        changeTime.put("dialog_folder_order", serverTime + 1);

    }

    public void add2ChangeMap(List<String> folderIds, FolderData data) {
        setOrderList(folderIds);
        changeMap.put(data.getFolderId(), data);
        updateChangeTime(data.getFolderId());
        version.incrementAndGet();
        // 本地有改变尚未同步
        needSync = true;
        // 数据立即持久化
        saveData();

    }

    /**
     * Unlike add2ChangeMap, this and cancelFolderUpdate leave version and needSync unchanged.
     */
    public void cancelDelete(String id) {
        // 移除删除标记
        deleteSet.remove(id);
        changeTime.remove(id);
        PrefsUtils.putObject(mChangeMenuKey, this);
    }

    public void cancelFolderUpdate(String id) {
        changeMap.remove(id);
        changeTime.remove(id);
        PrefsUtils.putObject(mChangeMenuKey, this);
    }

    /**
     * Version is left as it is; only needSync and the collections are reset.
     */
    public void clearData() {
        orderList.clear();
        changeMap.clear();
        deleteSet.clear();
        changeTime.clear();
        // 本地数据不用经历同步过程
        needSync = false;
        PrefsUtils.remove(mChangeMenuKey);
    }

    public Map<String, Pair<String, Long>> getChangeDataMap() {
        Map<String, Pair<String, Long>> map = new HashMap<>();

        map.put("dialog_folder_order", new Pair<>(GsonUtils.toJson(orderList),
                getChangeTime("dialog_folder_order")));
        // Builds each updated folder's JSON by merging it into the stored server copy and saves
        // the merged result back, so calling this has side effects beyond returning the map.
        for (String key : changeMap.keySet()) {
            FolderData folderData = changeMap.get(key);
            ServerJsonCopy serverJsonCopy = new ServerJsonCopy(mUserId);
            String st = serverJsonCopy.mergeWithJson(folderData.getFolderId(),
                    GsonUtils.toJson(folderData));
            serverJsonCopy.saveJson(folderData.getFolderId(), st);
            // 更新
            map.put(key, new Pair<>(st, getChangeTime(key)));
        }
        // Deletions go in last with an empty string as payload, so a key found in both changeMap
        // and deleteSet ends up as a deletion.
        for (String key : deleteSet) {
            // 删除
            map.put(key, new Pair<>("", getChangeTime(key)));
        }

        return map;
    }

    public long getChangeTime(String key) {
        Long time = changeTime.get(key);
        // Missing or non-positive times read as 0.
        if (time == null || time <= 0) return 0;
        return time;
    }

    public int getVersion() {
        return version.get();
    }

    public boolean isDelete(String id) {
        return deleteSet.contains(id);
    }

    // 本地有改变尚未同步
    public boolean isNeedSync() {
        return needSync;
    }

    /**
     * Deleted ids leave changeMap and get marked deleted. The order entry is stamped again after
     * the loop with a fresh server time, so it stays later than every deletion. Always returns
     * true.
     */
    public boolean replaceFolder(List<String> orderList, List<String> deletedFolderIds) {
        setOrderList(orderList);
        for (String key : deletedFolderIds) {
            changeMap.remove(key);
            deleteSet.add(key);
            new ServerJsonCopy(mUserId).removeJson(key);
            updateChangeTime(key);
        }
        version.incrementAndGet();
        updateChangeTime("dialog_folder_order");
        needSync = true;
        saveData();

        return true;
    }

    /**
     * Only replaces and saves the order; version, needSync and change times stay as they were.
     */
    public void updateOrderList(List<String> folderIds) {
        setOrderList(folderIds);
        saveData();
    }
}
