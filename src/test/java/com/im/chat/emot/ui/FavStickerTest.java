package com.im.chat.emot.ui;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.emot.widget.ShowStickerDialog;
import com.im.chat.emot.widget.emoji.EmojiPanelView;
import com.im.chat.emot.widget.emoji.views.StickerView;
import com.im.chat.recent.MessageTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import im.SharedPreference;
import com.im.chat.chatwindow.widgets.panels.input.StickerPanelSendTest;
import stubs.server.SignedInRule;

/**
 * Favourite stickers: a long press on a sticker in the chat's sticker panel opens its preview; "add to favourites"
 * there saves it among the user's favourite stickers, on the server (a shared preference) and in the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen: the sticker lies whole below the panel's bar
public class FavStickerTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void aLongPressedStickerIsAddedToTheFavourites() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        StickerPanelSendTest.addCatsPack(signedIn, "");
        signedIn.openChat(new MessageTarget(bob, false));
        View root = signedIn.home.getWindow().getDecorView();
        root.findViewById(R.id.emoji_click).performClick();
        View[] cell = {null};
        SignedInRule.waitFor("the Cats sticker in the panel", () -> {
            EmojiPanelView panel = ChatFixture.find(root, EmojiPanelView.class);
            ViewPager2 pages = panel == null ? null : panel.findViewById(R.id.view_pager);
            if (pages != null && pages.getCurrentItem() != 1) pages.setCurrentItem(1, false); // the stickers' page
            ChatFixture.layOut(root);
            return (cell[0] = find(root)) != null;
        });
        StickerInfo sticker = (StickerInfo) cell[0].getTag(R.id.tag_sticker_key);

        // the finger stays down on the sticker: after a while its preview opens
        int[] at = new int[2];
        cell[0].getLocationOnScreen(at);
        float x = at[0] + cell[0].getWidth() / 2f, y = at[1] + cell[0].getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        ChatFixture.find(root, StickerView.class).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        SignedInRule.waitFor("the sticker's preview", () -> ShadowDialog.getLatestDialog() instanceof ShowStickerDialog);
        SignedInRule.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_favorite));

        SignedInRule.waitFor("the favourite on the server and in the app", () -> {
            synchronized (signedIn.server.store) {
                SharedPreference pref = signedIn.server.store.account(signedIn.userId).prefs.values().stream()
                        .filter(p -> p.getType() == SharedPreference.Type.STICKER).findFirst().orElse(null);
                if (pref == null || !pref.getValue().contains("cat1")) return false;
            }
            return UserStickerManager.getInstance(signedIn.userId).isFavSticker(sticker);
        });
    }

    private static View find(View v) {
        if (v.isShown() && v.getTag(R.id.tag_sticker_key) instanceof StickerInfo) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
