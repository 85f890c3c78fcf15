/*
 * Tracks, per user id, which list-sync operations are in progress, and tells listeners when the
 * current user switches between "something is updating" and "nothing is updating". setUpdateStatus
 * is the single writer: it records a flag only while that user's TCP client is connected, arms a
 * 20-second background timeout that clears the flag again, and posts notifications to the main
 * thread. Listeners are held weakly and are added, removed and notified only from main-thread
 * posts; each new listener immediately receives the current aggregate state. Per-user managers are
 * created lazily by getManager and dropped by release.
 */
package com.im.status;

import com.zenlenix.Marker2;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.common.network.tcp.TcpClient;
import com.im.main.CurrentUser;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * manager update status.
 */
public final class UpdateStatusManager {
    private static final String TAG = "UpdateStatusManager";

    /**
     * timeout in milliseconds.
     */
    private static final long TIMEOUT_MS = 20*1000;
    private final HashMap<Integer, Boolean> statusMap = new HashMap<>();
    /**
     * Remembers the pending timeout Runnable for each type so the exact same object can be removed
     * from the background handler.
     */
    private final HashMap<Integer, Runnable> timeoutTasks = new HashMap<>();
    /**
     * One manager per user id; concurrent map so lookups outside the lock in getManager can
     * proceed in parallel.
     */
    private static final Map<Long, UpdateStatusManager> instances =
            new ConcurrentHashMap<>();

    /**
     * Seeds every type declared in UpdateStatusType with false, so statusMap.get never returns
     * null for those types and the unboxing in isUpdating and setUpdateStatus works.
     */
    private UpdateStatusManager() {
        this.statusMap.put(UpdateStatusType.LIST_DIALOGS, false);
        this.statusMap.put(UpdateStatusType.LIST_MESSAGES, false);
        this.statusMap.put(UpdateStatusType.LIST_DEVICE_MESSAGES, false);
        this.statusMap.put(UpdateStatusType.LIST_CONTACTS, false);
        this.statusMap.put(UpdateStatusType.LIST_CONTACT_REQUESTS, false);
        this.statusMap.put(UpdateStatusType.LIST_GROUP_MEMBER_UPDATES, false);
        this.statusMap.put(UpdateStatusType.LIST_SHARED_PREFERENCES, false);
        this.statusMap.put(UpdateStatusType.LIST_MY_GROUP_PERMISSIONS, false);
        this.statusMap.put(UpdateStatusType.LIST_GROUPS, false);
    }

    /**
     * Clears the flag through setUpdateStatus, so an expiry goes through the same change check and
     * listener notification as an explicit clear.
     */
    private static void onTimeout(long uid, @UpdateStatusType int type) {
        setUpdateStatus(uid, type, false);
    }

    private static void notifyListeners(boolean status) {
        for (StatusChangeListener listener : listeners.keySet()) {
            listener.onStatusChanged(status);
        }
    }

    /**
     * Weak keys mean a listener that is never removed is dropped once nothing else references it;
     * the stored hash value is not read in this class.
     */
    private static final WeakHashMap<StatusChangeListener, Integer> listeners =
            new WeakHashMap<>();

    /**
     * Runs on the main thread; the immediate callback lets a new listener show the right state
     * without waiting for the next transition.
     */
    private static void addListenerInternal(StatusChangeListener listener) {
        listeners.put(listener, listener.hashCode());
        listener.onStatusChanged(isAnyUpdating());
    }

    public static void addListener(StatusChangeListener listener) {
        if (null == listener) {
            return;
        }
        // Posting keeps every touch of the unsynchronized WeakHashMap on the main thread.
        ApplicationUtil.postToMain(() -> addListenerInternal(listener));
    }

    private static void removeListenerInternal(StatusChangeListener listener) {
        listeners.remove(listener);
    }

    public static void removeListener(StatusChangeListener listener) {
        ApplicationUtil.postToMain(() -> removeListenerInternal(listener));
    }

