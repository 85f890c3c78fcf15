package com.im.chat.group.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.common.widget.MNewUISwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import im.Group;
import stubs.server.SignedInRule;

/**
 * Run the group, set admins: on the owner's group management screen, "everyone is admin" on and
 * "new members see history" off reach the server's group (UPDATE_GROUP).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupGroupManagementSwitchesTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerMakesEveryoneAdminAndHidesHistory() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());
        assertFalse(GroupFixture.serverGroup(rule, gid).group.getAllIsAdmin());
        assertFalse(GroupFixture.serverGroup(rule, gid).group.getDisallowViewHistory());

        GroupGroupManagementActivity screen = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();
        SignedInRule.idle();
        flip(screen.findViewById(R.id.switch_all_admin), true);
        SignedInRule.waitFor("everyone is admin on the server", () -> GroupFixture.serverGroup(rule, gid).group.getAllIsAdmin());
        MNewUISwitchButton history = screen.findViewById(R.id.st_allow_view_history);
        assertTrue(history.isChecked());
        flip(history, false);
        SignedInRule.waitFor("history hidden on the server", () -> {
            Group g = GroupFixture.serverGroup(rule, gid).group;
            return g.getDisallowViewHistory();
        });
        assertTrue(GroupFixture.serverGroup(rule, gid).group.getAllIsAdmin());
    }

    /** The switch reports its change when its 200 ms move has run. */
    private static void flip(MNewUISwitchButton button, boolean on) {
        button.setChecked(on, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}
