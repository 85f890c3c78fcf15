package com.im.chat.recent.mute;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import com.im.chat.recent.ConversationRouter;
import com.zenlenix.database.Conversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.Dialog;
import im.notif.DialogUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Mute chats: from a chat's settings the mute dialog mutes it for an hour (on the server too), and the
 * same dialog then offers "unmute", which lifts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MuteChatTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void muteForAnHourThenUnmute() throws InterruptedException {
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        Store store = user.server.store;
        Store.Chat chat = new Store.Chat();
        synchronized (store) {
            chat.id = Store.privateDialogId(user.userId, user.userId);
            chat.members.add(user.userId);
            chat.updateTime = store.tick();
            store.chats.put(chat.id, chat);
        }
        user.server.push(user.userId, -1, 67, DialogUpdatedNotif.newBuilder().setDialog(
                Dialog.newBuilder().setDialogId(chat.id).setTargetId(user.userId).setUpdateTime(chat.updateTime)).build());
        ConversationRouter router = ConversationRouter.getInstance(user.userId);
        SignedInRule.waitFor("the chat", () -> router.getConversation(chat.id, true) != null);
        Conversation conversation = router.getConversation(chat.id, true);

        new MuteSelectDialog(user.home, conversation).setMode(1).show();
        SignedInRule.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        long hour = 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        SignedInRule.waitFor("muted on the server", () -> {
            synchronized (store) {
                return chat.seat(user.userId).muteUntil != 0;
            }
        });
        long until = chat.seat(user.userId).muteUntil;
        assertTrue("muted until " + until, until > now + hour - 60_000 && until < now + hour + 60_000);
        assertTrue(conversation.isMuted());

        new MuteSelectDialog(user.home, conversation).setMode(1).show();
        SignedInRule.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, dialog.getListView().getCount() - 1, 0);
        SignedInRule.waitFor("unmuted on the server", () -> {
            synchronized (store) {
                return chat.seat(user.userId).muteUntil == 0;
            }
        });
    }
}
