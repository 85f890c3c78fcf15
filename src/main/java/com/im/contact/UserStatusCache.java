/*
 * Delivers users' status (busy flag, emoji and text) to registered listeners. A lookup that misses
 * the contact cache is read from the database on a dedicated background handler thread. Every
 * listener callback and every change to the listener registry runs on the main thread. Listeners
 * are held weakly per user id, so a listener stays registered only while something else references
 * it. When a fetched status has a future expiry time, a delayed message re-dispatches that user's
 * status to all of its listeners at expiry. A change of current user cancels pending background
 * work and empties the registry.
 */
package com.im.contact;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.EventBus;
import com.im.common.network.tcp.TcpClient;
import com.im.contact.model.ContactBean;
import com.im.main.CurrentUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class UserStatusCache {
    private static final String TAG = "f0";
    /**
     * Read and written only from main-thread runnables. Each value is a WeakHashMap used as a set
     * of listeners, with Boolean.TRUE as a placeholder value.
     */
    private static final Map<Long, WeakHashMap<StatusListener, Boolean>> statusListeners = new HashMap();
    private static final HandlerThread statusThread = new HandlerThread("status_bg_thread");
    private static final Handler statusHandler;

    public interface StatusListener {
        void onStatusChanged(long userId, boolean isBusy, String statusEmoji, String statusText);
    }

    static {
        String tag = UserStatusCache.class.getSimpleName();
        statusThread.start();
        statusHandler = new Handler(statusThread.getLooper());
        // Ignores events whose delay field differs from the current user id, so only an event
        // carrying the active user's id resets the cache.
        EventBus.getInstance().subscribe("EVENT_CURRENT_USER_CHANGED", tag, false, new EventBus.EventCallback() {
            @Override
            public void onEvent(EventBus.Event event) {
                if (event == null || event.delay != CurrentUser.getUserId()) {
                    return;
                }
                UserStatusCache.onCurrentUserChanged();
            }

            @Override
            public void onObserverException(String errMsg) {
            }
        });
    }

    static void onCurrentUserChanged() {
        resetStatusCache();
    }

    /**
     * Registration is queued to the main thread while the first dispatch starts at once, so the
     * listener can receive its initial status before it joins the registry. startExpiryWorker=true
     * lets this first database read schedule an expiry refresh.
     */
    public static void addStatusListener(final long userId, final StatusListener listener) {
        addStatusListenerAsync(userId, listener);
        dispatchStatus(userId, listener, true);
    }

    public static void addStatusListenerAsync(final long userId, final StatusListener listener) {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                UserStatusCache.addListenerLocked(userId, listener);
            }
        });
    }

    private static void resetStatusCache() {
        // Passing null removes every pending runnable and message, including scheduled expiry
        // refreshes and queued database fetches.
        statusHandler.removeCallbacksAndMessages(null);
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                UserStatusCache.clearAllListeners();
            }
        });
    }

    private static void dispatchStatus(final long userId, final StatusListener listener, final boolean startExpiryWorker) {
        if (listener == null) {
            return;
        }
        final long curUid = CurrentUser.getUserId();
        // On a cache hit the listener is notified on main and no expiry is scheduled; only the
        // database path in fetchStatus schedules one.
        final ContactBean cacheStatus = ContactManager.getInstance(curUid).getContactByUserId(userId);
        if (cacheStatus != null) {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    UserStatusCache.notifyStatus(listener, userId, cacheStatus);
                }
            });
        } else {
            statusHandler.post(new Runnable() {
                @Override
                public void run() {
                    UserStatusCache.fetchStatus(curUid, userId, listener, startExpiryWorker);
                }
            });
        }
    }

    private static void addListenerLocked(long userId, StatusListener listener) {
        WeakHashMap<StatusListener, Boolean> listenerList = statusListeners.get(userId);
        if (listenerList == null) {
            listenerList = new WeakHashMap<>(2);
            statusListeners.put(userId, listenerList);
        }
        listenerList.put(listener, Boolean.TRUE);
    }

    private static void clearAllListeners() {
        for (WeakHashMap<StatusListener, Boolean> list : statusListeners.values()) {
            if (list != null) {
                list.clear();
            }
        }
        statusListeners.clear();
    }

    private static void notifyStatus(StatusListener listener, long userId, ContactBean status) {
        listener.onStatusChanged(userId, status.isStatusBusy(), status.getStatusEmoji(), status.getDisplayUserStatusText());
    }

    private static void notifyStatusUnknown(StatusListener listener, long userId) {
        // Used when the database has no contact: the listener gets not-busy with an empty emoji
        // and empty text.
        listener.onStatusChanged(userId, false, "", "");
    }

    private static void expireStatus(long userId) {
        refreshStatus(userId);
    }

    private static void notifyStatusFromBean(StatusListener listener, long userId, ContactBean status) {
        listener.onStatusChanged(userId, status.isStatusBusy(), status.getStatusEmoji(), status.getDisplayUserStatusText());
    }

    private static void fetchStatus(long curUid, final long userId, final StatusListener listener, boolean scheduleExpiry) {
        final ContactBean status = ContactManager.getInstance(curUid).getContactWithDbRead(userId);
        if (status == null) {
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    UserStatusCache.notifyStatusUnknown(listener, userId);
                }
            });
        } else {
            // Schedule a refresh of the listeners once the status expires
            if (scheduleExpiry && status.getStatusExpire() > 0) {
                // The message what is the user id narrowed to int, so removeMessages cancels this
                // user's earlier pending expiry and at most one stays queued per id value.
                int seed = (int) userId;
                statusHandler.removeMessages(seed);
                // Example: an expiry of 1,000,500 with server time 1,000,000 gives a delay of 500,
                // passed to sendMessageDelayed as milliseconds. A past expiry gives zero or less,
                // and nothing is scheduled.
                long statusCleanupDelay = status.getStatusExpire() - TcpClient.getInstance(curUid).getServerTime();
                if (statusCleanupDelay > 0) {
                    Message clearTask = Message.obtain(statusHandler, new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the status thread, then moves to main through refreshStatus.
                            UserStatusCache.expireStatus(userId);
                        }
                    });
                    clearTask.what = seed;
                    statusHandler.sendMessageDelayed(clearTask, statusCleanupDelay);
                }
            }
            ApplicationUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    UserStatusCache.notifyStatusFromBean(listener, userId, status);
                }
            });
        }
    }

    private static void notifyAllListeners(long userId) {
        WeakHashMap<StatusListener, Boolean> listenerList = statusListeners.get(userId);
        if (listenerList == null || listenerList.isEmpty()) {
            return;
        }
        Set<StatusListener> listenerSet = listenerList.keySet();
        for (StatusListener listener : listenerSet) {
            // Re-dispatches with startExpiryWorker=false, so an expiry refresh never schedules a
            // new expiry message.
            dispatchStatus(userId, listener, false);
        }
    }

    private static void removeListenerLocked(long userId, StatusListener listener) {
        WeakHashMap<StatusListener, Boolean> hashMap = statusListeners.get(userId);
        if (hashMap != null) {
            hashMap.remove(listener);
            // Drops the user's entry once its last listener is removed, so empty sets do not
            // accumulate.
            if (hashMap.size() == 0) {
                statusListeners.remove(Long.valueOf(userId));
            }
        }
    }

    public static void refreshStatus(final long userId) {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                UserStatusCache.notifyAllListeners(userId);
            }
        });
    }

    public static void removeStatusListener(final long userId, final StatusListener listener) {
        ApplicationUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                UserStatusCache.removeListenerLocked(userId, listener);
            }
        });
    }
}
