package com.im.common.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.im.R;
import com.im.chat.group.GroupFixture;
import com.im.chat.group.ui.GroupJoinByLinkDialog;
import com.im.chat.group.util.TeamUtils;
import com.im.common.activity.ActivityStack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import im.Group;
import stubs.server.SignedInRule;

/**
 * Scan a QR code, join group: the camera sees someone else's group card (its invite link); the scan is routed
 * to the server's preview of that group.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanGroupCodeTest {
    @Rule
    public final SignedInRule rule = new SignedInRule();

    @Test
    public void aGroupCodeShowsTheGroupsPreview() throws Exception {
        int bob = GroupFixture.addUser(rule.server, "Bob");
        int gid = GroupFixture.addGroupOnServer(rule, "Hikers", Group.Type.SUPER, bob);
        String link = TeamUtils.buildInviteLink(rule.userId, GroupFixture.addInviteToken(rule, gid));

        // the sign-up screens went when the home page came back on top (CLEAR_TOP), which the test host doesn't do
        for (Activity screen : ActivityStack.getInstance().copyStack()) if (screen != rule.home) ActivityStack.getInstance().remove(screen);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanCodeActivity.launch(rule.home, false);
        Intent open = shadowOf(rule.home).getNextStartedActivity();
        ScanCodeActivity scanner = Robolectric.buildActivity(ScanCodeActivity.class, open).setup().get();
        scanner.surfaceCreated(null);
        ScanCodeActivityTest.scan(scanner, link);

        SignedInRule.waitFor("the group's preview", () -> ShadowDialog.getLatestDialog() instanceof GroupJoinByLinkDialog);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("Hikers", ((TextView) preview.findViewById(R.id.tv_group_name)).getText().toString());
    }
}
