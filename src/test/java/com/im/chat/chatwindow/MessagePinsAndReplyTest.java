package com.im.chat.chatwindow;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.main.MainActivity;
import im.Message;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import stubs.server.SignedInRule;
import stubs.server.Store;
import java.util.Arrays;

/**
 * Pin and reply to a contact's messages from their menu, three jobs in one session in the chat with Bob:
 * pin messages ("Pin" asks first, and its OK pins the message on the server; the menu then offers "Unpin", whose
 * confirmation unpins it there again);
 * pin messages, the list full (the server refuses a pin in a chat that holds 50, and the app offers to replace the
 * oldest pin; OK there pins the message and the oldest pin goes);
 * reply to a message ("Reply", then typed text and send, puts a message on the server from this user that refers
 * to the contact's message).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePinsAndReplyTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void pinUnpinPinInAFullListAndReply() throws Exception {
        // Pin messages: pin, then unpin, from the menu.
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int id = ChatFixture.received(signedIn, bob, "Bob", "meet at 5");
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's message", () -> ChatFixture.texts(list).equals(Collections.singletonList("meet at 5")));
        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        choose(signedIn, list, R.string.action_msg_pin);
        SignedInRule.waitFor("the pin on the server", () -> pinned(signedIn, chat, id));
        signedIn.settle();
        choose(signedIn, list, R.string.unpin_msg);
        SignedInRule.waitFor("the pin gone from the server", () -> !pinned(signedIn, chat, id));

        // Pin messages, the list full: Bob's next message (the chat opened again from the home page), 50 pins held.
        signedIn.settle();
        home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(home.getVFragment() instanceof ChatWindowFragment));
        int next = ChatFixture.received(signedIn, bob, "Bob", "meet at 6");
        synchronized (signedIn.server.store) {
            for (int old = 1000; old < 1050; old++) chat.pinned.add(old);
        }
        ChatFixture.open(signedIn, bob);
        ChatListView full = ChatFixture.list(signedIn.home);
        SignedInRule.waitFor("Bob's message", () -> ChatFixture.texts(full).equals(Arrays.asList("meet at 6", "meet at 5")));
        choose(signedIn, full, R.string.action_msg_pin);
        SignedInRule.waitFor("the offer to replace the oldest pin", () -> ShadowDialog.getLatestDialog().isShowing()
                && ChatFixture.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), signedIn.home.getString(R.string.pin_more_tip)) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the pin on the server", () -> pinned(signedIn, chat, next));
        assertTrue(!pinned(signedIn, chat, 1000) && pinned(signedIn, chat, 1001));

        // Reply to a message: Bob's next message (the chat opened again from the home page), replied to.
        signedIn.settle();
        home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(home.getVFragment() instanceof ChatWindowFragment));
        int asked = ChatFixture.received(signedIn, bob, "Bob", "lunch at noon?");
        ChatFixture.open(signedIn, bob);
        ChatListView replies = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's message", () -> ChatFixture.texts(replies).equals(Arrays.asList("lunch at noon?", "meet at 6", "meet at 5")));
        ChatFixture.layOut(home);
        ChatFixture.withText(ChatFixture.longPress(replies, 0).getWindow().getDecorView(), home.getString(R.string.msg_op_reply)).performClick();
        SignedInRule.idle();
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("yes");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        SignedInRule.waitFor("the reply on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.lastEntry().getValue().getSender() == signedIn.userId;
            }
        });
        Message reply = chat.messages.lastEntry().getValue();
        assertEquals(asked, reply.getRepliedMessageId());
    }

    /** Long-presses the message, picks this menu item and confirms the dialog that follows. */
    static void choose(SignedInRule signedIn, ChatListView list, int item) throws InterruptedException {
        MainActivity home = signedIn.home;
        ChatFixture.layOut(home);
        android.app.Dialog menu = ChatFixture.longPress(list, 0);
        ChatFixture.withText(menu.getWindow().getDecorView(), home.getString(item)).performClick();
        SignedInRule.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != menu && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
    }

    static boolean pinned(SignedInRule signedIn, Store.Chat chat, int id) {
        synchronized (signedIn.server.store) {
            return chat.pinned.contains(id);
        }
    }
}
