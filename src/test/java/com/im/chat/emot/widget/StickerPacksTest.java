package com.im.chat.emot.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.emot.ui.StickerSetActivity;
import com.im.common.string.LinkHandler;
import com.im.common.activity.WebViewActivity;
import com.im.main.MainActivity;
import com.im.setting.SettingPowerSavingActivity;
import com.im.setting.SettingsPagesTest;
import com.im.setting.manager.SettingManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import im.StickerPack;
import im.notif.StickerPacksUpdatedNotif;
import stubs.server.SignedInRule;

/**
 * Manage sticker and custom-emoji packs on the packs screen, in one signed-in session:
 * <ul>
 * <li>Edit mode: the screen that settings opens shows the user's packs with "Edit"; in edit mode the delete bar
 * shows and the button reads "Done", which leaves edit mode again.</li>
 * <li>Sticker settings: "Suggest stickers" and "Suggest animated emoji", switched in their rows, are stored; "Loop
 * animated emoji" opens the power saving page and "Create your own stickers" the sticker platform.</li>
 * <li>Delete: "Edit", the "Cats" pack ticked, "delete" and "Done" leave the user with only "Dogs", on the server
 * too (UPDATE_STICKER_PACKS).</li>
 * <li>Preview a pack from its link: an "add stickers" link with the "Cats" pack's share URL opens the packs screen,
 * which asks the server for the pack and previews its three stickers; "add" there saves the pack to the user's
 * packs on the server.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPacksTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void editModeDeletesAPackAndALinkAddsOne() throws Exception {
        // Edit mode shows the delete bar
        StickerSetActivity first = Robolectric.buildActivity(StickerSetActivity.class, new Intent(signedIn.home, StickerSetActivity.class)).setup().get();
        View delete = ChatFixture.withText(first.getWindow().getDecorView(), first.getString(R.string.delete));
        assertFalse(delete.isShown());

        SettingsPagesTest.tapText(first, first.getString(R.string.common_edit));
        assertTrue(delete.isShown());
        SettingsPagesTest.tapText(first, first.getString(R.string.done));
        assertFalse(delete.isShown());
        assertNotNull(ChatFixture.withText(first.getWindow().getDecorView(), first.getString(R.string.common_edit)));

        // Sticker settings: the suggestions' switches, found by their names, are stored; the loop rows open the
        // power saving page, the link the sticker platform
        SettingManager settings = SettingManager.getInstance(signedIn.userId);
        boolean suggest = settings.isSuggestSticker();
        SettingsPagesTest.toggle(first, first.getString(R.string.sticker_suggest));
        assertEquals(!suggest, settings.isSuggestSticker());
        boolean suggestEmoji = settings.isSuggestAnimEmoji();
        SettingsPagesTest.toggle(first, first.getString(R.string.sticker_suggest_anim_emoji));
        assertEquals(!suggestEmoji, settings.isSuggestAnimEmoji());
        SettingsPagesTest.tapText(first, first.getString(R.string.sticker_loop_anim_emoji));
        assertEquals(SettingPowerSavingActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        SettingsPagesTest.tapText(first, first.getString(R.string.sticker_link));
        assertEquals(WebViewActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        first.finish();

        // Delete: a ticked pack is deleted on "Done"
        synchronized (signedIn.server.store) {
            for (int id : new int[]{7001, 7002}) {
                StickerPack.Builder pack = StickerPack.newBuilder().setStickerPackId(id).setName(id == 7001 ? "Cats" : "Dogs").setLink("p" + id).setLastUpdated(1);
                pack.addStickers(im.Sticker.newBuilder().setStickerFileId("s" + id).setStickerPackId(id).setWidth(256).setHeight(256).setFileType("webp"));
                signedIn.server.store.stickerCatalogue.put(id, pack.build());
                signedIn.server.store.account(signedIn.userId).stickerPacks.add(id);
            }
        }
        SignedInRule.waitFor("the two packs", () -> {
            signedIn.server.push(signedIn.userId, -1, 91, StickerPacksUpdatedNotif.newBuilder().addStickerPackId(7001).addStickerPackId(7002).build());
            return UserStickerManager.getInstance(signedIn.userId).getMyStickerPacks().size() == 2;
        });
        StickerSetActivity screen = Robolectric.buildActivity(StickerSetActivity.class, new Intent(signedIn.home, StickerSetActivity.class)).setup().get();
        RecyclerView packs = screen.findViewById(R.id.rv_my_stickers);
        SignedInRule.waitFor("the packs' rows", () -> {
            ChatFixture.layOut(screen);
            return packs.getChildCount() == 2;
        });
        SettingsPagesTest.tapText(screen, screen.getString(R.string.common_edit));
        ChatFixture.layOut(screen);
        View cats = ChatFixture.withText(packs, "Cats");
        while (cats.getParent() != packs) cats = (View) cats.getParent();
        ((CheckBox) cats.findViewById(R.id.cb)).setChecked(true);
        SettingsPagesTest.tapText(screen, screen.getString(R.string.delete));
        SettingsPagesTest.tapText(screen, screen.getString(R.string.done));

        SignedInRule.waitFor("only Dogs on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.account(signedIn.userId).stickerPacks.equals(Collections.singletonList(7002));
            }
        });
        assertEquals(1, packs.getAdapter().getItemCount());
        screen.finish();

        // Preview a pack from its link, and add it (a pack of its own id: 7001 was the deleted "Cats")
        StickerPack.Builder linked = StickerPack.newBuilder().setStickerPackId(7003).setName("Cats").setLink("cats").setLastUpdated(1);
        for (int i = 1; i <= 3; i++) {
            linked.addStickers(im.Sticker.newBuilder().setStickerFileId("cat" + i).setStickerPackId(7003).setWidth(256).setHeight(256).setFileType("webp"));
        }
        synchronized (signedIn.server.store) {
            signedIn.server.store.stickerCatalogue.put(7003, linked.build());
        }
        SignedInRule.waitFor("online", () -> signedIn.server.online(signedIn.userId));
        MainActivity home = signedIn.home;
        while (shadowOf(home).getNextStartedActivity() != null) ; // screens opened before
        String link = LinkHandler.getFirstScheme() + "://addstickers?link=https://chat.example/addstickers/cats";
        signedIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(home, MainActivity.class));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(StickerSetActivity.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(StickerSetActivity.class, opened).setup();

        SignedInRule.waitFor("the pack's preview", () -> ShadowDialog.getLatestDialog() instanceof ShowStickerDialog && ShadowDialog.getLatestDialog().isShowing());
        ShowStickerDialog preview = (ShowStickerDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cats", ((TextView) preview.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(3, preview.getRecyclerView2().getAdapter().getItemCount());
        preview.findViewById(R.id.tv_delete).performClick();
        SignedInRule.waitFor("Cats saved on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.account(signedIn.userId).stickerPacks.contains(7003);
            }
        });
    }
}
