package com.im.common.media.file.fileupdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelImageView;
import com.im.main.MainActivity;
import com.im.model.message.ImContentData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stubs.server.SignedInRule;

/**
 * Media sent into the user's own chat, one job after another in one signed-in session:
 * <ul>
 * <li>load images: a photo sent into a chat shows in its row, the picture decoded through the app's image loader
 * (the Glide requests of ImAppGlideModule);</li>
 * <li>upload files (a photo): a picture given to the chat's composer goes out through the upload: its file and its
 * thumbnail are uploaded and completed on the server, and the message on the server is a photo with its size,
 * its inline thumbnail and the uploaded thumbnail, not a file;</li>
 * <li>upload files (a video): a video given to the chat's composer goes out through the upload: its file and a
 * frame of it as thumbnail are uploaded and completed on the server, and the message on the server is a video
 * with its size and thumbnails, not a file;</li>
 * <li>upload files (a voice message): a finished recording, handed to the chat's record view as the recorder
 * hands it (the recorder itself needs the microphone and the AAC encoder), is uploaded and completed on the
 * server, and the message on the server is a voice message with its length and waveform, not a file.</li>
 * </ul>
 * Each job's message is the next one of the chat on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SendMediaTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void sentMediaReachTheServerAndShow() throws Exception {
        // Job: a sent photo is shown in its row.
        File shownPhoto = new File(signedIn.home.getFilesDir(), "beach.png");
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", shownPhoto);
        ChatUploads.pasteAndSend(signedIn, shownPhoto);
        ChatListView list = ChatFixture.find(signedIn.home.getWindow().getDecorView(), ChatListView.class);
        ImageReceiver[] shown = new ImageReceiver[1];
        SignedInRule.waitFor("the photo in its row", () -> {
            ChatFixture.layOut(signedIn.home);
            ModelImageView row = ChatFixture.rows(list) == 1 ? list.get(0).getInnerView(ModelImageView.class) : null;
            return row != null && (shown[0] = row.getImageReceiver()).hasImage();
        });
        // the photo, scaled to fit the loader's size but in its own proportions
        assertEquals(640 * shown[0].getBitmap().getHeight(), 480 * shown[0].getBitmap().getWidth());
        signedIn.settle();

        // Job: a pasted photo reaches the server as a photo.
        File photo = new File(signedIn.home.getFilesDir(), "dunes.png");
        BufferedImage pixels = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) for (int y = 0; y < 480; y++) pixels.setRGB(x, y, x * 7919 + y * 104729);
        ImageIO.write(pixels, "png", photo);
        ChatUploads.pasteAndSend(signedIn, photo);
        ImContentData.DataBean.MessagesBean image = sentContent(2);
        assertEquals("image", image.getType());
        assertEquals(640, image.getW());
        assertEquals(480, image.getH());
        assertTrue("inline thumbnail", image.getThumb_nail().length > 0);
        assertTrue(image.getThumbWidth() > 0 && image.getThumbHeight() > 0);
        assertEquals(image.getSize(), ChatUploads.uploaded(signedIn, image.getFileId()));
        assertEquals(image.getThumbSize(), ChatUploads.uploaded(signedIn, image.getThumbnailId()));
        signedIn.settle();

        // Job: a pasted video reaches the server as a video.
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
        ImContentData.DataBean.MessagesBean sentVideo = sentContent(3);
        assertEquals("video", sentVideo.getType());
        assertEquals(320, sentVideo.getW());
        assertEquals(240, sentVideo.getH());
        assertTrue("inline thumbnail", sentVideo.getThumb_nail().length > 0);
        assertEquals(body.length, ChatUploads.uploaded(signedIn, sentVideo.getFileId()));
        assertEquals(sentVideo.getThumbSize(), ChatUploads.uploaded(signedIn, sentVideo.getThumbnailId()));
        signedIn.settle();

        // Job: a recorded voice message reaches the server as voice.
        MainActivity home = ChatUploads.openOwnChat(signedIn);
        File voice = new File(home.getFilesDir(), "voice.aac");
        byte[] recorded = new byte[12_000];
        for (int i = 0; i < recorded.length; i++) recorded[i] = (byte) (i * 17);
        Files.write(voice.toPath(), recorded);
        byte[] waveform = {1, 5, 9, 14, 9, 5, 1};
        ChatUploads.sendRecording(home, voice, 3200, waveform);
        ImContentData.DataBean.MessagesBean sentVoice = sentContent(4);
        assertEquals("audio", sentVoice.getType());
        assertEquals(3200, sentVoice.getDuration());
        assertArrayEquals(waveform, sentVoice.getWaveform());
        assertEquals(recorded.length, ChatUploads.uploaded(signedIn, sentVoice.getFileId()));
    }

    /** The n-th message of the user's own chat on the server (as ChatUploads.sentContent gives the first), decrypted. */
    private ImContentData.DataBean.MessagesBean sentContent(int n) throws InterruptedException {
        return ChatUploads.decrypted(signedIn, ChatUploads.sentMessages(signedIn, signedIn.userId, n).get(n - 1));
    }
}
