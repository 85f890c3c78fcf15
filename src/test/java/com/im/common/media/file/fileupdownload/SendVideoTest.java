package com.im.common.media.file.fileupdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.im.model.message.ImContentData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import stubs.server.SignedInRule;

/**
 * Upload files (a video sent into a chat): a video given to the chat's composer goes out through
 * the upload: its file and a frame of it as thumbnail are uploaded and completed on the server, and
 * the message on the server is a video with its size and thumbnails, not a file.
 */
@RunWith(RobolectricTestRunner.class)
public class SendVideoTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void pastedVideoReachesTheServerAsAVideo() throws Exception {
        File video = new File(signedIn.home.getFilesDir(), "waves.mp4");
        byte[] body = new byte[30_000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 13);
        Files.write(video.toPath(), body);
        // what the device's media decoder reads from the file: its size, length and first frame
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xff3366aa);
        ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(video.getPath()), 0, 320, 240, frame);
        ChatUploads.pasteAndSend(signedIn, video);

        ImContentData.DataBean.MessagesBean sent = ChatUploads.sentContent(signedIn);
        assertEquals("video", sent.getType());
        assertEquals(320, sent.getW());
        assertEquals(240, sent.getH());
        assertTrue("inline thumbnail", sent.getThumb_nail().length > 0);
        assertEquals(body.length, ChatUploads.uploaded(signedIn, sent.getFileId()));
        assertEquals(sent.getThumbSize(), ChatUploads.uploaded(signedIn, sent.getThumbnailId()));
    }
}
