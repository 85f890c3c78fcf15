/*
 * Persisted snapshot of all folders: an order timestamp, an ordered id list and the FolderData
 * entries. It is written, read back and removed as one object under a caller-chosen PrefsUtils
 * key, and saves and clears are logged under "folder_tag".
 */
package com.im.chat.recent.folder;

import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PrefsUtils;

import java.io.Serializable;
import java.util.List;

public class FolderRecord implements Serializable {
    long orderServerTime;
    List<String> orderList;
    List<FolderData> folderList;

    public FolderRecord(long orderServerTime, List<String> orderList, List<FolderData> folderList) {
        this.orderServerTime = orderServerTime;
        this.orderList = orderList;
        this.folderList = folderList;
    }

    public static FolderRecord getData(String key) {
        return PrefsUtils.getObject(key, FolderRecord.class);
    }

    public static void clear(String key) {
        LogUtils.log("folder_tag", "FolderRecord clear:" + key);
        PrefsUtils.remove(key);
    }

    /**
     * Logs only the order list before storing the whole record under the key.
     */
    public void save(String key) {
        LogUtils.log("folder_tag", "FolderRecord save:" + key + "|" + orderList);
        PrefsUtils.putObject(key, this);
    }
}
