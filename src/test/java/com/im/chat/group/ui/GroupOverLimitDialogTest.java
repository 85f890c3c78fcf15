package com.im.chat.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.common.network.tcp.TcpClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import im.GroupLimitExceededErrorData;
import stubs.server.SignedInRule;

/**
 * Leave inactive groups when over the limit: the dialog lists my groups with how long each has been
 * inactive (years, else months, else weeks); leaving the one picked (after confirming) quits it
 * (LEAVE_GROUP) and keeps the other.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupOverLimitDialogTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    private static GroupLimitExceededErrorData.GroupActivity activity(String gid, long lastActive) {
        return GroupLimitExceededErrorData.GroupActivity.newBuilder().setGroupId(Integer.parseInt(gid)).setLastActiveTime(lastActive).build();
    }

    @Test
    public void listsInactiveGroupsAndLeavesThePickedOne() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        String old = GroupFixture.addGroup(rule, "Hikers", bob, rule.userId).getId();
        String recent = GroupFixture.addGroup(rule, "Runners", bob, rule.userId).getId();
        long now = TcpClient.getInstance(rule.userId).getServerTime();
        long day = 86_400_000L;

        GroupOverLimitDialog dialog = new GroupOverLimitDialog(rule.home,
                Arrays.asList(activity(old, now - 400 * day), activity(recent, now - 45 * day)));
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        assertEquals(2, list.getChildCount());
        assertEquals("Hikers", ((TextView) list.getChildAt(0).findViewById(com.zenlenix.R.id.tv_name)).getText().toString());
        assertEquals(rule.home.getString(R.string.InactiveGroups_InactiveYear_countable).replace("%d", "1"),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        assertEquals(rule.home.getString(R.string.InactiveGroups_InactiveMonth_countable).replace("%d", "1"),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_time)).getText().toString());

        list.getChildAt(0).performClick();
        dialog.findViewById(R.id.tv_leave).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("Hikers left", () -> GroupFixture.serverGroup(rule, Integer.parseInt(old)).members.get(rule.userId).getDeleted());
        assertFalse(GroupFixture.serverGroup(rule, Integer.parseInt(recent)).members.get(rule.userId).getDeleted());
    }
}
