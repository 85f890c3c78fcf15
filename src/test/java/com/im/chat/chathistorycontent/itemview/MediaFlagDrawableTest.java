package com.im.chat.chathistorycontent.itemview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Media grid badges: a badge first made for a GIF and then switched to a video draws the play icon.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaFlagDrawableTest {
    @Test
    public void aGifBadgeSwitchedToVideoDrawsThePlayIcon() {
        MediaFlagDrawable badge = new MediaFlagDrawable(RuntimeEnvironment.getApplication(), MediaFlagDrawable.TYPE_GIF);
        badge.setType(MediaFlagDrawable.TYPE_VIDEO);
        badge.setBounds(0, 0, 100, 100);
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        badge.draw(new Canvas(drawn));
        String description = shadowOf(drawn).getDescription();
        assertTrue(description, description.contains("media_video_play_flag"));
    }
}
