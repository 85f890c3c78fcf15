package com.im.common.media.file.fileupdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.im.model.message.ImContentData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubs.server.SignedInRule;

/**
 * Upload files (a photo sent into a chat): a picture given to the chat's composer goes out through
 * the upload: its file and its thumbnail are uploaded and completed on the server, and the message
 * on the server is a photo with its size, its inline thumbnail and the uploaded thumbnail, not a file.
 */
@RunWith(RobolectricTestRunner.class)
public class SendPhotoTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void pastedPhotoReachesTheServerAsAPhoto() throws Exception {
        File photo = new File(signedIn.home.getFilesDir(), "beach.png");
        BufferedImage pixels = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) for (int y = 0; y < 480; y++) pixels.setRGB(x, y, x * 7919 + y * 104729);
        ImageIO.write(pixels, "png", photo);
        ChatUploads.pasteAndSend(signedIn, photo);

        ImContentData.DataBean.MessagesBean image = ChatUploads.sentContent(signedIn);
        assertEquals("image", image.getType());
        assertEquals(640, image.getW());
        assertEquals(480, image.getH());
        assertTrue("inline thumbnail", image.getThumb_nail().length > 0);
        assertTrue(image.getThumbWidth() > 0 && image.getThumbHeight() > 0);
        assertEquals(image.getSize(), ChatUploads.uploaded(signedIn, image.getFileId()));
        assertEquals(image.getThumbSize(), ChatUploads.uploaded(signedIn, image.getThumbnailId()));
    }
}
