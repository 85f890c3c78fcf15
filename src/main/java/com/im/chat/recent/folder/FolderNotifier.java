/*
 * Delivers folder events to registered listeners. Listeners register as Marker2 objects and are
 * sorted by the FolderCallbacks interfaces they implement: item callbacks matched by folder key,
 * menu callbacks, and one weakly held selection callback. A separate set of data callbacks is
 * bound to one folder key at a time, and binding a different key drops the earlier callbacks. The
 * post methods deliver through ApplicationUtil.postToMain. notifyFolderChange, registration and
 * unregistration go through ApplicationUtil.runOnMain.
 */
package com.im.chat.recent.folder;

import android.text.TextUtils;

import androidx.annotation.MainThread;

import com.zenlenix.CallbackUtils;
import com.zenlenix.Marker2;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ListenerList;
import com.zenlenix.utils.LogUtils;

import java.lang.ref.WeakReference;

import kotlin.Unit;

public class FolderNotifier {

    /**
     * Only the most recently registered selection callback is kept. It is held weakly, so this
     * notifier does not keep it reachable.
     */
    private WeakReference<FolderCallbacks.FolderSelectionCallback> activityRef;

    private ListenerList<FolderCallbacks.FolderItemCallback> keyedListeners = new ListenerList<>();

    private ListenerList<FolderCallbacks.FolderMenuCallback> folderListeners = new ListenerList<>();

    /**
     * Key of the folder whose callbacks are in dataListeners. It starts null and becomes "" when
     * the last data listener is removed; TextUtils.isEmpty treats both as unbound.
     */
    private String currentKey;

    private ListenerList<CallbackUtils.VoidCallback> dataListeners = new ListenerList<>();

    protected FolderNotifier() {
    }


    /**
     * Reaches only the data callbacks bound through bindFolder, not the keyed or menu listeners.
     */
    public void notifyFolderChange() {
        LogUtils.debug("folder_tag","notifyDialogFolderChange:"+currentKey );
        ApplicationUtil.runOnMain(this::notifyDataListeners);

    }

    /**
     * Delivers onMenuDismissed to every menu listener.
     */
    public void postFoldersChanged() {
        ApplicationUtil.postToMain(this::notifyFolderListeners);
    }

    public void postScrollToFirst() {
        ApplicationUtil.postToMain(this::notifyScrollToFirst);
    }

    /**
     * Only item listeners whose getKey equals folderId receive refreshItem.
     */
    public void postKeyedRefresh(String folderId) {
        ApplicationUtil.postToMain(() -> notifyKeyedRefresh(folderId));
    }

    public void postSnoozeState(boolean snoozed) {
        ApplicationUtil.postToMain(() -> notifySnoozeState(snoozed));
    }

    public void postKeyedReset(String folderId) {
        ApplicationUtil.postToMain(() -> resetKeyed(folderId));
    }

    public void unregisterListener(Marker2 Marker2) {
        ApplicationUtil.runOnMain(() -> detachListener(Marker2));
    }

    /**
     * Once the list is empty the key resets, so the next bindFolder with any key appends without
     * clearing.
     */
    @MainThread
    public void removeDataListener(CallbackUtils.VoidCallback listener) {
        dataListeners.remove(listener);
        // Clear current folder when no listeners remain
        if (dataListeners.isEmpty()) {
            currentKey = "";
        }
    }

    public void refreshActivity() {
        // When the selection callback has been collected, the reference is dropped and nothing is
        // posted.
        if (activityRef == null) {
            return;
        }
        FolderCallbacks.FolderSelectionCallback activity = activityRef.get();
        if (activity == null) {
            activityRef = null;
            return;
        }
        ApplicationUtil.postToMain(() -> invokeRefreshActivity(activity));
    }

    public void register(Marker2 listener) {
        registerListener(listener);
    }

    public void addListener(Marker2 listener) {
        registerListener(listener);
    }

    public void unregister(Marker2 listener) {
        unregisterListener(listener);
    }

    public void removeListener(Marker2 listener) {
        unregisterListener(listener);
    }

    public void registerListener(Marker2 Marker2) {
        ApplicationUtil.runOnMain(() -> attachListener(Marker2));
    }

