package com.im.chat.chatwindow.helper.input;

import static org.junit.Assert.assertEquals;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Type and send text, long text: a text longer than one message holds is sent from the chat input
 * as several messages, and the input is emptied.
 */
@RunWith(RobolectricTestRunner.class)
public class TextSplitterTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void longTypedTextGoesOutAsSeveralMessages() throws Exception {
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));
        StringBuilder text = new StringBuilder();
        while (text.length() < 9000) text.append("word ");
        InputPanelEditText input = home.findViewById(R.id.edit);
        input.setText(text);
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();

        String dialog = "C-" + signedIn.userId + "-" + signedIn.userId;
        SignedInRule.waitFor("three messages on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.chats.containsKey(dialog) && signedIn.server.store.chats.get(dialog).messages.size() >= 3;
            }
        });
        SignedInRule.idle();
        synchronized (signedIn.server.store) {
            // 9000 characters at most 4096 a message.
            assertEquals(3, signedIn.server.store.chats.get(dialog).messages.size());
        }
        assertEquals("", input.getText().toString());
    }
}
