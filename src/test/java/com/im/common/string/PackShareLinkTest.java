package com.im.common.string;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.im.R;
import com.im.chat.emot.widget.ShowStickerDialog;
import com.im.main.MainActivity;
import com.im.user.uinfo.UserAccountManager2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import im.StickerPack;
import stubs.server.SignedInRule;

/**
 * A pack's share link (https, on the server's link host) opened from outside a chat, with no message
 * cell behind it, previews the pack over the current screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PackShareLinkTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void aShareLinkWithoutAMessagePreviewsThePack() throws Exception {
        StickerPack.Builder cats = StickerPack.newBuilder().setStickerPackId(7002).setName("Cats").setLink("cats").setLastUpdated(1);
        cats.addStickers(im.Sticker.newBuilder().setStickerFileId("cat1").setStickerPackId(7002).setWidth(256).setHeight(256).setFileType("webp"));
        synchronized (signedIn.server.store) {
            signedIn.server.store.stickerCatalogue.put(7002, cats.build());
        }
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        String link = "https://" + UserAccountManager2.getInstance().getLinkBaseHost() + "/addstickers/cats";
        signedIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(signedIn.home, MainActivity.class));

        SignedInRule.waitFor("the pack's preview", () -> ShadowDialog.getLatestDialog() instanceof ShowStickerDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Cats", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_name)).getText().toString());
    }
}
