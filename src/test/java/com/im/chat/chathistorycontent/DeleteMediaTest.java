package com.im.chat.chathistorycontent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.im.R;
import com.im.chat.chathistorycontent.itemview.MediaItemLayout;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.message.constant.SessionTypeEnum;
import com.im.common.media.file.fileupdownload.ChatUploads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.server.SignedInRule;

/**
 * Delete media: on a chat's shared-content page (its media tab) a long press on a photo offers
 * "delete"; "delete for me" removes the photo's message.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteMediaTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aLongPressedPhotoIsDeleted() throws Exception {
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
