package com.im.chat.group;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.recent.MessageTarget;
import com.im.contact.utils.ContactStatusUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SignedInRule;

/**
 * Keep group data current, online count: a super group's chat title shows its members and how many of
 * them are online, as the server counts them (GET_ONLINE_COUNT): here only this user of three.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupOnlineCountTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void titleShowsTheServersOnlineCount() throws Exception {
        int bob = GroupFixture.addUser(signedIn.server, "Bob");
        int carol = GroupFixture.addUser(signedIn.server, "Carol");
        int gid = Integer.parseInt(GroupFixture.addGroup(signedIn, "Team", signedIn.userId, bob, carol).getId());
        signedIn.openChat(new MessageTarget(gid, true));
        String shown = ContactStatusUtils.buildMemberText(3, 1);
        SignedInRule.waitFor("\"" + shown + "\" in the title", () -> ChatFixture.withText(signedIn.home.getWindow().getDecorView(), shown) != null);
    }
}
