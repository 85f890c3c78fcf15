package com.im.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.common.widget.MNewUISwitchButton;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.ui.AppearanceTextSizeActivity;
import com.im.setting.appearance.ui.SettingAppearanceActivity;
import com.im.setting.appearance.ui.SettingChatSlidingOperationActivity;
import com.im.setting.search.SearchSettingsActivity;
import com.im.setting.updateapk.VersionUpdateCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.SignedInRule;

/**
 * The settings pages' rows and switches that no other test takes, each found by the words that it shows on a phone's
 * screen and tapped as a user taps (a section a job):
 * <ul>
 * <li>More: "Update automatically" turns automatic updates off; "Tell a friend" shares the app's invitation;
 * (the dedicated network's removal: UpdateCheckTest, whose server sets the network up).</li>
 * <li>Appearance: "Message bubbles" off hides the chat background and message corners rows and stores the mode;
 * "Large emoji" off is stored; "Swipe actions" and "Power saving" open their pages.</li>
 * <li>Text size: "Use the system text size" on, then "Set", reports that the text follows the system.</li>
 * <li>Search settings: a typed word shows the clear button, which empties the field; "Cancel" closes the page.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsPagesTest {

    @Test
    public void rowsAndSwitchesDoTheirJobs() {
        // More
        {
            SettingMoreActivity more = Robolectric.buildActivity(SettingMoreActivity.class).setup().get();
            boolean auto = VersionUpdateCache.INSTANCE.isAutoUpdateEnabled();
            toggle(more, more.getString(R.string.setting_auto_update));
            assertEquals(!auto, VersionUpdateCache.INSTANCE.isAutoUpdateEnabled());

            tapText(more, more.getString(R.string.setting_tell_friend));
            Intent share = shadowOf(more).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, share.getAction());
            String invitation = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(invitation, invitation.contains(more.getString(R.string.app_name)));

        }

        // Appearance
        {
            SettingAppearanceActivity page = Robolectric.buildActivity(SettingAppearanceActivity.class).setup().get();
            SignedInRule.idle();
            AppearanceManager appearance = AppearanceManager.getInstance(CurrentUser.getUserId());
            assertTrue(appearance.isBubbleMode());
            View background = ChatFixture.withText(page.getWindow().getDecorView(), page.getString(R.string.setting_appearance_chat_bg));
            View corners = ChatFixture.withText(page.getWindow().getDecorView(), page.getString(R.string.appearance_message_corners));
            assertTrue(background.isShown() && corners.isShown());
            toggle(page, page.getString(R.string.appearance_bubble_mode));
            assertFalse(appearance.isBubbleMode());
            assertFalse(background.isShown() || corners.isShown());
            toggle(page, page.getString(R.string.appearance_bubble_mode));
            assertTrue(appearance.isBubbleMode());
            assertTrue(background.isShown() && corners.isShown());

            boolean big = appearance.isBigEmojiEnabled();
            toggle(page, page.getString(R.string.appearance_big_emoji));
            assertEquals(!big, appearance.isBigEmojiEnabled());

            tapText(page, page.getString(R.string.setting_sliding_operation));
            assertEquals(SettingChatSlidingOperationActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            tapText(page, page.getString(R.string.set_power_saving));
            assertEquals(SettingPowerSavingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }

        // Text size
        {
            AppearanceTextSizeActivity sizes = Robolectric.buildActivity(AppearanceTextSizeActivity.class).setup().get();
            toggle(sizes, sizes.getString(R.string.appearance_text_size_follow_system));
            tapText(sizes, sizes.getString(R.string.common_set));
            assertTrue(sizes.isFinishing());
            int changed = shadowOf(sizes).getResultIntent().getIntExtra(AppearanceTextSizeActivity.EXTRA_TEXT_SIZE_UPDATE_FLAG, 0);
            assertEquals(AppearanceTextSizeActivity.FLAG_FOLLOW_SYSTEM, changed & AppearanceTextSizeActivity.FLAG_FOLLOW_SYSTEM);
        }

        // Search settings
        {
            SearchSettingsActivity search = Robolectric.buildActivity(SearchSettingsActivity.class).setup().get();
            EditText field = search.findViewById(R.id.search);
            field.setText("paper");
            View clear = search.findViewById(R.id.clear);
            tap(clear);
            assertEquals("", field.getText().toString());
            tapText(search, search.getString(R.string.cancel));
            assertTrue(search.isFinishing());
        }
    }

    /**
     * Taps the view that shows these words on the page, scrolled into sight first as a user scrolls to it.
     */
    public static void tapText(Activity page, String words) {
        tapText(page.getWindow().getDecorView(), words);
    }

    /** Taps the view under this window's root that shows these words, scrolled into sight first. */
    public static void tapText(View root, String words) {
        View shown = ChatFixture.withText(root, words);
        assertNotNull("\"" + words + "\" is not shown", shown);
        tap(shown);
    }

    /** Scrolls the view into sight on the phone's screen, as a user does, and taps it. */
    public static void tap(View view) {
        View root = view.getRootView();
        ChatFixture.layOut(root);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ChatFixture.layOut(root);
        SignedInRule.tap(view);
    }

    /**
     * Taps the switch in the row that shows these words, as a user does: not within half a second of wall-clock time
     * of the last tap (a switch takes a quicker one for a double tap), and waits for the switch to move.
     */
    public static void toggle(Activity page, String words) {
        toggle(page.getWindow().getDecorView(), words);
    }

    /** Taps the switch in the row that shows these words under this window's root, as a user does. */
    public static void toggle(View root, String words) {
        MNewUISwitchButton button = (MNewUISwitchButton) switchIn(root, words);
        boolean before = button.isChecked();
        SignedInRule.tapUntil(() -> tap(button), () -> button.isChecked() != before);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /** The switch in the row that shows these words. */
    public static View switchIn(View root, String words) {
        View name = ChatFixture.withText(root, words);
        assertNotNull("\"" + words + "\" is not shown", name);
        for (View row = name; row.getParent() instanceof View; row = (View) row.getParent()) {
            MNewUISwitchButton toggle = ChatFixture.find(row, MNewUISwitchButton.class);
            if (toggle != null) return toggle;
        }
        throw new AssertionError("no switch in the row of \"" + words + "\"");
    }
}
