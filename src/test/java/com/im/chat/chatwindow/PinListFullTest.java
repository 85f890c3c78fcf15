package com.im.chat.chatwindow;

import static org.junit.Assert.assertTrue;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Pin messages, the list full: the server refuses a pin in a chat that holds 50, and the app offers to
 * replace the oldest pin; OK there pins the message and the oldest pin goes.
 */
@RunWith(RobolectricTestRunner.class)
public class PinListFullTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aFullPinListOffersToReplaceTheOldest() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int id = ChatFixture.received(signedIn, bob, "Bob", "meet at 5");
        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        synchronized (signedIn.server.store) {
            for (int old = 1000; old < 1050; old++) chat.pinned.add(old);
        }
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(signedIn.home);
        SignedInRule.waitFor("Bob's message", () -> ChatFixture.texts(list).equals(Collections.singletonList("meet at 5")));

        PinFromMenuTest.choose(signedIn, list, R.string.action_msg_pin);
        SignedInRule.waitFor("the offer to replace the oldest pin", () -> ShadowDialog.getLatestDialog().isShowing()
                && ChatFixture.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), signedIn.home.getString(R.string.pin_more_tip)) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the pin on the server", () -> PinFromMenuTest.pinned(signedIn, chat, id));
        assertTrue(!PinFromMenuTest.pinned(signedIn, chat, 1000) && PinFromMenuTest.pinned(signedIn, chat, 1001));
    }
}
