package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import im.GroupInviteToken;
import stubs.server.SignedInRule;

/**
 * Manage invite links: the owner's link list shows the group's main link; "new link" opens the link
 * editor, and the named link that it returns is created on the server as an additional link.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupLinkListActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerSeesTheMainLinkAndCreatesANamedOne() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());
        String main = GroupFixture.addInviteToken(rule, gid);

        GroupLinkListActivity links = Robolectric.buildActivity(GroupLinkListActivity.class,
                GroupLinkListActivity.newIntent(rule.home, gid)).setup().get();
        TextView mainLink = links.findViewById(R.id.tv_link);
        SignedInRule.waitFor("the main link", () -> mainLink.getText().toString().contains(main));

        links.findViewById(R.id.vg_new).performClick();
        ShadowActivity.IntentForResult request = shadowOf(links).getNextStartedActivityForResult();
        assertEquals(GroupAdditionalLinkActivity.class.getName(), request.intent.getComponent().getClassName());
        GroupAdditionalLinkActivity editor = Robolectric.buildActivity(GroupAdditionalLinkActivity.class, request.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_name)).setText("Friends");
        editor.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(links).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        SignedInRule.waitFor("the new link on the server",
                () -> GroupFixture.serverGroup(rule, gid).tokens.values().stream().anyMatch(t -> "Friends".equals(t.getRemark())));
        GroupInviteToken created = GroupFixture.serverGroup(rule, gid).tokens.values().stream()
                .filter(t -> "Friends".equals(t.getRemark())).findFirst().get();
        assertTrue(created.getAdditional());
        assertEquals(rule.userId, created.getOwner());
    }
}
