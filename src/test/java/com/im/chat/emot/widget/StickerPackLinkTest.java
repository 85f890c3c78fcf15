package com.im.chat.emot.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.im.R;
import com.im.chat.emot.ui.StickerSetActivity;
import com.im.common.string.LinkHandler;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.StickerPack;
import stubs.server.SignedInRule;

/**
 * Preview a pack from its link: an "add stickers" link with the "Cats" pack's share URL opens the packs
 * screen, which asks the server for the pack and previews its three stickers; "add" there saves the
 * pack to the user's packs on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPackLinkTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void aPackLinkPreviewsThePackWhichCanBeAdded() throws Exception {
        StickerPack.Builder cats = StickerPack.newBuilder().setStickerPackId(7001).setName("Cats").setLink("cats").setLastUpdated(1);
        for (int i = 1; i <= 3; i++) {
            cats.addStickers(im.Sticker.newBuilder().setStickerFileId("cat" + i).setStickerPackId(7001).setWidth(256).setHeight(256).setFileType("webp"));
        }
        synchronized (signedIn.server.store) {
            signedIn.server.store.stickerCatalogue.put(7001, cats.build());
        }
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        MainActivity home = signedIn.home;
        while (shadowOf(home).getNextStartedActivity() != null) ; // screens opened before
        String link = LinkHandler.getFirstScheme() + "://addstickers?link=https://chat.example/addstickers/cats";
        signedIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(home, MainActivity.class));
        Intent packs = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerSetActivity.class.getName(), packs.getComponent().getClassName());
        Robolectric.buildActivity(StickerSetActivity.class, packs).setup();

        SignedInRule.waitFor("the pack's preview", () -> ShadowDialog.getLatestDialog() instanceof ShowStickerDialog && ShadowDialog.getLatestDialog().isShowing());
        ShowStickerDialog preview = (ShowStickerDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cats", ((TextView) preview.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(3, preview.getRecyclerView2().getAdapter().getItemCount());
        preview.findViewById(R.id.tv_delete).performClick();
        SignedInRule.waitFor("Cats saved on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.account(signedIn.userId).stickerPacks.contains(7001);
            }
        });
    }
}
