package com.im.chat.message.imMsgCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.protobuf.ByteString;
import com.im.R;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.controller.image.ImageReceiver;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.AbstractFileModelView;
import com.im.chat.chatwindow.list.modelview.ModelImageView;
import com.im.chat.chatwindow.list.modelview.ModelVideoView;
import com.im.chat.chatwindow.widgets.panels.input.InputPanelEditText;
import com.im.chat.recent.ConversationRouter;
import com.im.chat.recent.MessageTarget;
import com.im.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.chat.ConfirmMessageReq;
import im.chat.UpdateSelfDestructTimeReq;
import im.content.Content;
import im.content.FileInfo;
import im.content.FileThumb;
import im.content.Image;
import im.content.Text;
import im.content.Video;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Messages received in a chat that is open, each job in a chat of its own:
 * <ul>
 * <li>fill history gaps: messages that reached the server without a push to this device (the dialog only tells that
 * its last message moved on) are pulled from the server and show in the chat;</li>
 * <li>a photo and a video from a contact show in the chat as a photo and a video whose attachment points at the
 * server's file (not as rows without attachment); the photo, sent behind a spoiler, is covered until it is tapped;</li>
 * <li>self-destructing messages go from both sides once read: with the chat's timer at 10 s (set by the peer), the
 * peer's message stamped with it shows in the open chat and goes when its time is up; the user's own message goes once
 * the peer has read it (the server tells the sender, push 63).</li>
 * <li>a chat opened before shows what arrives after the server's state of it came again: the chat page keeps the
 * conversation it first opened with, which must go on taking the dialog's changes.</li>
 * </ul>
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedInChatTest {
    @Rule public final SignedInRule signedIn = new SignedInRule();

    @Test
    public void gapsMediaAndSelfDestructingMessages() throws Exception {
        // Fill history gaps (was HistoryGapTest)
        missedMessagesArePulledWhenTheChatOpens();
        // A received photo and video (was ReceivedMediaTest)
        aReceivedPhotoAndVideoShowWithTheirAttachments();
        // Self-destructing messages go from both sides once read (was SelfDestructReadTest)
        timedMessagesGoOnceRead();
        // A chat opened before, then the server's state of it, then two messages
        aChatOpenedBeforeShowsWhatComesAfterTheServersState();
    }

    private static ChatListView list(View root) {
        if (root instanceof ChatListView) return (ChatListView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ChatListView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The open chat's rows that show this text, laid out on a phone-sized screen. */
    private int rows(ChatListView list, String text) {
        View root = signedIn.home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int rows = 0;
        for (int i = 0; i < list.size(); i++) if (text.equals(list.get(i).getContent().getRealShowText())) rows++;
        return rows;
    }

    private void missedMessagesArePulledWhenTheChatOpens() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        int first = ChatFixture.received(signedIn, bob, "Bob", "again");
        // Bob sends the same text twice more; this device is not told of either message.
        ChatFixture.missed(signedIn, bob, first, 2);

        signedIn.openChat(new MessageTarget(bob, false));
        ChatListView list = list(signedIn.home.getWindow().getDecorView());
        SignedInRule.waitFor("Bob's three messages", () -> rows(list, "again") == 3);
    }

    private void aReceivedPhotoAndVideoShowWithTheirAttachments() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        ChatFixture.arrived(signedIn, ChatFixture.receive(signedIn, bob, Content.newBuilder().setImage(Image.newBuilder().setImageFile(file("1a2b", "cat.jpg"))
                .setThumb(FileThumb.newBuilder().setThumbFile(file("3c4d", "t.jpg"))).setWidth(640).setHeight(480).setSpoiler(true)).build(), b -> b),
                ChatFixture.receive(signedIn, bob, Content.newBuilder().setVideo(Video.newBuilder().setVideoFile(file("5e6f", "run.mp4"))
                .setThumb(FileThumb.newBuilder().setThumbFile(file("7a8b", "v.jpg"))).setWidth(640).setHeight(360).setDuration(5)).build(), b -> b));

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

    /** The open chat's message rows (not its "encrypted" title), laid out on a phone-sized screen. */
    private int rows(ChatListView list) {
        View root = signedIn.home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        int rows = 0;
        for (int i = 0; i < list.size(); i++) if (!list.get(i).isSecureMessage()) rows++;
        return rows;
    }

    private void aChatOpenedBeforeShowsWhatComesAfterTheServersState() throws Exception {
        int dave = ChatFixture.addChat(signedIn, "Dave");
        signedIn.openChat(new MessageTarget(dave, false));
        signedIn.home.onBackPressed();
        SignedInRule.waitFor("the chat page closed", () -> !(signedIn.home.getVFragment() instanceof com.im.chat.chatwindow.ChatWindowFragment));
        // The server's state of the empty chat comes again, as a sync of the chat list brings it.
        String dialogId = Store.privateDialogId(signedIn.userId, dave);
        long updated;
        synchronized (signedIn.server.store) {
            updated = signedIn.server.store.chats.get(dialogId).updateTime = signedIn.server.store.tick();
        }
        signedIn.server.push(signedIn.userId, -1, 67, im.notif.DialogUpdatedNotif.newBuilder()
                .setDialog(im.Dialog.newBuilder().setDialogId(dialogId).setTargetId(dave).setUpdateTime(updated)).build());
        SignedInRule.waitFor("the server's state of Dave's chat", () -> ConversationRouter.getInstance(signedIn.userId).getConversation(dialogId, false).getUpdatedTime() == updated);
        ChatFixture.received(signedIn, dave, "Dave", "one");
        ChatFixture.received(signedIn, dave, "Dave", "two");

        signedIn.openChat(new MessageTarget(dave, false));
        ChatListView list = list(signedIn.home.getWindow().getDecorView());
        SignedInRule.waitFor("Dave's messages in the chat", () -> rows(list, "one") == 1 && rows(list, "two") == 1);
    }

    private void timedMessagesGoOnceRead() throws Exception {
        int bob = ChatFixture.addChat(signedIn, "Bob");
        String dialogId = Store.privateDialogId(signedIn.userId, bob);
        assertEquals(0, signedIn.server.request(bob, 1, 183, UpdateSelfDestructTimeReq.newBuilder().setDialogId(dialogId).setTime(10).build()));
        SignedInRule.waitFor("the chat's timer", () -> ConversationRouter.getInstance(signedIn.userId).getConversation(dialogId, false).getTtlTime() == 10);
        MainActivity home = signedIn.home;
        signedIn.openChat(new MessageTarget(bob, false));
        ChatListView list = list(home.getWindow().getDecorView());

        // Bob's message, stamped with the chat's timer: it shows, is read in the open chat and goes.
        Content boo = Content.newBuilder().setText(Text.newBuilder().setText("boo")).build();
        ChatFixture.receive(signedIn, bob, boo, m -> m.setTtl(10));
        SignedInRule.waitFor("Bob's row", () -> rows(list) == 1 && "boo".equals(list.get(0).getContent().getRealShowText()));
        SignedInRule.waitFor("Bob's row gone", () -> rows(list) == 0);

        // The user's own message goes once Bob has read it.
        ((InputPanelEditText) home.findViewById(R.id.edit)).setText("secret");
        SignedInRule.idle();
        home.findViewById(R.id.send_shadow).performClick();
        SignedInRule.waitFor("the sent row", () -> rows(list) == 1 && list.get(0).isSuccess());
        int sent;
        synchronized (signedIn.server.store) {
            sent = signedIn.server.store.chats.get(dialogId).messages.lastKey();
        }
        assertEquals(0, signedIn.server.request(bob, 1, 74, ConfirmMessageReq.newBuilder().setDialogId(dialogId).setMessageId(sent).build()));
        SignedInRule.waitFor("the sent row gone", () -> rows(list) == 0);
    }
}
