package com.im.chat.chatwindow.widgets;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The self-destruct tip on screen is drawn again when its time changes, also when the new text
 * takes the same height as the old.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSelfDestroyInfoViewTest {

    @Test
    public void aNewDestroyTimeRedrawsTheTip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSelfDestroyInfoView tip = new ChatSelfDestroyInfoView(activity);
        activity.setContentView(tip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tip.setDestroyTime(60);
        ShadowLooper.idleMainLooper();
        tip.draw(new Canvas(Bitmap.createBitmap(tip.getWidth(), tip.getHeight(), Bitmap.Config.ARGB_8888)));

        tip.setDestroyTime(120);
        ShadowLooper.idleMainLooper();
        assertTrue(tip.isDirty());
    }
}
