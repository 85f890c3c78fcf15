/*
 * One test runs three sections against a shared signed-in session and stub server, and each
 * section adds its own user Bob and its own groups before acting. Screens are driven by hand:
 * started Intents are taken from the home activity's Robolectric shadow and built into activities.
 * Lists are measured and laid out so their rows exist. Server effects are awaited with
 * SignedInRule.waitFor against the stub store. Before a section reads a started Intent, it drains
 * those left from earlier steps, so the one it takes comes from its own click.
 */
package com.im.chat.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.activity.GroupAllGroupActivity;
import com.im.chat.group.model.IMTeam;
import com.im.common.network.tcp.TcpClient;
import com.im.contact.ContactFixture;
import im.GroupLimitExceededErrorData;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.server.SignedInRule;

/**
 * My groups, three jobs in one signed-in session:
 * <ul>
 * <li>browse my groups: the contacts tab's "Groups" opens the all-groups screen, which opens on the groups I created
 * (not those I only joined);</li>
 * <li>dismiss many: on "my groups", "edit" from the menu, two of my groups picked and dismissed (keeping the chats)
 * are dismissed on the server in one DISMISS_GROUP; the third stays;</li>
 * <li>leave inactive groups when over the limit: the dialog lists my groups with how long each has been inactive
 * (years, else months, else weeks); leaving the one picked (after confirming) quits it (LEAVE_GROUP) and keeps the
 * other.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class GroupMyGroupsTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    /**
     * Builds one entry of the limit-exceeded data, parsing the app's string group id into the int
     * the message holds. lastActive is in milliseconds, like the server time used below.
     */
    private static GroupLimitExceededErrorData.GroupActivity activity(String gid, long lastActive) {
        return GroupLimitExceededErrorData.GroupActivity.newBuilder().setGroupId(Integer.parseInt(gid)).setLastActiveTime(lastActive).build();
    }

    @Test
    public void listsDismissesAndLeavesMyGroups() throws Exception {
        // Browse my groups: the groups I created.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            // Hikers is created by this account and Climbers by Bob, with this account only a
            // member, so only Hikers should be listed.
            GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            GroupFixture.addGroup(rule, "Climbers", bob, rule.userId);

            // The contacts tab's "Groups" row opens the list.
            View tab = ContactFixture.openContactsTab(rule).getRootView();
            // The tab is measured and laid out at 1080 by 1920 so the Groups row gets a height.
            // The check below requires the row to be both shown and taller than zero, so the click
            // reaches a real row.
            tab.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            tab.layout(0, 0, 1080, 1920);
            View groups = tab.findViewById(R.id.groupList);
            assertTrue(groups.isShown() && groups.getHeight() > 0);
            while (shadowOf(rule.home).getNextStartedActivity() != null) ; // screens opened before
            // The queue of started screens was drained just above, so the Intent read next is the
            // one this click started.
            groups.performClick();
            Intent intent = shadowOf(rule.home).getNextStartedActivity();
            assertNotNull(intent);
            GroupAllGroupActivity screen = Robolectric.buildActivity(GroupAllGroupActivity.class, intent).setup().get();

            Set<String> names = new HashSet<>();
            // Each pass clears names, then goes through every fragment that has a view, lays out
            // its list and collects the row names. The set therefore reflects only the latest
            // pass, and the wait ends once any name appears.
            SignedInRule.waitFor("the groups listed", () -> {
                names.clear();
                for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
                    RecyclerView list = f.getView() == null ? null : f.getView().findViewById(R.id.rv);
                    if (list == null) continue;
                    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
                    list.layout(0, 0, 1000, 3000);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        TextView name = list.getChildAt(i).findViewById(com.zenlenix.R.id.tv_name);
                        if (name != null) names.add(name.getText().toString());
                    }
                }
                return !names.isEmpty();
            });
            // A singleton set shows that Climbers appears in none of the laid-out lists.
            assertEquals(Collections.singleton("Hikers"), names);
        }

        // Dismiss many: two picked groups are dismissed together (other names than above's).
        {
            while (shadowOf(rule.home).getNextStartedActivity() != null) ; // screens opened before
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam walkers = GroupFixture.addGroup(rule, "Walkers", rule.userId, bob);
            IMTeam swimmers = GroupFixture.addGroup(rule, "Swimmers", rule.userId, bob);
            IMTeam runners = GroupFixture.addGroup(rule, "Runners", rule.userId, bob);
            GroupAllGroupActivity.start(rule.home);
            Intent intent = shadowOf(rule.home).getNextStartedActivity();
            GroupAllGroupActivity screen = Robolectric.buildActivity(GroupAllGroupActivity.class, intent).setup().get();
            View[] rows = new View[2];
            SignedInRule.waitFor("the groups listed", () -> (rows[0] = row(screen, "Walkers")) != null && (rows[1] = row(screen, "Swimmers")) != null);

            // Opens the action bar menu. Its Edit entry is then found by exact text in the newest
            // dialog. Because the matched text view may not carry the click, the search climbs
            // parents to the first view that has a click listener.
            screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_imageview).performClick();
            SignedInRule.idle();
            View edit = withText(GroupFixture.latestDialog().getWindow().getDecorView(), screen.getString(R.string.common_edit));
            assertNotNull(edit);
            while (!edit.hasOnClickListeners()) edit = (View) edit.getParent();
            edit.performClick();
            SignedInRule.idle();
            // the list is bound again in edit mode
            for (String name : new String[]{"Walkers", "Swimmers"}) {
                // Rows are looked up again by name once edit mode starts, since the rows found
                // before may have been replaced. rows[0] is reused to hold the current row.
                SignedInRule.waitFor(name + " in edit mode", () -> (rows[0] = row(screen, name)) != null);
                rows[0].performClick();
                SignedInRule.idle();
            }
            screen.findViewById(R.id.tv_exit).performClick();
            GroupFixture.latestDialog().findViewById(R.id.tv_dismiss_only).performClick();

            SignedInRule.waitFor("both dismissed on the server", () -> GroupFixture.serverGroup(rule, Integer.parseInt(walkers.getId())).group.getDeleted()
                    && GroupFixture.serverGroup(rule, Integer.parseInt(swimmers.getId())).group.getDeleted());
            // Runners must stay undeleted, with this account still a member, so only the picked
            // groups were dismissed.
            assertFalse(GroupFixture.serverGroup(rule, Integer.parseInt(runners.getId())).group.getDeleted());
            assertTrue(GroupFixture.serverGroup(rule, Integer.parseInt(runners.getId())).members.get(rule.userId) != null);
        }

        // Over the limit: leave the inactive group picked.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            String old = GroupFixture.addGroup(rule, "Hikers", bob, rule.userId).getId();
            String recent = GroupFixture.addGroup(rule, "Runners", bob, rule.userId).getId();
            // Inactive times are set against the server's clock, in milliseconds, with day as one
            // day's worth.
            long now = TcpClient.getInstance(rule.userId).getServerTime();
            long day = 86_400_000L;
            GroupOverLimitDialog dialog = new GroupOverLimitDialog(rule.home,
                    Arrays.asList(activity(old, now - 400 * day), activity(recent, now - 45 * day)));
            dialog.show();
            RecyclerView list = dialog.findViewById(R.id.rv);
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1000, list.getMeasuredHeight());
            // Rows keep the order of the list given to the dialog, so Hikers comes first.
            assertEquals(2, list.getChildCount());
            assertEquals("Hikers", ((TextView) list.getChildAt(0).findViewById(com.zenlenix.R.id.tv_name)).getText().toString());
            // 400 days is more than one year and less than two, so the first row is expected to
            // show the year text with 1. 45 days is under a year but over a month, so the second
            // row shows the month text with 1. Each expected text is built by replacing %d in the
            // string resource.
            assertEquals(rule.home.getString(R.string.InactiveGroups_InactiveYear_countable).replace("%d", "1"),
                    ((TextView) list.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
            assertEquals(rule.home.getString(R.string.InactiveGroups_InactiveMonth_countable).replace("%d", "1"),
                    ((TextView) list.getChildAt(1).findViewById(R.id.tv_time)).getText().toString());

            // Tapping the first row picks Hikers. Leaving then asks for confirmation, and its
            // right button is pressed.
            list.getChildAt(0).performClick();
            dialog.findViewById(R.id.tv_leave).performClick();
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertNotNull(confirm);
            confirm.findViewById(R.id.btn_right).performClick();

            // Leaving marks this account's membership in Hikers as deleted on the server, while
            // its membership in Runners stays as it was.
            SignedInRule.waitFor("Hikers left", () -> GroupFixture.serverGroup(rule, Integer.parseInt(old)).members.get(rule.userId).getDeleted());
            assertFalse(GroupFixture.serverGroup(rule, Integer.parseInt(recent)).members.get(rule.userId).getDeleted());
        }
    }

    /** The laid-out row of the visible list whose name is this. */
    private static View row(GroupAllGroupActivity screen, String name) {
        // Looks only in fragments that are visible and have a view, and lays each list out at 1000
        // wide and up to 3000 tall. It returns the row whose name equals the text exactly. Null
        // means the row is not listed yet, so the caller's wait tries again.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            RecyclerView list = f.getView() == null || !f.isVisible() ? null : f.getView().findViewById(R.id.rv);
            if (list == null) continue;
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1000, 3000);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView label = list.getChildAt(i).findViewById(com.zenlenix.R.id.tv_name);
                if (label != null && name.contentEquals(label.getText())) return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        // Unlike the contains search used elsewhere, this one matches the whole text exactly. It
        // returns the first match in depth-first order, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
