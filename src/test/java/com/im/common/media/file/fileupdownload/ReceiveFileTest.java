package com.im.common.media.file.fileupdownload;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.protobuf.ByteString;
import com.im.chat.chatwindow.ChatFixture;
import com.im.chat.chatwindow.list.ChatListView;
import com.im.chat.chatwindow.list.modelview.ModelFileView;
import com.im.chat.recent.MessageTarget;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import im.content.Content;
import im.content.FileInfo;
import stubs.server.SignedInRule;
import stubs.server.Store;

/**
 * Download files (a file received in a chat): a contact's file message shows in the chat; a tap on it
 * fetches the file from the server's download URL and decrypts it with the message's key.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which trusts the server replacement's certificate (javax.net.ssl.trustStore)
public class ReceiveFileTest {
    static {
        // netty on Android prefers heap buffers (no direct-buffer cleaner there), which the file download reads by array
        System.setProperty("io.netty.noPreferDirect", "true");
    }

    @Rule public SignedInRule signedIn = new SignedInRule();

    @Test
    public void aTappedFileIsDownloadedAndDecrypted() throws Exception {
        byte[] body = new byte[30_000];
        for (int i = 0; i < body.length; i++) body[i] = (byte) ('a' + i % 26);
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) key[i] = (byte) (7 * i + 1);
        int bob = ChatFixture.addChat(signedIn, "Bob");
        // Bob's device uploaded the file encrypted with the message's key (AES-CTR)
        Store.FileEntry stored = ChatUploads.storeFile(signedIn, bob, body, key);
        Content file = Content.newBuilder().setFile(im.content.File.newBuilder().setAttachFile(FileInfo.newBuilder()
                .setId(stored.id).setName("plan.txt").setSize(body.length).setKey(ByteString.copyFrom(key)).setVersion(1)
                .setChecksum(ByteString.copyFrom(MessageDigest.getInstance("MD5").digest(stored.data.get(0)))))).build();
        ChatFixture.receive(signedIn, bob, file, (im.Message.Builder m) -> m);

        signedIn.openChat(new MessageTarget(bob, false));
        ChatListView list = find(signedIn.home.getWindow().getDecorView());
        SignedInRule.waitFor("Bob's file in the chat", () -> {
            layOut();
            return ChatFixture.rows(list) == 1 && list.getCell(0) != null && list.get(0).getInnerView(ModelFileView.class) != null;
        });
        signedIn.settle();
        layOut();
        Rect rect = list.get(0).getInnerView(ModelFileView.class).getRect();
        long now = SystemClock.uptimeMillis();
        list.getCell(0).getGestureDetector().onSingleTapUp(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));

        String[] path = new String[1];
        SignedInRule.waitFor("the downloaded file", () -> {
            layOut();
            ModelFileView row = list.get(0).getInnerView(ModelFileView.class);
            path[0] = row == null ? null : row.getFilePath();
            return path[0] != null && new File(path[0]).length() == body.length;
        });
        assertArrayEquals(body, Files.readAllBytes(new File(path[0]).toPath()));
    }

    private void layOut() {
        android.view.View root = signedIn.home.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static ChatListView find(android.view.View v) {
        if (v instanceof ChatListView) return (ChatListView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ChatListView found = find(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
