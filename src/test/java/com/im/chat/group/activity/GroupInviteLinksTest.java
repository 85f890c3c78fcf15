package com.im.chat.group.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;
import com.im.common.view.MRefreshPullView;
import com.im.contact.GroupManager;
import im.GroupInviteToken;
import im.group.JoinGroupByTokenReq;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import stubs.server.SignedInRule;

/**
 * Manage invite links, three jobs in one signed-in session:
 * <ul>
 * <li>the owner's link list, opened from the group's profile, shows the group's main link; "Create a new link" opens
 * the link editor, and the named link that its "Create" returns is created on the server as an additional link and
 * listed (two links);</li>
 * <li>revoke and delete: on an additional link's screen the owner's menu revokes the link (DELETE_INVITE_TOKENS on a
 * live link), which stays on the server as revoked; the same menu then deletes the revoked link, which leaves the
 * server;</li>
 * <li>see who joined through each: two users join through the owner's link; the link's detail screen lists them in
 * the order they joined (LIST_INVITEES_BY_TOKEN).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GroupInviteLinksTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerManagesTheGroupsLinks() throws Exception {
        // The link list: the main link, and two new named ones, made from the invite links page that the group's
        // profile opens (from its chat's title), tapping what the pages show.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
            int gid = Integer.parseInt(team.getId());
            String main = GroupFixture.addInviteToken(rule, gid);

            GroupInfoActivity profile = GroupFixture.openProfile(rule, gid, "Hikers");
            ChatFixture.tapText(profile.getWindow().getDecorView(), profile.getString(R.string.group_invite_link));
            Intent opened = shadowOf(profile).getNextStartedActivity();
            assertEquals(GroupLinkListActivity.class.getName(), opened.getComponent().getClassName());
            GroupLinkListActivity links = Robolectric.buildActivity(GroupLinkListActivity.class, opened).setup().get();
            View page = links.getWindow().getDecorView();
            SignedInRule.waitFor("the main link", () -> ChatFixture.withText(page, TeamUtils.buildInviteLinkWithoutScheme(rule.userId, main)) != null);

            for (String name : new String[]{"Friends", "Family"}) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // "new link" takes one tap per 800 ms
                ChatFixture.tapText(page, links.getString(R.string.link_create_new));
                ShadowActivity.IntentForResult request = shadowOf(links).getNextStartedActivityForResult();
                assertEquals(GroupAdditionalLinkActivity.class.getName(), request.intent.getComponent().getClassName());
                GroupAdditionalLinkActivity editor = Robolectric.buildActivity(GroupAdditionalLinkActivity.class, request.intent).setup().get();
                View form = editor.getWindow().getDecorView();
                ChatFixture.layOut(form);
                ((EditText) ChatFixture.onScreen(editor.findViewById(R.id.et_name))).setText(name);
                ChatFixture.tapText(form, editor.getString(R.string.markd_create));
                assertTrue(editor.isFinishing());
                shadowOf(links).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

                SignedInRule.waitFor("the new link on the server",
                        () -> GroupFixture.serverGroup(rule, gid).tokens.values().stream().anyMatch(t -> name.equals(t.getRemark())));
                GroupInviteToken created = GroupFixture.serverGroup(rule, gid).tokens.values().stream()
                        .filter(t -> name.equals(t.getRemark())).findFirst().get();
                assertTrue(created.getAdditional());
                assertEquals(rule.userId, created.getOwner());
                SignedInRule.waitFor("the new link listed", () -> ChatFixture.withText(page, name) != null);
            }
            assertNotNull(ChatFixture.withText(page, "Friends"));
        }

        // Revoke, then delete, an additional link.
        {
            int bob = GroupFixture.addUser(rule.server, "Bob");
            int gid = Integer.parseInt(GroupFixture.addGroup(rule, "Hikers", rule.userId, bob).getId());
            String token = GroupFixture.addInviteToken(rule, gid);
            GroupInviteToken link;
            synchronized (rule.server.store) {
                link = GroupFixture.serverGroup(rule, gid).tokens.get(token).toBuilder().setAdditional(true).setRemark("Friends").build();
                GroupFixture.serverGroup(rule, gid).tokens.put(token, link);
            }
            GroupInviteLinkDetailActivity screen = Robolectric.buildActivity(GroupInviteLinkDetailActivity.class,
                    GroupInviteLinkDetailActivity.createDetailIntent(rule.home, link)).setup().get();
            rule.settle();

            choose(screen, screen.getString(R.string.msg_op_revoke));
            SignedInRule.waitFor("the link revoked on the server", () -> {
                synchronized (rule.server.store) {
                    GroupInviteToken kept = GroupFixture.serverGroup(rule, gid).tokens.get(token);
                    return kept != null && kept.getRevokedTime() > 0;
                }
            });
            rule.settle();

            choose(screen, screen.getString(R.string.delete));
            SignedInRule.waitFor("the link gone from the server", () -> {
                synchronized (rule.server.store) {
                    return !GroupFixture.serverGroup(rule, gid).tokens.containsKey(token);
                }
            });
        }

        // Who joined through a link.
        {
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

    /** Opens the link menu (its button takes one click per 800 ms), taps this item and confirms. */
    private static void choose(GroupInviteLinkDetailActivity screen, String item) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.fl_menu).performClick();
        SignedInRule.idle();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        View row = withText(windows.get(windows.size() - 1), item); // the menu is the newest window
        assertTrue("no menu item " + item, row != null && ((View) row.getParent()).performClick());
        SignedInRule.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
