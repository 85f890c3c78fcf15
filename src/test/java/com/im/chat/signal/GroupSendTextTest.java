package com.im.chat.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.im.R;
import com.im.chat.chatwindow.ChatWindowFragment;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.Message;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Type and send text in a group chat: typed text and the send button put one message in the
 * group's dialog on the server, from this user and device, its content encrypted with the group key.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSendTextTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void typedTextReachesTheGroupDialogEncrypted() throws Exception {
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Hikers", signedIn.userId, bob).getId());
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(gid, true));
        SignedInRule.idle();
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("hello group");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();

        Store.Chat chat = signedIn.server.store.chats.get("G-" + gid);
        SignedInRule.waitFor("the message on the server", () -> {
            synchronized (signedIn.server.store) {
                return !chat.messages.isEmpty();
            }
        });
        Message sent;
        synchronized (signedIn.server.store) {
            sent = chat.messages.firstEntry().getValue();
        }
        assertEquals(signedIn.userId, sent.getSender());
        assertEquals(1, sent.getSenderDeviceId());
        assertNotEquals(0, sent.getContent().size());
        assertNotEquals("hello group", sent.getContent().toStringUtf8());
        assertEquals(64, sent.getSignature().size());
    }
}
