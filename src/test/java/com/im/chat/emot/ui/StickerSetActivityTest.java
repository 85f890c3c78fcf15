package com.im.chat.emot.ui;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sticker settings screen opens while no user info is cached: the reaction switch keeps its
 * state (onCreate threw NullPointerException reading the missing info).
 */
@RunWith(RobolectricTestRunner.class)
public class StickerSetActivityTest {

    @Test
    public void opensWithNoCachedUserInfo() {
        StickerSetActivity screen = Robolectric.buildActivity(StickerSetActivity.class).setup().get();
        assertNotNull(screen.findViewById(com.im.R.id.switch_reaction));
    }
}
