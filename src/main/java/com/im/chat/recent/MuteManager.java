/*
 * Tracks timed mutes of conversations and ends them when their time runs out. setMuteLocal turns a
 * mute duration into an absolute end time based on server time, stores it, and records a MuteInfo.
 * applyMuteState then posts a Runnable on ConversationManager's handler for the remaining time.
 * When the Runnable fires, it posts itself again if server time has not yet reached the end, and
 * otherwise unmutes and notifies observers. muteTasks holds at most one pending Runnable per
 * conversation, and the static helpers show the mute toast and its dialog.
 */
package com.im.chat.recent;

import android.view.View;

import com.zenlenix.database.Conversation;
import com.zenlenix.utils.ApplicationUtil;
import com.zenlenix.utils.LogUtils;
import com.im.R;
import com.im.chat.recent.mute.MuteInfo;
import com.im.chat.recent.mute.MuteSelectDialog;
import com.im.common.network.tcp.TcpClient;
import com.im.common.view.ClickToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MuteManager {
    /**
     * Used both as the log tag and as the ClickToast key, so dismissByKey(TAG) removes the toast
     * shown with it.
     */
    private final static String TAG = "mute";
    /**
     * Pending expiry Runnables keyed by conversation; scheduleMuteTask cancels before it adds, so
     * each key holds at most one.
     */
    private final Map<Conversation, Runnable> muteTasks = new ConcurrentHashMap<>();
    private final ConversationManager2 store;

    public MuteManager(ConversationManager2 conversationManager2) {
        this.store = conversationManager2;
    }

    private void scheduleMuteTask(Conversation conversation, long delay) {
        MuteManager muteManager = this;
        Runnable runnable = () -> muteManager.onMuteTaskFired(conversation);
        // The old Runnable must also be removed from the handler, not just replaced in the map, or
        // an earlier timer would still fire.
        this.cancelMuteTask(conversation);
        this.muteTasks.put(conversation, runnable);
        LogUtils.debug(TAG, "addMuteTask:" + conversation.getNormalizedDialogId() + ",delay:" + delay);
        ConversationManager.getHandler().postDelayed(runnable, delay);
    }

    private void onMuteTaskFired(Conversation conversation) {
        this.muteTasks.remove(conversation);
        // Long.MAX_VALUE means muted with no end, so no expiry applies.
        if (conversation != null && conversation.getMuteUntil() != Long.MAX_VALUE) {
            long remaining = conversation.getMuteUntil() - TcpClient.getInstance(this.store.getUserId()).getServerTime();
            // The handler delay and server time can drift apart, so the remaining time is checked
            // again. For example, muteUntil 10000 with server time 9400 posts the task again after
            // 600 more.
            if (remaining > 0) {
                this.scheduleMuteTask(conversation, remaining);
            } else {
                // Unmuting writes Long.MAX_VALUE as the end time, then notifies observers through
                // onLocalMuteChanged.
                this.store.updateConversation(conversation, false, Long.MAX_VALUE);
                this.onLocalMuteChanged(conversation,false);
            }
        }
    }

    private static void showForeverMuteToast(View view, Conversation conversation, boolean isMute) {
        showMuteToast(view, conversation, isMute, ApplicationUtil.getResString(R.string.str_mute_forever));
    }

    private void cancelMuteTask(Conversation conversation) {
        Runnable remove = this.muteTasks.remove(conversation);
        if (remove != null) {
            LogUtils.debug(TAG, "removeMuteTask:" + conversation.getNormalizedDialogId() + "|" + conversation.isTopicCategoryDialog());
            ConversationManager.getHandler().removeCallbacks(remove);
        }
    }

    public static void showMuteDialog(View view, long userId, Conversation conversation, boolean isMute) {
        // Always uses Long.MAX_VALUE, a mute with no end, and shows the toast once the router's
        // sync completes.
        ConversationRouter.getInstance(userId).syncConversation(conversation, isMute, Long.MAX_VALUE, () -> {
            MuteManager.showForeverMuteToast(view, conversation, isMute);
        });
    }

    public static void showMuteToast(View view, Conversation conversation, boolean isMute, String str) {
        // Unmuting shows no toast and dismisses any mute toast still on screen.
        if(!isMute) {
            ClickToast.dismissByKey(TAG);
            return;
        }

        new ClickToast(view, R.drawable.mute_toast, ApplicationUtil.getResString(R.string.str_chat_muted), str) {
            @Override
            public String getKey() {
                return MuteManager.TAG;
            }

            @Override
            public void onActionClicked() {
                // The toast is dismissed before the MuteSelectDialog opens on the same
                // conversation.
                dismiss();
                new MuteSelectDialog(view.getContext(), conversation).show();
            }
        };
    }

    public void applyMuteState(Conversation conversation) {
        boolean isMutedState = conversation.isMutedState();
        // A timed mute whose end is still ahead gets a task. One already past is unmuted in the
        // store without calling onLocalMuteChanged, and an unmuted or endless mute only has its
        // task cancelled.
        if (isMutedState && conversation.getMuteUntil() != Long.MAX_VALUE) {
            long serverTime = TcpClient.getInstance(this.store.getUserId()).getServerTime();
            long muteUntil = conversation.getMuteUntil() - serverTime;
            if (muteUntil > 0) {
                this.scheduleMuteTask(conversation, muteUntil);
            } else {
                this.store.updateConversation(conversation, false, Long.MAX_VALUE);
            }
        } else {
            this.cancelMuteTask(conversation);
        }
    }

    public void onLocalMuteChanged(Conversation con, boolean z) {
        LogUtils.debug(TAG, "onLocalMuteChange:" + con.getNormalizedDialogId() + ",mute:" + con.isMutedState() + ",time:" + con.getMuteUntil());
        // Only an unmute calls setUnreadCount, with action 5; folder counts and observers are
        // updated in both cases.
        if(!z)this.store.setUnreadCount(con,5);
        ConversationHelper.getFolderManager(this.store.getUserId()).updateCounts();

        this.store.getObserverManager().notifyObservers(con.getNormalizedDialogId(),
                con.isTopicCategoryDialog(), 4, z);
    }

    public void setMuteLocal(Conversation con, boolean isMute, long muteUtil) {
        if (con == null) return;
        LogUtils.debug(TAG, "setMuteLocalSync:" + con.getNormalizedDialogId() + ",mute:" + isMute + ",duration:" + muteUtil);

        long serverTime = TcpClient.getInstance(this.store.getUserId()).getServerTime();
        // muteUtil is a duration, turned into an absolute end from server time. For example,
        // server time 1000000 and duration 3600000 give 4600000. The update must come first,
        // because applyMuteState reads the new end time.
        this.store.updateConversation(con, isMute, muteUtil != Long.MAX_VALUE ? serverTime + muteUtil : Long.MAX_VALUE);
        applyMuteState(con);
        onLocalMuteChanged(con, isMute);

        MuteInfo muteInfo;
        // An endless mute is recorded with duration 0. Topic conversations go to the topic mute
        // list, and all others go to the regular one.
        MuteInfo muteInfo2 = muteInfo = new MuteInfo(con.getNormalizedDialogId(), isMute, serverTime, muteUtil == Long.MAX_VALUE ? 0 : muteUtil);
        if (!con.isTopicConversation()) {
            this.store.getLocalDataManager().getMuteInfos().add(con.getNormalizedDialogId(), muteInfo2);
        } else {
            this.store.getLocalDataManager().getTopicMuteInfos().add(con.getNormalizedDialogId(), muteInfo2);
        }
    }
}