    @MainThread
    public void bindFolder(String key, CallbackUtils.VoidCallback callback) {
        // A null callback is ignored and leaves currentKey unchanged.
        if (callback == null) {
            return;
        }

        // Example: bound to "All", binding "Work" clears the list, then holds only the new
        // callback. Binding "Work" again appends. With no bound key nothing is cleared.
        if (!TextUtils.isEmpty(currentKey)) {
            // Remove callbacks of the previous folder

            if (!TextUtils.equals(currentKey, key)) {
                dataListeners.clear();
            }
        }


        currentKey = key;
        dataListeners.add(callback);
    }

    /**
     * Returns Unit (null here) because ListenerList.forEach takes a Kotlin function.
     */
    private static Unit handleDataChanged(CallbackUtils.VoidCallback listener) {
        listener.run2();
        return null;
    }

    private void notifyDataListeners() {
        dataListeners.forEach(FolderNotifier::handleDataChanged);
    }


    private void notifyFolderListeners() {
        folderListeners.forEach(FolderNotifier::invokeFoldersChanged);
    }

    private static Unit invokeFoldersChanged(FolderCallbacks.FolderMenuCallback listener) {
        listener.onMenuDismissed();
        return null;
    }

    private static Unit invokeScrollToFirst(FolderCallbacks.FolderMenuCallback listener) {
        listener.onMenuShown();
        return null;
    }

    private void notifyScrollToFirst() {
        folderListeners.forEach(FolderNotifier::invokeScrollToFirst);
    }

    /**
     * TextUtils.equals is null-safe, so a null key matches a null folderId.
     */
    private static Unit invokeKeyedRefresh(String folderId, FolderCallbacks.FolderItemCallback listener) {
        if (TextUtils.equals(listener.getKey(), folderId)) {
            listener.refreshItem();
        }
        return null;
    }

    private void notifyKeyedRefresh(String folderId) {
        keyedListeners.forEach(listener -> invokeKeyedRefresh(folderId, listener));
    }

    private static Unit applySnoozeState(boolean snoozed, FolderCallbacks.FolderMenuCallback listener) {
        listener.setMenuEnabled(snoozed);
        return null;
    }

    private void notifySnoozeState(boolean snoozed) {
        folderListeners.forEach(item -> applySnoozeState(snoozed, item));
    }

    private static Unit resetKeyedItem(String folderId, FolderCallbacks.FolderItemCallback listener) {
        if (TextUtils.equals(listener.getKey(), folderId)) {
            listener.refreshUnread();
        }
        return null;
    }

    private void resetKeyed(String folderId) {
        keyedListeners.forEach(listener -> resetKeyedItem(folderId, listener));
    }

    private void detachListener(Marker2 Marker2) {
        // A listener implementing both interfaces is removed from both lists. The selection
        // callback's reference is not cleared here.
        if (Marker2 instanceof FolderCallbacks.FolderItemCallback) {
            keyedListeners.remove((FolderCallbacks.FolderItemCallback) Marker2);
        }

        if (Marker2 instanceof FolderCallbacks.FolderMenuCallback) {
            folderListeners.remove((FolderCallbacks.FolderMenuCallback) Marker2);
        }
    }

    private static void invokeRefreshActivity(FolderCallbacks.FolderSelectionCallback activity) {
        activity.onSelectionChanged();
    }

    private void attachListener(Marker2 tagger) {
        if (tagger instanceof FolderCallbacks.FolderItemCallback) {
            keyedListeners.add((FolderCallbacks.FolderItemCallback) tagger);
        }

        if (tagger instanceof FolderCallbacks.FolderMenuCallback) {
            folderListeners.add((FolderCallbacks.FolderMenuCallback) tagger);
        }

        // A selection callback replaces any earlier one and is called once right away, in the same
        // task as the registration.
        if (tagger instanceof FolderCallbacks.FolderSelectionCallback) {
            FolderCallbacks.FolderSelectionCallback activity = (FolderCallbacks.FolderSelectionCallback) tagger;
            activityRef = new WeakReference<>(activity);
            activity.onSelectionChanged();
        }

    }

    public String getCurrentKey() {
      return  currentKey;
    }
}
