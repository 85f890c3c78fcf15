package com.im.chat.chathistorycontent.imagebrowse.mediabrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.modelview.ModelImageView;
import com.im.common.media.file.fileupdownload.ChatUploads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.server.SignedInRule;

/**
 * View photos full screen and act on them: a tap on a photo in the chat opens it full screen; its
 * menu's "delete" with "delete for me" removes the message from the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgMediaBrowseActivityTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aTappedPhotoOpensFullScreenAndItsMenuDeletesIt() throws Exception {
        BooleanSupplier stored = ChatUploads.sendPhoto(signedIn);
        Intent open = ChatFixture.tapMedia(signedIn, ModelImageView.class);
        assertEquals(MsgMediaBrowseActivity.class.getName(), open.getComponent().getClassName());
        MsgMediaBrowseActivity viewer = Robolectric.buildActivity(MsgMediaBrowseActivity.class, open).setup().get();
        SignedInRule.idle();
        ChatFixture.find(viewer.getWindow().getDecorView(), MsgBrowseMaskView.class).findViewById(R.id.iv_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_delete).performClick();
        SignedInRule.idle();
        assertTrue("delete for me", ChatFixture.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), viewer.getString(R.string.media_delete_for_mine)));
        SignedInRule.waitFor("the photo's message deleted", () -> !stored.getAsBoolean());
    }
}
