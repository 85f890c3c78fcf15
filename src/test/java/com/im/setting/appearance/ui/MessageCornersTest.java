/*
 * Checks that the corners page only previews a dragged radius and writes it when the common set
 * button is tapped, finishing with RESULT_OK. The page's StyledSeekBar is found through
 * TextSizeTest.find. A drag is simulated by setting progress and calling the bar's listener with
 * fromUser true.
 */
package com.im.setting.appearance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.im.R;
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
 * Tune bubbles: the appearance page's corners row opens the corners page; the radius dragged
 * there is stored only when the user confirms it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MessageCornersTest {

    @Test
    public void draggedCornerRadiusIsStoredOnConfirm() {
        SettingAppearanceActivity page = Robolectric.buildActivity(SettingAppearanceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsPagesTest.tapText(page, page.getString(R.string.appearance_message_corners));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertNotNull("no corners page", next);
        assertEquals(AppearanceMessageCornersActivity.class.getName(), next.getComponent().getClassName());

        AppearanceMessageCornersActivity corners = Robolectric.buildActivity(AppearanceMessageCornersActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppearanceManager manager = AppearanceManager.getInstance(CurrentUser.getUserId());
        int before = manager.getChatMessageCorners();
        SeekBar seekBar = TextSizeTest.find(corners.getWindow().getDecorView(), StyledSeekBar.class);
        // Picks a value that differs from the stored one: a stored 4 drags to 10 and anything else
        // to 4, so the final equality cannot pass by chance.
        int dragged = before == 4 ? 10 : 4;
        seekBar.setProgress(dragged);
        // setProgress on its own reports the change with fromUser false, so the listener is called
        // again with true, as a finger drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, dragged, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Still the old value: the drag alone must not be written.
        assertEquals(before, manager.getChatMessageCorners());

        SettingsPagesTest.tapText(corners, corners.getString(R.string.common_set));
        assertTrue(corners.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(corners).getResultCode());
        // Only after the set tap does the stored radius equal the dragged value.
        assertEquals(dragged, manager.getChatMessageCorners());
    }
}
