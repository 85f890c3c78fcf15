package com.im.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.im.chat.group.model.IMTeam;
import com.im.chat.group.model.IMTeamMember;
import com.im.contact.GroupManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.SignedInRule;

/**
 * Add members: the contacts picked in the chat's "add members" step become team members and are added
 * through GroupManager (ADD_GROUP_MEMBERS); the server's group and the app's copy hold them.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAddMembersTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerAddsAContact() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        int carol = GroupFixture.addContact(rule, "Carol");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());

        List<IMTeamMember> added = GroupFixture.addMembers(rule, gid, carol);

        SignedInRule.waitFor("the members added", () -> !added.isEmpty());
        assertEquals(carol, added.get(0).getUid());
        assertFalse(GroupFixture.serverGroup(rule, gid).members.get(carol).getDeleted());
        SignedInRule.waitFor("Carol in the app's group", () -> {
            IMTeam now = GroupManager.getInstance().getGroupWithOption(rule.userId, gid, true);
            return now.getMembers().containsKey((long) carol);
        });
    }
}
