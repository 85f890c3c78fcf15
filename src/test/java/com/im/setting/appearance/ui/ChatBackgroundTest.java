package com.im.setting.appearance.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.im.R;
import com.im.main.CurrentUser;
import com.im.setting.appearance.AppearanceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Set the chat background: the appearance page's chat-background row opens the background page;
 * ticking "pattern" there and saving stores the pattern as the chat background and closes the page
 * with a result.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBackgroundTest {

    @Test
    public void patternIsStoredAsTheBackground() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingAppearanceActivity.start(host);
        SettingAppearanceActivity appearance = Robolectric.buildActivity(SettingAppearanceActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppearanceManager manager = AppearanceManager.getInstance(CurrentUser.getUserId());
        assertEquals(0, manager.getChatBackground().getCheckedTab());

        appearance.findViewById(R.id.ll_btn_chat_bg).performClick();
        ShadowActivity.IntentForResult open = shadowOf(appearance).getNextStartedActivityForResult();
        assertNotNull("no background page", open);
        assertEquals(SettingChatBackgroundActivity2.class.getName(), open.intent.getComponent().getClassName());
        SettingChatBackgroundActivity2 page = Robolectric.buildActivity(SettingChatBackgroundActivity2.class, open.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        CheckBox pattern = find(page.getWindow().getDecorView(), CheckBox.class);
        pattern.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pattern.isChecked());
        page.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(1, manager.getChatBackground().getCheckedTab());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
