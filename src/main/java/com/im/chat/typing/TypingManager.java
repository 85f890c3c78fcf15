/*
 * Keeps per-dialog typing state built from incoming typing notifications and expires each user's
 * entry after a quiet period. Notifications and removals are posted to the background handler,
 * where handleNotif turns each into applyTyping or removeUserTyping; these update the
 * DialogTypingData, tell TypingNotifier's dialog and per-user observers, and start or cancel a
 * per-user timeout. A dialog entry is dropped once nobody in it is typing, so getUserTyping then
 * returns null and getTypingUsers an empty list.
 */
package com.im.chat.typing;

import android.text.TextUtils;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.chat.message.imMsgCenter.MsgActionEnum;
import com.im.chat.recent.ConversationManager2;
import com.im.chat.recent.ConversationRouter;
import com.im.common.activity.BaseUI;
import com.im.contact.LastSeenManager;
import com.im.main.CurrentUser;

import im.GlobalEnums;
import im.notif.TypingUpdatedNotif;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypingManager {
    /**
     * Each typing event restarts this wait, so a user is removed 5500 ms after their last event
     * unless a cancel arrives first.
     */
    private static final long TYPING_TIMEOUT_MS = 5500L;
    private final ConversationManager2 recentManager;
    private final TypingNotifier notifier;
    private final Map<String, DialogTypingData> dialogTypings = new ConcurrentHashMap<>();
    /**
     * Every call that touches this map runs inside a task posted to the background handler.
     */
    private final HashMap<String, Runnable> pendingTimeouts = new HashMap<>();

    public TypingManager(ConversationManager2 recentManager) {
        this.recentManager = recentManager;
        this.notifier = new TypingNotifier(recentManager.getUserId());
    }

    /**
     * Timeout keys are the dialog id and uid joined with a '|' separator. For example, "g12" and 345
     * give "g12|345".
     */
    private String cancelTimeout(String id) {
        Runnable task = pendingTimeouts.remove(id);
        if (task != null) {
            ApplicationUtil.getBgHandler().removeCallbacks(task);
        }
        return id;
    }

    private void onTimeout(String dialogId, long uid) {
        removeUserTyping(dialogId, uid);
    }

    private void onTimeoutPosted(String dialogId, long uid) {
        removeUserTyping(dialogId, uid);
    }

    private void handleNotif(TypingUpdatedNotif notif) {
        if (notif != null && notif.getAction() != null) {
            // Notifications sent by the current user are ignored.
            if (notif.getUserId() != recentManager.getUserId()) {
                LogUtils.debug("Typing", "updateTyping action:" + notif.getAction() + "|" + notif.getDialogId());
                Conversation rec = recentManager.getConversation(notif.getDialogId(), false);
                // Dialogs with no local conversation are skipped; the normalized dialog id of the
                // found conversation becomes the key below.
                if (rec == null) return;
                if (notif.getAction() == GlobalEnums.TypingAction.CANCEL) {
                    removeUserTyping(rec.getNormalizedDialogId(), notif.getUserId());
                } else {
                    // 将pb中的 type 转化一下
                    MsgActionEnum action = TypingHelper.toMsgAction(notif.getAction());
                    applyTyping(rec.getNormalizedDialogId(), notif.getUserId(), action, notif.getTimestamp());
                }
            } else {
                // 自己角色的发的忽略
            }
        }
    }

    /**
     * Notifies observers even when no data exists for the dialog, sending null to both the dialog
     * and the per-user observers.
     */
    private void removeUserTyping(String sessionId, long uid) {
        cancelTimeout(sessionId + "|" + uid);
        DialogTypingData data = dialogTypings.get(sessionId);
        if (data != null) {
            data.removeTyping(uid);
            notifyDialog(data);
        } else {
            notifier.notifyDialogTyping(sessionId, null);
        }
        notifier.notifyUserTyping(sessionId, uid, null);
    }

    /**
     * Each user id has its own manager, held by that user's conversation store.
     */
    public static TypingManager getInstance(long userId) {
        var conStore = ConversationRouter.getConversationStore(userId);
        return conStore.getTypingManager();
    }

    public static TypingNotifier getNotifier() {
        return getInstance(CurrentUser.getUserId()).notifier;
    }

    /**
     * Any earlier timeout for the same user and dialog is cancelled first, so only one is ever
     * pending per key.
     */
    private void scheduleTimeout(String dialogId, long uid) {
        cancelTimeout(dialogId + "|" + uid);
        Runnable task = () -> onTimeout(dialogId, uid);
        pendingTimeouts.put(dialogId + "|" + uid, task);
        ApplicationUtil.getBgHandler().postDelayed(task, TYPING_TIMEOUT_MS);
    }

    /**
     * Creates the dialog's record on first typing, adds the user, then notifies per-user observers
     * with a copy of the user's state and dialog observers with a copy of the dialog state.
     */
    private void applyTyping(String neoId, long uid, MsgActionEnum action, long ts) {
        Conversation con = recentManager.getConversation(neoId, false);
        if (con == null) {
            return;
        }
        DialogTypingData data = dialogTypings.get(neoId); //get typing list for neoId
        if (data == null) {
            data = new DialogTypingData(recentManager.getUserId(), con, con.isGroupChat(), ts);
            dialogTypings.put(neoId, data);
        }
        data.addTyping(uid, action, ts); //add user into typing list
        notifier.notifyUserTyping(neoId, uid, TypingHelper.cloneBaseTypingData(data.getUserTypingData(uid)));
        // When the dialog is the one open on screen, a typing event also updates the user's
        // last-seen state.
        if (TextUtils.equals(neoId, BaseUI.getCurrentChatId())) {
            LastSeenManager.getInstance(recentManager.getUserId()).onConversationOpened(((int) uid), ts, con);
        }
        notifyDialog(data);
        scheduleTimeout(neoId, uid);
    }

    /**
     * A dialog with nobody typing is removed from the map and observers get null.
     */
    private void notifyDialog(DialogTypingData data) {
        if (data != null) {
            if (data.existTyping()) {
                notifier.notifyDialogTyping(data.getDialogId(), TypingHelper.copyTypingData(data));
            } else {
                dialogTypings.remove(data.getDialogId());
                notifier.notifyDialogTyping(data.getDialogId(), null);
            }
        }
    }

    /**
     * Returns a new list, empty when the id is empty or nobody in that dialog is typing.
     */
    public List<UserTypingData> getTypingUsers(final String dialogId) {
        ArrayList<UserTypingData> result = new ArrayList<>();
        if (!TextUtils.isEmpty(dialogId)) {
            DialogTypingData data = dialogTypings.get(dialogId);
            if (data != null) {
                result = data.getAllTyping();
            }
        }
        return result;
    }

    public BaseTypingData getDialogTyping(final String dialogId) {
        if (TextUtils.isEmpty(dialogId)) {
            return null;
        }
        return TypingHelper.copyTypingData(dialogTypings.get(dialogId));
    }

    /**
     * Returns a copy of the user's state, or null when the id is empty, uid is 0 or the dialog has
     * no record.
     */
    public BaseTypingData getUserTyping(String sessionId, Long uid) {
        if (!TextUtils.isEmpty(sessionId) && uid != 0) {
            DialogTypingData data = dialogTypings.get(sessionId);
            if (data == null) {
                return null;
            }
            return TypingHelper.cloneBaseTypingData(data.getUserTypingData(uid));
        }
        return null;
    }

    /**
     * Removal runs later on the background handler, in order with queued notifications and
     * timeouts.
     */
    public void postRemoveTyping(final String dialogId, final long uid) {
        ApplicationUtil.getBgHandler().post(() -> {
            onTimeoutPosted(dialogId, uid);
        });
    }

    public void onTypingNotif(TypingUpdatedNotif notif) {
        ApplicationUtil.getBgHandler().post(() -> handleNotif(notif));
    }
}
