package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.common.network.tcp.ReqManager;
import com.im.common.network.tcp.TcpReqObserver;
import com.im.common.pbManageCenter.Packet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.SignedInRule;

/**
 * Read the admin log: after the owner renamed the group and removed a member, the recent actions
 * page (opened from the group management screen) lists both changes, newest first, naming the new
 * name and the removed member.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupRecentActionsActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    /** The answer is read from the server's store. */
    private static TcpReqObserver<Object> ignored() {
        return new TcpReqObserver<Object>(false) {
            @Override
            public Object parseFromPB(Packet pb) {
                return pb;
            }

            @Override
            public void onSuccess(Object result) {
            }
        };
    }

    @Test
    public void listsTheChangesNewestFirst() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        int carol = GroupFixture.addUser(rule.server, "Carol");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob, carol);
        int gid = Integer.parseInt(team.getId());
        ReqManager requests = ReqManager.getInstance(rule.userId);
        requests.updateGroup(gid, "Walkers", ignored());
        SignedInRule.waitFor("the new name", () -> GroupFixture.serverGroup(rule, gid).group.getName().equals("Walkers"));
        requests.removeGroupMembers(gid, Collections.singletonList(bob), false, ignored());
        SignedInRule.waitFor("Bob removed", () -> GroupFixture.serverGroup(rule, gid).members.get(bob).getDeleted());

        GroupGroupManagementActivity management = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();
        management.findViewById(R.id.vg_recent_actions).performClick();
        Intent started = shadowOf(management).getNextStartedActivity();
        assertEquals(GroupRecentActionsActivity.class.getName(), started.getComponent().getClassName());
        GroupRecentActionsActivity screen = Robolectric.buildActivity(GroupRecentActionsActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv);

        List<String> rows = new ArrayList<>();
        SignedInRule.waitFor("two rows naming Bob", () -> {
            rows.clear();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                ViewGroup content = list.getChildAt(i).findViewById(R.id.vg_content);
                StringBuilder text = new StringBuilder();
                for (int j = 0; j < content.getChildCount(); j++) text.append(((TextView) content.getChildAt(j)).getText());
                rows.add(text.toString());
            }
            return rows.size() == 2 && rows.get(0).contains("Bob");
        });
        assertEquals("Removed Bob", rows.get(0));
        assertEquals("Changed the group name to \"Walkers\"", rows.get(1));
    }
}