    private static void notifyStatusChange(long uid, boolean status) {
        // State for other users is still stored, but only transitions for the signed-in user reach
        // listeners.
        if (uid !=CurrentUser.getUserId()) {
            return;
        }
        LogUtils.debug(TAG, "onUpdateStatusChange:" + uid + "|" + status);
        ApplicationUtil.postToMain(() -> notifyListeners(status));
    }

    private static UpdateStatusManager getManager(long uid) {
        UpdateStatusManager result = instances.get(uid);
        if (null == result) {
            // Second lookup inside the lock so two threads racing on a new uid end up sharing one
            // manager.
            synchronized (StatusHolder.class) {
                result = instances.get(uid);
                if (null == result) {
                    result = new UpdateStatusManager();
                    instances.put(uid, result);
                }
            }
        }
        return result;
    }

    public static void release(long uid) {
        // A later call for the same uid builds a fresh manager with every type false.
        instances.remove(uid);
    }

    /**
     * checks whether any type of the current user is in updating status.
     */
    public static boolean isAnyUpdating() {
        // Calling this also creates the current user's manager if it does not exist yet.
        for (boolean status : getManager(CurrentUser.getUserId()).statusMap.values()) {
            if (status) { return true; }
        }
        return false;
    }

    /**
     * Same check as isAnyUpdating but on this instance, so setUpdateStatus can compare the
     * aggregate before and after one change.
     */
    private boolean hasAnyUpdating() {
        for (boolean status : this.statusMap.values()) {
            if (status) { return true; }
        }
        return false;
    }

    public static boolean isUpdating(long uid, @UpdateStatusType int type) {
        return getManager(uid).statusMap.get(type);
    }

    private void scheduleTimeout(long uid, @UpdateStatusType int type) {
        // LIST_MESSAGES has no timeout
        if (UpdateStatusType.LIST_MESSAGES == type) {
            return;
        }
        // Only one timeout per type can be pending; an older task is removed before the new one is
        // posted.
        cancelTimeout(type);
        Runnable timeoutTask = () -> UpdateStatusManager.onTimeout(uid, type);
        this.timeoutTasks.put(type, timeoutTask);
        ApplicationUtil.getBgHandler().postDelayed(timeoutTask, TIMEOUT_MS);
    }

    private void cancelTimeout(@UpdateStatusType int type) {
        if (UpdateStatusType.LIST_MESSAGES == type) {
            return;
        }
        Runnable timeoutTask = this.timeoutTasks.remove(type);
        if (null != timeoutTask) {
            ApplicationUtil.getBgHandler().removeCallbacks(timeoutTask);
        }
    }

    /**
     * Class-level lock makes the read, compare and write of one update happen together. Example
     * while connected with all flags false: setting LIST_CONTACTS true changes the aggregate from
     * false to true, so listeners get true and a 20 s timeout is armed; when it fires the flag
     * returns to false and listeners get false. While not connected, a request for true is stored
     * as false.
     */
    public static synchronized void setUpdateStatus(long uid, @UpdateStatusType int type, boolean status) {
        UpdateStatusManager manager = getManager(uid);
        boolean oldStatus = manager.hasAnyUpdating();
        TcpClient.ConnectState curState = TcpClient.getInstance(uid).getConnectState();
        boolean enable = (curState == TcpClient.ConnectState.connected) && status;
        // An unchanged value is ignored, so repeating true neither notifies nor restarts the
        // timeout.
        if (manager.statusMap.get(type) != enable) {
            LogUtils.debug(TAG, "setUpdateStatus success:" + type + "|" + enable);
            manager.statusMap.put(type, enable);
            // Only aggregate transitions are reported; a second type turning true while another is
            // already true sends nothing.
            if (oldStatus != manager.hasAnyUpdating()) {
                UpdateStatusManager.notifyStatusChange(uid, manager.hasAnyUpdating());
            }
            if (enable) {
                manager.scheduleTimeout(uid, type);
            } else {
                manager.cancelTimeout(type);
            }
        } else {
            LogUtils.debug(TAG, "setUpdateStatus ignore:" + type + "|" + enable);
        }
    }

    public interface StatusChangeListener extends Marker2 {
        /**
         * status changed
         *
         * @param status true if any type is updating, otherwise false.
         */
        void onStatusChanged(boolean status);
    }
}
