package com.im.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;


import com.im.chat.chatwindow.ChatFixture;
import com.im.common.media.file.fileupdownload.ChatUploads;
import com.im.model.message.ImContentData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import stubs.server.SignedInRule;

/**
 * Receive shares from other apps, several pictures at once (ACTION_SEND_MULTIPLE): each goes to the
 * picked chat as a photo of its own size, not as a file.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareMultipleImagesTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void sharedPicturesArriveAsPhotos() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ArrayList<Uri> pictures = new ArrayList<>();
        for (int width : new int[]{320, 640}) {
            File picture = new File(signedIn.home.getFilesDir(), "shot" + width + ".png");
            ImageIO.write(new BufferedImage(width, 240, BufferedImage.TYPE_INT_RGB), "png", picture);
            pictures.add(Uri.fromFile(picture));
        }
        while (shadowOf(signedIn.home).getNextStartedActivity() != null) ; // screens opened before
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures).setClass(signedIn.home, ExtShareBridgeActivity.class);
        ExtShareBridgeActivity bridge = Robolectric.buildActivity(ExtShareBridgeActivity.class, share).setup().get();
        ExtShareBridgeActivityTest.pickBob(bridge);

        int widths = 0;
        for (im.Message m : ChatUploads.sentMessages(signedIn, bob, 2)) {
            ImContentData.DataBean.MessagesBean photo = ChatUploads.decrypted(signedIn, m);
            assertEquals("image", photo.getType());
            widths += photo.getW();
        }
        assertEquals(320 + 640, widths);
        signedIn.settle();
    }
}
