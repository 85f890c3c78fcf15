package com.im.common.media.file.fileupdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import com.im.chat.message.attachment.VideoAttachment;
import com.im.common.media.file.playwhiledown.PlayWhileDownServer;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.im.R;
import com.im.chat.chatwindow.SAFActivity;
import com.im.chat.chatwindow.widgets.panels.input.MoreView;
import com.im.chat.message.attachment.FileAttachment;
import com.im.chat.message.imMsgCenter.ImMessageCache;
import com.im.chat.message.model.DefaultImplMessage;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Files and videos sent into the user's own chat, two jobs in one signed-in session:
 * <ul>
 * <li>upload files (a file sent into a chat): in the user's own chat, "more" -> file -> local files opens the
 * system picker; the picked file's bytes are uploaded to the server's file URLs and completed there, and the file
 * message then reaches the server's chat with the file's id;</li>
 * <li>play while downloading: a sent video's play address is a local server on 127.0.0.1, which fetches the file
 * from the IM server, decrypts it and streams it to the player: the player gets the video's own bytes (the video
 * is the chat's second message).</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class SendFileTest {
    @Rule public SignedInRule signedIn = new SignedInRule();
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedFileIsUploadedAndASentVideoStreams() throws Exception {
        // Job: a picked file is uploaded.
        byte[] body = new byte[40_000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        File report = folder.newFile("report.bin");
        Files.write(report.toPath(), body);

        // the home page resumed after the sign-up screens closed (the fixture only hands it the new intent)
        com.zenlenix.BaseActivity.instance = signedIn.home;
        MainActivity home = ChatUploads.openOwnChat(signedIn);
        home.findViewById(R.id.more_click).performClick();
        SignedInRule.idle();
        MoreView more = find(home.getWindow().getDecorView(), MoreView.class);
        assertNotNull("the more panel", more);
        RecyclerView items = find(more, RecyclerView.class);
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 1000);
        items.getChildAt(0).performClick();
        SignedInRule.idle();
        Dialog source = ShadowDialog.getLatestDialog();
        source.findViewById(R.id.file_source_local_files).performClick();
        SignedInRule.idle();

        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(SAFActivity.class.getName(), pick.getComponent().getClassName());
        SAFActivity saf = Robolectric.buildActivity(SAFActivity.class, pick).setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(saf).getNextStartedActivityForResult();
        Intent picked = new Intent().setData(Uri.fromFile(report));
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(report)));
        shadowOf(saf).receiveResult(ask.intent, Activity.RESULT_OK, picked);

        Store.FileEntry[] stored = new Store.FileEntry[1];
        SignedInRule.waitFor("the completed file on the server", () -> {
            synchronized (signedIn.server.store) {
                for (Store.FileEntry f : signedIn.server.store.files.values()) if (f.complete) stored[0] = f;
                return stored[0] != null;
            }
        });
        assertEquals(signedIn.userId, stored[0].owner);
        assertEquals(body.length, stored[0].size);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] part : stored[0].data.values()) all.write(part);
        assertEquals(body.length, all.size());

        // the chat message itself then reaches the server's chat, carrying the uploaded file's id
        im.Message sent = ChatUploads.sentMessage(signedIn);
        assertEquals(signedIn.userId, sent.getSender());
        DefaultImplMessage[] local = new DefaultImplMessage[1];
        SignedInRule.waitFor("the sent message under its server id", () ->
                (local[0] = ImMessageCache.getInstance(signedIn.userId).getMsgByUuid(sent.getDialogId(), sent.getMessageId(), sent.getClientMessageId())) != null);
        assertEquals(stored[0].id, ((FileAttachment) local[0].getAttachment()).getServerId());
        signedIn.settle();

        // Job: the local server streams the decrypted video.
        File video = new File(signedIn.home.getFilesDir(), "surf.mp4");
        byte[] clip = new byte[90_000];
        for (int i = 0; i < clip.length; i++) clip[i] = (byte) (i * 29 + i / 7);
        Files.write(video.toPath(), clip);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(video.getPath()), 0, 320, 240, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        ChatUploads.pasteAndSend(signedIn, video);
        im.Message sentVideo = ChatUploads.sentMessages(signedIn, signedIn.userId, 2).get(1); // the chat's second message, after the first job's file
        DefaultImplMessage[] localVideo = new DefaultImplMessage[1];
        SignedInRule.waitFor("the sent video under its server id", () ->
                (localVideo[0] = ImMessageCache.getInstance(signedIn.userId).getMsgByUuid(sentVideo.getDialogId(), sentVideo.getMessageId(), sentVideo.getClientMessageId())) != null);

        String url = PlayWhileDownServer.getInstance().getPlayUrl(localVideo[0], ((VideoAttachment) localVideo[0].getAttachment()).getServerId());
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
        assertArrayEquals(clip, (byte[]) played.get());
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
