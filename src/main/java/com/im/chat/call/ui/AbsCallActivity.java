/*
 * Base for call screens: on create it takes the current call options from CallManager, blocks
 * swipe, opens a 500 ms startup window and subscribes to network-loss events, which it drops on
 * destroy. Subclasses call checkPermissionAndProceed, which either goes straight to
 * onPermissionGranted or shows the overlay permission dialog, whose outcome comes back through
 * onActivityResult. On the first resume with a dialog id it resolves the root conversation, sets
 * the secure window flag from it and starts a conversation list query, and onTrustedChanged keeps
 * the flag current afterwards.
 */
package com.im.chat.call.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.EventBus;
import com.zenlenix.utils.LogUtils;
import com.zenlenix.utils.PopTipUtils;
import com.im.R;
import com.im.chat.call.CallManager;
import com.im.chat.call.model.CallOptions;
import com.im.chat.call.utils.CallUtils;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.RecentConversationKt;
import com.im.chat.recent.observer.DialogChangeListeners;
import com.im.common.activity.BaseUI;
import com.im.common.dialog.CommonDialog;
import com.im.common.ktx.CommonExtKt;
import com.im.common.util.OverlayPermissionHelper;
import com.im.main.CurrentUser;
import app.user.callback.CallJoinCallback;

public abstract class AbsCallActivity extends BaseUI implements DialogChangeListeners.TrustedListener {

    /**
     * Reset to false by checkPermissionAndProceed; onActivityResult calls onPermissionGranted only
     * while it is still false, so a subclass that sets it avoids a repeat call.
     */
    protected boolean isReady;
    /**
     * True only for the first 500 ms after onCreate, cleared by a delayed main-thread post.
     */
    protected boolean isStarting;
    protected CallOptions callOptions;
    /**
     * Built from the runtime subclass name, so each screen logs under its own tag and uses it as
     * its EventBus subscriber key; subscribe and unsubscribe must pass the same value.
     */
    protected final String debugTag = "CALL_DEBUG_TAG_" + this.getClass().getSimpleName();
    /**
     * Read once, when the instance is created.
     */
    protected final long userId = CurrentUser.getUserId();
    private CommonDialog permissionDialog;
    /**
     * Normalized id of the root conversation, set in onResume; onDestroy issues its unread-count
     * query only when this is non-empty.
     */
    private String conversationDialogId;
    /**
     * Set once the list query has started, so later resumes do not query again.
     */
    private boolean isDialogSubscribed = false;

    protected void onPermissionGranted() {

    }

    protected void onPermissionDenied() {
        PopTipUtils.showShortToastRes(R.string.macall_permission_error);
    }

    @Override
    public void finish() {
        super.finish();
        // Any permission dialog still showing is dismissed here so it does not outlive the screen.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    protected boolean hasPermission() {
        return OverlayPermissionHelper.hasFloatViewPermission(this);
    }

    protected void onNetChanged(boolean isLost, boolean isWifi, boolean isMobile) {
        LogUtils.debug(debugTag, "onNetChanged isLost = " + isLost + " isWifi = " + isWifi + " isMobile = " + isMobile);
        // Only a lost connection shows a toast; switches between wifi and mobile are just logged.
        if (isLost) {
            PopTipUtils.showShortToastRes(R.string.network_is_not_available);
        }
    }

    private void registerNetworkListener() {
        EventBus.getInstance().subscribe("NET_WORK_LOST", debugTag, false, new AbsCallEventListener());
    }

    private void unregisterNetworkListener() {
        EventBus.getInstance().unsubscribe("NET_WORK_LOST", debugTag);
    }

