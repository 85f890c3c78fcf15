package com.dorlalor.im.chat.chatwindow.widgets.panels.input;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The input panel's tab bar: the bar under the tabs is laid out with the panel, and before any
 * tab is added to it that first layout gives it no width.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInputTabIndicatorTest {

    @Test
    public void barWithNoTabsYetIsLaidOutEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatInputTabIndicator indicator = new ChatInputTabIndicator(activity);
        FrameLayout panel = new FrameLayout(activity);
        panel.addView(indicator, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(panel);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, indicator.getWidth());
    }
}
