/*
 * Opens the create-group screen with Bob preselected, types a name and taps the toolbar's right
 * text button. It then waits until the fake server's store holds any group. The first stored group
 * is checked for name, SUPER type, the signed-in user as owner and Bob as member. The test then
 * waits for the app's GroupManager to hold that group id, and for a chat-list row titled with the
 * group's name.
 */
package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.recent.ChatListFixture;
import com.im.contact.GroupManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import im.Group;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Create a group: a contact preselected, a name typed, Done sends CREATE_GROUP and the new group
 * is kept by the app; its chat shows in the chat list under the group's name.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void createsSuperGroupWithContactOnServer() throws Exception {
        int bob = GroupFixture.addContact(rule, "Bob");
        // Bob's id is widened to long because the intent takes a list of long ids.
        Intent intent = GroupCreateActivity.createIntentWithContacts(rule.home, Collections.singletonList((long) bob), 1);
        GroupCreateActivity screen = Robolectric.buildActivity(GroupCreateActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_group_name)).setText("Hikers");
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        // Every read of the store is done under its lock, since the fake server writes it from its
        // own side.
        SignedInRule.waitFor("the group on the server", () -> {
            synchronized (rule.server.store) {
                return !rule.server.store.groups.isEmpty();
            }
        });
        Store.GroupData g;
        synchronized (rule.server.store) {
            // The first stored group is taken, and the assertions rely on it being the one just
            // created.
            g = rule.server.store.groups.values().iterator().next();
        }
        assertEquals("Hikers", g.group.getName());
        assertEquals(Group.Type.SUPER, g.group.getType());
        assertEquals(rule.userId, g.group.getOwnerUid());
        assertTrue(g.members.containsKey(bob));
        int gid = g.group.getGroupId();
        // The server's copy and the app's copy arrive separately; waiting here keeps the next line
        // from reading a null group.
        SignedInRule.waitFor("the group in the app", () -> GroupManager.getInstance().getGroup(rule.userId, gid) != null);
        assertNotNull(GroupManager.getInstance().getGroup(rule.userId, gid).getMembers());
        ChatListFixture.waitForRow(rule, "Hikers"); // the group's chat in the chat list, under its name
    }
}
