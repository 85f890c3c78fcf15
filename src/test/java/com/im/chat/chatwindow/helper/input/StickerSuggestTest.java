package com.im.chat.chatwindow.helper.input;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.widgets.panels.ChatEmojiStickerSuggestView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.recent.MessageTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.Message;
import im.StickerPack;
import im.notif.StickerPacksUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Get sticker suggestions: short text typed in a chat's composer that a sticker of the user's packs hints at
 * ("kitty" in "Cats") shows that sticker in the suggestion strip above the input; a tap on it sends it to the
 * chat as a sticker message and empties the input.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerSuggestTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void typedHintSuggestsTheStickerAndATapSendsIt() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        StickerPack.Builder cats = StickerPack.newBuilder().setStickerPackId(7001).setName("Cats").setLink("cats").setLastUpdated(1);
        cats.addStickers(im.Sticker.newBuilder().setStickerFileId("cat1").setStickerPackId(7001).setWidth(256).setHeight(256).setFileType("webp").setHint("kitty"));
        synchronized (signedIn.server.store) {
            signedIn.server.store.stickerCatalogue.put(7001, cats.build());
            signedIn.server.store.account(signedIn.userId).stickerPacks.add(7001);
        }
        SignedInRule.waitFor("the Cats pack", () -> {
            signedIn.server.push(signedIn.userId, -1, 91, StickerPacksUpdatedNotif.newBuilder().addStickerPackId(7001).build());
            // searched once the pack is marked as the user's
            java.util.List<com.im.chat.emot.sticker.StickerPackInfo> packs = UserStickerManager.getInstance(signedIn.userId).getMyStickerPacks();
            return !packs.isEmpty() && packs.get(0).isPending();
        });
        signedIn.openChat(new MessageTarget(bob, false));
        View root = signedIn.home.getWindow().getDecorView();
        InputPanelEditText edit = root.findViewById(R.id.edit);
        edit.setText("kitty");

        View[] cell = {null};
        SignedInRule.waitFor("the suggested sticker", () -> {
            ChatFixture.layOut(root);
            ChatEmojiStickerSuggestView strip = ChatFixture.find(root, ChatEmojiStickerSuggestView.class);
            return strip != null && strip.getVisibility() == View.VISIBLE && (cell[0] = stickerCell(strip)) != null;
        });
        assertEquals("cat1", ((StickerInfo) cell[0].getTag(R.id.tag_sticker_key)).getFileId());
        cell[0].performClick();

        String dialog = Store.privateDialogId(signedIn.userId, bob);
        Message[] sent = {null};
        SignedInRule.waitFor("the sticker message on the server", () -> {
            synchronized (signedIn.server.store) {
                Store.Chat chat = signedIn.server.store.chats.get(dialog);
                return chat != null && !chat.messages.isEmpty() && (sent[0] = chat.messages.lastEntry().getValue()).getSender() == signedIn.userId;
            }
        });
        assertEquals("", edit.getText().toString());
    }

    private static View stickerCell(View v) {
        if (v.getTag(R.id.tag_sticker_key) instanceof StickerInfo) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = stickerCell(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
