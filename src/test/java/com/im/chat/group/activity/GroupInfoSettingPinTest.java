package com.im.chat.group.activity;

import static org.junit.Assert.assertFalse;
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

import stubs.server.SignedInRule;

/**
 * Edit group info, pin: the group's edit screen pins the group's chat; the server keeps it among
 * my pinned chats.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInfoSettingPinTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void groupChatIsPinned() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());

        GroupInfoSettingActivity screen = Robolectric.buildActivity(GroupInfoSettingActivity.class,
                GroupInfoSettingActivity.createIntent(rule.home, gid, "G-" + gid, true)).setup().get();
        SignedInRule.idle();
        MNewUISwitchButton pin = screen.findViewById(R.id.st_pin);
        assertFalse(pin.isChecked());
        pin.setChecked(true, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        SignedInRule.waitFor("the pinned chat on the server", () -> {
            synchronized (rule.server.store) {
                return rule.server.store.account(rule.userId).pinnedDialogs.contains("G-" + gid);
            }
        });
    }
}
