package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.contact.model.IContact;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.group.GroupMemberSelectCallback;
import stubs.server.SignedInRule;

/**
 * Add members, from a group: the group's member picker, opened as the group call's "invite" opens it,
 * lists the members on the page; the one tapped is handed on when the choice is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSelectMemberActivityTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void tappedMemberIsHandedOn() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        int carol = GroupFixture.addUser(rule.server, "Carol");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob, carol);
        List<IContact> picked = new ArrayList<>();
        LocalBroadcastManager.getInstance(rule.home).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                picked.addAll((List<IContact>) intent.getSerializableExtra("extra_select_group_member"));
            }
        }, new IntentFilter("action.select.group_member"));

        Intent open = GroupSelectMemberActivity.createIntent(rule.home, Integer.parseInt(team.getId()), 1, "invite",
                new GroupMemberSelectCallback(), new ArrayList<>(), true, true, true);
        GroupSelectMemberActivity picker = Robolectric.buildActivity(GroupSelectMemberActivity.class, open).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_members);
        View screen = picker.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        assertTrue(list.getHeight() > 0); // the list takes the page's room
        GroupFixture.memberRow(list, "Carol");
        GroupFixture.memberRow(list, "Bob").performClick();
        picker.getToolbar().findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        SignedInRule.waitFor("the picked member", () -> !picked.isEmpty());
        assertEquals(1, picked.size());
        assertEquals(String.valueOf(bob), picked.get(0).getContactId());
    }
}
