package com.im.common.glide;

import static org.junit.Assert.assertEquals;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelImageView;
import com.im.common.media.file.fileupdownload.ChatUploads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubs.server.SignedInRule;

/**
 * Load images: a photo sent into a chat shows in its row, the picture decoded through the app's
 * image loader (the Glide requests of ImAppGlideModule).
 */
@RunWith(RobolectricTestRunner.class)
public class SentPhotoShownTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aSentPhotoIsShownInItsRow() throws Exception {
        File photo = new File(signedIn.home.getFilesDir(), "beach.png");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", photo);
        ChatUploads.pasteAndSend(signedIn, photo);

        ChatListView list = ChatFixture.find(signedIn.home.getWindow().getDecorView(), ChatListView.class);
        ImageReceiver[] shown = new ImageReceiver[1];
        SignedInRule.waitFor("the photo in its row", () -> {
            ChatFixture.layOut(signedIn.home);
            ModelImageView row = ChatFixture.rows(list) == 1 ? list.get(0).getInnerView(ModelImageView.class) : null;
            return row != null && (shown[0] = row.getImageReceiver()).hasImage();
        });
        // the photo, scaled to fit the loader's size but in its own proportions
        assertEquals(640 * shown[0].getBitmap().getHeight(), 480 * shown[0].getBitmap().getWidth());
    }
}