    public void showPermissionDialog() {
        // onSuccess stays empty because a grant is acted on in onActivityResult, while onFailure
        // goes down the same denial path.
        permissionDialog = CallUtils.buildOverlayPermissionDialog(this, new CallJoinCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {
                onPermissionDenied();
            }
        });
        showDialog(permissionDialog);
    }

    public final void checkPermissionAndProceed() {
        // Final so every subclass passes through the same gate; isReady is cleared first so a
        // grant arriving later through onActivityResult still triggers onPermissionGranted.
        isReady = false;
        if (hasPermission()) {
            onPermissionGranted();
        } else {
            showPermissionDialog();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the superclass; the permission is checked again instead
        // of relying on resultCode, and the dialog is closed before proceeding.
        if (requestCode == 10000) {
            if (OverlayPermissionHelper.hasFloatViewPermission(this)) {
                // 权限拿到后再执行 onPermissionGranted
                if (permissionDialog != null && permissionDialog.isShowing())
                    permissionDialog.dismiss();
                if (!isReady) onPermissionGranted();
            } else {
                onPermissionDenied();
            }
        }
    }

    @Override
    public void onTrustedChanged(String dialogId, boolean isTrusted) {
        // The dialog id is ignored; the flag simply follows the latest trusted state.
        CommonExtKt.setSecureFlag(this, isTrusted);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        setTextConfigType(-1);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(debugTag, "onCreate");
        isStarting = true;
        // For example, an event at 300 ms after onCreate sees isStarting true, one at 600 ms sees
        // it false.
        new Handler(Looper.getMainLooper()).postDelayed(() -> isStarting = false, 500L);
        // May be null; onResume and onDestroy both check it before use.
        callOptions = CallManager.getInstance().getCurrentCallOptions();
        setSwipeable(false);
        registerNetworkListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.debug(debugTag, "onDestroy");
        // Mirrors onResume: runs only when a dialog id existed and a root conversation id was
        // stored, and here the store is looked up by the current user id.
        if (callOptions != null && !TextUtils.isEmpty(callOptions.getDialogId())) {
            if (!TextUtils.isEmpty(conversationDialogId))
                ConversationRouter.getConversationStore(CurrentUser.getUserId()).queryUnreadCount(conversationDialogId,
                        false, this);
        }
        unregisterNetworkListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.debug(debugTag, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug(debugTag, "onResume");
        // Runs once per instance; if the conversation is not found, the early return leaves
        // isDialogSubscribed false, so the next resume tries again.
        if (!isDialogSubscribed && callOptions != null && !TextUtils.isEmpty(callOptions.getDialogId())) {
            Conversation conversation = ConversationRouter.getInstance(CurrentUser.getUserId()).getConversation(callOptions.getDialogId(), false);
            if (conversation == null) return;
            // Falls back to the conversation itself when no root is resolved.
            Conversation rootConversation = RecentConversationKt.resolveRootConversation(conversation);
            if (rootConversation == null) {
                rootConversation = conversation;
            }
            conversationDialogId = rootConversation.getNormalizedDialogId();
            // The secure flag is set from the root conversation even when its normalized id turns
            // out empty.
            CommonExtKt.setSecureFlag(this, RecentConversationKt.isStatusBit14Clear(rootConversation));
            if (!TextUtils.isEmpty(conversationDialogId)) {
                // Uses the store for the conversation's own user id rather than the current
                // user's.
                ConversationRouter.getConversationStore(conversation.getUserId())
                        .queryConversationList(conversationDialogId, true, this);
                isDialogSubscribed = true;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.debug(debugTag, "onStart");

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.debug(debugTag, "onStop");
    }

    /**
     * Hides the checked-exception signature of showNetworkUnavailableToast so it can be called
     * where only unchecked exceptions are allowed; any throwable is rethrown unchanged.
     */
    public static void showNetworkUnavailableSafely(EventBus.Event event) {
        try {
            showNetworkUnavailableToast(event);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static void showNetworkUnavailableToast(EventBus.Event event) throws InterruptedException {
        PopTipUtils.showShortToastRes(R.string.network_is_not_available);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable escapes without wrapping; the RuntimeException return type only lets
        // callers write throw.
        throw (T) thrown;
    }
}
