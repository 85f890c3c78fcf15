package com.im.chat.chathistorycontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.im.R;
import com.im.chat.chathistorycontent.itemview.MediaItemLayout;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.chat.recent.MessageTarget;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.server.SignedInRule;

/**
 * A chat's shared-content page, in one signed-in session:
 * <ul>
 * <li>Browse a chat's shared content: the page opened for the user's own chat (the way the user card opens it)
 * builds its five tabs (media, files, links, music, voice), and the files tab shows its list.</li>
 * <li>Delete media: on the page's media tab a long press on a photo offers "delete"; "delete for me" removes the
 * photo's message.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSharedContentTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void pageOpensWithItsFiveTabsAndALongPressedPhotoIsDeleted() throws Exception {
        // Browse a chat's shared content: the page opens with its five tabs
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(signedIn.userId, false));

        ChatHistoryContentActivity.launch(home, String.valueOf(signedIn.userId), SessionTypeEnum.P2P);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertNotNull("the shared-content page did not open", open);
        assertEquals(ChatHistoryContentActivity.class.getName(), open.getComponent().getClassName());
        ChatHistoryContentActivity first = Robolectric.buildActivity(ChatHistoryContentActivity.class, open).setup().get();
        ViewPager pages = first.findViewById(R.id.vp_main);
        assertEquals(5, pages.getAdapter().getCount());
        pages.setCurrentItem(1, false);
        SignedInRule.idle();
        assertTrue(first.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HistoryFileFragment && f.getView() != null
                && f.getView().findViewById(R.id.rv_file) != null));
        first.finish();

        // Delete media: a long-pressed photo is deleted
        BooleanSupplier stored = ChatUploads.sendPhoto(signedIn);

        ChatHistoryContentActivity.launch(signedIn.home, String.valueOf(signedIn.userId), SessionTypeEnum.P2P);
        ChatHistoryContentActivity page = Robolectric.buildActivity(ChatHistoryContentActivity.class, shadowOf(signedIn.home).getNextStartedActivity()).setup().get();
        MediaItemLayout[] item = new MediaItemLayout[1];
        SignedInRule.waitFor("the photo on the media tab", () -> {
            SignedInRule.idle();
            ChatFixture.layOut(page);
            return (item[0] = ChatFixture.find(page.getWindow().getDecorView(), MediaItemLayout.class)) != null;
        });
        item[0].performLongClick();
        SignedInRule.idle();
        assertTrue("delete in the menu", ChatFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.media_delete)));
        SignedInRule.idle();
        // the user's own chat is their storage: "delete for me" reads "delete from my storage" there
        assertTrue("delete for me", ChatFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.media_delete_for_my_storage)));
        SignedInRule.waitFor("the photo's message deleted", () -> !stored.getAsBoolean());
    }
}
