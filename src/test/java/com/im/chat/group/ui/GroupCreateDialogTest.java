/*
 * Each test shows GroupCreateDialog on a bare FragmentActivity, taps a kind and then Next, and
 * reads the Intent that Robolectric records as started from the host. The group type and the
 * anonymous and topic flags are checked through its extras.
 */
package com.im.chat.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.im.R;
import com.im.chat.group.activity.GroupCreateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Create a group, first step: the kind dialog (as the main menu shows it) passes the chosen kind
 * to the creation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateDialogTest {

    /**
     * Shows the dialog through a fragment transaction tagged with its simple class name. Idling
     * the main looper lets that transaction run, so getView is no longer null.
     */
    private View show(FragmentActivity host, GroupCreateDialog dialog) {
        dialog.show(host.getSupportFragmentManager(), GroupCreateDialog.class.getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog.getView());
        return dialog.getView();
    }

    @Test
    public void superGroupChoiceGoesToTheCreationScreen() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GroupCreateDialog dialog = new GroupCreateDialog();
        View root = show(host, dialog);

        root.findViewById(R.id.vg_shrink_super_group).performClick();
        // Tapping the folded super group row unfolds its description and hides the folded row.
        assertEquals(View.VISIBLE, root.findViewById(R.id.vg_super_group_des).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.vg_shrink_super_group).getVisibility());
        root.findViewById(R.id.tv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(GroupCreateActivity.class.getName(), next.getComponent().getClassName());
        // Each extra is read with a default opposite to the expected value, so a missing extra
        // fails the check instead of passing by default.
        assertEquals(1, next.getIntExtra("extra_param_group_type", -1));
        assertFalse(next.getBooleanExtra("extra_param_anonymous", true));
        assertFalse(next.getBooleanExtra("extra_param_support_topic", true));
        // Once Next is tapped, the dialog is expected to have removed itself.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void anonymousAndTopicKinds() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        View root = show(host, new GroupCreateDialog());
        root.findViewById(R.id.vg_shrink_encryption_anony_group).performClick();
        root.findViewById(R.id.tv_next).performClick();
        Intent anonymous = shadowOf(host).getNextStartedActivity();
        assertEquals(0, anonymous.getIntExtra("extra_param_group_type", -1));
        assertTrue(anonymous.getBooleanExtra("extra_param_anonymous", false));

        // A topic group on the super variant.
        root = show(host, new GroupCreateDialog());
        // A second dialog is shown on the same host. The topic kind with its super option is
        // expected to send type 1, the same as a plain super group.
        root.findViewById(R.id.vg_shrink_topic_group).performClick();
        root.findViewById(R.id.tv_topic_super).performClick();
        root.findViewById(R.id.tv_next).performClick();
        Intent topic = shadowOf(host).getNextStartedActivity();
        assertEquals(1, topic.getIntExtra("extra_param_group_type", -1));
        assertTrue(topic.getBooleanExtra("extra_param_support_topic", false));
        assertFalse(topic.getBooleanExtra("extra_param_anonymous", true));
    }
}
