package com.im.chat.chatwindow;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.main.MainActivity;
import com.im.search.SelectContactsActivity;
import im.Message;
import java.time.Duration;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import stubs.server.SignedInRule;
import stubs.server.Store;
import java.util.Arrays;

/**
 * Act on messages in the chat with a contact (Bob) from their menu, four jobs in one session:
 * resend a failed message (a message that the server refuses, the contact having blocked the user, is marked
 * failed; once the contact unblocks the user, "Resend" in its menu sends it);
 * delete a sent message for everyone ("Delete for everyone" in the menu of one's own message deletes that message
 * on the server for both);
 * delete several sent messages for everyone (own messages selected around one of the contact's, "Delete for
 * everyone" in the selection bar's delete confirmation deletes each of them on the server);
 * forward a message ("Forward" in a contact's message menu opens the target picker; the picked chat, confirmed in
 * the forward preview, gets a message from this user on the server).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void resendDeleteForEveryoneAndForward() throws Exception {
        // Resend a failed message.
        int bob = ChatFixture.addChat(signedIn, "Bob");
        synchronized (signedIn.server.store) {
            signedIn.server.store.account(bob).blocked.add(signedIn.userId);
        }
        MainActivity home = signedIn.home;
        ChatFixture.open(signedIn, bob);
        ChatFixture.send(home, "are you there");
        ChatListView list = ChatFixture.list(home);
        SignedInRule.waitFor("the failed row", () -> ChatFixture.texts(list).equals(Collections.singletonList("are you there")) && list.get(0).isFailed());
        // The foot is updated when the list reports its range: on a scroll, or when the screen is unlocked. The user
        // locks the phone and unlocks it later.
        home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        home.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        SignedInRule.idle();
        assertNotNull("the failed mark at the list's foot", ChatFixture.withImage(home.getWindow().getDecorView(), R.drawable.common_dialog_fail));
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

        // Delete a sent message for everyone: one more sent in the open chat (the send button takes a click 700 ms
        // after the last one at the soonest), deleted on the server.
        signedIn.settle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("wrong chat");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        SignedInRule.waitFor("the sent row", () -> ChatFixture.texts(list).equals(Arrays.asList("wrong chat", "are you there")) && list.get(0).isSuccess());
        int wrong;
        synchronized (signedIn.server.store) {
            wrong = chat.messages.lastKey();
        }
        ChatFixture.layOut(home);
        ChatFixture.withText(ChatFixture.longPress(list, 0).getWindow().getDecorView(), home.getString(R.string.msg_op_revoke)).performClick();
        SignedInRule.waitFor("the deleted message on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.get(wrong).getType() == Message.Type.DELETED;
            }
        });

        // Delete several sent messages for everyone: "one" and "two" selected around Bob's "hi", deleted for everyone
        // through the selection bar's confirmation; each selected one is deleted on the server.
        signedIn.settle();
        ChatFixture.send(home, "one");
        SignedInRule.waitFor("\"one\" sent", () -> "one".equals(ChatFixture.texts(list).get(0)) && list.get(0).isSuccess());
        int one;
        synchronized (signedIn.server.store) {
            one = chat.messages.lastKey();
        }
        signedIn.settle();
        ChatFixture.receive(signedIn, bob, "hi");
        SignedInRule.waitFor("Bob's \"hi\"", () -> "hi".equals(ChatFixture.texts(list).get(0)));
        ChatFixture.send(home, "two");
        SignedInRule.waitFor("\"two\" sent", () -> ChatFixture.texts(list).subList(0, 3).equals(Arrays.asList("two", "hi", "one")) && list.get(0).isSuccess());
        int two;
        synchronized (signedIn.server.store) {
            two = chat.messages.lastKey();
        }
        signedIn.settle();
        ChatFixture.layOut(home);
        SignedInRule.tap(ChatFixture.withText(ChatFixture.longPress(list, 2).getWindow().getDecorView(), home.getString(R.string.multiple_selection)));
        list.getCell(0).onModelClick();
        SignedInRule.idle();
        SignedInRule.tap(ChatFixture.withImage(home.getWindow().getDecorView(), R.drawable.msg_select_delete));
        View confirmation = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        SignedInRule.tap(ChatFixture.withText(confirmation, home.getString(R.string.msg_op_revoke)));
        SignedInRule.tap(ChatFixture.withText(confirmation, home.getString(R.string.delete)));
        SignedInRule.waitFor("\"one\" and \"two\" deleted on the server", () -> {
            synchronized (signedIn.server.store) {
                return chat.messages.get(one).getType() == Message.Type.DELETED && chat.messages.get(two).getType() == Message.Type.DELETED;
            }
        });

        // Forward a message: Bob's next message (the chat opened again from the home page) forwarded to Carol.
        signedIn.settle();
        home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(home.getVFragment() instanceof ChatWindowFragment));
        int carol = ChatFixture.addChat(signedIn, "Carol");
        ChatFixture.received(signedIn, bob, "Bob", "party on friday");
        ChatFixture.open(signedIn, bob);
        ChatListView bobs = ChatFixture.list(home);
        SignedInRule.waitFor("Bob's message", () -> !ChatFixture.texts(bobs).isEmpty() && "party on friday".equals(ChatFixture.texts(bobs).get(0)));
        ChatFixture.layOut(home);
        ChatFixture.withText(ChatFixture.longPress(bobs, 0).getWindow().getDecorView(), home.getString(R.string.forward_to_person)).performClick();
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
        Store.Chat carols = signedIn.server.store.chats.get(Store.privateDialogId(signedIn.userId, carol));
        SignedInRule.waitFor("the forward in Carol's chat", () -> {
            synchronized (signedIn.server.store) {
                return !carols.messages.isEmpty();
            }
        });
        Message sent = carols.messages.firstEntry().getValue();
        assertEquals(signedIn.userId, sent.getSender());
        assertNotEquals(0, sent.getContent().size());
        // a copy of Bob's message goes; the original (his last message) stays in Bob's chat
        String bobsId = Store.privateDialogId(signedIn.userId, bob);
        assertNotEquals(signedIn.server.store.chats.get(bobsId).messages.lastEntry().getValue().getClientMessageId(), sent.getClientMessageId());
        assertEquals(bobsId, bobs.get(0).getContent().getDialogId());
    }
}
