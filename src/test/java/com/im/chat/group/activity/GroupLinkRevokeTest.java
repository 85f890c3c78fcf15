package com.im.chat.group.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.GroupFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import im.GroupInviteToken;
import stubs.server.SignedInRule;

/**
 * Manage invite links, revoke and delete: on an additional link's screen the owner's menu revokes the
 * link (DELETE_INVITE_TOKENS on a live link), which stays on the server as revoked; the same menu
 * then deletes the revoked link, which leaves the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupLinkRevokeTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void ownerRevokesThenDeletesALink() throws Exception {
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
