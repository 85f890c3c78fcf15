/*
 * Builds a MediaCheckView from only an Activity context, adds it at 40 by 40 pixels to a layout
 * set as the content view, and, after the main looper idles, draws it and checks that it is
 * attached.
 */
package com.im.chat.chatwindow.widgets.panels.input.gallery;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The media check box made in code, with only a context, is attached and drawn like one
 * inflated from a layout.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCheckViewTest {

    @Test
    public void checkBoxMadeInCodeIsAttachedAndDrawn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaCheckView check = new MediaCheckView(activity);
        FrameLayout panel = new FrameLayout(activity);
        panel.addView(check, new FrameLayout.LayoutParams(40, 40));
        activity.setContentView(panel);
        shadowOf(Looper.getMainLooper()).idle();
        // Drawing onto a matching 40 by 40 bitmap makes the test fail if drawing a view built in
        // code throws.
        check.draw(new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        assertTrue(check.isAttachedToWindow());
    }
}
