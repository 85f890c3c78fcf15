package com.im.chat.recent;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.im.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.SignedInRule;

/**
 * The home page's avatars: a chat's row shows the contact's avatar, and the settings tab shows the user's own
 * (neither has a photo: each is the name's letter on a colour).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeAvatarsTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void theChatRowAndTheSettingsTabShowAvatars() throws Exception {
        ChatListFixture.addChat(user, "Bob");
        View row = ChatListFixture.waitForRow(user, "Bob");
        assertNotEquals("Bob's avatar", 0, Color.alpha(centre(row.findViewById(R.id.img_head))));
        View settingsTab = user.home.findViewById(R.id.nv_menu_settings);
        assertNotEquals("the settings tab's icon", 0, Color.alpha(centre(settingsTab.findViewById(R.id.iv_icon))));
    }

    /** The colour that the view draws at its centre. */
    private static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
