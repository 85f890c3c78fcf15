package com.im.chat.chathistorycontent.imagebrowse.custommediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.MsgBrowseVideoView;
import com.im.chat.chathistorycontent.imagebrowse.mediabrowser.MsgMediaBrowseActivity;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.modelview.ModelVideoView;
import com.im.chat.recent.MessageTarget;
import com.im.common.media.file.fileupdownload.ChatUploads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import im.content.Content;
import im.content.FileThumb;
import im.content.Video;
import im.content.FileInfo;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Play videos: a tap on a contact's video in the chat opens it full screen on its video page; once
 * the page's surface is there, the player streams the video (through the local play-while-download
 * server) and the page shows its loading state while it buffers. (Decoding the frames is the device's.)
 * Choose its playback speed: the viewer's menu (its image), then the speed row ("1.0x"), lists the
 * speeds under "Playback speed"; "2.0x" tapped there is the one ticked when the list opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    /** Taps the viewer's menu, then its speed row; returns the speeds' popup, laid out. */
    private static View openSpeeds(MsgMediaBrowseActivity viewer) throws InterruptedException {
        Thread.sleep(410); // the menu button takes one tap per 400 ms of wall-clock time
        SignedInRule.tap(ChatFixture.withImage(viewer.getWindow().getDecorView(), R.drawable.group_more));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        SignedInRule.tap(ChatFixture.withText(menu, "1.0x"));
        View speeds = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        assertNotSame("the speeds did not open", menu, speeds);
        ChatFixture.layOut(speeds);
        return speeds;
    }

    @Test
    public void aTappedVideoOpensAndBuffersFromTheStream() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        byte[] key = new byte[16];
        Store.FileEntry stored = ChatUploads.storeFile(signedIn, bob, new byte[40_000], key);
        FileInfo file = FileInfo.newBuilder().setId(stored.id).setName("run.mp4").setSize(40_000).setKey(ByteString.copyFrom(key)).setVersion(1).build();
        ChatFixture.arrived(signedIn, ChatFixture.receive(signedIn, bob, Content.newBuilder().setVideo(Video.newBuilder().setVideoFile(file)
                .setThumb(FileThumb.newBuilder().setThumbFile(file)).setWidth(640).setHeight(360).setDuration(5)).build(), b -> b));

        signedIn.openChat(new MessageTarget(bob, false));
        Intent open = ChatFixture.tapMedia(signedIn, ModelVideoView.class);
        assertEquals(MsgMediaBrowseActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<MsgMediaBrowseActivity> viewer = Robolectric.buildActivity(MsgMediaBrowseActivity.class, open).setup();
        SignedInRule.idle();
        ChatFixture.layOut(viewer.get());
        MsgBrowseVideoView page = ChatFixture.find(viewer.get().getWindow().getDecorView(), MsgBrowseVideoView.class);
        VideoTextureView surface = ChatFixture.find(page, VideoTextureView.class);
        // the system hands the page its surface once it is drawn
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        View loading = (View) page.findViewById(R.id.fl_loading).getParent();
        SignedInRule.waitFor("the loading state while the stream buffers", () -> loading.getVisibility() == View.VISIBLE);

        // Choose the playback speed, from the viewer's menu.
        View speeds = openSpeeds(viewer.get());
        assertNotNull(ChatFixture.withText(speeds, viewer.get().getString(R.string.media_play_speed)));
        SignedInRule.tap(ChatFixture.withText(speeds, "2.0x"));
        View again = openSpeeds(viewer.get());
        assertEquals(View.VISIBLE, ((View) ChatFixture.withText(again, "2.0x").getParent()).findViewById(R.id.speed_select).getVisibility());
        assertEquals(View.GONE, ((View) ChatFixture.withText(again, "1.0x").getParent()).findViewById(R.id.speed_select).getVisibility());
        viewer.pause().stop().destroy();
    }
}
