package com.im.chat.emot.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.emot.ui.HotStickerActivity;
import com.im.chat.emot.ui.HotStickerActivityTest;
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
 * Preview or share a pack: a pack tapped on the discover screen opens its preview; "share" there opens
 * the contact picker to send the pack's link.
 */
@RunWith(RobolectricTestRunner.class)
public class PackShareTest {
    @Rule public final SignedInRule user = new SignedInRule();

    @Test
    public void shareAPackFromItsPreview() throws InterruptedException {
        synchronized (user.server.store) {
            user.server.store.stickerCatalogue.put(7001, StickerPack.newBuilder().setStickerPackId(7001).setName("Cats").setLink("cats").setLastUpdated(1).build());
        }
        SignedInRule.waitFor("online", () -> user.server.online(user.userId));
        HotStickerActivity screen = Robolectric.buildActivity(HotStickerActivity.class, HotStickerActivity.createIntent(user.home)).setup().get();
        ((Segmenter) screen.findViewById(R.id.tab_layout)).setSelectedPosition(1);
        RecyclerView list = screen.findViewById(R.id.rv);
        SignedInRule.waitFor("the Cats row", () -> HotStickerActivityTest.row(list, "Cats") != null);

        HotStickerActivityTest.row(list, "Cats").findViewById(R.id.vg_content).performClick();
        SignedInRule.waitFor("the pack's preview", () -> ShadowDialog.getLatestDialog() instanceof ShowStickerDialog);
        Dialog preview = ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.iv_share).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectContactsActivity.class.getName(), pick.getComponent().getClassName());
    }
}
