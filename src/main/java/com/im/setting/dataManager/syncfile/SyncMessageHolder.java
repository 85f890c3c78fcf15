/*
 * Static list of pending SyncViewItem entries, shared across the whole process.
 */
package com.im.setting.dataManager.syncfile;

import com.im.setting.dataManager.syncmsg.SyncViewItem;

import java.util.ArrayList;
import java.util.List;

public class SyncMessageHolder {
    public static List<SyncViewItem> pendingMessages = new ArrayList<SyncViewItem>();
}
