/*
 * Callbacks that report a sync run's progress, time and size text, syncing state and completion.
 */
package com.im.setting.dataManager.syncfile;

public interface SyncListener {
    void onTimeUpdated(String timeText);
    void onSizeUpdated(String sizeText);
    void onSyncingChanged(boolean isSyncing);
    void onComplete();
    void onProgress(float progress);
}
