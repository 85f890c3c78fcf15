package com.im.chat.chatwindow;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Pin messages: "Pin" in a contact's message menu asks first, and its OK pins the message on the
 * server; the menu then offers "Unpin", whose confirmation unpins it there again.
 */
@RunWith(RobolectricTestRunner.class)
public class PinFromMenuTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void pinAndUnpinFromTheMenu() throws Exception {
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
