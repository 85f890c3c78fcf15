package com.im.chat.chatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.main.MainActivity;
import com.im.search.SelectContactsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

import im.Message;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Forward a message: "Forward" in a contact's message menu opens the target picker; the picked
 * chat, confirmed in the forward preview, gets a message from this user on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardMessageTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void forwardedMessageReachesThePickedChat() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int carol = ChatFixture.addChat(signedIn, "Carol");
        ChatFixture.received(signedIn, bob, "Bob", "party on friday");
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's message", () -> ChatFixture.texts(list).equals(Collections.singletonList("party on friday")));
        ChatFixture.layOut(home);

        ChatFixture.withText(ChatFixture.longPress(list, 0).getWindow().getDecorView(), home.getString(R.string.forward_to_person)).performClick();
        SignedInRule.idle();
        SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) picker.findViewById(R.id.searchView)).setText("carol");
        // the picker searches once the typing has paused for half a second
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        RecyclerView results = picker.findViewById(R.id.rv_result);
        View[] row = new View[1];
        SignedInRule.waitFor("Carol in the results", () -> {
            ChatFixture.withText(results.getRootView(), "");
            for (int i = 0; i < results.getChildCount(); i++) {
                if (ChatFixture.withText(results.getChildAt(i), "Carol") != null) row[0] = results.getChildAt(i);
            }
            return row[0] != null;
        });
        row[0].performClick();
        SignedInRule.idle();
        SignedInRule.waitFor("the forward preview", () -> ShadowDialog.getLatestDialog() instanceof ForwardMsgDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();

        Store.Chat chat = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, carol));
        SignedInRule.waitFor("the forward in Carol's chat", () -> {
            synchronized (signedIn.server.store) {
                return !chat.messages.isEmpty();
            }
        });
        Message sent = chat.messages.firstEntry().getValue();
        assertEquals(signedIn.userId, sent.getSender());
        assertNotEquals(0, sent.getContent().size());
        // a copy of Bob's message goes; the original stays in Bob's chat
        String bobs = Store.privateDialogId(signedIn.userId, bob);
        assertNotEquals(signedIn.server.store.chats.get(bobs).messages.firstEntry().getValue().getClientMessageId(), sent.getClientMessageId());
        assertEquals(bobs, list.get(0).getContent().getDialogId());
    }
}
