package com.im.chat.message.imMsgCenter;

import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.protobuf.ByteString;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.AbstractFileModelView;
import com.im.chat.chatwindow.list.modelview.ModelImageView;
import com.im.chat.chatwindow.list.modelview.ModelVideoView;
import com.im.chat.recent.MessageTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.content.Content;
import im.content.FileInfo;
import im.content.FileThumb;
import im.content.Image;
import im.content.Video;
import stubs.server.SignedInRule;

/**
 * A photo and a video from a contact show in the chat as a photo and a video whose attachment points
 * at the server's file (not as rows without attachment); the photo, sent behind a spoiler, is covered
 * until it is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedMediaTest {
    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aReceivedPhotoAndVideoShowWithTheirAttachments() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.receive(signedIn, bob, Content.newBuilder().setImage(Image.newBuilder().setImageFile(file("1a2b", "cat.jpg"))
                .setThumb(FileThumb.newBuilder().setThumbFile(file("3c4d", "t.jpg"))).setWidth(640).setHeight(480).setSpoiler(true)).build(), b -> b);
        ChatFixture.receive(signedIn, bob, Content.newBuilder().setVideo(Video.newBuilder().setVideoFile(file("5e6f", "run.mp4"))
                .setThumb(FileThumb.newBuilder().setThumbFile(file("7a8b", "v.jpg"))).setWidth(640).setHeight(360).setDuration(5)).build(), b -> b);

        signedIn.openChat(new MessageTarget(bob, false));
        signedIn.settle();
        ChatListView list = ChatFixture.find(signedIn.home.getWindow().getDecorView(), ChatListView.class);
        int[] photo = {-1};
        SignedInRule.waitFor("the photo and the video with their server files", () -> {
            ChatFixture.layOut(signedIn.home);
            boolean video = false;
            for (int i = 0; i < list.size(); i++) {
                if (serverId(list.get(i).getInnerView(ModelImageView.class)).equals("1a2b")) photo[0] = i;
                video |= serverId(list.get(i).getInnerView(ModelVideoView.class)).equals("5e6f");
            }
            return photo[0] >= 0 && video;
        });
        // Hide media behind spoilers: the photo sent as a spoiler is covered until it is tapped.
        ImageReceiver image = list.get(photo[0]).getInnerView(ModelImageView.class).getImageReceiver();
        assertTrue(image.isEnableMediaSpoiler() && !image.isMediaSpoilersRevealed());
        Rect rect = list.get(photo[0]).getInnerView(ModelImageView.class).getRect();
        long now = SystemClock.uptimeMillis();
        list.getCell(photo[0]).getGestureDetector().onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        assertTrue("revealed by the tap", image.isMediaSpoilersRevealed());
    }

    private static String serverId(AbstractFileModelView<?> view) {
        return view == null || view.getAttachment3() == null ? "" : String.valueOf(view.getAttachment3().getServerId());
    }

    private static FileInfo file(String id, String name) {
        return FileInfo.newBuilder().setId(id).setName(name).setSize(2048).setKey(ByteString.copyFrom(new byte[16])).setVersion(1).build();
    }
}
