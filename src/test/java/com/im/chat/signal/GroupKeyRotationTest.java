package com.im.chat.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.im.R;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.MessageTarget;
import com.im.contact.GroupManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Group keys after a member change: a member added after the group's key was made lacks it, so the server
 * refuses the next message (MEMBERS_KEY_MISSING); the app shares the key with the new member's device and
 * sends again. A member removed expires the key (KEY_EXPIRED): the app makes the next version and sends again.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupKeyRotationTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void newMemberGetsTheKeyBeforeTheNextMessage() throws Exception {
        int gid = Integer.parseInt(GroupFixture.addGroup(rule, "Hikers", rule.userId).getId());
        int bob = GroupFixture.addContact(rule, "Bob");
        Store store = rule.server.store;
        Store.Dev phone = GroupFixture.addDevice(rule, bob);
        Store.Chat chat = store.chats.get("G-" + gid);
        rule.openChat(new MessageTarget(gid, true));
        send("hello group", chat, 1);

        GroupFixture.addMembers(rule, gid, bob);
        SignedInRule.waitFor("Bob in the group's chat", () -> {
            synchronized (store) {
                return chat.members.contains(bob);
            }
        });
        send("welcome Bob", chat, 2);

        int firstKey;
        synchronized (store) {
            assertTrue(chat.keyHolders.contains(bob));
            firstKey = chat.keyVer;
            assertEquals(firstKey, phone.inbox.lastEntry().getValue().getMetaDialogKeyId().getKeyVer());
            assertEquals(firstKey, chat.messages.lastEntry().getValue().getKeyVer());
        }

        // Bob is removed: his key expires (KEY_EXPIRED), and the next message goes under a new key version.
        GroupManager.getInstance().removeGroupMember(rule.userId, gid, bob, false, false, null);
        SignedInRule.waitFor("Bob out of the group's chat", () -> {
            synchronized (store) {
                return !chat.members.contains(bob);
            }
        });
        send("bye Bob", chat, 3);
        synchronized (store) {
            assertEquals(firstKey + 1, chat.keyVer);
            assertEquals(chat.keyVer, chat.messages.lastEntry().getValue().getKeyVer());
        }
    }

    private void send(String text, Store.Chat chat, int count) throws InterruptedException {
        // The app takes in the member change first, and the send button takes no second tap within 700 ms.
        rule.settle();
        ((InputPanelEditText) rule.home.findViewById(R.id.edit)).setText(text);
        SignedInRule.idle();
        rule.home.findViewById(R.id.send_shadow).performClick();
        SignedInRule.waitFor("message " + count + " on the server", () -> {
            synchronized (rule.server.store) {
                return chat.messages.size() == count;
            }
        });
    }
}
