package com.im.chat.recent.snooze;

import android.view.View;

import com.im.R;
import com.im.chat.recent.ConversationHelper;
import com.im.chat.recent.ConversationManager2;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.observer.ChangeType;
import com.im.common.network.tcp.TcpClient;
import com.zenlenix.utils.PopTipUtils;
import com.zenlenix.database.Conversation;

/**
 * Marks a chat "for later" (it then shows in the "Marked for later" folder) or takes the mark
 * off, here and on the server.
 */
public final class SnoozeHelper {
    private SnoozeHelper() {
    }

    public static void toggleSnooze(View view, long accountId, String dialogId, boolean snooze) {
        ConversationManager2 store = ConversationRouter.getConversationStore(accountId);
        Conversation conversation = store.getConversation(dialogId, true);
        if (conversation == null) {
            return;
        }
        long time = TcpClient.getInstance(accountId).getServerTime();
        conversation.setMarkTime(snooze ? time : 0);
        store.updateConversation(conversation);
        store.getObserverManager().dispatchChange(dialogId, true, ChangeType.SNOOZE);
        ConversationHelper.getFolderManager(accountId).refreshDefaultFolder();
        // enabled: the mark is taken off (see SnoozeState).
        store.getLocalDataManager().getSnoozeStates().add(dialogId, new SnoozeState(dialogId, !snooze, time));
        store.syncPending();
        PopTipUtils.showShortToastRes(snooze ? R.string.chat_marked_tip : R.string.chat_unmarked_tip);
    }
}
