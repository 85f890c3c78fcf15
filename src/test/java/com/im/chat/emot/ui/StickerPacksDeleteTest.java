package com.im.chat.emot.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.emot.sticker.UserStickerManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import im.StickerPack;
import im.notif.StickerPacksUpdatedNotif;
import stubs.server.SignedInRule;

/**
 * Manage sticker packs, delete: on the packs screen, "Edit", the "Cats" pack ticked, "delete" and "Done"
 * leave the user with only "Dogs", on the server too (UPDATE_STICKER_PACKS).
 */
@RunWith(RobolectricTestRunner.class)
public class StickerPacksDeleteTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void aTickedPackIsDeletedOnDone() throws Exception {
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
        screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview).performClick();
        ChatFixture.layOut(screen);
        View cats = ChatFixture.withText(packs, "Cats");
        while (cats.getParent() != packs) cats = (View) cats.getParent();
        ((CheckBox) cats.findViewById(R.id.cb)).setChecked(true);
        screen.findViewById(com.dorlalor.im.R.id.tv_delete).performClick();
        ((TextView) screen.findViewById(com.dorlalor.im.R.id.action_bar_right_clickable_textview)).performClick();

        SignedInRule.waitFor("only Dogs on the server", () -> {
            synchronized (signedIn.server.store) {
                return signedIn.server.store.account(signedIn.userId).stickerPacks.equals(Collections.singletonList(7002));
            }
        });
        assertEquals(1, packs.getAdapter().getItemCount());
    }
}
