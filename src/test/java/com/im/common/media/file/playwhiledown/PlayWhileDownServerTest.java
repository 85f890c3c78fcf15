package com.im.common.media.file.playwhiledown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.im.chat.message.attachment.VideoAttachment;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.common.media.file.fileupdownload.ChatUploads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.SignedInRule;

/**
 * Play while downloading: a sent video's play address is a local server on 127.0.0.1, which fetches
 * the file from the IM server, decrypts it and streams it to the player: the player gets the video's
 * own bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayWhileDownServerTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void localServerStreamsTheDecryptedVideo() throws Exception {
        File video = new File(signedIn.home.getFilesDir(), "surf.mp4");
        byte[] body = new byte[90_000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 29 + i / 7);
        Files.write(video.toPath(), body);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(video.getPath()), 0, 320, 240, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        ChatUploads.pasteAndSend(signedIn, video);
        im.Message sent = ChatUploads.sentMessage(signedIn);
        DefaultImplMessage[] local = new DefaultImplMessage[1];
        SignedInRule.waitFor("the sent video under its server id", () ->
                (local[0] = ImMessageCache.getInstance(signedIn.userId).getMsgByUuid(sent.getDialogId(), sent.getMessageId(), sent.getClientMessageId())) != null);

        String url = PlayWhileDownServer.getInstance().getPlayUrl(local[0], ((VideoAttachment) local[0].getAttachment()).getServerId());
        assertTrue(url, url.startsWith("http://127.0.0.1:"));
        // the player reads the address on its own thread
        AtomicReference<Object> played = new AtomicReference<>();
        new Thread(() -> {
            try {
                HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = http.getInputStream()) {
                    played.set(in.readAllBytes());
                }
            } catch (Exception e) {
                played.set(e);
            }
        }).start();
        SignedInRule.waitFor("the streamed video", () -> played.get() != null);
        if (played.get() instanceof Exception) throw (Exception) played.get();
        assertArrayEquals(body, (byte[]) played.get());
    }
}
