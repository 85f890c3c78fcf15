package com.im.clouddrive.page.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.im.R;
import com.im.clouddrive.page.home.CloudDriveHomeActivity;
import com.im.common.view.menupop.MenuPopupDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.drive.DriveUtilsKt;
import im.DriveNode;
import stubs.server.SignedInRule;

/**
 * Set up the drive and see capacity: the drive's menu opens its settings page, which shows the space used out of
 * the total that the server reported for the drive (10 GB on the server replacement).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDriveSettingActivityTest {
    @Rule
    public final SignedInRule user = new SignedInRule();

    @Test
    public void settingsShowTheServersCapacity() throws Exception {
        CloudDriveHomeActivity.Companion.startWithNode(user.home, null);
        CloudDriveHomeActivity drive = Robolectric.buildActivity(CloudDriveHomeActivity.class, next(user.home, CloudDriveHomeActivity.class)).setup().get();
        SignedInRule.waitFor("the drive's root", () -> user.server.store.account(user.userId).drive.values().stream()
                .anyMatch(n -> n.getType() == DriveNode.Type.ROOT && n.getNodeId().equals(DriveUtilsKt.getRootNodeId())));
        SignedInRule.waitFor("the capacity stored", () -> DriveUtilsKt.getDrivePrefs().getLong("TOTAL_SPACE", 0) > 0);

        drive.findViewById(R.id.more).performClick();
        SignedInRule.waitFor("the drive's menu", () -> ShadowDialog.getLatestDialog() instanceof MenuPopupDialog);
        Dialog menu = ShadowDialog.getLatestDialog();
        withText(menu.getWindow().getDecorView(), drive.getString(R.string.drive_setting)).performClick();
        CloudDriveSettingActivity settings = Robolectric.buildActivity(CloudDriveSettingActivity.class, next(drive, CloudDriveSettingActivity.class)).setup().get();

        TextView space = settings.findViewById(R.id.drive_setting_space_content);
        assertEquals(DriveUtilsKt.formatSize(0) + "/" + DriveUtilsKt.formatSize(10L << 30), space.getText().toString());
    }

    /** The clickable row that holds this text. */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View row = root;
            while (!row.hasOnClickListeners() && row.getParent() instanceof View) row = (View) row.getParent();
            return row;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Intent next(Activity from, Class<?> type) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (type.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) return i;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }
}
