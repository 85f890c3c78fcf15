package com.im.chat.emot.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.emot.sticker.StickerPackInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.emot.ui.HotStickerActivity;
import com.im.chat.emot.ui.StickerSetActivity;
import com.im.common.widget.segment.Segmenter;
import com.im.search.SelectContactsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.StickerPack;
import stubs.server.SignedInRule;

/**
 * Discover, preview and share packs on the discover screen, in one signed-in session:
 * <ul>
 * <li>Preview or share a pack: a pack tapped on the discover screen opens its preview; "share" there opens the
 * contact picker to send the pack's link.</li>
 * <li>Discover packs: "trending stickers" on the packs screen opens the discover screen; its "new" tab lists the
 * server's new packs, and adding one saves it to the user's packs on the server and in the app.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class StickerDiscoverTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void aNewPackIsSharedFromItsPreviewAndAdded() throws InterruptedException {
        // Preview or share a pack
        synchronized (user.server.store) {
            user.server.store.stickerCatalogue.put(7001, StickerPack.newBuilder().setStickerPackId(7001).setName("Cats").setLink("cats").setLastUpdated(1).build());
        }
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        HotStickerActivity discover = Robolectric.buildActivity(HotStickerActivity.class, HotStickerActivity.createIntent(user.home)).setup().get();
        ((Segmenter) discover.findViewById(R.id.tab_layout)).setSelectedPosition(1);
        RecyclerView shown = discover.findViewById(R.id.rv);
        SignedInRule.waitFor("the Cats row", () -> row(shown, "Cats") != null);

        row(shown, "Cats").findViewById(R.id.vg_content).performClick();
        SignedInRule.waitFor("the pack's preview", () -> ShadowDialog.getLatestDialog() instanceof ShowStickerDialog);
        Dialog preview = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.iv_share).performClick();
        Intent pick = shadowOf(discover).getNextStartedActivity();
        assertEquals(SelectContactsActivity.class.getName(), pick.getComponent().getClassName());
        preview.dismiss();
        discover.finish();

        // Discover packs: a new pack added from the "new" tab (the Cats pack is in the catalogue already)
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
    private static View row(RecyclerView list, String name) {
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
