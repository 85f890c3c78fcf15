package com.im.chat.chatwindow;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Resend a failed message: a message that the server refuses (the contact has blocked the user)
 * is marked failed; once the contact unblocks the user, "Resend" in its menu sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class FailedResendTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void failedMessageIsResentFromItsMenu() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        synchronized (signedIn.server.store) {
            signedIn.server.store.account(bob).blocked.add(signedIn.userId);
        }
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatFixture.send(home, "are you there");
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("the failed row", () -> ChatFixture.texts(list).equals(Collections.singletonList("are you there")) && list.get(0).isFailed());

        synchronized (signedIn.server.store) {
            signedIn.server.store.account(bob).blocked.remove(signedIn.userId);
        }
        signedIn.settle();
        ChatFixture.layOut(home);
        ChatFixture.withText(ChatFixture.longPress(list, 0).getWindow().getDecorView(), home.getString(R.string.resend)).performClick();
        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, bob));
        SignedInRule.waitFor("the message sent", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.size() == 1 && list.get(0).isSuccess();
            }
        });
    }
}
