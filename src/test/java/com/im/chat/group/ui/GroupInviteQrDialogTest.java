package com.im.chat.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.model.IMTeam;
import com.im.chat.group.util.TeamUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.GroupInviteToken;
import stubs.server.SignedInRule;

/**
 * Show the group QR: the owner's QR card shows the group's name and the link management entry; resetting
 * the link revokes the old token on the server and puts a new one in its place, and "copy link" copies
 * the new link.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteQrDialogTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    private static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void ownerResetsAndCopiesTheLink() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        IMTeam team = GroupFixture.addGroup(rule, "Hikers", rule.userId, bob);
        int gid = Integer.parseInt(team.getId());
        String old = GroupFixture.addInviteToken(rule, gid);
        GroupInviteToken token = GroupFixture.serverGroup(rule, gid).tokens.get(old);

        GroupInviteQrDialog qr = new GroupInviteQrDialog(rule.home, team, TeamUtils.buildInviteLink(rule.userId, old), token);
        qr.show();
        assertEquals("Hikers", ((TextView) qr.findViewById(com.zenlenix.R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.tv_manage_link).getVisibility());

        qr.findViewById(R.id.iv_reset).performClick();
        latestDialog().findViewById(R.id.btn_right).performClick();
        SignedInRule.waitFor("the old link revoked", () -> GroupFixture.serverGroup(rule, gid).tokens.get(old).getRevokedTime() > 0);
        String[] fresh = new String[1];
        SignedInRule.waitFor("a new link", () -> {
            for (GroupInviteToken t : GroupFixture.serverGroup(rule, gid).tokens.values()) if (t.getRevokedTime() == 0) fresh[0] = t.getToken();
            return fresh[0] != null;
        });
        assertNotEquals(old, fresh[0]);

        ClipboardManager clipboard = (ClipboardManager) rule.home.getSystemService(Context.CLIPBOARD_SERVICE);
        SignedInRule.waitFor("the dialog to take the new link", () -> {
            qr.findViewById(R.id.btn_copy_link).performClick();
            return clipboard.getPrimaryClip() != null && clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(fresh[0]);
        });
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().equals(TeamUtils.buildInviteLink(rule.userId, fresh[0])));
    }
}
