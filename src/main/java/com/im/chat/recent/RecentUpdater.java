/*
 * Fans conversation-list events out to registered ConversationView listeners, but only for the
 * current user. Each public call hops to a background thread, then each listener's delivery hops
 * to the main thread. Item changes first pass through ConversationUtils' background runner to work
 * out a per-listener state. The account check runs again before every delivery. scheduleRefresh
 * limits immediate refreshes to one per 2000 ms and defers the rest.
 */
package com.im.chat.recent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.ObserverList;
import com.im.chat.recent.folder.FolderManager;
import com.im.chat.recent.folder.FolderMenu;
import com.im.main.CurrentUser;

import kotlin.Unit;

public final class RecentUpdater {
    /**
     * Deferred refreshes are posted here, so flushPending runs on the main thread before it hops
     * to background again.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final long DELAY_MS = 2000L;
    private final ObserverList<ConversationView> listeners;
    /**
     * Holds the one deferred refresh; each scheduleRefresh removes it before deciding again.
     */
    Runnable pendingRunnable;
    /**
     * Updated only in the immediate branch, not when a deferred flush runs.
     */
    private long lastDispatch;

    protected RecentUpdater() {
        this.listeners = new ObserverList<>();
    }

    public void scheduleRefresh(long accountId) {
        if (!isCurrentAccount(accountId)) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        mainHandler.removeCallbacks(pendingRunnable);
        // Example: with lastDispatch at 10000, a call at 10500 defers by 1500 ms. A call at 11000
        // cancels that and defers by 1000 ms. A call at 12001 is 2001 ms later, so it refreshes at
        // once.
        if (currentTime - lastDispatch > DELAY_MS) {
            refreshNow(accountId);
            lastDispatch = currentTime;
        } else {
            pendingRunnable = () -> flushPending(accountId);
            mainHandler.postDelayed(pendingRunnable, DELAY_MS - (currentTime - lastDispatch));
        }
    }

    /**
     * state is unboxed in computeAndNotify, so it must be non-null unless the folder check
     * replaces it.
     */
    public void onConversationChanged(long account, Conversation conversation, Integer state) {
        ApplicationUtil.postToBg(() -> notifyConversationChanged(account, conversation, state));
    }

    public void onFlagChanged(long account, boolean flag) {
        ApplicationUtil.postToBg(() -> dispatchFlagChanged(account, flag));
    }

    public void onDispatchFirst(long account) {
        ApplicationUtil.postToBg(() -> dispatchFirst(account));
    }

    public void refreshNow(long account) {
        ApplicationUtil.postToBg(() -> dispatchRefresh(account));
    }

    public void onNamedChanged(long account, String menuId) {
        ApplicationUtil.postToBg(() -> dispatchNamed(account, menuId));
    }

    public void removeListener(ConversationView view) {
        ApplicationUtil.postToBg(() -> removeListenerNow(view));
    }

    public void addListener(ConversationView view) {
        ApplicationUtil.postToBg(() -> addListenerNow(view));
    }

    private boolean isCurrentAccount(long account) {
        // Compared against CurrentUser on each call, so events queued for an account that stops
        // being current before a hop are dropped.
        return account == CurrentUser.getUserId();
    }

    private void addListenerNow(ConversationView view) {
        listeners.add(view);
    }

    private void flushPending(long account) {
        refreshNow(account);
    }

    private void notifyItem(long targetAccount, ConversationView listener, Conversation conversation, int transaction) {
        if (!isCurrentAccount(targetAccount)) {
            return;
        }
        listener.onItemChanged(conversation, transaction);
    }

    private void computeAndNotify(long targetAccount, Conversation conversation, ConversationView listener, Integer state) {
        if (!isCurrentAccount(targetAccount)) {
            return;
        }
        FolderManager folderManager = ConversationHelper.getFolderManager(conversation.getUserId());
        FolderMenu menu = folderManager.getFolder(listener.getTitle());
        // When the listener's title names a folder the conversation does not match, that listener
        // gets state 1. Without such a folder the state passes through unchanged.
        if (menu != null && !menu.matchesFolder(conversation)) {
            state = 1;
        }
        int finalState = state;
        ApplicationUtil.runOnMain(() -> notifyItem(targetAccount, listener, conversation, finalState));
    }

    private Unit postCompute(long targetAccount, Conversation conversation, Integer state, ConversationView listener) {
        ConversationUtils.runOnBackgroundThread(() -> computeAndNotify(targetAccount, conversation, listener, state));
        // Returns null as Unit so the method can serve as the body of the ObserverList forEach
        // lambda.
        return null;
    }

    private void notifyConversationChanged(long targetAccount, Conversation conversation, Integer state) {
        if (!isCurrentAccount(targetAccount)) {
            return;
        }
        listeners.forEach(listener -> postCompute(targetAccount, conversation, state, listener));
    }

    private void notifyFlagChanged(long targetAccount, ConversationView listener, boolean changed) {
        if (!isCurrentAccount(targetAccount)) {
            return;
        }
        listener.setRefreshing(changed);
    }

    private Unit postFlagChanged(long targetAccount, boolean changed, ConversationView listener) {
        ApplicationUtil.runOnMain(() -> notifyFlagChanged(targetAccount, listener, changed));
        return null;
    }

    private void dispatchFlagChanged(long targetAccount, boolean changed) {
        if (!isCurrentAccount(targetAccount)) {
            return;
        }
        listeners.forEach(listener -> postFlagChanged(targetAccount, changed, listener));
    }

    private void dispatchFirst(long target) {
        if (!isCurrentAccount(target)) {
            return;
        }
        // dispatchFirst leads to showLoading, while dispatchRefresh and dispatchNamed lead to
        // hideLoading.
        listeners.forEach(listener -> postReset(target, listener));
    }
    private void notifyReset(long target, ConversationView listener) {
        if (!isCurrentAccount(target)) {
            return;
        }
        listener.showLoading();
    }

    private Unit postReset(long target, ConversationView listener) {
        ApplicationUtil.runOnMain(() -> notifyReset(target, listener));
        return null;
    }

    private void notifyRefresh(long target, ConversationView listener) {
        if (!isCurrentAccount(target)) {
            return;
        }
        listener.hideLoading();
    }

    private Unit postRefresh(long target, ConversationView listener) {
        ApplicationUtil.postToMain(() -> notifyRefresh(target, listener));
        return null;
    }

    private void dispatchRefresh(long target) {
        if (!isCurrentAccount(target)) {
            return;
        }
        listeners.forEach(listener -> postRefresh(target, listener));
    }

    private void notifyUpdated(long target, ConversationView listener) {
        if (!isCurrentAccount(target)) {
            return;
        }
        listener.hideLoading();
    }

    private Unit notifyNamed(String menuId, long target, ConversationView listener) {
        // Only listeners whose title equals menuId are notified. The account check happens later,
        // on the main thread, in notifyUpdated.
        if (!TextUtils.equals(listener.getTitle(), menuId)) {
            return null;
        }
        ApplicationUtil.runOnMain(() -> notifyUpdated(target, listener));
        return null;
    }

    private void dispatchNamed(long target, String menuId) {
        if (!isCurrentAccount(target)) {
            return;
        }
        listeners.forEach(listener -> notifyNamed(menuId, target, listener));
    }

    private void removeListenerNow(ConversationView view) {
        listeners.remove(view);
    }
}
