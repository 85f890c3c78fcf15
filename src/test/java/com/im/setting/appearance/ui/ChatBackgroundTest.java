/*
 * Walks a chain of result-returning pages. A bare host starts the appearance page for a result,
 * and that page starts the background page for a result; both are built from the captured intents.
 * The checked tab of the current user's AppearanceManager must go from 0 to 1 once "pattern" is
 * ticked and saved.
 */
package com.im.setting.appearance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.setting.SettingsPagesTest;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Set the chat background: the appearance page's chat-background row opens the background page;
 * ticking "pattern" there and saving stores the pattern as the chat background and closes the page
 * with a result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChatBackgroundTest {

    @Test
    public void patternIsStoredAsTheBackground() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // start uses a for-result launch, which is why the intent is read from the for-result
        // queue below.
        SettingAppearanceActivity.start(host);
        SettingAppearanceActivity appearance = Robolectric.buildActivity(SettingAppearanceActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppearanceManager manager = AppearanceManager.getInstance(CurrentUser.getUserId());
        // This precondition matters: if the tab were already 1, the final assertion would prove
        // nothing.
        assertEquals(0, manager.getChatBackground().getCheckedTab());

        SettingsPagesTest.tapText(appearance, appearance.getString(R.string.setting_appearance_chat_bg));
        ShadowActivity.IntentForResult open = shadowOf(appearance).getNextStartedActivityForResult();
        assertNotNull("no background page", open);
        assertEquals(SettingChatBackgroundActivity2.class.getName(), open.intent.getComponent().getClassName());
        SettingChatBackgroundActivity2 page = Robolectric.buildActivity(SettingChatBackgroundActivity2.class, open.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The checkbox is found by its label text; the cast fails if that text belongs to some
        // other kind of view.
        CheckBox pattern = (CheckBox) ChatFixture.withText(page.getWindow().getDecorView(), page.getString(R.string.chat_bg_pattern));
        // tap scrolls the checkbox into view on the 360×640 dp screen before tapping it.
        SettingsPagesTest.tap(pattern);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pattern.isChecked());
        SettingsPagesTest.tapText(page, page.getString(R.string.common_set));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.isFinishing());
        // Saving must close the page with RESULT_OK so the appearance page can react to the
        // result.
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1, manager.getChatBackground().getCheckedTab());
    }
}
