package com.im.chat.chatwindow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.im.R;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;
import im.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import stubs.server.SignedInRule;

/**
 * Compose in the signed-in user's own chat, three jobs in one session:
 * open a chat (the home page opens the own chat as the app's links and profiles do; the chat page slides in as a
 * ChatWindowFragment with its title, message list and input, and typed text brings up the send button);
 * type and send text (typed text and the send button put one message on the server, from this user and device,
 * its content encrypted and signed);
 * type and send long text (a text longer than one message holds goes out as several messages, the input emptied).
 */
@RunWith(RobolectricTestRunner.class)
public class OwnChatComposeTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void ownChatOpensSendsTextAndSplitsLongText() throws Exception {
        // Open a chat: the own chat opens with its title, message list and input.
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        SignedInRule.idle();
        ChatWindowFragment chat = (ChatWindowFragment) home.getVFragment();
        assertEquals("C-" + signedIn.userId + "-" + signedIn.userId, chat.getDialogId());
        View page = home.getWindow().getDecorView();
        assertTrue("no title", shows(page, home.getString(R.string.my_storage)));
        assertNotNull("no message list", find(page, ChatListView.class));
        InputPanelEditText input = home.findViewById(R.id.edit);
        assertNotNull("no input", input);
        // Typed text brings up the send button.
        input.setText("hello");
        SignedInRule.idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.send_layout).getVisibility());

        // Type and send text: one message on the server, from this user and device, encrypted and signed
        // (the own chat is open already).
        ChatFixture.send(home, "hello");
        String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.containsKey(dialog) && !signedIn.server.store.chats.get(dialog).messages.isEmpty();
            }
        });
        Message sent = signedIn.server.store.chats.get(dialog).messages.firstEntry().getValue();
        assertEquals(signedIn.userId, sent.getSender());
        assertEquals(1, sent.getSenderDeviceId());
        assertNotEquals("hello", sent.getContent().toStringUtf8());
        assertEquals(64, sent.getSignature().size());

        // Type and send long text: it goes out as several messages (three more after the one above), the input emptied.
        // The send button takes a click 700 ms after the last one at the soonest.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        StringBuilder text = new StringBuilder();
        while (text.length() < 9000) text.append("word ");
        input.setText(text);
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        SignedInRule.waitFor("three messages on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.containsKey(dialog) && signedIn.server.store.chats.get(dialog).messages.size() >= 1 + 3;
            }
        });
        SignedInRule.idle();
        synchronized (signedIn.server.store) {
            // 9000 characters at most 4096 a message.
            assertEquals(1 + 3, signedIn.server.store.chats.get(dialog).messages.size());
        }
        assertEquals("", input.getText().toString());
    }
}
