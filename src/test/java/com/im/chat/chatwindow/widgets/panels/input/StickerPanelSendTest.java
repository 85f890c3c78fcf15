/*
 * Tests the full sticker send path. It creates a chat with Bob and grants the user the "Cats" pack
 * through the stub server's store and a push. It opens the chat, opens the emoji panel and polls
 * until a visible view tagged with a StickerInfo appears on the stickers page. After tapping that
 * view, it waits for the message to reach the server's store, then for the local cache to hold it
 * under its server id. Finally it checks that the attachment names cat1. addCatsPack is public and
 * static, so other tests can give a user the same pack.
 */
package com.im.chat.chatwindow.widgets.panels.input;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.emot.sticker.StickerInfo;
import com.im.chat.emot.sticker.UserStickerManager;
import com.im.chat.emot.widget.emoji.EmojiPanelView;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.chat.recent.MessageTarget;
import com.im.chat.session.extension.StickerAttachment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.Message;
import im.StickerPack;
import im.notif.StickerPacksUpdatedNotif;
import stubs.server.SignedInRule;
import stubs.server.Store;

/** The chat's sticker panel lists the user's "Cats" pack; a tap on one of its stickers sends it to the chat as a sticker message. */
@RunWith(RobolectricTestRunner.class)
public class StickerPanelSendTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void pickingAStickerFromThePanelSendsIt() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        addCatsPack(signedIn, "");

        signedIn.openChat(new MessageTarget(bob, false));
        signedIn.settle();
        View root = signedIn.home.getWindow().getDecorView();
        root.findViewById(R.id.emoji_click).performClick();
        // Lambdas can only capture effectively final locals, so the poll passes the found view out
        // through a one-element array; sent and local below work the same way.
        View[] cell = {null};
        SignedInRule.waitFor("the Cats sticker in the panel", () -> {
            View panel = find(root, v -> v instanceof EmojiPanelView);
            ViewPager2 pages = panel == null ? null : panel.findViewById(R.id.view_pager);
            // The page is only set when it is not already 1, so repeated polls do not keep
            // resetting the pager.
            if (pages != null && pages.getCurrentItem() != 1) pages.setCurrentItem(1, false); // the stickers' page
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // isShown() skips cells on pages that are not showing; a cell counts only when its
            // sticker tag holds a StickerInfo.
            return (cell[0] = find(root, v -> v.isShown() && v.getTag(R.id.tag_sticker_key) instanceof StickerInfo)) != null;
        });
        cell[0].performClick();

        String dialog = Store.privateDialogId(signedIn.userId, bob);
        Message[] sent = {null};
        SignedInRule.waitFor("the sticker message on the server", () -> {
            // The store is read under its own lock, the same lock addCatsPack holds while writing
            // to it.
            synchronized (signedIn.server.store) {
                Store.Chat chat = signedIn.server.store.chats.get(dialog);
                // The last entry of the chat's message map must be sent by the signed-in user; it
                // is kept for the cache lookup.
                return chat != null && !chat.messages.isEmpty() && (sent[0] = chat.messages.lastEntry().getValue()).getSender() == signedIn.userId;
            }
        });
        DefaultImplMessage[] local = {null};
        SignedInRule.waitFor("the sent message under its server id", () ->
                (local[0] = ImMessageCache.getInstance(signedIn.userId).getMsgByUuid(dialog, sent[0].getMessageId(), sent[0].getClientMessageId())) != null);
        assertEquals("cat1", ((StickerAttachment) local[0].getAttachment()).getFileId());
    }

    private static View find(View v, java.util.function.Predicate<View> which) {
        if (which.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), which);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user gets the "Cats" pack (one sticker, cat1, with this hint), and the app has it. */
    public static void addCatsPack(SignedInRule signedIn, String hint) throws InterruptedException {
        // Id 7001 ties together the catalogue entry, its one sticker and the account's pack list.
        StickerPack.Builder cats = StickerPack.newBuilder().setStickerPackId(7001).setName("Cats").setLink("cats").setLastUpdated(1);
        cats.addStickers(im.Sticker.newBuilder().setStickerFileId("cat1").setStickerPackId(7001).setWidth(256).setHeight(256).setFileType("webp").setHint(hint));
        // The catalogue and the account's pack list are changed together under the store's lock.
        synchronized (signedIn.server.store) {
            signedIn.server.store.stickerCatalogue.put(7001, cats.build());
            signedIn.server.store.account(signedIn.userId).stickerPacks.add(7001);
        }
        // the server tells of the user's new pack (again until the app, still loading its packs, has it)
        SignedInRule.waitFor("the Cats pack", () -> {
            signedIn.server.push(signedIn.userId, -1, 91, StickerPacksUpdatedNotif.newBuilder().addStickerPackId(7001).build());
            // The poll ends once the manager lists any pack, since this is the only pack added.
            return !UserStickerManager.getInstance(signedIn.userId).getMyStickerPacks().isEmpty();
        });
    }
}
