package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.ui.MGroupLinkSeekbar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.SignedInRule;

/**
 * Disband the group automatically: from the owner's group management screen, the auto-disband screen
 * takes "7 days"; the server's group dismisses itself 7 days after the server time the screen was opened at.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupAutoDisbandActTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void ownerSetsSevenDays() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());

        GroupGroupManagementActivity manage = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();
        manage.findViewById(R.id.vg_auto_dismiss).performClick();
        ShadowActivity.IntentForResult request = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(GroupAutoDisbandAct.class.getName(), request.intent.getComponent().getClassName());
        long opened = request.intent.getLongExtra("request_now_time", -1);

        GroupAutoDisbandAct screen = Robolectric.buildActivity(GroupAutoDisbandAct.class, request.intent).setup().get();
        MGroupLinkSeekbar times = screen.findViewById(R.id.seekbar_limit);
        times.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        times.layout(0, 0, 1000, times.getMeasuredHeight());
        for (int x = 0; x <= 1000 && times.getCurrentValue() != 604800L; x += 5) tap(times, x);
        assertEquals(604800L, times.getCurrentValue());
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

        SignedInRule.waitFor("the screen to close", screen::isFinishing);
        assertEquals(opened + 604_800_000L, GroupFixture.serverGroup(rule, gid).group.getDismissAt());
        assertEquals(604_800_000L, shadowOf(screen).getResultIntent().getLongExtra(GroupAutoDisbandAct.RESULT_PARAM_TIME_MILLIS, -1));
    }
}
