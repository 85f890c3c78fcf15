/*
 * Drives the owner's group management screen against the stub server held by SignedInRule, in four
 * sections of one test method. Each section adds a fresh user and a group owned by the signed-in
 * user, then changes a setting through the screen's switches or a screen it opens. It then waits
 * until the server's stored group shows the change. The helpers switchNamed, flip and tap stand in
 * for a user's finger on a labelled switch or on the seekbar, and drainStarted empties the
 * started-activity queues that earlier sections left on rule.home.
 */
package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.ui.MGroupLinkSeekbar;
import com.im.chat.group.util.GroupPermissionUtils;
import com.im.common.widget.MNewUISwitchButton;
import im.Group;
import im.GroupMember;
import java.time.Duration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Run the group, from the owner's group management screen, three jobs in one signed-in session:
 * <ul>
 * <li>set admins: "everyone is admin" on and "new members see history" off reach the server's group (UPDATE_GROUP);
 * a refused "everyone is admin" sets its switch back off;</li>
 * <li>what members may do: the member privileges screen with "send media" off changes the group's permissions on the
 * server; sending messages stays allowed;</li>
 * <li>disband the group automatically: the auto-disband screen takes "7 days"; the server's group dismisses itself
 * 7 days after the server time the screen was opened at.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GroupManagementSettingsTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    /**
     * The sections share only the signed-in session, the server and rule.home; each builds its own
     * group, so no group state carries over from one section to the next.
     */
    @Test
    public void ownerChangesTheGroupsSettings() throws Exception {
        // Set admins: everyone is admin, new members don't see history.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());
            // Both flags start off on the server, so the waits below can pass only through updates
            // sent by the screen.
            assertFalse(GroupFixture.serverGroup(rule, gid).group.getAllIsAdmin());
            assertFalse(GroupFixture.serverGroup(rule, gid).group.getDisallowViewHistory());

            GroupGroupManagementActivity screen = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                    GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();
            SignedInRule.idle();
            flip(switchNamed(screen, screen.getString(R.string.group_all_admin)), true);
            SignedInRule.waitFor("everyone is admin on the server", () -> GroupFixture.serverGroup(rule, gid).group.getAllIsAdmin());

            MNewUISwitchButton history = switchNamed(screen, screen.getString(R.string.group_allow_view_history));
            // The history switch reads as the inverse of the server's flag: it is checked while
            // disallowViewHistory is false, and turning it off must set the flag true.
            assertTrue(history.isChecked());
            flip(history, false);
            SignedInRule.waitFor("history hidden on the server", () -> {
                Group g = GroupFixture.serverGroup(rule, gid).group;
                return g.getDisallowViewHistory();
            });
            // The second update must not undo the first: everyone-is-admin stays on after the
            // history change.
            assertTrue(GroupFixture.serverGroup(rule, gid).group.getAllIsAdmin());
        }

        // What members may do: no media.
        {
            drainStarted();
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());
            GroupGroupManagementActivity management = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                    GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();

            ChatFixture.tapText(management.getWindow().getDecorView(), management.getString(R.string.group_member_privileges));
            // Robolectric records the started intent instead of launching it, so the privileges
            // screen is built from that intent by hand.
            Intent started = shadowOf(management).getNextStartedActivity();
            assertEquals(GroupMemberPrivilegesActivity.class.getName(), started.getComponent().getClassName());
            GroupMemberPrivilegesActivity screen = Robolectric.buildActivity(GroupMemberPrivilegesActivity.class, started).setup().get();
            MNewUISwitchButton media = screen.findViewById(R.id.st_send_media);
            assertTrue(media.isChecked());
            // Done is pressed only after the main looper has run past the switch's 200 ms move, as
            // in flip.
            media.setChecked(false, true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

            SignedInRule.waitFor("the screen to close", screen::isFinishing);
            // The global permissions are one bit field; only the media bit may be cleared, so
            // canSendMessage still holds on the same bits.
            int bits = GroupFixture.serverGroup(rule, gid).group.getGlobalPermissions();
            assertFalse(GroupPermissionUtils.canSendMedia(bits));
            assertTrue(GroupPermissionUtils.canSendMessage(bits));
        }

        // Disband the group automatically: 7 days.
        {
            drainStarted();
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());
            GroupGroupManagementActivity manage = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                    GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();
            manage.findViewById(R.id.vg_auto_dismiss).performClick();
            // The auto-disband screen is started for a result, so its intent is in the for-result
            // queue, not the plain one.
            ShadowActivity.IntentForResult request = shadowOf(manage).getNextStartedActivityForResult();
            assertEquals(GroupAutoDisbandAct.class.getName(), request.intent.getComponent().getClassName());
            // The server time handed to the screen, or -1 when the extra is missing; the dismiss
            // time checked below is counted from this value.
            long opened = request.intent.getLongExtra("request_now_time", -1);

            GroupAutoDisbandAct screen = Robolectric.buildActivity(GroupAutoDisbandAct.class, request.intent).setup().get();
            MGroupLinkSeekbar times = screen.findViewById(R.id.seekbar_limit);
            // Without measure and layout the seekbar has no width, and a touch's x could not pick
            // a position; 1000 px gives the taps a known range.
            times.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            times.layout(0, 0, 1000, times.getMeasuredHeight());
            // Taps every 5 px from the left, up to 201 taps, and stops at the first one whose
            // value is 604800 seconds (7 × 24 × 3600, that is 7 days).
            for (int x = 0; x <= 1000 && times.getCurrentValue() != 604800L; x += 5) tap(times, x);
            assertEquals(604800L, times.getCurrentValue());
            screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();

            SignedInRule.waitFor("the screen to close", screen::isFinishing);
            // The server stores an absolute time in milliseconds: opened plus 604800 s × 1000. For
            // example, if opened is 1,000, dismissAt must be 604,801,000.
            assertEquals(opened + 604_800_000L, GroupFixture.serverGroup(rule, gid).group.getDismissAt());
            // The result carries the chosen length in milliseconds, not the absolute time.
            assertEquals(604_800_000L, shadowOf(screen).getResultIntent().getLongExtra(GroupAutoDisbandAct.RESULT_PARAM_TIME_MILLIS, -1));
        }

        // Set admins, refused: the user is no admin any more when "everyone is admin" reaches the server; the
        // switch goes back off.
        {
            drainStarted();
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());
            GroupGroupManagementActivity screen = Robolectric.buildActivity(GroupGroupManagementActivity.class,
                    GroupGroupManagementActivity.getStartIntent(rule.home, gid)).setup().get();
            SignedInRule.idle();
            // The owner is made a NORMAL member under the store's lock, after the screen has
            // loaded. The screen still offers the switch, but the server now refuses the update.
            synchronized (rule.server.store) {
                Store.GroupData g = GroupFixture.serverGroup(rule, gid);
                g.members.put(rule.userId, g.members.get(rule.userId).toBuilder().setType(GroupMember.Type.NORMAL).build());
            }
            MNewUISwitchButton all = switchNamed(screen, screen.getString(R.string.group_all_admin));
            flip(all, true);
            // Passes only if the screen turns the switch back itself after the refusal.
            SignedInRule.waitFor("the switch back off", () -> !all.isChecked());
            // The refused update must leave the server's flag as it was.
            assertFalse(GroupFixture.serverGroup(rule, gid).group.getAllIsAdmin());
        }
    }

    /** Forgets the screens that the sections before opened. */
    private void drainStarted() {
        while (shadowOf(rule.home).getNextStartedActivityForResult() != null) ;
        while (shadowOf(rule.home).getNextStartedActivity() != null) ;
    }

    /** The switch in the row that shows this name. */
    private static MNewUISwitchButton switchNamed(GroupGroupManagementActivity screen, String name) {
        // The switch is looked up inside the label's direct parent, so a label and its switch must
        // sit in the same row view.
        View label = com.im.chat.chatwindow.ChatFixture.withText(screen.getWindow().getDecorView(), name);
        assertTrue("no row " + name, label != null);
        return com.im.chat.chatwindow.ChatFixture.find((View) label.getParent(), MNewUISwitchButton.class);
    }

    /** The switch reports its change when its 200 ms move has run. */
    private static void flip(MNewUISwitchButton button, boolean on) {
        button.setChecked(on, true);
        // 300 ms runs the main looper past the switch's move, so its change has been reported
        // before the caller starts waiting on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up come at the same x and at the view's vertical middle with one timestamp, so
        // the seekbar treats the pair as a tap at x.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }
}
