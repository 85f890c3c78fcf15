package com.im.chat.recent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.mute.MuteSelectDialog;
import com.zenlenix.database.Conversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import im.Dialog;
import im.notif.DialogUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * What a chat's settings and its row in the chat list do to the chat, each job with chats of its own:
 * <ul>
 * <li>mute chats: from a chat's settings the mute dialog mutes it for an hour (on the server too), and the same dialog
 * then offers "unmute", which lifts it;</li>
 * <li>swipe a chat for actions: the row's swipe menu offers "Mute" for a chat that is not muted; tapping it mutes the
 * chat on the server for ever, and the menu then offers "Unmute";</li>
 * <li>pin chats from the list: the swipe action "Pin", shown by a right swipe on an older chat (Dave, below Erin, who
 * wrote last) pins it on the server, and the list then shows it above Erin, with "Unpin" in its menu;</li>
 * <li>delete chats from the home page's edit bar: the selected chat (Frank's) leaves the list, and the server is told
 * (DELETE_DIALOGS), so the user's other devices drop it too; the chat not selected (Grace's) stays.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRowActionsTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void muteSwipeMutePinAndDelete() throws Exception {
        // Mute chats, from the chat's settings (was MuteChatTest)
        muteForAnHourThenUnmute();
        // Swipe a chat for actions, "Mute" (was SwipeActionsTest)
        theMuteActionMutesTheChatOnTheServer();
        // Pin chats from the list, Dave's and Erin's chats (was PinChatTest)
        thePinActionPinsTheChatOnTopAndOnTheServer();
        // Delete chats from the edit bar, Frank's and Grace's chats (was DeleteChatsTest)
        deletesTheSelectedChatOnTheServerToo();
    }

    private void muteForAnHourThenUnmute() throws InterruptedException {
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        Store store = signedIn.server.store;
        Store.Chat chat = new Store.Chat();
        synchronized (store) {
            chat.id = Store.privateDialogId(signedIn.userId, signedIn.userId);
            chat.members.add(signedIn.userId);
            chat.updateTime = store.tick();
            store.chats.put(chat.id, chat);
        }
        signedIn.server.push(signedIn.userId, -1, 67, DialogUpdatedNotif.newBuilder().setDialog(
                Dialog.newBuilder().setDialogId(chat.id).setTargetId(signedIn.userId).setUpdateTime(chat.updateTime)).build());
        ConversationRouter router = ConversationRouter.getInstance(signedIn.userId);
        SignedInRule.waitFor("the chat", () -> router.getConversation(chat.id, true) != null);
        Conversation conversation = router.getConversation(chat.id, true);

        new MuteSelectDialog(signedIn.home, conversation).setMode(1).show();
        SignedInRule.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        long hour = 60 * 60 * 1000L;
        long now = System.currentTimeMillis();
        SignedInRule.waitFor("muted on the server", () -> {
            synchronized (store) {
                return chat.seat(signedIn.userId).muteUntil != 0;
            }
        });
        long until = chat.seat(signedIn.userId).muteUntil;
        assertTrue("muted until " + until, until > now + hour - 60_000 && until < now + hour + 60_000);
        assertTrue(conversation.isMuted());

        new MuteSelectDialog(signedIn.home, conversation).setMode(1).show();
        SignedInRule.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, dialog.getListView().getCount() - 1, 0);
        SignedInRule.waitFor("unmuted on the server", () -> {
            synchronized (store) {
                return chat.seat(signedIn.userId).muteUntil == 0;
            }
        });
    }

    private void theMuteActionMutesTheChatOnTheServer() throws InterruptedException {
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        String bob = ChatListFixture.addChat(signedIn, "Bob");
        ChatListFixture.waitForRow(signedIn, "Bob");
        String mute = signedIn.home.getString(R.string.str_mute);
        ChatListFixture.option(ChatListFixture.row(ChatListFixture.chatList(signedIn), "Bob"), mute).performClick();

        Store.Chat chat = signedIn.server.store.chats.get(bob);
        SignedInRule.waitFor("the chat muted on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.seat(signedIn.userId).muteUntil == Long.MAX_VALUE;
            }
        });
        String unmute = signedIn.home.getString(R.string.str_un_mute);
        // The list applies a chat's updates at most every 400 ms.
        SignedInRule.waitFor("the unmute action", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ChatListFixture.option(ChatListFixture.row(ChatListFixture.chatList(signedIn), "Bob"), unmute) != null;
        });
    }

    private void thePinActionPinsTheChatOnTopAndOnTheServer() throws Exception {
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        String bob = ChatListFixture.addChat(signedIn, "Dave");
        int carol = ChatFixture.addChat(signedIn, "Erin");
        ChatFixture.received(signedIn, carol, "Erin", "lunch?");
        signedIn.settle();
        SignedInRule.waitFor("Erin above Dave", () -> above(ChatListFixture.chatList(signedIn), "Erin", "Dave"));
        // A right swipe from the row's left edge shows its left actions, "Pin" among them.
        ChatListFixture.drag(ChatListFixture.chatList(signedIn), ChatListFixture.waitForRow(signedIn, "Dave"), 20, 700);
        View pin = ChatListFixture.option(ChatListFixture.row(ChatListFixture.chatList(signedIn), "Dave"), signedIn.home.getString(R.string.str_pin));
        assertTrue("no Pin in sight", pin.getWidth() > 0);
        pin.performClick();

        SignedInRule.waitFor("the chat pinned on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.account(signedIn.userId).pinnedDialogs.contains(bob);
            }
        });
        String unpin = signedIn.home.getString(R.string.str_un_pin);
        SignedInRule.waitFor("Dave above Erin, with Unpin", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView list = ChatListFixture.chatList(signedIn);
            return above(list, "Dave", "Erin") && ChatListFixture.option(ChatListFixture.row(list, "Dave"), unpin) != null;
        });
    }

    private static boolean above(RecyclerView list, String upper, String lower) {
        View up = ChatListFixture.row(list, upper), low = ChatListFixture.row(list, lower);
        return up != null && low != null && list.indexOfChild(up) < list.indexOfChild(low);
    }

    private void deletesTheSelectedChatOnTheServerToo() throws InterruptedException {
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        String bob = ChatListFixture.addChat(signedIn, "Frank");
        String carol = ChatListFixture.addChat(signedIn, "Grace");
        ChatListFixture.waitForRow(signedIn, "Grace");
        signedIn.settle();
        ChatListFixture.chatList(signedIn).getRootView().findViewById(R.id.edit_view).performClick();
        SignedInRule.idle();
        ChatListFixture.waitForRow(signedIn, "Frank").findViewById(R.id.content_layout).performClick();
        SignedInRule.idle();
        signedIn.home.findViewById(R.id.delete_iv).performClick();
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("Frank deleted on the server", () -> deleted(bob));
        signedIn.home.findViewById(R.id.edit_ok_iv).performClick();
        SignedInRule.waitFor("Frank off the list", () -> ChatListFixture.row(ChatListFixture.chatList(signedIn), "Frank") == null);
        assertFalse("Grace stays", deleted(carol));
        signedIn.settle();
    }

    private boolean deleted(String dialogId) {
        synchronized (signedIn.server.store) {
            return signedIn.server.store.chats.get(dialogId).seat(signedIn.userId).deleted;
        }
    }
}
