/*
 * Checks the text-size page's tab switching and the confirm path that stores a chat size. The test
 * flips between the Chats and Chat list tabs by tapping their text. Each tab is judged by whether
 * the preview view or the list's sample row text is shown. It then drags the chat StyledSeekBar to
 * progress 5 and taps the common set button. The page must finish with RESULT_OK and report
 * FLAG_CHAT_SIZE, and size index 1 must read 16. The package-private find helper is shared with
 * MessageCornersTest.
 */
package com.im.setting.appearance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.setting.SettingsPagesTest;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;
import com.im.setting.appearance.widget.StyledSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Tune text size: the appearance page's text-size row opens the text-size page, whose "Chats" shows the preview chat
 * and "Chat list" the list's sample rows; dragging the chat size and confirming stores it and reports that the chat
 * size changed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TextSizeTest {

    @Test
    public void draggedChatSizeIsStoredOnConfirm() {
        SettingAppearanceActivity page = Robolectric.buildActivity(SettingAppearanceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsPagesTest.tapText(page, page.getString(R.string.setting_text_size));
        // Lets the tap's posted work run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull("no text-size page", next);
        assertEquals(AppearanceTextSizeActivity.class.getName(), next.getComponent().getClassName());

        AppearanceTextSizeActivity sizes = Robolectric.buildActivity(AppearanceTextSizeActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // "Chats" (sized first) shows the preview chat, "Chat list" the list's sample rows.
        View preview = sizes.findViewById(R.id.preview);
        String listSample = sizes.getString(R.string.nt_appearance_text_size_sample_name_03);
        assertTrue(preview.isShown());
        // withText may find no view while the list tab is hidden, so null counts as not shown and
        // isShown is only asked of a view that exists.
        assertFalse(ChatFixture.withText(sizes.getWindow().getDecorView(), listSample) != null
                && ChatFixture.withText(sizes.getWindow().getDecorView(), listSample).isShown());
        SettingsPagesTest.tapText(sizes, sizes.getString(R.string.appearance_chat_list));
        assertFalse(preview.isShown());
        assertTrue(ChatFixture.withText(sizes.getWindow().getDecorView(), listSample).isShown());
        SettingsPagesTest.tapText(sizes, sizes.getString(R.string.setting_chats));
        assertTrue(preview.isShown());
        SeekBar seekBar = find(sizes.getWindow().getDecorView(), StyledSeekBar.class);
        // The user drags the thumb to the sixth step (23).
        seekBar.setProgress(5);
        // The listener is called with fromUser true, because setProgress by itself reports a
        // change that is not from the user.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5, true);
        SettingsPagesTest.tapText(sizes, sizes.getString(R.string.common_set));

        assertTrue(sizes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sizes).getResultCode());
        assertEquals(AppearanceTextSizeActivity.FLAG_CHAT_SIZE,
                shadowOf(sizes).getResultIntent().getIntExtra(AppearanceTextSizeActivity.EXTRA_TEXT_SIZE_UPDATE_FLAG, 0));
        AppearanceManager manager = AppearanceManager.getInstance(CurrentUser.getUserId());
        // Progress 5 is stored as 23 for index 0, while index 1 reads 16 after the confirm.
        assertEquals(23, manager.getTextSizeValue(0));
        assertEquals(16, manager.getTextSizeValue(1));
    }

    /**
     * Searches depth-first in preorder and returns the first view of the class, the root included,
     * or null when none matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
