package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.common.view.MRefreshPullView;
import com.im.contact.GroupManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import im.GroupInviteToken;
import im.group.JoinGroupByTokenReq;
import stubs.server.SignedInRule;

/**
 * Manage invite links, see who joined through each: two users join through the owner's link; the
 * link's detail screen lists them in the order they joined (LIST_INVITEES_BY_TOKEN).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteLinkDetailActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void listsWhoJoinedThroughTheLink() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        int carol = GroupFixture.addUser(rule.server, "Carol");
        int dave = GroupFixture.addUser(rule.server, "Dave");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, dave);
        int gid = Integer.parseInt(team.getId());
        String token = GroupFixture.addInviteToken(rule, gid);
        for (int uid : new int[]{carol, bob}) {
            assertEquals(0, rule.server.request(uid, 1, 93, JoinGroupByTokenReq.newBuilder().setToken(token).build()));
        }
        // the owner's app is told who joined
        SignedInRule.waitFor("the joiners in the group", () -> {
            IMTeam now = GroupManager.getInstance().getGroupWithOption(rule.userId, gid, true);
            return now.getMembers().containsKey((long) bob) && now.getMembers().containsKey((long) carol);
        });
        GroupInviteToken link = GroupFixture.serverGroup(rule, gid).tokens.get(token);

        // as the link list opens a link
        GroupInviteLinkDetailActivity screen = Robolectric.buildActivity(GroupInviteLinkDetailActivity.class,
                GroupInviteLinkDetailActivity.createDetailIntent(rule.home, link)).setup().get();
        RecyclerView list = ((MRefreshPullView) screen.findViewById(R.id.mr)).getRecyclerView();
        List<String> names = new ArrayList<>();
        SignedInRule.waitFor("two joiners", () -> {
            names.clear();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                names.add(((TextView) list.getChildAt(i).findViewById(com.zenlenix.R.id.tv_name)).getText().toString());
            }
            return names.size() == 2 && !names.contains("");
        });
        assertEquals("[Carol, Bob]", names.toString());
    }
}
