package com.im.chat.emot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.emot.sticker.StickerPackInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.common.widget.segment.Segmenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.StickerPack;
import stubs.server.SignedInRule;

/**
 * Discover packs: "trending stickers" on the packs screen opens the discover screen; its "new" tab
 * lists the server's new packs, and adding one saves it to the user's packs on the server and in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class HotStickerActivityTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void addANewPack() throws InterruptedException {
        synchronized (user.server.store) {
            user.server.store.stickerCatalogue.put(7001, StickerPack.newBuilder().setStickerPackId(7001).setName("Cats").setLastUpdated(1).build());
        }
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        StickerSetActivity packs = Robolectric.buildActivity(StickerSetActivity.class, new Intent(user.home, StickerSetActivity.class)).setup().get();
        View trending = packs.findViewById(R.id.tv_trending_stickers);
        ChatFixture.layOut(packs);
        assertTrue("'trending stickers' has a size", trending.getWidth() > 0 && trending.getHeight() > 0);
        trending.performClick();
        Intent open = shadowOf(packs).getNextStartedActivity();
        assertEquals(HotStickerActivity.class.getName(), open.getComponent().getClassName());
        HotStickerActivity screen = Robolectric.buildActivity(HotStickerActivity.class, open).setup().get();
        ((Segmenter) screen.findViewById(R.id.tab_layout)).setSelectedPosition(1);
        RecyclerView list = screen.findViewById(R.id.rv);
        SignedInRule.waitFor("the Cats row", () -> row(list, "Cats") != null);

        row(list, "Cats").findViewById(R.id.iv_operate).performClick();
        SignedInRule.waitFor("Cats saved on the server", () -> {
            synchronized (user.server.store) {
                return user.server.store.account(user.userId).stickerPacks.contains(7001);
            }
        });
        SignedInRule.waitFor("Cats in the user's packs", () -> {
            for (StickerPackInfo pack : UserStickerManager.getInstance(user.userId).getMyStickerPacks()) {
                if (pack.getPackId() == 7001) return true;
            }
            return false;
        });
    }

    /** The list's row that shows this pack name, laid out; null when there is none. */
    public static View row(RecyclerView list, String name) {
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(com.zenlenix.R.id.tv_name);
            if (title != null && name.contentEquals(title.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
